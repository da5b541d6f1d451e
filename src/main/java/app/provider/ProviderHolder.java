/*
 * Creates a CountryManager as the shared Preferences provider on the first getProvider call and
 * returns that same object on every later call.
 */
package app.provider;

import countrydb.CountryManager;

public abstract class ProviderHolder {

    private static Preferences provider;

    public static Preferences getProvider() {

        if (provider == null) {
            provider = new CountryManager();
        }
        return provider;
    }
}
