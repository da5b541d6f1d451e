/*
 * Wires app-wide reactions to account events once start has been called with a context. An
 * unauthorized broadcast wipes AppSettings and the account and opens SessionUnauthorizedActivity
 * as a fresh task. A getProperties event is checked for an error. On success,
 * setAfterGetProperties stores the properties, posts getPropertiesFinished, triggers CallManager's
 * ringing status (whose ringingStatus event is reposted here as ringingStatusFinished) and reports
 * a changed OS version to the server. Listeners of getPropertiesFinished are notified on both the
 * error and the success path.
 */
package app.calls2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import account.AccountManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.voice.api.PropertiesPutRequest;
import app.voice.api.PropertiesPutResponse;
import settings.AppSettings;
import com.solvidor.extension.lib.Activities.SessionUnauthorizedActivity;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.utils.Region;
import com.solvidor.infrastructure.utils.Utils;
import com.solvidor.infrastructure.utils.VAsyncTask;
import errors.GetPropertiesError;
import responses.PropertiesResponse;
import events.EventBus;

import java.io.Serializable;

public class FlowControlProvider
{
    private static FlowControlProvider instance;
    private Context context;
    private boolean initialized = false;
    /**
     * Both receiver fields hold what EventBus.register returns for the two subscriptions made in
     * start.
     */
    private BroadcastReceiver propertiesReceiver;
    private BroadcastReceiver ringingStatusReceiver;

    private FlowControlProvider()
    {

    }

    public static FlowControlProvider getInstance()
    {
        if (instance == null)
            instance = new FlowControlProvider();

        return instance;
    }

    /**
     * Derives a language name from the account's region. Both that and the app language are
     * sent to the account.
     */
    public void updateLanguage()
    {
        Region region = RegionManager.getRegion(AccountManager.getInstance().getAccountRegion());
        String language = Utils.getLanguageNameAndRegion(region);

        AccountManager.getInstance().updateProperties(AppSettings.getInstance().getAppLanguage(), language);
    }

    /**
     * Order matters here: the response values go to AppSettings.setProperties before
     * setRingingStatus runs, and that method reads its flags from AppSettings. When calls are not
     * allowed, the ringing step is skipped and ringingStatusFinished is posted directly, so its
     * listeners get a result on either path. context is the one saved by start and is null before
     * start runs.
     */
    public void setAfterGetProperties(GetPropertiesError error, PropertiesResponse response)
    {
        Logger.get().debug("FlowControlProvider:setAfterGetProperties()");

        AppSettings.getInstance().setProperties(response.getAppId(), response.getApiKey(),response.getDeviceToken(), response.isIncomingCallsAllowed(),  response.getVoiceNumber());


        Logger.get().debug("FlowControlProvider:getPropertiesResponseOK() send get properties finished intent to all activities");
        EventBus.post("com.solvidor.extension.lib.Model.getPropertiesFinished", error, response);

        if (response.isIncomingCallsAllowed())
            CallManager.getInstance().setRingingStatus(context);
        else
            EventBus.post("com.solvidor.extension.lib.Model.ringingStatusFinished", CallManager.RingingStatus.INCOMING_CALL_IS_NOT_ALLOWED, null);

        final AccountManager accountManager = AccountManager.getInstance();

        // Report the new OS version to the server once it has changed
        if (!AppSettings.getInstance().getOsVersion().equals(Build.VERSION.RELEASE))
        {
            VAsyncTask mConnectToDevice = new VAsyncTask() {
                protected Void fetchInBackground(Void... aVoid) {

                    String accountId = accountManager.getMobileNumberE164Digits();
                    String deviceId = accountManager.getDeviceId();
                    String isoCode = accountManager.getMobileIsoCountryName();
                    boolean acceptProductPromotion = AppSettings.getInstance().isSmsReceiveAllowed();
                    String osVersion = Build.VERSION.RELEASE;

                    PropertiesPutResponse response = (PropertiesPutResponse) new PropertiesPutRequest(accountId, deviceId, isoCode, acceptProductPromotion, osVersion).execute();
                    if (response.getStatus() == HttpResponseCode.OK_200) {
                        AppSettings.getInstance().setOsVersion(osVersion);
                    }
                    return null;
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    return fetchInBackground((Void[]) params);
                }
            };
            mConnectToDevice.executeUsingPool(new Void[0]);
        }

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, which is
     * also required when starting an activity from a non-activity context. Together they drop the
     * existing back stack, so the unauthorized screen becomes the only activity.
     */
    private void clearApp()
    {
        Logger.get().debug("FlowControlProvider:clearApp()");

        AppSettings.getInstance().clear();
        AccountManager.getInstance().reset();

        Intent intent = new Intent(context, SessionUnauthorizedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Runs only once. Later calls, even with another context, are ignored, and the first context
     * is kept for clearApp.
     */
    public void start(Context context)
    {
        if(!initialized)
        {
            this.context = context;
            initialized = true;
            // The broadcast action comes from the UNAUTHORIZED_INTENT network setting, and every
            // local broadcast with that action clears the app.
            LocalBroadcastManager.getInstance(this.context).registerReceiver(new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    Logger.get().debug("FlowControlProvider:onUnauthorizedEvent()");

                    FlowControlProvider.this.clearApp();
                }
            }, new IntentFilter(VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.UNAUTHORIZED_INTENT)));

            this.propertiesReceiver = EventBus.register(context, "com.solvidor.account.AccountManager.getProperties", new EventBus.Listener() {
                @Override
                public void onEvent(Enum errorEnum, Serializable model) {
                    Logger.get().debug("FlowControlProvider:onReceive() getProperties");

                    GetPropertiesError error;
                    // A missing error enum becomes GeneralError. The success test compares the raw
                    // errorEnum with NoError, so a null enum and any other error both post
                    // getPropertiesFinished with the error and no model. For example, a null
                    // errorEnum gives error GeneralError and takes the else path.
                    if (errorEnum == null)
                        error = GetPropertiesError.GeneralError;
                    else
                        error = (GetPropertiesError) errorEnum;

                    Logger.get().debug("FlowControlProvider:onReceive() getProperties the error is: " + error);
                    PropertiesResponse propertiesModel = (PropertiesResponse) model;

                    if (errorEnum == GetPropertiesError.NoError)
                        setAfterGetProperties(error, propertiesModel);
                    else
                        EventBus.post("com.solvidor.extension.lib.Model.getPropertiesFinished", error, null);
                }
            });
            this.ringingStatusReceiver = EventBus.register(context, "com.solvidor.extension.lib.Model.CallManager.ringingStatus", new EventBus.Listener() {
                @Override
                public void onEvent(Enum errorEnum, Serializable model)
                {
                    Logger.get().debug("FlowControlProvider:onReceive() ringingStatus");

                    CallManager.RingingStatus error;
                    // A missing status becomes ERROR. Otherwise the status is reposted unchanged
                    // as ringingStatusFinished.
                    if (errorEnum == null)
                        error = CallManager.RingingStatus.ERROR;
                    else
                        error = (CallManager.RingingStatus) errorEnum;

                    Logger.get().debug("FlowControlProvider:onReceive() ringingStatus the error is: " + error);

                    EventBus.post("com.solvidor.extension.lib.Model.ringingStatusFinished", error, null);
                }
            });
        }
    }
    public void onAppUpgrade()
    {
        Logger.get().debug("FlowControlProvider:onAppUpgrade() ");
    }
}
