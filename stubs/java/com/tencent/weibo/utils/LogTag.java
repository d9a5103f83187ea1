// Local stand-in for the Tencent Weibo SDK's logging helper (com.tencent.weibo.utils.LogTag),
// not the real SDK: it writes through android.util.Log.
package com.tencent.weibo.utils;

import android.util.Log;

public class LogTag {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
