/*
 * Shows an array of CallSettingsItem entries as list rows, each row putting an item's title and
 * summary into two text views. The array goes both to the superclass and to a field that getView
 * indexes by position, and setItems replaces only that field.
 */
package com.solvidor.extension.lib.Activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public class CallSettingsOutgoingAdapter extends ArrayAdapter<Object>
{
    private CallSettingsItem[] items;
    private final Context context;

    public CallSettingsOutgoingAdapter(Context context, CallSettingsItem[] items)
    {
        super(context, LayoutIds.outgoing_caller_id_list_cell, items);
        this.context = context;
        this.items = items;
    }

    public void setItems(CallSettingsItem[] newItems)
    {
        this.items = newItems;
    }

    /**
     * Inflates a new row on every call without reusing convertView, then fills it from
     * items[position].
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater
                .inflate(LayoutIds.call_settings_outgoing_call_list_cell, parent, false);
        TextView title = (TextView) rowView.findViewById(ViewIds.call_settings_outgoing_title);
        TextView summary = (TextView) rowView.findViewById(ViewIds.call_settings_outgoing_summary);

        title.setText(items[position].title);
        summary.setText(items[position].summary);

        return rowView;
    }
}
