/*
 * Displays a pushed message passed as a serializable MsgPush extra, filling title, content and
 * date views; its one button opens LoginActivity and closes this screen.
 */
package com.sylevia.xpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.sylevia.android_xpaper.R;
import com.sylevia.myservice.MsgPush;

public class NotificationActivity extends Activity {
	private TextView title,content,date;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.notification);
		 ExitApplication.getInstance().addActivity(this);
		 title = (TextView) findViewById(R.id.notificationTitle);
		 content = (TextView) findViewById(R.id.notificationContent);
		 date = (TextView) findViewById(R.id.notificationDate);
		 intent = getIntent();
		 MsgPush msgPush = (MsgPush) intent.getSerializableExtra("msgPush");
		 title.setText(msgPush.getMsgTitle());
		 Spanned sp = Html.fromHtml(msgPush.getMsgContent());// 获取html文本信息到span字符数组中
		 // The first fromHtml turns entity-escaped markup into plain tags, and toString drops any
		 // spans, so the second pass renders those tags.
		 content.setText(Html.fromHtml(sp.toString()));
		 date.setText(msgPush.getMsgDate());
		  
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	public void on_Click(View v) {
		intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
