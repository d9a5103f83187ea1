// Local stand-in for the Sina Weibo SDK's sign-in dialog error (com.weibo.sdk.android.WeiboDialogError),
// not the real SDK.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
