/*
 * Robolectric tests of NumberClassifier.classify(number, region), the dial-pad rules, over US and
 * GB region codes.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solvidor.infrastructure.i18n.PhoneUtils.eNumberType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The dial-pad rules MakeCallActivity routes on: feature codes, emergency and short numbers, and
 * what counts as a regular number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberClassifierTest {

    @Test
    public void featureCodesAndEmergencyNumbersComeFirst() {
        // *67 is a feature code in the US.
        assertEquals(eNumberType.FeatureCode, NumberClassifier.classify("*67", "US"));
        assertEquals(eNumberType.Emergency, NumberClassifier.classify("911", "US"));
        // The region decides emergency numbers: 999 is Emergency in GB.
        assertEquals(eNumberType.Emergency, NumberClassifier.classify("999", "GB"));
        // 999 is no emergency number in the US: three digits dial through
        assertEquals(eNumberType.dialThru, NumberClassifier.classify("999", "US"));
    }

    @Test
    public void regularNumbersAreDigitsWithAtMostOneLeadingPlus() {
        assertEquals(eNumberType.Regular, NumberClassifier.classify("15551234567", "US"));
        assertEquals(eNumberType.Regular, NumberClassifier.classify("+442071234567", "GB"));
        // Any separator, here a hyphen, makes the number an Error instead of Regular.
        assertEquals(eNumberType.Error, NumberClassifier.classify("1555-123-4567", "US"));
        // A second leading plus is an Error as well.
        assertEquals(eNumberType.Error, NumberClassifier.classify("++15551234567", "US"));
    }

    @Test
    public void emptyMidLengthAndOverlongNumbersAreErrors() {
        assertEquals(eNumberType.Error, NumberClassifier.classify(null, "US"));
        assertEquals(eNumberType.Error, NumberClassifier.classify("", "US"));
        // Five digits is an Error, although three-digit numbers above are Emergency or dialThru.
        assertEquals(eNumberType.Error, NumberClassifier.classify("12345", "US"));
        // This input is 43 characters long.
        assertEquals(eNumberType.Error, NumberClassifier.classify("1234567890123456789012345678901234567890123", "US"));
    }
}
