/*
 * Collects device and app values in a Builder under fixed query names and freezes them at build.
 * Each convertToHeadMap call then produces a new map. That map holds the non-empty fixed values
 * plus a fresh time and advertising id from the ArgumentsMethod, when one was given.
 */
package com.xd.intl.common.net.client;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The device and app fields sent as query parameters with every request of the "tds" client.
 */
public class ArgumentsLoader {

    /**
     * Values that change while the app runs; asked for on each convertToHeadMap call.
     */
    public interface ArgumentsMethod {
        /**
         * May return null or empty, in which case adId is left out.
         */
        String getGoogleAdsId();

        /**
         * Sent as the decimal string of the returned long.
         */
        long getTimestamp();
    }

    private final Map<String, String> fixed;
    private final ArgumentsMethod method;

    private ArgumentsLoader(Builder builder) {
        // Copied, so using the Builder after build does not change this loader.
        fixed = new HashMap<>(builder.values);
        method = builder.method;
    }

    /**
     * Every non-empty field under its query name, plus the time and the advertising id.
     */
    public Map<String, String> convertToHeadMap() {
        // A new map on each call, so callers may change it freely.
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, String> e : fixed.entrySet()) {
            // Null or empty values are dropped, e.g. did("") sends no did at all.
            if (!TextUtils.isEmpty(e.getValue())) {
                map.put(e.getKey(), e.getValue());
            }
        }
        // Without an ArgumentsMethod, neither time nor adId is sent.
        if (method != null) {
            map.put("time", String.valueOf(method.getTimestamp()));
            String adId = method.getGoogleAdsId();
            if (!TextUtils.isEmpty(adId)) {
                map.put("adId", adId);
            }
        }
        return map;
    }

    public static class Builder {
        private final Map<String, String> values = new HashMap<>();
        private ArgumentsMethod method;

        /**
         * Private, so only the named setters below can add keys, and "time" or "adId" can never
         * come from them. Setting the same field twice keeps the last value.
         */
        private Builder put(String key, String value) {
            values.put(key, value);
            return this;
        }

        public Builder argumentsMethod(ArgumentsMethod method) {
            this.method = method;
            return this;
        }

        public Builder clientId(String v) { return put("clientId", v); }

        public Builder channel(String v) { return put("chn", v); }

        public Builder sdkVersion(String v) { return put("sdkVer", v); }

        public Builder appVersionNum(String v) { return put("appVerCode", v); }

        public Builder appVersionName(String v) { return put("appVer", v); }

        public Builder location(String v) { return put("loc", v); }

        public Builder did(String v) { return put("did", v); }

        public Builder setOrigDid(String v) { return put("origDid", v); }

        public Builder androidId(String v) { return put("androidId", v); }

        public Builder resolution(String v) { return put("res", v); }

        public Builder cpu(String v) { return put("cpu", v); }

        public Builder memory(String v) { return put("mem", v); }

        public Builder platform(String v) { return put("platform", v); }

        public Builder osVersion(String v) { return put("osVer", v); }

        public Builder brand(String v) { return put("brand", v); }

        public Builder model(String v) { return put("model", v); }

        public Builder packageName(String v) { return put("pkgName", v); }

        public Builder packageSignature(String v) { return put("pkgSign", v); }

        /**
         * May be called again; each loader is a snapshot of the values at that moment.
         */
        public ArgumentsLoader build() {
            return new ArgumentsLoader(this);
        }
    }
}
