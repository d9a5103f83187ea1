// Local stand-in for the Sina Weibo SDK's API callback (com.weibo.sdk.android.net.RequestListener),
// not the real SDK.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {

	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
