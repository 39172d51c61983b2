// Stand-in for the support library's notification compat builder; hands on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {
    public static final int PRIORITY_MAX = 2;

    public static class Builder {
        private final Notification.Builder b;

        public Builder(Context context) {
            b = new Notification.Builder(context);
        }

        public Builder setContentIntent(PendingIntent intent) {
            b.setContentIntent(intent);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            b.setContentText(text);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            b.setContentTitle(title);
            return this;
        }

        public Builder setDefaults(int defaults) {
            b.setDefaults(defaults);
            return this;
        }

        public Builder setPriority(int priority) {
            b.setPriority(priority);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            b.setSmallIcon(icon);
            return this;
        }

        public Notification build() {
            return b.build();
        }

        public Builder setSound(Uri sound) {
            b.setSound(sound);
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            b.setTicker(ticker);
            return this;
        }

        public Builder setVisibility(int visibility) {
            b.setVisibility(visibility);
            return this;
        }

        public Builder setWhen(long when) {
            b.setWhen(when);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            b.setAutoCancel(autoCancel);
            return this;
        }

        /**
         * Passes the id straight to Notification.Builder.setChannelId, which exists only from API
         * 26. The support library's builder keeps the id and applies it only on devices that have
         * channels.
         */
        public Builder setChannelId(String channelId) {
            b.setChannelId(channelId);
            return this;
        }

        public Builder setProgress(int max, int progress, boolean indeterminate) {
            b.setProgress(max, progress, indeterminate);
            return this;
        }
    }
}
