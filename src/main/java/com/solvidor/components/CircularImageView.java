/*
 * Clips an ImageView's drawing to a circle. The path is rebuilt whenever the view's size changes
 * and is applied as a clip around the normal drawing, so any image or scale type comes out round.
 */
package com.solvidor.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Contact picture in the list rows: an ImageView whose content is cut to the largest circle centred
 * in the view.
 */
public class CircularImageView extends ImageView {
    private final Path circle = new Path();

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circle.reset();
        // A 100 by 60 view gets centre (50, 30) and radius 30, so the circle touches the top and
        // bottom edges.
        circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save and restore pair keeps the clip from reaching anything drawn after this view's
        // content.
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
