/*
 * Every lifecycle callback logs under the ACTIVITIES tag with a FragmentActivity prefix and then
 * defers to FragmentActivity, so log lines tell the two base classes apart. onCreate runs the
 * allowed-name gate, logs the intent extras and calls setupContent before looking up the
 * background view. onStart and onStop decode and recycle that background bitmap, and onDestroy
 * unbinds drawables from the recyclable view. The counters and the gate state live as statics in
 * SolvidorActivity, so increments and decrements here must stay paired with the ones there.
 */
package com.solvidor.components;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.Utils;

import com.solvidor.infrastructure.utils.UXUtils;

import java.util.Set;

/**
 * FragmentActivity counterpart of SolvidorActivity. It updates the same static counters and applies
 * the same allowed-name gate, so both kinds of activity count together.
 */
public abstract class SolvidorFragmentActivity
  extends FragmentActivity {
    /**
     * Simple class name, set in onCreate and used only to label log lines.
     */
    private String activityName;
    /**
     * Runs inside onCreate after super.onCreate, and only for activities that pass the gate.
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
        Logger.get().info(ILogger.eTag.ACTIVITIES, "FragmentActivity %1$s %2$s %3$s %4$s", this.activityName, "onActivityResult", "requestCode:" + requestCode, "resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow()
      {
        super.onAttachedToWindow();

        final Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
      }

    /**
     * Unlike in SolvidorActivity, going back is not logged here.
     */
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Not final, unlike in SolvidorActivity. An override that skips super also skips the gate and
     * the count.
     */
    protected void onCreate(final Bundle savedState) {
        // Counted before the gate, so the decrement in onDestroy balances it even for a
        // force-finished activity.
        SolvidorActivity.createdActivityCount += 1;
        this.activityName = getClass().getSimpleName();
        // Activities not in SolvidorActivity.allowedActivityNames are closed at once while the app
        // indicator is off.
        if ((!SolvidorActivity.appIndicatorEnabled) && (!SolvidorActivity.allowedActivityNames.contains(getClass().getName()))) {
            Logger.get().info(ILogger.eTag.ACTIVITIES, "FragmentActivity %1$s %2$s %3$s %4$s", this.activityName, "AppIndicator false, Force finishing activity", SolvidorActivity.createdActivityCount, "Created Activities");
            // The framework still requires super.onCreate; null discards any saved state,
            // including saved fragments, for an activity that closes at once.
            super.onCreate(null);
            finish();
            // No exit animation for the forced close.
            overridePendingTransition(0, 0);
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedState);
        Logger.get().info(ILogger.eTag.ACTIVITIES, "FragmentActivity %1$s %2$s %3$s %4$s", this.activityName, "onCreate", SolvidorActivity.createdActivityCount, "Created Activities");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Logger.get().info(ILogger.eTag.ACTIVITIES, "FragmentActivity %1$s %2$s", this.activityName, "Has Intent Extras");
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                // Each extra is logged with its key left-aligned in a 20-character column.
                Logger.get().info(ILogger.eTag.ACTIVITIES, "FragmentActivity %1$s       %2$-20s - %3$s", this.activityName, key, extras.get(key));
            }
        }
        setupContent(savedState);
        // Looked up after setupContent, once the content view exists.
        if (this.backgroundViewId != -1) {
            this.backgroundView = (ImageView)findViewById(this.backgroundViewId);
        }
    }
    protected void onDestroy() {
        // Pairs with the increment in onCreate.
        SolvidorActivity.createdActivityCount -= 1;
        Logger.get().info(ILogger.eTag.ACTIVITIES, "FragmentActivity %1$s %2$s %3$s %4$s", this.activityName, "onDestroy", SolvidorActivity.createdActivityCount, "Remaining Activities");
        // Unbinds before super.onDestroy; with the id left at -1, findViewById returns null and
        // nothing is unbound.
        View view = findViewById(this.recyclableViewId);
        if (view != null) {
            UXUtils.unbindDrawables(view);
        }
        super.onDestroy();
    }

    protected void onNewIntent(Intent intent) {
        // The message is formatted before the call here, while the other callbacks pass their
        // arguments to the logger.
        Logger.get().info(ILogger.eTag.ACTIVITIES, String.format("FragmentActivity %1$s %2$s", this.activityName, "onNewIntent"));
        super.onNewIntent(intent);
    }

    protected void onPause() {
        Logger.get().info(ILogger.eTag.ACTIVITIES, "FragmentActivity %1$s %2$s", this.activityName, "onPause");
        super.onPause();
    }

    protected void onResume() {
        Logger.get().info(ILogger.eTag.ACTIVITIES, "FragmentActivity %1$s %2$s", this.activityName, "onResume");
        super.onResume();
    }

    protected void onStart() {
        // Shares the started count with SolvidorActivity, so the total covers visible activities
        // of both kinds.
        SolvidorActivity.startedActivityCount += 1;
        Logger.get().info(ILogger.eTag.ACTIVITIES, "FragmentActivity %1$s %2$s %3$s %4$s", this.activityName, "onStart", SolvidorActivity.startedActivityCount, "Started Activities");
        // Needs both a view and a resource id; the bitmap is reloaded on each start.
        if ((this.backgroundView != null) && (this.backgroundResId != -1)) {
            try {
                this.backgroundView.setDrawingCacheEnabled(false);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inInputShareable = true;
                this.backgroundBitmap = BitmapFactory.decodeResource(getResources(), this.backgroundResId);
                this.backgroundView.setImageBitmap(this.backgroundBitmap);

            } catch (Throwable t) {
                this.backgroundBitmap = null;
                Logger.get().error(ILogger.eTag.GENERAL, "Error loading background, Throwable[%1$s]", new Object[] { Utils.GetException(t) });
                this.backgroundView.setBackgroundColor(-1);

            }

        }

        super.onStart();
    }

    protected void onStop() {
        // Pairs with the increment in onStart.
        SolvidorActivity.startedActivityCount -= 1;
        Logger.get().info(ILogger.eTag.ACTIVITIES, "FragmentActivity %1$s %2$s %3$s %4$s", this.activityName, "onStop", SolvidorActivity.startedActivityCount, "Remaining Running Activities");
        // Clears drawable callbacks before recycling, so no drawable draws from the recycled
        // bitmap, then drops every reference to it.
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
     * -1 marks each id or resource as unset, which turns off the matching background or unbind
     * step.
     */
    private int backgroundViewId = -1;
    private int backgroundResId = -1;
    private int recyclableViewId = -1;
    private ImageView backgroundView = null;
    private Bitmap backgroundBitmap = null;
}
