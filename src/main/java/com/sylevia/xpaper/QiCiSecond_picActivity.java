/*
 * Shows one pager page per paper of the release that QiCiSecond_listActivity fetched last, each
 * with a downloaded paper image. It reads that activity's static id and url lists, so that
 * activity must have loaded its papers first. onCreate schedules initViewPager 50 ms later; it
 * checks the connection, builds a page per paper sized from the screen and loads page 0. Other
 * pages load once on first selection, tracked in map until Refresh clears it. Each load passes the
 * page's points array from getJsonArrayPoints to the image downloader.
 */
package com.sylevia.xpaper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.GetHostMessage;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.MyImageView;
import com.sylevia.helper.MyViewPagerAdapter;
import com.sylevia.helper.QiCi_Pic_ImageDownloader;
import com.sylevia.helper.StaticUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class QiCiSecond_picActivity extends Activity {
	private Handler handler;
	private ProgressBar pb;

	/**
	 * The same list objects the other activity's getters return, not copies.
	 */
	List<String> paper_Ids;
	List<String> paper_urls;
	private JSONArray jsonArray;

	private String release_id;
	private String release_Name;

	private QiCi_Pic_ImageDownloader imageDownloader;

	private View view;
	private ViewPager viewPager;
	private ProgressBar progressBar;
	private TextView banciTishi;
	MyImageView imageViews;
	private List<View> listView;

	private DisplayMetrics dm;
	Bitmap bm;
	Bitmap bitmap;
	private Intent intent;
	/**
	 * Index of the page loaded first.
	 */
	private final int pages = 0;
	int width;
	/**
	 * Default width, replaced by a server value in getTheme_picWidth.
	 */
	private int picwidth = 380;
	private String theme_pic_width;
	// page indexes whose image has already been requested
	private Map<String, Integer> map = new HashMap<String, Integer>();
	private CheckWebConnection checkWebConnection = new CheckWebConnection(this);

	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi" })
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void onCreate(Bundle savedInstanceState) {
		GetHostMessage.checkOS();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_qici_tabhot_pic);
		ExitApplication.getInstance().addActivity(this);

		init();
	}

	private void init() {
		dm = GetHostMessage.getHostPixels(this);

		width = dm.widthPixels;

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pb = (ProgressBar) findViewById(R.id.progressBar);
		imageDownloader = new QiCi_Pic_ImageDownloader(this);
		handler = new Handler();
		// The progress bar is hidden after initViewPager, even when there was no connection.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initViewPager();
				pb.setVisibility(View.GONE);
			}
		}, 50);
	}

	private void getPaperIdOrPaperUrlByRelease_id() {
		// These lists are empty when the list activity hasn't loaded papers yet.
		paper_Ids = QiCiSecond_listActivity.getPaperIds();
		paper_urls = QiCiSecond_listActivity.getPaperUrls();
	}

	@SuppressLint("NewApi")
	private void initViewPager() {
		if (checkWebConnection.checkConnection() == false) {
			Toast.makeText(QiCiSecond_picActivity.this,
					R.string.check_network_connection, Toast.LENGTH_SHORT)
					.show();
		} else {
			getPaperIdOrPaperUrlByRelease_id();
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			listView = new ArrayList<View>();
			LayoutInflater inflater = getLayoutInflater();

			// scale is (width - 80) / width, e.g. a 1080 x 1920 screen gives 1000 / 1080, about
			// 0.926, so images are 1020 px wide and 1777 px tall.
			float scale = Float.parseFloat(new StringBuilder(String
					.valueOf(dm.widthPixels - 80)).toString())
					/ dm.widthPixels;

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					dm.widthPixels - 60, (int) (dm.heightPixels * scale));

			try {
				// One page per paper id.
				for (int i = 0; i < paper_Ids.size(); i++) {
					if (view != null) {
						view = null;
					}
					view = inflater.inflate(R.layout.layout_qici_viewpager,
							null);

					if (imageViews != null) {
						imageViews = null;
					}
					imageViews = (MyImageView) view.findViewById(R.id.iv);
					imageViews.setLayoutParams(layoutParams);

					if (banciTishi != null) {
						banciTishi = null;
					}
					banciTishi = (TextView) view.findViewById(R.id.shijian);
					banciTishi.setText(getString(R.string.di) + (i + 1)
							+ getString(R.string.ban));
					listView.add(view);
				}

				viewPager.setAdapter(new MyViewPagerAdapter(listView));
				viewPager.setOnPageChangeListener(new MyPagerChangeListener());

				// Page 0 is loaded here since no page-selected event fires for it; an empty paper
				// list throws at get(0), caught below.
				initViewPagerData(pages, listView.get(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initViewPagerData(int index, View view) {
		if (jsonArray != null)
			jsonArray = null;
		// Null when the paper's stored text isn't a valid JSON array.
		jsonArray = QiCiSecond_listActivity.getJsonArrayPoints(index);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		imageViews = (MyImageView) view.findViewById(R.id.iv);

		imageDownloader.download(paper_urls.get(index), imageViews, progressBar,
				index, jsonArray);
		// Marks the page as requested so reselecting it won't download again until Refresh.
		map.put(index + "", index);
		view.postInvalidate();
	}

	public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			if (map.get(position + "") == null) {
				initViewPagerData(position, listView.get(position));
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	public void on_Click(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			finish();
			break;
		case R.id.btnRefresh:
			// Clears the requested pages and rebuilds the pager 50 ms later.
			map.clear();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initViewPager();
					pb.setVisibility(View.GONE);
				}
			}, 50);
			break;
		}
	}

	/**
	 * Returns the server's "theme_width" as an int; on timeout, no connection, empty value or any
	 * parse error it returns the current picwidth, 380 unless set before.
	 */
	private int getTheme_picWidth() {
		JSONObject jb;
		try {
			String result;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uri", StaticUrl.getInstance(this).SERVER_COM));

			result = JsonUtils.getRequest(QiCiSecond_picActivity.this,
					StaticUrl.getInstance(this).GET_PIC_WIDTH, params);

			if (result.equals("Time_Out")) {
				Toast.makeText(QiCiSecond_picActivity.this, R.string.time_out,
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("Not_Connect")) {
				Toast.makeText(QiCiSecond_picActivity.this,
						R.string.check_network_connection, Toast.LENGTH_SHORT)
						.show();
			} else {
				jb = new JSONObject(result);
				theme_pic_width = jb.getString("theme_width");

				if (theme_pic_width == null || theme_pic_width.equals("")) {
					return picwidth;
				} else {
					picwidth = Integer.parseInt(theme_pic_width);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return picwidth;
	}
}
