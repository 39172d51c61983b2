/*
 * Exercises DownloadService the way the game starts it. The start intent names the package, the
 * patch record JSON, space-separated URLs and file names, the target folder, and five
 * space-separated prompt words, while a local GameServer serves the paks. setUp binds the created
 * service for GameActivity, and tests drive progress by advancing the main looper in steps until a
 * condition holds. The record file written by paks is both input and output: DownloadedSize is
 * read to resume and written back, and PatchedVersion is raised to PatchVersion once every pak
 * finishes. Results are read from the record, the target files, notification id 7, the UE4 log and
 * fields on GameActivity.
 */
package com.zenlelix.frontend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import com.epicgames.ue4.GameActivity;
import gameserver.GameServer;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import testsupport.TestHost;

/** The patch download as the engine starts it: DownloadService with the EXTRA_* extras, files from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameServer server;
    private File dir;
    private File record;
    private GameActivity game;
    private ServiceController<DownloadService> ctl;
    private DownloadService svc;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; baseUrl() supplies the address used in the
        // URLs.
        server = GameServer.start(0);
        // Paks go under files/paks; start passes this path with a trailing slash.
        dir = new File(app.getFilesDir(), "paks");
        dir.mkdirs();
        record = new File(app.getFilesDir(), "record.json");
        ctl = Robolectric.buildService(DownloadService.class).create();
        svc = ctl.get();
        // Binds to DownloadService receive this service's own binder, so GameActivity talks to the
        // same instance the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), svc.onBind(null));
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Idles the looper so work the activity posted during setup completes before a test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // Produces deterministic content that differs by seed, and the i/251 term shifts the
            // pattern so it doesn't repeat every 256 bytes; for example, bytes(3, 1) gives {1, 32,
            // 63}.
            b[i] = (byte) (i * 31 + seed + i / 251);
        }
        return b;
    }

    static String md5(byte[] b) throws Exception {
        // Returns the MD5 as lower-case hex padded to 32 characters, the form stored as PatchHash.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
    }

    /** Serves each pak and writes the record listing it (name, content, DownloadedSize in turn). */
    private void paks(Object... spec) throws Exception {
        JSONArray list = new JSONArray();
        // spec is read in triples. For example, ("a.pak", a, 0) serves a at /patch/a.pak and
        // records its size, its MD5, PatchVersion 3 and DownloadedSize 0.
        for (int i = 0; i < spec.length; i += 3) {
            byte[] b = (byte[]) spec[i + 1];
            server.putFile("/patch/" + spec[i], b);
            list.put(new JSONObject().put("PatchPak", spec[i]).put("PatchVersion", 3).put("PakFileSize", b.length)
                    .put("PatchHash", md5(b)).put("DownloadedSize", spec[i + 2]));
        }
        // PatchedVersion 2 against PatchVersion 3 leaves the paks pending, and a finished download
        // raises PatchedVersion to 3.
        Files.writeString(record.toPath(), new JSONObject().put("PatchedVersion", 2).put("DownloadingPatches", list).toString());
    }

    private void start(String... names) {
        StringBuilder urls = new StringBuilder();
        for (String n : names) {
            // URLs and file names are space-separated lists in the same order.
            urls.append(urls.length() > 0 ? " " : "").append(server.baseUrl()).append("/patch/").append(n);
        }
        Intent i = new Intent(app, DownloadService.class)
                .putExtra(DownloadService.EXTRA_PACKAGE, app.getPackageName())
                .putExtra(DownloadService.EXTRA_PATCH_INFO, record.getPath())
                .putExtra(DownloadService.EXTRA_URL, urls.toString())
                .putExtra(DownloadService.EXTRA_FOLDER, dir.getPath() + "/")
                .putExtra(DownloadService.EXTRA_FILE, String.join(" ", names))
                .putExtra(DownloadService.EXTRA_PROMPT_INFO, "Downloading Checking Finished Failed Paused");
        // startCommand runs onStartCommand on the existing instance, so calling start twice starts
        // the same service again.
        ctl.withIntent(i).startCommand(0, 1);
    }

    /** Runs the main looper, moving its clock by stepMs a round (the downloader ticks every 2 s), until cond holds. */
    static void await(long stepMs, BooleanSupplier cond) {
        // With stepMs 0 the clock stays put, so delayed work such as the 2 s tick never fires
        // while waiting.
        TestHost.await(Duration.ofMillis(stepMs), cond);
    }

    private JSONObject entry(int i) throws Exception {
        // Re-reads the record from disk on each call, so it sees what the service last saved.
        return new JSONObject(Files.readString(record.toPath())).getJSONArray("DownloadingPatches").getJSONObject(i);
    }

    private Notification notification() {
        // The service posts its progress notification under id 7.
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(7);
    }

    private void wifi() {
        // Sets a connected Wi-Fi network; tests set null instead to appear offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    private boolean finished() {
        // The game's lastFileName becomes empty once the whole download is reported finished.
        return "".equals(game.lastFileName);
    }

    private boolean logged(String s) {
        // Native progress reports are checked through their log lines under the UE4 tag.
        return ShadowLog.getLogsForTag("UE4").stream().anyMatch(l -> l.msg.contains(s));
    }

    @Test
    public void downloadsEachPakChecksAndReports() throws Exception {
        byte[] a = bytes(100_000, 1), b = bytes(3_000, 2);
        paks("a.pak", a, 0, "b.pak", b, 0);
        assertFalse(svc.isDownloadFinished());
        start("a.pak", "b.pak");
        Notification n = notification();
        // The notification is up as soon as the command runs, with a content intent for clicks.
        assertEquals("TorchlightHotUpdate", n.tickerText.toString());
        assertNotNull(n.contentIntent);
        assertEquals(com.xd.TLCBT.R.drawable.icon, n.getSmallIcon().getResId());
        await(100, this::finished);
        assertArrayEquals(a, Files.readAllBytes(new File(dir, "a.pak").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(dir, "b.pak").toPath()));
        // DownloadedSize ends at each file's full size.
        assertEquals(100_000, entry(0).getLong("DownloadedSize"));
        assertEquals(3_000, entry(1).getLong("DownloadedSize"));
        assertEquals(3, new JSONObject(Files.readString(record.toPath())).getInt("PatchedVersion"));
        // Progress is reported as downloaded/total for each pak, ending at 100000/100000 and
        // 3000/3000.
        assertTrue(logged("nativeUpdateDownloadProcess: 100000/100000 "));
        assertTrue(logged("nativeUpdateDownloadProcess: 3000/3000 "));
        assertNull(game.lastError);
        assertTrue(svc.isDownloadFinished());
        assertTrue(game.isDownloadFinished());
        n = notification();
        assertEquals("Finished", n.extras.getString(Notification.EXTRA_TITLE));
        // On finish the title becomes the third prompt word and the bar is full; the same
        // notification is the foreground one.
        assertEquals(n.extras.getInt(Notification.EXTRA_PROGRESS_MAX), n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(n, shadowOf(svc).getLastForegroundNotification());
    }

    @Test
    public void md5MismatchDeletesReportsAndDownloadsAgain() throws Exception {
        byte[] good = bytes(50_000, 3);
        paks("c.pak", good, 0);
        // The served bytes differ from the recorded PatchHash, which forces the check to fail.
        server.putFile("/patch/c.pak", bytes(50_000, 4));
        start("c.pak");
        await(0, () -> game.lastError != null); // clock held: no retry tick yet
        assertEquals("Error_Md5", game.lastError);
        // A failed check deletes the file, resets DownloadedSize to 0 and reports Error_Md5
        // without finishing.
        assertFalse(new File(dir, "c.pak").exists());
        assertEquals(0, entry(0).getLong("DownloadedSize"));
        assertFalse(svc.isDownloadFinished());
        // Once the good bytes are served, the retry on a later tick succeeds.
        server.putFile("/patch/c.pak", good);
        await(100, this::finished);
        assertArrayEquals(good, Files.readAllBytes(new File(dir, "c.pak").toPath()));
    }

    @Test
    public void resumesFromRecordedSize() throws Exception {
        byte[] d = bytes(80_000, 5);
        // The record and the file both hold 30000 bytes, so the service requests the rest with a
        // Range header.
        paks("d.pak", d, 30_000);
        Files.write(new File(dir, "d.pak").toPath(), java.util.Arrays.copyOf(d, 30_000));
        start("d.pak");
        await(100, this::finished);
        assertEquals("bytes=30000-", server.received.get(0).headers.get("range"));
        assertArrayEquals(d, Files.readAllBytes(new File(dir, "d.pak").toPath()));
        assertNull(game.lastError);
    }

    @Test
    public void lostNetworkPausesAndRegainedResumes() throws Exception {
        byte[] e = bytes(400_000, 6);
        paks("e.pak", e, 0);
        // Delaying each chunk by 20 ms keeps the download partway through when the network drops.
        server.fileChunkDelayMs = 20;
        start("e.pak");
        await(100, () -> game.lastDownloaded > 0);
        // A null active network means offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        await(100, () -> "Paused".equals(notification().extras.getString(Notification.EXTRA_TITLE)));
        // On pause the bytes received so far are saved, a value strictly between 0 and the full
        // size.
        long saved = entry(0).getLong("DownloadedSize");
        assertTrue(saved > 0 && saved < e.length);
        // Four seconds of ticks, two at 2 s apart, start no new request while offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(300);
        assertEquals(1, server.received.size()); // stays paused while offline
        server.fileChunkDelayMs = 0;
        wifi();
        await(100, this::finished);
        // The second request resumes from exactly the saved size.
        assertEquals("bytes=" + saved + "-", server.received.get(1).headers.get("range"));
        assertArrayEquals(e, Files.readAllBytes(new File(dir, "e.pak").toPath()));
    }

    /** Started again, as for a retry, the downloader still ticks once every 2 s. */
    @Test
    public void startedAgainKeepsOneTick() throws Exception {
        paks("g.pak", bytes(1_000, 9), 0);
        // While offline the ticks only log and start no download.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start("g.pak");
        start("g.pak");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds at one tick per 2 s gives 5 Java Tick lines; a second timer from the
        // repeated start would double that count.
        assertEquals(5, ShadowLog.getLogsForTag("UE4").stream().filter(l -> l.msg.startsWith("Java Tick")).count());
    }

    /** A write that finds the disk full (/dev/full) pauses with the storage reports and is not retried. */
    @Test
    public void fullStoragePausesAndReports() throws Exception {
        paks("full", bytes(20_000, 8), 0);
        // The folder is switched to /dev before start, so the file goes to /dev/full, where writes
        // fail for lack of space.
        dir = new File("/dev");
        wifi(); // on Wi-Fi a tick would restart a download that is not held paused
        start("full");
        await(100, () -> game.storageReportCount > 0);
        assertEquals("Error_Space_Not_Enough", game.lastError);
        assertEquals("Paused", notification().extras.getString(Notification.EXTRA_TITLE));
        // Six seconds of ticks on Wi-Fi still send no second request, so the storage pause holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(300);
        assertEquals(1, server.received.size());
        assertFalse(svc.isDownloadFinished());
    }

    /** A notification click launches the package; it stops the service only once the download is finished. */
    @Test
    public void clickLaunchesPackageAndStopsServiceWhenFinished() throws Exception {
        paks("f.pak", bytes(10_000, 7), 0);
        start("f.pak");
        // The intent saved in the notification's PendingIntent is replayed straight into the
        // receiver.
        Intent click = shadowOf(notification().contentIntent).getSavedIntent();
        new DownloadClickReceiver().onReceive(app, click);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), launched.getComponent().getClassName());
        // The launch comes from a receiver context, so it carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Before the download finishes, a click doesn't stop the service.
        assertNull(shadowOf(app).getNextStoppedService());
        await(100, this::finished);
        new DownloadClickReceiver().onReceive(app, click);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // After the download finishes, a click launches the game again and stops DownloadService.
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
