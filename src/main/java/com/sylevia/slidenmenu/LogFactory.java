/*
 * Each call returns a new CommonLog that uses the shared tag.
 */
package com.sylevia.slidenmenu;

/**
 * 取得日志对象：全应用共用一个标签
 */
public class LogFactory {
	private static final String TAG = "xpaper";

	public static CommonLog createLog() {
		return new CommonLog(TAG);
	}
}
