/*
 * Exercises AppSettings against the Robolectric application's SharedPreferences file
 * "app_settings". setUp calls init before each test and takes the singleton. Calling init again in
 * the first test shows that values outlive a new instance, because they live in the preferences.
 * Several pairs of accessors share one stored value, so a value written through one and read
 * through the other checks that they stay tied.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import settings.AppSettings.CallingOption;

/**
 * The rules callers rest on: stored enums with their fallbacks, values shared under two names,
 * what's new once per version, and clear() back to the defaults.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppSettingsTest {
    private AppSettings settings;

    @Before
    public void setUp() {
        AppSettings.init(RuntimeEnvironment.getApplication());
        settings = AppSettings.getInstance();
    }

    @Test
    public void callingOptionIsCellUntilChosenAndAnUnknownStoredNameFallsBack() {
        // Nothing stored yet, so getFailSafeMode reports Cell.
        assertEquals(CallingOption.Cell, settings.getFailSafeMode());
        settings.setCallingOption(CallingOption.Wifi_cell);
        // Re-initialising reads the value back from the preferences file.
        AppSettings.init(RuntimeEnvironment.getApplication());
        assertEquals(CallingOption.Wifi_cell, AppSettings.getInstance().getOutgoingNetworkSetting());
        assertEquals("Wi-Fi, else cellular", CallingOption.Wifi_cell.getDisplayName());

        // Written straight under AppSettings' keys; apply() updates the in-memory preferences at
        // once, so the next reads see names that match no constant and fall back to Cell and none
        // instead of throwing.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .edit().putString("calling_option", "Lte").putString("call_block_mode", "maybe").apply();
        assertEquals(CallingOption.Cell, settings.getCallingOption());
        assertEquals(AppSettings.CallBlockMode.none, settings.getCallBlockMode());
    }

    @Test
    public void valuesWrittenUnderOneNameAreReadUnderTheOther() {
        // Missed call count and badge count are one value, so each write is seen through the other
        // getter.
        settings.setMissedCallCount(3);
        assertEquals(3, settings.getBadgeCount());
        settings.setBadgeCount(0);
        assertEquals(0, settings.getMissedCallCount());

        settings.setSmsMessagesEnabled(true);
        assertTrue(settings.isSmsReceiveAllowed());
        settings.setTermsAccepted(true);
        assertTrue(settings.isTosAccepted());
        settings.setCaNumber("5145550100");
        assertEquals("5145550100", settings.getNumber());
        settings.setAccessNumberPromptChecked(false);
        assertFalse(settings.isReminderEnabled());

        // The caller id source HOME reads back as CallerId.HOME.
        settings.setLocation(AppSettings.CallerIdSource.HOME);
        assertEquals(AppSettings.CallerId.HOME, settings.getSelectedCallerId());

        // Incoming calls are off until clearIncomingCallFlow is called.
        assertFalse(settings.isIncomingCallsEnabled());
        settings.clearIncomingCallFlow();
        assertTrue(settings.isIncomingCallsEnabled());
    }

    @Test
    public void whatsNewShowsOncePerVersionAndClearRestoresDefaults() {
        assertTrue(settings.shouldShowWhatsNew());
        // After this call shouldShowWhatsNew is false; naming "0" as the next launch's version
        // makes it true again.
        settings.setWhatsNewShown(false);
        assertFalse(settings.shouldShowWhatsNew());
        settings.setShowWhatsNewOnNextLaunch("0");
        assertTrue(settings.shouldShowWhatsNew());

        settings.setTourShown(false);
        settings.setCallingOption(CallingOption.Wifi);
        // clear() brings back the tour and the Cell calling option.
        settings.clear();
        assertTrue(settings.shouldShowTour());
        assertEquals(CallingOption.Cell, settings.getCallingOption());
    }
}
