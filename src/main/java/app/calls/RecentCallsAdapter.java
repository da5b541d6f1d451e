/*
 * Binds the recent-calls cursor to list rows. Each row is a two-page ViewPager driven by its own
 * RecentCallsPagerAdapter: a contact card and a narrow block button. newView inflates a row,
 * stores a RowViews holder as a tag, attaches the pager adapter and hooks the long-press menu to
 * the card. bindView reads one cursor row, shows a day header only when the day differs from the
 * previous row, and passes the values to the pager adapter. When a bound row matches the pending
 * number, onBound runs once and a turnaround tooltip appears.
 */
package app.calls;

import android.app.TabActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.solvidor.extension.lib.RecentCalls;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.DateTimeUtils;
import com.solvidor.infrastructure.utils.Permissions;

import it.sephiroth.android.library.tooltip.Tooltip;

import app.resources.LayoutIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;
import app.galvedor.BlockedNumbersManager;
import app.ui.image.PhotoCache;

public class RecentCallsAdapter extends androidx.cursoradapter.widget.CursorAdapter
{
    /**
     * Per-row holder kept as a view tag; numberText is rewritten on every bind and read later by
     * the long-press menu listeners.
     */
    public static class RowViews
    {
        public ViewPager    pager;
        public TextView     dateView;
        public String       numberText;
    }

    private LayoutInflater      inflater;
    /**
     * holder always points at the row bound last, not at any particular row.
     */
    private RowViews            holder; private PhotoCache.DrawableTarget contactSource;
    /**
     * The number whose row should get the tooltip; it is cleared on the first match, so onBound
     * and the tooltip fire only once.
     */
    private String              pendingNumber;
    private Runnable            onBound;
    /**
     * Labels handed to DateTimeUtils.formatDate, filled as today, then Sunday through Saturday at
     * 1 to 7, then yesterday at 8.
     */
    private final String[]      dateLabels = new String[9];

    RecentCalls.RecentCallsListener callback;

    // Column indices in the recent calls cursor
    private int nameColumn;
    private int dateColumn;
    private int numberColumn;
    private int timeColumn;
    private int countColumn;
    private int typeColumn;
    private int callTypeColumn;
    private int lookupIdColumn;

    public RecentCallsAdapter(Context context, PhotoCache.DrawableTarget contactSource, Cursor cursor, RecentCalls.RecentCallsListener callback, String pendingNumber, Runnable onBound)
    {
        super(context, cursor, false);

        dateLabels[0] = Stringer.get("TODAY");
        dateLabels[1] = Stringer.get("SUNDAY");
        dateLabels[2] = Stringer.get("MONDAY");
        dateLabels[3] = Stringer.get("TUESDAY");
        dateLabels[4] = Stringer.get("WEDNESDAY");
        dateLabels[5] = Stringer.get("THURSDAY");
        dateLabels[6] = Stringer.get("FRIDAY");
        dateLabels[7] = Stringer.get("SATURDAY");
        dateLabels[8] = Stringer.get("YESTERDAY");
        this.onBound = onBound;

        inflater = LayoutInflater.from(context);
        this.callback = callback;

        // Indices are resolved once from the initial cursor and reused for every bind and search,
        // so any cursor swapped in later must have the same columns.
        nameColumn = cursor.getColumnIndex("_name");
        dateColumn = cursor.getColumnIndex("_date");
        numberColumn = cursor.getColumnIndex("_number");
        timeColumn = cursor.getColumnIndex("_time");
        countColumn = cursor.getColumnIndex("count");
        typeColumn = cursor.getColumnIndex("_type");
        callTypeColumn = cursor.getColumnIndex("recent_calls_call_type");
        lookupIdColumn = cursor.getColumnIndex("_lookUpId");

        this.contactSource = contactSource;
        this.pendingNumber = pendingNumber;
    }

    private boolean hasContactsPermission()
    {
        // Without contacts permission the row label falls back to the raw number instead of the
        // cursor's name column.
        return Permissions.hasPermission(mContext, "android.permission.READ_CONTACTS");
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Returning false makes ListView ask isEnabled for each position instead of treating every
        // row as selectable.
        return false;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
    	// Retrieve the child views to bind the data to.
        holder = (RowViews)view.getTag(ViewIds.TAG_LIST_HOLDER);
        // A recycled row may have been left on the block page, so it is reset to the contact page;
        // false skips the scroll animation.
        holder.pager.setCurrentItem(0, false); // pass false to suppress scroll animation

        // Retrieve the values from the cursor and present them into the
        // content sub-views.
        RecentCallsPagerAdapter adapter;
        holder.numberText = cursor.getString(numberColumn);

        String label = hasContactsPermission() ? cursor.getString(nameColumn) : holder.numberText;
        String type = cursor.getString(typeColumn);
        // The displayed time is the day column plus the time column, while the day column alone is
        // the key used for grouping headers below.
        long date = cursor.getLong(timeColumn) + cursor.getLong(dateColumn);
        CharSequence time = DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME);

        final long day = cursor.getLong(dateColumn);

        // The first row always carries a header.
        if (cursor.isFirst())
        {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(DateTimeUtils.formatDate(context, date, dateLabels));
        }
        else
        {
            // The cursor steps back to compare days with the previous row and then returns. For
            // days D, D, D-1, headers appear on rows 0 and 2 only. Reads after the return come
            // from the current row again.
            cursor.moveToPrevious();
            if (cursor.getLong(dateColumn) == day)
            {
                holder.dateView.setVisibility(View.GONE);
            }
            else
            {
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(DateTimeUtils.formatDate(context, date, dateLabels));
            }
            cursor.moveToNext();
        }

        CallType callType = CallType.fromCode(cursor.getInt(callTypeColumn));
        String countStr = cursor.getString(countColumn);
        String lookupId = cursor.getString(lookupIdColumn);

        adapter = (RecentCallsPagerAdapter)holder.pager.getAdapter();
        // The pager adapter created in newView fills both pages; its view cache stays with this
        // row across recycling.
        adapter.bind(contactSource, context, holder.pager, label, holder.numberText, type, time.toString(), callType, countStr, lookupId);

        if (pendingNumber != null)
        {
            // The numbers are matched with PhoneNumberUtils.compare, so formatting differences do
            // not matter, and only while the turnaround feature is allowed. pendingNumber is
            // cleared so later binds skip this.
            if (PhoneNumberUtils.compare(pendingNumber, holder.numberText) && BlockedNumbersManager.getInstance().isFeatureAllowed())
            {
                final TabActivity activity = (TabActivity) context;
                pendingNumber = null;
                onBound.run();
                // The 100 ms delay lets the row be laid out first, so getGlobalVisibleRect returns
                // its real on-screen position.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Show turnaround call tool tip
                        final Rect viewRect = new Rect();
                        view.getGlobalVisibleRect(viewRect);

                        // The tooltip is anchored at the row's horizontal centre, one third of its
                        // height above the bottom, and is limited to half the row's width. A touch
                        // inside closes it.
                        Tooltip.make(context,
                                new Tooltip.Builder(101)
                                        .anchor(new Point(viewRect.centerX(),
                                                        viewRect.bottom - viewRect.height() / 3),
                                                Tooltip.Gravity.BOTTOM).closePolicy(new Tooltip.ClosePolicy()
                                        .insidePolicy(true, true).outsidePolicy(true, false), 0)
                                        .text(Stringer.get("CALL_TURN_AROUND_RECENTS_TOOLTIP")).withStyleId(UiResourceIds.blueToolTip)
                                        .withArrow(true)
                                        .maxWidth(view.getWidth() / 2).withOverlay(false).build())
                                        .show();
                    }
                }, 100);
            }
        }

        // The label is spelled with a space after each character, so "555" becomes "5 5 5 " and a
        // screen reader reads it digit by digit.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(label))
        {
            for (char c : label.toCharArray())
            {
                sb.append(c);
                sb.append(' ');
            }
        }
        holder.pager.setContentDescription(String.format("%s number (%s) at %s", callType, sb.toString(), time));
    }



    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
    	// Inflate a new view through the LayoutInflater service
        View view = inflater.inflate(LayoutIds.recent_calls_row, parent, false);

        // Populate ContentViews once with references to avoid
        // running findViewById every getView or bindView call.
        RowViews holder = new RowViews();

        holder.dateView = (TextView)view.findViewById(ViewIds.recent_calls_row_date);
        holder.pager = (ViewPager)view.findViewById(ViewIds.recent_calls_row_pager);

        View contactInfo;

        // Each row's pager adapter keeps the callback current at creation, so setCallback later
        // does not reach rows already created.
        RecentCallsPagerAdapter adapter = new RecentCallsPagerAdapter(callback);
        holder.pager.setAdapter(adapter);

        view.setTag(ViewIds.TAG_LIST_HOLDER, holder);

        // The pages are children of the pager inside the row layout; the first is the contact card
        // and gets the long-press menu.
        contactInfo = holder.pager.getChildAt(0);
        contactInfo.setOnLongClickListener(new LongClickListener(this, context, holder));

        holder.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) { }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Only the start of a drag raises the dialog; settling and idle states and the
                // other two events are ignored.
                if (state == ViewPager.SCROLL_STATE_DRAGGING)
                {
                    new AlertDialog.Builder(context, UiResourceIds.Material_light_dialog)
                        .setTitle(Stringer.get("RECENTS_NO_SWIPE_DIALOG_TILE"))
                        .setMessage(Stringer.get("RECENTS_NO_SWIPE_DIALOG_MSG"))
                        .setPositiveButton(Stringer.get("OK"), null)
                        .show();
                }
            }
        });

        return view;
    }

    /**
     * Scans the cursor from the top and returns the first position whose number matches by
     * PhoneNumberUtils.compare; for numbers A, B, C, searching B gives 1. It returns 0 when
     * nothing matches or the cursor is null or empty, which cannot be told apart from a match on
     * the first row. The cursor is left at the match or past the end.
     */
    public int getPositionForNumber(String number)
    {
        int position = 0;
        Cursor cursor = getCursor();
        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    String _number = cursor.getString(numberColumn);
                    if (PhoneNumberUtils.compare(number, _number))
                    {
                        position = cursor.getPosition();
                        break;
                    }

                    cursor.moveToNext();
                }
            }
        }

        Logger.get().debug(ILogger.eTag.GENERAL, "RecentCallsAdapter.getPosition() retVal=", position);

        return position;
    }

    /**
     * The long-press menu reads this field at click time, so it picks up the change; existing
     * pager adapters keep their own copy.
     */
    public void setCallback(RecentCalls.RecentCallsListener callback)
    {
        this.callback = callback;
    }
}
