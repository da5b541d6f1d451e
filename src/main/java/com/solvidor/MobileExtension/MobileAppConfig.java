/*
 * Supplies fixed app identity and build settings to the extension library's base context. These
 * are a fixed app name, a product name from string resources, Wi-Fi plus 3G calling and a
 * non-production flag, with the version read from the installed package.
 */
package com.solvidor.MobileExtension;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import settings.AppSettings;

import app.calls.ExtensionListener;
import app.config.ActivityRegionRedirector;
import app.config.StringResources;

import com.solvidor.extension.lib.ExtensionContext;

public class MobileAppConfig extends ExtensionContext {
	MobileAppConfig(Application application) {
		super(application, new ActivityRegionRedirector());
		// Assigns an anonymous listener that overrides no methods.
		coreService = new ExtensionListener() {};
	}

	@Override
	public String getAppName() {
		return "VME";
	}

	@Override
	public String getProductName() {
		return context.getString(StringResources.ars_product_name);
	}

	@Override
	public AppSettings.CallingOption getSettings() {
		return AppSettings.CallingOption.Wifi_3g;
	}

	@Override
	public String getProductVersion() {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@Override
	public boolean isProductionBuild() {
		return false;
	}
}
