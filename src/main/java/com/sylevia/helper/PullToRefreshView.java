/*
 * Pull-to-refresh is driven by one number, the header's top margin. At minus the header height the
 * header is hidden; at 0 the whole header shows; lowering it by the footer height shifts the list
 * up so the footer shows. Interception claims a vertical drag once it passes the touch slop and
 * canPull finds the list at the matching end. onTouchEvent then moves the margin, and on release
 * it either starts a refresh, which blocks touches until the matching complete call, or snaps
 * back.
 */
package com.sylevia.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 包住布局中的一个AdapterView(如GridView)的下拉刷新/上拉加载容器。
 * 头部和底部在代码中生成：头部藏在上方(负的上边距)，底部在AdapterView下方、可见区之外。
 * 列表在顶端时下拉，拉出整个头部后松开，回调 OnHeaderRefreshListener；
 * 列表在底端时上拉，拉出整个底部后松开，回调 OnFooterRefreshListener。
 * 刷新完成后调用 onHeaderRefreshComplete / onFooterRefreshComplete 收起。
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Which end the current drag is pulling; canPull sets it, and it is cleared on each new press
	 * and on release.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView, mFooterView;
	private TextView mHeaderText, mFooterText;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private AdapterView<?> mAdapterView;
	private int mHeaderHeight, mFooterHeight;
	private int mTouchSlop;
	private float mDownY, mLastY;
	private int mPullState = PULL_NONE;
	/**
	 * True from the start of a refresh until either complete method runs; while it is set, canPull
	 * refuses and onTouchEvent swallows every event.
	 */
	private boolean mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Both bars are 60 dp tall, e.g. 120 px at density 2; every margin range below is built
		// from these heights.
		mHeaderHeight = mFooterHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderView = createBar(context);
		mHeaderProgress = (ProgressBar) ((LinearLayout) mHeaderView).getChildAt(0);
		mHeaderText = (TextView) ((LinearLayout) mHeaderView).getChildAt(1);
		mFooterView = createBar(context);
		mFooterProgress = (ProgressBar) ((LinearLayout) mFooterView).getChildAt(0);
		mFooterText = (TextView) ((LinearLayout) mFooterView).getChildAt(1);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, params);
		resetTexts();
	}

	private View createBar(Context context) {
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		bar.addView(progress);
		TextView text = new TextView(context);
		text.setPadding(10, 0, 0, 0);
		bar.addView(text);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 布局里的子View在头部之后；底部加在最后
		for (int i = 0; i < getChildCount(); i++) {
			// Only the first AdapterView child is used; with none, mAdapterView stays null and
			// canPull refuses every pull.
			if (getChildAt(i) instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
				break;
			}
		}
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private void resetTexts() {
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText("下拉刷新");
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText("上拉加载更多");
	}

	/**
	 * 列表在顶端(或为空)时可下拉，最后一项完全显示时可上拉
	 */
	private boolean canPull(float deltaY) {
		// When it returns true it also records the direction in mPullState, and callers rely on
		// that side effect.
		if (mRefreshing || mAdapterView == null)
			return false;
		if (deltaY > 0 && mOnHeaderRefreshListener != null) {
			View first = mAdapterView.getChildAt(0);
			// Top means item 0 is the first visible item and its top has not scrolled up into the
			// padding.
			if (first == null || mAdapterView.getFirstVisiblePosition() == 0
					&& first.getTop() >= mAdapterView.getPaddingTop()) {
				mPullState = PULL_DOWN;
				return true;
			}
		} else if (deltaY < 0 && mOnFooterRefreshListener != null) {
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			if (last != null
					&& mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight()) {
				mPullState = PULL_UP;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = e.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = e.getY() - mDownY;
			// Returning true takes the rest of the gesture away from the list, so later moves
			// arrive in onTouchEvent.
			if (Math.abs(deltaY) > mTouchSlop && canPull(deltaY)) {
				mLastY = e.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing)
			return true;
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子View接住按下(如列表为空)时才到这里
			return true;
		case MotionEvent.ACTION_MOVE:
			// No pull has started yet, so the same slop and canPull test as interception must pass
			// before anything moves.
			if (mPullState == PULL_NONE) {
				if (Math.abs(y - mDownY) <= mTouchSlop || !canPull(y - mDownY))
					break;
				mLastY = y;
			}
			// 阻尼：手指移动的一半
			int margin = (int) (getHeaderTopMargin() + (y - mLastY) / 2);
			if (mPullState == PULL_DOWN) {
				// The down-pull margin is clamped to [-H, H]. With H = 120, starting from -120 it
				// reaches 0 and reads release-to-refresh after 240 px of finger travel.
				margin = Math.max(-mHeaderHeight, Math.min(margin, mHeaderHeight));
				mHeaderText.setText(margin >= 0 ? "松开后刷新" : "下拉刷新");
			} else {
				// The up-pull margin is clamped to [-H-2F, -H]. With H = F = 120 the range is -360
				// to -120, and -240 or lower means the whole footer shows.
				margin = Math.min(-mHeaderHeight, Math.max(margin, -mHeaderHeight - 2 * mFooterHeight));
				mFooterText.setText(margin <= -mHeaderHeight - mFooterHeight ? "松开后加载" : "上拉加载更多");
			}
			setHeaderTopMargin(margin);
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			// Release decides by where the margin ended, not by speed; anything short of a full
			// header or footer snaps back to rest.
			if (mPullState == PULL_DOWN && topMargin >= 0) {
				headerRefreshing();
			} else if (mPullState == PULL_UP
					&& topMargin <= -mHeaderHeight - mFooterHeight) {
				footerRefreshing();
			} else {
				setHeaderTopMargin(-mHeaderHeight);
			}
			mPullState = PULL_NONE;
			break;
		}
		return true;
	}

	private void headerRefreshing() {
		mRefreshing = true;
		// Pins the header fully open, then calls the listener directly from this touch event.
		setHeaderTopMargin(0);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText("正在刷新...");
		mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		mRefreshing = true;
		setHeaderTopMargin(-mHeaderHeight - mFooterHeight);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText("正在加载...");
		mOnFooterRefreshListener.onFooterRefresh(this);
	}

	/**
	 * 下拉刷新完成，收起头部
	 */
	public void onHeaderRefreshComplete() {
		// Both complete methods return to rest, reset both labels and allow touches again; until
		// one of them is called, the view ignores every touch.
		setHeaderTopMargin(-mHeaderHeight);
		resetTexts();
		mRefreshing = false;
	}

	/**
	 * 上拉加载完成，收起底部
	 */
	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-mHeaderHeight);
		resetTexts();
		mRefreshing = false;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
