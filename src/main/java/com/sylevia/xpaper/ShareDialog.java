/*
 * Builds a share message for one news article from the launching intent's title and doc_id extras,
 * then sends it by one of four routes picked by button handlers: the system share chooser, the SMS
 * composer, Sina Weibo or Tencent Weibo. Each Weibo route checks the network first. It then gets a
 * token, from the Sina auth dialog, from Tencent values saved in preferences, or from the Tencent
 * authorize web view. Finally it hands the message to ShareAct with a flag naming the platform.
 * onCreate must run first, since it fills shareContent and prepares the oAuth and mWeibo objects
 * the handlers use.
 */
package com.sylevia.xpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.AccessTokenKeeper;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.MyWeiBoShare;
import com.sylevia.helper.OAuthV2Keeper;
import com.sylevia.helper.StaticUrl;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.tencent.weibo.utils.LogTag;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

@SuppressWarnings("deprecation")
public class ShareDialog extends Activity {
	
	private Intent intent;				
	/**
	 * Built once in onCreate and reused unchanged by every share route.
	 */
	private String shareContent; 	
	/**
	 * Set in AuthDialogListener.onComplete and saved through AccessTokenKeeper only when its
	 * session is valid.
	 */
	private Oauth2AccessToken access_token;//记录登录用户的token信息
	private OAuthV2 oAuth;					//腾讯当前登录用户
	private CheckWebConnection checkWebConnection; //判断网络连接
	
	private Weibo mWeibo;				//新浪微博

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_dialog);
		ExitApplication.getInstance().addActivity(this);
		
		checkWebConnection=CheckWebConnection.getInstance(getApplicationContext());
		
		intent = getIntent();
		String title = intent.getStringExtra("title"); // 取得新闻数据

		StaticUrl.getInstance(this);
		// For doc_id 42 the message ends with SERVER_COM followed by /shownews.php?doc_id=42; a
		// missing title or doc_id extra shows up as the text null.
		shareContent = "我在Xpaper数字报手机客户端，发现了文章《"+title+"》"+"想与你分享，查看原文:"+StaticUrl.SERVER_COM
				+ "/shownews.php?doc_id="+ intent.getStringExtra("doc_id");//内容
				
		//腾讯微博认证
		oAuth = new OAuthV2(MyWeiBoShare.redirectUri);
		// This object is handed to the authorize web view in ShareTencent and replaced by the one
		// returned in onActivityResult.
		oAuth.setClientId(MyWeiBoShare.clientId);
		oAuth.setClientSecret(MyWeiBoShare.clientSecret);
		OAuthV2Client.getQHttpClient().shutdownConnection();	
		mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY","http://www.newspaper-app.example");
		
		
	}

	public void OtherOnclick(View v) {//选择其他应用分享
		Intent shareInt = new Intent(Intent.ACTION_SEND);// 启动分享发送的属性
		shareInt.setType("text/plain");// 分享发送的数据类型
		shareInt.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.choose_share_way));// 分享的主题
		shareInt.putExtra(Intent.EXTRA_TEXT, shareContent);// 分享的内容
		// FLAG_ACTIVITY_NEW_TASK starts the receiving app in its own task rather than in this one.
		shareInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(shareInt);
	}

	public void SendSms(View v) {// 发送短信
		// If no app handles the SMS intent, startActivity throws, and the catch turns that into a
		// toast instead of a crash.
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setType("vnd.android-dir/mms-sms");
			it.putExtra("sms_body", shareContent);
			startActivity(it);
		} catch (Exception e) {
			Toast.makeText(this, "该设备不能发送短信！", Toast.LENGTH_SHORT).show();
		}
	}

	public void ShareSina(View v) {//新浪微博分享
		if(!checkWebConnection.checkConnection()){
			Toast.makeText(this, R.string.check_network_connection,Toast.LENGTH_SHORT).show();
			return;
		}
		// The outcome arrives later through AuthDialogListener, not as a return value.
		mWeibo.authorize(this, new AuthDialogListener());
	}
	/**
	 * Receives the Sina authorization outcome; only onComplete with a valid session continues the
	 * share, and the other callbacks only show a toast and leave this screen open.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			access_token = new Oauth2AccessToken(token, expires_in);
			// An expired or empty token falls through without a toast or hand-off, so the dialog
			// simply stays open.
			if (access_token.isSessionValid()) {
				AccessTokenKeeper.keepAccessToken(ShareDialog.this,access_token);
				Intent it = new Intent(ShareDialog.this,ShareAct.class);
				it.putExtra("flag", "sina");// 判断是哪种分享平台过来分享的
				it.putExtra("shareContent", shareContent);
				startActivity(it);

				// Finishing removes this dialog from the back stack, so going back from ShareAct
				// skips it.
				finish();
			} 
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogTag.d("", "exceptiong:" + e.getMessage());
			Toast.makeText(ShareDialog.this.getApplicationContext(),"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),"Auth error : " + e.getMessage(),Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel : ",Toast.LENGTH_LONG).show();
		}
	}

	public void ShareTencent(View v) {//腾讯微博分享方式
		if(!checkWebConnection.checkConnection()){
			Toast.makeText(this, R.string.check_network_connection,Toast.LENGTH_SHORT).show();
			return;
		}
		// An empty string is the default here, so an absent value reads as empty.
		SharedPreferences pre = getSharedPreferences("com_tencent_sdk_android", MODE_PRIVATE);
		String token = pre.getString("token", "");
		String expiresTime = pre.getString("expiresTime", "");

		// A saved token or a saved expiry time on its own is enough to skip authorization; the web
		// view opens only when both are empty.
		if (!token.equals("") || !expiresTime.equals("")) {
			Intent it = new Intent(this, ShareAct.class);
			// The flag is spelled tecent as it stands, the same spelling that onActivityResult
			// sends.
			it.putExtra("flag", "tecent");
			it.putExtra("shareContent", shareContent);
			startActivity(it);
			finish();
		} else {
			Intent tencentIntent = new Intent(this,OAuthV2AuthorizeWebView.class);
			tencentIntent.putExtra("oauth", oAuth);
			// Request code 3 ties the reply to the check in onActivityResult.
			startActivityForResult(tencentIntent, 3);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 3 with result code 2 reads the returned OAuthV2; any other pair, such
		// as a web view closed without that result, just reaches the finish below.
		if (requestCode == 3) {
			if (resultCode == 2) {
				oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
				LogTag.d("", "AAA:"+ data.getExtras().getSerializable("oauth"));
				// Status 0 is the only value treated as success; any other status shows the
				// loading_failed message.
				if (oAuth.getStatus() == 0) {
					Toast.makeText(getApplicationContext(), "认证成功！",Toast.LENGTH_SHORT).show();
					OAuthV2Keeper.keepAccessToken(this, oAuth);
					Intent it = new Intent(this,ShareAct.class);
					it.putExtra("flag", "tecent");// 判断是哪种分享平台过来分享的
					it.putExtra("shareContent", shareContent);
					// Unlike the saved-token branch in ShareTencent, this hand-off also passes the
					// fresh oAuth object.
					it.putExtra("oAuth", oAuth);
															
					startActivity(it);

				} else {
					Toast.makeText(getApplicationContext(),getString(R.string.loading_failed),Toast.LENGTH_SHORT).show();
					
				}
			}
		}
		// Runs on every result, whether or not the share went ahead.
		finish();
	}
	

}
