package com.sylevia.xpaper;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记下打开过的Activity，退出时一起关闭
 */
public class ExitApplication {

	private static ExitApplication instance = null;

	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** 关闭所有记下的Activity */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
