/*
 * Loads the list of access numbers from the voice API and saves the one the user picks.
 * fetchAccessNumbers starts a GetAccessNumbersTask. Its result handler refills the shared
 * accessNumbers map, keyed by city, and replaces accessNumberList with the response list sorted in
 * place, so callers read getAccessNumberList or getAccessNumber after onAccessNumbersLoaded.
 * setAccessNumber looks up an entry in that same map, so it needs a successful fetch first. It
 * then starts a SetAccessNumberTask that sends the entry's city and primary number and, on a 200
 * response, writes the returned number and city into AppSettings.
 */
package app.calls2;

import android.app.Application;
import android.content.Context;

import account.AccountManager;
import app.voice.api.CaAccessNumberGetRequest;
import app.voice.api.CaAccessNumberGetResponse;
import app.voice.api.CaAccessNumberPutRequest;
import app.voice.api.CaAccessNumberPutResponse;
import settings.AppSettings;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.VAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccessNumberManager
{
    private static AccessNumberManager instance;

    private AppSettings userSettings;
    private AccountManager accountManager;
    private Context context;
    /**
     * Entries of the last successful fetch, keyed by their city value; read by getAccessNumber and
     * setAccessNumber.
     */
    private Map accessNumbers;
    /**
     * Sorted response list of the last successful fetch; it stays an empty list until one
     * succeeds.
     */
    private List accessNumberList;

    private AccessNumberManager(Context context)
    {
        this.context = context;
        userSettings = AppSettings.getInstance();
        accountManager = AccountManager.getInstance();
        accessNumbers = new HashMap();
        accessNumberList = new ArrayList();
    }
    /**
     * Initializes on first use instead of failing. When init has not run yet, it builds the
     * instance from application and then logs an error, so a non-null instance is returned and the
     * log records the missing init.
     */
    public static AccessNumberManager getInstance(Application application)
    {
        if (instance == null)
        {
            AccessNumberManager.init(application);
            Logger.get().error("Trying to access AccessNumberManager which is not initialized yet.");
        }
        return instance;
    }

    public static void init(Application application)
    {
        if (instance == null)
            instance = new AccessNumberManager(application);
    }
    /**
     * Keeps the passed list itself as accessNumberList and sorts it in place, so
     * getAccessNumberList returns that same list object. When byCity is true it sorts with
     * CITY_COMPARATOR, otherwise with DISTANCE_COMPARATOR.
     */
    private void sortAccessNumbers(boolean byCity, List accessNumberInfoList)
    {
        Comparator comparator = byCity ?
                CaAccessNumberGetResponse.CaAccessNumberInfo.CITY_COMPARATOR:
                CaAccessNumberGetResponse.CaAccessNumberInfo.DISTANCE_COMPARATOR;

        accessNumberList = accessNumberInfoList;
        Collections.sort(accessNumberInfoList, comparator);
    }

    /**
     * Looks the key up in the map from the last successful fetch, whose keys are the entries' city
     * values. It returns null when no entry has that key or nothing has been fetched yet.
     */
    public CaAccessNumberGetResponse.CaAccessNumberInfo getAccessNumber(String phoneNumber)
    {
        return (CaAccessNumberGetResponse.CaAccessNumberInfo) accessNumbers.get(phoneNumber);
    }
    public List getAccessNumberList()
    {
        return accessNumberList;
    }

    public void fetchAccessNumbers(AccessNumbersListener listener)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "AccessNumberManager:getAllAccessNumbers()");
        GetAccessNumbersTask getAccessNumbersTask = new GetAccessNumbersTask("completeList", listener);
        getAccessNumbersTask.executeUsingPool();
    }

    /**
     * The key must be present in accessNumbers from the last successful fetch. The entry's city
     * and primary number become the countryCode and number arguments of SetAccessNumberTask.
     */
    public void setAccessNumber(String countryCode, SetAccessNumberListener listener)
    {
        CaAccessNumberGetResponse.CaAccessNumberInfo accessNumberInfo = (CaAccessNumberGetResponse.CaAccessNumberInfo) accessNumbers.get(countryCode);
        SetAccessNumberTask task = new SetAccessNumberTask(accessNumberInfo.getCity(), accessNumberInfo.getPrimaryNumber(), listener);
        task.executeUsingPool();
    }

    /**
     * One fetch round trip: executeUsingPool starts the task, doInBackground calls
     * fetchInBackground to store the API response in a field, and onPostExecute passes control to
     * handleResult, which reads that field.
     */
    private class GetAccessNumbersTask extends VAsyncTask
    {
        private String category;
        private String region;
        private String filterValue;
        private AccessNumbersListener listener;

        private String accountId;
        private String userId;
        private String phoneNumber;
        private CaAccessNumberGetResponse response;

        /**
         * Account and session values are read here, when the task is built, not later when the
         * request runs. Only accountId, category, region and filterValue are sent with the
         * request.
         */
        public GetAccessNumbersTask(String category, String region, String filterValue, AccessNumbersListener listener)
        {
            this.category = category;
            this.region = region;
            this.filterValue = filterValue;
            this.listener = listener;

            accountId = accountManager.getMobileNumberE164Digits();
            userId = accountManager.getSessionId();
            phoneNumber = userSettings.getAppLanguage();
        }

        public GetAccessNumbersTask(String filterValue, AccessNumbersListener listener)
        {
            this("", "", filterValue, listener);
        }

        /**
         * This method always returns true. handleResult decides success from the response status,
         * not from this value.
         */
        protected Boolean fetchInBackground(Void... param)
        {
            response = (CaAccessNumberGetResponse) new CaAccessNumberGetRequest(accountId, category, region, filterValue).execute();
            return true;
        }

        protected void handleResult(Boolean success)
        {
            if (response.getStatus() == HttpResponseCode.OK_200)
            {
                // The map is cleared only after a 200 response, so a failed fetch keeps the
                // previous entries and list. Entries that share a city overwrite each other, and
                // the last one in the response wins.
                accessNumbers.clear();
                CaAccessNumberGetResponse.CaAccessNumberInfo accessNumberInfo;
                for (Iterator iterator = response.getAccessNumbers().iterator(); iterator.hasNext();)
                {
                    accessNumberInfo = (CaAccessNumberGetResponse.CaAccessNumberInfo) iterator.next();
                    accessNumbers.put(accessNumberInfo.getCity(), accessNumberInfo);
                }

                // byCity is true when isNullOrEmpty holds for category or region. The two-argument
                // constructor used by fetchAccessNumbers sets both to empty strings, so a
                // complete-list fetch is sorted by city. Distance order needs both values set.
                boolean byCity = StringUtils.isNullOrEmpty(category) || StringUtils.isNullOrEmpty(region);
                sortAccessNumbers(byCity, response.getAccessNumbers());

                // For a non-200 status, a listener that is present gets onLookupError with that
                // status, except that Wasnt_Completed is reported as Not_Found_404. In that case
                // the map and list stay unchanged.
                if (listener != null)
                    listener.onAccessNumbersLoaded();

            } else if (listener != null)
                if (response.getStatus() != HttpResponseCode.Wasnt_Completed)
                    listener.onLookupError(response.getStatus());
                else
                    listener.onLookupError(HttpResponseCode.Not_Found_404);
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return fetchInBackground();
        }

        @Override
        protected void onPostExecute(Object result)
        {
            handleResult((Boolean) result);
        }
    }

    private class SetAccessNumberTask extends VAsyncTask
    {
        private SetAccessNumberListener listener;
        private CaAccessNumberPutResponse response;

        private String accountId = accountManager.getMobileNumberE164Digits();
        String countryCode;
        String region;
        String number;

        public SetAccessNumberTask(String countryCode, String number, SetAccessNumberListener listener)
        {
            this.number = number;
            this.countryCode = countryCode;
            this.listener = listener;

            region = accountManager.getSessionId();
        }
        /**
         * Runs as the background step. Only a 200 response sets success. The number and city that
         * the server returns, not the ones that were sent, are then stored with setCaNumber and
         * setCaCity. Any other status leaves the settings as they were and returns false.
         */
        protected Boolean saveAccessNumber(Void... param)
        {
            boolean success = false;
            response = (CaAccessNumberPutResponse) new CaAccessNumberPutRequest(AccountManager.getInstance().getMobileNumberE164Digits(), countryCode, number).execute();

            switch(response.getStatus())
            {
                case OK_200:
                    success = true;

                    Logger.get().debug(ILogger.eTag.ACCOUNT, "Saving new access number: " +
                            response.getCity() +
                            response.getNumber());

                    userSettings.setCaNumber(response.getNumber());
                    userSettings.setCaCity(response.getCity());

                    break;

                default:
                    break;
            }

            return success;
        }

        /**
         * A null or false result counts as a failure. The failure callback carries the stored
         * response status, or Not_Found_404 when no response was stored.
         */
        protected void handleSaveResult(Boolean result)
        {
            if ((result != null) && result)
            {
                if (listener != null)
                    listener.onSuccess();
            }
            else
            {
                if (listener != null)
                {
                    if (response != null)
                        listener.onLookupFailed(response.getStatus());
                    else
                        listener.onLookupFailed(HttpResponseCode.Not_Found_404);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return saveAccessNumber();
        }

        @Override
        protected void onPostExecute(Object result)
        {
            handleSaveResult((Boolean) result);
        }
    }

    /**
     * Callbacks for fetchAccessNumbers: onAccessNumbersLoaded after the map and list have been
     * refilled, and onLookupError with the mapped status otherwise.
     */
    public static abstract interface AccessNumbersListener
    {
        public abstract void onAccessNumbersLoaded();

        public abstract void onLookupError(HttpResponseCode responseCode);
    }

    /**
     * Callbacks for setAccessNumber: onSuccess once the returned number and city are in
     * AppSettings, and onLookupFailed with the response status otherwise.
     */
    public static abstract interface SetAccessNumberListener
    {
        public abstract void onSuccess();

        public abstract void onLookupFailed(HttpResponseCode responseCode);
    }
}
