/*
 * Static helpers shared across the app: building SMS and email intents, normalizing phone numbers
 * and URLs, comparing dotted version strings, mapping the device locale to language and region
 * codes, formatting sizes and balances, and logging device, telephony and memory details. Two
 * pieces of static state link the calls. The application type set by setApplicationType decides
 * how getLanguage, and everything built on it, maps locales. A lazily created main-looper Handler
 * backs both getHandler and post. The package version code is looked up once and cached for later
 * getVersionCode calls.
 */
package com.solvidor.infrastructure.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

@SuppressWarnings("unused")
public class Utils {
    public static final String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";
    public static final String String_Empty = "";
    public static final String UNKNOWN = "Unknown";
    public static final String kPortuguese_br = "PT-BR";
    public static final String kSpanish_us = "ES-US";
    public static final String kFrench_ca = "FR-CA";
    public static final String kEnglish_uk = "EN-GB";
    public static final String kEnglish_ca = "EN-CA";
    public static final String kEnglish_us = "EN-US";
    public static final String kSpanishShort = "es";
    public static final String kFrenchShort = "fr";
    public static final String kEnglishShort = "en";
    /**
     * Created on the first getHandler call and reused afterwards; it is bound to the main looper,
     * so anything posted through it runs on the UI thread.
     */
    private static Handler mainHandler;
    /**
     * Defaults to VM, under which getLanguage reports English for every locale except Spanish;
     * change it through setApplicationType before asking for the language.
     */
    private static SolvidorApplicationType applicationType = SolvidorApplicationType.VM;
    /**
     * Zero until a lookup in getVersionCode succeeds; any value below 1 makes the next call look
     * the package up again.
     */
    private static int cachedVersionCode;
    private static String cachedVersionCodeString;

    /**
     * Builds an ACTION_VIEW intent on an sms: URI so the messaging app opens with the number
     * filled in and the text prefilled under the sms_body extra.
     */
    public static Intent createSMSIntent(String number, String message) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("sms:" + number);
        sendIntent.setData(uri);
        sendIntent.putExtra("sms_body", message);
        return sendIntent;
    }

    /**
     * Joins all addresses into one sms: recipient string using the separator chosen for the device
     * maker; a null or empty collection yields a bare sms: URI with no recipient.
     */
    public static Intent createSMSIntent(Collection<String> addresses, String message) {
        String to = "";

        if (addresses != null && addresses.size() > 0) {
            to = TextUtils.join(getAddressSeparator(), addresses);
        }

        return createSMSIntent(to, message);
    }

    /**
     * Returns the full stack trace text, or a fixed placeholder message when given null, so
     * callers can concatenate the result into log lines without a null check.
     */
    public static String GetException(Throwable ex) {
        if (ex != null) {
            return Log.getStackTraceString(ex);
        } else {
            return "Null Exception thrown";
        }
    }

    /**
     * HTC and Motorola devices get a semicolon between recipients and all other makers get a comma
     * and space; the maker name is lowercased with Locale.US so the match does not depend on the
     * device locale.
     */
    private static String getAddressSeparator() {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
        String separator;

        if (manufacturer.contains("htc") || manufacturer.contains("motorola")) {
            separator = ";";
        } else {
            separator = ", ";
        }
        return separator;
    }

    /**
     * Prefixes a plus only to strings made purely of digits: 15551234567 becomes +15551234567,
     * while +1555 or 555-1234 come back unchanged, and null or empty input is returned as given.
     */
    public static String addNumberE164PlusSign(final String userNumber) {
        if (!StringUtils.isNullOrEmpty(userNumber)) {
            if (userNumber.startsWith("+") || !TextUtils.isDigitsOnly(userNumber)) {
                return userNumber;
            } else {
                return "+" + userNumber;
            }
        }
        return userNumber;
    }

    /**
     * Throws a RuntimeException carrying msg whenever the caller is not on the main thread. This
     * includes threads with no looper, where myLooper is null and the equals check fails.
     */
    public static void checkIsUiThread(String msg) {
        Looper mainLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();

        if (!mainLooper.equals(myLooper)) {
            throw new RuntimeException(msg);
        }
    }

    public static String combineURL(String baseUrl, String port) {
        if (baseUrl == null || baseUrl.length() == 0) {
            return port;
        }

        if (port == null || port.length() == 0) {
            return baseUrl;
        }

        char baseUrlLastChar = baseUrl.charAt(baseUrl.length() - 1);
        char portUrlFirstChar = port.charAt(0);

        if (baseUrlLastChar == '/' && portUrlFirstChar == '/') {
            return baseUrl + port.substring(1);
        } else if (baseUrlLastChar != '/' && portUrlFirstChar != '/') {
            return baseUrl + "/" + port;
        } else {
            return baseUrl + port;
        }
    }

    /**
     * Compares dotted versions segment by segment as integers and returns -1, 0 or 1. For 1.2.10
     * against 1.2.9, the third segment gives 10 > 9, so the result is 1; comparing numbers rather
     * than text is what ranks 10 above 9. Null or empty input counts as 0, and a non-numeric
     * segment makes Integer.parseInt throw NumberFormatException.
     */
    public static int compareVersion(String v1, String v2) {
        if (StringUtils.isNullOrEmpty(v1)) {
            v1 = "0";
        }
        if (StringUtils.isNullOrEmpty(v2)) {
            v2 = "0";
        }

        String[] vals1 = v1.split("\\.");
        String[] vals2 = v2.split("\\.");

        int count = Math.min(vals1.length, vals2.length);
        int result = 0;

        for (int i = 0; i < count; i++) {
            int first = Integer.parseInt(vals1[i]);
            int second = Integer.parseInt(vals2[i]);

            if (first < second) {
                result = -1;
                break;
            } else if (first > second) {
                result = 1;
                break;
            }
        }

        // When every shared segment is equal, the version with more segments wins, so 1.2 against
        // 1.2.0 gives -1.
        if (result == 0) {
            if (vals1.length > vals2.length) {
                result = 1;
            } else if (vals1.length < vals2.length) {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Builds an ACTION_SEND intent with subject and body extras; the recipient extra is set only
     * when an array is supplied.
     */
    public static Intent createEmailIntent(String[] recip, String theSubject, String theBody) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");

        if (recip != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recip);
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, theSubject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, theBody);

        return emailIntent;
    }

    /**
     * Returns the OS release string, falling back to unknown when the build reports none.
     */
    public static String getAndroidVersion() {
        String versionString = android.os.Build.VERSION.RELEASE;

        if (StringUtils.isNullOrEmpty(versionString)) {
            versionString = "unknown"; //$NON-NLS-1$ Do not translate
        }

        return versionString;
    }

    /**
     * Takes the simple name of the Application class (the text after the last dot) and appends a
     * dash and the package versionName. For example, com.example.MainApp at versionName 3.1 yields
     * MainApp-3.1. If the package lookup fails, the error is logged and the name is returned
     * without a version.
     */
    public static String getAppNameAndVersion(Context context) {
        String appName = "";
        try {
            String className = context.getApplicationInfo().className;
            appName = className.substring(className.lastIndexOf(".") + 1);

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                appName += "-" + packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.get().logException("Utils.getAppNameAndVersion", e);
        }
        return appName;
    }

    /*
     * return a string holding the balance TODO: Internationalization
     */
    public static String getBalanceFormatted(float balance) {
        // Zero and positive balances are shown in dollars with two decimals using US formatting,
        // so 3.456 becomes $3.46; negative values become N/A.
        if (balance >= 0) {
            return String.format(Locale.US, "$%.2f", balance); //Do not translate
        } else {
            return "N/A"; //Do not translate
        }
    }

    /**
     * Falls back to unknown when the build reports no model name.
     */
    public static String getDeviceModel() {
        String name = android.os.Build.MODEL;

        if (StringUtils.isNullOrEmpty(name)) {
            name = "unknown"; //$NON-NLS-1$ Do not translate
        }

        return name;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Manufacturer and model are joined with no separator, so maker M and model X1 give MX1.
        return manufacturer + model;
    }

    /**
     * Returns the language part of the default locale, cut at the first underscore if one appears.
     * It falls back to en when the locale reports no language, and the result is also written to
     * the debug log.
     */
    public static String getDeviceShortLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (!StringUtils.isNullOrEmpty(language)) {
            int index = language.indexOf("_");
            if (index > 0) {
                language = language.substring(0, index);
            }
        } else // Generic languege if nothing was supplied.
        {
            language = kEnglishShort;
        }

        Logger.get().debug("Utils.getDeviceShortLanguage. Short Language:" + language); //Do not translate
        return language;
    }

    /**
     * Lazily creates the shared main-looper handler on first use; later calls return the same
     * instance.
     */
    public static android.os.Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Queries the content resolver for the file path and orientation columns of the image. A
     * cursor is returned only when it holds at least one row, already moved to that first row; the
     * caller then owns it and must close it. Null means the query returned no cursor or no rows.
     */
    public static Cursor getImageDataFromUri(Context context, Uri imageUri) {
        String[] CONTENT_PROJECTION = {Media.DATA, Media.ORIENTATION};

        Cursor metadata = context.getContentResolver().query(imageUri, CONTENT_PROJECTION, null, null, null);
        if (metadata != null && metadata.moveToFirst()) {
            return metadata;
        }
        return null; //if there are no rows we return null
    }

    /**
     * Logs a build-info line with an empty value and returns an empty string.
     */
    public static String getInfraBuildInfo() {
        Logger.get().debug(ILogger.eTag.GENERAL, "Infrastructure Build Info: %s", "");
        return "";
    }

    /**
     * Treats extras as a JSON string for logging. When its Type field is SMS (in any case), the
     * Text field is replaced with asterisks so message content stays out of logs, and the object
     * is serialized again. Input that fails to parse as JSON, or has no Type field, is returned
     * unchanged.
     */
    public static Object getIntentExtras(Object extras) {
        //first check if we are an SMS Message we don't want to log the user's message.
        try {
            JSONObject obj = new JSONObject((String) extras);
            if ("SMS".equalsIgnoreCase(obj.getString("Type"))) {
                obj.put("Text", "*****");
            }
            extras = obj.toString();
        } catch (JSONException ex) {
            //Exception will happen if the string is not json.
            //okay to ignore.
        }

        return extras;
    }

    /**
     * Maps the default locale language to an eLocale. Spanish is checked first, so it wins for
     * every application type. After that, a VM application reports English for all other
     * languages, so the French and Portuguese branches are reached only for VME and Datora.
     * Portuguese is kept only for Datora and otherwise becomes English. Any language left
     * unmatched stays NotSupported.
     */
    public static eLocale getLanguage() {
        eLocale language = eLocale.NotSupported;

        String languageStr = Locale.getDefault().getLanguage();

        if (languageStr.equalsIgnoreCase(kSpanishShort) || languageStr.equalsIgnoreCase("es_us") || languageStr.equalsIgnoreCase("us_es")) {
            // Spanish from spain versus usa.
            language = eLocale.Spanish;
        } else if (applicationType == SolvidorApplicationType.VM) {
            language = eLocale.English;
        } else if (languageStr.equalsIgnoreCase(kFrenchShort) || languageStr.startsWith("fr_")) {
            language = eLocale.French;
        } else if (languageStr.equalsIgnoreCase("pt") || languageStr.startsWith("pt_")) {
            if (applicationType == SolvidorApplicationType.Datora) {
                language = eLocale.Portuguese;
            } else {
                language = eLocale.English;
            }
        } else if (languageStr.equalsIgnoreCase("en") || languageStr.startsWith("en_")) {
            language = eLocale.English;
        }
        return language;
    }

    /**
     * Turns getLanguage into a language-region code: Spanish becomes ES-US, French becomes FR-CA,
     * Portuguese becomes PT-BR, and English or NotSupported become EN-US.
     */
    public static String getLanguageName() {
        eLocale localeName = getLanguage();
        String language;

        switch (localeName) {
            case Spanish:
                language = kSpanish_us;
                break;

            case French:
                language = kFrench_ca;
                break;

            case Portuguese:
                language = kPortuguese_br;
                break;

            default:
                language = kEnglish_us;
                break;
        }

        return language;
    }

    /**
     * Picks the code from the region first and the device language second. US gives EN-US unless
     * the language is Spanish, which gives ES-US. UK always gives EN-GB. CANADA gives FR-CA for
     * French and EN-CA otherwise. BR gives PT-BR regardless of language, and any other region
     * falls back to EN-US.
     */
    public static String getLanguageNameAndRegion(Region region) {
        String localeName;

        switch (region) {
            case US:
                localeName = kEnglish_us;
                switch (getLanguage()) {
                    case Spanish:
                        localeName = kSpanish_us;
                        break;
                }
                break;

            case UK:
                switch (getLanguage()) {
                    case Spanish:
                        localeName = kEnglish_uk; //no uk spanish
                        break;

                    case English:
                    default:
                        localeName = kEnglish_uk;
                        break;
                }

                break;

            case CANADA:
                switch (getLanguage()) {
                    case French:
                        localeName = kFrench_ca;
                        break;

                    case Portuguese:
                    case Spanish:
                    case English:
                    default:
                        localeName = kEnglish_ca;
                        break;
                }

                break;

            case BR:
                localeName = kPortuguese_br;
                break;

            default:
                localeName = kEnglish_us;
                break;

        }

        Logger.get().debug(String.format("Utils.getLanguageNameAndRegion() - %s", localeName)); // Do not translate

        return localeName;
    }

    /**
     * Reads a raw resource fully into memory in 1 KB chunks until read reports no more data. If
     * reading fails, it logs the error and returns null; the stream is closed in every case.
     */
    public static byte[] getResource(Context context, int resourceId) {

        InputStream inputStream = context.getResources().openRawResource(resourceId);
        ByteArrayOutputStream result = new ByteArrayOutputStream();

        try {
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer)) > 0) {
                result.write(buffer, 0, length);
            }
            byte[] resource = result.toByteArray();
            return resource;
        } catch (IOException e) {
            Logger.get().error("Exception in getResources, Exception[%1$s]", GetException(e));
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                Logger.get().error("Failed closing default contact thumb InputStream " + GetException(ex));
            }
        }
    }

    /**
     * Looks up the package versionCode only while the cache is below 1, then keeps returning the
     * cached string. If the lookup fails, the cache stays 0, the method returns "0" and tries
     * again on the next call.
     */
    public static String getVersionCode(Context context) {
        if (cachedVersionCode < 1) { // No value set yet
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                cachedVersionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            cachedVersionCodeString = String.valueOf(cachedVersionCode);
        }
        return cachedVersionCodeString;
    }

    /**
     * True exactly when the device declares the telephony feature.
     */
    public static Boolean hasNativeDialer(Context context) {
        boolean canMakeCalls = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        if (canMakeCalls) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Formats a byte count with binary units and one decimal. The exponent is the whole part of
     * log base 1024 and indexes into KMGTPE: 1536 bytes gives exp 1 and 1536 / 1024 = 1.5, so the
     * result is 1.5 KiB. Counts below 1024, negatives included, are shown as plain bytes.
     */
    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String pre = ("KMGTPE").charAt(exp - 1) + "i";

        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), pre);
    }

    @SuppressWarnings("deprecation")
    public static boolean isAirplaneMode(Context pAppContext) {
        try {
            int mode = Settings.System.getInt(pAppContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
            return (mode != 0);
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    public static boolean isEmailValid(String email) {
        Pattern pattern = Pattern.compile(".+@.+\\..+");
        Matcher matcher = pattern.matcher(email);
        return email.length() < 255 && matcher.matches();
    }

    /**
     * Accepts an optional leading plus followed by one or more digits only: +15551234 passes,
     * while 555-1234 and the empty string do not.
     */
    public static boolean isPhoneNumber(String value) {
        return value.matches("^\\+?\\d+$");
    }

    public static boolean isValidURL(String url) {
        if (!StringUtils.isNullOrEmpty(url)) {
            try {
                URL urlObj = new URL(url);
                return true;
            } catch (MalformedURLException e) {
            }
        }
        return false;
    }

    /**
     * Writes OS, device, screen, telephony, SIM and network details to the info log, one line per
     * value.
     */
    public static void logDeviceDetails(Context context) {
        Logger.get().info("Information - Android Version SDK      : " + Build.VERSION.SDK_INT);
        Logger.get().info("Information - Android Version Release  : " + Build.VERSION.RELEASE);
        Logger.get().info("Information - Android Version Codename : " + Build.VERSION.CODENAME);

        Logger.get().info("Information - Device - Manufacturer : " + Build.MANUFACTURER);
        Logger.get().info("Information - Device - Model        : " + Build.MODEL);
        Logger.get().info("Information - Device - Product      : " + Build.PRODUCT);
        Logger.get().info("Information - Device - Device       : " + Build.DEVICE);

        Logger.get().info("Information - Device - Brand        : " + Build.BRAND);

        String screenSize = "";
        int screenWidth = 0;
        int screenHeight = 0;
        String screenDensity = "";
        float screenDpi = 0;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The screen values stay empty or zero when no window manager is available.
        if (windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);

            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            screenDpi = dm.density;

            // The standard density buckets get a label, and any other dpi is logged as its number.
            switch (dm.densityDpi) {
                case DisplayMetrics.DENSITY_MEDIUM:
                    screenDensity = "Medium";
                    break;

                case DisplayMetrics.DENSITY_HIGH:
                    screenDensity = "High";
                    break;

                case DisplayMetrics.DENSITY_TV:
                    screenDensity = "TV";
                    break;

                case DisplayMetrics.DENSITY_LOW:
                    screenDensity = "Low";
                    break;

                case DisplayMetrics.DENSITY_XHIGH:
                    screenDensity = "XHigh";
                    break;

                case 480:
                    screenDensity = "XXHigh";
                    break;

                default:
                    screenDensity = String.valueOf(dm.densityDpi);
                    break;
            }

            // The diagonal in inches is the hypotenuse of width and height, each divided by its
            // dpi: 1200 px at 400 xdpi and 1600 px at 400 ydpi give 3 and 4, so the result is
            // 5.00.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            screenSize = String.format(Locale.US, "%1$.2f", screenInches);
        }

        Logger.get().info("Information - Device - Screen Size    : " + screenSize);
        Logger.get().info("Information - Device - Screen Width   : " + screenWidth);
        Logger.get().info("Information - Device - Screen Height  : " + screenHeight);
        Logger.get().info("Information - Device - Screen Density : " + screenDensity);
        Logger.get().info("Information - Device - Screen Dpi     : " + screenDpi);

        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        Logger.get().info("Information - Phone - Type           : " + TelephonyUtils.getPhoneType(context));
        // Device and subscriber IDs are read only when READ_PHONE_STATE is granted, and the line
        // number additionally needs READ_PHONE_NUMBERS or READ_SMS.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            Logger.get().info("Information - Phone - IMEI/MEID      : " + mTelephonyMgr.getDeviceId());
            Logger.get().info("Information - Phone - IMSI           : " + mTelephonyMgr.getSubscriberId());
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                Logger.get().info("Information - Phone - Number         : " + mTelephonyMgr.getLine1Number());
            }
        }

        // The SIM and network fields below are logged whatever the permission state.
        Logger.get().info("Information - SIM - SimState        : " + TelephonyUtils.getSimState(context));
        Logger.get().info("Information - SIM - SimCountryIso   : " + mTelephonyMgr.getSimCountryIso());
        Logger.get().info("Information - SIM - SimOperator     : " + mTelephonyMgr.getSimOperator());
        Logger.get().info("Information - SIM - SimOperatorName : " + mTelephonyMgr.getSimOperatorName());
        Logger.get().info("Information - SIM - SimSerialNumber : " + mTelephonyMgr.getSimSerialNumber());

        Logger.get().info("Information - Network - NetworkCountryIso  : " + mTelephonyMgr.getNetworkCountryIso());
        Logger.get().info("Information - Network - NetworkOperator    : " + mTelephonyMgr.getNetworkOperator());
        Logger.get().info("Information - Network - NetworkOperatorName: " + mTelephonyMgr.getNetworkOperatorName());
        Logger.get().info("Information - Network - NetworkType        : " + TelephonyUtils.getNetworkType(context));
        Logger.get().info("Information - Network - isRoaming          : " + mTelephonyMgr.isNetworkRoaming());
    }

    /**
     * Queues the runnable on the main thread through the shared handler; it runs later rather than
     * inline, even when post is called from the main thread.
     */
    public static void post(Runnable r) {
        getHandler().post(r);
    }

    /**
     * Logs three views of memory, tagged with the caller's context class and sourceStr. The first
     * is system available memory with the low-memory flag. The second is the Java heap, where used
     * is total minus free. The third is native heap allocated and free.
     */
    public static void printMemoryUsage(Context context, String sourceStr) {

        ActivityManager actMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actMgr.getMemoryInfo(memInfo);

        Logger.get().debug(ILogger.eTag.MEMORY, "%3$s - %4$s:\n     Is Low[%2$s], Available Memory[%1$s]", Utils.humanReadableByteCount(memInfo.availMem), memInfo.lowMemory, context.getClass().getSimpleName(), sourceStr);

        long total = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();

        Logger.get().debug(ILogger.eTag.MEMORY, "     Total[%1$s], Used[%2$s], Free[%3$s]", Utils.humanReadableByteCount(total), Utils.humanReadableByteCount(total - free), Utils.humanReadableByteCount(free));

        Logger.get().debug(ILogger.eTag.MEMORY, "     Native Heap Allocated[%1$s], Free[%2$s]", Utils.humanReadableByteCount(Debug.getNativeHeapAllocatedSize()), Utils.humanReadableByteCount(Debug.getNativeHeapFreeSize()));
    }

    /**
     * Strips a single leading plus; the rest of the text, including any further plus signs, is
     * left alone.
     */
    public static String removeNumberPlusSign(final String userNumber) {
        if (userNumber.startsWith("+")) {
            return userNumber.substring(1);
        } else {
            return userNumber;
        }
    }

    /**
     * Writes buffer to path. An existing file is deleted first; for a new file, the parent
     * directories are created. On any failure, the partial file is deleted and the original error
     * is rethrown to the caller.
     */
    public static File saveBuffer(Context context, String path, byte[] buffer) throws IOException {
        File temp = new File(path);

        try {
            if (temp.exists()) {
                //TODO - see if we need to do something better here.
                temp.delete();
            } else {
                File parentDir = temp.getParentFile();
                parentDir.mkdirs();
            }

            FileOutputStream fs = new FileOutputStream(temp);
            fs.write(buffer);
            fs.flush();
            fs.close();

        } catch (Throwable ex) {
            // Remove the partial file and let the caller handle the failure.
            temp.delete();
            throw ex;
        }

        return temp;
    }

    /**
     * Sets the application type read by getLanguage and, through it, by the language-name helpers;
     * calls made afterwards see the new type.
     */
    public static void setApplicationType(SolvidorApplicationType applicationType) {
        Utils.applicationType = applicationType;
    }

    public enum SolvidorApplicationType {
        VME,
        Datora,
        VM
    }

    public enum eLocale {
        English,
        Spanish,
        French,
        Portuguese,
        NotSupported
    }


}
