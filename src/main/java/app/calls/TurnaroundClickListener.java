/*
 * Handles the turnaround-list entry of the recents long-press menu. If the number was on the list
 * when the menu opened, it starts GalveDorActivity to remove it; otherwise it starts
 * GalveDorAddNumberActivity to add it. Either way it sends a "Boomerang" analytics event tagged
 * with the number's region and closes the dialog.
 */
package app.calls;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solvidor.extension.lib.Activities.GalveDorActivity;
import com.solvidor.extension.lib.Activities.GalveDorAddNumberActivity;
import com.solvidor.infrastructure.i18n.PhoneUtils;

import app.core.AnalyticsTracker;

class TurnaroundClickListener implements View.OnClickListener {
	final LongClickListener longClick;
	final boolean onList;
	final AlertDialog dialog;
	
	TurnaroundClickListener(LongClickListener longClick, boolean onList, AlertDialog dialog) {
		super();
		this.longClick = longClick;
		this.onList = onList;
		this.dialog = dialog;
	}
	
	@Override public void onClick(View v)
	{
	    if (onList)
	    {
	    	// The listener's context is cast to Activity, so the menu must have been opened from
	    	// an Activity context for either branch to work.
	    	GalveDorActivity.startRemoveNumber(	(Activity) longClick.context, 
	    													longClick.row.numberText);
			AnalyticsTracker.getInstance().sendEvent("Boomerang", "RecentView - Remove", PhoneUtils.getRegionForNumber(longClick.row.numberText), 0);
	    }
	    else
	    {
	    	GalveDorAddNumberActivity.startTransparent(	(Activity) longClick.context, 
	    		                                				0,
	    		                                				longClick.row.numberText);
			AnalyticsTracker.getInstance().sendEvent("Boomerang", "RecentView - Add", PhoneUtils.getRegionForNumber(longClick.row.numberText), 0);
	    }
		
		dialog.dismiss();	
	}
}
