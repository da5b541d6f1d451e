/*
 * Draws the ImageView content clipped to a nine-patch mask, then overlays a frame drawable.
 * Drawing happens in an offscreen layer. The image is drawn first, then the mask with DST_IN keeps
 * image pixels only where the mask is opaque, then the frame is drawn normally on top. Restoring
 * the layer composites the result. Layout editor previews skip all of this.
 */
package com.solvidor.Shared.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.resources.DrawableIds;

public class PictureFrame extends ImageView {
    private Rect bounds = new Rect();
    private Paint maskPaint;
    private NinePatchDrawable maskDrawable;
    private Drawable frameDrawable;

    public PictureFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            frameDrawable = getResources().getDrawable(DrawableIds.picture_frame_new);
            maskDrawable = (NinePatchDrawable) getResources().getDrawable(DrawableIds.picture_frame_mask_new);
            maskDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The offscreen layer makes DST_IN affect only this view's pixels, not what was already
        // drawn beneath it.
        canvas.saveLayer(0, 0, getRight(), getBottom(), null, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);

        if (!isInEditMode()) {
            maskDrawable.draw(canvas);
            frameDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!isInEditMode()) {
            // Both drawables share the full view bounds, so the nine-patch mask and the frame
            // stretch to any size.
            bounds = new Rect(0, 0, w, h);
            maskDrawable.setBounds(bounds);
            frameDrawable.setBounds(bounds);
        }
    }


}
