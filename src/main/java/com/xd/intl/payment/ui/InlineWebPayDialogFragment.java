/*
 * Hosts a full-screen web page where the user picks payment options, then turns that choice into
 * an order and hands off to the third-party pay dialog. The page reaches native code through a
 * JavaScript bridge whose methods run off the main thread. They wrap their arguments in Messages
 * that MyHandler delivers on the main thread, either to show a toast or to call
 * createInternalWebPayOrder. That method parses the JSON choice and creates the order using the
 * game identifiers that initWebView read from the arguments. On success it opens
 * ThirdWebPayDialogFragment with the returned pay URL and trade number, then dismisses itself.
 * Closing reports a user cancel, and a load error shows a panel that reloads the page when tapped.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.common.widget.WebViewDialogFragment;
import com.xd.intl.payment.R;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.InlineWebPayConfig;
import com.xd.intl.payment.entities.InlineWebPayJsCallbackParams;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.js.XDGInlineWebPayJavascriptInterface;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.lang.ref.WeakReference;

/**
 * Dialog that shows inline web pay page, user can select pay params to create an unPaid pay order.
 */
public class InlineWebPayDialogFragment extends WebViewDialogFragment implements View.OnClickListener {

    private static final String LOG_TAG = "InlineWebPayDialogFragment";
    /**
     * Bundle keys under which newInstance stores the game values and initWebView reads them back,
     * defaulting to an empty string.
     */
    private static final String KEY_GAME_ORDER_ID = "key_for_game_order_id";
    private static final String KEY_ROLE_ID = "key_for_game_role_id";
    private static final String KEY_SERVER_ID = "key_for_game_server_id";
    private static final String KEY_GAME_EXT = "key_for_game_ext";
    /**
     * Name under which the bridge object is registered with the WebView, that is, the global
     * object the page's script calls.
     */
    private static final String BRIDGE_NAME = "XDInlineWebPay";

    private LinearLayout llWebError;
    private TDSWebView webContainer;
    private ImageView ivClose;
    /**
     * Starts as the url argument and is replaced by every url the WebView navigates to, so a
     * reload after an error reloads the last page reached.
     */
    private String currentLoadUrl;
    private String gameOrderId;
    private String roleId;
    private String serverId;
    private String gameExt;

    private XDGPaymentCallback<Object> paymentCallback;
    /**
     * Message.what codes shared by the bridge methods and MyHandler to choose the branch.
     */
    private static final int MESSAGE_SUBMIT_ORDER = 0;
    private static final int MESSAGE_SHOW_TOAST = 1;

    /**
     * Created in initView; both bridge methods post their messages to it.
     */
    private MyHandler mainThreadHandler;

    /**
     * Holds the fragment weakly so queued messages do not keep a closed dialog alive, and a
     * message arriving after the fragment was collected is dropped. It is built without a Looper
     * argument, so it delivers on the thread that created it, the main thread in initView.
     */
    static class MyHandler extends Handler {
        private final WeakReference<InlineWebPayDialogFragment> mDialogRef;

        public MyHandler(InlineWebPayDialogFragment fragment) {
            mDialogRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            final InlineWebPayDialogFragment dialogFragment = mDialogRef.get();
            if (dialogFragment != null) {
                switch (msg.what) {
                    case MESSAGE_SUBMIT_ORDER:
                        try {
                            // msg.obj is expected to be a String; a failed cast or any exception
                            // thrown while creating the order is only logged.
                            String orderParams = (String) msg.obj;
                            dialogFragment.createInternalWebPayOrder(orderParams);
                        } catch (Exception e) {
                            TDSLogger.e(e.getMessage());
                        }
                        break;
                    case MESSAGE_SHOW_TOAST:
                        try {
                            String msgContent = (String) msg.obj;
                            // A failed cast or a toast error is only logged, so a bad message from
                            // the page cannot crash the dialog.
                            TDSToastManager.instance().showShortMessage(dialogFragment.getActivity(), msgContent);
                        } catch (Exception e) {
                            TDSLogger.e(e.getMessage());
                        }
                        break;
                    default:
                        //do nothing
                        break;
                }
            }
        }
    }

    /**
     * Null values are left out of the Bundle and read back as empty strings by initWebView; the
     * url goes under the "argument_url" key, which initWebView reads directly.
     */
    public static InlineWebPayDialogFragment newInstance(String url, String gameOrderId, String roleId, String serverId, String gameExt, XDGPaymentCallback<Object> paymentCallback) {
        InlineWebPayDialogFragment inlineWebPayDialogFragment = new InlineWebPayDialogFragment();
        Bundle bundle = new Bundle();
        if (url != null) {
            bundle.putString("argument_url", url);
        }
        if (gameOrderId != null) {
            bundle.putString(KEY_GAME_ORDER_ID, gameOrderId);
        }
        if (roleId != null) {
            bundle.putString(KEY_ROLE_ID, roleId);
        }
        if (serverId != null) {
            bundle.putString(KEY_SERVER_ID, serverId);
        }
        if (gameExt != null) {
            bundle.putString(KEY_GAME_EXT, gameExt);
        }
        inlineWebPayDialogFragment.setArguments(bundle);
        inlineWebPayDialogFragment.setPaymentCallback(paymentCallback);
        return inlineWebPayDialogFragment;
    }

    private void createInternalWebPayOrder(final String orderParams) {
        // A second submit that the helper flags as a fast repeat is dropped, so one choice on the
        // page creates one order.
        if (CheckClickHelper.isFastDoubleClick()) {
            return;
        }
        InlineWebPayJsCallbackParams webPayOrderParams = null;
        try {
            // Gson returns null for null or empty input and throws JsonSyntaxException for
            // malformed JSON; both cases end in the null check below.
            webPayOrderParams = new Gson().fromJson(orderParams, InlineWebPayJsCallbackParams.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (webPayOrderParams == null) {
            TDSToastManager.instance().showShortMessage(getActivity(), Res.getStringValue(getActivity(), "tds_pay_fail"));
            TDSLogger.e("handle web order params error, params is null");
            return;
        }
        // Role, server, game order id and extra come from the arguments (empty strings when
        // absent); channel, currency, SKU, sub-channel and region come from the page; the user id
        // comes from the current signed-in user.
        TDSGlobalPaymentComponent.getInstance().createInlinePayOrder(roleId, serverId, webPayOrderParams.channelType,
                webPayOrderParams.currency, 0, gameOrderId, 1, webPayOrderParams.productSkuCode, gameExt, GlobalUserStore.INSTANCE.getCurrentXDUser().getId(), webPayOrderParams.subChannelCode, webPayOrderParams.region)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<CheckPayResult>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading indicator covers order creation and is hidden first thing in
                        // onCallback, on both success and failure.
                        TDSToastManager.instance().showLoading(getActivity());
                    }

                    @Override
                    public void onCallback(CheckPayResult checkPayResult, XDGError error) {
                        TDSLogger.i("create inline web pay order result: " + checkPayResult);
                        TDSToastManager.instance().dismiss();
                        if (checkPayResult != null && error == null) {
                            //save the selected pay params in the device, just for next time default select pay params
                            InlineWebPayConfig.getInstance().saveUserSelectedParams(orderParams);
                            // The same callback is handed to the next dialog, which reports the
                            // payment result from here on.
                            ThirdWebPayDialogFragment thirdWebPayDialogFragment = ThirdWebPayDialogFragment.newInstance(checkPayResult.payUrl, checkPayResult.tradeNo, paymentCallback);
                            // The instance was just created, so this check passes; the activity
                            // check covers a fragment that is no longer attached.
                            if (!thirdWebPayDialogFragment.isAdded()) {
                                final Activity activity = getActivity();
                                if (activity != null) {
                                    // Shows through the platform FragmentManager of the host
                                    // activity.
                                    thirdWebPayDialogFragment.show(activity.getFragmentManager(), "ThirdWebPayDialogFragment");
                                }
                            }
                            // Dismissed after every successful order creation, whether or not an
                            // activity was available to show the next dialog.
                            dismissAllowingStateLoss();
                        } else {
                            // On failure the dialog stays open with a toast so the user can submit
                            // again from the page; the callback is not called.
                            TDSToastManager.instance().showShortMessage(getActivity(), Res.getStringValue(getActivity(), "tds_pay_fail"));
                            TDSLogger.e(error != null ? error.getMessage() : "create inline web pay, result is null");
                        }
                    }
                }));
    }

    private void initView(View view) {
        ivClose = view.findViewById(R.id.iv_close);
        webContainer = view.findViewById(R.id.web_container);
        llWebError = view.findViewById(R.id.ll_web_error);
        TextView tips = view.findViewById(R.id.tv_error_tips);
        tips.setText(Res.getStringValue(getActivity(), "tds_network_error_retry"));
        initWebView();
        ivClose.setOnClickListener(this);
        llWebError.setOnClickListener(this);
        // Created on the main thread during onViewCreated, which is where MyHandler then delivers
        // the bridge messages.
        mainThreadHandler = new MyHandler(this);
    }

    private void initWebView() {
        // With a dead activity nothing is wired up or loaded; initView still sets the click
        // listeners afterwards.
        if (ActivityUtils.isActivityNotAlive(getActivity())) {
            return;
        }
        webContainer.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {

            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void onPageLoadingCompleted() {
                // Hides the indicator that loadWebUrl or the reload tap showed.
                TDSToastManager.instance().dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Records the target url for later reloads; returning false lets the WebView load
                // it itself.
                currentLoadUrl = url;
                return false;
            }

            @Override
            public void showErrorView() {
                // Swaps the loading indicator for the error panel, whose click handler reloads
                // currentLoadUrl.
                TDSToastManager.instance().dismiss();
                llWebError.setVisibility(View.VISIBLE);
            }
        });
        webContainer.addJavascriptInterface(new XDGInlineWebPayJavascriptInterface() {
            @JavascriptInterface
            @Override
            public void showToast(String msg) {
                TDSLogger.i("Inline Web pay received message from webView: " + msg);
                // Message.obtain takes a pooled Message; what selects the toast branch in
                // MyHandler and obj carries the page's text.
                Message message = Message.obtain();
                message.what = MESSAGE_SHOW_TOAST;
                message.obj = msg;
                //using handler because this api is running on the js thread, make sure to send message to the main thread
                mainThreadHandler.sendMessage(message);
            }

            @JavascriptInterface
            @Override
            public void submitOrder(String orderParams) {
                // The raw order JSON is logged before it is posted for parsing on the main thread.
                TDSLogger.i("Inline Web pay received message from webView: " + orderParams);
                Message message = Message.obtain();
                message.what = MESSAGE_SUBMIT_ORDER;
                message.obj = orderParams;
                //using handler because this api is running on the js thread, make sure to send message to the main thread
                mainThreadHandler.sendMessage(message);
            }
        }, BRIDGE_NAME);
        // Read after the bridge is registered; a missing key becomes an empty string, so the order
        // request gets empty strings rather than null. Without arguments no page is loaded.
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentLoadUrl = bundle.getString("argument_url", "");
            gameOrderId = bundle.getString(KEY_GAME_ORDER_ID, "");
            roleId = bundle.getString(KEY_ROLE_ID, "");
            serverId = bundle.getString(KEY_SERVER_ID, "");
            gameExt = bundle.getString(KEY_GAME_EXT, "");
            loadWebUrl();
        }
    }

    private void loadWebUrl() {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // An empty url loads nothing and shows no loading indicator.
        if (!TextUtils.isEmpty(currentLoadUrl)) {
            webContainer.loadUrl(currentLoadUrl);
            TDSToastManager.instance().showLoading(activity);
        }
    }

    @Override
    public void onClick(View v) {
        // The cancel toast and code 1 are delivered only while the activity is alive; the dialog
        // is dismissed either way.
        if (v == ivClose) {
            final Activity activity = getActivity();
            if (ActivityUtils.isActivityAlive(activity)) {
                TDSToastManager.instance().showShortMessage(activity, Res.getStringValue(activity, "tds_pay_cancel"));
                if (paymentCallback != null) {
                    paymentCallback.onPaymentCallback(new XDGPaymentResult(1, "cancel payment by user"), null);
                } else {
                    TDSLogger.e("PaymentCallback is null, can't notify the result");
                }
            }
            dismissAllowingStateLoss();
        } else if (v == llWebError) {
            //refresh web view
            final Activity activity = getActivity();
            // A dead activity leaves the error panel visible and loads nothing.
            if (ActivityUtils.isActivityNotAlive(activity)) {
                return;
            }
            loadWebUrl();
            llWebError.setVisibility(View.GONE);
            // The panel is hidden and loading is shown whether or not loadWebUrl found a url to
            // load.
            TDSToastManager.instance().showLoading(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the same full-screen, no-title dialog style as the confirm dialog.
        setStyle(STYLE_NO_TITLE, com.xd.intl.common.R.style.xdgThemeFullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_inline_web_pay, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Window animations come from the shared full-screen style resource; nothing is set when
        // the dialog or its window is missing.
        window.setWindowAnimations(com.xd.intl.common.R.style.xdgThemeBottomInAndOutFullScreenDialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
        // setWebContentsDebuggingEnabled is static, so this turns off content debugging for every
        // WebView in the app process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false);
    }

    /**
     * This callback is passed to ThirdWebPayDialogFragment on success and receives code 1 when the
     * user closes the page.
     */
    public void setPaymentCallback(XDGPaymentCallback<Object> paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

}
