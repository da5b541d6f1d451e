/*
 * Gives tests one object holding the Robolectric application, a StandInServer with the
 * ACCOUNT/PASSWORD account and the StandInContacts provider, plus static helpers that wait by
 * running the main looper in real time so that background requests can finish. The constructor
 * prepares device settings, starts the server and rebinds the app's singletons to this Application
 * before any screen runs; stop() undoes the services and the server. registerUser, readProperties
 * and startEngine each register a listener, trigger the work and block in await until the listener
 * sees the outcome. startedActivity and startedService turn intents the app issued into created
 * components.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.extension.lib.VoXIP.VoXIPReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import account.AccountManager;
import app.calls2.FlowControlProvider;
import app.call.VoXIPAPIProxy;
import app.calls.RecentCallsManager;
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
    /**
     * Password that the server's account accepts.
     */
    public static final String PASSWORD = "secret";
    public static final String MOBILE = "+15145550123";

    /**
     * The Application the app's code is set up with.
     */
    public final Application context;
    public final StandInServer server;
    /**
     * Every ServiceController made by startedService, destroyed in stop().
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    /**
     * Field initializers, including contacts, run before this body.
     */
    private RunningApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The account data is encrypted with ANDROID_ID as salt, which the JVM's PBE cipher
        // wants 8 bytes long (a device's is 16 hex digits; its provider takes any length).
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d");
        // A phone: its proximity sensor turns the screen off during calls.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .setIsWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, true);
        server = new StandInServer();
        server.state.addAccount(ACCOUNT, PASSWORD);
        server.pointAppAt(context);
        // Rebinds the static singletons left from any earlier test to this Application.
        bindCallEngineTo(context);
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
        account.setMobileNumberE164(mobileE164);
        account.setMobileIsoCountryName(isoCountry);
        // A one-element array lets the lambda record the result.
        final GetPropertiesError[] outcome = new GetPropertiesError[1];
        EventBus.register(context, "com.solvidor.account.AccountManager.extensionRegistration",
                (event, data) -> outcome[0] = (GetPropertiesError) event);
        account.registerDevice(context, account.getMobileNumberE164Digits(), "en_US", ACCOUNT, PASSWORD, "", "phone");
        await(() -> outcome[0] != null);
        // Any other outcome fails at once with its name, for example "registration refused:
        // AuthFailed".
        if (outcome[0] != GetPropertiesError.NoError) {
            throw new AssertionError("registration refused: " + outcome[0]);
        }
        // as AccountValidation.proceedToNextScreen does outside Canada
        account.setRegistered(true);
        return this;
    }

    public void stop() {
        // Services are destroyed before the server stops.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        server.stop();
    }

    /** Runs the main looper, letting background requests finish, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        // The deadline is checked only between passes; a condition that throws ends the wait with
        // its exception.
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
        // A do-while runs at least one pass; idle(300) takes about 60 passes of 5 ms, and idle(3)
        // takes steps of 3 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            // idleFor moves the looper's clock by the step and runs the tasks that are due, while
            // the sleep gives background threads the same real time, so both clocks advance
            // together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(5, millis)));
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
        // Set by the ringing-status event that the properties read posts.
        final boolean[] finished = new boolean[1];
        EventBus.register(context, "com.solvidor.extension.lib.Model.ringingStatusFinished",
                (event, data) -> finished[0] = true);
        // Starts the properties read in FlowControlProvider.
        FlowControlProvider.getInstance().updateLanguage();
        // Waits for both the ringing-status event and the OS version stored as
        // Build.VERSION.RELEASE.
        await(() -> finished[0] && Build.VERSION.RELEASE.equals(AppSettings.getInstance().getOsVersion()));
        return this;
    }
    /** The phone's contacts, a stand-in provider with no contacts until a test adds some. */
    public final StandInContacts contacts = StandInContacts.install();

    /**
     * The activity of the given type that the app started last (from any context), created and
     * resumed as the system would; waits for the start as await() does.
     */
    public static <T extends Activity> T startedActivity(Class<T> type) {
        // Holds the last matching intent across passes.
        Intent[] started = new Intent[1];
        await(() -> {
            Intent intent;
            // Each pass drains every started-activity intent and keeps the last one whose class
            // matches; the others are discarded.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        });
        // setup() creates, starts, resumes and shows the activity.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * Starts the call engine as the main screen does for a registered user with the call
     * permissions, and waits until it has registered.
     */
    public RunningApp startEngine() {
        boolean[] registered = new boolean[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The |= keeps true once any RegState_Registered code has arrived; other codes
                // change nothing.
                registered[0] |= intent.getIntExtra("msg", -1) == eVoipState.RegState_Registered.getCode();
            }
        };
        // Listens with the same filter the engine's events use.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, VoXIPAPIProxy.receiverFilter);
        VoXIPAPIProxy.getInstance().startVoXIP(null, null);
        await(() -> registered[0]);
        // Unregistered so the receiver does not outlive this call.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        return this;
    }

    /**
     * Robolectric keeps one class loader, and with it the app's singletons, for all tests: the
     * engine proxy, the local broadcast manager that carries the engine's events and the app's
     * events, the flow control listening on it and the call manager would still serve an earlier
     * test's Application. Those are stopped (the engine
     * with them) and made anew for this test's Application, as its start makes them.
     */
    private static void bindCallEngineTo(Application app) throws Exception {
        // Reflection reaches the static singletons and their stored contexts.
        Field instance = VoXIPAPIProxy.class.getDeclaredField("instance");
        Field proxyContext = VoXIPAPIProxy.class.getDeclaredField("context");
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        Field broadcastsContext = LocalBroadcastManager.class.getDeclaredField("mAppContext");
        instance.setAccessible(true);
        proxyContext.setAccessible(true);
        broadcasts.setAccessible(true);
        broadcastsContext.setAccessible(true);
        VoXIPAPIProxy proxy = (VoXIPAPIProxy) instance.get(null);
        // Both the proxy and the broadcast manager already hold this Application, so nothing is
        // rebuilt.
        if (proxyContext.get(proxy) == app && broadcastsContext.get(LocalBroadcastManager.getInstance(app)) == app) {
            return;
        }
        // The old proxy's engine is stopped before the proxy is dropped.
        proxy.stopService();
        instance.set(null, null);
        // Clearing mInstance makes the next getInstance build a manager for this Application.
        broadcasts.set(null, null);
        // the flow control listens on the local broadcasts from its start on
        Field flowControl = FlowControlProvider.class.getDeclaredField("instance");
        flowControl.setAccessible(true);
        // Reset after the broadcast manager, so start(app) registers on the new one.
        flowControl.set(null, null);
        FlowControlProvider.getInstance().start(app);
        // The call manager and its active call are cleared too, so no call from an earlier test
        // remains.
        RecentCallsManager.instance = null;
        RecentCallsManager.activeCall = null;
        VoXIPReceiver.reset();
        // The proxy is made after the broadcast reset, so it sends on the new manager.
        VoXIPAPIProxy.initialize(app);
        RecentCallsManager.getInstance(app);
    }

    /**
     * The service of the given type that the app started last, created and started as the
     * system would; waits for the start as await() does. stop() destroys it.
     */
    public <T extends Service> T startedService(Class<T> type) {
        // Holds the last matching intent across passes.
        Intent[] started = new Intent[1];
        await(() -> {
            Intent intent;
            while ((intent = shadowOf(context).getNextStartedService()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        });
        // startCommand passes flags 0 and start id 1.
        ServiceController<T> service = Robolectric.buildService(type, started[0]).create().startCommand(0, 1);
        // Recorded so stop() destroys it.
        services.add(service);
        return service.get();
    }
}
