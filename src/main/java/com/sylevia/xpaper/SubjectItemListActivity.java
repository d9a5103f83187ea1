/*
 * Shows a paged list of news items for the subject named by the "subject_id" intent extra, titled
 * with the "viewname" extra. initViewPager loads page 1 through initListViewData, which calls
 * requestBySub_IdAndFlag with the page number as "flag". It converts the returned JSON array to
 * News objects with Gson, appends them to dataArray and binds a new ImageDownloaderAdapter.
 * Pull-to-refresh, load-more and OnClickListenerImpl all advance the shared page counter i and
 * load the next page the same way. A failed load sets i back so the same page is asked for again.
 */
package com.sylevia.xpaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sylevia.android.imagedownloader.ImageDownloader;
import com.sylevia.android.imagedownloader.ImageDownloaderAdapter;
import com.sylevia.android_xpaper.R;
import com.sylevia.bean.News;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.GetGson;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.MyViewPagerAdapter;
import com.sylevia.helper.StaticUrl;
import com.sylevia.slidenmenu.CommonLog;
import com.sylevia.slidenmenu.LogFactory;
import com.sylevia.xpaper.xlistview.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class SubjectItemListActivity extends BaseActivity {
	
	private static final CommonLog log = LogFactory.createLog();
	
	private CheckWebConnection checkWebConnection;
	private Intent intent;
	private Handler handler;
	private XListView listView;
	private boolean result = false;
	/**
	 * Accumulates the items of every loaded page. It is reset only when initListViewData is called
	 * with re true.
	 */
	private List<News> dataArray = new ArrayList<News>();
	private int visibleLastIndex = 0;
	/**
	 * Holds only the latest page's items. It is nulled at the start of each request.
	 */
	private JSONArray jArray;
	private ImageDownloaderAdapter adapter;
	private ProgressBar pb;
	private Button loadMoreButton;
	private View loadMoreView;
	/**
	 * Every item from every successful page is appended here.
	 */
	private JSONArray allJsonArray = new JSONArray();
	private List<ProgressBar> progressBarlist = new ArrayList<ProgressBar>();
	/**
	 * Used as the index into progressBarlist, which receives one element in initViewPager, so only
	 * 0 is valid there.
	 */
	private int position=0;
	/**
	 * The number of the last page requested. Page 1 is loaded directly in initViewPager, so the
	 * first refresh or load-more asks for page 2.
	 */
	private int i = 1;
	private Map<String, Integer> map = new HashMap<String, Integer>();
	private TextView titletext;
	private RelativeLayout title;
	private String subject_id;
	List<Button> listButtons;
	public int visibleItemCount;
	private List<String> doc_ids = new ArrayList<String>();
	Runnable run = new Runnable() {
		
		@Override
		public void run() {
			pb.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zhuanti_list);
		checkWebConnection = CheckWebConnection.getInstance(getApplicationContext());
		intent = getIntent();
		subject_id = intent.getStringExtra("subject_id");
		String viewName = intent.getStringExtra("viewname");
		pb = (ProgressBar) this.findViewById(R.id.progressBar);
		handler = new Handler();
		this.initViewPager(subject_id, viewName);
		// Posted to run after onCreate returns, hiding the progress bar on the next pass of the
		// main loop.
		handler.post(run);

	}
	private void initViewPager(String subject_id, String name) {
		final List<View> views = new ArrayList<View>();
		// Without a connection only a toast is shown, and the list is never set up.
		if(!checkWebConnection.checkConnection()){
			Toast.makeText(SubjectItemListActivity.this,R.string.check_network_connection, Toast.LENGTH_SHORT).show();
		}else{
			title = (RelativeLayout) this.findViewById(R.id.rlTitle);
			titletext = (TextView) this.findViewById(R.id.rltittext);
			titletext.setText(name);
			views.add(title);
			listButtons = new ArrayList<Button>();
			listView = (XListView) this.findViewById(R.id.lvContent);
			progressBarlist.add((ProgressBar) this.findViewById(R.id.progressBar));
			views.add(listView);
			// The first page is loaded with re true, so the lists start empty.
			initListViewData(true,listView,1,subject_id,position);
			if(position == 0){
				MyViewPagerAdapter mpa = new MyViewPagerAdapter(views);
			}
			progressBarlist.get(position).setVisibility(View.GONE);
		}
	}
	
	/**
	 * A request that fails, or whose reply does not parse, returns false.
	 */
	private boolean re = false;
	/**
	 * flag carries the page number. Items are appended to allJsonArray only when the reply is a
	 * JSON array.
	 */
	private boolean requestBySub_IdAndFlag(int flag, String sub_id){
		jArray = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("flag", flag + ""));
			params.add(new BasicNameValuePair("subject_id", sub_id));
			String response = JsonUtils.getRequest(SubjectItemListActivity.this,
					StaticUrl.getInstance(SubjectItemListActivity.this).ZHUANTIURLTHIRD,
					params);
			if (response.equals("Time_Out")) {
				Toast.makeText(SubjectItemListActivity.this, R.string.time_out,
						Toast.LENGTH_SHORT).show();
				re = false;
			} else if (response.equals("Not_Connect")) {
				Toast.makeText(SubjectItemListActivity.this,
						R.string.check_network_connection, Toast.LENGTH_SHORT)
						.show();
				re = false;
			}else{
				// An empty reply counts as a failure and leaves jArray null.
				if(TextUtils.isEmpty(response)){
					re = false;
				}else{
					// A reply that is not a top-level JSON array throws JSONException, which is
					// caught and returns false.
					jArray = new JSONArray(response);
					if(jArray.length()>0){
						for(int i = 0; i < jArray.length(); i++){
							// Putting at index length() appends to the end of allJsonArray.
							allJsonArray.put(allJsonArray.length(), jArray.getJSONObject(i));
						}
					}
					
					re = true;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			re = false;
		}
		return re;
	}
	private void initListViewData(final boolean re,XListView lv, final int requeseCon,final String sub_id,final int index ){
		if(re){
			dataArray = new ArrayList<News>();
			doc_ids = new ArrayList<String>();
		}
		if(requestBySub_IdAndFlag(requeseCon, sub_id)){
			final Gson gson = GetGson.getInstance();
			News news;
			// Only the items of the page just fetched are converted. An entry whose getString
			// fails is skipped.
			for(int i = 0; i < jArray.length() ; i++){
				try {
					news = gson.fromJson(jArray.getString(i), News.class);
					// doc_ids is appended alongside dataArray, so both keep the same order.
					doc_ids.add(doc_ids.size(), news.getDoc_id());
					dataArray.add(news);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			final ImageDownloader.Mode mode = ImageDownloader.Mode.CORRECT;
			// Each successful page builds a new adapter over the whole dataArray and sets it and
			// the listeners again. The adapter field therefore always points at the adapter
			// currently set.
			adapter = new ImageDownloaderAdapter(SubjectItemListActivity.this,dataArray);
			adapter.setDate((ArrayList<News>) dataArray);
			adapter.getImageDownloader().setMode(mode);
			lv.setPullLoadEnable(true);
			lv.setOnScrollListener(new OnScrollListenerImp());
			lv.setXListViewListener(new XListView.IXListViewListener() {
				
				@Override
				public void onRefresh() {
					
						// Refresh does the same as load-more: it asks for the next page instead of
						// reloading page 1.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								// i is raised before the request. On failure the else branch below
								// sets it back to requeseCon - 1, e.g. a failed page 3 leaves i at
								// 2.
								i++;
								initListViewData(false,listView,i,subject_id,position);
								adapter.notifyDataSetChanged();
								onLoad(listView);
							}
						}, 10);
				}
				
				@Override
				public void onLoadMore() {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							i++;
							initListViewData(false,listView,i,subject_id,position);
							adapter.notifyDataSetChanged();
							onLoad(listView);
						}
					}, 10);
				}
			});
			lv.setAdapter(adapter);
			map.put(index+"", index);
		}else{
			i = requeseCon - 1; // the next load asks for this page again
			// Shown for every failed load, including timeouts, which also show their own toast.
			Toast.makeText(SubjectItemListActivity.this, "数据已经加载全部", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Both animations are stopped, whichever one started. The refresh time shown is the current
	 * Date as text.
	 */
	private void onLoad(XListView mListView) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		Calendar  rightNow = Calendar.getInstance(); 
		mListView.setRefreshTime(""+rightNow.getTime());
	}
	
	/**
	 * Loads the next page like load-more, but without stopping the list's loading animations.
	 */
	public class OnClickListenerImpl implements View.OnClickListener {
	    
	    @Override
	    public void onClick(View v) {
	        handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					i++;
					initListViewData(false,listView,i,subject_id,position);
					adapter.notifyDataSetChanged();
				}
			}, 10);
	    }
	}
	
	private class OnScrollListenerImp implements AbsListView.OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Index of the last visible row, e.g. first visible 3 with 5 visible gives 7.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
	}
	/**
	 * Closes the activity for the return button and ignores any other view.
	 */
	public void on_Click(View v){
		switch (v.getId()) {
		case R.id.btnReturn:
			this.finish();
			break;

		default:
			break;
		}
	}
}
