/*
 * Front-page tab: on create it sets up the title bar and posts a request for the current issue to
 * a main-thread Handler. The issue's JSON gives a page count, an issue name and one numbered entry
 * per page with its image url and paper id. These fill parallel lists, from which a ViewPager with
 * one inflated page per paper id is built. A page's image is downloaded only the first time that
 * page is shown, and the map records which ones have started. Tapping an image opens
 * TopSecond_listActivity with the issue id, page count, current page and all paper ids. Five
 * seconds after creation, device details are sent to the user-message url.
 */
package com.sylevia.xpaper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.sylevia.helper.GetHostMessage;
import com.sylevia.helper.ImageDownloader;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.MyViewPagerAdapter;
import com.sylevia.helper.StaticUrl;
import com.sylevia.updateapp.CurrentVersion;
import com.sylevia.user.InitPopwindow;
import com.sylevia.user.KeepAppInfo;
import com.tencent.weibo.utils.LogTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "NewApi" })
@TargetApi(9)
public class TabNewsTopActivity extends BaseActivity implements
		View.OnClickListener {
	private Intent intent;

	private ViewPager viewPager;
	private ImageView imageView;
	private ImageView btnRefrech;

	private TextView textView;
	private LinearLayout linearLayout;
	private TextView banciTishi;
	private ProgressBar progressBar;
	private List<String> imageUrls;

	private ImageDownloader imageDownloader = new ImageDownloader();
	private boolean result;
	private List<View> listView;
	private View view;

	private ImageView userImg;

	private DisplayMetrics dm;
	// Last selected page index; it is sent as "position" when an image is tapped, and refresh
	// resets it to 0.
	private int oldPosition;

	private List<String> paper_Ids;
	private int con;
	private String release_id;
	private String release_name;
	// Keys are page positions as strings; a present key means that page's image download has
	// already started.
	private Map<String, Integer> map;

	private Handler handler = null;

	// Posted to the handler with a 5000 ms delay in onCreate, so the user-message request runs on
	// the main thread after the first issue load is queued.
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			collectUserMsg();
		}

	};



	/**
	 * 初始化TitleBar,先请求第一版的信息
	 */
	private void initTitleAndView() {
		
		// Here R is the imported com.actionbarsherlock.R; every other resource uses the full
		// com.sylevia.android_xpaper.R. The title is replaced by the issue name after a successful
		// request.
		release_name = getString(R.string.app_name);
		
		linearLayout = (LinearLayout) findViewById(com.sylevia.android_xpaper.R.id.top_Title);
		textView = (TextView) linearLayout.findViewById(com.sylevia.android_xpaper.R.id.txtShow);
		btnRefrech = (ImageView) linearLayout.findViewById(com.sylevia.android_xpaper.R.id.btnRefrech);

		textView.setText(release_name);

		btnRefrech.setOnClickListener(this);

		userImg = (ImageView) linearLayout.findViewById(com.sylevia.android_xpaper.R.id.userImg);
		userImg.setOnClickListener(this);

		dm = GetHostMessage.getHostPixels(this);

		pb = (ProgressBar) findViewById(com.sylevia.android_xpaper.R.id.progressBar);
		// The handler must exist before initData posts to it and before onCreate calls
		// postDelayed, which is why onCreate calls initTitleAndView first.
		handler = new Handler();
		initData();

	}
	
	/**
	 * 获取默认第一版信息
	 */
	private void initData() {
		
		 handler.post(new Runnable() {

			@Override
			public void run() {
				// On failure request has already hidden the spinner and shown a toast, and the
				// pager is left as it was.
				if (request()) {
					pb.setVisibility(View.GONE);
					initViewPager();
				}
			}
		});
		
	}

	@Override
	@TargetApi(9)
	public void onCreate(Bundle savedInstanceState) {
		
		GetHostMessage.checkOS();
		super.onCreate(savedInstanceState);
		setContentView(com.sylevia.android_xpaper.R.layout.layout_top);
		

		initTitleAndView();

		handler.postDelayed(runnable, 5000);

	}


	// Kept between calls; a parse exception counts as a failed request.
	boolean re = true;

	/*
	 * 请求json
	 */
	private boolean request() {
		try {
			 
			
			
			String str = JsonUtils.getRequest(TabNewsTopActivity.this,
					StaticUrl.getInstance(this).TOPURL, null);
			LogTag.d("", "sr:" + str);

			if (str.equals("Time_Out")) {
				Toast.makeText(TabNewsTopActivity.this, com.sylevia.android_xpaper.R.string.time_out,
						Toast.LENGTH_SHORT).show();

				re = false;
				pb.setVisibility(View.GONE);

			} else if (str.equals("Not_Connect")) {
				Toast.makeText(TabNewsTopActivity.this,
						com.sylevia.android_xpaper.R.string.check_network_connection, Toast.LENGTH_SHORT)
						.show();

				re = false;
				pb.setVisibility(View.GONE);

			} else {

				// Example: con 2 makes the loop read keys "0" and "1"; each holds an issue-page
				// object read through getString and parsed again, giving two urls and two ids in
				// key order. If con is 0 the lists stay empty, and reading key "0" throws, which
				// makes the request count as failed.
				JSONObject jsonObject = new JSONObject(str);
				con = jsonObject.getInt("con");
				release_name = jsonObject.getString("release_name");
				textView.setText(release_name);

				imageUrls = new ArrayList<String>();
				paper_Ids = new ArrayList<String>();
				for (int i = 0; i < con; i++) {

					imageUrls.add(new JSONObject(jsonObject.getString(i + ""))
							.getString("paper_url"));
					paper_Ids.add(new JSONObject(jsonObject.getString(i + ""))
							.getString("paper_id"));

				}

				// The issue id is taken from the first page's entry.
				release_id = new JSONObject(jsonObject.getString("0")).get(
						"release_id").toString();

				re = true;

			}

		} catch (Exception e) {

			e.printStackTrace();
			re = false;
		}
		return re;

	}

	/**
	 * ViewPager的监听器
	 */
	public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			oldPosition = position;
			// The first selection of a page starts its download; later selections find its key and
			// do nothing.
			if (map.get(position + "") == null) {
				initViewPager(position, listView.get(position));
			}

		}

	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		map = new HashMap<String, Integer>();
		
		viewPager = (ViewPager) findViewById(com.sylevia.android_xpaper.R.id.viewpager);
		listView = new ArrayList<View>();

		LayoutInflater inflater = getLayoutInflater();

		LinearLayout.LayoutParams params = null;
		
		
		
		
		// Screens under 5.0 get 80% of the width by 70% of the height; others get 75% by 80%.
		// Example: 720x1280 pixels on a small screen gives 576x896.
		if (GetHostMessage.getScreenSize(TabNewsTopActivity.this) < 5.0f) {
			double x = dm.widthPixels * 0.80;
			double y = dm.heightPixels * 0.70;
			params = new LinearLayout.LayoutParams((int)x, (int)y);

		} else {
			double y = dm.heightPixels * 0.80;
			double x = dm.widthPixels * 0.75;
			params = new LinearLayout.LayoutParams((int)x, (int)y);
		}

		
		try {

			// One page per paper id, labelled with two string resources around the 1-based page
			// number.
			for (int i = 0, size2 = paper_Ids.size(); i < size2; i++) {

				if (view != null) {
					view = null;
				}

				view = inflater.inflate(com.sylevia.android_xpaper.R.layout.layout_top_viewpager, null);

				if (imageView != null) {
					imageView = null;
				}
				imageView = (ImageView) view.findViewById(com.sylevia.android_xpaper.R.id.iv);
				imageView.setLayoutParams(params);
				// Every image's click goes to the iv case of onClick, which uses oldPosition
				// rather than the view that was clicked.
				imageView.setOnClickListener(this);
				if (banciTishi != null) {
					banciTishi = null;
				}
				banciTishi = (TextView) view.findViewById(com.sylevia.android_xpaper.R.id.shijian);
				banciTishi.setText(getString(com.sylevia.android_xpaper.R.string.di) + (i + 1)
						+ getString(com.sylevia.android_xpaper.R.string.ban));

				listView.add(view);
			}

			// A fresh adapter replaces any earlier one, and map was recreated above, so a refresh
			// downloads each page again.
			viewPager.setAdapter(new MyViewPagerAdapter(listView));
			viewPager.setOnPageChangeListener(new MyPagerChangeListener());
			// The first page is loaded here at once; the others wait for onPageSelected. With no
			// paper ids, get(0) throws and is caught.
			initViewPager(0, listView.get(0));
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	private void initViewPager(int position, View view) {

		progressBar = (ProgressBar) view.findViewById(com.sylevia.android_xpaper.R.id.progressBar);

		if (imageView != null) {
			imageView = null;
		}
		imageView = (ImageView) view.findViewById(com.sylevia.android_xpaper.R.id.iv);
		// Each page uses its own url and its own progress bar, found inside that page's view.
		imageDownloader.download(imageUrls.get(position), imageView, progressBar);
		map.put(position + "", position);
		view.postInvalidate();

	}

	private ProgressBar pb;

	/**
	 * 普通点击事件
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case com.sylevia.android_xpaper.R.id.iv:
			intent = new Intent(TabNewsTopActivity.this,
					TopSecond_listActivity.class);
			
			intent.putExtra("con", con);
			intent.putExtra("release_id", release_id);
			intent.putExtra("position", oldPosition);
			
			// The paper ids are passed as the text of a JSON array.
			JSONArray ja = new JSONArray(paper_Ids);
			intent.putExtra("paper_Ids", ja.toString());
			startActivity(intent);

			break;
		case com.sylevia.android_xpaper.R.id.userImg:
			InitPopwindow pop = new InitPopwindow(this);
			pop.getPopupWindow(v);
			break;
		case com.sylevia.android_xpaper.R.id.btnRefrech:
			// The spinner shows until the new request ends; the pager is rebuilt only if the
			// request succeeds.
			pb.setVisibility(View.VISIBLE);
			oldPosition = 0;
			initData();
			break;
		default:
			break;
		}

	}

	/**
	 * 自动请求用户的一些信息,是否为新用户
	 */
	private boolean collectUserMsg() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("pixelX", dm.widthPixels + ""));
		params.add(new BasicNameValuePair("pixelY", dm.heightPixels + ""));
		params.add(new BasicNameValuePair("osVersionCode", GetHostMessage
				.getOsVersionCode()));
		params.add(new BasicNameValuePair("osName", GetHostMessage
				.getPhoneOsName()));
		params.add(new BasicNameValuePair("appVersionCode", CurrentVersion
				.getVerName(TabNewsTopActivity.this)));
		params.add(new BasicNameValuePair("flag", 0+""));
		params.add(new BasicNameValuePair("uuid", getIMEI(TabNewsTopActivity.this)));
		try {
			String re = JsonUtils.getRequest(this, StaticUrl.getInstance(this).USERMSG,
					params);
	
			LogTag.d("", "asdkfjsdf:" + re);

			if (re.equals("Time_Out")) {
				Toast.makeText(TabNewsTopActivity.this, com.sylevia.android_xpaper.R.string.time_out,
						Toast.LENGTH_SHORT).show();

			
				result = false;

			} else if (re.equals("Not_Connect")) {
				Toast.makeText(TabNewsTopActivity.this,
						com.sylevia.android_xpaper.R.string.check_network_connection, Toast.LENGTH_SHORT)
						.show();

			

				result = false;

			} else {

				JSONObject js = new JSONObject(re);

				String msg = js.get("msg").toString();

				// result becomes true only when msg is "1"; any other reply, or an exception,
				// leaves its earlier value, which starts false.
				if (msg.equals("1")) {
					
					result = true;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		RelativeLayout rl = (RelativeLayout) TabNewsTopActivity.this
				.findViewById(com.sylevia.android_xpaper.R.id.main);
		// The background colour follows the saved night-mode setting each time the tab resumes.
		if (KeepAppInfo.getNightMode(TabNewsTopActivity.this)) {
			rl.setBackgroundColor(getResources().getColor(com.sylevia.android_xpaper.R.color.darkgray));
		} else {
			rl.setBackgroundColor(getResources().getColor(com.sylevia.android_xpaper.R.color.bg));
		}

	}
	
	/**
	 * 获取手机的IMEI
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		String imei = "";

		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// getDeviceId can throw SecurityException when the phone-state permission is missing; imei
		// then stays empty.
		try {
			if (null != mTelephonyMgr) {
				imei = mTelephonyMgr.getDeviceId();
			}
		} catch (SecurityException e) {
			// The device id can't be read without the phone-state permission.
		}

		// A null or empty id is replaced by a fixed fallback, so the uuid parameter is never
		// empty.
		if (TextUtils.isEmpty(imei)) {
			imei = "000000000000000";
		}

		return imei;
	}
	
}
