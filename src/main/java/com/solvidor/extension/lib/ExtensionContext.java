package com.solvidor.extension.lib;

import android.app.Application;
import android.content.Context;

import settings.AppSettings;

import app.calls.ExtensionListener;
import app.resources.ClassResolver;

/**
 * Per-product settings reached through MobileExtensionBaseApplication.getExtension().
 */
public abstract class ExtensionContext {
	protected ClassResolver sdk;
	protected Context context;
	protected ExtensionListener coreService;

	/**
	 * Takes the Application, so the stored context is never an Activity.
	 */
	protected ExtensionContext(Application context, ClassResolver sdk) {
		this.context = context;
		this.sdk = sdk;
	}

	/**
	 * Package-private and final. Callers elsewhere reach it through
	 * MobileExtensionBaseApplication.getSdk().
	 */
	final ClassResolver getSdk() {
		return sdk;
	}

	/**
	 * Product name for the extension application.
	 * 
	 * @return product name
	 */
	public abstract String getProductName();

	/**
	 * Product version for the extension application.
	 * 
	 * @return product version
	 */
	public abstract String getProductVersion();

	/**
	 * Default setting for the extension.
	 * 
	 * @return default app settings
	 */
	public abstract AppSettings.CallingOption getSettings();

	/**
	 * Name of the extension application.
	 * 
	 * @return name of application
	 */
	public abstract String getAppName();

	/**
	 * 
	 * @return true if this is a production build, false for all other builds
	 */
	public abstract boolean isProductionBuild();

	/**
	 * @return true for test mode, false by default
	 */
	public boolean isTestMode() {
		// Subclasses override this to enable test mode.
		return false;
	}

	/**
	 * @return true to hand every call to the phone's own dialer when the server allows it, not only
	 *         dial-through calls; false by default
	 */
	public boolean prefersNativeDialer() {
		return false;
	}

	/**
	 * @return true to keep a number that does not parse to E.164 as typed, false to get null for it;
	 *         false by default
	 */
	public boolean getPhoneNumberFallback() {
		return false;
	}

	/**
	 * Called before the device is registered with the account; does nothing by default.
	 */
	public void prepareRegistration() {
	}
}
