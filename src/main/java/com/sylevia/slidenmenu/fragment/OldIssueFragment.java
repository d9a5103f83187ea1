/*
 * Shows a paged grid of issues fetched from a server and passes a tapped issue's release id to the
 * host's Handler. onCreateView builds the views, then posts a runnable that loads page 1.
 * Pull-down reloads page 1 and pull-up loads the next page. Both go through initDate, which calls
 * request and rebuilds the grid from every page loaded so far. The page counter flag, the three
 * parallel release lists and dataArray are shared by these paths, which run one after another on
 * the UI thread through posted runnables.
 */
package com.sylevia.slidenmenu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.PullToRefreshView;
import com.sylevia.helper.QiCiListImage;
import com.sylevia.helper.QiCiListImageListAdapter;
import com.sylevia.helper.StaticUrl;
import com.sylevia.slidenmenu.CommonLog;
import com.sylevia.slidenmenu.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 期次界面
 */
@SuppressLint("ValidFragment")
public class OldIssueFragment extends CommonFragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {

	private static final CommonLog log = LogFactory.createLog();

	/**
	 * Value of msg.what when an issue is tapped; msg.obj carries that issue's release id string.
	 */
	public static final int SHOWCONTENTTAG = 123;
	public static final int FRESHTOPPAGE = 124;
	private Handler mUIHandler;
	/**
	 * Page number sent to the server as the "flag" parameter, starting at 1; initDate lowers it by
	 * one after a failed load.
	 */
	private int flag = 1;
	private View rootView;
	PullToRefreshView mPullToRefreshView;
	GridView mGridView;
	private ProgressBar pb;
	private LinearLayout linearLayout;
	private TextView textView;
	private Activity rootActivity;
	/**
	 * Items behind the current adapter; onItemClick indexes it by grid position, so it has to
	 * match what the grid shows.
	 */
	private List<QiCiListImage> dataArray;
	// 存放返回结果的数组
	private JSONArray jsonArray;
	// 存放当前报纸名细结果
	private JSONObject jsonObject;
	// 存放所有报纸结果
	private JSONArray jsonArrayAll = new JSONArray();
	// 存放日期的数组
	private List<String> release_times = new ArrayList<String>();
	/**
	 * Kept parallel with release_times: index i of all three lists describes the same issue,
	 * appended in server order.
	 */
	private List<String> release_ids = new ArrayList<String>();
	private List<String> release_names = new ArrayList<String>();
	// 存放每个的json信息为期次中的每个元素
	String release_Id;
	String release_Name;
	String release_Time;
	// 返回结果是否成功
	private boolean result = false;
	private Handler handler;
	/**
	 * Runs the first load after onCreateView has returned, then hides the progress bar whether the
	 * load succeeded or not.
	 */
	private Runnable initDataRun = new Runnable() {

		@Override
		public void run() {
			initDate(flag);
			pb.setVisibility(View.GONE);
		}
	};

	/**
	 * Stores the handler that later receives the item-tap messages; the fragment gets it only
	 * through this constructor, hence the ValidFragment suppression.
	 */
	public OldIssueFragment(Handler UIHandler) {
		mUIHandler = UIHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.e("OldIssueFragment onCreate");
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log.e("OldIssueFragment onCreateView");
		rootView = inflater.inflate(R.layout.layout_qici, null);
		rootActivity = getActivity();
		initView();
		// Queues the load instead of running it now, so the view is returned to the framework
		// first.
		showDialog();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log.e("OldIssueFragment onActivityCreated");
	}

	@Override
	public void onDestroy() {
		log.e("OldIssueFragment onDestroy");
		super.onDestroy();
	}

	/**
	 * 标题
	 */
	private void setTitle() {
		// Reuses the shared title bar layout with a white background and a red title, and hides
		// its refresh, icon and user images.
		linearLayout = (LinearLayout) rootView.findViewById(R.id.qiCi_Title);
		((RelativeLayout) linearLayout.findViewById(R.id.custom_title_layout))
				.setBackgroundResource(R.drawable.bg_white_bar);
		textView = (TextView) linearLayout.findViewById(R.id.txtShow);

		textView.setText(R.string.old_issue);
		textView.setTextColor(Color.RED);
		ImageView btnRefrech = (ImageView) linearLayout
				.findViewById(R.id.btnRefrech);
		btnRefrech.setVisibility(View.GONE);
		ImageView icon = (ImageView) linearLayout.findViewById(R.id.icon);
		icon.setVisibility(View.GONE);
		ImageView userImg = (ImageView) linearLayout.findViewById(R.id.userImg);
		userImg.setVisibility(View.GONE);
	}

	private void initView() {
		mPullToRefreshView = (PullToRefreshView) rootView
				.findViewById(R.id.main_pull_refresh_view);
		mGridView = (GridView) rootView.findViewById(R.id.gvqici);
		pb = (ProgressBar) rootView.findViewById(R.id.progressBar);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Created on the thread running onCreateView, so initDataRun later runs on that same
		// thread.
		handler = new Handler();
		setTitle();
	}

	private void showDialog() {
		handler.post(initDataRun);
	}

	/**
	 * 请求数据操作，flag 为 1 时清空已有数据
	 * 
	 * @return 请求是否成功
	 */
	private boolean request(int flag) {
		// Page 1 starts the lists over; any other page appends to what is already held.
		if (flag == 1) {
			release_ids.clear();
			release_names.clear();
			release_times.clear();
			jsonArrayAll = new JSONArray();
		}
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("flag", flag + ""));
			// The response is checked for the strings Time_Out, Not_Connect and null before it is
			// parsed as a JSON array.
			String response = JsonUtils.getRequest(rootActivity,
					StaticUrl.getInstance(rootActivity).QICIURL, params);
			if (response.equals("Time_Out")) {
				Toast.makeText(rootActivity, R.string.time_out,
						Toast.LENGTH_SHORT).show();
				// The assignment inside return stores the outcome in result and returns it in one
				// step.
				return result = false;
			}
			if (response.equals("Not_Connect")) {
				Toast.makeText(rootActivity, R.string.check_network_connection,
						Toast.LENGTH_SHORT).show();
				return result = false;
			}

			if (!response.equals("null")) {

				// Each object must hold release_id, release_name and release_time; a missing key
				// makes getString throw, and the catch below turns that into false.
				jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					jsonArrayAll.put(jsonArrayAll.length(), jsonObject);
					release_ids.add(jsonObject.getString("release_id"));
					release_names.add(jsonObject.getString("release_name"));
					release_times.add(jsonObject.getString("release_time"));
				}
				result = true;
			} else {
				// A literal null body shows the data_loading_all message and counts as a failure,
				// so initDate rolls flag back.
				Toast.makeText(rootActivity, R.string.data_loading_all,
						Toast.LENGTH_SHORT).show();
				return result = false;
			}
		} catch (Exception e) {

			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 
	 * <li>新建一个list,然后将数据放到这个list中
	 * <li>将这个数据展现到grideView中
	 * 
	 * 
	 */
	private void initDate(int num) {
		// On failure the grid keeps its old adapter. For num 1, flag drops to 0, so the next
		// footer pull asks for page 1 again, which clears the lists.
		if (request(num)) {

			mPullToRefreshView.setVisibility(View.VISIBLE);
			// Rebuilt from all the accumulated lists, not only the new page. For example, after
			// page 1 returns 10 issues and page 2 returns 8, the grid gets a new adapter with 18
			// items.
			dataArray = new ArrayList<QiCiListImage>();
			for (int i = 0; i < release_names.size(); i++) {
				release_Id = release_ids.get(i);
				release_Name = release_names.get(i);
				release_Time = release_times.get(i);
				QiCiListImage test = new QiCiListImage(null, release_Id,
						release_Time, release_Name, 0);
				dataArray.add(test);
			}

			QiCiListImageListAdapter adapter = new QiCiListImageListAdapter(
					rootActivity, dataArray, mGridView);
			mGridView.setAdapter(adapter);
			mGridView.setOnItemClickListener(this);
		} else
			flag = num - 1; // the next footer pull asks for this page again
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckWebConnection checkWebConnection = CheckWebConnection
				.getInstance(rootActivity.getApplicationContext());
		// 检查网络连接
		if (!checkWebConnection.checkConnection()) {
			// While offline the tap only shows a message and sends nothing to the host.
			Toast.makeText(rootActivity,
					getString(R.string.check_network_connection),
					Toast.LENGTH_SHORT).show();
		} else {
			Message msg = new Message();
			msg.what = SHOWCONTENTTAG;
			// position indexes dataArray, which backs the adapter set in initDate.
			msg.obj = dataArray.get(position).getReleaseId();
			mUIHandler.sendMessage(msg);
		}

	}

	/**
	 * 上拉刷新操作
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Incremented before the request; a page that fails is asked for again on the next pull.
		++flag;
		// flag is read when the runnable runs, not when it is posted; the footer spinner is
		// stopped even if the load fails.
		mPullToRefreshView.post(new Runnable() {

			@Override
			public void run() {
				initDate(flag);
				mPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}

	/**
	 * 下拉刷新数据操作
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// Page 1 clears earlier pages; the next footer pull asks for page 2 again.
		flag = 1;
		mPullToRefreshView.post(new Runnable() {

			@Override
			public void run() {
				// Page 1 is passed directly, so request clears all earlier pages before the grid
				// is rebuilt.
				initDate(1);
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Resets to page 1 and posts initDataRun again, so the lists are cleared and reloaded.
		flag = 1;
		showDialog();
	}

}
