// Local stand-in for the Tencent Weibo SDK's OAuth 2 client (com.tencent.weibo.oauthv2.OAuthV2Client),
// not the real SDK: it only holds the shared HTTP client.
package com.tencent.weibo.oauthv2;

import com.tencent.weibo.utils.QHttpClient;

public class OAuthV2Client {

	private static final QHttpClient Q_HTTP_CLIENT = new QHttpClient();

	public static QHttpClient getQHttpClient() {
		return Q_HTTP_CLIENT;
	}
}
