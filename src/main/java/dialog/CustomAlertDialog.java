/*
 * Wraps a Dialog whose views are looked up once in the constructor and kept in final fields, and
 * every setter changes those views directly. All buttons go through setButton, which makes the
 * button visible and wraps the given listener so that the dialog closes after it runs. The
 * background variants change the button's background first and then set the button like any other.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

/**
 * The app's alert dialog, built on the solvidor_dialog layout: an optional title, a message, an
 * optional two-image spinner and up to three buttons. The setters return the dialog so calls
 * chain. A button shows only once it is set; a click runs its listener, when there is one, and
 * then dismisses the dialog.
 */
public class CustomAlertDialog extends Dialog {
    private final View titleLayout;
    private final TextView titleText;
    private final TextView message;
    private final ImageView progressInner;
    private final ImageView progressOuter;
    private final LinearLayout buttons;

    /**
     * theme is passed on to Dialog; the content view is always the solvidor_dialog layout,
     * whatever theme is given.
     */
    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
        setContentView(LayoutIds.solvidor_dialog);
        titleLayout = findViewById(ViewIds.solvidor_dialog_layout_title);
        titleText = (TextView) findViewById(ViewIds.solvidor_dialog_title_tv_text);
        message = (TextView) findViewById(ViewIds.solvidor_dialog_message);
        progressInner = (ImageView) findViewById(ViewIds.solvidor_dialog_iv_progress_inner);
        progressOuter = (ImageView) findViewById(ViewIds.solvidor_dialog_iv_progress_outer);
        buttons = (LinearLayout) findViewById(ViewIds.solvidor_dialog_layout_buttons);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
        titleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Can hide a title that is already set, or show the title bar without text.
     */
    public CustomAlertDialog setTitleVisible(boolean visible) {
        titleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CustomAlertDialog setMessage(CharSequence text) {
        message.setText(text);
        return this;
    }

    public CustomAlertDialog setSpinnerVisible(boolean visible) {
        // Both spinner images always share one visibility.
        int visibility = visible ? View.VISIBLE : View.GONE;
        progressInner.setVisibility(visibility);
        progressOuter.setVisibility(visibility);
        return this;
    }

    public CustomAlertDialog setSpinnerImages(int innerDrawableId, int outerDrawableId) {
        progressInner.setImageResource(innerDrawableId);
        progressOuter.setImageResource(outerDrawableId);
        return this;
    }

    /** Stacks the buttons one above the other instead of side by side. */
    public CustomAlertDialog setVertical(boolean vertical) {
        buttons.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        return this;
    }

    public CustomAlertDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        return setButton(ViewIds.solvidor_dialog_btn_positive, text, listener);
    }

    /**
     * The int overloads resolve a string resource through the dialog's context, keeping any
     * styling in the text.
     */
    public CustomAlertDialog setPositiveButton(int textId, View.OnClickListener listener) {
        return setPositiveButton(getContext().getText(textId), listener);
    }

    public CustomAlertDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        return setButton(ViewIds.solvidor_dialog_btn_negative, text, listener);
    }

    public CustomAlertDialog setNeutralButton(CharSequence text, View.OnClickListener listener) {
        return setButton(ViewIds.solvidor_dialog_btn_neutral, text, listener);
    }

    public CustomAlertDialog setNeutralButton(int textId, View.OnClickListener listener) {
        return setNeutralButton(getContext().getText(textId), listener);
    }

    public CustomAlertDialog setPositiveButtonWithBackground(CharSequence text, View.OnClickListener listener, int backgroundId) {
        // The background goes on first; setPositiveButton then sets text, visibility and listener
        // as for a plain button.
        return setButtonBackground(ViewIds.solvidor_dialog_btn_positive, backgroundId).setPositiveButton(text, listener);
    }

    public CustomAlertDialog setNegativeButtonWithBackground(CharSequence text, View.OnClickListener listener, int backgroundId) {
        return setButtonBackground(ViewIds.solvidor_dialog_btn_negative, backgroundId).setNegativeButton(text, listener);
    }

    public CustomAlertDialog setNeutralButtonWithBackground(CharSequence text, View.OnClickListener listener, int backgroundId) {
        return setButtonBackground(ViewIds.solvidor_dialog_btn_neutral, backgroundId).setNeutralButton(text, listener);
    }

    private CustomAlertDialog setButtonBackground(int buttonId, int backgroundId) {
        findViewById(buttonId).setBackgroundResource(backgroundId);
        return this;
    }

    private CustomAlertDialog setButton(int buttonId, CharSequence text, final View.OnClickListener listener) {
        Button button = (Button) findViewById(buttonId);
        button.setText(text);
        // Nothing in this class hides a button again, so a button that has been set stays shown.
        button.setVisibility(View.VISIBLE);
        // Each call replaces the button's click listener, so setting the same button twice keeps
        // only the last text and listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener leaves just the dismiss.
                if (listener != null) {
                    listener.onClick(v);
                }
                // dismiss runs after the listener, so the listener still sees the dialog open; it
                // runs even if the listener opens another dialog.
                dismiss();
            }
        });
        return this;
    }
}
