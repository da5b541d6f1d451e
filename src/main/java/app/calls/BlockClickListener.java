/*
 * Handles the Block/Unblock entry of the recents long-press menu. It shows the loading state
 * through the adapter's callback, then adds or removes the row's number from the blocked list,
 * going by the blocked state captured when the menu was built, and closes the dialog.
 */
package app.calls;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.blocking.BlockedNumbersManager;

class BlockClickListener implements View.OnClickListener {
	final LongClickListener longClick;
	final boolean blocked;
	final AlertDialog dialog;
	
	BlockClickListener(LongClickListener longClick, boolean blocked,
			AlertDialog dialog) {
		super();
		this.longClick = longClick;
		this.blocked = blocked;
		this.dialog = dialog;
	}
	
	@Override public void onClick(View v)
	{
	    longClick.adapter.callback.setLoading(true);
	    
	    if (blocked)
	    {
	        BlockedNumbersManager.getInstance().removeBlockedNumbers(new String[]{ longClick.row.numberText });
	    }
	    else
	    {
	        BlockedNumbersManager.getInstance().addBlockedNumbers(new String[]{ longClick.row.numberText });
	    }
	    
	    dialog.dismiss();
	}
}
