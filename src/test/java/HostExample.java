/*
 * Drives the SDK end to end inside Robolectric: starts a local GameServer, points HostManager at
 * it, builds GameActivity and initialises XDGSDK, then runs guest login, getUser, a product query,
 * a payment, third-party event tracking and a patch download in turn. Each callback step sets the
 * shared AtomicBoolean through print, and await pumps the main looper until it is set and then
 * clears it, so steps never overlap. The server is stopped in finally whichever step fails.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.appsflyer.AppsFlyerLib;
import com.epicgames.ue4.GameActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.payment.XDGPayment;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.wallet.XDGPaymentResult;
import com.xd.thrid.track.XDGThirdTrack;
import com.zenlelix.frontend.DownloadService;
import gameserver.GameServer;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part, as the game engine's activity does it (Robolectric stands in for the device): starts the game's
 * server stand-in, launches GameActivity, starts the SDK, calls the facades and a patch download, printing each
 * result as it comes back. Run it with the README's start command; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /** The SDK logs every HTTP body; kept quiet here so the results stand out. */
    private static final Logger HTTP_LOG = Logger.getLogger("okhttp3");

    @Test
    public void run() throws Exception {
        HTTP_LOG.setLevel(Level.WARNING);
        // Every URL below, including the patch files, is built from server.baseUrl().
        GameServer server = GameServer.start(0);
        try {
            print("game server stand-in", server.baseUrl());
            // Sets the host list before the SDK starts; HostManager.poll() is where sign-in code
            // such as AppleSignInImpl reads its base URL.
            HostManager.getInstance().setHosts(server.baseUrl());
            // setup() takes the activity through create, start and resume.
            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            XDGSDK.init(activity);
            print("XDGSDK started", "config, clients, account and payment components");

            AtomicBoolean done = new AtomicBoolean();
            // print returns true, so one lambda both logs the user or error and marks the step
            // done.
            XDGAccount.loginByType(LoginEntryType.GUEST, (user, error) -> done.set(print("guest login", user != null ? user : error)));
            await(done);
            XDGAccount.getUser((user, error) -> done.set(print("getUser", user != null ? user : error)));
            await(done);

            XDGPayment.queryProductList(Arrays.asList("gems_60", "gems_300"), new XDGPaymentCallback<List<ProductSkuInfo>>() {
                @Override
                public void onPaymentCallback(XDGPaymentResult result, List<ProductSkuInfo> skus) {
                    StringBuilder sb = new StringBuilder(result.code + " " + result.debugMessage);
                    // A null list is printed as no products, leaving just the result code and
                    // message.
                    for (ProductSkuInfo s : skus != null ? skus : Collections.<ProductSkuInfo>emptyList()) {
                        sb.append("\n    ").append(s.productId).append(" ").append(s.productName).append(" ").append(s.price).append(" ").append(s.currency);
                    }
                    done.set(print("queryProductList", sb));
                }
            });
            await(done);
            XDGPayment.payWithProduct("", "gems_60", "role-1", "server-1", "ext", new XDGPaymentCallback<Object>() {
                @Override
                public void onPaymentCallback(XDGPaymentResult result, Object data) {
                    // Only the result code and debug message are printed; the data argument is not
                    // looked at.
                    done.set(print("payWithProduct (billing unpaid)", result.code + " " + result.debugMessage));
                }
            });
            await(done);

            XDGThirdTrack.init(activity);
            // Tracking is read back at once, without awaiting: the event counts and last event
            // names come straight from AppsFlyerLib and FirebaseAnalytics, and last fails if
            // either list is empty.
            XDGThirdTrack.trackThirdEvent("level_up", Collections.<String, Object>singletonMap("level", 5));
            print("trackThirdEvent", "AppsFlyer " + AppsFlyerLib.loggedEvents().size() + " event(s), last "
                    + last(AppsFlyerLib.loggedEvents()).name + "; Firebase " + FirebaseAnalytics.loggedEvents().size()
                    + " event(s), last " + last(FirebaseAnalytics.loggedEvents()).getKey());

            download(activity, server);
        } finally {
            // Runs even when a step throws or times out, so the server is stopped in every case.
            server.stop();
        }
    }

    /** Two paks served by the game server, their sizes and MD5s in the patch record, then the service started. */
    private static void download(GameActivity activity, GameServer server) throws Exception {
        File folder = new File(activity.getFilesDir(), "patch");
        folder.mkdirs();
        StringBuilder patches = new StringBuilder();
        String[] names = {"pak_1.pak", "pak_2.pak"};
        for (int i = 0; i < names.length; i++) {
            // Pak contents: 40 000 bytes of 'a', then 80 000 bytes of 'b'.
            byte[] content = new byte[40_000 * (i + 1)];
            Arrays.fill(content, (byte) ('a' + i));
            server.putFile("/patch/" + names[i], content);
            // Hex formatted like Md5Util.getFileMd5, so the record's PatchHash and a hash of the
            // downloaded file are the same string for the same bytes.
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
            // Each record entry names the pak, PatchVersion 2, its byte size and hash, and
            // DownloadedSize 0.
            patches.append(i > 0 ? "," : "").append("{\"PatchPak\":\"").append(names[i]).append("\",\"PatchVersion\":2,\"PakFileSize\":")
                    .append(content.length).append(",\"PatchHash\":\"").append(md5).append("\",\"DownloadedSize\":0}");
        }
        File record = new File(folder, "PatchInfo.json");
        // The record says version 1 is patched, with both paks listed as downloading.
        Files.write(record.toPath(), ("{\"PatchedVersion\":1,\"DownloadingPatches\":[" + patches + "]}").getBytes(StandardCharsets.UTF_8));

        // URL and FILE extras are space-separated lists in the same order, and PROMPT_INFO gives
        // five space-separated words.
        Intent intent = new Intent(activity, DownloadService.class)
                .putExtra(DownloadService.EXTRA_PACKAGE, activity.getPackageName())
                .putExtra(DownloadService.EXTRA_PATCH_INFO, record.getPath())
                .putExtra(DownloadService.EXTRA_URL, server.baseUrl() + "/patch/" + names[0] + " " + server.baseUrl() + "/patch/" + names[1])
                .putExtra(DownloadService.EXTRA_FOLDER, folder.getPath() + "/")
                .putExtra(DownloadService.EXTRA_FILE, names[0] + " " + names[1])
                .putExtra(DownloadService.EXTRA_PROMPT_INFO, "Downloading Checking Finished Failed Paused");
        // Builds the service, runs onCreate, then onStartCommand with flags 0 and start id 1.
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        await(service::isDownloadFinished);
        // Shows both file sizes, the activity's lastError and the record as it reads after the
        // download.
        print("patch download", "finished; " + names[0] + " " + new File(folder, names[0]).length() + " B, " + names[1] + " "
                + new File(folder, names[1]).length() + " B, error " + activity.lastError + "; record "
                + new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Returns true for use as the value of AtomicBoolean.set.
     */
    private static boolean print(String step, Object result) {
        System.out.println("[host] " + step + ": " + result);
        return true;
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Clears the flag after it was seen, so the next step can reuse the same AtomicBoolean.
     */
    private static void await(AtomicBoolean done) {
        await(done::get);
        done.set(false);
    }

    /** Runs the main looper (advancing its clock, for the downloader's 2 s tick) until cond holds, at most 30 s. */
    private static void await(BooleanSupplier cond) {
        // Each pass advances the looper clock by 100 ms but sleeps only 20 ms, so e.g. a 2 s tick
        // arrives after 20 passes, about 0.4 s of real sleep; the 30 s limit is wall-clock time.
        long end = System.currentTimeMillis() + 30_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no result within 30 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError so the test fails.
                throw new AssertionError(e);
            }
        }
    }
}
