/*
 * Moves account settings kept in the app's default shared preferences into a SimpleAccountData
 * store, with one public path per stored layout. Each migrate method loads the old keys into
 * static maps and reads a few extra values directly. It then deletes those keys from the default
 * preferences and either copies the loaded values into the account through its setters or, when
 * validation fails, only marks the account unregistered. shouldMigrateAccountData decides whether
 * migration is needed: the account must still report the default device id while the old
 * preferences hold a device id. The maps are static and shared between calls, so within one
 * migrate call the load must come before the matching validate and apply steps.
 */
package accountdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import account.AccountManager;
import com.solvidor.api.account.IAccountData;
import com.solvidor.api.account.SIPData;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AccountPreferenceMigration
{
    /**
     * Current-layout strings keyed by their original preference names. loadCurrentPreferences
     * fills it, isCurrentAccountValid and applyCurrentAccount read it, and its key set tells
     * clearCurrentPreferences which preferences to delete.
     */
    private static Map _solvidorCurrentPreferences = null;
    /**
     * Migrated-layout strings filled by loadMigratedPreferences; its keys also serve as the list
     * of preference keys that clearMigratedPreferences removes.
     */
    private static Map _solvidorMigratedPreferences = null;
    /**
     * Migrated-layout booleans stored as Boolean objects and unboxed with casts, so
     * loadMigratedPreferences must run before any reader or the unboxing of a missing key throws.
     */
    private static Map _solvidorMigratedFlags = null;

    /**
     * The maps are created once per class load and never emptied; each load overwrites the same
     * keys, so stale values do not survive a later load of the same layout.
     */
    static
    {
        _solvidorCurrentPreferences = new HashMap();
        _solvidorMigratedPreferences = new HashMap();
        _solvidorMigratedFlags = new HashMap();
    }

    /**
     * Applies every rule to the loaded migrated values and logs each failure instead of stopping
     * at the first, returning false if any rule failed. loadMigratedPreferences must run first,
     * because values are cast and dereferenced without null checks. isoCountryCodeNumber is the
     * numeric country code stored separately, which must agree with the code PhoneUtils derives
     * from the stored ISO name.
     */
    private static boolean isMigratedAccountValid(int isoCountryCodeNumber)
    {
        boolean res = true;
        for (Map.Entry<String, Object> entry : ((Map<String, Object>)_solvidorMigratedPreferences).entrySet())
        {
            // These three keys may be empty: hashedEndpoint only matters as a stand-by for an
            // empty session id below, and the proxy and user ids are not required.
            if (entry.getKey().equals("hashedEndpoint") ||
                    entry.getKey().equals("PREFKEY_PROXY_ID") ||
                    entry.getKey().equals("PREFKEY_USER_ID"))
            {
                continue;
            }

            // Only an empty string fails here, since every string was loaded with an empty
            // default, so a missing key appears as "". deviceID instead falls back to
            // SimpleAccountData.defaultDeviceId and fails only when that default is empty too.
            if (entry.getValue().equals(""))
            {
                // An empty session id passes when hashedEndpoint has a value; for example session
                // "" with hash "x" passes, while both "" fails.
                if (entry.getKey().equals("PREFKEY_SESSION_ID"))
                {
                    if (((String)_solvidorMigratedPreferences.get("hashedEndpoint")).equals(""))
                    {
                        Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountPreferenceMigrationHandler:VMAreExistingAccountPropertiesValid() - sessionId is empty and there is no hash id - reset to FTF");
                        res = false;
                    }
                }
                else if (entry.getKey().equals("emailAddress"))
                {
                    // Email is required only when the account-created flag is set; otherwise an
                    // empty email is accepted.
                    if ((boolean)_solvidorMigratedFlags.get("PREFKEY_WIFONE_ACCOUNT_CREATED"))
                    {
                        Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountPreferenceMigrationHandler:VMAreExistingAccountPropertiesValid() - email is empty in a Wifone account - reset to FTF");
                        res = false;
                    }
                    else
                    {
                        continue; // email is optional outside a Wifone account
                    }
                }
                else
                {
                    Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountPreferenceMigrationHandler:VMAreExistingAccountPropertiesValid() - " + entry.getKey() + " is empty - reset to FTF");
                    res = false;
                }
            }
        }

        // The stored ISO name is converted to its numeric code and compared with the separately
        // stored number; for example, if getCountryCode returns 44 while the stored number is 49,
        // the account fails.
        String isoCountryCode = (String)_solvidorMigratedPreferences.get("isoCountryCode");
        int countryCodeVal = PhoneUtils.getCountryCode(isoCountryCode);
        if (countryCodeVal != isoCountryCodeNumber)
        {
            Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountPreferenceMigrationHandler:VMAreExistingAccountPropertiesValid() - countryName and countryCode don't match: " +
                    "countryName=" + isoCountryCode + ",countryCode=" + isoCountryCodeNumber + " - reset to FTF");
            res = false;
        }

        // Mirror of the empty-email rule: a non-empty email with the flag unset also fails, so the
        // email must be present exactly when the flag is set.
        if (!(boolean)_solvidorMigratedFlags.get("PREFKEY_WIFONE_ACCOUNT_CREATED") && !StringUtils.isNullOrEmpty((String)_solvidorMigratedPreferences.get("emailAddress")))
        {
            Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountPreferenceMigrationHandler:VMAreExistingAccountPropertiesValid() - email is not empty but the account is not a wifone account  - reset to FTF");
            res = false;
        }

        return res;
    }

    /**
     * Removes from the default preferences every key that loadMigratedPreferences put into the two
     * maps, plus the three values migrateMigratedAccount reads directly. Each removal commits with
     * its own asynchronous apply.
     */
    private static void clearMigratedPreferences(SharedPreferences sharedPreferences)
    {
        for (String key: ((Map<String, Object>)_solvidorMigratedPreferences).keySet())
        {
            sharedPreferences.edit().remove(key).apply();
        }

        for (String key: ((Map<String, Object>)_solvidorMigratedFlags).keySet())
        {
            sharedPreferences.edit().remove(key).apply();
        }

        // These three are read directly by migrateMigratedAccount rather than loaded into a map,
        // so they must be removed by name.
        sharedPreferences.edit().remove("userStatusNew").apply();
        sharedPreferences.edit().remove("balance").apply();
        sharedPreferences.edit().remove("isoCountryCodeNumber").apply();
    }

    /**
     * Checks the loaded current-layout values, logging each failing rule and returning false if
     * any failed. At least one of session id and hash must be set, and phone number, number, ISO
     * code and region must all be non-empty. The four voxip fields are required only when the flag
     * is true; migrateCurrentAccount passes the phone-number-validated value read from
     * "solvidor_pnv".
     */
    private static boolean isCurrentAccountValid(boolean isRegisteredForWifi)
    {
        boolean res = true;
        //at least one of session id and hash id should exist
        if (StringUtils.isNullOrEmpty((String)_solvidorCurrentPreferences.get("solvidorSessionId")) &&
                StringUtils.isNullOrEmpty((String)_solvidorCurrentPreferences.get("solvidorHash")))
        {
            Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountPreferenceMigrationHandler:VMEAreExistingAccountPropertiesValid() - sessionId and hashId are empty - reset to FTF");
            res = false;
        }

        if (StringUtils.isNullOrEmpty((String)_solvidorCurrentPreferences.get("userPhoneNumberE164")))
        {
            Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountPreferenceMigrationHandler:VMEAreExistingAccountPropertiesValid() - e164PhoneNumber is empty - reset to FTF");
            res =  false;
        }

        if (StringUtils.isNullOrEmpty((String)_solvidorCurrentPreferences.get("solvidorPhoneNumber")))
        {
            Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountPreferenceMigrationHandler:VMEAreExistingAccountPropertiesValid() - solvidorPhoneNumber is empty - reset to FTF");
            res = false;
        }

        if (StringUtils.isNullOrEmpty((String)_solvidorCurrentPreferences.get("isoCountryCode")))
        {
            Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountPreferenceMigrationHandler:VMEAreExistingAccountPropertiesValid() - mobileIsoCountryCode is empty - reset to FTF");
            res = false;
        }

        if(StringUtils.isNullOrEmpty((String)_solvidorCurrentPreferences.get("userRegion")))
        {
            Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountPreferenceMigrationHandler:VMEAreExistingAccountPropertiesValid() - region is empty - reset to FTF");
            res = false;
        }

        // With the flag set, any single empty voxip string fails. The log shows "<hidden>" for a
        // present password and empty text for a missing one, so the password itself is not logged.
        if (isRegisteredForWifi && (StringUtils.isNullOrEmpty((String) _solvidorCurrentPreferences.get("voxip_password")) ||
                StringUtils.isNullOrEmpty((String)_solvidorCurrentPreferences.get("voxip_server")) ||
                StringUtils.isNullOrEmpty((String)_solvidorCurrentPreferences.get("voxip_port")) ||
                StringUtils.isNullOrEmpty((String)_solvidorCurrentPreferences.get("voxip_userName"))))
        {
            Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountPreferenceMigrationHandler:VMEAreExistingAccountPropertiesValid() - registered for wifi but voxip data is missing - reset to FTF" +
                ", voxipUserId=" + (String)_solvidorCurrentPreferences.get("voxip_userName") +
                ", password=" + (StringUtils.isNullOrEmpty((String)_solvidorCurrentPreferences.get("voxip_password")) ? "" : "<hidden>") +
                ", proxyServer=" + (String)_solvidorCurrentPreferences.get("voxip_server") +
                ", proxyPort=" + (String)_solvidorCurrentPreferences.get("voxip_port"));
            res = false;
        }

        return res;
    }

    /**
     * Removes the keys loaded into the current map plus the three values migrateCurrentAccount
     * reads directly, each with its own apply.
     */
    private static void clearCurrentPreferences(SharedPreferences sharedPreferences)
    {
        for (String key: ((Map<String, Object>)_solvidorCurrentPreferences).keySet())
        {
            sharedPreferences.edit().remove(key).apply();
        }

        sharedPreferences.edit().remove("firstTimeFlow2").apply();
        sharedPreferences.edit().remove("userStatusNew").apply();
        sharedPreferences.edit().remove("solvidor_pnv").apply();
    }

    /**
     * Copies each current-layout key into the map under the same name, defaulting to "" when
     * absent. deviceID is the exception and falls back to SimpleAccountData.defaultDeviceId.
     */
    private static void loadCurrentPreferences(SharedPreferences defaultSharedPreferences)
    {
        _solvidorCurrentPreferences.put("solvidorSessionId", defaultSharedPreferences.getString("solvidorSessionId", ""));
        _solvidorCurrentPreferences.put("voxip_userName", defaultSharedPreferences.getString("voxip_userName", ""));
        _solvidorCurrentPreferences.put("voxip_password", defaultSharedPreferences.getString("voxip_password", ""));
        _solvidorCurrentPreferences.put("voxip_server", defaultSharedPreferences.getString("voxip_server", ""));
        _solvidorCurrentPreferences.put("voxip_port", defaultSharedPreferences.getString("voxip_port", ""));
        _solvidorCurrentPreferences.put("userPhoneNumberE164", defaultSharedPreferences.getString("userPhoneNumberE164", ""));
        _solvidorCurrentPreferences.put("deviceID", defaultSharedPreferences.getString("deviceID", SimpleAccountData.defaultDeviceId));
        _solvidorCurrentPreferences.put("solvidorPhoneNumber", defaultSharedPreferences.getString("solvidorPhoneNumber", ""));
        _solvidorCurrentPreferences.put("isoCountryCode", defaultSharedPreferences.getString("isoCountryCode", ""));
        _solvidorCurrentPreferences.put("solvidorHash", defaultSharedPreferences.getString("solvidorHash", ""));
        _solvidorCurrentPreferences.put("userRegion", defaultSharedPreferences.getString("userRegion", ""));
        _solvidorCurrentPreferences.put("isoCountryCode", defaultSharedPreferences.getString("isoCountryCode", ""));
    }

    /**
     * Writes the loaded current values into the account. The SIP data gets an empty proxy id
     * because this layout stores none. accountStatusAsInt indexes the status enum directly, so a
     * stored number outside its ordinal range throws ArrayIndexOutOfBoundsException.
     */
    private static void applyCurrentAccount(boolean isFirstTimeFlow, SimpleAccountData accountData, int accountStatusAsInt, boolean isPhoneNumberValidated)
    {
        accountData.setRegistered(!isFirstTimeFlow);// registered=true if firstTimeFlow=false
        accountData.setSessionId((String)_solvidorCurrentPreferences.get("solvidorSessionId"));
        SIPData sipData = new SIPData((String)_solvidorCurrentPreferences.get("voxip_userName"),
                (String)_solvidorCurrentPreferences.get("voxip_password"),
                (String)_solvidorCurrentPreferences.get("voxip_server"),
                (String)_solvidorCurrentPreferences.get("voxip_port"), "");
        accountData.setSipData(sipData);
        accountData.setMobileNumberE164((String)_solvidorCurrentPreferences.get("userPhoneNumberE164"));
        accountData.setDeviceId((String)_solvidorCurrentPreferences.get("deviceID"));
        accountData.setSolvidorPhoneNumber((String) _solvidorCurrentPreferences.get("solvidorPhoneNumber"));
        accountData.setMobileIsoCountryName((String)_solvidorCurrentPreferences.get("isoCountryCode"));
        accountData.setAccountStatus(IAccountData.eAccountStatus.values()[accountStatusAsInt]);
        // Migration counts as complete only when no old hash is stored: solvidorHash "" gives
        // true, while any non-empty hash gives false and is kept through setOldHashId.
        accountData.setMigrationCompleted(StringUtils.isNullOrEmpty((String)_solvidorCurrentPreferences.get("solvidorHash")));
        accountData.setOldHashId((String)_solvidorCurrentPreferences.get("solvidorHash"));
        accountData.setAccountRegion((String)_solvidorCurrentPreferences.get("userRegion"));
        accountData.setPhoneNumberValidated(isPhoneNumberValidated);
    }

    /**
     * Each voxip value prefers its voxip_ key and falls back to a shorter key (userName, password,
     * server, port), then to "". PREFKEY_USER_ID falls back only to the stored voxip_userName
     * value, not to that chain, so when only "userName" exists the user id becomes "".
     */
    private static void loadMigratedPreferences(SharedPreferences defaultSharedPreferences)
    {
        _solvidorMigratedPreferences.put("PREFKEY_SESSION_ID", defaultSharedPreferences.getString("PREFKEY_SESSION_ID", ""));
        _solvidorMigratedPreferences.put("voxip_userName", defaultSharedPreferences.getString("voxip_userName", defaultSharedPreferences.getString("userName","")));
        _solvidorMigratedPreferences.put("voxip_password", defaultSharedPreferences.getString("voxip_password", defaultSharedPreferences.getString("password", "")));
        _solvidorMigratedPreferences.put("voxip_server", defaultSharedPreferences.getString("voxip_server", defaultSharedPreferences.getString("server", "")));
        _solvidorMigratedPreferences.put("voxip_port", defaultSharedPreferences.getString("voxip_port", defaultSharedPreferences.getString("port", "")));
        _solvidorMigratedPreferences.put("PREFKEY_PROXY_ID", defaultSharedPreferences.getString("PREFKEY_PROXY_ID", ""));
        _solvidorMigratedPreferences.put("userPhoneNumberE164", defaultSharedPreferences.getString("userPhoneNumberE164", ""));
        _solvidorMigratedPreferences.put("isoCountryCode", defaultSharedPreferences.getString("isoCountryCode", ""));
        _solvidorMigratedPreferences.put("deviceID", defaultSharedPreferences.getString("deviceID", SimpleAccountData.defaultDeviceId));
        _solvidorMigratedPreferences.put("hashedEndpoint", defaultSharedPreferences.getString("hashedEndpoint", ""));
        _solvidorMigratedPreferences.put("emailAddress", defaultSharedPreferences.getString("emailAddress", ""));
        String accountId = defaultSharedPreferences.getString("voxip_userName", "");
        _solvidorMigratedPreferences.put("PREFKEY_USER_ID", defaultSharedPreferences.getString("PREFKEY_USER_ID", accountId));

        // firstTimeFlow defaults to true, so when it is absent validation is skipped and the
        // account is applied as unregistered; the other flags default to false.
        _solvidorMigratedFlags.put("firstTimeFlow", defaultSharedPreferences.getBoolean("firstTimeFlow", true));
        _solvidorMigratedFlags.put("PREFKEY_IS_IN_APP_PURCHASE_ENABLED", defaultSharedPreferences.getBoolean("PREFKEY_IS_IN_APP_PURCHASE_ENABLED", false));
        _solvidorMigratedFlags.put("3gSupported", defaultSharedPreferences.getBoolean("3gSupported", false));
        _solvidorMigratedFlags.put("PREFKEY_WIFONE_ACCOUNT_CREATED", defaultSharedPreferences.getBoolean("PREFKEY_WIFONE_ACCOUNT_CREATED", false));
    }

    /**
     * Copies the migrated strings and flags into the account. Compared with applyCurrentAccount,
     * it also sets email, user id, 3G, in-app billing and balance, but it sets no region, number
     * or phone validation. setBalance additionally notifies the account's observers.
     */
    private static void applyMigratedAccount(SimpleAccountData accountData, int accountStatusAsInt, float balance)
    {
        accountData.setRegistered(!(boolean)_solvidorMigratedFlags.get("firstTimeFlow"));   // registered=true if firstTimeFlow=false
        accountData.setSessionId((String)_solvidorMigratedPreferences.get("PREFKEY_SESSION_ID"));
        SIPData sipData = new SIPData((String)_solvidorMigratedPreferences.get("voxip_userName"),
                (String)_solvidorMigratedPreferences.get("voxip_password"),
                (String)_solvidorMigratedPreferences.get("voxip_server"),
                (String)_solvidorMigratedPreferences.get("voxip_port"),
                (String)_solvidorMigratedPreferences.get("PREFKEY_PROXY_ID"));
        accountData.setSipData(sipData);
        accountData.setMobileNumberE164((String)_solvidorMigratedPreferences.get("userPhoneNumberE164"));
        accountData.setDeviceId((String)_solvidorMigratedPreferences.get("deviceID"));
        accountData.setMigrationCompleted(StringUtils.isNullOrEmpty((String)_solvidorMigratedPreferences.get("hashedEndpoint")));
        accountData.setOldHashId((String)_solvidorMigratedPreferences.get("hashedEndpoint"));
        accountData.setEmail((String)_solvidorMigratedPreferences.get("emailAddress"));
        accountData.setSolvidorId((String)_solvidorMigratedPreferences.get("PREFKEY_USER_ID"));
        accountData.setMobileIsoCountryName((String)_solvidorMigratedPreferences.get("isoCountryCode"));
        accountData.set3GSupported((boolean)_solvidorMigratedFlags.get("3gSupported"));
        accountData.setInAppBillingEnabled((boolean)_solvidorMigratedFlags.get("PREFKEY_IS_IN_APP_PURCHASE_ENABLED"));
        accountData.setBalance(balance);
        accountData.setAccountStatus(IAccountData.eAccountStatus.values()[accountStatusAsInt]);
    }

    /**
     * The order is required: the values are loaded and the three direct values read before
     * clearMigratedPreferences deletes them. Because the old keys are gone afterwards, a failed
     * validation cannot be retried from the same data.
     */
    public static void migrateMigratedAccount(SimpleAccountData accountData, Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        loadMigratedPreferences(defaultSharedPreferences);
        // Defaults apply when the keys are absent: status falls back to UNKNOWN's ordinal and
        // balance to 0.
        int isoCountryCodeNumber = defaultSharedPreferences.getInt("isoCountryCodeNumber", 1);
        int accountStatusAsInt = defaultSharedPreferences.getInt("userStatusNew", IAccountData.eAccountStatus.UNKNOWN.ordinal());
        float balance = defaultSharedPreferences.getFloat("balance",0.0f);
        clearMigratedPreferences(defaultSharedPreferences);

        // The short-circuit skips validation in first-time flow, and apply then stores registered
        // false. Trace: firstTimeFlow false with an invalid account reaches the else branch and
        // only sets registered false, leaving the other account fields unchanged.
        if ((boolean)_solvidorMigratedFlags.get("firstTimeFlow") || isMigratedAccountValid(isoCountryCodeNumber) )
        {
            applyMigratedAccount(accountData, accountStatusAsInt, balance);
        }
        else
        {
            // reset to FTF
            accountData.setRegistered(false);
        }
    }

    /**
     * Follows the same load, read, clear and decide order for the current layout, using
     * firstTimeFlow2 (default true) and solvidor_pnv (default false). In first-time flow, apply
     * still runs and stores registered false.
     */
    public static void migrateCurrentAccount(SimpleAccountData accountData, Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        loadCurrentPreferences(defaultSharedPreferences);
        boolean isFirstTimeFlow = defaultSharedPreferences.getBoolean("firstTimeFlow2", true);
        int accountStatusAsInt = defaultSharedPreferences.getInt("userStatusNew", IAccountData.eAccountStatus.UNKNOWN.ordinal());
        boolean isPhoneNumberValidated = defaultSharedPreferences.getBoolean("solvidor_pnv", false);

        clearCurrentPreferences(defaultSharedPreferences);

        if (isFirstTimeFlow || isCurrentAccountValid(isPhoneNumberValidated))
        {
            applyCurrentAccount(isFirstTimeFlow, accountData, accountStatusAsInt, isPhoneNumberValidated);
        }
        else
        {
            // reset to FTF
            accountData.setRegistered(false);
        }
    }

    /**
     * Both listed app types read the same deviceID key, with "deviceIdNotPreset" marking its
     * absence. An app type matched by neither case leaves oldDeviceId as "", which differs from
     * that marker, so the result then depends only on the account's device id. Example: the
     * account returns defaultDeviceId because none is stored and the old preferences hold "abc",
     * so the result is true.
     */
    public static boolean shouldMigrateAccountData(AccountManager.AppType appType, SimpleAccountData accountData, Context context)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String oldDeviceId = "";
        switch (appType)
        {
            case VM: oldDeviceId = defaultSharedPreferences.getString("deviceID", "deviceIdNotPreset");
                break;
            case VME: oldDeviceId = defaultSharedPreferences.getString("deviceID", "deviceIdNotPreset");
                break;
        }

        // migrate only when no device id is stored in the account yet and an old one exists
        boolean shouldMigrate = accountData.getDeviceId().equals(SimpleAccountData.defaultDeviceId) && !oldDeviceId.equals("deviceIdNotPreset");
        Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountPreferenceMigrationHandler:shouldMigrateAccountData=" + shouldMigrate +
                            ", new deviceID value=" + accountData.getDeviceId() +
                            ", old DeviceId value=" + oldDeviceId);
        return shouldMigrate;
    }
}
