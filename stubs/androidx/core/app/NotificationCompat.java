// Stand-in for the support library's notification compat builder (shortened names as called); hands on to android.app.Notification.Builder.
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

        /** setContentIntent */
        public Builder E(PendingIntent intent) {
            b.setContentIntent(intent);
            return this;
        }

        /** setContentText */
        public Builder F(CharSequence text) {
            b.setContentText(text);
            return this;
        }

        /** setContentTitle */
        public Builder G(CharSequence title) {
            b.setContentTitle(title);
            return this;
        }

        /** setDefaults */
        public Builder K(int defaults) {
            b.setDefaults(defaults);
            return this;
        }

        /** setPriority */
        public Builder Z(int priority) {
            b.setPriority(priority);
            return this;
        }

        /** setSmallIcon */
        public Builder f0(int icon) {
            b.setSmallIcon(icon);
            return this;
        }

        /** build */
        public Notification g() {
            return b.build();
        }

        /** setSound */
        public Builder i0(Uri sound) {
            b.setSound(sound);
            return this;
        }

        /** setTicker */
        public Builder m0(CharSequence ticker) {
            b.setTicker(ticker);
            return this;
        }

        /** setVisibility */
        public Builder r0(int visibility) {
            b.setVisibility(visibility);
            return this;
        }

        /** setWhen */
        public Builder s0(long when) {
            b.setWhen(when);
            return this;
        }

        /** setAutoCancel */
        public Builder u(boolean autoCancel) {
            b.setAutoCancel(autoCancel);
            return this;
        }

        /** setChannelId */
        public Builder y(String channelId) {
            b.setChannelId(channelId);
            return this;
        }

        public Builder setProgress(int max, int progress, boolean indeterminate) {
            b.setProgress(max, progress, indeterminate);
            return this;
        }
    }
}
