package com.sylevia.xpaper;

import android.app.Activity;
import android.os.Bundle;

/**
 * 各界面的基类：创建时登记到ExitApplication，退出时一起关闭
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}
}
