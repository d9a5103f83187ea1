/*
 * Saves, reads and clears the Weibo OAuth token and its expiry time in one private
 * SharedPreferences file. keepAccessToken writes both values, clear wipes the file, and
 * readAccessToken rebuilds a token from whatever is stored.
 */
package com.sylevia.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 保存、读取、清除新浪微博的授权信息
 */
public class AccessTokenKeeper {

	/**
	 * The file name is shared by all three methods, so they read and write the same store.
	 */
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		// commit writes synchronously, so a readAccessToken right after this sees the new values.
		editor.commit();
	}

	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		// Clearing removes both keys, so a later readAccessToken gets its default values.
		editor.clear();
		editor.commit();
	}

	/** 没有保存过时，token为空串、过期时间为0 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		// A token object is returned every time, never null, even when nothing was saved.
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		token.setToken(pref.getString("token", ""));
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}
}
