package com.xd.intl.payment.js;

/**
 * Abstract pair of callbacks for a web payment page: showing a toast and submitting an order as
 * JSON.
 */
public abstract class XDGInlineWebPayJavascriptInterface {

    public abstract void showToast(String msg);

    public abstract void submitOrder(String json);
}
