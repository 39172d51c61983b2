/*
 * Shows toasts, and one non-cancellable progress dialog at a time, from any thread by running the
 * work on the main looper. showLoading first closes any current indicator, then shows a new one
 * and schedules dismissTask after the timeout. Both dismiss and the timeout run dismissNow, which
 * cancels the pending timeout and closes the stored dialog. The loading field is read and written
 * only inside tasks run on the main thread.
 */
package com.xd.intl.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.TDSLogger;

/** Short toasts and one loading indicator at a time; every call runs on the main thread. */
public class TDSToastManager {
    /**
     * Ten seconds in milliseconds, used by the one-argument showLoading.
     */
    private static final int DEFAULT_TIMEOUT = 10 * 1000;
    private static final TDSToastManager INSTANCE = new TDSToastManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable, so removeCallbacks can find and cancel a pending timeout by
     * identity.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissNow();
        }
    };
    private Dialog loading;

    public static TDSToastManager instance() {
        return INSTANCE;
    }

    public void showShortMessage(final Context context, final String message) {
        // A null context or empty text returns before anything is posted.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLoading(Activity activity) {
        showLoading(activity, DEFAULT_TIMEOUT);
    }

    /** Shows the loading indicator over the activity; it closes itself after timeoutMillis. */
    public void showLoading(final Activity activity, final int timeoutMillis) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Clears the previous dialog and its timeout first, so at most one indicator shows
                // and an old timeout cannot close the new one.
                dismissNow();
                if (ActivityUtils.isActivityNotAlive(activity)) {
                    return;
                }
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(new ProgressBar(activity));
                dialog.setCancelable(false);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                try {
                    dialog.show();
                    // The dialog is stored and timed only after show succeeds. If show throws,
                    // nothing is kept and no timeout is scheduled.
                    loading = dialog;
                    handler.postDelayed(dismissTask, timeoutMillis);
                } catch (Exception e) {
                    TDSLogger.e("showLoading error: " + e.getMessage());
                }
            }
        });
    }

    public void dismiss() {
        runOnMain(dismissTask);
    }

    private void dismissNow() {
        // With no dialog stored, this only cancels the timeout.
        handler.removeCallbacks(dismissTask);
        if (loading != null) {
            try {
                loading.dismiss();
            } catch (Exception e) {
                TDSLogger.e("dismiss loading error: " + e.getMessage());
            }
            loading = null;
        }
    }

    private void runOnMain(Runnable task) {
        // On the main thread the task runs at once. From any other thread it is queued, so the
        // call returns before the UI changes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
