// Stand-in server (test code): the areas of the account server the main screen's tabs call: call
// rates for a destination, and the login token that opens the account's voice mail and
// home-account pages, which it serves too.
package standin;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

final class MainScreenArea {

    private static final Map<String, String> CURRENCIES = Map.of("US", "USD", "GB", "GBP", "CA", "CAD");

    private final StandInServer server;
    private final ServerState state;

    MainScreenArea(StandInServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on("GET", "/3/extension/([^/]*)/callrates", this::callRates);
        server.on("POST", "/3/logintoken/([^/]*)/", this::loginToken);
        server.on("GET", "/(voicemail|account)/([^/]*)/([^/]*)", this::accountPage);
    }

    /**
     * The voice mail or home-account page of the account whose number (with its country code) and
     * login token end the address; any other token is refused with 403.
     */
    private StandInServer.Reply accountPage(StandInServer.Request request) {
        String title = request.path(1).equals("voicemail") ? "Voice Mail" : "Your Account";
        String number = state.loginTokens.get(request.path(3));
        if (number == null || !request.path(2).endsWith(number)) {
            return StandInServer.Reply.page(403, title, "This sign-in link is not valid. Please sign in again.");
        }
        return StandInServer.Reply.page(200, title, "Home phone number " + number);
    }

    /**
     * The rate per minute for calling the destination, as dialled in the caller's country, from the
     * account's region. A destination that is no phone number, or has no rate, is refused with
     * CALLRATES_ERR_2; while callRatesError is set, every request is refused with CALLRATES_ERR_n.
     */
    private StandInServer.Reply callRates(StandInServer.Request request) throws Exception {
        ServerState.Account account = state.extensions.get(request.path(1));
        if (account == null) {
            return StandInServer.Reply.notFound();
        }
        if (state.callRatesError != 0) {
            return StandInServer.Reply.refused("CALLRATES_ERR_" + state.callRatesError, "call rates refused");
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        PhoneNumber destination;
        try {
            destination = util.parse(request.query("destinationNumber"), request.query("isoCountryCode"));
        } catch (NumberParseException e) {
            return StandInServer.Reply.refused("CALLRATES_ERR_2", "destination is no phone number");
        }
        String country = util.getRegionCodeForNumber(destination);
        String rate = country == null ? null : state.callRates.get(country);
        if (!util.isValidNumber(destination) || rate == null) {
            return StandInServer.Reply.refused("CALLRATES_ERR_2", "no rate for the destination");
        }
        JSONObject callRate = new JSONObject()
                .put("rate", rate)
                .put("unit", "minute")
                .put("currencyType", CURRENCIES.getOrDefault(account.region, "USD"));
        JSONObject answer = new JSONObject()
                .put("useNativeDialer", false)
                .put("destIsoCountryCode", country)
                .put("phoneNumber", util.format(destination, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1))
                .put("lineType", util.getNumberType(destination).name())
                .put("callRate", callRate);
        return new StandInServer.Reply(200, new JSONArray().put(answer).toString());
    }

    /**
     * A token for the account's web pages, for a registered device whose login id is its account's
     * number; anything else is refused with LOGINTOKEN_ERR_1.
     */
    private StandInServer.Reply loginToken(StandInServer.Request request) throws Exception {
        String mobileNumber = state.devices.get(request.path(1));
        ServerState.Account account = mobileNumber == null ? null : state.extensions.get(mobileNumber);
        if (account == null) {
            return StandInServer.Reply.notFound();
        }
        if (!ServerState.digits(request.json().optString("loginId")).endsWith(account.number)) {
            return StandInServer.Reply.refused("LOGINTOKEN_ERR_1", "login id is not the device's account");
        }
        String token = UUID.randomUUID().toString();
        state.loginTokens.put(token, account.number);
        return StandInServer.Reply.ok(new JSONObject()
                .put("token", token)
                .put("validityPeriodInHours", state.loginTokenHours));
    }
}
