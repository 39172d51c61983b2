/*
 * Checks the account log path against the test host's server. The first test starts the host twice
 * so the second start, with its config call failed and no country set, falls back to the area
 * lookup, then checks that a login logger and a logout both reach their track stores. The second
 * test drives a LogHandler on its own looper to check per-topic batching, the 5 s retry and the
 * 2000-line cap. Both tests read uploads through requests(path), so each clears server.received
 * before the part whose request counts or order it checks.
 */
package com.xd.intl.account.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestHost.requests;

import android.os.HandlerThread;
import android.os.Looper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.log.entities.LogConfig;
import com.xd.intl.account.log.entities.LogMessage;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDConfigManager;
import gameserver.GameServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class AccountLogTest {
    static final String TRACK = "/logstores/sdk-point-sotre/track";

    /** The start fetches the server config (the area when that fails); loggers upload their points. */
    @Test
    public void startServicesAndLoggersReachServer() throws Exception {
        // The default locale is saved so finally can restore it, since the test switches to Japan
        // and clears the country, which would otherwise carry into later tests.
        Locale before = Locale.getDefault();
        try {
            TestHost.start();
            Thread.sleep(300); // its answer applied before the country is cleared
            Locale.setDefault(Locale.JAPAN);
            // With no country and the next config call answered 500, the second start can only
            // learn the country from "/myloc2", whose answer gives "US".
            XDConfigManager.getInstance().setCountryOrRegion(null);
            TestHost.server.failNext("/api/init/v1/config", 500, 500, "down");
            TestHost.start();
            TestHost.await(() -> !requests("/myloc2").isEmpty() && "US".equals(EnvHelper.getTargetCountryOrRegion()));

            LoginLogger.getInstance().login2Authorize();
            TestHost.await(() -> requests("/logstores/sdk6-test/track").stream().anyMatch(r -> r.body.contains("login_to_authorize")));

            // Cleared so requests(TRACK).get(0) is the logout batch and not an earlier upload.
            TestHost.server.received.clear();
            XDGAccount.logout();
            TestHost.await(() -> !requests(TRACK).isEmpty());
            // The batch carries the topic and a GAME_ID tag of 1010 at the top level; each line is
            // one entry of "__logs__".
            JsonObject batch = JsonParser.parseString(requests(TRACK).get(0).body).getAsJsonObject();
            assertEquals("common_log", batch.get("__topic__").getAsString());
            assertEquals("1010", batch.getAsJsonObject("__tags__").get("GAME_ID").getAsString());
            assertEquals("logout", batch.getAsJsonArray("__logs__").get(0).getAsJsonObject().get("message").getAsString());
        } finally {
            Locale.setDefault(before);
            XDConfigManager.getInstance().setCountryOrRegion(null);
        }
    }

    /**
     * Only topic and groupSize are set; every other LogConfig field keeps its default.
     */
    static LogConfig config(String topic, int groupSize) {
        LogConfig c = new LogConfig();
        c.topic = topic;
        c.groupSize = groupSize;
        return c;
    }

    /** Failed sends stay queued and are retried 5 s later in per-topic batches; a topic past 2000 drops new lines. */
    @Test
    public void batchesPerTopicRetriesAfterFiveSecondsAndDropsPast2000() {
        TestHost.start();
        // The handler gets its own looper, so shadowOf(looper).idle() runs only what is due and
        // idleFor moves that looper's clock, which reaches the 5 s retry without waiting.
        HandlerThread t = new HandlerThread("log-test");
        t.start();
        Looper looper = t.getLooper();
        LogHandler h = new LogHandler(looper);
        LogConfig a = config("A", 2), b = config("B", 10);
        TestHost.server.received.clear();
        // Every send fails, so lines pile up per topic, and each send uploads its topic's whole
        // queue: the third A send carries a1 to a3, which is why request 2 holds 3 logs.
        for (String[] m : new String[][]{{"A", "a1"}, {"A", "a2"}, {"A", "a3"}, {"B", "b1"}}) {
            TestHost.server.failNext(TRACK, 500, 500, "down");
            h.sendLogMessage(m[0].equals("A") ? a : b, m[1], "tag");
            shadowOf(looper).idle();
        }
        assertEquals(4, requests(TRACK).size());
        assertEquals(3, logs(requests(TRACK).get(2)).size());

        // At 4900 ms nothing is re-sent; the extra 100 ms reaches the 5000 ms retry.
        shadowOf(looper).idleFor(Duration.ofMillis(4900));
        assertEquals(4, requests(TRACK).size());
        shadowOf(looper).idleFor(Duration.ofMillis(100));
        List<GameServer.Received> retry = requests(TRACK).subList(4, requests(TRACK).size());
        assertEquals(3, retry.size());
        List<String> batches = new ArrayList<>();
        for (GameServer.Received r : retry) {
            JsonObject o = JsonParser.parseString(r.body).getAsJsonObject();
            batches.add(o.get("__topic__").getAsString() + logs(r).size());
        }
        // The retry sends A's three lines in batches of at most groupSize 2 (2 and 1) and B's one
        // line alone; sorting makes the check independent of send order.
        batches.sort(null);
        assertEquals(List.of("A1", "A2", "B1"), batches);
        assertTrue(h.messageListMap.get("A").isEmpty() && h.messageListMap.get("B").isEmpty());

        // A's queue is filled straight to 2000, so "dropped" is refused: the size stays 2000 and
        // the last line is still old1999, while B's send adds the only new request (7 to 8).
        List<LogMessage> full = h.messageListMap.get("A");
        for (int i = 0; i < 2000; i++) full.add(new LogMessage(a, "old" + i, null));
        h.sendLogMessage(a, "dropped", null);
        h.sendLogMessage(b, "b2", null);
        shadowOf(looper).idle();
        assertEquals(2000, full.size());
        assertEquals("old1999", full.get(1999).message);
        assertEquals(8, requests(TRACK).size());
        // Another 5 s brings no request, although A still holds its 2000 lines.
        shadowOf(looper).idleFor(Duration.ofSeconds(5));
        assertEquals(8, requests(TRACK).size());
        t.quit();
    }

    static JsonArray logs(GameServer.Received r) {
        return JsonParser.parseString(r.body).getAsJsonObject().getAsJsonArray("__logs__");
    }
}
