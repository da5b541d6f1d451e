/*
 * Builds the build label appended to the version name, empty for production builds.
 */
package app.resources;

import android.content.Context;

import com.solvidor.extension.lib.MobileExtensionBaseApplication;
import com.solvidor.infrastructure.utils.Utils;

/**
 * Build details for the version labels. The internal version is the package's version code; builds
 * that are not production show it after the version name, e.g. "4.2.0 (1234)".
 */
public class BuildInfoHelper {

    public static String getInternalVersion(Context context) {
        return Utils.getVersionCode(context);
    }

    public static String getBuildInfo(Context context) {
        // The leading space lets it be appended directly, e.g. version code 1234 gives " (1234)".
        return " (" + getInternalVersion(context) + ")";
    }

    public static String getVersionSuffix(Context context) {
        // The product's extension decides whether the build counts as production.
        return MobileExtensionBaseApplication.getExtension(context).isProductionBuild() ? "" : getBuildInfo(context);
    }
}
