/*
 * Tests the older main screen, whose radio buttons switch among five tab activities, and the
 * screens those tabs open. The config swaps in shadows that let the real TabHost and TabActivity
 * run, while EmbeddedActivities starts each tab's activity as a child of its group and keeps one
 * current. current() reads that child from any ActivityGroup, which is how the tests reach nested
 * tabs such as the issues grid inside its own tab screen. Helpers send touch sequences and back
 * keys, switch the network off and on, and read extras from the next started intent.
 */
package com.sylevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sylevia.android_xpaper.R;
import com.sylevia.calendar.DateWidget;
import com.sylevia.helper.NewsListImageAndText;
import com.sylevia.helper.QiCiListImage;
import com.sylevia.xpaper.AboutOursActivity;
import com.sylevia.xpaper.AcountBindingActivity;
import com.sylevia.xpaper.IdeaReturnActivity;
import com.sylevia.xpaper.MainActivity;
import com.sylevia.xpaper.MySaveActivity;
import com.sylevia.xpaper.NewsDetailsActivity;
import com.sylevia.xpaper.QiCiSecondActivity;
import com.sylevia.xpaper.QiCi_Tab_Main;
import com.sylevia.xpaper.SetThemeActivity;
import com.sylevia.xpaper.SouSuoSecondActivity;
import com.sylevia.xpaper.TabNewsMoreActivity;
import com.sylevia.xpaper.TabNewsQiCiActivity;
import com.sylevia.xpaper.TabNewsSouSuoActivity;
import com.sylevia.xpaper.TabNewsTopActivity;
import com.sylevia.xpaper.TabNewsZhuanTiActivity;
import com.sylevia.xpaper.UserActivity;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/** The older five-tab main screen and the screens of its tabs. */
@Config(shadows = { FiveTabsTest.RealTabHost.class, FiveTabsTest.RealTabSpec.class,
		FiveTabsTest.RealTabActivity.class, FiveTabsTest.EmbeddedActivities.class })
public class FiveTabsTest extends AppTest {

	// Robolectric's own TabHost and TabActivity shadows never start a tab's activity, and the real
	// LocalActivityManager needs a whole ActivityThread: these let the real TabHost and TabActivity
	// run, and start each tab's activity in its group as an embedded screen.
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {}

	// An empty shadow, so the real TabSpec code runs.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {}

	// Extends ShadowActivity only, so the real TabActivity code runs.
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {}

	// Stands in for LocalActivityManager. It builds each tab's activity with Robolectric and keeps
	// one current child, whose resume and pause follow the group's.
	@Implements(LocalActivityManager.class)
	public static class EmbeddedActivities {
		/**
		 * The manager being shadowed. Its mParent field supplies the group activity for each
		 * child.
		 */
		@RealObject
		LocalActivityManager real;
		/**
		 * Children keyed by tab id, so returning to a tab reuses the same activity and its state.
		 */
		private final Map<String, ActivityController<?>> children = new HashMap<String, ActivityController<?>>();
		private ActivityController<?> current;
		/**
		 * Whether the group is resumed. A child switched to while the group is paused is resumed
		 * later, by dispatchResume.
		 */
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<?> c = children.get(id);
			if (c == null) {
				c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent);
				// Sets the child's parent to the group, so calls the child makes through getParent
				// reach the tab screen.
				shadowOf(c.get()).setParent(ReflectionHelpers.<Activity> getField(real, "mParent"));
				// A new child is only created, started and post-created. Resuming waits until it
				// is current and the group is resumed.
				children.put(id, c.create().start().postCreate(null));
			}
			// On a tab switch, the old child is paused and the new one resumed, but only while the
			// group itself is resumed.
			if (c != current) {
				if (current != null && resumed)
					current.pause();
				current = c;
				if (resumed)
					c.resume();
			}
			// TabHost shows the returned window's decor view as the tab's content.
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			if (current != null)
				current.resume();
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			if (current != null)
				current.pause();
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// Stops and destroys every child ever started, current or not.
			for (ActivityController<?> c : children.values())
				c.stop().destroy();
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T current(Activity group) {
		// The unchecked cast lets callers assign the child to whatever activity type they expect.
		return (T) ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
	}

	/** MainActivity once its tabs are in (50 ms), on the tab of the given radio button. */
	static MainActivity mainAt(int radio) {
		// Sixty ms of looper time covers the 50 ms before the tabs are added, so the radio click
		// has a tab to switch to.
		MainActivity main = start(MainActivity.class, null);
		idle(60);
		click(main.findViewById(radio));
		return main;
	}

	static <T> T field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	// Keeps only article items, skipping rows such as headers and the load-more footer.
	static List<String> titles(ListView lv) {
		List<String> t = new ArrayList<String>();
		for (int k = 0; k < lv.getCount(); k++)
			if (lv.getItemAtPosition(k) instanceof NewsListImageAndText)
				t.add(((NewsListImageAndText) lv.getItemAtPosition(k)).getTitle());
		return t;
	}

	// Consumes the next started intent, fails unless it targets the given class, and returns one
	// string extra.
	static String extra(Activity from, Class<?> to, String name) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		return next.getStringExtra(name);
	}

	// ys[0] is ACTION_DOWN, the last y is ACTION_UP and any between are ACTION_MOVE, 10 ms apart.
	// For example, (10, 300, 270, 30, 30) drags upward from 300 to 30, while (10, 10, 40, 250,
	// 250) drags downward.
	static void touch(View v, float x, float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int k = 0; k < ys.length; k++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, k == 0 ? MotionEvent.ACTION_DOWN
					: k == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, ys[k], 0));
		idle(100);
	}

	static void back(Activity a) {
		// Both key down and key up are sent, so handlers on either event see the back key.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(10);
	}

	@Test
	public void radioButtonsSwitchTabsUpdateIsCheckedAndMenuExits() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		idle(60);
		assertTrue(current(main) instanceof TabNewsTopActivity);
		int[] radios = { R.id.radio_qici, R.id.radio_zhuanti, R.id.radio_sosou, R.id.radio_more, R.id.radio_top };
		Class<?>[] tabs = { QiCi_Tab_Main.class, TabNewsZhuanTiActivity.class, TabNewsSouSuoActivity.class,
				TabNewsMoreActivity.class, TabNewsTopActivity.class };
		// Each radio button must make its tab's activity current. The last button returns to the
		// first tab.
		for (int i = 0; i < radios.length; i++) {
			click(main.findViewById(radios[i]));
			assertEquals(tabs[i], current(main).getClass());
		}
		// After five seconds, the same update-check alert shown by the More tab's row 3 has
		// appeared.
		idle(5000);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.2"));

		// Options menu item 0 finishes the main screen.
		main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0); // exit
		assertTrue(main.isFinishing());
	}

	@Test
	public void issuesGridPagesWithIPullsAndRefreshes() throws Exception {
		QiCi_Tab_Main qm = current(mainAt(R.id.radio_qici));
		TabNewsQiCiActivity q = current(qm);
		final GridView g = (GridView) q.findViewById(R.id.gvqici);
		View pull = q.findViewById(R.id.main_pull_refresh_view);
		// The grid is filled from background work, so the test runs the looper until an adapter is
		// set.
		waitFor(() -> g.getAdapter() != null);
		assertEquals(2, g.getCount());
		assertEquals("第22期", ((QiCiListImage) g.getItemAtPosition(0)).getIssue());
		assertEquals("2024-05-20", ((TextView) g.getChildAt(0).findViewById(R.id.issue_time)).getText().toString());
		assertEquals("21", ((QiCiListImage) g.getItemAtPosition(1)).getReleaseId());
		NetworkInfo on = offline(q);
		// Offline, the pull up for i=2 fails. The next pull asks for i=2 again rather than i=3.
		touch(pull, 10, 300, 270, 30, 30); // i=2 fails, so it is asked for again
		online(q, on);
		touch(pull, 10, 300, 270, 30, 30); // pull up: i=2
		assertEquals(3, g.getCount());
		assertEquals("第20期", ((QiCiListImage) g.getItemAtPosition(2)).getIssue());
		touch(pull, 10, 300, 270, 30, 30); // i=3: "null", all loaded
		assertEquals(q.getString(R.string.data_loading_all), toast());
		assertEquals(3, g.getCount());
		// A pull down reloads the first page and resets paging, so the next pull up asks for i=2
		// again.
		touch(pull, 10, 10, 40, 250, 250); // pull down: page 1 again, so the next pull asks for i=2
		assertEquals(2, g.getCount());
		touch(pull, 10, 300, 270, 30, 30);
		assertEquals("第20期", ((QiCiListImage) g.getItemAtPosition(2)).getIssue());
		// The refresh button resets paging the same way, since the next pull up again brings the
		// count to three.
		click(qm.findViewById(R.id.btnRefrech)); // the refresh button, too
		touch(pull, 10, 300, 270, 30, 30);
		assertEquals(3, g.getCount());
		on = offline(q);
		// A failed pull down leaves the loaded issues in place.
		touch(pull, 10, 10, 40, 250, 250); // a pull down that fails keeps the grid working
		online(q, on);
		assertEquals(3, g.getCount());
		// Tapping the third issue passes its release id to the screen it opens.
		g.performItemClick(g.getChildAt(2), 2, 2);
		assertEquals("20", shadowOf(q).getNextStartedActivity().getStringExtra("release_id"));
	}

	// Returns the active network info so online() can restore the same object.
	static NetworkInfo offline(Activity a) {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		return on;
	}

	static void online(Activity a, NetworkInfo on) {
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on);
	}

	@Test
	public void issueOpensItsPageListsAndPagePictures() throws Exception {
		TabNewsQiCiActivity q = current(current(mainAt(R.id.radio_qici)));
		final GridView g = (GridView) q.findViewById(R.id.gvqici);
		waitFor(() -> g.getAdapter() != null);
		// Opening the first issue leads to a screen whose first child lists the issue's pages, one
		// tab per page.
		g.performItemClick(g.getChildAt(0), 0, 0);
		QiCiSecondActivity second = follow(q, QiCiSecondActivity.class);
		idle(300);
		Activity list = current(second);
		assertEquals("第22期", text(list, R.id.txtRelease_Name));
		LinearLayout tabs = (LinearLayout) list.findViewById(R.id.ll_main);
		assertEquals(4, tabs.getChildCount());
		assertEquals("第4版", ((TextView) tabs.getChildAt(3)).getText().toString());
		// Each page tab has its own ListView in the child's listviews field, filled when that tab
		// is shown.
		List<ListView> lists = field(list, "listviews");
		assertEquals(3, titles(lists.get(0)).size());
		// Position 1 is the first article after the header, doc 2202.
		lists.get(0).performItemClick(null, 1, 0);
		assertEquals("2202", extra(list, NewsDetailsActivity.class, "doc_id"));
		click(tabs.getChildAt(1));
		idle(300);
		assertEquals("老旧小区加装电梯进入快车道", titles(lists.get(1)).get(0));
		// a quick swipe across two pages: each shows its own articles
		ViewPager pages = (ViewPager) list.findViewById(R.id.pager);
		// Two quick page changes must still fill each of the two lists with its own articles.
		pages.setCurrentItem(2);
		pages.setCurrentItem(3);
		idle(300);
		assertEquals("市民运动会报名通道开启", titles(lists.get(2)).get(0));
		assertEquals("散文：槐花又开", titles(lists.get(3)).get(0));

		click(second.findViewById(R.id.radio_pic));
		Activity pic = current(second);
		idle(60);
		assertEquals(4, ((ViewPager) pic.findViewById(R.id.viewpager)).getAdapter().getCount());
		// The picture tab's pages are views held in the child's listView field.
		View page = ((List<View>) field(pic, "listView")).get(0);
		final ImageView iv = (ImageView) page.findViewById(R.id.iv);
		waitFor(() -> iv.getDrawable() != null);
		idle(50);
		// the hot area of article 2201 holds the point at half the width, a fifth of the height
		float[] p = { iv.getDrawable().getBounds().width() * 0.5f, iv.getDrawable().getBounds().height() * 0.2f };
		iv.getImageMatrix().mapPoints(p);
		touch(iv, p[0] + iv.getPaddingLeft(), p[1] + iv.getPaddingTop(), p[1] + iv.getPaddingTop());
		assertEquals("2201", extra(pic, NewsDetailsActivity.class, "doc_id"));
	}

	@Test
	public void dateTabSearchesThePickedDay() {
		QiCi_Tab_Main qm = current(mainAt(R.id.radio_qici));
		click(qm.findViewById(R.id.qici_search));
		DateWidget dw = current(qm);
		View cal = dw.findViewById(R.id.dateWidgetCalendar);
		Calendar day = Calendar.getInstance();
		day.set(Calendar.DATE, 1);
		// The month is drawn as seven columns by seven rows, with the first row above the day
		// cells. DAY_OF_WEEK is 1 for Sunday, so if the 1st falls on a Wednesday (4), the 20th is
		// cell 3 + 19 = 22. That gives column 22 % 7 = 1, x = 1.5 * width / 7, and row 22 / 7 = 3,
		// y = 4.5 * height / 7.
		int cell = day.get(Calendar.DAY_OF_WEEK) - 1 + 19; // the 20th of the month shown
		float y = (cell / 7 + 1.5f) * cal.getHeight() / 7;
		touch(cal, (cell % 7 + 0.5f) * cal.getWidth() / 7, y, y);
		assertEquals(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-20",
				extra(dw, SouSuoSecondActivity.class, "time"));
	}

	@Test
	public void subjectsHaveATabEachAndLoadMoreWithI() {
		TabNewsZhuanTiActivity z = current(mainAt(R.id.radio_zhuanti));
		LinearLayout tabs = (LinearLayout) z.findViewById(R.id.ll_main);
		assertEquals(3, tabs.getChildCount());
		assertEquals("文化生活", ((TextView) tabs.getChildAt(2)).getText().toString());
		List<ListView> lists = field(z, "listviews");
		ListView lv = lists.get(0);
		// The first subject list hides its rlTitle bar.
		assertEquals(View.GONE, ((View) lv.getParent().getParent()).findViewById(R.id.rlTitle).getVisibility());
		assertEquals(3, titles(lv).size());
		click(tabs.getChildAt(1));
		idle(400);
		// Each newly visited subject tab loads from its first page: i=1.
		click(tabs.getChildAt(2)); // a new tab starts again at i=1
		idle(400);
		assertEquals("城市图书馆新馆试运行", titles(lists.get(2)).get(0));
		assertEquals(3, titles(lists.get(2)).size());

		click(tabs.getChildAt(0)); // back on a visited tab, load more pages its own subject
		idle(400);
		NetworkInfo on = offline(z);
		// The failed load-more request is made again by the next click, so two further articles
		// arrive, five in all.
		click(lv.findViewById(R.id.loadMoreButton)); // a page that fails is asked for again
		idle(20);
		online(z, on);
		click(lv.findViewById(R.id.loadMoreButton));
		idle(20);
		assertEquals(5, titles(lv).size());
		click(lv.findViewById(R.id.loadMoreButton));
		idle(20);
		assertEquals("数据已经加载全部", toast());
		assertEquals("社区食堂让老人吃上热乎饭", titles(lv).get(4));
		// The header rows come before the articles, so the fifth article sits at the header count
		// plus 4.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 4, 0);
		assertEquals("2205", extra(z, NewsDetailsActivity.class, "doc_id"));
		// Loading more on the first tab leaves the third tab's list unchanged.
		assertEquals(3, titles(lists.get(2)).size());
	}

	@Test
	public void subjectsTabWithoutTheSubjectListStaysOpen() {
		// Throwing from the default CookieHandler's get fails the request it was asked about, here
		// only the subject-list query.
		CookieHandler.setDefault(new CookieHandler() { // the server refuses the subject list
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
				if ("action=ios_subjectIndex".equals(uri.getQuery()))
					throw new IOException("refused");
				return Collections.emptyMap();
			}

			public void put(URI uri, Map<String, List<String>> headers) {
			}
		});
		try {
			MainActivity main = mainAt(R.id.radio_zhuanti);
			idle(100);
			assertEquals(main.getString(R.string.check_network_connection), toast());
			assertEquals(0, ((LinearLayout) current(main).findViewById(R.id.ll_main)).getChildCount());
		} finally {
			// Cleared in finally so later tests reach the server normally.
			CookieHandler.setDefault(null);
		}
	}

	@Test
	public void backOnIssuesOrSubjectsAsksAndYesClosesEverything() {
		MainActivity main = mainAt(R.id.radio_zhuanti);
		Activity z = current(main);
		// Back on a tab's screen opens a confirm dialog instead of finishing. The negative button
		// keeps everything open, and the positive one finishes the main screen and the tab's
		// activity.
		back(z);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("确定要退出吗？", shadowOf(d).getMessage().toString());
		assertFalse(z.isFinishing());
		click(d.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(main.isFinishing());

		click(main.findViewById(R.id.radio_qici));
		Activity q = current(current(main));
		back(q);
		assertFalse(q.isFinishing());
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(main.isFinishing());
		assertTrue(q.isFinishing());
	}

	@Test
	public void moreRowsOpenTheirScreens() throws Exception {
		TabNewsMoreActivity more = current(mainAt(R.id.radio_more));
		ListView rows = (ListView) more.findViewById(R.id.listView_more);
		rows.performItemClick(null, 0, 0);
		assertEquals(more.getString(R.string.nomyfavoritenews), toast());
		assertEquals(null, shadowOf(more).getNextStartedActivity());
		// Index i is the row number. The null entries are rows checked separately: 0, the
		// collection; 3, the update check; and 4, clearing the cache.
		Class<?>[] screens = { null, UserActivity.class, AcountBindingActivity.class, null, null,
				IdeaReturnActivity.class, AboutOursActivity.class, SetThemeActivity.class };
		for (int i = 0; i < screens.length; i++)
			if (screens[i] != null) {
				rows.performItemClick(null, i, i);
				// Only the target class is checked here; the flag value itself is not compared.
				extra(more, screens[i], "flag");
			}
		rows.performItemClick(null, 3, 3); // update check
		idle(10);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.2"));

		// With storage mounted, the row 4 tap must delete the whole X_paper folder, including its
		// page subfolder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cache = new File(Environment.getExternalStorageDirectory(), "X_paper");
		new File(cache, "page").mkdirs();
		rows.performItemClick(null, 4, 4);
		idle(10);
		assertFalse(cache.exists());
		assertEquals("清除缓存成功", toast());
	}

	@Test
	public void articleCollectedFromASubjectIsListedInMySave() throws Exception {
		TabNewsZhuanTiActivity z = current(mainAt(R.id.radio_zhuanti));
		ListView lv = ((List<ListView>) field(z, "listviews")).get(0);
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		NewsDetailsActivity article = follow(z, NewsDetailsActivity.class);
		final WebView web = (WebView) article.findViewById(R.id.webview);
		idle(100);
		// The collect tap is made only after the page URL has loaded.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		click(article.findViewById(R.id.detail_collect));

		// the More tab's first row now opens the collection
		TabNewsMoreActivity more = current(mainAt(R.id.radio_more));
		((ListView) more.findViewById(R.id.listView_more)).performItemClick(null, 0, 0);
		MySaveActivity save = follow(more, MySaveActivity.class);
		ListView saved = (ListView) save.findViewById(R.id.lvSave);
		// The one article collected from the subject tab is the only saved row.
		assertEquals(1, saved.getCount());
		saved.performItemClick(null, 0, 0);
		assertEquals("2201", extra(save, NewsDetailsActivity.class, "doc_id"));
		click(save.findViewById(R.id.btnReturn));
		assertTrue(save.isFinishing());
	}

	@Test
	public void themeColourPickedOrDefaultClosesTheScreen() {
		SetThemeActivity theme = start(SetThemeActivity.class, null);
		click(theme.findViewById(R.id.setThemeColor));
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// The colour wheel is the first child of the dialog's content view.
		View wheel = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		// it starts from the background colour
		assertEquals(theme.getResources().getColor(R.color.bg), ((Paint) field(wheel, "mCenterPaint")).getColor());
		// A touch at the wheel's centre picks a colour, which closes the dialog and finishes the
		// screen.
		touch(wheel, wheel.getWidth() / 2, wheel.getHeight() / 2, wheel.getHeight() / 2);
		assertFalse(picker.isShowing());
		assertTrue(theme.isFinishing());

		theme = start(SetThemeActivity.class, null);
		// Returning to the default colour also finishes the screen.
		click(theme.findViewById(R.id.returnDefault));
		assertTrue(theme.isFinishing());
	}
}
