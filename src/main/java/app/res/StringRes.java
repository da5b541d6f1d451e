/*
 * Exposes three resource identifiers as public static ints, which stay reassignable because none
 * is final.
 */
package app.res;

public abstract class StringRes {
    public static int countries = 2131689479;
    public static int test_string_table = 2131689490;
    public static int test_string_table_newer = 2131689491;
}
