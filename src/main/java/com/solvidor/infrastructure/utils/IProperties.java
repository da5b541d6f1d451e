/*
 * Typed reads over string-valued entries: each getter takes the default to return when the name is
 * absent, and registered listeners hear of every write.
 */
package com.solvidor.infrastructure.utils;

import android.content.Context;

import java.util.Map;

/**
 * A store of named properties kept as strings and read back as typed values.
 */
public interface IProperties {

    /**
     * Removes every entry except those whose names are in keepKeys.
     */
    void clear(String[] keepKeys);

    boolean contains(String name);

    boolean getBoolean(String name, boolean defValue);

    float getFloat(String name, float defValue);

    int getInt(String name, int defValue);

    long getLong(String name, long defValue);

    String getString(String name, String defValue);

    /**
     * Reports whether migrate has already copied the old preferences.
     */
    boolean isMigrated();

    /**
     * Copies the old default preferences named by the map into this store, once.
     */
    void migrate(Context ctx, Map<String, VPrefGetters.VPrefGetter> prefsFieldsMap);

    void registerOnSharedPreferenceChangeListener(OnPropertiesChangeListener listener);

    void unregisterOnSharedPreferenceChangeListener(OnPropertiesChangeListener listener);
}
