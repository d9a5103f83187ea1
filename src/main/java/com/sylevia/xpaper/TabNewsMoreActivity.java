/*
 * Builds the More tab: a fixed menu of eight icon-and-text rows bound to a ListView through a
 * SimpleAdapter, where each row's position in listData decides what onItemClick does. Most rows
 * open another activity. The favorites row counts stored items first, and the update and cache
 * rows show a progress dialog and post their work to a Handler on the main thread. onResume
 * repaints the background for night or day mode each time the screen comes back.
 */
package com.sylevia.xpaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.DeleteCache;
import com.sylevia.updateapp.UpdateApp;
import com.sylevia.user.InitPopwindow;
import com.sylevia.user.KeepAppInfo;
import com.sylevia.xpaper.collect.db.CollectInfoDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabNewsMoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/** 声明ListView */
	private ListView listView;
	/** 头像 */
	private ImageView userImg;
	/** 声明Intent */
	private Intent intent;
	/** 数据源 */
	private List<Map<String, Object>> list;
	/**
	 * Scratch reference reused for each row while the list is built.
	 */
	private Map<String, Object> map;
	/** 加载条 **/
	private ProgressDialog progressDialog;
	/**
	 * Created in onCreate on the main thread, so the tasks posted to it run there after the
	 * current click handling returns.
	 */
	private Handler handler;
	/**
	 * Message from the last cache deletion; when it is null, no toast is shown.
	 */
	private String result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_more);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.more_Title);
		TextView txtShow = (TextView) linearLayout.findViewById(R.id.txtShow);
		txtShow.setText(R.string.more);
		
		ImageView btnReFrech = (ImageView) linearLayout.findViewById(R.id.btnRefrech);
		// This screen hides the refresh button of the shared title bar.
		btnReFrech.setVisibility(View.GONE);
		
		userImg = (ImageView) linearLayout.findViewById(R.id.userImg);
		userImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InitPopwindow pop = new InitPopwindow(TabNewsMoreActivity.this);
				pop.getPopupWindow(v);
			}
		});

		listView = (ListView) findViewById(R.id.listView_more);
		listView.setOnItemClickListener(this);

		// The list must be filled before the adapter is created, because SimpleAdapter builds its
		// rows from it.
		listData();
		// Each row's pic value goes to leftPic and its txt value to txtName, paired by array
		// order.
		SimpleAdapter sim = new SimpleAdapter(this, list,
				R.layout.layout_more_list, new String[] { "pic", "txt" },
				new int[] { R.id.leftPic, R.id.txtName });
		listView.setAdapter(sim);
		listView.setOnItemClickListener(this);

		handler = new Handler();
	}

	/**
	 * 数据装载
	 */
	private void listData() {

		// Rows are only appended, so a second call would list each entry twice. The order below is
		// the position order that onItemClick switches on, from 0 for favorites to 7 for the
		// theme.
		if (list == null)
			list = new ArrayList<Map<String, Object>>();

		map = new HashMap<String, Object>();
		map.put("pic", R.drawable.ic_menu_favorite);//我的收藏，点击以后跳转至界面
		map.put("txt", getString(R.string.mysave));
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("pic", R.drawable.ic_space);
		map.put("txt", getString(R.string.setting_personal_space));// 个人空间，点击以后跳转至界面
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("pic", R.drawable.ic_menu_share);
		map.put("txt", getString(R.string.setting_weibo_account));// 我的微博账号，点击以后跳转至界面
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("pic", R.drawable.ic_update);
		map.put("txt", getString(R.string.setting_checkupdate));// 检查更新
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("pic", R.drawable.ic_history);
		map.put("txt", getString(R.string.setting_clearcache));// 清除缓存

		list.add(map);

		map = new HashMap<String, Object>();
		map.put("pic", R.drawable.ic_feedback);
		map.put("txt", getString(R.string.setting_ideareturn));// 意见反馈，点击以后跳转至界面

		list.add(map);

		map = new HashMap<String, Object>();
		map.put("pic", R.drawable.ic_about_our);
		map.put("txt", getString(R.string.setting_aboutours));// 关于我们，点击以后跳转至界面
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("pic", R.drawable.ic_type);
		map.put("txt", getString(R.string.themebgcolor)); // 主题背景
		list.add(map);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String storeNew;
		switch (position) {
		// 获取收藏列表
		case 0:
			// The collected articles are kept in CollectInfoDb; with none, storeNew is empty and
			// MySaveActivity is not opened.
			CollectInfoDb collectInfoDb = new CollectInfoDb(this);
			int collected = collectInfoDb.getAllCollect().size();
			collectInfoDb.close();
			// Example: 3 saved items pass storeNew as "3".
			storeNew = collected > 0 ? collected + "" : "";
			if (storeNew.equals("")) {
				Toast.makeText(TabNewsMoreActivity.this,
						R.string.nomyfavoritenews, Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(TabNewsMoreActivity.this,
					MySaveActivity.class);
			intent.putExtra("storeNew", storeNew);
			startActivity(intent);
			break;
		case 1:
			intent = new Intent(TabNewsMoreActivity.this,
					UserActivity.class);
			intent.putExtra("flag", "login");
			startActivity(intent);
			break;

		case 2:
			intent = new Intent(TabNewsMoreActivity.this,
					AcountBindingActivity.class);
			startActivity(intent);
			break;
		case 3: {
			
			CheckWebConnection checkWebConnection = CheckWebConnection.getInstance(getApplicationContext());
			if (!checkWebConnection.checkConnection()) {
				Toast.makeText(TabNewsMoreActivity.this,
						R.string.check_network_connection, Toast.LENGTH_SHORT)
						.show();
			} else {

				// The dialog is dismissed at the end of the posted task once the update check
				// finishes, whatever its outcome.
				progressDialog = ProgressDialog.show(TabNewsMoreActivity.this, "",
						"正在加载，请稍后...");
				// Posting delays the check until the click handling ends, so the dialog is shown
				// first; the check itself still runs on the main thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						// 检查版本
						UpdateApp updateAppnew = new UpdateApp(TabNewsMoreActivity.this);

						if (updateAppnew.checkToUpdate()) {

							updateAppnew.showUpdateDialog();
						} else {
							Toast.makeText(TabNewsMoreActivity.this, R.string.nonewcopy,
									Toast.LENGTH_SHORT).show();
						}
						// 关闭加载条
						progressDialog.dismiss();
					}

				});

			}
		}
			break;
		case 4:

			progressDialog = ProgressDialog.show(TabNewsMoreActivity.this, "",
					"正在加载，请稍后...");
			handler.post(new Runnable() {

				@Override
				public void run() {

					// Without mounted external storage nothing is deleted, but the dialog is still
					// dismissed.
					boolean sdCardExist = Environment.getExternalStorageState()
							.equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd是否存在
					if (sdCardExist) {

						String filePath = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath();

						DeleteCache deleteCache = new DeleteCache();

						// Targets the X_paper folder at the root of external storage.
						result = deleteCache.deleteDirectory(filePath + "/X_paper/");

						// A message is shown only when deleteDirectory returns a non-null one.
						if (result != null) {

							Toast.makeText(TabNewsMoreActivity.this, result,
									Toast.LENGTH_SHORT).show();
						}

					}

					// 关闭加载条
					progressDialog.dismiss();

				}
			});

			break;
		case 5:
			intent = new Intent(TabNewsMoreActivity.this,
					IdeaReturnActivity.class);
			intent.putExtra("flag", "1");
			startActivity(intent);

			break;
		case 6:
			intent = new Intent(TabNewsMoreActivity.this,
					AboutOursActivity.class);
			startActivity(intent);
			break;

		case 7:
			intent = new Intent(TabNewsMoreActivity.this,
					SetThemeActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		LinearLayout rl = (LinearLayout) findViewById(R.id.main);
		// Read on every resume, so a mode change made on another screen shows as soon as this tab
		// returns.
		boolean isNight = KeepAppInfo.getNightMode(TabNewsMoreActivity.this);
		if (isNight) {
			rl.setBackgroundColor(this.getResources().getColor(R.color.darkgray));
		} else {
			rl.setBackgroundColor(this.getResources()
					.getColor(R.color.bg));
		}
	}
}
