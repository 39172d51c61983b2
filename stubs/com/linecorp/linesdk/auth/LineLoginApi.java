// Stand-in for the Line login SDK's entry: getLoginIntent logs in through the Line app,
// getLoginIntentWithoutLineAppAuth through the browser (both open the stand-in's screen,
// internal/LineAuthenticationActivity), getLoginResultFromIntent reads the screen's result.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

public final class LineLoginApi {

    private LineLoginApi() {
    }

    /**
     * Ignores params, where the SDK uses its scopes in the request.
     */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(context, LineAuthenticationActivity.class)
                .putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, channelId);
    }

    public static Intent getLoginIntentWithoutLineAppAuth(Context context, String channelId,
                                                          LineAuthenticationParams params) {
        return getLoginIntent(context, channelId, params);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        String status = data == null ? null : data.getStringExtra(LineAuthenticationActivity.EXTRA_STATUS);
        if (LineApiResponseCode.SUCCESS.name().equals(status)) {
            return new LineLoginResult(LineApiResponseCode.SUCCESS,
                    new LineCredential(new LineAccessToken(data.getStringExtra(LineAuthenticationActivity.EXTRA_TOKEN))),
                    new LineProfile(data.getStringExtra(LineAuthenticationActivity.EXTRA_USER_ID)));
        }
        // Any other status, null data included, gives INTERNAL_ERROR; the SDK also has codes such
        // as NETWORK_ERROR.
        return new LineLoginResult(LineApiResponseCode.CANCEL.name().equals(status)
                ? LineApiResponseCode.CANCEL : LineApiResponseCode.INTERNAL_ERROR, null, null);
    }
}
