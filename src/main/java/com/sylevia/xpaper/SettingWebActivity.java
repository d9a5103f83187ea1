package com.sylevia.xpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sylevia.android_xpaper.R;

/**
 * 设置里的网页（平台介绍、应用推荐、免责声明）：标题为 settings_text，网页为 settings_url
 */
public class SettingWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_web);
		ExitApplication.getInstance().addActivity(this);

		Intent intent = getIntent();
		TextView title = (TextView) findViewById(R.id.settingWebTitle);
		title.setText(intent.getStringExtra("settings_text"));

		WebView webView = (WebView) findViewById(R.id.settingWebView);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(intent.getStringExtra("settings_url"));

		findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
