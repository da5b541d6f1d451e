/*
 * Shows a QA screen with the device ID, user and session IDs, SIP password and a build string read
 * from the account manager and app settings. Its buttons run test actions: opening the log sender
 * or the what's-new screen, flagging what's-new for the next launch, and wiping the default shared
 * preferences before restarting from the splash screen. Others set the bad-VoXIP flag and route to
 * Main, force a crash here or in VoXIP on long press, or leave with result code 2.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import account.AccountManager;
import app.call.VoXIPAPIProxy;
import app.resources.BuildInfoHelper;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import settings.AppSettings;

public class QABuildInfoActivity extends Activity {
    private View.OnClickListener sendLogsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Launched directly by class, unlike the screens in this package that go through
            // getActivityClass.
            Intent intent = new Intent(QABuildInfoActivity.this, SendLogActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Launched by class directly rather than through getActivityClass. The caller's requestCode
     * comes back with result 2 when the exit button is used.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, QABuildInfoActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both singletons are fetched before super.onCreate; nothing here needs the activity to be
        // set up.
        AppSettings appSettings = AppSettings.getInstance();
        AccountManager accountManager = AccountManager.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.qa_build_info);

        ((TextView) findViewById(ViewIds.qa_info_device_id)).setText(accountManager.getDeviceId());
        ((TextView) findViewById(ViewIds.qa_info_solvidor_id)).setText(accountManager.getSipData().getUserId());
        ((TextView) findViewById(ViewIds.qa_info_session_id)).setText(accountManager.getSessionId());
        ((TextView) findViewById(ViewIds.qa_info_sip_password)).setText(accountManager.getSipData().getPassword());
        ((TextView) findViewById(ViewIds.qa_info_build_info)).setText(appSettings.getVersionName()
                + BuildInfoHelper.getBuildInfo(this));
        ((Button) findViewById(ViewIds.qa_screen_btn_send_logs)).setOnClickListener(sendLogsListener);
        ((Button) findViewById(ViewIds.qa_screen_btn_show_whats_new)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WhatsNewActivity.start(QABuildInfoActivity.this);
            }
        });
        findViewById(ViewIds.qa_screen_btn_show_whats_new_next_launch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only records the setting; nothing is shown until a later launch.
                AppSettings.getInstance().setShowWhatsNewOnNextLaunch("0");
            }
        });
        ((Button) findViewById(ViewIds.qa_screen_btn_clear_data)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit() writes synchronously, so the cleared preferences reach storage before
                // System.exit ends the process two lines later.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().commit();
                Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the splash screen is started from the
                // application context, not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                System.exit(0);
            }
        });
        ((Button) findViewById(ViewIds.qa_screen_btn_bad_voxip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is stored first; Main.startWithIntent then receives an intent carrying
                // only CLEAR_TOP and the exit_app extra.
                AppSettings.getInstance().setBadVoxipFlag(true);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("exit_app", true);
                Main.startWithIntent(QABuildInfoActivity.this, intent);
            }
        });
        // Bound to a long press rather than a tap; the exception escapes the listener on the UI
        // thread and brings the app down.
        findViewById(ViewIds.qa_screen_btn_crash).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                throw new RuntimeException("Crash button pressed");
            }
        });
        findViewById(ViewIds.qa_screen_btn_voxip_crash).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                VoXIPAPIProxy.getInstance().crashVoxip();
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
        findViewById(ViewIds.qa_screen_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code 2 goes back to the activity that called start with its request code.
                setResult(2);
                finish();
            }
        });
    }
}
