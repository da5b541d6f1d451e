/*
 * Wraps the Android runtime permission checks. hasPermission asks the context about each
 * permission. filterGrantedPermissions uses it to keep only the permissions not yet granted.
 * requestPermission and isHardDeny then act on that filtered list, so granted permissions are
 * never requested or judged again. isStaticPermissions is checked first by hasPermission; because
 * it returns false, the per-permission check always runs. Every entry point logs its input at warn
 * level under the PERMISSIONS tag.
 */
package com.solvidor.infrastructure.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class Permissions {

    public static boolean hasPermission(Context ctx, String permission) {
        return hasPermission(ctx, new String[] { permission });
    }

    /**
     * Returns true only when at least one permission is still ungranted and every one of those is
     * a hard deny. For example, {A granted, B hard-denied} filters to {B} and yields true, while
     * an all-granted input filters to nothing and yields false.
     */
    public static boolean isHardDeny(Activity activity, String[] permissions) {
        Logger.get().warn(ILogger.eTag.PERMISSIONS, "Permissions:isHardDeny(): " + Arrays.toString(permissions));

        // Granted permissions are dropped first so they cannot turn the result false.
        String[] filteredPermissions = filterGrantedPermissions(activity, permissions);
        if (filteredPermissions.length == 0) {
            return false;
        }

        for(String p: filteredPermissions) {
            if (!isHardDeny(activity, p)) {
                return false;
            }
        }

        return true;
    }

    public static boolean requestPermission(Activity activity, String permission, int requestCode) {
        return requestPermission(activity, new String[] { permission }, requestCode);
    }

    /**
     * Stops at the first permission that is not granted. An empty array leaves the result true.
     */
    @SuppressLint("NewApi") public static boolean hasPermission(Context ctx, String permissions[]) {
        Logger.get().warn(ILogger.eTag.PERMISSIONS, "Permissions:hasPermission(): " + Arrays.toString(permissions));

        // If static mode ever reports true, the loop is skipped and every permission counts as
        // granted.
        boolean result = isStaticPermissions();
        if (!result) {
            result = true;

            for(String permission: permissions) {
                if (ctx.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
        }

        Logger.get().warn(ILogger.eTag.PERMISSIONS, "Permissions:hasPermission(): return=" + result);
        return result;
    }

    /**
     * A true result means nothing needed asking. A false result means the system dialog was
     * started and the answer arrives later through the activity's permission-result callback,
     * tagged with requeststId.
     */
    @SuppressLint("NewApi") public static boolean requestPermission(Activity activity, String permissions[], int requeststId) {
        Logger.get().warn(ILogger.eTag.PERMISSIONS, "Permissions:requestPermission(): " + Arrays.toString(permissions));

        String[] filteredPermissions = filterGrantedPermissions(activity, permissions);

        if (filteredPermissions.length > 0) {
            activity.requestPermissions(filteredPermissions, requeststId);
            return false;
        }

        return true;
    }

    /**
     * A permission counts as hard-denied when it is not granted and the activity is not told to
     * show a rationale for it.
     */
    @SuppressLint("NewApi") public static boolean isHardDeny(Activity activity, String permission) {
        return !hasPermission(activity, permission) && !activity.shouldShowRequestPermissionRationale(permission);
    }

    public static boolean isStaticPermissions() {
        return false;
    }

    /**
     * Keeps the input order and returns a new array, which is empty when everything is granted.
     * Each entry goes through the single-permission overload, so each entry is logged separately.
     */
    public static String[] filterGrantedPermissions(Context ctx, String permissions[]) {
        ArrayList<String> permissionsList = new ArrayList<>(permissions.length);

        for(String permission: permissions) {
            if (!hasPermission(ctx, permission)) {
                permissionsList.add(permission);
            }
        }

        Logger.get().warn(ILogger.eTag.PERMISSIONS, "Permissions:filterGrantedPermissions(): " + Arrays.toString(permissionsList.toArray()));
        return permissionsList.toArray(new String[permissionsList.size()]);
    }
}
