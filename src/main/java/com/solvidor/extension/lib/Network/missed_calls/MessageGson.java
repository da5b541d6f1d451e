/*
 * Holds one message record as public fields, with a text dump for logs and a lookup that turns the
 * sendType string into a NetworkType.
 */
package com.solvidor.extension.lib.Network.missed_calls;

import app.missedcalls.NetworkType;

public class MessageGson
{
	public long messageId;
	public String from;
	public String fromDisplayName;
	public String to;
	/**
	 * Starts as an empty string rather than null, so it stays non-null unless something sets it to
	 * null.
	 */
	public String body = "";
	public String direction;
	public String status;
	public String userStatus;
	public String apiVersion;
	public long creationTime;
	public String data;
	public boolean push;
	public String deviceIp;
	public String sendType; //may be null, treated as Onnet

	public String messageType;
	public String subType;
	public int attachmentsCount;
	public int iconfSeqIDd;
	public long sendTime;
	public long lastModifyTime;
	
	public MessageGson()
	{}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(200);
	    sb.append("messageId=").append(messageId);
	    sb.append(" from=").append(from);
	    sb.append(" fromDisplayName=").append(fromDisplayName);
	    sb.append(" to=").append(to);
	    sb.append(" body=").append(body);
	    sb.append(" direction=").append(direction);
	    sb.append(" status=").append(status);
	    sb.append(" userStatus=").append(userStatus);
	    sb.append(" apiVersion=").append(apiVersion);
	    sb.append(" creationTime=").append(creationTime);
	    // Only the fields up to data are printed; data of 80 or more characters is cut to its
	    // first 78, so 100 characters print as 78 while 79 print whole.
	    sb.append(" data=").append((data != null && data.length() >= 80) ? data.substring(0, 78) : data);	    

	    return sb.toString();
	}

	public NetworkType getSendType() 
    {
        if (sendType == null)
        	return NetworkType.Onnet;// default to Onnet when no value was set
        else
            return NetworkType.fromValue(sendType);
    }
}
