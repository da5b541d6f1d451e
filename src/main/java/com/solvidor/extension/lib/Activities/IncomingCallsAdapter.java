/*
 * Shows call-setting rows from an array of CallSettingsItem, each with a title, a summary and an
 * optional checkbox. getView inflates a new row for every position. For items flagged showNewTip
 * it posts a short-delayed task that places a "new" tooltip beside the title once the row has
 * screen coordinates. The tooltip is built against getActivityContext, which picks the parent
 * activity when there is one.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.utils.StringUtils;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;

public class IncomingCallsAdapter extends ArrayAdapter
{
	private final Context context;
	private CallSettingsItem[] items;

	// Prefer the parent activity when the context is an embedded activity
	private Context getActivityContext()
	{
		// Non-Activity contexts, and activities whose getParent returns null, fall back to the
		// adapter's own context.
		Context realContext = context instanceof Activity ? ((Activity) context).getParent() : null;
		if(realContext == null)
			realContext = context;

		return realContext;
	}

	public IncomingCallsAdapter(Context context, CallSettingsItem[] items)
	{
		super(context, LayoutIds.outgoing_caller_id_list_cell, items);
		this.context = context;
		this.items = items;
	}

	/**
	 * Replaces the array that getView indexes by position; the list ArrayAdapter received at
	 * construction is left as it was.
	 */
	public void setItems(CallSettingsItem[] items)
	{
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View rowView = inflater.inflate(LayoutIds.call_settings_incoming_calls_list_cell, parent, false);
		final TextView title = (TextView) rowView.findViewById(ViewIds.call_settings_incoming_call_title);
		CheckBox selected = (CheckBox) rowView.findViewById(ViewIds.call_settings_incoming_call_checbox);
		selected.setVisibility(items[position].checkboxVisible ? View.VISIBLE : View.GONE);
		selected.setChecked(items[position].checked);
		title.setText(items[position].title);
		String summary = items[position].summary;
		// Null or empty summaries become a single space, so the summary view always receives
		// non-empty text.
		if (StringUtils.isNullOrEmpty(summary))
			summary = " ";
		((TextView) rowView.findViewById(ViewIds.call_settings_incoming_summary)).setText(summary);

		if (items[position].showNewTip)
		{
			// The 30 ms delay lets the new row be laid out before its global bounds are read.
			rowView.postDelayed(new Runnable() {

				@Override
				public void run()
				{
					// A top or left bound at zero or below counts as not yet placed, and no
					// tooltip is shown for this bind.
					Rect globalVisibleBounds = new Rect();
					rowView.getGlobalVisibleRect(globalVisibleBounds);
					Rect titleRect = new Rect();
					title.getGlobalVisibleRect(titleRect);
					// Show the tooltip only once the row is actually on screen
					if(globalVisibleBounds.top <= 0 || globalVisibleBounds.left <= 0)
						return;

					// The tooltip is anchored at the row's right edge and the title's vertical
					// centre, pointing left, with no arrow or overlay; its text is padded with a
					// no-break space on each side.
					it.sephiroth.android.library.tooltip.Tooltip.make(getActivityContext(), new it.sephiroth.android.library.tooltip.Tooltip.Builder(101).anchor(new Point(globalVisibleBounds.right, titleRect.centerY()), it.sephiroth.android.library.tooltip.Tooltip.Gravity.LEFT).closePolicy(new it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false), 0).text("\u00A0" + Stringer.get("NEW") + "\u00A0").withStyleId(UiResourceIds.blueNewTip).withArrow(false).withOverlay(false).build()).show();

				}

			}, 30);
		}

		return rowView;
	}
}
