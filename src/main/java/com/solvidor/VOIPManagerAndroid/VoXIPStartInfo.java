/*
 * Plain holder of start-up values: integer resource values for the alert, ringing, call-waiting,
 * hold, busy and end-call cases, plus push call details.
 */
package com.solvidor.VOIPManagerAndroid;

public class VoXIPStartInfo {
   public int alertCallWaitingResource;
   public int alertNewCallWaitingResource;
   public int alertResource;
   public int beginHoldResource;
   public int busyResource;
   public boolean callFromPush;
   public int endCallResource;
   public int endHoldResource;
   public int holdResource;
   public String pushCallId;
   public String pushToken;
   public int ringingCallWaitingResource;
   public int ringingResource;

}
