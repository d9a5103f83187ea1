/*
 * Launch screen that measures the display into static fields, enables the push agent, drops
 * expired sharing tokens and, after 500 ms, opens MainSlidenMenuActivity and finishes itself.
 * Until a preference flag reads "no", each launch counts as a first launch. Without a connection
 * it only shows a toast and stays on this screen. With one, it also schedules a report of OS name,
 * OS version and app version four seconds later. The handler stores the flag once the server
 * answers with msg 1, and NotificationService is started after two seconds on every path.
 */
package com.sylevia.xpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.AccessTokenKeeper;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.GetHostMessage;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.OAuthV2Keeper;
import com.sylevia.helper.StaticUrl;
import com.sylevia.myservice.NotificationService;
import com.sylevia.slidenmenu.MainSlidenMenuActivity;
import com.sylevia.updateapp.CurrentVersion;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity {
	private CheckWebConnection checkWebConnection;
	/**
	 * Defaults hold until onCreate overwrites both with the real pixel size; being public static,
	 * other classes read the last measured values.
	 */
	public static int screenWidth = 480;
	public static int screenHeight = 800;
	private final static String PREFERENCES_NAME = "checkIsOrNoOnce";

	Runnable StartServiceRun = new Runnable() {

		@Override
		public void run() {
			Intent in=new Intent(LoginActivity.this , NotificationService.class);
			startService(in);
		}
	};
	/**
	 * Receives the result of run: arg1 of 1 means the server accepted the report, so the flag is
	 * persisted and later launches skip it; any other value leaves the flag unset, so the report
	 * is retried next launch.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				keepFlag(LoginActivity.this);
			}
		};
	};

	/**
	 * Set to 1 only when the response's "msg" field is 1; "Time_Out" and "Not_Connect" reset it to
	 * 0, and exceptions leave it unchanged.
	 */
	int msg = 0;

	Runnable run = new Runnable() {
		public void run() {
			String osVerSionCode = GetHostMessage.getOsVersionCode();
			String osName = GetHostMessage.getPhoneOsName();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("osVersionCode", osVerSionCode));
			params.add(new BasicNameValuePair("osName", osName));
			params.add(new BasicNameValuePair("appVersionCode", CurrentVersion
					.getVerName(LoginActivity.this)));
			String response = null;
			try {
				// The marker strings "Time_Out" and "Not_Connect" are checked before parsing; any
				// other body must be JSON with an integer "msg" field, and a bad body or missing
				// field ends in the catch blocks.
				response = JsonUtils.getRequest(LoginActivity.this,
						StaticUrl.getInstance(LoginActivity.this).SEND_OS_MSG, params);
				if (response.equals("Time_Out")) {
					Toast.makeText(LoginActivity.this, R.string.time_out,
							Toast.LENGTH_SHORT).show();
					msg = 0;
				} else if (response.equals("Not_Connect")) {
					Toast
							.makeText(LoginActivity.this,
									R.string.check_network_connection,
									Toast.LENGTH_SHORT).show();
					msg = 0;
				} else {
					JSONObject object = new JSONObject(response);
					int flag = object.getInt("msg");
					if (flag == 1)
						msg = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent on every path, including after an exception, so the handler always receives the
			// current value of msg.
			Message ms = handler.obtainMessage();
			ms.arg1 = msg;
			handler.sendMessage(ms);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();

		checkWebConnection = CheckWebConnection
				.getInstance(getApplicationContext());
		boolean isFirst = checkIsOrNoOnce(LoginActivity.this);
		if (isFirst) {
			if (!checkWebConnection.checkConnection()) {
				Toast.makeText(LoginActivity.this,
						R.string.check_network_connection, Toast.LENGTH_SHORT)
						.show();
			} else {
				init();
				// Posted on the same handler, so it runs four seconds from now, after init's 500
				// ms task has already finished this activity.
				handler.postDelayed(run, 4000);
			}
		} else {
			init();
		}
		// Scheduled on every path, including a first launch without a connection, where init is
		// never called.
		handler.postDelayed(StartServiceRun, 2000);
	}

	private void init() {
		clearShareMsg();
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent mainIntent = new Intent(LoginActivity.this,
						MainSlidenMenuActivity.class);
				LoginActivity.this.startActivity(mainIntent);
				LoginActivity.this.finish();
				LoginActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}, 500);
	}

	// 清除不在缓存时间的分享验证
	private void clearShareMsg() {
		long osTime = GetHostMessage.getOsTime();
		long sinaExpiresTime = AccessTokenKeeper.readAccessToken(this)
				.getExpiresTime();
		String tencentExpireTime = OAuthV2Keeper.readAccessToken(this)
				.getExpiresIn();
		// An empty stored value skips the check; otherwise the stored value is added to the
		// current time and the token is cleared only when the current time is past that sum. A
		// non-numeric value makes parseLong throw out of onCreate.
		if (!tencentExpireTime.equals("")) {
			long tencentExpireIn = osTime + Long.parseLong(tencentExpireTime);
			if (osTime > tencentExpireIn)
				OAuthV2Keeper.clear(this);
		}
		// This token's value is compared with the current time directly, with no offset added.
		if (osTime > sinaExpiresTime)
			AccessTokenKeeper.clear(this);
	}

	// True until the OS info has been reported successfully once
	private boolean checkIsOrNoOnce(Context context) {
		boolean re = true;
		SharedPreferences sh = context.getSharedPreferences(PREFERENCES_NAME,
				MODE_APPEND);
		// A missing key reads as "", so a fresh install counts as a first launch; only the exact
		// value "no" ends that.
		String flag = sh.getString("flag", "");
		if (flag.equals("no")) {
			re = false;
		}
		return re;
	}

	public void keepFlag(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// commit writes synchronously, so the flag is stored before the handler returns and the
		// next launch's checkIsOrNoOnce sees it.
		editor.putString("flag", "no");
		editor.commit();
	}
}
