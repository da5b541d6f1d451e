/*
 * Opens the context menu for a long-pressed recents row. It builds and shows the menu dialog, then
 * wires its three entries (clear all, block/unblock and the turnaround list) to listeners. Each
 * listener gets this object for the adapter, context and row, and also gets the dialog so it can
 * close it. Each entry's label and visibility come from the two BlockedNumbersManager singletons,
 * read at the moment of the press.
 */
package app.calls;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solvidor.infrastructure.i18n.Stringer;

import app.blocking.BlockedNumbersManager;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;

class LongClickListener implements View.OnLongClickListener
{
	final RecentCallsAdapter adapter;
	final Context context;
	final RecentCallsAdapter.RowViews row;
	
	LongClickListener(RecentCallsAdapter adapter, Context context,
			RecentCallsAdapter.RowViews row) {
		super();
		this.adapter = adapter;
		this.context = context;
		this.row = row;
	}
	
	@Override public boolean onLongClick(View v)
	{
	    AlertDialog dialog = new AlertDialog.Builder(context, UiResourceIds.SolvidorMaterialAlertDialogStyle)
	            .setView(LayoutIds.recents_context_menu_layout)
	            .create();
	    // The dialog is shown before its entries are looked up by id, so the menu layout is in
	    // place when findViewById runs.
	    dialog.show();
	    
	    TextView clearAllText = (TextView)dialog.findViewById(ViewIds.recents_context_menu_clear_all);
	    clearAllText.setText(Stringer.get("RECENTS_BUTTON_CLEAR_ALL"));
	    clearAllText.setOnClickListener(new ClearAllClickListener(this, dialog));
	    
	    TextView blockText = (TextView)dialog.findViewById(ViewIds.recents_context_menu_block);
	    // The block entry is visible only while selective call blocking is enabled. The blocked
	    // state read here is fixed in BlockClickListener, so a click does what the label says even
	    // if the list changes meanwhile.
	    blockText.setVisibility(BlockedNumbersManager.getInstance().isSelectiveCallBlockEnabled() ? View.VISIBLE : View.GONE);
	    boolean isBlocked = BlockedNumbersManager.getInstance().isNumberBlocked(row.numberText);
	    blockText.setText(Stringer.get(isBlocked ? "UNBLOCK" : "BLOCK"));
	    blockText.setOnClickListener(new BlockClickListener(this, isBlocked, dialog));
	    
	    TextView turnaroundText = (TextView)dialog.findViewById(ViewIds.recents_context_menu_call_turnaround);
	    // The turnaround entry shows only when the app.galvedor manager is enabled and accepts the
	    // number. Whether the number is already on that list picks both the label and whether the
	    // click removes or adds it.
	    turnaroundText.setVisibility(app.galvedor.BlockedNumbersManager.getInstance().isEnabled() && app.galvedor.BlockedNumbersManager.getInstance().isValidNumber(row.numberText) ? View.VISIBLE : View.GONE);
	    boolean isOnTurnaroundList = app.galvedor.BlockedNumbersManager.getInstance().isBlocked(row.numberText);
	    turnaroundText.setText(Stringer.get(isOnTurnaroundList ? "CALL_TURN_AROUND_REMOVE_FROM_LIST" : "CALL_TURN_AROUND_ADD_TO_LIST" ));
	    turnaroundText.setOnClickListener(new TurnaroundClickListener(this, isOnTurnaroundList, dialog));
	    
	    // Returning true consumes the long press, so no ordinary click follows it.
	    return true;
	}
}
