/*
 * Hosts a full-screen web payment page and, once the page is closed for any reason, opens a
 * result-check dialog for the order. onCreate applies the style, initView wires the close and back
 * buttons, and onViewCreated reads the trade number and then installs the WebView delegate. A URL
 * containing "#success", the close button, and the back button when the WebView has no history all
 * end in a dismissal. onDismiss reacts to every such dismissal by passing the stored trade number
 * and payment callback to DialogPaymentResultConfirm. The page itself therefore never reports a
 * result; the follow-up dialog does.
 */
package com.xd.intl.payment.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.xd.intl.common.R;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.payment.callback.XDGPaymentCallback;

public class ThirdWebPayDialogFragment extends BaseWebPayDelegate {
    /**
     * Argument key under which newInstance stores the trade number and handleIntentExtra reads it
     * back.
     */
    private static final String KEY_TRADE_NUMBER = "key_for_trade_number";

    private XDGPaymentCallback<Object> paymentCallback;
    /**
     * Stays null when no trade number was supplied, because handleIntentExtra defaults a missing
     * key to null.
     */
    private String tradeNo;

    private void handleIntentExtra() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            tradeNo = bundle.getString(KEY_TRADE_NUMBER, null);
        }
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                if (url != null) {
                    // A success URL only closes the page; the result check then starts from
                    // onDismiss rather than from here.
                    if (url.contains("#success")) {
                        //支付成功
                        dismissAllowingStateLoss();
                        return false;
                    }
                    // Every other non-null URL is handed to the inherited handler, and its answer
                    // is returned unchanged.
                    return handlerShouldOverrideUrlLoading(url);
                }
                return false;
            }

            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {

            }

            @Override
            public void showErrorView() {
                TDSToastManager.instance().dismiss();
                // The error view shown here is the one inherited from the base class.
                netErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
            }
        });
    }

    public static ThirdWebPayDialogFragment newInstance(String url, String tradeNo, XDGPaymentCallback<Object> paymentCallback) {
        ThirdWebPayDialogFragment fragment = new ThirdWebPayDialogFragment();
        Bundle bundle = new Bundle();
        // Null values are left out of the Bundle, so later reads fall back to their defaults.
        if (url != null) {
            bundle.putString("argument_url", url);
        }
        if (tradeNo != null) {
            bundle.putString(KEY_TRADE_NUMBER, tradeNo);
        }
        fragment.setArguments(bundle);
        fragment.setPaymentCallback(paymentCallback);
        return fragment;
    }

    public void setPaymentCallback(XDGPaymentCallback<Object> callback) {
        this.paymentCallback = callback;
    }

    /**
     * 显示订单检查界面，关闭WebView自动执行
     */
    private void showCheckPaymentResultDialog() {
        // Only reached from onDismiss after getActivity() was checked to be non-null, so the
        // fragment manager lookup below has an activity to use.
        DialogPaymentResultConfirm dialogFragmentConfirm = DialogPaymentResultConfirm.newInstance(tradeNo, paymentCallback);
        if (!dialogFragmentConfirm.isAdded()) {
            dialogFragmentConfirm.show(getActivity().getFragmentManager(), "DialogPaymentResultConfirm");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        webCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        webBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first walks the page history. Only on the first page does it close the
                // dialog, which then starts the result check.
                if (containerWebView.canGoBack()) {
                    containerWebView.goBack();
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, to get the no-title
        // full-screen theme.
        setStyle(STYLE_NO_TITLE, R.style.xdgThemeFullScreenDialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, before the base class finishes dismissing, except the teardown
        // of a configuration change: the page then comes back with the new activity.
        if (getActivity() != null && !getActivity().isChangingConfigurations()) {
            showCheckPaymentResultDialog();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handleIntentExtra();
        initWebView();
    }
}
