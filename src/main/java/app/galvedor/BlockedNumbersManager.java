/*
 * Keeps a list of blocked numbers in memory, stores it in SharedPreferences as one '|'-joined
 * string, and keeps it in step with a server through the Turnaround put, delete, get and status
 * requests. Each request runs on a VAsyncTask. Its response updates the list and the enabled flag,
 * then reaches the registered CallResultListeners through the notify methods, which require the UI
 * thread. init must run before getInstance returns a usable object. Every public operation that
 * talks to the server first checks the ALLOW_SELECTIVE_CALL_BACK preference and does nothing when
 * it is false.
 */
package app.galvedor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.Utils;
import com.solvidor.infrastructure.utils.VAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import account.AccountManager;
import app.calls2.CallResultCode;
import app.calls2.CallResultListener;
import app.calls.turnaround.TurnaroundDeleteRequest;
import app.calls.turnaround.TurnaroundDeleteResponse;
import app.calls.turnaround.TurnaroundGetRequest;
import app.calls.turnaround.TurnaroundGetResponse;
import app.calls.turnaround.TurnaroundPutRequest;
import app.calls.turnaround.TurnaroundPutResponse;
import app.calls.turnaround.TurnaroundPutStatusRequest;
import app.calls.turnaround.TurnaroundPutStatusResponse;
import preferences.PreferencesProvider;
import app.core.AnalyticsTracker;

public class BlockedNumbersManager {


    /**
     * Stays null until init runs, so getInstance called earlier returns null.
     */
    private static BlockedNumbersManager instance = null;

    public static final Uri SUPPORT_URI = Uri.parse("https://support.example/app/answers/detail/a_id/25875");

    /**
     * Null until a status or fetch response arrives; isEnabled treats null as disabled.
     */
    private Boolean turnAroundEnabled;
    private Context context;
    /**
     * Holds numbers in normalized form, as written by addNumbers, except after fetchNumbers, which
     * stores the server's strings as they arrive.
     */
    private ArrayList numbers;
    private SharedPreferences prefs;
    /**
     * A HashSet, so adding the same listener twice still means one callback per event. Change it
     * only on the UI thread, where the notify methods iterate it.
     */
    private HashSet listeners;

    private BlockedNumbersManager(Context context) {
        // Keeps the application context, which lives as long as the process, rather than whatever
        // context the caller passed.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("TURN_AROUND_NUMBERS_PREF_NAME", Context.MODE_PRIVATE);
        numbers = loadNumbers();
        listeners = new HashSet();
        Logger.get().debug("Saved turnaround numbers =" + join(numbers));
    }

    /**
     * Listeners must not add or remove listeners from inside a callback, since the HashSet
     * iterator here is fail-fast and would throw. The same holds for the other notify methods.
     */
    private void notifyBlockedSuccess(CallResultCode result) {
        Utils.checkIsUiThread("BlockedNumbersManager, UI thread must be used");
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            CallResultListener l = (CallResultListener)iterator.next();
            l.onAddResult(result);
        }
    }

    private void notifyNumberRemoved(CallResultCode result, String number) {
        Utils.checkIsUiThread("BlockedNumbersManager, UI thread must be used");
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            CallResultListener l = (CallResultListener)iterator.next();
            l.onRemoveResult(result, number);
        }
    }

    private void notifyChanged() {
        Utils.checkIsUiThread("BlockedNumbersManager, UI thread must be used");
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            CallResultListener l = (CallResultListener)iterator.next();
            l.onComplete();
        }
    }

    private void notifyError(CallResultCode result) {
        Utils.checkIsUiThread("BlockedNumbersManager, UI thread must be used");
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            CallResultListener l = (CallResultListener)iterator.next();
            l.onRequestFailed(result);
        }
    }

    /**
     * When parseToE164 succeeds for the account's country, its E.164 string goes through
     * Utils.removeNumberPlusSign. When it returns null, only separators are stripped, so
     * "555-0100" becomes "5550100".
     */
    private String normalizeNumber(String number) {
        String toBeReturned = PhoneUtils.parseToE164(number, AccountManager.getInstance().getMobileIsoCountryName());
        if (toBeReturned != null) {
            toBeReturned = Utils.removeNumberPlusSign(toBeReturned);
        } else {
            toBeReturned = PhoneNumberUtils.stripSeparators(number);
        }

        Logger.get().debug("Initial number is: " + number + " formatted number is: " + toBeReturned);
        return toBeReturned;
    }

    /**
     * Returns a new array of the same length and order, so an empty input gives an empty output.
     */
    private String[] normalizeNumbers(String[] numbersToNormalize) {
        String[] numbers = new String[numbersToNormalize.length];

        for (int i = 0; i < numbersToNormalize.length; i++) {
            numbers[i] = normalizeNumber(numbersToNormalize[i]);
        }

        return numbers;
    }

    public static BlockedNumbersManager getInstance() {
        return instance;
    }

    /**
     * Joins with '|', so ["111","222"] becomes "111|222" and an empty collection becomes "". An
     * element that is not a String makes the cast throw.
     */
    private String join(Collection collection) {
        StringBuilder builder = new StringBuilder();
        for(String item : (Collection<String>) collection) {
            if(builder.length() > 0) {
                builder.append("|");
            }
            builder.append(item);
        }
        return builder.toString();
    }
    /**
     * Falls back to 10 when the preference is absent.
     */
    public static int getCallBackLimit() {
        return PreferencesProvider.getInstance().values().getInt("SELECTIVE_CALL_BACK_LIMIT", 10);
    }

    /**
     * Stores the list as one '|'-separated value, the form loadNumbers reads.
     */
    private void saveNumbers() {
        this.prefs.edit().putString("TURN_AROUND_NUMBERS_LIST", join(numbers)).apply();
    }

    /**
     * A missing or empty preference gives an empty list; "111|222" splits back into ["111","222"].
     * The split result is copied into a growable ArrayList, because addAll and removeAll later
     * change it.
     */
    private ArrayList loadNumbers() {
        String numbers = this.prefs.getString("TURN_AROUND_NUMBERS_LIST", null);
        ArrayList<String> fullList = new ArrayList<String>();
        if (!StringUtils.isNullOrEmpty(numbers)) {
            List list = Arrays.asList(numbers.split("\\|"));
            fullList.addAll(list);
        }

        return fullList;
    }

    /**
     * Each call builds a fresh instance, so listeners and state held by an earlier instance are
     * dropped.
     */
    public static void init(Context context) {
        Utils.checkIsUiThread("BlockedNumbersManager, UI thread must be used");
        instance = new BlockedNumbersManager(context);
    }

    /**
     * On a 200 response the server's enabled value is stored. If it is true, a fetch follows and
     * its result calls onComplete; otherwise onComplete is called at once. Any other status calls
     * onRequestFailed. The analytics event records the requested value, not the server's answer.
     */
    public void setEnabled(final boolean enabled) {
        (new VAsyncTask<Void, Void, TurnaroundPutStatusResponse>() {

            protected TurnaroundPutStatusResponse sendRequest(Void... params) {
                return (TurnaroundPutStatusResponse) (new TurnaroundPutStatusRequest(enabled)).execute();
            }

            protected void handleResult(TurnaroundPutStatusResponse result) {
                boolean success = result.getStatus() == HttpResponseCode.OK_200;
                if (success) {
                    BlockedNumbersManager.this.turnAroundEnabled = result.isEnabled();
                    if (BlockedNumbersManager.this.turnAroundEnabled) {
                        BlockedNumbersManager.this.fetchNumbers();
                    } else {
                        BlockedNumbersManager.this.notifyChanged();
                    }
                } else {
                    BlockedNumbersManager.this.notifyError(result.getResult());
                }

                AnalyticsTracker.getInstance().sendEvent("Boomerang", "GalveDorView - Feature " + (enabled ? "ENABLED" : "DISABLED"), success ? "Success" : "Error", 0L);
            }

            // The request runs here off the calling thread; handleResult runs from onPostExecute,
            // and the notify methods it calls insist on the UI thread.
            @Override
            protected TurnaroundPutStatusResponse doInBackground(Void... params) {
                return sendRequest(params);
            }

            @Override
            protected void onPostExecute(TurnaroundPutStatusResponse result) {
                handleResult(result);
            }
        }).executeUsingPool();
    }

    public void addListener(CallResultListener listener) {
        Utils.checkIsUiThread("BlockedNumbersManager, UI thread must be used");
        listeners.add(listener);
    }

    /**
     * Returns with no callback when the feature is off. Numbers are normalized before sending and
     * storing, while names are sent as given.
     */
    public void addNumbers(String[] numbersToAdd, String[] names) {
        if (!isFeatureAllowed()) {
            return;
        }
        final String[] toBeReturned = normalizeNumbers(numbersToAdd);
        (new VAsyncTask<Void, Void, TurnaroundPutResponse>() {

            protected TurnaroundPutResponse sendRequest(Void... params) {
                return (TurnaroundPutResponse) (new TurnaroundPutRequest(toBeReturned, names)).execute();
            }

            protected void handleResult(TurnaroundPutResponse result) {
                if (result.getStatus() == HttpResponseCode.OK_200) {
                    // A number is stored only when the server reports RESULT_NO_ERROR and the
                    // first normalized number is not already stored. With ["111"] stored, adding
                    // ["111","222"] stores nothing. Listeners still get onAddResult with whatever
                    // code came back on a 200.
                    if (result.getResult().equals(CallResultCode.RESULT_NO_ERROR) && !BlockedNumbersManager.this.numbers.contains(toBeReturned[0])) {
                        BlockedNumbersManager.this.numbers.addAll(Arrays.asList(toBeReturned));
                        BlockedNumbersManager.this.saveNumbers();
                    }

                    BlockedNumbersManager.this.notifyBlockedSuccess(result.getResult());
                } else {
                    BlockedNumbersManager.this.notifyError(result.getResult());
                }
            }

            @Override
            protected TurnaroundPutResponse doInBackground(Void... params) {
                return sendRequest(params);
            }

            @Override
            protected void onPostExecute(TurnaroundPutResponse result) {
                handleResult(result);
            }
        }).executeUsingPool();
    }

    /**
     * Works only on local state: no request is sent and no listener is notified, and the whole
     * preferences file is emptied.
     */
    public void clearNumbers() {
        // Clears the stored preferences and the in-memory list.
        this.prefs.edit().clear().apply();
        this.numbers.clear();
    }

    /**
     * A 200 response replaces the whole local list and the enabled flag with the server's values
     * before onComplete fires. Any other status is reported as RESULT_GENERAL, not the response's
     * own code.
     */
    public void fetchNumbers() {
        if (!isFeatureAllowed()) {
            return;
        }
        (new VAsyncTask<Void, Void, TurnaroundGetResponse>() {

            protected TurnaroundGetResponse sendRequest(Void... params) {
                return (TurnaroundGetResponse) (new TurnaroundGetRequest()).execute();
            }

            protected void handleResult(TurnaroundGetResponse response) {
                if (response.getStatus() == HttpResponseCode.OK_200) {
                    BlockedNumbersManager.this.turnAroundEnabled = response.isEnabled();
                    BlockedNumbersManager.this.numbers.clear();
                    BlockedNumbersManager.this.numbers.addAll(response.getNumbers());
                    BlockedNumbersManager.this.saveNumbers();
                    BlockedNumbersManager.this.notifyChanged();
                } else {
                    BlockedNumbersManager.this.notifyError(CallResultCode.RESULT_GENERAL);
                }
            }

            @Override
            protected TurnaroundGetResponse doInBackground(Void... params) {
                return sendRequest(params);
            }

            @Override
            protected void onPostExecute(TurnaroundGetResponse response) {
                handleResult(response);
            }
        }).executeUsingPool();
    }

    /**
     * When allowed, returns the live list, so callers see later changes and must not change it.
     * When not allowed, returns a new empty list each time.
     */
    public ArrayList getNumbers() {
        return !this.isFeatureAllowed() ? new ArrayList<>() : this.numbers;
    }

    /**
     * Ignores the feature flag: with the default limit of 10 and 10 stored numbers this gives
     * false.
     */
    public boolean canAddNumber() {
        return this.numbers.size() < BlockedNumbersManager.getCallBackLimit();
    }
    /**
     * Defaults to true when the preference is absent.
     */
    public boolean isFeatureAllowed() {
        return PreferencesProvider.getInstance().values().getBoolean("ALLOW_SELECTIVE_CALL_BACK", true);
    }

    /**
     * Validity is only a length check after normalizing: "1234" passes and "123" fails.
     */
    public boolean isValidNumber(String number) {
        String normalized = normalizeNumber(number);
        return normalized != null && normalized.length() > 3;
    }

    /**
     * Normalizes the caller's number first, so a number given with a plus or separators still
     * matches its stored form.
     */
    public Boolean isBlocked(String number) {
        if (!isFeatureAllowed()) {
            return false;
        } else {
            number = normalizeNumber(number);
            return numbers.contains(number);
        }
    }

    /**
     * True only when the feature is allowed and a server response has reported it enabled.
     */
    public boolean isEnabled() {
        return isFeatureAllowed() && turnAroundEnabled != null && turnAroundEnabled ? true : false;
    }

    public void removeListener(CallResultListener listener) {
        Utils.checkIsUiThread("BlockedNumbersManager, UI thread must be used");
        listeners.remove(listener);
    }

    /**
     * The analytics event uses the region of the first number and is sent before the request. On a
     * 200 response every occurrence of each number is removed, and listeners are told about the
     * first number only.
     */
    public void removeNumbers(String[] numbersToRemove) {
        if (!isFeatureAllowed()) {
            return;
        }
        final String[] numbers = this.normalizeNumbers(numbersToRemove);
        AnalyticsTracker.getInstance().sendEvent("Boomerang", "GalveDorView - Remove Number Request", PhoneUtils.getRegionForNumber(numbers[0]), 0L);
        (new VAsyncTask<Void, Void, TurnaroundDeleteResponse>() {

            protected TurnaroundDeleteResponse sendRequest(Void... params) {
                return (TurnaroundDeleteResponse) (new TurnaroundDeleteRequest(numbers)).execute();
            }

            protected void handleResult(TurnaroundDeleteResponse response) {
                boolean success = response.getStatus() == HttpResponseCode.OK_200;
                if (success) {
                    BlockedNumbersManager.this.numbers.removeAll(Arrays.asList(numbers));
                    BlockedNumbersManager.this.saveNumbers();
                    BlockedNumbersManager.this.notifyNumberRemoved(response.getResult(), numbers[0]);
                } else {
                    BlockedNumbersManager.this.notifyError(response.getResult());
                }

                AnalyticsTracker.getInstance().sendEvent("Boomerang", "GalveDorView - Remove Number Request", success ? "Success" : "Error - " + response.getResult().name(), 0L);
            }

            @Override
            protected TurnaroundDeleteResponse doInBackground(Void... params) {
                return sendRequest(params);
            }

            @Override
            protected void onPostExecute(TurnaroundDeleteResponse response) {
                handleResult(response);
            }
        }).executeUsingPool();
    }
}
