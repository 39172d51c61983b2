/*
 * Runs a LINE login with the profile scope for the configured channel and reports the result on
 * the local broadcast manager named "line". onCreate reads the LINE config and picks the app-based
 * or the browser-based login intent, depending on whether the LINE app is installed, then starts
 * it for a result. onActivityResult turns the SDK's login result into a success map, a cancel or a
 * failure, and then finishes. A missing config fails at once with an "error" message and never
 * starts the SDK.
 */
package com.xd.third.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.Scope;
import com.xd.intl.common.entities.LineConfig;
import com.xd.intl.common.utils.AppUtils;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.Collections;
import java.util.HashMap;

public class LineAuthActivity extends Activity {

    /**
     * Success is 1 and fail is 0 here, the reverse of the Apple and Twitter activities; cancel is
     * -1 both here and in the Apple flow.
     */
    public static final int LINE_AUTH_SUCCESS = 1;
    public static final int LINE_AUTH_FAIL = 0;
    public static final int LINE_AUTH_CANCEL = -1;

    /**
     * The value stored under LINE_SECRET is the profile's user id, not a secret.
     */
    public static final String LINE_TOKEN = "xdg_line_token";
    public static final String LINE_SECRET = "xdg_line_secret";

    /**
     * Only results that come back with this code are parsed; any other request code skips straight
     * to finish.
     */
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LineConfig lineConfig = XDConfigManager.getInstance().getXdConfig().lineConfig;
        if (lineConfig == null) {
            SimpleLocalBroadcastManager.getBroadCastManager("line")
                    .sendBroadcast(LINE_AUTH_FAIL, Collections.singletonMap("error", "line config is empty, please check XDConfig.json file"));
            finish();
            return;
        }

        // Checks for the LINE app by its package name. With the app installed, login is handed to
        // the app; otherwise the SDK signs in without it.
        boolean isInstalledApp = AppUtils.checkApkExist(this, "jp.naver.line.android");
        String channelId = lineConfig.channelId;

        Intent intent;
        if (isInstalledApp) {
            intent = LineLoginApi.getLoginIntent(
                    this,
                    channelId,
                    new LineAuthenticationParams.Builder()
                            .scopes(Collections.singletonList(Scope.PROFILE))
                            .build()
            );
        } else {
            intent = LineLoginApi.getLoginIntentWithoutLineAppAuth(
                    this,
                    channelId,
                    new LineAuthenticationParams.Builder()
                            .scopes(Collections.singletonList(Scope.PROFILE))
                            .build()
            );
        }

        startActivityForResult(intent, REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {

            try {

                // Reading the result, the switch and the map building all sit inside the try, so
                // any exception is logged and reported as a failure instead of escaping the
                // activity.
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

                switch (result.getResponseCode()) {
                    case SUCCESS: {
                        LineCredential lineCredential = result.getLineCredential();
                        LineProfile lineProfile = result.getLineProfile();
                        // Success needs both the credential and the profile; if either is null, a
                        // failure is sent with an empty map.
                        if (lineCredential != null && lineProfile != null) {
                            HashMap<String, Object> mapResult = new HashMap<>();
                            mapResult.put(LINE_TOKEN, lineCredential.getAccessToken().getTokenString());
                            mapResult.put(LINE_SECRET, lineProfile.getUserId());
                            SimpleLocalBroadcastManager.getBroadCastManager("line").sendBroadcast(LINE_AUTH_SUCCESS, mapResult);
                        } else {
                            SimpleLocalBroadcastManager.getBroadCastManager("line").sendBroadcast(LINE_AUTH_FAIL, new HashMap<String, Object>());
                        }
                        break;
                    }
                    case CANCEL: {
                        SimpleLocalBroadcastManager.getBroadCastManager("line").sendBroadcast(LINE_AUTH_CANCEL, new HashMap<String, Object>());
                        break;
                    }
                    // Every response code other than SUCCESS and CANCEL is reported as a failure
                    // with an empty map.
                    default: {
                        SimpleLocalBroadcastManager.getBroadCastManager("line").sendBroadcast(LINE_AUTH_FAIL, new HashMap<String, Object>());
                    }
                }

            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
                SimpleLocalBroadcastManager.getBroadCastManager("line").sendBroadcast(LINE_AUTH_FAIL, new HashMap<String, Object>());
            }
        }
        // Runs for every result, including request codes this activity did not issue, so the
        // activity closes after the first result it receives.
        this.finish();
    }

}
