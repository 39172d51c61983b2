/*
 * Persists third-party sign-in tokens as Gson JSON in the SP store named by
 * AUTHORIZATION_PREFERENCE, with one key per login entry type plus a record of the type saved most
 * recently. saveToken writes both, and getCurrentThirdToken and clearCurrentThirdToken read that
 * recorded type and then use the per-type key.
 */
package com.xd.intl.account.model;

import com.google.gson.Gson;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.utils.SP;

public class AuthorizationPreferenceImpl implements IAuthorizationPreference{
    protected static final String AUTHORIZATION_PREFERENCE = "TDS_AUTHORIZATION_PREFERENCE";
    protected static final String CURRENT_SIGN_TYPE = "CURRENT_SIGN_TYPE";
    protected static final String CURRENT_SIGN_TYPE_VALUE = "CURRENT_SIGN_TYPE_VALUE";
    protected SP mAuthorizationPreference = SP.getSP(AuthorizationPreferenceImpl.AUTHORIZATION_PREFERENCE);

    @Override
    public void saveToken(LoginEntryType loginEntryType, SignInToken token) {
        int type = loginEntryType.getType();
        mAuthorizationPreference.putInt(CURRENT_SIGN_TYPE, type);
        mAuthorizationPreference.putString(CURRENT_SIGN_TYPE_VALUE, new Gson().toJson(token));
        // Per-type key, for example type 2 is stored under "AuthorizationPreferenceImpl2".
        mAuthorizationPreference.putString(typeToKey(type), new Gson().toJson(token));
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        // Falls back to -1 when no type was ever saved.
        int type = mAuthorizationPreference.getInt(CURRENT_SIGN_TYPE, -1);
        return getToken(type);
    }

    @Override
    public void clearCurrentThirdToken() {
        // Removes only the per-type entry; CURRENT_SIGN_TYPE and CURRENT_SIGN_TYPE_VALUE stay in
        // the store.
        mAuthorizationPreference.remove(typeToKey(mAuthorizationPreference.getInt(CURRENT_SIGN_TYPE, -1)));
    }

    @Override
    public SignInToken getToken(int type) {
        String value = mAuthorizationPreference.getString(typeToKey(type), null);
        // When no value exists the string is null, and Gson returns null for it.
        return new Gson().fromJson(value, SignInToken.class);
    }

    @Override
    public void clearToken(LoginEntryType loginEntryType) {
        mAuthorizationPreference.remove(typeToKey(loginEntryType.getType()));
    }

    @Override
    public void clearToken() {
        // Empties the whole store, including the current type and its copied value.
        mAuthorizationPreference.clear();
    }

    protected String typeToKey(int type){
        return AuthorizationPreferenceImpl.class.getSimpleName()+type;
    }
}
