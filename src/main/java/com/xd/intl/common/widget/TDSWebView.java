/*
 * A WebView that turns on JavaScript and DOM storage in its constructors. After
 * setWebViewClientDelegate, it forwards URL overrides, page finishes, main-page load errors,
 * history updates and titles to that delegate. Until then, the WebView's default clients handle
 * these events.
 */
package com.xd.intl.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A WebView with scripts and storage on, reporting its page events to one delegate. */
public class TDSWebView extends WebView {

    public interface TDSWebViewClientDelegate {
        /** True when the delegate handled the URL itself. */
        boolean shouldOverrideUrlLoading(String url);

        void onPageLoadingCompleted();

        /** The main page failed to load. */
        void showErrorView();

        void doUpdateVisitedHistory(String url, boolean isReload);

        void onReceivedTitle(String title);
    }

    public TDSWebView(Context context) {
        // Passes null attributes so both constructors share the settings applied in the
        // two-argument one.
        this(context, null);
    }

    public TDSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Each call replaces both clients. The delegate must not be null, because its methods are
     * called without a check.
     */
    public void setWebViewClientDelegate(final TDSWebViewClientDelegate delegate) {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The delegate's answer decides: true stops the WebView from loading the URL, and
                // false lets it load.
                return delegate.shouldOverrideUrlLoading(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                delegate.onPageLoadingCompleted();
            }

            // Called for main-frame errors only (the newer overload forwards those here).
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                delegate.showErrorView();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                delegate.doUpdateVisitedHistory(url, isReload);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Page titles arrive through the chrome client, not the view client, which is why
                // a WebChromeClient is set as well.
                delegate.onReceivedTitle(title);
            }
        });
    }
}
