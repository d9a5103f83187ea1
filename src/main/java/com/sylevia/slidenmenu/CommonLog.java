/*
 * Wraps Log.d, Log.i and Log.e under one tag. Each call is dropped when BuildConfig.DEBUG is
 * false; otherwise the caller's class, method and line, taken from a fresh stack trace, are put
 * before the message.
 */
package com.sylevia.slidenmenu;

import android.util.Log;

import com.sylevia.android_xpaper.BuildConfig;

/**
 * 调试日志：写入android.util.Log，消息前加上调用者的类名、方法名和行号；非调试版不输出
 */
public class CommonLog {
	private String tag;

	public CommonLog(String tag) {
		this.tag = tag;
	}

	public void d(String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, buildMessage(msg));
	}

	public void i(String msg) {
		if (BuildConfig.DEBUG)
			Log.i(tag, buildMessage(msg));
	}

	public void e(String msg) {
		if (BuildConfig.DEBUG)
			Log.e(tag, buildMessage(msg));
	}

	// [0] 是本方法，[1] 是 d/i/e，[2] 是调用者
	private String buildMessage(String msg) {
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		return caller.getClassName() + "." + caller.getMethodName() + "("
				+ caller.getLineNumber() + "): " + msg;
	}
}
