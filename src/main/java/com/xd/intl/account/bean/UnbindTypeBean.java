/*
 * Request object holding the number of the provider to unbind.
 */
package com.xd.intl.account.bean;

/**
 * Body of /api/account/v1/unbind.
 */
public class UnbindTypeBean {
    public int type;

    public UnbindTypeBean(int type) {
        this.type = type;
    }
}
