/*
 * Fields are filled by Gson, both from the server answer and from the copy that GlobalUserStore
 * saves. Only the login type, its entry name and the token have setters.
 */
package com.xd.intl.common.bean;

import java.util.List;

/**
 * User from /api/account/v1/info, with the login type and access token of the current session.
 */
public class XDGUser {
    private String id;
    private String name;
    private int loginType;
    /**
     * Printed by toString under the label "loginType"; the int is not printed.
     */
    private String loginTypeEntryName;
    private List<String> boundAccounts;
    /**
     * Left out of toString, so logging a user never prints the token.
     */
    private XDAccessToken accessToken;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getLoginTypeEntryName() {
        return loginTypeEntryName;
    }

    public void setLoginTypeEntryName(String loginTypeEntryName) {
        this.loginTypeEntryName = loginTypeEntryName;
    }

    public List<String> getBoundAccounts() {
        return boundAccounts;
    }

    public XDAccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(XDAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "XDGUser{id=" + id + ", name=" + name + ", loginType=" + loginTypeEntryName
                + ", boundAccounts=" + boundAccounts + "}";
    }
}
