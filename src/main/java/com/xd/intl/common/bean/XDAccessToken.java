package com.xd.intl.common.bean;

/**
 * MAC access token from /api/login/v1/union: kid names the key, macKey signs each request.
 */
public class XDAccessToken {
    private String kid;
    private String tokenType;
    private String macKey;
    private String macAlgorithm;

    public String getKid() {
        return kid;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    @Override
    public String toString() {
        return "XDAccessToken{kid=" + kid + ", tokenType=" + tokenType + ", macAlgorithm=" + macAlgorithm + "}";
    }
}
