/*
 * Pairs a screen title with its Fragment; MainSlidenMenuActivity compares the Fragment by identity
 * to decide whether to switch.
 */
package com.sylevia.slidenmenu;

import android.support.v4.app.Fragment;

/**
 * 主界面内容区的一屏：标题和显示它的Fragment
 */
public class FragmentModel {
	private String mTitle;
	private Fragment mFragment;

	public FragmentModel(String title, Fragment fragment) {
		this.mTitle = title;
		this.mFragment = fragment;
	}

	public String getTitle() {
		return mTitle;
	}

	public Fragment getFragment() {
		return mFragment;
	}
}
