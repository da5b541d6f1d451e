/*
 * Adds a reminder step before calls: when shouldDisplayReminder returns true, startCallTask opens
 * LocalAccessNumberReminder with request code 1 instead of running the call task. onActivityResult
 * runs the base task only if that screen returned RESULT_OK with place_call set to true, and
 * finishes the activity on any other result.
 */
package com.solvidor.extension.lib.Activities;

import android.content.Intent;

import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.DataConnectivityUtils;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.TelephonyUtils;

import app.core.NumberClassifier;
import settings.AppSettings;
import settings.AppSettings.CallingOption;
import account.AccountManager;

public class MakeCallCanadaActivity extends MakeCallActivity
{
    /**
     * Checks run in order and the first match decides: reminder disabled, empty number, a type
     * other than Regular, or another call in progress each return false.
     */
    private boolean shouldDisplayReminder(String number)
    {
        AppSettings appSetting = AppSettings.getInstance();
        if (!appSetting.isReminderEnabled())
        {
            Logger.get().debug("MainCanada: shouldDisplayReminder() return false - User checked the \"Don't show again\" box ");
            return false;
        }
        if (StringUtils.isNullOrEmpty(number))
        {
            Logger.get().debug("MainCanada: shouldDisplayReminder() return false - number is null or empty");
            return false;
        }
        if (NumberClassifier.classify(number, AccountManager.getInstance().getMobileIsoCountryName()) != PhoneUtils.eNumberType.Regular)
        {
            Logger.get().debug("MainCanada: shouldDisplayReminder() return false - number is not regular");
            return false;
        }
        if (TelephonyUtils.isInAnotherCall(MakeCallCanadaActivity.this))
        {
            Logger.get().debug("MainCanada: shouldDisplayReminder() return false - User is in another call");
            return false;
        }
        // Wifi and Wifi_3g never show the reminder; Wifi_cell shows it only while not on Wi-Fi,
        // and any other option shows it.
        if (appSetting.getCallingOption() == CallingOption.Wifi || appSetting.getCallingOption() == CallingOption.Wifi_3g)
        {
            Logger.get().debug("MainCanada: shouldDisplayReminder() return false - pref is set to wifi and 3G calls only");
            return false;
        }
        if (appSetting.getCallingOption() == CallingOption.Wifi_cell)
        {
            boolean wifiConnected = DataConnectivityUtils.isOnWifi(MakeCallCanadaActivity.this);
            Logger.get().debug("MainCanada: shouldDisplayReminder() - pref is set to wifi/cellular and wifi is " +  wifiConnected);
            return !wifiConnected;
        }
        Logger.get().debug("MainCanada: shouldDisplayReminder() return true");
        return true;
    }

    @Override
    protected void startCallTask()
    {
        if (shouldDisplayReminder(number))
        {
            // onCreate calls startCallTask, so the reminder opens during creation; a restart from
            // onRequestPermissionsResult goes through the same check.
            startActivityForResult(new Intent(MakeCallCanadaActivity.this, LocalAccessNumberReminder.class), 1);
        }
        else
            super.startCallTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        boolean callAgain = false;
        if(resultCode == RESULT_OK)
        {
            // The extra is read only for request 1 with RESULT_OK; any other request code or a
            // cancelled result leaves callAgain false.
            if (requestCode == 1)
                callAgain = data.getBooleanExtra("place_call", false);
        }

        // super.startCallTask skips shouldDisplayReminder, so the reminder is not shown a second
        // time.
        if (callAgain)
            super.startCallTask();
        else
            finish();
    }
}
