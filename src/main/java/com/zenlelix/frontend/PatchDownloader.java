/*
 * Downloads a list of patch files one after another, showing progress in a system notification and
 * reporting progress and errors to the native game through GameActivity. startTask splits
 * space-separated URL, file and prompt lists, loads a JSON record of expected sizes, hashes and
 * saved byte counts, and posts a tick that reruns every 2 seconds on the handler's thread. The
 * tick watches connectivity, starts startDownloading for the file at currentIndex, and restarts it
 * after 10 seconds without a callback. Download callbacks update shared counters and rewrite the
 * record, and a complete file is verified by size and MD5 on a separate thread in checkFile, which
 * either advances currentIndex or deletes the file and schedules a fresh download.
 * showNotification must run first, since it creates the managers and builder the rest uses.
 */
package com.zenlelix.frontend;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.epicgames.ue4.GameActivity;
import com.zenlelix.frontend.http.DownloadRequest;
import com.zenlelix.frontend.http.FileDownloadCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi"})
public class PatchDownloader {
    // Set by showNotification; when it is a Service, updateNotification also puts that service in
    // the foreground.
    private Context context;
    private DownloadListener listener;
    // One id is used for every notify and startForeground call, so each update replaces the same
    // notification.
    private int notificationId;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notifyBuilder;
    private Notification notification;
    private Notification.Builder systemNotificationBuilder;
    private ConnectivityManager connectivityManager;

    // Created with the no-argument constructor, so it binds to the Looper of the constructing
    // thread; the tick runs on that thread, which must have a Looper or construction throws.
    private Handler handler;
    // Built once by the first startTask and reused; it reposts itself every 2000 ms.
    private Runnable tickRunnable;

    // Keys passed to nativeReportError, one for each failure path in checkFile and the download
    // callbacks.
    private final String errorMd5 = "Error_Md5";
    private final String errorDownloadAnomaly = "Error_Download_Anomal";
    private final String errorRepeatDownload = "Error_Repeat_Download";
    private final String errorSpaceNotEnough = "Error_Space_Not_Enough";

    // Indices into promptTexts, so promptInfo must split into at least five words or the matching
    // lookup throws ArrayIndexOutOfBoundsException.
    private final int promptDownloading = 0;
    private final int promptChecking = 1;
    private final int promptFinished = 2;
    private final int promptFailed = 3;
    private final int promptPaused = 4;

    // Entries of the record's DownloadingPatches array, each matched by its PatchPak name and
    // holding PakFileSize, PatchHash, PatchVersion and DownloadedSize.
    private JSONArray downloadingPatches;
    private String downloadFolder;
    private File currentFile;
    private String patchInfoPath;

    // Position in urls and fileNames of the file being fetched; a value equal to urls.length means
    // every file passed checkFile.
    private int currentIndex;
    private String[] urls;
    private String[] fileNames;
    private String[] promptTexts;

    // Bytes per second over the last onLoading interval, shown in the notification and zeroed
    // whenever a request stops.
    private long speed;
    private long totalSize;
    // Progress of the current file only, reset to 0 when checkFile moves on to the next one.
    private long downloadedSize;
    // Time of the last start, failure or progress callback; the tick restarts a download when it
    // is more than 10000 ms old.
    private long lastTimeMillis;
    private float elapsedSeconds;

    // Set true once the tick has handled a connected state, so the start logic runs once per
    // connection; a switch between mobile and other networks, or a pass through pauseDownload,
    // clears it and lets the tick handle the connection again.
    private Boolean isPaused;
    // True after startTask, so the first connection always schedules a download; pauseDownload
    // clears it, after which connecting on a mobile network goes to nativeReconnect instead.
    private Boolean wasDisconnected;
    // Records whether the last connected tick saw a mobile network, not whether any network was
    // up.
    private Boolean lastNetworkState;
    // Set by checkFile or the tick and consumed by the next tick, which then calls
    // startDownloading on the handler thread.
    private Boolean needStartDownload;

    private Boolean isDownloading;
    // While true the tick only reposts itself, and a second checkFile returns at once.
    private Boolean isChecking;
    // Passed to startDownloading as usePartialDownload; checkFile clears it after a failed check
    // so the retry starts with false, and the tick sets it again before its other restarts.
    private Boolean resumeAllowed;

    private HttpDownloader httpDownloader;
    private DownloadRequest downloadRequest;

    private String channelId;
    private String channelName;

    // Only sets defaults; nothing downloads until showNotification and startTask have run.
    public PatchDownloader(int notificationId) {
        this.currentIndex = 0;
        this.urls = new String[0];
        this.fileNames = new String[0];
        this.promptTexts = new String[0];

        this.speed = 0;
        this.totalSize = 0;
        this.downloadedSize = 0;
        this.lastTimeMillis = 0;
        this.elapsedSeconds = 0;

        this.isPaused = false;
        this.wasDisconnected = false;
        this.lastNetworkState = false;
        this.needStartDownload = false;
        this.isDownloading = false;
        this.isChecking = false;
        this.resumeAllowed = true;

        this.handler = new Handler();
        this.tickRunnable = null;

        this.downloadingPatches = new JSONArray();
        this.httpDownloader = new HttpDownloader();
        this.downloadRequest = null;

        this.channelId = "torchlightChannelId";
        this.channelName = "torchlightChannelName";

        this.notificationId = notificationId;
    }

    // Verifies a file once its size reached the record's PakFileSize: downloadedSize must equal
    // both that size and the file's length on disk, then the file's MD5 must equal the record's
    // PatchHash. The work runs on a new thread, and isChecking is set before the thread starts so
    // the tick and repeat calls back off until it ends.
    private void checkFile(File file) {
        if (isChecking) {
            return;
        }
        currentFile = file;
        isDownloading = false;
        isChecking = true;
        notifyBuilder.setContentTitle(promptTexts[promptChecking]).setProgress(0, 0, true);
        notifyBuilder.setContentText("");
        updateNotification();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (currentIndex >= urls.length) {
                    return;
                }
                // The size test comes first, so no MD5 is computed for a short file; for example a
                // 1000-byte entry with 1000 bytes reported but 998 on disk fails here.
                Boolean checked = downloadedSize == getFileSize(fileNames[currentIndex]) && downloadedSize == currentFile.length();
                if (checked) {
                    //check md5
                    String md5Original = getMd5(fileNames[currentIndex]);
                    String md5Current = Md5Util.getFileMd5(downloadFolder + fileNames[currentIndex]);
                    GameActivity.Log.debug(" TargetMD5: " + md5Original);
                    GameActivity.Log.debug("CurrentMD5: " + md5Current);
                    checked = md5Original.equals(md5Current);
                }
                // Saves the final size before advancing, so a later readDownloadedRecord sees this
                // file as complete.
                if (checked) {
                    resumeAllowed = true;
                    writeDownloadedRecord(fileNames[currentIndex], downloadedSize);
                    GameActivity.Log.debug("Java CheckFile finised");
                    GameActivity.Get().nativeUpdateDownloadProcess(0, 0, 0, elapsedSeconds, fileNames[currentIndex]);
                    ++currentIndex;
                    GameActivity.Log.debug("Download file finished: " + currentIndex + " <= " + urls.length);
                    // Past the last file: the notification shows full progress, the listener gets
                    // null and the native side gets an empty file name.
                    if (currentIndex >= urls.length) {
                        notifyBuilder.setContentTitle(promptTexts[promptFinished]).setProgress((int) totalSize, (int) totalSize, false);
                        notifyBuilder.setContentText("100%");
                        updateNotification();
                        GameActivity.Log.debug("Download all files finished!");
                        listener.onSuccess(null);
                        GameActivity.Get().nativeUpdateDownloadProcess(0, 0, 0, elapsedSeconds, "");
                    }
                } else {
                    // Any mismatch discards the whole file and its saved progress, so the next
                    // attempt cannot reuse those bytes.
                    GameActivity.Log.debug("Java CheckFile failed");
                    resumeAllowed = false;
                    currentFile.delete();
                    downloadedSize = 0;
                    writeDownloadedRecord(fileNames[currentIndex], downloadedSize);

                    notifyBuilder.setContentTitle(promptTexts[promptFailed]).setProgress(0, 0, false);
                    notifyBuilder.setContentText("");
                    updateNotification();
                    // Cancels the request and reloads totalSize for the same index, which was not
                    // advanced.
                    resetDownload(true);

                    GameActivity.Get().nativeReportError(errorMd5);
                }

                // Reached after both outcomes: after success this prepares the next file, after
                // failure the same file, and the tick starts it on its next run.
                if (currentIndex < urls.length) {
                    downloadedSize = 0;
                    totalSize = getFileSize(fileNames[currentIndex]);

                    needStartDownload = true;
                }
                // Cleared last, so the tick does not act on currentIndex or needStartDownload
                // while this thread is changing them.
                isChecking = false;
            }
        }).start();
    }

    // Linear search for the first entry named fileName; returns 0 when none matches or when the
    // JSON throws before a match, for example on an entry without PatchPak.
    private long getDownloadedSize(String fileName) {
        GameActivity.Log.debug("Java GetPatchInfoDownloadedSize: " + downloadingPatches.length() + " " + fileName);
        try {
            for (int i = 0; i < downloadingPatches.length(); ++i) {
                JSONObject obj = downloadingPatches.getJSONObject(i);
                if (fileName.equals(obj.getString("PatchPak"))) {
                    return obj.getLong("DownloadedSize");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // Same lookup as getDownloadedSize, returning the expected PakFileSize, or 0 when unmatched.
    private long getFileSize(String fileName) {
        GameActivity.Log.debug("Java GetPatchInfoFileSize: " + downloadingPatches.length() + " " + fileName);
        try {
            for (int i = 0; i < downloadingPatches.length(); ++i) {
                JSONObject obj = downloadingPatches.getJSONObject(i);
                if (fileName.equals(obj.getString("PatchPak"))) {
                    return obj.getLong("PakFileSize");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // Same lookup, returning the PatchHash string that checkFile compares with the computed MD5.
    private String getMd5(String fileName) {
        GameActivity.Log.debug("Java GetPatchInfoMD5: " + downloadingPatches.length() + " " + fileName);
        try {
            for (int i = 0; i < downloadingPatches.length(); ++i) {
                JSONObject obj = downloadingPatches.getJSONObject(i);
                if (fileName.equals(obj.getString("PatchPak"))) {
                    return obj.getString("PatchHash");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Loads the record file into downloadingPatches; a missing file or bad JSON is only logged,
    // leaving the previous array in place, which is empty after construction.
    private void readDownloadedRecord() {
        try {
            GameActivity.Log.debug("Java ReadDownloadedRecord: " + patchInfoPath);
            FileInputStream fIn = new FileInputStream(patchInfoPath);
            InputStreamReader isr = new InputStreamReader(fIn, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);
            String allString = "";
            String line;
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are joined without separators, which keeps valid JSON intact because
                    // line breaks there are only whitespace.
                    allString += line;
                }
            } finally {
                bufferedReader.close();
            }
            GameActivity.Log.debug("Java str: " + allString);
            JSONObject jsonObj = new JSONObject(allString);
            downloadingPatches = jsonObj.getJSONArray("DownloadingPatches");
        } catch (IOException e) {
            GameActivity.Log.debug("ReadDownloadedRecord IOException: " + e.toString());
        } catch (JSONException e) {
            GameActivity.Log.debug("ReadDownloadedRecord JSONException: " + e.toString());
        }
    }

    // Always cancels the active request and replaces the HttpDownloader; with resetTotal it also
    // zeroes progress and reloads totalSize for currentIndex, while pauses pass false to keep
    // downloadedSize as the resume point.
    private void resetDownload(boolean resetTotal) {
        GameActivity.Log.debug("Java ResetDownloadHttp");
        if (resetTotal) {
            downloadedSize = 0;
            totalSize = 0;
            if (currentIndex < urls.length) {
                totalSize = getFileSize(fileNames[currentIndex]);
            }
        }
        stopDownload();
        httpDownloader = new HttpDownloader();
    }

    // Rebuilds from notifyBuilder and reposts under notificationId; on API 28 and later a Service
    // context is also moved to the foreground with the same notification.
    private void updateNotification() {
        notification = notifyBuilder.build();
        notificationManager.notify(notificationId, notification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Service) {
            ((Service) context).startForeground(notificationId, notification);
        }
    }

    // cancelAll removes every notification the app posted through this manager, not only the
    // download one.
    public void cancelNotifications() {
        notificationManager.cancelAll();
    }

    // Strict greater-than, so exactly 1024 bytes prints as 1024B; 1536 gives 1.50KB and 5242880
    // gives 5.00MB, using the default locale's decimal mark.
    private String formatSize(long size) {
        if (size > 1024 * 1024 * 1024) {
            return String.format("%.2fGB", size / (1024 * 1024 * 1024.0));
        }
        if (size > 1024 * 1024) {
            return String.format("%.2fMB", size / (1024 * 1024.0));
        }
        if (size > 1024) {
            return String.format("%.2fKB", size / 1024.0);
        }
        return size + "B";
    }

    // Percent of the current file, truncated: 512 of 2048 bytes gives 25. With both sizes 0 the
    // double division is NaN, which the int cast turns into 0.
    private void updateProgress(String notifyTitle) {
        int progress = (int) ((double) downloadedSize / totalSize * 100);
        notifyBuilder.setProgress(100, progress, false);
        notifyBuilder.setContentTitle(notifyTitle);
        notifyBuilder.setContentText(formatSize(downloadedSize)
                + "/"
                + formatSize(totalSize)
                + "("
                + formatSize(speed) + "/S"
                + ")"
        );
        updateNotification();
    }

    // Saves progress and stops the request but keeps downloadedSize and totalSize. Clearing
    // isPaused and wasDisconnected makes the next connected tick run its start branch again, and
    // on a mobile network that means nativeReconnect rather than a direct restart.
    private void pauseDownload() {
        isPaused = false;
        wasDisconnected = false;
        speed = 0;
        if (currentIndex < urls.length) {
            updateProgress(promptTexts[promptPaused]);
            if (downloadedSize <= 0 && totalSize <= 0) {
                GameActivity.Log.debug("Java SetDownloadPaused: " + downloadedSize + " " + totalSize);
            }
            GameActivity.Get().nativeUpdateDownloadProcess(downloadedSize, totalSize, 0, elapsedSeconds, fileNames[currentIndex]);
            writeDownloadedRecord(fileNames[currentIndex], downloadedSize);
            resetDownload(false);
        }
    }

    // The reference is dropped after cancel and stop, so later calls skip the request.
    private void stopDownload() {
        GameActivity.Log.debug("Java StopDownloadHttp");
        speed = 0;
        if (downloadRequest != null) {
            downloadRequest.cancel(true);
            downloadRequest.stop();
            downloadRequest = null;
        }
    }

    // Updates DownloadedSize of the first entry named fileName in memory, then rewrites the whole
    // record with PatchedVersion taken from that entry's PatchVersion. The file is written only
    // when a matching entry has a PatchVersion above 0; the in-memory change of a match stays even
    // when nothing is written.
    private void writeDownloadedRecord(String fileName, long size) {
        try {
            GameActivity.Log.debug("Java WriteDownloadedRecord: " + fileName);
            Integer patchedVersion = -1;
            for (int i = 0; i < downloadingPatches.length(); ++i) {
                JSONObject obj = downloadingPatches.getJSONObject(i);
                if (fileName.equals(obj.getString("PatchPak"))) {
                    patchedVersion = obj.getInt("PatchVersion");
                    long fileSize = obj.getLong("PakFileSize");
                    obj.put("DownloadedSize", size);
                    GameActivity.Log.debug("Java DownloadedSize: " + size + " <= " + fileSize);
                    break;
                }
            }
            if (patchedVersion > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("PatchedVersion", patchedVersion);
                jsonObject.put("DownloadingPatches", downloadingPatches);
                String recordJson = jsonObject.toString();

                // Opening truncates the file, so each call replaces the whole record.
                FileOutputStream fOut = new FileOutputStream(patchInfoPath);
                OutputStreamWriter osw = new OutputStreamWriter(fOut);
                BufferedWriter bw = new BufferedWriter(osw);
                try {
                    bw.write(recordJson);
                } finally {
                    bw.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Resets all per-task state and arms the tick; the i-th URL must pair with the i-th file name.
    // Downloading itself begins on a later tick, not here.
    public void startTask(String patchInfoFilePath, String urlList, String downloadFolder, String pakFileList, String promptInfo, DownloadListener downloadListener) {
        GameActivity.Log.debug("DownloadNotifyUtil PatchInfoPath: " + patchInfoFilePath);
        GameActivity.Log.debug("DownloadNotifyUtil DownloadURL: " + urlList);
        GameActivity.Log.debug("DownloadNotifyUtil DownloadFolder: " + downloadFolder);
        GameActivity.Log.debug("DownloadNotifyUtil DownloadFile: " + pakFileList);
        GameActivity.Log.debug("DownloadNotifyUtil download_promptinfo: " + promptInfo);
        this.listener = downloadListener;
        currentIndex = 0;
        this.downloadFolder = downloadFolder;
        this.patchInfoPath = patchInfoFilePath;
        this.urls = urlList.split(" ");
        this.fileNames = pakFileList.split(" ");
        this.promptTexts = promptInfo.split(" ");
        this.downloadedSize = 0;
        this.totalSize = 0;
        this.speed = 0;
        this.isPaused = false;
        // True so the first connected tick schedules a download instead of calling
        // nativeReconnect.
        this.wasDisconnected = true;
        this.lastNetworkState = false;
        this.isDownloading = false;
        this.isChecking = false;

        resetDownload(true);

        // Counts must match; an empty string still splits into one empty element, so the length
        // check alone passes for it.
        if (!(this.urls.length > 0 && this.urls.length == this.fileNames.length)) {
            GameActivity.Log.debug("Java NotifyProgress Error: " + this.urls.length + " " + this.fileNames.length);
            return;
        }
        if (currentIndex >= urls.length) {
            return;
        }
        // Read only after the count check, so a rejected task leaves the previous record in
        // memory.
        readDownloadedRecord();

        if (this.tickRunnable == null) {
            this.tickRunnable = new Runnable() {
                @Override
                public void run() {
                    // While a check thread runs the tick skips all work but still reposts.
                    if (!isChecking) {
                        boolean currentNetworkState = NetworkUtils.hasConnectedNetwork(connectivityManager);
                        if (currentIndex < urls.length) {
                            GameActivity.Log.debug("Java Tick checking network state: " + currentNetworkState + " " + isDownloading);
                        }
                        if (currentNetworkState) {
                            Boolean currentMobileState = NetworkUtils.isMobileNetworkActive(connectivityManager);
                            // A switch between mobile and non-mobile while connected clears
                            // isPaused, so this tick handles the new connection.
                            if (isPaused && lastNetworkState != currentMobileState) {
                                isPaused = false;
                            }
                            lastNetworkState = currentMobileState;

                            if (!isPaused) {
                                // Once wasDisconnected is false, connecting on a mobile network
                                // stops the request and calls nativeReconnect instead of
                                // restarting; any other case schedules the current file with
                                // resume allowed.
                                if (!wasDisconnected && lastNetworkState) {
                                    GameActivity.Log.debug("Java nativeReconnect");
                                    isDownloading = false;
                                    resetDownload(false);
                                    GameActivity.Get().nativeReconnect();
                                } else {
                                    if (currentIndex < urls.length) {
                                        needStartDownload = true;
                                        resumeAllowed = true;
                                    }
                                }
                                wasDisconnected = false;
                                isPaused = true;
                            }

                            // While isDownloading is true, 10 s without a start, failure or
                            // progress callback counts as stalled, and the request is replaced and
                            // restarted with resume allowed.
                            if (isDownloading && currentIndex < urls.length && (new Date().getTime() - lastTimeMillis) > 10000) { // reset download on timeout
                                GameActivity.Log.debug("Java PrepareDownloading on timeout");
                                resetDownload(false);
                                needStartDownload = true;
                                resumeAllowed = true;
                            }

                            // Consumed here so each start request produces one startDownloading
                            // call, made on the handler thread.
                            if (needStartDownload) {
                                needStartDownload = false;
                                GameActivity.Log.debug("Java StartDownloading " + currentIndex + " " + urls.length);
                                if (currentIndex < urls.length) {
                                    startDownloading(urls[currentIndex], PatchDownloader.this.downloadFolder + fileNames[currentIndex], resumeAllowed);
                                }
                            }
                        } else {
                            // Only a disconnect after a handled connection pauses; pauseDownload
                            // clears isPaused, so later disconnected ticks do nothing more.
                            if (isPaused) {
                                GameActivity.Log.debug("Java Pause by disconnected");
                                pauseDownload();
                            }
                        }
                    }
                    // Reposted on every path, so the loop runs until removeCallbacks in a later
                    // startTask.
                    handler.postDelayed(tickRunnable, 2000);
                }
            };
        }
        // A later startTask, e.g. a retry, replaces the running tick chain rather than adding one.
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }

    // Creates the managers, builder and channel used by every later progress update and by the
    // tick's network checks, then posts the first notification; it has to run before startTask's
    // first tick.
    public void showNotification(final Context context, final String packageName, final String textTitle, final String textContent, final String promptInfo, final boolean shouldSound, final boolean shouldVibrate, final boolean shouldLights) {
        this.context = context;

        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyBuilder = new NotificationCompat.Builder(this.context);
        // Looks up a drawable named icon in the application's package; 0 means none was found, and
        // that case is only logged.
        int iconId = GameActivity.Get().getApplicationContext().getResources().getIdentifier("icon", "drawable", GameActivity.Get().getApplicationContext().getPackageName());
        if (iconId <= 0) {
            GameActivity.Log.debug("Java setSmallIcon failed: " + iconId);
        }
        try {
            notifyBuilder.setSmallIcon(iconId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Notification channels exist from API 26; this one has low importance with badge, lights,
        // vibration and sound off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            notifyBuilder.setChannelId(channelId);
        }

        notifyBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        notifyBuilder.setTicker(textTitle);
        notifyBuilder.setContentTitle(textContent);
        notifyBuilder.setContentText(promptInfo);
        notifyBuilder.setWhen(System.currentTimeMillis());
        notifyBuilder.setAutoCancel(true);
        notifyBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        // Requested effects are OR'ed into one mask, for example sound and lights give
        // DEFAULT_SOUND | DEFAULT_LIGHTS.
        int defaults = 0;
        if (shouldSound) {
            defaults = defaults | Notification.DEFAULT_SOUND;
        }
        if (shouldVibrate) {
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }
        if (shouldLights) {
            defaults = defaults | Notification.DEFAULT_LIGHTS;
        }
        notifyBuilder.setDefaults(defaults);

        notifyBuilder.setSound(null);

        // Uptime in milliseconds cast to int serves as the request code, so calls at different
        // moments get separate PendingIntents; FLAG_UPDATE_CURRENT refreshes the extras of a
        // matching one.
        int pendingIntentId = (int) SystemClock.uptimeMillis();
        Intent clickIntent = new Intent(context, DownloadClickReceiver.class);
        clickIntent.putExtra(DownloadService.EXTRA_PACKAGE, packageName);
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, pendingIntentId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notifyBuilder.setContentIntent(clickPendingIntent);

        updateNotification();
    }

    // True when urls is null, or when currentIndex is at least 1 and has reached urls.length; a
    // fresh instance with empty urls and index 0 reports false, and with three URLs only index 3
    // reports true.
    public boolean isDownloadFinished() {
        if (urls != null) {
            GameActivity.Log.debug("Java isDownloadFinished: " + currentIndex + " >= " + urls.length);
            return !(currentIndex <= 0 || currentIndex < urls.length);
        }
        return true;
    }

    // Starts one HTTP request for currentIndex, passing the record's expected size and saved byte
    // count; usePartialDownload comes from resumeAllowed. The callbacks below drive progress,
    // failure handling and checkFile.
    public void startDownloading(String downloadUrl, String filePath, Boolean usePartialDownload) {
        GameActivity.Log.debug("Java StartDownloading: " + downloadUrl + " " + usePartialDownload);
        isDownloading = true;
        isChecking = false;
        // A fresh timestamp gives the new request 10 s before the tick's stall timeout fires.
        lastTimeMillis = (new Date()).getTime();
        speed = 0;
        elapsedSeconds = 0;
        updateProgress(promptTexts[promptDownloading]);
        // The previous request is cancelled first, so only one request updates the counters.
        stopDownload();
        if (currentIndex >= urls.length) {
            return;
        }
        downloadRequest = httpDownloader.download(downloadUrl, filePath, usePartialDownload, getFileSize(fileNames[currentIndex]), getDownloadedSize(fileNames[currentIndex]), new FileDownloadCallback<File>() {
            @Override
            public void onSuccess(File file) {
                GameActivity.Log.debug("Java Download onSuccess: " + file);
                super.onSuccess(file);
                // Verification starts only when onLoading has brought downloadedSize to the
                // record's size; otherwise nothing runs here, isDownloading stays true and the
                // tick's timeout restarts the download.
                if (currentIndex < urls.length && downloadedSize >= getFileSize(fileNames[currentIndex])) {
                    checkFile(file);
                }
            }

            @Override
            public void onFailure(Throwable e, int code, String strMsg) {
                GameActivity.Log.debug("Java Download onFailure: " + strMsg);
                super.onFailure(e, code, strMsg);
                // Keeping isDownloading true with a fresh timestamp makes the tick retry about 10
                // s after the failure.
                isDownloading = true;
                lastTimeMillis = (new Date()).getTime();
                if (currentIndex < urls.length) {
                    File currentFile = new File(downloadFolder + fileNames[currentIndex]);
                    if (currentFile.exists() && currentFile.isFile()) {
                        long currentDownloadedSize = getDownloadedSize(fileNames[currentIndex]);
                        long currentFileSize = getFileSize(fileNames[currentIndex]);
                        // Example: the record says 1000 of 1000 and the file is 1000 bytes, so the
                        // file goes straight to checkFile instead of waiting for a retry.
                        if (currentDownloadedSize == currentFileSize && currentFile.length() == (currentFileSize)) { // file already complete, verify it
                            downloadedSize = currentFileSize;
                            totalSize = downloadedSize;
                            checkFile(currentFile);
                        } else if (currentFile.length() > currentFileSize) { // Notify download anomal
                            currentFile.delete();
                            downloadedSize = 0;
                            writeDownloadedRecord(fileNames[currentIndex], downloadedSize);

                            GameActivity.Get().nativeReportError(errorDownloadAnomaly);
                        }
                    }
                }
                // The listener hears of every failure, including ones handled above.
                listener.onFailure(e, code, strMsg);
                // On a full disk the pause keeps progress, then isDownloading false stops timeout
                // retries and isPaused true keeps the connected tick from restarting until the
                // network drops or changes type.
                if ((e instanceof IOException) && HttpDownloader.STORAGE_FULL.equals(strMsg)) {
                    GameActivity.Log.debug("Java storage space is full");
                    pauseDownload();
                    isDownloading = false;
                    isPaused = true;
                    GameActivity.Get().nativeReportStorage();
                    GameActivity.Get().nativeReportError(errorSpaceNotEnough);
                }
            }

            @Override
            public void onLoading(long contentLength, long downloadedBytes) {
                super.onLoading(contentLength, downloadedBytes);
                // Callbacks without a positive length carry no usable progress and are dropped.
                if (contentLength <= 0) {
                    return;
                }
                isDownloading = true;
                // A byte count below the stored progress, or a callback after the last file, ends
                // the request.
                if (downloadedBytes < downloadedSize || currentIndex >= urls.length) {
                    stopDownload();
                    return;
                }
                long currentTimeMillis = (new Date()).getTime();
                elapsedSeconds += 0.001 * (currentTimeMillis - lastTimeMillis);
                // Bytes since the last callback over the elapsed time: 262144 more bytes after 500
                // ms gives 524288 B/s, shown as 512.00KB/S; a 0 ms interval gives 0.
                speed = currentTimeMillis - lastTimeMillis > 0 ? ((downloadedBytes - downloadedSize) * 1000 / (currentTimeMillis - lastTimeMillis)) : 0;
                lastTimeMillis = currentTimeMillis;

                downloadedSize = downloadedBytes;
                totalSize = contentLength;

                if (currentIndex < urls.length) {
                    // The record's size replaces the server's length, so the notification and
                    // checkFile use the same figure.
                    totalSize = getFileSize(fileNames[currentIndex]);
                    // Bytes past the expected size are clamped and reported, which keeps the
                    // percent at most 100.
                    if (downloadedSize > totalSize) {
                        GameActivity.Log.debug("Java onLoading: " + downloadedSize + " > " + totalSize);
                        downloadedSize = totalSize;
                        GameActivity.Get().nativeReportError(errorRepeatDownload);
                    }
                    updateProgress(promptTexts[promptDownloading]);
                    if (downloadedSize <= 0 && totalSize <= 0) {
                        GameActivity.Log.debug("Java StartDownloading onLoading: " + downloadedSize + " " + totalSize + " " + speed);
                    }
                    GameActivity.Get().nativeUpdateDownloadProcess(downloadedSize, totalSize, (int) speed, elapsedSeconds, fileNames[currentIndex]);
                    // Saved on every callback, so a later task reads this count back through
                    // getDownloadedSize.
                    writeDownloadedRecord(fileNames[currentIndex], downloadedSize);
                }
            }
        });
    }

    // Receives the final success, with a null file, once all files pass checkFile, and every
    // download failure as it happens.
    public interface DownloadListener {
        void onSuccess(File file);

        void onFailure(Throwable throwable, int errorNo, String errorInfo);
    }
}
