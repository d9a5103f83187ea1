/*
 * Builds a home screen with three swipeable tabs: a paper page showing one downloaded page image
 * with its point data, a paged list of current-issue news, and a paged list of selected news under
 * an image gallery with dot indicators. refreshData first calls topRequest, which fills parallel
 * per-edition lists from the top URL. It then uses the release id at editionIndex to request both
 * news lists on the calling thread and binds them to XListView adapters. Pull-to-refresh and
 * load-more run AsyncTasks that fetch the next page into the same backing lists, then hand those
 * lists to the adapters in onPostExecute. Gallery state such as timeTask, timeFlag, imageUrls and
 * pointPosition is inherited from CommonFragment, not declared here.
 */
package com.sylevia.slidenmenu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevia.android.imagedownloader.ImageDownloader;
import com.sylevia.android.imagedownloader.ImageDownloaderAdapter;
import com.sylevia.android_xpaper.R;
import com.sylevia.bean.News;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.GetHostMessage;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.MyImageView;
import com.sylevia.helper.MyViewPagerAdapter;
import com.sylevia.helper.QiCi_Pic_ImageDownloader;
import com.sylevia.helper.StaticUrl;
import com.sylevia.imageswither.GuideGallery;
import com.sylevia.imageswither.ImageAdapter;
import com.sylevia.slidenmenu.CommonLog;
import com.sylevia.slidenmenu.LogFactory;
import com.sylevia.user.KeepAppInfo;
import com.sylevia.xpaper.NewsDetailsActivity;
import com.sylevia.xpaper.SelectEditionActivity;
import com.sylevia.xpaper.xlistview.XListView;
import com.tencent.weibo.utils.LogTag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @类描述：入口报-main
 * 
 * @功能描述：本期热点
 * 
 * 
 */
public class HomePageFragment extends CommonFragment implements View.OnClickListener,
		XListView.IXListViewListener {

	/**
	 * One logger shared by every instance; lifecycle methods use it to trace calls at error level.
	 */
	private static final CommonLog log = LogFactory.createLog();
	private Activity rootActivity;
	private View rootView;
	/**
	 * Tab labels above the outer pager; setSelected marks exactly one of them with the active
	 * background.
	 */
	private TextView originalPaperTxt, issueDriTxt, issueSelectedTxt;
	/**
	 * The three pages of the outer pager, in tab order 0, 1, 2: paper page, current-issue list,
	 * selected list.
	 */
	private View originalPaperView, issueDriView, issueSelectedView;
	private List<View> viewList;
	private CustomViewPager viewpager;
	private View view;

	/**
	 * Static, so every instance shares one edition-name list that getEdition exposes; each
	 * topRequest call clears and refills it.
	 */
	private static List<String> topRelease_names = new ArrayList<String>();
	/**
	 * Keys are top-page indexes as strings ("0", "1"...); a key is present once loadTopPagerView
	 * has started loading that page, so MyPagerChangeListener does not load it twice.
	 */
	private Map<String, Integer> map = new HashMap<String, Integer>();
	private CheckWebConnection checkWebConnection;
	/**
	 * Pages of the inner paper pager; initTopPagerView builds it with a single inflated page.
	 */
	private List<View> listView;
	private Handler handler;

	private QiCi_Pic_ImageDownloader imageDownloader;
	private ProgressBar progressBar, pb;
	private ViewPager viewPager;
	private MyImageView imageViews;

	private TextView select_ed_text;

	private ImageView select_edition;
	public static final int TYPE_1 = 0;
	public static final int TYPE_2 = TYPE_1 + 1;
	public static final int TYPE_3 = TYPE_2 + 1;

	private JSONArray topJsonArray;
	private JSONArray jsonArrayPoints;
	private JSONObject topJsonObject;

	/**
	 * Request code for SelectEditionActivity; onActivityResult only acts on results that carry
	 * this code.
	 */
	public static final int REQUESTCODE = 1;

	// 当前版本的号
	private int editionIndex = 0;
	private DisplayMetrics dm;

	private List<News> currentIssueNewslist = new ArrayList<News>();
	private List<News> selectCurrentIssueNewslist = new ArrayList<News>();
	private List<News> shufflingNewslist = new ArrayList<News>();

	/**
	 * Stay null while their list is empty at bind time; the AsyncTasks then skip updating the
	 * view.
	 */
	private ImageDownloaderAdapter currentNewsAdapter,
			selectCurrentNewsAdapter;

	private XListView currentNewsListView;
	// 数据加载中
	private final int nodata = 1;
	/**
	 * Page counters of the two lists; refreshData starts them again at 1.
	 */
	private static int currentNewsListFlag = 1;
	/**
	 * Paired with currentNewsListFlag and sent as "flag" for the selected list; it is incremented
	 * before a load-more request and decremented again when that request fails.
	 */
	private static int selectCurrentNewsListFlag = 1;
	private TextView currentNews_Release_time;
	/**
	 * Filled from the "public" object of the current-issue response and shown above that list as
	 * time, three spaces, then the release name.
	 */
	private String currents_release_time, currents_release_qici;

	private XListView selectCurrentNewsListView;

	/**
	 * Posting to this handler lets request code that runs off the main thread show the "data
	 * loading" toast on the handler's looper; only the nodata message is handled.
	 */
	Handler requestHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case nodata:
				Toast.makeText(rootActivity, R.string.data_loading_all,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public HomePageFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.e("HomePageFragment onCreate");
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log.e("HomePageFragment onCreateView");
		// Inflated with a null parent, so the layout's root layout params are not applied by a
		// container here.
		rootView = inflater.inflate(R.layout.layout_home_page, null);
		rootActivity = getActivity();
		checkWebConnection = new CheckWebConnection(rootActivity);
		// init must run before refreshData, which reads issueDriView and issueSelectedView and
		// fills their lists.
		init();
		refreshData(null, false);
		return rootView;
	}

	/**
	 * Order matters: topRequest must fill topPaperReleaseIds before the two list requests read the
	 * entry at editionIndex. editionIndex is reset to the first edition on every refresh, and the
	 * lists to their first page unless addPage.
	 */
	public void refreshData(String releaseId,boolean addPage) {
		// Example: with addPage true, both page counters keep their values and each list request
		// moves them up by one before asking.
		editionIndex = 0;
		if (!addPage)
			currentNewsListFlag = selectCurrentNewsListFlag = 1;
		topRequest(releaseId);
		// Fetches the top page from whatever topRequest left in the parallel lists; after a failed
		// top request those lists are empty.
		topPaperInit();

		// Needs topPaperReleaseIds filled; if it is empty, get(editionIndex) throws inside the
		// request, which is caught and returns false, so the list view is not set up.
		if (requestCurrentIssueNewslist(true,addPage))
			showCurrentNewsData();
		// Also rebuilds the gallery, which reads imageUrls that this request has just replaced.
		if (requestCurrentIssueNewsSelectlist(true,addPage)) {
			showSelectCurrentNewsData();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log.e("HomePageFragment onActivityCreated");
	}

	@Override
	public void onDestroy() {
		log.e("HomePageFragment onDestroy");
		viewpager = null;
		viewPager = null;
		// viewList is set to null after clearing, so a later init creates a new list instead of
		// adding to the old one.
		viewList.clear();
		viewList = null;
		currentNewsAdapter = null;
		selectCurrentNewsAdapter = null;
		super.onDestroy();
	}

	private void init() {
		viewpager = (CustomViewPager) rootView.findViewById(R.id.viewpager);

		LayoutInflater inflater = rootActivity.getLayoutInflater();

		originalPaperView = inflater
				.inflate(R.layout.layout_qici_tabhot_pic, null);
		originalPaperView.findViewById(R.id.rltitle).setVisibility(View.GONE);
		issueDriView = inflater.inflate(R.layout.layout_issue_dri, null);
		issueSelectedView = inflater
				.inflate(R.layout.layout_issue_selected, null);

		// Created only when absent; if init runs again while the list still exists, three more
		// views are added to it.
		if (viewList == null)
			viewList = new ArrayList<View>();

		viewList.add(originalPaperView);
		viewList.add(issueDriView);
		viewList.add(issueSelectedView);
		viewpager.setAdapter(new MyViewPagerAdapter(viewList));
		// Keeps the tab highlight in step when the user swipes rather than taps a tab.
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

		originalPaperTxt = (TextView) rootView.findViewById(R.id.original_paper);
		issueDriTxt = (TextView) rootView.findViewById(R.id.issue_dri);
		issueSelectedTxt = (TextView) rootView.findViewById(R.id.issue_selected);

		originalPaperTxt.setOnClickListener(this);
		issueDriTxt.setOnClickListener(this);
		issueSelectedTxt.setOnClickListener(this);
	}

	private void showCurrentNewsData() {
		currentNews_Release_time = (TextView) issueDriView
				.findViewById(R.id.news_timeshow);
		// Example: release time "2014-01-01" and name "第10期" show as "2014-01-01   第10期".
		currentNews_Release_time.setText(currents_release_time + "   "
				+ currents_release_qici);

		currentNewsListView = (XListView) issueDriView.findViewById(R.id.lvSave);
		currentNewsListView.setPullLoadEnable(true);
		// Both pull-down and load-more fetch the next page and append it; neither starts again
		// from page 1.
		currentNewsListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				new RefreshDataTask().execute();
			}

			@Override
			public void onLoadMore() {
				new RefreshDataTask().execute();
			}
		});

		// A non-empty list gets a new adapter in CORRECT download mode; an empty one leaves the
		// view with no adapter, and later task results then do not reach it.
		if (currentIssueNewslist != null && currentIssueNewslist.size() > 0) {
			ImageDownloader.Mode mode = ImageDownloader.Mode.CORRECT; // CORRECT
			currentNewsAdapter = new ImageDownloaderAdapter(rootActivity,
					currentIssueNewslist);
			// The adapter is built from the same list object, so later appends to
			// currentIssueNewslist are shown once setDate is called again.
			currentNewsAdapter.setDate((ArrayList<News>) currentIssueNewslist);
			currentNewsAdapter.getImageDownloader().setMode(mode);
			currentNewsListView.setAdapter(currentNewsAdapter);
		} else
			currentNewsListView.setAdapter(null);
	}

	private void showSelectCurrentNewsData() {
		initImageSwitcher();
		showSelectCurrentNewsList();

	}

	/**
	 * Schedules the image timer every 5 seconds after a 5-second delay, and starts a thread that
	 * every 1.5 seconds wakes the timer task while timeFlag is false, until isExit is set. Only the
	 * first call starts them; later calls only rebuild the gallery.
	 */
	private void initImageSwitcher() {
		// A non-null timeTask means the timer and wake thread already exist, so only the gallery
		// is rebuilt.
		if (timeTask != null) {
			initPicGallery();
			return;
		}
		timeTask = new ImageTimerTask();
		autoGallery.scheduleAtFixedRate(timeTask, 5000, 5000);
		timeThread = new Thread() {

			@Override
			public void run() {
				while (!isExit) {

					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Locks on timeTask so the flag change and notifyAll happen under the monitor
					// that the timer task waits on.
					synchronized (timeTask) {
						if (!timeFlag) {
							timeTask.timeCondition = true;
							timeTask.notifyAll();
						}
					}
					// Set after every pass, so the wake happens once per clearing of timeFlag, for
					// example the one done in onResume.
					timeFlag = true;
				}
			}
		};
		timeThread.start();
		initPicGallery();
	}

	private void initPicGallery() {
		// Caches the launcher icon under "background_non_load" in imagesCache.
		Bitmap image = BitmapFactory.decodeResource(getResources(),
				com.actionbarsherlock.R.drawable.ic_launcher);
		imagesCache.put("background_non_load", image);
		images_gallery = (GuideGallery) issueSelectedView
				.findViewById(R.id.image_wall_gallery);
		images_gallery.setImageActivity(this);
		ImageAdapter imageAdapter = new ImageAdapter(rootActivity, this);

			LogTag.d("xptag", "imageadapter  init, homepagefragme");
		images_gallery.setAdapter(imageAdapter);

		LinearLayout pointLinear = (LinearLayout) issueSelectedView
				.findViewById(R.id.gallery_point_linear);
		// Dots are rebuilt from scratch on each call, one per image URL, with only the first
		// marked current; this matches a reset pointPosition only if the inherited value is 0.
		pointLinear.removeAllViews();
		pointLinear.setBackgroundColor(Color.argb(200, 135, 135, 152));

		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView pointView = new ImageView(rootActivity);
			if (i == 0)
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			else
				pointView.setBackgroundResource(R.drawable.feature_point);
			pointLinear.addView(pointView);
		}
		images_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Gallery positions are reduced modulo the image count; example: position 7 with 3
				// images opens shufflingNewslist index 1, which relies on both lists having the
				// same length, as the select request fills them together.
				if (imageUrls != null && imageUrls.size() > 0) {
						LogTag.d("xptag", position
								% imageUrls.size() + " = arg2 = " + id
								% imageUrls.size() );
					Intent intent = new Intent(rootActivity,
							NewsDetailsActivity.class);
					intent.putExtra("doc_id", shufflingNewslist.get(position
							% imageUrls.size()).getDoc_id());
					intent.putExtra("sysTime", shufflingNewslist.get(position
							% imageUrls.size()).getDoc_edit_time());
					intent.putExtra("type", shufflingNewslist.get(position
							% imageUrls.size()).getType());
					intent.putExtra("have_pic", shufflingNewslist.get(position
							% imageUrls.size()).getDoc_have_pic());
					startActivity(intent);
				}
			}
		});
	}

	/*
	 * 顶部图片指示点切换
	 */
	@Override
	public void changePointView(int cur) {
		LinearLayout pointLinear = (LinearLayout) issueSelectedView
				.findViewById(R.id.gallery_point_linear);
		TextView txv_temp = (TextView) issueSelectedView
				.findViewById(R.id.txt_gallerytitle);
		// pointPosition holds the previously highlighted dot; it is updated only when both dots exist,
		// so a missing child leaves the old highlight in place.
		View view = pointLinear.getChildAt(pointPosition);
		View curView = pointLinear.getChildAt(cur);
		// When either dot is missing the empty statement does nothing, and pointPosition keeps its
		// old value.
		if (view == null || curView == null)
			;
		else {
			ImageView positonView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			positonView.setBackgroundResource(R.drawable.feature_point);
			curPointView
					.setBackgroundResource(R.drawable.feature_point_cur);
			pointPosition = cur;
		}
	}

	private void showSelectCurrentNewsList() {
		selectCurrentNewsListView = (XListView) issueSelectedView
				.findViewById(R.id.lvSave);
		selectCurrentNewsListView.setPullLoadEnable(true);
		// As with the current-issue list, both gestures append the next page of selected news.
		selectCurrentNewsListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				new LoadDataTask().execute();
			}

			@Override
			public void onLoadMore() {
				new LoadDataTask().execute();
			}
		});

		// Same binding rule as showCurrentNewsData: only a non-empty list gets an adapter.
		if (selectCurrentIssueNewslist != null
				&& selectCurrentIssueNewslist.size() > 0) {
			ImageDownloader.Mode mode = ImageDownloader.Mode.CORRECT;
			selectCurrentNewsAdapter = new ImageDownloaderAdapter(rootActivity,
					selectCurrentIssueNewslist);
			selectCurrentNewsAdapter
					.setDate((ArrayList<News>) selectCurrentIssueNewslist);
			selectCurrentNewsAdapter.getImageDownloader().setMode(mode);
			selectCurrentNewsListView.setAdapter(selectCurrentNewsAdapter);
		} else
			selectCurrentNewsListView.setAdapter(null);
	}

	public void setSelected(int position) {
		// Position 0 and 1 pick their own tab; any other value, including negatives, highlights
		// the selected-news tab.
		if (position == 0) {
			issueDriTxt.setBackgroundResource(R.drawable.tab);
			issueSelectedTxt.setBackgroundResource(R.drawable.tab);
			originalPaperTxt.setBackgroundResource(R.drawable.tab_active);
		} else if (position == 1) {
			issueDriTxt.setBackgroundResource(R.drawable.tab_active);
			originalPaperTxt.setBackgroundResource(R.drawable.tab);
			issueSelectedTxt.setBackgroundResource(R.drawable.tab);
		} else {
			issueSelectedTxt.setBackgroundResource(R.drawable.tab_active);
			issueDriTxt.setBackgroundResource(R.drawable.tab);
			originalPaperTxt.setBackgroundResource(R.drawable.tab);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.original_paper:
			setSelected(0);
			viewpager.setCurrentItem(0);
			// The tag records the chosen tab index on the pager, separately from setCurrentItem.
			viewpager.setTag(0);
			break;
		case R.id.issue_dri:
			setSelected(1);
			viewpager.setCurrentItem(1);
			viewpager.setTag(1);
			break;
		case R.id.issue_selected:
			setSelected(2);
			viewpager.setCurrentItem(2);
			viewpager.setTag(2);
			break;
		// This id belongs to the edition button on the paper page, which topPaperInit registers
		// with this listener.
		case R.id.select_edition:
			Intent intent = new Intent(rootActivity, SelectEditionActivity.class);
			startActivityForResult(intent, REQUESTCODE);
			break;

			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked; any result that carries data is accepted.
		if (requestCode == REQUESTCODE && data != null) {

			// A missing "index" extra falls back to edition 0; only the top page is reloaded,
			// while both news lists keep their previous release.
			editionIndex = data.getExtras().getInt("index", 0);
			LogTag.e("test", "----------------editionIndex=" + editionIndex);
			topPaperInit();

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Returns the live static list rather than a copy, so callers see each refill by topRequest.
	 */
	public static List<String> getEdition() {

		return topRelease_names;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing timeCondition pauses the gallery timer while the fragment is not visible.
		if (timeTask != null)
			timeTask.timeCondition = false;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the wake thread set timeCondition again on its next 1.5-second pass, restarting the
		// gallery.
		timeFlag = false;
		View rl = rootView.findViewById(R.id.main);
		// Background colour is chosen on every resume, so a night-mode change made elsewhere
		// applies when the user returns.
		if (KeepAppInfo.getNightMode(rootActivity))
			rl.setBackgroundColor(getResources().getColor(R.color.darkgray));
		else
			rl.setBackgroundColor(getResources().getColor(R.color.bg));
	}

	private void topPaperInit() {

		dm = GetHostMessage.getHostPixels(rootActivity);
		viewPager = (ViewPager) originalPaperView.findViewById(R.id.viewpager);
		pb = (ProgressBar) originalPaperView.findViewById(R.id.progressBar);
		select_edition = (ImageView) originalPaperView
				.findViewById(R.id.select_edition);
		select_ed_text = (TextView) originalPaperView
				.findViewById(R.id.banbenqici_text);
		LogTag.d("test", "-===================editionIndex=" + editionIndex);
		// Labels the edition one-based; example: editionIndex 2 shows "3版".
		select_ed_text.setText((editionIndex + 1) + "版");

		select_edition.setOnClickListener(this);

		// A new downloader is created on each call, for example after every edition change.
		imageDownloader = new QiCi_Pic_ImageDownloader(rootActivity);
		loadPaper();
	}

	private void loadPaper() {
		// The handler is created once and reused; the 50 ms post lets the paper page build after
		// the current layout pass, then hides its progress bar.
		if (handler == null)
			handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initTopPagerView();
				pb.setVisibility(View.GONE);
			}

		}, 50);

	}

	private void initTopPagerView() {

		// Without a connection only a toast is shown; the paper pager keeps whatever adapter it
		// had.
		if (checkWebConnection.checkConnection()) {
			viewPager = (ViewPager) originalPaperView.findViewById(R.id.viewpager);

			listView = new ArrayList<View>();

			LayoutInflater inflater = rootActivity.getLayoutInflater();
			float scale = Float.parseFloat(
					(dm.widthPixels - 80) + "")
					/ dm.widthPixels;
			new LinearLayout.LayoutParams(dm.widthPixels - 60,
					(int) (dm.heightPixels * scale));
			// Any failure while building or loading the page, such as an index missing from the
			// parallel lists, is printed and ignored.
			try {
				if (this.view != null) {
					view = null;
				}
				view = inflater.inflate(R.layout.layout_qici_viewpager, null);
				listView.add(view);
				viewPager.setAdapter(new MyViewPagerAdapter(listView));
				viewPager
						.setOnPageChangeListener(new MyPagerChangeListener());
				// The single page is loaded with the current edition, so map records editionIndex,
				// not 0.
				loadTopPagerView(editionIndex, listView.get(0));

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(rootActivity, R.string.check_network_connection,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void loadTopPagerView(int index, View view) {
		if (jsonArrayPoints != null)
			jsonArrayPoints = null;
		// Reset first, so a malformed points string leaves null rather than the previous edition's
		// points.
		jsonArrayPoints = getJsonArrayPoints(index);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		imageViews = (MyImageView) view.findViewById(R.id.iv);

		// Passes the image URL, target view, progress bar, edition index and point data;
		// topImageUrls and points share indexes because topRequest fills them together.
		imageDownloader.download(topImageUrls.get(index), imageViews,
				progressBar, index, jsonArrayPoints);
		map.put(index + "", index);

		// postInvalidate allows a redraw request from any thread.
		view.postInvalidate();
	}

	private JSONArray getJsonArrayPoints(int index) {

		try {
			if (jsonArrayPoints != null)
				jsonArrayPoints = null;
			// Each points entry is the edition's paper_text string parsed as a JSON array; a
			// JSONException is printed and null is returned.
			jsonArrayPoints = new JSONArray(points.get(index).toString());
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return jsonArrayPoints;
	}

	/**
	 * Fields after this point are parallel lists: index i of each holds a field of the i-th
	 * element of the top response.
	 */
	private List<String> points = new ArrayList<String>();
	private JSONArray topJsonArrayAll = new JSONArray();
	private List<String> topPaperIds = new ArrayList<String>(),
			topPaperReleaseIds = new ArrayList<String>(),
			topPaperCounts = new ArrayList<String>(),
			topImageUrls = new ArrayList<String>();
	/**
	 * Shared by the three request methods; each sets it before returning.
	 */
	private boolean result = false;

	private boolean topRequest(String releaseId) {

		points.clear();
		topPaperIds.clear();
		topPaperReleaseIds.clear();
		topPaperCounts.clear();
		topImageUrls.clear();
		topRelease_names.clear();
		topJsonArrayAll = new JSONArray();
		try {
			List<NameValuePair> params = null;
			// A null releaseId sends the request with no parameters, leaving the release choice to
			// the server.
			if(releaseId!=null){
				 params=new ArrayList<NameValuePair>();
				 params.add(new BasicNameValuePair("release_id", releaseId));
			}

			String str = JsonUtils.getRequest(rootActivity,
					StaticUrl.getInstance(rootActivity).TOPURL, params);

			// "Time_Out" and "Not_Connect" are special replies from JsonUtils.getRequest that are
			// checked before any JSON parsing.
			if (str.equals("Time_Out")) {
				Toast.makeText(rootActivity, R.string.time_out, Toast.LENGTH_SHORT)
						.show();
				result = false;
			} else if (str.equals("Not_Connect")) {
				Toast.makeText(rootActivity, R.string.check_network_connection,
						Toast.LENGTH_SHORT).show();
				result = false;
			} else if (!TextUtils.isEmpty(str)) {
				topJsonArray = new JSONArray(str);
				for (int i = 0; i < topJsonArray.length(); i++) {
					topJsonObject = topJsonArray.getJSONObject(i);
					// Appends at the current length, which is the same as adding at the end.
					topJsonArrayAll.put(topJsonArrayAll.length(), topJsonObject);
					topPaperIds.add(topJsonObject.getString("paper_id"));
					topPaperReleaseIds.add(topJsonObject
							.getString("paper_release_id"));
					topPaperCounts.add(topJsonObject.getString("paper_count"));
					topImageUrls.add(topJsonObject.getString("paper_url"));
					// Keeps at most the first four characters of the Chinese paper name.
					String name = topJsonObject.getString("paper_name_cn");
					topRelease_names.add(name.substring(0, Math.min(4, name.length())));
					points.add(topJsonObject.getString("paper_text"));
				}
				result = true;
			} else {
				Toast.makeText(rootActivity, R.string.data_loading_all,
						Toast.LENGTH_SHORT).show();
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns true only when a non-empty JSON reply parsed fully; on failure the list may hold
	 * items added before the error.
	 */
	private boolean requestCurrentIssueNewslist(boolean needClear, boolean addPage) {
		try {
			// With needClear false the new page is added after the existing items.
			if (currentIssueNewslist != null && needClear)
				currentIssueNewslist.clear();
			News news;
			if(addPage)
			currentNewsListFlag++;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("flag", currentNewsListFlag + ""));
			// Throws when editionIndex is outside topPaperReleaseIds; the outer catch turns that
			// into a false result.
			params.add(new BasicNameValuePair("release_id",topPaperReleaseIds.get(editionIndex)));

			String str = JsonUtils.getRequest(rootActivity,
					StaticUrl.getInstance(rootActivity).CURRENTISSUENEWSLIST,
					params);
			LogTag.v("xptag",  "requestCurrentIssueNewslistSTR="+str);
			if (str.equals("Time_Out")) {
				Toast.makeText(rootActivity, R.string.time_out, Toast.LENGTH_SHORT)
						.show();
				result = false;
			} else if (str.equals("Not_Connect")) {
				Toast.makeText(rootActivity, R.string.check_network_connection,
						Toast.LENGTH_SHORT).show();
				result = false;
			} else if (!TextUtils.isEmpty(str)) {
				// Expected shape: an object with "public" holding release_time and release_name,
				// and "list_news" holding the items.
				JSONObject newslistJsonObect = new JSONObject(str);

				JSONObject jj = newslistJsonObect.getJSONObject("public");

				currents_release_time = jj.getString("release_time");
				currents_release_qici = jj.getString("release_name");

				JSONArray newslistJsonArray = newslistJsonObect
						.getJSONArray("list_news");

				JSONObject newslistJsonObectItem = new JSONObject();
				for (int i = 0; i < newslistJsonArray.length(); i++) {
					news = new News();

					newslistJsonObectItem = newslistJsonArray.getJSONObject(i);

					news.setDoc_id(newslistJsonObectItem.getString("doc_id"));
					news.setPaper_name_cn(newslistJsonObectItem
							.getString("paper_name_cn"));
					news.setDoc_title(newslistJsonObectItem
							.getString("doc_title"));
					news.setDoc_have_pic(newslistJsonObectItem
							.getString("doc_have_pic"));
					news.setType(newslistJsonObectItem.getString("type"));

					news.setDoc_edit_time(newslistJsonObectItem
							.getString("doc_edit_time"));
					news.setRemark_doc_id_co(newslistJsonObectItem
							.getString("remark_doc_id_co"));
					currentIssueNewslist.add(news);
				}
				result = true;

			} else {

				// An empty reply is reported through requestHander rather than a direct toast.
				requestHander.sendEmptyMessage(nodata);
				result = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		if (!result && addPage)
			currentNewsListFlag--; // a page that fails is asked for again
		return result;
	}

	/**
	 * Clears the gallery lists and the selected list only when needClear is true, then fetches one
	 * page.
	 */
	private boolean requestCurrentIssueNewsSelectlist(boolean needClear, boolean addPage) {
		try {
			if (selectCurrentIssueNewslist != null && needClear)
				selectCurrentIssueNewslist.clear();
			if (shufflingNewslist != null && needClear)
				shufflingNewslist.clear();
			if (imageUrls != null && needClear) {
				imageUrls.clear();
				LogTag.e("xptag", "imageUrls.clear()");
			}
			News news;

			if(addPage)
				selectCurrentNewsListFlag++;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("flag", selectCurrentNewsListFlag
					+ ""));
			params.add(new BasicNameValuePair("release_id",topPaperReleaseIds.get(editionIndex)));
			LogTag.e("xptag", "selectCurrentNewsListFlag="+selectCurrentNewsListFlag+"---"+editionIndex);

			String str = JsonUtils.getRequest(rootActivity,
					StaticUrl.getInstance(rootActivity).CURRENTISSUENEWSSELECTLIST,
					params);
			LogTag.e("xptag", "imageUrls. go elseSTR="+str);
			if (str.equals("Time_Out")) {
				Toast.makeText(rootActivity, R.string.time_out, Toast.LENGTH_SHORT)
						.show();
				result = false;
			} else if (str.equals("Not_Connect")) {
				Toast.makeText(rootActivity, R.string.check_network_connection,
						Toast.LENGTH_SHORT).show();
				result = false;
			} else if (!TextUtils.isEmpty(str)) {
				LogTag.e("xptag","imageUrls. go elseSTR="+str);
				JSONObject selectNewslistJsonObect = new JSONObject(str);

				JSONArray shufflingNewsJsonArray = selectNewslistJsonObect.getJSONArray("shuffling");
				JSONObject shufflingNewslistJsonObectItem = new JSONObject();
				// New list objects replace the gallery lists on every successful reply, so after a
				// load-more the gallery shows only that page's shuffling entries while list_news
				// keeps growing.
				shufflingNewslist=new ArrayList<News>();
				imageUrls=new ArrayList<String>();
				for(int i = 0; i < shufflingNewsJsonArray.length(); i++){
					news=new News();
					shufflingNewslistJsonObectItem = shufflingNewsJsonArray.getJSONObject(i);
					news.setDoc_id(shufflingNewslistJsonObectItem.getString("doc_id"));
					news.setDoc_title(shufflingNewslistJsonObectItem.getString("doc_title"));
					news.setDoc_have_pic(shufflingNewslistJsonObectItem.getString("doc_have_pic"));
					// Each gallery image URL is the item's doc_have_pic value, so imageUrls and
					// shufflingNewslist stay the same length.
					imageUrls.add(news.getDoc_have_pic());
					LogTag.e("xptag","imageUrls.size() = " + imageUrls.size() + ";CommonFragment.imageUrls = " + news.getDoc_have_pic());
					shufflingNewslist.add(news);
				}
						
				// Expected alongside "shuffling"; a reply missing either array throws, and the
				// catch sets result to false.
				JSONArray selectNewslistJsonArray = selectNewslistJsonObect.getJSONArray("list_news");
				JSONObject selectNewslistJsonObectItem = new JSONObject();
				
				for (int i = 0; i < selectNewslistJsonArray.length(); i++) {
					news = new News();

					selectNewslistJsonObectItem = selectNewslistJsonArray.getJSONObject(i);

					news.setDoc_id(selectNewslistJsonObectItem.getString("doc_id"));
					news.setPaper_name_cn(selectNewslistJsonObectItem.getString("paper_name_cn"));
					news.setDoc_title( selectNewslistJsonObectItem .getString("doc_title"));
					news.setDoc_have_pic(selectNewslistJsonObectItem.getString("doc_have_pic"));
					news.setType(selectNewslistJsonObectItem.getString("type"));

					news.setDoc_edit_time(selectNewslistJsonObectItem.getString("doc_edit_time"));
					news.setRemark_doc_id_co(selectNewslistJsonObectItem.getString("remark_doc_id_co"));
					selectCurrentIssueNewslist.add(news);
				}
				result = true;

			} else {

				requestHander.sendEmptyMessage(nodata);
				result = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogTag.e("xptag", "imageUrls exception");
			result=false;
		}
		if (!result && addPage)
			selectCurrentNewsListFlag--; // a page that fails is asked for again
		
		LogTag.e("xptag","imageUrls end");
		return result;
	}

	/**
	 * 标签页切换监听，同步标签选中状态
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// Keeps the tab labels in step with the page the outer pager shows.
			setSelected(position);
		}

	}

	/**
	 * The fragment's own list listener callbacks only log; the lists use the anonymous listeners
	 * set in the show methods.
	 */
	@Override
	public void onRefresh() {
		LogTag.d("", "onRefresh");
	}

	@Override
	public void onLoadMore() {
		LogTag.d("", "onLoadMore");
	}

	/**
	 * Ends both the refresh and the load-more indicators, then shows the current time using Date's
	 * default text form.
	 */
	private void onLoad(XListView mListView) {
		mListView.stopRefresh();
		mListView.stopLoadMore();

		Calendar rightNow = Calendar.getInstance();
		mListView.setRefreshTime("" + rightNow.getTime());
	}

	/**
	 * Loads the next page of selected news; doInBackground returns null, so onPostExecute gets no
	 * data and reads the shared list instead.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {

				// needClear false and addPage true append the next page and move
				// selectCurrentNewsListFlag forward by one.
				requestCurrentIssueNewsSelectlist(false,true);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (selectCurrentNewsAdapter != null) {
				// The displayed adapter is changed only here, on the main thread.
				selectCurrentNewsAdapter
						.setDate((ArrayList<News>) selectCurrentIssueNewslist);
				onLoad(selectCurrentNewsListView);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Current-issue counterpart of LoadDataTask.
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {

				// Appends the next current-issue page; on failure the page counter is moved back,
				// so the next gesture asks for the same page.
				requestCurrentIssueNewslist(false,true);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// With no adapter, the list and its indicators are left as they are.
			if (currentNewsAdapter != null) {
				currentNewsAdapter.setDate((ArrayList<News>) currentIssueNewslist);
				onLoad(currentNewsListView);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * description:顶部版面切换监听，未加载过的版面在此加载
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

			// Loads a page only on its first selection; with one page in listView, only position 0
			// is ever offered.
			if (map.get(position + "") == null)
				loadTopPagerView(position, listView.get(position));
		}
	}

}
