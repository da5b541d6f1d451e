/*
 * One WebViewClient turns WebView events into the three callbacks and keeps a failed flag for each
 * load: loadUrl clears it, a main-frame error sets it, and onPageFinished then replaces the page
 * with the escaped error message. The message is loaded with a null base URL, which WebView treats
 * as about:blank. The start and finish callbacks skip that URL, so the message never triggers
 * callbacks of its own.
 */
package dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that reports its page loads through onLoadStarted, onLoadFinished and, when the page
 * cannot be reached, onNoConnection. A page that fails is replaced by the error message. With
 * loadExternally set, links open in the browser instead of in the view.
 */
public class WebPageView extends WebView {
    private static final String ERROR_PAGE_URL = "about:blank";

    private boolean loadExternally;
    private boolean failed;

    public WebPageView(Context context, boolean loadExternally, final String errorMessage) {
        super(context);
        this.loadExternally = loadExternally;
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!ERROR_PAGE_URL.equals(url)) {
                    onLoadStarted();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the page itself counts; broken images or scripts inside it do
                // not.
                if (request.isForMainFrame()) {
                    failed = true;
                    onNoConnection();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (ERROR_PAGE_URL.equals(url)) {
                    return;
                }
                onLoadFinished();
                if (failed) {
                    // htmlEncode shows the message as plain text even if it contains markup.
                    // Loading it this way bypasses loadUrl, so failed stays set until the next
                    // loadUrl.
                    loadDataWithBaseURL(null, TextUtils.htmlEncode(errorMessage), "text/html", "utf-8", null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!WebPageView.this.loadExternally) {
                    // With loadExternally off, returning false lets the view follow the link
                    // itself.
                    return false;
                }
                // The view may hold the application context, so the browser starts in a new task.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        failed = false;
        super.loadUrl(url);
    }

    public void setLoadExternally(boolean loadExternally) {
        this.loadExternally = loadExternally;
    }

    public void onLoadStarted() {
    }

    /** Called at the end of every load, also after onNoConnection. */
    public void onLoadFinished() {
    }

    public void onNoConnection() {
    }
}
