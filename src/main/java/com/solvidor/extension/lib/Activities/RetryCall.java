/*
 * Shows a full-screen prompt, even over the lock screen, that offers to call a number back. start
 * passes the name, number and contact lookup key as extras in a new task. onCreate reads them,
 * uses the number as the display name when the name is empty, fills the views and loads the
 * contact photo by lookup key. Call back hands a ContactDetails to CallingIntermediate and
 * finishes, while Cancel only finishes. Back is ignored and onStop finishes the activity, so the
 * prompt does not survive being hidden.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvidor.Shared.UI.AutoResizeTextView;
import com.solvidor.Shared.UI.PictureFrame;
import com.solvidor.infrastructure.i18n.IVStringTable;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.utils.StringUtils;

import app.call.VoXIPAPIProxy;
import app.ui.image.CrossFadeStateDrawable;
import app.ui.image.PhotoCache;
import app.resources.ContactLookup;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class RetryCall extends Activity {

	private TextView answerText, rejectText;
	private View answerButton, rejectButton;
	private AutoResizeTextView titleText;
	private AutoResizeTextView nameText;
	private PictureFrame contactPicture;
	private IVStringTable stringTable;
	private String name;
	private String number;
	private String lookup;

	private LinearLayout headerLayout;
	private TextView headerSolvidorText;

	public static void start(Context context, String name, String number,
			String lookup) {

		Intent intent = new Intent(context, RetryCall.class);

		// A new task is needed so start can be called with a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("name", name);
		intent.putExtra("number", number);
		intent.putExtra("lookup", lookup);

		context.startActivity(intent);

	}

	@Override
	public void onBackPressed() {
		// do nothing when pressing the back button.
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Make sure this activity will be displayed in front of the lock screen
		int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

		getWindow().addFlags(flags);

		stringTable = Stringer.get();

		final Intent intent = getIntent();

		name = intent.getStringExtra("name");
		number = intent.getStringExtra("number");
		lookup = intent.getStringExtra("lookup");

		setContentView(LayoutIds.retry_call);

		ImageView imv = (ImageView) findViewById(ViewIds.retry_call_layout_background_logo);
		imv.setImageResource(DrawableIds.bg_offnet_logo);

		titleText = (AutoResizeTextView) findViewById(ViewIds.retry_call_tv_title);
		nameText = (AutoResizeTextView) findViewById(ViewIds.retry_call_tv_name);

		answerButton = findViewById(ViewIds.retry_call_answer);
		answerText = (TextView) findViewById(ViewIds.retry_call_answer_text);
		rejectButton = findViewById(ViewIds.retry_call_reject);
		rejectText = (TextView) findViewById(ViewIds.retry_call_reject_text);

		contactPicture = (PictureFrame) findViewById(ViewIds.retry_call_contact_picture);
		headerLayout = (LinearLayout) findViewById(ViewIds.retry_call_header);
		headerSolvidorText = (TextView) findViewById(ViewIds.retry_call_header_solvidor);

		headerLayout
				.setBackgroundResource(DrawableIds.retry_call_header_background_offnet);

		// Example: with a null name and number "5551234", both the name and title fields show
		// "5551234". If both are empty, nothing is substituted.
		if (StringUtils.isNullOrEmpty(name) && !StringUtils.isNullOrEmpty(number)) {
			name = number;
		}

		// Both casts require the layout to give each button a StateListDrawable background; that
		// background is then wrapped in a cross-fade drawable.
		final StateListDrawable answerBackground = (StateListDrawable) answerButton
				.getBackground();

		final StateListDrawable endBackground = (StateListDrawable) rejectButton
				.getBackground();

		answerButton.setBackgroundDrawable(new CrossFadeStateDrawable(
				answerBackground, false));
		rejectButton.setBackgroundDrawable(new CrossFadeStateDrawable(
				endBackground, false));

		answerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Prevent double click
				answerButton.setOnClickListener(null);

				// Builds the call target from the extras received by this activity.
				ContactLookup.ContactDetails contactDetails = new ContactLookup.ContactDetails(name,
						number, lookup, "");

				CallingIntermediate.startCallIntermediate(RetryCall.this,
						contactDetails, PhoneUtils.eNumberType.Regular);
				// Finishes right after handing off, so the calling flow replaces this prompt.
				RetryCall.this.finish();
			}
		});

		rejectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				RetryCall.this.finish();
			}
		});

		// The name field shows the contact name or the number; the title always shows the raw
		// number.
		nameText.setText(name);
		titleText.setText(number);

		headerSolvidorText.setText(stringTable.getString("RETRY_CALL_HEADER"));

		answerText.setText(stringTable.getString("RETRY_CALL_CALL_BACK"));
		rejectText.setText(stringTable.getString("RETRY_CALL_CANCEL"));

		Drawable drawable = getResources().getDrawable(
				DrawableIds.profile_picture_big_inner);

		// The contact photo is looked up by lookup key, and the large profile drawable is passed
		// along with it.
		PhotoCache.getInstance().setContactImage(getContentResolver(), lookup,
				contactPicture, drawable);

	}

	@Override
	protected void onDestroy() {
		// Releases view, string and extra references after the base teardown.
		super.onDestroy();

		answerText = null;
		rejectText = null;

		answerButton = null;

		rejectButton = null;

		titleText = null;

		nameText = null;

		contactPicture = null;

		stringTable = null;

		name = null;
		number = null;
		lookup = null;
	}

	/**
	 * Public flag, true from onPause until the next onResume.
	 */
	public boolean isPaused = false;

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;

		// Queries the call bridge's current state each time the screen returns; this class does
		// not use the value it returns.
		VoXIPAPIProxy.getInstance().getBridge().GetCurrentState();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Finishing on stop dismisses the prompt as soon as it is no longer visible.
		finish();

	}
}
