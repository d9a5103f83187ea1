/*
 * Search screen with a text field, a radio group that chooses whether the text is a title, content
 * or time query, and a search button. On search it checks connectivity and, for a non-empty query,
 * starts SouSuoSecondActivity with the text under the extra key of the chosen mode. Tapping the
 * time option also opens CalendarDialog for a result, and onActivityResult copies its datestr into
 * the field. The three mode flags are changed only by onCheckedChanged and read only by onClick.
 */
package com.sylevia.slidenmenu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.slidenmenu.CommonLog;
import com.sylevia.slidenmenu.LogFactory;
import com.sylevia.user.InitPopwindow;
import com.sylevia.user.KeepAppInfo;
import com.sylevia.wheelview.CalendarDialog;
import com.sylevia.wheelview.WheelMain;
import com.sylevia.xpaper.SouSuoSecondActivity;

import java.util.Calendar;

/**
 * 
 * 检索
 */

public class SearchFragment extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private static final CommonLog log = LogFactory.createLog();

	private View rootView;
	private Activity rootActivity;
	private EditText editText;
	private RadioGroup rgFather;
	private RadioButton rbntime;
	private ImageButton btnsearch;
	private ImageView btnRefrech;
	private ImageView userImg;
	private View timePicker1;// 时间选择器
	private Dialog dialog;// selectTime对话框
	private WheelMain wheelMain;
	private Intent intent;
	/**
	 * Exactly one of the three mode flags is true; title mode is the default until the radio group
	 * reports another choice.
	 */
	private boolean timeFlag = false;
	private boolean titleFlag = true;
	private boolean contextFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.e("SearchFragment onCreate");
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log.e("SearchFragment onCreateView");
		rootActivity = getActivity();
		rootView = inflater.inflate(R.layout.layout_sousuo, null);
		editText = (EditText) rootView.findViewById(R.id.editText);
		rgFather = (RadioGroup) rootView.findViewById(R.id.rgFather);
		btnsearch = (ImageButton) rootView.findViewById(R.id.btnsearch);
		rbntime = (RadioButton) rootView.findViewById(R.id.rbntime);
		// rbntime gets both listeners. A click opens the date picker through onClick, while the
		// check change switches the query to time mode.
		rgFather.setOnCheckedChangeListener(this);
		btnsearch.setOnClickListener(this);
		rbntime.setOnClickListener(this);
		setTitle();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log.e("SearchFragment onActivityCreated");

	}

	@Override
	public void onDestroy() {
		log.e("SearchFragment onDestroy");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Read on every resume, so a night-mode change made on another screen shows when the user
		// comes back.
		View rl = rootView.findViewById(R.id.main);
		if (KeepAppInfo.getNightMode(rootActivity))
			rl.setBackgroundColor(getResources().getColor(R.color.darkgray));
		else
			rl.setBackgroundColor(getResources().getColor(R.color.bg));

	}

	/**
	 * 标题
	 */
	@SuppressWarnings("deprecation")
	private void setTitle() {
		LinearLayout linearLayout = (LinearLayout) rootView
				.findViewById(R.id.sousuo_Title);
		TextView textView = (TextView) linearLayout
				.findViewById(R.id.txtShow);
		textView.setText(R.string.title_sousuo);

		// 刷新
		btnRefrech = (ImageView) linearLayout.findViewById(R.id.btnRefrech);
		btnRefrech.setVisibility(View.GONE);
		// 个人
		userImg = (ImageView) linearLayout.findViewById(R.id.userImg);
		// The user icon stays visible; onClick opens an InitPopwindow popup anchored to it.
		userImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnsearch:
			CheckWebConnection checkWebConnection = CheckWebConnection
					.getInstance(rootActivity);
			// 检查网络连接
			if (!checkWebConnection.checkConnection()) {
				Toast.makeText(rootActivity,
						R.string.check_network_connection,
						Toast.LENGTH_SHORT).show();
			} else {
				// A new intent for each search, so extras from an earlier search are not carried
				// over.
				intent = new Intent(rootActivity,
						SouSuoSecondActivity.class);
				// An empty query shows a red prompt as the field's hint; the field stays empty.
				if (editText.getText().toString().equals("")) {
					editText.setHint("请输入搜索条件");
					editText.setHintTextColor(Color.RED);
				} else {
					// Only the flag set by onCheckedChanged adds an extra, so the target receives
					// exactly one of the keys title, context or time.
					if (titleFlag) {
						intent.putExtra("title", editText.getText().toString());
					}
					if (contextFlag) {
						intent.putExtra("context", editText.getText().toString());
					}
					if (timeFlag) {
						intent.putExtra("time", editText.getText().toString());
					}
					startActivity(intent);
				}
			}
			break;
		case R.id.rbntime:
			showDialog();
			break;
		case R.id.userImg:
			InitPopwindow pop= new InitPopwindow(rootActivity);
			pop.getPopupWindow(v);
			break;

		default:
			break;
		}
	}

	/**
	 * Request code 0 is matched in onActivityResult to read the picked date.
	 */
	private void showDialog() {
		Intent i = new Intent(rootActivity, CalendarDialog.class);
		startActivityForResult(i, 0);
	}

	// 时间对话框
	private void showDialog1() {
		// Alternative picker built as a dialog holding a WheelMain wheel. OK writes getTime() into
		// the search field, and Cancel only closes the dialog.
		dialog = new Dialog(rootActivity, R.style.MyDialog);
		Calendar.getInstance();
		dialog.setContentView(R.layout.orders_selecttimedialog);
		dialog.show();
		timePicker1 = dialog.findViewById(R.id.timePicker1);
		wheelMain = new WheelMain(timePicker1, rootActivity);
		wheelMain.initDateTimePicker();

		dialog.findViewById(R.id.btnOk).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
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

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Ids other than these three options leave the flags as they were.
		if (checkedId == R.id.rbnTitle) {
			timeFlag = false;
			contextFlag = false;
			titleFlag = true;
		}
		if (checkedId == R.id.rbnContext) {
			timeFlag = false;
			contextFlag = true;
			titleFlag = false;
		}
		if (checkedId == R.id.rbntime) {
			timeFlag = true;
			contextFlag = false;
			titleFlag = false;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is read, so cancelling the picker leaves the field unchanged;
		// otherwise the datestr extra replaces any text in the field.
		if (requestCode == 0) {// 日期选择返回
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				String str = extras.getString("datestr");
				editText.setText(str);
			}
		}

	}

}
