/*
 * An Activity that shows a month calendar with buttons to step back or forward by year or month,
 * and a header label for the shown month. Tapping a day builds a date string and opens
 * SouSuoSecondActivity with it as the "time" extra. When there is no network connection, a toast
 * is shown and nothing is opened.
 */
package com.sylevia.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.wheelview.CalendarView;
import com.sylevia.xpaper.ExitApplication;
import com.sylevia.xpaper.SouSuoSecondActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * 按日期浏览：月历可按年、按月翻页，点击某天即按时间检索当天的新闻（与检索页的时间检索相同）。
 */
public class DateWidget extends Activity implements View.OnClickListener {

	private CalendarView calendarView;
	private TextView centerText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_widget);
		// Registering with ExitApplication lets the app-wide exit close this activity too.
		ExitApplication.getInstance().addActivity(this);

		calendarView = (CalendarView) findViewById(R.id.dateWidgetCalendar);
		centerText = (TextView) findViewById(R.id.dateWidgetCenter);
		// The header starts with the calendar's initial month and is then updated only by the four
		// buttons below.
		centerText.setText(calendarView.getYearAndMonth());
		findViewById(R.id.dateWidgetPreYear).setOnClickListener(this);
		findViewById(R.id.dateWidgetPreMonth).setOnClickListener(this);
		findViewById(R.id.dateWidgetNextMonth).setOnClickListener(this);
		findViewById(R.id.dateWidgetNextYear).setOnClickListener(this);
		calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date dateClicked) {
				search(dateClicked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each button moves the calendar and shows the label it returns, so the header and the
		// grid stay in step.
		switch (v.getId()) {
		case R.id.dateWidgetPreYear:
			centerText.setText(calendarView.clickLeftYear());
			break;
		case R.id.dateWidgetPreMonth:
			centerText.setText(calendarView.clickLeftMonth());
			break;
		case R.id.dateWidgetNextMonth:
			centerText.setText(calendarView.clickRightMonth());
			break;
		case R.id.dateWidgetNextYear:
			centerText.setText(calendarView.clickRightYear());
			break;
		default:
			break;
		}
	}

	/** 日期按 CalendarDialog 的格式（如 2013-5-8）作为 "time" 检索 */
	private void search(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.MONTH counts from 0, hence the +1. Parts are not zero-padded: 5 January 2014
		// gives "2014-1-5".
		String time = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1)
				+ "-" + cal.get(Calendar.DATE);
		// With no connection, only a toast is shown and no search screen is opened.
		if (!CheckWebConnection.getInstance(this).checkConnection()) {
			Toast.makeText(this, R.string.check_network_connection,
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, SouSuoSecondActivity.class);
			intent.putExtra("time", time);
			startActivity(intent);
		}
	}
}
