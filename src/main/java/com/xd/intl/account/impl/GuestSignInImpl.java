/*
 * Guest sign-in task that reports at once. It signals signInStart, takes the guest unique ID from
 * CurrentSessionDataManager, and in the CN region swaps in GUIDHelper's UID when that is
 * non-empty.
 */
package com.xd.intl.account.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.xd.intl.account.base.ISignInTask;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.GUIDHelper;
import com.xd.intl.common.utils.XDConfigManager;

public class GuestSignInImpl implements ISignInTask {

    private AuthorizationSaveThirdTokenStub mCallback;
    public GuestSignInImpl(AuthorizationSaveThirdTokenStub callback) {
        mCallback = callback;
    }

    @Override
    public void login() {
        mCallback.signInStart();
        String guid = CurrentSessionDataManager.getInstance().getGuestUniqueID();
        if (XDConfigManager.getInstance().isRegionTypeCN()){
            String DUID = GUIDHelper.INSTANCE.getUID();
            if (!TextUtils.isEmpty(DUID)){
                guid = DUID;
            }
        }
        // The token carries the GUEST type, the chosen ID and an empty third value; signInSuccess
        // is called synchronously inside login().
        mCallback.signInSuccess(LoginEntryType.GUEST, new SignInToken(LoginEntryType.GUEST.getType(), guid,""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // unused
    }

    @Override
    public void release() {
        // login() must not run after this, since it uses mCallback without a null check.
        mCallback = null;
    }
}
