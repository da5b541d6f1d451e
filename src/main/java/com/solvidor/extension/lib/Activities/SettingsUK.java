/*
 * UK variant of the settings screen. Contact and help URLs come from the _GB preference keys, with
 * built-in fallbacks. setupButtons hides the manage-account and network buttons after the base
 * wiring.
 */
package com.solvidor.extension.lib.Activities;

import android.view.View;
import android.widget.Button;

import app.resources.ViewIds;
import preferences.PreferencesProvider;

public class SettingsUK extends Settings {


	@Override
	public String getContactUsUrl() {
		return (PreferencesProvider.getInstance().values().getString("CONTACT_US_URL_GB", "https://support.voip-uk.example/app/extensions_p/answers_detail/a_id/24355"));
	}

	@Override
	public String getHelpUrl() {
		return (PreferencesProvider.getInstance().values().getString("HELP_URL_GB", "https://support.voip-uk.example/app/extensions"));
	}

	@Override
	protected void setupButtons() {
		// Base wiring runs first, so the GONE settings below win.
		super.setupButtons();
		Button buttonMnageAccount = (Button) findViewById(ViewIds.settings_home_btn_manage_account);
		Button buttonNetwork = (Button) findViewById(ViewIds.settings_home_btn_network);
		buttonMnageAccount.setVisibility(View.GONE);
		buttonNetwork.setVisibility(View.GONE);
	}
}
