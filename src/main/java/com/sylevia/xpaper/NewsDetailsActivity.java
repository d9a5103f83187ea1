/*
 * Shows one news article in a WebView, with a bottom bar for remarks, sharing, collecting and font
 * size. On start, a Runnable posted with a 100 ms delay fetches the article JSON by the doc_id
 * extra. Only a request that returns true sends the message whose handler calls initData. initData
 * then loads the page URL from that JSON, shows the remark count and sets the collect icon from
 * the local collection database. Leaving through the back key or the return button copies the
 * shown count into ImageDownloaderAdapter.recommendNumber when it is set.
 */
package com.sylevia.xpaper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevia.android.imagedownloader.ImageDownloaderAdapter;
import com.sylevia.android_xpaper.R;
import com.sylevia.bean.News;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.GetHostMessage;
import com.sylevia.helper.ImageLoader;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.StaticUrl;
import com.sylevia.user.KeepAppInfo;
import com.sylevia.xpaper.collect.db.CollectInfoDb;
import com.tencent.weibo.utils.LogTag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class NewsDetailsActivity extends BaseActivity{
	private WebView webView;
	// 用于存放图片链接
	private Map<String, String> map = new HashMap<String, String>();
	// Read from the launching intent in request(), so it is null until the first request runs; the
	// click listeners read the field at click time.
	private String doc_id;
	// Parsed response; assigned only when the server text is not one of the two error strings and
	// parses as JSON.
	private JSONObject js;
	// Starts false, so a parse failure on the first request returns false; a later failure returns
	// whatever the previous call left here.
	private boolean result = false;
	private ImageLoader imageLoader;
	// title is filled by MyWebChromeClient when the page reports its title; it is used for sharing
	// and as the collected title.
	private String title,adImgUri,adLink,sysTime,news_details_url;
	private ImageView img,adImageView;
	private ProgressBar progressBar;
	private RelativeLayout rlFoot,rlTitle,rlContentTitle;
	private Intent intent;
	private TextView detailsNewsContent,commentsCount;
	private EditText detailTalk;
	// Stays 0 when the count is "0" or "null", and the comments button does nothing while it is 0.
	private int commentsCounts;
	private CheckWebConnection checkWebConnection;
	
	private int flag=0;
	public static final int UPDATECOLLECT = 1;
	private ImageView collectImg;
	// Reads the saved font size first, because webViewFDorSX at the end needs both it and the
	// settings object set just before.
	@SuppressLint("CutPasteId")
	private void init() {
		webViewFontSize = KeepAppInfo.getWebViewFontSize(this);
		imageLoader = new ImageLoader(this);
		checkWebConnection = CheckWebConnection.getInstance(getApplicationContext());
		// Same id as img below, so both fields refer to one ImageView.
		adImageView = (ImageView) findViewById(R.id.img);
		
		rlFoot = (RelativeLayout) findViewById(R.id.rLFoot);
		rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
		
		commentsCount = (TextView) findViewById(R.id.detail_comments_count);
		detailTalk = (EditText) findViewById(R.id.detail_talk);
		LogTag.e("aa", "----------------------------NewsDetailsActivity");
		// Both a click and gaining focus open RemarkActivity, so the text box works as a button
		// rather than taking input here.
		detailTalk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent tmpIntent = new Intent(NewsDetailsActivity.this,RemarkActivity.class);
				tmpIntent.putExtra("doc_id", doc_id);
				startActivity(tmpIntent);
			}
		});
		detailTalk.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Intent tmpIntent = new Intent(NewsDetailsActivity.this,RemarkActivity.class);
					tmpIntent.putExtra("doc_id", doc_id);
					startActivity(tmpIntent);
				}
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		collectImg = (ImageView) findViewById(R.id.detail_collect);
		collectImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles collection, keyed by page URL: an existing entry is deleted by doc_id
				// and URL, otherwise checkFavorite inserts one.
				CollectInfoDb collectInfoDb = new CollectInfoDb(NewsDetailsActivity.this);
				News tmpCollect = collectInfoDb.getCollectInfo(news_details_url);
				if (tmpCollect!=null) {
					collectInfoDb.deleteCollectInfo(doc_id, news_details_url);
					collectImg.setImageResource(R.drawable.detail_not_collect);
					collectInfoDb.close();
				} else {
					checkFavorite(v);				
				}
			}
		});
		img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(new ImgOnClickListenerImp());
		webView = (WebView) findViewById(R.id.webview);
		// A transparent background lets the layout's own background show behind the page.
		webView.setBackgroundColor(0);
		settings = webView.getSettings();// 设置WebView属性，能够执行Javascript脚本
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true); // 设置支持文件流
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 单列布局
		webViewFDorSX(webViewFontSize);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GetHostMessage.checkOS();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_newsdetails);
		ExitApplication.getInstance().addActivity(this);
		intent = getIntent();
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so returning from RemarkActivity
		// fetches again and refreshes the count and collect icon.
		initDataHandler.postDelayed(initDataRunable, 100);
    	
	}
    // Created on the main thread, so initData runs on the main thread's queue and may touch views.
    Handler initDataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1==1) {
		    	initData();				
			}
		}
	};
	// Posted to the same handler, so request() also runs on the main thread, where its Toasts can
	// be shown.
	Runnable initDataRunable = new Runnable() {
		
		@Override
		public void run() {
			if (request()) {
				Message message = initDataHandler.obtainMessage();
				message.arg1 = 1;
				initDataHandler.sendMessage(message);
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
	}

	// 设置手机的文字大小
	private void webViewFDorSX(int size) {
		// Stored sizes 1 to 5 map to smallest through largest, so 3 gives NORMAL; any other value
		// leaves the current size unchanged.
		switch (size) {
		case 1:
			settings.setTextSize(WebSettings.TextSize.SMALLEST);
			break;
		case 2:
			settings.setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 3:
			settings.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case 4:
			settings.setTextSize(WebSettings.TextSize.LARGER);
			break;
		case 5:
			settings.setTextSize(WebSettings.TextSize.LARGEST);
			break;
		default:
			break;
		}
	}

	// 请求新闻详情数据
	private boolean request() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		doc_id = intent.getStringExtra("doc_id");	//NewsDetailsActivity页面的文章ID
		try {
			params.add(new BasicNameValuePair("doc_id", doc_id));
			String str = JsonUtils.getRequest(
					this,
					StaticUrl.getInstance(this).SOUSUODETAILS,
					params);
			// JsonUtils.getRequest returns these marker strings instead of JSON; each shows a
			// toast and makes the method return false.
			if (str.equals("Time_Out")) {
				Toast.makeText(this, R.string.time_out, Toast.LENGTH_SHORT).show();
				result = false;
			} else if (str.equals("Not_Connect")) {
				Toast.makeText(this, R.string.check_network_connection, Toast.LENGTH_SHORT)
						.show();
				result = false;
			} else {
				js = new JSONObject(str);
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private void initData() {
		//加载网页内容
		try {
			news_details_url = js.getString("news_details_url");
			CollectInfoDb collectInfoDb = new CollectInfoDb(this);
			// Uses the same URL key as the collect toggle, so the icon matches what a click on it
			// would do.
			News tmpCollect = collectInfoDb.getCollectInfo(news_details_url);
			collectInfoDb.close();
			if (tmpCollect!=null) {
				collectImg.setImageResource(R.drawable.detail_collect);			
			} else {
				collectImg.setImageResource(R.drawable.detail_not_collect);			
			}	
			
			// The count arrives as a string, for example "12", which is shown as 12 and sets
			// commentsCounts to 12, enabling the list; "null" is shown as text and leaves the
			// counter unchanged.
			String remark_count = js.getString("remark_count");
			if (remark_count.equals("0")) {
				commentsCount.setText("0");
			} else {
				commentsCount.setText(remark_count);
				if (!remark_count.equals("null")) {
					commentsCounts = Integer.parseInt(remark_count);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		LogTag.d("", "news_details_url>>>>:"+news_details_url);
		webView.loadUrl(news_details_url); // 加载网页
		webView.setWebChromeClient(new MyWebChromeClient());
		// Returning true after loading the URL keeps followed links inside this WebView, and the
		// progress bar is hidden once any page finishes.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
	}

	// Keeps the page title for the share and collect actions.
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, final String title) {
			NewsDetailsActivity.this.title = title;
			super.onReceivedTitle(view, title);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result and syncs the count before finishing, then still passes the key to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			if (ImageDownloaderAdapter.recommendNumber!=null) {
				ImageDownloaderAdapter.recommendNumber.setText(commentsCount.getText());		
			}	
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Click handler for the bottom bar and return button, wired by id.
	public void on_Click(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			if (ImageDownloaderAdapter.recommendNumber!=null) {
				ImageDownloaderAdapter.recommendNumber.setText(commentsCount.getText());		
			}
			finish();
			break;
		case R.id.detail_share:
			if (!checkWebConnection.checkConnection()) {
				Toast.makeText(this, R.string.check_network_connection, Toast.LENGTH_SHORT)
				.show();
				break;
			} else {
				intent = new Intent(this, ShareDialog.class);
				intent.putExtra("doc_id", doc_id);
				intent.putExtra("title", title);
				startActivity(intent);
			}
			break;
		case R.id.detail_comments:
			if (commentsCounts>0) {
				intent = new Intent(this, RemarkListActivity.class);
				// The list screen receives the count as a string under "flag".
				intent.putExtra("flag", commentsCounts+"");
				intent.putExtra("doc_id", doc_id);
				startActivity(intent);			
			}
			break;
		case R.id.detail_font:
			showDialog(FONT_DIALOG);
			break;

		default:
			break;
		}
	}
	/**
	 * 收藏当前新闻
	 */
	private void checkFavorite(View v) {
		// The collect time is stored as formatted text; type and have_pic come from the launching
		// intent, and the title is null until the page has reported one.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		sysTime = formatter.format(curDate);
		String type = intent.getStringExtra("type");
		String have_pic = intent.getStringExtra("have_pic");
		News collect = new News();
		collect.setDetail_url(news_details_url);
		collect.setDoc_id(doc_id);
		collect.setDoc_title(title);
		collect.setDoc_edit_time(sysTime);
		collect.setType(type);
		collect.setDoc_have_pic(have_pic);
		final CollectInfoDb collectInfoDb = new CollectInfoDb(this);
		try {
			collectInfoDb.setCollectInfo(collect);
			// The icon switches only after the insert returns without an exception.
			collectImg.setImageResource(R.drawable.detail_collect);		
			collectInfoDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Opens the "linkuri" value from map in whatever app handles ACTION_VIEW for that URI.
	private class ImgOnClickListenerImp implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// No link, or the text "null", stands for an ad with no link, so no browser is opened.
			if (map.get("linkuri") != null && !map.get("linkuri").equals("null")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(map.get("linkuri"));
				intent.setData(content_url);
				startActivity(intent);
			}
		}
	}
	// Counts taps: odd taps (1, 3, …) slide the top parts up 60 px and the footer down 90 px, and
	// even taps slide them back; setFillAfter keeps the final positions.
	private int i = 0;
	public void ScrollViewOnClick(View v) {
		i++;
		if (i % 2 != 0) {
			TranslateAnimation animation1 = new TranslateAnimation(0, 0, 0, -60);
			animation1.setDuration(600);
			animation1.setFillAfter(true);
			rlTitle.startAnimation(animation1);
			rlContentTitle.startAnimation(animation1);
			detailsNewsContent.startAnimation(animation1);

			TranslateAnimation animation2 = new TranslateAnimation(0, 0, 0, 90);
			animation2.setDuration(500);
			animation2.setFillAfter(true);
			rlFoot.startAnimation(animation2);

		} else {

			TranslateAnimation animation3 = new TranslateAnimation(0, 0, -60, 0);
			animation3.setDuration(500);
			animation3.setFillAfter(true);
			rlTitle.startAnimation(animation3);
			rlContentTitle.startAnimation(animation3);
			detailsNewsContent.startAnimation(animation3);

			TranslateAnimation animation4 = new TranslateAnimation(0, 0, 90, 0);
			animation4.setDuration(500);
			animation4.setFillAfter(true);
			rlFoot.startAnimation(animation4);
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private int webViewFontSize;
	// Id passed to showDialog and matched in onCreateDialog.
	private final int FONT_DIALOG = 1;
	private WebSettings settings;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case FONT_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("字体大小设置");
			builder.setSingleChoiceItems(R.array.font_size,
					(webViewFontSize - 1),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							webViewFDorSX(which + 1);
							KeepAppInfo.setWebViewFontSize(
									NewsDetailsActivity.this, (which + 1));
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		}
		return dialog;
	}
}
