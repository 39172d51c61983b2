package com.xd.intl.account.callback;

import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent;

/**
 * Keeps the provider token store in step with each outcome: a success saves the token as the
 * current one and under its type, a failure drops the stored token of that type. Subclasses call
 * super first and add their own handling.
 */
public abstract class AuthorizationSaveThirdTokenStub implements AuthorizationCallback {

    @Override
    public void signInSuccess(LoginEntryType entryType, SignInToken token) {
        TDSXDGAuthorizationComponent.INSTANCE.saveToken(entryType, token);
    }

    @Override
    public void signInFailed(LoginEntryType entryType, String reason) {
        TDSXDGAuthorizationComponent.INSTANCE.clearToken(entryType);
    }

    /**
     * A cancel leaves any token stored by an earlier sign-in in place.
     */
    @Override
    public void signInCancel(LoginEntryType entryType) {
    }
}
