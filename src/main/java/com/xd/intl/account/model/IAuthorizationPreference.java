/*
 * Contract for storing third-party sign-in tokens per login entry type, tracking the current type,
 * and clearing one token or all of them.
 */
package com.xd.intl.account.model;

import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;

public interface IAuthorizationPreference {

    void saveToken(LoginEntryType loginEntryType, SignInToken token);

    SignInToken getCurrentThirdToken();

    void clearCurrentThirdToken();

    SignInToken getToken(int type);

    void clearToken(LoginEntryType loginEntryType);

    void clearToken();
}
