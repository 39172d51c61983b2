// Stand-in for the Line login SDK's login screen: it answers at once with a local account (token and user id
// derived from the channel id and a random id kept in the app's preferences). Set nextOutcome to "cancel" or
// "fail" to make the next login end that way. The screen must be declared in the manifest.
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.LineApiResponseCode;

import java.util.UUID;

import signin.LocalIdentity;

public class LineAuthenticationActivity extends Activity {

    public static final String EXTRA_CHANNEL_ID = "line_channel_id";
    public static final String EXTRA_STATUS = "line_status";
    public static final String EXTRA_TOKEN = "line_access_token";
    public static final String EXTRA_USER_ID = "line_user_id";

    public static volatile String nextOutcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String outcome = nextOutcome;
        nextOutcome = null;
        Intent data = new Intent();
        if ("cancel".equals(outcome)) {
            data.putExtra(EXTRA_STATUS, LineApiResponseCode.CANCEL.name());
            setResult(RESULT_CANCELED, data);
        } else if ("fail".equals(outcome)) {
            data.putExtra(EXTRA_STATUS, LineApiResponseCode.INTERNAL_ERROR.name());
            setResult(RESULT_CANCELED, data);
        } else {
            String seed = getIntent().getStringExtra(EXTRA_CHANNEL_ID) + ":" + LocalIdentity.id(this, "line");
            data.putExtra(EXTRA_STATUS, LineApiResponseCode.SUCCESS.name());
            data.putExtra(EXTRA_TOKEN, UUID.nameUUIDFromBytes(seed.getBytes()).toString());
            data.putExtra(EXTRA_USER_ID, "U" + UUID.nameUUIDFromBytes((seed + ":user").getBytes()).toString().replace("-", ""));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
