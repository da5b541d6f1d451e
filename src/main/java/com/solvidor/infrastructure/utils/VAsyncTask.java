/*
 * AsyncTask base whose start methods move to the main thread before executing, because AsyncTask
 * must be executed from the UI thread. executeOnDefaultExecutor uses the default executor, and
 * executeUsingPool uses the shared thread pool.
 */
package com.solvidor.infrastructure.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public abstract class VAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressLint("NewApi")
    @SafeVarargs
    public final void executeOnDefaultExecutor(final Params... params) {
        mainHandler.post(() -> execute(params));
    }

    @SuppressLint("NewApi")
    @SafeVarargs
    public final void executeUsingPool(final Params... params) {
        mainHandler.post(() -> executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params));
    }

    @SuppressLint("NewApi")
    @SafeVarargs
    public final VAsyncTask<Params, Progress, Result> executeUsingPool2(Params... params) {
        // Runs on the caller's thread without moving to the main thread, and returns this task so
        // callers can keep a reference to it.
        return (VAsyncTask<Params, Progress, Result>) executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
