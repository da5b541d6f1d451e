/*
 * The changed store is passed in, so one listener can serve several stores.
 */
package com.solvidor.infrastructure.utils;

/**
 * Told each time a property store writes new values.
 */
public interface OnPropertiesChangeListener {

    void OnPropertiesChange(IProperties properties);
}
