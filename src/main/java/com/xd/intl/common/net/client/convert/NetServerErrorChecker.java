/*
 * Checks each parsed response for a server-side failure and throws XDGError when it finds one; on
 * success it does nothing. invoke recognises two envelope formats. One has a "success" boolean
 * with code, msg and detail nested in "data". The other has a top-level "code", where 200 means
 * success. For the top-level form, parseErrorData turns "data" recursively into plain Java maps,
 * arrays and primitives, using parseJsonPrimitive for leaf values, and attaches the result to the
 * thrown error.
 */
package com.xd.intl.common.net.client.convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.utils.TDSLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NetServerErrorChecker implements RespInterceptor {

    /**
     * Builds a map with the same keys, recursing into nested objects and arrays of objects. It
     * returns null for an empty object or when any step throws, so a caller gets either a complete
     * map or null.
     */
    private Map<String, Object> parseErrorData(JsonObject data) {
        try {
            Set<Map.Entry<String, JsonElement>> set = data.entrySet();
            // An empty object yields null rather than an empty map.
            if (set == null || set.size() <= 0) return null;
            Map<String, Object> errData = new HashMap<>(set.size());
            Iterator<Map.Entry<String, JsonElement>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonElement> entry = iterator.next();
                String k = entry.getKey();
                JsonElement v = entry.getValue();
                Object oV;
                if (v.isJsonObject()) {
                    //递归
                    oV = parseErrorData(v.getAsJsonObject());
                } else if (v.isJsonArray()) {
                    //解析jsonArray
                    JsonArray vArr = v.getAsJsonArray();
                    // An empty array adds no key at all: the continue below skips the shared put,
                    // so {"a":[]} gives a map without "a".
                    if (vArr != null && vArr.size() > 0) {
                        Object[] vArrayData = new Object[vArr.size()];
                        for (int i = 0; i < vArr.size(); i++) {
                            // Each array element must be an object. A string or number element
                            // makes getAsJsonObject throw, and the catch below then discards the
                            // whole map.
                            vArrayData[i] = parseErrorData(vArr.get(i).getAsJsonObject());//递归
                        }
                        errData.put(k, vArrayData);
                    }
                    continue;
                } else if (v.isJsonPrimitive()) {
                    //字符串 数字 bool
                    oV = parseJsonPrimitive(v.getAsJsonPrimitive());
                } else {
                    //Json null
                    //前端如有需要，手动判断 是否是 com.google.gson.JsonNull;
                    oV = v.getAsJsonNull();
                }
                errData.put(k, oV);
            }
            return errData;
        } catch (Exception e) {
            e.printStackTrace();
            TDSLogger.e("parse error data failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Maps a primitive to a String, Number or Boolean value, falling back to null for any other
     * kind.
     */
    private Object parseJsonPrimitive(JsonPrimitive v) {
        Object oV;
        if (v.isString()) {
            oV = v.getAsString();
        } else if (v.isNumber()) {
            // getAsNumber keeps Gson's Number rather than choosing int or double, so readers of
            // the map convert as they need.
            oV = v.getAsNumber();
        } else if (v.isBoolean()) {
            oV = v.getAsBoolean();
        } else {
            //ERROR 未知资料.
            oV = null;
        }
        return oV;
    }

    @Override
    public void invoke(JsonObject object) {
        // 9999 and the empty strings are the fallbacks when the server leaves a field out.
        int code = 9999;
        String msg = "";
        String detail = "";

        // The presence of "success", not its value, picks the format, so {"success":true} passes
        // without any code check.
        if (object.has("success")) {
            //新标识
            if (!object.get("success").getAsBoolean()) {
                // In the newer format, code, msg and detail sit inside "data". A failure without an
                // object "data" throws 9999 with an empty msg and detail.
                if (object.has("data") && object.get("data").isJsonObject()) {
                    JsonObject data = object.getAsJsonObject("data");
                    if (data.has("code")) {
                        code = data.get("code").getAsInt();
                    }
                    if (data.has("msg")) {
                        msg = data.get("msg").getAsString();
                    }
                    if (data.has("detail")) {
                        detail = data.get("detail").getAsString();
                    }
                }
                throw new XDGError(code, msg, detail);
            }
        } else {
            //老标识 code 200表示成功
            if (!object.has("code")) {
                // In the older format a missing "code" counts as a malformed response and is
                // always rejected.
                throw new XDGError(9999, "illegal response");
            }
            int responseCode = object.get("code").getAsInt();
            if (object.has("msg")) {
                msg = object.get("msg").getAsString();
            }
            if (object.has("detail")) {
                detail = object.get("detail").getAsString();
            }

            // Only 200 passes. For example, {"code":401,"msg":"x"} throws XDGError(401, "x", "").
            if (responseCode != 200) {
                XDGError error = new XDGError(responseCode, msg, detail);
                // getAsJsonObject throws if "data" is not an object. That exception is caught, so
                // the error is still thrown, just without a data map.
                if (object.has("data")) {
                    try {
                        JsonObject data = object.getAsJsonObject("data");
                        error.setErrorDataMap(parseErrorData(data));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                throw error;
            }
        }
    }
}
