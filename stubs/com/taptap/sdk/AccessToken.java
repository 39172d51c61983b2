// Stand-in for the TapTap login SDK's access token: key id and MAC key.
package com.taptap.sdk;

public class AccessToken {
    public String kid;
    public String mac_key;

    public AccessToken(String kid, String mac_key) {
        this.kid = kid;
        this.mac_key = mac_key;
    }
}
