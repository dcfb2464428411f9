/*
 * Runnable that gives focus to a shown WebView and sets the activity window's soft-input mode.
 */
package unnamed;

import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

public final class WebViewFocusTask implements Runnable {

    final WebView webView;

    public WebViewFocusTask(final WebView webView) {
        this.webView = webView;
    }

    public final void run() {
        // A null or hidden WebView is skipped, but the soft-input mode is set in every case.
        if (webView != null && webView.isShown()) {
            webView.requestFocus(View.FOCUS_DOWN);
        }

        // Keep the soft keyboard hidden and let the window resize for it.
        SystemManager.getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
