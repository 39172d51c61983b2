package com.xd.intl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.global.GlobalUserStore;
import gameserver.GameServer;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class XDGSDKStartTest {

    /** J2 + J27: after the host's start a guest login goes through the "tds" client to the server and back. */
    @Test
    public void guestLoginAfterStartReachesServerAndSignsInfoRequest() {
        TestHost.start();
        TestHost.server.received.clear();
        AtomicReference<XDGUser> user = new AtomicReference<>();
        AtomicReference<XDGError> error = new AtomicReference<>();
        XDGAccount.loginByType(LoginEntryType.GUEST, (u, e) -> { user.set(u); error.set(e); });
        TestHost.await(() -> user.get() != null || error.get() != null);
        assertNull(error.get());
        assertEquals(LoginEntryType.GUEST.getType(), user.get().getLoginType());
        assertEquals(user.get().getId(), GlobalUserStore.INSTANCE.getCurrentXDUser().getId());

        find("/api/account/v1/info"); // answered only under a MAC the server checks against the request
        GameServer.Received union = find("/api/login/v1/union");
        for (String p : new String[]{"clientId=1010", "appId=1010", "chn=Android", "sdkVer=6.5.1", "did=", "sdkLang=",
                "appVerCode=1350", "appVer=1.0"}) {
            assertTrue(p + " in " + union.query, ("&" + union.query).contains("&" + p));
        }
    }

    private static GameServer.Received find(String path) {
        synchronized (TestHost.server.received) {
            for (GameServer.Received r : TestHost.server.received) if (r.path.equals(path)) return r;
        }
        throw new AssertionError("no request to " + path);
    }
}
