/*
 * Collects the user's mobile number and country for account registration. onCreate builds the flag
 * list, binds the views through setupViews and setupCountrySpinner, then loadPhoneNumber prefills
 * the field from the stored account number or, if permissions allow, from the device line number.
 * Each text change and each country selection runs updateNextButtonState, which enables Next once
 * the stripped number reaches a minimum length for that country. Next opens confirmation dialog 3.
 * Confirming converts the number to E.164, stores it and the country code on AccountManager, and
 * launches AccountValidation with request code 1; any result other than a cancel finishes this
 * activity. countryCodes, the spinner labels and countryFlagIds must all keep the same index
 * order.
 */
package com.solvidor.extension.lib.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.solvidor.Utils.TrackerActivity;
import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.utils.StringUtils;

import settings.AppSettings;
import app.provider.ProviderHolder;
import account.AccountManager;
import dialog.CustomAlertDialog;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is also the spinner's selection listener, so a country change re-checks the number
 * and reloads the hint for that country.
 */
public class Registration extends TrackerActivity implements
		AdapterView.OnItemSelectedListener {

	protected Button nextButton;
	protected EditText numberEditText;
	protected AppSettings preferences;
	protected AccountManager account;
	protected CheckBox messagesCheckBox;
	protected String phoneNumber;
	protected Spinner countrySpinner;
    /**
     * Indexed by spinner position: 0 is CA, 1 is GB and 2 is US. This matches the label order in
     * setupCountrySpinner and the flag order in onCreate, so adding a country means changing all
     * three.
     */
    protected String[] countryCodes = { "CA", "GB", "US"};
	/**
	 * Holds drawable resource ids as boxed Integers in a raw list; bindItemView reads the entry at
	 * the row's position.
	 */
	protected List countryFlagIds;
    private String lastNumber = null;

    /**
     * Inflates a new row on every call and ignores convertView. The row's name comes from the
     * adapter's strings and its flag from countryFlagIds at the same position.
     */
    public class CountryAdapter extends ArrayAdapter<String> {
        public CountryAdapter(Context context, int textViewResourceId,
                              String[] objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Shared by both the closed view and the drop-down view. The position must be valid in
         * countryFlagIds as well as in the adapter.
         */
        protected View bindItemView(int position, View itemView, ViewGroup parent) {

            ((TextView) itemView.findViewById(ViewIds.country_name_tv)).setText(getItem(position));

            ((ImageView) itemView.findViewById(ViewIds.country_flag_img)).setImageResource((Integer)countryFlagIds.get(position));

            return itemView;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // Drop-down rows force a normal typeface on the name, so the list never shows the
            // layout's own style.
            View itemView = getLayoutInflater().inflate(
                    LayoutIds.countries_spinner_item, parent, false);

            ((TextView) itemView.findViewById(ViewIds.country_name_tv)).setTypeface(null, Typeface.NORMAL);

            return bindItemView(position, itemView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = getLayoutInflater().inflate(
                    LayoutIds.countries_spinner_item, parent, false);
            // Only the closed spinner view adds 5-pixel padding around the row.
            RelativeLayout layout = (RelativeLayout) itemView.findViewById(ViewIds.country_item_layout);
            layout.setPadding(5, 5, 5, 5);
            return bindItemView(position, itemView, parent);

        }
    }

	/**
	 * Copies the text into phoneNumber before the superclass formats it, then re-checks the Next
	 * button. phoneNumber can therefore hold spaces, dashes or parentheses, which
	 * updateNextButtonState removes before counting.
	 */
	protected class PhoneNumberWatcher extends PhoneNumberFormattingTextWatcher {

		protected PhoneNumberWatcher() {
			super();
		}

		@Override
		public synchronized void afterTextChanged(Editable s) {
			phoneNumber = s.toString();

			super.afterTextChanged(s);

			updateNextButtonState();
		}
	}

	/**
	 * Preselects a row by the SIM's country ISO code. For example, "gb" selects position 1, while
	 * any other value, including an empty one, selects US at position 2 when there are at least
	 * three rows. onCreate binds nextButton and numberEditText before this runs, because the
	 * selection listener registered here uses both.
	 */
	protected void setupCountrySpinner() {
		String[] countries = new String[] { Stringer.get("REGISTRATION_CA"),
				Stringer.get("REGISTRATION_UK"),
				Stringer.get("REGISTRATION_US") };

        countrySpinner = (Spinner) findViewById(ViewIds.mobile_countries_spinner);

		CountryAdapter countryAdapter = new CountryAdapter(this,
				LayoutIds.countries_spinner_item, countries);

		countrySpinner.setAdapter(countryAdapter);

		countrySpinner.setOnItemSelectedListener(this);

		String simCountry = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getSimCountryIso();

		// The comparison ignores case because both sides are lower-cased with the English locale.
		if (simCountry.toLowerCase(Locale.ENGLISH).equals("CA".toLowerCase(Locale.ENGLISH))) {
            countrySpinner.setSelection(0);
        }

		else if (simCountry.toLowerCase(Locale.ENGLISH).equals("GB".toLowerCase(Locale.ENGLISH))) {
            countrySpinner.setSelection(1);
        } else if (countrySpinner.getCount() >= 3) {
            countrySpinner.setSelection(2);
        }
	}

	/**
	 * Maps the spinner position to its ISO code, so the spinner must have a selection.
	 */
	protected String getSelectedCountryCode() {
		return countryCodes[countrySpinner.getSelectedItemPosition()];
	}

	/**
	 * Protected factory for the number watcher; loadPhoneNumber attaches whatever it returns.
	 */
	protected TextWatcher createNumberWatcher() {
		return new PhoneNumberWatcher();
	}

	/**
	 * Example: for US, "(555) 123-4567" strips to "5551234567", which is 10 characters, so Next is
	 * enabled; for GB, 9 characters are enough. Only whitespace, dashes and parentheses are
	 * removed, so a leading "+" counts toward the length. A null phoneNumber leaves Next disabled.
	 */
	protected void updateNextButtonState() {
        boolean valid = false;
        int minDigits;

        if (null != phoneNumber) {
            String validatedCountry = getSelectedCountryCode();
            String strippedNumber;

            /*
             * UK numbers need at least 9 digits, all others at least 10.
             */
            if (null != validatedCountry && validatedCountry.equals("GB")) {
                minDigits = 9;
            } else {
                minDigits = 10;
            }

            /*
             * Strip out whitespaces, and other formatting characters that might screw up
             * our minimum length check
             */
            strippedNumber = phoneNumber.replaceAll("\\s+", "").replace("-", "").replace("(", "").replace(")", "");

            if (strippedNumber.length() >= minDigits) {
                valid = true;
            }
        }

        nextButton.setEnabled(valid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the AccountValidation launch from dialog 3. A cancelled result keeps
		// the user here to edit the number.
		if (requestCode == 1) {
			if (resultCode != Activity.RESULT_CANCELED)
				finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.registration);

		// country flag ids need to match the row position in the spinner
		countryFlagIds = new ArrayList();
		countryFlagIds.add(ProviderHolder.getProvider().getFlagResourceId(this, "CA"));
		countryFlagIds.add(ProviderHolder.getProvider().getFlagResourceId(this, "GB"));
		countryFlagIds.add(ProviderHolder.getProvider().getFlagResourceId(this, "US"));

		nextButton = (Button) findViewById(ViewIds.registration_btn_next);
		numberEditText = (EditText) findViewById(ViewIds.registration_et_number);
		messagesCheckBox = (CheckBox) findViewById(ViewIds.registration_checkbox_messages);

		// setupViews sets the text and hint of nextButton and numberEditText, so those two must be
		// bound first.
		setupViews();

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// showDialog caches the dialog by id. The Yes and No handlers call
				// removeDialog(3), so the next press rebuilds the message with the number typed at
				// that moment.
				showDialog(3);

			}
		});

		preferences = AppSettings.getInstance();

		account = AccountManager.getInstance();

		// Records the running app version as the last version seen.
		preferences.setLastAppVersion(preferences.getAppVersion());

		messagesCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				preferences.setSmsMessagesEnabled(messagesCheckBox.isChecked());
			}
		});

		// Next starts disabled; loadPhoneNumber evaluates it again once the field has text.
		nextButton.setEnabled(false);
		messagesCheckBox.setChecked(preferences.isSmsMessagesEnabled());

		// Runs last because it reads the account and the watcher needs nextButton.
		loadPhoneNumber();
	}

	/**
	 * Dialog ids are 0 loading, 1 invalid number, 2 generic error, 3 number confirmation and 4
	 * suspended account. This class shows only id 3, and an unknown id returns an unconfigured
	 * dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		CustomAlertDialog dialog = new CustomAlertDialog(this,
				UiResourceIds.solvidor_dialog);

		switch (id) {
		case 0:
			dialog.setSpinnerVisible(true)
					.setSpinnerImages(DrawableIds.spinner_1,
							DrawableIds.spinner_2)
					.setMessage(Stringer.get("LOADING_MESSAGE"))
					.setCancelable(false);
			break;
		case 1:

			dialog.setMessage(Stringer.get("REGISTRATION_NUMBER_NOT_VALID"))
					.setPositiveButton(Stringer.get("OK"), null)
					.setTitle(
							Stringer.get("REGISTRATION_NUMBER_NOT_VALID_TITLE"));
			break;
		case 2:

			dialog.setMessage(Stringer.get("REGISTRATION_ERROR"))
					.setPositiveButton(Stringer.get("OK"), null);
			break;

		case 3:
			dialog.setCancelable(false);
			dialog.setMessage(
					Html.fromHtml(Stringer.get("REGISTRATION_CONFIRM_PHONE_MESSAGE")+"\n"+"<b>"+numberEditText.getText().toString()+"</b>"))
					.setNegativeButton(Stringer.get("YES"), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							removeDialog(3);

							// Separators are stripped, then PhoneUtils tries to build an E.164
							// number for the selected country using the extension's fallback
							// setting. If it returns null, the stripped digits are stored
							// unchanged.
							String num = PhoneNumberUtils.stripSeparators(phoneNumber);
							int selectedCountry = countrySpinner.getSelectedItemPosition();
							String countryCode = countryCodes[selectedCountry];

							String formatted = PhoneUtils.parseE164WithFallBack(num, countryCode, MobileExtensionBaseApplication.getExtension(Registration.this).getPhoneNumberFallback());

							if (null != formatted) {
								num = formatted;
							}

							account.setMobileIsoCountryName(getSelectedCountryCode());

							account.setMobileNumberE164(num);

							// Request code 1 is the value onActivityResult checks.
							AccountValidation.launchForResult(Registration.this, false, false, 1);

							// Close virtual keyboard
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(numberEditText.getWindowToken(), 0);

						}
					})
					.setPositiveButtonWithBackground(
							Stringer.get("REGISTRATION_NO_GO_BACK"),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									removeDialog(3);
								}
							}, DrawableIds.solvidor_button_grey)
					.setVertical(true)
					.setTitle(Stringer.get("REGISTRATION_CONFIRM_PHONE_TITLE"));

			break;

		case 4:
			dialog.setMessage(
					Stringer.get("REGISTRATION_ACCOUNT_SUSPENDED"))
					.setPositiveButton(
							Stringer.get("REGISTRATION_ACCOUNT_SUSPENDED_ACCEPT"),
							null)
					.setTitle(Stringer.get("REGISTRATION_ACCOUNT_SUSPENDED_TITLE"));
			break;
		}

		return dialog;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {

		// The minimum length depends on the country, so the number is checked again. The string
		// table is then switched to this country before the hint is read again.
		updateNextButtonState();
		com.solvidor.infrastructure.i18n.IVStringTable stringer = Stringer.get();
		stringer.setCountry(getSelectedCountryCode());
		numberEditText.setHint(Stringer.get("REGISTRATION_NUMBER_HINT"));

	}

	/**
	 * A stored value takes precedence. Otherwise the device line number is read, but only if all
	 * three permissions are granted. Without them phoneNumber keeps whatever
	 * getMobileNumberE164Digits returned, which may be null or empty.
	 */
	private void loadPhoneNumber() {

		phoneNumber = account.getMobileNumberE164Digits();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if (StringUtils.isNullOrEmpty(phoneNumber)) {
			int sKReadSms = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
			int sKReadPhoneNumber = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS);
			int sKReadPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
			if (sKReadSms == PackageManager.PERMISSION_GRANTED && sKReadPhoneNumber == PackageManager.PERMISSION_GRANTED && sKReadPhoneState == PackageManager.PERMISSION_GRANTED) {
				phoneNumber = telephonyManager.getLine1Number();
				if(StringUtils.isNullOrEmpty(phoneNumber))
				{
					// An empty string keeps setText and the length check away from null and leaves
					// Next disabled.
					phoneNumber = "";
				}
			}
		}

		// The watcher is attached before setText, so the prefilled number passes through it and
		// the Next state is updated.
		numberEditText.addTextChangedListener(createNumberWatcher());
		numberEditText.setText(Registration.this.phoneNumber);
        updateNextButtonState();
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// Do nothing.
	}

	private void setupViews() {

		setupCountrySpinner();

		Toolbar toolbar = findViewById(ViewIds.toolbar);
		toolbar.setTitle(Stringer.get("REGISTRATION_TITLE"));

		((TextView) findViewById(ViewIds.registration_tv_header))
				.setText(Stringer.get("REGISTRATION_HEADER"));

		((TextView) findViewById(ViewIds.registration_tv_messages))
				.setText(Stringer.get("REGISTRATION_SMS_MESSAGES"));

		nextButton.setText(Stringer.get("REGISTRATION_BUTTON_NEXT"));

		numberEditText.setHint(Stringer.get("REGISTRATION_NUMBER_HINT"));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 2 runs loadPhoneNumber again. The grant results are not read here because
		// loadPhoneNumber checks all three permissions itself.
		switch (requestCode) {
			case 2:
				loadPhoneNumber();
		}
	}

	@Override
	protected void onStart() {
		// An account that is already registered skips this screen; finish is requested before the
		// base onStart runs.
		if (AccountManager.getInstance().isRegistered()) {
			finish();
		}

		super.onStart();
	}

	/**
	 * Starts the class that getActivityClass returns for Registration, rather than Registration
	 * itself.
	 */
	public static void start(Activity context) {
		Intent intent = new Intent(context, MobileExtensionBaseApplication
				.getSdk(context).getActivityClass(Registration.class));
		context.startActivity(intent);
	}
}
