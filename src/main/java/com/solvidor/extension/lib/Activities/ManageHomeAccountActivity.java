/*
 * Configures MolaBaseActivity to show the online account page in a web view, supplying the layout,
 * web view, progress, error and retry view ids and the URL from AccessTokenManager, then sets
 * localized error and toolbar text. When the base reports a URL, the activity stores it and
 * finishes, and it passes the URL to the base onUrlReceived only once it stops.
 */
package com.solvidor.extension.lib.Activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solvidor.infrastructure.i18n.Stringer;

import app.resources.AccessTokenManager;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class ManageHomeAccountActivity extends MolaBaseActivity
{
    private String url;

    @Override
    protected int getErrorViewId()
    {
        return ViewIds.manage_home_account_error_view;
    }

    @Override
    protected int getLayoutId()
    {
        return LayoutIds.manage_home_account_activity;
    }

    @Override
    protected int getProgressViewId()
    {
        return ViewIds.manage_home_account_progress;
    }

    @Override
    protected int getOptionalViewId()
    {
        // 0 is not a valid Android resource id, so no optional view is supplied.
        return 0;
    }

    @Override
    protected int getRetryButtonId()
    {
        return ViewIds.manage_home_account_btn_retry;
    }

    @Override
    protected String getWebUrl()
    {
        return AccessTokenManager.getOnlineWebAccountUri(ManageHomeAccountActivity.this).toString();
    }

    @Override
    protected int getWebViewId()
    {
        return ViewIds.manage_home_account_web_view;
    }

    @Override
    protected void reload()
    {
        // Retry builds a new instance of the activity and runs the whole lifecycle again.
        recreate();
    }

    @Override
    protected void onUrlReceived(String url)
    {
        // The URL is only stored here; base handling waits for onStop, after finish has begun.
        this.url = url;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(ViewIds.manage_home_account_error_msg)).setText(Stringer.get("SETTINGS_ERROR_OPENING_MANAGE_HOME_ACCOUNT"));
        ((Toolbar)findViewById(ViewIds.toolbar)).setTitle(Stringer.get("SETTINGS_BUTTON_MANAGE_ACCOUNT"));
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // url is non-null only after onUrlReceived, so the base handler runs only once the screen
        // stops following that call.
        if(this.url != null)
            super.onUrlReceived(this.url);
    }
}
