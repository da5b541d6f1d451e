/*
 * Builds MakeCallActivity with a number extra for a registered US user and checks where each
 * number ends up. An emergency number goes to another dialer app through a chooser and is logged
 * as a recent call, and numbers the app refuses lead to a dialog. A call waits for runtime
 * permissions and goes on once they are granted. dial builds a fresh activity for every number,
 * and assertDialog polls the latest dialog's message, so one test can check several refusals in
 * turn. The static RecentCallsManager.activeCall is shared state, set and cleared within the test
 * that needs it.
 */
package com.solvidor.extension.lib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.calls.CallSession;
import app.calls.CallType;
import app.calls.RecentCallsManager;
import app.resources.ViewIds;
import settings.AppSettings;
import testing.RunningApp;

/**
 * Where MakeCallActivity sends a dialed number: the phone's own dialer, or a dialog for a number
 * the app won't call.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeCallActivityTest {

    private RunningApp app;

    @Before
    public void registeredUser() throws Exception {
        app = RunningApp.start().registerUser(RunningApp.MOBILE, "US");
        // Only the call and phone-state permissions; the permission test denies them again itself.
        shadowOf(app.context).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void emergencyNumberGoesToThePhonesDialerAndIsLogged() {
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:911"));
        // Two activities resolve ACTION_DIAL for tel:911, one in the app's own package and one in
        // com.example.dialer; the chooser's target must name the other package, so the app's own
        // dialer is left out.
        shadowOf(app.context.getPackageManager()).addResolveInfoForIntent(dial, dialer(app.context.getPackageName()));
        shadowOf(app.context.getPackageManager()).addResolveInfoForIntent(dial, dialer("com.example.dialer"));

        dial("911");

        // A one-element array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] chooser = new Intent[1];
        RunningApp.await(() -> (chooser[0] = shadowOf(app.context).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser carries the actual dial intent in EXTRA_INTENT.
        Intent target = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.dialer", target.getPackage());
        assertEquals(Uri.parse("tel:911"), target.getData());

        // The recent call is written after the chooser is started, so the test waits until a last
        // number exists before reading the cursor.
        RunningApp.await(() -> RecentCallsManager.getInstance(app.context).getLastNumber() != null);
        Cursor recents = RecentCallsManager.getInstance(app.context).getRecentCallsCursor();
        assertEquals("911", recents.getString(recents.getColumnIndex("_number")));
        // a dial-through call is stored as an outgoing call
        assertEquals(CallType.Outgoing_Offnet.getCode(), recents.getInt(recents.getColumnIndex("recent_calls_call_type")));
        recents.close();
        // A call handed to another dialer leaves no active call session.
        assertNull(RecentCallsManager.activeCall);
    }

    @Test
    public void numbersTheAppWontCallGetTheirDialog() {
        // Each refusal gets its own freshly built activity; assertDialog matches on the message,
        // so a dialog left from an earlier dial can't satisfy the next check.
        dial("*67");
        assertDialog("This number can't be dialed.");

        // The access number is stored as 11 digits; the dialed 1 (212) 555-0199 is the same number
        // once its formatting is dropped.
        AppSettings.getInstance().setSolvidorAccessNumber("12125550199");
        dial("1 (212) 555-0199");
        assertDialog("You can't call your own access number.");

        // A non-null static activeCall is all it takes for the app to see a call in progress; it
        // is reset at the end so later tests don't inherit it.
        RecentCallsManager.activeCall = new CallSession("cid", -1, CallType.Outgoing_Offnet, false, "", "+15551112222", "", "", "", 0);
        dial("15551113333");
        assertDialog("You are already in a call.");
        RecentCallsManager.activeCall = null;
    }

    @Test
    public void aCallWaitsForThePermissionAndIsPlacedOnceItIsGranted() {
        String[] permissions = { Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE };
        shadowOf(app.context).denyPermissions(permissions);
        // the user turned the request down once before, so the app asks again
        shadowOf(app.context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        MakeCallActivity screen = Robolectric.buildActivity(MakeCallActivity.class,
                new Intent(app.context, MakeCallActivity.class).putExtra("number", "12125550123")).setup().get();
        // Lets the screen's permission check run; the screen then holds its request code and stays
        // open waiting for the answer.
        RunningApp.idle(500);
        assertEquals(4, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertFalse(screen.isFinishing());

        shadowOf(app.context).grantPermissions(permissions);
        // The answer is delivered by hand, with the same request code, after the shadow grants the
        // permissions, so any check that follows finds them held.
        screen.onRequestPermissionsResult(4, permissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        // the permission request went out as a started activity too: look past it
        Intent[] next = new Intent[1];
        // The loop skips started intents with no component, such as the permission request, until
        // it reaches the one for CallingIntermediate.
        RunningApp.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(CallingIntermediate.class.getName(), next[0].getComponent().getClassName());
    }

    private void dial(String number) {
        // setup() runs the whole start; the activity isn't kept, and its effects are read from the
        // app's context and the dialogs.
        Robolectric.buildActivity(MakeCallActivity.class,
                new Intent(app.context, MakeCallActivity.class).putExtra("number", number)).setup();
    }

    private static void assertDialog(String message) {
        // Polls the latest dialog until it is showing and its message matches the expected text.
        RunningApp.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && message.equals(((TextView) dialog.findViewById(ViewIds.solvidor_dialog_message)).getText().toString());
        });
    }

    private static ResolveInfo dialer(String packageName) {
        // A ResolveInfo with only a package and an activity name, enough for the shadow package
        // manager to list the activity as a match for the intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Dial";
        return info;
    }
}
