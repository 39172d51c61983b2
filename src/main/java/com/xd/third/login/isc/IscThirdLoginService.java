/*
 * Exposes third-party sign-in to other modules as ISC methods under the service name
 * "XDThirdLogin", so callers reach these entry points by the annotation values and not by the Java
 * method names. init forwards the context to XDGThirdLogin.init. Each getter builds a new sign-in
 * implementation for the given fragment and token-saving stub, and nothing is cached between
 * calls, so two calls return two separate instances.
 */
package com.xd.third.login.isc;

import android.app.Fragment;
import android.content.Context;

import com.tds.common.annotation.Keep;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.third.login.XDGThirdLogin;
import com.xd.third.login.impl.AppleSignInImpl;
import com.xd.third.login.impl.FacebookSignInImpl;
import com.xd.third.login.impl.GoogleSignImpl;
import com.xd.third.login.impl.LineSignInImpl;
import com.xd.third.login.impl.TwitterSignInImpl;

@IscService(value = "XDThirdLogin")
@Keep
public class IscThirdLoginService {

    @IscMethod(value = "init")
    public static void init(Context context) {
        XDGThirdLogin.init(context);
    }

    @IscMethod(value = "getLineImpl")
    public static LineSignInImpl getLineImpl(Fragment fragment, AuthorizationSaveThirdTokenStub stub) {
        return new LineSignInImpl(fragment, stub);
    }

    @IscMethod(value = "getFacebookImpl")
    public static FacebookSignInImpl getFacebookImpl(Fragment fragment, AuthorizationSaveThirdTokenStub stub) {
        return new FacebookSignInImpl(fragment, stub);
    }

    @IscMethod(value = "getTwitterImpl")
    public static TwitterSignInImpl getTwitterImpl(Fragment fragment, AuthorizationSaveThirdTokenStub stub) {
        return new TwitterSignInImpl(fragment, stub);
    }

    /**
     * Registered as "getAppleImpl" even though the Java method is named getAppleSignInImpl, so ISC
     * callers must use the annotation value.
     */
    @IscMethod(value = "getAppleImpl")
    public static AppleSignInImpl getAppleSignInImpl(Fragment fragment, AuthorizationSaveThirdTokenStub stub) {
        return new AppleSignInImpl(fragment, stub);
    }

    @IscMethod(value = "getGoogleImpl")
    public static GoogleSignImpl getGoogleImpl(Fragment fragment, AuthorizationSaveThirdTokenStub stub) {
        return new GoogleSignImpl(fragment, stub);
    }
}
