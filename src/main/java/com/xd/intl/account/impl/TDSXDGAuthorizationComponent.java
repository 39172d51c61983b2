/*
 * Singleton entry point for third-party authorization. with() returns a fresh AuthorizationTask
 * for an Activity or Fragment on each call, and the token methods forward to an
 * AuthorizationPreferenceImpl.
 */
package com.xd.intl.account.impl;

import android.app.Activity;
import android.app.Fragment;

import com.xd.intl.account.base.AuthorizationTask;
import com.xd.intl.account.base.IAuthorizationLanguage;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.model.AuthorizationPreferenceImpl;
import com.xd.intl.account.model.IAuthorizationPreference;

public enum TDSXDGAuthorizationComponent implements IAuthorizationPreference, IAuthorizationLanguage {
    INSTANCE;

    private IAuthorizationPreference mPreference;

    /**
     * Must run before any token method, since they all call mPreference, which is null until then;
     * a second call replaces the preference object.
     */
    public void init() {
        mPreference = new AuthorizationPreferenceImpl();
    }

    /**
     * No task is cached; each caller gets its own instance.
     */
    public AuthorizationTask with(Activity activity) {
        return new AuthorizationTask(activity);
    }

    public AuthorizationTask with(Fragment fragment) {
        return new AuthorizationTask(fragment);
    }

    //region IAuthorizationPreference

    @Override
    public void saveToken(LoginEntryType type, SignInToken token) {
        mPreference.saveToken(type, token);
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        return mPreference.getCurrentThirdToken();
    }

    @Override
    public SignInToken getToken(int type) {
        return mPreference.getToken(type);
    }

    @Override
    public void clearCurrentThirdToken() {
        mPreference.clearCurrentThirdToken();
    }

    @Override
    public void clearToken(LoginEntryType type) {
        mPreference.clearToken(type);
    }

    @Override
    public void clearToken() {
        mPreference.clearToken();
    }

    //endregion

    //region IAuthorizationLanguage

    @Override
    public void setLanguage(int language) {}

    //endregion
}
