/*
 * Robolectric tests that drive a recent call's long-press menu and its row pager in a running app
 * registered with the test server. After each click, they check both the app's blocked-number
 * managers and the server account's lists. startApp builds a host activity and a LongClickListener
 * over a RecentCallsAdapter whose cursor has no rows, so the menu gets its number only from the
 * row's numberText. The callback records setLoading, so a test can see that a request started
 * before it waits with RunningApp.await for the manager to change.
 */
package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solvidor.components.CircularImageView;
import com.solvidor.extension.lib.Activities.GalveDorAddNumberTransparentActivity;
import com.solvidor.extension.lib.Activities.GalveDorTransparentActivity;
import com.solvidor.extension.lib.RecentCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

import app.blocking.BlockedNumbersManager;
import app.resources.ViewIds;
import app.ui.image.PhotoCache;
import standin.ServerState;
import testing.RunningApp;

/**
 * A recent call's row and long-press menu block and unblock its number and put it on or take it off
 * the Boomerang list, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentRowBlockingTest {

    /**
     * Ten digits with no country code; the server lists hold it as 12125550199, with the 1 of the
     * US account in front.
     */
    private static final String NUMBER = "2125550199";

    private RunningApp running;
    private ServerState.Account account;
    private Activity host;
    private LongClickListener menu;
    /**
     * Written only by the callback's setLoading; it stays false until a click turns loading on.
     */
    private boolean loading;
    /**
     * The same callback serves the menu's adapter and the pager adapter of the third test, so
     * loading tracks either.
     */
    private RecentCalls.RecentCallsListener callback;

    @Before
    public void startApp() throws Exception {
        running = RunningApp.start().registerUser(RunningApp.MOBILE, "US");
        account = running.server.state.accounts.get(RunningApp.ACCOUNT);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        callback = new RecentCalls.RecentCallsListener() {
            @Override public void onClearRequested() { }
            @Override public void onDataChanged() { }
            @Override public void onNumberSelected(String number) { }
            @Override public void setLoading(boolean on) { loading = on; }
        };
        // Cursor columns _id and _number with no rows; the two trailing nulls and the first null
        // are passed as they stand.
        RecentCallsAdapter adapter = new RecentCallsAdapter(host, null, new MatrixCursor(new String[] {"_id", "_number"}), callback, null, null);
        RecentCallsAdapter.RowViews row = new RecentCallsAdapter.RowViews();
        row.numberText = NUMBER;
        // One listener serves every openMenu call, so a reopened menu reflects the block state
        // left by the previous click.
        menu = new LongClickListener(adapter, host, row);
    }

    @After
    public void stopApp() {
        running.stop();
    }

    @Test
    public void theMenuBlocksAndUnblocksTheNumber() {
        TextView block = openMenu().findViewById(ViewIds.recents_context_menu_block);
        assertEquals("Block", block.getText().toString());
        block.performClick();
        assertTrue(loading);
        // The block is asynchronous: await polls the manager until it reports the number. The
        // server then holds the number in international form.
        RunningApp.await(() -> BlockedNumbersManager.getInstance().isNumberBlocked(NUMBER));
        assertEquals(List.of("12125550199"), account.blockList);

        // A fresh dialog is opened to read the label again; it now says Unblock for the same
        // number.
        block = openMenu().findViewById(ViewIds.recents_context_menu_block);
        assertEquals("Unblock", block.getText().toString());
        block.performClick();
        RunningApp.await(() -> !BlockedNumbersManager.getInstance().isNumberBlocked(NUMBER));
        assertTrue(account.blockList.isEmpty());
    }

    @Test
    public void theMenuPutsTheNumberOnBoomerangAndTakesItOff() {
        // Boomerang must be on at the server and fetched into the manager before the menu opens;
        // waiting for isEnabled is why the item below is VISIBLE.
        account.boomerangOn = true;
        app.galvedor.BlockedNumbersManager boomerang = app.galvedor.BlockedNumbersManager.getInstance();
        boomerang.fetchNumbers();
        RunningApp.await(boomerang::isEnabled);

        TextView add = openMenu().findViewById(ViewIds.recents_context_menu_call_turnaround);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals("Add to Boomerang", add.getText().toString());
        add.performClick();
        // The click only records an intent carrying number_to_add. Robolectric does not launch it,
        // so the test builds the add activity from that intent.
        Intent adding = shadowOf(host).getNextStartedActivity();
        assertEquals(NUMBER, adding.getStringExtra("number_to_add"));
        Robolectric.buildActivity(GalveDorAddNumberTransparentActivity.class, adding).setup();
        RunningApp.await(() -> boomerang.isBlocked(NUMBER));
        // The server keys its Boomerang map by the international form, with the leading 1.
        assertEquals(Set.of("12125550199"), account.boomerangNumbers.keySet());

        TextView remove = openMenu().findViewById(ViewIds.recents_context_menu_call_turnaround);
        assertEquals("Remove from Boomerang", remove.getText().toString());
        remove.performClick();
        // Removal goes through GalveDorTransparentActivity, not the add screen. The test waits for
        // that screen to finish before reading the server map.
        Intent removing = shadowOf(host).getNextStartedActivity();
        assertEquals(GalveDorTransparentActivity.class.getName(), removing.getComponent().getClassName());
        GalveDorTransparentActivity screen = Robolectric.buildActivity(GalveDorTransparentActivity.class, removing).setup().get();
        RunningApp.await(screen::isFinishing);
        assertTrue(account.boomerangNumbers.isEmpty());
    }

    @Test
    public void aBlockedNumbersRowOffersUnblockAndItsBlockPageUnblocks() {
        // The number is blocked and awaited first, so the row is bound in the blocked state and
        // its block page offers Unblock.
        BlockedNumbersManager.getInstance().addBlockedNumbers(new String[] {NUMBER});
        RunningApp.await(() -> BlockedNumbersManager.getInstance().isNumberBlocked(NUMBER));
        ViewPager pager = rowPager();
        RecentCallsPagerAdapter adapter = new RecentCallsPagerAdapter(callback);
        pager.setAdapter(adapter);
        // A do-nothing DrawableTarget: these assertions read only text, so no picture is needed.
        adapter.bind(new PhotoCache.DrawableTarget() {
            @Override public void setDrawableOn(View view, Drawable drawable) { }
            @Override public void setDrawableForTag(Object tag, Drawable drawable) { }
        }, host, pager, "Bob", NUMBER, "", "10:00", CallType.Incoming_Call, "1", null);
        assertEquals("Unblock", ((TextView) pager.findViewById(ViewIds.recent_calls_row_block_text)).getText().toString());
        // the row swipes over to its block page
        pager.setCurrentItem(1, false);
        assertEquals(1, pager.getCurrentItem());

        // Clicking the block page's layout, not its text, unblocks the number; loading turns on
        // before the server answers.
        pager.findViewById(ViewIds.recent_calls_row_block_button_layout).performClick();
        assertTrue(loading);
        RunningApp.await(() -> !BlockedNumbersManager.getInstance().isNumberBlocked(NUMBER));
        assertTrue(account.blockList.isEmpty());
    }

    /** A recents row's pager with the views the row layout gives it: the contact page and the block page. */
    private ViewPager rowPager() {
        // The pages are built in code with the row layout's ids instead of being inflated. Contact
        // info is page 0 and the block button is page 1, which is why setCurrentItem(1) shows the
        // block page.
        ViewPager pager = new ViewPager(host);
        LinearLayout contact = new LinearLayout(host);
        contact.setId(ViewIds.recent_calls_row_contact_info);
        for (int id : new int[] {ViewIds.recent_calls_row_name, ViewIds.recent_calls_row_number, ViewIds.recent_calls_row_count,
                ViewIds.recent_calls_row_time, ViewIds.recent_calls_row_type}) {
            TextView text = new TextView(host);
            text.setId(id);
            contact.addView(text);
        }
        ImageView direction = new ImageView(host);
        direction.setId(ViewIds.recent_calls_row_direction);
        contact.addView(direction);
        // Built with a null attribute set, as no layout XML is involved.
        CircularImageView picture = new CircularImageView(host, null);
        picture.setId(ViewIds.recent_calls_row_picture);
        contact.addView(picture);
        FrameLayout block = new FrameLayout(host);
        block.setId(ViewIds.recent_calls_row_block_button_layout);
        TextView blockText = new TextView(host);
        blockText.setId(ViewIds.recent_calls_row_block_text);
        block.addView(blockText);
        // The order of addView sets the page order; swapping these two would move the block page
        // to index 0.
        pager.addView(contact);
        pager.addView(block);
        return pager;
    }

    private Dialog openMenu() {
        // The listener gets a null view, and ShadowDialog returns the dialog shown last, which is
        // the menu just opened.
        menu.onLongClick(null);
        return ShadowDialog.getLatestDialog();
    }
}
