// Stand-in for the Line login SDK's result: response code, credential and profile (both null unless SUCCESS).
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {

    private final LineApiResponseCode responseCode;
    private final LineCredential credential;
    private final LineProfile profile;

    public LineLoginResult(LineApiResponseCode responseCode, LineCredential credential, LineProfile profile) {
        this.responseCode = responseCode;
        this.credential = credential;
        this.profile = profile;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineCredential getLineCredential() {
        return credential;
    }

    public LineProfile getLineProfile() {
        return profile;
    }
}
