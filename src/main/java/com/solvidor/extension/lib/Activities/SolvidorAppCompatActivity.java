/*
 * A base activity that logs its lifecycle, shows alert dialogs and keeps at most one progress
 * dialog fragment alive across pauses and recreation. The wanted progress title lives in
 * pendingProgressMessage, which is written to the saved-state bundle and read back in onCreate.
 * Show and dismiss requests run fragment transactions only while resumed is true. Otherwise they
 * only update the pending title, and onResumeFragments applies it later by re-showing or
 * dismissing.
 */
package com.solvidor.extension.lib.Activities;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ProgressDialogFragment;
import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

public class SolvidorAppCompatActivity extends AppCompatActivity {

    /**
     * True from onResumeFragments until onSaveInstanceState, so that showNow and dismiss are not
     * attempted after the fragment manager has saved state.
     */
    private boolean resumed;

    /**
     * Title of the progress dialog that should be visible, or null for none; it survives
     * recreation through the saved-state bundle.
     */
    private String pendingProgressMessage;

    private String getActivityName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onResumeFragments() {
        Logger.get().debug(ILogger.eTag.ACTIVITIES, getActivityName() + ".onResumeFragments()");
        super.onResumeFragments();
        resumed = true;
        // Brings the screen in line with the stored title: null removes any leftover fragment,
        // otherwise a fresh dialog is shown with that title.
        if (pendingProgressMessage == null) {
            dismissProgressDialog();
        } else {
            showProgressDialog(pendingProgressMessage);
        }
    }

    protected void dismissProgressDialog() {
        // The tag string must match the one used by showNow in showProgressDialog.
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("PROGRESS_DIALOG_TAG");
        if (resumed && progressDialogFragment != null) {
            progressDialogFragment.dismiss();
        }
        // Cleared even when not resumed, so a dismiss requested while paused also stops
        // onResumeFragments from re-showing the dialog.
        pendingProgressMessage = null;
    }

    protected void showAlert(String title, String message, final Runnable onDismiss) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(Stringer.get("OK"), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The OK button has no listener of its own, so closing by button, back or
                        // outside touch all reach this one callback.
                        if (onDismiss != null) onDismiss.run();
                    }
                })
                .show();
    }

    protected void showAlertAndFinish(String title, String message, final boolean finishOnDismiss) {
        showAlert(title, message, new Runnable() {
            @Override
            public void run() {
                if (finishOnDismiss) {
                    finish();
                }
            }
        });
    }

    protected void showProgressDialog(String title) {
        if (resumed) {
            // Removes any existing instance first so only one tagged fragment exists; this also
            // clears pendingProgressMessage, which is why the title is stored only afterwards.
            dismissProgressDialog();
            ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
            progressDialogFragment.showProgress(title);
            progressDialogFragment.showNow(getSupportFragmentManager(), "PROGRESS_DIALOG_TAG");
        }
        // Stored even when not resumed, so onResumeFragments shows it later.
        pendingProgressMessage = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.get().debug(ILogger.eTag.ACTIVITIES, getActivityName() + ".onCreate()");
        super.onCreate(savedInstanceState);
        pendingProgressMessage = savedInstanceState == null ? null : savedInstanceState.getString(PARAM_SHOWING_PROGRESS_DIALOG);
    }

    @Override
    protected void onDestroy() {
        Logger.get().debug(ILogger.eTag.ACTIVITIES, getActivityName() + ".onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set false before saving so no transaction runs until the next onResumeFragments.
        resumed = false;
        outState.putString(PARAM_SHOWING_PROGRESS_DIALOG, pendingProgressMessage);
        super.onSaveInstanceState(outState);
    }

    private static final String PARAM_SHOWING_PROGRESS_DIALOG = "PARAM_SHOWING_PROGRESS_DIALOG";


}
