/*
 * Lists caller-id choices, one row per CallerIdItem, showing the caller id's display name and its
 * number. The row whose caller id is the one currently selected in AppSettings gets a check mark.
 * Row count and row content both read the items field, so after setItems both come from the new
 * array.
 */
package com.solvidor.extension.lib.Activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import settings.AppSettings;
import settings.AppSettings.CallerId;

public class OutgoingCallerIdAdapter extends ArrayAdapter<Object>
{
    /**
     * Pairs a caller id with the number shown under its name.
     */
    public static class CallerIdItem
    {
        String number;
        CallerId callerId;

        public CallerIdItem(CallerId cId, String num)
        {
            number = num;
            callerId = cId;
        }
    }

    private CallerIdItem[] items;
    private final Context context;

    public OutgoingCallerIdAdapter(Context context, CallerIdItem[] items)
    {
        super(context, LayoutIds.outgoing_caller_id_list_cell, items);
        this.context = context;
        this.items = items;
    }

    public void setItems(CallerIdItem[] newItems)
    {
        items = newItems;
    }

    /**
     * Overridden so the count follows the current items array rather than the list handed to the
     * superclass.
     */
    @Override
    public int getCount()
    {
        return items.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater
                .inflate(LayoutIds.outgoing_caller_id_list_cell, parent, false);
        TextView title = (TextView) rowView.findViewById(ViewIds.outgoing_caller_id_cell_title);
        TextView number = (TextView) rowView.findViewById(ViewIds.outgoing_caller_id_cell_number);
        ImageView checker = (ImageView) rowView
                .findViewById(ViewIds.outgoing_caller_id_cell_checker);

        title.setText(items[position].callerId.getDisplayName());
        number.setText(items[position].number);
        // The check mark shows only when this item's caller id is the same reference as the
        // selected one; for items {A, B} with B selected, row 0 gets GONE and row 1 gets VISIBLE.
        checker.setVisibility(items[position].callerId != AppSettings.getInstance().getSelectedCallerId() ? View.GONE : View.VISIBLE);

        return rowView;
    }
}
