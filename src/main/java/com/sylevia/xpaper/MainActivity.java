/*
 * Tabbed main screen hosting five activities as tabs, switched by on_Click with the same tags the
 * tabs are created with. Tabs are added 50 ms after onCreate, and five seconds after onCreate
 * UpdateApp is asked whether an update exists and, if so, shows its dialog. The options menu
 * offers exit, which collects user info and then finishes, plus a cancel entry; onResume recolors
 * the root layout for night mode on each return.
 */
package com.sylevia.xpaper;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.CollectioinUserMsg;
import com.sylevia.updateapp.UpdateApp;
import com.sylevia.user.KeepAppInfo;

public class MainActivity extends TabActivity {
	TabHost tabHost;
	private UpdateApp updateAppnew ;
	private Handler handler;
	
	/**
	 * Runs five seconds after onCreate; the dialog appears only when checkToUpdate returns true.
	 */
	Runnable runable = new Runnable() {
		@Override
		public void run() {
			if(updateAppnew.checkToUpdate()){
				updateAppnew.showUpdateDialog();
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ExitApplication.getInstance().addActivity(this);
		
		updateAppnew=new UpdateApp(MainActivity.this);
		handler=new Handler();
		
		initView();
		handler.postDelayed(runable, 5000);
	}

	private void initView() {
		// Tabs are added by a task delayed 50 ms, so tabHost stays null until it runs and on_Click
		// depends on it having run.
		handler.postDelayed(new Runnable() {
			public void run() {
				tabHost = getTabHost();
				// Each tag here must match the one on_Click passes to setCurrentTabByTag; "top",
				// added first, is the tab shown initially.
				tabHost.addTab(tabHost
						.newTabSpec("top")
						.setIndicator(getString(R.string.top))
						.setContent(
								new Intent(MainActivity.this,
										TabNewsTopActivity.class)));
				tabHost.addTab(tabHost
						.newTabSpec("qici")
						.setIndicator(getString(R.string.qici))
						.setContent(
								new Intent(MainActivity.this,
										QiCi_Tab_Main.class)));
				tabHost.addTab(tabHost
						.newTabSpec("zhuanti")
						.setIndicator(getString(R.string.zhuanti))
						.setContent(
								new Intent(MainActivity.this,
										TabNewsZhuanTiActivity.class)));
				tabHost.addTab(tabHost
						.newTabSpec("sousuo")
						.setIndicator(getString(R.string.sousuo))
						.setContent(
								new Intent(MainActivity.this,
										TabNewsSouSuoActivity.class)));
				tabHost.addTab(tabHost
						.newTabSpec("more")
						.setIndicator(getString(R.string.more))
						.setContent(
								new Intent(MainActivity.this,
										TabNewsMoreActivity.class)));
			}
		} , 50);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.FIRST, 0, 0, R.string.exit).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// User info is collected before finishing; returning false leaves the item
						// unconsumed, so the normal options-item handling still runs.
						CollectioinUserMsg cus = new CollectioinUserMsg(
								MainActivity.this);
						cus.collectUserMsg();
						finish();
						return false;
					}
				}).setIcon(R.drawable.ic_exit);

		// No listener is attached, so choosing this entry only closes the menu.
		menu.add(Menu.FIRST, Menu.FIRST, 1, R.string.cancel).setOnMenuItemClickListener(null)
				.setIcon(R.drawable.ic_cancel);
		return true;
	}

	public void on_Click(View v) {
		// Maps each radio view id to a tab tag; an id without a case is ignored.
		switch (v.getId()) {
		case R.id.radio_top:
			tabHost.setCurrentTabByTag("top");
			break;
		case R.id.radio_qici:
			tabHost.setCurrentTabByTag("qici");
			break;
		case R.id.radio_zhuanti:
			tabHost.setCurrentTabByTag("zhuanti");
			break;
		case R.id.radio_sosou:
			tabHost.setCurrentTabByTag("sousuo");
			break;
		case R.id.radio_more:
			tabHost.setCurrentTabByTag("more");
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a night-mode change made elsewhere applies
		// without recreating the activity.
		LinearLayout rl = (LinearLayout) findViewById(R.id.main);
		if(KeepAppInfo.getNightMode(this)) {
			rl.setBackgroundColor(getResources().getColor(R.color.darkgray));
		} else {
			rl.setBackgroundColor(getResources().getColor(R.color.bg));
		}
	}
}
