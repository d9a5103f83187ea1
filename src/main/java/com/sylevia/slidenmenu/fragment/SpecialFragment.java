/*
 * Shows the topic screen: each resume fetches one JSON document holding a "shuffling" list of
 * headline news and a "subject" list. Only subjects whose names appear in
 * SpecialAddActivity.loadArray are kept, and a closing "添加专题" entry is added before they are bound
 * to a grid; tapping that entry opens SpecialAddActivity, and any other tile opens
 * SubjectItemListActivity. When that load succeeds, the headline gallery is rebuilt and
 * auto-scrolled by a timer task and a waking thread that share the inherited timeTask, timeFlag
 * and isExit fields. A separate paged path loads news by subject id and page number into
 * dataArray. The fetches run on the handler made in initView, so initView must run before onResume
 * posts its runnable.
 */
package com.sylevia.slidenmenu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sylevia.android_xpaper.R;
import com.sylevia.asyncimageloader.ImageAndText;
import com.sylevia.asyncimageloader.ImageAndTextListAdapter;
import com.sylevia.bean.News;
import com.sylevia.bean.Subject;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.GetGson;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.MyViewPagerAdapter;
import com.sylevia.helper.NewsListImageAndText;
import com.sylevia.helper.NewsListImageAndTextListAdapter;
import com.sylevia.helper.StaticUrl;
import com.sylevia.imageswither.GuideGallery;
import com.sylevia.imageswither.ImageAdapter;
import com.sylevia.slidenmenu.CommonLog;
import com.sylevia.slidenmenu.LogFactory;
import com.sylevia.user.InitPopwindow;
import com.sylevia.user.KeepAppInfo;
import com.sylevia.xpaper.NewsDetailsActivity;
import com.sylevia.xpaper.SpecialAddActivity;
import com.sylevia.xpaper.SubjectItemListActivity;
import com.tencent.weibo.utils.LogTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialFragment extends CommonFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final CommonLog log = LogFactory.createLog();

	private Activity rootActivity;

	private ViewPager viewPager;
	/**
	 * Holds only the page returned by the latest requestBySub_IdAndFlag call; it is reset to null
	 * at the start of each request, and initListViewData reads it only after that request returned
	 * true.
	 */
	private JSONArray jArray;
	private Button loadMoreButton;

	private View view01;
	private ListView listView;
	private View loadMoreView;
	
	// 适配器
	private NewsListImageAndTextListAdapter adapter1;
	private ProgressBar pb;

	/**
	 * Shared result of requestSubjectList; every branch of that method writes it before it is
	 * returned.
	 */
	private boolean result = false; // 定义返回数据的布尔类型结果
	private GridView gridview;

	private CheckWebConnection checkWebConnection;
	private View rootView;
	List<Button> listButtons;

	/**
	 * One row per news item shown in the paged list; it is replaced on a first load and appended
	 * to when more pages load, so its indexes match list positions.
	 */
	private List<NewsListImageAndText> dataArray = new ArrayList<NewsListImageAndText>();
	/**
	 * Gathers every object from every fetched page in arrival order and is never cleared, not even
	 * when a first load replaces dataArray.
	 */
	private JSONArray allJsonArray = new JSONArray();

	private List<ProgressBar> progressBarlist = new ArrayList<ProgressBar>();
	private Handler handler;
	/**
	 * Index into progressBarlist and the key stored in map; nothing shown changes it from 0.
	 */
	private int position = 0;
	private Intent intent;
	/**
	 * Page counter for "load more": it starts at 1, the footer click raises it before each
	 * request, and a failed page lowers it again.
	 */
	private int i = 1;
	/**
	 * Records, as string key to int, the indexes whose first page of data has been bound.
	 */
	private Map<String, Integer> map = new HashMap<String, Integer>();
	private List<String> doc_ids = new ArrayList<String>();// 存储新闻的ID
	private String subject_id;

	/**
	 * Filled in the same order as imageUrls, so a gallery or dot index selects the matching news
	 * item in both lists.
	 */
	private List<News> shufflingNewslist;// 轮换图片的新闻
	private List<String> subJectNames;

	/**
	 * Posted by onResume, so the subject request and grid and gallery setup run on the handler's
	 * looper; the progress bar is hidden afterwards whether or not the request succeeded.
	 */
	Runnable run = new Runnable() {
		public void run() {
			initSubjectArray();
			pb.setVisibility(View.GONE);
		}
	};
	/**
	 * Kept in the same order as the grid tiles built by handleData, which lets onItemClick use the
	 * tapped position directly as an index here.
	 */
	private List<Subject> subjectArray;
	/**
	 * Shared result of requestBySub_IdAndFlag; initListViewData's boolean parameter of the same
	 * name hides it inside that method.
	 */
	private boolean re = false;
	public int visibleItemCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.e("SpecialFragment onCreate -->" + this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log.e("SpecialFragment onCreateView");
		// Inflated without a parent, so the layout's own root layout parameters are not applied
		// from a container here.
		rootView = inflater.inflate(R.layout.layout_zhuanti, null);
		rootActivity = this.getActivity();
		checkWebConnection = CheckWebConnection.getInstance(rootActivity
				.getApplicationContext());
		initView();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log.e("SpecialFragment onActivityCreated");

	}

	@Override
	public void onDestroy() {
		log.e("SpecialFragment onDestroy");
		super.onDestroy();
	}

	private void initView() {
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		pb = (ProgressBar) rootView.findViewById(R.id.progressBar);

		// Created with no Looper argument, so it is bound to the thread running onCreateView, and
		// both run and the load-more runnable execute there.
		handler = new Handler();
	}

	//init the shuffling newsImages
	private void initImageSwitcher() {
		//初始化画廊
		init();
		// One task and one waking thread serve every resume: a task held by onPause blocks the
		// timer's thread, so only that task, woken by onResume, can run again.
		if (timeTask != null)
			return;
		timeTask = new ImageTimerTask();
		// Passes 5000 ms as both the first delay and the period between runs of the scroll task.
		autoGallery.scheduleAtFixedRate(timeTask, 5000, 5000);
		// Polls every 1.5 s. onResume clears timeFlag, so the next pass sets the condition and
		// wakes the task once, then sets timeFlag back to true so later passes do nothing until
		// the next resume. The loop ends only when isExit becomes true.
		timeThread = new Thread() {
			public void run() {
				while (!isExit) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Waiters on timeTask can only be woken by a thread holding its monitor, so
					// both the condition write and notifyAll happen inside this block.
					synchronized (timeTask) {
						//根据时间条件来决定是否唤醒自动滚动
						if (timeFlag == false) {
							timeTask.timeCondition = true;
							timeTask.notifyAll();
						}
					}
					timeFlag = true;
				}
			}
		};
		timeThread.start();
	}
	//初始化画廊
	private void init() {
		// The decoded launcher icon is put into imagesCache under the key "background_non_load"
		// each time the gallery is rebuilt.
		Bitmap image = BitmapFactory.decodeResource(this.getResources(),
				com.actionbarsherlock.R.drawable.ic_launcher);
		imagesCache.put("background_non_load", image);
		//初始化画廊
		images_gallery = (GuideGallery) rootView
				.findViewById(R.id.image_wall_gallery);

		images_gallery.setImageActivity(this);
		// 适配器
		ImageAdapter imageAdapter = new ImageAdapter(rootActivity, this);
		images_gallery.setAdapter(imageAdapter);

		// 添加图片导航点
		LinearLayout pointLinear = (LinearLayout) rootView
				.findViewById(R.id.gallery_point_linear);
		// Removing old dots first keeps exactly one dot per image, since init runs again on every
		// successful resume.
		pointLinear.removeAllViews();

		pointLinear.setBackgroundColor(Color.argb(200, 135, 135, 152));
		// 获取图片数量
		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView pointView = new ImageView(rootActivity);
			// The first dot starts highlighted; changePointView later moves the highlight using
			// pointPosition.
			if (i == 0) {
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				pointView.setBackgroundResource(R.drawable.feature_point);
			}
			pointLinear.addView(pointView);
		}
		//设置Item的点击事件
		images_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Gallery positions can exceed the image count, so each one is reduced modulo
				// imageUrls.size(); with 3 images, position 7 selects item 1.
				LogTag.d("", arg2%imageUrls.size()+" = arg2 = "+arg3%imageUrls.size());
				Intent intent = new Intent(rootActivity,
						NewsDetailsActivity.class);
				intent.putExtra("doc_id", shufflingNewslist
						.get(arg2%imageUrls.size()).getDoc_id());
				
				intent.putExtra("sysTime", shufflingNewslist
						.get(arg2%imageUrls.size()).getDoc_edit_time());
				intent.putExtra("type", shufflingNewslist
						.get(arg2%imageUrls.size()).getType());
				intent.putExtra("have_pic", shufflingNewslist
						.get(arg2%imageUrls.size()).getDoc_have_pic());
				startActivity(intent);
			}

		});
	}
	
	/**
	 * Moves the highlight from the dot at pointPosition to the dot at cur and shows the title of
	 * news item cur. If either dot is missing, for example when cur is past the number of dots,
	 * nothing changes and pointPosition is kept.
	 */
	public void changePointView(int cur) {
		// 提示点设置
		LinearLayout pointLinear = (LinearLayout) rootView
				.findViewById(R.id.gallery_point_linear);
		TextView txt_gallerytitle = (TextView) rootView
				.findViewById(R.id.txt_gallerytitle);

		ImageView pointView = (ImageView) pointLinear.getChildAt(pointPosition);
		ImageView curPointView = (ImageView) pointLinear.getChildAt(cur);

		if(pointView==null ||curPointView==null){
			return ;
		} else {
			pointView.setBackgroundResource(R.drawable.feature_point);
			curPointView.setBackgroundResource(R.drawable.feature_point_cur);
			// 新闻标题设置

			txt_gallerytitle.setText(shufflingNewslist.get(cur).getDoc_title());
			pointPosition = cur;
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Setting the condition to false stops the auto-scroll from advancing while the fragment
		// is paused; there is none yet while the subjects have not loaded.
		if (timeTask != null)
			timeTask.timeCondition = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume re-runs the full subject request, so the grid and gallery always reflect
		// the latest server response and saved subject list.
		handler.post(run); // 将线程加入队列并执行
		// Lets the waking thread started in initImageSwitcher resume the auto-scroll on its next
		// 1.5 s pass.
		timeFlag = false;
		View rl = rootView.findViewById(R.id.main);
		if (KeepAppInfo.getNightMode(rootActivity)) {
			rl.setBackgroundColor(getResources().getColor(R.color.darkgray));
		} else {
			rl.setBackgroundColor(getResources().getColor(R.color.bg));
		}
	}

	//go to the serviceLayer to aquaire the data
	private boolean requestSubjectList() {
		// The old subjects, headlines and image urls are emptied before the request, so a failed
		// request leaves them empty and the gallery is not rebuilt.
		subJectNames = new ArrayList<String>();
		if (subjectArray != null) {
			subjectArray.clear();
		} else {
			subjectArray = new ArrayList<Subject>();
		}
		if (shufflingNewslist != null) {
			shufflingNewslist.clear();
		}
		if (imageUrls != null) {
			imageUrls.clear();
		}

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String type = "22";
			params.add(new BasicNameValuePair("release_id", type));
			//go to the service layer 
			String str = JsonUtils.getRequest(rootActivity, StaticUrl
					.getInstance(rootActivity).ZHUANTIURLINDEX, params);
			// JsonUtils.getRequest reports failure with the sentinel strings "Time_Out" and
			// "Not_Connect"; any other text is parsed as JSON. A missing key or a null response
			// falls through to the catch and yields false.
			if (str.equals("Time_Out")) {
				Toast.makeText(rootActivity, R.string.time_out, Toast.LENGTH_SHORT)
						.show();
				result = false;
			} else {
				if (!str.equals("Not_Connect")) {

					JSONObject subJsonObect = new JSONObject(str);
					JSONArray shufflingNewsJsonArray = subJsonObect
							.getJSONArray("shuffling");
					// Each headline keeps only doc_id, doc_title and doc_have_pic, and that
					// picture value is also the entry added to imageUrls.
					JSONObject shufflingNewslistJsonObectItem = new JSONObject();
					shufflingNewslist = new ArrayList<News>();
					imageUrls = new ArrayList<String>();
					for (int i = 0; i < shufflingNewsJsonArray.length(); i++) {
						News shufflingNews = new News();
						shufflingNewslistJsonObectItem = shufflingNewsJsonArray
								.getJSONObject(i);
						shufflingNews.setDoc_id(shufflingNewslistJsonObectItem
								.getString("doc_id"));
						shufflingNews.setDoc_title(shufflingNewslistJsonObectItem
								.getString("doc_title"));
						shufflingNews
								.setDoc_have_pic(shufflingNewslistJsonObectItem
										.getString("doc_have_pic"));
						imageUrls.add(shufflingNews.getDoc_have_pic());
						shufflingNewslist.add(shufflingNews);
					}

					JSONArray subjectJsonArray = subJsonObect
							.getJSONArray("subject");
					// Names of the subjects the user has saved; a subject from the server is kept
					// only if its name is in this list.
					List<String> addlist = SpecialAddActivity
							.loadArray(rootActivity);
					if (subjectJsonArray != null) {
						Subject subjectItme = null;
						int jsonArray_length = subjectJsonArray.length();
						for (int i = 0; i < jsonArray_length; i++) {
							// 专题名称
							String subject_name = subjectJsonArray
									.getJSONObject(i).getString("subject_name");
							subJectNames.add(subject_name);
							//专题ID
							String subject_id = subjectJsonArray
									.getJSONObject(i).getString("subject_id");
							//专题的图片
							String subject_img = subjectJsonArray
									.getJSONObject(i).getString("subject_img");
							//专题的类型
							int default_type = subjectJsonArray
									.getJSONObject(i).getInt("default");
							//判断当前专题是否添加
							for (String name : addlist) {
								// Each matching saved name adds the subject once, so a name stored
								// twice in the saved list produces two identical tiles.
								if (name.equals(subject_name)) {
									subjectItme = new Subject(subject_id,
											subject_name, subject_img,
											default_type, true);
									subjectArray.add(subjectItme);
								}
							}
							//在末尾追加“添加专题”入口
							if (i == jsonArray_length - 1) {
								// Added only while handling the last server subject, so an empty
								// "subject" array produces no "添加专题" entry. The entry reuses that
								// last subject's id and type.
								subjectItme = new Subject(subject_id, "添加专题",
										"imageurl", default_type, false);
								subjectArray.add(subjectItme);
							}
						}
					}
					// Success is reported even when no saved subject matched, in which case the
					// grid shows only the "添加专题" tile.
					result = true;
				} else {

					Toast.makeText(rootActivity, R.string.check_network_connection,
							Toast.LENGTH_SHORT).show();
					result = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	private void initSubjectArray() {
		
		// The grid and gallery are rebuilt only after a successful parse, so both always reflect
		// the same response.
		if (requestSubjectList()) {
			handleData(subjectArray);
			//加载图片轮换
			initImageSwitcher();
		}
	}

	/**
	 * Builds a single list page in the view pager with a "load more" footer, loads page 1 of the
	 * given subject into it, and hides the progress bar at index position. Nothing is built when
	 * there is no connection.
	 */
	private void initViewPager(String subject_id) {
		List<View> views = new ArrayList<View>();
		if (!checkWebConnection.checkConnection()) {
			Toast.makeText(rootActivity, R.string.check_network_connection,
					Toast.LENGTH_SHORT).show();
		} else {
			listButtons = new ArrayList<Button>();
			LayoutInflater inflater = rootActivity.getLayoutInflater();
			if (view01 != null) {
				view01 = null;
			}
			view01 = inflater.inflate(R.layout.layout_zhuanti_list, null);
			listView = (ListView) view01.findViewById(R.id.lvContent);
			loadMoreView = rootActivity.getLayoutInflater().inflate(
					R.layout.footer, null);
			loadMoreButton = (Button) loadMoreView
					.findViewById(R.id.loadMoreButton);
			loadMoreButton.setOnClickListener(new OnClickListenerImpl());

			listView.addFooterView(loadMoreView);
			listButtons.add(loadMoreButton);
			progressBarlist.add((ProgressBar) view01
					.findViewById(R.id.progressBar));
			views.add(listView);
			
			// The true argument makes initListViewData start fresh lists before loading page 1.
			initListViewData(true, listView, 1, subject_id, position);
			MyViewPagerAdapter adapter = null;
			if (adapter == null) {
				adapter = new MyViewPagerAdapter(views);
			}
			viewPager.setAdapter(adapter);
			viewPager.clearAnimation();
			viewPager.setCurrentItem(0);
			progressBarlist.get(position).setVisibility(View.GONE);
		}
	}
	//go to the serviceLayer to require the data
	private boolean requestBySub_IdAndFlag(int flag, String sub_id) {
		// Cleared first so a failed or exceptional request never leaves an earlier page in jArray
		// for initListViewData to read.
		jArray = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("flag", flag + ""));
			params.add(new BasicNameValuePair("subject_id", sub_id));
			String str = JsonUtils.getRequest(rootActivity, StaticUrl
					.getInstance(rootActivity).ZHUANTIURLTHIRD, params);

			if (str.equals("Time_Out")) {
				Toast.makeText(rootActivity, R.string.time_out, Toast.LENGTH_SHORT)
						.show();
				re = false;
			} else {
				if (str.equals("Not_Connect")) {
					Toast.makeText(rootActivity, R.string.check_network_connection,
							Toast.LENGTH_SHORT).show();
					re = false;
				} else {
					if (TextUtils.isEmpty(str)) {// 没有更多数据，数据已经加载全部
						re = false;
					} else {
						
						jArray = new JSONArray(str);// 新醒的列表
						// An empty array still returns true, so the caller binds the list with no
						// new rows instead of reporting the end of the data.
						if (jArray.length() > 0) {
							for (int i = 0; i < jArray.length(); i++) {
								allJsonArray.put(allJsonArray.length(),
										jArray.getJSONObject(i));
							}
						}
						re = true;
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			re = false;
		}
		return re;
	}

	/**
	 * 解析数据到list
	 */
	private void initListViewData(boolean re, ListView lv,
			int requeseCon, String sub_id, int index) {
		NewsListImageAndText test;
		// A first load replaces both lists; "load more" calls pass false and keep appending, so
		// dataArray and doc_ids stay parallel.
		if (re) {
			dataArray = new ArrayList<NewsListImageAndText>();
			doc_ids = new ArrayList<String>();
		}
		Gson gson = null;
		// A new adapter is built on each successful call over the accumulated dataArray, and the
		// list's item listener and adapter are set again.
		if (requestBySub_IdAndFlag(requeseCon, sub_id)) {
			gson = GetGson.getInstance();
			for (int i = 0; i < jArray.length(); i++) {
				try {
					News news = gson.fromJson(jArray.getString(i),
							News.class);

					test = new NewsListImageAndText(news);

					// Appended at the current size, which is the same as a plain add, so ids stay
					// in list order.
					doc_ids.add(doc_ids.size(), news.getDoc_id());

					dataArray.add(test);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			adapter1 = new NewsListImageAndTextListAdapter(rootActivity,
					dataArray, lv);
			lv.setOnItemClickListener(new OnItemClickListenerImp());
			lv.setAdapter(adapter1);
			map.put(String.valueOf(index), index);
		} else {

			i = requeseCon - 1; // the next load asks for this page again
			// Shown for timeout, no connection, an empty response and parse errors alike, because
			// the request returns only a boolean.
			Toast.makeText(rootActivity, "数据已经加载全部", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.userImg) {
			InitPopwindow pop = new InitPopwindow(rootActivity);
			pop.getPopupWindow(v);
		}
	}

	/**
	 * 处理显示专题的数据
	 */
	private void handleData(List<Subject> data) {
		// Tiles are built in subjectArray order, pairing each subject's image with its name.
		gridview = (GridView) rootView.findViewById(R.id.gridview);
		List<ImageAndText> listImageAndText = new ArrayList<ImageAndText>();
		for (int i = 0; i < data.size(); i++) {
			ImageAndText iat = new ImageAndText(data.get(i).getSubject_img(),
					data.get(i).getSubject_name());
			listImageAndText.add(iat);
		}

		ImageAndTextListAdapter imageAndTextListAdapter = new ImageAndTextListAdapter(
				rootActivity, listImageAndText, gridview);
		gridview.setAdapter(imageAndTextListAdapter);
		gridview.setOnItemClickListener(this);
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The tile is recognised by its display name, so a server subject named "添加专题" that the
		// user saved would also open SpecialAddActivity.
		if (subjectArray.get(arg2).getSubject_name().equals("添加专题")) {
			Intent intent = new Intent(rootActivity, SpecialAddActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(rootActivity,
					SubjectItemListActivity.class);
			intent.putExtra("subject_id", subjectArray.get(arg2)
					.getSubject_id());
			intent.putExtra("viewname", subjectArray.get(arg2)
					.getSubject_name());
			startActivity(intent);
		}
	}

	public class OnClickListenerImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The 10 ms delay queues the page load on the handler instead of running it inside the
			// click callback.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					// Raised before the request; if that page fails, initListViewData sets i back
					// to the failed page minus one, so with i at 3 the next click asks for page 3
					// again.
					i++;
					initListViewData(false, listView, i, subject_id, position);
					// The new adapter set by initListViewData already holds the appended rows;
					// this refresh acts on whichever adapter is current.
					adapter1.notifyDataSetChanged();
				}
			}, 10);
		}
	}

	/**
	 * listView的点击监听
	 */
	private class OnItemClickListenerImp implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 点击的是加载更多的底部视图时不处理
			if (position < 0 || position >= dataArray.size()) {
				// The footer is added after the rows, so its position equals dataArray.size();
				// with 10 rows it is position 10 and is ignored here.
				return;
			}
			// Stored in the intent field and filled from the tapped row's id, type and image url
			// before starting NewsDetailsActivity.
			intent = new Intent(rootActivity,NewsDetailsActivity.class);
			intent.putExtra(
					"doc_id",
					dataArray.get(position)
							.getId());
			intent.putExtra(
					"type",
					dataArray.get(position)
							.getType());
			intent.putExtra(
					"have_pic",
					dataArray.get(position)
							.getImageUrl());
			startActivity(intent);
		}
	}
}
