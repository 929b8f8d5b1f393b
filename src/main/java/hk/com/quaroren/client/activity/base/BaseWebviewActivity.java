/*
 * Gives subclasses a configured WebView: a subclass passes its layout's WebView to initWebview,
 * which stores it and installs a client that keeps http and https links inside the view, hands
 * every other scheme to the system, and drives BaseActivity's loading progress from page start and
 * finish. Until initWebview has run, back presses fall through to the normal activity behavior.
 */
package hk.com.quaroren.client.activity.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Base of the in-app web pages: configures the WebView, shows the loading progress while a page
 * loads and lets back navigate the page history first.
 */
@SuppressLint("Registered")
public abstract class BaseWebviewActivity extends BaseActivity {
    private static final String TAG = BaseWebviewActivity.class.getSimpleName();

    protected WebView mWebView = null;

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebview(WebView webview) {
        mWebView = webview;
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lays a page out at its own declared width and zooms out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load the URL itself; a null URL takes this
                    // path too.
                    return false;
                }
                // Other schemes (tel:, mailto:, ...) go to the system.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Log.w(TAG, "No activity for url: " + url, e);
                }
                // True is returned even when no activity was found, so the WebView never tries to
                // load the other scheme itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Skips the progress indicator while the activity is already finishing.
                if (!isFinishing()) {
                    showLoadingProgress();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoadingProgress();
            }
        });
        webview.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when there is
        // nothing to go back to.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the progress indicator so it does not outlive the activity, then stops any load
        // still in flight.
        hideLoadingProgress();
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        super.onDestroy();
    }
}
