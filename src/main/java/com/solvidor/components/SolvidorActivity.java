/*
 * Subclasses provide their views only through setupContent, because onCreate is final and always
 * runs the gate, logging and background lookup around it. The counters rise in onCreate and
 * onStart and fall in onDestroy and onStop, so they track live and visible activities across both
 * base classes. Views named by three private ids, each -1 when unset, are handled at fixed points.
 * The background image view is found after setupContent, its bitmap is decoded in onStart and
 * recycled in onStop, and the recyclable view has its drawables unbound in onDestroy.
 */
package com.solvidor.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.Utils;

import com.solvidor.infrastructure.utils.UXUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Base activity that logs lifecycle events and keeps created and started counts in static fields
 * shared with SolvidorFragmentActivity. It can also load a background bitmap on start and free it on
 * stop.
 */
public abstract class SolvidorActivity
extends Activity {

    private String activityName;

    /**
     * Public and static; both base classes write these from lifecycle callbacks on the main
     * thread, with no locking.
     */
    public static int startedActivityCount = 0;
    public static int createdActivityCount = 0;
    /**
     * While false, only activities whose class names are in allowedActivityNames get past the
     * start of onCreate.
     */
    public static boolean appIndicatorEnabled = false;
    /**
     * Raw set of fully qualified class names, compared with getClass().getName(); package-private
     * so SolvidorFragmentActivity can read it.
     */
    static final HashSet allowedActivityNames = new HashSet();

    /**
     * Called from onCreate after super.onCreate, so this is where a subclass sets its content
     * view; it is never called for activities closed by the gate.
     */
    protected abstract void setupContent(final Bundle savedState);

    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data) {
        Logger.get().info(ILogger.eTag.ACTIVITIES, "Activity %1$s %2$s %3$s %4$s", this.activityName, "onActivityResult", "requestCode:" + requestCode, "resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        final Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    public void onBackPressed() {
        Logger.get().info(ILogger.eTag.ACTIVITIES, "Activity %1$s %2$s %3$s %4$s", this.activityName, "onBackPressed", createdActivityCount, "Remaining Activities");
        super.onBackPressed();
    }

    /**
     * Final so subclasses cannot skip the counter and the gate; they hook in through setupContent.
     */
    protected final void onCreate(Bundle savedState) {
        // Counted before the gate, so a force-finished activity is counted here and subtracted
        // again in onDestroy.
        createdActivityCount++;
        activityName = this.getClass().getSimpleName();
        // Activities outside the allowed set are closed at once while the app indicator is off
        if ((!appIndicatorEnabled) && (!allowedActivityNames.contains(this.getClass().getName()))) {
            Logger.get().info(ILogger.eTag.ACTIVITIES, "Activity %1$s %2$s %3$s %4$s", this.activityName, "AppIndicator false, Force finishing activity", createdActivityCount, "Created Activities");
            // super.onCreate must still be called or the framework throws; passing null drops any
            // saved state for an activity that is closing anyway.
            super.onCreate(null);
            finish();
            // Zero animations make the forced close invisible.
            overridePendingTransition(0, 0);
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedState);
        Logger.get().info(ILogger.eTag.ACTIVITIES, "Activity %1$s %2$s %3$s %4$s", this.activityName, "onCreate", createdActivityCount, "Created Activities");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Logger.get().info(ILogger.eTag.ACTIVITIES, "Activity %1$s %2$s", this.activityName, "Has Intent Extras");
            Set<String> keys = extras.keySet();
            // %2$-20s left-aligns each key in a 20-character column; extras.get returns the value
            // whatever its type.
            for (String key : keys) {
                Logger.get().info(ILogger.eTag.ACTIVITIES, "Activity %1$s       %2$-20s - %3$s", this.activityName, key, extras.get(key));
            }
        }
        setupContent(savedState);
        // Looked up only after setupContent, since the view exists only once the content has been
        // set.
        if (this.backgroundViewId != -1) {
            this.backgroundView = (ImageView)findViewById(this.backgroundViewId);
        }
    }

    protected void onDestroy() {
        // Pairs with the increment in onCreate, including for activities closed by the gate.
        createdActivityCount -= 1;
        Logger.get().info(ILogger.eTag.ACTIVITIES, "Activity %1$s %2$s %3$s %4$s", this.activityName, "onDestroy", createdActivityCount, "Remaining Activities");
        // Runs before super.onDestroy, while the view tree can still be reached through
        // findViewById.
        View view = findViewById(this.recyclableViewId);
        if (view != null) {
            UXUtils.unbindDrawables(view);
        }
        super.onDestroy();
    }

    protected void onNewIntent(Intent intent) {
        Logger.get().info(ILogger.eTag.ACTIVITIES, "Activity %1$s %2$s", this.activityName, "onNewIntent");
        super.onNewIntent(intent);
    }

    protected void onPause() {
        Logger.get().info(ILogger.eTag.ACTIVITIES, "Activity %1$s %2$s", this.activityName, "onPause");
        super.onPause();
    }

    protected void onResume() {
        Logger.get().info(ILogger.eTag.ACTIVITIES, "Activity %1$s %2$s", this.activityName, "onResume");
        super.onResume();
    }

    protected void onStart() {
        startedActivityCount += 1;
        Logger.get().info(ILogger.eTag.ACTIVITIES, "Activity %1$s %2$s", this.activityName, "onStart");
        Logger.get().info(ILogger.eTag.ACTIVITIES, "Activity %1$s %2$s %3$s %4$s", this.activityName, "onStart", startedActivityCount, "Started Activities");
        // The bitmap is decoded on every start and freed on every stop, so a stopped activity does
        // not hold it.
        if ((this.backgroundView != null) && (this.backgroundResId != -1)) {
            try {
                this.backgroundView.setDrawingCacheEnabled(false);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inInputShareable = true;
                this.backgroundBitmap = BitmapFactory.decodeResource(getResources(), this.backgroundResId, options);
                this.backgroundView.setImageBitmap(this.backgroundBitmap);
            } catch (Throwable t) {
                this.backgroundBitmap = null;
                this.backgroundView.setBackgroundColor(-1);
                Logger.get().error("Error loading background, Throwable[%1$s]", new Object[] {Utils.GetException(t)});
            }
        }
        super.onStart();
    }

    protected void onStop() {
        startedActivityCount -= 1;
        Logger.get().info(ILogger.eTag.ACTIVITIES, "Activity %1$s %2$s %3$s %4$s", this.activityName, "onStop", startedActivityCount, "Remaining Running Activities");
        // Runs only when onStart produced a bitmap; callbacks are cleared and every image
        // reference dropped, so nothing draws the recycled bitmap.
        if ((this.backgroundView != null) && (this.backgroundResId != -1) && (this.backgroundBitmap != null)) {
            if (this.backgroundView.getBackground() != null) {
                this.backgroundView.getBackground().setCallback(null);
            }
            if (this.backgroundView.getDrawable() != null) {
                this.backgroundView.getDrawable().setCallback(null);
            }
            this.backgroundBitmap.recycle();
            this.backgroundBitmap = null;
            this.backgroundView.setImageBitmap(null);
            this.backgroundView.setImageDrawable(null);
            this.backgroundView.setBackgroundDrawable(null);
        }
        super.onStop();
    }

    /**
     * -1 means unset. Each step that uses one of these ids is skipped for -1, except the
     * findViewById in onDestroy, which then finds no view.
     */
    private int backgroundViewId = -1;
    private int backgroundResId = -1;
    private int recyclableViewId = -1;
    private ImageView backgroundView = null;
    private Bitmap backgroundBitmap = null;
}
