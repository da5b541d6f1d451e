/*
 * Public entry point for font loading. requestFont wraps the caller's ResultCallback in a
 * CallbackDispatcher and hands the request to FontRequestWorker, either synchronously or
 * asynchronously. FontFamilyResult carries a status code and FontInfo entries, and
 * FontRequestWorker.getResultCode reads both to decide between success and a failure code.
 */
package g0;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

public abstract class FontProvider {

    public static abstract class ResultCallback {
        public abstract void onFailure(int i);

        public abstract void onSuccess(Typeface typeface);
    }

    public static Typeface createTypeface(Context context, CancellationSignal cancellationSignal, FontInfo[] fontInfoArr) {
        return b0.e_2.b(context, cancellationSignal, fontInfoArr, 0);
    }

    public static FontFamilyResult fetchFonts(Context context, CancellationSignal cancellationSignal, e_2 request) throws PackageManager.NameNotFoundException {
        return d_2.e(context, request, cancellationSignal);
    }

    /**
     * When z is true, the request goes through getFontSync with i2, and the method returns the
     * typeface or null. Otherwise getFontAsync is called with no executor, so the worker uses its
     * default, and a typeface is returned only on a cache hit, null otherwise. In both modes the
     * callback is also posted, including on a cache hit, and i forms part of the cache key.
     */
    public static Typeface requestFont(Context context, e_2 request, int i, boolean z, int i2, Handler handler, ResultCallback resultCallback) {
        CallbackDispatcher callbackDispatcher = new CallbackDispatcher(resultCallback, handler);
        if (z) {
            return FontRequestWorker.getFontSync(context, request, callbackDispatcher, i, i2);
        }
        return FontRequestWorker.getFontAsync(context, request, i, null, callbackDispatcher);
    }

    public static class FontFamilyResult {
        private final FontInfo[] mFonts;
        private final int mStatusCode;

        static FontFamilyResult create(int i, FontInfo[] fontInfoArr) {
            return new FontFamilyResult(i, fontInfoArr);
        }

        public FontInfo[] getFonts() {
            return this.mFonts;
        }

        public int getStatusCode() {
            return this.mStatusCode;
        }

        public FontFamilyResult(int i, FontInfo[] fontInfoArr) {
            this.mStatusCode = i;
            this.mFonts = fontInfoArr;
        }
    }

    /**
     * Per-font entry. FontRequestWorker treats a result code of 0 as success, turns a negative
     * code into -3 and passes a positive code through unchanged.
     */
    public static class FontInfo {
        private final boolean mItalic;
        private final int mResultCode;
        private final int mTtcIndex;
        private final Uri mUri;
        private final int mWeight;

        static FontInfo create(Uri uri, int i, int i2, boolean z, int i3) {
            return new FontInfo(uri, i, i2, z, i3);
        }

        public int getResultCode() {
            return this.mResultCode;
        }

        public int getTtcIndex() {
            return this.mTtcIndex;
        }

        public Uri getUri() {
            return this.mUri;
        }

        public int getWeight() {
            return this.mWeight;
        }

        public boolean isItalic() {
            return this.mItalic;
        }

        public FontInfo(Uri uri, int i, int i2, boolean z, int i3) {
            this.mUri = (Uri) i0.h_2.f(uri);
            this.mTtcIndex = i;
            this.mWeight = i2;
            this.mItalic = z;
            this.mResultCode = i3;
        }
    }
}
