// Stand-in server (test code): the state the stand-in answers from, shared by its areas. Tests
// add accounts and set the error states; the areas change it as requests arrive.
package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerState {

    /** A home-phone account that devices register against. */
    public static final class Account {
        public final String number;
        public final String password;
        public final String sipPassword = UUID.randomUUID().toString();
        public volatile String region = "US";
        /** ACTIVE, SUSPENDED, … as the app's account status names them. */
        public volatile String status = "ACTIVE";
        public volatile boolean incomingCallsAllowed = true;
        public volatile String acceptedTosVersion;

        Account(String number, String password) {
            this.number = number;
            this.password = password;
        }
    }

    /** Accounts by number, digits only. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Mobile numbers (E.164 digits) registered as extensions, with their account. */
    public final Map<String, Account> extensions = new ConcurrentHashMap<>();
    /** Registered device ids, with their mobile number. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();

    /** Client properties handed out by getProperties; the server's own URLs are added to them. */
    public final Map<String, String> properties = new ConcurrentHashMap<>(Map.of(
            "ALLOW_SELECTIVE_CALL_BACK", "true",
            "ALLOW_SELECTIVE_CALL_BLOCK", "true",
            "ENABLE_STRING_TABLE_REQUEST", "true"));
    public volatile String tosVersion = "1";
    /** While not 0, every properties request is refused with PROPERTIES_ERR_n. */
    public volatile int propertiesError;
    /** While not 0, every registration is refused with REGISTRATION_ERR_n. */
    public volatile int registrationError;

    /** The number a phone calls to validate its mobile number. */
    public volatile String validationNumber = "18005550199";
    /** Mobile numbers whose validation call has reached the server. */
    public final Set<String> validationCallsReceived = ConcurrentHashMap.newKeySet();

    public final Map<String, Boolean> ringingStatus = new ConcurrentHashMap<>();
    /** Push tokens by device id. */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();

    public volatile String stringTableVersion = "1";
    public volatile JSONObject stringTable = new JSONObject();

    public Account addAccount(String number, String password) {
        Account account = new Account(digits(number), password);
        accounts.put(account.number, account);
        return account;
    }

    static String digits(String number) {
        return number == null ? "" : number.replaceAll("\\D", "");
    }

    /** Rates per minute by the destination's country (ISO code), in the account's currency. */
    public final Map<String, String> callRates = new ConcurrentHashMap<>(Map.of(
            "US", "0", "CA", "0", "GB", "0.02", "FR", "0.03"));
    /** While not 0, every call-rates request is refused with CALLRATES_ERR_n. */
    public volatile int callRatesError;
    /** Login tokens handed out, with their account's number; and how many hours one lasts. */
    public final Map<String, String> loginTokens = new ConcurrentHashMap<>();
    public volatile int loginTokenHours = 24;
}
