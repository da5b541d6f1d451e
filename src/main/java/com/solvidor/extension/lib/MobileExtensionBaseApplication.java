/*
 * Starts every process-wide service an extension application needs, in one fixed sequence inside
 * onCreate, and gives static access to the running instance, the GcmManager it builds and the
 * ExtensionContext a subclass supplies. The sequence configures networking from the extension's
 * product data, prepares the account and crash and analytics reporting, migrates old preferences,
 * then loads settings, blocking lists, strings, the database and push handling. Each step can
 * depend on state an earlier one set up. The subclass must assign extensionContext before onCreate
 * reaches the network settings, because getExtension(this) reads it there.
 */
package com.solvidor.extension.lib;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.utils.Utils;
import com.solvidor.infrastructure.utils.VPrefGetters;

import account.AccountManager;

import app.blocking.BlockedNumbersManager;
import app.calls.RecentCallsDB;
import app.calls2.FlowControlProvider;
import app.core.AnalyticsTracker;
import app.core.AppAnalytics;
import app.provider.ProviderHolder;
import app.push.GcmManager;
import app.resources.ClassResolver;
import app.resources.SoundIds;
import telemetry.TelemetryLoggers;

import settings.AppSettings;

import app.database.DatabaseHelper;

import preferences.PreferencesProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point for an extension application.
 */
public abstract class MobileExtensionBaseApplication extends Application {
	/**
	 * Stays null until onCreate has created the GcmManager, so getAppManager returns null before
	 * that point.
	 */
	private static GcmManager appManager;
	private static MobileExtensionBaseApplication instance;
	protected ExtensionContext extensionContext;
	/**
	 * Set by CallManager once the ringing-status request of the incoming-call flow is scheduled.
	 */
	private boolean incomingCallFlowPending;

	/**
	 * Returns null until onCreate has run.
	 */
	public static MobileExtensionBaseApplication getInstance() {
		return instance;
	}

	public void setIncomingCallFlowPending(boolean pending) {
		incomingCallFlowPending = pending;
	}
	
	public static ClassResolver getSdk(Context context) {
		return getExtension(context).getSdk();
	}

	public static GcmManager getAppManager() {
		return appManager;
	}

	public static ExtensionContext getExtension(Context context) {
		// Casts the application context, so the application class must extend this one or a
		// ClassCastException is thrown.
		return ((MobileExtensionBaseApplication) context.getApplicationContext()).getExtensionContext();
	}

	protected ExtensionContext getExtensionContext() {
		return extensionContext;
	}
	
	protected abstract Utils.SolvidorApplicationType getApplicationType();
	
	/**
	 * Builds a new map on every call, pairing each setting name with a getter of the matching type
	 * (int, bool, float or string) for a stored key; onCreate hands it to migrate only while the
	 * preference values are not yet marked as migrated.
	 */
	public static Map getPrefGetters() {
		Map prefGetters = new HashMap();
		prefGetters.put("RATER_QUALITY_CALL_DURATION", new VPrefGetters.VIntPrefGetter("PREFKEY_RATING_QUALITY_CALL_DURATION"));
		prefGetters.put("QUALITY_DATA_SEND_TO_MMQS", new VPrefGetters.VBoolPrefGetter("VOXIP_QUALITY_DATA_SEND_TO_MMQS"));
		prefGetters.put("QUALITY_THRESHOLD_AVERAGE", new VPrefGetters.VFloatPrefGetter("propsQualityAverage"));
		prefGetters.put("QUALITY_THRESHOLD_GOOD", new VPrefGetters.VFloatPrefGetter("propsQualityGood"));
		prefGetters.put("DATA_REPORT_SERVER", new VPrefGetters.VStringPrefGetter("PREFKEY_DATA_REPORT_SERVER"));
		
		prefGetters.put("CALL_HANDOFF_ENABLED", new VPrefGetters.VBoolPrefGetter("voxip_CallHandoffEnabled"));
		prefGetters.put("NO_AUDIO_TIMEOUT", new VPrefGetters.VIntPrefGetter("voxip_NoAudioTimeout"));
		prefGetters.put("QUALITY_DATA_HOST_PORT", new VPrefGetters.VStringPrefGetter("voxip_qualityServer"));
		prefGetters.put("USER_STATUS_INTERVAL", new VPrefGetters.VIntPrefGetter("PREFKEY_PROPS_USER_STATUS_INTERVAL"));
		prefGetters.put("HELP_URL_US", new VPrefGetters.VStringPrefGetter("PREFKEY_HELP_URL_US"));
		prefGetters.put("HELP_URL_US_ES", new VPrefGetters.VStringPrefGetter("PREFKEY_HELP_URL_US_ES"));
		prefGetters.put("CONTACT_US_URL_US", new VPrefGetters.VStringPrefGetter("PREFKEY_CONTACT_US_URL_US"));
		prefGetters.put("CONTACT_US_URL_US_ES", new VPrefGetters.VStringPrefGetter("PREFKEY_CONTACT_US_URL_US_ES"));
		prefGetters.put("SIP_OVER_TCP_ENABLED", new VPrefGetters.VBoolPrefGetter("voxip_TcpEnabled"));
		prefGetters.put("ONLINE_WEBACCOUNT", new VPrefGetters.VStringPrefGetter("ONLINE_WEBACCOUNT"));
		prefGetters.put("RATES_URL_BR", new VPrefGetters.VStringPrefGetter("PREFKEY_RATES_URL"));
		prefGetters.put("CARE_PHONE_NUMBER", new VPrefGetters.VStringPrefGetter("PREFKEY_CARE_PHONE_NUMBER"));
		prefGetters.put("CMS_URL", new VPrefGetters.VStringPrefGetter("PREFKEY_PROPS_CMS_SERVER"));
		prefGetters.put("STUN_SERVER", new VPrefGetters.VStringPrefGetter("VOXIP_STUN_SERVER"));
		prefGetters.put("GCM_SENDER_ID", new VPrefGetters.VStringPrefGetter("PREFKEY_GCM_RDIE_SENDER_ACCOUNT"));
		prefGetters.put("GCM_SENDER_ID", new VPrefGetters.VStringPrefGetter("PREFKEY_GCM_QA_SENDER_ACCOUNT"));
		prefGetters.put("GCM_SENDER_ID", new VPrefGetters.VStringPrefGetter("PREFKEY_GCM_PROD_SENDER_ACCOUNT"));
		return prefGetters;
	}
	
	private void updateDeviceLanguage() {
		String deviceShortLanguage = Utils.getDeviceShortLanguage();
		// Any language other than French or Spanish falls back to English; the check ignores case
		// but keeps the original text, so "de" becomes "en" while "FR" is passed on as "FR".
		if (!deviceShortLanguage.equalsIgnoreCase("fr") && !deviceShortLanguage.equalsIgnoreCase("es")) {
			deviceShortLanguage = "en";
		}
		Stringer.get().setDeviceLanguage(deviceShortLanguage);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs the same language update as startup so a locale change made while the app runs
		// reaches the string table.
		Logger.get().debug("MobileExtensionBaseApplication.onConfigurationChanged:" + newConfig.locale.toString());
		updateDeviceLanguage();
	}
	
	@Override
	public void onCreate() {
		// Assigned before anything else so that code reached from the rest of onCreate can already
		// get this object through getInstance.
		instance = this;
		super.onCreate();
		Logger.get().debug("MobileExtensionBaseApplication:onCreate");
		
		VNetworkConfiguration.getInstance().initialize(this);
		// Product name, version and user agent come from the subclass's ExtensionContext and the
		// package, so they are in place before any later step that does networking.
		VNetworkConfiguration.getInstance().setSetting(VNetworkConfiguration.ConfigKey.PRODUCT_NAME, getExtension(this).getProductName());
		VNetworkConfiguration.getInstance().setSetting(VNetworkConfiguration.ConfigKey.PRODUCT_VERSION, getExtension(this).getProductVersion());
		VNetworkConfiguration.getInstance().setSetting(VNetworkConfiguration.ConfigKey.HTTP_USER_AGENT, Utils.getAppNameAndVersion(this));
		VNetworkConfiguration.getInstance().setSetting(VNetworkConfiguration.ConfigKey.ARS_ERROR_FIELD, "param");
		
		// Initializing account manager
		AccountManager.getInstance().initialize(this, "");
		// Done right after the account manager is initialized, because the account number read
		// below comes from the migrated account data.
		AccountManager.getInstance().migratePreferences(AccountManager.AppType.VME);
		
		AppAnalytics analytics = AppAnalytics.getInstance(this);
		
		// Collect infra information
		HashMap infraInfo = new HashMap();
		infraInfo.put("buildNumber", com.solvidor.infrastructure.utils.Utils.getVersionCode(this));

		// Crash reporting instance
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true); //always enabled
		
		// The crash keys and the extra analytics fields are added only when the account has a
		// number; otherwise analytics receives only the build number.
		String solvidorNumber = AccountManager.getInstance().getSolvidorNumber();
		if (!solvidorNumber.isEmpty()) {
			String extensionNumber = AccountManager.getInstance().getMobileNumberE164Digits();
			// Supply custom crash keys
			crashlytics.setCustomKey("solvidorNumber", solvidorNumber);
			crashlytics.setCustomKey("extensionNumber", extensionNumber);
			// Collect non-crash information
			infraInfo.put("solvidorNumber", solvidorNumber);
			infraInfo.put("extensionNumber", extensionNumber);
		}
		analytics.trackInfo(infraInfo);
		
		FlowControlProvider.getInstance().start(this);
		PreferencesProvider.getInstance().init(this);
		// Migration runs at most once per install: it is skipped once the values report
		// isMigrated.
		if (!PreferencesProvider.getInstance().values().isMigrated()) {
			PreferencesProvider.getInstance().values().migrate(this, getPrefGetters());
		}
		// Initializing app settings
		AppSettings.init(this);
		// Initializing BlockedNumbersManager
		BlockedNumbersManager.initialize(this);
		// Initializing call turnaround manager
		app.galvedor.BlockedNumbersManager.init(this);
		
		// The country is set right after the string table loads, so localized text can use the
		// account's ISO country.
		Stringer.get().init(this, SoundIds.string_table);
		Stringer.get().setCountry(AccountManager.getInstance().getMobileIsoCountryName());
		
		Utils.setApplicationType(getApplicationType());
		
		// The helper is initialized before any getInstance call; the recents store and the
		// telemetry event listener are attached to it before open() is called.
		DatabaseHelper.init(this, "database.db", 4);
		RecentCallsDB.getInstance().init(DatabaseHelper.getInstance());
		TelemetryLoggers.getInstance().setEventListener(DatabaseHelper.getInstance());
		DatabaseHelper.getInstance().open();
		
		ProviderHolder.getProvider().initialize(this);
		// Created after the provider is initialized; onApplicationReady is called on the new
		// manager before the analytics tracker starts.
		appManager = new GcmManager(this);
		appManager.onApplicationReady(this);
		
		AnalyticsTracker.init(this);
	}
}
