/*
 * Builds the SDK's Retrofit clients and registers them with Skynet from one lazily created
 * instance. initSkynet assembles the main client with optional host rewriting, common query
 * parameters from device and app details, dynamic timeouts, logging and a response checker, and
 * registers it. It then registers the IP lookup client. initNoDeviceInfoRetrofit registers a
 * lighter client with common headers but no device parameters. Base URLs depend on release versus
 * test environment and on CN versus international region.
 */
package com.xd.intl.common.net.rest;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.net.client.ArgumentsLoader;
import com.xd.intl.common.net.client.convert.NetServerErrorChecker;
import com.xd.intl.common.net.client.convert.RespInterceptor;
import com.xd.intl.common.net.converter.GsonConverterFactory;
import com.xd.intl.common.net.error.ErrorHandlerImpl;
import com.xd.intl.common.net.interceptors.ChangeHostInterceptor;
import com.xd.intl.common.net.interceptors.CommonHeadersInterceptor;
import com.xd.intl.common.net.interceptors.CommonQueriesRewriteInterceptor;
import com.xd.intl.common.net.interceptors.DynamicTimeoutInterceptor;
import com.xd.intl.common.net.interceptors.HttpEventListener;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.DeviceUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.GUIDHelper;
import com.xd.intl.common.utils.GoogleAdsIdUtils;
import com.xd.intl.common.utils.XDConfigManager;

import skynet.Skynet;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import skynet.RxJavaCallAdapterFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the HTTP clients and hands each to Skynet's registerRetrofit under a key: "tds", "xdg_auto_ip" or
 * "xd-cn_retrofit_without_device_info".
 */
public class SkynetInitiator {

    /**
     * SDK_VERSION_NAME is the value passed to sdkVersion in the common parameters.
     */
    public static final int SDK_VERSION_CODE = 6005001;
    public static final String SDK_VERSION_NAME = "6.5.1";

    /**
     * Never changed within this class; while true, initSkynet initialises HostManager and adds
     * ChangeHostInterceptor.
     */
    private boolean useDynamicHost = true;

    /**
     * Becomes true only after initSkynet has registered both of its clients;
     * initNoDeviceInfoRetrofit does not touch it.
     */
    public boolean isRetrofitWithDeviceInfoRegistered = false;

    /**
     * Holder is initialised on the first getInstance call, and class initialisation runs once, so
     * every caller shares one instance.
     */
    private static class Holder {
        static SkynetInitiator INSTANCE = new SkynetInitiator();
    }

    public static SkynetInitiator getInstance() {
        return Holder.INSTANCE;
    }

    private void initIpRetrofit() {
        // No common-parameter or timeout interceptors; ChangeHostInterceptor sends it to the configured hosts.
        String baseUrl = "https://ip.sdk-vendor.example";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient.Builder().addInterceptor(new ChangeHostInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create(new ErrorHandlerImpl()))
                .build();
        Skynet.getInstance().registerRetrofit("xdg_auto_ip", retrofit);
    }

    /**
     * did starts as the guest unique ID; in the CN region it is replaced by GUIDHelper's UID when
     * that is non-empty, while origDid always carries the UID.
     */
    private ArgumentsLoader makeCommonHeaders(Context context, String appId, String channelId) {
        String did = CurrentSessionDataManager.getInstance().getGuestUniqueID();
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            String guestId = GUIDHelper.INSTANCE.getUID();
            if (!TextUtils.isEmpty(guestId)) {
                did = guestId;
            }
        }
        ArgumentsLoader.Builder builder = new ArgumentsLoader.Builder();
        // The ads ID and timestamp come from a callback object, so they are computed when
        // ArgumentsLoader calls it, not when this builder runs; getTimestamp returns milliseconds,
        // unlike the seconds SignHelper signs.
        builder.argumentsMethod(new ArgumentsLoader.ArgumentsMethod() {
                    @Override
                    public String getGoogleAdsId() {
                        return GoogleAdsIdUtils.getGoogleAdsIdSync();
                    }

                    @Override
                    public long getTimestamp() {
                        return System.currentTimeMillis();
                    }
                })
                .clientId(appId)
                .channel(channelId)
                .sdkVersion(SDK_VERSION_NAME)
                .appVersionNum(DeviceUtils.getPackageVersionCode(context))
                .appVersionName(DeviceUtils.getPackageVersion(context))
                .location(DeviceUtils.getCountry(context))
                .did(did)
                .setOrigDid(GUIDHelper.INSTANCE.getUID())
                .androidId(DeviceUtils.getAndroidId(context))
                .resolution(DeviceUtils.getScreenResolution(context))
                .cpu(DeviceUtils.getCpuInfo())
                .memory(DeviceUtils.getTotalRAM())
                .platform("Android")
                .osVersion(DeviceUtils.getOSVersion())
                .brand(DeviceUtils.getDeviceName())
                .model(Build.MODEL)
                .packageName(context.getPackageName())
                .packageSignature(DeviceUtils.getPackageSignature(context));
        return builder.build();
    }

    /**
     * Builds the client for calls that carry no device details: host rewriting, logging and common
     * headers, but no query rewriting, no dynamic timeouts and no response interceptors.
     */
    public void initNoDeviceInfoRetrofit() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // Fixed at NONE in every environment, so this client never logs requests.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        clientBuilder.addInterceptor(new ChangeHostInterceptor()).addInterceptor(logInterceptor).addInterceptor(new CommonHeadersInterceptor()).eventListenerFactory(HttpEventListener.FACTORY);

        // The same four-way choice as initSkynet: release or test host, each in a CN or
        // international form.
        String baseUrl = "";
        if (EnvHelper.isReleaseEnv()) {
            if(XDConfigManager.getInstance().isRegionTypeCN()){
                baseUrl = "https://sdk-6.vendor-cn.example";
            }else {
                baseUrl = "https://sdk-intnl-6.vendor.example";
            }
        } else {
            if(XDConfigManager.getInstance().isRegionTypeCN()){
                baseUrl = "https://test-sdk-6.vendor-cn.example";
            }else {
                baseUrl = "https://test-sdk-intnl-6.vendor.example";
            }
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create(new ErrorHandlerImpl()))
                .build();
        Skynet.getInstance().registerRetrofit("xd-cn_retrofit_without_device_info", retrofit);
    }

    /**
     * Each call builds a new client and registers it again; ApiHelper.resetRetrofit relies on this
     * to rebuild without a restart.
     */
    public void initSkynet(Context context, String appId, String channelId) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // Logs at BODY level in the test environment only; release builds log nothing, as in initNoDeviceInfoRetrofit.
        logInterceptor.setLevel(EnvHelper.isLogDebuggable() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // ChangeHostInterceptor is added before the other interceptors, so it runs first in the
        // chain.
        if (useDynamicHost) {
            HostManager.getInstance().init(EnvHelper.isReleaseEnv());
            clientBuilder.addInterceptor(new ChangeHostInterceptor());
        }
        // did, versions and device details are read once here, so a change to them takes effect
        // only after initSkynet runs again.
        clientBuilder.addInterceptor(new CommonQueriesRewriteInterceptor(makeCommonHeaders(context, appId, channelId)))
                .addInterceptor(new DynamicTimeoutInterceptor())
                .addInterceptor(logInterceptor)
                .eventListenerFactory(HttpEventListener.FACTORY);
        String baseUrl = "";
        if (EnvHelper.isReleaseEnv()) {
            if(XDConfigManager.getInstance().isRegionTypeCN()){
                baseUrl = "https://sdk-6.vendor-cn.example";
            }else {
                baseUrl = "https://sdk-intnl-6.vendor.example";
            }
        } else {
            if(XDConfigManager.getInstance().isRegionTypeCN()){
                baseUrl = "https://test-sdk-6.vendor-cn.example";
            }else {
                baseUrl = "https://test-sdk-intnl-6.vendor.example";
            }
        }
        // The checker is given to the converter factory with the Gson instance; of the clients
        // built here, only "tds" gets it.
        List<RespInterceptor> respInterceptors = new ArrayList<>(1);
        respInterceptors.add(new NetServerErrorChecker());
        Gson gson = new GsonBuilder()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson, respInterceptors))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create(new ErrorHandlerImpl()))
                .build();
        Skynet.getInstance().registerRetrofit("tds", retrofit);
        // The IP client uses none of this method's arguments and is rebuilt on each call.
        initIpRetrofit(); // 查询地域信息接口

        // Set last, after both registrations have finished.
        isRetrofitWithDeviceInfoRegistered = true;
    }

}
