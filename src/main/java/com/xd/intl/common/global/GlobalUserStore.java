package com.xd.intl.common.global;

import com.google.gson.Gson;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.utils.SP;

/**
 * The signed-in user and its access token, kept in memory and in preferences so a restart keeps
 * the session. Every read and write before init throws IllegalArgumentException, except
 * getSignedInUser.
 */
public enum GlobalUserStore {
    INSTANCE;

    private static final String SP_NAME = "XDG_GLOBAL_USER_STORE";
    private static final String KEY_USER = "current_user";
    private static final String KEY_TOKEN = "current_access_token";

    private final Gson gson = new Gson();
    private volatile SP sp;
    private XDGUser currentUser;
    private XDAccessToken currentAccessToken;

    /**
     * Loads the saved user and token.
     */
    public synchronized void init() {
        sp = SP.getSP(SP_NAME);
        currentUser = gson.fromJson(sp.getString(KEY_USER, null), XDGUser.class);
        currentAccessToken = gson.fromJson(sp.getString(KEY_TOKEN, null), XDAccessToken.class);
    }

    public boolean isInitialized() {
        return sp != null;
    }

    private void checkInit() {
        if (sp == null) {
            throw new IllegalArgumentException("GlobalUserStore must be init!");
        }
    }

    public synchronized XDGUser getCurrentXDUser() {
        checkInit();
        return currentUser;
    }

    /**
     * The signed-in user, or null when nobody is signed in or before init.
     */
    public synchronized XDGUser getSignedInUser() {
        return sp == null ? null : currentUser;
    }

    public synchronized XDAccessToken getCurrentAccessToken() {
        checkInit();
        return currentAccessToken;
    }

    public synchronized void saveXDUser(XDGUser user) {
        checkInit();
        currentUser = user;
        sp.putString(KEY_USER, gson.toJson(user));
    }

    public synchronized void saveAccessToken(XDAccessToken token) {
        checkInit();
        currentAccessToken = token;
        sp.putString(KEY_TOKEN, gson.toJson(token));
    }

    /**
     * Ends the session: the token and the user it belongs to are both dropped.
     */
    public synchronized void clearToken() {
        checkInit();
        currentAccessToken = null;
        currentUser = null;
        sp.remove(KEY_TOKEN);
        sp.remove(KEY_USER);
    }
}
