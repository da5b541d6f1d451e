/*
 * Robolectric tests of SipWakeLock, which keeps one PowerManager wake lock held while at least one
 * holder object holds it. Holders are tracked as a set, not counted: acquiring twice with the same
 * holder still needs only one release, as the timer object shows.
 */
package com.solvidor.VOIPManagerAndroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The engine timers' shared wake lock: held while any holder holds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SipWakeLockTest {

    private final SipWakeLock lock = new SipWakeLock(
            (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE));
    /**
     * Field initializers run in order, so this is read right after lock is constructed and is the
     * wake lock that construction created.
     */
    private final PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
    private final Object timer = new Object();
    private final Object job = new Object();

    @Test
    public void heldUntilTheLastHolderReleases() {
        lock.acquire(timer);
        lock.acquire(timer);
        lock.acquire(job);
        // timer is released once after two acquires; the lock stays held only because job still
        // holds it.
        lock.release(timer);
        assertTrue(wakeLock.isHeld());
        // a holder that holds nothing releases nothing
        lock.release(new Object());
        assertTrue(wakeLock.isHeld());
        lock.release(job);
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void resetDropsEveryHolder() {
        lock.acquire(timer);
        lock.acquire(job);
        lock.reset();
        assertFalse(wakeLock.isHeld());
        // Releasing a holder that reset already dropped does nothing harmful, and a new acquire
        // holds the wake lock again.
        lock.release(timer);
        lock.acquire(job);
        assertTrue(wakeLock.isHeld());
    }
}
