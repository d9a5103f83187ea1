/*
 * Shows one newspaper issue as a row of edition tabs above a ViewPager that holds one news list
 * per edition. The launching intent supplies the edition count, the starting edition, the issue id
 * and a JSON array of paper ids. onCreate builds the tabs, then a delayed runnable inflates one
 * page per edition and posts a message whose handler installs the pager and loads the starting
 * edition. Each edition's list is fetched through initListData and recorded in map, so swiping
 * back to it does not fetch again until Refresh clears the map. Tapping a row opens the detail
 * screen with that row's doc id taken from list_doc_ids.
 */
package com.sylevia.xpaper;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sylevia.android_xpaper.R;
import com.sylevia.bean.News;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.DensityUtil;
import com.sylevia.helper.GetGson;
import com.sylevia.helper.GetHostMessage;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.MyViewPagerAdapter;
import com.sylevia.helper.NewsListImageAndText;
import com.sylevia.helper.NewsListImageAndTextListAdapter;
import com.sylevia.helper.StaticUrl;
import com.sylevia.user.KeepAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 报纸
 */
@SuppressLint({"ResourceAsColor", "ResourceAsColor", "ResourceAsColor", "HandlerLeak"})
public class TopSecond_listActivity extends ActivityGroup implements
		View.OnClickListener {

	// Holds the launching intent after initPaperTitle, and is later replaced by the detail-screen
	// intent built in the item click listener.
	private Intent intent;
	/** 版次 */
	private int con;
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout linearLayout;
	private TextView textView;
	private int width;
	// Starting edition index read from the intent; its page is the first one loaded.
	private int position;
	private View view01;
	private ListView listView;
	// listviews, pageViews and progressBarlist are filled together in initViewPager, so one index
	// names the same edition in all three.
	private List<ListView> listviews;
	private ArrayList<View> pageViews;
	private MyViewPagerAdapter adapter;
	private NewsListImageAndText test;
	private ViewPager viewPager;
	private TextView tv;
	/** 期ID */
	private String release_id;
	/** 各版Paper_id的JSONArray*/
	private String paper_Ids;
	/** 各版列表 */
	private ArrayList<TextView> textViews;
	private List<NewsListImageAndText> dataArray;
	private List<String> doc_ids;
	//已加载过的版次标识，及缓存版次对应的doc_ids的容器
	private Map<String, Integer> map = new HashMap<String, Integer>();
	// Keyed by edition index as a string; each value holds the doc ids in the same order as that
	// edition's list rows.
	private Map list_doc_ids = new HashMap<String, ArrayList<String>>();
	private List<ProgressBar> progressBarlist;
	ProgressBar pb;
	private JSONArray jsonArray;
	private NewsListImageAndTextListAdapter adapter1;
	// Index of the edition currently shown, set by the first load and by each page selection; item
	// clicks use it to find the doc ids and the paper id.
	private int flag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GetHostMessage.checkOS();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_top_second);
		ExitApplication.getInstance().addActivity(this);
		viewPager = (ViewPager) findViewById(R.id.pager);
		pb = (ProgressBar) findViewById(R.id.progressBar);
		horizontalScrollView=(HorizontalScrollView)findViewById(R.id.horizontalScrollView);
		initPaperTitle();
		setPaperSelector(position);
		// The pager pages are built by runnable after a 5 ms delay rather than inside onCreate
		// itself.
		handler.postDelayed(runnable, 5);
	}

	/**
	 * 版次名,即版次也就是TextView的内容初始化方法
	 */
	private void initPaperTitle() {
		linearLayout = (LinearLayout) findViewById(R.id.ll_main);
		linearLayout.removeAllViews();
		intent = this.getIntent();
		con = intent.getIntExtra("con", 0);
		position = intent.getIntExtra("position", 0);
		release_id = intent.getStringExtra("release_id");
		paper_Ids = intent.getStringExtra("paper_Ids");
		textViews = new ArrayList<TextView>();
		// At most four tabs share the screen width. For example, a 1080 px screen with 6 editions
		// gives 270 px tabs and the strip scrolls, while 2 editions give 540 px tabs.
		if (con < 4)
			width = getWindowManager().getDefaultDisplay().getWidth() / con;
		 else 
			width = getWindowManager().getDefaultDisplay().getWidth() / 4;
		for (int i = 0; i < con; i++) {
			if (textView != null) {
				textView = null;
			}

			textView = new TextView(TopSecond_listActivity.this);
			textView.setText(getString(R.string.di) + (i + 1) + getString(R.string.ban));
			textView.setTextSize(14);
			textView.setWidth(width);
			textView.setHeight(DensityUtil.dip2px(this, 30));
			textView.setGravity(Gravity.CENTER);
			// The view id equals the edition index, so onClick can pass v.getId() straight to
			// setPaperSelector.
			textView.setId(i);
			textView.setOnClickListener(TopSecond_listActivity.this);
			textViews.add(textView);

			linearLayout.addView(textView);
		}
	}

	/**
	 * 用户点击跳转各个版次
	 * 
	 * @param id 选择的版次
	 */
	public void setPaperSelector(int id) {
		// Highlights the tab at id and restyles every other tab as inactive, then scrolls the
		// strip and moves the pager to that edition.
		for (int i = 0; i < con; i++) {
			if (tv != null) {
				tv = null;
			}
			tv = textViews.get(i);
			if (id == i) {
				tv.setBackgroundResource(R.drawable.tab_active);
				tv.setTextColor(this.getResources().getColor(R.color.yellow));
				tv.setHeight(DensityUtil.dip2px(this, 30));
				// From the third tab on, the strip scrolls to tab width times index minus 90 px.
				// For example, a 270 px tab at index 3 scrolls to 720, while tabs 0 and 1 scroll
				// to the start.
				if(i>1)
					horizontalScrollView.smoothScrollTo(textViews.get(i).getWidth()*i-90, 0);
				else
					horizontalScrollView.smoothScrollTo(0, 0);
				
				viewPager.setCurrentItem(i);
			} else {
				tv.setBackgroundResource(R.drawable.tab);
				tv.setTextColor(this.getResources().getColor(R.color.black));
				tv.setHeight(DensityUtil.dip2px(this, 30));
			}
		}
	}
	

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			initViewPager();
		}
	};
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// arg1 of 1 marks the message sent at the end of initViewPager.
			if (msg.arg1 == 1) {
				listView = listviews.get(position);
				try {
					// The paper id for an edition is the element at that edition's index in the
					// paper_Ids JSON array.
					String pos = new JSONArray(paper_Ids).get(position).toString();
					initListData(listView, release_id,pos, position);
					flag = position;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				viewPager.setOffscreenPageLimit(1);
				viewPager.setAdapter(adapter);
				viewPager.clearAnimation();
				viewPager.setCurrentItem(position);
				// The page listener is attached only after setCurrentItem, so selecting the
				// starting page here does not start a second load through onPageSelected.
				viewPager.setOnPageChangeListener(new OnPageChangeListenerImpl());
				progressBarlist.get(position).setVisibility(View.GONE);
			}
		}
	};
	//初始化ViewPager的各版页面
	private void initViewPager() {
		// Everything is rebuilt from scratch here, both on start and on Refresh.
		viewPager.removeAllViews();
		listviews = new ArrayList<ListView>();
		progressBarlist = new ArrayList<ProgressBar>();
		pageViews = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < con; i++) {
			if (view01 != null) {
				view01 = null;
			}
			view01 = inflater.inflate(R.layout.layout_banci_list, null);
			listView = (ListView) view01.findViewById(R.id.lvContent);
			listviews.add(listView);
			progressBarlist.add((ProgressBar) view01.findViewById(R.id.progressBar));
			pageViews.add(view01);
		}
		adapter = new MyViewPagerAdapter(pageViews);
		adapter.notifyDataSetChanged();
		Message ms = handler.obtainMessage();
		ms.arg1 = 1;
		handler.sendMessage(ms);
	}


	 /**
	  * 初始化新闻列表   
	  * 
	  */
	public void initListData(final ListView lv,final String release_id,final String paper_id,final int index) {
		
		// The request runs 200 ms later through handler.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				// dataArray and doc_ids are fields replaced on each load; the edition's own rows
				// ride on its list view, since another load may replace dataArray before the list
				// handler's message arrives.
				dataArray = new ArrayList<NewsListImageAndText>();
				doc_ids = new ArrayList<String>();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("doc_paper_id", paper_id));
				params.add(new BasicNameValuePair("doc_release_id", release_id));
				try {
					String str=JsonUtils.getRequest(TopSecond_listActivity.this,StaticUrl.getInstance(TopSecond_listActivity.this).TOPSECONDURL, params);
					// JsonUtils.getRequest returns these marker strings instead of JSON. Returning
					// here skips both the list message and the doc id store, so the edition stays
					// unmarked and is fetched again the next time it is selected.
					if(str.equals("Time_Out")){
						Toast.makeText(TopSecond_listActivity.this,R.string.time_out,Toast.LENGTH_SHORT).show();
						pb.setVisibility(View.GONE);
						return;
					}
					if(str.equals("Not_Connect")){
						Toast.makeText(TopSecond_listActivity.this,R.string.check_network_connection,Toast.LENGTH_SHORT).show();
						pb.setVisibility(View.GONE);
						return;
					}
						jsonArray = new JSONArray(str);
						Gson gson = GetGson.getInstance();
						News news = null;
						// Rows and doc ids are appended in step, so row n of the list matches doc
						// id n.
						for (int i = 0; i < jsonArray.length(); i++) {
							news = gson.fromJson(jsonArray.getString(i), News.class);
							doc_ids.add(news.getDoc_id());
							test = new NewsListImageAndText(news);
							dataArray.add(test);
						}
						Message listMsg = listViewHandler.obtainMessage();
						listMsg.arg1 = 1;
						lv.setTag(dataArray);
						listMsg.obj = lv;
						//在缓存map中增加刷新过的版次，减少不必要的网络请求
						listMsg.arg2 = index;
						listViewHandler.sendMessage(listMsg);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				//把版次对应的doc_ids存入到容器中
				list_doc_ids.put(index+"", doc_ids);
	
			}
		}, 200);
	}

	private Handler listViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				ListView lv = (ListView) msg.obj;
				// The rows come from the list view's tag, which initListData set to that edition's
				// own list.
				adapter1 = new NewsListImageAndTextListAdapter(TopSecond_listActivity.this, (List<NewsListImageAndText>) lv.getTag(), lv);
				adapter1.notifyDataSetChanged();
				pb.setVisibility(View.GONE);
				lv.setOnItemClickListener(new OnItemClickListenerImp());
				lv.setAdapter(adapter1);
				// Only the presence of the key is checked, in onPageSelected; the stored value is
				// not read anywhere else.
				map.put(msg.arg2 + "", msg.arg2);
				progressBarlist.get(msg.arg2).setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 用户点击
	 */
	@Override
	public void onClick(View v) {
		setPaperSelector(v.getId());
	}

	
	private class OnItemClickListenerImp implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,long arg3) {
			CheckWebConnection checkWebConnection=CheckWebConnection.getInstance(getApplicationContext());
			// Nothing opens when there is no connection.
			if(!checkWebConnection.checkConnection()){
				Toast.makeText(TopSecond_listActivity.this, R.string.check_network_connection,Toast.LENGTH_SHORT).show();	
				return;
			}
			intent = new Intent(TopSecond_listActivity.this,NewsDetailsActivity.class);
			try {
				//在容器中找到此版对应的doc_ids
				List<String> list = (ArrayList<String>) list_doc_ids.get(flag+"");
				intent.putExtra("doc_id", list.get(index).toString());
				intent.putExtra("paper_id", new JSONArray(paper_Ids).get(flag).toString());
				intent.putExtra("release_id", release_id);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * ViewPager切换监听
	 */
	public class OnPageChangeListenerImpl implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
	
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// flag is updated before any load, so item clicks already refer to the newly shown
			// edition.
			flag = arg0;
			setPaperSelector(arg0);
			// Only editions not yet marked in map are fetched.
			if (map.get(arg0 + "") == null) {
				listView = listviews.get(arg0);
				try {
					String pla_id = new JSONArray(paper_Ids).get(arg0).toString();
					initListData(listView, release_id, pla_id,arg0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	// Handles the return and refresh buttons, matched by view id.
	public void on_Click(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			System.gc();
			this.finish();
			break;
		case R.id.btnRefresh:
			//清空标识集合
			map.clear();
			initPaperTitle();
			pb.setVisibility(View.VISIBLE);
			setPaperSelector(position);
			initViewPager();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		RelativeLayout rl;
		rl = (RelativeLayout) findViewById(R.id.main);
		if (KeepAppInfo.getNightMode(TopSecond_listActivity.this)) {
			rl.setBackgroundColor(getResources().getColor(R.color.darkgray));
		} else {
			rl.setBackgroundColor(getResources().getColor(R.color.bg));
		}
	}
}
