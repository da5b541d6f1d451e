/*
 * Both methods make the same ContextCompat.checkSelfPermission call for the app's own process; the
 * class is abstract and has only static members.
 */
package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Permission checks on androidx.core: each returns PackageManager.PERMISSION_GRANTED or
 * PERMISSION_DENIED.
 */
public abstract class PermissionCheck {

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
