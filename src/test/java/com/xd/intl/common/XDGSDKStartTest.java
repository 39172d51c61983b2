package com.xd.intl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.global.GlobalUserStore;
import gameserver.GameServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class XDGSDKStartTest {

    /** After the host's start a guest login goes through the "tds" client to the server and back. */
    @Test
    public void guestLoginAfterStartReachesServerAndSignsInfoRequest() {
        TestHost.start();
        TestHost.server.received.clear();
        XDGUser user = TestHost.signInGuest();
        assertEquals(LoginEntryType.GUEST.getType(), user.getLoginType());
        assertEquals(user.getId(), GlobalUserStore.INSTANCE.getCurrentXDUser().getId());

        // answered only under a MAC the server checks against the request
        assertEquals(1, TestHost.requests("/api/account/v1/info").size());
        GameServer.Received union = TestHost.requests("/api/login/v1/union").get(0);
        for (String p : new String[]{"clientId=1010", "appId=1010", "chn=Android", "sdkVer=6.5.1", "did=", "sdkLang=",
                "appVerCode=1350", "appVer=1.0"}) {
            assertTrue(p + " in " + union.query, ("&" + union.query).contains("&" + p));
        }
    }
}
