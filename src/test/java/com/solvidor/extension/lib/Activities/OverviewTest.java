/*
 * Opens a fresh Overview activity for each test and inspects the dialogs, permission requests,
 * toasts and started activities it produces. The first test follows Next to an explanatory dialog,
 * then its positive button to a system request for CALL_PHONE and READ_PHONE_STATE. Both are
 * denied, and the screen still shows a toast and opens Registration. The second test grants both
 * permissions up front and feeds back an accepted policy result, which also leads to Registration.
 */
package com.solvidor.extension.lib.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.resources.ViewIds;
import testing.RunningApp;

/**
 * The new user's intro screen: Next asks for the phone permissions through its own dialog first,
 * and registration opens whatever the answer; the reasonable-use policy, once accepted, goes on
 * as Next does.
 */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    private RunningApp app;
    private Overview overview;

    @Before
    public void openOverview() throws Exception {
        app = RunningApp.start();
        overview = Robolectric.buildActivity(Overview.class).setup().get();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void nextExplainsAndAsksForPhonePermissionsThenRegistersEvenIfDenied() {
        overview.findViewById(ViewIds.overview_btn_next).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("To place and manage calls, the app needs permission to make phone calls and read the phone state.",
                ((TextView) dialog.findViewById(ViewIds.permission_dialog_message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets pending work run for 10 ms, so the request triggered by the positive button exists
        // before it is read.
        RunningApp.idle(10);
        ShadowActivity.PermissionsRequest request = shadowOf(overview).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE),
                List.of(request.requestedPermissions));
        // Drains any activity started so far, so the later getNextStartedActivity returns only
        // what follows the permission result.
        shadowOf(overview).getNextStartedActivity();
        // Denials are given in the same order and number as the requested permissions, one result
        // per entry.
        overview.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals("Without this permission some features will not work.", ShadowToast.getTextOfLatestToast());
        assertEquals(Registration.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptedReasonableUsePolicyGoesOnAsNext() {
        shadowOf(app.context).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        overview.findViewById(ViewIds.overview_rup_1).performClick();
        // The policy screen is started for a result. Handing RESULT_OK back through receiveResult
        // stands for the user accepting it.
        ShadowActivity.IntentForResult policy = shadowOf(overview).getNextStartedActivityForResult();
        assertEquals(FairUsePolicy.class.getName(), policy.intent.getComponent().getClassName());

        shadowOf(overview).receiveResult(policy.intent, Activity.RESULT_OK, null);
        assertEquals(Registration.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
    }
}
