/*
 * Lets the user edit text from the shareContent extra and post it to one of two microblog
 * services, chosen by the flag extra, sina or tecent. A text watcher keeps a character counter in
 * step with the 140-character limit, and onClick cuts the text to that limit before sending. The
 * sina path sends asynchronously through StatusesAPI and reports through this class's
 * RequestListener callbacks. The tecent path calls TAPI synchronously and reads errcode from the
 * reply.
 */
package com.sylevia.xpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.AccessTokenKeeper;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.OAuthV2Keeper;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.utils.LogTag;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAct extends Activity implements View.OnClickListener, RequestListener {
	/**
	 * Set in onError from the error_code field and read by the posted runnable; left unchanged if
	 * the message isn't JSON.
	 */
	String error;
	JSONObject jb ;
	private Intent intent ;
	private String flag;
	private Button shareBtn;
	/** 授权后的access token */
	private Oauth2AccessToken access_token;
	private TextView wordCounterView = null;
	private EditText et1 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_main);
		ExitApplication.getInstance().addActivity(this);
		
		intent = getIntent();
		flag = intent.getStringExtra("flag");
		
		// The saved Oauth2 token is read once here and used for every sina post from this screen.
		access_token = AccessTokenKeeper.readAccessToken(this);

		wordCounterView = (TextView) findViewById(R.id.share_word_counter);
		et1 = (EditText) findViewById(R.id.share_content);
		et1.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				textCountSet();
			}
		});
		// The watcher is attached before the initial text is set, so the counter shows the right
		// value as soon as the screen opens.
		et1.setText(intent.getStringExtra("shareContent"));
		shareBtn = (Button) findViewById(R.id.share_submit);
		shareBtn.setEnabled(true);
		shareBtn.setOnClickListener(this);
	}


	private void textCountSet() {
		String textContent =et1.getText().toString();
		int currentLength = textContent.length();
		// Within the limit the plain length is shown in black; beyond it the red value is how far
		// over the limit the text is, e.g. 150 characters shows -10.
		if(currentLength<=140){
			wordCounterView.setTextColor(Color.BLACK);
			wordCounterView.setText(String.valueOf(textContent.length()));
		}else{
			wordCounterView.setTextColor(Color.RED);
			wordCounterView.setText(String.valueOf(140-currentLength));
		}
	}

	@Override
	public void onIOException(IOException e) {

	}

	/**
	* 微博API调用失败回调接口函数
	*
	* @param e
	*/
	@Override
	public void onError(WeiboException e) {
		LogTag.d("", e.getMessage());
		try {
			jb = new JSONObject(e.getMessage());
			error = jb.getString("error_code");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Toasts are posted to the UI thread so they show whichever thread delivers the callback;
		// error code 20019 picks the content_repeat message, and any other or missing code picks
		// the generic failure.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if("20019".equals(error)){
					Toast.makeText(ShareAct.this, R.string.content_repeat, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ShareAct.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	* 微博API调用成功回调接口函数
	*
	* @param response
	*/
	@Override
	public void onComplete(String response) {


		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ShareAct.this, R.string.share_success, Toast.LENGTH_SHORT).show();
			}
		});
		finish();
	}


	@Override
	public void onClick(View v) {
		CheckWebConnection checkWebConnection =CheckWebConnection.getInstance(this.getApplicationContext());
		// Without a connection only a toast is shown and the activity stays open.
		if(!checkWebConnection.checkConnection()){
			Toast.makeText(this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
		}else {

			if (flag.equals("sina")) {

				StatusesAPI api = new StatusesAPI(access_token);

				String shareStr = et1.getText().toString();

				// Anything past 140 characters is cut off, e.g. 150 characters sends the first
				// 140; the counter's negative value warns of this.
				if (shareStr.length() > 140) {
					shareStr = shareStr.substring(0, 140);
				}

				api.update(shareStr, null, null, this);
				// Disabled once the asynchronous update starts, so a second tap cannot send the
				// same text again.
				shareBtn.setEnabled(false);

			} else if (flag.equals("tecent")) {

				TAPI tAPI = new TAPI("2.a");

				String response = null;
				OAuthV2 oAuth = OAuthV2Keeper.readAccessToken(this);

				try {

					String shareStr = et1.getText().toString();

					if (shareStr.length() > 140) {

						shareStr = shareStr.substring(0, 140);
					}
					// A fixed loopback address is passed as the client IP; the reply is JSON whose
					// errcode of 0 means success, and a parse error or any exception is reported
					// as a failed share.
					response = tAPI.add(oAuth, "json", shareStr, "127.0.0.1");

					JSONObject jb = new JSONObject(response);
					LogTag.d("", "response:" + response);

					if (jb.getInt("errcode") == 0) {
						Toast.makeText(getApplicationContext(), R.string.share_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), R.string.share_fialed, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), R.string.share_fialed, Toast.LENGTH_SHORT).show();
				}
				// Closes the TAPI connection after the attempt, whether the add succeeded or the
				// catch handled an exception.
				tAPI.shutdownConnection();
			}
			// Runs for every flag value, so on the sina path the activity is finishing while the
			// update is still pending, and its result arrives through onComplete or onError.
			finish();
		}
	}
}
