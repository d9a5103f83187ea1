package com.sylevia.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历：一行星期，下面最多六行日期。The shown month steps by year or month through the click*
 * methods, which return the new "year  month" text (two spaces, month not padded) that
 * CalendarDialog puts in its title. A tapped day is marked and handed to the OnItemClickListener.
 */
public class CalendarView extends View {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 7;

	/** 当前显示月份的1号 */
	private Calendar month;
	private Calendar selected;
	private Calendar today;
	private OnItemClickListener onItemClickListener;

	private Paint textPaint;
	private Paint weekPaint;
	private Paint selectPaint;
	private Paint linePaint;

	public interface OnItemClickListener {
		void OnItemClick(Date dateClicked);
	}

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		today = Calendar.getInstance();
		month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		float textSize = 16 * getResources().getDisplayMetrics().scaledDensity;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		weekPaint = new Paint(textPaint);
		weekPaint.setColor(Color.GRAY);
		selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectPaint.setColor(0xFF3A8FD8);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/** 显示的年月，如 "2013  5" */
	public String getYearAndMonth() {
		return month.get(Calendar.YEAR) + "  " + (month.get(Calendar.MONTH) + 1);
	}

	public String clickLeftYear() {
		return step(Calendar.YEAR, -1);
	}

	public String clickRightYear() {
		return step(Calendar.YEAR, 1);
	}

	public String clickLeftMonth() {
		return step(Calendar.MONTH, -1);
	}

	public String clickRightMonth() {
		return step(Calendar.MONTH, 1);
	}

	/** Calendar.add carries months over the year end. */
	private String step(int field, int amount) {
		month.add(field, amount);
		invalidate();
		return getYearAndMonth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = (int) (320 * getResources().getDisplayMetrics().density);
		}
		int height = resolveSize(width * 6 / 7, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / (float) ROWS;
		float baseline = -(textPaint.descent() + textPaint.ascent()) / 2f;
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellW * i + cellW / 2, cellH / 2 + baseline, weekPaint);
		}
		canvas.drawLine(0, cellH, getWidth(), cellH, linePaint);

		int first = month.get(Calendar.DAY_OF_WEEK) - 1;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= days; d++) {
			int cell = first + d - 1;
			float cx = cellW * (cell % 7) + cellW / 2;
			float cy = cellH * (cell / 7 + 1) + cellH / 2;
			if (isShown(selected, d)) {
				canvas.drawCircle(cx, cy, Math.min(cellW, cellH) / 2 - 2, selectPaint);
				textPaint.setColor(Color.WHITE);
			} else if (isShown(today, d)) {
				textPaint.setColor(Color.RED);
			} else {
				textPaint.setColor(Color.BLACK);
			}
			canvas.drawText(String.valueOf(d), cx, cy + baseline, textPaint);
		}
	}

	/** whether the date c is day d of the shown month */
	private boolean isShown(Calendar c, int d) {
		return c != null && c.get(Calendar.YEAR) == month.get(Calendar.YEAR)
				&& c.get(Calendar.MONTH) == month.get(Calendar.MONTH)
				&& c.get(Calendar.DAY_OF_MONTH) == d;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		int col = (int) (event.getX() / (getWidth() / 7f));
		int row = (int) (event.getY() / (getHeight() / (float) ROWS));
		if (row < 1 || col < 0 || col > 6) {
			return true;
		}
		int d = (row - 1) * 7 + col - (month.get(Calendar.DAY_OF_WEEK) - 1) + 1;
		if (d < 1 || d > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return true;
		}
		selected = Calendar.getInstance();
		selected.clear();
		selected.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), d);
		invalidate();
		performClick();
		if (onItemClickListener != null) {
			onItemClickListener.OnItemClick(selected.getTime());
		}
		return true;
	}
}
