/*
 * Legal information screen: a toolbar title and two buttons, one opening the terms of service
 * screen and one handing the configured patents URL to an external viewer.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.i18n.Stringer;

import app.resources.ConfigKeys;
import app.resources.LayoutIds;
import app.resources.ViewIds;

//
// This activity displays the legal information view options.
//
public class LegalInformation extends Activity {

    public static void start(Context context) {

        // The class to launch is looked up through the SDK with LegalInformation.class as the key,
        // so the SDK may return a different activity class.
        context.startActivity(new Intent(context, MobileExtensionBaseApplication.getSdk(context).getActivityClass(LegalInformation.class)));

    }

    /**
     * Must run after setContentView, because it finds the buttons in the inflated layout.
     */
    protected void setupButtons() {

        final Button touButton = (Button)findViewById(ViewIds.legal_home_btn_tos);
        touButton.setText(Stringer.get("LEGAL_INFORMATION_BUTTON_TOS"));
        touButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                TermsOfService.launch(LegalInformation.this);
            }
        });

        final Button ppButton = (Button)findViewById(ViewIds.legal_home_btn_patents);
        ppButton.setText(Stringer.get("LEGAL_INFORMATION_BUTTON_PATENTS"));
        ppButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {

                // ACTION_VIEW hands the patents URL from the config resources to whichever
                // installed app handles it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(ConfigKeys.url_patents)));
                startActivity(i);
            }
        });

    }

    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.legal_info);

        Toolbar myToolbar = findViewById(ViewIds.toolbar);
        myToolbar.setTitle(Stringer.get("LEGAL_INFORMATION_TITLE"));

        setupButtons();
    }
}
