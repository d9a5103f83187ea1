package com.sylevia.updateapp;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 当前应用的版本信息
 */
public class CurrentVersion {

	/** 版本名（versionName） */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}

	/** 应用名 */
	public static String getAppName(Context context) {
		return context.getApplicationInfo()
				.loadLabel(context.getPackageManager()).toString();
	}
}
