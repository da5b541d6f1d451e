/*
 * Static helpers for Android UI work. They convert between dip, sp and pixel sizes using the
 * context's display metrics, decode and downsample image files (handing off to rotateBitmap when a
 * nonzero angle is asked for), compress bitmaps to bytes, wrap right-to-left text, and release
 * drawables across a view tree. The nested abstract text watcher keeps an edit field formatted as
 * a NANP phone number. It holds the number it last saw and a flag that stops its own edits from
 * re-entering the formatting pass.
 */
package com.solvidor.infrastructure.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvidor.infrastructure.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class UXUtils {

    /**
     * Truncates toward zero, so 0.5 dip at density 1.0 yields 0 here, whereas convertDipToPixels
     * would return 1.
     */
    @SuppressWarnings("deprecation")
    public static int convertDip2Pixels(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static int convertDipToPixels(Context context, int dip){
        int defaultValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
        // A zero result is raised to 1 so a tiny size still gets one pixel; 0.4 dip at density 1.0
        // gives 0.4, truncated to 0, returned as 1.
        return defaultValue == 0 ? 1 : defaultValue;
    }

    public static int convertPixelsToDip(Context context, int px){
        // Adding 0.5 before the cast rounds to nearest for nonnegative input: 3 px at density 2.0
        // gives 1.5 + 0.5, cast to 2.
        int defaultValue = (int) (px / context.getResources().getDisplayMetrics().density + 0.5);
        return defaultValue == 0 ? 1 : defaultValue;
    }

    /**
     * SP also scales with the user's font size setting, not only density; the result is truncated.
     */
    @SuppressWarnings("deprecation")
    public static int convertSp2Pixels(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * The file is opened twice: first with inJustDecodeBounds to read dimensions without
     * allocating pixels, then with a power-of-two inSampleSize so the longer side lands near 800.
     */
    public static Bitmap decodeImageFile(String imagePath, int rotateDegrees) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        File inputFile = new File(imagePath);
        FileInputStream inputStream = new FileInputStream(inputFile);
        BitmapFactory.decodeStream(inputStream, null, bounds);
        inputStream.close();
        int desiredW = 800;
        int desiredH = 800;
        int scale = 1;
        if (bounds.outHeight > desiredH || bounds.outWidth > desiredW) {
            // The exponent is log2(longest side / 800). A 3200x2400 image gives 800/3200 = 0.25,
            // exponent 2, scale 4. A 1200 side gives exponent 0.585, rounded to 1, scale 2,
            // decoding to 600.
            double exponent = Math.log(desiredW / (double) Math.max(bounds.outHeight, bounds.outWidth)) / Math.log(0.5D);
            scale = (int) Math.pow(2, (int) Math.round(exponent));
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = scale;
        FileInputStream inputStream2 = new FileInputStream(inputFile);
        Bitmap bp = BitmapFactory.decodeStream(inputStream2, null, opts);
        inputStream2.close();
        if (rotateDegrees != 0) {
            return rotateBitmap(bp, rotateDegrees);
        }
        return bp;
    }

    /**
     * Same conversion as convertDip2Pixels but keeps the fractional result.
     */
    public static float dipToPixels(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    /* Switches the view to a software layer, looking up setLayerType by reflection. */
    public static void disableHardwareAcceleration(View viewToDisable) {
        // Failures to find or invoke the method, and any other Throwable, are only logged, never
        // thrown to the caller.
        try {
            Method setLayerType = null;
            try {
                setLayerType = viewToDisable.getClass().getMethod("setLayerType", int.class, Paint.class);
            } catch (NoSuchMethodException e) {
                Logger.get().error("disableHardwareAcceleration: Exception getting method: " + Utils.GetException(e));
            }

            if(setLayerType != null) {
                try {
                    setLayerType.invoke(viewToDisable, View.LAYER_TYPE_SOFTWARE, null);
                } catch (Exception e) {
                    Logger.get().error("disableHardwareAcceleration: Exception invoking method " + Utils.GetException(e));
                }
            }
        }
        catch(Throwable t) {
            Logger.get().error("disableHardwareAcceleration: Throwable setting layer for view " + Utils.GetException(t));
        }
    }

    /**
     * Returns null for a null image; otherwise the encoded bytes, with quality interpreted by
     * Bitmap.compress.
     */
    public static byte[] getImageBuf(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        if (image == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, baos);

        return baos.toByteArray();
    }

    public static CharSequence getLTRString(String value)
    {
        // Only a first character of strong right-to-left type triggers wrapping; null, empty and
        // other strings come back unchanged.
        if(!StringUtils.isNullOrEmpty(value) && Character.getDirectionality(value.charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT)
        {
            SpannableStringBuilder ssb= new SpannableStringBuilder();
            ssb.clear();
            ssb.clearSpans();
            // The result is LRM, RLE, the value, then PDF, so its length is value.length() + 3.
            // For a 4-char value: LRM at 0, RLE at 1, value at 2 to 5, PDF at 6.
            ssb.append(String.format("\u200E\u202B%1$s\u202C", value));
            // Index 0 is the LRM mark and index value.length() + 2 the closing PDF; both are
            // coloured transparent.
            ssb.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), value.length() + 2, value.length() + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return ssb;
        }

        return value;
    }

    public static Bitmap rotateBitmap(Bitmap original, int degrees) {

        Bitmap scaledBitmap = Bitmap.createBitmap(original.getWidth(),
                original.getHeight(), Bitmap.Config.ARGB_8888);

        // Antialiasing, dithering and filtering smooth pixels resampled by the rotation.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        Matrix m = new Matrix();
        // squareDimen is the longest side and diff how much longer it is than the shorter one,
        // both used by the pivot and shift below.
        int squareDimen = Math.max(original.getWidth(), original.getHeight());
        int diff = (squareDimen - Math.min(original.getWidth(),
                original.getHeight()));
        // For 90 and 270 the pivot is the centre of a square on the longest side. With a 400x300
        // source at 90, the rotated content spans x 100 to 400, so shifting left by diff (100)
        // brings it back to x = 0. At 270 the same source already lands at 0 to 300, so no shift
        // is needed. A portrait source is the mirror case: no shift at 90, shift up by diff at 270.
        if (degrees == 90) {
            m.setRotate(degrees, squareDimen / 2, squareDimen / 2);
            if (original.getWidth() > original.getHeight()) {
                m.postTranslate(diff * -1, 0);
            }
        } else if (degrees == 270) {
            m.setRotate(degrees, squareDimen / 2, squareDimen / 2);
            if (original.getHeight() > original.getWidth()) {
                m.postTranslate(0, diff * -1);
            }
        }    else {
            // Any other angle pivots on the bitmap's own centre with no shift.
            m.setRotate(degrees, original.getWidth() / 2, original.getHeight() / 2);
        }

        // The source rectangle mapped through the matrix gives the rotated footprint, which sets
        // the output size; a 400x300 source at 90 yields 300x400.
        RectF boundingRect = new RectF(0, 0, original.getWidth(), original.getHeight());
        m.mapRect(boundingRect);

        Bitmap rotatedBitmap = Bitmap.createBitmap(
                (int) boundingRect.width(),
                (int) boundingRect.height(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(rotatedBitmap);

        canvas.drawBitmap(original, m, paint);
        return rotatedBitmap;
    }

    /**
     * Depth first, each background and ImageView drawable loses its callback and is removed from
     * its view. Clearing the callback drops the drawable's reference back to the view.
     */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
            view.setBackgroundDrawable(null);
        }
        if (view instanceof ImageView) {
        	ImageView iv = (ImageView)view;
            if (iv.getDrawable() != null) {
            	iv.getDrawable().setCallback(null);
            	iv.setImageDrawable(null);
            }
        }
        if (view instanceof ViewGroup) {
        	ViewGroup vg = (ViewGroup)view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                unbindDrawables(vg.getChildAt(i));
            }
        }
    }

    public static abstract class FormattedTextWatcher implements TextWatcher
    {
        /**
         * Holds the last stripped number; beforeTextChanged uses it to tell separators from number
         * characters.
         */
        String unformattedNumber = "";
        /**
         * Set while this watcher edits the text, because those edits fire its own callbacks again.
         */
        boolean formatting = false;
        /**
         * -1 means no extra deletion is pending.
         */
        int pendingDeleteIndex = -1;
        /**
         * -1 means no length cap.
         */
        int maxLength = -1;

        public void setMaxLength (int maxLength)
        {
            this.maxLength = maxLength;
        }
        public void afterTextChanged(Editable s)
        {
            if (!formatting)
            {
                // Set before editing s so the nested callbacks from delete, clear, append and
                // formatting skip both reformatting and deletion tracking.
                formatting = true;
                if (pendingDeleteIndex != -1)
                {
                    // With "555-1234", deleting the dash at index 3 records index 2; the text
                    // becomes "5551234", then "551234", so the backspace removes a digit.
                    s.delete(pendingDeleteIndex, pendingDeleteIndex + 1);
                    pendingDeleteIndex = -1;
                }

                // Separators are dropped and the number is cut to maxLength before the field is
                // refilled and reported.
                unformattedNumber = android.telephony.PhoneNumberUtils.stripSeparators(s.toString());
                if (maxLength > -1 && unformattedNumber.length() > maxLength)
                {
                    unformattedNumber = unformattedNumber.substring(0, maxLength);
                }
                s.clear();
                s.append(unformattedNumber);

                saveUnformattedNumber(unformattedNumber);

                // Separators are inserted in place after saveUnformattedNumber has already
                // received the bare number.
                PhoneNumberUtils.formatNanpNumber(s);
                formatting = false;
            }

            // Runs on every call, including nested ones while formatting is true, so it can fire
            // several times per user edit.
            postFormat();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Only a single-character deletion (count 1, after 0) made by the user is examined.
            if (!formatting && start < s.length() && count == 1 && after == 0)
            {
                // Deleting a character that is not part of the unformatted number (a separator) also removes the character before it
                if (!unformattedNumber.contains(s.subSequence(start, start + 1)))
                    pendingDeleteIndex = start - 1;
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count){
        }

        /**
         * Receives the stripped, length-capped number before separators are added back.
         */
        public abstract void saveUnformattedNumber(String num);

        public abstract void postFormat();
    }
}
