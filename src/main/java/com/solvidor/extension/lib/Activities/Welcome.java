/*
 * Shows the first screen after registration and decides when to move on to Main. onCreate fills
 * the texts, pre-fills the mobile number and shows one of two groups depending on whether the
 * phone number is validated. When it is validated, onCreate also stores the extension's default
 * calling option. From the unvalidated group the user can start phone validation for a result or
 * skip it, and skipping, like pressing back, opens a dialog whose dismissal proceeds. Moving on
 * always goes through proceed, which finishes this activity and launches Main.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import account.AccountManager;
import com.solvidor.Utils.TrackerActivity;
import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import dialog.CustomAlertDialog;
import settings.AppSettings;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;

public class Welcome extends TrackerActivity {

	private AppSettings settings;
	private TextView nextButton;
	private RelativeLayout validatePhoneButton;
	private TextView newText;
	private TextView phoneNumberText;
	private TextView phoneNumberExtraText;
	private TextView nextExtraText;
	private TextView validatePhoneButtonText;

	private AccountManager session;

	public static void start(Context context) {
		// The class to open is looked up through the SDK for Welcome rather than named directly.
		Intent i = new Intent(context, MobileExtensionBaseApplication.getSdk(context).getActivityClass(Welcome.class));
		context.startActivity(i);
	}

	/**
	 * Matched in onActivityResult to recognise the validation screen's result.
	 */
	final private int REQUEST_PHONE_NUMBER_VALIDATION = 100;

	private void proceed() {
		// Finishing first keeps this screen out of the back stack behind Main.
		finish();
		Main.launch(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed validation leaves the user on this screen.
		if (requestCode == REQUEST_PHONE_NUMBER_VALIDATION && resultCode == Activity.RESULT_OK) {
			proceed();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onBackPressed() {
		// Back never simply closes the screen: without a validated number it shows dialog 1, which
		// proceeds when dismissed; otherwise it proceeds at once.
		if (!session.isPhoneNumberValidated())
			showDialog(1);
		else
			proceed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = AppSettings.getInstance();
		session = AccountManager.getInstance();

		setContentView(LayoutIds.welcome);

		nextButton = (TextView) findViewById(ViewIds.welcome_btn_next);
		validatePhoneButton = (RelativeLayout) findViewById(ViewIds.welcome_btn_validate_phone_number);

		phoneNumberText = (TextView) findViewById(ViewIds.welcome_phone_number);
		phoneNumberExtraText = (TextView) findViewById(ViewIds.welcome_phone_number_extra);
		newText = (TextView) findViewById(ViewIds.welcome_new_text);
		nextExtraText = (TextView) findViewById(ViewIds.welcome_next_extra);
		validatePhoneButtonText = (TextView) findViewById(ViewIds.welcome_btn_validate_phone_number_text);

		phoneNumberExtraText.setText(Stringer.get("WELCOME_NUMBER_DESCRIPTION"));
		validatePhoneButtonText.setText(Stringer.get("WELCOME_WIFI_NEXT"));
		nextExtraText.setText(Stringer.get("WELCOME_TEXT_WIFI_EXTRA"));
		newText.setText(Stringer.get("WELCOME_TEXT_WIFI"));

		// The formatter is attached before setText so the pre-filled digits are formatted too; a
		// watcher only sees changes made after it is added.
		phoneNumberText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		phoneNumberText.setText(session.getMobileNumberE164Digits());

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipping validation goes through dialog 1 rather than proceeding directly.
				showDialog(1);
			}
		});

		SpannableString spanString = new SpannableString(Stringer.get("WELCOME_BUTTON_NEXT2"));
		// The underline covers the whole label, from 0 to its length.
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		nextButton.setText(spanString);

		validatePhoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneNumberValidationActivity.start(Welcome.this, REQUEST_PHONE_NUMBER_VALIDATION);
			}
		});

		((TextView) findViewById(ViewIds.welcome_txt_no_need_phone_validation)).setText(Stringer.get("WELCOME_TEXT_WIFI_NO_PHONE_VALIDATION"));
		findViewById(ViewIds.welcome_btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				proceed();
			}
		});

		if (session.isPhoneNumberValidated())
		{
			// With a validated number, the extension's default calling option is written to
			// settings each time this screen is created.
			AppSettings.CallingOption initialCallingOption = MobileExtensionBaseApplication.getExtension(this).getSettings();
			settings.setCallingOption(initialCallingOption);
			Logger.get().debug(ILogger.eTag.ACTIVITIES, "WelcomeBR:onCreate() - setting default calling option: " + initialCallingOption);

			Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
			toolbar.setTitle(Stringer.get("WELCOME_TITLE_REGISTRATION_COMPLETE"));

			findViewById(ViewIds.welcome_need_phone_validation_group).setVisibility(View.GONE);
			findViewById(ViewIds.welcome_no_need_phone_validation_group).setVisibility(View.VISIBLE);
		}
		else
		{
			Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
			toolbar.setTitle(Stringer.get("WELCOME_TITLE"));

			findViewById(ViewIds.welcome_need_phone_validation_group).setVisibility(View.VISIBLE);
			findViewById(ViewIds.welcome_no_need_phone_validation_group).setVisibility(View.GONE);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity.showDialog calls this only the first time an id is shown and reuses the dialog
		// afterwards; ids other than 0 and 1 get an unconfigured dialog.
		final CustomAlertDialog dialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);

		switch (id) {
			case 0:
				dialog.setSpinnerVisible(true).setSpinnerImages(DrawableIds.spinner_1, DrawableIds.spinner_2).setMessage(Stringer.get("LOADING_MESSAGE"));
				break;

			case 1:
				// The positive button has no listener of its own; the dismiss listener calls
				// proceed, so every way the dialog closes moves on to Main.
				dialog.setMessage(Stringer.get("WELCOME_DIALOG_LATER_LOAD_PHONE_NUMBER_VALIDATION_MESSAGE"))
				.setPositiveButton(Stringer.get("WELCOME_DIALOG_LATER_LOAD_PHONE_NUMBER_VALIDATION_ACCEPT"), null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						proceed();
					}
				});
				break;
		}

		return dialog;
	}
}
