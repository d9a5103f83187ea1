/*
 * Shows a paged list of news search results. After a 500 ms delay, initListView posts the intent's
 * title, context and time extras with a page number to the search URL. It parses the JSON array
 * reply into list items, and setListAdapter binds them to the XListView. Pull-to-refresh and
 * load-more both run RefreshDataTask, which fetches the next page, appends it to newsList (the
 * list object given to the adapter) and notifies the adapter. flag carries the page number between
 * fetches, which all run one after another on the main thread.
 */
package com.sylevia.xpaper;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sylevia.android_xpaper.R;
import com.sylevia.bean.News;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.GetGson;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.NewsListImageAndText;
import com.sylevia.helper.NewsListImageAndTextListAdapter;
import com.sylevia.helper.StaticUrl;
import com.sylevia.xpaper.xlistview.XListView;
import com.tencent.weibo.utils.LogTag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("rawtypes")
public class SouSuoSecondActivity extends BaseActivity {
	
	public static final int RESULT_CODE=1;//返回值
	private JSONArray jsonArray;			//news数组
	/**
	 * Starts at 1, goes up by one for each further page and back down when a page fails, so a
	 * failed page number is asked for again.
	 */
	private int flag=1;					//翻页标志
	
	private XListView listView;			//listview
	private NewsListImageAndTextListAdapter adapter;
	private Intent intent;
	
	private ProgressBar progressBar;
	private Handler handler;
	
	private NewsListImageAndText test;
	private List<NewsListImageAndText> newsList;	//显示的结果

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sousuo_second);
		ExitApplication.getInstance().addActivity(this);
				
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		listView = (XListView)findViewById(R.id.lvSouSuo);
		handler=new Handler();
		// The delay lets the layout and progress bar appear first; the Handler was created on the
		// main thread, so the request itself runs there.
		handler.postDelayed(new Runnable() {//延时加新闻列表
			@Override
			public void run() {
					setListAdapter(initListView(true));
					progressBar.setVisibility(ProgressBar.INVISIBLE);// 隐藏
				}		
		},500);
	}
	
	//填充listView数据
	private List<NewsListImageAndText> initListView(boolean isCreate) {
		// true restarts at page 1 and false moves on, so a first load sends 1 and two load-mores
		// then send 2 and 3.
		if (isCreate) {
			flag = 1;
		}else {
			flag++;
		}
		LogTag.e("aa", "------sousuo flag="+flag);
		intent = getIntent();
		String title = intent.getStringExtra("title");
		String context = intent.getStringExtra("context");
		String time = intent.getStringExtra("time");
		intent.getStringExtra("hotwords");

		List<NameValuePair> params = new ArrayList<NameValuePair>();//把参数包装起来，这个相当于web 中的表单
		params.add(new BasicNameValuePair("doc_title", title));
		params.add(new BasicNameValuePair("doc_body", context));
		params.add(new BasicNameValuePair("doc_edit_time", time));
		params.add(new BasicNameValuePair("flag", flag + ""));
		
		
		List<NewsListImageAndText> dataArray = new ArrayList<NewsListImageAndText>();
		try {
			// The result is either the reply body or one of the marker strings tested below.
			String str = JsonUtils.getRequest(this,StaticUrl.getInstance(this).SOUSUOURL,params);
			LogTag.e("aa", "--------"+str);
			//str为错误码
			if(str.equals("Time_Out")){
				Toast.makeText(this, R.string.time_out, Toast.LENGTH_SHORT).show();
				return null;
			}
			else if(str.equals("Not_Connect")){
				Toast.makeText(this,R.string.check_network_connection,Toast.LENGTH_SHORT).show();
				return null;	
			}
			else if(str.equals("0")){
				Toast.makeText(this, R.string.data_loading_all, Toast.LENGTH_SHORT).show();
				return dataArray;
			}
			// A reply that is not a JSON array throws JSONException, which shows a toast and
			// finishes the activity; items parsed before the failure are still returned.
			jsonArray = new JSONArray(str);

			Gson gson = GetGson.getInstance();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is read as text and mapped by the shared Gson instance onto News
				// before wrapping.
				News news = gson.fromJson(jsonArray.getString(i), News.class);
				test = new NewsListImageAndText(news);
				dataArray.add(test);
			}
		} catch (JSONException e) {
			Toast.makeText(this, "没有你搜索的新闻", Toast.LENGTH_LONG).show();
			finish();
			 e.printStackTrace();
		}

		return dataArray;
	}
	
	//绑定adapter
	private void setListAdapter(List<NewsListImageAndText> dataArray) {
		// On a failed first request the list gets no adapter, no pull listeners and no item
		// clicks.
		if (dataArray == null) {
			return;
		}
		
		listView.setPullLoadEnable(true);// 设置可以加载更多
		listView.setXListViewListener(new XListView.IXListViewListener() {// 滚动刷新加载
							@Override
							public void onRefresh() {
								new RefreshDataTask().execute();
							}

							@Override
							public void onLoadMore() {
								new RefreshDataTask().execute();
							}
				});
		
		if(listView!=null){
				// Keeping the same list object lets RefreshDataTask append to it and then notify
				// the adapter.
				newsList = dataArray;
				adapter = new NewsListImageAndTextListAdapter(this, dataArray,listView);
				listView.setAdapter(adapter);						
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//事件监听
					@Override
					public void onItemClick(final AdapterView<?> parent, View view,
							final int position, final long id) {
						// Network state is checked at each tap, not once, since the item's details
						// are fetched after this.
						CheckWebConnection checkWebConnection=CheckWebConnection.getInstance(getApplicationContext());
						if(!checkWebConnection.checkConnection()){
							Toast.makeText(SouSuoSecondActivity.this,R.string.check_network_connection,Toast.LENGTH_SHORT).show();
						}
						else{
							Intent intent = new Intent(SouSuoSecondActivity.this,NewsDetailsActivity.class);
							try {
								ListView lView = (ListView) parent;
								// The item comes from the list view at the tapped position; any
								// failure of the cast or lookup is only logged and no details
								// screen opens.
								NewsListImageAndText item = (NewsListImageAndText) lView.getItemAtPosition(position);												
								LogTag.e("aa", "----doc id=" + item.getId());
								intent.putExtra("doc_id", item.getId());//news id
								intent.putExtra("type", item.getType());//type
								// The have_pic extra carries the item's image URL.
								intent.putExtra("have_pic", item.getImageUrl());
								startActivity(intent);
							
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});						
		
		}		

	}

	//从SERVER更新数据与界面
	private class RefreshDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			// The next page is fetched on the main thread, as the first is, since initListView
			// shows toasts; its items are added to the list shown.
			List<NewsListImageAndText> more = initListView(false);
			// Only listeners set after newsList was assigned start this task, so newsList is not
			// null here.
			if (more != null)
				newsList.addAll(more);
			else
				flag--; // a page that fails is asked for again
			// Called in both cases so the list redraws before the loading indicators stop.
			adapter.notifyDataSetChanged();
			onLoad(listView);
			super.onPostExecute(result);
		}
	}
	
	//停止刷新与加载，并更新刷新时间
	private void onLoad(XListView mListView) {
		mListView.stopRefresh();
		// Both indicators are stopped because the same task serves refresh and load-more.
		mListView.stopLoadMore();

		Calendar rightNow = Calendar.getInstance();
		// Concatenation uses Date.toString, so the refresh time shows in that default format with
		// the time zone.
		mListView.setRefreshTime(rightNow.getTime() + "");
	}

	
	//点击响应事件
	public void on_Click(View v) {
		// Only the return button is handled; any other view id does nothing.
		switch (v.getId()) {
		case R.id.btnReturn: {
			finish();
			break;
		}
		}
	}




}
