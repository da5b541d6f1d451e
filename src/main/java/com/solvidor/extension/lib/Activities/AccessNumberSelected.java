/*
 * Shows the access number of the city passed in, lets the user pick another city, and on next asks
 * AccessNumberManager to make that city the selection. Tapping the details area opens
 * AccessNumberListActivity with request code 1, and a returned city replaces selectedCity and the
 * labels. Next shows spinner dialog 0 and calls setAccessNumber with this activity as the
 * SetAccessNumberListener. onSuccess marks the account registered and opens
 * AccessNumberConfirmation with request code 2, while onLookupFailed maps the HTTP error to a
 * dialog. When the confirmation returns RESULT_OK, this screen passes RESULT_OK up and finishes.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;

import account.AccountManager;
import app.calls2.AccessNumberManager;
import app.voice.api.CaAccessNumberGetResponse.CaAccessNumberInfo;
import dialog.CustomAlertDialog;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import settings.AppSettings;

/**
 * This activity is shown after {@link AccessNumberOverview} which it provide the information
 * about the selected access number (city number). The function
 * {@link AccessNumberManager.SetAccessNumberListener#onSuccess()} continues once the selection is set.
 */
public class AccessNumberSelected extends Activity implements AccessNumberManager.SetAccessNumberListener {

  private AccessNumberManager numberRepository;
  private TextView headerText;
  private Button nextButton;
  private LinearLayout detailsLayout;
  private TextView cityText;
  private TextView numberText;
  /**
   * Set from the intent in onCreate and replaced when the list returns a city. It is sent on next
   * and handed to the confirmation screen.
   */
  private String selectedCity;


  /**
   * AccessNumberOverview launches this with OPEN_SELECTED_NUMBER and finishes itself when
   * RESULT_OK comes back.
   */
  public static void start(Activity currentActivity, String selectedCity, int requestCode) {
     Intent intent = new Intent(currentActivity, AccessNumberSelected.class);
     intent.putExtra(AccessNumberListActivity.SELECTED_CITY_KEY, selectedCity);
     currentActivity.startActivityForResult(intent, requestCode);
  }

  /**
   * We have received a response from our request to set the selected city; continue with
   * {@link AccessNumberConfirmation}.
   */
  @Override
  public void onSuccess() {
    // removeDialog also discards the cached spinner, so the next showDialog(0) builds a fresh one.
    removeDialog(0);
    AccountManager.getInstance().setRegistered(true);

    // Request code 2 is matched by case 2 in onActivityResult.
    AccessNumberConfirmation.start(this, selectedCity, 2);
  }

  @Override
  public void onLookupFailed(HttpResponseCode error) {
     removeDialog(0);

     switch(error) {
        case Not_Found_404:
           showDialog(1);
           break;
        case Unauthorized_401:
           showDialog(4);
           break;
        default:
           showDialog(2);
           break;
     }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

     // Code 1 is the city list opened from the details area; code 2 is the confirmation opened by
     // onSuccess.
     switch(requestCode) {
        case 1:
           if (resultCode == Activity.RESULT_OK) {
              String cityName = null;
              cityName = data.getStringExtra(AccessNumberListActivity.SELECTED_CITY_KEY);

              if (cityName != null) {
                 // selectedCity changes even if no entry is found; the labels change only when one
                 // exists.
                 selectedCity = cityName;
                 CaAccessNumberInfo info = numberRepository.getAccessNumber(cityName);

                 if (info != null) {
                    cityText.setText(info.getCity());
                    numberText.setText(info.getPrimaryNumber());
                 }

              } else {
                 Logger.get().error("AccessNumberSelected:onActivityResult() - returned from AccessNumberListActivity with invalid city");
              }
           } else {
              Logger.get().error("AccessNumberSelected:onActivityResult() - returned from AccessNumberListActivity with invalid result code");
           }
           break;
        case 2:
           // Any other result, such as going back from the confirmation, leaves this screen open
           // so the user can choose again.
           if (resultCode == Activity.RESULT_OK) {
              setResult(resultCode);
              finish();
           }
           break;
     }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);

     setContentView(LayoutIds.access_number_selected);
     setTitle(Stringer.get("ACCESS_NUMBER_SELECTED_TITLE"));

     numberRepository = AccessNumberManager.getInstance(getApplication());

     headerText = findViewById(ViewIds.access_number_selected_tv);
     nextButton = findViewById(ViewIds.access_number_selected_btn_next);
     numberText = findViewById(ViewIds.access_number_selected_number_tv);
     cityText = findViewById(ViewIds.access_number_selected_city_tv);
     detailsLayout = findViewById(ViewIds.access_number_selected_details_layout);

     // Dialog 3 closes the screen on OK. Setup below still runs behind it.
     if (numberRepository.getAccessNumberList().isEmpty()) {
        Logger.get().error("AccessNumberSelected:onCreate() - access numbers list is empty");
        showDialog(3);
     }

     selectedCity = getIntent().getStringExtra(AccessNumberListActivity.SELECTED_CITY_KEY);
     // The lookup may return null; the labels are then left as the layout defines them.
     CaAccessNumberInfo info = numberRepository.getAccessNumber(selectedCity);

     headerText.setText(Stringer.get("ACCESS_NUMBER_SELECTED_HEADER"));
     if (info != null) {
        cityText.setText(info.getCity());
        numberText.setText(info.getPrimaryNumber());
     }
     nextButton.setText(Stringer.get("ACCESS_NUMBER_SELECTED_BTN"));

     nextButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
           // The spinner stays up until onSuccess or onLookupFailed removes it.
           showDialog(0);

           // The spinner stays up until onSuccess or onLookupFailed removes it.
           numberRepository.setAccessNumber(selectedCity, AccessNumberSelected.this);
        }
     });

     detailsLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
           AccessNumberListActivity.start(AccessNumberSelected.this, 1);
        }
     });
  }

  @Override
  protected Dialog onCreateDialog(int id) {
     // Every dialog here is non-cancelable, so the spinner goes away only through removeDialog in
     // the listener callbacks.
     CustomAlertDialog alertDialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
     alertDialog.setCancelable(false);

     switch(id) {
        case 0:
           alertDialog.setSpinnerVisible(true)
                      .setSpinnerImages(DrawableIds.spinner_1, DrawableIds.spinner_2)
                      .setMessage(Stringer.get("LOADING_MESSAGE"))
                      .setCancelable(false);
           break;
        case 1:
           alertDialog.setMessage(Stringer.get("ACCESS_NUMBER_NETWORK_ERROR"))
                      .setPositiveButton(Stringer.get("OK"), null);
           break;
        case 2:
           alertDialog.setMessage(Stringer.get("ACCESS_NUMBER_GENERAL_ERROR"))
                      .setPositiveButton(Stringer.get("OK"), null);
           break;
        case 3:
           alertDialog.setMessage(Stringer.get("ACCESS_NUMBER_NO_CITIES_ERROR"))
                       .setPositiveButton(Stringer.get("OK"),
                          new View.OnClickListener() {
                             @Override
                             public void onClick(View view) {
                                finish();
                             }
                          }
                       );
           break;
        case 4:
           // The reset runs when the dialog is first built, that is, as soon as the 401 dialog is
           // shown, not when the user accepts it.
           AppSettings.getInstance().reset();
           alertDialog.setMessage(Stringer.get("SPLASH_SCREEN_RESET"))
                       .setPositiveButton(Stringer.get("SPLASH_SCREEN_RESET_ACCEPT"),
                          new View.OnClickListener() {
                             @Override
                             public void onClick(View view) {
                                setResult(2);
                                finish();
                             }
                          }
                       )
                      .setTitle(Stringer.get("SPLASH_SCREEN_RESET_TITLE"));
           break;
     }
     return alertDialog;
  }
}
