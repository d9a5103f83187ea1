/*
 * A date-picker activity. The navigation buttons ask the CalendarView to step by a year or a
 * month, and the header text it returns reaches calendarCenter through mHandler. Tapping a day
 * stores it in dateCal, and a MSG_RESULT message formats it into getResult and both labels.
 * Pressing OK returns getResult, or today's date if nothing was tapped, under the key "datestr" as
 * the activity result and then finishes. requestSubjectList separately queries the server with a
 * date and fills subJectDate from a comma-separated "result" string.
 */
package com.sylevia.wheelview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.bean.Subject;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.StaticUrl;
import com.sylevia.slidenmenu.fragment.SearchFragment;
import com.sylevia.wheelview.CalendarView.OnItemClickListener;
import com.tencent.weibo.utils.LogTag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CalendarDialog extends Activity implements OnClickListener {

	CalendarView calView;
	private static final int MSG_PREYEAR = 1;
	private static final int MSG_PREMONTH = 2;
	private static final int MSG_NEXTYEAR = 3;
	private static final int MSG_NEXTMONTH = 4;
	private static final int MSG_RESULT = 0;
	Handler mHandler;
	/**
	 * Holds the last tapped date as year-month-day without zero padding; it stays null until a day
	 * is tapped, which is how OK knows to fall back to nowDayRequest.
	 */
	private String getResult;
	Date dateCal;
	TextView calendarslecttext, calendarCenter;
	ImageButton preYear, preMonth, nextYear, nextMonth;
	String nowDay;
	String nowDayRequest;
	Button ok;
	private List<Subject> subjectArray;
	private List<String> subJectDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_calendar_dialogview);

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);// 获取年份
		// Calendar.MONTH counts from 0, so 1 is added to get the month as people write it, e.g.
		// index 2 becomes 3.
		int month = cal.get(Calendar.MONTH) + 1;// 获取月份
		int day = cal.get(Calendar.DATE);// 获取日
		// nowDay uses the same header format that MSG_RESULT sets (year, two spaces, month), while
		// nowDayRequest uses the hyphenated format returned on OK.
		nowDay = year + "  " + month;
		nowDayRequest = year + "-" + month + "-" + day;
		initView();
		// The four navigation cases all do the same thing, copying the String in msg.obj into the
		// header; MSG_RESULT carries no payload and reads dateCal instead, so dateCal must be set
		// before that message is sent.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case MSG_PREYEAR:
					calendarCenter.setText((CharSequence) msg.obj);
					break;
				case MSG_PREMONTH:
					calendarCenter.setText((CharSequence) msg.obj);
					break;
				case MSG_NEXTYEAR:
					calendarCenter.setText((CharSequence) msg.obj);
					break;
				case MSG_NEXTMONTH:
					calendarCenter.setText((CharSequence) msg.obj);
					break;
				case MSG_RESULT:
					Calendar cal = Calendar.getInstance();
					cal.setTime(dateCal);
					int year = cal.get(Calendar.YEAR);// 获取年份
					int month = cal.get(Calendar.MONTH) + 1;// 获取月份
					int day = cal.get(Calendar.DATE);// 获取日
					getResult = year + "-" + month + "-" + day;
					calendarCenter.setText(year + "  " + month);
					calendarslecttext.setText(getResult);
					break;

				}
			}

		};
	}
	
	private void initView(){
		preYear = (ImageButton) findViewById(R.id.calendaryearLeft);
		preMonth = (ImageButton) findViewById(R.id.calendarmonthLeft);
		nextYear = (ImageButton) findViewById(R.id.calendaryearRight);
		nextMonth = (ImageButton) findViewById(R.id.calendarmonthRight);
		ok = (Button) findViewById(R.id.calendarbtnOk);
		calendarslecttext = (TextView) findViewById(R.id.calendarslecttext);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calView = (CalendarView) findViewById(R.id.calendar);

		preYear.setOnClickListener(this);
		preMonth.setOnClickListener(this);
		nextYear.setOnClickListener(this);
		nextMonth.setOnClickListener(this);
		ok.setOnClickListener(this);
		calView.setOnItemClickListener(new calendarItemClickListener());
		// Shows the current year and month before any navigation; initView runs before mHandler is
		// created, which works because initView sends no messages.
		calendarCenter.setText(nowDay);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendaryearLeft: {
			String text = calView.clickLeftYear();
			Message msg = new Message();
			msg.what = MSG_PREYEAR;
			msg.obj = text;
			mHandler.sendMessage(msg);
		}
			break;
		case R.id.calendarmonthLeft: {
			String text2 = calView.clickLeftMonth();
			Message msg2 = new Message();
			msg2.what = MSG_PREMONTH;
			msg2.obj = text2;
			mHandler.sendMessage(msg2);
			break;
		}
		case R.id.calendaryearRight: {
			String text3 = calView.clickRightYear();
			Message msg3 = new Message();
			msg3.what = MSG_NEXTYEAR;
			msg3.obj = text3;
			mHandler.sendMessage(msg3);
			break;
		}
		case R.id.calendarmonthRight: {
			String text4 = calView.clickRightMonth();
			Message msg4 = new Message();
			msg4.what = MSG_PREYEAR;
			msg4.obj = text4;
			mHandler.sendMessage(msg4);
			break;
		}
		case R.id.calendarbtnOk:
			Intent i = new Intent(this, SearchFragment.class);
			// An empty getResult means no day was tapped, so the date of today computed in
			// onCreate is returned instead.
			if(TextUtils.isEmpty(getResult)){
				getResult =nowDayRequest;
			}
			
			Bundle b = new Bundle();
			b.putString("datestr", getResult);
			i.putExtras(b);
			setResult(RESULT_OK, i);
			finish();
			break;

		default:
			break;
		}
	}

	class calendarItemClickListener implements OnItemClickListener {

		@Override
		public void OnItemClick(Date dateClicked) {
			// Store first, then send: the handler reads dateCal when it processes MSG_RESULT.
			dateCal = dateClicked;
			mHandler.sendEmptyMessage(MSG_RESULT);
		}

	}
	
	boolean result;
	/**@function 请求服务器得出日历上标注的日期*/
	private boolean requestSubjectList(String date) {
		// subJectDate is replaced by a fresh list on every call, while subjectArray is kept and
		// emptied, so results from earlier calls never accumulate.
		subJectDate = new ArrayList<String>();
		if (subjectArray != null) {
			subjectArray.clear();
		} else {
			subjectArray = new ArrayList<Subject>();
		}
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("time", date));
			String str = JsonUtils.getRequest(this,
					StaticUrl.getInstance(this).TIMESEARCH_URL, params);
			LogTag.e("aa", "-=-ddfdfd-=-=-=-=-" + str);
			// JsonUtils.getRequest reports failures as the sentinel strings "Time_Out" and
			// "Not_Connect" rather than throwing; these show a toast and return false, as does a
			// body of "0".
			if (str.equals("Time_Out")) {
				Toast.makeText(this, R.string.time_out, Toast.LENGTH_SHORT)
						.show();
				result = false;
			} else if (str.equals("Not_Connect")) {
				Toast.makeText(this, R.string.check_network_connection,
						Toast.LENGTH_SHORT).show();
				result = false;
			} else {
				if (str.equals("0")) {
					result = false;
				} else {// 通过日期获取内容时
					JSONObject object = new JSONObject(str);
					String s = object.getString("result");
					LogTag.e("aa", "-=-===-=-=-=-=-" + s);
					// The server's "result" value is a comma-separated list of dates, and each
					// piece is added as it is: a value "a,b" yields two entries, while an empty
					// value yields one empty entry.
					String[] b = s.split(",");
					for (int i = 0; i < b.length; i++) {
						subJectDate.add(b[i]);
						LogTag.e("aa", "-=-===-=hh-=-=-=-" + b[i]);
					}
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
