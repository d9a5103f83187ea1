/*
 * Shows the news items of one subject as swipeable pages: each page is fetched from the server by
 * page number and subject id, turned into News objects and laid out as rows in a scroll view that
 * is appended to a ViewFlipper. onCreate loads page 1, and onFling, fed by onTouchEvent, loads the
 * next page when a left flip goes past the pages already held, or steps back through held pages.
 * The fields jArray, dataArray and currentPage are shared across these steps, so a request must
 * fill jArray before initListViewData reads it, and showData must come after that. Row clicks open
 * NewsDetailsActivity with the item's id, type and picture value.
 */
package com.sylevia.xpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.sylevia.android.imagedownloader.ImageDownloader;
import com.sylevia.android_xpaper.R;
import com.sylevia.bean.News;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.GetGson;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.StaticUrl;
import com.sylevia.slidenmenu.CommonLog;
import com.sylevia.slidenmenu.LogFactory;
import com.tencent.weibo.utils.FriendlyScrollView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class SubjectZakerActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {
	private static final CommonLog log = LogFactory.createLog();

	private CheckWebConnection  checkWebConnection;
	
	/**
	 * Items of the page being built; each load replaces it with a fresh list, so rows from earlier
	 * pages are not rendered again.
	 */
	private List<News> dataArray = new ArrayList<News>();
	/**
	 * Array from the latest response; reset to null at the start of every request and read by
	 * initListViewData right after a request that returned true.
	 */
	private JSONArray jArray;
	/**
	 * Collects the objects of every loaded page in arrival order; the code here only appends to
	 * it.
	 */
	private JSONArray allJsonArray = new JSONArray();
	private String subject_id;
	/**
	 * 1-based. Each successful load appends exactly one flipper child, so the page on screen is at
	 * child index currentPage - 1.
	 */
	private int currentPage = 1;// 记录当前页码

	private ViewFlipper viewFlipper = null;// 滚动视图
	private GestureDetector gestureDetector = null;
	/**
	 * Right-hand partner that getLastestNews picked for the type-2 row being built; it is
	 * overwritten for each such row.
	 */
	private News lastestNews;
	private final ImageDownloader imageDownloader = new ImageDownloader();

	/**
	 * Row layouts chosen by the numeric News type: 1 is picture, title and time, 2 is two text
	 * items side by side, 3 is picture only. These fields are final with constant values, so they
	 * can serve as switch labels.
	 */
	final int TYPE_1 = 1;
	final int TYPE_2 = 2;
	final int TYPE_3 = 3;

	public SubjectZakerActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zhuanti_zaker);
		checkWebConnection = CheckWebConnection.getInstance(getApplicationContext());	
		// 获取专题id
		Intent intent = getIntent();
		subject_id = intent.getStringExtra("subject_id");
		String viewName = intent.getStringExtra("viewname");
		
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		TextView titletext = (TextView) findViewById(R.id.rltittext);
		titletext.setText(viewName);
		gestureDetector = new GestureDetector(this, this);

		// Without a connection only the toast appears and no page is added, so the flipper stays
		// empty until a fling loads one.
		if (!checkWebConnection.checkConnection()) {
			Toast.makeText(SubjectZakerActivity.this,
					R.string.check_network_connection, Toast.LENGTH_SHORT)
					.show();
		} else {		
			initListViewData(currentPage, subject_id);
		}

	}

	/**
	 * 请求专题数据
	 * 
	 * @param requeseCon
	 *            请求的页码
	 * @param sub_id
	 *            专题id
	 * @return 是否取到数据
	 */

	private boolean requestBySub_IdAndFlag(int requeseCon, String sub_id) {
		// Cleared first so that a failed request leaves no stale array behind.
		jArray = null;
		boolean hasData = false;
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The page number is sent as the flag parameter, as a string.
			params.add(new BasicNameValuePair("flag", requeseCon + ""));
			params.add(new BasicNameValuePair("subject_id", sub_id));
			String result = JsonUtils
					.getRequest(SubjectZakerActivity.this,
							StaticUrl.getInstance(SubjectZakerActivity.this).ZHUANTIURLTHIRD,
							params);

			// JsonUtils reports failures as these marker strings, and each one gets its own toast
			// and leaves hasData false. A null result would make equals throw, and the catch would
			// then return false.
			if (result.equals("Time_Out")) {
				Toast.makeText(SubjectZakerActivity.this, R.string.time_out,
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("Not_Connect")) {
				Toast.makeText(SubjectZakerActivity.this,
						R.string.check_network_connection, Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(result)) {
				// 没有数据
			} else {
				// Text that is not a JSON array throws JSONException here; it is caught below and
				// hasData stays false.
				jArray = new JSONArray(result);

				if (jArray.length() > 0) {

					for (int i = 0; i < jArray.length(); i++) {
						allJsonArray
								.put(allJsonArray.length(),
										jArray.getJSONObject(i));
					}
				}
				// Set for any parsed array, including an empty one, so an empty reply still
				// reaches showData and becomes a page holding only its label.
				hasData = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasData;
	}

	/**
	 * 加载指定页的数据并显示
	 */

	private void initListViewData(int requeseCon, String sub_id) {
		dataArray = new ArrayList<News>();
		dataArray.clear();

		// The request fills jArray, and jArray is known to be non-null for the loop below only
		// when the request returns true.
		if (requestBySub_IdAndFlag(requeseCon, sub_id)) {
			Gson gson = GetGson.getInstance();
			for (int i = 0; i < jArray.length(); i++) {
				// json数据转成结构体类型
				News news;
				try {
					// Each element is read back as JSON text and mapped to News by the shared Gson
					// instance; a JSONException on one element skips only that element.
					news = gson.fromJson(jArray.getString(i), News.class);
					dataArray.add(news);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			// add list data
			showData();

		} else {
			// Shown whenever the request returns false, which covers timeouts and unparseable
			// replies as well as a subject with no more data.
			Toast.makeText(SubjectZakerActivity.this, "数据已经加载全部",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 显示数据
	 */
	private void showData() {
		LayoutInflater mInflater = LayoutInflater.from(this);

		List<View> views = new ArrayList<View>();

		for (final News tmpNews : dataArray) {

			// An item already shown, or already taken as the right half of a type-2 row, gets type
			// -1. That matches no case, so the item is not rendered again.
			if (tmpNews.isHasUsed()) {
				tmpNews.setType("-1");
			}
			// The type must be an integer string, because parseInt throws on anything else and
			// this method does not catch it.
			switch (Integer.parseInt(tmpNews.getType())) {
			case TYPE_1: {

				View v1 = mInflater.inflate(
						R.layout.layout_current_listitem_type1, null);

				// 为每条新闻设置自己的点击事件

				v1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SubjectZakerActivity.this,
								NewsDetailsActivity.class);
						intent.putExtra("doc_id", tmpNews.getDoc_id());
						intent.putExtra("type", tmpNews.getType());
						intent.putExtra("have_pic", tmpNews.getDoc_have_pic());
						startActivity(intent);
					}
				});

				ImageView imageview_type1 = (ImageView) v1
						.findViewById(R.id.newsPic_type1);
				TextView title_type1 = (TextView) v1
						.findViewById(R.id.newsTitle_type1);
				TextView time_type1 = (TextView) v1
						.findViewById(R.id.newsContent_type1);

				// Downloaded off the UI thread, shown when it arrives.
				imageDownloader.download(tmpNews.getDoc_have_pic(), imageview_type1);

				title_type1.setText(tmpNews.getDoc_title());
				time_type1.setText(tmpNews.getDoc_edit_time());
				views.add(v1);
				break;
			}

			case TYPE_2: {

				View v2 = mInflater.inflate(
						R.layout.layout_current_listitem_type2, null);

				// 左边的新闻点击事件
				View currentnews_item_type2_left = v2
						.findViewById(R.id.currentnews_item_type2_left);

				currentnews_item_type2_left.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(SubjectZakerActivity.this,
								NewsDetailsActivity.class);
						intent.putExtra("doc_id", tmpNews.getDoc_id());
						intent.putExtra("type", tmpNews.getType());
						intent.putExtra("have_pic", tmpNews.getDoc_have_pic());
						startActivity(intent);

					}
				});

				// 右边的新闻点击事件

				lastestNews = getLastestNews(tmpNews);

				View rlright = v2.findViewById(R.id.rlright);
				rlright.setVisibility(View.VISIBLE);
				// The listener closes over this partner object, not the shared field, so building
				// later rows does not change what this one opens.
				setCustomOnClickListener(rlright, lastestNews);

				TextView title_left_type2 = (TextView) v2
						.findViewById(R.id.newsTitle_left_type2);
				TextView time_left_type2 = (TextView) v2
						.findViewById(R.id.newsContent_left_type2);
				TextView title_right_type2 = (TextView) v2
						.findViewById(R.id.newsTitle_right_type2);
				TextView time_right_type2 = (TextView) v2
						.findViewById(R.id.newsContent_right_type2);

				title_left_type2.setText(tmpNews.getDoc_title());
				time_left_type2.setText(tmpNews.getDoc_edit_time());

				if (lastestNews != null) {

					title_right_type2.setText(lastestNews.getDoc_title());
					time_right_type2.setText(lastestNews.getDoc_edit_time());

				} else {

					// With no partner left, the right half is hidden; its listener stays but does
					// nothing for a null item.
					rlright.setVisibility(View.GONE);
				}
				views.add(v2);
				break;
			}
			case TYPE_3: {
				View v3 = mInflater.inflate(
						R.layout.layout_current_listitem_type3, null);

				// 设置点击事件
				v3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SubjectZakerActivity.this,
								NewsDetailsActivity.class);
						intent.putExtra("doc_id", tmpNews.getDoc_id());
						intent.putExtra("type", tmpNews.getType());
						intent.putExtra("have_pic", tmpNews.getDoc_have_pic());
						startActivity(intent);
					}
				});

				ImageView imageview_type3 = (ImageView) v3
						.findViewById(R.id.newsPic_type3);

				imageDownloader.download(tmpNews.getDoc_have_pic(), imageview_type3);

				views.add(v3);
				break;

			}
			}
			// Marking the item after it is rendered lets getLastestNews skip it for later type-2
			// rows.
			tmpNews.setHasUsed(true);
		}

		// 将当前页视图添加到ViewFlipper里面去
		FriendlyScrollView scrollView = new FriendlyScrollView(this);
		scrollView.setGestureDetector(gestureDetector);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		TextView pageTxt = new TextView(this);
		// 添加数据
		for (int i = 0; i < views.size(); i++) {
			linearLayout.addView(views.get(i), i,
					new ViewGroup.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		pageTxt.setGravity(Gravity.RIGHT);
		// Shows, for example, 3/TotalPage; only the first part is computed here.
		pageTxt.setText(currentPage + "/TotalPage");
		linearLayout.addView(pageTxt, views.size(),
				new ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		scrollView.addView(linearLayout);

		// Added as the last child, so page n sits at child index n-1. onFling relies on this when
		// it compares currentPage with the child count.
		viewFlipper.addView(scrollView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

	}

	/**
	 * 创建News条目的点击事件
	 * 
	 * @param v
	 *            实现点击事件的View对象
	 * @param news
	 *            News实体类
	 */
	private void setCustomOnClickListener(View v, final News news) {
		// Besides opening the details screen, marks the item used once the activity has been
		// started.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (news != null) {
					String doc_id = news.getDoc_id();
					Intent intent = new Intent(SubjectZakerActivity.this,
							NewsDetailsActivity.class);
					intent.putExtra("doc_id", doc_id);
					intent.putExtra("type", news.getType());
					intent.putExtra("have_pic", news.getDoc_have_pic());
					startActivity(intent);
					news.setHasUsed(true); // 设置为已使用
				}
			}
		});
	}

	/**
	 * 获取最新的一条新闻
	 * 
	 * @param tmpNews
	 * @return
	 */
	private News getLastestNews(News tmpNews) {

		// Scans dataArray from the start and takes the first match, so pairing follows list order.
		News lastestNews = null;

		for (int i = 0; i < dataArray.size(); i++) {
			/**
			 * !dataArray.get(i).isHasUsed()：未使用的项
			 * !tmpNews.getDoc_id().equalsIgnoreCase(dataArray.get(i).getDoc_id())：当前新闻项与之前新闻项不重复
			 * dataArray.get(i).getType().equalsIgnoreCase("2")：item_type必须为2
			 */
			if (!dataArray.get(i).isHasUsed()
					&& !tmpNews.getDoc_id().equalsIgnoreCase(
							dataArray.get(i).getDoc_id())
					&& dataArray.get(i).getType().equalsIgnoreCase("2")) {
				lastestNews = dataArray.get(i);
				// Marked here so that a second type-2 row cannot claim the same partner.
				lastestNews.setHasUsed(true);
				break;
			}
		}

		return lastestNews;
	}

	/**
	 * Only btnReturn is handled; other ids do nothing.
	 */
	public void on_Click(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			finish();// 结束当前Activity
			break;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * 检测左右翻页的手势，根据两次触点的横坐标差判断翻页方向。
	 * 
	 * @param e1
	 * @param e2
	 * @param velocityX
	 * @param velocityY
	 * @return
	 * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent,
	 *      android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only the horizontal distance is tested, and a travel of more than 120 pixels counts as a
		// page turn; shorter flings leave the page unchanged.
		if ((e1.getX() - e2.getX()) > 120.0F) {// left，新闻查看模式中向右翻页手势
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			// A page not yet in the flipper is fetched first; when there is none (the end), the
			// current page stays.
			currentPage++;// 页数加1
			// Example: with 2 pages held and page 2 shown, currentPage becomes 3, which exceeds 2,
			// so page 3 is requested. Success adds a third child and shows it; failure keeps the
			// count at 2 and currentPage falls back to 2.
			if (currentPage > viewFlipper.getChildCount())
				initListViewData(currentPage, subject_id); // 拿到下一页的数据
			if (currentPage > viewFlipper.getChildCount())
				currentPage--;
			else
				viewFlipper.showNext();
		} else if ((e1.getX() - e2.getX()) < -120.0F) {// right，新闻查看模式中向左翻页手势
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			// Page 1 is the first child, so there is no backward flip past it.
			if (currentPage > 1) {
				currentPage--;// 页数减1
				viewFlipper.showPrevious();
			}
		}
		// Returns true for every fling, whether or not a page turned.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself go straight to the detector, whose callbacks are
		// this activity's own gesture methods.
		return gestureDetector.onTouchEvent(event);
	}
	
	/**
	 * 获取网络图片
	 * @param data
	 * @return
	 */
	public Bitmap getHttpBitmap(String data) {     
        // Blocks the calling thread while it connects, with a 5-second connect limit, and while it
        // reads. Any exception, such as a malformed URL or a network error, makes it return null.
        URL url;     
        Bitmap bitmap = null;
		try {
			System.out.println("data = " + data);
			url = new URL(data);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();   
	        conn.setConnectTimeout(5 * 1000);
	        conn.setDoInput(true);
	        conn.connect();     
	        InputStream is = conn.getInputStream();
	        bitmap = BitmapFactory.decodeStream(is);
	        is.close();
	        conn.disconnect(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
       
        return bitmap;     
    } 
	
	public Bitmap getBitmap(String path) {
	       URL url;    
	       Bitmap bitmap = null;
		try {
			// Works like getHttpBitmap but sets no timeout, so the connection's default applies;
			// an exception here also returns null.
			url = new URL(path); 
			bitmap = BitmapFactory.decodeStream(url.openStream());
		} catch (Exception e) {
			e.printStackTrace();
		}    
	       
	       return bitmap;     
	  }   
}
