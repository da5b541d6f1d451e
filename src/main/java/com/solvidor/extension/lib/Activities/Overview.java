/*
 * Shows the intro screen: localized description text, an underlined link that opens the fair use
 * policy, and a next button that leads to registration. The next button checks call permissions
 * (plus phone-state on Android 12 and later). When they are held it opens Registration; otherwise
 * it shows a dialog whose OK button requests them. The permission result opens Registration
 * whether or not it was granted, with a toast on denial. The screen can also be started only to
 * finish itself and optionally relaunch the splash screen, and it finishes in onStart once the
 * account is registered.
 */
package com.solvidor.extension.lib.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solvidor.Utils.TrackerActivity;
import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.utils.Permissions;

import java.util.ArrayList;
import java.util.Collections;

import account.AccountManager;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;

public class Overview extends TrackerActivity {

    /**
     * Assigned in onCreate and reused by onActivityResult to replay the click, so it stays null
     * when onCreate took the early-finish branch.
     */
    private Button nextButton;

    public static void start(Context context) {
        startWithOptions(context, false, false, false);
    }

    /**
     * isMainActivity adds FLAG_ACTIVITY_CLEAR_TOP, so an Overview already in the task has the
     * activities above it closed. shouldFinish and restart travel as the "finish" and "restart"
     * extras that onCreate reads back.
     */
    public static void startWithOptions(Context context, boolean isMainActivity, boolean shouldFinish,
                                        boolean restart) {
        // The class launched is whatever the SDK's getActivityClass returns for Overview, not
        // necessarily Overview itself.
        Intent intent = new Intent(context, MobileExtensionBaseApplication.getSdk(context).getActivityClass(Overview.class));
        if (isMainActivity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("finish", shouldFinish);
        intent.putExtra("restart", restart);
        context.startActivity(intent);
    }

    private void openRegistration() {
        Registration.start(Overview.this);
    }

    /**
     * Request code 2 matches the one passed to FairUsePolicy.start by the link listener; any other
     * code or a non-OK result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // returning from the fair use policy screen
        if (requestCode == 2
                && resultCode == Activity.RESULT_OK) {
            nextButton.performClick();
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // With finish=true the activity closes before any layout is set, and restart=true also
        // launches the splash screen; the return skips all view setup.
        if (getIntent().getBooleanExtra("finish", false)) {
            finish();

            if (getIntent().getBooleanExtra("restart", false)) {
                startActivity(new Intent(this, MobileExtensionBaseApplication.getSdk(this).getActivityClass(SplashScreen.class)));
            }
            return;
        }

        setContentView(LayoutIds.overview);
        setTitle(Stringer.get("OVERVIEW_TITLE"));

        nextButton = (Button) findViewById(ViewIds.overview_btn_next);
        TextView description1 = (TextView) findViewById(ViewIds.overview_description);
        TextView description2 = (TextView) findViewById(ViewIds.overview_description2);
        TextView linkDescription1 = (TextView) findViewById(ViewIds.overview_rup_1);
        TextView linkDescription2 = (TextView) findViewById(ViewIds.overview_rup_2);
        TextView disclaimer2 = (TextView) findViewById(ViewIds.overview_disclaimer);

        description1.setText(Stringer.get("OVERVIEW_DESCRIPTION_MAIN"));
        description2.setText(Stringer.get("OVERVIEW_DESCRIPTION_SECOND"));
        disclaimer2.setText(Stringer.get("OVERVIEW_DISCLAIMER2"));

        linkDescription1.setText(Stringer.get("OVERVIEW_RUP_LINK"));
        linkDescription2.setText(Stringer.get("OVERVIEW_RUP_APPLIES"));
        nextButton.setText(Stringer.get("OVERVIEW_BUTTON_NEXT"));

        // The underline spans the whole localized text, from 0 to its length, so the link text
        // looks clickable in every language.
        SpannableString linkDescription1Underlined = new SpannableString(linkDescription1.getText());
        linkDescription1Underlined.setSpan(new UnderlineSpan(), 0, linkDescription1Underlined.length(), 0);
        linkDescription1.setText(linkDescription1Underlined);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  For Android 12 read phone state permission
                ArrayList<String> permissions = new ArrayList<>(Collections.singletonList(Manifest.permission.CALL_PHONE));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    permissions.add(Manifest.permission.READ_PHONE_STATE);
                }
                // The list holds one permission before Android 12 (S) and two from S on, and all
                // of them must be held to skip the dialog.
                if (Permissions.hasPermission(Overview.this, permissions.toArray(new String[0]))) {
                    openRegistration();
                } else {
                    final Dialog dialog = new androidx.appcompat.app.AlertDialog.Builder(Overview.this, UiResourceIds.Material_light_dialog)
                            .setView(LayoutIds.permission_dialog)
                            .setPositiveButton(Stringer.get("OVERVIEW_PHONE_PERMISSION_DIALOG_OK"), (dialog1, which) -> Permissions.requestPermission(Overview.this,
                                    permissions.toArray(new String[0]), REQUEST_PERM_CALL)).show();
                    // The message view is looked up only after show(), because the dialog's custom
                    // layout is inflated when it is shown.
                    TextView dialogTextView = dialog.findViewById(ViewIds.permission_dialog_message);
                    dialogTextView.setText(Stringer.get("OVERVIEW_PHONE_PERMISSION_DIALOG"));
                }
            }
        });

        linkDescription1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FairUsePolicy.start(Overview.this, 2);
            }
        });
    }

    /**
     * Passed to requestPermission in the dialog and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERM_CALL = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (requestCode == REQUEST_PERM_CALL) {
            // Only the first entry, which belongs to CALL_PHONE, decides whether the denial toast
            // appears; registration opens in both cases.
            if (results[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, Stringer.get("SNACK_BAR_DENY_PERMISSION_MESSAGE"),
                        Toast.LENGTH_LONG).show();
            }
            openRegistration();
        }
    }

    @Override
    protected void onStart() {
        // Once registered, this screen closes itself whenever it comes to the foreground;
        // super.onStart still runs afterwards.
        if (AccountManager.getInstance().isRegistered()) {
            finish();
        }
        super.onStart();
    }
}
