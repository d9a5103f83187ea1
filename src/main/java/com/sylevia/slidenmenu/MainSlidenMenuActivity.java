/*
 * Builds the main screen in code: a column with the navigation frame and the content frame is laid
 * over a menu frame inside SlidingLayout, which slides the content sideways to reveal the menu.
 * switchContent swaps what the content frame shows. OldIssueFragment reports a chosen issue by
 * sending SHOWCONTENTTAG, with the release id, to mUIHandler. showIssue then checks the home
 * button, switches to home, flushes pending transactions and loads that issue.
 */
package com.sylevia.slidenmenu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.GetHostMessage;
import com.sylevia.slidenmenu.fragment.CollectFragment;
import com.sylevia.slidenmenu.fragment.HomePageFragment;
import com.sylevia.slidenmenu.fragment.NavigationFragment;
import com.sylevia.slidenmenu.fragment.OldIssueFragment;

/**
 * 主界面：顶部导航(NavigationFragment)，下面是内容区(switchContent 切换，开始为首页)；
 * 左侧滑出菜单放往期列表(OldIssueFragment)，从屏幕左边缘向右滑打开，向左滑、点内容区或按返回键关闭。
 * 在往期列表中点一期，首页改为显示该期。
 */
public class MainSlidenMenuActivity extends FragmentActivity {
	private static final CommonLog log = LogFactory.createLog();

	// 界面在代码中搭建，这几个容器的id不与aapt生成的id(0x7f......)重复
	private static final int NAV_FRAME_ID = 0x00510001;
	private static final int CONTENT_FRAME_ID = 0x00510002;
	private static final int MENU_FRAME_ID = 0x00510003;

	private SlidingLayout mSlidingLayout;
	private Fragment mContent;

	/**
	 * Bound to the thread that constructs the activity; OldIssueFragment receives it in its
	 * constructor and sends the release id as msg.obj.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OldIssueFragment.SHOWCONTENTTAG:
				showIssue((String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 首页和往期列表在界面线程上请求网络
		GetHostMessage.checkOS();
		// 不恢复旧的Fragment：OldIssueFragment没有无参构造函数，内容区的Fragment由FragmentControlCenter缓存，每次都重新放入
		super.onCreate(null);
		log.e("MainSlidenMenuActivity onCreate");

		FrameLayout navFrame = new FrameLayout(this);
		navFrame.setId(NAV_FRAME_ID);
		FrameLayout contentFrame = new FrameLayout(this);
		contentFrame.setId(CONTENT_FRAME_ID);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		// The nav frame takes its content's height; the content frame gets zero height and weight
		// 1, so it fills the rest.
		content.addView(navFrame, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		content.addView(contentFrame, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		FrameLayout menu = new FrameLayout(this);
		menu.setId(MENU_FRAME_ID);
		menu.setBackgroundColor(Color.WHITE);

		mSlidingLayout = new SlidingLayout(this, menu, content);
		setContentView(mSlidingLayout);

		// The home Fragment becomes mContent before the transaction, so switchContent treats home
		// as already shown.
		FragmentModel home = FragmentControlCenter.getInstance(this)
				.getHomePageFragmentModel();
		mContent = home.getFragment();
		setTitle(home.getTitle());
		// All three frames are filled in one transaction; later only the content frame's Fragment
		// is replaced.
		getSupportFragmentManager().beginTransaction()
				.add(NAV_FRAME_ID, new NavigationFragment())
				.add(CONTENT_FRAME_ID, mContent)
				.add(MENU_FRAME_ID, new OldIssueFragment(mUIHandler))
				.commit();
	}

	/**
	 * 内容区换成 model 的Fragment(已显示时不变)，并关闭菜单
	 */
	public void switchContent(FragmentModel model) {
		Fragment fragment = model.getFragment();
		// If it is the same Fragment, nothing is committed, but the menu still closes.
		if (fragment != mContent) {
			mContent = fragment;
			// 不恢复保存的状态(见onCreate)，所以状态保存后切换也无妨
			getSupportFragmentManager().beginTransaction()
					.replace(CONTENT_FRAME_ID, fragment)
					.commitAllowingStateLoss();
			setTitle(model.getTitle());
		}
		mSlidingLayout.close();
	}

	/**
	 * 往期列表中选了一期：导航回到首页，首页显示该期
	 */
	private void showIssue(String releaseId) {
		FragmentModel home = FragmentControlCenter.getInstance(this)
				.getHomePageFragmentModel();
		// 选中导航的首页按钮，它的监听会切换到首页；再直接切换一次，以防按钮已是选中状态
		((RadioButton) findViewById(R.id.home_page)).setChecked(true);
		switchContent(home);
		// 首页的视图须先建好(onCreateView 会先显示最新一期)，再显示选中的一期
		getSupportFragmentManager().executePendingTransactions();
		((HomePageFragment) home.getFragment()).refreshData(releaseId, false);
	}

	/**
	 * 布局中 android:onClick="on_Click" 的点击交给当前显示的Fragment(收藏页的返回按钮)
	 */
	public void on_Click(View v) {
		// Clicks are dropped while any other Fragment is shown.
		if (mContent instanceof CollectFragment) {
			((CollectFragment) mContent).on_Click(v);
		}
	}

	@Override
	public void onBackPressed() {
		if (mSlidingLayout.isOpen())
			mSlidingLayout.close();
		else
			super.onBackPressed();
	}

	/**
	 * 滑动菜单容器：菜单在下、内容在上；内容向右移开 menuWidth 时菜单露出。
	 * 关闭时只有从左边缘开始的向右滑动会被拦截，其余触摸照常交给内容(如横向翻页)。
	 */
	public static class SlidingLayout extends FrameLayout {
		private View mMenu, mContent;
		private int mMenuWidth;
		private int mEdge, mTouchSlop;
		private float mDownX, mDownY, mLastX;
		/**
		 * mFromEdge marks a press near the left edge while closed; mDragging means this layout
		 * owns the gesture.
		 */
		private boolean mOpen, mFromEdge, mDragging;

		public SlidingLayout(Context context, View menu, View content) {
			super(context);
			mMenu = menu;
			mContent = content;
			addView(menu, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			addView(content, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			// Kept invisible while closed, so the menu neither draws under the content nor takes
			// touches.
			menu.setVisibility(View.INVISIBLE);
			mEdge = (int) (20 * getResources().getDisplayMetrics().density);
			mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		public boolean isOpen() {
			return mOpen;
		}

		public void open() {
			mOpen = true;
			mMenu.setVisibility(View.VISIBLE);
			// Animates from the current offset, so a release in mid-drag finishes the slide from
			// where the finger stopped.
			mContent.animate().translationX(mMenuWidth).setDuration(200);
		}

		public void close() {
			mOpen = false;
			mContent.animate().translationX(0).setDuration(200)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							// Checked when the animation ends because open may have been called
							// during the slide; hiding the menu then would blank an open menu.
							if (!mOpen)
								mMenu.setVisibility(View.INVISIBLE);
						}
					});
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// 菜单占宽度的五分之四，打开时右边还露出一条内容
			mMenuWidth = MeasureSpec.getSize(widthMeasureSpec) * 4 / 5;
			mMenu.getLayoutParams().width = mMenuWidth;
			if (mOpen)
				mContent.setTranslationX(mMenuWidth);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			float x = ev.getX();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = x;
				mDownY = ev.getY();
				mDragging = false;
				mFromEdge = !mOpen && x <= mEdge;
				// 打开时点在露出的内容上：整个手势由这里处理(滑回或点一下关闭)
				return mOpen && x >= mContent.getTranslationX();
			case MotionEvent.ACTION_MOVE:
				float dx = x - mDownX;
				// A drag starts only for a rightward move from the edge while closed, or a
				// leftward move while open, and only if mostly horizontal: past the slop, dx 30
				// with dy 10 qualifies.
				if ((mFromEdge && dx > mTouchSlop || mOpen && dx < -mTouchSlop)
						&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
					mDragging = true;
					mLastX = x;
				}
				return mDragging;
			}
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			float x = ev.getX();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Taking the press is what brings the rest of the gesture here; a press away from
				// the edge while closed is passed on.
				return mFromEdge || mOpen;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(x - mDownX) > mTouchSlop
						&& (mFromEdge || mOpen)) {
					mDragging = true;
					mLastX = x;
				}
				if (mDragging) {
					float t = mContent.getTranslationX() + x - mLastX;
					// The offset is clamped to [0, mMenuWidth]; e.g. with width 576, a 100 px
					// right move from 500 stops at 576.
					mContent.setTranslationX(Math.max(0, Math.min(mMenuWidth, t)));
					mMenu.setVisibility(View.VISIBLE);
					mLastX = x;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					// Past half the menu width it settles open, otherwise closed; e.g. 300 of 576
					// opens.
					if (mContent.getTranslationX() > mMenuWidth / 2)
						open();
					else
						close();
				} else if (mOpen) {
					close();
				}
				mDragging = false;
				mFromEdge = false;
				break;
			}
			return true;
		}
	}
}
