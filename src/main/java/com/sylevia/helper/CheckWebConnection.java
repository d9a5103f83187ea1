/*
 * Reports whether the device's active network is connected, using ConnectivityManager. The class
 * keeps one shared instance for getInstance, but its public constructor also allows separate ones.
 */
package com.sylevia.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络连接
 */
public class CheckWebConnection {

	private static CheckWebConnection instance = null;

	private Context context;

	public CheckWebConnection(Context context) {
		this.context = context;
	}

	public static CheckWebConnection getInstance(Context context) {
		if (instance == null) {
			instance = new CheckWebConnection(context);
		}
		// The context is replaced on every call, so the shared instance always uses the latest
		// caller's context.
		instance.context = context;
		return instance;
	}

	/** true when the active network is connected */
	public boolean checkConnection() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			// With no ConnectivityManager, the check reports no connection rather than failing.
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
