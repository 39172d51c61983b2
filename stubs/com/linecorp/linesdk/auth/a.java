// Stand-in for the Line login SDK's entry (b = login intent through the Line app, c = through the browser,
// d = read the result) and its login screen: the screen answers at once with a local account (token and user
// id derived from the channel id and a random id kept in the app's preferences). Set nextOutcome to "cancel"
// or "fail" to make the next login end that way. The screen must be declared in the manifest.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

import java.util.UUID;

import signin.LocalIdentity;

public class a extends Activity {

    private static final String EXTRA_CHANNEL_ID = "line_channel_id";
    private static final String EXTRA_STATUS = "line_status";
    private static final String EXTRA_TOKEN = "line_access_token";
    private static final String EXTRA_USER_ID = "line_user_id";

    public static volatile String nextOutcome;

    public static Intent b(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(context, a.class).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static Intent c(Context context, String channelId, LineAuthenticationParams params) {
        return b(context, channelId, params);
    }

    public static LineLoginResult d(Intent data) {
        String status = data == null ? null : data.getStringExtra(EXTRA_STATUS);
        if (LineLoginResult.Status.SUCCESS.name().equals(status)) {
            return new LineLoginResult(LineLoginResult.Status.SUCCESS,
                    new LineCredential(new LineCredential.Token(data.getStringExtra(EXTRA_TOKEN))),
                    new LineProfile(data.getStringExtra(EXTRA_USER_ID)));
        }
        return new LineLoginResult(LineLoginResult.Status.CANCEL.name().equals(status)
                ? LineLoginResult.Status.CANCEL : LineLoginResult.Status.INTERNAL_ERROR, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String outcome = nextOutcome;
        nextOutcome = null;
        Intent data = new Intent();
        if ("cancel".equals(outcome)) {
            data.putExtra(EXTRA_STATUS, LineLoginResult.Status.CANCEL.name());
            setResult(RESULT_CANCELED, data);
        } else if ("fail".equals(outcome)) {
            data.putExtra(EXTRA_STATUS, LineLoginResult.Status.INTERNAL_ERROR.name());
            setResult(RESULT_CANCELED, data);
        } else {
            String seed = getIntent().getStringExtra(EXTRA_CHANNEL_ID) + ":" + LocalIdentity.id(this, "line");
            data.putExtra(EXTRA_STATUS, LineLoginResult.Status.SUCCESS.name());
            data.putExtra(EXTRA_TOKEN, UUID.nameUUIDFromBytes(seed.getBytes()).toString());
            data.putExtra(EXTRA_USER_ID, "U" + UUID.nameUUIDFromBytes((seed + ":user").getBytes()).toString().replace("-", ""));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
