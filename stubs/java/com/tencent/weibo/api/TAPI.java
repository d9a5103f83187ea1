// Local stand-in for the Tencent Weibo SDK's post API (com.tencent.weibo.api.TAPI), not the real
// service: nothing is sent anywhere. add() answers as the callers read it: a JSON reply whose
// "errcode" is 0 when the post is accepted, non-zero when refused (no valid token, empty text).
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.utils.QHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

public class TAPI {

	private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

	private final String apiVersion;
	private final QHttpClient qHttpClient = new QHttpClient();

	public TAPI(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	/**
	 * Posts content with the authorisation oAuth. format must be "json", the only reply format
	 * given; clientip is the poster's address.
	 */
	public String add(OAuthV2 oAuth, String format, String content, String clientip) throws Exception {
		if (qHttpClient.isClosed()) {
			throw new IllegalStateException("connection shut down");
		}
		if (!"json".equals(format)) {
			throw new IllegalArgumentException("unsupported format: " + format);
		}
		if (oAuth == null || oAuth.getStatus() != 0 || oAuth.getAccessToken() == null
				|| oAuth.getAccessToken().length() == 0) {
			return reply(3, 1, "invalid access token", null);
		}
		if (content == null || content.trim().length() == 0) {
			return reply(1, 4, "content is empty", null);
		}
		JSONObject data = new JSONObject();
		data.put("id", String.valueOf(NEXT_ID.incrementAndGet()));
		data.put("time", System.currentTimeMillis() / 1000);
		data.put("text", content);
		data.put("from", clientip);
		return reply(0, 0, "ok", data);
	}

	private String reply(int ret, int errcode, String msg, JSONObject data) throws JSONException {
		JSONObject jb = new JSONObject();
		jb.put("ret", ret);
		jb.put("errcode", errcode);
		jb.put("msg", msg);
		jb.put("version", apiVersion);
		jb.put("data", data == null ? JSONObject.NULL : data);
		return jb.toString();
	}

	public void shutdownConnection() {
		qHttpClient.shutdownConnection();
	}
}
