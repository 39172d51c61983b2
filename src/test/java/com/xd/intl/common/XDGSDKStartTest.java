package com.xd.intl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.global.GlobalUserStore;
import gameserver.GameServer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class XDGSDKStartTest {

    /** J2 + J27: after the host's start a guest login goes through the "tds" client to the server and back. */
    @Test
    public void guestLoginAfterStartReachesServerAndSignsInfoRequest() throws Exception {
        TestHost.start();
        TestHost.server.received.clear();
        AtomicReference<XDGUser> user = new AtomicReference<>();
        AtomicReference<XDGError> error = new AtomicReference<>();
        XDGAccount.loginByType(LoginEntryType.GUEST, (u, e) -> { user.set(u); error.set(e); });
        TestHost.await(() -> user.get() != null || error.get() != null);
        assertNull(error.get());
        assertEquals(LoginEntryType.GUEST.getType(), user.get().getLoginType());
        assertEquals(user.get().getId(), GlobalUserStore.INSTANCE.getCurrentXDUser().getId());

        GameServer.Received union = find("/api/login/v1/union"), info = find("/api/account/v1/info");
        for (String p : new String[]{"clientId=1010", "appId=1010", "chn=Android", "sdkVer=6.5.1", "did=", "sdkLang="}) {
            assertTrue(p + " in " + union.query, ("&" + union.query).contains("&" + p));
        }
        Map<String, String> mac = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(info.headers.get("authorization"));
        while (m.find()) mac.put(m.group(1), m.group(2));
        XDAccessToken token = GlobalUserStore.INSTANCE.getCurrentAccessToken();
        assertEquals(token.getKid(), mac.get("id"));
        String port = TestHost.server.baseUrl().substring(TestHost.server.baseUrl().lastIndexOf(':') + 1);
        String norm = mac.get("ts") + "\n" + mac.get("nonce") + "\nGET\n/api/account/v1/info?" + info.query + "\n127.0.0.1\n" + port + "\n";
        Mac h = Mac.getInstance("HmacSHA1");
        h.init(new SecretKeySpec(token.getMacKey().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        assertEquals(Base64.getEncoder().encodeToString(h.doFinal(norm.getBytes(StandardCharsets.UTF_8))), mac.get("mac"));
    }

    private static GameServer.Received find(String path) {
        synchronized (TestHost.server.received) {
            for (GameServer.Received r : TestHost.server.received) if (r.path.equals(path)) return r;
        }
        throw new AssertionError("no request to " + path);
    }
}
