package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;

import app.calls2.AccessNumberManager;
import dialog.CustomAlertDialog;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import settings.AppSettings;

/**
 * AccessNumberOverview ~ this view allows the user to request the access numbers and once they're
 * loaded the {@link AccessNumberListActivity} will pop up.
 */
public class AccessNumberOverview extends Activity implements AccessNumberManager.AccessNumbersListener {

  /**
   * Request codes for the child screens. They must differ so onActivityResult can tell which one
   * returned.
   */
  private static final int OPEN_NUMBERS_LIST = 100;
  private static final int OPEN_SELECTED_NUMBER = 101;

  private AccessNumberManager numberRepository;
  private TextView overviewText;
  private Button nextButton;
  private HttpResponseCode lastError;
  /**
   * Set when the user pressed next before the list arrived. The load callbacks then close the
   * spinner.
   */
  private boolean waitingForCities = false;
  private boolean citiesLoaded = false;
  /**
   * Nothing here clears this after a failure, so every later next press shows the error instead of
   * waiting.
   */
  private boolean hasError = false;


  /**
   * Shows the error dialog matching the last saved HTTP error response.
   */
  private void showErrorDialog() {
     // Called only after onLookupError has set lastError.
     switch(lastError) {
        case Not_Found_404:
           // pop the 404 dialog
           showDialog(1);
           break;
        // A 401 shows dialog 3, which resets the app settings and returns result 2.
        case Unauthorized_401:
           showDialog(3);
           break;
        default:
           // pop general error dialog
           showDialog(2);
           break;
     }
  }

  /**
   * Open {@link com.solvidor.extension.lib.Activities.AccessNumberListActivity} allowing a user
   * to select an access number from predefined list.
   */
  private void openCityList() {
     AccessNumberListActivity.start(this, OPEN_NUMBERS_LIST);
  }

  /**
   * Once the {@link AccessNumberOverview} app receive the result status of {@link AccessNumberListActivity} flow:
   *    result OK - means user has selected valid city from provided list -> continue with {@link AccessNumberSelected}
   *    result Cancel - means something went wrong during fetching cities list -> stay in this activity
   *    result 2 - the token expired during the access number request exchange, so the result
   *       is passed up and the user has to authorize again.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

     // if the user has to authorize again we need to go up
     if (resultCode == 2) {
      // Result 2 means re-authorize. It comes from dialog 3 here or from AccessNumberSelected's
      // reset dialog. It is checked before requestCode so it is passed up from any child.
      setResult(resultCode);
      finish();
      return;
     }

     switch(requestCode) {
        case OPEN_NUMBERS_LIST:
           if (resultCode == Activity.RESULT_OK) {
              String cityName = null;
              cityName = data.getStringExtra(AccessNumberListActivity.SELECTED_CITY_KEY);

              if (cityName != null) {
                 AccessNumberSelected.start(this, cityName, OPEN_SELECTED_NUMBER);
              } else {
                 Logger.get().error("AccessNumberOverview:onActivityResult() - returned from AccessNumberListActivity with invalid city");
              }
           } else {
              Logger.get().error("AccessNumberOverview:onActivityResult() - returned from AccessNumberListActivity with invalid result code");
           }
           break;
        case OPEN_SELECTED_NUMBER:
           // Only RESULT_OK closes this screen. A cancel from the selected screen leaves the user
           // here to try again.
           if (resultCode == Activity.RESULT_OK) {
              setResult(resultCode);
              finish();
           }
           break;
     }
  }

  /**
   * Fetching access number request error handling. We need to provide proper feedback
   * so user can act accordingly.
   */
  @Override
  public void onLookupError(HttpResponseCode error) {
     hasError = true;
     lastError = error;

     // The spinner is dismissed only if the user is waiting on it. The error dialog is shown
     // either way.
     if (waitingForCities) {
        removeDialog(0);
        waitingForCities = false;
     }

     showErrorDialog();
  }

  /**
   * Handle asynchronous response from access number fetching. If the loading dialog appear mean
   * user already touch the {@link AccessNumberOverview#nextButton} and so we need
   * to open to {@link AccessNumberListActivity}.
   */
  @Override
  public void onAccessNumbersLoaded() {
     citiesLoaded = true;

     // If next has not been pressed yet, the load is only recorded. The next press then opens the
     // list at once.
     if (waitingForCities) {
        removeDialog(0);
        waitingForCities = false;

        openCityList();
     }
  }

  /**
   * user request to see access numbers information.
   */
  public static void start(Activity currentActivity, int requestCode) {
     Intent intent = new Intent(currentActivity, AccessNumberOverview.class);
     currentActivity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);

     setContentView(LayoutIds.access_number_overview);
     setTitle(Stringer.get("ACCESS_NUMBER_OVERVIEW_TITLE"));

     numberRepository = AccessNumberManager.getInstance(getApplication());

     overviewText = findViewById(ViewIds.access_number_overview_tv);
     nextButton = findViewById(ViewIds.access_number_overview_btn_next);

     // Loading starts as soon as the screen opens, so the list may be ready before next is
     // pressed. Results arrive through onAccessNumbersLoaded and onLookupError.
     numberRepository.fetchAccessNumbers(this);


     overviewText.setText(Stringer.get("ACCESS_NUMBER_OVERVIEW_HEADER"));
     nextButton.setText(Stringer.get("ACCESS_NUMBER_OVERVIEW_BTN"));

     nextButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
           // if app doesn't have any cities list we should handle this case
           if (!citiesLoaded && numberRepository.getAccessNumberList().isEmpty()) {
              if (hasError) {
                 showErrorDialog();
              } else {
                 waitingForCities = true;
                 showDialog(0);
              }

           // otherwise we just open the {@link AccessNumberListActivity} to show list of cities
           } else {
              openCityList();
           }
        }
     });
  }

  @Override
  protected Dialog onCreateDialog(int id) {
     CustomAlertDialog alertDialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
     // Not cancelable: the spinner closes only through the load callbacks, and the other dialogs
     // only through their buttons.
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
           // Settings are reset when this dialog is first built, before the user presses the
           // button.
           AppSettings.getInstance().reset();
           alertDialog.setMessage(Stringer.get("SPLASH_SCREEN_RESET"))
                      .setPositiveButton(Stringer.get("SPLASH_SCREEN_RESET_ACCEPT"), new View.OnClickListener() {
                         @Override
                         public void onClick(View view) {
                           setResult(2);
                           finish();
                         }
                      })
                      .setTitle(Stringer.get("SPLASH_SCREEN_RESET_TITLE"));
           break;
     }
     return alertDialog;
  }
}
