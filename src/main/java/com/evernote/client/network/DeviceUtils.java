package com.evernote.client.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.Locale;

/**
 * A set of utility methods to glean information about and interact with the
 * device.
 *
 */
public final class DeviceUtils {

	/**
	 * Determines whether or not the device is currently offline. This checks
	 * for network status.
	 *
	 * @param context The context against which to determine the status.
	 * @return true if the device is offline, false otherwise.
	 */
	public static boolean isOffline(Context context) {
		ConnectivityManager cm = null;
		NetworkInfo ni = null;
		try {
			cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			ni = cm.getActiveNetworkInfo();
		} catch (Exception ex) {
			Log.e("GeneralUtils", ex.toString());
		}
		// Any failure while querying connectivity leaves ni null, so it counts as offline.
		return ni == null || !ni.isConnected();
	}

	/**
	 * Determines whether airplane mode is switched on.
	 *
	 */
	public static boolean isAirplaneModeOn(final Context context) {
		// A missing setting reads as 0, so airplane mode is reported off.
		int status = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0);
		return status != 0;
	}

	/**
	 * Constructs a user-agent string from the product/client name and the
	 * client's version number (not user-facing), along with Android-specific
	 * information based on Build data.
	 *
	 * @return an HTTP user-agent string
	 */
	public static final String buildUserAgent(String productName, String version) {
		StringBuilder agent = new StringBuilder();
		agent.append(productName);
		agent.append(" ");
		agent.append("Android/");
		agent.append(version);
		agent.append(" (");
		Locale locale = Locale.getDefault();
		if (locale != null) {
			agent.append(locale.toString());
			agent.append("); ");
		} else {
			agent.append(Locale.US);
			agent.append(");");
		}
		agent.append("Android/");
		agent.append(Build.VERSION.RELEASE);
		agent.append("; ");
		agent.append(Build.MODEL);
		agent.append("/");
		agent.append(Build.VERSION.SDK);
		agent.append(";");
		return agent.toString();
	}
}
