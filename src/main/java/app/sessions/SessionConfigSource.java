/*
 * Declares nullable session settings a source may supply, plus a fetch step whose default just
 * returns s_2.a.
 */
package app.sessions;

import n7.s_2;

public interface SessionConfigSource {
    Boolean getSessionEnabled();

    i8.a_2 getSessionRestartTimeout();

    Double getSamplingRate();

    Object fetchSessionConfigs(final q7.d_2 continuation);

    abstract class DefaultImpls {
        public static Object fetchSessionConfigs(final SessionConfigSource source, final q7.d_2 continuation) {
            return s_2.a;
        }
    }
}
