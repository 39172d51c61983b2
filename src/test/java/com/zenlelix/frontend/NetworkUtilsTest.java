/*
 * Robolectric tests of NetworkUtils against a shadowed ConnectivityManager. Each test edits the
 * shadow to decide which network infos the manager reports, then checks what the utility methods
 * answer. The checks cover the active network's type, the active network's availability, and a
 * scan over all networks for a connected one.
 */
package com.zenlelix.frontend;

import static android.net.ConnectivityManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * All three fields come from the same application context; the tests change the manager's
     * answers only through this shadow.
     */
    private final ShadowConnectivityManager scm = shadowOf(cm);

    /**
     * Subtype is always 0. The detailed state follows connected, while available is set on its
     * own, so tests can vary the two separately.
     */
    private static NetworkInfo info(int type, boolean available, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                type, 0, available, connected);
    }

    /** The two active-type checks look only at the active network's type, connected or not. */
    @Test
    public void activeTypeChecks() {
        int[] types = {TYPE_MOBILE, TYPE_WIMAX, TYPE_WIFI, TYPE_ETHERNET, TYPE_BLUETOOTH, TYPE_VPN};
        // One character per entry of types: M expects the mobile check true, W the Wi-Fi check
        // true, and - both false. For example, TYPE_WIMAX at index 1 expects M and TYPE_VPN at
        // index 5 expects -.
        String expected = "MMWWW-";
        for (int i = 0; i < types.length; i++) {
            // Every info here is available but not connected, so passing shows the type checks
            // ignore connection state.
            scm.setActiveNetworkInfo(info(types[i], true, false));
            boolean mobile = NetworkUtils.isMobileNetworkActive(cm);
            boolean wifi = NetworkUtils.isWifiNetworkActive(cm);
            assertEquals("type " + types[i], expected.charAt(i), mobile ? 'M' : wifi ? 'W' : '-');
            // The ternary above reports M whenever mobile is true, so this separate check is what
            // catches a type both methods claim.
            assertFalse(mobile && wifi);
        }
        scm.setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isMobileNetworkActive(cm));
        assertFalse(NetworkUtils.isWifiNetworkActive(cm));
        // A null manager must give false rather than throw.
        assertFalse(NetworkUtils.isMobileNetworkActive(null));
        assertFalse(NetworkUtils.isWifiNetworkActive(null));
    }

    /** isActiveNetworkAvailable reads only the active network's availability. */
    @Test
    public void activeNetworkAvailable() {
        scm.setActiveNetworkInfo(info(TYPE_WIFI, true, false));
        assertTrue(NetworkUtils.isActiveNetworkAvailable(ctx));
        // Connected but not available, so a false answer shows connection state plays no part.
        scm.setActiveNetworkInfo(info(TYPE_MOBILE, false, true));
        assertFalse(NetworkUtils.isActiveNetworkAvailable(ctx));
        scm.setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isActiveNetworkAvailable(ctx));
    }

    /** isNetworkConnected scans every network: only a CONNECTED one of the five listed types counts. */
    @Test
    public void anyConnectedNetwork() {
        assertTrue(NetworkUtils.isNetworkConnected(ctx)); // Robolectric default: mobile connected
        scm.setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkConnected(ctx));
        // A connected VPN and a disconnected Wi-Fi must both be ignored, so the scan still finds
        // nothing.
        scm.setNetworkInfo(TYPE_VPN, info(TYPE_VPN, true, true));
        scm.setNetworkInfo(TYPE_WIFI, info(TYPE_WIFI, true, false));
        assertFalse(NetworkUtils.isNetworkConnected(ctx));
        scm.setNetworkInfo(TYPE_ETHERNET, info(TYPE_ETHERNET, true, true)); // not the active one
        assertTrue(NetworkUtils.isNetworkConnected(ctx));
        // hasConnectedNetwork must answer false for a null argument rather than throw.
        assertFalse(NetworkUtils.hasConnectedNetwork(null));
    }
}
