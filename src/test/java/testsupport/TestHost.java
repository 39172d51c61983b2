package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.epicgames.ue4.GameActivity;
import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.net.HostManager;
import gameserver.GameServer;
import com.xd.intl.common.utils.CheckClickHelper;
import java.io.IOException;
import java.lang.reflect.Field;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.junit.Assert;
import org.robolectric.Robolectric;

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
        int configs = requests("/api/init/v1/config").size();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        XDGSDK.init(activity);
        // the start fetches the server config in the background: a test reading the latest request must not race it
        await(() -> requests("/api/init/v1/config").size() > configs);
        return activity;
    }

    /** The requests the server got on one path so far, in order. */
    public static List<GameServer.Received> requests(String path) {
        synchronized (server.received) {
            return server.received.stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
        }
    }

    /** Signs in as guest and waits for the user; fails on an error. */
    public static XDGUser signInGuest() {
        AtomicReference<XDGUser> user = new AtomicReference<>();
        AtomicReference<XDGError> error = new AtomicReference<>();
        XDGAccount.loginByType(LoginEntryType.GUEST, (u, e) -> { user.set(u); error.set(e); });
        await(() -> user.get() != null || error.get() != null);
        Assert.assertNull(error.get());
        return user.get();
    }

    /** Idles the main looper and sleeps 20 ms until cond holds; fails after 10 s. */
    public static void await(BooleanSupplier cond) {
        await(Duration.ZERO, cond);
    }

    /** Runs the main looper, moving its clock by step a round, and sleeps 20 ms until cond holds; fails after 10 s. */
    public static void await(Duration step, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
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
