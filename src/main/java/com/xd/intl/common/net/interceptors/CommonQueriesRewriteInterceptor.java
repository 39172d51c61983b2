/*
 * Appends a shared set of query parameters to each request URL. When a user access token exists,
 * it also signs the final URL into an Authorization header. The fixed parameters come from
 * ArgumentsLoader once, at construction. Language, app id, country code and region are read afresh
 * on each request. Signing uses the rewritten URL's path and query, so it happens only after every
 * parameter has been added.
 */
package com.xd.intl.common.net.interceptors;

import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.client.ArgumentsLoader;
import com.xd.intl.common.net.rest.SignHelper;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommonQueriesRewriteInterceptor implements Interceptor {

    /**
     * These entries become query parameters. The map is filled once in the constructor and only
     * read afterwards.
     */
    private final Map<String, String> commonHeaderMap = new HashMap<>();

    public CommonQueriesRewriteInterceptor(ArgumentsLoader loader) {
        commonHeaderMap.putAll(loader.convertToHeadMap());
    }

    /**
     * Builds the string used for signing. For example, path /api/login with query a=1 gives
     * /api/login?a=1, and with no query just /api/login.
     */
    public static String requestPath(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        return query != null ? (path + '?' + query) : path;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder b = request.url().newBuilder();

        // addQueryParameter appends, so a key already on the URL appears twice.
        for (Map.Entry<String, String> e : commonHeaderMap.entrySet()) {
            b.addQueryParameter(e.getKey(), e.getValue());
        }

        //统一检测应用层语言
        Locale locale;
        // On API 24 and later the first entry of the locale list is used; otherwise the default
        // locale. English (US) gives lang=en_US, and a locale with no country gives en_.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        b.addQueryParameter("lang", locale.getLanguage() + "_" + locale.getCountry());
        b.addQueryParameter("sdkLang", Res.INSTANCE.getLang());

        //统一拼接appId 参数
        String appId = XDConfigManager.getInstance().getXdConfig().appId;
        // A null or empty appId is simply left out.
        if (!TextUtils.isEmpty(appId)) {
            b.addQueryParameter("appId", appId);
        }

        //统一拼接 countryCode 国家地区参数
        String countryCode = EnvHelper.getTargetCountryOrRegion();
        if (!TextUtils.isEmpty(countryCode)) {
            b.addQueryParameter("countryCode", countryCode);
        }

        // region=CN is sent only when the config says CN; otherwise no region parameter is added.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            b.addQueryParameter("region", "CN");
        }


        //重新赋值
        HttpUrl httpUrl = b.build();
        // Building the request and calling newBuilder again yields a builder already holding the
        // rewritten URL, to which Authorization is added.
        Request.Builder requestBuilder = request.newBuilder().url(httpUrl).build().newBuilder();

        try {
            //设置签名
            if (GlobalUserStore.INSTANCE.isInitialized() &&
                    GlobalUserStore.INSTANCE.getCurrentAccessToken() != null) {
                XDAccessToken tokenInfo = GlobalUserStore.INSTANCE.getCurrentAccessToken();
                if (tokenInfo != null) {
                    Log.d(HttpEventListener.TAG, httpUrl.host() + "," + httpUrl.port());
                    // The token takes the method, path with query, host and port of the rewritten
                    // URL, plus the token's kid and MAC key.
                    requestBuilder.addHeader("Authorization", SignHelper.createToken(
                            request.method(),
                            requestPath(httpUrl),
                            httpUrl.host(),
                            httpUrl.port(),
                            tokenInfo.getKid(),
                            tokenInfo.getMacKey()));
                }
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            // An IllegalArgumentException while signing is logged, and the request is still sent,
            // without Authorization.
            TDSLogger.e(illegalArgumentException.getMessage());
        }

        request = requestBuilder.build();

        return chain.proceed(request);
    }
}
