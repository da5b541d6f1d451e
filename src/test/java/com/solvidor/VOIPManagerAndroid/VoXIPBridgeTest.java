/*
 * One Robolectric test that records the engine's state broadcasts and drives the bridge through
 * the library check, InitVoxip, Register and DestroyVoxip. After init it waits for the
 * ReadyToRegister code, and after Register for the Registered code. Registering before the first
 * code arrives would skip the state the test checks.
 */
package com.solvidor.VOIPManagerAndroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The bridge loads the engine library (the stand-in), starts it and registers, as the app's
 * start does through VoXIPAPIProxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoXIPBridgeTest {

    /**
     * Filled by the receiver, which runs only when the main looper is idled in awaitEvent.
     */
    private final List<Integer> events = new ArrayList<>();

    @Test
    public void bridgeLoadsTheEngineAndRegisters() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Stores the state code from the "msg" extra, or -1 when the broadcast has none.
                events.add(intent.getIntExtra("msg", -1));
            }
        }, new IntentFilter(VoXIPDefaults.getIntentFilter()));

        VoXIPBridge bridge = new VoXIPBridge(context, false);
        assertTrue(bridge.CheckVoxipLibrary());
        bridge.InitVoxip(new VoXIPStartInfo());
        awaitEvent(eVoipState.RegState_ReadyToRegister);
        bridge.Register("sip.example.test", "5060", "user", "secret");
        awaitEvent(eVoipState.RegState_Registered);
        bridge.DestroyVoxip();
    }

    private void awaitEvent(eVoipState state) throws InterruptedException {
        // Up to 60 rounds of a 50 ms sleep, about 3 s in all. Sleeping gives other threads time,
        // and idling the main looper delivers the pending local broadcasts to the receiver.
        for (int i = 0; i < 60 && !events.contains(state.getCode()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On failure, the message lists every code received so far.
        assertTrue(state + " not among " + events, events.contains(state.getCode()));
    }
}
