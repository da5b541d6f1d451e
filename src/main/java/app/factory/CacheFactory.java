/*
 * Supplies a new CacheStore on each get(): it holds three providers and, per call, pulls a fresh
 * Context, string and integer from them, so no store is shared between callers.
 */
package app.factory;

import android.content.Context;

import javax.inject.Provider;

public final class CacheFactory implements t1.b_2 {
    private final Provider<Context> contextProvider;
    private final Provider<String> stringProvider;
    private final Provider<Integer> intProvider;

    public CacheFactory(Provider<Context> context, Provider<String> str, Provider<Integer> intParam) {
        this.contextProvider = context;
        this.stringProvider = str;
        this.intProvider = intParam;
    }

    public static CacheFactory create(Provider<Context> context, Provider<String> str, Provider<Integer> intParam) {
        return new CacheFactory(context, str, intParam);
    }

    public static CacheStore newInstance(Context context, String str, int i) {
        return new CacheStore(context, str, i);
    }

    @Override
    public CacheStore get() {
        // The Integer from intProvider is unboxed to int here, so a provider that yields null
        // throws NullPointerException before any store is built.
        return newInstance(contextProvider.get(), stringProvider.get(), intProvider.get());
    }
}
