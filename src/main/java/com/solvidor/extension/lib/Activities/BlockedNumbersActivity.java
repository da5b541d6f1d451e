/*
 * Lists the numbers held by BlockedNumbersManager, each shown with its matching contact details or
 * a placeholder, and lets the user unblock one or open AddBlockedNumberActivity. Unblocking sends
 * a remove request behind a spinner. onRemoveResult then matches the removed number to a list
 * item, collapses its row through removeItemAnimated, AnimationEndListener and RemoveItemRunnable,
 * and asks the manager to refresh. The items list and adapter fields are shared with those helper
 * classes, which remove the item and update the adapter when the animation ends. The list is
 * rebuilt from the manager in onCreate, in onResume and on each onComplete.
 */
package com.solvidor.extension.lib.Activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.Utils.TrackerActivity;
import com.solvidor.extension.lib.VoXIP.VoXIPReceiver;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.Utils;

import java.util.ArrayList;

import account.AccountManager;
import app.core.AnalyticsTracker;
import app.blocking.BlockedNumbersManager;
import app.calls2.CallResultCode;
import app.calls2.CallResultListener;
import dialog.CustomAlertDialog;
import app.ui.image.PhotoCache;
import app.resources.ContactLookup;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;

public class BlockedNumbersActivity extends TrackerActivity implements CallResultListener, PhotoCache.DrawableTarget 
{
    /**
     * Holds BlockedNumberAdapter.BlockedNumberItem objects in the manager's order;
     * RemoveItemRunnable removes from it directly.
     */
    ArrayList items;
    ListView listView;
    BlockedNumberAdapter adapter;
    ImageButton titleButton;
    CustomAlertDialog progressDialog;
    Animation removeAnimation;

    /**
     * Replaces items and the adapter with new ones built from the manager's current numbers. Each
     * number yields two forms: an international one used for contact lookup and display, and an
     * E.164 one sent when the user unblocks.
     */
    private void populateList()
    {
        ArrayList blockedNumbers = BlockedNumbersManager.getInstance().getBlockedNumbers();
        items = new ArrayList();

        for (int i = 0; i < blockedNumbers.size(); i ++)
        {
            String number = (String)blockedNumbers.get(i);
            ContactLookup.ContactDetails details = null;

            final String fixedNumber = Utils.addNumberE164PlusSign(number);;
            String localNumber = PhoneUtils.parseToInternational(fixedNumber, AccountManager.getInstance().getMobileIsoCountryName());
              
            String msisdn = PhoneUtils.parseToE164(fixedNumber, AccountManager.getInstance().getMobileIsoCountryName()); // get the MSISDN from the expanded number
            // If the E.164 parse yields null, the raw stored number is sent on unblock instead.
            if (msisdn == null) msisdn = (String)blockedNumbers.get(i);
            // A non-empty international form gets a leading plus if it lacks one and passes
            // isPhoneNumber; a null or empty one falls back to the raw stored number.
            if (!StringUtils.isNullOrEmpty(localNumber))
            {
                if (!localNumber.startsWith("+") && Utils.isPhoneNumber(localNumber)) localNumber = "+" + localNumber;
            }
            else
                localNumber = (String)blockedNumbers.get(i);
            details = ContactLookup.fromNumber(this, localNumber);
            // With no contact found, the placeholder uses the number for its first two fields, or
            // the localized "BLOCKED" text when VoXIPReceiver treats the number as hidden. Its
            // last field is the localized "UNKNOWN" text.
            if (details == null)
            {
                String displayName = localNumber;
                if (VoXIPReceiver.isHiddenNumber(displayName)) displayName = Stringer.get().getString("BLOCKED"); // hidden numbers are shown as "Blocked"
                details = new ContactLookup.ContactDetails(displayName, displayName, "", Stringer.get().getString("UNKNOWN"));
            }

            // A final copy, because msisdn is reassigned above and the anonymous listener can
            // capture only a value that never changes.
            final String numberToRemove = msisdn;
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v) 
                {
                    String[] list =
                    {
                        numberToRemove
                    };

                    // The spinner stays up until onRemoveResult dismisses it.
                    progressDialog.show();
                    BlockedNumbersManager.getInstance().removeBlockedNumbers(list);
                    AnalyticsTracker.getInstance().sendEvent("SelectiveCallBlock", "blocked_number_unblocked_number", null, 0l);
                }
            };

            BlockedNumberAdapter.BlockedNumberItem item = new BlockedNumberAdapter.BlockedNumberItem(details, listener);
            items.add(item);
        }

        // Each rebuild sets a new adapter, which RemoveItemRunnable reaches through the adapter
        // field.
        adapter = new BlockedNumberAdapter(this, this, items);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.blocked_numbers_view);

        // Registered before the first populateList so remove results and completion callbacks
        // reach this screen; onDestroy unregisters.
        BlockedNumbersManager.getInstance().addListener(this);

        listView = (ListView)findViewById(ViewIds.blocked_numbers_list_view);
        View footer  = getLayoutInflater().inflate(LayoutIds.blocked_numbers_footer_layout, listView, false);
        // The footer row cannot be selected.
        listView.addFooterView(footer, null, false);
        listView.setEmptyView(findViewById(ViewIds.blocked_numbers_list_empty_view));
        populateList();

        TextView noBlockedNumbersTitle = (TextView)findViewById(ViewIds.blocked_numbers_list_title_text);
        noBlockedNumbersTitle.setText(Stringer.get("SELECTIVE_CALL_BLOCK_NO_BLOCKED"));

        // Joins three localized parts with the middle one colored, then renders the result through
        // Html.fromHtml.
        String htmlContent = String.format("%s<font color='#1682C5'>%s</font>%s", 
            Stringer.get("SELECTIVE_CALL_BLOCK_HOW_TO_ADD_BLOCKED_1"), 
            Stringer.get("SELECTIVE_CALL_BLOCK_HOW_TO_ADD_BLOCKED_2"), 
            Stringer.get("SELECTIVE_CALL_BLOCK_HOW_TO_ADD_BLOCKED_3"));
        TextView noBlockedNumbersContent = (TextView)findViewById(ViewIds.blocked_numbers_list_content_text);
        noBlockedNumbersContent.setText(Html.fromHtml(htmlContent), TextView.BufferType.SPANNABLE);

        titleButton = (ImageButton)findViewById(ViewIds.blocked_numbers_title_button);
        titleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Adding is offered only while selective call blocking is enabled; otherwise an
                // alert is shown.
                if (BlockedNumbersManager.getInstance().isSelectiveCallBlockEnabled())
                {
                    Intent intent = new Intent(BlockedNumbersActivity.this, AddBlockedNumberActivity.class);
                    startActivity(intent);
                }
                else
                {
                    CustomAlertDialog blockedDisabledDialog = new CustomAlertDialog(BlockedNumbersActivity.this, UiResourceIds.solvidor_dialog);
                    blockedDisabledDialog.setMessage(Stringer.get("SELECTIVE_CALL_BLOCK_FEATURE_DISABLED")).setPositiveButton(Stringer.get("OK"), null);
                    blockedDisabledDialog.show();
                }
            }
        });

        progressDialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
        progressDialog.setSpinnerVisible(true).setSpinnerImages(DrawableIds.spinner_1, DrawableIds.spinner_2).setMessage(Stringer.get("BLOCK_UPDATING")).setCancelable(false);

        TextView title = (TextView)findViewById(ViewIds.blocked_numbers_title_text);
        title.setText(Stringer.get("BLOCKED"));

        TextView footerText = (TextView)findViewById(ViewIds.blocked_numbers_footer_text);
        footerText.setText(Stringer.get("WILL_NOT_RECEIVE_CALLS_FROM_BLOCKED_PEOPLE"));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        progressDialog.dismiss();
        BlockedNumbersManager.getInstance().removeListener(this);
    }

    /**
     * Maps an item index to its on-screen row by subtracting header views from the first visible
     * position, and returns null for items outside the visible range. For example, with first
     * visible position 5 and no header, item 7 gives child index 2.
     */
    private View getViewAtPosition(int position)
    {
        int firstPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        int lastPosition = listView.getChildCount() + firstPosition;

        if (position >= firstPosition && position <= lastPosition) 
        {
            int childIndex = position - firstPosition;
            Logger.get().debug("Removing view at position: " + childIndex + " in view");
            return listView.getChildAt(childIndex);
        }
        else 
        {
            Logger.get().debug("Tried getting a view outside the current viewable cells");
            return null;
        }
    }

    /**
     * Shrinks the row from its measured height to zero over 300 ms, then hides it. For example, a
     * 120 px row is 120 - 30 = 90 px at interpolated time 0.25. AnimationEndListener disables the
     * unblock buttons for the duration and removes the item afterwards.
     */
    private void removeItemAnimated(final View view, final BlockedNumberAdapter.BlockedNumberItem item)
    {
        final int height = view.getMeasuredHeight();
        removeAnimation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation)
            {
                if(interpolatedTime == 1)
                {
                    view.setVisibility(View.GONE);
                }
                else
                {
                    view.getLayoutParams().height = height - (int)(height * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds()
            {
                // Tells the framework that each frame changes layout bounds, since the row height
                // is reset on every step.
                return true;
            }
        };

        removeAnimation.setAnimationListener(new AnimationEndListener(this, view, item));
        removeAnimation.setDuration(300);
        view.startAnimation(removeAnimation);
    }

    /**
     * Only rows currently attached to the list are touched, and rows without an unblock button are
     * skipped by the null check.
     */
    final void setUnblockButtonsClickable(Boolean state)
    {
        int visibleChilds = listView.getChildCount();
        for (int i = 0; i < visibleChilds; i++)
        {
            View child = listView.getChildAt(i);
            Button unblockButton = (Button)child.findViewById(ViewIds.blocked_number_unblock_button);
            if (unblockButton != null) unblockButton.setClickable(state);
        }
    }

    /**
     * Rebuilds the whole list from the manager's current numbers each time the manager reports
     * completion.
     */
    @Override
    public void onComplete() 
    {
        Logger.get().debug("onNotifyBlockedNumberChanged");
        populateList();
    }

    /**
     * On success, converts the removed number with addNumberE164PlusSign and parseToInternational,
     * keeping the raw number when either yields null. It then finds the first item with that
     * number, animates its row away if visible, and asks the manager to refresh. An invalid
     * session shows nothing; any other code is shown in an alert.
     */
    @Override
    public void onRemoveResult(CallResultCode code, String number) 
    {
        Logger.get().debug("onNotifyNumberRemoved");

        progressDialog.dismiss();
        if (code == CallResultCode.RESULT_NO_ERROR)
        {
            String fixedNumber = Utils.addNumberE164PlusSign(number);
            if (fixedNumber != null)
            {
                fixedNumber = PhoneUtils.parseToInternational(fixedNumber, AccountManager.getInstance().getMobileIsoCountryName());
                if (fixedNumber != null) number = fixedNumber;
            }

            for (int i = 0; i < items.size(); i++)
            {
                BlockedNumberAdapter.BlockedNumberItem item = (BlockedNumberAdapter.BlockedNumberItem)items.get(i);
                // Only the first match is handled; if its row is off screen, no animation runs and
                // the item stays until the list is next rebuilt.
                if (item.blockedNumber.number.equals(number))
                {
                    View itemToRemove = getViewAtPosition(i);
                    if (itemToRemove != null) removeItemAnimated(itemToRemove, item);
                    BlockedNumbersManager.getInstance().refreshBlockedNumbers();
                    break;
                }
            }
        }
        else if (code == CallResultCode.RESULT_INVALID_SESSION) {}
        else 
        {
            CustomAlertDialog dialog = new CustomAlertDialog(this, UiResourceIds.solvidor_dialog);
            dialog.setMessage(code.getMessage()).setPositiveButton(Stringer.get("OK"), null);
            dialog.show();
        }
    }

    @Override
    public void onRequestFailed(CallResultCode code) 
    {
    }

    @Override
    public void onAddResult(CallResultCode code) 
    {
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        // Asks for a refresh, but rebuilds at once from the numbers the manager already holds.
        BlockedNumbersManager.getInstance().refreshBlockedNumbers();
        populateList();
    }

    /**
     * Puts a loaded photo straight into the given view, which must be an ImageView; a null view is
     * ignored.
     */
    @Override
    public void setDrawableOn(View rootView, Drawable bitmap) 
    {
        if (rootView != null)
        {
            ImageView photoView = (ImageView)rootView;
            photoView.setImageDrawable(bitmap);
        }
    }

    /**
     * Sets the photo on every attached row whose view holder's item is the very object passed as
     * tag; rows off screen are skipped.
     */
    @Override
    public void setDrawableForTag(Object tag, Drawable bitmap) 
    {
        int visibleChilds = listView.getChildCount();
        for (int i = 0; i < visibleChilds; i++)
        {
            View child = listView.getChildAt(i);
            BlockedNumberAdapter.BlockedNumberViewHolder holder = (BlockedNumberAdapter.BlockedNumberViewHolder)child.getTag(ViewIds.TAG_LIST_HOLDER);

            if (holder != null && holder.item == tag)
                holder.picture.setImageDrawable(bitmap);
        }
    }
}
