/*
 * Turns native timer requests into AlarmManager wake-up alarms and runs the native TimerFire
 * callback on one worker thread per heap handle. schedule sets an elapsed-time alarm whose
 * broadcast carries the heap. onReceive then takes the wake lock, and treatAlarm wakes that heap's
 * TimerJob, which takes over the lock, calls TimerFire and waits again. One process-wide instance,
 * guarded by lock, owns the context, alarm manager, receiver registration, wake lock, a per-heap
 * PendingIntent cache and a 64-slot job table. create must run before schedule, destroyHeap or
 * stopTimerThreads, which otherwise return -1.
 */
package com.solvidor.VOIPManagerAndroid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TimerWrapper extends BroadcastReceiver
{
	/**
	 * Worker thread for one heap handle: it blocks on monitor until fireAlarm or a stop request
	 * wakes it, then calls TimerFire; both stop paths call requestStop and then notifyAll under
	 * monitor.
	 */
	private class TimerJob extends Thread {
		private final long heapHandle;
		private final Object monitor;
		private boolean waitForAlarm;
		private boolean running;

		TimerJob(long heap) {
			super("TimerJob "+Long.toString(heap));
			heapHandle = heap;
			waitForAlarm = true;
			monitor = new Object();
			running = true;
		}
		long getHeap() {
			return heapHandle;
		}
		void requestStop() {
			running = false;
		}
		void fireAlarm() {
			synchronized(monitor) {
				waitForAlarm = false;
				monitor.notifyAll();
			}
		}
		@Override
		public void run() {
			while (true){
				synchronized(monitor) {
					try { 
						// A fireAlarm that arrived before this point has already cleared
						// waitForAlarm, so that alarm is not lost; a stop request also skips the
						// wait.
						if(waitForAlarm && running) {
							monitor.wait();
						}
						// Acquires under this job and releases the hold that onReceive took under
						// the wrapper, so a hold exists across the hand-off. Resetting
						// waitForAlarm makes the next pass wait for a new alarm.
						wakeLock.acquire(this);
						wakeLock.release(TimerWrapper.this);
						waitForAlarm = true;
					}
					catch (InterruptedException e) {
						VoXIPLogger.LogError("Interrupted while waiting for timer: ", e);
					}
				}
				if (!running) {
					// On stop, drops this job's hold before the thread ends.
					wakeLock.release(this);
					return;
				}
				try
				{
					VoXIPLogger.LogDebug(String.format(Locale.getDefault(), "Check FIRED PJSIP timers for heap %d%n", heapHandle));
					// A failure in the native call is logged, the finally block still releases
					// this job's hold, and the loop goes on to wait for the next alarm.
					TimerFire(heapHandle);
				} catch(Exception e)
				{
					VoXIPLogger.LogError("Native error ",e);
				} finally {
					wakeLock.release(this);
				}
				VoXIPLogger.LogDebug(String.format(Locale.getDefault(), "Poll DONE heap = %d%n", heapHandle));
			}
		}
	}

	public static native void TimerFire(long heap);

	private static final Object lock = new Object();

	private static TimerWrapper instance;
	/**
	 * Set by create and cleared by destroy, so outside code can check whether an instance is
	 * active.
	 */
	public static boolean timerExist = false;

	private Context context;
	private AlarmManager alarmManager;
	private boolean receiverRegistered = false;
	/**
	 * Allows at most 64 heaps at once; a slot is freed only by destroyHeap or a full stop.
	 */
	private final TimerJob[] timerJobs = new TimerJob[0x40];
	private SipWakeLock wakeLock;

	//Map to store created and active PendingIntent as a corresponding value to its heap key
	Map pendingIntentMap = new HashMap<Long, PendingIntent>();

	private TimerWrapper(Context context) {
		attachContext(context);
		for (int i=0; i<timerJobs.length; i++) {
			timerJobs[i] = null;
		}
	}

	/**
	 * A second call keeps the same instance and only rebinds it when the context differs, which
	 * tears down the jobs bound to the old context.
	 */
	public static void create(Context context) {
		synchronized(lock) {
			if (null == instance)
			{
				instance = new TimerWrapper(context);
			}
			else
			{
				instance.attachContext(context);
			}
			if (null != instance)
			{
				timerExist = true;
			}
		}
	}

	public static void destroy() {
		synchronized(lock) {
			if (null != instance)
			{
				instance.teardown();
				timerExist = false;
			}
		}
	}

	public static int schedule(long heap, int timems) {
		VoXIPLogger.LogScopeEnter("heap", Long.toString(heap),"time", Integer.toString(timems));
		
		if (null == instance)
		{
			VoXIPLogger.LogError("Timer NOT initialized");
			VoXIPLogger.LogScopeExit();
			return -1;
		}
		VoXIPLogger.LogScopeExit();
		// Returns 1 when the alarm is set and 0 when all 64 job slots are taken by other heaps.
		return instance.scheduleAlarm(heap, timems);
	}

	public static int cancel(long heap) {
		VoXIPLogger.LogDebug("Canceling timer for heap=" + heap);
		return instance.cancelAlarm(heap);
	}

	public static int destroyHeap(long heap) {
		VoXIPLogger.LogDebug("Destroying timer for heap=" + heap);
		if (null == instance) {
			VoXIPLogger.LogError("Timer NOT initialized");
			return -1;
		}
		return instance.destroyHeapJobs(heap);
	}

	public static int stopTimerThreads() {
		VoXIPLogger.LogDebug("Stopping all timer worker threads");
		if (null == instance) {
			VoXIPLogger.LogError("Timer NOT initialized");
			return -1;
		}
		return instance.stopAllThreads();
	}

	private synchronized int stopAllThreads() {
		stopTimerJobs();
		return 1;
	}

	private synchronized int cancelAlarm(long heap) {
		alarmManager.cancel(getPendingIntent(heap));
		return 1;
	}

	/**
	 * Cancels the heap's alarm and stops its thread, waiting at most one second per thread before
	 * freeing the slot, so a TimerFire still running after that is not waited for.
	 */
	private synchronized int destroyHeapJobs(long heap) {
		PendingIntent pendingIntent = getPendingIntent(heap);
		alarmManager.cancel(pendingIntent);
		for (int i=0; i<timerJobs.length; i++) {
			TimerJob job = timerJobs[i];
            if ((job != null) && job.getHeap() == heap) {
				job.requestStop();
				synchronized(job.monitor) {
					job.monitor.notifyAll();
				}
				try {
					job.join(1000);
				}
				catch (InterruptedException e) {
					VoXIPLogger.LogError("Interrupted while joining timer thread: ", e);
				}
				timerJobs[i] = null;
			}
		}
		return 1;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// The action is matched ignoring case; the hold taken here is released later by the job,
		// or by treatAlarm when no job exists.
		if (VoXIP_INTENT.equalsIgnoreCase(intent.getAction())) {
			wakeLock.acquire(this);
			VoXIPLogger.LogDebug("FIRE Received... PKG: " + intent.getPackage());
			if (instance == null) {
				VoXIPLogger.LogWarn("Not found singleton");
			}
			else {
				// Gives -1 when the extra is missing, which finds a job only if a heap with that
				// handle was scheduled.
				long heap = intent.getLongExtra("entry", -1);
				VoXIPLogger.LogDebug("Treat " + heap);
				instance.treatAlarm(heap);
			}
		}
	}

	//Utility method for getting a stored PendingIntent or creating + saving an new one if it's not present in the cache
	private PendingIntent getPendingIntent(long heap) {
		VoXIPLogger.LogDebug("getPendingIntent for heap = " + heap
				+ " heapToIntentMap size = " + pendingIntentMap.size());

		// search in the heapToIntentMap map (saved PendingIntents)
		if(pendingIntentMap.containsKey(heap)) {
			return (PendingIntent)pendingIntentMap.get(heap);
		}

		Intent intent = new Intent(VoXIP_INTENT);
		intent.setPackage(this.context.getPackageName());
		intent.setData(Uri.parse("timer://" + Long.toString(heap)));
		intent.putExtra("entry", heap);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, flags);
		pendingIntentMap.put(heap, pendingIntent);
		return pendingIntent;
	}

	private synchronized TimerJob findTimerJob(long heap) {
		for (int i=0; i<timerJobs.length; i++) {
            TimerJob job = timerJobs[i];
            if ((job != null) && (job.getHeap() == heap)) return job;
		}
		return null;
	}

	private synchronized void teardown() {
		VoXIPLogger.LogScopeEnter();
		// Clearing the flag before unregistering means a failed unregister is not tried again.
		if (receiverRegistered) {
			receiverRegistered = false;
			try {
				this.context.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				VoXIPLogger.LogError("Impossible to destroy timer wrapper", e);
			}
		}
		if (wakeLock != null) wakeLock.reset();
		stopTimerJobs();
		VoXIPLogger.LogScopeExit();
	}

	private synchronized void attachContext(Context context) {
		if (this.context != context) {
			// On first construction the context is null, so this teardown finds no receiver, wake
			// lock or alarm manager and does nothing.
			teardown();
			this.context = context;
			this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			this.wakeLock = new SipWakeLock((PowerManager)context.getSystemService(Context.POWER_SERVICE));
		}
		if (!receiverRegistered) {
			IntentFilter f = new IntentFilter(VoXIP_INTENT);
			f.addDataScheme("timer");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				this.context.registerReceiver(this, f, Context.RECEIVER_NOT_EXPORTED);
			} else {
				this.context.registerReceiver(this, f);
			}
			receiverRegistered = true;
		}
	}

	private synchronized void stopTimerJobs() {

		VoXIPLogger.LogScopeEnter();

		// Before any context is attached there are no alarms to cancel.
		if (alarmManager == null) {
			VoXIPLogger.LogScopeExit();
			return;
		}

		for (int i=0; i<timerJobs.length; i++) {
			TimerJob job = timerJobs[i];
			if (job != null) {
				alarmManager.cancel(getPendingIntent(job.getHeap()));
				job.requestStop();
				synchronized(job.monitor) {
					job.monitor.notifyAll();
				}
				try {
					job.join(1000);
				}
				catch (InterruptedException e) {
					VoXIPLogger.LogError("Interrupted while joining timer thread: ", e);
				}
				timerJobs[i] = null;
			}
		}

		VoXIPLogger.LogScopeExit();
	}

	/**
	 * Uses the first empty slot; scheduleAlarm holds the instance monitor during this call, so two
	 * heaps cannot take the same slot.
	 */
	private boolean addTimerJob(long heap) {
		for (int i=0; i < timerJobs.length; i++) {
			if (timerJobs[i]==null) {
				timerJobs[i] = new TimerJob(heap);
				timerJobs[i].start();
				return true;
			}
		}
		return false;
	}

	private static final String VoXIP_INTENT = "com.solvidor.VOIPManagerAndroid";

	public void treatAlarm(long heap) {
		TimerJob job = findTimerJob(heap);
		if (job == null) {
			VoXIPLogger.LogWarn(String.format(Locale.getDefault(), "treatAlarm Error: couldn't find TimerJob for heap %d%n", heap));
			// Releases the hold that onReceive took, since no job will take it over.
			wakeLock.release(this);
			return;
		}
		job.fireAlarm();
	}

	private synchronized int scheduleAlarm(long heap, int timems) {
		PendingIntent pendingIntent = getPendingIntent(heap);
		// Cancelling first replaces any pending alarm, so only the latest schedule for a heap
		// fires.
		alarmManager.cancel(pendingIntent);
		if (findTimerJob(heap) == null) {
			if (!addTimerJob(heap)) {
				VoXIPLogger.LogError(String.format(Locale.getDefault(), "doSchedule Error: couldn't create TimerJob for heap %d%n", heap));
				return 0;
			}
		}

		long l = SystemClock.elapsedRealtime();
		// Delays under 10 ms are raised to 10: timems 3 fires 10 ms from now and timems 500 fires
		// 500 ms from now, on the elapsed-time clock, which keeps counting while the device
		// sleeps.
		l += timems < 10 ? 10L : (long)timems;
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, l, pendingIntent);
		return 1;
	}
}
