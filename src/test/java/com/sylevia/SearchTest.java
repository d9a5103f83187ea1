/*
 * Exercises search from two entry points: the main screen's search fragment and the tab activity
 * started on its own. The helpers type into editText, press btnsearch, follow to the result
 * activity and read its ListView. The list's adapter wraps a header row and a footer row around
 * the results, so result i sits at list position i + 1. Date searches go through either the
 * calendar activity or the wheel dialog, both driven with synthetic touch events built by touch.
 */
package com.sylevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.NewsListImageAndText;
import com.sylevia.slidenmenu.MainSlidenMenuActivity;
import com.sylevia.user.KeepLoginSuccessUserMsg;
import com.sylevia.user.User;
import com.sylevia.wheelview.CalendarDialog;
import com.sylevia.wheelview.CalendarView;
import com.sylevia.wheelview.WheelView;
import com.sylevia.xpaper.LoginActivity;
import com.sylevia.xpaper.NewsDetailsActivity;
import com.sylevia.xpaper.SouSuoSecondActivity;
import com.sylevia.xpaper.TabNewsSouSuoActivity;
import com.sylevia.xpaper.UserActivity;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

	/** From the launcher to the main screen, switched to search by the navigation's button. */
	private static MainSlidenMenuActivity searchFragment() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		idle(600);
		MainSlidenMenuActivity main = follow(login, MainSlidenMenuActivity.class);
		click(main.findViewById(R.id.search));
		main.getSupportFragmentManager().executePendingTransactions();
		// the screen is built once a process (FragmentControlCenter) and brings back what an
		// earlier test left in it
		type(main, "");
		// Title mode is clicked explicitly for the same reason as the cleared field: the reused
		// screen may still have another mode checked.
		click(main.findViewById(R.id.rbnTitle));
		return main;
	}

	/** The five-tab screen's search tab, started on its own. */
	private static TabNewsSouSuoActivity searchTab() {
		return start(TabNewsSouSuoActivity.class, null);
	}

	private static void type(Activity a, String s) {
		((EditText) a.findViewById(R.id.editText)).setText(s);
	}

	/** Presses search and opens the result screen once its first page is in. */
	private static SouSuoSecondActivity search(Activity a) throws Exception {
		click(a.findViewById(R.id.btnsearch));
		SouSuoSecondActivity result = follow(a, SouSuoSecondActivity.class);
		idle(600);
		return result;
	}

	private static ListView list(SouSuoSecondActivity result) {
		return (ListView) result.findViewById(R.id.lvSouSuo);
	}

	/** The shown results (the list's header and footer rows left out). */
	private static int rows(SouSuoSecondActivity result) {
		ListAdapter a = list(result).getAdapter();
		// getCount includes the header and footer, hence the minus 2. For example, 7 adapter items
		// are 5 results. A null adapter counts as zero rows.
		return a == null ? 0 : a.getCount() - 2;
	}

	private static NewsListImageAndText row(SouSuoSecondActivity result, int i) {
		// Position 0 is the header, so result i is list item i + 1.
		return (NewsListImageAndText) list(result).getItemAtPosition(i + 1);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The down time and event time share the current uptime, and metaState is 0. The event is
		// recycled after dispatch because obtain takes it from a pool.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void titleSearchPagesAndOpensArticle() throws Exception {
		MainSlidenMenuActivity main = searchFragment();
		type(main, "市");
		final SouSuoSecondActivity result = search(main);
		ListView list = list(result);
		// The first page shows five matches, and later counts build on that.
		assertEquals(5, rows(result));
		assertEquals("市政府发布优化营商环境十条措施", row(result, 0).getTitle());
		// a row shows title, time and, where the article has one, its picture
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("市政府发布优化营商环境十条措施", ((TextView) first.findViewById(R.id.newsListTitle)).getText().toString());
		assertEquals("2024-05-20 07:40", ((TextView) first.findViewById(R.id.newsListTime)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.newsListPic).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.newsListPic).getVisibility());

		// a page that fails is asked for again
		NetworkInfo on = FiveTabsTest.offline(result);
		// The last adapter position is the footer. Clicking it while offline must raise the
		// connection toast instead of adding rows, and online then restores the saved network
		// info.
		click(list.getAdapter().getView(list.getCount() - 1, null, list));
		waitFor(() -> result.getString(R.string.check_network_connection).equals(toast()));
		FiveTabsTest.online(result, on);
		// This is cleared so that the later toast() != null wait only sees a toast raised by the
		// footer click.
		ShadowToast.reset();

		// pulling the list down past its header fetches the next page too
		touch(list, MotionEvent.ACTION_DOWN, 50, 10);
		for (int y = 20; y <= 400; y += 20)
			touch(list, MotionEvent.ACTION_MOVE, 50, y);
		touch(list, MotionEvent.ACTION_UP, 50, 400);
		waitFor(() -> rows(result) > 5);
		// The next page adds four results, giving 9, and every row must still contain the keyword.
		assertEquals(9, rows(result));
		for (int i = 0; i < 9; i++)
			assertTrue(row(result, i).getTitle().contains("市"));

		// the footer loads more; the server's "0" ends the list
		click(list.getAdapter().getView(list.getCount() - 1, null, list));
		waitFor(() -> toast() != null);
		assertEquals(9, rows(result));
		assertEquals(result.getString(R.string.data_loading_all), toast());

		// Position 6 is the sixth result (row index 5) because the header sits at 0, so the opened
		// article must carry that row's id as doc_id.
		list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
		NewsDetailsActivity details = follow(result, NewsDetailsActivity.class);
		assertEquals(row(result, 5).getId(), details.getIntent().getStringExtra("doc_id"));
	}

	@Test
	public void bodySearchFindsWordsOnlyInTheText() throws Exception {
		MainSlidenMenuActivity main = searchFragment();
		click(main.findViewById(R.id.rbnContext));
		type(main, "沙池");
		SouSuoSecondActivity result = search(main);
		// Content mode finds the single article whose text, not whose title, holds the word.
		assertEquals(1, rows(result));
		assertEquals("城市公园新增儿童游乐区", row(result, 0).getTitle());
	}

	@Test
	public void searchWithoutMatchesSaysAllIsLoaded() throws Exception {
		TabNewsSouSuoActivity tab = searchTab();
		type(tab, "没有这样的标题");
		SouSuoSecondActivity result = search(tab);
		// Zero results still raise the all-loaded toast as soon as the first page answers.
		assertEquals(0, rows(result));
		assertEquals(result.getString(R.string.data_loading_all), toast());

		// a pull on the empty list, then its footer, ask again and keep the list empty
		ListView list = list(result);
		ShadowToast.reset();
		touch(list, MotionEvent.ACTION_DOWN, 50, 10);
		for (int y = 20; y <= 400; y += 20)
			touch(list, MotionEvent.ACTION_MOVE, 50, y);
		touch(list, MotionEvent.ACTION_UP, 50, 400);
		waitFor(() -> toast() != null);
		assertEquals(result.getString(R.string.data_loading_all), toast());
		ShadowToast.reset();
		click(list.getAdapter().getView(list.getCount() - 1, null, list));
		waitFor(() -> toast() != null);
		assertEquals(0, rows(result));
	}

	/** Clicks the year and month arrows to show the given month (1-12) from today's. */
	private static void showMonth(CalendarDialog cal, int year, int month) {
		Calendar now = Calendar.getInstance();
		// back counts months from today's month to the target, using year * 12 + month, with
		// Calendar.MONTH shifted to 1-12. For example, 13 months back gives one year click and
		// then one month click. A target later than today makes back negative, so neither loop
		// runs.
		int back = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1 - (year * 12 + month);
		for (int i = 0; i < back / 12; i++)
			click(cal.findViewById(R.id.calendaryearLeft));
		for (int i = 0; i < back % 12; i++)
			click(cal.findViewById(R.id.calendarmonthLeft));
	}

	@Test
	public void dateTappedInCalendarIsSearched() throws Exception {
		MainSlidenMenuActivity main = searchFragment();
		click(main.findViewById(R.id.rbntime));
		Intent asked = shadowOf(main).getNextStartedActivity();
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnPause(main);
		// main is paused first, as it would be while covered, and then the calendar is started
		// with the intent main asked for.
		CalendarDialog cal = start(CalendarDialog.class, asked);
		showMonth(cal, 2024, 5);
		// The header shows the year, two spaces, then the month without zero padding.
		assertEquals("2024  5", text(cal, R.id.calendarCenter));
		// 1 May 2024 is a Wednesday, so the 20th is in the fourth week's Monday cell
		CalendarView days = (CalendarView) cal.findViewById(R.id.calendar);
		// The grid is treated as seven equal columns and seven equal rows. Centres lie at (index +
		// 0.5) times the cell size, so 1.5w, 4.5h is column 1, row 4, counting from 0.
		float w = days.getWidth() / 7f, h = days.getHeight() / 7f;
		touch(days, MotionEvent.ACTION_DOWN, 1.5f * w, 4.5f * h);
		touch(days, MotionEvent.ACTION_UP, 1.5f * w, 4.5f * h);
		idle(10);
		// The selected-date text uses an unpadded month and day, the same form later handed back
		// to main.
		assertEquals("2024-5-20", text(cal, R.id.calendarslecttext));
		click(cal.findViewById(R.id.calendarbtnOk));
		assertTrue(cal.isFinishing());

		// The calendar's result is delivered to main by hand, and main is then resumed, so the
		// returned date reaches the search field.
		shadowOf(main).receiveResult(asked, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnResume(main);
		idle(10);
		assertEquals("2024-5-20", text(main, R.id.editText));
		SouSuoSecondActivity result = search(main);
		// The date travels as the time extra, and each result's time starts with the zero-padded
		// form of the same day.
		assertEquals("2024-5-20", result.getIntent().getStringExtra("time"));
		assertEquals(5, rows(result));
		for (int i = 0; i < 5; i++)
			assertTrue(row(result, i).getTime().startsWith("2024-05-20"));
	}

	/** Drags the wheel, a few pixels at a time, until it shows the given value. */
	private static void dragTo(WheelView wheel, int value) {
		if (Integer.parseInt(shown(wheel)) == value)
			return; // a tap without a drag would pick the row under it
		touch(wheel, MotionEvent.ACTION_DOWN, 10, 500);
		int y = 500;
		// Each step moves 4 pixels: down while the shown value is above the target, up otherwise.
		// The loop ends at the value or after 5000 moves, so a value the wheel never reaches
		// cannot keep the drag going.
		for (int n = 0; n < 5000 && Integer.parseInt(shown(wheel)) != value; n++) {
			y += Integer.parseInt(shown(wheel)) > value ? 4 : -4;
			touch(wheel, MotionEvent.ACTION_MOVE, 10, y);
		}
		touch(wheel, MotionEvent.ACTION_UP, 10, y);
	}

	private static String shown(WheelView wheel) {
		// The label at the current index is returned, and dragTo parses it as an int, so the
		// wheels' labels must be plain numbers.
		return wheel.getAdapter().getItem(wheel.getCurrentItem());
	}

	@Test
	public void datePickedOnWheelsIsSearchedFromTheTabScreen() throws Exception {
		TabNewsSouSuoActivity tab = searchTab();
		click(tab.findViewById(R.id.rbntime));
		// On the tab screen the time button opens a dialog instead of an activity, taken here as
		// the latest dialog shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dragTo((WheelView) dialog.findViewById(R.id.year), 2024);
		dragTo((WheelView) dialog.findViewById(R.id.month), 5);
		dragTo((WheelView) dialog.findViewById(R.id.day), 13);
		click(dialog.findViewById(R.id.btnOk));
		// The picked date is written into the field unpadded, as year-month-day.
		assertEquals("2024-5-13", text(tab, R.id.editText));
		SouSuoSecondActivity result = search(tab);
		assertEquals("2024-5-13", result.getIntent().getStringExtra("time"));
		assertEquals(5, rows(result));
		assertEquals("跨江大桥主塔顺利封顶", row(result, 0).getTitle());
	}

	@Test
	public void checkedModeChoosesTheOneExtraSent() throws Exception {
		MainSlidenMenuActivity main = searchFragment();
		TabNewsSouSuoActivity tab = searchTab();
		// Modes and extra keys are paired by index. Each search must send exactly one extra, the
		// key of the mode last clicked.
		int[] modes = { R.id.rbnContext, R.id.rbnTitle, R.id.rbntime };
		String[] keys = { "context", "title", "time" };
		for (Activity a : new Activity[] { main, tab }) {
			for (int i = 0; i < 3; i++) {
				click(a.findViewById(modes[i]));
				// the time button opens the calendar (or the wheels): leave it unused
				if (modes[i] == R.id.rbntime && a == main)
					shadowOf(a).getNextStartedActivity();
				else if (modes[i] == R.id.rbntime)
					click(ShadowDialog.getLatestDialog().findViewById(R.id.btnCancle));
				// The field is set after the mode step, so every search sends the same text.
				type(a, "2024");
				click(a.findViewById(R.id.btnsearch));
				Intent sent = shadowOf(a).getNextStartedActivity();
				assertEquals(Collections.singleton(keys[i]), sent.getExtras().keySet());
			}
		}
	}

	@Test
	public void emptyFieldGetsRedPromptInsteadOfSearch() throws Exception {
		MainSlidenMenuActivity main = searchFragment();
		TabNewsSouSuoActivity tab = searchTab();
		for (Activity a : new Activity[] { main, tab }) {
			EditText field = (EditText) a.findViewById(R.id.editText);
			for (int i = 0; i < 2; i++) { // pressed again, the prompt is not searched for
				click(a.findViewById(R.id.btnsearch));
				// A null next intent shows that no result screen was started. The field stays
				// empty, and the hint turns red.
				assertNull(shadowOf(a).getNextStartedActivity());
				assertEquals("", field.getText().toString());
				assertEquals("请输入搜索条件", field.getHint().toString());
				assertEquals(Color.RED, field.getCurrentHintTextColor());
			}
		}
	}

	@Test
	public void calendarStepsMonthsAndYearsAcrossYearEnds() {
		CalendarDialog cal = start(CalendarDialog.class, null);
		showMonth(cal, 2023, 11);
		// Starting from month 11 of 2023, two forward steps cross into January 2024 and one back
		// step returns to December 2023. The year arrows change only the year, by one each.
		click(cal.findViewById(R.id.calendarmonthRight));
		click(cal.findViewById(R.id.calendarmonthRight));
		assertEquals("2024  1", text(cal, R.id.calendarCenter));
		click(cal.findViewById(R.id.calendarmonthLeft));
		assertEquals("2023  12", text(cal, R.id.calendarCenter));
		click(cal.findViewById(R.id.calendaryearRight));
		assertEquals("2024  12", text(cal, R.id.calendarCenter));
		click(cal.findViewById(R.id.calendaryearLeft));
		click(cal.findViewById(R.id.calendaryearLeft));
		assertEquals("2022  12", text(cal, R.id.calendarCenter));

		// no day tapped: OK hands back today
		click(cal.findViewById(R.id.calendarbtnOk));
		Calendar now = Calendar.getInstance();
		// The datestr extra is today's year, 1-based month and day of month, all unpadded.
		assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE),
				shadowOf(cal).getResultIntent().getStringExtra("datestr"));
	}

	@Test
	public void dayWheelFollowsMonthAndLeapYears() {
		TabNewsSouSuoActivity tab = searchTab();
		click(tab.findViewById(R.id.rbntime));
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) dialog.findViewById(R.id.year);
		WheelView month = (WheelView) dialog.findViewById(R.id.month);
		WheelView day = (WheelView) dialog.findViewById(R.id.day);
		dragTo(year, 2024);
		dragTo(month, 1);
		dragTo(day, 31);
		// The day wheel's count follows the month: 31 for January, 29 for February 2024, 28 for
		// February 2023 and 30 for April. 2000 is a leap year and 2100 is not, per the Gregorian
		// century rule.
		assertEquals(31, day.getAdapter().getItemsCount());
		dragTo(month, 2);
		assertEquals(29, day.getAdapter().getItemsCount());
		// Shortening the month from 31 days moves the chosen day 31 down to the new last day, 29.
		assertEquals("29", shown(day));
		dragTo(year, 2023);
		assertEquals(28, day.getAdapter().getItemsCount());
		dragTo(month, 4);
		assertEquals(30, day.getAdapter().getItemsCount());
		dragTo(year, 2000);
		dragTo(month, 2);
		assertEquals(29, day.getAdapter().getItemsCount());
		dragTo(year, 2100);
		assertEquals(28, day.getAdapter().getItemsCount());
		click(dialog.findViewById(R.id.btnOk));
		// Day 28 survives the switch to 2100, so the field reads 2100-2-28.
		assertEquals("2100-2-28", text(tab, R.id.editText));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void userIconOffersLoginWhenLoggedOutAndTheNameWhenIn() throws Exception {
		MainSlidenMenuActivity main = searchFragment();
		TabNewsSouSuoActivity tab = searchTab();
		for (Activity a : new Activity[] { main, tab }) {
			// the user icon of the search screen's own title bar
			click(a.findViewById(R.id.sousuo_Title).findViewById(R.id.userImg));
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(pop.isShowing());
			// 180 by 160 dp at 1.5 pixels a dp
			assertEquals(270, pop.getWidth());
			assertEquals(240, pop.getHeight());
			click(pop.getContentView().findViewById(R.id.login));
			UserActivity user = follow(a, UserActivity.class);
			assertEquals("login", user.getIntent().getStringExtra("flag"));
		}
		User in = new User();
		in.setUserName("reader1");
		in.setUserNick("r");
		in.setUserPass("secret1");
		// Storing a user through keepMsgPushLog makes the next popup show that user's name in
		// login_userName.
		KeepLoginSuccessUserMsg.keepMsgPushLog(tab, in);
		click(tab.findViewById(R.id.sousuo_Title).findViewById(R.id.userImg));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("reader1", ((TextView) pop.getContentView().findViewById(R.id.login_userName)).getText().toString());
	}
}
