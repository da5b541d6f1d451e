package app.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle state) {
        ProgressDialog dialog = new ProgressDialog(j(), S1());
        if (this.r() != null) {
            dialog.setMessage(this.r().getString("PARAM_MSG"));
        }
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }

    // SENDING MESSAGE TO ProgressDialog
    public void showProgress(String str) {
        String PARAM_MSG = "PARAM_MSG";
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_MSG, str);
        this.x1(bundle);
    }

    @Override
    public void p0(Bundle state) {
        super.p0(state);
        this.Y1(false);
    }
}
