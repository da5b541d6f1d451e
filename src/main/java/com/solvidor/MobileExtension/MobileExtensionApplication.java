/*
 * Starts the process. It installs MobileAppConfig as the extension context before the base class's
 * onCreate runs, then starts logging under the app name and initialises notification channels, the
 * call API proxy, recent calls and activity tracking.
 */
package com.solvidor.MobileExtension;

import app.call.VoXIPAPIProxy;

import app.calls.RecentCallsManager;

import app.core.ActivityTracker;

import app.resources.NotificationHelper;

import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.Utils;

public class MobileExtensionApplication extends MobileExtensionBaseApplication {

    @Override
    protected Utils.SolvidorApplicationType getApplicationType() {
        return Utils.SolvidorApplicationType.VME;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate() runs; the logger set up below also reads its app name.
        extensionContext = new MobileAppConfig(this);
        super.onCreate();

        Logger.get().init(getApplicationContext(), extensionContext.getAppName());
        Logger.get().writeLogcatToFile();

        NotificationHelper.createNotificationChannels(this);
        VoXIPAPIProxy.initialize(this);
        // Called only to create the shared instance; the returned manager is discarded.
        RecentCallsManager.getInstance(this);
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }
}
