/*
 * Hosts three tabs for one release: a list tab and a picture tab, both given the release_id and
 * release_Name extras, and a TabNewsQiCiActivity tab. Tabs are added only if a connection exists
 * at creation; otherwise a toast is shown and the host stays empty. The radio buttons recheck the
 * connection before switching tabs by tag, and onResume repaints the root layout for night mode.
 */
package com.sylevia.xpaper;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.user.KeepAppInfo;

@SuppressLint("NewApi")
public class QiCiSecondActivity extends TabActivity{
	private TabHost tabHost;
	private Intent intent;
	CheckWebConnection checkWebConnection;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_qici_tabhost);
		ExitApplication.getInstance().addActivity(this);
		intent = getIntent();
		checkWebConnection = CheckWebConnection.getInstance(getApplicationContext());
		String release_id = intent.getStringExtra("release_id");
		String release_Name = intent.getStringExtra("release_Name");
		// Defaults to 0 when absent and is passed only to the list tab.
		int con = intent.getIntExtra("con",0);
		tabHost = getTabHost();
		if (!checkWebConnection.checkConnection()) {
			Toast.makeText(this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
		}else {
			intent = new Intent(new Intent(this,QiCiSecond_listActivity.class));
			intent.putExtra("release_id", release_id);
			intent.putExtra("con", con);
			intent.putExtra("release_Name", release_Name);
			tabHost.addTab(tabHost.newTabSpec("newList").setIndicator(getString(R.string.newslist)).setContent(intent));
			intent = new Intent(new Intent(this,QiCiSecond_picActivity.class));
			intent.putExtra("release_id", release_id);
			intent.putExtra("release_Name", release_Name);
			tabHost.addTab(tabHost.newTabSpec("pic").setIndicator(getString(R.string.picbanshi)).setContent(intent));           
			tabHost.addTab(tabHost.newTabSpec("qiciList").setIndicator(getString(R.string.qicilist)).setContent(new Intent(this,TabNewsQiCiActivity.class)));
		}
	}
	public void on_Click(View v) {
		switch (v.getId()) {
		case R.id.radio_newList:
			if (!checkWebConnection.checkConnection()){
				Toast.makeText(this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
				break;
			}
			tabHost.setCurrentTabByTag("newList");
			break;
		case R.id.radio_pic:
			if (!checkWebConnection.checkConnection()) {
				Toast.makeText(this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
				break;
			}
			tabHost.setCurrentTabByTag("pic");
			break;
		// This button finishes the activity rather than switching to the "qiCiList" tab.
		case R.id.radio_qiCiList:
			if (!checkWebConnection.checkConnection()) {
				Toast.makeText(this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
				break;
			}
			finish();
			break;
		case R.id.btnReturn:
			finish();
			break;
		default:
			break;
		}
	}
		@Override
		protected void onResume() {
			super.onResume();
			LinearLayout rl = (LinearLayout) findViewById(R.id.main);
			if (KeepAppInfo.getNightMode(this)) {
				rl.setBackgroundColor(getResources().getColor(R.color.darkgray));				
			}else {
				rl.setBackgroundColor(getResources().getColor(R.color.bg));
			}
		}
}
