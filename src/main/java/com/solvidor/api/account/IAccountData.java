/*
 * Declares account accessors for a user id and SIP data, plus a status enum whose fromString
 * matches exact constant names and maps anything else, null included, to UNKNOWN.
 */
package com.solvidor.api.account;

public interface IAccountData {
		
	String getUserId();
	
	SIPData getSipData();		
	
	public enum eAccountStatus {
		ACTIVE, SUSPENDED, UNREGISTERED, UNKNOWN;

		public static eAccountStatus fromString(String statusStr) {
			
			if (ACTIVE.toString().equals(statusStr)) {
				return ACTIVE;
			} else if (SUSPENDED.toString().equals(statusStr)) {
				return SUSPENDED;
			} else if (UNREGISTERED.toString().equals(statusStr)) {
				return UNREGISTERED;
			} else {
				return UNKNOWN;
			}
		}
	}
}
