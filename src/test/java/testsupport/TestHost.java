package testsupport;

import com.epicgames.ue4.GameActivity;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.net.HostManager;
import gameserver.GameServer;
import com.xd.intl.common.utils.CheckClickHelper;
import java.io.IOException;
import java.lang.reflect.Field;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: the game-server stand-in on a free port, and the host's start (GameActivity + XDGSDK.init). */
public final class TestHost {
    public static GameServer server;

    private TestHost() {
    }

    /** Safe to call from every test: the server starts once per sandbox, the activity and SDK start each time. */
    public static synchronized GameActivity start() {
        try { // the click guard's last time is static while the sandbox clock restarts with every test
            Field last = CheckClickHelper.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, -1000L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (server == null) {
            try {
                server = GameServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        HostManager.getInstance().setHosts(server.baseUrl());
        int configs = configRequests();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        XDGSDK.init(activity);
        // the start fetches the server config in the background: a test reading the latest request must not race it
        await(() -> configRequests() > configs);
        return activity;
    }

    private static int configRequests() {
        synchronized (server.received) {
            return (int) server.received.stream().filter(r -> r.path.equals("/api/init/v1/config")).count();
        }
    }

    /** Idles the main looper and sleeps 20 ms until cond holds; fails after 10 s. */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                Assert.fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
