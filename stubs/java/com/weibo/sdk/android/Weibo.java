// Local stand-in for the Sina Weibo SDK's entry point (com.weibo.sdk.android.Weibo), not the real
// SDK and no real sign-in: authorize() at once hands the listener a fresh access token valid for a
// day.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Weibo {

	/** How long a token given by authorize() lasts, in seconds. */
	static final long EXPIRES_IN = 24L * 60 * 60;

	private static Weibo instance;

	private String appKey;
	private String redirectUrl;

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}

	/** Calls back on the calling thread, as the sign-in dialog would on the UI thread. */
	public void authorize(Context context, WeiboAuthListener listener) {
		if (appKey == null || appKey.length() == 0) {
			listener.onError(new WeiboDialogError("no app key"));
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", "2." + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		values.putString("redirect_uri", redirectUrl);
		listener.onComplete(values);
	}
}
