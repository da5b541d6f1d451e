/*
 * Shows one alert as soon as the activity opens, telling the user the session is unauthorized. The
 * alert cannot be cancelled, and its only button restarts the app through Main.restartApp.
 * onCreate asks for the alert by id, and onCreateDialog builds it with texts from Stringer.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.Logger;

import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import dialog.CustomAlertDialog;

public class SessionUnauthorizedActivity extends Activity {
	// Data Members

	private final int errorCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.get().debug("SessionUnauthorizedActivity:onCreate() ");
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.session_unauthorized);
		showDialog(errorCode);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		CustomAlertDialog diag = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
		switch (id) {
			case errorCode:
				Logger.get().debug("SessionUnauthorizedActivity:onCreateDialog() UNAUTHORIZED_ERROR_MESSAGE");
				diag.setMessage(Stringer.get("UNAUTHORIZED_ERROR_MESSAGE"))
					.setPositiveButton(Stringer.get("UNAUTHORIZED_ERROR_MESSAGE_ACCEPT"), new View.OnClickListener() {
						public void onClick(View v) {
							Main.restartApp(SessionUnauthorizedActivity.this);
						}
					}).setTitle(Stringer.get("UNAUTHORIZED_ERROR_MESSAGE_TITLE"));
				break;
			default:
				// Any other id gets a bare dialog that skips the non-cancelable setting below.
				return diag;
		}
		diag.setCancelable(false);
		return diag;
	}
}
