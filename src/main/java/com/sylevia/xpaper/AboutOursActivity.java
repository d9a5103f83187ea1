package com.sylevia.xpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylevia.android_xpaper.R;
import com.sylevia.updateapp.CurrentVersion;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutOursActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_ours);
		ExitApplication.getInstance().addActivity(this);

		TextView version = (TextView) findViewById(R.id.aboutVersion);
		version.setText("版本：" + CurrentVersion.getVerName(this));

		findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
