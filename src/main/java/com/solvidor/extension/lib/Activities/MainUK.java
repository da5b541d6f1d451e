/*
 * Extends the main tabbed screen: it keeps a reference to the hosted activity while the WiFi or
 * Settings tab is shown, logs every tab switch, and replaces the third tab with a WiFi tab that
 * opens CallSettingsActivity.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.ui.image.TabView;

public class MainUK extends Main
{
    protected Activity tabActivity;

    @Override
    protected void onTabSwitched(String tabName)
    {
        // tabActivity is set only for these two tab names and is null for every other tab, so the
        // log line below is skipped for them.
        if (tabName.equals("WiFi") || tabName.equals("Settings"))
        {
            tabActivity = this.getCurrentActivity();
        }
        else
            tabActivity = null;

        Logger.get().debug(ILogger.eTag.ACTIVITIES, "Main: switching to " + tabName + " tab");
        if (tabActivity != null)
        {
            Logger.get().debug(ILogger.eTag.ACTIVITIES, "Main: current tab activity is: " + tabActivity.getLocalClassName());
        }
        super.onTabSwitched(tabName);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected TabHost.TabSpec[] createTabSpecs()
    {
        TabHost.TabSpec[] specs = super.createTabSpecs();
        TabView view = new TabView(this, null, DrawableIds.tab_ic_wifi_default, ViewIds.tab_wifi, "Network settings tab");

        // Index 2 is overwritten, so the base createTabSpecs must return at least three specs;
        // whatever spec it put there is dropped.
        specs[2] = tabHost.newTabSpec("WiFi").setIndicator(view).setContent(new Intent(this, CallSettingsActivity.class));
        return specs;
    }

}
