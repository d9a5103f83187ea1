/*
 * Extends Gallery to work with CommonFragment's auto-advance. Touches write the fragment's
 * timeTask.timeCondition and timeFlag, and selection changes report the index into imageUrls. A
 * fling becomes a single left or right key step.
 */
package com.sylevia.imageswither;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.sylevia.slidenmenu.fragment.CommonFragment;

/**
 * 自动轮播的图片画廊：由所在Fragment(CommonFragment)的定时任务每隔几秒前进一张；
 * 手指按住时暂停轮播，松开后由Fragment的唤醒线程恢复。一次滑动只翻一张。
 * 位置不断增大(ImageAdapter 的数量无限)，选中项变化时以 位置 % 图片数 更新指示点。
 */
public class GuideGallery extends Gallery {
	private CommonFragment m_fragment;

	public GuideGallery(Context context) {
		this(context, null);
	}

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// These checks prevent division by zero when imageUrls is empty; e.g. position
				// 1003 with 10 URLs lights dot 3.
				if (m_fragment != null && CommonFragment.imageUrls != null
						&& CommonFragment.imageUrls.size() > 0)
					m_fragment.changePointView(position
							% CommonFragment.imageUrls.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void setImageActivity(CommonFragment fragment) {
		m_fragment = fragment;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A positive velocity is a rightward swipe and steps to the previous item; the size of the
		// velocity is ignored.
		if (velocityX > 0)
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		else
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_fragment != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// 暂停：定时任务下次运行时等待；唤醒线程见 timeFlag 为 true 时不唤醒
				if (m_fragment.timeTask != null)
					m_fragment.timeTask.timeCondition = false;
				m_fragment.timeFlag = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 唤醒线程下一轮(1.5秒内)看到 timeFlag 为 false 就恢复轮播
				m_fragment.timeFlag = false;
				break;
			}
		}
		// The gallery still gets every event, so manual scrolling works while the slideshow is
		// paused.
		return super.onTouchEvent(event);
	}
}
