/*
 * Renames two WebPageView callbacks for CMS pages and leaves onLoadStarted as it is. Since
 * onLoadFinished also fires after a failure, a failed page calls onLoadFailed and then
 * onLoadComplete.
 */
package dialog;

import android.content.Context;

/**
 * A WebPageView for CMS pages, whose callbacks are named onLoadStarted, onLoadComplete and
 * onLoadFailed.
 */
public class CmsContentView extends WebPageView {
    public CmsContentView(Context context, boolean loadExternally, String errorMessage) {
        super(context, loadExternally, errorMessage);
    }

    @Override
    public void onLoadFinished() {
        onLoadComplete();
    }

    @Override
    public void onNoConnection() {
        onLoadFailed();
    }

    public void onLoadComplete() {
    }

    public void onLoadFailed() {
    }
}
