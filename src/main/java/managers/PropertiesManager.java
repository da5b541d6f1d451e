/*
 * A lazily created singleton holds the account data that updateProperties reads. setAccountData
 * must be called first, since the request is built from that data straight away. The fetch runs on
 * a VAsyncTask, and its outcome goes out as an EventBus event that screens listen for by action
 * name.
 */
package managers;

import com.solvidor.infrastructure.utils.VAsyncTask;

import accountdata.SimpleAccountData;
import app.voice.api.PropertiesGetRequest;
import app.voice.api.PropertiesGetResponse;
import errors.GetPropertiesError;
import events.EventBus;
import preferences.PreferencesProvider;

/**
 * Fetches the registered account's properties and tells the app how that went.
 */
public class PropertiesManager {

    private static PropertiesManager instance;
    private SimpleAccountData accountData;

    private PropertiesManager() {
    }

    public static PropertiesManager getInstance() {
        if (instance == null) {
            instance = new PropertiesManager();
        }
        return instance;
    }

    public void setAccountData(SimpleAccountData accountData) {
        this.accountData = accountData;
    }

    /**
     * Sends both languages with the request, in the background. The properties are stored before
     * the getProperties event is posted with the error and, on NoError only, the PropertiesResponse.
     */
    public void updateProperties(String appLanguage, String language) {
        // The request is built on the calling thread, so a later setAccountData does not change a
        // fetch already started.
        final PropertiesGetRequest request = new PropertiesGetRequest(accountData.getMobileNumberE164Digits(),
                accountData.getDeviceId(), accountData.getMobileIsoCountryName(), appLanguage, language);
        new VAsyncTask<Void, Void, PropertiesGetResponse>() {
            @Override
            protected PropertiesGetResponse doInBackground(Void... params) {
                return PreferencesProvider.getInstance().fetch(request);
            }

            @Override
            protected void onPostExecute(PropertiesGetResponse response) {
                GetPropertiesError error = response.getError();
                // Listeners must register with EventBus for exactly this action string to receive
                // the outcome.
                EventBus.post("com.solvidor.account.AccountManager.getProperties", error,
                        error == GetPropertiesError.NoError ? response.getPropertiesResponse() : null);
            }
        }.executeUsingPool();
    }
}
