/*
 * Checks the settings screen of the main activity: its toggle icons and the flags stored behind
 * them, night mode, font size, the information pages, feedback checks, update checks and cache
 * clearing. show clicks a navigation button, flushes fragment transactions and returns the shown
 * fragment's view. Later calls to show therefore reuse the main activity kept in the field. Stored
 * state is read back through KeepAppInfo, to prove that a click reached storage and not only the
 * icon.
 */
package com.sylevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.StaticUrl;
import com.sylevia.myservice.UpdateAppService;
import com.sylevia.slidenmenu.MainSlidenMenuActivity;
import com.sylevia.updateapp.UpdateApp;
import com.sylevia.user.KeepAppInfo;
import com.sylevia.xpaper.AboutOursActivity;
import com.sylevia.xpaper.AcountBindingActivity;
import com.sylevia.xpaper.IdeaReturnActivity;
import com.sylevia.xpaper.NewsDetailsActivity;
import com.sylevia.xpaper.SettingWebActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

	/**
	 * This is set by settings(), and show() and the flag reads use it, so settings() must run
	 * first in each test.
	 */
	private MainSlidenMenuActivity main;

	/** The main screen after navigation's settings button; returns the settings screen's view. */
	private View settings() {
		main = start(MainSlidenMenuActivity.class, null);
		return show(R.id.setting);
	}

	private View show(int button) {
		click(main.findViewById(button));
		main.getSupportFragmentManager().executePendingTransactions();
		// executePendingTransactions makes the click's switch visible here, so the fragment under
		// the fixed id is the one just chosen.
		return main.getSupportFragmentManager().findFragmentById(0x00510002).getView();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static int icon(View root, int id) {
		// The resource the drawable was created from tells which icon a toggle now shows.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int background(View root) {
		// Night mode is read as the solid color of the main view's background, which must be a
		// ColorDrawable for this cast.
		return ((ColorDrawable) root.findViewById(R.id.main).getBackground()).getColor();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The version the installed app reports (its manifest stays as it is). */
	private static void installedVersion(String name) {
		// versionName is written into the package manager's record for this package, which the
		// update check then compares against the server's version.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = name;
	}

	@Test
	public void togglesFollowTheStoredFlags() {
		View s = settings();
		int[] icons = { R.id.setting_wifi_load_img_state, R.id.setting_night_state,
				R.id.setting_news_recommend_state, R.id.setting_issue_recommend_state };
		for (int id : icons) {
			// Each flag starts off, and one click turns both the flag and its icon on.
			assertEquals(R.drawable.setting_unselected, icon(s, id));
			click(s.findViewById(id));
			assertEquals(R.drawable.setting_selected, icon(s, id));
		}
		assertTrue(KeepAppInfo.getOnlyWifiLoadImg(main) && KeepAppInfo.getNightMode(main)
				&& KeepAppInfo.getNewsRecommend(main) && KeepAppInfo.getIssueRecommend(main));
		click(s.findViewById(R.id.setting_news_recommend)); // the row around the icon is no toggle
		// A second click on the icon turns its flag off again.
		click(s.findViewById(R.id.setting_issue_recommend_state));
		assertTrue(KeepAppInfo.getNewsRecommend(main));
		assertFalse(KeepAppInfo.getIssueRecommend(main));

		// A new main activity must rebuild the icons from the stored flags.
		closeScreens();
		s = settings();
		assertEquals(R.drawable.setting_selected, icon(s, R.id.setting_wifi_load_img_state));
		assertEquals(R.drawable.setting_unselected, icon(s, R.id.setting_issue_recommend_state));
	}

	@Test
	public void nightModeSwitchesAtOnceAndOnEachResume() {
		int day = app().getResources().getColor(R.color.bg), night = app().getResources().getColor(R.color.darkgray);
		View s = settings();
		assertEquals(day, background(s));
		click(s.findViewById(R.id.setting_night_state));
		assertEquals(night, background(s));
		// The flag applies at once beyond settings: the home page fragment and a newly started
		// activity also show the night color.
		assertEquals(night, background(show(R.id.home_page)));
		assertEquals(night, background(start(AcountBindingActivity.class, null).getWindow().getDecorView()));

		// Turning night mode off is checked on a screen shown afterwards, search, which must show
		// the day color again.
		s = show(R.id.setting);
		click(s.findViewById(R.id.setting_night_state));
		assertEquals(day, background(s));
		assertEquals(day, background(show(R.id.search)));
	}

	@Test
	public void fontSizeIsKeptOneBasedForTheArticleScreen() {
		View s = settings();
		click(s.findViewById(R.id.setting_font_size));
		// The checked position is 0-based, while the stored size is 1-based. The default 3 is
		// position 2, position 4 stores 5, and position 0 stores 1.
		assertEquals(2, dialog().getListView().getCheckedItemPosition()); // 3 (normal) by default
		shadowOf(dialog()).clickOnItem(4);
		assertEquals(5, KeepAppInfo.getWebViewFontSize(main));
		assertFalse(dialog().isShowing());
		click(s.findViewById(R.id.setting_font_size));
		assertEquals(4, dialog().getListView().getCheckedItemPosition());
		shadowOf(dialog()).clickOnItem(0);

		// A stored size of 1 maps to the smallest WebView text size on the article screen.
		WebView web = (WebView) start(NewsDetailsActivity.class, null).findViewById(R.id.webview);
		assertEquals(WebSettings.TextSize.SMALLEST, web.getSettings().getTextSize());
	}

	@Test
	public void informationRowsOpenTheirPages() throws Exception {
		View s = settings();
		// Rows, titles and URLs are paired by index. Each URL is also fetched through
		// JsonUtils.getRequest to confirm it serves HTML with a heading.
		int[] rows = { R.id.setting_company_info, R.id.setting_app_recommend, R.id.setting_disclaimer };
		int[] titles = { R.string.setting_company_info, R.string.setting_app_recommend, R.string.setting_disclaimer };
		String[] urls = { StaticUrl.PLATFORMINFO, StaticUrl.APP_RECOMMEND, StaticUrl.DISCLAIMER };
		for (int i = 0; i < rows.length; i++) {
			click(s.findViewById(rows[i]));
			SettingWebActivity web = follow(main, SettingWebActivity.class);
			assertEquals(main.getString(titles[i]), text(web, R.id.settingWebTitle));
			assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.settingWebView)).getLastLoadedUrl());
			assertTrue(JsonUtils.getRequest(web, urls[i], null).contains("<h1>"));
			click(web.findViewById(R.id.btnReturn));
			assertTrue(web.isFinishing());
		}
		click(s.findViewById(R.id.setting_aboutours));
		AboutOursActivity about = follow(main, AboutOursActivity.class);
		// The about page shows 1.0, the version the package reports when installedVersion is not
		// called.
		assertEquals("版本：1.0", text(about, R.id.aboutVersion));
		assertTrue(shadowOf(about.getWindow().getDecorView()).innerText().contains(about.getString(R.string.app_name)));
		click(about.findViewById(R.id.btnReturn));
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackChecksItsFieldsAndSends() throws Exception {
		click(settings().findViewById(R.id.setting_ideareturn));
		IdeaReturnActivity idea = follow(main, IdeaReturnActivity.class);
		EditText email = (EditText) idea.findViewById(R.id.feedback_email);
		EditText phone = (EditText) idea.findViewById(R.id.feedback_phone);
		View submit = idea.findViewById(R.id.submit);
		// Empty content is refused first. After that, a bad email and then a phone with a letter
		// in it are each refused with a toast, giving three toasts in all while the screen stays
		// open.
		click(submit);
		assertEquals(idea.getString(R.string.returnideanonull), toast());
		// This is 350 x characters, of which only the first 300 reach the logged message.
		String text = new String(new char[350]).replace('\0', 'x');
		((EditText) idea.findViewById(R.id.txtContent)).setText(text);
		email.setText("not-an-email");
		click(submit);
		assertEquals(idea.getString(R.string.phoneoremailcheck), toast());
		email.setText("reader@example.com");
		phone.setText("1380013800a");
		click(submit);
		assertEquals(idea.getString(R.string.phoneoremailcheck), toast());
		assertEquals(3, ShadowToast.shownToastCount());
		assertFalse(idea.isFinishing());

		phone.setText("13800138000");
		click(submit);
		assertEquals(idea.getString(R.string.returnsuccess), toast());
		assertTrue(idea.isFinishing());
		String sent = null; // what submitData logs of what it sends
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("aa"))
			if (l.msg.startsWith("---=====---:"))
				sent = l.msg;
		// The logged message is the marker, then the email, then the literal stringPhone, then the
		// phone, then the text cut to 300 characters.
		assertEquals("---=====---:reader@example.comstringPhone13800138000" + text.substring(0, 300), sent);
	}

	@Test
	public void updateOffersTheNewVersionAndRefusesAForeignPackage() throws Exception {
		View s = settings();
		// The update marker starts hidden. The check offers 1.2 against the installed 1.0, and the
		// marker shows once settings is shown again.
		assertEquals(View.GONE, s.findViewById(R.id.setting_checkupdate_img_state).getVisibility());
		click(s.findViewById(R.id.setting_checkupdate));
		AlertDialog offer = dialog();
		String message = shadowOf(offer).getMessage().toString();
		assertTrue(message, message.contains("当前版本：1.0") && message.contains("最新版本：1.2")
				&& message.contains("2. 评论列表支持翻页"));
		show(R.id.home_page);
		assertEquals(View.VISIBLE, show(R.id.setting).findViewById(R.id.setting_checkupdate_img_state).getVisibility());

		// Storage is reported as mounted, so the download lands under external storage as
		// newsreader-1.2.apk.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory(), "newsreader-1.2.apk");
		click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The wait ends when the latest alert dialog's title becomes the finished text. By then
		// the progress dialog must read 100 and be closed.
		waitFor(() -> "加载以完成".equals(String.valueOf(shadowOf(dialog()).getTitle())));
		assertEquals(100, ((ProgressDialog) progress).getProgress());
		assertFalse(progress.isShowing());
		assertTrue(apk.length() > 0);
		// Confirming the install checks the package, and this one fails: a toast is shown, the
		// file is deleted and no installer is started.
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("安装包校验失败", toast());
		assertFalse(apk.exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aCurrentClientGetsNoNewCopy() {
		installedVersion("1.2");
		KeepAppInfo.setAppUpdateState(app(), true);
		View s = settings();
		assertEquals(View.VISIBLE, s.findViewById(R.id.setting_checkupdate_img_state).getVisibility());
		click(s.findViewById(R.id.setting_checkupdate));
		assertEquals(main.getString(R.string.nonewcopy), toast());
		// The latest alert dialog is still the progress dialog, so no offer followed it.
		assertTrue(dialog() instanceof ProgressDialog); // no offer
		show(R.id.home_page);
		// Finding no newer copy also clears the stored update flag, so the marker is hidden after
		// settings is shown again.
		assertEquals(View.GONE, show(R.id.setting).findViewById(R.id.setting_checkupdate_img_state).getVisibility());
	}

	@Test
	public void versionsCompareAsNumbers() {
		// Each entry is a version followed by a sign, where + means an update to 1.2 is expected.
		// The parts compare as numbers, so 1.10 beats 1.2 and 0.9.9 is below 1.0. The stored flag
		// must match each result.
		for (String c : "1.0+ 0.9.9+ 1.1.9+ 1.2- 1.10- 1.2.1- 2-".split(" ")) {
			installedVersion(c.substring(0, c.length() - 1));
			assertEquals(c, c.endsWith("+"), new UpdateApp(app()).checkToUpdate());
			assertEquals(c, c.endsWith("+"), KeepAppInfo.getAppUpdateState(app()));
		}
	}

	@Test
	public void theUpdateServiceChecksWhenStarted() {
		// Starting the service with no screen open must still run the check and raise the offer.
		Robolectric.buildService(UpdateAppService.class).create().startCommand(0, 1);
		idle(0);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("最新版本：1.2"));
		assertTrue(KeepAppInfo.getAppUpdateState(app()));
	}

	@Test
	public void clearCacheRemovesTheFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The X_paper folder, including its nested files, is what the clear command removes.
		File dir = new File(Environment.getExternalStorageDirectory(), "X_paper");
		File page = new File(dir, "img/page1.png");
		assertTrue(page.getParentFile().mkdirs() && page.createNewFile());
		View s = settings();
		click(s.findViewById(R.id.setting_clearcache));
		assertEquals("清除缓存成功", toast());
		assertFalse(dir.exists());
		ShadowToast.reset();
		click(s.findViewById(R.id.setting_clearcache));
		// A second clear, with no folder left, shows no toast and leaves no dialog showing.
		assertNull(toast()); // nothing to clear, nothing shown
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
