/*
 * Shows a row of subject tabs above a ViewPager, where each page holds a news ListView with a load
 * more footer. On create, a posted runnable fetches the subject list, builds one title TextView
 * per subject, marks the first tab and builds the pages, loading page 1 of the first subject.
 * Changing tabs, by swipe or by a title click through setCurrentItem, loads page 1 of an unvisited
 * subject or restores a visited tab's page number, rows and doc ids. Load more then fetches the
 * next page and appends it to the current tab's rows. The fields i, position, subject_id,
 * dataArray and doc_ids hold the current tab's state, and initTitle must run before setSelector
 * and initViewPager, which read titles, textViews and titles_size.
 */
package com.sylevia.xpaper;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sylevia.android_xpaper.R;
import com.sylevia.bean.News;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.DensityUtil;
import com.sylevia.helper.ExitDialog;
import com.sylevia.helper.GetGson;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.MyViewPagerAdapter;
import com.sylevia.helper.NewsListImageAndText;
import com.sylevia.helper.NewsListImageAndTextListAdapter;
import com.sylevia.helper.StaticUrl;
import com.sylevia.user.InitPopwindow;
import com.sylevia.user.KeepAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻子页面
 */
@SuppressLint({ "ResourceAsColor", "ResourceAsColor", "ResourceAsColor" })
public class TabNewsZhuanTiActivity extends ActivityGroup implements OnClickListener {
	private HorizontalScrollView horizontalScrollView;
	private CheckWebConnection checkConnection;
	private TextView textView;
	private ImageView userImg;
	
	private LinearLayout linearLayoutTitle,linearLayout;
	private ViewPager viewPager;
	private Handler handler;
	private ProgressBar pb;
	private TextView tv;
	private MyViewPagerAdapter adapter;
	private ListView listView,lView;
	// jArray holds the page last fetched for a subject, and jsonArray holds the subject list,
	// whose entry order matches titles, title ids and pager pages.
	private JSONArray jArray,jsonArray;
	private View view01,loadMoreView;
	private Button loadMoreButton;
	private NewsListImageAndTextListAdapter adapter1;
	
	// pageViews, listButtons, listviews and progressBarlist are all filled in tab order, so tab
	// index n picks the matching page, footer button, list and spinner.
	private ArrayList<View> pageViews;
	private ArrayList<TextView> textViews;
	List<Button> listButtons;
	
	private Intent intent;
	private int titles_size;
	// Subject id of the current tab, sent with each page request including load more.
	private String subject_id;
	// Return value of request, overwritten on each call.
	private boolean result = false;
	private List<String> titles;
	private List<NewsListImageAndText> dataArray = new ArrayList<NewsListImageAndText>();
	private int visibleLastIndex = 0;   //最后的可视项索引 
    public int visibleItemCount;        // 当前窗口可见项总数  
    // Accumulates every item fetched for the current tab and is emptied when an unvisited tab is
    // first loaded.
    private JSONArray allJsonArray = new JSONArray();
    private List<ListView> listviews = new ArrayList<ListView>();
    private List<ProgressBar> progressBarlist = new ArrayList<ProgressBar>();
    // Index of the current tab, used as a string key into map, list_rows and list_doc_ids.
    private int position = 0;
    // Page number sent as "i" to the subject list request; it starts at 1 and is reset to 1 for
    // a new tab and on refresh, a visited tab takes back its last page, and each "load more"
    // press increments it before loading.
    private int i = 1;
    // Holds, for each tab whose first page is loaded, the last page loaded, so returning to that
    // tab does not fetch again and its load more goes on from there; refresh clears it.
    private Map<String,Integer> map = new HashMap<String, Integer>(); ;
	private List<String> doc_ids = new ArrayList<String>(); ;
	// Maps a tab index string to that tab's List<String> of doc ids, in the same order as its
	// rows, which is why readers cast the value.
	private Map list_doc_ids = new HashMap(); ;
	// Maps a tab index, as a string, to the rows of its adapter, which load more adds to.
	private Map<String, List<NewsListImageAndText>> list_rows = new HashMap<String, List<NewsListImageAndText>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zhuanti);
		ExitApplication.getInstance().addActivity(this);
		
		checkConnection = CheckWebConnection.getInstance(getApplicationContext());
		initView();
		// Posting queues the title and pager setup on the main looper, so it runs after onCreate
		// has returned.
		handler.post(run);
		
	}
	
	
	Runnable run = new Runnable() {
		@Override
		public void run() {
			initTitle();
			setSelector(0);
			initViewPager();
			pb.setVisibility(View.GONE);
		}
	};
	
	/**
	 * 初始化View对象
	 */
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		linearLayoutTitle = (LinearLayout) findViewById(R.id.ll_main);
		pb = (ProgressBar) findViewById(R.id.progressBar);
		handler = new Handler();
	}
	
	// Fetches the subject list into jsonArray and fills titles in the same order, so title i and
	// subject_id i refer to the same entry. The string results "Time_Out" and "Not_Connect" mean
	// failure, as is a reply that does not parse.
	private boolean request() {
		JSONObject object;
		String subtitle;
		titles = new ArrayList<String>();
		try {
			String str = JsonUtils.getRequest(this,
					StaticUrl.getInstance(this).ZHUANTIURLINDEX, null);
			
			if (str.equals("Time_Out")) {
				Toast.makeText(this, R.string.time_out, Toast.LENGTH_SHORT)
						.show();
				result = false;
			} else if (str.equals("Not_Connect")) {
				Toast.makeText(this, R.string.check_network_connection,
						Toast.LENGTH_SHORT).show();
				result = false;
			} else {
				jsonArray = new JSONArray(str);
				if (jsonArray != null) {
					int jsonArray_length = jsonArray.length();
					for (int i = 0; i < jsonArray_length; i++) {
						object = jsonArray.getJSONObject(i);
						subtitle = object.getString("subject_name");
						titles.add(subtitle);
					}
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
	 * 创建标题栏目
	 */
	private void initTitle() {
		if (request()) {
			int screenWidth;
			textViews = new ArrayList<TextView>();
			// Up to four tabs share the screen width, and more than that scroll: for a width of
			// 1080, three titles get 360 each and six titles get 270 each.
			if (titles.size() < 4) {
				screenWidth = getWindowManager().getDefaultDisplay().getWidth()
						/ titles.size();
			} else {
				screenWidth = getWindowManager().getDefaultDisplay().getWidth()
						/ 4;
			}
			
			// Clears old titles so that a refresh does not add a second set.
			linearLayoutTitle.removeAllViews();
			
			if (titles.size() > 0) {
				titles_size = titles.size();
				for (int i = 0; i < titles_size; i++) {
					textView = new TextView(this);
					textView.setText(titles.get(i));
					textView.setTextSize(14.0f);
					textView.setTextColor(getResources().getColor(R.color.black));
					textView.setWidth(screenWidth);
					textView.setHeight(DensityUtil.dip2px(this, 30));
					textView.setGravity(Gravity.CENTER);
					// The view id is the tab index, and the activity's onClick passes it straight
					// to setSelector.
					textView.setId(i);
					textView.setOnClickListener(this);
					textViews.add(textView);
					linearLayoutTitle.addView(textView);
					
				}
				
			}
		}
	}

	// Marks tab id as active and the others as plain, scrolls the title strip and moves the pager
	// to that page, but only when a connection is found.
	public void setSelector(int id) {
		if (!checkConnection.checkConnection()) {
			Toast.makeText(this,
					R.string.check_network_connection,
					Toast.LENGTH_SHORT).show();
		} else {
			for (int i = 0; i < titles.size(); i++) {
				tv = textViews.get(i);
				if (id == i) {
					tv.setBackgroundResource(R.drawable.tab_active);
					tv.setHeight(DensityUtil.dip2px(this, 30));
					tv.setTextColor(Color.RED);
					// From the third tab on, the strip scrolls so the active title sits near the
					// left edge: with a title width of 270, tab 3 scrolls to 270*3-90 = 720.
					if (i > 1) {
						horizontalScrollView.smoothScrollTo(
								textViews.get(i).getWidth() * i - 90, 0);
					} else {
						horizontalScrollView.smoothScrollTo(0, 0);
					}
					viewPager.setCurrentItem(i);
				} else {
					tv.setBackgroundResource(R.drawable.tab);
					tv.setHeight(DensityUtil.dip2px(this, 30));
					tv.setTextColor(getResources().getColor(R.color.black));
				}
			}
		}
	}

	// Builds one inflated page per subject, each with its own list, footer button and spinner,
	// then loads the first subject.
	private void initViewPager() {
		if (checkConnection.checkConnection()) {
			if (titles_size == 0)
				return; // no subject list came: there are no pages to build
			listButtons = new ArrayList<Button>();
			pageViews = new ArrayList<View>();
			LayoutInflater inflater = getLayoutInflater();
			for(int i = 0;i < titles_size;i++){
				if (view01 != null) {
					view01 = null;
				}
				view01 = inflater.inflate(R.layout.layout_zhuanti_list, null);
				view01.findViewById(R.id.rlTitle).setVisibility(View.GONE);
				listView = (ListView) view01.findViewById(R.id.lvContent);
				loadMoreView = getLayoutInflater().inflate(R.layout.footer, null); // 加载底部视图：loadMoreView
				loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
				// Every footer button shares one listener, which loads more for the current tab
				// rather than for the page the button sits on.
				loadMoreButton.setOnClickListener(new OnClickListenerImpl());
				listView.addFooterView(loadMoreView);
				listviews.add(listView); 
				listButtons.add(loadMoreButton);
				ProgressBar progressBar = (ProgressBar) view01.findViewById(R.id.progressBar);
				progressBarlist.add(progressBar);
				pageViews.add(view01);
			}
			
			try {
				lView = listviews.get(0);
				// Page 1 of the first subject is loaded into the first list.
				subject_id = jsonArray.getJSONObject(0).getString("subject_id");
				initListViewData(true,lView, 1,subject_id,position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			 if (adapter == null) {
				adapter = new MyViewPagerAdapter(pageViews);
			}
			
			viewPager.setAdapter(adapter);
			viewPager.clearAnimation();
			viewPager.setOnPageChangeListener(new OnPageChangeListenerImpl());
			viewPager.setCurrentItem(position);
			// Hides the spinner of the page now shown.
			ProgressBar progressBar = progressBarlist.get(position);
			progressBar.setVisibility(View.GONE);
		} else {
			Toast.makeText(this, R.string.check_network_connection,
					Toast.LENGTH_SHORT).show();
		}

	}

    
  //下一个页面
  	private class OnItemClickListenerImp implements OnItemClickListener {
  		@Override
  		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
  				long arg3) {
  			// The doc id is taken from the current tab's id list, whose entries were appended
  			// together with the rows, so a row index picks its own id.
  			intent = new Intent(TabNewsZhuanTiActivity.this,
  					NewsDetailsActivity.class);
  			
  			// The list's pull header is row 0, so rows are counted from after it.
  			intent.putExtra("doc_id",((List<String>) list_doc_ids.get(position + "")).get(arg2 - ((ListView) arg0).getHeaderViewsCount()).toString());
  			startActivity(intent);
  		}
  	}
	
	 //设置一个监听器 
	private class OnScrollListenerImp implements OnScrollListener{
		

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Records the last visible row, for example first 5 with 6 visible gives 10, so load
			// more can scroll back there.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;	
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
	}
	
	
	
	/*
	 * 加载tab分页页面ListView内容
	 */
	private boolean requestBySub_IdAndFlag(int j,String sub_id){
		// Cleared first so that a failed call does not leave the previous page for
		// initListViewData to read.
		jArray = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("i", j +""));
			params.add(new BasicNameValuePair("subject_id", sub_id));
			String str = JsonUtils.getRequest(this,StaticUrl.getInstance(this).ZHUANTIURLTHIRD, params);
			if (str.equals("Time_Out")) {
				Toast.makeText(this, R.string.time_out, Toast.LENGTH_SHORT).show();
				re = false;
			} else if (str.equals("Not_Connect")) {
				Toast.makeText(this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
				re = false;
			}else if(str.equals("null")){
			    re = false;
           }else {
				jArray = new JSONArray(str);		
				if (jArray.length() > 0) {
					for(int i = 0;i<jArray.length();i++){
						allJsonArray.put(allJsonArray.length(),jArray.getJSONObject(i));
					}
				}
				re = true;
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			re = false;
		}

		return re;
	}
	
	
	private boolean re = false;
	// The parameter re shadows the field: true starts new row and id lists for a first load, and
	// false appends to the current tab's lists. On success, it rebuilds the adapter over all rows
	// and files rows, ids and the page number under index.
	private void initListViewData(boolean re,ListView lv,int requeseCon,String sub_id,int index) {
		if (re) {
			dataArray = new ArrayList<NewsListImageAndText>();
			doc_ids = new ArrayList<String>();
		}
		if (requestBySub_IdAndFlag(requeseCon, sub_id)) {
			Gson gson = GetGson.getInstance();
			for (int i = 0; i < jArray.length(); i++) {
				try {
					// Each item is parsed on its own, so a bad item is skipped while the rest
					// still load.
					News news = gson.fromJson(jArray.getString(i), News.class);
					NewsListImageAndText test = new NewsListImageAndText(news);
					doc_ids.add(doc_ids.size(), news.getDoc_id());
					dataArray.add(test);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			// A new adapter is built over the whole growing list on each load; setting it moves
			// the list back to the top, which is why load more calls setSelection afterwards.
			adapter1 = new NewsListImageAndTextListAdapter(TabNewsZhuanTiActivity.this,
					dataArray, lv);
			lv.setOnScrollListener(new OnScrollListenerImp());
			lv.setOnItemClickListener(new OnItemClickListenerImp());
			lv.setAdapter(adapter1);
			list_doc_ids.put(index+"", doc_ids);
			list_rows.put(index+"", dataArray);
			// Saves the page just loaded, so a return to this tab goes on from that page.
			map.put(index+"", requeseCon);
		}else {
			i = requeseCon - 1; // the next load more asks for this page again
			// Any failed page request leads here, including a timeout or a lost connection.
			Toast.makeText(TabNewsZhuanTiActivity.this, "数据已经加载全部", Toast.LENGTH_SHORT).show();
		}
		 
	}
	/**
	 * 点击更多的页面进行分页处理
	 */
	public class OnClickListenerImpl implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The short delay lets the click finish before the request runs on the main thread.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Increments the page before the request: after page 1, the first press asks
					// for page 2.
					i++;
					lView = listviews.get(position);
					initListViewData(false, lView,i,subject_id,position);
					// Puts the user back at the row seen last, because the new adapter starts at
					// the top.
					lView.setSelection(visibleLastIndex);
					adapter1.notifyDataSetChanged(); 
				}
			}, 10);
		}
	}
	
	/**
	 * viewpager切换页面时对应的处理
	 */
	public class OnPageChangeListenerImpl implements OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// A new tab starts at page 1 of its own subject; a visited one goes on with its own
			// subject, rows and page.
			i=1;
			position = arg0;
			setSelector(position);
			// A tab has a map entry only after its first page loaded successfully, so a failed
			// first load is tried again on the next visit.
			if ((null == map.get(position+""))) {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try {
							// Empties the accumulated items before the new subject's first page is
							// added.
							allJsonArray = new JSONArray();
							lView = listviews.get(position);
							subject_id = jsonArray.getJSONObject(position).getString("subject_id");
							initListViewData(true, lView,i,subject_id,position);
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
						ProgressBar progressBar = progressBarlist.get(position);
						progressBar.setVisibility(View.GONE);
					}
				}, 300);
				
			} else {
				// Restores the shared fields to this tab's state, so that load more and row clicks
				// act on it.
				i = map.get(position+"");
				subject_id = jsonArray.optJSONObject(position).optString("subject_id");
				dataArray = list_rows.get(position+"");
				doc_ids = (List<String>) list_doc_ids.get(position+"");
			}
			
		}

		
		
	}
	
	/*
	 * 刷新viewpager页面
	 */
	public class OnClickListenerImp implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Reloads everything: it shows the current page's spinner, then posts the rebuild of
			// titles and pages.
			ProgressBar progressBar = progressBarlist.get(position);
			progressBar.setVisibility(View.VISIBLE);
			
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// With the map empty, every tab fetches its first page again when it is
					// visited.
					map.clear();
					initTitle();
					i = 1;
					setSelector(position);
					initViewPager();
					ProgressBar progressBar = progressBarlist.get(position);
					progressBar.setVisibility(View.GONE);
					if (adapter1 != null) {
						adapter1.notifyDataSetChanged();
					}
					
				}
			});
			
		}

	}





	@Override
	public void onClick(View v) {
		// Ids other than userImg are title indexes set in initTitle.
		if (v.getId() == R.id.userImg) {
			InitPopwindow pop = new InitPopwindow(TabNewsZhuanTiActivity.this);
			pop.getPopupWindow(v);
		}else {
		setSelector(v.getId());
	  }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed here, and the exit dialog is shown on the hosting parent
			// activity, not this child activity.
			ExitDialog.showExitDialog(getParent());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.main);
		// Picks the background from the saved night mode setting on each resume, so a change made
		// elsewhere takes effect on return.
		if (KeepAppInfo.getNightMode(this)) {
			rl.setBackgroundColor(getResources().getColor(R.color.darkgray));
			
		}else {
			rl.setBackgroundColor(getResources().getColor(R.color.bg));
		}
	}
	
}
