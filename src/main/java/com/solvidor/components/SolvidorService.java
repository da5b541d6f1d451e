/*
 * Abstract base service that logs its own onCreate, onStartCommand and onDestroy under the
 * subclass's simple name, plus every extra of each start intent. The name is captured in onCreate,
 * and the later callbacks use it for their log lines.
 */
package com.solvidor.components;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import com.solvidor.infrastructure.logging.AppLogger;
import com.solvidor.infrastructure.logging.LogCategory;

public abstract class SolvidorService extends Service {
	private String	serviceName;

	@Override
	public void onDestroy() {
		AppLogger.getInstance().logFormatted(LogCategory.ACTIVITIES, "Service %1$s %2$s", serviceName, "onDestroy");

		super.onDestroy();

	}

	@Override
	public void onCreate() {
		// Taken from the runtime class, so each subclass logs under its own name.
		serviceName = getClass().getSimpleName();

		AppLogger.getInstance().logFormatted(LogCategory.ACTIVITIES, "Service %1$s %2$s", serviceName, "onCreate");

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLogger.getInstance().logFormatted(LogCategory.ACTIVITIES, "Service %1$s %2$s", serviceName,
				String.format("onStartCommand Flags[%1$s] StartID[%2$s]", flags, startId));
		logIntentExtras(intent);

		return super.onStartCommand(intent, flags, startId);
	}

	private void logIntentExtras(Intent intent) {
		// A null intent or an intent with no extras logs nothing more.
		if (intent == null) {
			return;
		}

		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}

		AppLogger.getInstance().logFormatted(LogCategory.ACTIVITIES, "Service %1$s %2$s", serviceName, "Has Intent Extras");
		Object eObj;
		for (String eKey : extras.keySet()) {
			eObj = extras.get(eKey);
			// %2$-20s pads each key to 20 characters, left-aligned, so the values line up.
			AppLogger.getInstance().logFormatted(LogCategory.ACTIVITIES, "Service %1$s       %2$-20s - %3$s", serviceName, eKey, eObj);
		}
	}
}
