/*
 * Empty activity that adds nothing to the platform Activity.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;

public class UserStatus extends Activity {}
