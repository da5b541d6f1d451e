/*
 * Wraps one private SharedPreferences file in typed getters and setters. Each getter supplies a
 * fixed default, and each setter writes through apply, which updates memory at once and saves to
 * disk in the background. getInstance returns null until init has run, and the enums' display
 * methods reach the context through that instance, so they fail before init. Enum settings are
 * stored by constant name and read back through parse, which falls back to a default for missing
 * or unknown names.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.solvidor.MobileExtension.R;

import java.util.Locale;

/**
 * The app's own user and app settings, kept in the SharedPreferences file "app_settings". Created
 * once by init(context) from the Application; every screen reaches it through getInstance().
 * Several callers read or write one value under different names; those accessors share a key.
 */
public class AppSettings {

    /**
     * How an outgoing call is routed (see CallingIntermediate.getCallType): Wifi_3g always over
     * VoIP, Wifi over VoIP off mobile data only, Wifi_cell over VoIP off mobile data and through
     * the access number on it, Cell always through the access number.
     */
    public enum CallingOption {
        Wifi_3g(R.string.calling_option_wifi_3g, R.string.calling_option_wifi_3g_description),
        Wifi(R.string.calling_option_wifi, R.string.calling_option_wifi_description),
        Wifi_cell(R.string.calling_option_wifi_cell, R.string.calling_option_wifi_cell_description),
        Cell(R.string.calling_option_cell, R.string.calling_option_cell_description);

        /**
         * These are string resource ids; the text is looked up again on every call, so it follows
         * the current locale.
         */
        private final int nameId;
        private final int descriptionId;

        CallingOption(int nameId, int descriptionId) {
            this.nameId = nameId;
            this.descriptionId = descriptionId;
        }

        public String getDisplayName() {
            // This needs AppSettings.init to have run first; otherwise instance is null and this
            // line throws a NullPointerException.
            return instance.context.getString(nameId);
        }

        public String getDescription() {
            return instance.context.getString(descriptionId);
        }
    }

    /**
     * The outgoing caller ID the user sees; it follows the stored Location.
     */
    public enum CallerId {
        HOME(R.string.caller_id_home);

        private final int nameId;

        CallerId(int nameId) {
            this.nameId = nameId;
        }

        public String getDisplayName() {
            return instance.context.getString(nameId);
        }
    }

    /**
     * Caller-ID source as the client settings from the server give it.
     */
    public enum CallerIdSource {
        /**
         * Its only constant, HOME, has the same name as Location.HOME and CallerId.HOME. Because
         * these values are stored by name, all three read back interchangeably.
         */
        HOME
    }

    /**
     * Ordered from worst to best: InCall shows its balloon again when the ordinal drops.
     */
    public enum CallQuality {
        Poor, Average, Good
    }

    /**
     * The constant names are lowercase, and parse matches them exactly, so a stored "None" falls
     * back to none.
     */
    public enum CallBlockMode {
        none, yes
    }

    /**
     * Caller-ID location, stored by name; setLocation also takes a CallerIdSource.
     */
    public enum Location {
        HOME
    }

    /**
     * These key strings are what is on disk. Changing one leaves the old value orphaned and makes
     * the getter return its default. Each key must also always be written with the same type, or
     * the typed getter fails when it reads it.
     */
    private static final String KEY_MISSED_CALL_COUNT = "missed_call_count";
    private static final String KEY_SHOW_TOUR = "show_tour";
    private static final String KEY_FULL_TOUR = "full_tour";
    private static final String KEY_WHATS_NEW_VERSION = "whats_new_version";
    private static final String KEY_SHOW_COPY_PASTE_BALLOON = "show_copy_paste_balloon";
    private static final String KEY_LAST_APP_VERSION = "last_app_version";
    private static final String KEY_APP_UPGRADED = "app_upgraded";
    private static final String KEY_OS_VERSION = "os_version";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_API_KEY = "api_key";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_INCOMING_CALLS_ALLOWED = "incoming_calls_allowed";
    private static final String KEY_VOICE_NUMBER = "voice_number";
    private static final String KEY_DEVICE_RINGING = "device_ringing";
    private static final String KEY_INCOMING_CALL_FLOW_DONE = "incoming_call_flow_done";
    private static final String KEY_CAN_IGNORE_INCOMING_CALL = "can_ignore_incoming_call";
    private static final String KEY_CALLING_OPTION = "calling_option";
    private static final String KEY_CELLULAR_PRE_PERMISSION = "cellular_pre_permission";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_CALL_BLOCKING_ENABLED = "call_blocking_enabled";
    private static final String KEY_CALL_BLOCK_MODE = "call_block_mode";
    private static final String KEY_TOS_ACCEPTED = "tos_accepted";
    private static final String KEY_TERMS_VERSION = "terms_version";
    private static final String KEY_TERMS_LANGUAGE = "terms_language";
    private static final String KEY_SMS_MESSAGES_ENABLED = "sms_messages_enabled";
    /**
     * Only the string value matters for storage; the constant name differs from the stored key
     * "ca_access_number".
     */
    private static final String KEY_CA_NUMBER = "ca_access_number";
    private static final String KEY_CA_CITY = "ca_access_number_city";
    private static final String KEY_ACCESS_NUMBER_PROMPT = "access_number_prompt";
    private static final String KEY_SOLVIDOR_ACCESS_NUMBER = "solvidor_access_number";
    private static final String KEY_GCM_TOKEN = "gcm_token";
    private static final String KEY_REGISTRATION_ID_PASSED = "registration_id_passed_to_server";
    private static final String KEY_SHOW_RATING = "show_rating";
    private static final String KEY_CALL_MONITORING = "call_monitoring";
    private static final String KEY_GOOD_CALLS = "rating_good_calls";
    private static final String KEY_POPUP_SHOWN = "rating_popup_shown";
    private static final String KEY_BAD_VOXIP = "bad_voxip";

    /**
     * Null until init runs. A second init replaces it, and references obtained earlier keep
     * pointing at the old object.
     */
    private static AppSettings instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final String versionName;

    private AppSettings(Context context) {
        this.context = context;
        // MODE_PRIVATE limits the file to this app. Every instance created by init opens the same
        // "app_settings" file.
        this.prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        String name;
        try {
            // Looks up the app's own package. If it cannot be found, the version becomes "", so
            // everything comparing against versionName sees an empty version.
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            name = "";
        }
        this.versionName = name;
    }

    public static void init(Context context) {
        // Only the application context is kept, so that the singleton does not hold on to an
        // Activity after it is gone.
        instance = new AppSettings(context.getApplicationContext());
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * Removes every stored setting; the next reads give the defaults.
     */
    public void clear() {
        // Removes every key in the file, so tour, terms, token and call settings all return to
        // their getter defaults; shouldShowTour, for example, becomes true again.
        prefs.edit().clear().apply();
    }

    public void reset() {
        clear();
    }

    public void clearData() {
        clear();
    }

    // region missed calls: the recents badge shows the missed-call count

    public int getMissedCallCount() {
        return prefs.getInt(KEY_MISSED_CALL_COUNT, 0);
    }

    public void setMissedCallCount(int count) {
        prefs.edit().putInt(KEY_MISSED_CALL_COUNT, count).apply();
    }

    /**
     * Shares missed_call_count with the missed-call accessors, so the badge and the missed-call
     * count are always the same number.
     */
    public int getBadgeCount() {
        return getMissedCallCount();
    }

    public void setBadgeCount(int count) {
        setMissedCallCount(count);
    }
    // endregion

    // region first-run hints: each shows until its flag is turned off

    public boolean shouldShowTour() {
        // The default is true, so a fresh install or a cleared file shows the tour.
        return prefs.getBoolean(KEY_SHOW_TOUR, true);
    }

    /**
     * Stores the argument as the show flag itself: passing false is what stops the tour.
     */
    public void setTourShown(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_TOUR, show).apply();
    }

    /**
     * Reads false until something stores true under full_tour.
     */
    public boolean isFullTour() {
        return prefs.getBoolean(KEY_FULL_TOUR, false);
    }

    /**
     * What's new shows once per app version: until the stored version equals the current one.
     */
    public boolean shouldShowWhatsNew() {
        // For example, with versionName "3.2" and nothing stored, "" differs from "3.2" and the
        // screen shows. After setWhatsNewShown(false) stores "3.2", it stays hidden. Once an
        // upgrade makes versionName "3.3", it shows again.
        return !versionName.equals(prefs.getString(KEY_WHATS_NEW_VERSION, ""));
    }

    public void setWhatsNewShown(boolean show) {
        // true stores "", so the screen shows again on the next check; false records the current
        // version, which hides it until the version changes.
        setShowWhatsNewOnNextLaunch(show ? "" : versionName);
    }

    /**
     * Stores the version what's new was last shown for; any other than the current one shows it
     * again.
     */
    public void setShowWhatsNewOnNextLaunch(String version) {
        prefs.edit().putString(KEY_WHATS_NEW_VERSION, version).apply();
    }

    public boolean shouldShowCopyPasteBalloon() {
        return prefs.getBoolean(KEY_SHOW_COPY_PASTE_BALLOON, true);
    }

    public void setCopyPasteBalloonShown(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_COPY_PASTE_BALLOON, show).apply();
    }
    // endregion

    // region versions and device

    /**
     * The installed app's versionName, read once at init.
     */
    public String getAppVersion() {
        return versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getClientVersion() {
        return versionName;
    }

    public String getLastAppVersion() {
        return prefs.getString(KEY_LAST_APP_VERSION, "");
    }

    public void setLastAppVersion(String version) {
        prefs.edit().putString(KEY_LAST_APP_VERSION, version).apply();
    }

    /**
     * Writes the same app_upgraded key that isPropertiesStale reads, so setting true marks the
     * properties as stale until false is written.
     */
    public void setAppUpgraded(boolean upgraded) {
        prefs.edit().putBoolean(KEY_APP_UPGRADED, upgraded).apply();
    }

    /**
     * After an upgrade the properties the server holds for this app are sent again.
     */
    public boolean isPropertiesStale() {
        return prefs.getBoolean(KEY_APP_UPGRADED, false);
    }

    /**
     * The OS version last reported to the server; empty until the first report.
     */
    public String getOsVersion() {
        return prefs.getString(KEY_OS_VERSION, "");
    }

    public void setOsVersion(String osVersion) {
        prefs.edit().putString(KEY_OS_VERSION, osVersion).apply();
    }

    public String getDeviceName() {
        // The two values are joined with no separator; for example, manufacturer "abc" and model
        // "Z1" give "abcZ1".
        return Build.MANUFACTURER + Build.MODEL;
    }

    public String getAppLanguage() {
        // Read fresh on every call from the default locale, for example "en", and never stored.
        return Locale.getDefault().getLanguage();
    }
    // endregion

    // region server properties

    /**
     * Stores what getProperties returned for this account.
     */
    public void setProperties(String appId, String apiKey, String deviceToken, boolean incomingCallsAllowed, String voiceNumber) {
        // A single editor writes all five values in one apply, so readers see either the whole new
        // set or none of it. The terms fields of the properties are not stored here.
        prefs.edit()
                .putString(KEY_APP_ID, appId)
                .putString(KEY_API_KEY, apiKey)
                .putString(KEY_DEVICE_TOKEN, deviceToken)
                .putBoolean(KEY_INCOMING_CALLS_ALLOWED, incomingCallsAllowed)
                .putString(KEY_VOICE_NUMBER, voiceNumber)
                .apply();
    }

    /**
     * The platform id is the app_id value stored by setProperties.
     */
    public String getPlatformId() {
        return prefs.getString(KEY_APP_ID, "");
    }

    /**
     * The account token is the device_token value stored by setProperties, and is "" before the
     * first properties answer.
     */
    public String getAccountToken() {
        return prefs.getString(KEY_DEVICE_TOKEN, "");
    }

    /**
     * True once the server has given this account a voice number.
     */
    public boolean hasServerAccount() {
        String voiceNumber = prefs.getString(KEY_VOICE_NUMBER, "");
        // An empty voice number, including the "" default when none was ever stored, counts as
        // having no server account.
        return voiceNumber != null && !voiceNumber.isEmpty();
    }

    public boolean isIncomingCallsAllowed() {
        return prefs.getBoolean(KEY_INCOMING_CALLS_ALLOWED, false);
    }

    /**
     * The incoming-call settings show only for accounts that may receive calls.
     */
    public boolean isIncomingSettingsVisible() {
        return isIncomingCallsAllowed();
    }
    // endregion

    // region incoming calls

    /**
     * Whether the server rings this device for incoming calls.
     */
    public boolean isIncomingCallsEnabled() {
        // Reads device_ringing, the same key that setDeviceRinging and clearIncomingCallFlow
        // write.
        return prefs.getBoolean(KEY_DEVICE_RINGING, false);
    }

    public void setDeviceRinging(boolean ringing) {
        prefs.edit().putBoolean(KEY_DEVICE_RINGING, ringing).apply();
    }

    public boolean isIncomingCallFlowDone() {
        return prefs.getBoolean(KEY_INCOMING_CALL_FLOW_DONE, false);
    }

    public void setIncomingCallFlowDone(boolean done) {
        prefs.edit().putBoolean(KEY_INCOMING_CALL_FLOW_DONE, done).apply();
    }

    /**
     * Ends the first-run incoming-call flow: the server has accepted ringing this device, so
     * incoming calls count as enabled.
     */
    public void clearIncomingCallFlow() {
        // Only device_ringing changes; incoming_call_flow_done keeps whatever value it had before.
        setDeviceRinging(true);
    }

    public boolean canIgnoreIncomingCall() {
        // Reads false until something stores true under can_ignore_incoming_call.
        return prefs.getBoolean(KEY_CAN_IGNORE_INCOMING_CALL, false);
    }
    // endregion

    // region outgoing calls

    /**
     * Cell until a calling option is chosen: Welcome and the phone-number validation set the
     * VoIP option once voice is enabled.
     */
    public CallingOption getCallingOption() {
        // For example, a stored "Wifi" gives Wifi, while a stored name that no constant has, such
        // as "wifi", gives Cell just as an empty store does.
        return parse(CallingOption.class, prefs.getString(KEY_CALLING_OPTION, null), CallingOption.Cell);
    }

    public void setCallingOption(CallingOption option) {
        // option must not be null, because name() would throw before anything is written.
        prefs.edit().putString(KEY_CALLING_OPTION, option.name()).apply();
    }

    public CallingOption getOutgoingNetworkSetting() {
        return getCallingOption();
    }

    public CallingOption getFailSafeMode() {
        return getCallingOption();
    }

    public boolean isCellularPrePermissionEnabled() {
        // The default is true, so this counts as enabled until false is stored.
        return prefs.getBoolean(KEY_CELLULAR_PRE_PERMISSION, true);
    }

    public void setCellularPrePermissionEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_CELLULAR_PRE_PERMISSION, enabled).apply();
    }
    // endregion

    // region caller ID

    public void setLocation(Location location) {
        prefs.edit().putString(KEY_LOCATION, location.name()).apply();
    }

    public void setLocation(CallerIdSource source) {
        // Writes the same key as the Location overload. Both store the name "HOME" today, so
        // either call selects CallerId.HOME.
        prefs.edit().putString(KEY_LOCATION, source.name()).apply();
    }

    public CallerId getSelectedCallerId() {
        // CallerId has only HOME, and parse falls back to HOME for any other name, so this
        // currently always returns HOME.
        return parse(CallerId.class, prefs.getString(KEY_LOCATION, null), CallerId.HOME);
    }

    public CallerId getCallerIdSetting() {
        return getSelectedCallerId();
    }
    // endregion

    // region call blocking

    public boolean isCallBlockingEnabled() {
        // The default is true, so call blocking counts as enabled until false is stored.
        return prefs.getBoolean(KEY_CALL_BLOCKING_ENABLED, true);
    }

    public CallBlockMode getCallBlockMode() {
        return parse(CallBlockMode.class, prefs.getString(KEY_CALL_BLOCK_MODE, null), CallBlockMode.none);
    }
    // endregion

    // region terms of service

    public boolean isTosAccepted() {
        // false until accepted. setTermsAccepted writes this same tos_accepted key.
        return prefs.getBoolean(KEY_TOS_ACCEPTED, false);
    }

    public void setTosAccepted(boolean accepted) {
        prefs.edit().putBoolean(KEY_TOS_ACCEPTED, accepted).apply();
    }

    public void setTermsAccepted(boolean accepted) {
        setTosAccepted(accepted);
    }

    public void setTermsVersion(String version) {
        // The terms version and language have keys of their own, separate from tos_accepted, so
        // each one is written independently.
        prefs.edit().putString(KEY_TERMS_VERSION, version).apply();
    }

    public void setTermsLanguage(String language) {
        prefs.edit().putString(KEY_TERMS_LANGUAGE, language).apply();
    }
    // endregion

    // region SMS: the opt-in at registration is the same choice as the SMS preference

    public boolean isSmsMessagesEnabled() {
        // The default is false, so SMS counts as off until the user opts in. The receive-allowed
        // accessors below share this key.
        return prefs.getBoolean(KEY_SMS_MESSAGES_ENABLED, false);
    }

    public void setSmsMessagesEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SMS_MESSAGES_ENABLED, enabled).apply();
    }

    public boolean isSmsReceiveAllowed() {
        return isSmsMessagesEnabled();
    }

    public void setSmsReceiveAllowed(boolean allowed) {
        setSmsMessagesEnabled(allowed);
    }
    // endregion

    // region access numbers

    /**
     * The Canadian local access number the server last confirmed.
     */
    public String getAccessNumber() {
        // "" until a number has been stored; getNumber returns the same value.
        return prefs.getString(KEY_CA_NUMBER, "");
    }

    public String getNumber() {
        return getAccessNumber();
    }

    public void setCaNumber(String number) {
        prefs.edit().putString(KEY_CA_NUMBER, number).apply();
    }

    public String getAccessNumberCity() {
        return prefs.getString(KEY_CA_CITY, "");
    }

    public String getCity() {
        return getAccessNumberCity();
    }

    public void setCaCity(String city) {
        prefs.edit().putString(KEY_CA_CITY, city).apply();
    }

    /**
     * Whether a call may first remind the user of the local access number.
     */
    public boolean isAccessNumberPromptEnabled() {
        // The default is true, so the reminder is enabled until false is stored. isReminderEnabled
        // and setAccessNumberPromptChecked use this same key.
        return prefs.getBoolean(KEY_ACCESS_NUMBER_PROMPT, true);
    }

    public boolean isReminderEnabled() {
        return isAccessNumberPromptEnabled();
    }

    public void setAccessNumberPromptEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_ACCESS_NUMBER_PROMPT, enabled).apply();
    }

    public void setAccessNumberPromptChecked(boolean checked) {
        setAccessNumberPromptEnabled(checked);
    }

    /**
     * The name of the dial-through access number's contact.
     */
    public String getSolvidorAccessNumber() {
        return prefs.getString(KEY_SOLVIDOR_ACCESS_NUMBER, "");
    }

    public void setSolvidorAccessNumber(String number) {
        prefs.edit().putString(KEY_SOLVIDOR_ACCESS_NUMBER, number).apply();
    }
    // endregion

    // region push

    public String getGcmToken() {
        // "" until a token has been stored. The registration-passed flag is stored separately and
        // is not reset when the token changes.
        return prefs.getString(KEY_GCM_TOKEN, "");
    }

    public void setGcmToken(String token) {
        prefs.edit().putString(KEY_GCM_TOKEN, token).apply();
    }

    public boolean isRegistrationIdPassedToServer() {
        return prefs.getBoolean(KEY_REGISTRATION_ID_PASSED, false);
    }

    public void setRegistrationIdPassedToServer(boolean passed) {
        prefs.edit().putBoolean(KEY_REGISTRATION_ID_PASSED, passed).apply();
    }
    // endregion

    // region rating and QA

    public void setShouldShowRating(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_RATING, show).apply();
    }

    /**
     * The rating prompt is offered until "never" is chosen or it has been shown enough times.
     */
    public boolean shouldShowRating() {
        // The default is true. Storing false through setShouldShowRating stops the prompt until
        // the file is cleared.
        return prefs.getBoolean(KEY_SHOW_RATING, true);
    }

    public int getGoodCallsCounter() {
        // Both rating counters start at 0 and change only when the caller stores a new value;
        // nothing here increments them.
        return prefs.getInt(KEY_GOOD_CALLS, 0);
    }

    public void setGoodCallsCounter(int count) {
        prefs.edit().putInt(KEY_GOOD_CALLS, count).apply();
    }

    public int getDisplayPopupCounter() {
        return prefs.getInt(KEY_POPUP_SHOWN, 0);
    }

    public void setDisplayPopupCounter(int count) {
        prefs.edit().putInt(KEY_POPUP_SHOWN, count).apply();
    }

    /**
     * True while the current call's quality has stayed good.
     */
    public void setCallMonitoring(boolean monitoring) {
        prefs.edit().putBoolean(KEY_CALL_MONITORING, monitoring).apply();
    }

    public boolean isCallMonitoring() {
        // false until monitoring is switched on.
        return prefs.getBoolean(KEY_CALL_MONITORING, false);
    }

    public void setBadVoxipFlag(boolean bad) {
        prefs.edit().putBoolean(KEY_BAD_VOXIP, bad).apply();
    }
    // endregion

    /**
     * The constant stored under its name, or the fallback when none or an unknown one is stored.
     */
    private static <E extends Enum<E>> E parse(Class<E> type, String name, E fallback) {
        // The getters pass null as the default, so a missing key arrives here as null and gets the
        // fallback.
        if (name == null)
            return fallback;
        try {
            // Enum.valueOf matches the exact constant name, case included, and throws
            // IllegalArgumentException for anything else; that exception becomes the fallback.
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
