// Local stand-in for the Tencent Weibo SDK's sign-in screen
// (com.tencent.weibo.webview.OAuthV2AuthorizeWebView), not the real SDK and no web sign-in: started
// with the OAuthV2 under the "oauth" extra, it at once authorises it (status 0, a fresh access
// token, openid and openkey, one day of validity) and finishes with result code 2 and the OAuthV2
// back under "oauth".
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.UUID;

public class OAuthV2AuthorizeWebView extends Activity {

	/** The result code the callers check for a finished authorisation. */
	public static final int RESULT_CODE = 2;

	/** One day, in seconds, as OAuth 2 gives a token's lifetime. */
	static final long EXPIRES_IN = 24L * 60 * 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV2 oAuth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		oAuth.setAccessToken(newKey());
		oAuth.setExpiresIn(String.valueOf(EXPIRES_IN));
		oAuth.setOpenid(newKey());
		oAuth.setOpenkey(newKey());
		oAuth.setStatus(0);
		Intent data = new Intent();
		data.putExtra("oauth", oAuth);
		setResult(RESULT_CODE, data);
		finish();
	}

	private static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
