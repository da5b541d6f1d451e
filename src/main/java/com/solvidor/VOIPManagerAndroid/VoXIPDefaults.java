/*
 * Holds process-wide static values shared across the VoIP layer. These are the Android context and
 * battery level, fixed string keys, an application-state enum with fixed integer codes, a
 * broadcast action string and the connection type codes that VoXIPConnectivityManager returns.
 */
package com.solvidor.VOIPManagerAndroid;

public class VoXIPDefaults {
    public static eVoXIPVersion oldAndroidVoXIPVersionSupport;
    public static Object androidContext;
    /**
     * Stays -1 until a battery level is stored.
     */
    public static int BatLevel = -1;
    public static final String JsonCallIdKey = "CID";
    public static final String CallIdLabel = "callId";
    public static final String CallFromPushLabel = "CallFromPushLabel";
    public static final String UseWatchdogLabel = "UseWatchdogLabel";
    public static final String BeginHoldLabel = "BeginHoldLabel";
    public static final String EndHoldLabel = "EndHoldLabel";
    public static final String HoldLabel = "HoldLabel";
    public static final String EndCallLabel = "EndCallLabel";
    public static final String RingingResourcesLabel = "RingingResourcesLabel";
    public static final String AlertResourcesLabel = "AlertResourcesLabel";
    public static final String BusyResourcesLabel = "BusyResourcesLabel";
    public static final String AlertCallWaitingResourcesLabel = "AlertCallWaitingResourcesLabel";
    public static final String AlertNewCallWaitingResourcesLabel = "AlertNewCallWaitingResourcesLabel";
    public static final String RingingCallWaitingResourcesLabel = "RingingCallWaitingResourcesLabel";

    public static final String PushToken = "pushToken";

    /**
     * value() gives each state's fixed code, 0 to 3, for passing the state as an int.
     */
    public enum VxApplicationState {
        VXAS_BACKGROUND (0),
        VXAS_FORGROUND (1),
        VXAS_ACTIVE (2),
        VXAS_RESIGNED_ACTIVE (3);
        
        private final int value;
        private VxApplicationState(int value) {
			this.value = value;
		}
		public int value() { 
			return value; 
		}
        
    }

    public static String getIntentFilter() {
        return "VoXIP_Callback_On_UI_State.version_2";
    }


    // 0: Connection is offline.
    // 1: Connection is 3G.
    // 2: Connection is WiFi.
    // 5: Connection is Ethernet.
    public static class VoXIPConectionType {
        public static final int None = 0x00;
        public static final int ThreeG = 0x01;
        public static final int WiFi = 0x02;
        /**
         * Codes 3 and 4 are not assigned here, so a connection type is always one of 0, 1, 2 or 5.
         */
        public static final int Ethernet = 0x05;
    }
}
