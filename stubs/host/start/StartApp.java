// The start command's host (not the app, and not a test): opens the app under Robolectric as a
// phone's launcher does, with the server stand-in running and pointed at and the call-engine
// stand-in loaded, follows the screens it hands on to until it settles, then prints the texts the
// screen and its dialogs show and writes a PNG of the screen to target/screen.png.
//   mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dregistered=US|GB|CA [-Dtab=Rates]]
// With -Dregistered the stand-in's account is registered first, for the given country, and the
// host goes back from the screens Main opens on top of itself to Main, then opens -Dtab's tab.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.RealTabs;
import testing.RunningApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Manager.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        RunningApp app = RunningApp.start();
        String country = System.getProperty("registered");
        if (country != null) {
            app.registerUser(RunningApp.MOBILE, country);
        }
        // a phone with no browser that offers custom tabs
        shadowOf(app.context).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(app.context.getSystemService(TelephonyManager.class)).setServiceState(inService);

        Intent next = app.context.getPackageManager().getLaunchIntentForPackage(app.context.getPackageName());
        ActivityController<? extends Activity> screen = null;
        List<ActivityController<? extends Activity>> open = new ArrayList<>();
        long settled = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < settled) {
            if (isPermissionRequest(next)) {
                // the system asks the user, who allows
                ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
                System.out.println("The system asks for " + Arrays.toString(request.requestedPermissions) + ": allowed");
                shadowOf(app.context).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
                screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            } else if (next != null && next.getComponent() != null
                    && app.context.getPackageName().equals(next.getComponent().getPackageName())) {
                if (screen != null && screen.get().isFinishing()) {
                    screen.pause().stop().destroy();
                    open.remove(screen);
                }
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                open.add(screen);
                settled = System.currentTimeMillis() + 3000;
            } else if (next != null) {
                System.out.println("Hands on outside the app: " + next);
            }
            RunningApp.idle(50);
            next = shadowOf(screen.get()).getNextStartedActivity();
        }
        if (country != null) {
            // a user who goes back from the screens Main opened on top of itself, to Main
            while (!(screen.get() instanceof TabActivity) && open.size() > 1) {
                System.out.println("Back from " + screen.get().getClass().getName());
                screen.get().onBackPressed();
                screen.pause().stop().destroy();
                open.remove(screen);
                screen = open.get(open.size() - 1);
                RunningApp.idle(50);
            }
            if (System.getProperty("tab") != null && screen.get() instanceof TabActivity) {
                ((TabActivity) screen.get()).getTabHost().setCurrentTabByTag(System.getProperty("tab"));
                RunningApp.idle(500);
            }
        }

        System.out.println("Screen: " + screen.get().getClass().getName());
        View root = screen.get().getWindow().getDecorView();
        printTexts(root);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                View window = dialog.getWindow().getDecorView();
                printTexts(window);
                // laid out as a phone shows a dialog: most of the screen's width, as high as it needs
                window.measure(View.MeasureSpec.makeMeasureSpec(shot.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(shot.getHeight(), View.MeasureSpec.AT_MOST));
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
                canvas.drawColor(Color.argb(128, 0, 0, 0));
                canvas.save();
                canvas.translate((shot.getWidth() - window.getWidth()) / 2f, (shot.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        app.stop();
    }

    private static boolean isPermissionRequest(Intent intent) {
        return intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
