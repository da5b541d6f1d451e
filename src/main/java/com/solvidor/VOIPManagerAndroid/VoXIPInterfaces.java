/*
 * Lists what the core needs from its platform side: audio-playing, connectivity and device
 * handlers, in-call lock handling, 3G call handling and the initial audio route.
 */
package com.solvidor.VOIPManagerAndroid;

public interface VoXIPInterfaces {
   VoXIPAudioPlayingInterface getVoxipAudioPlaying();

   VoXIPConnectivityInterface getVoxipConnectivityInterface();

   VoXIPDeviceInterface getVoxipDeviceInterface();

   void Handle3GConnectivityCall();

   void acquireIncallLocksAndListeners(boolean state);

   void releaseIncallLocksAndListeners();

   void setInitialCallAudioRoute(String iNumber, boolean isWifi, int audioRoute);
}
