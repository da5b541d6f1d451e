/*
 * Hands a font request result to a FontProvider.ResultCallback by posting onSuccess or onFailure
 * to the stored Handler. The callback therefore runs on that handler's thread rather than the
 * caller's.
 */
package g0;

import android.graphics.Typeface;
import android.os.Handler;

class CallbackDispatcher {
    private final FontProvider.ResultCallback callback;
    private final Handler handler;

    CallbackDispatcher(FontProvider.ResultCallback resultCallback, Handler handler) {
        this.callback = resultCallback;
        this.handler = handler;
    }

    private void postFailure(int i) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(i);
            }
        });
    }

    private void postSuccess(Typeface typeface) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(typeface);
            }
        });
    }

    /**
     * A result code of 0 posts the result's typeface to onSuccess; any other code is posted to
     * onFailure.
     */
    void dispatch(FontRequestWorker.TypefaceResult typefaceResult) {
        if (typefaceResult.isSuccess()) {
            postSuccess(typefaceResult.typeface);
        } else {
            postFailure(typefaceResult.resultCode);
        }
    }
}
