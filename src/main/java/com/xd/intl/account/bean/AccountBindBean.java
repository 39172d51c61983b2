package com.xd.intl.account.bean;

import com.xd.intl.account.entity.LoginEntryType;

/**
 * One row of the user centre: a provider and whether it is bound.
 */
public class AccountBindBean {
    public LoginEntryType entryType;
    public boolean bound;

    public AccountBindBean(LoginEntryType entryType, boolean bound) {
        this.entryType = entryType;
        this.bound = bound;
    }
}
