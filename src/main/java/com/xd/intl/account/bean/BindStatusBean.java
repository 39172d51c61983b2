package com.xd.intl.account.bean;

/**
 * Answer of /api/account/v1/bind and /unbind: the provider type and its binding status after the
 * call (1 bound, 0 unbound).
 */
public class BindStatusBean {
    public int loginType;
    public int status;
}
