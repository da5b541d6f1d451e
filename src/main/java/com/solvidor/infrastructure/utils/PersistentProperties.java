/*
 * An IProperties store backed by one named SharedPreferences file. Every value is kept as a
 * string, and the typed getters parse it back, falling back to the caller's default. All writes go
 * through setString or setStringValues. These apply the edit asynchronously, then call every
 * registered OnPropertiesChangeListener synchronously on the calling thread. migrate copies chosen
 * entries out of the default shared preferences once, guarded by a stored "isMigrated" string
 * flag.
 */
package com.solvidor.infrastructure.utils;

import android.content.Context;

import com.solvidor.infrastructure.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@Deprecated
public class PersistentProperties implements IProperties {
    private android.content.SharedPreferences prefs = null;
    /**
     * Raw set, so registering the same listener twice keeps one entry, and notification order
     * follows HashSet iteration.
     */
    private Set listeners = null;

    public PersistentProperties(Context ctx, String cfgName) {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = ctx.getSharedPreferences(cfgName, 0);
        listeners = new HashSet();
    }

    /**
     * Runs after each write path with this store as the argument, so a listener can read the new
     * values straight away.
     */
    private void notifyListeners() {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            OnPropertiesChangeListener listener = (OnPropertiesChangeListener) iter.next();
            listener.OnPropertiesChange(this);
        }
    }

    /**
     * Keeps only the listed keys. Their string values are read before the wipe and written back
     * after it. Listeners are notified only when at least one kept key existed, because the clear
     * itself does not notify.
     */
    @Override
    public void clear(String[] keepKeys) {
        Map propertiesToSet = null;
        if (keepKeys != null && keepKeys.length > 0) {
            propertiesToSet = new HashMap();
            for (String key : keepKeys) {
                if (prefs.contains(key)) {
                    propertiesToSet.put(key, prefs.getString(key, null));
                }
            }
        }

        // apply updates the in-memory map at once, so the restore below starts from the cleared
        // state even though disk writing is asynchronous.
        prefs.edit().clear().apply();
        if (propertiesToSet != null && propertiesToSet.size() > 0) {
            setStringValues(propertiesToSet);
        }
    }

    @Override
    public boolean contains(String viewName) {
        return prefs.contains(viewName);
    }

    @Override
    public boolean getBoolean(String viewName, boolean defValue) {
        // Values are stored as strings, so this parses them. A missing key returns defValue
        // without parsing.
        String xStr = prefs.getString(viewName, null);
        if (xStr != null) {
            // For example, a stored "yes" with defValue false gives false, because only TRUE, 1 or
            // Y count as true in that mode.
            return StringUtils.getBoolean(xStr, defValue);
        }
        return defValue;
    }

    @Override
    public float getFloat(String viewName, float defValue) {
        String xStr = prefs.getString(viewName, null);
        if (xStr != null) {
            return StringUtils.tryParseFloat(xStr, defValue);
        }
        return defValue;
    }

    @Override
    public int getInt(String viewName, int defValue) {
        String xStr = prefs.getString(viewName, null);
        if (xStr != null) {
            return StringUtils.tryParseInt(xStr, defValue);
        }
        return defValue;
    }

    /**
     * Parses inline rather than through StringUtils. Text such as "12x" keeps defValue.
     */
    @Override
    public long getLong(String viewName, long defValue) {
        String xStr = prefs.getString(viewName, null);
        if (xStr == null) {
            return defValue;
        }
        try {
            defValue = Long.parseLong(xStr);
        } catch (NumberFormatException e) {
        }
        return defValue;
    }

    @Override
    public String getString(String propertyName, String defValue) {
        return prefs.getString(propertyName, defValue);
    }

    @Override
    public boolean isMigrated() {
        // The flag is stored as the string "true" by migrate and read back through the same string
        // parsing.
        return getBoolean("isMigrated", false);
    }

    @Override
    public void migrate(Context ctx, Map<String, VPrefGetters.VPrefGetter> prefsFieldsMap) {
        if (isMigrated()) {
            return;
        }

        Map<String, String> propertiesToSet = new HashMap<String, String>();

        android.content.SharedPreferences oldPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
        Iterator<Map.Entry<String, VPrefGetters.VPrefGetter>> iterator = prefsFieldsMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, VPrefGetters.VPrefGetter> entry = iterator.next();
            VPrefGetters.VPrefGetter item = entry.getValue();

            Logger.get().debug("PersistentProperties.migrate - Migrating [[%s->%s]", item.getName(), entry.getKey());

            String xStr = item.get(oldPrefs);
            if (StringUtils.isNullOrEmpty(xStr) == false) {
                Logger.get().debug("PersistentProperties.migrate Found - [%s]=[%s]", item.getName(), xStr);

                propertiesToSet.put(entry.getKey(), xStr);
                oldPrefs.edit().remove(entry.getKey());
            }
        }

        {
            // Copied values are written and listeners notified before the flag is set. An
            // exception earlier in the method therefore leaves the migration to run again next
            // time.
            setStringValues(propertiesToSet);
            oldPrefs.edit().apply();
            setString("isMigrated", "true");
        }
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnPropertiesChangeListener listenerToAdd) {
        listeners.add(listenerToAdd);
    }

    /**
     * Apply first, then notify, so listeners read the updated value from the in-memory map.
     */
    public void setString(String propertyName, String value) {
        prefs.edit().putString(propertyName, value).apply();
        notifyListeners();
    }

    /**
     * All entries go into one editor and one apply. Listeners are notified once per call, even
     * when the map is empty.
     */
    public void setStringValues(Map<String, String> propertiesToSet) {
        android.content.SharedPreferences.Editor editor = prefs.edit();
        Iterator<Map.Entry<String, String>> iterator = propertiesToSet.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            editor.putString(entry.getKey(), entry.getValue());
        }

        editor.apply();
        notifyListeners();
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnPropertiesChangeListener listenerToRemove) {
        listeners.remove(listenerToRemove);
    }
}
