// Stand-in for the Line login SDK's result: f() status, c() credential, e() profile (both null unless SUCCESS).
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {

    public enum Status {
        SUCCESS, CANCEL, INTERNAL_ERROR
    }

    private final Status status;
    private final LineCredential credential;
    private final LineProfile profile;

    public LineLoginResult(Status status, LineCredential credential, LineProfile profile) {
        this.status = status;
        this.credential = credential;
        this.profile = profile;
    }

    public Status f() {
        return status;
    }

    public LineCredential c() {
        return credential;
    }

    public LineProfile e() {
        return profile;
    }
}
