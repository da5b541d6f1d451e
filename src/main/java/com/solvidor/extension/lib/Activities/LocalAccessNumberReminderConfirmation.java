/*
 * Shows a confirmation screen with the stored local access number and city from AppSettings, sets
 * localized title and button labels, and returns the user's choice as a boolean "place_call"
 * extra, the key MakeCallCanadaActivity reads. Both buttons report RESULT_OK and differ only in
 * that extra, so a caller must read the extra rather than rely on the result code.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvidor.infrastructure.i18n.Stringer;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import settings.AppSettings;

public class LocalAccessNumberReminderConfirmation extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(LayoutIds.local_access_number_reminder_confirmation);

		TextView titleText = (TextView) this.findViewById(ViewIds.local_access_number_reminder_confirmation_title);
		titleText.setText(Stringer.get("LOCAL_ACCESS_NUMBER_REMINDER_CONFIRMATION_TITLE"));
		
		TextView localNumberText = (TextView) this.findViewById(ViewIds.local_access_number_reminder_confirmation_number);
		localNumberText.setText(AppSettings.getInstance().getNumber());
		
		TextView cityText = (TextView) this.findViewById(ViewIds.local_access_number_reminder_confirmation_city);
		cityText.setText(AppSettings.getInstance().getCity());
		
		Button cancelBtn = (Button) this.findViewById(ViewIds.local_access_number_reminder_confirmation_cancel_button);
		Button nextBtn = (Button) this.findViewById(ViewIds.local_access_number_reminder_confirmation_next_button);
		
		cancelBtn.setText(Stringer.get("LOCAL_ACCESS_NUMBER_REMINDER_CONFIRMATION_CANCEL_BTN"));
		nextBtn.setText(Stringer.get("LOCAL_ACCESS_NUMBER_REMINDER_CONFIRMATION_NEXT_BTN"));
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
		        // Cancel still reports RESULT_OK; the false place_call value is what tells the
		        // caller not to dial.
		        data.putExtra("place_call", false);
		        setResult(Activity.RESULT_OK, data);
		        LocalAccessNumberReminderConfirmation.this.finish();
				
			}
		});
		
		
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
		        // A true place_call value asks the caller to go ahead with the call.
		        data.putExtra("place_call", true);
		        setResult(Activity.RESULT_OK, data);
				LocalAccessNumberReminderConfirmation.this.finish();
				
			}
		});
	}


	/**
	 * Overridden without calling super, so back neither finishes the screen nor sets a result; the
	 * user has to pick one of the two buttons.
	 */
	@Override
	public void onBackPressed() {
		//Do Nothing
		return;
	}
	
	
	
	
}
