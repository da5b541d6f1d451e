/*
 * Behaves as a plain FrameLayout: onMeasure only delegates to FrameLayout, and
 * setKeyboardtListener keeps no reference to the listener it receives.
 */
package com.solvidor.Shared.UI;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class KeyboardDetectorFrameLayout extends FrameLayout {

    /**
     * Declares no methods.
     */
    public interface KeyboardListener {
    }

    private Rect scratchRect = new Rect();

    public KeyboardDetectorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setKeyboardtListener(KeyboardListener listener) {

    }
}
