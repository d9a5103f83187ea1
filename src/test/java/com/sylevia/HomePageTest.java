/*
 * Exercises the home screen reached from LoginActivity: the paper page with tappable article
 * areas, the three-tab pager, the article lists with load more and pull to refresh, the picture
 * carousel and the sliding menu of issues, plus two direct checks of ImageDownloaderAdapter's
 * paired rows. launch sets the main field that the screen helpers read, so every test except the
 * two adapter ones calls it first. Touches go in as real MotionEvent sequences through drag, and
 * frames draws the window while time passes so pagers and lists finish scrolling. opened then
 * reports which article, if any, the last action started.
 */
package com.sylevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylevia.android.imagedownloader.ImageDownloaderAdapter;
import com.sylevia.android_xpaper.R;
import com.sylevia.bean.News;
import com.sylevia.helper.MyImageView;
import com.sylevia.helper.PullToRefreshView;
import com.sylevia.imageswither.GuideGallery;
import com.sylevia.slidenmenu.MainSlidenMenuActivity;
import com.sylevia.xpaper.LoginActivity;
import com.sylevia.xpaper.NewsDetailsActivity;
import com.sylevia.xpaper.SelectEditionActivity;
import com.sylevia.xpaper.xlistview.XListView;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/** The home page's three tabs and the sliding menu of old issues, from the launcher. */
public class HomePageTest extends AppTest {

	/**
	 * Set by launch; tab, tabs, assertTab, list, toEnd, loadMore and tapPage all read it.
	 */
	private MainSlidenMenuActivity main;

	private void launch() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		// The idle time lets the login screen start the main screen, which follow then picks up.
		idle(600);
		main = follow(login, MainSlidenMenuActivity.class);
		idle(100);
		tab(R.id.original_paper); // the home page keeps the tab it was left on
		// The page picture exists and has a drawable only once the first page has loaded, and
		// tapPage needs that drawable's bounds.
		waitFor(() -> main.findViewById(R.id.iv) != null
				&& ((MyImageView) main.findViewById(R.id.iv)).getDrawable() != null);
		idle(100);
	}

	private static void send(Activity a, int action, long down, long t, float x, float y) {
		// All events of one gesture share the down time; each event is dispatched through the
		// activity as a touch would be and then recycled back to the pool.
		MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger down at (fx, fy) of the view's size, moved in steps to (tx, ty), lifted. */
	private static void drag(Activity a, View v, float fx, float fy, float tx, float ty) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// fx and fy are fractions of the view's size, so (0.5, 0.5) on a 200 by 100 view placed at
		// (10, 20) gives the point (110, 70).
		float x0 = at[0] + fx * v.getWidth(), y0 = at[1] + fy * v.getHeight();
		float x1 = at[0] + tx * v.getWidth(), y1 = at[1] + ty * v.getHeight();
		long t = SystemClock.uptimeMillis();
		send(a, MotionEvent.ACTION_DOWN, t, t, x0, y0);
		// Ten moves 10 ms apart: from x0 = 0 to x1 = 100, move i lands at 10·i, and the up at t +
		// 110 comes 10 ms after the last move.
		for (int i = 1; i <= 10; i++)
			send(a, MotionEvent.ACTION_MOVE, t, t + 10 * i, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		send(a, MotionEvent.ACTION_UP, t, t + 110, x1, y1);
		// Without drawn frames a fling or page change would not have settled when the caller
		// looks.
		frames(a, 400);
	}

	/** Lets time pass frame by frame, drawing the window as a screen would (pagers scroll in draw). */
	private static void frames(Activity a, int ms) {
		View decor = a.getWindow().getDecorView();
		// The bitmap only gives draw a target the size of the window; nothing reads it back.
		Canvas c = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// Steps of 16 ms, about one frame at 60 Hz, so frames(a, 400) runs 25 steps.
		for (int t = 0; t < ms; t += 16) {
			idle(16);
			decor.draw(c);
		}
	}

	private static void tap(Activity a, View v) {
		// A drag that never moves, so down and up both land on the centre of v.
		drag(a, v, 0.5f, 0.5f, 0.5f, 0.5f);
	}

	/** Taps the page picture at (fx, fy) of the picture as drawn. */
	private void tapPage(float fx, float fy) {
		MyImageView iv = (MyImageView) main.findViewById(R.id.iv);
		// Mapping the drawable's bounds through the image matrix gives where the scaled picture is
		// drawn inside the view; fx and fy are taken on that rectangle and turned back into
		// fractions of the view for drag.
		RectF r = new RectF(iv.getDrawable().getBounds());
		iv.getImageMatrix().mapRect(r);
		drag(main, iv, (r.left + fx * r.width()) / iv.getWidth(), (r.top + fy * r.height()) / iv.getHeight(),
				(r.left + fx * r.width()) / iv.getWidth(), (r.top + fy * r.height()) / iv.getHeight());
	}

	/** The doc_id of the article the screen opened, or null. */
	private static String opened(Activity a) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
		// what started since the one before.
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next == null)
			return null;
		assertEquals(NewsDetailsActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("doc_id");
	}

	/** Taps a tab and lets the pages settle. */
	private void tab(int id) {
		click(main.findViewById(id));
		frames(main, 500);
	}

	private ViewPager tabs() {
		// Searched from the root view, so the pager is found wherever it sits relative to the tab
		// buttons.
		return (ViewPager) main.findViewById(R.id.original_paper).getRootView().findViewById(R.id.viewpager);
	}

	private void assertTab(int index) {
		assertEquals(index, tabs().getCurrentItem());
		// The ids are in pager order, 0 to 2; only the tab at index may have the active
		// background.
		int[] ids = { R.id.original_paper, R.id.issue_dri, R.id.issue_selected };
		for (int i = 0; i < ids.length; i++)
			assertEquals(i == index ? R.drawable.tab_active : R.drawable.tab,
					shadowOf(main.findViewById(ids[i]).getBackground()).getCreatedFromResId());
	}

	private XListView list(int inTab) {
		View tab = main.findViewById(inTab);
		// Walks up from a view inside one tab to that tab's page, the pager's direct child, so the
		// list found is the one on the same page as inTab.
		while (tab.getParent() != tabs())
			tab = (View) tab.getParent();
		return (XListView) tab.findViewById(R.id.lvSave);
	}

	private static ListAdapter rows(XListView l) {
		// The list wraps its adapter with header and footer rows; the wrapped adapter gives counts
		// and row kinds without them.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	/** Scrolls the list to its end. */
	private void toEnd(XListView l) {
		// At most five upward swipes, stopping as soon as the last position is visible.
		for (int i = 0; i < 5 && l.getLastVisiblePosition() < l.getCount() - 1; i++)
			drag(main, l, 0.5f, 0.9f, 0.5f, 0.1f);
	}

	/** Scrolls the list to its end and taps the footer. */
	private void loadMore(XListView l) {
		toEnd(l);
		// Once the end is shown, the last child on screen is taken to be the footer.
		tap(main, l.getChildAt(l.getChildCount() - 1));
	}

	private static String title(AdapterView<?> grid, int i) {
		return ((TextView) grid.getChildAt(i).findViewById(R.id.issue)).getText().toString();
	}

	@Test
	public void paperPageHotAreaOpensItsArticle() throws Exception {
		launch();
		// The page view is two levels above the picture; its progress bar is gone once the page
		// has loaded.
		View page = (View) main.findViewById(R.id.iv).getParent().getParent();
		assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
		assertEquals("1版", text(main, R.id.banbenqici_text));
		tapPage(0.5f, 0.02f); // page margin
		assertNull(opened(main));
		tapPage(0.5f, 0.37f); // between two articles
		assertNull(opened(main));
		// Fractions are of the drawn picture's height: 0.2 and 0.5 fall in the first and second
		// hot areas, which open 2201 and 2202.
		tapPage(0.5f, 0.2f);
		assertEquals("2201", opened(main));
		tapPage(0.5f, 0.5f);
		assertEquals("2202", opened(main));
	}

	@Test
	public void pickedEditionShowsThatPage() throws Exception {
		launch();
		click(main.findViewById(R.id.select_edition));
		SelectEditionActivity pick = follow(main, SelectEditionActivity.class);
		idle(100);
		GridView grid = (GridView) pick.findViewById(R.id.gridview);
		assertEquals(4, grid.getCount());
		assertEquals("第03版", ((TextView) grid.getChildAt(2)).getText().toString());
		assertEquals("副刊", ((TextView) grid.getChildAt(3)).getText().toString()); // a short name
		tap(pick, grid.getChildAt(2));
		assertTrue(pick.isFinishing());
		// receiveResult passes the edition screen's result code and intent to the main screen as
		// onActivityResult would receive them.
		shadowOf(main).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(),
				shadowOf(pick).getResultIntent());
		idle(100);
		waitFor(() -> ((MyImageView) main.findViewById(R.id.iv)).getDrawable() != null);
		idle(100);
		// The edition at grid index 2 shows as 3版, and its first hot area opens 2207.
		assertEquals("3版", text(main, R.id.banbenqici_text));
		tapPage(0.5f, 0.2f);
		assertEquals("2207", opened(main));
	}

	@Test
	public void tabsAndCurrentIssueListLoadMoreUntilTheEnd() throws Exception {
		launch();
		assertTab(0);
		tab(R.id.issue_selected);
		assertTab(2);
		// Swiping right moves the pager back one page, from index 2 to 1.
		drag(main, tabs(), 0.2f, 0.7f, 0.9f, 0.7f); // swipe right on the selected list
		assertTab(1);
		tab(R.id.original_paper);
		assertTab(0);
		tab(R.id.issue_dri);
		assertTab(1);

		assertEquals("2024-05-20   第22期", text(main, R.id.news_timeshow));
		XListView l = list(R.id.news_timeshow);
		assertEquals(5, rows(l).getCount());
		// The first, second and fourth rows each report a different kind, so each is built from
		// its own layout.
		assertEquals(2, rows(l).getItemViewType(0));
		assertEquals(0, rows(l).getItemViewType(1));
		assertEquals(1, rows(l).getItemViewType(3));
		waitFor(() -> ((ImageView) l.findViewById(R.id.newsPic_type3)).getDrawable() instanceof BitmapDrawable);
		// The NetworkInfo kept here is handed back to online below.
		NetworkInfo on = FiveTabsTest.offline(main);
		loadMore(l); // a page that fails is asked for again
		// mPullLoading is XListView's private flag; waiting for it to clear means the failed
		// request is over before the network returns.
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(l, "mPullLoading"));
		FiveTabsTest.online(main, on);
		loadMore(l);
		// The retried page takes the list from 5 to 10 rows; the next load more adds nothing and
		// only shows the data_loading_all toast.
		waitFor(() -> rows(l).getCount() == 10);
		loadMore(l);
		waitFor(() -> main.getString(R.string.data_loading_all).equals(toast()));
		idle(100);
		assertEquals(10, rows(l).getCount());
		// rows scrolled to after load more are recycled views: each part opens what it shows
		int[][] parts = { { R.id.layout_type1, R.id.newsTitle_type1 },
				{ R.id.currentnews_item_type2_left, R.id.newsTitle_left_type2 },
				{ R.id.rlright, R.id.newsTitle_right_type2 }, { R.id.currentnews_item_type1_left, R.id.news_title_type3 } };
		Set<Integer> tapped = new TreeSet<Integer>();
		// Up to ten swipes, stopping once five distinct positions of 6 or more have been tapped.
		for (int step = 0; step < 10 && tapped.size() < 5; step++) {
			drag(main, l, 0.5f, 0.7f, 0.5f, 0.4f);
			for (int i = 0; i < l.getChildCount(); i++)
				for (int[] part : parts) {
					View area = l.getChildAt(i).findViewById(part[0]);
					if (area == null || l.getPositionForView(area) < 6)
						continue;
					click(area);
					String id = opened(main), title = null;
					// Finds the title of the item whose doc_id was opened, so it can be compared
					// with the title shown in the tapped part.
					for (int j = 0; j < rows(l).getCount(); j++)
						if (((News) rows(l).getItem(j)).getDoc_id().equals(id))
							title = ((News) rows(l).getItem(j)).getDoc_title();
					assertEquals(((TextView) l.getChildAt(i).findViewById(part[1])).getText().toString(), title);
					tapped.add(l.getPositionForView(area));
				}
		}
		// Each of positions 6 to 10 must have been tapped at least once.
		assertEquals("[6, 7, 8, 9, 10]", tapped.toString());
	}

	@Test
	public void carouselPictureOpensItsArticle() throws Exception {
		launch();
		tab(R.id.issue_selected);
		assertTab(2);
		final GuideGallery gallery = (GuideGallery) main.findViewById(R.id.image_wall_gallery);
		final ViewGroup dots = (ViewGroup) main.findViewById(R.id.gallery_point_linear);
		assertEquals(3, dots.getChildCount());
		// the timer moves the pictures on, and the dots follow
		waitFor(() -> {
			// The selected position is taken modulo 3 to pick one of the three dots.
			int at = gallery.getSelectedItemPosition() % 3;
			for (int i = 0; i < 3; i++)
				if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() != (i == at
						? R.drawable.feature_point_cur : R.drawable.feature_point))
					return false;
			// A position above 0 shows the timer has moved the pictures on at least once.
			return gallery.getSelectedItemPosition() > 0;
		});
		// The item under the gallery's centre is the one tapped; modulo 3 maps it to 2201, 2202 or
		// 2208.
		int at = gallery.pointToPosition(gallery.getWidth() / 2, gallery.getHeight() / 2);
		tap(main, gallery);
		assertEquals(new String[] { "2201", "2202", "2208" }[at % 3], opened(main));

		XListView l = list(R.id.image_wall_gallery);
		assertEquals(4, rows(l).getCount());
		drag(main, l, 0.5f, 0.05f, 0.5f, 0.95f); // pull down
		// Refreshing from the top takes the list from 4 to 5 rows.
		waitFor(() -> rows(l).getCount() == 5);
	}

	@Test
	public void oldIssueChosenShowsOnTheHomePage() throws Exception {
		launch();
		tab(R.id.issue_dri);
		XListView l = list(R.id.news_timeshow);
		loadMore(l);
		waitFor(() -> rows(l).getCount() == 10);

		MainSlidenMenuActivity.SlidingLayout menu = (MainSlidenMenuActivity.SlidingLayout) main
				.findViewById(0x00510002).getParent().getParent();
		drag(main, menu, 0.01f, 0.5f, 0.9f, 0.5f); // from the left edge
		assertTrue(menu.isOpen());
		PullToRefreshView pull = (PullToRefreshView) main.findViewById(R.id.main_pull_refresh_view);
		GridView grid = (GridView) main.findViewById(R.id.gvqici);
		assertEquals(2, grid.getCount());
		assertEquals("第21期", title(grid, 1));
		NetworkInfo on = FiveTabsTest.offline(main);
		drag(main, pull, 0.5f, 0.8f, 0.5f, 0.1f); // a pull that fails is asked for again
		FiveTabsTest.online(main, on);
		drag(main, pull, 0.5f, 0.8f, 0.5f, 0.1f); // pull at the bottom
		// A pull at the bottom adds one issue, 2 to 3; the next pull finds no more and only
		// toasts, and a pull at the top brings the grid back to 2.
		assertEquals(3, grid.getCount());
		drag(main, pull, 0.5f, 0.8f, 0.5f, 0.1f);
		assertEquals(main.getString(R.string.data_loading_all), toast());
		assertEquals(3, grid.getCount());
		drag(main, pull, 0.5f, 0.1f, 0.5f, 0.8f); // pull at the top
		assertEquals(2, grid.getCount());
		drag(main, pull, 0.5f, 0.8f, 0.5f, 0.1f);
		assertEquals(3, grid.getCount());

		// Choosing the second issue closes the menu and puts issue 21 on the home page: its 5-row
		// list, and a first page whose top hot area opens 2101.
		tap(main, grid.getChildAt(1));
		assertFalse(menu.isOpen());
		assertEquals("2024-05-13   第21期", text(main, R.id.news_timeshow));
		assertEquals(5, rows(list(R.id.news_timeshow)).getCount());
		idle(100);
		waitFor(() -> ((MyImageView) main.findViewById(R.id.iv)).getDrawable() != null);
		tab(R.id.original_paper);
		tapPage(0.5f, 0.2f);
		assertEquals("2101", opened(main));
	}

	@Test
	public void withoutNetworkTheHomePageSaysSoAndKeepsWorking() throws Exception {
		launch();
		// With no active network, the home page reload below fails with the
		// check_network_connection toast and shows no page picture.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// Going to search and back makes the home page load again while offline.
		click(main.findViewById(R.id.search));
		click(main.findViewById(R.id.home_page));
		idle(100);
		assertEquals(main.getString(R.string.check_network_connection), toast());
		assertNull(main.findViewById(R.id.iv));
		String shown = text(main, R.id.news_timeshow);

		MainSlidenMenuActivity.SlidingLayout menu = (MainSlidenMenuActivity.SlidingLayout) main
				.findViewById(0x00510002).getParent().getParent();
		menu.open();
		idle(300);
		// Cleared so the toast asserted below can only come from the issue tap.
		ShadowToast.reset();
		GridView grid = (GridView) main.findViewById(R.id.gvqici);
		tap(main, grid.getChildAt(1));
		assertEquals(main.getString(R.string.check_network_connection), toast());
		// With no network, tapping an issue leaves the menu open and the shown issue unchanged.
		assertTrue(menu.isOpen());
		assertEquals(shown, text(main, R.id.news_timeshow));
	}

	@Test
	public void aRowShownAsAPartnerKeepsItsKindFromAskingToBinding() {
		// a list picks the recycled row to hand getView by getItemViewType, asked just before
		ArrayList<News> news = new ArrayList<News>();
		for (String id : new String[] { "1", "2" }) {
			News n = new News();
			n.setDoc_id(id);
			n.setType("2");
			news.add(n);
		}
		ImageDownloaderAdapter rows = new ImageDownloaderAdapter(RuntimeEnvironment.getApplication(), news);
		rows.setDate(news);
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		rows.getView(0, null, parent); // the second item fills this row's right half
		// The kind of item 1 is read after item 0 has taken it as its partner but before item 1 is
		// bound; binding must not change it.
		int kind = rows.getItemViewType(1);
		rows.getView(1, null, parent);
		assertEquals(kind, rows.getItemViewType(1));
	}

	@Test
	public void aRecycledPairedRowShowsItsOwnPartner() {
		ArrayList<News> news = new ArrayList<News>();
		for (String id : new String[] { "1", "2", "3" }) {
			News n = new News();
			n.setDoc_id(id);
			n.setDoc_title("t" + id);
			n.setType("2");
			news.add(n);
		}
		ImageDownloaderAdapter rows = new ImageDownloaderAdapter(RuntimeEnvironment.getApplication(), news);
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		View row = rows.getView(0, null, parent); // "2" fills the right half
		// Items 0 and 2 share a kind, so a list may pass row 0 back as the convertView for item 2.
		assertEquals(rows.getItemViewType(0), rows.getItemViewType(2));
		rows.getView(2, row, parent); // the row recycled for "3" gets the first unused item
		// The title is read from the same view object that was passed back in, so it shows the
		// second binding.
		assertEquals("t1", ((TextView) row.findViewById(R.id.newsTitle_right_type2)).getText().toString());
	}
}
