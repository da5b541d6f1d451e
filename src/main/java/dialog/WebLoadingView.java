/*
 * Renames all three WebPageView callbacks for pages shown inside a screen and adds small helpers
 * around loading. After a failure, onLoadingFailed comes first and onLoadingEnded follows.
 */
package dialog;

import android.content.Context;

/**
 * A WebPageView for a page shown inside a screen, whose callbacks are named onLoadingStarted,
 * onLoadingEnded and onLoadingFailed.
 */
public class WebLoadingView extends WebPageView {
    public WebLoadingView(Context context, boolean loadExternally, String errorMessage) {
        super(context, loadExternally, errorMessage);
    }

    @Override
    public void onLoadStarted() {
        onLoadingStarted();
    }

    @Override
    public void onLoadFinished() {
        onLoadingEnded();
    }

    @Override
    public void onNoConnection() {
        onLoadingFailed();
    }

    public void onLoadingStarted() {
    }

    public void onLoadingEnded() {
    }

    public void onLoadingFailed() {
    }

    public void loadPage(String url) {
        // Goes through WebPageView.loadUrl, which clears the failure flag before loading.
        loadUrl(url);
    }

    /** Shows the view again, which a screen may have hidden after an earlier load. */
    public void prepareForLoading() {
        setVisibility(VISIBLE);
    }

    /** The page is being left, so its load stops. */
    public void handleBackPressed() {
        // stopLoading halts the current load; it does not navigate back.
        stopLoading();
    }
}
