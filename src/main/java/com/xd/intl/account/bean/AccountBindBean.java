package com.xd.intl.account.bean;

import com.xd.intl.account.entity.LoginEntryType;

/**
 * One row of the user centre: a provider, the account's name there and whether it is bound.
 */
public class AccountBindBean {
    public LoginEntryType entryType;
    public String loginName;
    public boolean bound;

    public AccountBindBean(LoginEntryType entryType, String loginName, boolean bound) {
        this.entryType = entryType;
        this.loginName = loginName;
        this.bound = bound;
    }
}
