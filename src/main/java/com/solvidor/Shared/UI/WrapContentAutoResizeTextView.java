/*
 * Shrinks a single-line text view's font until the text's unwrapped width fits the space
 * available, and narrows the view to the text when the text is shorter than its parent. The size
 * set through either setTextSize override is kept in originalTextSize, and every fitTextToSize
 * call starts again from that size. For that reason size changes and text edits call resetTextSize
 * before refitting. onMeasure, onSizeChanged and onTextChanged drive the refit, and the min and
 * max setters request a new layout so that it runs again.
 */
package com.solvidor.Shared.UI;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class WrapContentAutoResizeTextView extends TextView {
    public interface OnResizeListener {}

    private float minTextSize = 15;
    /**
     * Zero or less means no cap; a positive value lowers the starting size when it is below
     * originalTextSize.
     */
    private float maxTextSize = 0;
    private float spacingMult = 1;
    private float spacingAdd = 0.0f;
    private int lastWidth = 0;
    /**
     * Stays 0 until the constructor body records it, and onTextChanged relies on that to skip
     * resetting to a zero size.
     */
    private float originalTextSize;

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        originalTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit,size);
        originalTextSize = getTextSize();
    }

    public WrapContentAutoResizeTextView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs, 0);
        originalTextSize = getTextSize();
    }

    private int measureTextWidth(CharSequence cs, TextPaint tp) {
        // Measures the text as one unbroken line, ignoring the view width, so the result can
        // exceed the width being fitted.
        return (int)Layout.getDesiredWidth(cs,tp);
    }

    public void resetTextSize() {
	    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
    }

    public void fitTextToView() {
	    fitTextToSize(getWidth()-getPaddingLeft()-getPaddingRight(), getHeight()-getPaddingBottom()-getPaddingTop());
    }

    /**
     * Steps the paint size down one unit at a time from the starting size, clamped at minTextSize,
     * until the text fits the width. Example: original 40px, max 30 and width 200 start at 30; if
     * the text measures 260, it tries 29, 28 and so on, stopping at the first size that fits or at
     * 15. Height only rejects non-positive sizes, and setting the paint directly leaves
     * originalTextSize untouched.
     */
    public void fitTextToSize(int width, int height) {
        CharSequence text = getText();
        // Empty text, or a view that has not been laid out yet, keeps the current size as it is.
        if (text == null || text.length() == 0 || height <= 0 || width <= 0 ) return;

        TextPaint tp = getPaint();
        float oldSize = tp.getTextSize();
        float targetSize = originalTextSize;
        if (maxTextSize > 0) {
            targetSize = Math.min(originalTextSize,maxTextSize);
        }

        int textWidth = measureTextWidth(text,tp);
        while(textWidth > width && targetSize > minTextSize) {
            targetSize = Math.max(targetSize - 1, minTextSize);
            tp.setTextSize(targetSize);
            textWidth = measureTextWidth(text,tp);
        }

	    // Writes the chosen size even when no step ran, so a size shrunk by an earlier fit grows
	    // back when the text now fits.
	    tp.setTextSize(targetSize);
        setLineSpacing(spacingAdd, spacingMult);
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
	    int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        TextPaint tp = getPaint();
        int textWidth = measureTextWidth(getText(),tp);

        // The first pass at a new parent width only records that width and measures normally.
        // Later passes at the same width take one of three cases: text narrower than the parent
        // shrinks the view to the text width; a view currently narrower than the parent widens to
        // it; otherwise the text is refitted at the full width.
        if (parentWidth == lastWidth) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            parentHeight = getMeasuredHeight();
            if (textWidth < parentWidth) {
                setMeasuredDimension(textWidth,parentHeight);
                getLayoutParams().width = textWidth;
            } else if (getWidth() < parentWidth) {
                setMeasuredDimension(parentWidth,parentHeight);
                getLayoutParams().width = parentWidth;
            } else {
                setMeasuredDimension(parentWidth,parentHeight);
                resetTextSize();
                fitTextToView();
            }
        } else {
            lastWidth = parentWidth;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Skips the refit when neither dimension changed.
        if (w == oldw && h == oldh) return;
	    resetTextSize();
	    fitTextToSize(w,h);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
        final int before, final int after) {
        invalidate();
	    // Each text change restores the original size, and the layout that this triggers shrinks
	    // it again if needed.
	    if (originalTextSize > 0) resetTextSize();
    }

    /**
     * Stores the spacing so that fitTextToSize can apply it again after changing the size.
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        spacingMult = mult;
        spacingAdd = add;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Compared against the paint's pixel size; the default is 15.
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    public void setOnResizeListener(OnResizeListener listener) {
    }
}
