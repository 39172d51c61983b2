package com.xd.intl.account.bean;

/**
 * Answer of /api/account/v1/bind and /unbind: the provider's binding status after the call
 * (1 bound, 0 unbound).
 */
public class BindStatusBean {
    public int status;
}
