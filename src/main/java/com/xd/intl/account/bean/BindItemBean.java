package com.xd.intl.account.bean;

/**
 * One entry of /api/account/v1/bind/list: a provider type and whether it is bound (status 1).
 */
public class BindItemBean {
    public int loginType;
    public int status;
}
