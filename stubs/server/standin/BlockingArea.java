// Stand-in server (test code): the account server's call-block list (selectivecallblock) and
// Boomerang, the call-back list (selectivecallback, selectivecallbackstatus), both kept per account
// and reached through a registered device.
package standin;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.ShortNumberInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BlockingArea {

    private final StandInServer server;
    private final ServerState state;
    private final PhoneNumberUtil phoneNumbers = PhoneNumberUtil.getInstance();

    BlockingArea(StandInServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on("GET", "/3/selectivecallblock/([^/]*)", this::getBlockList);
        server.on("PUT", "/3/selectivecallblock/([^/]*)", this::block);
        server.on("DELETE", "/3/selectivecallblock/([^/]*)", this::unblock);
        server.on("GET", "/3/selectivecallback/([^/]*)", this::getBoomerang);
        server.on("PUT", "/3/selectivecallback/([^/]*)", this::addBoomerang);
        server.on("DELETE", "/3/selectivecallback/([^/]*)", this::removeBoomerang);
        server.on("PUT", "/3/selectivecallbackstatus/([^/]*)", this::boomerangStatus);
    }

    private StandInServer.Reply getBlockList(StandInServer.Request request) throws Exception {
        ServerState.Account account = accountOf(request);
        if (account == null) {
            return unauthorized();
        }
        JSONArray list = new JSONArray();
        for (String number : account.blockList) {
            list.put(new JSONObject().put("number", number));
        }
        return StandInServer.Reply.ok(new JSONObject().put("selectiveCallBlockList", new JSONObject().put("selectiveCallBlock", list)));
    }

    /**
     * An emergency number or the account's own number is forbidden (err_1), a number that is not a
     * phone number is refused (err_3); past the limit the whole request is refused (err_2).
     */
    private StandInServer.Reply block(StandInServer.Request request) throws Exception {
        ServerState.Account account = accountOf(request);
        if (account == null) {
            return unauthorized();
        }
        String region = regionOf(request);
        JSONArray failed = new JSONArray();
        List<String> toAdd = new ArrayList<>();
        JSONArray numbers = request.json().getJSONObject("selectiveCallBlockList").getJSONArray("selectiveCallBlock");
        for (int i = 0; i < numbers.length(); i++) {
            String raw = numbers.getJSONObject(i).getString("number");
            String number = e164Digits(raw, region);
            if (ShortNumberInfo.getInstance().isEmergencyNumber(raw, region)
                    || (number != null && number.equals(e164Digits(account.number, region)))) {
                failed.put(failure(raw, "selectivecallblock_err_1"));
            } else if (number == null) {
                failed.put(failure(raw, "selectivecallblock_err_3"));
            } else if (!account.blockList.contains(number) && !toAdd.contains(number)) {
                toAdd.add(number);
            }
        }
        if (account.blockList.size() + toAdd.size() > state.blockListLimit) {
            return refused("selectivecallblock_err_2", "block list limit reached");
        }
        account.blockList.addAll(0, toAdd);
        return failedNumbers(failed);
    }

    private StandInServer.Reply unblock(StandInServer.Request request) throws Exception {
        ServerState.Account account = accountOf(request);
        if (account == null) {
            return unauthorized();
        }
        String raw = request.query("phoneNumber");
        account.blockList.remove(e164Digits(raw, regionOf(request)));
        account.blockList.remove(ServerState.digits(raw));
        return failedNumbers(new JSONArray());
    }

    private StandInServer.Reply getBoomerang(StandInServer.Request request) throws Exception {
        ServerState.Account account = accountOf(request);
        if (account == null) {
            return unauthorized();
        }
        JSONArray list = new JSONArray();
        synchronized (account.boomerangNumbers) {
            for (Map.Entry<String, String> entry : account.boomerangNumbers.entrySet()) {
                list.put(new JSONObject().put("number", entry.getKey()).putOpt("name", entry.getValue()));
            }
        }
        return StandInServer.Reply.ok(new JSONObject()
                .put("selectiveCallBackStatus", account.boomerangOn)
                .put("selectiveCallBackList", new JSONObject().put("selectiveCallBack", list)));
    }

    /**
     * A suspended account (err_6) and a list past the SELECTIVE_CALL_BACK_LIMIT property (err_2)
     * are refused as a whole; each number may fail on its own: not a phone number (err_1), a
     * country Boomerang does not serve (err_3), on the block list (err_4), a number of this
     * service (err_5), already on the list (err_7).
     */
    private StandInServer.Reply addBoomerang(StandInServer.Request request) throws Exception {
        ServerState.Account account = accountOf(request);
        if (account == null) {
            return unauthorized();
        }
        if ("SUSPENDED".equals(account.status)) {
            return refused("selectivecallback_err_6", "account suspended");
        }
        String region = regionOf(request);
        JSONArray failed = new JSONArray();
        Map<String, String> toAdd = new LinkedHashMap<>();
        JSONArray numbers = request.json().getJSONObject("selectiveCallBackList").getJSONArray("selectiveCallBack");
        for (int i = 0; i < numbers.length(); i++) {
            String raw = numbers.getJSONObject(i).getString("number");
            String number = e164Digits(raw, region);
            String code = null;
            if (number == null) {
                code = "selectivecallback_err_1";
            } else if (!state.boomerangCountries.contains(phoneNumbers.getRegionCodeForNumber(phoneNumbers.parse("+" + number, region)))) {
                code = "selectivecallback_err_3";
            } else if (account.blockList.contains(number)) {
                code = "selectivecallback_err_4";
            } else if (state.accounts.keySet().stream().anyMatch(other -> number.equals(e164Digits(other, region)))) {
                code = "selectivecallback_err_5";
            } else if (account.boomerangNumbers.containsKey(number)) {
                code = "selectivecallback_err_7";
            }
            if (code != null) {
                failed.put(failure(raw, code));
            } else {
                toAdd.put(number, numbers.getJSONObject(i).optString("name", null));
            }
        }
        int limit = Integer.parseInt(state.properties.getOrDefault("SELECTIVE_CALL_BACK_LIMIT", "10"));
        if (account.boomerangNumbers.size() + toAdd.size() > limit) {
            return refused("selectivecallback_err_2", "Boomerang limit reached");
        }
        account.boomerangNumbers.putAll(toAdd);
        return failedNumbers(failed);
    }

    private StandInServer.Reply removeBoomerang(StandInServer.Request request) throws Exception {
        ServerState.Account account = accountOf(request);
        if (account == null) {
            return unauthorized();
        }
        String raw = request.query("phoneNumber");
        account.boomerangNumbers.remove(e164Digits(raw, regionOf(request)));
        account.boomerangNumbers.remove(ServerState.digits(raw));
        return failedNumbers(new JSONArray());
    }

    private StandInServer.Reply boomerangStatus(StandInServer.Request request) throws Exception {
        ServerState.Account account = accountOf(request);
        if (account == null) {
            return unauthorized();
        }
        account.boomerangOn = Boolean.parseBoolean(request.json().optString("selectiveCallBackStatus"));
        return StandInServer.Reply.ok(new JSONObject());
    }

    /** The account of the device in the path; none when the device or its extension is not registered. */
    private ServerState.Account accountOf(StandInServer.Request request) {
        String mobile = state.devices.get(request.path(1));
        return mobile == null ? null : state.extensions.get(mobile);
    }

    /** Numbers are read as dialled in the country of the device's mobile number. */
    private String regionOf(StandInServer.Request request) throws Exception {
        return phoneNumbers.getRegionCodeForNumber(phoneNumbers.parse("+" + state.devices.get(request.path(1)), "US"));
    }

    /**
     * The number as E.164 digits, or null when it is not a valid phone number: dialled in the
     * region, or already in E.164 digits without the plus (as the app sends Boomerang numbers).
     */
    private String e164Digits(String number, String region) {
        for (String form : new String[] {number, "+" + ServerState.digits(number)}) {
            try {
                Phonenumber.PhoneNumber parsed = phoneNumbers.parse(form, region);
                if (phoneNumbers.isValidNumber(parsed)) {
                    return phoneNumbers.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
                }
            } catch (Exception e) {
                // not this form
            }
        }
        return null;
    }

    private static JSONObject failure(String number, String code) throws Exception {
        return new JSONObject().put("number", number).put("errorCode", code);
    }

    private static StandInServer.Reply failedNumbers(JSONArray failed) throws Exception {
        return StandInServer.Reply.ok(new JSONObject().put("failedNumberList", new JSONObject().put("failedNumber", failed)));
    }

    /** 403 with the error code under "code" as well as "param". */
    private static StandInServer.Reply refused(String code, String description) throws Exception {
        return new StandInServer.Reply(403, new JSONObject().put("code", code).put("description", description).put("param", code).toString());
    }

    /** The device's session is gone: the app signs the user out. */
    static StandInServer.Reply unauthorized() {
        return new StandInServer.Reply(401, "{}");
    }
}
