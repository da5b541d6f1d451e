/*
 * Shares one partial CPU wake lock among holder objects kept in a set, so the lock is held exactly
 * while the set is non-empty.
 */
package com.solvidor.VOIPManagerAndroid;

import android.os.PowerManager;

import java.util.HashSet;
import java.util.Set;

/**
 * One partial wake lock shared by several holders: it is held while any holder holds it. A holder
 * counts once however often it acquires, and releasing a holder that holds nothing does nothing.
 */
public class SipWakeLock {

	private final PowerManager.WakeLock wakeLock;
	private final Set<Object> holders = new HashSet<>();

	public SipWakeLock(PowerManager powerManager) {
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VoXIP:SipWakeLock");
		// Not reference counted, so one release frees it; the holder set does the counting
		// instead.
		wakeLock.setReferenceCounted(false);
	}

	public synchronized void acquire(Object holder) {
		// add is false for a holder already present, so the lock is acquired only when the set
		// goes from empty to one member.
		if (holders.add(holder) && holders.size() == 1) {
			wakeLock.acquire();
		}
	}

	public synchronized void release(Object holder) {
		// Released only when the last holder leaves; a holder not in the set changes nothing.
		if (holders.remove(holder) && holders.isEmpty()) {
			wakeLock.release();
		}
	}

	/**
	 * Drops every holder and the lock.
	 */
	public synchronized void reset() {
		holders.clear();
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
