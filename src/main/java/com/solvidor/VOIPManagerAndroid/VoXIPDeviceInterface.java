/*
 * Platform hooks the engine calls during a call for the proximity sensor and the screen wake
 * locks.
 */
package com.solvidor.VOIPManagerAndroid;

/**
 * Device hooks a call needs: the proximity sensor and the screen wake locks.
 */
public interface VoXIPDeviceInterface {
   void StartProximitySensor();

   void StopProximitySensor();

   void acquireScreenWakeLockIfLocked(boolean isBright);

   /**
    * @return true if a lock was held and released.
    */
   Boolean releaseLock();
}
