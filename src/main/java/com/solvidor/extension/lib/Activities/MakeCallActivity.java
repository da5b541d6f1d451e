/*
 * Places an outgoing call for a number passed in the intent, by classifying it, checking for an
 * active call and for phone permissions, then doing the lookup or logging off the UI thread before
 * handing off or finishing. onCreate reads the extras and calls startCallTask;
 * CallNumberTask.onPreExecute chooses a CallAction or cancels with a dialog, doInBackground does
 * the work for that action, and onPostExecute starts CallingIntermediate for MakeCall and then
 * finishes. startCallTask only creates a task while numberTask is null, and the field is cleared
 * when a task is cancelled and in onDestroy.
 */
package com.solvidor.extension.lib.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;

import androidx.appcompat.app.AlertDialog;

import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.Permissions;
import com.solvidor.infrastructure.utils.RefObject;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.TelephonyUtils;
import com.solvidor.infrastructure.utils.VAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

import app.resources.ContactLookup;
import app.resources.ContactLookup.ContactDetails;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.call.NativeCallRouter;
import app.core.NumberClassifier;
import app.calls.CallSession;
import app.calls.CallType;
import app.calls.RecentCallsManager;
import account.AccountManager;
import dialog.CustomAlertDialog;

public class MakeCallActivity extends Activity
{
	private enum CallAction
	{
		InsertNewCall,
		GetLastNumber,
		MakeCall,
        None
	}

	/**
	 * Reads and writes the activity's number and contactDetails fields; the action chosen on the
	 * UI thread in onPreExecute drives both doInBackground and onPostExecute.
	 */
	private class CallNumberTask extends VAsyncTask<Void, Void, Void>
	{
		private CallAction action = CallAction.None;
		private PhoneUtils.eNumberType numberType;
		private String lastNumber = "";
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// A null or empty number skips classification and permission checks; the task then
			// only reads the last number from callManager and finishes.
			if (!StringUtils.isNullOrEmpty(number))
			{
				numberType = NumberClassifier.classify(number, AccountManager.getInstance().getMobileIsoCountryName());
				switch (numberType)
				{
				// Emergency, dial-through and toll-free numbers are dialled here on the UI thread
				// through NativeCallRouter, before doInBackground runs; the background step only
				// records the call.
				case Emergency:
				case dialThru:
				case TollFree:
					if(RecentCallsManager.hasActiveCall())
					{
						// Dialog 6 is the in-call message; the dismiss listener set in
						// onCreateDialog then finishes the activity.
						showDialogAndCancel(6);
						return;
					}

					// CALL_PHONE is always requested; from Android 12 (API level S)
					// READ_PHONE_STATE is added to the same request.
					ArrayList<String> permissionsNeeded = new ArrayList<String>(Arrays.asList(Manifest.permission.CALL_PHONE));

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
						permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);

					String[] permissions = permissionsNeeded.toArray(new String[0]);
					// When isHardDeny returns true no request is made: the task is cancelled and a
					// rationale dialog is shown, and dismissing it sets RESULT_OK and finishes.
					if(Permissions.isHardDeny(MakeCallActivity.this, permissions))
					{
						action = CallAction.None;
						cancel(false);
						(new AlertDialog.Builder(MakeCallActivity.this, UiResourceIds.Material_light_dialog))
                                .setMessage(Stringer.get( "OUTGOING_DIAL_THROUGH_CALL_PERMISSION_RATIONALE"))
                                .setOnDismissListener(new DialogInterface.OnDismissListener()
                                {
                                    @Override
                                    public void onDismiss(DialogInterface dialog)
                                    {
                                        MakeCallActivity.this.setResult(RESULT_OK);
                                        MakeCallActivity.this.finish();
                                    }

                                })
                                .setPositiveButton(Stringer.get("OK"), null).show();
						return;
					}
					// Request code 4 is the one onRequestPermissionsResult matches; a true result
					// lets the call go ahead now instead of waiting for the answer.
					if(Permissions.requestPermission(MakeCallActivity.this, permissions, 4))
					{
						if (TelephonyUtils.isInAnotherCall(MakeCallActivity.this))
						{
							showDialogAndCancel(6);
							return;
						}

						action = CallAction.InsertNewCall;
						nativeCallRouter.dialNumber(MakeCallActivity.this, number);
					}
					else
					{
						// The task is started again from onRequestPermissionsResult.
						cancel(false);
					}
					break;

				case Regular:
				// Error numbers take the same path as Regular ones.
				case Error:
					// A Solvidor access number cannot be dialled as an ordinary destination.
					if(callManager.isSolvidorAccessNumber(number))
					{
						showDialogAndCancel(5);
						return;
					}

					if(RecentCallsManager.hasActiveCall())
					{
						showDialogAndCancel(6);
						return;
					}

					permissionsNeeded = new ArrayList<String>(Arrays.asList(Manifest.permission.CALL_PHONE));

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
						permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);

					permissions = permissionsNeeded.toArray(new String[0]);
					if(Permissions.isHardDeny(MakeCallActivity.this, permissions))
					{
						action = CallAction.None;
						cancel(false);
						(new AlertDialog.Builder(MakeCallActivity.this, UiResourceIds.Material_light_dialog))
								.setMessage(Stringer.get( "OUTGOING_DIAL_THROUGH_CALL_PERMISSION_RATIONALE"))
								.setOnDismissListener(new DialogInterface.OnDismissListener()
								{
									@Override
									public void onDismiss(DialogInterface dialog)
									{
										MakeCallActivity.this.setResult(RESULT_OK);
										MakeCallActivity.this.finish();
									}

								})
								.setPositiveButton(Stringer.get("OK"), null).show();
						return;
					}

					if(Permissions.requestPermission(MakeCallActivity.this, permissions, 4))
					{
						if (TelephonyUtils.isInAnotherCall(MakeCallActivity.this))
						{
							showDialogAndCancel(6);
							return;
						}
						// MakeCall defers the dial: doInBackground resolves contact details and
						// onPostExecute starts CallingIntermediate with them.
						action = CallAction.MakeCall;
					}
					else
					{
						// The task is started again from onRequestPermissionsResult.
						cancel(false);
					}
					break;

				// Feature codes are refused with dialog 4, and action stays None.
				case FeatureCode:
					showDialogAndCancel(4);
					break;
				}
			}
			else
			{
				Logger.get().debug("Main:CallNumberTask - dialed number is empty, using the last dialed number");
				action = CallAction.GetLastNumber;
			}
		}

		/**
		 * Cancelling first makes doInBackground return at once; the activity finishes when the
		 * dialog is dismissed.
		 */
		private void showDialogAndCancel(int dialogId)
		{
			cancel(false);
			showDialog(dialogId);
		}
		
		@Override
		protected Void doInBackground(Void... paramArrayOfParams)
		{
			// Stops a task cancelled in onPreExecute or by onDestroy from doing any lookup or
			// insert.
			if (isCancelled())
				return null;
			
			switch (action)
			{
			case MakeCall:
			{
				// Details passed in the intent are kept; otherwise they are looked up by number,
				// and a fallback built from the number alone makes sure onPostExecute has non-null
				// details.
				if (contactDetails == null)
				{
					contactDetails = ContactLookup.fromNumber(MakeCallActivity.this, number);
					if (contactDetails == null)
						contactDetails = new ContactDetails(number, number, "", "");
				}
			}
			break;

			case GetLastNumber:
			{
				lastNumber = callManager.getLastNumber();
			}
			break;

			case InsertNewCall:
			{
				// The number type's name is passed as the classification string through a
				// RefObject; nothing in this method changes it.
				RefObject<String> classifer = new RefObject<String>(numberType.toString());
				if (contactDetails == null)
				{
					// Same lookup as MakeCall, except the fallback also carries the number type's
					// name.
					contactDetails = ContactLookup.fromNumber(MakeCallActivity.this, number);
					if (contactDetails == null)
						contactDetails = new ContactDetails(number, number, "", numberType.toString());
				}

				// Records the call at once, since dialling already started in onPreExecute; if an
				// active call now exists it is given the resolved contact.
				callManager.insertCallNow("DialThrough", CallType.Outgoing_DialThrough, contactDetails.number, contactDetails.displayName, classifer.argValue, contactDetails.lookupKey);
				CallSession activeCall = RecentCallsManager.activeCall;
				if (activeCall != null)
					activeCall.contactRef = contactDetails;
				break;
			}

			default:
				break;
			}
			return null;
		}

		@Override
		protected void onCancelled(Void result)
		{
			handleCancelled(result);
		}
		
		protected void handleCancelled(Void result)
		{
			// Whoever cancelled shows a dialog or waits for the permission answer, which ends the
			// activity; onDestroy's cancel comes when it has ended already.
			if (numberTask == this)
				numberTask = null;
			super.onCancelled(result);
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			handlePostExecute(result);
		}
		protected void handlePostExecute(Void result)
		{
			super.onPostExecute(result);
			// Only MakeCall needs UI work here; every action, None and GetLastNumber included,
			// ends with RESULT_OK and finish.
			switch(action)
			{
			case MakeCall:
				if (contactDetails != null)
					CallingIntermediate.startCallIntermediate(MakeCallActivity.this, contactDetails, numberType);
				else
					Logger.get().error("Skip CallingIntermediate.makeCallDialer mContactDetails==null");
				
				// Cleared once handed to CallingIntermediate, so these details are not reused by a
				// later task.
				MakeCallActivity.this.contactDetails = null;
				break;
			default:
				break;
			}

			MakeCallActivity.this.setResult(RESULT_OK);
			MakeCallActivity.this.finish();
		}
	}
	/**********************************************************************************************************************************************************************
	 * C'TOR / static start/launchers
	 *********************************************************************************************************************************************************************/
	private RecentCallsManager callManager;
	private NativeCallRouter nativeCallRouter = new NativeCallRouter();
	
	
	/**
	 * Uses request code 0, so the caller's onActivityResult still receives a result with that
	 * code.
	 */
	public static void launch(Activity activity, ContactDetails contactDetails, String number)
	{
		launchForResult(activity, contactDetails, number, 0);
	}
	public static void launchForResult(Activity activity, ContactDetails contactDetails, String number, int request)
	{
		// The activity class comes from the SDK's getActivityClass, so the SDK object decides
		// which class is started; contact details travel as a Serializable extra.
		Intent intent = new Intent(activity, MobileExtensionBaseApplication.getSdk(activity).getActivityClass(MakeCallActivity.class)).putExtra("contact_details", contactDetails).putExtra("number", number);
		activity.startActivityForResult(intent, request);
	}
	
	/**********************************************************************************************************************************************************************
	 * Members
	 *********************************************************************************************************************************************************************/
	protected ContactDetails contactDetails;
	protected String number;

	/**
	 * Non-null while a task is pending; startCallTask checks it so a second task is not started.
	 */
	private CallNumberTask numberTask = null;
	
	/**********************************************************************************************************************************************************************
	 * Methods
	 *********************************************************************************************************************************************************************/
	protected void startCallTask()
	{
		if(numberTask == null)
		{
			numberTask = new CallNumberTask();
			numberTask.executeOnDefaultExecutor();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_make_call);
		
		callManager = RecentCallsManager.getInstance(MakeCallActivity.this);
		// contact_details may be missing and leave this null; the task then looks the details up
		// by number.
		contactDetails = (ContactDetails)getIntent().getSerializableExtra("contact_details");
		number = getIntent().getStringExtra("number");
		// Separators are stripped before classification, so for example "(555) 123-4567" becomes
		// "5551234567".
		number = PhoneNumberUtils.stripSeparators(number);
		
		startCallTask();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		CustomAlertDialog dialog = new CustomAlertDialog(MakeCallActivity.this, UiResourceIds.solvidor_dialog);
		// Ids 4, 5 and 6 map to the bad-number, access-number and in-call messages; any other id
		// gets a dialog with no message.
		switch (id)
		{
		case 5:
			dialog.setMessage(Stringer.get("MAIN_SOLVIDOR_NUMBER")).setPositiveButton(Stringer.get("OK"), null);
			break;

		case 6:
			dialog.setMessage(Stringer.get("MAIN_IN_CALL")).setPositiveButton(Stringer.get("OK"), null);
			break;

		case 4:
			dialog.setMessage(Stringer.get("MAIN_BAD_NUMBER")).setPositiveButton(Stringer.get("OK"), null);
			break;

		default:
			break;
		}

		// Every dialog finishes the activity when dismissed, which is how the showDialogAndCancel
		// paths end.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				MakeCallActivity.this.finish();
			}
		});
		return dialog;
	}

	@Override
	protected void onDestroy()
	{
		// cancel(true) may interrupt doInBackground; the field is also nulled here because
		// handleCancelled clears it only while it still points to that task.
		if(numberTask != null)
		{
			numberTask.cancel(true);
			numberTask = null;
		}
		super.onDestroy();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode)
		{
			case 3:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					startCallTask();
				else
				{
					new AlertDialog.Builder(MakeCallActivity.this, UiResourceIds.Material_light_dialog)
							.setMessage(Stringer.get("OUTGOING_DIAL_THROUGH_CALL_PERMISSION_MESSAGE"))
							.setOnDismissListener(dialog -> finish())
							.setPositiveButton(Stringer.get("OK"), null).show();
				}
			}
			break;

			case 4:
			{
				// Only grantResults[0], the CALL_PHONE answer, decides. startCallTask can start a
				// new task because the cancelled one already cleared numberTask in
				// handleCancelled; on a denial the dialog's dismiss finishes without setting a
				// result.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					startCallTask();
				else
				{
					new AlertDialog.Builder(MakeCallActivity.this, UiResourceIds.Material_light_dialog)
							.setMessage(Stringer.get("OVERVIEW_PHONE_PERMISSION_DIALOG"))
							.setOnDismissListener(dialog -> finish())
							.setPositiveButton(Stringer.get("OK"), null).show();
				}
			}
			break;
		}

		return;
	}
}
