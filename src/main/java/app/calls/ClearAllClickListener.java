/*
 * Handles the "clear all" entry of the recents long-press menu by telling the adapter's current
 * callback that the data changed, then closing the dialog.
 */
package app.calls;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class ClearAllClickListener implements View.OnClickListener
{
	final LongClickListener longClick;
	final AlertDialog dialog;
	
	ClearAllClickListener(LongClickListener longClick, AlertDialog dialog) {
		super();
		this.longClick = longClick;
		this.dialog = dialog;
	}
	
	@Override public void onClick(View v)
	{
	    longClick.adapter.callback.onDataChanged();
        dialog.dismiss();
	}
}
