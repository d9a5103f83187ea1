/*
 * Static helpers for facts about the device: screen metrics and diagonal size, OS name and
 * version, the first non-loopback IPv4 address, and the clock. checkOS also relaxes StrictMode for
 * the calling thread.
 */
package com.sylevia.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 获取本机的一些信息
 */
public class GetHostMessage {

	/** 允许在主线程访问网络（2.3以上的StrictMode） */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void checkOS() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// permitAll drops every thread-policy check for the thread that calls this, not just
			// the network ones.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.permitAll().build());
		}
	}

	/** 屏幕的像素信息 */
	public static DisplayMetrics getHostPixels(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills the passed object in place with the default display's values.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/** 屏幕尺寸（对角线，英寸） */
	public static double getScreenSize(Activity activity) {
		DisplayMetrics dm = getHostPixels(activity);
		// Inches are pixels divided by dpi on each axis. For example, 720×1280 at 320 dpi gives
		// 2.25 and 4, so the diagonal is √21.06 ≈ 4.59.
		double x = dm.widthPixels / dm.xdpi;
		double y = dm.heightPixels / dm.ydpi;
		return Math.sqrt(x * x + y * y);
	}

	/** 手机系统名称 */
	public static String getPhoneOsName() {
		return "Android";
	}

	/** 系统版本号 */
	public static String getOsVersionCode() {
		return Build.VERSION.RELEASE;
	}

	/** 本机IP地址，取不到时为空串 */
	public static String getHostIp() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			// The scan returns the first IPv4 address that is not loopback, across interfaces in
			// the order they are listed; IPv6 addresses are skipped.
			while (en != null && en.hasMoreElements()) {
				Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 系统当前时间（毫秒） */
	public static long getOsTime() {
		return System.currentTimeMillis();
	}
}
