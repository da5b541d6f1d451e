package com.solvidor.infrastructure.utils;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder that keeps a WeakReference to the service it stands for.
 *
 * @param <T> the service that the binder stands for
 */
public class WeakReferenceBinder<T extends Service> extends Binder {

    WeakReference service;

    public WeakReferenceBinder(T service) {
        this.service = new WeakReference<>(service);
    }

    /**
     * Returns null once the service has been garbage collected, so callers must check before use.
     */
    public T getService() {
        return (T) service.get();
    }
}
