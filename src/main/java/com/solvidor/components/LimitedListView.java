/*
 * ListView that caps its height once it holds more rows than rowCountLimit, which is 3 unless
 * setRowCountLimit changes it. On every size change it pins the layout height to initialHeight
 * when over the limit and lets it wrap its content otherwise. The inner animation scales the
 * height between zero and initialHeight.
 */
package com.solvidor.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ListView;

public class LimitedListView extends ListView {

    private int rowCountLimit = 3;
    /**
     * Stays -1 until a size change under the limit happens while isExpanding is true; it then
     * records that measured height.
     */
    private int initialHeight;
    private boolean isLimited = false;
    private boolean isExpanding;
    private boolean animationEnabled;
    private ResizeAnimation resizeAnimation;

    public LimitedListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        resizeAnimation = new ResizeAnimation();
        isExpanding = false;
        initialHeight = -1;
        animationEnabled = true;
    }

    public int getInitialSize() {
        return initialHeight;
    }

    @Override
    protected void onSizeChanged(
            final int w,
            final int h,
            final int oldw,
            final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skipped while the resize animation runs, so the animation's own height changes are not
        // overwritten.
        if (resizeAnimation.hasStarted() && !resizeAnimation.hasEnded())
          return;
        // Example: with the default limit of 3, a list of 4 items is pinned to initialHeight,
        // while a list of 3 wraps its content.
        if (getCount() > rowCountLimit) {
            isLimited = true;
            getLayoutParams().height = initialHeight;
            requestLayout();
        } else {
            isLimited = false;
            getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            requestLayout();
            if (isExpanding) {
                initialHeight = h;
            }
        }
    }

    public void setRowCountLimit(final int limit) {
        rowCountLimit = limit;
    }

    private class ResizeAnimation extends Animation {
        @Override
        public void initialize(final int arg0, final int arg1, final int arg2, final int arg3) {
            super.initialize(arg0, arg1, arg2, arg3);
        }
        @Override
        public boolean willChangeBounds() {
            return true;
        }
        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation t) {
            // Height changes linearly: with initialHeight 300 and interpolatedTime 0.25, expanding
            // gives 75 and collapsing gives 225.
            final int newHeight = isExpanding
            ? (int) (initialHeight * interpolatedTime)
            : (int) (initialHeight * (1 - interpolatedTime));
            getLayoutParams().height = newHeight;
            requestLayout();
            // At the end of an expansion under the limit, the height returns to wrapping content
            // instead of staying fixed.
            if (hasEnded() && isExpanding && !isLimited)
                getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }
}
