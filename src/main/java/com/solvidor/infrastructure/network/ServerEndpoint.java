/*
 * Pairs a server category with its base URL string, and prints the pair as "TYPE: url". Both
 * values are set only in the constructor, since the class has no setters.
 */
package com.solvidor.infrastructure.network;

import java.net.URI;

public class ServerEndpoint {
	public enum ServerType
	{
		CUSTOM,
		RDIE,
		DEV,
		QA,
		QA1,
		QA2,
		DEVINT,
		BETA,
		PROD,
		DEVLAB,
		SYSTESTA,
		SYSTESTB,
		TRAINING,
		VONAGELABS,
		PREPROD,
		RDIEHTTPS,		
		RDIE_IN_A_BOX_A,
		RDIE_IN_A_BOX_B
	}
	
	private ServerType type;
	private String url;
	
	public ServerEndpoint(ServerType type, String url)
	{
		this.type = type;
		this.url = url;
	}
	
	public ServerType getType()
	{
		return type;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	@Override
	public String toString()
	{
		// URI.create throws IllegalArgumentException for a malformed url and NullPointerException
		// for a null one, so printing such an endpoint throws instead of returning text.
		return type + ": " + URI.create(url).toString();
	}
}
