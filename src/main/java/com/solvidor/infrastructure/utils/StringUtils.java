/*
 * Null-tolerant string helpers. They parse booleans with a default that decides which words flip
 * the result, test for null or empty, compare strings, and parse numbers, returning the default
 * instead of throwing.
 */
package com.solvidor.infrastructure.utils;

public class StringUtils {
    public static boolean getBoolean(String s) {
        return getBoolean(s, false);
    }

    /**
     * defValue chooses the rule. With false, only "TRUE" or "Y" in any case, or "1", give true.
     * With true, only "FALSE" or "N" in any case, or "0", give false. Null or empty returns
     * defValue, so "yes" gives false in the first mode and true in the second.
     */
    public static boolean getBoolean(String s, boolean defValue) {
        if (!defValue) {
            if (isNullOrEmpty(s)) {
                return false;
            }

            if ("TRUE".compareToIgnoreCase(s) == 0 || "1".compareTo(s) == 0 || "Y".compareToIgnoreCase(s) == 0) {
                return true;
            }

            return false;
        }
        else {
            if (isNullOrEmpty(s)) {
                return true;
            }

            if ("FALSE".compareToIgnoreCase(s) == 0 || "0".compareTo(s) == 0 || "N".compareToIgnoreCase(s) == 0) {
                return false;
            }

            return true;
        }
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Two nulls are equal; one null and one non-null are not.
     */
    public static boolean stringsEqual(String a, String b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any case and false for anything else,
     * including null.
     */
    public static boolean tryParseBoolean(String str, boolean defValue) {
        try {
            defValue = Boolean.parseBoolean(str);
        }
        catch (NumberFormatException e) {
        }
        return defValue;
    }

    public static double tryParseDouble(String str, double defValue) {
        // A null string throws NullPointerException here, which is caught so defValue comes back.
        try {
            defValue = Double.parseDouble(str);
        }
        catch (NumberFormatException | NullPointerException e) {
        }
        return defValue;
    }

    public static float tryParseFloat(String str, float defValue) {
        try {
            defValue = Float.parseFloat(str);
        }
        catch (NumberFormatException | NullPointerException e) {
        }
        return defValue;
    }

    public static int tryParseInt(String str, int defValue) {
        try {
            // Integer.parseInt(null) throws NumberFormatException, so null also yields defValue.
            // Text such as "3.5" fails too.
            defValue = Integer.parseInt(str);
        }
        catch (NumberFormatException e) {
        }
        return defValue;
    }
}
