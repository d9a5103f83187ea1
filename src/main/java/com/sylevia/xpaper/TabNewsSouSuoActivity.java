/*
 * Search tab: the user types text into the search box or picks a date from a wheel dialog, and the
 * radio group chooses whether that text is sent as a title, content or time query. A search starts
 * SouSuoSecondActivity for a result, and a result code of 1 makes a toast. The shared title bar
 * gets this tab's title with the refresh button hidden, and its user image opens the popup window.
 */
package com.sylevia.xpaper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.user.InitPopwindow;
import com.sylevia.wheelview.WheelMain;

import java.util.Calendar;

/**
 * 搜索文字、日期
 */
@SuppressLint("ResourceAsColor")
public class TabNewsSouSuoActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private ImageView btnRefrech;
	private RadioGroup rgFather;

	private ImageView userImg;

	private EditText editText;
	private Intent intent;

	private Dialog dialog;
	private View timePicker1;
	private WheelMain wheelMain;

	/**
	 * Exactly one of the three mode flags is true at any time; titleFlag starts true, so a title
	 * search is the default before any radio change.
	 */
	private boolean timeFlag = false;
	private boolean titleFlag = true;
	private boolean contextFlag = false;
	
	
	int i = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_sousuo);
		
		
		editText = (EditText) findViewById(R.id.editText);

		rgFather = (RadioGroup) findViewById(R.id.rgFather);
		rgFather.setOnCheckedChangeListener(this);

		setTitle();

	}
	
	

	private void setTitle() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.sousuo_Title);
		TextView textView = (TextView) linearLayout
				.findViewById(R.id.txtShow);
		textView.setText(R.string.title_sousuo);
		btnRefrech = (ImageView) linearLayout.findViewById(R.id.btnRefrech);
		// This tab has no refresh action, so the button is hidden and only the user image gets a
		// listener.
		btnRefrech.setVisibility(View.GONE);

		userImg = (ImageView) linearLayout.findViewById(R.id.userImg);
		userImg.setOnClickListener(this);
	}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {

		if (v.getId() == R.id.userImg) {
			InitPopwindow pop = new InitPopwindow(this);
			pop.getPopupWindow(v);
		}

	}

	/**
	 * 搜索资讯
	 * 
	 * @param v
	 */
	public void on_Click(View v) {

		// Handles the search button and the time radio button; any other id falls through to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.btnsearch:
			CheckWebConnection checkNetWork = CheckWebConnection
					.getInstance(getApplicationContext());
			if (!checkNetWork.checkConnection()) {
				Toast.makeText(TabNewsSouSuoActivity.this,
						R.string.check_network_connection,
						Toast.LENGTH_SHORT).show();
			} else {

				intent = new Intent(TabNewsSouSuoActivity.this,
						SouSuoSecondActivity.class);
				
				// An empty box shows a red prompt as its hint and stays empty.
				if (editText.getText().toString().equals("")) {
					editText.setHint("请输入搜索条件");
					editText.setHintTextColor(Color.RED);
				} else {
					// Only the selected mode's extra is put, so the second activity gets exactly
					// one of the keys "title", "context" or "time", each holding the same box
					// text.
					if(titleFlag){
						intent.putExtra("title", editText.getText().toString());
					}
					if(contextFlag){
						intent.putExtra("context", editText.getText().toString());
					}
					if(timeFlag){
						intent.putExtra("time", editText.getText().toString());
					}
					
					
					// Request code 0 is the one onActivityResult checks for.
					startActivityForResult(intent, 0);
				}

			}

			break;
		case R.id.rbntime:

			// Choosing the time option also opens the date dialog; the mode flags are set
			// separately in onCheckedChanged.
			showDialog();
			break;

		default:
			break;
		}

	}

	/*
	 * 时间控件
	 */
	private void showDialog() {
		dialog = new Dialog(TabNewsSouSuoActivity.this, R.style.MyDialog);
		Calendar.getInstance();
		dialog.setContentView(R.layout.orders_selecttimedialog);

		dialog.show();
		// The wheel is built on the timePicker1 view inside the dialog's own content, so the
		// dialog's layout must contain that id.
		timePicker1 = dialog.findViewById(R.id.timePicker1);
		wheelMain = new WheelMain(timePicker1, TabNewsSouSuoActivity.this);
		wheelMain.initDateTimePicker();

		dialog.findViewById(R.id.btnOk).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// OK copies the wheel's chosen time into the search box, where a search in
						// time mode sends it as the "time" extra.
						editText.setText(wheelMain.getTime());
						dialog.dismiss();

					}
				});

		dialog.findViewById(R.id.btnCancle).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();

					}
				});
	}

	/*
	 * 根据标题、内容、时间进行搜索
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		

		// An id that matches none of the three buttons leaves all the flags unchanged.
		if (checkedId == R.id.rbnTitle) {
			
			timeFlag  = false;
			contextFlag  = false;
			titleFlag = true;
			
			
			
		}
		if (checkedId == R.id.rbnContext) {
			
			timeFlag  = false;
			contextFlag  = true;
			titleFlag = false;
			
			
		}
		if (checkedId == R.id.rbntime) {
			
			timeFlag  = true;
			contextFlag  = false;
			titleFlag = false;
			

		}

	}

	/*
	 * 根据不同的状态显示数据
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		
		if (requestCode == 0) {
			switch (resultCode) {
			// Only result code 1 from request 0 is handled; every other code is ignored.
			case 1:
				Toast.makeText(TabNewsSouSuoActivity.this, "没有你搜索的新闻", Toast.LENGTH_LONG).show();
				break;
			
			}
		}

	}

	
}
