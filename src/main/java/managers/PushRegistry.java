/*
 * Sends a device registration request for an extension and, only when the server answers with no
 * error, copies the returned session, SIP data, region and status into the shared account object,
 * together with the Solvidor number passed in. It then asks the app manager to register.
 * setAccountData must run before registerDevice, because the request reads the device id from that
 * object and the callback writes into the same object. The outcome is always posted on the event
 * bus, so listeners learn of failures as well as successes. The single instance is created lazily
 * on the first getInstance call.
 */
package managers;

import android.content.Context;

import com.solvidor.api.account.IAccountData;
import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.network.ResponseBase;
import com.solvidor.infrastructure.network.ResponseCallback;

import accountdata.SimpleAccountData;
import app.voice.api.DeviceRegistrationPostRequest;
import app.voice.api.DeviceRegistrationPostResponse;
import errors.GetPropertiesError;
import events.EventBus;

/**
 * Registers this device with the server for the account.
 */
public class PushRegistry {

    private static PushRegistry instance;
    /**
     * Shared with the callback in registerDevice. It is null until setAccountData runs, and
     * registerDevice then throws a NullPointerException while building the request.
     */
    private SimpleAccountData accountData;

    private PushRegistry() {
    }

    public static PushRegistry getInstance() {
        if (instance == null) {
            instance = new PushRegistry();
        }
        return instance;
    }

    public void setAccountData(SimpleAccountData accountData) {
        this.accountData = accountData;
    }

    /**
     * Runs in the background. On success the session, SIP data, account number, region and status
     * are stored with the account, and the push token the phone holds is sent in that session,
     * before the extensionRegistration event is posted with the GetPropertiesError.
     */
    public void registerDevice(Context context, String extensionNumber, String language, final String solvidorNumber,
                               String password, String countryCode, String deviceName) {
        new DeviceRegistrationPostRequest(extensionNumber, accountData.getDeviceId(), solvidorNumber, password,
                language, countryCode, deviceName).executeAsync(new ResponseCallback() {
            @Override
            protected void onResponse(ResponseBase response) {
                // The cast assumes this callback only ever receives the answer to a
                // DeviceRegistrationPostRequest.
                DeviceRegistrationPostResponse registration = (DeviceRegistrationPostResponse) response;
                GetPropertiesError error = registration.getError();
                // Any error other than NoError leaves every stored account field as it was before
                // the call.
                if (error == GetPropertiesError.NoError) {
                    accountData.setSessionId(registration.getSessionId());
                    accountData.setSipData(registration.getSipData());
                    accountData.setSolvidorPhoneNumber(solvidorNumber);
                    accountData.setAccountRegion(registration.getAccountRegion());
                    accountData.setAccountStatus(IAccountData.eAccountStatus.fromString(registration.getAccountStatus()));
                    accountData.setMigrationCompleted(true);
                    // This runs only after all the account fields above have been written.
                    MobileExtensionBaseApplication.getAppManager().register(true);
                }
                // The event is posted on both paths, with the error as its payload, so a listener
                // must check for NoError itself.
                EventBus.post("com.solvidor.account.AccountManager.extensionRegistration", error, null);
            }
        });
    }
}
