package com.sylevia.slidenmenu.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

/**
 * 首页的标签页：页面里有可横向滑动的图片画廊(Gallery)时，在画廊上的横向滑动交给画廊，
 * 不翻页；翻页用标签或在画廊以外滑动。
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (checkV && v instanceof Gallery)
			return true;
		return super.canScroll(v, checkV, dx, x, y);
	}
}
