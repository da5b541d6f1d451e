/*
 * Works out whether the device may ring for incoming calls and announces the result.
 * setRingingStatus reads three AppSettings flags, stores a RingingStatus in the singleton and
 * posts it on the CallManager.ringingStatus event. FlowControlProvider passes that event on as
 * ringingStatusFinished. In one case the method instead asks the server to turn ringing on in a
 * background task, and the post happens there once the request returns.
 */
package app.calls2;

import android.content.Context;

import account.AccountManager;
import app.voice.api.DeviceRingingStatusPutRequest;
import app.voice.api.ObCallerIdPutResponse;
import settings.AppSettings;
import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.utils.VAsyncTask;
import events.EventBus;

public class CallManager
{
    private static CallManager instance;
    private RingingStatus ringingStatus;

    private CallManager()
    {
        // This stays the status until setRingingStatus first runs.
        this.ringingStatus = RingingStatus.INCOMING_CALL_IS_NOT_ALLOWED;
    }

    public static CallManager getInstance()
    {
        if(instance == null)
            instance = new CallManager();

        return instance;
    }

    /**
     * Flag cases, given as allowed/flowDone/enabled: true/true/true gives NO_ERROR at once, and
     * true/false/false starts the server request. allowed false gives
     * INCOMING_CALL_IS_NOT_ALLOWED. Any other mix, such as true/true/false, falls to the last else
     * and gives ERROR. Every branch posts the status on the same event name.
     */
    void setRingingStatus(Context context)
    {
        Logger.get().debug(ILogger.eTag.CALLS, "CallManager:setRingingStatus() ");
        ringingStatus = RingingStatus.ERROR;

        if(AppSettings.getInstance().isIncomingCallsAllowed() && AppSettings.getInstance().isIncomingCallFlowDone() && AppSettings.getInstance().isIncomingCallsEnabled())
        {
            Logger.get().debug("CallManager:setRingingStatus() isIncomingCallsAllowed = true, isIncomingCallFlowDone = true, isIncomingCallsEnabled = true");
            ringingStatus = RingingStatus.NO_ERROR;

            EventBus.post("com.solvidor.extension.lib.Model.CallManager.ringingStatus", ringingStatus, null);
        }
        else if(AppSettings.getInstance().isIncomingCallsAllowed() && !AppSettings.getInstance().isIncomingCallFlowDone() && !AppSettings.getInstance().isIncomingCallsEnabled())
        {
            Logger.get().debug(ILogger.eTag.CALLS, "CallManager:setRingingStatus() -incoming call is allowed  and incoming call is enabled but the flow is not done");

            // Maps the server outcome. A 200 response clears the incoming-call flow, marks it done
            // and gives NO_ERROR, so a later call with enabled also true takes the first branch. A
            // 401 or 404 gives RINGING_STATUS_FAILURE, and any other status gives ERROR.
            VAsyncTask ringingStatusAsyncTask = new VAsyncTask()
            {

                protected Void fetchInBackground(Void... params)
                {
                    final ObCallerIdPutResponse response = (ObCallerIdPutResponse) new DeviceRingingStatusPutRequest(AccountManager.getInstance().getMobileNumberE164Digits(), true).execute();

                    if (response.getStatus() == HttpResponseCode.OK_200)
                    {
                        Logger.get().debug(ILogger.eTag.CALLS, "CallManager:setRingingStatus() 200OK");

                        AppSettings.getInstance().clearIncomingCallFlow();
                        AppSettings.getInstance().setIncomingCallFlowDone(true);

                        ringingStatus = RingingStatus.NO_ERROR;
                    }
                    else if (response.getStatus() == HttpResponseCode.Unauthorized_401 || response.getStatus() == HttpResponseCode.Not_Found_404)
                    {
                        Logger.get().debug(ILogger.eTag.CALLS, "CallManager:setRingingStatus() 401, 404");

                        ringingStatus = RingingStatus.RINGING_STATUS_FAILURE;
                    }
                    else
                    {
                        Logger.get().debug(ILogger.eTag.CALLS, "CallManager:setRingingStatus() default");

                        ringingStatus = RingingStatus.ERROR;
                    }

                    // The post happens inside the background method, so listeners get this event
                    // only after the request has returned. Until then ringingStatus holds the
                    // ERROR set at the start of setRingingStatus.
                    EventBus.post("com.solvidor.extension.lib.Model.CallManager.ringingStatus", ringingStatus, null);

                    return null;
                }

                @Override
                protected Object doInBackground(Object[] params)
                {
                    return fetchInBackground((Void[]) params);
                }
            };

            ringingStatusAsyncTask.executeUsingPool(new Void[0]);
            // The pending flag is set right after the task is queued, without waiting for the
            // request's outcome.
            MobileExtensionBaseApplication.getInstance().setIncomingCallFlowPending(true);
        }
        else
        {
            if(!AppSettings.getInstance().isIncomingCallsAllowed())
            {
                Logger.get().debug("CallManager:setRingingStatus() incoming call is not allowed ");

                ringingStatus = RingingStatus.INCOMING_CALL_IS_NOT_ALLOWED;

                EventBus.post("com.solvidor.extension.lib.Model.CallManager.ringingStatus", ringingStatus, null);
            }
            else
            {
                Logger.get().debug("CallManager:setRingingStatus() in else");
                ringingStatus = RingingStatus.ERROR;

                EventBus.post("com.solvidor.extension.lib.Model.CallManager.ringingStatus", ringingStatus, null);
            }
        }
    }

    /**
     * Carried as the enum argument of the ringingStatus event. FlowControlProvider treats a
     * missing enum as ERROR.
     */
    public enum RingingStatus
    {
        NO_ERROR, ERROR, RINGING_STATUS_FAILURE, INCOMING_CALL_IS_NOT_ALLOWED;
    }
}
