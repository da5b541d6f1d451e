/*
 * Displays the terms of service page in a web view and, when launched in confirm mode, lets the
 * user accept them. After the page loads the confirm button appears, and pressing it stores the
 * acceptance locally. It then sends the acceptance to the server through TermsSubmitTask. The
 * server's status picks either a move to Main or an error dialog. Every dialog is a managed dialog
 * built by onCreateDialog from an integer id, and showDialogSafely and removeDialog show or clear
 * it.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import settings.AppSettings;
import app.resources.ConfigKeys;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import app.calls2.RegionManager;
import account.AccountManager;
import app.voice.api.TosPutRequest;
import app.voice.api.TosPutResponse;
import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.utils.Utils;
import com.solvidor.infrastructure.utils.VAsyncTask;
import dialog.CustomAlertDialog;
import dialog.WebPageView;

public class TermsOfService extends Activity
{
	private WebPageView webView;
	private Button confirmButton;
	/**
	 * Set from the "confirm" extra; decides whether the confirm button is made visible once the
	 * page finishes loading.
	 */
	private boolean confirmMode = false;

	/**
	 * Skips showing when the activity is finishing, since web view and task callbacks can arrive
	 * after finish().
	 */
	private void showDialogSafely(int id)
	{
		if (!isFinishing())
			showDialog(id);
	}

	public static void launch(Context context)
	{
		// With no version the "confirm" extra is never written, so the screen opens read-only.
		launchWithParams(context, null, null, false);
	}

	public static void launchWithParams(Context context, String language, String termsVersion, boolean confirmMode)
	{
		Intent launchIntent = null;
		// The concrete activity class comes from the SDK lookup rather than from TermsOfService
		// directly.
		launchIntent = new Intent(context, MobileExtensionBaseApplication.getSdk(context).getActivityClass(TermsOfService.class));
		if(language != null)
		{
			launchIntent.putExtra("language", language);
		}

		// The "confirm" extra is written only together with a version, so confirmMode true with a
		// null version still opens read-only; onCreate here reads only "confirm" and "version".
		if(termsVersion != null)
		{
			launchIntent.putExtra("version", termsVersion);
			launchIntent.putExtra("confirm", confirmMode);
		}

		context.startActivity(launchIntent);
	}

	protected String getTosUrl()
	{
		// Formats the url_tos string resource with the CMS server URL as its format argument.
		return getString(ConfigKeys.url_tos, VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.CMS_SERVER_URL));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.terms_of_service);

		confirmButton = (Button) findViewById(ViewIds.terms_of_service_btn_confirm);
		confirmButton.setText(Stringer.get("TERMS_OF_SERVICE_BUTTON_CONFIRM"));

		final Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
		toolbar.setTitle(Stringer.get("TERMS_OF_SERVICE_TITLE"));

		final Intent intent = getIntent();
		// The click handler is attached only in confirm mode; the button is made visible later, in
		// onLoadFinished.
		if(null != intent && intent.getBooleanExtra("confirm", false)){
			confirmMode = true;
			confirmButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final AppSettings appSettings = AppSettings.getInstance();
					final AccountManager accountManager = AccountManager.getInstance();
					// Acceptance, language and version are saved before the request is sent, so
					// they stay recorded whatever the server answers.
					appSettings.setTermsAccepted(true);
					final String terms_lang = Utils.getLanguageNameAndRegion(RegionManager.getRegion(accountManager.getAccountRegion()));
					appSettings.setTermsLanguage(terms_lang);
					final String terms_version = intent.getStringExtra("version");
					appSettings.setTermsVersion(terms_version);
					new TermsSubmitTask().executeUsingPool(
							accountManager.getMobileNumberE164Digits(),
							terms_lang,
							terms_version,
							accountManager.getDeviceId(),
							accountManager.getMobileIsoCountryName(),
							accountManager.getSessionId()
					);
				}
			});
		}

		LinearLayout parent_layout = (LinearLayout) findViewById(ViewIds.terms_of_service_layout);

		// The page callbacks drive the dialogs: load start shows spinner 3, load finish removes
		// it, and a missing connection shows dialog 6 with a retry.
		webView = new WebPageView(getApplicationContext(), false, Stringer.get("TERMS_OF_SERVICE_ERROR")) {

			@Override
			public void onLoadFinished()
			{
				// removeDialog discards the cached managed dialog, so the next load start builds
				// spinner 3 anew.
				removeDialog(3);
				if(confirmMode){
					confirmButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNoConnection()
			{
				showDialogSafely(6);
			}

			@Override
			public void onLoadStarted()
			{
				showDialogSafely(3);
			}
		};
		parent_layout.addView(webView, 0);
		// A colour of 0 makes the web view background fully transparent.
		webView.setBackgroundColor(0);
		webView.setLoadExternally(true);


		webView.loadUrl(getTosUrl());
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Each managed id is built here once and then cached by the activity; an id without a case
		// gets a bare dialog.
		CustomAlertDialog dialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);

		switch (id)
		{
			// Non-cancelable spinner shown by the submit task's onPreExecute and dismissed at the
			// end of handleResponse.
			case 0:
				dialog.setSpinnerVisible(true).setMessage(Stringer.get("LOADING_MESSAGE")).setCancelable(false);
				return dialog;

			case 1:
				dialog.setMessage(Stringer.get("TERMS_OF_SERVICE_ERROR")).setPositiveButton(Stringer.get("OK"), null);
				return dialog;
			case 2:
				dialog.setMessage(Stringer.get("TERMS_OF_SERVICE_ERROR_404")).setPositiveButton(Stringer.get("OK"), null);
				return dialog;
			case 3:
				dialog.setSpinnerVisible(true).setSpinnerImages(DrawableIds.spinner_1, DrawableIds.spinner_2).setMessage(Stringer.get("LOADING_MESSAGE"));
				return dialog;
			case 4:
				// Settings are reset when this dialog is first built, which happens when a 401
				// response first shows it, before the user presses anything.
				AppSettings.getInstance().reset();
				dialog.setMessage(Stringer.get("SPLASH_SCREEN_RESET")).setPositiveButton(Stringer.get("SPLASH_SCREEN_RESET_ACCEPT"), new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						Main.restartApp(TermsOfService.this);
					}
				}).setTitle(Stringer.get("SPLASH_SCREEN_RESET_TITLE"));
				return dialog;
			case 5:
				dialog.setMessage(Stringer.get("UTILS_NO_INTERNET_CONNECTION_MESSAGE")).setPositiveButton(Stringer.get("OK"), null);
				return dialog;
			case 6:
				// OK retries the page load, while cancelling with back finishes the whole app
				// through Main.finishApp.
				dialog.setMessage(Stringer.get("UTILS_NO_INTERNET_CONNECTION_MESSAGE")).setPositiveButton(Stringer.get("OK"), new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						webView.loadUrl(getTosUrl());
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						Main.finishApp(TermsOfService.this);
					}
				});
				return dialog;
		}

		return dialog;
	}

	/**
	 * Runs as onPreExecute showing spinner 0, then doInBackground sending the request, then
	 * onPostExecute dispatching on the response status.
	 */
	private class TermsSubmitTask extends VAsyncTask<String, Void, Boolean>
	{
		private TosPutResponse response;

		protected Boolean submitAcceptance(String... data)
		{
			// The request receives varargs indices 0, 3, 4, 1 and 2, which from the call in
			// onCreate are the number, device id, country name, language and version.
			response = (TosPutResponse) new TosPutRequest(data[0], data[3], data[4], data[1], data[2]).execute();
			// The returned value is always TRUE; handleResponse reads the stored response field
			// instead.
			return Boolean.TRUE;
		}

		protected void handleResponse(Boolean result)
		{
			// A 200 closes this screen and launches Main, a 401 offers the reset dialog, a 404
			// shows the not-found error, and any other status shows the no-connection message.
			switch(response.getStatus())
			{
				case OK_200:
					finish();
					Main.launch(TermsOfService.this);
					break;
				case Unauthorized_401:
					showDialogSafely(4);
					break;
				case Not_Found_404:
					showDialogSafely(2);
					break;
				default:
					showDialogSafely(5);
					break;
			}

			// Spinner 0 is removed whatever the status was.
			dismissDialog(0);
		}

		@Override
		protected Boolean doInBackground(String... data)
		{
			return submitAcceptance(data);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			handleResponse(result);
		}

		@Override
		protected void onPreExecute()
		{
			showDialogSafely(0);
		}
	}
}
