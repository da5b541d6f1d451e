/*
 * Supplies the NONE and PENDING symbols that WaiterNode uses as slot states, and builds
 * StateStreamImpl instances.
 */
package channel;

import kotlinx.coroutines.flow.internal.NullSurrogateKt;
import kotlinx.coroutines.internal.Symbol;

public abstract class ChannelSentinels {
    public static final StateStream wrapState(Object obj) {
        // Null is replaced by NullSurrogateKt.NULL, so a StateStreamImpl built here never holds a
        // Java null.
        return new StateStreamImpl(obj == null ? NullSurrogateKt.NULL : obj);
    }

    public static final Symbol getNone() {
        return none;
    }

    public static final Symbol getPending() {
        return pending;
    }

    private static final Symbol none = new Symbol("NONE");
    private static final Symbol pending = new Symbol("PENDING");
}
