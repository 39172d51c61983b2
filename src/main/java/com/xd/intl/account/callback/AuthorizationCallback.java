/*
 * Receives each stage of one provider sign-in; AuthorizationSaveThirdTokenStub implements it to
 * keep the stored provider tokens in step.
 */
package com.xd.intl.account.callback;

import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;

/**
 * Outcome of one provider sign-in task.
 */
public interface AuthorizationCallback {
    void signInStart();

    void signInSuccess(LoginEntryType entryType, SignInToken token);

    void signInFailed(LoginEntryType entryType, String reason);

    void signInCancel(LoginEntryType entryType);
}
