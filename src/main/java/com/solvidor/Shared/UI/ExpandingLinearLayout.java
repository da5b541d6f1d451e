package com.solvidor.Shared.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * a LinearLayout that can show/hide with an "expand/collapse" animation
 */
public class ExpandingLinearLayout extends LinearLayout {
    /**
     * Animates the height linearly from 0 to fullHeight when expanding, and the reverse when
     * collapsing. After an expansion ends, the height returns to WRAP_CONTENT so later content
     * changes can resize the view.
     */
    private class ExpandAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final int newHeight = (int) (expanding ? fullHeight * interpolatedTime : fullHeight * (1 - interpolatedTime));
            getLayoutParams().height = newHeight;
            requestLayout();

            if (hasEnded() && expanding) {
                getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * -1 until the first layout records the measured height.
     */
    private int fullHeight = -1;
    private ExpandAnimation expandAnimation = new ExpandAnimation();
    private AnimationSet animationSet;
    private boolean expanding = false;
    private boolean hideOnLoad = true;

    public ExpandingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // One-shot listener that removes itself, so fullHeight is captured from the first layout
        // only. The view must be laid out once while visible before hideOnLoad hides it.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);

                fullHeight = getHeight();

                if (hideOnLoad) {
                    setVisibility(GONE);
                }
            }
        });

        animationSet = new AnimationSet(true);
        animationSet.addAnimation(expandAnimation);
    }

    /**
     * called when the view's size has changed
     *
     * @param width  the new width, in pixels
     * @param height the new height, in pixels
     * @param oldw   the previous width, in pixels
     * @param oldh   the previous height, in pixels
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // The height resets to WRAP_CONTENT only while no animation runs. Otherwise it would
        // override the animated height.
        if (!animationSet.hasStarted() || animationSet.hasEnded()) {
            // make sure we only run while no animation is in progress
            getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            requestLayout();

            // record the full height of the container once it has been measured and laid out
            if (expanding && height != 0) {
                fullHeight = height;
            }
        }
    }

    /**
     * Sets whether the layout should automatically hide itself once it's measured, made visible, and laid out
     *
     * @param newValue true to set the GONE flag on the view (default), or false to leave it alone
     */
    public void setShouldHideOnLoad(boolean newValue) {
        hideOnLoad = newValue;
    }

}
