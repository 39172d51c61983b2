package com.xd.intl.common.tracker.aliyun;

import java.util.UUID;

/**
 * Points of one sign-in: third-party authorization, then the account pre-login. Each sign-in gets
 * its own session id, which is also sent to the server with the login request.
 */
public class LoginLogger {
    private static final LoginLogger INSTANCE = new LoginLogger();

    private String eventSessionId = UUID.randomUUID().toString();

    public static LoginLogger getInstance() {
        return INSTANCE;
    }

    public String getEventSessionId() {
        return eventSessionId;
    }

    private void point(String event, String... keyValues) {
        String[] all = new String[keyValues.length + 2];
        all[0] = "login_type";
        all[1] = CloudLogHelper.tempLoginType;
        System.arraycopy(keyValues, 0, all, 2, keyValues.length);
        CloudLogHelper.upload("login", event, eventSessionId, all);
    }

    public void login2Authorize() {
        eventSessionId = UUID.randomUUID().toString();
        point("login_to_authorize");
    }

    public void login2AuthorizeSuccess() {
        point("login_authorize_success");
    }

    public void login2AuthorizeFailed(String reason) {
        point("login_authorize_failed", "reason", reason);
    }

    public void loginPreLoginSuccess() {
        point("login_pre_login_success");
    }

    public void loginPreLoginFailed(String reason) {
        point("login_pre_login_failed", "reason", reason);
    }
}
