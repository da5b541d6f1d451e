/*
 * Shows the access number and city stored for a city name passed in the launching intent, and
 * reports RESULT_OK to its caller when the user presses next. start puts the name under the shared
 * SELECTED_CITY_KEY and launches the screen for a result. onCreate reads that extra back, looks
 * the entry up through the AccessNumberManager singleton and fills the labels with localized
 * strings. The checkbox writes its state into AppSettings on each tap, and dialog id 0 is the
 * error dialog whose OK button closes the screen.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.Logger;

import app.calls2.AccessNumberManager;
import app.voice.api.CaAccessNumberGetResponse;
import dialog.CustomAlertDialog;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import settings.AppSettings;

/**
 * This activity triggered by {@link com.solvidor.extension.lib.Activities.AccessNumberSelected} and
 * it reflects the state of the application in case we can offer calls with the selected city.
 */
public class AccessNumberConfirmation extends Activity {

   /**
    * Taken from the application-wide AccessNumberManager in onCreate; the lookup by city name goes
    * through it.
    */
   private AccessNumberManager numberRepository;
   private TextView headerText;
   private TextView numberText;
   private TextView cityText;
   private TextView descriptionText;
   private CheckBox promptCheckBox;
   private TextView promptText;
   private Button nextButton;
   private String cityName;

   /**
    * Package-private entry found for cityName; its primary number and city fill the two labels.
    */
   CaAccessNumberGetResponse.CaAccessNumberInfo accessNumber;


   /**
    * The city travels under AccessNumberListActivity.SELECTED_CITY_KEY, the same key onCreate
    * reads. AccessNumberSelected calls this with request code 2 and finishes itself with RESULT_OK
    * when this screen returns RESULT_OK.
    */
   public static void start(Activity currentActivity, String selectedCity, int requestCode) {
      Intent intent = new Intent(currentActivity, AccessNumberConfirmation.class);
      intent.putExtra(AccessNumberListActivity.SELECTED_CITY_KEY, selectedCity);
      currentActivity.startActivityForResult(intent, requestCode);
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(LayoutIds.access_number_confirmation);
      setTitle(Stringer.get("ACCESS_NUMBER_CONFIRMATION_TITLE"));

      numberRepository = AccessNumberManager.getInstance(getApplication());

      headerText = findViewById(ViewIds.access_number_confirmation_header_tv);
      numberText = findViewById(ViewIds.access_number_confirmation_number_tv);
      cityText = findViewById(ViewIds.access_number_confirmation_city_tv);
      descriptionText = findViewById(ViewIds.access_number_confirmation_description_tv);
      promptCheckBox = findViewById(ViewIds.access_number_prompt_cb);
      promptText = findViewById(ViewIds.access_number_confirmation_prompt_tv);
      nextButton = findViewById(ViewIds.access_number_confirmation_next_btn);

      cityName = getIntent().getStringExtra(AccessNumberListActivity.SELECTED_CITY_KEY);

      // A missing city opens dialog 0 from onCreateDialog, whose OK button finishes this screen.
      if (cityName == null) {
         showDialog(0);
         Logger.get().error("startAccessNumberConfirmation:onCreate() - selected city is null");
      }

      accessNumber = numberRepository.getAccessNumber(cityName);

      headerText.setText(Stringer.get("ACCESS_NUMBER_CONFIRMATION_HEADER"));
      numberText.setText(accessNumber.getPrimaryNumber());
      cityText.setText(accessNumber.getCity());
      descriptionText.setText(Stringer.get("ACCESS_NUMBER_CONFIRMATION_DESCRIPTION"));
      promptText.setText(Stringer.get("ACCESS_NUMBER_CONFIRMATION_PROMPT"));
      nextButton.setText(Stringer.get("ACCESS_NUMBER_CONFIRMATION_BTN"));

      // Only RESULT_OK is returned, with no data, because the caller already holds the city it
      // passed in.
      nextButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            setResult(RESULT_OK);
            finish();
         }
      });

      // This runs on each user tap, after the box has toggled, so isChecked gives the new state
      // that is saved.
      promptCheckBox.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            boolean state = ((CheckBox) view).isChecked();
            AppSettings.getInstance().setAccessNumberPromptChecked(state);
         }
      });
   }

   /**
    * Android builds each id once on the first showDialog and reuses it later. Only id 0 gets a
    * message and a button; any other id returns a bare dialog.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      CustomAlertDialog alertDialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);

      switch(id) {
         case 0:
            alertDialog.setMessage(Stringer.get("ACCESS_NUMBER_GENERAL_ERROR"))
                       .setPositiveButton(Stringer.get("OK"),
                          new View.OnClickListener() {
                             @Override
                             public void onClick(View view) {
                                finish();
                             }
                          }
                       );
            break;
      }
      return alertDialog;
   }
}
