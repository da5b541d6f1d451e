/*
 * Defines the numeric status codes passed around as VoIP events, grouped by range: 10000s for SIP
 * registration, 20000s for calls, 21000s for messages, 30000s for proximity, connectivity and
 * device events, 40000s for library initialization and 50000s for NQT. Each constant carries its
 * int code. A static table, built once when the class loads, maps codes back to constants so that
 * getState can turn a bare number into an enum value.
 */
package com.solvidor.VOIPManagerAndroid;

import java.util.EnumSet;
import java.util.Hashtable;

public enum eVoipState {
    // UI SIP registration states
    RegState_UnRegistered (10000),
    RegState_Registering (10001),
    RegState_Registered (10002),
    RegState_UnRegistering (10003),
    RegState_UnRegisteredErr (10004),
    RegState_ReadyToRegister (10005),
    RegState_FailedToInit (10006),
    RegState_FailedToReInit (10007),
    RegState_DoingReinit (10008),
    RegState_KeepAliveSrv (10009),
    RegState_BGRegStatus (10010),
    RegState_NotAuthErr (10011),
    RegState_CallNoificationRegister (10012),
    
    // Call status
    CallState_Inactive (20000),
    CallState_Idle (20001),
    CallState_Calling (20002),
    CallState_Ringing (20003),
    CallState_In_Progress (20004),
    CallState_Connected (20005),
    CallState_OnHold (20006),
    CallState_RemoteHold (20007),
    CallState_Disconnecting (20008),
    /**
     * Shares code 20008 with CallState_Disconnecting. getState(20008) returns this constant
     * because the table is filled in declaration order and this put replaces the earlier one.
     */
    CallState_Disconecting (20008),
    CallState_Idle_NotAuth (20009),
    CallState_Idle_NotReg (20010),
    CallState_Idle_Busy (20011),
    CallState_Idle_WrongDest (20012),
    CallState_Idle_NoAnswer (20013),
    CallState_Idle_General (20014),
    CallState_AlertIncoming (20015),
    CallState_OnHold_GSM (20016),
    CallState_GSM_End (20017),
    CallState_NewCallBegan (20018),
    CallState_SpeakerOn (20019),
    CallState_EarpieceOn (20020),
    CallState_MuteOn (20021),
    CallState_MuteOff (20022),
    CallState_Hangup (20023),
    CallState_Quality (20024),
    CallState_Idle_NoPlan (20025),
    CallState_Idle_NoBalance (20026),
    CallState_Idle_GSM (20027),
    CallState_Peer2Peer (20028),
    /**
     * Codes are not contiguous. 20029, 20041 to 20043, 20051 and 30019 belong to no constant, so
     * getState returns null for them.
     */
    CallState_BalanceAlert (20030),
    CallState_BluetoothOn (20031),
    CallState_AlertIncomingOffnet (20032),
    CallState_SipCallId (20033),
    CallState_Retrying (20034),
    CallState_Disc_Network (20035),
    CallState_Confirmed (20036),
    CallState_HeadphoneIn (20037),
    CallState_HeadphoneOut (20038),
    CallState_AirPlay_USB_HDMI_On (20039),
    CallState_AirPlay_USB_HDMI_Off (20040),
    CallState_ConnectedVoiceMail (20044),
    CallState_RingtoneChange (20045),               //Notifying about ringtone playback status change
    CallState_Media_Stream_Closed (20046),
    CallState_Media_Stream_Change (20047),
    CallState_Sip_Info (20048),
    CallState_Sip_Update (20049),
    CallState_No_Active_Calls (20050),              // Notify that there are no active calls anymore !
    CallState_First_Active_Calls (20052),
    CallState_No_Calls (20053),
    CallState_BluetoothOff (20054),
    CallState_TransferFail (20055),
    CallState_TransferSuccess (20056),
    CallState_TransferAccepted (20057),
    
    // MESSAGE states 
    MessageState_NewMessage (21001),
    MessageState_SendArsMessage (21002), 	// Send ARS message
    MessageState_AlertVoxipError (21003), 	// Alert error / success in UI 
    
    // Proximity
    Proximity_On (30001),
    Proximity_Off (30002),
        
    // Connectivity
    ConnectivityChange_None (30003),
    ConnectivityChange_ThreeG (30004),
    ConnectivityChange_WiFi (30005),
        
    // Device monitor
    DeviceState_BatteryChange (30006),
    DeviceState_CriticalFailure (30007),
    DeviceState_HeadsetChange (30008),
    DeviceState_BluetoothEnabled (30009),	
    DeviceState_BluetoothDisabled (30010),	
    DeviceState_StunResolved (30011),
    DeviceState_MicrophoneDisabled (30012),
    DeviceState_GSM_State (30013),
    DeviceState_ConnectivityChangeToLan (30014),
    DeviceState_AudioNotInitializedErr (30015),
    DeviceState_AudioInitialized (30016),
    DeviceState_ConnectivityChangeNetworkUnknown (30017),
    DeviceState_AudioDevicesChanged (30018),
    DeviceState_SetAudioDevicesRes (30020),
        
    // VoXIP LIB statuses
    VoXIPState_Initialized (40001),
    VoXIPState_NotInitialized (40002),
    
    // NQT States
    NQTState_Final_Result (50001),
    NQTState_Test_Start (50002),
    NQTState_Test_Stop (50003);
    
    
    public final static String KEY = "msg";

    // Lookup of states by their numeric code
    private static final Hashtable stateByCode = new Hashtable();
	
    private int code;
    
    private eVoipState (int code) {
        this.code = code;
    }
    
    static {
    	// Runs after every constant is constructed, since enum constants are initialized before
    	// later static initializers. EnumSet.allOf iterates in declaration order, and that order
    	// decides which constant wins on a shared code.
    	for (eVoipState v : EnumSet.allOf(eVoipState.class)) {
    		stateByCode.put(v.getCode(), v);
    	}
    }
    
    /**
     * The int is autoboxed to match the Integer keys. Any code with no constant, such as 20029,
     * yields null, so callers must check the result before using it.
     */
    public static eVoipState getState(int code) {
    	return (eVoipState)stateByCode.get(code);
    }

    public int getCode() {
        return code;
    }
}
