/*
 * Holds five SIP login and proxy strings that are set once in the constructor and then only read.
 * Equality compares all five fields and treats two nulls as equal, and hashCode combines the same
 * five fields. toString hides the password so the object can be logged.
 */
package com.solvidor.api.account;

public class SIPData {
	
	private String userId;
	private String password;
	private String proxyServer;
	private String proxyPort;
	private String proxyId;
	
	public SIPData(String userId,
				   String password,
				   String proxyServer,
				   String proxyPort,
				   String proxyId) {
		
		this.userId = userId;
		this.password = password;
		this.proxyServer = proxyServer;
		this.proxyPort = proxyPort;
		this.proxyId = proxyId;
	}
	
	public String getPassword() {
		return password;
	}

	public String getProxyId() {
		return proxyId;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public String getProxyServer() {
		return proxyServer;
	}
	
	public String getUserId() {
		return userId;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		else if (o instanceof SIPData)
		{
			SIPData c = (SIPData) o;
			// Each field matches when both sides are null or when equals holds, and the port is
			// compared as text, so "5060" and " 5060" differ.
			return (proxyServer == null ? c.proxyServer == null : proxyServer.equals(c.proxyServer)) 
					&& (userId == null ? c.userId == null : userId.equals(c.userId))
					&& (password == null ? c.password == null : password.equals(c.password))
					&& (proxyPort == null ? c.proxyPort == null : proxyPort.equals(c.proxyPort))
					&& (proxyId == null ? c.proxyId == null : proxyId.equals(c.proxyId));
		}
		else
		{
			return false;
		}
	}
	
	@Override
    public int hashCode() {
		// Product of the five field hash codes, with a null field counting as 1, so equal objects
		// give equal codes because equals compares the same five fields.
		int code = (proxyServer == null ? 1 : proxyServer.hashCode())*(userId == null ? 1 : userId.hashCode())*
				   (proxyPort == null ? 1 : proxyPort.hashCode())*(proxyId == null ? 1 : proxyId.hashCode())*
				   (password == null ? 1 : password.hashCode());
        return code;
    }
	
	@Override
	public String toString() {
		// The password prints as **** when it is set and as null otherwise, so the formatted text
		// never contains it.
		return String.format("userId=%1$s, password=%2$s, proxyServer=%3$s, proxyPort=%4$s, proxyId=%5$s", 
				userId, (password == null ? null : "****"), proxyServer, proxyPort, proxyId);
		
	}
}
