// Local stand-in for the Sina Weibo SDK's sign-in callback (com.weibo.sdk.android.WeiboAuthListener),
// not the real SDK.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	/** values holds "access_token" and "expires_in" (seconds, as text). */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(WeiboDialogError e);

	void onCancel();
}
