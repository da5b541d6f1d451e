/*
 * Lists the outgoing calling options, one row per NetworkItem, with a check mark on the option
 * AppSettings currently holds. Each row has an info icon that opens a dialog with the option's
 * description. Rows other than the Cell option are disabled unless AccountManager reports the
 * phone number as validated. getCount and getView both read the items field, so setItems changes
 * the count and the rows together.
 */
package com.solvidor.extension.lib.Activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import account.AccountManager;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import settings.AppSettings;
import settings.AppSettings.CallingOption;
import com.solvidor.infrastructure.i18n.Stringer;
import dialog.CustomAlertDialog;

public class OutgoingNetworkAdapter extends ArrayAdapter<Object>
{
    public static class NetworkItem
    {
        CallingOption network;

        public NetworkItem(CallingOption network)
        {
            this.network = network;
        }
    }

    private NetworkItem[] items;
    private final Context context;

    public OutgoingNetworkAdapter(Context context, NetworkItem[] items)
    {
        super(context, LayoutIds.outgoing_network_selection_list_cell, items);
        this.context = context;
        this.items = items;
    }

    public void setItems(NetworkItem[] newItems)
    {
        items = newItems;
    }

    @Override
    public int getCount()
    {
        return items.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Read once per row build, so a later change in validation shows only when the row is
        // rebuilt.
        final boolean voiceEnabled = AccountManager.getInstance().isPhoneNumberValidated();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(LayoutIds.outgoing_network_selection_list_cell, parent, false);
        TextView title = (TextView) rowView.findViewById(ViewIds.outgoing_network_selection_cell_title);
        ImageView checker = (ImageView) rowView.findViewById(ViewIds.outgoing_network_selection_checker_image);
        ImageView info = (ImageView) rowView.findViewById(ViewIds.outgoing_network_selection_info_image);

        title.setText(items[position].network.getDisplayName());
        checker.setVisibility(items[position].network == AppSettings.getInstance().getCallingOption() ? View.VISIBLE : View.GONE);
        // With the number not validated, only the Cell row and its title are enabled; with it
        // validated, every row is.
        rowView.setEnabled(voiceEnabled || items[position].network == AppSettings.CallingOption.Cell);
        title.setEnabled(voiceEnabled || items[position].network == AppSettings.CallingOption.Cell);

        info.setOnClickListener(new View.OnClickListener()
     	{
     		@Override
     		public void onClick(View arg0)
     		{
                 // A new dialog is built on each click; it is cancelable and its OK button has no
                 // listener of its own.
                 CustomAlertDialog al = new CustomAlertDialog(context, UiResourceIds.solvidor_dialog);

                 al.setMessage(items[position].network.getDescription()).setCancelable(true);
                 al.setPositiveButton(Stringer.get("OK"), null);
                 al.show();
     		}
     	});

        return rowView;
    }
}
