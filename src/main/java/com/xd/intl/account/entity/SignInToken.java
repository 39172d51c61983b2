package com.xd.intl.account.entity;

/**
 * A provider's credential, posted as JSON to /api/login/v1/union and /api/account/v1/bind and
 * kept per type by the authorization preference. Guest: token is the device id, secret empty;
 * TapTap: kid and mac key.
 */
public class SignInToken {
    public int type;
    public String token;
    public String secret;

    public SignInToken(int type, String token, String secret) {
        this.type = type;
        this.token = token;
        this.secret = secret;
    }

    public int getLoginType() {
        return type;
    }
}
