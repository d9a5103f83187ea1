/*
 * Lets the user link or unlink Sina and Tencent weibo accounts from one screen. initView, run on
 * every onResume, reads each service's SharedPreferences to choose the button label, expiry text
 * and background. The button label then serves as the binding state that mySina and myTencent test
 * on a click. Binding starts either the Sina authorize dialog, whose AuthDialogListener stores the
 * token, or the Tencent OAuth web view, whose result arrives in onActivityResult. Unbinding clears
 * the stored token and the WebView cookies.
 */
package com.sylevia.xpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.AccessTokenKeeper;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.MyWeiBoShare;
import com.sylevia.helper.OAuthV2Keeper;
import com.sylevia.user.KeepAppInfo;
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

@SuppressLint("SimpleDateFormat")
public class AcountBindingActivity extends Activity implements
		OnClickListener {

	private ImageView btnReturn;

	private Weibo mWeibo;
	// 绑定sina
	private Button sinaBtn;
	private TextView sinaTime;
	private Oauth2AccessToken access_token;

	// 绑定tencent
	private Button tencentBtn;
	private TextView tencentTime;
	// 腾讯微博的授权和返回
	private OAuthV2 oAuth;

	String date;
	private SharedPreferences pre;
	private Handler handler;

	/** 初始化布局 */
	private void initView() {
		btnReturn = (ImageView) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(this);
		sinaBtn = (Button) findViewById(R.id.sinaBtn);
		sinaBtn.setOnClickListener(this);

		// 新浪的token存在时候的处理
		pre = getSharedPreferences("com_weibo_sdk_android", MODE_PRIVATE);
		// Sina counts as unbound only when both the token and the stored expiry time are absent;
		// otherwise the saved token's absolute expiry time is shown.
		if (pre.getString("token", "").equals("")
				&& pre.getLong("expiresTime", 0) == 0) {
			sinaBtn.setText(R.string.binding);
		} else {
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(this);
			String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
					.format(new Date(accessToken.getExpiresTime()));
			sinaTime.setText(getString(R.string.bindingouttime) + date);
			sinaBtn.setText(R.string.unbinding);
			sinaBtn.setBackgroundResource(R.drawable.bt_cancel);
		}

		tencentBtn = (Button) findViewById(R.id.tencentBtn);
		tencentBtn.setOnClickListener(this);
		// 腾讯的token存在时的处理
		pre = getSharedPreferences("com_tencent_sdk_android", MODE_PRIVATE);
		// The Tencent preferences hold the expiry as a string, so the absence test compares
		// against "0" instead of reading a long.
		if (pre.getString("token", "").equals("")
				&& pre.getString("expiresTime", "0").equals("0")) {
			tencentBtn.setText(R.string.binding);
		} else {
			OAuthV2 oauthv2 = OAuthV2Keeper.readAccessToken(this);
			// OAuthV2 gives only a lifetime in seconds, so the expiry shown is the current time
			// plus that lifetime: with "3600" it is one hour from now, and it is recomputed on
			// each resume rather than fixed at binding time.
			long time = new Date().getTime() + Long.parseLong(oauthv2.getExpiresIn()) * 1000;
			String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
					.format(time);
			tencentTime.setText(getString(R.string.bindingouttime) + date);
			tencentBtn.setText(getString(R.string.unbinding));
			tencentBtn.setBackgroundResource(R.drawable.bt_cancel);
		}
		LinearLayout rl = (LinearLayout) findViewById(R.id.main);
		if (KeepAppInfo.getNightMode(this)) {
			rl.setBackgroundColor(getResources().getColor(R.color.darkgray));
		} else {
			rl.setBackgroundColor(getResources().getColor(R.color.bg));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountbinding);
		// 退出全部Activity
		ExitApplication.getInstance().addActivity(this);
		// These two labels are looked up here, before onResume calls initView, because initView
		// writes the expiry text into them.
		sinaTime = (TextView) findViewById(R.id.sinaTime);
		tencentTime = (TextView) findViewById(R.id.tencentTime);

		handler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding the view state on each resume picks up tokens saved while the activity was in
		// the background, such as after the Tencent web view returns.
		initView();
	}

	// 关于新浪的一些东东
	@SuppressLint("SimpleDateFormat")
	class AuthDialogListener implements WeiboAuthListener {

		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			access_token = new Oauth2AccessToken(token, expires_in);
			// Only a session that the SDK reports as valid is saved; otherwise nothing is stored
			// and no message is shown.
			if (access_token.isSessionValid()) {
				AccessTokenKeeper.keepAccessToken(AcountBindingActivity.this, access_token);
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(access_token.getExpiresTime()));
				Toast.makeText(AcountBindingActivity.this,"认证成功", Toast.LENGTH_SHORT)
						.show();
				// Runs on the main thread through handler after a 1000 ms delay and switches the
				// Sina button to its unbind state.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sinaTime.setText(getString(R.string.bindingouttime)+ date );
						sinaBtn.setText(getString(R.string.unbinding));
						sinaBtn.setBackgroundResource(R.drawable.bt_cancel);
					}
				}, 1000);
			}
		}

		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel : ",
					Toast.LENGTH_LONG).show();
		}

		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**点击新浪按钮做的事情*/
	private void mySina() {
		// The button's current text decides the action, so the labels set in initView and in the
		// callbacks must stay in step with the stored token.
		if (sinaBtn.getText().equals(getString(R.string.binding))) {
			mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://www.newsapp.example");
			mWeibo.authorize(AcountBindingActivity.this, new AuthDialogListener());
		} else {// 解除绑定时清掉授权信息和cookie
			AccessTokenKeeper.clear(AcountBindingActivity.this);// 解除绑定
			// Unbinding removes every WebView cookie, not only this service's, so any web login
			// held in WebView cookies is cleared as well.
			CookieSyncManager.createInstance(getApplicationContext());
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeAllCookie();
			sinaBtn.setText(getString(R.string.binding));
			sinaBtn.setBackgroundResource(R.drawable.bt_active);
			sinaTime.setText("");
			Toast.makeText(this, R.string.unbinding, Toast.LENGTH_SHORT).show();
		}
	}

	/**点击腾讯按钮要做的事*/
	private void myTencent() {
		if (tencentBtn.getText().equals(getString(R.string.binding))) {
			oAuth = new OAuthV2(MyWeiBoShare.redirectUri);
			oAuth.setClientId(MyWeiBoShare.clientId);
			oAuth.setClientSecret(MyWeiBoShare.clientSecret);
			// The shared Tencent HTTP client's connection is shut down before the authorize web
			// view starts; request code 2 routes that view's result to onActivityResult.
			OAuthV2Client.getQHttpClient().shutdownConnection();
			Intent tencentIntent = new Intent(this,
					OAuthV2AuthorizeWebView.class);
			tencentIntent.putExtra("oauth", oAuth);
			startActivityForResult(tencentIntent, 2);
		} else {
			OAuthV2Keeper.clear(AcountBindingActivity.this);
			CookieSyncManager.createInstance(getApplicationContext());
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeAllCookie();
			tencentBtn.setText(getString(R.string.binding));
			tencentBtn.setBackgroundResource(R.drawable.bt_active);
			tencentTime.setText("");
			Toast.makeText(this, R.string.unbinding, Toast.LENGTH_SHORT).show();
		}
	}

	public void onClick(View v) {
		CheckWebConnection checkWebConnection = CheckWebConnection
				.getInstance(getApplicationContext());
		// The connectivity check runs before the switch, so with no connection even the return
		// button only shows the toast.
		if (!checkWebConnection.checkConnection()) {
			Toast.makeText(AcountBindingActivity.this,
					R.string.check_network_connection, Toast.LENGTH_SHORT)
					.show();
		} else {
			switch (v.getId()) {
			case R.id.btnReturn:
				finish();
				break;
			case R.id.sinaBtn:
				mySina();
				break;
			case R.id.tencentBtn:
				myTencent();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only a Tencent authorization that comes back with result code 2. The expiry text
		// is built into the date field before the status check, and the token is saved only when
		// the status is 0.
		if (requestCode == 2 && resultCode == 2) {
			oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
			long time = new Date().getTime() + Long.parseLong(oAuth.getExpiresIn()) * 1000;
			date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(time);
			LogTag.d("", "debug："+date);
			if (oAuth.getStatus() == 0) {
				OAuthV2Keeper.keepAccessToken(AcountBindingActivity.this, oAuth);
				Toast.makeText(getApplicationContext(), "认证成功！",
						Toast.LENGTH_SHORT).show();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
					tencentTime.setText(getString(R.string.bindingouttime) + date);
					tencentBtn.setText(getString(R.string.unbinding));
					tencentBtn.setBackgroundResource(R.drawable.bt_cancel);
					}
				}, 500);
			}
		}
	}
}
