/*
 * Exposes string resource ids from the generated R class as static int fields, so other code can
 * name them through this class. Each field is set once, when the class is first initialized.
 */
package app.resources;

import com.solvidor.MobileExtension.R;

/**
 * Abstract with only static members, so it is never instantiated. The fields are not final, so
 * callers read each value at run time rather than having it inlined as a compile-time constant.
 */
public abstract class ConfigKeys {
    public static int branch_name = R.string.branch_name;
    public static int ga_api_key = R.string.ga_api_key;
    public static int ga_trackingId = R.string.ga_trackingId;
    public static int prefkey_sms = R.string.prefkey_sms;
    public static int url_faq = R.string.url_faq;
    public static int url_more_apps = R.string.url_more_apps;
    public static int url_overview = R.string.url_overview;
    public static int url_patents = R.string.url_patents;
    public static int url_rates = R.string.url_rates;
    public static int url_rup = R.string.url_rup;
    public static int url_stringer = R.string.url_stringer;
    public static int url_tos = R.string.url_tos;
    public static int url_welcome = R.string.url_welcome;
}
