/*
 * Runs three account requests in the background and reports each outcome through a Callback. Each
 * method builds its request in doInBackground and keeps the response in a field of its task, then
 * inspects it in onPostExecute. A missing or uncompleted response gives onError with
 * Missing_Error, OK_200 updates AppSettings and may call onSuccess, and any other status goes to
 * handleError. The instance holds the settings singleton and the notifyOnSuccess switch, which all
 * three tasks read when they finish.
 */
package com.solvidor.extension.lib.Activities;

import android.content.Context;

import account.AccountManager;
import app.voice.api.ClientSettingsGetRequest;
import app.voice.api.ClientSettingsGetResponse;
import app.voice.api.DeviceRingingStatusPutRequest;
import app.voice.api.ObCallerIdPutRequest;
import app.voice.api.ObCallerIdPutResponse;
import app.voice.api.ObCallerIdPutResponseAlt;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.utils.VAsyncTask;
import status.StatusError;
import settings.AppSettings;

public class ServerRequests {
    /**
     * One method is called per request, except that a success with notifyOnSuccess false calls
     * none.
     */
    public interface Callback {
        void onSuccess();
        void onError(StatusError e);
        void onUnauthorized();
    }

    private Context context = null;
    private AppSettings settings;
    /**
     * Read in onPostExecute, not when the request starts, so changing it while a request runs
     * affects that request.
     */
    public boolean notifyOnSuccess;

    public ServerRequests(Context context) {
        this.context = context;
        this.settings = AppSettings.getInstance();
        notifyOnSuccess = true;
    }

    /**
     * Both 401 and 404 lead to onUnauthorized; every other status becomes onError with the error
     * the response carries.
     */
    private void handleError(Callback callback, HttpResponseCode status, StatusError error) {
        if (status == HttpResponseCode.Unauthorized_401 || status == HttpResponseCode.Not_Found_404)
            callback.onUnauthorized();
        else
            callback.onError(error);
    }

    public void refreshAccount(final Callback callback) {
        new VAsyncTask<Boolean, Void, Boolean>() {
            ClientSettingsGetResponse response;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Boolean... params) {
                final ClientSettingsGetRequest request =
                        new ClientSettingsGetRequest(AccountManager.getInstance()
                                .getDeviceId());
                // The request runs synchronously on the background thread; the return value is
                // constant, so onPostExecute judges the outcome by the stored response alone.
                response = (ClientSettingsGetResponse)request.execute();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
            	if (response != null && response.getStatus() != HttpResponseCode.Wasnt_Completed) {
            		if (response.getStatus() == HttpResponseCode.OK_200) {
            			// Both values come from the server response and overwrite the locally
            			// stored ringing flag and location.
            			settings.setDeviceRinging(response.isDeviceRinging());
            			settings.setLocation(response.getCallerIdSource());
            			if (notifyOnSuccess)
            				callback.onSuccess();
            		}
            		else {
                        handleError(callback, response.getStatus(), response.getStatusError());
            		}
            	}
            	else
            		callback.onError(StatusError.Missing_Error);
            }
        }.executeUsingPool();
    }

    /**
     * Sends the requested ringing state keyed by the mobile number; on OK_200 the local setting
     * takes the requested value, not one read back from the server.
     */
    public void updateFlag(final boolean visible, final Callback callback) {
        new VAsyncTask<Boolean, Void, Boolean>() {
            ObCallerIdPutResponse response;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Boolean... params) {
                // Names the mobile number, whereas refreshAccount names the device id.
                final DeviceRingingStatusPutRequest request =
                        new DeviceRingingStatusPutRequest(AccountManager.getInstance().getMobileNumberE164Digits(), visible);
                response = (ObCallerIdPutResponse) request.execute();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (response !=null  && response.getStatus() != HttpResponseCode.Wasnt_Completed) {
                	if (response.getStatus() == HttpResponseCode.OK_200) {
                		settings.setDeviceRinging(visible);
                		if (notifyOnSuccess)
                			callback.onSuccess();
                	}
                    else {
                        handleError(callback, response.getStatus(), response.getStatusError());
                    }
                }
                else
                    callback.onError(StatusError.Missing_Error);
            }
        }.executeUsingPool();
    }

    public void updateUserInfo(final String countryCode, final Callback callback) {
        new VAsyncTask<Boolean, Void, Boolean>() {
            ObCallerIdPutResponseAlt response;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Boolean... params) {
                final ObCallerIdPutRequest request =
                        new ObCallerIdPutRequest(AccountManager.getInstance().getMobileNumberE164Digits(),
                                AccountManager.getInstance().getDeviceId(), countryCode);
                response = (ObCallerIdPutResponseAlt) request.execute();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Here success means only that a response came back and completed, not that its
                // status was OK_200.
                boolean success = response != null && response.getStatus() != HttpResponseCode.Wasnt_Completed;

                if (!success)
                    callback.onError(StatusError.Missing_Error);
                else
                if (!success || !result || response.getStatus() != HttpResponseCode.OK_200) {
                    handleError(callback, response.getStatus(), response.getStatusError());
                }
                else {
                    // Location becomes HOME only when the code sent equals getSolvidorNumber's
                    // value; any other code leaves the stored location unchanged.
                    if (countryCode.equals(AccountManager.getInstance().getSolvidorNumber()))
                        settings.setLocation(AppSettings.Location.HOME);

                    if (notifyOnSuccess)
                        callback.onSuccess();
                }
            }
        }.executeUsingPool();
    }
}
