/*
 * Answers connectivity questions from the active network reported by ConnectivityManager; both
 * checks return false when there is no active network.
 */
package com.nortetia.flyme.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	@SuppressWarnings("deprecation")
	private static NetworkInfo getActiveNetworkInfo(Context context){
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}
	
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo( context);
		// Only the type of the active network is compared, not whether it is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo( context);
		// isAvailable reports whether a connection is possible, not whether one is established.
		return info != null ? info.isAvailable() : false;
	}
}
