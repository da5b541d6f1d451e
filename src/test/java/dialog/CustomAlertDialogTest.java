/*
 * Builds a CustomAlertDialog on a real activity from the app's solvidor_dialog layout, with a
 * message, a positive button that has a listener and a negative button that has none, and records
 * the listener calls in one list so their order can be checked. The main looper is idled after
 * each click so that queued dismiss callbacks run before the checks. The same dialog is shown
 * twice to show it can be reused after a dismissal.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import app.resources.DrawableIds;
import app.resources.UiResourceIds;
import app.resources.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screens rely on: only the buttons that are set show, with their text, and a click runs
 * the button's listener and then dismisses the dialog, which reaches its dismiss listener even
 * when the button has no listener of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomAlertDialogTest {

    @Test
    public void setButtonsShowAndEachClickRunsItsListenerThenDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Final so the anonymous listener can capture it.
        final List<String> events = new ArrayList<>();
        CustomAlertDialog dialog = new CustomAlertDialog(activity, UiResourceIds.solvidor_dialog);
        dialog.setMessage("Sure?").setPositiveButton("Yes", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.add("yes");
            }
        }).setNegativeButtonWithBackground("No", null, DrawableIds.solvidor_button_grey)
                .setOnDismissListener(d -> events.add("dismissed"));
        dialog.show();

        Button positive = (Button) dialog.findViewById(ViewIds.solvidor_dialog_btn_positive);
        Button negative = (Button) dialog.findViewById(ViewIds.solvidor_dialog_btn_negative);
        assertEquals("Yes", positive.getText().toString());
        assertEquals(View.VISIBLE, negative.getVisibility());
        // The neutral button and the title were never set, so they stay GONE.
        assertEquals(View.GONE, dialog.findViewById(ViewIds.solvidor_dialog_btn_neutral).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(ViewIds.solvidor_dialog_layout_title).getVisibility());

        positive.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The button's listener ran before the dismiss listener.
        assertEquals(List.of("yes", "dismissed"), events);

        dialog.show();
        assertTrue(dialog.isShowing());
        // The negative button has no listener, so this click adds only "dismissed".
        negative.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("yes", "dismissed", "dismissed"), events);
    }
}
