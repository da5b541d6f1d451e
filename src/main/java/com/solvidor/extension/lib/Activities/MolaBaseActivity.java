/*
 * Drives a token-gated web page through three visible states. load clears the failure flag, shows
 * progress and requests a token; only on success is getWebUrl read and its host kept, so the
 * address can carry the fresh token. The WebViewClient switches to the error view when the page
 * itself fails and to the page when loading finishes. It also routes links by comparing their host
 * with the kept one. showOnly is the single place where the three views change visibility.
 */
package com.solvidor.extension.lib.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.resources.AccessTokenManager;

/**
 * Base of the screens that show one of the account's web pages. The subclass names the layout,
 * its views and the page. Each load first asks for an access token, since the page address
 * carries it. The progress view shows while loading, the error view with its retry button when
 * the token or the page fails, and the web view once the page is in. A link to another site is
 * handed to onUrlReceived, which opens it in the browser.
 */
public abstract class MolaBaseActivity extends Activity {
    /** When the page was last requested; isCacheExpired compares against it. */
    protected long lastLoadTime;

    private WebView webView;
    private View progressView;
    private View errorView;
    private View optionalView;
    private String pageHost;
    private boolean failed;

    protected abstract int getLayoutId();

    protected abstract int getWebViewId();

    protected abstract int getProgressViewId();

    protected abstract int getErrorViewId();

    /** A view shown together with the page, or 0 for none. */
    protected abstract int getOptionalViewId();

    protected abstract int getRetryButtonId();

    protected abstract String getWebUrl();

    /** Whether the page is old enough to be loaded again when the screen comes back. */
    protected boolean isCacheExpired() {
        return false;
    }

    /**
     * Subclasses may widen this; the retry button and onResume both go through it rather than
     * calling load directly.
     */
    protected void reload() {
        load();
    }

    protected void onUrlReceived(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        webView = (WebView) findViewById(getWebViewId());
        progressView = findViewById(getProgressViewId());
        errorView = findViewById(getErrorViewId());
        // An id of 0 leaves optionalView null, which showOnly then skips.
        optionalView = getOptionalViewId() == 0 ? null : findViewById(getOptionalViewId());
        findViewById(getRetryButtonId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of images or scripts inside the page leave the views as they are; only
                // a failure of the page itself shows the error view.
                if (request.isForMainFrame()) {
                    failed = true;
                    showOnly(errorView);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished also fires after a failed load, so without this check the error
                // view would be swapped for the broken page.
                if (!failed) {
                    showOnly(webView);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Links on the same host as the loaded page stay in the view; links with another
                // host or with none, such as a mailto: address, go to onUrlReceived.
                if (request.getUrl().getHost() != null && request.getUrl().getHost().equals(pageHost)) {
                    return false;
                }
                onUrlReceived(request.getUrl().toString());
                return true;
            }
        });
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate has loaded, so an override must report false for
        // a lastLoadTime just set, or the page loads twice.
        if (isCacheExpired()) {
            reload();
        }
    }

    private void load() {
        // Stamped when the request starts, before the token arrives, so the age counts from the
        // attempt whether it later fails or not.
        lastLoadTime = System.currentTimeMillis();
        failed = false;
        showOnly(progressView);
        new AccessTokenManager(this).requestToken(new AccessTokenManager.TokenCallback() {
            @Override
            public void onSuccess() {
                String url = getWebUrl();
                pageHost = Uri.parse(url).getHost();
                webView.loadUrl(url);
            }

            @Override
            public void onFailure() {
                showOnly(errorView);
            }
        }, false);
    }

    private void showOnly(View shown) {
        progressView.setVisibility(shown == progressView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(shown == errorView ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the web view's place in the layout while it is hidden.
        webView.setVisibility(shown == webView ? View.VISIBLE : View.INVISIBLE);
        if (optionalView != null) {
            optionalView.setVisibility(shown == webView ? View.VISIBLE : View.GONE);
        }
    }
}
