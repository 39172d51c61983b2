/*
 * Shows a full-screen dialog after an external payment that the user cannot dismiss with the back
 * key or an outside touch. When the user taps confirm, it queries the order status for the trade
 * number passed in through the fragment arguments. Query results arrive on the main thread and map
 * to an XDGPaymentResult code for the payment callback, after which the dialog toasts a message
 * and closes itself. A pending order or a failed query triggers one retry: the callback pushes an
 * action into a PublishSubject, and listenRetryAction delays it three seconds before querying
 * again. The subject and its listener are created in onViewCreated and torn down in onDestroyView,
 * so retries run only while the view exists.
 */
package com.xd.intl.payment.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.SafeDialogFragment;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.payment.R;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.InlineWebPayResultInfo;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.models.InlineWebPayQueryResultRetryAction;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Dialog asking the user to confirm that the purchase is completed, then querying the order status
 * and notifying the payment callback with the result.
 */
public class DialogPaymentResultConfirm extends SafeDialogFragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the trade number and handleIntentExtra reads it
     * back.
     */
    private static final String KEY_TRADE_NUMBER = "key_for_trade_number";
    /**
     * Gets the result of the cancel button or of a query that ends the flow. It is held only in
     * this field, not in the arguments Bundle, so it must be set through newInstance or
     * setPaymentCallback.
     */
    private XDGPaymentCallback<Object> paymentCallback;
    /**
     * Latest order-status query; each call to fetchPaymentResultInfo overwrites it, and
     * onDestroyView unsubscribes it so its callback cannot run after the view is gone.
     */
    private Subscription fetchPaymentResultSubscription;
    /**
     * Carries retry requests from the query callback to listenRetryAction; it is null until
     * onViewCreated creates it and set back to null when onDestroyView completes it.
     */
    private PublishSubject<InlineWebPayQueryResultRetryAction> retryActionPublishSubject;
    private Subscription retryActionSubscription;
    private String tradeNo;
    /**
     * Number of queries started, counted before each request. The first query sees 1 and the retry
     * sees 2, so the checks against 1 allow a single retry.
     */
    private int queryResultReqCount;

    {
        queryResultReqCount = 0;
        retryActionPublishSubject = null;
    }

    /**
     * A null trade number is left out of the Bundle, so handleIntentExtra later reads null for it.
     */
    public static DialogPaymentResultConfirm newInstance(String tradeNo, XDGPaymentCallback<Object> paymentCallback) {
        DialogPaymentResultConfirm dialogPaymentResultConfirm = new DialogPaymentResultConfirm();
        Bundle bundle = new Bundle();
        if (tradeNo != null) {
            bundle.putString(KEY_TRADE_NUMBER, tradeNo);
        }
        dialogPaymentResultConfirm.setArguments(bundle);
        dialogPaymentResultConfirm.setPaymentCallback(paymentCallback);
        return dialogPaymentResultConfirm;
    }

    private void fetchPaymentResultInfo(final boolean isRetryOperate) {
        // A click the helper reports as a fast repeat starts no query and leaves the counter
        // unchanged; this check also applies to the delayed retry call.
        if (CheckClickHelper.isFastDoubleClick()) {
            return;
        }
        // Incremented before the request so the callback below sees the number of this attempt.
        queryResultReqCount++;
        fetchPaymentResultSubscription = TDSGlobalPaymentComponent.getInstance().queryOrderStatus(tradeNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<InlineWebPayResultInfo>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only the user-triggered query shows the loading indicator; on a retry
                        // the indicator from the first query is still up, because that callback
                        // skipped the dismiss.
                        if (!isRetryOperate) {
                            TDSToastManager.instance().showLoading(getActivity());
                        }
                    }

                    @Override
                    public void onCallback(InlineWebPayResultInfo resultInfo, XDGError error) {
                        // Set to true only when a retry has been scheduled, which keeps the dialog
                        // and loading indicator open for the next attempt.
                        boolean needToRetryQuery = false;
                        String showMsgContent = "";
                        if (resultInfo != null && error == null) {
                            //handle inline pay action
                            int orderStatus = resultInfo.orderStatus;
                            if (paymentCallback != null) {
                                // Status 0 maps to result code 0 and the success toast.
                                if (orderStatus == 0) {
                                    showMsgContent = Res.getStringValue(getActivity(), "tds_pay_success");
                                    paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "payment success and order status is: " + orderStatus), null);
                                } else if (1 == orderStatus || 2 == orderStatus) {
                                    //retry querying the order status once before giving up
                                    if (queryResultReqCount <= 1) {
                                        //retry 3 seconds later
                                        needToRetryQuery = true;
                                        // Example: the confirm tap gives count 1 and status 1, so
                                        // this schedules a retry. Three seconds later the retry
                                        // gives count 2, and if the status is still 1 or 2, result
                                        // code 2 is reported instead.
                                        retryActionPublishSubject.onNext(new InlineWebPayQueryResultRetryAction());
                                    } else {
                                        showMsgContent = Res.getStringValue(getActivity(), "xdg_purchase_incomplete_tips");
                                        paymentCallback.onPaymentCallback(new XDGPaymentResult(2, "payment result status is: " + orderStatus), null);
                                    }
                                } else if (4 == orderStatus) {
                                    showMsgContent = Res.getStringValue(getActivity(), "xdg_purchase_incomplete_tips");
                                    // Status 4 reports code 1 with the same incomplete-purchase
                                    // toast as an order still pending after its retry.
                                    paymentCallback.onPaymentCallback(new XDGPaymentResult(1, "payment cancel due to order status is: " + orderStatus), null);
                                } else if (3 == orderStatus) {
                                    showMsgContent = Res.getStringValue(getActivity(), "tds_pay_cancel");
                                    // Status 3 reports code -1 with the cancel toast.
                                    paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "payment cancel due to order status is: " + orderStatus), null);
                                } else {
                                    showMsgContent = Res.getStringValue(getActivity(), "tds_pay_fail");
                                    // Any other status, including negative values, reports code -2
                                    // with the failure toast.
                                    paymentCallback.onPaymentCallback(new XDGPaymentResult(-2, "order status error: " + orderStatus), null);
                                }
                            } else {
                                // Without a callback the status is only logged: no retry is
                                // scheduled and no toast text is set, so the dialog closes without
                                // a message.
                                TDSLogger.e("PaymentCallback is null, can't notify the result");
                            }
                        } else {
                            // A null result or an error takes the same one-retry path as a pending
                            // order, sharing the same counter.
                            if (queryResultReqCount <= 1) {
                                //retry 3 seconds later
                                needToRetryQuery = true;
                                retryActionPublishSubject.onNext(new InlineWebPayQueryResultRetryAction());
                            } else {
                                showMsgContent = Res.getStringValue(getActivity(), "tds_pay_fail");
                                //retry query order action is fail, give callback to the game client
                                if (paymentCallback != null) {
                                    if (error != null) {
                                        // After the retry also fails, code -1 carries the server
                                        // error message, or fixed text when the result was null
                                        // without an error.
                                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, error.getMessage()), null);
                                    } else {
                                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "query inline pay order result info is null"), null);
                                    }
                                } else {
                                    TDSLogger.e("PaymentCallback is null, can't notify the result");
                                }
                            }
                        }
                        // Reached for every outcome except a scheduled retry: it hides the loading
                        // indicator, shows the chosen message if any, and closes the dialog.
                        if (!needToRetryQuery) {
                            TDSToastManager.instance().dismiss();
                            if (!TextUtils.isEmpty(showMsgContent)) {
                                TDSToastManager.instance().showShortMessage(getActivity(), showMsgContent);
                            }
                            // The state-loss variant lets a result that arrives after the host has
                            // saved its state still close the dialog.
                            dismissAllowingStateLoss();
                        }
                    }
                }));
    }

    private void handleIntentExtra() {
        // tradeNo stays null when there are no arguments or the key is missing, and that null is
        // what queryOrderStatus receives.
        Bundle bundle = getArguments();
        if (bundle != null) {
            tradeNo = bundle.getString(KEY_TRADE_NUMBER, null);
        }
    }

    private void listenRetryAction() {
        //delay 3 seconds
        retryActionSubscription = retryActionPublishSubject.delay(3L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<InlineWebPayQueryResultRetryAction>() {
            @Override
            public void call(InlineWebPayQueryResultRetryAction inlineWebPayQueryResultRetryAction) {
                fetchPaymentResultInfo(true);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                TDSLogger.e("retry to fetch payment result info throws an error: " + throwable.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_cancel_button) {
            if (paymentCallback != null) {
                // Cancel reports code 1 before closing and makes no order query.
                paymentCallback.onPaymentCallback(new XDGPaymentResult(1, "payment cancel by user"), null);
            }
            dismissAllowingStateLoss();
        } else if (viewId == R.id.tv_confirm_button) {
            //need to confirm pay status
            fetchPaymentResultInfo(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the shared full-screen, no-title dialog style.
        setStyle(STYLE_NO_TITLE, com.xd.intl.common.R.style.xdgThemeFullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_payment_result_confirm, container, false);
    }

    @Override
    public void onDestroyView() {
        if (retryActionPublishSubject != null) {
            // Completing the subject stops it from accepting further retry actions.
            retryActionPublishSubject.onCompleted();
            retryActionPublishSubject = null;
        }
        // Completing the subject still lets an emission inside its 3-second delay through, so the
        // listener itself is dropped.
        if (retryActionSubscription != null) {
            retryActionSubscription.unsubscribe();
        }
        // Cancels a pending query so its callback, which uses getActivity and dismisses the
        // dialog, does not run after the view is destroyed.
        if (fetchPaymentResultSubscription != null && !fetchPaymentResultSubscription.isUnsubscribed()) {
            fetchPaymentResultSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // Full-screen setup and the non-cancelable flags are applied before super.onStart shows
        // the dialog.
        setupDialogFullScreen();
        Dialog dialog = getDialog();
        if (null != dialog) {
            // Back presses and outside touches cannot close the dialog, so it closes only through
            // the two buttons or a finished query.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The trade number is read here, before either button is wired, so it is in place before
        // the confirm button can trigger a query.
        handleIntentExtra();
        TextView titleTv = view.findViewById(R.id.tv_title);
        titleTv.setText(R.string.xdg_purchase_result_confirm);
        TextView tipTv = view.findViewById(R.id.tv_content);
        tipTv.setText(R.string.xdg_confirm_purchase_complete);
        TextView cancelButton = view.findViewById(R.id.tv_cancel_button);
        cancelButton.setText(R.string.tds_cancel);
        cancelButton.setOnClickListener(this);
        TextView confirmButton = view.findViewById(R.id.tv_confirm_button);
        confirmButton.setText(R.string.xdg_purchase_completed);
        confirmButton.setOnClickListener(this);
        // The subject must exist before listenRetryAction subscribes to it; creating it here gives
        // each new view its own retry channel after onDestroyView cleared the old one.
        retryActionPublishSubject = PublishSubject.create();
        listenRetryAction();
    }

    /**
     * Replaces the callback that receives the result; newInstance calls this, and nothing else in
     * this class sets it.
     */
    public void setPaymentCallback(XDGPaymentCallback<Object> paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

}
