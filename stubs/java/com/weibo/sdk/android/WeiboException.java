// Local stand-in for the Sina Weibo SDK's API error (com.weibo.sdk.android.WeiboException), not the
// real SDK. The message is the service's JSON error reply ("error", "error_code", "request").
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
