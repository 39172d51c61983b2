/*
 * Checks the network clients that Skynet hands out by key, plus the timeout and mock interceptors
 * and the Gson converter factory on their own, against local GameServer instances. call subscribes
 * inline and returns the emitted value or the error, last picks the newest request a server
 * received, and query splits a query string. The tests compare what the server received with
 * expected query parameters, headers and a MAC recomputed here. They also change shared state
 * (access token, host list), which each test restores in finally.
 */
package com.xd.intl.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.GameActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.entities.AgreementConfirmParam;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.client.convert.NetServerErrorChecker;
import com.xd.intl.common.net.converter.GsonConverterFactory;
import com.xd.intl.common.net.interceptors.DynamicTimeoutInterceptor;
import com.xd.intl.common.net.interceptors.mock.MockDataInterceptor;
import com.xd.intl.common.net.rest.ApiHelper;
import com.xd.intl.common.net.service.IpApiService;
import com.xd.intl.common.net.service.TDSGlobalCoreService;
import com.xd.intl.common.utils.Res;
import gameserver.GameServer;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Converter;
import rx.Observable;
import rx.Subscriber;
import skynet.Skynet;
import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class NetClientsTest {

    /** Subscribes on this thread (the call runs inline) and answers the value or the error. */
    static <T> Object call(Observable<T> d) {
        // A one-slot array lets the anonymous subscriber hand back its result; it stays null when
        // the observable neither emits nor fails.
        Object[] out = new Object[1];
        d.subscribe(new Subscriber<T>() {
            @Override public void onNext(T t) { out[0] = t; }
            @Override public void onError(Throwable e) { out[0] = e; }
            @Override public void onCompleted() { }
        });
        return out[0];
    }

    static GameServer.Received last(GameServer s) {
        // Needs at least one received request, otherwise get(-1) throws.
        return s.received.get(s.received.size() - 1);
    }

    static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        // Splits each pair at its first '=', so a value may hold further '='; values are not
        // URL-decoded, a repeated key keeps its last value, and a pair with no '=' throws.
        for (String kv : q.split("&")) m.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        return m;
    }

    /** The three clients, registered by key, reach the server; "tds" adds the common queries and the MAC. */
    @Test
    public void clientsRegisteredByKeyReachServer() throws Exception {
        GameActivity act = TestHost.start();
        GameServer s = TestHost.server;
        // A token with kid and macKey makes the "tds" client sign its requests; finally clears it
        // so later tests go unsigned.
        GlobalUserStore.INSTANCE.saveAccessToken(new Gson().fromJson("{\"kid\":\"kid1\",\"macKey\":\"key1\"}", XDAccessToken.class));
        try {
            // The clientId 2020 and channel chnX passed here are what the query checks below
            // expect.
            ApiHelper.resetRetrofit(act, "2020", "chnX");
            List<String> logged = new ArrayList<>();
            // Records every OkHttp log message during the call; the assertion expects none.
            java.util.logging.Handler log = new java.util.logging.Handler() {
                @Override public void publish(java.util.logging.LogRecord r) { logged.add(r.getMessage()); }
                @Override public void flush() { }
                @Override public void close() { }
            };
            java.util.logging.Logger.getLogger("okhttp3.OkHttpClient").addHandler(log);
            Object cfg = call(Skynet.getService("tds", TDSGlobalCoreService.class).fetchTDSCoreConfig());
            java.util.logging.Logger.getLogger("okhttp3.OkHttpClient").removeHandler(log);
            assertEquals("a release build logs no request or body", List.of(), logged);
            assertTrue(String.valueOf(cfg), cfg instanceof XDGServerConfig);
            GameServer.Received r = last(s);
            Map<String, String> q = query(r.query);
            assertEquals("2020", q.get("clientId"));
            assertEquals("chnX", q.get("chn"));
            assertEquals("1010", q.get("appId"));
            assertEquals(Res.INSTANCE.getLang(), q.get("sdkLang"));
            assertEquals("en_US", q.get("lang"));
            // The countryCode sent must equal the one in the config this same call returned.
            assertEquals(((XDGServerConfig) cfg).countryCode, q.get("countryCode"));
            assertFalse(q.containsKey("region"));
            Map<String, String> mac = new HashMap<>();
            // Collects each key="value" pair of the authorization header (id, ts, nonce, mac).
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(r.headers.get("authorization"));
            while (m.find()) mac.put(m.group(1), m.group(2));
            assertEquals("kid1", mac.get("id"));
            String norm = mac.get("ts") + "\n" + mac.get("nonce") + "\nGET\n" + r.path + "?" + r.query + "\n127.0.0.1\n"
                    + s.baseUrl().substring(s.baseUrl().lastIndexOf(':') + 1) + "\n";
            Mac h = Mac.getInstance("HmacSHA1");
            h.init(new SecretKeySpec("key1".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            assertEquals(Base64.getEncoder().encodeToString(h.doFinal(norm.getBytes(StandardCharsets.UTF_8))), mac.get("mac"));
            assertTrue(mac.get("nonce").matches("[A-Za-z0-9]{9}"));

            // Registers the client without device info: its query holds only the three arguments,
            // it sends no authorization, and the language goes in accept-language instead.
            ApiHelper.initNoDeviceInfoRetrofit();
            call(Skynet.getService("xd-cn_retrofit_without_device_info", TDSGlobalCoreService.class)
                    .fetchConfigWithoutCommonParams("1010", "en", "JP"));
            r = last(s);
            assertEquals("clientId=1010&sdkLang=en&countryCode=JP", r.query);
            assertEquals(Res.INSTANCE.getLang(), r.headers.get("accept-language"));
            assertNull(r.headers.get("authorization"));

            Object area = call(Skynet.getService("xdg_auto_ip", IpApiService.class).getAreaInformation());
            assertEquals("/myloc2", last(s).path);
            assertTrue(String.valueOf(area), String.valueOf(area).contains("\"country_code\""));
        } finally {
            GlobalUserStore.INSTANCE.clearToken();
        }
    }

    /** A failed call lowers its host below the others, a completed one gives it its weight back. */
    @Test
    public void failingHostIsLeftAndCompletedHostRestored() throws Exception {
        TestHost.start();
        // Port 0 takes free ports; aPort is kept so a can be restarted on the same port and still
        // match the host entry.
        GameServer a = GameServer.start(0), b = GameServer.start(0);
        int aPort = Integer.parseInt(a.baseUrl().substring(a.baseUrl().lastIndexOf(':') + 1));
        try {
            HostManager.getInstance().setHosts(a.baseUrl(), b.baseUrl());
            TDSGlobalCoreService svc = Skynet.getService("tds", TDSGlobalCoreService.class);
            // With a down, the first call fails on a and the next succeeds on b, so a was lowered;
            // the same is then checked the other way round after b stops and a restarts.
            a.stop();
            assertTrue(call(svc.fetchTDSCoreConfig()) instanceof java.io.IOException);
            assertTrue(call(svc.fetchTDSCoreConfig()) instanceof XDGServerConfig);
            assertEquals(1, b.received.size());
            b.stop();
            a = GameServer.start(aPort);
            assertTrue(call(svc.fetchTDSCoreConfig()) instanceof java.io.IOException);
            assertTrue(call(svc.fetchTDSCoreConfig()) instanceof XDGServerConfig);
            assertEquals(1, a.received.size());
            // After its success a is expected at the top again with weight 2.
            HostManager.Host top = HostManager.getInstance().poll();
            assertEquals(a.baseUrl(), top.baseUrl);
            assertEquals(2, top.weight);
        } finally {
            a.stop();
            // Puts back the single test host so later tests reach it.
            HostManager.getInstance().setHosts(TestHost.server.baseUrl());
        }
    }

    /** Only the config path gets 5 s connect/read/write timeouts; others keep the client's. */
    @Test
    public void configPathAloneGetsFiveSecondTimeouts() throws Exception {
        TestHost.start();
        List<Integer> seen = new ArrayList<>();
        // The recorder runs after DynamicTimeoutInterceptor, so it sees the timeouts as changed
        // for each request.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new DynamicTimeoutInterceptor()).addInterceptor(chain -> {
            seen.add(chain.connectTimeoutMillis());
            seen.add(chain.readTimeoutMillis());
            seen.add(chain.writeTimeoutMillis());
            return chain.proceed(chain.request());
        }).build();
        client.newCall(new Request.Builder().url(TestHost.server.baseUrl() + "/api/init/v1/config?clientId=1").build()).execute().close();
        client.newCall(new Request.Builder().url(TestHost.server.baseUrl() + "/myloc2").build()).execute().close();
        // The config path gets 5000 ms for connect, read and write; "/myloc2" keeps OkHttp's 10000
        // ms defaults.
        assertEquals(List.of(5000, 5000, 5000, 10000, 10000, 10000), seen);
    }

    /** Both envelope formats become XDGError (the older with its data map); "data" is unwrapped; String is raw. */
    @Test
    public void errorEnvelopesBecomeXdgErrors() throws Exception {
        TestHost.start();
        // The server answers 400 with code 40001; the XDGError keeps code and message, and its
        // debug message is the method and path.
        TestHost.server.failNext("/api/account/v1/agreement/confirm", 400, 40001, "bad input");
        Object e = call(Skynet.getService("tds", TDSGlobalCoreService.class).uploadAgreementConfirm(new AgreementConfirmParam("v1", "US")));
        assertTrue(String.valueOf(e), e instanceof XDGError);
        assertEquals(40001, ((XDGError) e).getCode());
        assertEquals("bad input", ((XDGError) e).getMessage());
        assertEquals("POST /api/account/v1/agreement/confirm", ((XDGError) e).getDetailDebugMsg());
        assertTrue(last(TestHost.server).body.contains("\"agreementVersion\":\"v1\""));

        GsonConverterFactory f = GsonConverterFactory.create(new Gson(), Collections.singletonList(new NetServerErrorChecker()));
        // Older envelope: code, msg and detail at the top. In the data map, objects become Maps,
        // arrays become Object[], numbers stay Numbers, and the empty array "e" is left out.
        XDGError old = convertError(f, "{\"code\":403,\"msg\":\"m\",\"detail\":\"d\",\"data\":{\"s\":\"x\",\"n\":2,\"o\":{\"b\":true},\"a\":[{\"c\":1}],\"e\":[]}}");
        assertEquals(403, old.getCode());
        assertEquals("d", old.getDetailDebugMsg());
        Map<String, Object> data = old.getErrorDataMap();
        assertEquals("x", data.get("s"));
        assertEquals(2, ((Number) data.get("n")).intValue());
        assertEquals(true, ((Map<?, ?>) data.get("o")).get("b"));
        assertEquals(1, ((Number) ((Map<?, ?>) ((Object[]) data.get("a"))[0]).get("c")).intValue());
        assertFalse(data.containsKey("e"));
        // Newer envelope: success false, with code, msg and detail inside data.
        XDGError neu = convertError(f, "{\"success\":false,\"data\":{\"code\":7,\"msg\":\"nm\",\"detail\":\"nd\"}}");
        assertEquals(7, neu.getCode());
        assertEquals("nm", neu.getMessage());
        assertEquals("nd", neu.getDetailDebugMsg());
        // A body with no code gives code 9999.
        assertEquals(9999, convertError(f, "{\"msg\":\"no code\"}").getCode());

        // With success true, the object inside "data" is what gets converted.
        assertEquals("JP", ((XDGServerConfig) converter(f, XDGServerConfig.class)
                .convert(body("{\"success\":true,\"data\":{\"countryCode\":\"JP\"}}"))).countryCode);
        // A String target gets the raw body even when it holds a code of 500.
        assertEquals("{\"code\":500}", converter(f, String.class).convert(body("{\"code\":500}")));
    }

    /** MockDataInterceptor answers from its generator; an empty answer lets the request through. */
    @Test
    public void mockDataInterceptorAnswersOrPassesOn() throws Exception {
        TestHost.start();
        GameServer s = TestHost.server;
        // A non-empty string from the generator is returned as the response; an empty string lets
        // the request go to the server.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new MockDataInterceptor(chain ->
                chain.request().url().encodedPath().equals("/mock") ? "{\"mocked\":1}" : "")).build();
        s.received.clear();
        assertEquals("{\"mocked\":1}", client.newCall(new Request.Builder().url(s.baseUrl() + "/mock").build()).execute().body().string());
        String real = client.newCall(new Request.Builder().url(s.baseUrl() + "/myloc2").build()).execute().body().string();
        assertEquals("US", new Gson().fromJson(real, JsonObject.class).get("country_code").getAsString());
        assertEquals("/myloc2", last(s).path);
        assertTrue(s.received.stream().noneMatch(r -> r.path.equals("/mock")));
    }

    static ResponseBody body(String json) {
        return ResponseBody.create(MediaType.get("application/json"), json.getBytes(StandardCharsets.UTF_8));
    }

    static Converter<ResponseBody, ?> converter(GsonConverterFactory f, Class<?> type) {
        // No annotations and no Retrofit instance are passed.
        return f.responseBodyConverter(type, new Annotation[0], null);
    }

    /**
     * Returns the XDGError the conversion throws; a conversion that succeeds fails the test, and
     * any other exception propagates.
     */
    static XDGError convertError(GsonConverterFactory f, String json) throws Exception {
        try {
            converter(f, XDGServerConfig.class).convert(body(json));
        } catch (XDGError e) {
            return e;
        }
        throw new AssertionError("no XDGError for " + json);
    }
}
