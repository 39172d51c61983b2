// Stand-in for the game engine's activity: logs the native callbacks and keeps the values a reader looks at.
package com.epicgames.ue4;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.zenlelix.frontend.DownloadService;

public class GameActivity extends Activity {
    private static volatile GameActivity instance;

    public volatile long lastDownloaded;
    public volatile String lastFileName;
    public volatile String lastError;
    public volatile int storageReportCount;

    private DownloadService downloadService;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof DownloadService.LocalBinder) {
                downloadService = ((DownloadService.LocalBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    public static GameActivity Get() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        bindService(new Intent(this, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        downloadService = null;
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** True while no download service is bound, as DownloadService itself answers before it has a downloader. */
    public boolean isDownloadFinished() {
        DownloadService service = downloadService;
        return service == null || service.isDownloadFinished();
    }

    public void nativeUpdateDownloadProcess(long downloaded, long total, int speed, float elapsedSeconds, String fileName) {
        Log.debug("nativeUpdateDownloadProcess: " + downloaded + "/" + total + " " + speed + "B/s " + elapsedSeconds + "s " + fileName);
        lastDownloaded = downloaded;
        lastFileName = fileName;
    }

    public void nativeReportError(String error) {
        Log.debug("nativeReportError: " + error);
        lastError = error;
    }

    public void nativeReconnect() {
        Log.debug("nativeReconnect");
    }

    public void nativeReportStorage() {
        Log.debug("nativeReportStorage");
        storageReportCount++;
    }

    public static class Log {
        public static void debug(String msg) {
            android.util.Log.d("UE4", msg);
        }
    }
}
