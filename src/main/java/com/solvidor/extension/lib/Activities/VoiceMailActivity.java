/*
 * Supplies the layout, view ids and voicemail URL that the MolaBaseActivity hooks ask for. It adds
 * a cache-age rule based on the inherited lastLoadTime and sets the localized error message text.
 */
package com.solvidor.extension.lib.Activities;

import android.os.Bundle;
import android.widget.TextView;

import app.resources.AccessTokenManager;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.solvidor.infrastructure.i18n.Stringer;

public class VoiceMailActivity extends MolaBaseActivity {

    @Override
    protected int getWebViewId() {
        return ViewIds.voice_mail_web_view;
    }

    @Override
    protected int getProgressViewId() {
        return ViewIds.voice_mail_progress;
    }

    @Override
    protected int getErrorViewId() {
        return ViewIds.voice_mail_error_view;
    }

    @Override
    protected int getOptionalViewId() {
        return 0;
    }

    @Override
    protected String getWebUrl() {
        return AccessTokenManager.getVoicemailUri(this).toString();
    }

    @Override
    protected int getRetryButtonId() {
        return ViewIds.voice_mail_btn_retry;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.voice_mail_activity;
    }

    @Override
    protected boolean isCacheExpired() {
        // Math.abs makes a clock moved backwards count as expired too; a delta of -30 minutes has
        // magnitude 1800000, which exceeds the limit.
        long delta = System.currentTimeMillis() - lastLoadTime;
        // 28 minutes
        long maximum = 1680000L;

        return Math.abs(delta) > maximum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Found only after super.onCreate; the layout has to be set first or findViewById returns
        // null.
        final TextView errorMessage = (TextView) findViewById(ViewIds.voice_mail_error_msg);
        errorMessage.setText(Stringer.get("VOICE_MAIL_PAGE_ERROR_MESSAGE"));


    }
}
