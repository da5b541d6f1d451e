/*
 * Lets the user pick a city from the access-number list held by AccessNumberManager and returns
 * the chosen name under SELECTED_CITY_KEY with RESULT_OK. onCreate checks the list first: when it
 * is empty, the result is set to RESULT_CANCELED and dialog 0 is shown, and pressing OK there
 * finishes the screen. setupCitiesList then builds the private CityAdapter over the same list, and
 * setupSearch wires the text field to the adapter's filter, so each change to the text narrows the
 * rows. A tapped row's city name is read back from its text view.
 */
package com.solvidor.extension.lib.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.Logger;

import java.util.HashMap;
import java.util.List;

import app.calls2.AccessNumberManager;
import app.voice.api.CaAccessNumberGetResponse.CaAccessNumberInfo;
import dialog.CustomAlertDialog;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;

public class AccessNumberListActivity extends Activity {

  private AccessNumberManager numberRepository;
  private ListView citiesListView;
  private EditText searchInput;
  private CityAdapter cityAdapter;

  /**
   * Package-private key shared by this list, AccessNumberOverview, AccessNumberSelected and
   * AccessNumberConfirmation; it carries both the returned city and the city handed to their start
   * methods.
   */
  static final String SELECTED_CITY_KEY = "selectedCity";

  private void setupCitiesList() {

    citiesListView = findViewById(ViewIds.access_number_list_cities_list_view);
    List<CaAccessNumberInfo> cities = numberRepository.getAccessNumberList();
    cityAdapter = new CityAdapter(this, LayoutIds.cities_list_item, cities);

    citiesListView.setAdapter(cityAdapter);
    citiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        String cityName;
        Intent returnIntent = new Intent();
        // The name comes from the row's displayed text, which getView set from getCity(). Callers
        // pass that same string back to getAccessNumber.
        TextView tv = view.findViewById(ViewIds.cities_list_item_text);
        cityName = tv.getText().toString();
        returnIntent.putExtra(SELECTED_CITY_KEY, cityName);
        setResult(RESULT_OK, returnIntent);
        finish();
      }
    });
  }

  private void setupSearch() {
    searchInput = findViewById(ViewIds.inputSearch);
    searchInput.setHint(Stringer.get("ACCESS_NUMBER_LIST_SEARCH"));

    searchInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
        // ArrayAdapter's default filter matches the typed text against each item's toString(), so
        // what is kept depends on that method. The shown items are replaced once filtering
        // completes.
        cityAdapter.getFilter().filter(cs);
      }

      @Override
      public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {}

      @Override
      public void afterTextChanged(Editable arg0) {}
    });
  }

  /**
   * The caller receives RESULT_OK with the city extra, or RESULT_CANCELED when the list was empty.
   */
  public static void start(Activity currentActivity, int requestCode) {
    Intent intent = new Intent(currentActivity, AccessNumberListActivity.class);
    currentActivity.startActivityForResult(intent, requestCode);
  }

  private class CityAdapter extends ArrayAdapter<CaAccessNumberInfo> {

    /**
     * Maps each item to its index in the list given to the constructor; if the list holds two
     * equal items, only the later index is kept.
     */
    @SuppressLint("UseSparseArrays")
    HashMap<CaAccessNumberInfo, Integer> positions = new HashMap<CaAccessNumberInfo, Integer>();

    public CityAdapter(Context context, int textViewResourceId, List<CaAccessNumberInfo> objects) {
      super(context, textViewResourceId, objects);

      for (int i = 0; i < objects.size(); i++) {
        positions.put(objects.get(i), i);
      }
    }

    /**
     * Returns the item's index in the full list rather than its current position, so ids survive
     * filtering. For example, items A, B and C filtered down to C give position 0 the id 2.
     */
    @Override
    public long getItemId(int position) {
      CaAccessNumberInfo item = getItem(position);
      return positions.get(item);
    }

    /**
     * True matches getItemId, whose ids come from the fixed positions map and not from positions
     * that shift.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Reuses convertView when the list supplies one and inflates cities_list_item only for new
     * rows; each row shows the city name.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      CaAccessNumberInfo city = getItem(position);

      if (view == null) {
        LayoutInflater frozenView = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = frozenView.inflate(LayoutIds.cities_list_item, null);
      }

      if (city != null) {
        TextView text = view.findViewById(ViewIds.cities_list_item_text);

        if (text != null) {
          text.setText(city.getCity());
        }
      }
      return view;
    }
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(LayoutIds.access_number_list_activity);
    numberRepository = AccessNumberManager.getInstance(getApplication());

    setTitle(Stringer.get("ACCESS_NUMBER_LIST_TITLE"));

    // RESULT_CANCELED is set before the dialog appears, so that is the result the caller sees when
    // OK finishes the screen. Setup below still runs with the empty list.
    if (numberRepository.getAccessNumberList().isEmpty()) {
      Logger.get().error("AccessNumberSelected:onCreate() - access numbers list is empty");
      Intent returnIntent = new Intent();
      setResult(RESULT_CANCELED, returnIntent);
      showDialog(0);
    }

    setupCitiesList();
    setupSearch();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    CustomAlertDialog alertDialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);

    switch(id) {
       case 0:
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
    }
    return alertDialog;
  }
}
