// Local stand-in for the Tencent Weibo SDK's HTTP client (com.tencent.weibo.utils.QHttpClient),
// not the real SDK. Here it only names the news server's base address and tracks whether the
// shared client was shut down.
package com.tencent.weibo.utils;

import android.content.Context;

public class QHttpClient {

	/** The system property holding the news server's base address. */
	public static final String SERVER_PROPERTY = "xpaper.server";

	private boolean closed;

	/**
	 * The news server's base address, without the trailing slash. It needs no context (StaticUrl
	 * calls it with a null one while loading): it reads the "xpaper.server" system property.
	 */
	public static String getServerUrl(Context context) {
		return System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8080");
	}

	public void shutdownConnection() {
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}
}
