/*
 * Contract for a preference provider that is set up with a Context and looks up string values and
 * flag resource ids by preference name.
 */
package app.provider;

import android.content.Context;

public interface Preferences {

    int getFlagResourceId(Context context, String preference);

    void initialize(Context context);

    String getValue(String preference);
}
