/*
 * Builds one list row per CallingOption, in the enum's declaration order, and keeps the rows in an
 * array that a tapped position indexes into. A tap stores the option in AppSettings and rebinds
 * the list. While the phone number is not validated, taps on any option other than Cell are
 * ignored without feedback.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import account.AccountManager;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import settings.AppSettings;
import settings.AppSettings.CallingOption;

/**
 * "Outgoing network": lists the calling options and stores the chosen one in AppSettings. Without
 * voice only Cell can be chosen, as OutgoingNetworkAdapter shows.
 */
public class OutgoingNetworkSelectionActivity extends Activity
{
    private OutgoingNetworkAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.outgoing_network_selection_layout);

        CallingOption[] options = CallingOption.values();
        final OutgoingNetworkAdapter.NetworkItem[] items = new OutgoingNetworkAdapter.NetworkItem[options.length];
        for (int i = 0; i < options.length; i++)
            items[i] = new OutgoingNetworkAdapter.NetworkItem(options[i]);
        adapter = new OutgoingNetworkAdapter(this, items);

        ListView list = (ListView) findViewById(ViewIds.outgoing_network_selection_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // items is final so the listener can read it; items[position] relies on the
                // adapter listing this same array in order.
                CallingOption option = items[position].network;
                if (!AccountManager.getInstance().isPhoneNumberValidated() && option != CallingOption.Cell)
                    return;
                AppSettings.getInstance().setCallingOption(option);
                // Rebinds the rows so the new choice shows at once.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
