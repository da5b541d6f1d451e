/*
 * Holds the app's network settings in a single shared instance. initialize stores the context,
 * opens a persistent property store named "VNetwork", moves values from older default
 * shared-preference keys into that store, and then fills in-memory defaults. getSetting returns
 * the persisted value for a key, falling back to the in-memory default, while setSetting writes
 * only to the persisted store. getServers builds the list of known endpoints from string resources
 * on first use, and getServerUrl searches that list by type. initialize must run before any of
 * these, because the context and the store start null.
 */
package com.solvidor.infrastructure.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.ServerEndpoint.ServerType;
import com.solvidor.infrastructure.utils.PersistentProperties;
import com.solvidor.infrastructure.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VNetworkConfiguration {

	/**
	 * A key's name, via toString, is its persisted property key, so renaming a constant makes its
	 * stored value unreachable.
	 */
	public enum ConfigKey {
		PRODUCT_NAME, PRODUCT_VERSION, CLIENT_TYPE, HTTP_USER_AGENT, ARS_SERVER_URL, ARS_SERVER_URL_TYPE, CMS_SERVER_URL, 
		UNAUTHORIZED_INTENT, ARS_ERROR_FIELD
	}
	
	/**
	 * Legacy environment names, looked up by the exact string stored under the old "serversChosen"
	 * preference. Several names share one ServerType, e.g. QAFat1 and QAFat2 both give QA1, and
	 * RDIE_BZ gives RDIE.
	 */
	public enum ServerEnvironment {
		RDIE(ServerType.RDIE),
		QA(ServerType.QA),
		Real(ServerType.PROD),
		RDIE_BZ(ServerType.RDIE),
		RDIEHTTPS(ServerType.RDIEHTTPS),  
		DevInt1(ServerType.DEVINT),		
		QAFat1(ServerType.QA1),
		QAFat2(ServerType.QA1),
		RealBeta(ServerType.BETA),
		PreProd(ServerType.PREPROD),
        SysA(ServerType.SYSTESTA),
        SysB(ServerType.SYSTESTB),
        SysA_2(ServerType.SYSTESTA),
        SysB_2(ServerType.SYSTESTB);
		
        private ServerType serverType;
		ServerEnvironment(ServerType serverType) {
			this.serverType = serverType;
		}
		
		public ServerType getServerType() {
			return serverType;
		}
	}
	
	/**
	 * Feed URLs keyed by the same legacy names, used by migration for the CMS setting. Every
	 * ServerEnvironment name has a constant here too, so the second valueOf lookup in
	 * migrateOldSettings finds a match whenever the first one did.
	 */
	private enum MobileFeedServer
	{
		Real("http://mobilefeed.example:8080/mobileFeed"),
		Dev("http://rdserver-003.dev.example:8080/mobileFeed"),		
		RDIE("http://rdserver-003.dev.example:8080/mobileFeed"),
		QA("http://mobilefeed-qa.example:8080/mobileFeed"),
		QAFat1(QA),		
		QAFat2(QA),
		PreProd("http://mobilefeed-qa.example:8080/mobileFeed"),
		DevInt1("http://rdserver-003.dev.example:8080/mobileFeed"),
        SysA(QA),
        SysB(QA),
        RDIE_BZ(RDIE),
		RDIEHTTPS(RDIE), 
		RealBeta(QA), 
        SysA_2(QA),
        SysB_2(QA),
		Custom("");
		
		private String url;
		
		MobileFeedServer(String url)
		{
			this.url = url;
		}
		
		/**
		 * Copies the URL of an earlier constant. The source must be declared above the constant
		 * that uses it, as QA is above QAFat1.
		 */
		MobileFeedServer(MobileFeedServer cloneFrom)
		{
			this.url = cloneFrom.getUrl();
		}
		
		public String getUrl()
		{
			return this.url;
		}
	}
	
	private static VNetworkConfiguration instance = null;
	private Context context = null;
	private PersistentProperties properties = null;
	/**
	 * Raw map from ConfigKey to default string, filled by initialize and never persisted.
	 */
	private Map settings = new HashMap();
	/**
	 * Cached endpoint list, null until the first getServers call.
	 */
	private ArrayList servers = null;
	
	private VNetworkConfiguration() {
		;
	}
	
	public static VNetworkConfiguration getInstance() {
		if (instance == null)
			instance = new VNetworkConfiguration();
		
		return instance;
	}
	
	/**
	 * When "serversChosen" holds a legacy name, it is translated into the type, ARS URL and CMS
	 * URL settings. Otherwise, each of three older keys is copied across on its own. Each old key
	 * is removed once copied, so a later initialize finds nothing to migrate.
	 */
	private void migrateOldSettings() {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this.context);
		String serverType =  pre.getString("serversChosen", null);
		if(!StringUtils.isNullOrEmpty(serverType))
		{
			Logger.get().debug(ILogger.eTag.NETWORK,"VNetworkConfiguration.migrateOld - Found old ARS URL Type: [%s]",serverType);
			// For example, "QAFat2" yields QA1. A name missing from ServerEnvironment makes
			// valueOf throw IllegalArgumentException, which is not caught here and so ends
			// initialize.
			ServerType type = com.solvidor.infrastructure.network.VNetworkConfiguration.ServerEnvironment.valueOf(serverType).getServerType();
			
			// convert old preference into new one
			setSetting(ConfigKey.ARS_SERVER_URL_TYPE, type.name());
			// getServerUrl reads string resources through the context, which initialize has
			// already set at this point.
			setSetting(ConfigKey.ARS_SERVER_URL, getServerUrl(type));
			
			String cmsURL = MobileFeedServer.valueOf(serverType).getUrl();
			setSetting(ConfigKey.CMS_SERVER_URL, cmsURL);
			
			pre.edit().remove("serversChosen").commit();
		}
		else // still check old way
		{
			String arsURL = pre.getString("PREFKEY_PROPS_ARS_SERVER", null);
			if (!StringUtils.isNullOrEmpty(arsURL))
			{
				Logger.get().debug(ILogger.eTag.NETWORK,"VNetworkConfiguration.migrateOld - Found old ARS URL: [%s]",arsURL);
				String curatedURL = arsURL.substring(0, (arsURL.lastIndexOf("/2") > 0 ? arsURL.lastIndexOf("/2")+1 : arsURL.length()));
				setSetting(ConfigKey.ARS_SERVER_URL, curatedURL);
				pre.edit().remove("PREFKEY_PROPS_ARS_SERVER").commit();
			}
			String urlType = pre.getString("PREFKEY_ARS_SERVER_TYPE", null);
			if (!StringUtils.isNullOrEmpty(urlType))
			{
				Logger.get().debug(ILogger.eTag.NETWORK,"VNetworkConfiguration.migrateOld - Found old ARS URL Type: [%s]",urlType);
				// Stored as-is, with no check that it names a ServerType.
				setSetting(ConfigKey.ARS_SERVER_URL_TYPE, urlType);
				pre.edit().remove("PREFKEY_ARS_SERVER_TYPE").commit();
			}
			String cmsURL = pre.getString("PREFKEY_PROPS_CMS_SERVER", null);
			if (!StringUtils.isNullOrEmpty(cmsURL))
			{
				Logger.get().debug(ILogger.eTag.NETWORK,"VNetworkConfiguration.migrateOld - Found old CMS URL: [%s]",cmsURL);
				setSetting(ConfigKey.CMS_SERVER_URL, cmsURL);
				pre.edit().remove("PREFKEY_PROPS_CMS_SERVER").commit();
			}
		}
		
		pre.edit().commit();
	}
	/**
	 * The store must exist before logStoredSettings and migration touch it. Defaults are put into
	 * settings after migration, but getSetting prefers persisted values, so migrated ones still
	 * take effect.
	 */
	public void initialize(Context context)  {
		this.context = context;
		this.properties = new PersistentProperties(context, "VNetwork");
		logStoredSettings();
		
		migrateOldSettings();
		
		// These defaults apply only while the store has no value for the key.
		settings.put(ConfigKey.ARS_SERVER_URL, this.context.getString(res.StringResources.prod_server_url));
		settings.put(ConfigKey.ARS_SERVER_URL_TYPE, ServerType.PROD.name());
		settings.put(ConfigKey.CMS_SERVER_URL, this.context.getString(res.StringResources.cms_server_url));

		//for non-user set (visible-version) settings, this is where to add the default
		settings.put(ConfigKey.CLIENT_TYPE,  "Android");
		settings.put(ConfigKey.UNAUTHORIZED_INTENT,  "com.solvidor.TimeToCall.onUnauthorizeResponse");

	}
	
	public Context getContext() {
		return this.context;
	}
	
	/**
	 * Returns the same cached ArrayList on every call, so a caller's changes affect later lookups.
	 * It has 16 entries: every ServerType except CUSTOM and DEV.
	 */
	public List getServers() {
		if (this.servers == null)
		{
			this.servers = new ArrayList();
			servers.add(new ServerEndpoint(ServerType.PROD, getContext().getString(res.StringResources.prod_server_url)));
			servers.add(new ServerEndpoint(ServerType.BETA, getContext().getString(res.StringResources.beta_server_url)));
			servers.add(new ServerEndpoint(ServerType.PREPROD, getContext().getString(res.StringResources.pre_prod_server_url)));
			servers.add(new ServerEndpoint(ServerType.RDIE, getContext().getString(res.StringResources.rdie_server_url)));
			servers.add(new ServerEndpoint(ServerType.RDIEHTTPS, getContext().getString(res.StringResources.rdie_https_server_url)));
			servers.add(new ServerEndpoint(ServerType.QA, getContext().getString(res.StringResources.qa_server_url)));
			servers.add(new ServerEndpoint(ServerType.QA1, getContext().getString(res.StringResources.qa1_server_url)));
			servers.add(new ServerEndpoint(ServerType.QA2, getContext().getString(res.StringResources.qa2_server_url)));
			servers.add(new ServerEndpoint(ServerType.DEVINT, getContext().getString(res.StringResources.dev_int_server_url))); 
			servers.add(new ServerEndpoint(ServerType.DEVLAB, getContext().getString(res.StringResources.dev_lab_server_url)));
			servers.add(new ServerEndpoint(ServerType.SYSTESTA, getContext().getString(res.StringResources.systest_a_server_url))); 
			servers.add(new ServerEndpoint(ServerType.SYSTESTB, getContext().getString(res.StringResources.systest_b_server_url))); 
			servers.add(new ServerEndpoint(ServerType.TRAINING, getContext().getString(res.StringResources.training_server_url))); 
			servers.add(new ServerEndpoint(ServerType.VONAGELABS, getContext().getString(res.StringResources.solvidor_labs_server_url)));
			servers.add(new ServerEndpoint(ServerType.RDIE_IN_A_BOX_A, getContext().getString(res.StringResources.rdie_in_a_box_a)));
			servers.add(new ServerEndpoint(ServerType.RDIE_IN_A_BOX_B, getContext().getString(res.StringResources.rdie_in_a_box_b)));
		}
		
		return this.servers;
	}
	
	public String getSetting(ConfigKey key) {
		// The in-memory default is only the fallback. For keys that initialize gives no default,
		// such as PRODUCT_NAME, the fallback passed is null.
		String result = properties.getString(key.toString(), (String)settings.get(key));
		return result;
	}
	
	/**
	 * Linear scan where the first match wins. CUSTOM and DEV have no entry in the list, so they
	 * return null.
	 */
	public String getServerUrl(ServerType type) {
		for( ServerEndpoint endPoint : (List<ServerEndpoint>)getServers() )
		{
			if ( type == endPoint.getType() )
				return endPoint.getUrl();
		}
		return null;
	}
	
	/**
	 * Prints "Non" for keys with nothing stored. It runs before migration, so it shows the
	 * pre-migration state.
	 */
	void logStoredSettings()
	{
		for( ConfigKey key : ConfigKey.values() )
		{
			Logger.get().debug("VNetworkConfiguration.Stored: %s=%s",key.toString(),properties.getString(key.toString(), "Non"));
		}
	}
	
	/**
	 * Never touches the in-memory defaults, so the written value overrides the default on every
	 * later getSetting.
	 */
	public void setSetting(ConfigKey key, String value) {
		properties.setString(key.toString(), value);
	}

}
