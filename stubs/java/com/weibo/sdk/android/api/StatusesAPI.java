// Local stand-in for the Sina Weibo SDK's status API (com.weibo.sdk.android.api.StatusesAPI), not
// the real service: nothing is sent anywhere. update() accepts or refuses a post on a background
// thread, as the real call does: refused with error code 21327 when the token is missing or
// expired, 10008 when the text is empty, 20019 ("repeat content") when the same text was already
// posted with that token in this process; otherwise it answers with the new status as JSON.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class StatusesAPI {

	private static final String UPDATE = "/2/statuses/update.json";
	/** Texts already posted, by token. */
	private static final Map<String, Set<String>> POSTED = new HashMap<String, Set<String>>();
	private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Posts content (lat and lon, the place, are not kept here). The answer goes to listener from
	 * another thread.
	 */
	public void update(final String content, final String lat, final String lon,
			final RequestListener listener) {
		new Thread("StatusesAPI.update") {
			@Override
			public void run() {
				try {
					listener.onComplete(post(content));
				} catch (WeiboException e) {
					listener.onError(e);
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		}.start();
	}

	private String post(String content) throws WeiboException, JSONException {
		if (accessToken == null || !accessToken.isSessionValid()) {
			throw error(21327, "expired_token");
		}
		if (content == null || content.trim().length() == 0) {
			throw error(10008, "param error, content is empty");
		}
		synchronized (POSTED) {
			Set<String> texts = POSTED.get(accessToken.getToken());
			if (texts == null) {
				texts = new HashSet<String>();
				POSTED.put(accessToken.getToken(), texts);
			}
			if (!texts.add(content)) {
				throw error(20019, "repeat content!");
			}
		}
		JSONObject status = new JSONObject();
		long id = NEXT_ID.incrementAndGet();
		status.put("id", id);
		status.put("idstr", String.valueOf(id));
		status.put("created_at", new java.util.Date().toString());
		status.put("text", content);
		return status.toString();
	}

	private static WeiboException error(int code, String message) throws JSONException {
		JSONObject jb = new JSONObject();
		jb.put("error", message);
		jb.put("error_code", code);
		jb.put("request", UPDATE);
		return new WeiboException(jb.toString());
	}
}
