/*
 * Shows the papers of one release as a row of tabs above a pager of news lists, one page per tab.
 * onCreate reads the release id, name and tab count from the intent, builds the tabs and selects
 * the first, then after 50 ms fetches the release's papers into static lists that
 * QiCiSecond_picActivity reads through the getters. Each page's news is loaded only once, on first
 * selection (page 0 at once), by initListData, whose delayed runnable hands the list view back to
 * listViewHandler to get its adapter. Refresh clears that record so pages load again, and an item
 * click opens NewsDetailsActivity for the doc id stored under the current page.
 */
package com.sylevia.xpaper;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sylevia.android_xpaper.R;
import com.sylevia.bean.News;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.DensityUtil;
import com.sylevia.helper.GetGson;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.MyViewPagerAdapter;
import com.sylevia.helper.NewsListImageAndText;
import com.sylevia.helper.NewsListImageAndTextListAdapter;
import com.sylevia.helper.StaticUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "ResourceAsColor", "ResourceAsColor", "HandlerLeak" })
public class QiCiSecond_listActivity extends ActivityGroup implements
		View.OnClickListener {
	// Container the tab text views are added to.
	private LinearLayout linearLayout;
	private View view01;
	// One progress bar per page, at the page's index; the handler hides the one at msg.arg2.
	private List<ProgressBar> progressBarlist;
	private Intent intent;

	private NewsListImageAndText test;

	// Replaced by each initListData run, so it only holds the latest load.
	private List<NewsListImageAndText> dataArray;
	private ArrayList<View> pageViews;
	private ListView listView;
	private NewsListImageAndTextListAdapter adapter1;

	private JSONArray jsonArray;
	// Rebuilt on every getJsonArrayPoints call.
	private static JSONArray jsonArrayPoints;

	// These four lists are static and share one index per paper, in response order; they outlive
	// this activity and are cleared and refilled by each initViewPager.
	private static List<String> paper_Ids = new ArrayList<String>();
	private static List<String> paper_urls = new ArrayList<String>();
	private static List<String> paper_types = new ArrayList<String>();
	private static List<String> points = new ArrayList<String>();

	private String release_id;
	private String release_Name;
	// Tab and page count from the "con" extra, 0 when absent.
	private int con;
	
	private ViewPager viewPager;
	private List<ListView> listviews = new ArrayList<ListView>();
	// page indexes whose list has already been loaded
	private Map<String, Integer> map = new HashMap<String, Integer>();
	// doc ids of each loaded page, keyed by page index
	private Map list_doc_ids = new HashMap();
	private List<String> doc_ids;
	// Index of the selected page, set in onPageSelected; item clicks use it to pick the doc ids
	// and paper id. It starts at 0, matching the first page.
	private int flag = 0;

	@SuppressLint("HandlerLeak")
	Handler listViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 1 marks a finished load, arg2 is the page index and obj the list view.
			if (msg.arg1 == 1) {
				ListView lv = (ListView) msg.obj;
				lv.setOnItemClickListener(new OnItemClickListenerImp());
				// The page's own news ride on its list view: another page's load may have replaced
				// the shared dataArray field by now.
				adapter1 = new NewsListImageAndTextListAdapter(
						QiCiSecond_listActivity.this, (List<NewsListImageAndText>) lv.getTag(), lv);
				adapter1.notifyDataSetChanged();
				lv.setAdapter(adapter1);
				// Records the page as loaded so onPageSelected won't request it again.
				map.put(msg.arg2 + "", msg.arg2);

				if (progressBarlist.size() > 0)
					progressBarlist.get(msg.arg2).setVisibility(View.GONE);
			}
		}
	};

	private void initTitle() {
		linearLayout = (LinearLayout) findViewById(R.id.ll_main);
		intent = getIntent();

		release_id = intent.getStringExtra("release_id");
		con = intent.getIntExtra("con", 0);
		release_Name = intent.getStringExtra("release_Name");

		TextView txtRelease_Name = (TextView) findViewById(R.id.txtRelease_Name);
		txtRelease_Name.setText(release_Name);

		textViews = new ArrayList<TextView>();
		int width;
		// Fewer than four tabs share the screen width; more get a quarter each and scroll, e.g.
		// con 2 on 1080 px gives 540, con 6 gives 270.
		if (con < 4) {
			width = getWindowManager().getDefaultDisplay().getWidth() / con;
		} else {
			width = getWindowManager().getDefaultDisplay().getWidth() / 4;
		}

		for (int i = 0; i < con; i++) {
			textView = new TextView(this);
			textView.setText(getString(R.string.di) + (i + 1)
					+ getString(R.string.ban));
			textView.setTextSize(14);
			textView.setWidth(width);
			textView.setHeight(DensityUtil.dip2px(this, 30));
			textView.setGravity(Gravity.CENTER);
			// The id is the tab index, which onClick passes to setSelector.
			textView.setId(i);
			textView.setOnClickListener(this);
			textViews.add(textView);
			linearLayout.addView(textView);
		}
	}

	@SuppressLint({ "ResourceAsColor", "ResourceAsColor" })
	public void setSelector(int id) {
		for (int i = 0; i < con; i++) {
			tv = textViews.get(i);
			if (id == i) {
				tv.setBackgroundResource(R.drawable.tab_active);
				tv.setHeight(DensityUtil.dip2px(this, 30));
				tv.setTextColor(Color.RED);

				// From the third tab on, scrolls so the tab sits near the left edge, e.g. width
				// 270 and i 3 scroll to 270 * 3 - 90 = 720; the first two tabs scroll to the
				// start.
				if (i > 1) {
					horizontalScrollView.smoothScrollTo(textViews.get(i)
							.getWidth() * i - 90, 0);
				} else
					horizontalScrollView.smoothScrollTo(0, 0);

				viewPager.setCurrentItem(i);
			} else {
				tv.setBackgroundResource(R.drawable.tab);
				tv.setHeight(DensityUtil.dip2px(this, 30));
				tv.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

	private TextView textView;
	private TextView tv;
	private ArrayList<TextView> textViews;
	private HorizontalScrollView horizontalScrollView;

	public static List<String> getPaperUrls() {
		return paper_urls;
	}

	public static List<String> getPaperIds() {
		return paper_Ids;
	}

	public static List<String> getPaperTypes() {
		return paper_types;
	}

	// Parses the stored paper_text of paper pos as a JSON array; because the field is set to null
	// first, it returns null when that text doesn't parse.
	public static JSONArray getJsonArrayPoints(int pos) {
		try {
			if (jsonArrayPoints != null)
				jsonArrayPoints = null;
			jsonArrayPoints = new JSONArray(points.get(pos).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArrayPoints;
	}

	private void initViewPager() {
		// Refresh calls this again, so the static lists are emptied before refilling.
		paper_Ids.clear();
		listviews.clear();
		paper_urls.clear();
		paper_types.clear();
		points.clear();
		progressBarlist = new ArrayList<ProgressBar>();
		try {
			String result;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("release_id", release_id));

			// Blocking request; the result is either the "Time_Out" or "Not_Connect" marker or a
			// JSON array of papers.
			result = JsonUtils.getRequest(QiCiSecond_listActivity.this,
					StaticUrl.getInstance(this).QICILISTURL, params);

			if (result.equals("Time_Out")) {
				Toast.makeText(QiCiSecond_listActivity.this, R.string.time_out,
						Toast.LENGTH_SHORT).show();
				viewPager.removeAllViews();
			} else if (result.equals("Not_Connect")) {
				Toast.makeText(QiCiSecond_listActivity.this,
						R.string.check_network_connection, Toast.LENGTH_SHORT)
						.show();
				viewPager.removeAllViews();
			} else {
				// Each element needs paper_id, paper_url, type and paper_text; a missing key
				// throws, is caught below and leaves the lists partly filled.
				jsonArray = new JSONArray(result);

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jb = jsonArray.getJSONObject(i);
					paper_Ids.add(jb.getString("paper_id"));
					String url = jb.getString("paper_url");
					paper_urls.add(url);
					paper_types.add(jb.getString("type"));
					points.add(jb.getString("paper_text"));
				}

				pageViews = new ArrayList<View>();
				LayoutInflater inflater = getLayoutInflater();
				// Pages are built from con, not from the number of papers returned.
				for (int i = 0; i < con; i++) {
					if (view01 != null) {
						view01 = null;
					}
					view01 = inflater.inflate(R.layout.layout_banci_list, null);
					listView = (ListView) view01.findViewById(R.id.lvContent);
					listviews.add(listView);

					ProgressBar pb = (ProgressBar) view01
							.findViewById(R.id.progressBar);
					progressBarlist.add(pb);

					pageViews.add(view01);
				}

				// Page 0 is loaded here because selecting the first page fires no onPageSelected.
				listView = listviews.get(0);
				try {
					// ja.get throws JSONException when paper_Ids is empty; it is caught here, so
					// the pager is still set up without loading page 0.
					JSONArray ja = new JSONArray(paper_Ids);
					String paper_id = ja.get(0).toString();
					initListData(listView, release_id, paper_id, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				viewPager.setAdapter(new MyViewPagerAdapter(pageViews));
				viewPager.clearAnimation();
				viewPager.setOnPageChangeListener(new OnPageChangeListenerImp());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Loads the news of one paper after 200 ms on the handler's thread, then posts the result back
	// as a message, the news kept as the list view's tag. Each call replaces the shared dataArray
	// and doc_ids fields.
	public void initListData(final ListView lv, final String release_id,
			final String paper_id, final int index) {
		// The request runs 200 ms later on listViewHandler's thread, not in the background.
		listViewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataArray = new ArrayList<NewsListImageAndText>();
				doc_ids = new ArrayList<String>();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("doc_paper_id", paper_id));
				params.add(new BasicNameValuePair("doc_release_id", release_id));
				try {
					String result;
					result = JsonUtils.getRequest(QiCiSecond_listActivity.this,
							StaticUrl.getInstance(QiCiSecond_listActivity.this).TOPSECONDURL,
							params);

					if (result.equals("Time_Out")) {
						Toast.makeText(QiCiSecond_listActivity.this,
								R.string.time_out, Toast.LENGTH_SHORT).show();
						// Returning here stores no doc ids and marks nothing loaded, so selecting
						// the page again retries.
						return;
					} else if (result.equals("Not_Connect")) {
						Toast.makeText(QiCiSecond_listActivity.this,
								R.string.check_network_connection,
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						jsonArray = new JSONArray(result);
						Gson gson = GetGson.getInstance();
						for (int i = 0; i < jsonArray.length(); i++) {
							News news = gson.fromJson(jsonArray.getString(i),
									News.class);
							doc_ids.add(news.getDoc_id());
							test = new NewsListImageAndText(news);
							dataArray.add(test);
						}
						Message listMsg = listViewHandler.obtainMessage();
						listMsg.arg1 = 1;
						// The tag is set before sending so the handler uses this call's list.
						lv.setTag(dataArray);
						listMsg.obj = lv;
						listMsg.arg2 = index;
						listViewHandler.sendMessage(listMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Keyed by the page index as text, which item clicks look up with flag; a parse
				// failure still stores whatever ids were read before it.
				list_doc_ids.put(index + "", doc_ids);
			}
		}, 200);
	}

	// The paper list is fetched 50 ms after onCreate returns, once the tabs are built and tab 0
	// selected.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_qici_tabhost_list);
		ExitApplication.getInstance().addActivity(this);
		// These views must be found before initTitle and setSelector, which use
		// horizontalScrollView and viewPager.
		viewPager = (ViewPager) findViewById(R.id.pager);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		initTitle();
		setSelector(0);
		// Made on the main thread, so initViewPager runs there.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initViewPager();
			}
		}, 50);
	}

	@Override
	public void onClick(View v) {
		setSelector(v.getId());
	}

	// Refresh clears the loaded pages, goes back to tab 0 and fetches the papers again.
	public void on_Click(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			finish();
			break;
		case R.id.btnRefresh:
			map.clear();
			setSelector(0);
			initViewPager();
			break;
		}
	}

	private class OnPageChangeListenerImp implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Set before loading, so a click on the new page uses its doc ids.
			flag = position;
			setSelector(position);
			// Only pages not yet loaded since the last refresh are requested.
			if (map.get(position + "") == null) {
				JSONArray ja;
				try {
					listView = listviews.get(position);
					ja = new JSONArray(paper_Ids);
					String paper_id = ja.get(position).toString();
					initListData(listView, release_id, paper_id, position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	private class OnItemClickListenerImp implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CheckWebConnection checkWebConnection = CheckWebConnection
					.getInstance(getApplicationContext());
			// Without a connection only a toast is shown.
			if (checkWebConnection.checkConnection() == false) {
				Toast.makeText(QiCiSecond_listActivity.this,
						R.string.check_network_connection, Toast.LENGTH_SHORT)
						.show();
			} else {
				intent = new Intent(QiCiSecond_listActivity.this,
						NewsDetailsActivity.class);
				// The doc id is the clicked row's entry in the current page's stored id list, in
				// the same order as the news rows.
				intent.putExtra(
						"doc_id",
						((ArrayList<String>) list_doc_ids.get(flag + ""))
								.get(position).toString());

				try {
					JSONArray ja = new JSONArray(paper_Ids);
					// Paper id of the current page, at the same index as in paper_Ids.
					String paper_id = ja.get(flag).toString();
					intent.putExtra("paper_id", paper_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("release_id", release_id);
				startActivity(intent);
			}
		}
	}
}
