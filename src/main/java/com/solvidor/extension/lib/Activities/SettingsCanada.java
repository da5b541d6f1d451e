/*
 * Canada variant of the settings screen. Contact and help pages come from the _CA preference keys,
 * with built-in fallback addresses. setupButtons swaps the manage-account button for an
 * access-number button, whose clicks reach the access-number branch of switchToWindow.
 */
package com.solvidor.extension.lib.Activities;

import android.view.View;
import android.widget.Button;

import com.solvidor.infrastructure.i18n.Stringer;

import app.resources.ViewIds;
import preferences.PreferencesProvider;

public class SettingsCanada extends Settings {


	@Override
	public String getContactUsUrl() {
		return (PreferencesProvider.getInstance().values().getString("CONTACT_US_URL_CA", "https://support.voip-ca.example/app/extensions_p/answers_detail/a_id/24354"));
	}

	@Override
	public String getHelpUrl() {
		return (PreferencesProvider.getInstance().values().getString("HELP_URL_CA", "https://support.voip-ca.example/app/extensions"));
	}

	@Override
	protected void setupButtons() {
		// Base wiring runs first, so the visibility changes below win.
		super.setupButtons();
		Button buttonMnageAccount = (Button) findViewById(ViewIds.settings_home_btn_manage_account);
		Button buttonAccessNumber = (Button) findViewById(ViewIds.settings_home_btn_access_number);
		buttonMnageAccount.setVisibility(View.GONE);
		buttonAccessNumber.setVisibility(View.VISIBLE);
		buttonAccessNumber.setText(Stringer.get("SETTINGS_BUTTON_ASSIGN_ACCESS_NUMBER"));
		buttonAccessNumber.setOnClickListener(homeButtonListener);
		findViewById(ViewIds.settings_home_btn_access_number_separator).setVisibility(View.VISIBLE);
	}
}
