/*
 * Keeps one process-wide account facade over a SimpleAccountData store. It forwards account reads
 * and writes to that store, and it sends voice, push and property work to the VoiceManager,
 * PushRegistry and PropertiesManager singletons. initialize must run before anything that touches
 * accountData, because it creates the store and hands that same instance to PushRegistry,
 * SessionTracker and PropertiesManager, so they all share one account state. initialize also saves
 * the context that migratePreferences later reads, and it starts VoiceManager.
 */
package account;

import android.content.Context;

import com.solvidor.api.account.IAccountData;
import com.solvidor.api.account.SIPData;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

import java.util.UUID;

import accountdata.AccountPreferenceMigration;
import accountdata.SimpleAccountData;
import account.call.CallValidator;
import managers.PropertiesManager;
import managers.PushRegistry;
import managers.SessionTracker;
import managers.VoiceManager;

public class AccountManager {

    private static AccountManager instance=null;
    private Context context;
    /**
     * Null until initialize runs, and every delegating getter and setter dereferences it.
     */
    private SimpleAccountData accountData;

    private AccountManager(){

    }

    /**
     * Builds a device id from a random UUID with the dashes stripped and the letters uppercased,
     * then stores it in the account data. For example, 1b4e28ba-2fa1-11d2-883f-0016d3cca427
     * becomes the 32-character 1B4E28BA2FA111D2883F0016D3CCA427.
     */
    private void generateToken(){
        String token= UUID.randomUUID().toString();
        token=token.replace("-","");
        token=token.toUpperCase();
        accountData.setDeviceId(token);
    }

    /**
     * Creates the instance on the first call; that instance holds no account data until initialize
     * is called on it.
     */
    public static AccountManager getInstance(){
        if (instance==null){
            instance=new AccountManager();
        }
        return instance;
    }

    public void handlePush(CallValidator callValidator){
        VoiceManager.getInstance().handlePush(callValidator);
    }
    public void reset(){
        accountData.clearAccountProperties();
    }

    public void disconnect(){
        VoiceManager.getInstance().disconnect();
    }

    public IAccountData getAccountData(){
        return accountData;
    }

    public String getAccountRegion(){
        return accountData.getAccountRegion();
    }

    public String getMobileNumberE164(){
        return accountData.getMobileNumberE164();
    }

    public String getMobileNumberE164Digits(){
        return  accountData.getMobileNumberE164Digits();
    }

    public IAccountData.eAccountStatus getStatus(){
        return accountData.getAccountStatus();
    }

    public String getDeviceId(){
        return accountData.getDeviceId();
    }

    public String getMobileIsoCountryName(){
        return accountData.getMobileIsoCountryName();
    }

    public String getOldHashId(){
        return accountData.getOldHashId();
    }

    public void updateProperties(String appLanguage, String language) {
        Logger.get().debug(ILogger.eTag.ACCOUNT, "AccountManager:getProperties() ");
        PropertiesManager.getInstance().updateProperties( appLanguage,language);
    }

    public String getSessionId(){
        return accountData.getSessionId();
    }

    /**
     * Returns the stored session id, the same value getSessionId returns.
     */
    public String getAccessToken(){
        return accountData.getSessionId();
    }

    public VoiceManager.ValidationState getVoiceSession(){
        return VoiceManager.getInstance().getValidationState();
    }

    public SIPData getSipData(){
        return  accountData.getSipData();
    }

    public String getSolvidorNumber(){
        return accountData.getSolvidorNumber();
    }

    public boolean isMigrationCompleted(){
        return accountData.isMigrationCompleted();
    }

    public boolean isPhoneNumberValidated(){
        return accountData.isPhoneNumberValidated();
    }

    public boolean isRegistered(){
        return accountData.isRegistered();
    }


    /**
     * The store is built before it is handed out, and VoiceManager is initialized only after the
     * three managers already hold it. Calling this again replaces the store and passes the new one
     * to those managers.
     */
    public void initialize(Context context, String accountPrefPath){
        this.context=context;
        accountData=new SimpleAccountData(this.context, accountPrefPath);
        PushRegistry.getInstance().setAccountData(accountData);
        SessionTracker.getInstance().setAccountData(accountData);
        PropertiesManager.getInstance().setAccountData(accountData);
        VoiceManager.getInstance().initialize();
    }


    public enum AppType {
        VM,
        VME}

    /**
     * Does nothing unless AccountPreferenceMigration.shouldMigrateAccountData approves. When it
     * does, VM runs migrateMigratedAccount and VME runs migrateCurrentAccount on the shared store,
     * using the context saved by initialize.
     */
    public void migratePreferences(AppType appType){
        Logger.get().debug(ILogger.eTag.ACCOUNT,"AccountManager:migrateAccountPreferences()");
        if (AccountPreferenceMigration.shouldMigrateAccountData(appType,accountData,context)) {
            Logger.get().debug(ILogger.eTag.ACCOUNT,"AccountManager:migrateAccountPreferences() - migrating account properties for application "+appType);
            switch (appType) {
                case VM:
                    AccountPreferenceMigration.migrateMigratedAccount(accountData,context);
                    break;
                case VME:
                    AccountPreferenceMigration.migrateCurrentAccount(accountData,context);
                    break;
            }
        }
    }


    /**
     * A device id is generated only when none is stored or the stored one is empty, so an existing
     * id survives repeated registrations. The id is written to the store before
     * PushRegistry.registerDevice is called. The context passed on to PushRegistry is this
     * argument, not the field saved by initialize.
     */
    public void registerDevice(Context context, String extensionNumber,String language,String solvidorNumber,String password,String countryCode,String deviceName){
        if (getDeviceId()==null||getDeviceId().isEmpty()) {
            generateToken();
        }
        PushRegistry.getInstance().registerDevice(context,extensionNumber,language,solvidorNumber,password,countryCode,deviceName);
    }

    public void setMobileNumberE164(String str){
         accountData.setMobileNumberE164(str);
    }

    public void setRegistered(boolean enabled){
        accountData.setRegistered(enabled);
    }

    public void setMobileIsoCountryName(String str){
        accountData.setMobileIsoCountryName(str);
    }
}
