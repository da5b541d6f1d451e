/*
 * A screen with one switch for receiving SMS. Each tap flips the stored setting at once, and
 * leaving with a net change sends it to the server in a task. The task shows a spinner. A 200
 * response closes the screen, a 401 offers a reset that clears settings and restarts the app, and
 * any other status shows a notice whose OK restores the value the screen opened with. Leaving
 * without a net change just goes back.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.utils.VAsyncTask;

import settings.AppSettings;
import account.AccountManager;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import app.voice.api.PropertiesPutRequest;
import app.voice.api.PropertiesPutResponse;
import dialog.CustomAlertDialog;

public class Settings_Preferences_SMS extends Activity {
	public AppSettings appSettings;

	/**
	 * Flipped on every tap, so two taps bring it back to false and back no longer sends anything.
	 */
	private boolean permissionToggled = false; // Keeps track of whether or not
	// the user has toggled the SMS permission
	private boolean originalPermission;

	private LinearLayout receiveSmsLayout;
	private CheckBox receiveSmsCheckbox;
	private TextView receiveSmsTitle;
	private TextView receiveSmsSummary;

	@Override
	public void onBackPressed() {
		// With a change pending, back does not close the screen; the task's result decides whether
		// finish runs.
		if (permissionToggled) {
			// Make web service call to change permissions in the back end
			SmsPreferencesTask sendSmsPreferencesRequestTask = new SmsPreferencesTask();
			sendSmsPreferencesRequestTask.executeUsingPool(new String[0]);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Mandatory Ol' Super Call
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.sms_preferences);

		final Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
		toolbar.setTitle(Stringer.get("ACCOUNT_SETTINGS_PERMISSIONS_TITLE"));

		appSettings = AppSettings.getInstance();

		receiveSmsLayout = (LinearLayout) findViewById(ViewIds.sms_preferences_receive_sms_layout);
		receiveSmsCheckbox = (CheckBox) findViewById(ViewIds.sms_preferences_receive_smsons_checkbox);
		receiveSmsTitle = (TextView) findViewById(ViewIds.sms_preferences_receive_sms_title_text);
		receiveSmsSummary = (TextView) findViewById(ViewIds.sms_preferences_receive_sms_summary_text);
		receiveSmsTitle.setText(Stringer.get("PERMISSION_ALLOW_RECEIVE_SMS"));
		receiveSmsSummary.setText(Stringer.get("PERMISSION_ALLOW_SMS"));
		// The whole row is the tap target, and the checkbox only mirrors the stored value.
		receiveSmsLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean oldValue = appSettings.isSmsReceiveAllowed();
				boolean newValue = !oldValue;
				appSettings.setSmsReceiveAllowed(newValue);
				receiveSmsCheckbox.setChecked(newValue);
				permissionToggled = !permissionToggled;
			}
		});
		receiveSmsCheckbox.setChecked(appSettings.isSmsReceiveAllowed());
		appSettings = AppSettings.getInstance();
		originalPermission = appSettings.isSmsReceiveAllowed();

	}

	// DIALOGS
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids: 0 is a spinner that cannot be cancelled, 1 the failed-update notice, 2 the session
		// reset.
		CustomAlertDialog diag = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
		switch (id) {
			case 0:
				diag.setSpinnerVisible(true).setSpinnerImages(DrawableIds.spinner_1, DrawableIds.spinner_2).setMessage(Stringer.get("LOADING_MESSAGE")).setCancelable(false);
				break;
			case 1:
				diag.setMessage(Stringer.get("PROPERTIES_PUT_SPAM")).setPositiveButton(Stringer.get("OK"), new View.OnClickListener() {
					public void onClick(View v) {
						savePermission();
						finish();
					}
				});
				break;
			case 2:
				// Runs when dialog 2 is built, before the user taps accept. Activity caches a
				// built dialog per id, so this runs only on first creation.
				appSettings.clear();
				diag.setMessage(Stringer.get("SPLASH_SCREEN_RESET"))
					.setPositiveButton(Stringer.get("SPLASH_SCREEN_RESET_ACCEPT"), new View.OnClickListener() {
						public void onClick(View v) {
							Main.restartApp(Settings_Preferences_SMS.this);
						}
					}).setTitle(Stringer.get("SPLASH_SCREEN_RESET_TITLE"));

				break;
			default:
				break;
		}

		return diag;
	}

	/**
	 * Writes back the opening value, undoing the local change after any status other than 200 or
	 * 401.
	 */
	protected void savePermission() {
		appSettings.setSmsReceiveAllowed(originalPermission);
	}

	/**
	 * Shows the spinner, sends the stored SMS setting, then hands the response status to
	 * handleResponse.
	 */
	private class SmsPreferencesTask extends VAsyncTask {
		// Data Members

		// The result received from the web-service.
		PropertiesPutResponse response;

		// Methods

		@Override
		protected void onPreExecute() {
			showDialog(0);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return sendSmsPreferencesRequest((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResponse((Boolean) result);
		}

		/**
		 * Sends the SMS receive preference to the server.
		 * 
		 * @return True.
		 */
		protected Boolean sendSmsPreferencesRequest(String... params) {
			AccountManager session = AccountManager.getInstance();
			// Sends the currently stored value, which already reflects the user's taps; the last
			// argument is null.
			PropertiesPutRequest request = new PropertiesPutRequest(session.getMobileNumberE164Digits(), session.getDeviceId(),
				session.getMobileIsoCountryName(), appSettings.isSmsReceiveAllowed(), null);

			// Execute the request.
			response = (PropertiesPutResponse) request.execute();
			return true;
		}

		protected void handleResponse(Boolean b) {
			// Branches on the response field set by sendSmsPreferencesRequest; the Boolean
			// argument is not read.
			switch (response.getStatus()) {
				case OK_200:
					finish();
					break;
				case Unauthorized_401:
					showDialog(2);
					break;
				default:
					showDialog(1);
					break;
			}
			// The spinner is removed after the next dialog is requested. removeDialog also
			// discards the cached spinner, so a later showDialog(0) builds a fresh one.
			removeDialog(0);
		}
	}
}
