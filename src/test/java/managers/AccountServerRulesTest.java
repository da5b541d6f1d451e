/*
 * Wires the account layer by hand, in the order the Application would: a StandInServer with one
 * account, the network configuration, AccountManager, PreferencesProvider, AppSettings and a
 * GcmManager in the base application's static field. Results of background requests come back as
 * EventBus broadcasts on action strings. listen() records each event and its data, and nextEvent()
 * pumps the main looper until an event arrives, then removes it in arrival order. Each test then
 * asserts which error enum a server answer became.
 */
package managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.network.VNetworkConfiguration.ConfigKey;
import com.solvidor.infrastructure.utils.IProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import account.AccountManager;
import errors.GetPropertiesError;
import events.EventBus;
import app.push.GcmManager;
import preferences.PreferencesProvider;
import responses.PropertiesResponse;
import settings.AppSettings;
import standin.StandInServer;
import validation.ValidationRequest;

/**
 * What registration and the start rest on, against the server stand-in: properties fetched and
 * stored, server refusals turned into the errors the screens branch on, events delivered, and
 * the phone number validation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountServerRulesTest {

    /**
     * Action strings that AccountManager posts on; a string that does not match exactly means
     * listen() hears nothing.
     */
    private static final String REGISTRATION = "com.solvidor.account.AccountManager.extensionRegistration";
    private static final String PROPERTIES = "com.solvidor.account.AccountManager.getProperties";

    /**
     * Raw Enum because events of different types share the list; nextEvent removes from the front.
     */
    private final List<Enum> events = new ArrayList<>();
    /**
     * Data of the latest event, overwritten on every delivery, so assertions on it must follow the
     * matching nextEvent.
     */
    private Serializable lastData;
    private Context context;
    private StandInServer server;

    @Before
    public void startAppParts() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the account data is encrypted with the device id as salt, which the JVM's cipher wants 8 bytes long
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d");
        // A new server for each test, stopped in @After.
        server = new StandInServer();
        // The account is looked up later under its digits, 2125550100.
        server.state.addAccount("212-555-0100", "secret");
        server.pointAppAt(context);
        // as the Application sets up the network and the account
        VNetworkConfiguration.getInstance().initialize(context);
        VNetworkConfiguration.getInstance().setSetting(ConfigKey.PRODUCT_NAME, "VME");
        VNetworkConfiguration.getInstance().setSetting(ConfigKey.PRODUCT_VERSION, "1.0");
        VNetworkConfiguration.getInstance().setSetting(ConfigKey.ARS_ERROR_FIELD, "param");
        AccountManager.getInstance().initialize(context, "");
        PreferencesProvider.getInstance().init(context);
        // as the Application sets up the settings and the push
        AppSettings.init(context);
        // Set through reflection because the field is static and, with a plain Application under
        // @Config, no app start assigns it.
        ReflectionHelpers.setStaticField(MobileExtensionBaseApplication.class, "appManager", new GcmManager(RuntimeEnvironment.getApplication()));
        // as Registration stores the mobile number and its country
        AccountManager.getInstance().setMobileNumberE164("+15145550123");
        AccountManager.getInstance().setMobileIsoCountryName("US");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void serverPropertiesAreStoredForTheApp() {
        // requestProperties returns the HTTP status directly, so no event has to be awaited.
        assertEquals(HttpResponseCode.OK_200, PreferencesProvider.getInstance().requestProperties());
        IProperties values = PreferencesProvider.getInstance().values();
        // CMS_URL is the server's own URL plus "cms", as the stored properties received it.
        assertEquals(server.url() + "cms", values.getString("CMS_URL", null));
        assertTrue(values.getBoolean("ALLOW_SELECTIVE_CALL_BACK", false));
    }

    @Test
    public void registrationRefusalsBecomeTheirErrors() {
        listen(REGISTRATION);
        // A wrong password arrives as AuthFailed.
        register("wrong");
        assertEquals(GetPropertiesError.AuthFailed, nextEvent());
        // Error 5 makes the server refuse even the right password, which arrives as NotUSNumber.
        server.state.registrationError = 5;
        register("secret");
        assertEquals(GetPropertiesError.NotUSNumber, nextEvent());
    }

    @Test
    public void registeredDeviceGetsItsAccountPropertiesUntilSuspended() {
        listen(REGISTRATION);
        listen(PROPERTIES);
        register("secret");
        // The registration's event comes first and is consumed here.
        assertEquals(GetPropertiesError.NoError, nextEvent());

        // updateProperties posts on PROPERTIES with the PropertiesResponse as its data.
        AccountManager.getInstance().updateProperties("en", "en_US");
        assertEquals(GetPropertiesError.NoError, nextEvent());
        assertTrue(((PropertiesResponse) lastData).isIncomingCallsAllowed());
        assertFalse(((PropertiesResponse) lastData).isTosUpdated());

        // Suspending the account turns the next answer into Suspended, with no data.
        server.state.accounts.get("2125550100").status = "SUSPENDED";
        AccountManager.getInstance().updateProperties("en", "en_US");
        assertEquals(GetPropertiesError.Suspended, nextEvent());
        assertNull(lastData);
    }

    @Test
    public void eventsReachOnlyRegisteredListeners() {
        BroadcastReceiver receiver = listen(PROPERTIES);
        // Delivery goes through the main looper, which nextEvent idles.
        EventBus.post(PROPERTIES, GetPropertiesError.NetworkError, null);
        assertEquals(GetPropertiesError.NetworkError, nextEvent());
        EventBus.unregister(context, receiver);
        EventBus.post(PROPERTIES, GetPropertiesError.NetworkError, null);
        // Idled so that any delivery would have happened before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void phoneNumberIsValidatedOnceTheCallReachedTheServer() {
        listen(REGISTRATION);
        register("secret");
        // Drains the registration event so the next nextEvent is the validation's.
        nextEvent();
        listen("com.solvidor.account.AccountManager.outgoingCallValidation");

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // handlePush with a ValidationRequest makes the app start a dial intent from that
        // activity.
        AccountManager.getInstance().handlePush(new ValidationRequest(screen));
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals("tel:18005550199", call.getDataString());

        // Records the stored mobile number's digits as a call the server has received.
        server.state.validationCallsReceived.add("15145550123");
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        // Going off hook and then idle mimics a finished call, after which the validation event
        // arrives.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        nextEvent();
        assertTrue(AccountManager.getInstance().isPhoneNumberValidated());
    }

    private void register(String password) {
        AccountManager account = AccountManager.getInstance();
        // Registers the mobile number's digits with the server account's digits and the given
        // password.
        account.registerDevice(context, account.getMobileNumberE164Digits(), "en_US", "2125550100", password, "", "phone");
    }

    private BroadcastReceiver listen(String action) {
        // Returns the receiver so a test can unregister it.
        return EventBus.register(context, action, (event, data) -> {
            events.add(event);
            lastData = data;
        });
    }

    /**
     * Waits at most 10 s, then takes the oldest event.
     */
    private Enum nextEvent() {
        await(() -> !events.isEmpty());
        return events.remove(0);
    }

    /** Lets the background requests and the main thread run until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // The deadline is checked between passes; the sleep gives background threads real time to
        // answer.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
