/*
 * Builds the settings home screen as a ViewFlipper: child 0 is the button list and child 1 a web
 * view for help and contact pages. Buttons go through switchToWindow, which opens another
 * activity, shows one of the numbered dialogs from onCreateDialog, or slides to the web view. The
 * page held in pendingUrl loads only when the slide-in animation ends. The click handlers, the
 * back key and the web view's loading hooks share homeShown and finishing. Subclasses change the
 * URLs and the visible buttons by overriding getContactUsUrl, getHelpUrl and setupButtons.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.Utils;

import settings.AppSettings;
import account.AccountManager;
import app.galvedor.BlockedNumbersManager;
import app.resources.AccessTokenManager;
import app.resources.AnimationResources;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import dialog.CustomAlertDialog;
import dialog.WebLoadingView;
import it.sephiroth.android.library.tooltip.Tooltip;
import preferences.PreferencesProvider;

public class Settings extends Activity {
	/**
	 * True while child 0, the button list, is on screen. switchToWindow acts only in this state,
	 * and the loading hooks read it to tell whether the user has already left the web view.
	 */
	private boolean homeShown = true;
	/**
	 * Set once back has finished the activity, so onLoadingEnded stops calling dismissDialog.
	 */
	private boolean finishing = false;
	private ViewFlipper viewFlipper;
	/**
	 * Child 1 of the flipper, either taken from the layout or created in onCreate.
	 */
	private WebLoadingView webView;

	// Animations
	private Animation rightInAnimation;
	private Animation rightOutAnimation;
	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	private AppSettings appSettings;
	private AccountManager session;
	/**
	 * Kept as a field so onResume can anchor the tooltip to this button.
	 */
	private Button networkButton;

	public static Intent createLaunchIntent(Context ctx) {
		// The concrete activity class is looked up through the SDK object rather than fixed to
		// Settings.
		return new Intent(ctx, MobileExtensionBaseApplication.getSdk(ctx).getActivityClass(Settings.class));
	}

	/**
	 * Shared by most home buttons; the tapped view's id picks the action in switchToWindow.
	 */
	protected View.OnClickListener homeButtonListener = new View.OnClickListener() {
		public void onClick(View view) {
			switchToWindow(view.getId());
		}
	};

	protected View.OnClickListener contactUsListener = new View.OnClickListener() {
		public void onClick(View view) {

			// An empty or null URL means no contact page is configured.
			String url = getContactUsUrl();
			if (StringUtils.isNullOrEmpty(url)) {
				// Use the email instead.
				switchToWindow(view.getId());
				return;
			}

			// Same steps as the FAQ branch: slide the web view in, and let the rightInAnimation
			// listener set in onCreate load pendingUrl when the slide ends.
			viewFlipper.setInAnimation(rightInAnimation);
			viewFlipper.setOutAnimation(leftOutAnimation);
			webView.prepareForLoading();
			homeShown = false;
			viewFlipper.setDisplayedChild(1);
			// Assigned after the flip starts, which is fine because the load happens only in the
			// animation end callback, after this click handler has returned.
			pendingUrl = url;
		}
	};

	/**
	 * Does nothing while the web view is showing, so a second page or dialog cannot be stacked on
	 * top. The animations and prepareForLoading are applied for every button, though only the FAQ
	 * branch flips to the web view.
	 */
	public void switchToWindow(int buttonViewId) {
		Logger.get().info("Settings SwitchToWindow, isHomeShown[%1$s]", homeShown);
		if (homeShown) {
			// Apply Animations
			viewFlipper.setInAnimation(rightInAnimation);
			viewFlipper.setOutAnimation(leftOutAnimation);
			webView.prepareForLoading();
			if (buttonViewId == ViewIds.settings_home_btn_faq) {
				homeShown = false;
				viewFlipper.setDisplayedChild(1);
				pendingUrl = getHelpUrl();
				// With no configured help URL, falls back to the localized
				// SETTINGS_HELP_CENTER_URL string.
				if (StringUtils.isNullOrEmpty(pendingUrl)) {
					String helpUrl = Stringer.get("SETTINGS_HELP_CENTER_URL");
					pendingUrl = helpUrl;
				}
			} else if (buttonViewId == ViewIds.settings_home_btn_tell_friends) {
				// Dialog 1 offers SMS or email, and each choice passes through its own
				// carrier-charges dialog before anything is sent.
				showDialog(1);
			} else if (buttonViewId == ViewIds.settings_home_btn_manage_account) {
				Intent intent = new Intent(this, ManageHomeAccountActivity.class);
				startActivity(intent);
			} else if (buttonViewId == ViewIds.settings_home_btn_sms) {
				Intent intent = new Intent(this, Settings_Preferences_SMS.class);
				startActivity(intent);
			} else if (buttonViewId == ViewIds.settings_home_btn_network) {
				Intent intent = new Intent(this, MobileExtensionBaseApplication.getSdk(this).getActivityClass(CallSettingsActivity.class));
				startActivity(intent);
			} else if (buttonViewId == ViewIds.settings_home_btn_legal) {
				LegalInformation.start(this);
			} else if (buttonViewId == ViewIds.settings_home_btn_tour) {
				Tour.launch(this, false);
			} else if (buttonViewId == ViewIds.settings_home_btn_contact_us) {
				// Reached from contactUsListener only when no contact URL is configured. Dialog 4
				// leads to the email chooser from createContactUsIntent.
				showDialog(4);
			} else if (buttonViewId == ViewIds.settings_home_btn_access_number) {
				Intent launchLocalAccessNumber = new Intent(this, LocalAccessNumber.class);
				startActivity(launchLocalAccessNumber);
			} else if (buttonViewId == ViewIds.settings_home_btn_qa) {
				// onActivityResult reacts to request code 1, the same number passed here.
				QABuildInfoActivity.start(this, 1);
			} else if (buttonViewId == ViewIds.settings_btn_rates) {
				Rates.launchForResult(this,0);
			}

		}
	}


	/**
	 * Static, so it can be used without a Settings instance. The body format receives a newline,
	 * the Solvidor number and the mobile number, in that order, so the string resource must consume them
	 * in that order.
	 */
	public static Intent createContactUsIntent() {
		AccountManager session = AccountManager.getInstance();

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Stringer.get("MAIN_CONTACT_US_SUBJECT"));
		String solvidorNumber = session.getSolvidorNumber();
		String mobileNumber = session.getMobileNumberE164Digits();
		final String details = String.format(Stringer.get("MAIN_CONTACT_US_BODY"), '\n' , solvidorNumber , mobileNumber);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, details);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {Stringer.get("MAIN_CONTACT_US_ADDRESS")});
		// The new-task flag is set on the inner email intent, not on the chooser returned below.
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The caller receives the chooser, so the user picks the mail app; subject, body and
		// recipient ride along on the wrapped intent.
		return Intent.createChooser(emailIntent, Stringer.get("MAIN_CONTACT_US_TITLE"));
	}


	/**
	 * A Spanish locale reads the _ES key and every other language reads the plain key. An unset
	 * key yields an empty string, which makes contactUsListener fall back to email.
	 */
	public String getContactUsUrl() {
		if (Utils.getLanguage() == Utils.eLocale.Spanish) {
			String url = PreferencesProvider.getInstance().values().getString("CONTACT_US_URL_US_ES", "");
			return url;
		} else {
			String url = PreferencesProvider.getInstance().values().getString("CONTACT_US_URL_US", "");
			return url;
		}
	}

	/**
	 * Same locale rule as getContactUsUrl. An empty result makes the FAQ branch use the localized
	 * help string instead.
	 */
	public String getHelpUrl() {
		if (Utils.getLanguage() == Utils.eLocale.Spanish) {
			String url = PreferencesProvider.getInstance().values().getString("HELP_URL_US_ES", "");
			return url;
		} else {
			String url = PreferencesProvider.getInstance().values().getString("HELP_URL_US", "");
			return url;
		}
	}

	/**
	 * Dialog 2 is the SMS carrier-charges notice; its accept button runs sendSmsListener.
	 */
	private View.OnClickListener smsChargesListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(2);
		}
	};

	/**
	 * Dialog 3 is the email carrier-charges notice; its accept button runs sendEmailListener.
	 */
	protected View.OnClickListener emailChargesListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(3);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 for request 1 ends the whole app through Main.finishApp. Any other result
		// leaves settings open.
		if (requestCode == 1 && resultCode == 2) {
			Main.finishApp(this);
		}
	}

	@Override
	public void onBackPressed() {
		Logger.get().info("Settings onBackPressed, isHomeShown[%1$s]", homeShown);
		// With the web view showing, back slides to the button list with the reverse animations
		// instead of leaving.
		if (!homeShown) {
			homeShown = true;
			Logger.get().info("Settings onBackPressed, isHomeShown set to True");
			viewFlipper.setInAnimation(leftInAnimation);
			viewFlipper.setOutAnimation(rightOutAnimation);
			viewFlipper.setDisplayedChild(0);
			Logger.get().info("Settings onBackPressed, setDisplayedChild to Settings");
		} else {
			finish();
			// Marked after finish, so a load that ends later skips dismissDialog on the closing
			// activity.
			finishing = true;
		}
		// Called in both branches, so the web view hears about every back press.
		webView.handleBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams
				.FLAG_HARDWARE_ACCELERATED);
		setContentView(LayoutIds.settings);
		appSettings = AppSettings.getInstance();
		session = AccountManager.getInstance();
		// Buttons are wired before the flipper is looked up, and a subclass's override of
		// setupButtons runs here too.
		setupButtons();
		viewFlipper = (ViewFlipper) findViewById(ViewIds.settings_view_flipper);


		// If the layout already holds two children, its second child is used as the web view, and
		// the loading hooks below do not apply to it.
		if (viewFlipper.getChildCount() == 2) {

			webView = (WebLoadingView) viewFlipper.getChildAt(1);
		} else {
			webView = new WebLoadingView(getApplicationContext(), false, Stringer.get("CMS_FAILED_LOADING")) {
				@Override
				public void onLoadingFailed() {
				}

				@Override
				public void onLoadingStarted() {
					// Shows the loading dialog only while the user is on the web view.
					if (!homeShown) {
						showDialog(0);
					}
				}

				@Override
				public void onLoadingEnded() {
					Logger.get().info("Settings onLoadingEnded, isHomeShown[%1$s]", homeShown);
					// The user went back before the page finished, so the web view that kept
					// loading behind the list is hidden.
					if (homeShown) {
						Settings.this.webView.setVisibility(View.INVISIBLE);
						Logger.get().info("Settings onLoadingEnded, setting Invisible");
					}
					// Skipped after back has finished the activity.
					if (!finishing) {
						dismissDialog(0);
						Logger.get().info("Settings onLoadingEnded, dissmissed dialog");
					}
					Logger.get().info("Settings onLoadingEnded, is visible[%1$s]", (Settings.this.webView.getVisibility() == View.VISIBLE));
				}
			};
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			webView.setLayoutParams(layoutParams);
			// A fully transparent ARGB value, so the flipper's background shows through.
			webView.setBackgroundColor(0x00000000);
			// Index 1 makes it the child that setDisplayedChild(1) brings up.
			viewFlipper.addView(webView, 1);
			finishing = false;
		}
		rightInAnimation = AnimationUtils.loadAnimation(this, AnimationResources.right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(this, AnimationResources.right_out);
		leftInAnimation = AnimationUtils.loadAnimation(this, AnimationResources.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, AnimationResources.left_out);

		// Only the slide-in animation starts a load, so the page is requested once the web view is
		// fully in place. The homeShown check drops the load if the user went back during the
		// slide.
		rightInAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (!homeShown) {
					Logger.get().error("Settings loading url[%1$s]", pendingUrl);
					webView.loadPage(pendingUrl);
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 0 loading spinner, 1 tell-friends choice, 2 and 3 the SMS and email charge
		// notices, 4 the contact-us notice. Any other id gets an empty dialog.
		CustomAlertDialog diag = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
		switch (id) {
			case 0:
				diag.setSpinnerVisible(true).setSpinnerImages(DrawableIds.spinner_1, DrawableIds.spinner_2).setMessage(Stringer.get("LOADING_MESSAGE"));
				// Cancelling the spinner acts like the back key and leaves the web view.
				diag.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						onBackPressed();
					}
				});
				break;
			case 1:
				diag.setMessage(Stringer.get("MAIN_DIALOG_TELL_FRIENDS"))
					.setNeutralButtonWithBackground(Stringer.get("MAIN_DIALOG_TELL_FRIENDS_BUTTON_TEXT"), smsChargesListener, DrawableIds.solvidor_button_blue)
					.setNegativeButtonWithBackground(Stringer.get("MAIN_DIALOG_TELL_FRIENDS_BUTTON_EMAIL"), emailChargesListener, DrawableIds.solvidor_button_blue)
					.setPositiveButtonWithBackground(Stringer.get("CANCEL"), null, DrawableIds.solvidor_button_grey).setVertical(true);
				break;
			case 2:
				diag.setMessage(Stringer.get("MAIN_SUPPORT_CARRIER_CHARGES_SMS")).setPositiveButtonWithBackground(Stringer.get("MAIN_SUPPORT_CARRIER_CHARGES_SMS_ACCEPT"), sendSmsListener, DrawableIds.solvidor_button_blue);
				break;
			case 3:
				diag.setMessage(Stringer.get("MAIN_SUPPORT_CARRIER_CHARGES_EMAIL")).setPositiveButtonWithBackground(Stringer.get("MAIN_SUPPORT_CARRIER_CHARGES_EMAIL_ACCEPT"), sendEmailListener, DrawableIds.solvidor_button_blue);
				break;
			case 4:
				diag.setMessage(Stringer.get("MAIN_SUPPORT_CARRIER_CHARGES_CONTACT_US")).setPositiveButtonWithBackground(Stringer.get("MAIN_SUPPORT_CARRIER_CHARGES_CONTACT_US_ACCEPT"), contactUsEmailListener, DrawableIds.solvidor_button_blue);
				break;
			default:
				break;
		}
		return diag;
	}

	/**
	 * Opens the SMS app with no recipient and the app link formatted into the body, in a new task.
	 */
	private View.OnClickListener sendSmsListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.setData(Uri.parse("sms:"));
			String msg = String.format(Stringer.get("MAIN_TELL_FRIENDS_SMS_BODY"), Stringer.get("APPLICATION_LINK"));
			smsIntent.putExtra("sms_body", msg);
			smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Settings.this.startActivity(smsIntent);
		}
	};

	/**
	 * Builds a share chooser with the app link formatted into the body. Unlike
	 * createContactUsIntent, no recipient address is set.
	 */
	private View.OnClickListener sendEmailListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			String details = String.format(Stringer.get("MAIN_TELL_FRIENDS_EMAIL_BODY"), Stringer.get("APPLICATION_LINK"));
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Stringer.get("MAIN_TELL_FRIENDS_EMAIL_SUBJECT"));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, details);
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Settings.this.startActivity(Intent.createChooser(emailIntent, Stringer.get("MAIN_TELL_FRIENDS_TITLE")));
		}
	};

	/**
	 * Dialog 4's accept button opens the email chooser from createContactUsIntent.
	 */
	private View.OnClickListener contactUsEmailListener = new View.OnClickListener() {
		public void onClick(View v) {
			final Intent intent = Settings.createContactUsIntent();
			startActivity(intent);
		}
	};

	/**
	 * Static, so one value is shared by every Settings instance, including the region subclasses.
	 */
	private static String pendingUrl;

	@Override
	protected void onResume() {
		super.onResume();
		// getPreferences is keyed by the activity class, so each subclass keeps its own last-shown
		// version.
		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		final TabActivity parent = (TabActivity) this.getParent();
		// The tooltip appears at most once per app version. It needs the feature to be allowed, a
		// tab host parent, and a stored version name that differs from the current one; the first
		// run's empty default always differs.
		if(BlockedNumbersManager.getInstance().isFeatureAllowed() && parent != null && !StringUtils.stringsEqual(prefs.getString("whats_new_last_ver_name", ""), AppSettings.getInstance().getVersionName())){
			// Deferred by 300 ms; the button's on-screen rectangle is read inside the delayed run,
			// not now.
			networkButton.postDelayed(new Runnable() {
				public void run() {

					Rect r = new Rect();
					networkButton.getGlobalVisibleRect(r);


					// Stored before showing, so later resumes with the same version skip the
					// tooltip.
					prefs.edit().putString("whats_new_last_ver_name", AppSettings.getInstance().getVersionName()).apply();


					// The anchor x is a quarter of the button's width from its left edge, and y is
					// its vertical centre minus the tab bar height. Left 40, width 400, centre 900
					// and a 120-high tab bar give (140, 780). The max width is 7/8 of the button
					// in integer math, 350 for 400.
					Tooltip.make(Settings.this, new Tooltip.Builder(101)
					        .anchor(new Point(r.left + r.width()/4, r.centerY() - parent.getTabWidget().getHeight()), Tooltip.Gravity.BOTTOM)
					        .closePolicy(new Tooltip.ClosePolicy()
					                .insidePolicy(true, false)
					                .outsidePolicy(true, true), 0)
					        .text(Stringer.get("CALL_TURN_AROUND_SETTINGS_TOOLTIP"))
					        .withStyleId(UiResourceIds.blueToolTip)
					        .withArrow(true)
					        .maxWidth(networkButton.getWidth() * 7/8)
					        .withOverlay(false).build()).show();
				}
			}, 300);
		}

	}

	/**
	 * Wires each home button to its listener and localized label. Overrides call this first and
	 * then change visibility.
	 */
	protected void setupButtons() {
		Button buttonFaq = (Button) findViewById(ViewIds.settings_home_btn_faq);
		Button buttonManageAccount = (Button) findViewById(ViewIds.settings_home_btn_manage_account);
		Button buttonContactUs = (Button) findViewById(ViewIds.settings_home_btn_contact_us);
		Button buttonLegal = (Button) findViewById(ViewIds.settings_home_btn_legal);
		Button buttonTellFriends = (Button) findViewById(ViewIds.settings_home_btn_tell_friends);
		Button buttonSms = (Button) findViewById(ViewIds.settings_home_btn_sms);
		Button buttonTour = (Button) findViewById(ViewIds.settings_home_btn_tour);
		networkButton = (Button) findViewById(ViewIds.settings_home_btn_network);
		Button buttonQa = (Button) findViewById(ViewIds.settings_home_btn_qa);
		Button buttonRates = (Button) findViewById(ViewIds.settings_btn_rates);

		buttonFaq.setOnClickListener(homeButtonListener);
		buttonFaq.setText(Stringer.get("SETTINGS_BUTTON_FAQ"));

		buttonManageAccount.setOnClickListener(homeButtonListener);
		buttonManageAccount.setText(Stringer.get("SETTINGS_BUTTON_MANAGE_ACCOUNT"));

		buttonContactUs.setOnClickListener(contactUsListener);
		buttonContactUs.setText(Stringer.get("SETTINGS_BUTTON_CONTACT_US"));

		buttonLegal.setOnClickListener(homeButtonListener);
		buttonLegal.setText(Stringer.get("SETTINGS_BUTTON_LEGAL_INFORMATION"));

		buttonTour.setOnClickListener(homeButtonListener);
		buttonTour.setText(Stringer.get("SETTINGS_BUTTON_TOUR"));

		buttonSms.setOnClickListener(homeButtonListener);
		buttonSms.setText(Stringer.get("ACCOUNT_SETTINGS_PERMISSIONS"));

		networkButton.setOnClickListener(homeButtonListener);
		networkButton.setText(Stringer.get("ACCOUNT_SETTINGS_NETWORK_PREF"));

		buttonTellFriends.setOnClickListener(homeButtonListener);
		buttonTellFriends.setText(Stringer.get("SETTINGS_BUTTON_TELL_FRIENDS"));
		// The QA button gets a listener but no label from Stringer.
		buttonQa.setOnClickListener(homeButtonListener);

		buttonRates.setText(Stringer.get("MAIN_TAB_RATES"));
		buttonRates.setOnClickListener(homeButtonListener);

		// The rates button and its separator appear only when auto-login is enabled.
		int visibility = AccessTokenManager.isAutoLoginEnabled() ? View.VISIBLE
			: View.GONE;
		buttonRates.setVisibility(visibility);
		findViewById(ViewIds.settings_btn_rates_separator).setVisibility(visibility);
	}

}
