/*
 * Shows a policy page loaded from a CMS address inside a content view, with a spinner dialog while
 * it loads, and hands RESULT_OK back to the caller when the next button is pressed. start launches
 * the activity for a result. onCreate builds the screen and wires the content view's load
 * callbacks to showDialog and removeDialog with id 0. onCreateDialog builds the spinner dialog for
 * that id.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.network.VNetworkConfiguration;

import dialog.CmsContentView;
import dialog.CustomAlertDialog;
import app.resources.ConfigKeys;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;

public class FairUsePolicy extends Activity {
    protected Button nextButton;

    public static void start(Activity activity, int requestCode) {
        // The class launched is the one the SDK returns for FairUsePolicy, so it may be a
        // different class mapped by the SDK.
        activity.startActivityForResult(new Intent(activity,MobileExtensionBaseApplication.getSdk(activity).getActivityClass(FairUsePolicy.class)), requestCode);
    };

    protected String getPolicyUrl() {
        // The URL comes from a format string resource, with the configured CMS server address as
        // its argument.
        return getString(ConfigKeys.url_rup, VNetworkConfiguration.getInstance().getSetting((VNetworkConfiguration.ConfigKey.CMS_SERVER_URL)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.fair_use_policy);
        ((Toolbar) findViewById(ViewIds.toolbar)).setTitle(Stringer.get("RUP_TITLE"));
        this.nextButton = (Button) findViewById(ViewIds.rup_btn_next);
        LinearLayout layout = (LinearLayout) findViewById(ViewIds.rup_layout);
        CmsContentView cms = new CmsContentView(getApplicationContext(), false, Stringer.get("CMS_FAILED_LOADING")) {
            @Override
            public void onLoadFailed() {
            }

            @Override
            public void onLoadStarted() {
                // Id 0 selects the spinner branch in onCreateDialog.
                FairUsePolicy.this.showDialog(0);
            }

            @Override
            public void onLoadComplete() {
                // removeDialog discards the dialog instance, so the next showDialog(0) builds a
                // fresh one through onCreateDialog.
                FairUsePolicy.this.removeDialog(0);
            }
        };
        layout.addView(cms, 0);
        this.nextButton.setText(Stringer.get("RUP_BUTTON_NEXT"));
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // -1 is Activity.RESULT_OK, the value the caller's onActivityResult receives.
                FairUsePolicy.this.setResult(-1);
                FairUsePolicy.this.finish();
            }
        });
        // Color 0 is fully transparent.
        cms.setBackgroundColor(0);
        cms.loadUrl(getPolicyUrl());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        CustomAlertDialog dialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
        // Only id 0 gets the spinner and loading message; any other id returns the plain styled
        // dialog.
        if (id != 0) {
            return dialog;
        }
        dialog.setSpinnerVisible(true).setSpinnerImages(DrawableIds.spinner_1, DrawableIds.spinner_2).setMessage(Stringer.get("LOADING_MESSAGE"));
        return dialog;
    }
}
