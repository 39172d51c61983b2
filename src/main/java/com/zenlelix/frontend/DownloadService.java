/*
 * An Android service that starts a patch download from the extras of each start intent and reports
 * whether that download has finished. onCreate builds one PatchDownloader that all start commands
 * share. onStartCommand passes the intent to startDownload, which reads the EXTRA_ keys, shows a
 * notification and starts a task whose listener only logs the outcome. LocalBinder gives bound
 * clients the service instance directly, so they can call startDownload or isDownloadFinished
 * themselves.
 */
package com.zenlelix.frontend;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.epicgames.ue4.GameActivity;

import java.io.File;

public class DownloadService extends Service{
    /**
     * Intent extra keys; senders must use these exact names, or startDownload reads null for the
     * matching value.
     */
    public  static  final String EXTRA_PACKAGE = "download_package";
    public  static  final String EXTRA_PATCH_INFO = "download_patchinfo";
    public  static  final String EXTRA_URL = "download_url";
    public  static  final String EXTRA_FOLDER = "download_folder";
    public  static  final String EXTRA_FILE = "download_file";
    public  static  final String EXTRA_PROMPT_INFO = "download_promptinfo";
    public  static  final String EXTRA_FINISHED = "download_finished";

    private  final IBinder binder = new LocalBinder();
    private PatchDownloader downloader = null;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // Created once per service instance, and every later start command reuses this downloader.
        downloader = new PatchDownloader(7);
    }

    @Override
    public void onDestroy()
    {
        GameActivity.Log.debug("DownloadService onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        GameActivity.Log.debug("DownloadService onStartCommand: " + startId);
        startDownload(intent);
        // Returns the base class's start mode, so restart behaviour after the process is killed
        // follows the Service default.
        return super.onStartCommand(intent,flags,startId);
    }

    public class LocalBinder extends Binder{
        public DownloadService getService(){
            return DownloadService.this;
        }
    }
    /**
     * A null intent is ignored. Missing extras come through as null strings and are passed on to
     * the downloader unchanged.
     */
    public void startDownload(Intent intent){
        if (intent != null){
            String package_name = intent.getStringExtra(EXTRA_PACKAGE);
            String patch_info = intent.getStringExtra(EXTRA_PATCH_INFO);
            String url = intent.getStringExtra(EXTRA_URL);
            String folder = intent.getStringExtra(EXTRA_FOLDER);
            String file = intent.getStringExtra(EXTRA_FILE);
            String prompt_info = intent.getStringExtra(EXTRA_PROMPT_INFO);

            GameActivity.Log.debug("DownloadService download_package: " + package_name);
            GameActivity.Log.debug("DownloadService download_patchInfo: " + patch_info);
            GameActivity.Log.debug("DownloadService download_url: " + url);
            GameActivity.Log.debug("DownloadService download_folder: " + folder);
            GameActivity.Log.debug("DownloadService download_file: " + file);
            GameActivity.Log.debug("DownloadService download_promptinfo: " + prompt_info);
            downloader.showNotification(this, package_name, "TorchlightHotUpdate", "Downloading...", "Downloading...",false,false,false);
            // The listener only logs, so neither success nor failure stops the service or updates
            // the notification from here.
            downloader.startTask(patch_info, url, folder, file, prompt_info, new PatchDownloader.DownloadListener() {
                @Override
                public void onSuccess(final File downloadedfile){
                    GameActivity.Log.debug("DownloadService Finished");
                }
                @Override
                public void onFailure(Throwable t, int code, String errorInfo){
                    GameActivity.Log.debug("DownloadService Failed: " + code + " " + errorInfo);
                }
            });
            GameActivity.Log.debug("DownloadService StartDownload currentNotify.NotifyProgress");
        }
    }

    /**
     * Treats a missing downloader as finished, so callers asking before onCreate has run get true.
     */
    public boolean isDownloadFinished() {
        if (downloader != null) {
            return downloader.isDownloadFinished();
        }
        return true;
    }
}
