package com.solvidor.extension.lib.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

/**
 * The push notification service.
 * <br>Called by the FCM framework upon receiving a FCM push notification or when the FCM updates its token for this client.
 */
public class VBSFirebaseMessagingService extends FirebaseMessagingService
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		Logger.get().debug(ILogger.eTag.GENERAL, "VBSFirebaseMessagingService:onCreate() invoked.");
	}
	
	/**
	 * Called when a push notification is received.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		super.onMessageReceived(remoteMessage);
		// Only the data map reaches the app manager. A notification payload in the same message is
		// not forwarded.
		Logger.get().debug(ILogger.eTag.GENERAL, "VBSFirebaseMessagingService:onMessageReceived() invoked.");
		
		// Use Data key only messages
		MobileExtensionBaseApplication.getAppManager().handleMessageData(remoteMessage.getData());
	}
	
	@Override
	public void onNewToken(String token)
	{
		super.onNewToken(token);
		Logger.get().debug(ILogger.eTag.GENERAL, "VBSFirebaseMessagingService:onNewToken() invoked.");
		// FCM calls this whenever the token changes. The new token is passed on so later pushes
		// reach this install.
		MobileExtensionBaseApplication.getAppManager().onNewToken(token);
	}
}
