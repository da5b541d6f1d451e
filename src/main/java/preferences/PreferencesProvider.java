/*
 * Keeps a persistent property store named "properties" and refreshes it from the server. init must
 * run before values() or fetch, because the store is null until then and fetch writes into it.
 * requestProperties builds a properties request from the account manager's number, device id and
 * country name, and hands it to fetch. fetch runs the request on the calling thread, blocking
 * until the answer arrives, merges the values only on a 200, and returns the whole response;
 * requestProperties passes back just the status.
 */
package preferences;

import android.content.Context;

import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.utils.IProperties;
import com.solvidor.infrastructure.utils.PersistentProperties;

import account.AccountManager;
import app.voice.api.PropertiesGetRequest;
import app.voice.api.PropertiesGetResponse;

/**
 * Holds the client properties the server hands out (service URLs, feature switches, limits) and
 * fetches them.
 */
public class PreferencesProvider {

    private static PreferencesProvider instance;
    /**
     * Null until init. Calling init again replaces this with a new store object.
     */
    private PersistentProperties properties;

    private PreferencesProvider() {
    }

    public static PreferencesProvider getInstance() {
        if (instance == null) {
            instance = new PreferencesProvider();
        }
        return instance;
    }

    public void init(Context context) {
        properties = new PersistentProperties(context, "properties");
    }

    public IProperties values() {
        return properties;
    }

    /**
     * Fetches the properties for the stored account and keeps them. Runs on the calling thread.
     */
    public HttpResponseCode requestProperties() {
        AccountManager account = AccountManager.getInstance();
        return fetch(new PropertiesGetRequest(account.getMobileNumberE164Digits(), account.getDeviceId(), account.getMobileIsoCountryName(), null, null)).getStatus();
    }

    /**
     * Runs the request on the calling thread; on 200 the server's properties replace the stored
     * ones of the same name.
     */
    public PropertiesGetResponse fetch(PropertiesGetRequest request) {
        PropertiesGetResponse response = (PropertiesGetResponse) request.execute();
        // Any other status leaves the stored values untouched, so a failed fetch never wipes
        // properties that were already stored.
        if (response.getStatus() == HttpResponseCode.OK_200) {
            properties.setStringValues(response.getProperties());
        }
        return response;
    }
}
