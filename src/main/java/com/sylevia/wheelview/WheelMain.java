package com.sylevia.wheelview;

import android.app.Activity;
import android.view.View;

import com.sylevia.android_xpaper.R;

import java.util.Calendar;

/**
 * 年、月、日三个滚轮组成的日期选择器。The three wheels (ids year, month, day) sit inside the view
 * handed in (timePicker1 of orders_selecttimedialog); the day wheel follows the month and leap
 * years. getTime gives the date as "yyyy-M-d", the form CalendarDialog returns and the search
 * sends as its "time".
 */
public class WheelMain {

	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	private View view;
	private Activity activity;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;

	public WheelMain(View view, Activity activity) {
		this.view = view;
		this.activity = activity;
	}

	/** 初始化为今天 */
	public void initDateTimePicker() {
		Calendar calendar = Calendar.getInstance();
		initDateTimePicker(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
	}

	/**
	 * @param month 0-11, as Calendar.MONTH
	 * @param day 1-31
	 */
	public void initDateTimePicker(int year, int month, int day) {
		// 字号随屏幕密度
		int textSize = (int) (18 * activity.getResources().getDisplayMetrics().scaledDensity);

		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(false);
		wv_year.setLabel("年");
		wv_year.setTextSize(textSize);
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setTextSize(textSize);
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setAdapter(new NumericWheelAdapter(1, getDays(year, month + 1)));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		wv_day.setTextSize(textSize);
		wv_day.setCurrentItem(day - 1);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
	}

	/** 年或月变了，日的范围随之改变 */
	private void updateDays() {
		int days = getDays(wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1);
		wv_day.setAdapter(new NumericWheelAdapter(1, days));
		if (wv_day.getCurrentItem() > days - 1) {
			wv_day.setCurrentItem(days - 1);
		}
	}

	/** @param month 1-12 */
	private static int getDays(int year, int month) {
		switch (month) {
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		case 2:
			boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
			return leap ? 29 : 28;
		default:
			return 31;
		}
	}

	/** 选中的日期，如 2013-5-8 */
	public String getTime() {
		return (wv_year.getCurrentItem() + START_YEAR) + "-"
				+ (wv_month.getCurrentItem() + 1) + "-"
				+ (wv_day.getCurrentItem() + 1);
	}
}
