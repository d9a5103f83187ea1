/*
 * Remembers the id of the last push message shown, as a single msgId entry in the msg_push_log
 * preferences file. Each save replaces the previous id and clear removes it. readMsgPushLog
 * returns an empty string when nothing is stored.
 */
package com.sylevia.myservice;

import android.content.Context;
import android.content.SharedPreferences;

public class KeepPushMsg {

	private static final String PREFERENCES_NAME = "msg_push_log";

	public static void keepMsgPushLog(Context context,String msgId){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("msgId", msgId);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public static void clear(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}
	
	public static String readMsgPushLog(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		String msgId = pref.getString("msgId", "");
		return msgId;
	}
	
}
