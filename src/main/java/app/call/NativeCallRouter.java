/*
 * Turns a phone number into a tel: intent for the given action, flagged to start in a new task.
 * The intent is passed through ChooserIntents with this app's own package excluded, so the number
 * goes to another app's handler. dialNumber uses the dial action and starts the result at once.
 */
package app.call;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

public class NativeCallRouter {
	public void dialNumber(Context context, String number) {
		Logger.get().debug(ILogger.eTag.CALLS, "NativeCallRouter:dialNumber() invoked. Number: " + number + ", Context: " + context);
		context.startActivity(getNativeCallIntent(number, "android.intent.action.DIAL", context));
	}

	public Intent getNativeCallIntent(String number, String intentAction, Context context) {
		Logger.get().debug(ILogger.eTag.CALLS, "NativeCallRouter:getNativeCallIntent() invoked. Number: " + number + ", IntentAction: " + intentAction);
		// The number is passed as the scheme-specific part, so a '#' in it is encoded and kept as part of the number.
		Uri uri = Uri.fromParts("tel", number, null);
		Logger.get().debug(ILogger.eTag.CALLS, "NativeCallRouter:getNativeCallIntent() Uri: " + uri);
		Intent intent = new Intent(intentAction, uri);
		// NEW_TASK lets the intent be started from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Logger.get().debug(ILogger.eTag.CALLS, "NativeCallRouter:getNativeCallIntent() Intent: " + intent);
		// Excluding context.getPackageName() keeps this app out of the chooser; if no other app
		// handles the intent, the plain tel intent comes back.
		return ChooserIntents.createChooserIntent(context, intent, new String[]{context.getPackageName()});
	}
}
