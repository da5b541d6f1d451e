/*
 * Lists the numbers held by the BlockedNumbersManager singleton, with an enable switch, an
 * add-number footer and a footer linking to the use policy. The activity registers as a manager
 * listener in onCreate and unregisters in onDestroy. Every request shows a progress dialog, and
 * the manager callbacks refresh the list and dismiss that dialog. When the intent carries
 * "number_to_remove", which startRemoveNumber sets, the screen is hidden, the number is removed at
 * once, and the activity finishes on the remove result. Adding goes through
 * GalveDorAddNumberActivity with request code 1, and its return triggers a fresh fetch.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.solvidor.extension.lib.VoXIP.VoXIPReceiver;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.Utils;

import java.util.ArrayList;

import account.AccountManager;
import app.core.AnalyticsTracker;
import app.calls2.CallResultCode;
import app.calls2.CallResultListener;
import app.galvedor.BlockedNumbersManager;
import app.galvedor.GalveDorAdapter;
import app.galvedor.GalveDorAdapter.ItemClickBinding;
import app.galvedor.GalveDorAdapter.ViewHolder;
import app.ui.image.PhotoCache.DrawableTarget;
import app.resources.ContactLookup;
import app.resources.ContactLookup.ContactDetails;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class GalveDorActivity extends SolvidorAppCompatActivity implements DrawableTarget, CallResultListener {

    private SwitchCompat enableSwitch;
    private ListView listView;
    /**
     * True from launching the add screen until its result arrives; while set, onRequestFailed
     * shows no alert.
     */
    private boolean addNumberPending;
    /**
     * Add-number footer, shown only while the manager reports that another number can be added.
     */
    private View footerView;

    private String getNumberToRemove() {
        return getIntent().getStringExtra("number_to_remove");
    }

    private boolean isRemovingNumber() {
        // Removal mode depends only on the intent extra, so it holds for the whole life of the
        // activity, including after recreation.
        return (getNumberToRemove() != null);
    }

    private void removeNumber(String number) {
        BlockedNumbersManager.getInstance().removeNumbers(new String[]{number});
        // The progress dialog closes through the listener callbacks, or the activity finishes in
        // onRemoveResult.
        showProgressDialog(Stringer.get("UPDATING"));
    }

    private void refreshList() {
        // In removal mode the list UI is hidden and never filled.
        if (isRemovingNumber()) {
            return;
        }
        enableSwitch.setChecked(BlockedNumbersManager.getInstance().isEnabled());
        final ArrayList<String> numbers = BlockedNumbersManager.getInstance().getNumbers();
        Logger.get().debug(ILogger.eTag.ACTIVITIES,"GalveDorActivity.setAdapter() numbers=" + numbers);
        ArrayList<ItemClickBinding> items = new ArrayList<>();
        // Each stored number yields a display form, used for contact lookup and shown in the row,
        // and an E.164 form, which the row's click listener removes.
        for (int i = 0; i < numbers.size(); i++) {
            //make sure the number carries the E.164 '+' sign
            String intlNumber =  Utils.addNumberE164PlusSign( numbers.get(i));
            //international form for display
            String localNumber = PhoneUtils.parseToInternational(intlNumber, AccountManager.getInstance().getMobileIsoCountryName());
            //E.164 form is used when removing the number
            String e164Number = PhoneUtils.parseToE164(intlNumber, AccountManager.getInstance().getMobileIsoCountryName());
            //fall back to the stored number if it can't be parsed
            if (e164Number == null){
                // If the number cannot be parsed, the raw stored value is used for removal.
                e164Number = numbers.get(i);
            }
            if(!StringUtils.isNullOrEmpty(localNumber)){
                // A display form that lacks a leading '+' but still passes isPhoneNumber gets one;
                // e.g. "4412345" becomes "+4412345".
                if(!localNumber.startsWith("+") && Utils.isPhoneNumber(localNumber)) {
                    localNumber = "+" + localNumber;
                }
            }else{
                // An empty or null display form falls back to the raw stored number.
                localNumber = numbers.get(i);
            }
            ContactDetails contact = ContactLookup.fromNumber(this, localNumber);
            if (contact == null) {
                //restricted numbers are shown as blocked
                if(VoXIPReceiver.isRestrictedNumber(localNumber))
                    localNumber = Stringer.get().getString("BLOCKED");
                // With no matching contact, the row is built from the display text, which may now
                // be the localized BLOCKED label instead of digits.
                contact = new ContactDetails(null, localNumber, null, null);
            }
            // A final copy is needed so the anonymous listener can capture this iteration's value.
            final String finalNumber = e164Number;
            items.add(new ItemClickBinding(contact, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeNumber(finalNumber);
                }
            }));
        }
        listView.setAdapter(new GalveDorAdapter(this, this, items));
        // The footers belong to the ListView, so hiding the list while the feature is disabled
        // hides them as well.
        listView.setVisibility(BlockedNumbersManager.getInstance().isEnabled() ? View.VISIBLE : View.GONE);
        // The add-number footer stays visible only while the manager allows more numbers.
        footerView.setVisibility(BlockedNumbersManager.getInstance().canAddNumber() ? View.VISIBLE : View.GONE);
    }

    private void setExplanationText() {
        // A plain SpannableString with no spans attached.
        SpannableString explanation = new SpannableString(Stringer.get("CALL_TURN_AROUND_UNDER_SWITCH"));
        ((TextView)findViewById(ViewIds.activity_call_turnaround_explanation)).setText(explanation);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GalveDorActivity.class));
    }

    public static void startRemoveNumber(Activity activity, String number) {
        // Removal runs in the subclass, with the number passed as an intent extra.
        Intent intent = new Intent(activity, GalveDorTransparentActivity.class);
        intent.putExtra("number_to_remove", number);
        activity.startActivity(intent);
    }

    @Override
    public void setDrawableForTag(Object tag, Drawable drawable) {
        // Only the rows currently attached to the list are scanned. A row matches when its
        // holder's item is the very object given as the tag, compared by identity.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            ViewHolder holder = (ViewHolder) child.getTag(ViewIds.TAG_LIST_HOLDER);
            // Footer views carry no holder under this tag key, so the null check skips them.
            if (holder != null && holder.item == tag) {
                holder.image.setImageDrawable(drawable);
            }
        }
    }

    @Override
    public void onRemoveResult(CallResultCode resultCode, String message) {
        if (isRemovingNumber()) {
            // In removal mode there is no list to refresh, so the activity just closes.
            finish();
        } else {
            refreshList();
            dismissProgressDialog();
        }
    }

    @Override
    public void onRequestFailed(CallResultCode resultCode) {
        refreshList();
        dismissProgressDialog();
        // A failure that arrives while the add screen is open is not reported here; the add screen
        // handles its own errors.
        if (!addNumberPending) {
            showAlertAndFinish(null, resultCode.getMessage(), isRemovingNumber());
        }
    }

    @Override
    public void onAddResult(CallResultCode status) {
        refreshList();
        dismissProgressDialog();
    }

    @Override
    public void onComplete() {
        refreshList();
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used when launching the add screen.
        if (requestCode == 1) {
            addNumberPending = false;
            // Fetching again lets the list show any number added on that screen.
            BlockedNumbersManager.getInstance().fetchNumbers(); //make sure to refresh later
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_call_turnaround);

        final TextView titleText = (TextView) findViewById(ViewIds.boomrang_title_text);
        titleText.setText(Stringer.get("BOOMERANG"));
        enableSwitch = ((SwitchCompat)findViewById(ViewIds.activity_call_turnaround_enable_switch));
        enableSwitch.setText(Stringer.get("CALL_TURN_AROUND_FEATURE"));
        enableSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(Stringer.get("UPDATING"));
                // The new state is the inverse of the manager's current state, not of the switch's
                // checked state. refreshList later syncs the switch with the manager.
                boolean enabled = BlockedNumbersManager.getInstance().isEnabled();
                BlockedNumbersManager.getInstance().setEnabled(!enabled);
                AnalyticsTracker.getInstance().sendEvent("Boomerang",
                        "GalveDorView - Feature Request " + (!enabled ? "ENABLED" : "DISABLED"), null, 0);
            }
        });
        setExplanationText();
        listView = (ListView) findViewById(ViewIds.activity_call_turnaround_list_view);
        //Init footer add number button
        footerView = getLayoutInflater().inflate(LayoutIds.call_turnaround_footer_layout, listView, false);
        listView.addFooterView(footerView);
        Button addNumberBtn = (Button) footerView.findViewById(ViewIds.call_turnaround_footer_layout_add_number_button);
        addNumberBtn.setText(Stringer.get("CALL_TURN_AROUND_ADD_NUMBER"));
        addNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalveDorAddNumberActivity.start(GalveDorActivity.this, 1);
                addNumberPending = true;
            }
        });
        // This dialog covers either the removal or the fetch below, and a listener callback
        // dismisses it.
        showProgressDialog(Stringer.get("UPDATING"));
        // The listener is registered before any request is sent, so no result is missed.
        BlockedNumbersManager.getInstance().addListener(this);
        // Removal happens only on first creation, so a recreated activity fetches instead of
        // sending the removal again.
        if (savedInstanceState == null && isRemovingNumber()) {
            // With the root hidden, nothing shows during the removal except the progress dialog.
            findViewById(ViewIds.activity_call_turnaround_root).setVisibility(View.GONE);
            removeNumber(getNumberToRemove());
        } else {
            BlockedNumbersManager.getInstance().fetchNumbers();
        }

        //Adding the reasonable use policy
        View footerViewPolicy = getLayoutInflater().inflate(LayoutIds.call_turnaround_footer_reasonable_policy_layout, listView, false);
        TextView txtPolicy = (TextView) footerViewPolicy.findViewById(ViewIds.call_turnaround_footer_layout_txt);
        final String rup_msg = Stringer.get("CALL_TURN_AROUND_RUP_MSG");
        SpannableString rup_link = new SpannableString(rup_msg);
        final String href_text = Stringer.get("REASONABLE_USE_POLICY");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Request code 0 is not handled in onActivityResult beyond the super call.
                FairUsePolicy.start(GalveDorActivity.this,0); //navigate to Rup screen
            }
        } ;
        // The link span is set only if the link text occurs inside the message. E.g. the message
        // "See the Reasonable Use Policy" with the link text "Reasonable Use Policy" spans
        // characters 8 to 29.
        if(rup_msg.indexOf(href_text) >= 0) {
            rup_link.setSpan(clickableSpan, rup_msg.indexOf(href_text), rup_msg.indexOf(href_text) + href_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        txtPolicy.setText(rup_link);
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        txtPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        listView.addFooterView(footerViewPolicy);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the addListener in onCreate, so the manager stops calling back into a
        // destroyed activity.
        BlockedNumbersManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the add screen or the policy screen.
        refreshList();
    }

    @Override
    public void setDrawableOn(View view, Drawable drawable) {
        // A non-null view is assumed to be an ImageView; the cast fails otherwise.
        if (view != null) {
            ((ImageView) view).setImageDrawable(drawable);
        }
    }
}
