// Stand-in server (test code): the state the stand-in answers from, shared by its areas. Tests
// add accounts and set the error states; the areas change it as requests arrive.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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

        /** Callers the home phone refuses (E.164 digits), and the Boomerang numbers with their names. */
        public final List<String> blockList = new CopyOnWriteArrayList<>();
        public final Map<String, String> boomerangNumbers = Collections.synchronizedMap(new LinkedHashMap<>());
        public volatile boolean boomerangOn;
        /** The Canadian local access number the account has chosen. */
        public volatile String accessCity;
        public volatile String accessNumber;
    }

    /** Accounts by number, digits only. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Mobile numbers (E.164 digits) registered as extensions, with their account. */
    public final Map<String, Account> extensions = new ConcurrentHashMap<>();
    /** Registered device ids, with their mobile number. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    /** Sessions handed out at registration, with their mobile number; a request in an unknown one is refused with 401. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();

    /** Client properties handed out by getProperties; the server's own URLs are added to them. */
    public final Map<String, String> properties = new ConcurrentHashMap<>(Map.of(
            "ALLOW_SELECTIVE_CALL_BACK", "true",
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

    /** The content server's pages (cms/NAME.html) by name: each its title, then its text. */
    public final Map<String, List<String>> pages = new ConcurrentHashMap<>(Map.of(
            "tos", List.of("Terms of Service",
                    "By using the service you accept these terms: calls are billed to your home phone account as set out in your plan."),
            "rup", List.of("Reasonable Use Policy",
                    "Unlimited calling is for personal use; calling at a volume no household makes may be limited."),
            "help", List.of("Help",
                    "Calls you make from this phone show your home phone number and are billed to your home phone account.")));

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

    /** The outgoing caller ID each device has chosen: the number it shows, by device id. */
    public final Map<String, String> callerIds = new ConcurrentHashMap<>();
    /** Whether each mobile number accepts the product's text messages (the SMS preference). */
    public final Map<String, Boolean> productPromotion = new ConcurrentHashMap<>();
    /** While not 0, every ringing-status change is refused with RINGING_STATUS_ERR_n. */
    public volatile int ringingStatusError;
    /** While true, the properties service fails with an internal error (500). */
    public volatile boolean propertiesFailing;
    /** How many numbers an account may block; its Boomerang limit is the SELECTIVE_CALL_BACK_LIMIT property. */
    public volatile int blockListLimit = 10;
    /** The countries whose numbers Boomerang calls back. */
    public final Set<String> boomerangCountries = ConcurrentHashMap.newKeySet();
    /** Canadian local access numbers by city. */
    public final Map<String, List<String>> accessNumbers = new ConcurrentHashMap<>();

    {
        boomerangCountries.addAll(List.of("US", "CA"));
        accessNumbers.put("Toronto", List.of("14165550100", "14165550101"));
        accessNumbers.put("Montreal", List.of("15145550100"));
        accessNumbers.put("Ottawa", List.of("16135550100"));
        accessNumbers.put("Vancouver", List.of("16045550100"));
        accessNumbers.put("Calgary", List.of("14035550100"));
    }
    /** Rates per minute by the destination's country (ISO code), in the account's currency. */
    public final Map<String, String> callRates = new ConcurrentHashMap<>(Map.of(
            "US", "0", "CA", "0", "GB", "0.02", "FR", "0.03"));
    /** While not 0, every call-rates request is refused with CALLRATES_ERR_n. */
    public volatile int callRatesError;
    /** Login tokens handed out, with their account's number; and how many hours one lasts. */
    public final Map<String, String> loginTokens = new ConcurrentHashMap<>();
    public volatile int loginTokenHours = 24;
    /** The access number a call set-up hands out for dial-through calls when the account has chosen none. */
    public volatile String accessNumber = "+12125550199";
    /** Whether call set-up tells the app to dial through the phone's own dialer. */
    public volatile boolean useNativeDialer;
    /** Destinations (digits) the call set-up refuses as blocked. */
    public final Set<String> blockedDestinations = ConcurrentHashMap.newKeySet();
    /** Destinations (digits) of the calls set up so far. */
    public final List<String> callInits = new CopyOnWriteArrayList<>();
    /** The message server's messages for each account number, oldest first. */
    private final Map<String, List<JSONObject>> messages = new ConcurrentHashMap<>();

    public List<JSONObject> messagesOf(String accountNumber) {
        return messages.computeIfAbsent(digits(accountNumber), number -> new CopyOnWriteArrayList<>());
    }

    /**
     * A call the account missed, unread, now; "data" names the caller type (onnet, offnet, …) the
     * way the message server does.
     */
    public JSONObject addMissedCall(String accountNumber, String from, String callerType) throws JSONException {
        List<JSONObject> held = messagesOf(accountNumber);
        JSONObject message = new JSONObject()
                .put("messageId", held.size() + 1)
                .put("from", from)
                .put("fromDisplayName", from)
                .put("to", digits(accountNumber))
                .put("direction", "INBOUND")
                .put("userStatus", "UNREAD")
                .put("messageType", "MissedCall")
                .put("creationTime", System.currentTimeMillis())
                .put("data", new JSONObject().put("callertype", callerType).toString());
        held.add(message);
        return message;
    }
}
