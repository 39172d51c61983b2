package com.xd.intl.payment.callback;

import com.xd.intl.payment.entities.IncompleteTransactionBean;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.wallet.XDGPaymentResult;

/**
 * The caller's result callback, which also carries the state of one payment run: the order it
 * pays for, the incomplete transaction saved for it, and the SDK's own handler (toasts, tracking)
 * that runs before the caller's.
 */
public abstract class XDGPaymentCallback<T> {

    /**
     * The order being paid; the payment component updates its orderId once the server has
     * created the order.
     */
    public XDGOrderInfo originOrderInfo;

    /**
     * Saved when the billing flow starts, removed when the purchase ends either way.
     */
    public IncompleteTransactionBean currentIncompleteTransactionBean;

    private InnerCallback<T> innerCallback;

    public XDGPaymentCallback() {
    }

    public XDGPaymentCallback(XDGOrderInfo orderInfo) {
        this.originOrderInfo = orderInfo;
    }

    public void fillOrderInfo(XDGOrderInfo orderInfo) {
        this.originOrderInfo = orderInfo;
    }

    public void setInnerCallBack(InnerCallback<T> innerCallback) {
        this.innerCallback = innerCallback;
    }

    /**
     * Delivers a result of the payment flow: the SDK's inner handler first, then the caller.
     */
    public void onPaymentCallbackReal(XDGPaymentResult result, T data) {
        if (innerCallback != null) {
            innerCallback.onPaymentCallback(result, data);
        }
        onPaymentCallback(result, data);
    }

    public abstract void onPaymentCallback(XDGPaymentResult result, T data);

    public interface InnerCallback<T> {
        void onPaymentCallback(XDGPaymentResult result, T data);
    }
}
