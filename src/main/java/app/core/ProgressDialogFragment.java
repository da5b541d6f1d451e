/*
 * Shows an indeterminate spinner dialog that the user cannot cancel, with a message passed in
 * through the fragment arguments.
 */
package app.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle state) {
        ProgressDialog dialog = new ProgressDialog(getActivity(), getTheme());
        if (this.getArguments() != null) {
            dialog.setMessage(this.getArguments().getString("PARAM_MSG"));
        }
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }

    // SENDING MESSAGE TO ProgressDialog
    public void showProgress(String str) {
        // The message is read only when onCreateDialog runs, so call this before the fragment is
        // shown; the key must match the one read there.
        String PARAM_MSG = "PARAM_MSG";
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_MSG, str);
        this.setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Back presses and outside touches do not dismiss it; the code has to dismiss it.
        this.setCancelable(false);
    }
}
