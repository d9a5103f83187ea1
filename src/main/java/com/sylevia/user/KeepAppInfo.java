/*
 * Reads and writes app settings in one SharedPreferences file: the saved user name and password,
 * the web view font size, night mode, wifi-only images, two recommendation switches, and whether a
 * newer version was found. Each method opens the file anew. Each setter writes one key with
 * commit, which writes at once instead of in the background. Getters return fixed defaults for
 * absent keys, so they work before any setter has run.
 */
package com.sylevia.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置用户登录所需信息（已登录过）
 */
public class KeepAppInfo {
	/**
	 * Every method shares this one file, so the keys below must stay distinct.
	 */
	private static final String PREFERENCES_NAME = "app_info_msg_log";

	/**
	 * Stores the name and password exactly as given; user must not be null.
	 */
	public static void keepMsgPushLog(Context context, User user) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userName", user.getUserName());
		editor.putString("userPass", user.getUserPass());
		editor.commit();
	}

	/**
	 * Removes every key in the file, including the display settings and the update flag, not just
	 * the login.
	 */
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Never returns null. Missing values come back as empty strings, so callers test for an empty
	 * name.
	 */
	public static User readMsgPushLog(Context context) {
		User user = new User();
		// 获取存储文件
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		user.setUserName(pref.getString("userName",""));
		user.setUserPass(pref.getString("userPass",""));
		return user;
	}
	
	public static int getWebViewFontSize(Context context){
		SharedPreferences pref = context.getSharedPreferences(
			PREFERENCES_NAME, Context.MODE_APPEND);
		// Gives 3 when no size has been stored yet.
		int fontSize = pref.getInt("webViewFontSize", 3);
		return fontSize;
	}
	
	public static void setWebViewFontSize(Context context,int fontSize){
		SharedPreferences pref = context.getSharedPreferences(
			PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("webViewFontSize", fontSize);
		editor.commit();
	}
	
	/**
	 * Writes only this key and leaves the other settings in the file unchanged.
	 */
	public static void setNightMode(Context context,boolean isNightMode){
		SharedPreferences pref = context.getSharedPreferences(
			PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isNightMode", isNightMode);
		editor.commit();
	}
	
	public static boolean getNightMode(Context context){
		SharedPreferences pref = context.getSharedPreferences(
			PREFERENCES_NAME, Context.MODE_APPEND);
		// False until setNightMode has stored a value.
		boolean isNightMode = pref.getBoolean("isNightMode", false);
		return isNightMode;
	}
	
	public static void setOnlyWifiLoadImg(Context context,boolean isOnlyWifiLoadImg){
		SharedPreferences pref = context.getSharedPreferences(
			PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("is_only_wifi_load_img", isOnlyWifiLoadImg);
		editor.commit();
	}

	public static boolean getOnlyWifiLoadImg(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		// False until setOnlyWifiLoadImg has stored a value.
		boolean isOnlyWifiLoadImg = pref.getBoolean("is_only_wifi_load_img", false);
		return isOnlyWifiLoadImg;
	}

	public static void setNewsRecommend(Context context,
			boolean news_recommend) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("is_news_recommend", news_recommend);
		editor.commit();
	}

	public static boolean getNewsRecommend(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		// False until setNewsRecommend has stored a value.
		boolean isNewsRecommend = pref.getBoolean("is_news_recommend",
				false);
		return isNewsRecommend;
	}

	public static void setIssueRecommend(Context context,boolean setting_issue_recommend) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("is_issue_recommend", setting_issue_recommend);
		editor.commit();
	}

	public static boolean getIssueRecommend(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		// False until setIssueRecommend has stored a value.
		boolean isIssueRecommend = pref.getBoolean("is_issue_recommend", false);
		return isIssueRecommend;
	}
	
	/**
	 * UpdateApp.checkToUpdate writes this flag: true when the server's result is "1", false for
	 * any other result. A failed check leaves it as it was.
	 */
	public static boolean getAppUpdateState(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		boolean hasNewVer = pref.getBoolean("is_newversion_find", false);
		return hasNewVer;
	}
	public static void setAppUpdateState(Context context,boolean newverfind) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("is_newversion_find", newverfind);
		editor.commit();
	}
}
