/*
 * Shows a payment web page in a dialog and reports the outcome through WebPayCallback. A success
 * URL reports completion, while the close button or the back key reports cancellation.
 * onCreateView registers the key listener and inflates the layout. onViewCreated then calls
 * initView, which binds the views, reads the start URL, installs the page delegate and the
 * JavaScript logging bridge, and makes the first load. currentLoadUrl is shared by the navigation
 * delegate and loadWebView, so a retry from the error view reloads the most recent URL. The back
 * arrow is shown only while the WebView has history. onDestroy tears the WebView down.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.payment.R;
import com.xd.intl.payment.payjs.XDPayJSInterface;

public class WebPayDialogFragment extends BaseWebPayDelegate implements DialogInterface.OnKeyListener {
    public static final String TAG = "WebPayDialogFragment";
    /**
     * Passed to the loading indicator on every load started by loadWebView.
     */
    private static final int TIME_OUT = 5000;

    /**
     * Optional; every call site checks it for null, so without it the dialog still works but
     * reports nothing.
     */
    private WebPayCallback webPayCallback;

    private ImageView ivBack;
    private ImageView ivClose;

    /**
     * Starts as the "argument_url" value and is replaced by each URL seen in
     * shouldOverrideUrlLoading. For example, after navigating from the start page to a checkout
     * page, a retry reloads the checkout page.
     */
    private String currentLoadUrl;

    /**
     * Called after each page load and after each back step. It changes visibility only when the
     * state differs, so repeated calls are cheap.
     */
    private void checkBackButtonVisible() {
        if (containerWebView != null && containerWebView.canGoBack()) {
            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.d("containerWebView can Go Back");
            }
            if (ivBack.getVisibility() != View.VISIBLE) {
                ivBack.setVisibility(View.VISIBLE);
            }
        } else {
            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.d("containerWebView can't Go Back");
            }
            if (ivBack.getVisibility() != View.GONE) {
                ivBack.setVisibility(View.GONE);
            }
        }
    }

    private void initView(View view) {

        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentLogger.getInstance().clickWebPayBack();

                // After stepping back, the arrow is re-evaluated so it hides once the first page
                // is reached.
                if (containerWebView != null && containerWebView.canGoBack()) {
                    containerWebView.goBack();
                    checkBackButtonVisible();
                }
            }
        });

        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancellation is reported before dismissing; the dismissal itself reports nothing
                // in this class.
                if (webPayCallback != null) {
                    webPayCallback.payCancel();
                }
                dismissAllowingStateLoss();
            }
        });

        // These views are bound before the liveness check, so the fields are set even when the
        // rest of the setup returns early.
        netErrorView = (LinearLayout) view.findViewById(R.id.netErrorView);
        netErrorTextView = (TextView) view.findViewById(R.id.netErrorTextView);

        containerWebView = (TDSWebView) view.findViewById(R.id.containerWebView);

        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key gives "", and loadWebView then skips loading. If there are no
            // arguments at all, the value stays null, and TextUtils.isEmpty(null) also skips the
            // load.
            currentLoadUrl = arguments.getString("argument_url", "");
        }

        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                if (EnvHelper.isLogDebuggable()) {
                    TDSLogger.d("PayWithWeb shouldOverrideUrlLoading url: " + url);
                }
                currentLoadUrl = url;

                // On success the dialog is dismissed first, and payCompleted is called afterwards.
                if (url.contains("#success")) {
                    //支付成功
                    dismiss();
                    if (null != webPayCallback) {
                        webPayCallback.payCompleted();
                    }
                    return false;
                }
                // All other URLs go to the inherited handler, whose result decides how the
                // navigation is treated.
                return handlerShouldOverrideUrlLoading(url);
            }

            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {

            }

            @Override
            public void showErrorView() {
                TDSToastManager.instance().dismiss();
                netErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
                // A finished page may have added history, so the back arrow is updated here.
                checkBackButtonVisible();
                if (EnvHelper.isLogDebuggable()) {
                    TDSLogger.d("WebPayDialogFragment: onPageLoadingCompleted().");
                }
            }
        });
        // Registered under the inherited BRIDGE_NAME before the first load, because Android
        // exposes an injected object only to pages loaded after it is added.
        containerWebView.addJavascriptInterface(new XDPayJSInterface() {

            // Without @JavascriptInterface, page scripts cannot call these methods on current
            // Android versions. Each one only forwards its arguments to PaymentLogger.
            @JavascriptInterface
            @Override
            public void logCreateOrder(String orderId, String skuDetails, String productType) {
                PaymentLogger.getInstance().logWebCreateOrder(orderId, skuDetails, productType);
            }

            @JavascriptInterface
            @Override
            public void logOrderCreateSuccess(String orderId, String skuDetails, String productType) {
                PaymentLogger.getInstance().logWebOrderCreateSuccess(orderId, skuDetails, productType);
            }

            @JavascriptInterface
            @Override
            public void logOrderCreateFailed(String orderId, String skuDetails, String productType, String errorMsg) {
                PaymentLogger.getInstance().logWebOrderCreateFailed(orderId, skuDetails, productType, errorMsg);
            }
        }, BRIDGE_NAME);

        // The first load happens only after the delegate and the bridge are in place.
        loadWebView();

        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));
        // The retry view starts hidden. Tapping it reloads currentLoadUrl and hides the view again
        // until the delegate's showErrorView shows it.
        netErrorView.setVisibility(View.GONE);
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWebView();
                netErrorView.setVisibility(View.GONE);
            }
        });

        PaymentLogger.getInstance().callPaymentPage();
    }

    private void loadWebView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        // With an empty URL, nothing is loaded and no loading indicator appears.
        if (!TextUtils.isEmpty(currentLoadUrl)) {
            containerWebView.loadUrl(currentLoadUrl);
            TDSToastManager.instance().showLoading(activity, TIME_OUT);
        }
    }

    /**
     * Empty or null title and URL values are left out of the Bundle rather than stored.
     */
    public static WebPayDialogFragment newInstance(String title, String url) {

        Bundle args = new Bundle();
        WebPayDialogFragment fragment = new WebPayDialogFragment();
        fragment.setArguments(args);
        if (!TextUtils.isEmpty(title)) {
            args.putString("argument_title", title);
        }
        if (!TextUtils.isEmpty(url)) {
            args.putString("argument_url", url);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getDialog() can be null when the fragment is not shown as a dialog. In that case no
        // back-key listener is installed.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(this);
        }

        return inflater.inflate(R.layout.xdg_dialog_web_pay, container, false);
    }

    @Override
    public void onDestroy() {
        // Null if the view was never created. Otherwise the WebView is destroyed here, before the
        // base class finishes its own teardown.
        if (containerWebView != null) {
            containerWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Reacting only to ACTION_UP reports cancel once per back press, not twice for the down
        // and up events.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (webPayCallback != null) {
                webPayCallback.payCancel();
            }
        }

        // Returning false leaves the key unconsumed, so the dialog still applies its normal
        // back-key handling.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (EnvHelper.isLogDebuggable()) {
            // This static switch enables remote debugging for every WebView in the process, not
            // only this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        initView(view);
    }

    public void setWebPayCallback(WebPayCallback webPayCallback) {
        this.webPayCallback = webPayCallback;
    }

    /**
     * payCompleted fires on a "#success" URL. payCancel fires on the close button or on release of
     * the back key.
     */
    public interface WebPayCallback {
        void payCompleted();

        void payCancel();
    }
}
