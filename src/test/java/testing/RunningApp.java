package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import account.AccountManager;
import app.calls2.FlowControlProvider;
import errors.GetPropertiesError;
import events.EventBus;
import settings.AppSettings;
import standin.StandInContacts;
import standin.StandInServer;

/**
 * The app as a test meets it: the real Application (started by Robolectric from the manifest),
 * pointed at a running server stand-in that knows one account. registerUser() signs that account
 * in the way AccountValidation does (outside Canada), so a test can begin as a registered user.
 */
public final class RunningApp {
    /** The account the stand-in knows, and the user's mobile number. */
    public static final String ACCOUNT = "2125550100";
    public static final String PASSWORD = "secret";
    public static final String MOBILE = "+15145550123";

    public final Application context;
    public final StandInServer server;

    private RunningApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The account data is encrypted with ANDROID_ID as salt, which the JVM's PBE cipher
        // wants 8 bytes long (a device's is 16 hex digits; its provider takes any length).
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d");
        server = new StandInServer();
        server.state.addAccount(ACCOUNT, PASSWORD);
        server.pointAppAt(context);
    }

    public static RunningApp start() throws Exception {
        return new RunningApp();
    }

    /**
     * A user of the given mobile number and country ("US", "GB", "CA") registers the stand-in's
     * account, as Registration and AccountValidation do, and the account's properties are read.
     */
    public RunningApp registerUser(String mobileE164, String isoCountry) {
        AccountManager account = AccountManager.getInstance();
        account.setApiSecret(mobileE164);
        account.setLoginToken(isoCountry);
        final GetPropertiesError[] outcome = new GetPropertiesError[1];
        EventBus.register(context, "com.solvidor.account.AccountManager.extensionRegistration",
                (event, data) -> outcome[0] = (GetPropertiesError) event);
        account.registerDevice(context, account.getAppSecret(), "en_US", ACCOUNT, PASSWORD, "", "phone");
        await(() -> outcome[0] != null);
        if (outcome[0] != GetPropertiesError.NoError) {
            throw new AssertionError("registration refused: " + outcome[0]);
        }
        // as AccountValidation.proceedToNextScreen does outside Canada
        account.setVoiceEnabled(true);
        return this;
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper, letting background requests finish, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(5);
        }
    }

    /** Runs the main looper for about the given time, as a device's would while it waits. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(Math.min(5, millis));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * The registered user's properties are read as AccountValidation does after registration
     * (FlowControlProvider stores them, sets the ringing status and reports the OS version),
     * waiting for the outcome.
     */
    public RunningApp readProperties() {
        final boolean[] finished = new boolean[1];
        EventBus.register(context, "com.solvidor.extension.lib.Model.ringingStatusFinished",
                (event, data) -> finished[0] = true);
        FlowControlProvider.getInstance().updateLanguage();
        await(() -> finished[0] && Build.VERSION.RELEASE.equals(AppSettings.getInstance().getOsVersion()));
        return this;
    }
    /** The phone's contacts, a stand-in provider with no contacts until a test adds some. */
    public final StandInContacts contacts = StandInContacts.install();
}
