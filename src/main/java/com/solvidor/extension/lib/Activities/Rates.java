/*
 * Lets the user look up the per-minute rate for a destination number and then call it. A number is
 * typed or picked from contacts, and the check button is enabled once the field holds 10 to 39
 * characters. The check runs RatesTask off the UI thread: it shows a progress dialog, fetches the
 * rate and destination country, then fills the result panel or shows an error dialog chosen by
 * HTTP status. The call button and the contact picker first ask for runtime permissions, and
 * onRequestPermissionsResult resumes either flow after a grant. Dialogs are the platform's managed
 * dialogs, built in onCreateDialog by integer id.
 */
package com.solvidor.extension.lib.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvidor.Shared.UI.AutoResizeTextView;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.utils.Permissions;
import com.solvidor.infrastructure.utils.Region;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.Utils;
import com.solvidor.infrastructure.utils.VAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

import account.AccountManager;
import app.voice.api.CallRatesGetRequest;
import app.voice.api.CallRatesGetResponse;
import app.call.VoXIPAPIProxy;
import currency.CurrencyFormatter;
import dialog.CustomAlertDialog;
import app.provider.ProviderHolder;
import app.calls2.RegionManager;
import app.resources.ContactLookup;
import app.resources.ContactLookup.ContactDetails;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import settings.AppSettings;

public class Rates extends Activity {
	/**
	 * Fetched in onCreate and used to close the keyboard after each rate check is started.
	 */
	private InputMethodManager inputMethodManager;
	/**
	 * Contact chosen through the picker, passed to the call screen along with the typed number; it
	 * is null when the number was only typed, and onCreate resets it.
	 */
	private ContactDetails selectedContact;
	
	/**
	 * Starts this screen so that its outcome returns to the parent's onActivityResult under
	 * requestCode.
	 */
	public static void launchForResult(Activity parent, int requestCode) {
		Intent intent = new Intent(parent, Rates.class);
		parent.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Opens the system picker limited to phone entries; request code 1 is the one onActivityResult
	 * matches.
	 */
	private void pickContact() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		startActivityForResult(intent, 1);
	}

	/**
	 * Passes the field's current text as well as selectedContact, so any edit made to the number
	 * after picking is what gets sent.
	 */
	private void placeCall() {				
		MakeCallActivity.launch(this, selectedContact, destinationNumber.getText().toString());
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only grantResults[0] is tested; an empty array, as when the request is interrupted,
		// counts as a denial and shows the toast.
		if (PERMISSION_RESULT_BROWSE_CONTACT == requestCode) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				pickContact();
			} else {
				Toast.makeText(
						this,
						Stringer.get("SNACK_BAR_DENY_CONTACT_PERMISSION"),
						Toast.LENGTH_LONG).show();
			}
		}
		
		if (PERMISSION_RESULT_OUTGOING_CALL == requestCode) {
		    // Rebuilds the same permission list as the call button, adding READ_PHONE_STATE on API
		    // 31 and later, so both places test an identical set.
		    ArrayList<String> permissionsArray = new ArrayList<String>(Arrays.asList(callPermissions));

		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissionsArray.add(Manifest.permission.READ_PHONE_STATE);
            }

		    String[] permissions_list = permissionsArray.toArray(new String[0]);

		    // On denial nothing happens here. On success the VoXIP stack is started first, and the
		    // call is placed 500 ms later through a Handler on this thread's looper rather than at
		    // once.
		    if (Permissions.hasPermission(this, permissions_list) && VoXIPAPIProxy.hasRequiredPermissions(this)) {
                VoXIPAPIProxy.getInstance().startVoXIP(null, null);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run()
                    {
                        placeCall();
                    }
                }, 500);
		    }
		}
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled pickers and unknown request codes leave the field and selectedContact
		// unchanged.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case 1:
					// A null lookup still overwrites selectedContact, so the field keeps its old
					// text while no contact is attached.
					selectedContact = ContactLookup.fromPickerIntent(Rates.this, data);
					if (selectedContact != null) {
						destinationNumber.setText(selectedContact.number);
					}
					break;
			}		
		}
	}
	
	private EditText destinationNumber;
	private Button checkButton;
	private ViewGroup ratesLayout;
	private TextView rateText;
	private TextView rateMinuteText;
	private AutoResizeTextView countryText;
	private ImageView countryFlag;
	private ImageButton contactsButton;
	private Button callButton;
	/**
	 * App-wide settings singleton; it supplies the account token passed to each rate check.
	 */
	private AppSettings account;
	
	/**
	 * Base runtime permissions for placing a call; both the call button and the permission
	 * callback append READ_PHONE_STATE on API 31 and later.
	 */
	private String[] callPermissions = {
        Manifest.permission.CALL_PHONE,
        Manifest.permission.RECORD_AUDIO,
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.rates);
		
		TextView headerText = (TextView) findViewById(ViewIds.rates_tv_header);
		headerText.setText(Stringer.get("RATES_HEADER"));
		
		account = AppSettings.getInstance();
			
		destinationNumber = (EditText) findViewById(ViewIds.rates_et_destination_number);
		destinationNumber.setHint(Stringer.get("RATES_DESTINATION_HINT"));

        checkButton = (Button) findViewById(ViewIds.rates_btn_check);
		checkButton.setText(Stringer.get("RATES_BUTTON_CHECK"));		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Each click builds a new RatesTask. Separators are stripped before sending, e.g. "+1
		// (555) 010-0199" becomes "+15550100199". The arguments go in a fixed order: own E.164
		// digits, destination, ISO country name, session id, token.
		checkButton.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {				
				com.solvidor.infrastructure.utils.VAsyncTask<String, Void, Void> getRates = new RatesTask();
				String num = destinationNumber.getText().toString();
				AccountManager accManager = AccountManager.getInstance();
				num = PhoneNumberUtils.stripSeparators(num);
				getRates.executeUsingPool(
						accManager.getMobileNumberE164Digits(),
						num,
						accManager.getMobileIsoCountryName(),
						accManager.getSessionId(),
						account.getAccountToken()
				);		
				inputMethodManager.hideSoftInputFromWindow(destinationNumber.getWindowToken(), 0);
			}
		});
		
		ratesLayout = (ViewGroup) findViewById(ViewIds.rates_layout);
		countryText = (AutoResizeTextView) findViewById(ViewIds.rates_layout_tv_country);
		countryFlag = (ImageView) findViewById(ViewIds.rates_layout_iv_country);
		rateText = (TextView) findViewById(ViewIds.rates_layout_rate);
		rateMinuteText = (TextView) findViewById(ViewIds.rates_layout_rate_minute);
		callButton = (Button) findViewById(ViewIds.rates_btn_call);		
		contactsButton = (ImageButton) findViewById(ViewIds.rates_ib_contacts);		
		callButton.setText(Stringer.get("RATES_BUTTON_CALL"));
		
		// The result panel starts hidden and only becomes visible when a check returns 200.
		ratesLayout.setVisibility(View.GONE);
		destinationNumber.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Checking is enabled only for 10 to 39 characters, counted before separators are
				// stripped: "5550199" (7) stays disabled, while "+1 555 010 0199" (15) enables it.
				if ((s.length() > 9) && (s.length() < 40)) {
					checkButton.setEnabled(true);
				} else {
					checkButton.setEnabled(false);
				}
			}
		});
		
		contactsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When this screen is hosted inside a parent activity, the permission work goes
				// through the parent; otherwise it goes through this activity.
				Activity activity = getParent() == null ? Rates.this : getParent();
				// A hard deny only shows the rationale dialog. Otherwise a true return from
				// requestPermission opens the picker at once, and the browse-contact branch of
				// onRequestPermissionsResult opens it after a later grant.
				if (Permissions.isHardDeny(activity, Manifest.permission.READ_CONTACTS)) {
					showDialog(DIALOG_SNACK_BAR_CONTACT_PERMISSION);
				} else {
					String[] permissions = {
							Manifest.permission.READ_CONTACTS,
							Manifest.permission.WRITE_CONTACTS
					};
										
					if (Permissions.requestPermission(activity, permissions, PERMISSION_RESULT_BROWSE_CONTACT)) {
						pickContact();
					}
				}
			}
		});	

        callButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> permissionsArray = new ArrayList<String>(Arrays.asList(callPermissions));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissionsArray.add(Manifest.permission.READ_PHONE_STATE);
                }

                String[] permissions_list = permissionsArray.toArray(new String[0]);

                // If the permissions are already granted, the call is placed at once. Otherwise
                // the request is issued and, if isHardDeny reports the set as refused, a rationale
                // alert is also shown; after a grant the call is placed from
                // onRequestPermissionsResult.
                if (Permissions.hasPermission(Rates.this, permissions_list)) {
                    placeCall();
                } else {
                    Activity activity = getParent() == null ? Rates.this : getParent();
                    Permissions.requestPermission(activity, permissions_list, PERMISSION_RESULT_OUTGOING_CALL);

                    if (Permissions.isHardDeny(activity, permissions_list)) {
                        Logger.get().debug(ILogger.eTag.ACTIVITIES, "show rationale");

                        new AlertDialog.Builder(Rates.this, UiResourceIds.Material_light_dialog)
                                .setMessage(Stringer.get("OUTGOING_WIFI_CALL_PERMISSION_RATIONALE"))
                                .setPositiveButton(Stringer.get("OK"), null)
                                .show();
                    }
                }
            }
        });

        // No contact is attached until the picker returns one.
        selectedContact = null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only when embedded in a parent: keeps the keyboard hidden on the parent's window when
		// this screen starts.
		if (getParent() != null) {
			getParent().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
	
	/**
	 * Arguments arrive as Object[] and are cast to String[], and the task's result is always null.
	 * State reaches the UI thread through the response, countryName and countryFlagRes fields
	 * instead.
	 */
	private class RatesTask extends com.solvidor.infrastructure.utils.VAsyncTask {
		CallRatesGetResponse response;
		private String countryName;
		private int countryFlagRes;
		
		@Override
		protected Object doInBackground(Object[] arg0) {
			return fetchRates((String[])arg0);
		}

		/**
		 * Runs off the UI thread; the request is built from the first three strings. Country name
		 * and flag are resolved only on a 200 response; if that lookup fails, the failure is
		 * logged and the fields stay null and 0, and the rate is still shown.
		 */
		protected Void fetchRates(String... urls) {
			response = (CallRatesGetResponse) new CallRatesGetRequest(urls[0], urls[1], urls[2]).execute();
			
			if (response.getStatus() == HttpResponseCode.OK_200) {
				try {
					countryName = ProviderHolder.getProvider().getValue(response.getDestIsoCountryCode());
					countryFlagRes = ProviderHolder.getProvider().getFlagResourceId(Rates.this, response.getDestIsoCountryCode());
				} catch (Exception e) {
					Logger.get().info("could not retrieve iso country, Exception[%1$s]", Utils.GetException(e));
				}
			}

			return null;
		}
		
		/**
		 * Runs on the UI thread with response already set. Every branch ends by removing the
		 * progress dialog, which also discards it, so the next onPreExecute builds a fresh one.
		 */
		protected void showResult(Void unused) {
			switch (response.getStatus()) {
				case OK_200:
					ratesLayout.setVisibility(View.VISIBLE);
					countryFlag.setImageResource(countryFlagRes);
					countryText.setText(countryName);
					
					String textRate;
					// With 0.0 as the fallback, an unparsable rate shows as free. For example,
					// "0.000" parses to 0.0 and shows the free label with the minute suffix
					// hidden, while "0.045" gets region-specific currency text plus the per-minute
					// label.
					double rate = StringUtils.tryParseDouble(response.getRate(), 0.0);
					if (rate == 0.0) {
                        textRate = Stringer.get("CURRENCY_FREE");
                    } else {
						// The account's region picks the currency format.
						Region region = RegionManager.getRegion(AccountManager.getInstance().getAccountRegion());

                        switch (region) {
                            case UK:
                                textRate = String.format(Stringer.get("CURRENCY_FORMAT"), CurrencyFormatter.formatUk(rate, 3, 0));
                                break;
                            case CANADA:
                                textRate = String.format(Stringer.get("CURRENCY_FORMAT"), CurrencyFormatter.formatCanada(rate, 3, 0));
                                break;
                            default:
                                textRate = String.format(Stringer.get("CURRENCY_FORMAT"), CurrencyFormatter.formatUs(rate, 3, 0));
                                break;
                        }
					}

					// This is tested separately from the free case: a negative parsed rate gets
					// formatted but shows no per-minute label.
					if (rate > 0.0) {
                        rateMinuteText.setVisibility(View.VISIBLE);
                        rateMinuteText.setText(Stringer.get("CURRENCY_FORMAT_MINUTE"));
                    } else {
                        rateMinuteText.setVisibility(View.GONE);
                    }

					rateText.setText(textRate);
					break;
				// 401 and 404 share one dialog: building it wipes AppSettings, and its button
				// restarts the app.
				case Unauthorized_401:
				case Not_Found_404:
					showDialog(DIALOG_ERROR_404);
					break;
				case Forbidden_403:
					// Only a 403 with HashedEndpointFailure sends the user back to account
					// validation and closes this screen; other 403 responses get a plain error.
					if (response.getCallRatesError() == CallRatesGetResponse.CallRatesError.HashedEndpointFailure) {
						AccountValidation.launch(Rates.this, true, true);
						finish();
					} else {
						showDialog(DIALOG_ERROR);
					}					
					break;
				case Bad_Request_400:
				case Server_Internal_Error_500:
					showDialog(DIALOG_ERROR_GENERAL);
					break;
				default:
					showDialog(DIALOG_ERROR_GENERAL_TITLE);
					break;
			}
			removeDialog(DIALOG_PROGRESS_BAR);			
		}
				
		@Override
		protected void onPreExecute() {
			// Hides any earlier result while the new number is being checked.
			showDialog(DIALOG_PROGRESS_BAR);
			ratesLayout.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Object unused) {
			showResult((Void)unused);
		}
	}

	
	/**
	 * Managed dialog ids, passed to showDialog and handled in onCreateDialog. The
	 * PERMISSION_RESULT values are request codes in a separate numbering, so the value 2 appearing
	 * twice causes no clash.
	 */
	private static final int DIALOG_PROGRESS_BAR = 0;
	private static final int DIALOG_ERROR_404 = 1;	
	private static final int DIALOG_PROGRESS_BAR_CANCELABLE = 2;
	private static final int DIALOG_ERROR_GENERAL_TITLE = 3;
	private static final int DIALOG_ERROR = 4;
	private static final int DIALOG_ERROR_GENERAL = 5;
	private static final int DIALOG_SNACK_BAR_CONTACT_PERMISSION = 6;
	private static final int PERMISSION_RESULT_BROWSE_CONTACT = 2;
    private static final int PERMISSION_RESULT_OUTGOING_CALL = 3;
		
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	CustomAlertDialog customDialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
    	
        switch (id) {
	        // Non-cancelable spinner, so it cannot be dismissed while a check runs; showResult
	        // removes it.
	        case DIALOG_PROGRESS_BAR:
	        	customDialog
	        			.setSpinnerVisible(true)
	        			.setSpinnerImages(
	        					DrawableIds.spinner_1,
	        					DrawableIds.spinner_2)	        			
	        			.setMessage(Stringer.get("LOADING_MESSAGE"))
	        			.setCancelable(false);
	        	dialog = customDialog;
	        	break;
	        case DIALOG_PROGRESS_BAR_CANCELABLE:
	        	customDialog
	        			.setSpinnerVisible(true)
	        			.setSpinnerImages(
	        					DrawableIds.spinner_1,
	        					DrawableIds.spinner_2)
	        			.setMessage(Stringer.get("LOADING_MESSAGE"));
	        	dialog = customDialog;
	        	break;
	        case DIALOG_ERROR_GENERAL_TITLE:
	        	customDialog
	        			.setMessage(Stringer.get("RATES_ERROR_GENERAL"))
	        			.setPositiveButton(Stringer.get("OK"), null);
	        	customDialog.setTitle(Stringer.get("RATES_ERROR_GENERAL_TITLE"));				
	        	dialog = customDialog;
	        	break;	        	
	        case DIALOG_ERROR_404:
        		// Clears all stored settings as soon as this dialog is built, before the user taps
        		// its button.
        		AppSettings.getInstance().clear();
	        	
	        	customDialog.setMessage(Stringer.get("RATES_ERROR_404"))
						.setPositiveButton(Stringer.get("RATES_ERROR_404_ACCEPT"),
								new OnClickListener() {
							@Override
							public void onClick(View v) {
								Main.restartApp(Rates.this);			
							}
						}
				);
	        	dialog = customDialog;
	        	break;
	        case DIALOG_ERROR:
	        	customDialog.setMessage(Stringer.get("RATES_ERROR"))	    	
					.setPositiveButton(Stringer.get("OK"), null);
	        	dialog = customDialog;
	        	break;
	        case DIALOG_ERROR_GENERAL:
	        	customDialog.setMessage(Stringer.get("RATES_ERROR_GENERAL"))
	    	    	.setPositiveButton(Stringer.get("OK"), null);	    		
	        	dialog = customDialog;
	        	break;

            case DIALOG_SNACK_BAR_CONTACT_PERMISSION:
                customDialog.setMessage(Stringer.get("BROWSE_CONTACT_PERMISSION_RATIONALE"))
                        .setPositiveButton(Stringer.get("OK"), null);
                dialog = customDialog;
                break;

	        default:
	        	dialog = customDialog;
		}

        return dialog;
    }
}
