/*
 * Shows a checkout page inside a rounded, transparent dialog WebView and turns page navigation
 * into payment results for the caller. The page URL comes from the fragment arguments: navigating
 * to a URL with #success reports completion, #cancel reports cancellation, and both then close the
 * dialog, while other URLs go through the base class's scheme handling. The close button and the
 * back key also report cancellation. A JavaScript bridge forwards the page's order events to the
 * payment logger, and a retry view reloads the last navigated URL after a load error. A null
 * callback simply drops results.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.common.utils.UIUtils;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.payment.R;
import com.xd.intl.payment.payjs.XDPayJSInterface;

public class CNWebPayDialogFragment extends BaseWebPayDelegate implements DialogInterface.OnKeyListener {

    /**
     * Milliseconds the loading toast may stay up, 5000.
     */
    private static final int TIME_OUT = 5 * 1000;

    public static final String TAG = "CNWebPayDialogFragment";

    private ImageView ivClose;

    private WebPayCallback webPayCallback;

    /**
     * Starts as the argument URL and is replaced on each intercepted navigation, so a retry
     * reloads the latest page rather than the first.
     */
    private String currentLoadUrl;

    private void checkBackButtonVisible() {

    }

    private void initView(View rootView) {
        ivClose = (ImageView) rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != webPayCallback) {
                    webPayCallback.payCancel();
                }
                dismissAllowingStateLoss();
            }
        });
        netErrorView = (LinearLayout) rootView.findViewById(R.id.netErrorView);
        netErrorTextView = (TextView) rootView.findViewById(R.id.netErrorTextView);

        containerWebView = (TDSWebView) rootView.findViewById(R.id.containerWebView);

        final Activity activity = getActivity();
        // If the activity is gone, the WebView is left without its client, bridge or URL, and
        // nothing is loaded.
        if(ActivityUtils.isActivityNotAlive(activity)){
            return;
        }

        Bundle args = getArguments();
        if (null != args) {
            currentLoadUrl = args.getString("argument_url", "");
        }
        containerWebView.setBackgroundColor(Color.TRANSPARENT);
        containerWebView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Clips the WebView to an 8 dp rounded rectangle matching its current size.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UIUtils.dp2px(getActivity(), 8));
            }
        });
        containerWebView.setClipToOutline(true);
        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {
            }

            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
                if (EnvHelper.isLogDebuggable()) {
                    TDSLogger.d("WebPayDialogFragment: onPageLoadingCompleted().");
                }
            }

            @Override
            public void onReceivedTitle(String title) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                if (EnvHelper.isLogDebuggable()) {
                    TDSLogger.d("PayWithWeb shouldOverrideUrlLoading url: " + url);
                }
                currentLoadUrl = url;
                checkBackButtonVisible();
                if (url.contains("#success")) {
                    if (null != webPayCallback) {
                        webPayCallback.payCompleted();
                    }
                } else if (url.contains("#cancel")) {
                    if (null != webPayCallback) {
                        webPayCallback.payCancel();
                    }
                } else {
                    //others
                    return handlerShouldOverrideUrlLoading(url);
                }

                dismiss();
                return false;
            }

            @Override
            public void showErrorView() {
                TDSToastManager.instance().dismiss();
                netErrorView.setVisibility(View.VISIBLE);
            }
        });

        // Methods need @JavascriptInterface to be callable from page script; each simply passes
        // its arguments to the matching web order log call.
        containerWebView.addJavascriptInterface(new XDPayJSInterface(){
            @JavascriptInterface
            @Override
            public void logCreateOrder(String avUin, String money, String currency) {
                PaymentLogger.getInstance().logWebCreateOrder(avUin, money, currency);
            }

            @JavascriptInterface
            @Override
            public void logOrderCreateSuccess(String avUin, String money, String currency) {
                PaymentLogger.getInstance().logWebOrderCreateSuccess(avUin, money, currency);
            }

            @JavascriptInterface
            @Override
            public void logOrderCreateFailed(String avUin, String money, String currency, String errorMessage) {
                PaymentLogger.getInstance().logWebOrderCreateFailed(avUin, money, currency, errorMessage);
            }

        }, BRIDGE_NAME);

        // Loads after the client and bridge are set, so the first page already sees them.
        loadWebView();

        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));
        netErrorView.setVisibility(View.GONE);
        // Tapping the error view reloads currentLoadUrl and hides the view again; showErrorView
        // brings it back on another failure.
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
        final Activity activity = getActivity();
        if(ActivityUtils.isActivityNotAlive(activity)){
            return;
        }

        // An empty URL, including a missing argument, loads nothing and shows no spinner.
        if (!TextUtils.isEmpty(currentLoadUrl)) {
            containerWebView.loadUrl(currentLoadUrl);
            TDSToastManager.instance().showLoading(activity, TIME_OUT);
        }
    }

    public static CNWebPayDialogFragment newInstance(String title, String url) {
        Bundle args = new Bundle();
        CNWebPayDialogFragment fragment = new CNWebPayDialogFragment();
        fragment.setArguments(args);

        // Empty values are left out of the bundle; initView then falls back to an empty URL.
        if (!TextUtils.isEmpty(title)) {
            args.putString("argument_title", title);
        }

        if (!TextUtils.isEmpty(url)) {
            args.putString("argument_url", url);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (null != dialog) {
            // Back-key presses on the dialog are routed to onKey below.
            dialog.setOnKeyListener(this);
        }
        return inflater.inflate(R.layout.xdg_dialog_web_pay_cn, container, false);
    }

    public void setWebPayCallback(WebPayCallback webPayCallback) {
        this.webPayCallback = webPayCallback;
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView before the fragment goes, so its page and bridge stop running.
        if (null != containerWebView) {
            containerWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-up event counts, so one back press reports a single cancellation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (null != webPayCallback) {
                webPayCallback.payCancel();
            }
        }

        // Returning false leaves the event unconsumed, so the dialog's own back handling still
        // runs.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (EnvHelper.isLogDebuggable()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        initView(view);
    }

    public interface WebPayCallback {

        void payCompleted();

        void payCancel();

    }
}
