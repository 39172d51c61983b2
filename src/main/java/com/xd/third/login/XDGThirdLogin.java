package com.xd.third.login;

import android.content.Context;

import com.facebook.login.FacebookLogin;
import com.xd.intl.common.utils.TDSLogger;

/**
 * Entry of the third-party sign-in module. Line, Twitter and Apple set themselves up in their own
 * activities from XDConfig; Facebook must be initialised here before its first sign-in.
 */
public class XDGThirdLogin {

    public static void init(Context context) {
        FacebookLogin.initialize(context.getApplicationContext());
        TDSLogger.i("XDGThirdLogin init");
    }
}
