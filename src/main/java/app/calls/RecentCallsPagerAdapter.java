/*
 * Drives the two-page pager inside one recents row: page 0 is the contact card and page 1 a
 * quarter-width block button. Pages are not created here. On the first bind they are found inside
 * the pager and cached in RowHolder, every bind refills them, and instantiateItem just returns the
 * cached views. updateBlockButton sets the button's colour and label from BlockedNumbersManager,
 * and the button's click reads that label back to choose between block and unblock. finishUpdate
 * resizes the pager to the height of its tallest page.
 */
package app.calls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvidor.components.CircularImageView;
import com.solvidor.extension.lib.RecentCalls;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.utils.Utils;

import app.blocking.BlockedNumbersManager;
import app.core.AnalyticsTracker;
import app.resources.DrawableIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import app.ui.image.PhotoCache;

public class RecentCallsPagerAdapter extends PagerAdapter
{
    /**
     * Set for the duration of the resize in finishUpdate, so a nested call during that pass skips
     * resizing.
     */
    private boolean measuring;

    /**
     * The direction icon chosen by the latest bind, so updateBlockButton can put it back when a
     * number is not blocked; -1 before any bind.
     */
    private int iconRes;
    /**
     * Null until the first bind, and instantiateItem, setPrimaryItem and setPicture all read it,
     * so bind has to run before the pager asks for pages.
     */
    private RowHolder holder;
    private RecentCalls.RecentCallsListener callback;

    private static class RowHolder
    {
        TextView                nameView;
        TextView                numberView;
        TextView                countView;
        TextView                timeView;
        TextView                typeView;
        ImageView               directionIcon;
        View                    contactLayout;
        View                    blockLayout;
        TextView                blockText;
        CircularImageView       pictureView;
    }

    public RecentCallsPagerAdapter(RecentCalls.RecentCallsListener callback)
    {
        measuring = false;
        iconRes = -1;
        holder = null;
        this.callback = callback;
    }

    private void updateBlockButton(String number)
    {
        // Block state is shown only when selective blocking is enabled and the call-blocking
        // feature is on. Otherwise the button is reset to its BLOCK look and the direction icon is
        // left as bind set it.
        if (BlockedNumbersManager.getInstance().isSelectiveCallBlockEnabled() &&
            BlockedNumbersManager.getInstance().isCallBlockingFeatureOn())
        {
            // A string that is not a phone number never counts as blocked.
            boolean selected = Utils.isPhoneNumber(number) && BlockedNumbersManager.getInstance().isNumberBlocked(number);

            if (holder.contactLayout != null)
            {
                holder.directionIcon.setImageResource(selected ? DrawableIds.icn_recents_blocked : iconRes);
            }

            if (holder.blockLayout != null)
            {
                // A blocked number gets the first colour and the UNBLOCK label; any other number
                // gets the second colour and the BLOCK label.
                holder.blockLayout.setBackgroundColor(Color.parseColor(selected ? "#3dcb55" : "#ff3b30"));
                holder.blockText.setText(selected ? Stringer.get("UNBLOCK") : Stringer.get("BLOCK"));
            }
        }
        else
        {
            if (holder.blockLayout != null)
            {
                holder.blockLayout.setBackgroundColor(Color.parseColor("#ff3b30"));
                holder.blockText.setText(Stringer.get("BLOCK"));
            }
        }
    }

    private View bindContactInfo(ViewGroup pager)
    {
        holder.contactLayout = pager.findViewById(ViewIds.recent_calls_row_contact_info);
        holder.contactLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // A tap uses the number as currently displayed, so it reflects the latest bind; it
                // is forwarded only if it looks like a phone number.
                if (callback != null && holder.numberView != null)
                {
                    String number = holder.numberView.getText().toString();
                    if (Utils.isPhoneNumber(number))
                    {
                        callback.onNumberSelected(number);
                    }
                }
            }
        });

        holder.nameView = (TextView)holder.contactLayout.findViewById(ViewIds.recent_calls_row_name);
        holder.numberView = (TextView)holder.contactLayout.findViewById(ViewIds.recent_calls_row_number);
        holder.countView = (TextView)holder.contactLayout.findViewById(ViewIds.recent_calls_row_count);
        holder.timeView = (TextView)holder.contactLayout.findViewById(ViewIds.recent_calls_row_time);
        holder.typeView = (TextView)holder.contactLayout.findViewById(ViewIds.recent_calls_row_type);
        holder.directionIcon = (ImageView)holder.contactLayout.findViewById(ViewIds.recent_calls_row_direction);
        holder.pictureView = (CircularImageView)holder.contactLayout.findViewById(ViewIds.recent_calls_row_picture);

        return holder.contactLayout;
    }

    private View bindBlockButton(ViewGroup pager)
    {
        holder.blockLayout = pager.findViewById(ViewIds.recent_calls_row_block_button_layout);
        holder.blockText = (TextView)holder.blockLayout.findViewById(ViewIds.recent_calls_row_block_text);
        holder.blockLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if (BlockedNumbersManager.getInstance().isSelectiveCallBlockEnabled())
                {
                    if (holder.numberView != null)
                    {
                        String number = holder.numberView.getText().toString();
                        if (Utils.isPhoneNumber(number))
                        {
                            String[] blockNumbers = { number };
                            // Add or remove is decided by the button's own label. This matches the
                            // stored state only because updateBlockButton sets the label from
                            // BlockedNumbersManager on every bind.
                            boolean addMode = holder.blockText.getText().toString().equals(Stringer.get("BLOCK"));
                            if (addMode)
                            {
                                BlockedNumbersManager.getInstance().addBlockedNumbers(blockNumbers);
                                AnalyticsTracker.getInstance().sendEvent("SelectiveCallBlock", "recents_blocked_number", null, 0);
                            }
                            else
                            {
                                BlockedNumbersManager.getInstance().removeBlockedNumbers(blockNumbers);
                                AnalyticsTracker.getInstance().sendEvent("SelectiveCallBlock", "recents_unblocked_number", null, 0);
                            }

                            callback.setLoading(true);
                        }
                    }
                }
                else
                {
                    // With selective blocking disabled, the button asks the callback for a clear
                    // instead of blocking anything.
                    callback.onClearRequested();
                }

                // In every case the pager scrolls back to the contact page with animation; this
                // requires the block layout to be a direct child of the ViewPager.
                ViewPager pager = (ViewPager)v.getParent();
                pager.setCurrentItem(0, true); // go back to contacts page
            }
        });

        return holder.blockLayout;
    }

    public void setPicture(Drawable picture)
    {
        holder.pictureView.setImageDrawable(picture);
    }

    public void bind(PhotoCache.DrawableTarget target, Context context, ViewPager pager, String contactName,
            String number, String type, String time, CallType callType, String countAsString, String lookupId)
    {
        // Views are looked up only on the first bind. Since this adapter belongs to one row's
        // pager, the cached views stay valid when the row is recycled.
        if (holder == null)
        {
            holder = new RowHolder();
            bindContactInfo(pager);
            bindBlockButton(pager);
        }

        holder.nameView.setText(contactName);

        holder.numberView.setText(number);
        // An empty type shows the localised UNKNOWN; type must not be null.
        if (type.isEmpty())
            holder.typeView.setText(Stringer.get("UNKNOWN"));
        else
            holder.typeView.setText(type);
        holder.timeView.setText(time);

        // Missed calls get the missed text style. Plain incoming and turnaround calls share the
        // normal style but get different icons, and any other type gets the outgoing icon. iconRes
        // is assigned inline so updateBlockButton can restore it.
        if (callType == CallType.Incoming_Call)
        {
            holder.nameView.setTextAppearance(context, UiResourceIds.recent_calls_row_name);
            holder.countView.setTextAppearance(context, UiResourceIds.recent_calls_row_name);
            holder.directionIcon.setImageResource(iconRes = DrawableIds.icn_recents_incoming_call);
        }
        else if (callType == CallType.Incoming_Turnaround)
        {
            holder.nameView.setTextAppearance(context, UiResourceIds.recent_calls_row_name);
            holder.countView.setTextAppearance(context, UiResourceIds.recent_calls_row_name);
            holder.directionIcon.setImageResource(iconRes = DrawableIds.icn_call_turnaround_recents);
        }
        else if (callType == CallType.Missed_Call)
        {
            holder.nameView.setTextAppearance(context, UiResourceIds.recent_missed_calls_row_name);
            holder.countView.setTextAppearance(context, UiResourceIds.recent_missed_calls_row_name);
            holder.directionIcon.setImageResource(iconRes = DrawableIds.icn_recents_missed_call);
        }
        else
        {
            holder.nameView.setTextAppearance(context, UiResourceIds.recent_calls_row_name);
            holder.countView.setTextAppearance(context, UiResourceIds.recent_calls_row_name);
            holder.directionIcon.setImageResource(iconRes = DrawableIds.icn_recents_outgoing_call);
        }

        // Runs after the icon is chosen, because a blocked number replaces that icon.
        updateBlockButton(number);

        String countStr = "";     // do not show "(1)" count in the contact card
        // A count of "3" shows "(3)", a count of "1" shows nothing; countAsString must not be
        // null.
        if (!countAsString.equals("1"))
        {
            countStr = String.format("(%1$s)", countAsString);
        }
        holder.countView.setText(countStr);

        Drawable defaultDrawable = context.getResources().getDrawable(DrawableIds.profile_picture);
        // PhotoCache receives the picture view, number and lookup id, with the stock profile
        // drawable as the default.
        PhotoCache.getInstance().setTargetDrawable(context.getContentResolver(), target, holder.pictureView, number, lookupId, defaultDrawable);
    }

    @Override
    public void finishUpdate(ViewGroup pager)
    {
        super.finishUpdate(pager);

        // Size the pager to the height of its tallest page
        if (!measuring)
        {
            measuring = true;

            // Each page is measured at the pager's exact width with unbounded height, and the
            // tallest is kept. The pager's vertical padding is then added, and the pager is
            // measured at that exact height. Pages of 120 and 80 px with 8 px padding above and
            // below give 136 px.
            int width = pager.getMeasuredWidth();
            int maxHeight = 0;
            int childWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);

            for (int i = 0; i < pager.getChildCount(); i++)
            {
                View child = pager.getChildAt(i);
                child.measure(childWidthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > maxHeight)
                {
                    maxHeight = h;
                }
            }

            maxHeight += pager.getPaddingTop() + pager.getPaddingBottom();

            pager.measure(childWidthSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY));
            pager.requestLayout();

            measuring = false;
        }
    }

    @Override
    public int getCount()
    {
        // Always exactly two pages: the contact card and the block button.
        return 2;
    }

    @Override
    public float getPageWidth(int position)
    {
        // the block button page takes a quarter of the width
        if (position == 1)
        {
            // The block page takes a quarter of the width, so after a swipe the button sits beside
            // most of the contact card.
            return 0.25f;
        }

        return 1.f;
    }

    @Override
    public Object instantiateItem(ViewGroup pager, int position)
    {
        switch (position)
        {
            case 0:
                // The cached views are returned as the page keys. isViewFromObject compares by
                // identity, so each view matches its own key.
                return holder.contactLayout;
            case 1:
                return holder.blockLayout;
            default:
                break;
        }

        // Positions other than 0 and 1 yield null.
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object key)
    {
        return view == key;
    }

    @Override
    public void setPrimaryItem(ViewGroup pager, int position, Object key)
    {
        super.setPrimaryItem(pager, position, key);

        // The card accepts taps only while it is the primary page, so a tap on it while the block
        // button is showing does not select the number.
        if (position == 0)
        {
            holder.contactLayout.setClickable(true);
        }
        else
        {
            holder.contactLayout.setClickable(false);
        }
    }


}
