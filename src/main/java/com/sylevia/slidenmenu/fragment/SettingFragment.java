/*
 * Builds the settings screen and handles every tap on it. onCreateView inflates the layout, routes
 * the rows and the four toggle icons to the one onClick, and sets each icon from the flags stored
 * through KeepAppInfo. onClick picks a case by view id: toggles flip an icon and store the new
 * flag; other rows open activities, show the font dialog, clear the cache folder or check for an
 * app update. onResume reapplies the night background and the update badge after returning from
 * another screen. rootView and rootActivity are set only in onCreateView, and onClick and onResume
 * rely on them.
 */
package com.sylevia.slidenmenu.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.helper.DeleteCache;
import com.sylevia.helper.StaticUrl;
import com.sylevia.slidenmenu.CommonLog;
import com.sylevia.slidenmenu.LogFactory;
import com.sylevia.updateapp.UpdateApp;
import com.sylevia.user.KeepAppInfo;
import com.sylevia.user.KeepLoginSuccessUserMsg;
import com.sylevia.user.User;
import com.sylevia.xpaper.AboutOursActivity;
import com.sylevia.xpaper.AcountBindingActivity;
import com.sylevia.xpaper.IdeaReturnActivity;
import com.sylevia.xpaper.SettingWebActivity;
import com.sylevia.xpaper.UserActivity;
import com.sylevia.xpaper.UserDetailsActivity;

public class SettingFragment extends CommonFragment implements View.OnClickListener {
	/**
	 * Used only to log lifecycle calls (onCreate, onCreateView, onActivityCreated, onDestroy) at
	 * error level.
	 */
	private static final CommonLog log = LogFactory.createLog();

	private LinearLayout setting_weibo_account, setting_font_size, setting_personal_space, setting_clearcache,
			setting_company_info, setting_ideareturn, setting_app_recommend, setting_disclaimer, setting_aboutours;
	/**
	 * A field rather than a local, so the cache-clearing Runnable in onClick can assign it; it
	 * holds the message from DeleteCache that is shown as a toast.
	 */
	private String result;
	private View rootView;
	private RelativeLayout setting_news_recommend, setting_night, setting_wifi_load_img, setting_issue_recommend,
			setting_checkupdate;
	private ImageView setting_wifi_load_img_state, setting_night_state, setting_news_recommend_state,
			setting_issue_recommend_state, setting_update_find_state;
	/**
	 * Taken from getActivity() in onCreateView and used as the Context for preferences, dialogs,
	 * toasts and intents.
	 */
	private Activity rootActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.e("SettingFragment onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.e("SettingFragment onCreateView");
		// Inflated with a null parent, so the root view's layout params are not resolved against
		// the container.
		rootView = inflater.inflate(R.layout.layout_setting, null);
		rootActivity = getActivity();
		setting_font_size = (LinearLayout) rootView.findViewById(R.id.setting_font_size);
		setting_wifi_load_img = (RelativeLayout) rootView.findViewById(R.id.setting_wifi_load_img);
		setting_night = (RelativeLayout) rootView.findViewById(R.id.setting_night);
		setting_news_recommend = (RelativeLayout) rootView.findViewById(R.id.setting_news_recommend);
		setting_issue_recommend = (RelativeLayout) rootView.findViewById(R.id.setting_issue_recommend);
		setting_weibo_account = (LinearLayout) rootView.findViewById(R.id.setting_weibo_account);
		setting_personal_space = (LinearLayout) rootView.findViewById(R.id.setting_personal_space);
		setting_clearcache = (LinearLayout) rootView.findViewById(R.id.setting_clearcache);
		setting_company_info = (LinearLayout) rootView.findViewById(R.id.setting_company_info);
		setting_ideareturn = (LinearLayout) rootView.findViewById(R.id.setting_ideareturn);
		setting_app_recommend = (LinearLayout) rootView.findViewById(R.id.setting_app_recommend);
		setting_disclaimer = (LinearLayout) rootView.findViewById(R.id.setting_disclaimer);
		setting_checkupdate = (RelativeLayout) rootView.findViewById(R.id.setting_checkupdate);
		setting_aboutours = (LinearLayout) rootView.findViewById(R.id.setting_aboutours);

		// The rows with a toggle (wifi image, night, news, issue) get a listener too, but onClick
		// matches only the ids of their state icons, so a tap on the row outside the icon reaches
		// the default branch.
		setting_font_size.setOnClickListener(this);
		setting_wifi_load_img.setOnClickListener(this);
		setting_night.setOnClickListener(this);
		setting_news_recommend.setOnClickListener(this);
		setting_issue_recommend.setOnClickListener(this);
		setting_weibo_account.setOnClickListener(this);
		setting_personal_space.setOnClickListener(this);
		setting_clearcache.setOnClickListener(this);
		setting_company_info.setOnClickListener(this);
		setting_ideareturn.setOnClickListener(this);
		setting_app_recommend.setOnClickListener(this);
		setting_disclaimer.setOnClickListener(this);
		setting_checkupdate.setOnClickListener(this);
		setting_aboutours.setOnClickListener(this);

		setting_wifi_load_img_state = (ImageView) rootView.findViewById(R.id.setting_wifi_load_img_state);
		setting_night_state = (ImageView) rootView.findViewById(R.id.setting_night_state);
		setting_news_recommend_state = (ImageView) rootView.findViewById(R.id.setting_news_recommend_state);

		setting_issue_recommend_state = (ImageView) rootView.findViewById(R.id.setting_issue_recommend_state);
		// The update badge uses the id setting_checkupdate_img_state and gets no click listener;
		// its visibility is only set here and in onResume.
		setting_update_find_state = (ImageView) rootView.findViewById(R.id.setting_checkupdate_img_state);
		setting_wifi_load_img_state.setOnClickListener(this);
		setting_night_state.setOnClickListener(this);
		setting_news_recommend_state.setOnClickListener(this);
		setting_issue_recommend_state.setOnClickListener(this);
		// Each toggle icon starts as setting_selected when its stored flag is true and
		// setting_unselected when false.
		boolean isOnlyWifiLoadImg = KeepAppInfo.getOnlyWifiLoadImg(rootActivity);
		if (isOnlyWifiLoadImg) {
			setting_wifi_load_img_state.setImageResource(R.drawable.setting_selected);
		} else {
			setting_wifi_load_img_state.setImageResource(R.drawable.setting_unselected);
		}
		boolean isNightMode = KeepAppInfo.getNightMode(rootActivity);
		if (isNightMode) {
			setting_night_state.setImageResource(R.drawable.setting_selected);
		} else {
			setting_night_state.setImageResource(R.drawable.setting_unselected);
		}
		boolean isNewsRecommend = KeepAppInfo.getNewsRecommend(rootActivity);
		if (isNewsRecommend) {
			setting_news_recommend_state.setImageResource(R.drawable.setting_selected);
		} else {
			setting_news_recommend_state.setImageResource(R.drawable.setting_unselected);
		}
		boolean isIssueRecommend = KeepAppInfo.getIssueRecommend(rootActivity);
		if (isIssueRecommend) {
			setting_issue_recommend_state.setImageResource(R.drawable.setting_selected);
		} else {
			setting_issue_recommend_state.setImageResource(R.drawable.setting_unselected);
		}
		// The badge is shown only while the stored update state is true; onResume repeats this
		// check.
		if (KeepAppInfo.getAppUpdateState(rootActivity)) {
			setting_update_find_state.setVisibility(View.VISIBLE);
		} else {
			setting_update_find_state.setVisibility(View.GONE);
		}
		// 隐藏微博帐号一栏
		setting_weibo_account.setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log.e("SettingFragment onActivityCreated");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		log.e("SettingFragment onDestroy");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Bound to the thread that calls onClick, the UI thread, so posted Runnables also run on
		// that thread after onClick returns.
		Handler handler = new Handler();
		switch (id) {
		case R.id.setting_font_size:
			createFontDialog();
			break;
		case R.id.setting_wifi_load_img_state:
			// Every toggle case follows one pattern: read the stored flag, show the opposite icon,
			// then store the negation. For example, stored true gives setting_unselected and
			// stores false.
			boolean isOnlyWifiLoadImg = KeepAppInfo.getOnlyWifiLoadImg(rootActivity);
			if (isOnlyWifiLoadImg) {
				setting_wifi_load_img_state.setImageResource(R.drawable.setting_unselected);
				KeepAppInfo.setOnlyWifiLoadImg(rootActivity, false);
			} else {
				setting_wifi_load_img_state.setImageResource(R.drawable.setting_selected);
				KeepAppInfo.setOnlyWifiLoadImg(rootActivity, true);
			}
			break;
		case R.id.setting_night_state:
			// Besides the flag and icon, night mode recolors the view with id main: darkgray when
			// turned on, bg when turned off.
			View rl = rootView.findViewById(R.id.main);
			boolean isNightMode = KeepAppInfo.getNightMode(rootActivity);
			if (isNightMode) {
				setting_night_state.setImageResource(R.drawable.setting_unselected);
				KeepAppInfo.setNightMode(rootActivity, false);
				rl.setBackgroundColor(getResources().getColor(R.color.bg));
			} else {
				setting_night_state.setImageResource(R.drawable.setting_selected);
				KeepAppInfo.setNightMode(rootActivity, true);
				rl.setBackgroundColor(getResources().getColor(R.color.darkgray));
			}
			break;
		case R.id.setting_news_recommend_state:
			boolean isNewsRecommend = KeepAppInfo.getNewsRecommend(rootActivity);
			if (isNewsRecommend) {
				setting_news_recommend_state.setImageResource(R.drawable.setting_unselected);
				KeepAppInfo.setNewsRecommend(rootActivity, false);
			} else {
				setting_news_recommend_state.setImageResource(R.drawable.setting_selected);
				KeepAppInfo.setNewsRecommend(rootActivity, true);
			}
			break;
		case R.id.setting_issue_recommend_state:
			boolean isIssueRecommend = KeepAppInfo.getIssueRecommend(rootActivity);
			if (isIssueRecommend) {
				setting_issue_recommend_state.setImageResource(R.drawable.setting_unselected);
				KeepAppInfo.setIssueRecommend(rootActivity, false);
			} else {
				setting_issue_recommend_state.setImageResource(R.drawable.setting_selected);
				KeepAppInfo.setIssueRecommend(rootActivity, true);
			}
			break;
		case R.id.setting_weibo_account:
			Intent intent_account = new Intent(rootActivity, AcountBindingActivity.class);
			startActivity(intent_account);
			break;
		case R.id.setting_personal_space:
			// A non-null stored User counts as logged in and opens UserDetailsActivity; null opens
			// UserActivity with flag "login".
			User userInfo = KeepLoginSuccessUserMsg.readMsgPushLog(rootActivity);
			if (userInfo != null) {
				Intent i = new Intent(rootActivity, UserDetailsActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(rootActivity, UserActivity.class);
				i.putExtra("flag", "login");
				startActivity(i);
			}
			break;
		case R.id.setting_clearcache: {
			// The progress dialog is shown before the work is posted, and the Runnable dismisses
			// it on every path.
			final ProgressDialog progressDialog = ProgressDialog.show(rootActivity, "", "正在加载，请稍后...");
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Deletion is tried only when external storage is mounted; otherwise the
					// dialog closes with no deletion and no toast.
					boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
					if (sdCardExist) {
						// Deletes the X_paper folder under the external storage root, and result
						// takes whatever string deleteDirectory returns.
						result = new DeleteCache().deleteDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + "/X_paper/");
						// A toast appears only when deleteDirectory returned a non-null message.
						if (result != null) {
							Toast.makeText(rootActivity, result, Toast.LENGTH_SHORT).show();
						}
					}
					progressDialog.dismiss();

				}
			});
			break;
		}
		case R.id.setting_company_info: {
			// The company info, app recommend and disclaimer rows all open SettingWebActivity with
			// two extras: settings_url from StaticUrl and settings_text, the row's label string.
			Intent i3 = new Intent(rootActivity, SettingWebActivity.class);
			i3.putExtra("settings_url", StaticUrl.PLATFORMINFO);
			i3.putExtra("settings_text", rootActivity.getString(R.string.setting_company_info));
			startActivity(i3);
			break;
		}
		case R.id.setting_ideareturn:
			Intent intent = new Intent(rootActivity, IdeaReturnActivity.class);
			// Opens IdeaReturnActivity with flag "1".
			intent.putExtra("flag", "1");
			startActivity(intent);
			break;
		case R.id.setting_app_recommend: {
			Intent i2 = new Intent(rootActivity, SettingWebActivity.class);
			i2.putExtra("settings_url", StaticUrl.APP_RECOMMEND);
			i2.putExtra("settings_text", rootActivity.getString(R.string.setting_app_recommend));
			startActivity(i2);
			break;
		}
		case R.id.setting_disclaimer: {
			Intent i = new Intent(rootActivity, SettingWebActivity.class);
			i.putExtra("settings_url", StaticUrl.DISCLAIMER);
			i.putExtra("settings_text", rootActivity.getString(R.string.setting_disclaimer));
			startActivity(i);
			break;
		}
		case R.id.setting_checkupdate: {
			CheckWebConnection checkWebConnection = CheckWebConnection.getInstance(rootActivity);
			// Without a connection only a toast appears; no progress dialog and no update check.
			if (!checkWebConnection.checkConnection()) {
				Toast.makeText(rootActivity, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
			} else {
				final ProgressDialog progressDialog = ProgressDialog.show(rootActivity, "", "正在加载，请稍后...");
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread; checkToUpdate decides between showUpdateDialog
						// and the nonewcopy toast, and the progress dialog is dismissed in both
						// cases.
						UpdateApp updateAppnew = new UpdateApp(rootActivity);
						if (updateAppnew.checkToUpdate()) {
							updateAppnew.showUpdateDialog();
						} else {
							Toast.makeText(rootActivity, R.string.nonewcopy, Toast.LENGTH_SHORT).show();
						}
						progressDialog.dismiss();
					}
				});
			}
			break;
		}
		case R.id.setting_aboutours:
			// Opens AboutOursActivity with no extras.
			Intent intent_aboutours = new Intent(rootActivity, AboutOursActivity.class);
			startActivity(intent_aboutours);
			break;
		default:
			break;
		}
	}

	// 字号大小对话框
	private void createFontDialog() {
		// Single-choice dialog over the font_size string array; the choice is stored at once and
		// the dialog has no confirm button.
		AlertDialog.Builder builder = new AlertDialog.Builder(rootActivity);
		builder.setTitle(rootActivity.getString(R.string.font_size_tip));
		// The stored size counts from 1 and the list index from 0, so a stored 2 checks item 1.
		builder.setSingleChoiceItems(R.array.font_size, KeepAppInfo.getWebViewFontSize(rootActivity) - 1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The index is turned back to the stored scale: picking index 2 stores 3.
				KeepAppInfo.setWebViewFontSize(rootActivity, which + 1);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onResume() {
		// Night mode can change while another activity is on top, so the main view's background is
		// recomputed each time the fragment resumes.
		super.onResume();
		// 对return的回来时候的进行背景进行切换
		View rl = rootView.findViewById(R.id.main);
		if (KeepAppInfo.getNightMode(rootActivity)) {
			rl.setBackgroundColor(getResources().getColor(R.color.darkgray));
		} else {
			rl.setBackgroundColor(getResources().getColor(R.color.bg));
		}
		// The update badge is refreshed here as well, since the stored update state may have
		// changed while the fragment was not visible.
		if (KeepAppInfo.getAppUpdateState(rootActivity)) {
			setting_update_find_state.setVisibility(View.VISIBLE);
		} else {
			setting_update_find_state.setVisibility(View.GONE);
		}
	}

}
