/*
 * Handles a broadcast that carries a package name. It brings that package's launch activity to the
 * front, then stops DownloadService if the game reports the download as finished.
 */
package com.zenlelix.frontend;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.epicgames.ue4.GameActivity;

public class DownloadClickReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        String package_name = intent.getStringExtra(DownloadService.EXTRA_PACKAGE);
        // Defaults to finished when no GameActivity instance exists, so in that case the service
        // is still stopped.
        boolean is_download_finished = true;
        if (GameActivity.Get() != null) {
            is_download_finished = GameActivity.Get().isDownloadFinished();
        }


        GameActivity.Log.debug("DownloadClickReceiver Click me : " + package_name + " " + is_download_finished);

        Intent intent_launch = context.getPackageManager().getLaunchIntentForPackage(package_name);
        // A null launch intent only skips the launch, and the stop logic below still runs.
        if (null != intent_launch) {
            intent_launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent_launch);
        }

        if (is_download_finished) {
            GameActivity.Log.debug("Click me for stopService");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Service) {
                ((Service) context).stopForeground(true);
            }
            // On API 28 and later, stopForeground is called first, but only when the receiving
            // context is itself a Service.
            context.stopService(new Intent(context.getApplicationContext(), DownloadService.class));
        }
    }
}
