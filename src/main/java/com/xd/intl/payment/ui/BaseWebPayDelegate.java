/*
 * Decides how a payment WebView treats navigation: http, https and javascript links stay in the
 * page, other schemes go to Android, and intent: URLs launch only when their scheme is in a
 * remotely fetched allow list. The list is requested when the fragment is created and filled in
 * later on the main thread, so intent links clicked before it arrives are swallowed. Subclasses
 * call handlerShouldOverrideUrlLoading from their WebView client and register their script bridge
 * under BRIDGE_NAME.
 */
package com.xd.intl.payment.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.WebViewDialogFragment;
import com.xd.intl.payment.entities.WebSchemesConfig;
import com.xd.intl.payment.service.OSSWebSchemeApiService;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import skynet.Skynet;

import java.net.URISyntaxException;
import java.util.List;

public class BaseWebPayDelegate extends WebViewDialogFragment {

    /**
     * Name under which subclasses register their JavaScript bridge, so page script reaches it as
     * window.XDWebInterface.
     */
    public static final String BRIDGE_NAME = "XDWebInterface";

    /**
     * Allowed intent schemes from the remote config; null until the fetch succeeds, and left null
     * if it fails.
     */
    private List<String> androidSchemesData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fetchOSSWebSchemeData();
    }

    protected void fetchOSSWebSchemeData() {
        // Runs the request on the IO scheduler and delivers the result on the main thread, where
        // the list is later read during navigation.
        Skynet.getService("xdg_oss_retrofit", OSSWebSchemeApiService.class)
                .fetchOSSWebSchemesData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<WebSchemesConfig>() {
                    @Override
                    public void onCallback(WebSchemesConfig result, XDGError error) {
                        if (error != null) {
                            TDSLogger.e("fetchOSSWebSchemeData had an error: " + error.getMessage());
                        } else {
                            if (result != null) {
                                androidSchemesData = result.intentSchemes;
                            }
                        }
                    }
                }));
    }

    /**
     * Returns true when the WebView should not load the URL itself. For example, an https link
     * returns false and loads in place, while a mailto: link is handed to an outside app and
     * returns true even if no app can take it.
     */
    protected boolean handlerShouldOverrideUrlLoading(String url) {
        if (URLUtil.isNetworkUrl(url) || URLUtil.isJavaScriptUrl(url)) {
            return false;
        } else {
            Uri uri;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                TDSLogger.e("handlerShouldOverrideUrlLoading parse uri error: " + e.getMessage());
                // A URL that fails to parse is blocked rather than loaded.
                return true;
            }

            if (uri == null) {
                return false;
            }

            if ("intent".equals(uri.getScheme())) {
                return handleSchemeIntent(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                } catch (Exception e) {
                    TDSLogger.e("handlerShouldOverrideUrlLoading error: " + e.getMessage());
                    return true;
                }
            }
        }
    }

    /**
     * Always reports the URL as handled, so the WebView never tries to load an intent: URL itself,
     * whether or not any app was launched.
     */
    private boolean handleSchemeIntent(String url) {
        Intent intent = null;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            TDSLogger.e("handleSchemeIntent parse uri error: " + e.getMessage());
        }

        if (intent != null) { //判断是用哪个app的scheme跳转
            String scheme = intent.getScheme();
            if (androidSchemesData != null && androidSchemesData.size() > 0) {
                for (int i = 0, length = androidSchemesData.size(); i < length; i++) {
                    String androidScheme = androidSchemesData.get(i);
                    // A config entry matches when it contains the intent's scheme as a substring,
                    // so an entry myapp accepts both myapp and app; the first match wins and ends
                    // the loop.
                    if (androidScheme != null && androidScheme.length() > 0 && scheme != null && scheme.length() > 0 && androidScheme.contains(scheme)) {
                        try {
                            // Only as a page link would: no named component or selector, browsable targets alone.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            // With no handler installed, the intent's own package, if it names
                            // one, is opened as a store listing instead.
                            TDSLogger.e("handleSchemeIntent will try to guide to Google Play due to the error: " + e.getMessage());
                            String packageName = intent.getPackage();
                            if (!TextUtils.isEmpty(packageName)) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                    return true;
                                } catch (Exception e1) {
                                    TDSLogger.e("handleSchemeIntent try to guide to Google Play error: " + e1.getMessage());
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }
}
