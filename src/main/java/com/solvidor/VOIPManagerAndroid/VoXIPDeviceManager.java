/*
 * Drives the proximity sensor and two screen wake locks during calls. Proximity readings arrive in
 * onSensorChanged, which sets VoXIPDefaultsInternal.isScreenLock and reports Proximity_On or
 * Proximity_Off through the callback given at construction. The constructor creates the bright and
 * dim locks once, and they are reused after that. acquireScreenWakeLock first releases whichever
 * lock is held, so it leaves at most one taken. StopVoXIPDeviceManager releases both locks and
 * unregisters the sensor listener, undoing what the start and acquire methods set up.
 */
package com.solvidor.VOIPManagerAndroid;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;

public class VoXIPDeviceManager implements SensorEventListener, VoXIPDeviceInterface {

   private PowerManager.WakeLock brightWakeLock, dimWakeLock;
   private VoXIPBridge.JNIVoXIPCallBack callBack;
   private SensorManager sensorManager;
   private PowerManager powerManager;

   public VoXIPDeviceManager(Context context, VoXIPBridge.JNIVoXIPCallBack callBack) {
      VoXIPLogger.LogScopeEnter();

      this.callBack = callBack;
      sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
      powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // ON_AFTER_RELEASE keeps the screen on a little longer after the lock is released instead of
      // turning it off at once. Both locks share the same tag.
      brightWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "powerManager_Tag");
      dimWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "powerManager_Tag");

      VoXIPLogger.LogScopeExit();
   }


   @Override
   public void StartProximitySensor() {
      VoXIPLogger.LogDebug("called");
      // Proximity sensor
      sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);
   }

   @Override
   public void StopProximitySensor() {
      VoXIPLogger.LogDebug("called");
      sensorManager.unregisterListener(this);
      VoXIPDefaultsInternal.isScreenLock = false;
      // Sends Proximity_Off so the callback's last reported state matches isScreenLock being
      // cleared, even if the last reading was covered.
      callBack.SendMessage(eVoipState.Proximity_Off.getCode());
   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
   }

   @Override
   public void onSensorChanged(SensorEvent event) {
      if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
         VoXIPLogger.LogDebug("Proximity sensor event.values[0] = " + event.values[0]
               + ", event.sensor.getMaximumRange() = " + event.sensor.getMaximumRange());

         // Readings from this device are ignored entirely, so isScreenLock and the callback keep
         // their previous state.
         if (DeviceSpecific.isHTCOne()) {
            VoXIPLogger.LogDebug("HTC One, ignoring proximity (see defect 12201)");
            return;
         }

         // A reading counts as covered only if it is non-negative, below 5 and below the sensor's
         // maximum range. For example, with a maximum range of 5, a reading of 0 is covered and 5
         // is open. With a maximum range of 3, a reading of 3 is open even though it is below 5.
         boolean isProximityCovered = ((event.values[0] >= 0) && (event.values[0] < 5) && (event.values[0] < event.sensor.getMaximumRange()));

         if( Build.PRODUCT.equalsIgnoreCase("SPH-M900") ){
            // the reading is inverted on this model
            isProximityCovered = !isProximityCovered;
         }

         if (isProximityCovered) {
            VoXIPLogger.LogDebug("Proximity sensor Close");
            VoXIPDefaultsInternal.isScreenLock = true;
            callBack.SendMessage(eVoipState.Proximity_On.getCode());
         } else {
            VoXIPLogger.LogDebug("Proximity sensor Open");
            VoXIPDefaultsInternal.isScreenLock = false;
            callBack.SendMessage(eVoipState.Proximity_Off.getCode());
         }
      }
   }

   public void StopVoXIPDeviceManager() {
      VoXIPLogger.LogScopeEnter();

      if (brightWakeLock.isHeld()) {
         brightWakeLock.release();
      }
      if (dimWakeLock.isHeld()) {
         dimWakeLock.release();
      }
      sensorManager.unregisterListener(this);

      VoXIPLogger.LogScopeExit();
   }

   public boolean isScreenOn() {
      return powerManager.isScreenOn();
   }

   public void acquireScreenWakeLock(boolean isBright) {
      VoXIPLogger.LogScopeEnter("isBright", Boolean.toString(isBright));

      // Release wakeLocks so that only one is taken
      if (brightWakeLock.isHeld()) {
         brightWakeLock.release();
      }
      if (dimWakeLock.isHeld()) {
         dimWakeLock.release();
      }

      if (isBright) {
         brightWakeLock.acquire();
      } else {
         dimWakeLock.acquire();
      }

      VoXIPLogger.LogScopeExit();
   }

   @Override
   public void acquireScreenWakeLockIfLocked(boolean isBright) {
      VoXIPLogger.LogScopeEnter("isBright", Boolean.toString(isBright));
      // Refreshes the lock only when one is already held; if neither is held, nothing is acquired.
      if ((brightWakeLock.isHeld()) || (dimWakeLock.isHeld())) {
         acquireScreenWakeLock(isBright);

         VoXIPLogger.LogScopeExit();
      }
   }

   @Override
   public Boolean releaseLock() {
      VoXIPLogger.LogScopeEnter();

      Boolean result = false;

      if (brightWakeLock.isHeld()) {
         brightWakeLock.release();
         result = true;
      }

      if (dimWakeLock.isHeld()) {
         dimWakeLock.release();
         result = true;
      }

      VoXIPLogger.LogScopeExit();

      return result;
   }

}
