// Local stand-in for the Tencent Weibo SDK's OAuth 2 parameters (com.tencent.weibo.oauthv2.OAuthV2),
// not the real SDK: the app's id and secret, the redirect address and what an authorisation hands
// back. Status 0 means authorised.
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String redirectUri = "";
	private String clientId = "";
	private String clientSecret = "";
	private String accessToken = "";
	/** How long the token lasts from the moment it was given, in milliseconds, as text. */
	private String expiresIn = "";
	private String openid = "";
	private String openkey = "";
	/** 0 authorised; anything else not (yet) authorised. */
	private int status = 1;

	public OAuthV2() {
	}

	public OAuthV2(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getOpenkey() {
		return openkey;
	}

	public void setOpenkey(String openkey) {
		this.openkey = openkey;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "OAuthV2[clientId=" + clientId + ", openid=" + openid + ", expiresIn=" + expiresIn
				+ ", status=" + status + "]";
	}
}
