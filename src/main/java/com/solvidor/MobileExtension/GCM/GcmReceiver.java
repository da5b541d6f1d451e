/*
 * Receives push-message broadcasts, logs each intent's action, and passes the intent unchanged to
 * the shared app manager. It then reports success back to the sender.
 */
package com.solvidor.MobileExtension.GCM;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.logger.Logger;

public class GcmReceiver extends BroadcastReceiver {

	@Override
    public void onReceive (Context context, Intent intent) {
        Logger.get().debug("Solvidor Extension: GcmReceiver.onReceive() " + intent.getAction());
        MobileExtensionBaseApplication.getAppManager().onIncomingIntent(intent);
        // Marks the ordered broadcast's result as OK after the intent has been forwarded.
        setResultCode(Activity.RESULT_OK);
    }
}
