/*
 * Pairs a preference key with an optional default and reads the value back as text, so callers can
 * treat string, int, long, float and boolean preferences alike. Each subclass calls the typed
 * SharedPreferences getter for its key and converts the result with String.valueOf.
 */
package com.solvidor.infrastructure.utils;

import android.content.SharedPreferences;

/**
 * Getters that read shared preference values by key and return them as strings.
 */
public class VPrefGetters {

    /**
     * The key and default are fixed at construction. Only the string getter can take a default;
     * the typed getters are built without one.
     */
    public static abstract class VPrefGetter {
        private String name;
        private String defaultValue;

        protected VPrefGetter(String name) {
            this(name, null);
        }

        protected VPrefGetter(String name, String defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        public abstract String get(SharedPreferences pref);

        public String getDefaultValue() {
            return defaultValue;
        }

        public String getName() {
            return name;
        }
    }

    public static class VStringPrefGetter extends VPrefGetter {

        public VStringPrefGetter(String name, String defaultValue) {
            super(name, defaultValue);
        }

        public VStringPrefGetter(String name) {
            super(name);
        }

        @Override
        public String get(SharedPreferences pref) {
            // An absent key returns the default given at construction, which is null when the
            // one-argument constructor was used.
            return pref.getString(getName(), getDefaultValue());
        }
    }

    public static class VIntPrefGetter extends VPrefGetter {

        public VIntPrefGetter(String name) {
            super(name);
        }

        @Override
        public String get(SharedPreferences pref) {
            // Checking contains first means an absent key yields null rather than the placeholder
            // 0, so callers can tell an unset key from a stored zero.
            if (pref.contains(getName())) {
                return String.valueOf(pref.getInt(getName(), 0));
            }
            return null;
        }
    }

    public static class VLongPrefGetter extends VPrefGetter {

        public VLongPrefGetter(String name) {
            super(name);
        }

        @Override
        public String get(SharedPreferences pref) {
            // Same rule as the int getter: null when the key is absent, otherwise the stored long
            // as decimal text.
            if (pref.contains(getName())) {
                return String.valueOf(pref.getLong(getName(), 0));
            }
            return null;
        }
    }

    public static class VFloatPrefGetter extends VPrefGetter {

        public VFloatPrefGetter(String name) {
            super(name);
        }

        @Override
        public String get(SharedPreferences pref) {
            // An absent key gives null, and a stored value such as 1.5 comes back as the text 1.5.
            if (pref.contains(getName())) {
                return String.valueOf(pref.getFloat(getName(), 0));
            }
            return null;
        }
    }

    public static class VBoolPrefGetter extends VPrefGetter {

        public VBoolPrefGetter(String name) {
            super(name);
        }

        @Override
        public String get(SharedPreferences pref) {
            // An absent key gives null, never the false placeholder.
            if (pref.contains(getName())) {
                return String.valueOf(pref.getBoolean(getName(), false));
            }
            return null;
        }
    }
}
