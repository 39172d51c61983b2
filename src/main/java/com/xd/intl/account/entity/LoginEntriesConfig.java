package com.xd.intl.account.entity;

import com.xd.intl.account.utils.LoginEntriesHelper;

import java.util.List;

/**
 * The entries the sign-in screen offers, in order. A null or empty list offers every entry.
 */
public class LoginEntriesConfig {
    public List<LoginEntryType> loginEntryList;

    public LoginEntriesConfig(List<LoginEntryType> loginEntryList) {
        this.loginEntryList = loginEntryList;
    }

    public List<LoginEntryType> getLoginEntryList() {
        return LoginEntriesHelper.filter(loginEntryList);
    }
}
