/*
 * Persists one logged-in user's name, nick and password in a named SharedPreferences file, reads
 * them back as a User, and wipes that file; each write overwrites the previous values, so only one
 * user is held at a time.
 */
package com.sylevia.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class KeepLoginSuccessUserMsg {
	
	private static final String PREFERENCES_NAME = "return_user_msg_log";
	
	public static void keepMsgPushLog(Context context, User user) {
		SharedPreferences pref =context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userName", user.getUserName());
		editor.putString("userNick", user.getUserNick());
		editor.putString("userPass", user.getUserPass());
		editor.commit();
	}
	
	public static void clear(Context context){
		SharedPreferences pref =context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}
	
	public static User readMsgPushLog(Context context) {
		User user = new User();
		SharedPreferences pref =context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
		user.setUserName(pref.getString("userName", ""));
		user.setUserNick(pref.getString("userNick", ""));
		user.setUserPass(pref.getString("userPass", ""));
		// An empty or missing stored name means nothing was saved or the file was cleared, so the
		// caller gets null rather than a User with blank fields.
		if (TextUtils.isEmpty(user.getUserName())) {
			user = null;
		}
		return user;
	}

}
