package com.xd.intl.account.entity;

/**
 * Answer of /api/login/v1/syn: the session token that opens the LeanCloud user session.
 */
public class TapSessionToken {
    public String sessionToken;
}
