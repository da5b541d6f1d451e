/*
 * Opens a URL in a Chrome custom tab, or in a plain browser intent when no session exists. init
 * stores the URL and binds to the custom tabs service. When the service connects, a session is
 * created, the URL is pre-fetched, the browser is warmed up and onDone runs. launch uses that
 * session if it exists, and release unbinds and clears the client and session. Call init before
 * launch, and call release with a context that can unbind the same connection.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.solvidor.infrastructure.i18n.Stringer;
import com.solvidor.infrastructure.logger.ILogger.eTag;
import com.solvidor.infrastructure.logger.Logger;

import app.resources.UiResourceIds;
import app.resources.UiResources;

public class CustomTabsWrapper {

    private Uri url;
    private CustomTabsClient client;
    private CustomTabsSession session;
    private CustomTabsServiceConnection connection;

    /**
     * onDone runs later from the service callback once the session is ready, not before init
     * returns; if the service never connects it is not run.
     */
    public void init(Context context, Uri url, Runnable onDone) {
        Logger.get().debug(eTag.NETWORK, "CustomTabsWrapper.init() " + url);
        this.url = url;
        if (isSupported()) {
            String PACKAGE_NAME = "com.android.chrome";
            connection = new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                    Logger.get().debug(eTag.NETWORK, "CustomTabsWrapper onCustomTabsServiceConnected() " + CustomTabsWrapper.this.url);
                    client = customTabsClient;
                    session = client.newSession(new CustomTabsCallback() {
                        @Override
                        public void onNavigationEvent(int navigationEvent, Bundle extras) {
                            // Navigation events are ignored.
                        }
                    });

                    // Hints the browser to pre-load the URL given to init, so launch can show it
                    // sooner.
                    session.mayLaunchUrl(CustomTabsWrapper.this.url, null, null);
                    client.warmup(0L);
                    if (onDone != null)
                        onDone.run();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Logger.get().debug(eTag.NETWORK, "CustomTabsWrapper onServiceDisconnected() " + CustomTabsWrapper.this.url);
                    // Only the client is cleared here; the session field stays set, so launch
                    // still takes the custom tab path until release runs.
                    client = null;
                }
            };
            // Binding targets the Chrome package only; the connection is kept so that release can
            // unbind it.
            CustomTabsClient.bindCustomTabsService(context, PACKAGE_NAME, connection);
        }
        else {
            Logger.get().debug(eTag.NETWORK, "CustomTabsWrapper.init() nor supported");
            if (onDone != null)
                onDone.run();
        }
    }

    public void release(Context context) {
        Logger.get().debug(eTag.NETWORK, "CustomTabsWrapper.release()");
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }

        // With the session cleared, any later launch uses the plain browser intent.
        session = null;
        client = null;
    }

    public void launch(Activity activity, Uri fallback) {
        Logger.get().debug(eTag.NETWORK, "CustomTabsWrapper.start()");
            try {
                // A session exists only after the service has connected and while release has not
                // run since.
                if (session != null) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(session);
                    builder.setToolbarColor(activity.getResources().getColor(UiResources.solvidor_action_bar));
                    builder.build().launchUrl(activity, this.url);
                    Logger.get().debug(eTag.NETWORK, "CustomTabsWrapper launch custom tabs");
                } else {
                    Logger.get().debug(eTag.NETWORK, "CustomTabsWrapper launch standard browser");
                    // The fallback Uri is used only when init was given a null URL; a non-null URL
                    // from init always wins.
                    Uri goTo = this.url != null ? this.url : fallback;
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, goTo));
                }
            } catch (ActivityNotFoundException e) {
                new AlertDialog.Builder(activity, UiResourceIds.Material_light_dialog)
                        .setMessage("Browser application not found")
                        .setPositiveButton(Stringer.get("OK"), null)
                        .show();
            }
    }

    public static boolean isSupported() {
        return true;
    }
}
