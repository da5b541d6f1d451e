package com.solvidor.Utils;

import android.app.Activity;
import android.os.Bundle;

import app.core.AnalyticsTracker;

/**
 * Subclasses log a screen view on create and report start and stop to AnalyticsTracker. Each hook
 * calls super first.
 */
public abstract class TrackerActivity extends Activity {
	/**
	 * Abstract activity that automatically sends a screen view on each call of OnCreate.  Use this as a simple
	 * way to track when each of your Activities are started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    AnalyticsTracker.getInstance().sendScreenView(this.getLocalClassName());
	}

	@Override
	protected void onStart() {
	    super.onStart();
        AnalyticsTracker.getInstance().activityStarted(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
        AnalyticsTracker.getInstance().activityStopped(this);
	}
}
