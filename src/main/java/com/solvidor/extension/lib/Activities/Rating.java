/*
 * Shows a rate-the-app prompt as a non-cancelable dialog as soon as the activity is created.
 * Whichever of its three buttons is tapped ends the activity. Accept and deny both clear the
 * should-show-rating setting; remind-later only finishes and leaves the setting as it was. Accept
 * also opens the app's store page.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.solvidor.infrastructure.i18n.IVStringTable;
import com.solvidor.infrastructure.i18n.Stringer;

import dialog.CustomAlertDialog;
import app.resources.DrawableIds;
import app.resources.UiResourceIds;
import settings.AppSettings;

public class Rating extends Activity {
	private IVStringTable stringTable;
	private AppSettings account;

	/**
	 * NEW_TASK lets any Context, not only an Activity, start the prompt; EXCLUDE_FROM_RECENTS
	 * keeps it out of the recents list.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, Rating.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		
		context.startActivity(intent);
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stringTable = Stringer.get();
		account = AppSettings.getInstance();

		setTitle(stringTable.getString("RATING_TITLE"));
				
		showDialog(DIALOG_RATING);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops both references once the activity is destroyed.
		stringTable = null;
		account = null;
	}
	
	private static final int DIALOG_RATING = 1;
	
    @Override
    protected Dialog onCreateDialog(int id) {
    	CustomAlertDialog customDialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);    	    	
        
        switch (id) {
	    	case DIALOG_RATING: {
	    		customDialog.setMessage(stringTable.getString("RATING_RATE_US_TEXT"))
	    			.setNeutralButtonWithBackground(stringTable.getString("RATING_DIALOG_ACCEPT"),
	    					new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The setting is cleared before the store is opened, so the
									// prompt counts as answered even if no store app exists.
									// finish only schedules the close, so the store intent below
									// is still started.
									account.setShouldShowRating(false);
									finish();
									Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app"));
									market.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
									try {
										startActivity(market);
									} catch (ActivityNotFoundException e) {
										// No app on the device handles the store link.
									}
								}
							},
							DrawableIds.solvidor_button_orange
					)
	    			.setNegativeButton(stringTable.getString("RATING_DIALOG_REMIND_LATER"),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							}
					)
					.setPositiveButtonWithBackground(stringTable.getString("RATING_DIALOG_DENY"),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									account.setShouldShowRating(false);
									finish();
								}
							},
							DrawableIds.solvidor_button_grey
					)
					.setVertical(true)
					.setTitle(stringTable.getString("RATING_TITLE"));

					// Back presses cannot dismiss it, so one of the three buttons ends the
					// activity.
					customDialog.setCancelable(false);
					return customDialog;
			}    	
			// Unknown ids get an empty dialog.
			default: 
	        	return customDialog;
		}
    }
}
