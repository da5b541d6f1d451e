/*
 * Keeps the list of blocked phone numbers in memory and mirrors it as a JSON array in a private
 * SharedPreferences file. It keeps that list in step with server requests that add, remove and
 * fetch blocked numbers. initialize must run before getInstance returns anything but null. Each
 * public operation first checks isSelectiveCallBlockEnabled. The response handlers then change the
 * list, save it, and tell the registered CallResultListener objects, and the notify methods check
 * that they run on the UI thread. Listener registration is posted through a Handler made in the
 * constructor.
 */
package app.blocking;

import account.AccountManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import app.calls2.CallResultCode;
import app.calls2.CallResultListener;

import blocklist.AddBlockedNumbersRequest;
import blocklist.AddBlockedNumbersResponse;
import blocklist.GetBlockedNumbersRequest;
import blocklist.GetBlockedNumbersResponse;
import blocklist.RemoveBlockedNumbersRequest;
import blocklist.RemoveBlockedNumbersResponse;

import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.ResponseBase;
import com.solvidor.infrastructure.network.ResponseCallback;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.network.SessionBase;
import com.solvidor.infrastructure.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

import preferences.PreferencesProvider;

import settings.AppSettings;

public class BlockedNumbersManager{
    private Context context;
    private static BlockedNumbersManager instance;
    /**
     * The add handler puts normalized strings at index 0, while refresh swaps in the server's list
     * as it arrives; getBlockedNumbers hands out this same list object.
     */
    private ArrayList blockedNumbers;
    private SharedPreferences preferences;

    /**
     * Made with the no-argument constructor, so it is bound to the looper of the thread that calls
     * initialize; listener set changes run there.
     */
    private Handler handler;
    /**
     * A HashSet, so registering the same listener twice keeps one entry and notifies it once.
     */
    private HashSet listeners;

    /**
     * Each call replaces the previous instance and reloads the list from preferences.
     */
    public static void initialize(Context context) {
        instance = new BlockedNumbersManager(context);
    }

    public static BlockedNumbersManager getInstance() {
        return instance;
    }

    private BlockedNumbersManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("SELECTIVE_CALL_BLOCK" , Context.MODE_PRIVATE);
        // The list is loaded before logBlockedNumbers runs, since logging walks this field.
        this.blockedNumbers = this.loadBlockedNumbers();

        this.handler = new Handler();
        this.listeners = new HashSet();

        this.logBlockedNumbers();
    }

    // region private
    private void saveBlockedNumbers(ArrayList blockedNumbers) {

        // Every element is cast to String, so a non-String entry would throw ClassCastException
        // here.
        JSONArray blockedNumbersJson = new JSONArray();

        for(Object number : blockedNumbers) {
            blockedNumbersJson.put((String) number);
        }

        // apply writes in the background, so a read straight after may see the old value, but this
        // object serves reads from memory.
        this.preferences.edit().putString("BLOCKED_NUMBERS_LIST", blockedNumbersJson.toString()).apply();
    }

    private ArrayList loadBlockedNumbers() {
        String blockedNumbers = this.preferences.getString("BLOCKED_NUMBERS_LIST", "");

        ArrayList result = new ArrayList();
        try {
            // With no saved key, the default empty string yields an empty list without parsing.
            if (blockedNumbers.equals("")) {
                return  result;
            }
            JSONArray blockedNumbersJson = new JSONArray(blockedNumbers);
            for (int i = 0 ; i < blockedNumbersJson.length(); i++) {
                result.add(blockedNumbersJson.getString(i));
            }
        } catch (JSONException e) {
            // On malformed JSON the error is only printed and the numbers read before the failure
            // are still returned.
            e.printStackTrace();
        }
        return  result;
    }

    private void logBlockedNumbers() {
        String currentBlocked = "";
        for(Object number : this.blockedNumbers) {
            // Joins entries with a trailing comma, for example "111,222,".
            currentBlocked += ((String) number) + ",";
        }

        Logger.get().debug("Current blocked list is: " + currentBlocked);
    }

    private void notifyAddResult(final CallResultCode code) {
        Utils.checkIsUiThread("BlockedNumbersManager, UI thread must be used");

        for (Iterator it = this.listeners.iterator(); it.hasNext();) {
            CallResultListener listener = (CallResultListener) it.next();
            listener.onAddResult(code);
        }
    }

    private void notifyRemoveResult(final CallResultCode code, final String number) {
        Utils.checkIsUiThread("BlockedNumbersManager, UI thread must be used");

        for (Iterator it = this.listeners.iterator(); it.hasNext();) {
            CallResultListener listener = (CallResultListener) it.next();
            listener.onRemoveResult(code, number);
        }
    }

    private void notifyListChanged() {
        Utils.checkIsUiThread("BlockedNumbersManager, UI thread must be used");

        for (Iterator it = this.listeners.iterator(); it.hasNext();) {
            CallResultListener listener = (CallResultListener) it.next();
            listener.onComplete();
        }
    }

    private String normalizeNumber(String number) {
        String displayableNumber;
        // Parses the number against the account's mobile country; if parsing returns null, the
        // input is used unchanged, so stored and queried forms can differ for unparsable numbers.
        displayableNumber = PhoneUtils.parseToE164(number, AccountManager.getInstance()
                .getMobileIsoCountryName());
        String formattedNumber = number;
        if (displayableNumber != null) {
            formattedNumber = Utils.removeNumberPlusSign(displayableNumber);
        }
        Logger.get().debug("Initial number is: " + number + " formatted number is: " + formattedNumber);
        return formattedNumber;
    }
    // endregion

    public Boolean isCallBlockingFeatureOn() {
        // Reads only AppSettings and ignores the selective-block rules in
        // isSelectiveCallBlockEnabled.
        return AppSettings.getInstance().isCallBlockingEnabled();
    }

    public void addBlockedNumbers(String[] numbers) {
        // When selective blocking is off, nothing is sent and no listener hears anything.
        if (!this.isSelectiveCallBlockEnabled()) return;

        AddBlockedNumbersRequest request = new AddBlockedNumbersRequest(numbers);
        request.executeAsync(new ResponseCallback() {
            @Override
            protected void onResponse(ResponseBase response) {
                handleAddResponse((AddBlockedNumbersResponse)response);
            }

            protected void handleAddResponse(final AddBlockedNumbersResponse response) {
                Logger.get().debug(response.getResultCode().getMessage());

                BlockedNumbersManager.this.logBlockedNumbers();

                // On success each number echoed by the server is normalized and prepended unless
                // present. For [a, b], a goes to index 0 and then b in front of it, giving [b, a,
                // ...].
                if (response.getResultCode() == CallResultCode.RESULT_NO_ERROR) {
                    String[] numbers = response.getNumbers();
                    for(int i = 0 ; i < numbers.length ; ++i) {
                        String number = normalizeNumber(numbers[i]);

                        Logger.get().debug("On add success adding number to list:" + number);
                        
                        if (!BlockedNumbersManager.this.blockedNumbers.contains(number)) {
                            BlockedNumbersManager.this.blockedNumbers.add(0, number);
                        }
                    }
                } else {
                    Logger.get().debug("On add error:" + response.getResultCode());
                }
                
                logBlockedNumbers();

                // Listeners are told the result code before saving, and the list is saved even
                // after an error, when it is unchanged.
                notifyAddResult(response.getResultCode());
                saveBlockedNumbers(BlockedNumbersManager.this.blockedNumbers);
            }
        });
    }

    public void addListener(CallResultListener listener)  {
        Utils.checkIsUiThread("BlockedNumbersManager, UI thread must be used");

        // The listener joins the set only when the posted runnable runs, so notifications sent
        // before then miss it.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                BlockedNumbersManager.this.listeners.add(listener);
            }
        });
    }

    /**
     * Does not contact the server or notify listeners; a later refresh can fill the list again.
     */
    public void clearBlockedNumbers() {
        // Clears every key in this preferences file. The in-memory list is emptied as well.
        this.preferences.edit().clear().apply();
        this.blockedNumbers.clear();
    }

    public ArrayList getBlockedNumbers() {
        // When disabled a new empty list is returned. Otherwise the live list comes back, so
        // changes made by the caller change this manager's state.
        if (!this.isSelectiveCallBlockEnabled()) return new ArrayList();
        
        return this.blockedNumbers;
    }

    public Boolean isSelectiveCallBlockEnabled() {

        // Three cases decide the result: an empty flag with mode none gives true, a non-empty flag
        // with mode none gives false, and any other mode gives true only for yes.
        String allowSelectiveCallBlock = PreferencesProvider.getInstance().values().getString("ALLOW_SELECTIVE_CALL_BLOCK", "");
        
        if (allowSelectiveCallBlock.equals("") && AppSettings.getInstance().getCallBlockMode() == AppSettings.CallBlockMode.none) { 
            return true; 
        }

        if (!allowSelectiveCallBlock.equals("")  && AppSettings.getInstance().getCallBlockMode() == AppSettings.CallBlockMode.none) { 
            return false; 
        }

        return AppSettings.getInstance().getCallBlockMode() == AppSettings.CallBlockMode.yes;
    }

    public Boolean isNumberBlocked(String number) {
        if (!this.isSelectiveCallBlockEnabled()) return false;
        
        // Normalized the same way as numbers stored by the add handler, so both forms match;
        // contains is a linear scan.
        String toCheck = normalizeNumber(number);
        return this.blockedNumbers.contains(toCheck);
    }

    public void refreshBlockedNumbers() {
        if (!this.isSelectiveCallBlockEnabled()) return;

        SessionBase request = new GetBlockedNumbersRequest(AccountManager.getInstance().getDeviceId());
        Logger.get().debug("refreshBlockedNumbers - enter");
        logBlockedNumbers();

        request.executeAsync(new ResponseCallback() {
            @Override
            protected void onResponse(ResponseBase response) {
                handleGetResponse((GetBlockedNumbersResponse)response);
            }

            protected void handleGetResponse(final GetBlockedNumbersResponse response) {
                // Any status other than 200 keeps the current list untouched.
                if (!response.getStatus().equals(HttpResponseCode.OK_200)) { 
                    return; 
                }

                ArrayList blocked = response.getBlockedNumbers();

                // Mutual containsAll acts as set equality, so a list that differs only in order or
                // duplicates is neither saved nor announced.
                if (BlockedNumbersManager.this.blockedNumbers.containsAll(blocked) && blocked.containsAll(BlockedNumbersManager.this.blockedNumbers)) { 
                    return; 
                }
                
                // The server's entries are stored as they come, without normalizeNumber.
                saveBlockedNumbers(blocked);
                BlockedNumbersManager.this.blockedNumbers = blocked;
                notifyListChanged();
                
                Logger.get().debug("refreshBlockedNumbers - response");
                logBlockedNumbers();
            }
        });
        // Logged once the request is dispatched; the response handler can run later.
        Logger.get().debug("refreshBlockedNumbers - exit");
    }


    public void removeBlockedNumbers(String[] numbers) {
        if (!this.isSelectiveCallBlockEnabled()) return;

        RemoveBlockedNumbersRequest request = new RemoveBlockedNumbersRequest(numbers);
        request.executeAsync(new ResponseCallback() {
            @Override
            protected void onResponse(ResponseBase response) {
                handleRemoveResponse((RemoveBlockedNumbersResponse)response);
            }

            protected void handleRemoveResponse(final RemoveBlockedNumbersResponse response) {
                CallResultCode code = response.getResultCode();
                Logger.get().debug(code.getMessage());

                BlockedNumbersManager.this.logBlockedNumbers();

                // On success listeners get one call per echoed number: with the number if it was
                // present, or with null if not. An error gives one null call and leaves the saved
                // list alone.
                if (code == CallResultCode.RESULT_NO_ERROR) {
                    String[] numbers = response.getNumbers();
                    for(int i = 0; i < numbers.length; ++i) {
                        String number = normalizeNumber(numbers[i]);

                        if (BlockedNumbersManager.this.blockedNumbers.contains(number)) {
                            notifyRemoveResult(code, number);
                            // remove(Object) drops only the first matching entry.
                            BlockedNumbersManager.this.blockedNumbers.remove(number);
                        } else {
                            notifyRemoveResult(code, null);
                        }
                    }
                    
                    saveBlockedNumbers(BlockedNumbersManager.this.blockedNumbers);
                } else {
                    notifyRemoveResult(code, null);
                }
                
                logBlockedNumbers();
            }
        });
    }

    public void removeListener(CallResultListener listener) {
        Utils.checkIsUiThread("BlockedNumbersManager, UI thread must be used");

        // Removal is posted as well, so a notification already queued can still reach this
        // listener.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                BlockedNumbersManager.this.listeners.remove(listener);
            }
        });
    }
}
