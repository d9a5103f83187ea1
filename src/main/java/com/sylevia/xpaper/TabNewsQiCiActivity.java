package com.sylevia.xpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.ExitDialog;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.PullToRefreshView;
import com.sylevia.helper.QiCiListImage;
import com.sylevia.helper.QiCiListImageListAdapter;
import com.sylevia.helper.StaticUrl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab showing one grid cell per issue; pages are fetched by number and appended, so the grid lists
 * every page loaded since the last reset to page 1.
 */
public class TabNewsQiCiActivity extends Activity implements
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	GridView mGridView;
	PullToRefreshView mPullToRefreshView;

	private List<QiCiListImage> dataArray;
	private Intent intent;
	private LinearLayout linearLayout;
	private TextView textView;
	private ProgressBar pb;
	private Handler handler;

	/**
	 * Starts at 1; a footer pull increments it, and the refresh button or a header pull sets it back to 1.
	 */
	private int flag = 1;// 当前请求的页码

	private JSONArray jsonArray;
	private JSONArray jsonArrayAll = new JSONArray();
	private JSONObject jsonObject;
	private List<String> imageUrls = new ArrayList<String>();
	String release_Name;
	private List<String> release_names = new ArrayList<String>();
	private boolean result = false;

	/**
	 * Posted to the main-thread handler, so the request and the grid rebuild run on the UI thread
	 * and the progress bar is hidden whether or not the request succeeded.
	 */
	private Runnable initDataRun = new Runnable() {

		@Override
		public void run() {
			initDate(flag);
			pb.setVisibility(View.GONE);

		}
	};

	private void setTitle() {
		// The title bar belongs to the parent activity's layout, so this activity must be hosted
		// inside a parent or getParent() returns null.
		linearLayout = (LinearLayout) getParent()
				.findViewById(R.id.qiCi_Title);
		textView = (TextView) linearLayout.findViewById(R.id.txtShow);
		textView.setText(R.string.qici_show);

		ImageView btnRefrech = (ImageView) linearLayout
				.findViewById(R.id.btnRefrech);
		btnRefrech.setOnClickListener(this);
	}

	private void initView() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mGridView = (GridView) findViewById(R.id.gvqici);
		pb = (ProgressBar) findViewById(R.id.progressBar);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		handler = new Handler();
		
		setTitle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_qici);
		
		ExitApplication.getInstance().addActivity(this);
		
		initView();
		showDialog();

	}

	private void showDialog() {

		handler.post(initDataRun);

	}

	/*
	 * 请求json数据
	 */
	private boolean request(int i) {

		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The page number is sent as parameter "i" in string form.
			params.add(new BasicNameValuePair("i", i + ""));

			String str = JsonUtils.getRequest(this, StaticUrl
					.getInstance(this).QICIURL, params);
			// The helper reports failure through marker strings rather than exceptions; each
			// marker shows a toast and yields false.
			if (str.equals("Time_Out")) {
				Toast.makeText(TabNewsQiCiActivity.this, R.string.time_out, Toast.LENGTH_SHORT)
						.show();
				result = false;
			} else if (str.equals("Not_Connect")) {
				Toast.makeText(TabNewsQiCiActivity.this,
						R.string.check_network_connection, Toast.LENGTH_SHORT).show();
				result = false;
			} else if (str.equals("null")) {
				Toast.makeText(TabNewsQiCiActivity.this, R.string.data_loading_all,
						Toast.LENGTH_SHORT).show();
				result = false;
			} else {
				jsonArray = new JSONArray(str);
				// Page 1 means a fresh load: accumulated urls, names and raw objects are dropped
				// so the grid restarts from the top. A page 1 that fails keeps the grid shown.
				if (i == 1) {
					imageUrls.clear();
					release_names.clear();
					jsonArrayAll = new JSONArray();
				}

				for (int k = 0; k < jsonArray.length(); k++) {
					jsonObject = jsonArray.getJSONObject(k);
					// jsonArrayAll, imageUrls and release_names grow together, so grid position k
					// indexes the same issue in all three.
					jsonArrayAll.put(jsonArrayAll.length(), jsonObject);
					imageUrls.add(jsonObject.getString("paper_url"));
					release_names.add(jsonObject.getString("release_name"));
				}
				result = true;
			}
		} catch (Exception e) {

			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * The grid and adapter are rebuilt from the full accumulated lists each time rather than
	 * appended to.
	 */
	private void initDate(int i) {

		if (request(i)) {
			mPullToRefreshView.setVisibility(View.VISIBLE);
			QiCiListImage test = null;
			dataArray = new ArrayList<QiCiListImage>();
			for (int k = 0; k < imageUrls.size(); k++) {

				String imageUrl = imageUrls.get(k);
				release_Name = release_names.get(k);
				// The id and date come from the issue's own object, which jsonArrayAll holds at
				// the same index.
				JSONObject issue = jsonArrayAll.optJSONObject(k);
				test = new QiCiListImage(imageUrl, issue.optString("release_id"), issue.optString("release_time"),
						release_Name, 0);

				dataArray.add(test);

			}
			QiCiListImageListAdapter adapter = new QiCiListImageListAdapter(
					TabNewsQiCiActivity.this, dataArray, mGridView);
			mGridView.setAdapter(adapter);
			mGridView.setOnItemClickListener(this);
			

		} else
			flag = i - 1; // the next footer pull asks for this page again
		

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> parent, View imgView, int position,
			long id) {

		CheckWebConnection checkNetWork = CheckWebConnection
				.getInstance(getApplicationContext());
		if (!checkNetWork.checkConnection()) {
			Toast.makeText(TabNewsQiCiActivity.this,
					getString(R.string.check_network_connection),
					Toast.LENGTH_SHORT).show();

		} else {

			intent = new Intent(TabNewsQiCiActivity.this,
					QiCiSecondActivity.class);
			try {
				// position maps straight into jsonArrayAll because it is filled in the same order
				// as the adapter data.
				jsonObject = jsonArrayAll.getJSONObject(position);
				intent.putExtra("release_id", jsonObject.getString("release_id"));
				// "con" arrives as a string and is parsed to int; a non-numeric value throws
				// NumberFormatException, which the JSONException catch does not handle.
				intent.putExtra("con",
						Integer.parseInt(jsonObject.getString("con")));
				intent.putExtra("release_Name", release_names.get(position));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			startActivity(intent);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sylevia.helper.PullToRefreshView.OnFooterRefreshListener#
	 * onFooterRefresh
	 * (com.sylevia.helper.PullToRefreshView)
	 */
	public void onFooterRefresh(PullToRefreshView view) {

		// A page that fails is asked for again on the next footer pull.
		flag++;
		mPullToRefreshView.post(new Runnable() {

			public void run() {
				initDate(flag);
				mPullToRefreshView.onFooterRefreshComplete();
			}
		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sylevia.helper.PullToRefreshView.OnHeaderRefreshListener#
	 * onHeaderRefresh
	 * (com.sylevia.helper.PullToRefreshView)
	 */
	public void onHeaderRefresh(PullToRefreshView view) {

		// Page 1 clears earlier pages; the next footer pull asks for page 2 again.
		flag = 1;
		mPullToRefreshView.post(new Runnable() {

			public void run() {
				initDate(1);
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		});

	}

	@Override
	public void onClick(View v) {
		flag = 1;
		showDialog();
		
	

	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The exit dialog is shown on the parent; the key is used up, so Back does not also
			// finish this tab (and the dialog with it).
			ExitDialog.showExitDialog(getParent());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
