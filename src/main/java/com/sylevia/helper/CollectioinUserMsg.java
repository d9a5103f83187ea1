/*
 * Builds a form of screen size, OS name and version, app version name, a constant flag and a
 * device id, and posts it through JsonUtils to the USERMSG URL. The reply is either one of
 * JsonUtils' failure strings, which shows a toast, or JSON whose "msg" field decides the result.
 */
package com.sylevia.helper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.updateapp.CurrentVersion;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 收集用户的屏幕、系统、版本和设备号，报告给服务器
 */
public class CollectioinUserMsg {

	private Context context;

	public CollectioinUserMsg(Context context) {
		this.context = context;
	}

	/** 服务器回复msg为1时返回true */
	public boolean collectUserMsg() {
		boolean result = false;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Pixel sizes come from the resources' display metrics and are sent as decimal strings.
		params.add(new BasicNameValuePair("pixelX", dm.widthPixels + ""));
		params.add(new BasicNameValuePair("pixelY", dm.heightPixels + ""));
		params.add(new BasicNameValuePair("osVersionCode", GetHostMessage
				.getOsVersionCode()));
		params.add(new BasicNameValuePair("osName", GetHostMessage
				.getPhoneOsName()));
		params.add(new BasicNameValuePair("appVersionCode", CurrentVersion
				.getVerName(context)));
		params.add(new BasicNameValuePair("flag", 0 + ""));
		params.add(new BasicNameValuePair("uuid", getIMEI()));
		try {
			String re = JsonUtils.getRequest(context,
					StaticUrl.getInstance(context).USERMSG, params);
			// The failure strings from getRequest are checked before parsing, because they are not
			// JSON.
			if (re.equals("Time_Out")) {
				Toast.makeText(context, R.string.time_out, Toast.LENGTH_SHORT)
						.show();
			} else if (re.equals("Not_Connect")) {
				Toast.makeText(context, R.string.check_network_connection,
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject js = new JSONObject(re);
				// msg is compared as a string, so both 1 and "1" in the reply count as success.
				result = js.get("msg").toString().equals("1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 设备号（IMEI），取不到时为15个0 */
	private String getIMEI() {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// getDeviceId can throw when the permission is missing; the catch below turns that
				// into the fallback.
				imei = tm.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(imei)) {
			// An empty or null id is replaced with fifteen zeros, so the uuid parameter always has
			// a value.
			imei = "000000000000000";
		}
		return imei;
	}
}
