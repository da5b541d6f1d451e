/*
 * Sorts a dialed string into a phone number type by its leading character and length, and checks
 * short numbers against the country's emergency numbers.
 */
package app.core;

import android.text.TextUtils;

import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.utils.StringUtils;

public abstract class NumberClassifier {

    /**
     * Returns Error for null or empty input and for anything that matches no rule. For example,
     * "*72" gives FeatureCode. "112" gives Emergency if the country lists it, else dialThru.
     * "12345" that is not an emergency number gives Error, and "+15551234567" gives Regular.
     */
    public static PhoneUtils.eNumberType classify(String number, String country) {

        PhoneUtils.eNumberType result = PhoneUtils.eNumberType.Error;

        // Check if the string is not null or empty
        if (!StringUtils.isNullOrEmpty(number)) {
            if (number.startsWith("*")) {
                result = PhoneUtils.eNumberType.FeatureCode;
            }
            else if (number.length() <= 7) {
                // Verify if the number is valid emergency number of the country
                if (PhoneUtils.isEmergencyNumber(number, country)) {
                    result = PhoneUtils.eNumberType.Emergency;
                }
                else if (number.length() <= 3) {
                    result = PhoneUtils.eNumberType.dialThru;
                }
            }
            else if (number.length() < 41) {
                if (number.startsWith("+") && TextUtils.isDigitsOnly(number.substring(1))
                    || TextUtils.isDigitsOnly(number)) {
                    result = PhoneUtils.eNumberType.Regular;
                }
            }
        }
        return result;
    }
}
