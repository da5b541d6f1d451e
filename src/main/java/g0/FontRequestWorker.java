/*
 * Fetches typefaces for font requests and keeps successful results in a shared cache, keyed by the
 * request and the int i. getFontAsync merges concurrent requests for the same key into one
 * background fetch by queuing their callbacks in pendingReplies. getFontSync either fetches on the
 * calling thread or goes through h_2.c. Both paths report through a CallbackDispatcher and rely on
 * getFontInternal for the cache check, fetch, result-code check and typeface build.
 */
package g0;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

abstract class FontRequestWorker {
    static final q.e_2 cache = new q.e_2(16);
    private static final ExecutorService DEFAULT_EXECUTOR = h_2.a("fonts-androidx", 10, 10000);
    /**
     * Guards pendingReplies; every access to that map holds this lock.
     */
    static final Object PENDING_REPLIES_LOCK = new Object();
    /**
     * Maps a cache key to the callbacks waiting on the fetch for that key. A key is added when a
     * fetch starts and removed when its result arrives.
     */
    static final q.g_2 pendingReplies = new q.g_2();

    /**
     * Result code 0 means success. The code-only constructor leaves the typeface null, and the
     * typeface constructor sets the code to 0.
     */
    static final class TypefaceResult {
        final Typeface typeface;
        final int resultCode;

        TypefaceResult(int i) {
            this.typeface = null;
            this.resultCode = i;
        }

        TypefaceResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        boolean isSuccess() {
            return this.resultCode == 0;
        }
    }

    /**
     * The same request with different i values gets separate keys; a d() value of X with i 700
     * gives X-700.
     */
    private static String createCacheKey(g0.e_2 requestData, int i) {
        return requestData.d() + "-" + i;
    }

    /**
     * A non-zero status maps to -2 when it is 1 and to -3 otherwise. With status 0, a null or
     * empty font array gives 1. Otherwise the first font with a non-zero code decides, and a
     * negative code becomes -3, so codes 0, 3, -1 give 3. All-zero codes give 0.
     */
    private static int getResultCode(FontProvider.FontFamilyResult fontFamilyResult) {
        if (fontFamilyResult.getStatusCode() != 0) {
            return (fontFamilyResult.getStatusCode() != 1) ? -3 : -2;
        }
        FontProvider.FontInfo[] fonts = fontFamilyResult.getFonts();
        if (fonts == null || fonts.length == 0) {
            return 1;
        }
        for (FontProvider.FontInfo fontInfo : fonts) {
            int resultCode = fontInfo.getResultCode();
            if (resultCode != 0) {
                if (resultCode < 0) {
                    return -3;
                }
                return resultCode;
            }
        }
        return 0;
    }

    /**
     * Only successful typefaces are cached, so a failure is fetched again on the next call. A null
     * result from b0.e_2.b gives -3, and NameNotFoundException gives -1.
     */
    static TypefaceResult getFontInternal(String str, Context context, final g0.e_2 requestData, int i) {
        Typeface typeface = (Typeface) cache.c(str);
        if (typeface != null) {
            return new TypefaceResult(typeface);
        }
        try {
            FontProvider.FontFamilyResult fontFamilyResult = d_2.e(context, requestData, null);
            int resultCode = getResultCode(fontFamilyResult);
            if (resultCode != 0) {
                return new TypefaceResult(resultCode);
            }
            Typeface b = b0.e_2.b(context, null, fontFamilyResult.getFonts(), i);
            if (b != null) {
                cache.d(str, b);
                return new TypefaceResult(b);
            }
            return new TypefaceResult(-3);
        } catch (PackageManager.NameNotFoundException unused) {
            return new TypefaceResult(-1);
        }
    }

    static Typeface getFontAsync(final Context context, final g0.e_2 requestData, final int i, Executor executor, final CallbackDispatcher callbackDispatcher) {
        final String cacheKey = createCacheKey(requestData, i);
        Typeface typeface = (Typeface) cache.c(cacheKey);
        if (typeface != null) {
            callbackDispatcher.dispatch(new TypefaceResult(typeface));
            return typeface;
        }
        // A null result is turned into failure code -3 before dispatch.
        final i0.a_2 replyCallback = new i0.a_2() {
            public void onTypefaceResult(TypefaceResult typefaceResult) {
                TypefaceResult result;
                if (typefaceResult == null) {
                    result = new TypefaceResult(-3);
                } else {
                    result = typefaceResult;
                }
                callbackDispatcher.dispatch(result);
            }

            @Override
            public void accept(Object obj) {
                onTypefaceResult((TypefaceResult) obj);
            }
        };
        synchronized (PENDING_REPLIES_LOCK) {
            q.g_2 replies = pendingReplies;
            ArrayList callbacks = (ArrayList) replies.get(cacheKey);
            // A fetch for this key is already running, so the callback joins its list and no
            // second fetch starts.
            if (callbacks != null) {
                callbacks.add(replyCallback);
                return null;
            }
            ArrayList newCallbacks = new ArrayList();
            newCallbacks.add(replyCallback);
            replies.put(cacheKey, newCallbacks);
        }
        Callable callable = new Callable() {
            @Override
            public TypefaceResult call() {
                try {
                    return getFontInternal(cacheKey, context, requestData, i);
                } catch (Throwable unused) {
                    return new TypefaceResult(-3);
                }
            }
        };
        if (executor == null) {
            executor = DEFAULT_EXECUTOR;
        }
        h_2.b(executor, callable, new i0.a_2() {
            public void onTypefaceResult(final TypefaceResult typefaceResult) {
                ArrayList pendingCallbacks;
                synchronized (FontRequestWorker.PENDING_REPLIES_LOCK) {
                    q.g_2 replies = pendingReplies;
                    pendingCallbacks = (ArrayList) replies.get(cacheKey);
                    // The list is removed under the lock, but the callbacks run after the lock is
                    // released. After removal, a new request for the key starts its own fetch or
                    // hits the cache.
                    if (pendingCallbacks == null) {
                        return;
                    }
                    replies.remove(cacheKey);
                }
                for (int i2 = 0; i2 < pendingCallbacks.size(); i2++) {
                    ((i0.a_2) pendingCallbacks.get(i2)).accept(typefaceResult);
                }
            }

            @Override
            public void accept(Object obj) {
                onTypefaceResult((TypefaceResult) obj);
            }
        });
        return null;
    }

    /**
     * An i2 of -1 fetches on the calling thread. Any other value is passed to h_2.c with the
     * default executor, and an InterruptedException is dispatched as -3 with null returned. This
     * path does not use pendingReplies, so it can fetch a key that an async request is already
     * fetching.
     */
    static Typeface getFontSync(final Context context, final g0.e_2 requestData, CallbackDispatcher callbackDispatcher, final int i, int i2) {
        final String cacheKey = createCacheKey(requestData, i);
        Typeface typeface = (Typeface) cache.c(cacheKey);
        if (typeface != null) {
            callbackDispatcher.dispatch(new TypefaceResult(typeface));
            return typeface;
        } else if (i2 == -1) {
            TypefaceResult result = getFontInternal(cacheKey, context, requestData, i);
            callbackDispatcher.dispatch(result);
            return result.typeface;
        } else {
            Callable callable = new Callable() {
                @Override
                public TypefaceResult call() {
                    return FontRequestWorker.getFontInternal(cacheKey, context, requestData, i);
                }
            };
            try {
                TypefaceResult typefaceResult = (TypefaceResult) h_2.c(DEFAULT_EXECUTOR, callable, i2);
                callbackDispatcher.dispatch(typefaceResult);
                return typefaceResult.typeface;
            } catch (InterruptedException unused) {
                callbackDispatcher.dispatch(new TypefaceResult(-3));
                return null;
            }
        }
    }
}
