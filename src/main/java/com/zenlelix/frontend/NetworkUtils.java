/*
 * Static helpers that answer whether the device has a usable network, using the NetworkInfo API.
 * The mobile and Wi-Fi checks look only at the type of the active network. hasConnectedNetwork
 * instead scans every network for one that is connected and of a listed type. Each method returns
 * false when the manager or the network info it reads is null.
 */
package com.zenlelix.frontend;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean isMobileNetworkActive(ConnectivityManager connectivityManager) {
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {

				// WiMAX counts as mobile here, while hasConnectedNetwork accepts it alongside all
				// the other listed types.
				if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
					|| networkInfo.getType() == ConnectivityManager.TYPE_WIMAX ) {

					return true;
				}
			}
		}

		return false;
	}

	public static boolean isWifiNetworkActive(ConnectivityManager connectivityManager) {
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {

				// Ethernet and Bluetooth are grouped with Wi-Fi, so any of these three active
				// types returns true.
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
					|| networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET
					|| networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) {

					return true;
				}
			}
		}

		return false;
	}

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return hasConnectedNetwork(connectivityManager);
    }

	/**
	 * Unlike isNetworkConnected, this checks only the active network and asks whether it is
	 * available, not whether it is connected.
	 */
	public static boolean isActiveNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager != null) {
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			if(null != activeNetwork) {
				return activeNetwork.isAvailable();
			}
		}
		return false;
	}

	public static boolean hasConnectedNetwork(ConnectivityManager connectivityManager) {
		if (connectivityManager != null) {
			NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
			if (networkInfos != null) {

				// Returns on the first network that is CONNECTED and of one of the five listed
				// types; a connected network of any other type is skipped.
				for (int ii = 0; ii < networkInfos.length; ii++) {
					if (networkInfos[ii].getState() == NetworkInfo.State.CONNECTED) {
						if (networkInfos[ii].getType() == ConnectivityManager.TYPE_WIFI
							|| networkInfos[ii].getType() == ConnectivityManager.TYPE_WIMAX
							|| networkInfos[ii].getType() == ConnectivityManager.TYPE_ETHERNET
							|| networkInfos[ii].getType() == ConnectivityManager.TYPE_MOBILE
							|| networkInfos[ii].getType() == ConnectivityManager.TYPE_BLUETOOTH) {

							return true;
						}
					}
				}
			}
		}

		return false;
	}

}
