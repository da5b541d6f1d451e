/*
 * All three entry points share format, which takes a fresh currency NumberFormat for the locale on
 * each call, so no formatter state is shared between calls or threads.
 */
package currency;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Call rates as money in the account's currency: pounds for the UK, dollars for Canada and the US.
 * For example formatUs(0.0456, 3, 0) gives "$0.046" and formatUk(2, 3, 0) gives "£2".
 */
public class CurrencyFormatter {

    public static String formatUk(double amount, int maxFractionDigits, int minFractionDigits) {
        return format(Locale.UK, amount, maxFractionDigits, minFractionDigits);
    }

    public static String formatCanada(double amount, int maxFractionDigits, int minFractionDigits) {
        return format(Locale.CANADA, amount, maxFractionDigits, minFractionDigits);
    }

    public static String formatUs(double amount, int maxFractionDigits, int minFractionDigits) {
        return format(Locale.US, amount, maxFractionDigits, minFractionDigits);
    }

    private static String format(Locale locale, double amount, int maxFractionDigits, int minFractionDigits) {
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setMaximumFractionDigits(maxFractionDigits);
        // Setting the minimum above the maximum raises the maximum to match, so formatUs(1, 0, 2)
        // gives "$1.00".
        format.setMinimumFractionDigits(minFractionDigits);
        return format.format(amount);
    }
}
