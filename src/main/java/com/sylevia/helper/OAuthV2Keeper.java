/*
 * Saves a Tencent Weibo OAuthV2 session in a private SharedPreferences file and rebuilds it on
 * read. keepAccessToken stores the token, openid, openkey and expiry time. readAccessToken builds
 * a fresh OAuthV2 from MyWeiBoShare's settings plus the stored values. clear wipes the whole file.
 */
package com.sylevia.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * 保存、读取、清除腾讯微博的授权信息
 */
public class OAuthV2Keeper {

	private static final String PREFERENCES_NAME = "com_tencent_sdk_android";

	/**
	 * Throws NumberFormatException if getExpiresIn is not a whole number; for "7200" saved at time
	 * T, the stored value is T + 7,200,000.
	 */
	public static void keepAccessToken(Context context, OAuthV2 oAuth) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("token", oAuth.getAccessToken());
		// The lifetime in seconds is kept as the time it ends, in ms, and read back as what is left
		// of it, so a token that has run out reads negative.
		editor.putString("expiresTime", String.valueOf(System.currentTimeMillis()
				+ Long.parseLong(oAuth.getExpiresIn()) * 1000));
		editor.putString("openid", oAuth.getOpenid());
		editor.putString("openkey", oAuth.getOpenkey());
		editor.commit();
	}

	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	/** 没有保存过时，token与expiresIn都为空串 */
	public static OAuthV2 readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		OAuthV2 oAuth = new OAuthV2(MyWeiBoShare.redirectUri);
		oAuth.setClientId(MyWeiBoShare.clientId);
		oAuth.setClientSecret(MyWeiBoShare.clientSecret);
		oAuth.setAccessToken(pref.getString("token", ""));
		String expiresTime = pref.getString("expiresTime", "");
		// Reading 600 s before the stored end time gives "600". The empty string is passed through
		// because parseLong would throw on it.
		oAuth.setExpiresIn(expiresTime.length() == 0 ? "" : String.valueOf(
				(Long.parseLong(expiresTime) - System.currentTimeMillis()) / 1000));
		oAuth.setOpenid(pref.getString("openid", ""));
		oAuth.setOpenkey(pref.getString("openkey", ""));
		// The status is changed only when a token was stored; otherwise the new OAuthV2 keeps
		// whatever status its constructor set.
		if (oAuth.getAccessToken().length() > 0) {
			oAuth.setStatus(0);
		}
		return oAuth;
	}
}
