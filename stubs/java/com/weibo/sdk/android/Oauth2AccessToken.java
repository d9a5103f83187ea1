// Local stand-in for the Sina Weibo SDK's access token (com.weibo.sdk.android.Oauth2AccessToken),
// not the real SDK: a token and the moment it expires.
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private String token = "";
	/** When the token expires, in milliseconds since the epoch; 0 if never given. */
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	/** expiresIn: how long the token lasts from now, in seconds, as text. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		setExpiresIn(expiresIn);
	}

	/** A token is usable while it is non-empty and not yet expired. */
	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public void setExpiresIn(String expiresIn) {
		if (expiresIn != null && expiresIn.length() > 0 && !expiresIn.equals("0")) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}
}
