/*
 * Shows the logged-in user's account screen and lets the user bind or unbind two social accounts:
 * one through the Weibo SDK and one through the Tencent Weibo OAuth v2 library. onCreate wires the
 * click handlers and reads the stored login user, opening UserActivity for login when there is
 * none. onResume calls initView, which rereads both token stores and sets each button's label,
 * background and expiry line. A click on a button checks its label: the binding label starts
 * authorization, and any other label clears the stored token and all WebView cookies. Results come
 * back through AuthDialogListener for Weibo and onActivityResult for Tencent; each saves the token
 * and then updates its row after a short Handler delay.
 */
package com.sylevia.xpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.AccessTokenKeeper;
import com.sylevia.helper.MyWeiBoShare;
import com.sylevia.helper.OAuthV2Keeper;
import com.sylevia.user.KeepAppInfo;
import com.sylevia.user.KeepLoginSuccessUserMsg;
import com.sylevia.user.User;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.tencent.weibo.utils.LogTag;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation") 
@SuppressLint("SimpleDateFormat") 
public class UserDetailsActivity extends Activity implements View.OnClickListener {
	/**
	 * Assigned in initView; onCreate binds the same view through a local variable instead.
	 */
	private ImageView btnReturn;
	private TextView sinaTime, tencentTime;  
	private Button sinaBtn;                //微博
	private Button tencentBtn;//腾讯微博
	/**
	 * Reused for both token preference files, so it holds whichever file initView read last.
	 */
	private SharedPreferences pre;

//微博
	private Weibo mWeibo;               
	/**
	 * Token from the most recent successful Weibo authorization, set in
	 * AuthDialogListener.onComplete.
	 */
	private Oauth2AccessToken access_token;
/*******腾讯*******/
private OAuthV2 oAuth ;  
/**
 * Formatted Tencent expiry, kept as a field so the delayed Runnable in onActivityResult can read
 * it after that method has returned.
 */
String date;
	/**
	 * Created in onCreate on the UI thread, so the Runnables posted to it update views on that
	 * thread.
	 */
	private Handler handler;
	private User userInfo;
	private RelativeLayout sinawb,qqwb,tecentqq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_details);
		ImageView btnReturn = (ImageView) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(this);
		ExitApplication.getInstance().addActivity(this);
		sinaTime = (TextView) findViewById(R.id.sinaTime);
		tencentTime = (TextView) findViewById(R.id.tencentTime);
		handler=new Handler();
		Button loginOut=(Button)findViewById(R.id.loginout);
		loginOut.setOnClickListener(this);
		sinawb=(RelativeLayout)findViewById(R.id.rlsina);
		sinawb.setOnClickListener(this);
		qqwb=(RelativeLayout)findViewById(R.id.rltencent);
		qqwb.setOnClickListener(this);
		tecentqq=(RelativeLayout)findViewById(R.id.rltencentqq);
		tecentqq.setOnClickListener(this);
		// Without a stored login user the login screen opens with flag "login"; this activity is
		// not finished and stays beneath it.
		userInfo=KeepLoginSuccessUserMsg.readMsgPushLog(this);
		if(userInfo!=null){
			TextView userNick=(TextView)findViewById(R.id.userNick);
			userNick.setText(userInfo.getUserNick());
		}else{
			Intent intent=new Intent(this,UserActivity.class);
			intent.putExtra("flag", "login");
			startActivity(intent);
		}
		View userPassSet=findViewById(R.id.passSet);
		userPassSet.setOnClickListener(this);
	}
	/**
	 * Rebuilds the binding state from persisted tokens on every onResume, so returning from
	 * authorization or from the login screen refreshes both rows.
	 */
	private void initView(){
		 btnReturn = (ImageView) findViewById(R.id.btnReturn);
		 btnReturn.setOnClickListener(this);
			//-------------------------------新浪
		 sinaBtn = (Button) findViewById(R.id.sinaBtn);
		 sinaBtn.setOnClickListener(this);
			
		 pre = getSharedPreferences("com_weibo_sdk_android", MODE_PRIVATE);
			// A Weibo account counts as unbound only when the token is empty and expiresTime is 0;
			// if either is set, the stored token is read and its absolute expiry time is shown.
			if (pre.getString("token", "").equals("")
					&& pre.getLong("expiresTime", 0) == 0) {
				sinaBtn.setText(R.string.binding); // 按钮点击后的显示
			} else {
				Oauth2AccessToken accessToken = AccessTokenKeeper
						.readAccessToken(UserDetailsActivity.this);
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new java.util.Date(accessToken.getExpiresTime()));
				sinaTime.setText(getString(R.string.bindingouttime) + date);
				sinaBtn.setText(R.string.unbinding);
				sinaBtn.setBackgroundResource(R.drawable.bt_cancel);
			}
			///----------------------------腾讯
			
			tencentBtn = (Button) findViewById(R.id.tencentBtn);
			tencentBtn.setOnClickListener(this);
			
			pre = getSharedPreferences("com_tencent_sdk_android", MODE_PRIVATE);
			// The Tencent store keeps expiresTime as a string, so the unbound test compares it
			// with "0" rather than 0.
			if (pre.getString("token", "").equals("")
					&& pre.getString("expiresTime", "0").equals("0")) {
				tencentBtn.setText(R.string.binding); // 按钮点击后的显示
			} else {
				OAuthV2 oauthv2 = OAuthV2Keeper.readAccessToken(this);
				// 当前时间的毫秒数：
				long time = new Date().getTime()+ Long.parseLong(oauthv2.getExpiresIn()) * 1000;
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(time);
				tencentTime.setText(getString(R.string.bindingouttime) + date);
				tencentBtn.setText(getString(R.string.unbinding));
				tencentBtn.setBackgroundResource(R.drawable.bt_cancel);
			}
			//---------------------------------------
			LinearLayout rl = (LinearLayout) findViewById(R.id.main);
			// Night mode switches the root background between darkgray and bg each time the screen
			// resumes.
			boolean ind = KeepAppInfo.getNightMode(UserDetailsActivity.this);
			if (ind) {
				rl.setBackgroundColor(getResources().getColor(R.color.darkgray));
			} else {
				rl.setBackgroundColor(getResources().getColor(R.color.bg));
			}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}

	@Override
	public void onClick(View view) {	
		int id = view.getId();
		switch(id){
		case R.id.btnReturn:
			this.finish();
			break;
		case R.id.sinaBtn:
			mySina();
			break;
		case R.id.tencentBtn:
			myTencent();
			break;
		// Logout clears the stored user, closes this screen and opens the login screen in its
		// place.
		case R.id.loginout:
			KeepLoginSuccessUserMsg.clear(UserDetailsActivity.this);
			this.finish();
			Intent intent=new Intent(this,UserActivity.class);
			intent.putExtra("flag", "login");
			startActivity(intent);
			break;
		case R.id.passSet:
			 Intent i=new Intent(this, UserInfoActivity.class);
			 startActivity(i);
			break;
		}
	}
	
	

	/**
	 * Toggles the Weibo binding from the button label rather than from the stored token: the
	 * binding text means unbound, so a click starts authorization, and any other label means
	 * bound, so a click unbinds.
	 */
	private void mySina() {
		if (sinaBtn.getText().equals(getString(R.string.binding))) {
			// 新浪微博登入认证
			mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
					"http://www.newsapp.example");
			// The authorization result arrives asynchronously through AuthDialogListener.
			mWeibo.authorize(UserDetailsActivity.this, new AuthDialogListener());
		} else {
			AccessTokenKeeper.clear(UserDetailsActivity.this);
			// 清理coolie的缓存
			// clear all the cookie first
			CookieSyncManager.createInstance(getApplicationContext());
			CookieSyncManager.getInstance().startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			// 清理数据
			sinaBtn.setText(getString(R.string.binding)); // 按钮点击后的显示
			sinaBtn.setBackgroundResource(R.drawable.bt_active); // 取消登录，微博按钮变亮
			sinaTime.setText("");
			Toast.makeText(UserDetailsActivity.this, R.string.unbinding,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Mirrors mySina but authorizes through OAuthV2AuthorizeWebView, started for a result with
	 * request code 2 and the configured OAuthV2 passed as the "oauth" extra.
	 */
	private void myTencent() {
		if (tencentBtn.getText().equals(getString(R.string.binding))) {
			oAuth = new OAuthV2(MyWeiBoShare.redirectUri);
			oAuth.setClientId(MyWeiBoShare.clientId);
			oAuth.setClientSecret(MyWeiBoShare.clientSecret);
			OAuthV2Client.getQHttpClient().shutdownConnection();
			Intent i = new Intent(this, OAuthV2AuthorizeWebView.class);
			i.putExtra("oauth", oAuth);
			startActivityForResult(i, 2);
		} else {
			OAuthV2Keeper.clear(UserDetailsActivity.this);
			// 清理coolie的缓存
			// clear all the cookie first
			CookieSyncManager.createInstance(getApplicationContext());
			CookieSyncManager.getInstance().startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			// 清理数据
			tencentBtn.setText(getString(R.string.binding)); // 按钮点击后的显示
			tencentBtn.setBackgroundResource(R.drawable.bt_active); // 取消登录，腾讯按钮变亮
			tencentTime.setText("");
			Toast.makeText(UserDetailsActivity.this, R.string.unbinding,
					Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only request code 2 from myTencent together with result code 2 from the web
		// view; any other result, including the user backing out, leaves the UI unchanged.
		if (requestCode == 2 && resultCode == 2) {
			oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
			// 当前时间的毫秒数：
			long time = new Date().getTime()+ Long.parseLong(oAuth.getExpiresIn()) * 1000;
			date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
					.format(time);
			LogTag.d("", "龙：" + date);
			// The token is saved and the row updated only when the status is 0.
			if (oAuth.getStatus() == 0) {
				OAuthV2Keeper.keepAccessToken(UserDetailsActivity.this, oAuth);
				Toast.makeText(getApplicationContext(), "认证成功！",
						Toast.LENGTH_SHORT).show();
				// The row is updated 500 ms later through the UI-thread handler, reading the date
				// field.
				handler.postDelayed(new Runnable() {		
					@Override
					public void run() {
						// 成功之后的操作--更变界面信息
						tencentTime.setText(getString(R.string.bindingouttime) + date);
						tencentBtn.setText(getString(R.string.unbinding));				
						tencentBtn.setBackgroundResource(R.drawable.bt_cancel);						
					}
				}, 500);
			}
		}
	}
	/**
	 * Receives the Weibo SDK authorization callbacks started in mySina; only onComplete changes
	 * state, and the other callbacks just show a toast.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			access_token = new Oauth2AccessToken(token, expires_in);
			// The token is saved only if isSessionValid accepts it; otherwise the callback ends
			// silently and the row is unchanged.
			if (access_token.isSessionValid()) {
				/**
				 * 保存access_token，并显示过期时间.
				 */
				AccessTokenKeeper.keepAccessToken(UserDetailsActivity.this, access_token);
				// Unlike the Tencent row, this expiry comes from the token's own absolute expiry
				// time.
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new java.util.Date(access_token.getExpiresTime()));
				Toast.makeText(UserDetailsActivity.this, "认证成功",
						Toast.LENGTH_SHORT).show();
				// Waits 1000 ms before updating the row; the Runnable captures the local date.
				handler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						// 成功之后的操作--更变界面信息
						sinaTime.setText(getString(R.string.bindingouttime)+ date);
						sinaBtn.setText(getString(R.string.unbinding));
						sinaBtn.setBackgroundResource(R.drawable.bt_cancel);
					}
				}, 1000);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel : ",
					Toast.LENGTH_LONG).show();
		}
	}
}
