/*
 * Keeps one account's fields in a private SharedPreferences file named "account". Each getter
 * reads a key, and each setter writes immediately with apply; most setters write one key, while
 * setSipData writes five. The SIP password and proxy server pass through Security's encrypt and
 * decrypt, and reading a value that neither decrypts nor is marked encrypted stores it again in
 * encrypted form. The constructor sets the static defaultDeviceId that getDeviceId returns when
 * none is stored and that AccountPreferenceMigration compares against. getUserId derives a token
 * from the SIP user id and password instead of reading a stored one.
 */
package accountdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObservable;

import com.solvidor.api.account.IAccountData;
import com.solvidor.api.account.SIPData;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.Base64Coder_solvidor;
import com.solvidor.infrastructure.utils.Security;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.Utils;

import java.security.MessageDigest;

public class SimpleAccountData implements IAccountData
{
    /**
     * Static and overwritten by every constructor call, so the most recently created instance sets
     * the fallback for all instances and for the migration check.
     */
    public static String defaultDeviceId = "";    // Returned as device id while none is stored

    private Context _context;
    private SharedPreferences _sharedPreferences;
    /**
     * Notified by setBalance after each balance write.
     */
    private DataSetObservable _dataSetObservable;

    public SimpleAccountData(Context context, String generatedDeviceId)
    {
        _context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        _sharedPreferences = context.getSharedPreferences("account", 0);
        _dataSetObservable = new DataSetObservable();
        defaultDeviceId = generatedDeviceId;
    }

    /**
     * Tries to decrypt the stored value. When decryption returns null and Security does not mark
     * the value as encrypted, it is treated as plain text: it is stored again encrypted (after
     * trimming), while this call returns the stored plain text untrimmed. A successful decryption
     * is returned instead.
     */
    private String getSipPassword()
    {
        String password = _sharedPreferences.getString("SIP_PASSWORD_KEY", "");

        String decryptedPassword = Security.decrypt(_context, password);
        if (password != null && decryptedPassword == null && !Security.IsEncrypted(password))
        {
            // in case password was not encrypted
            _sharedPreferences.edit().putString("SIP_PASSWORD_KEY", Security.encrypt(_context, password.trim())).apply();
        }

        if (decryptedPassword != null)
        {
            password = decryptedPassword;
        }
        return password;
    }

    /**
     * Same recovery as getSipPassword, except that the plain value is encrypted without trimming.
     */
    private String getSipProxyServer()
    {
        String proxyServer = _sharedPreferences.getString("SIP_PROXY_SERVER_KEY", "");
        String decryptedProxyServer = Security.decrypt(_context, proxyServer);
        if (proxyServer != null && decryptedProxyServer == null && !Security.IsEncrypted(proxyServer))
        {
            // in case proxy server was not encrypted
            _sharedPreferences.edit().putString("SIP_PROXY_SERVER_KEY", Security.encrypt(_context, proxyServer)).apply();
        }

        if (decryptedProxyServer != null)
        {
            proxyServer = decryptedProxyServer;
        }
        return proxyServer;
    }

    public void setMigrationCompleted(boolean isMigrationCompleted)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setIsMigrationCompleted() " + isMigrationCompleted);
        _sharedPreferences.edit().putBoolean("IS_MIGRATION_COMPLETED_KEY", isMigrationCompleted).apply();
    }

    public void setPhoneNumberValidated(boolean isPhoneNumberValidated)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setIsPhoneNumberValidated() " + isPhoneNumberValidated);
        _sharedPreferences.edit().putBoolean("PHONE_NUMBER_VALIDATED_KEY", isPhoneNumberValidated).apply();
    }

    public void setRegistered(boolean isRegistered)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setIsRegistered() " + isRegistered);
        _sharedPreferences.edit().putBoolean("IS_REGISTERED_KEY", isRegistered).apply();
    }

    public void setMobileIsoCountryName(String name)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setMobileNumberIsoCountryName() " + name);
        _sharedPreferences.edit().putString("MOBILE_ISO_COUNTRY_NAME_KEY", name).apply();
    }

    public void setOldHashId(String hashedEndpoint)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setOldHashId() " + hashedEndpoint);
        _sharedPreferences.edit().putString("OLD_HASH_ID_KEY", hashedEndpoint).apply();
    }

    public void setSessionId(String solvidorSessionId)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setSessionId() " + solvidorSessionId);
        _sharedPreferences.edit().putString("SESSION_ID_KEY", solvidorSessionId).apply();
    }

    /**
     * Encrypts the password (trimmed) and the proxy server unless Security reports them as already
     * encrypted. This lets decrypted values from getSipData be stored again without being
     * encrypted twice. The user id, port and proxy id are stored as given, each with a separate
     * apply.
     */
    public void setSipData(SIPData sipData)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setSipData() " + sipData.toString());
        String proxyServer = sipData.getProxyServer();
        String password = sipData.getPassword();

        if (!Security.IsEncrypted(proxyServer))
        {
            proxyServer = Security.encrypt(_context, proxyServer);
            Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setSipData() - server was not encrypted");
        }

        if (!Security.IsEncrypted(password))
        {
            password = Security.encrypt(_context, password.trim());
            Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setSipData() - password was not encrypted");
        }

        _sharedPreferences.edit().putString("SIP_USER_ID_KEY", sipData.getUserId()).apply();
        _sharedPreferences.edit().putString("SIP_PASSWORD_KEY", password).apply();
        _sharedPreferences.edit().putString("SIP_PROXY_SERVER_KEY", proxyServer).apply();
        _sharedPreferences.edit().putString("SIP_PROXY_PORT_KEY", sipData.getProxyPort()).apply();
        _sharedPreferences.edit().putString("SIP_PROXY_ID_KEY", sipData.getProxyId()).apply();
    }

    public void setSolvidorId(String userId)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setSolvidorId() " + userId);
        _sharedPreferences.edit().putString("SOLVIDOR_ID_KEY", userId).apply();
    }

    public void setSolvidorPhoneNumber(String phoneNumber)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setSolvidorPhoneNumber() " + phoneNumber);
        _sharedPreferences.edit().putString("SOLVIDOR_NUMBER_KEY", phoneNumber).apply();
    }

    /**
     * Hashes the trimmed SIP user id concatenated with the trimmed password using SHA-256 and
     * Base64-encodes the digest. getBytes uses the platform default charset. Any exception,
     * including a null field, is logged and yields "".
     */
    @Override
    public String getUserId()
    {
        SIPData sipData = getSipData();
        String sha256;
        try
        {
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            byte[] securityToken = (sipData.getUserId().trim() + sipData.getPassword().trim()).getBytes();
            byte[] digest = digester.digest(securityToken);
            char[] encoded = Base64Coder_solvidor.encode(digest);
            sha256 = new String(encoded);
            return sha256;
        }
        catch (Exception ex)
        {
            Logger.get().error("Exception creating SecurityToken, Exception[%1$s]", Utils.GetException(ex));
            return "";
        }
    }


    /**
     * Reading through the password and proxy helpers may rewrite their stored values encrypted as
     * a side effect.
     */
    @Override
    public SIPData getSipData()
    {
        String userId = _sharedPreferences.getString("SIP_USER_ID_KEY", "");
        String password = getSipPassword();
        String proxyServer = getSipProxyServer();
        String proxyPort = _sharedPreferences.getString("SIP_PROXY_PORT_KEY", "");
        String proxyId = _sharedPreferences.getString("SIP_PROXY_ID_KEY", "");
        return new SIPData(userId, password, proxyServer, proxyPort, proxyId);
    }

    /**
     * Captures the device id and email, clears every key, then writes back only the non-empty
     * ones. Because getDeviceId falls back to defaultDeviceId, a non-empty default becomes a
     * stored device id after the clear.
     */
    public void clearAccountProperties()
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:clearAccountProperties() - saving deviceId and email");
        String deviceId = getDeviceId();
        String emailAddress = getEmail();
        _sharedPreferences.edit().clear().apply();
        if (!StringUtils.isNullOrEmpty(deviceId))
        {
            setDeviceId(deviceId);
        }
        if (!StringUtils.isNullOrEmpty(emailAddress))
        {
            setEmail(emailAddress);
        }
    }

    public String getAccountRegion()
    {
        return _sharedPreferences.getString("ACCOUNT_REGION_KEY", "");
    }

    /**
     * The stored ordinal indexes the enum directly, so a value outside its range throws
     * ArrayIndexOutOfBoundsException.
     */
    public eAccountStatus getAccountStatus()
    {
        int currentStatus = _sharedPreferences.getInt("ACCOUNT_STATUS_KEY", eAccountStatus.UNKNOWN.ordinal());
        return eAccountStatus.values()[currentStatus];
    }

    /**
     * Returns defaultDeviceId when nothing is stored; AccountPreferenceMigration treats that
     * result as "not yet migrated".
     */
    public String getDeviceId()
    {
        return _sharedPreferences.getString("DEVICE_ID_KEY", defaultDeviceId);
    }

    public String getMobileNumberE164()
    {
        return _sharedPreferences.getString("MOBILE_NUMBER_E164_KEY", "");
    }

    /**
     * Strips a single leading "+", so "+4412345" becomes "4412345"; a number without it is
     * returned unchanged.
     */
    public String getMobileNumberE164Digits()
    {

        String e164MobileNumber = getMobileNumberE164();
        return e164MobileNumber.startsWith("+") ? e164MobileNumber.substring(1) : e164MobileNumber;
    }

    public String getEmail()
    {
        return _sharedPreferences.getString("EMAIL_KEY", "");
    }

    public String getMobileIsoCountryName()
    {
        return _sharedPreferences.getString("MOBILE_ISO_COUNTRY_NAME_KEY", "");
    }

    public String getOldHashId()
    {
        return _sharedPreferences.getString("OLD_HASH_ID_KEY", "");
    }

    public String getSessionId()
    {
        return _sharedPreferences.getString("SESSION_ID_KEY", "");
    }

    public String getSolvidorNumber()
    {
        return _sharedPreferences.getString("SOLVIDOR_NUMBER_KEY", "");
    }

    public boolean isMigrationCompleted()
    {
        return _sharedPreferences.getBoolean("IS_MIGRATION_COMPLETED_KEY", false);
    }

    public boolean isPhoneNumberValidated()
    {
        return _sharedPreferences.getBoolean("PHONE_NUMBER_VALIDATED_KEY", false);
    }

    public boolean isRegistered()
    {
        return _sharedPreferences.getBoolean("IS_REGISTERED_KEY", false);
    }

    public void setAccountRegion(String accountRegion)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setAccountRegion() " + accountRegion);
        _sharedPreferences.edit().putString("ACCOUNT_REGION_KEY", accountRegion).apply();

    }

    /**
     * Stored as an ordinal, so reordering the enum constants changes what previously stored values
     * mean.
     */
    public void setAccountStatus(eAccountStatus userAccountStatus)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setAccountStatus() " + userAccountStatus);
        _sharedPreferences.edit().putInt("ACCOUNT_STATUS_KEY", userAccountStatus.ordinal()).apply();
    }

    /**
     * Observers are notified after the write is applied to the in-memory preferences.
     */
    public void setBalance(float balance)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setBalance() - notify observers: " + balance);
        _sharedPreferences.edit().putFloat("BALANCE_KEY", balance).apply();
        _dataSetObservable.notifyChanged();
    }

    public void setDeviceId(String uniqeId)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setDeviceId() " + uniqeId);
        _sharedPreferences.edit().putString("DEVICE_ID_KEY", uniqeId).apply();
    }

    public void setMobileNumberE164(String mobileE164Number)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setE164MobileNumber() " + mobileE164Number);
        _sharedPreferences.edit().putString("MOBILE_NUMBER_E164_KEY", mobileE164Number).apply();
    }

    public void setEmail(String email)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setEmail() " + email);
        _sharedPreferences.edit().putString("EMAIL_KEY", email).apply();
    }

    public void set3GSupported(boolean is3GSupported)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setIs3GSupported() " + is3GSupported);
        _sharedPreferences.edit().putBoolean("IS_3G_SUPPORTED_KEY", is3GSupported).apply();
    }

    public void setInAppBillingEnabled(boolean isInAppBillingEnabled)
    {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "SimpleAccountData:setIsInAppBillingEnabled() " + isInAppBillingEnabled);
        _sharedPreferences.edit().putBoolean("IAP_ENABLED_KEY", isInAppBillingEnabled).apply();
    }
}
