/*
 * Drives the subjects part of the app through its screens under Robolectric: from the splash into
 * the main screen's subject grid, then the add-subject list, a subject's paged article list and
 * the flipping page view. Kept subject names are seeded with SpecialAddActivity's saveArray before
 * a screen opens. The tests read back what the grid, carousel, rows and flipper show, which
 * article a tap starts, and which toast appears. Gestures are built as short touch sequences by
 * drag. One test installs its own cookie handler to see which thread each request runs on.
 */
package com.sylevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sylevia.android_xpaper.R;
import com.sylevia.asyncimageloader.ImageAndText;
import com.sylevia.imageswither.GuideGallery;
import com.sylevia.slidenmenu.MainSlidenMenuActivity;
import com.sylevia.xpaper.LoginActivity;
import com.sylevia.xpaper.NewsDetailsActivity;
import com.sylevia.xpaper.SpecialAddActivity;
import com.sylevia.xpaper.SubjectItemListActivity;
import com.sylevia.xpaper.SubjectZakerActivity;
import com.sylevia.xpaper.xlistview.XListView;

import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SubjectsTest extends AppTest {

	/** Launcher, main screen, then navigation's subjects button; waits for the subjects. */
	private static MainSlidenMenuActivity openSubjects() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		idle(600);
		final MainSlidenMenuActivity main = follow(login, MainSlidenMenuActivity.class);
		// Pending transactions are run at once so the subjects fragment, and its grid, exist
		// before they are looked up.
		click(main.findViewById(R.id.special));
		main.getSupportFragmentManager().executePendingTransactions();
		// The adapter is set only once the subjects have arrived, so its presence marks the screen
		// as loaded.
		waitFor(() -> grid(main).getAdapter() != null);
		return main;
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.gridview);
	}

	private static String cell(Activity a, int i) {
		return ((ImageAndText) grid(a).getAdapter().getItem(i)).getText();
	}

	/**
	 * Only a bitmap exactly 96 pixels wide counts as the downloaded picture; a placeholder or any
	 * other drawable does not.
	 */
	private static boolean loaded(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 96;
	}

	private static int shown(View v) {
		// Returns the resource the background was created from, which tells the current dot from
		// the others.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static String openedDoc(Activity from) {
		// Consumes the next started activity, requires it to be the article screen, and returns
		// its doc_id extra.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("doc_id");
	}

	private static void saveSubjects(String... names) {
		// Writes the kept subject list the same way the add screen does, so a screen opened
		// afterwards reads it.
		SpecialAddActivity.saveArray(Arrays.asList(names), RuntimeEnvironment.getApplication());
	}

	@Test
	public void subjectsScreenShowsCarouselAndAddedSubjectsInServerOrder() throws Exception {
		// One of the three names is not among the server's subjects and is dropped. The other two
		// appear in server order, not saved order, followed by the add cell, for three cells.
		saveSubjects("文化生活", "城市建设", "旧专题");
		final MainSlidenMenuActivity main = openSubjects();
		assertEquals(3, grid(main).getAdapter().getCount());
		assertEquals("城市建设", cell(main, 0));
		assertEquals("文化生活", cell(main, 1));
		assertEquals("添加专题", cell(main, 2));
		final ImageView picture = (ImageView) grid(main).getChildAt(0).findViewById(R.id.gridItemImage);
		waitFor(() -> loaded(picture));

		// one dot and one title per subject's first picture article; a tap opens the article
		final GuideGallery gallery = (GuideGallery) main.findViewById(R.id.image_wall_gallery);
		final LinearLayout dots = (LinearLayout) main.findViewById(R.id.gallery_point_linear);
		assertEquals(3, dots.getChildCount());
		List<String> titles = Arrays.asList("新城区轨道交通二期工程全线开工", "城市公园新增儿童游乐区", "城市图书馆新馆试运行");
		// The gallery need not start at position 0, so titles and doc ids are indexed by position
		// mod 3; for example, position 4 picks index 1.
		int at = gallery.getSelectedItemPosition();
		assertEquals(titles.get(at % 3), text(main, R.id.txt_gallerytitle));
		gallery.performItemClick(gallery.getSelectedView(), at, at);
		// Tapping the selected picture must open that subject's article, the doc id at the same
		// index.
		assertEquals(Arrays.asList("2201", "2003", "2208").get(at % 3), openedDoc(main));

		// back from the article, the timer goes on advancing the pictures (every 5 s)
		uncover(main);
		final int from = gallery.getSelectedItemPosition();
		// The carousel must step by exactly one. With from 4, for example, cur is 2: dot 2 shows
		// the current drawable and dot 1 reverts to the plain one.
		waitFor(() -> gallery.getSelectedItemPosition() == from + 1);
		int cur = (from + 1) % 3;
		assertEquals(titles.get(cur), text(main, R.id.txt_gallerytitle));
		assertEquals(R.drawable.feature_point_cur, shown(dots.getChildAt(cur)));
		assertEquals(R.drawable.feature_point, shown(dots.getChildAt(from % 3)));
	}

	@Test
	public void addingAndRemovingSubjectsIsKeptAndTheGridFollows() throws Exception {
		final MainSlidenMenuActivity main = openSubjects();
		// With no kept subjects the grid holds only the add cell, and tapping it opens the add
		// screen.
		assertEquals(1, grid(main).getAdapter().getCount());
		grid(main).performItemClick(grid(main).getChildAt(0), 0, 0);
		SpecialAddActivity add = follow(main, SpecialAddActivity.class);
		ListView list = (ListView) add.findViewById(R.id.speciallist);
		assertEquals(3, list.getChildCount());
		View[] rows = { list.getChildAt(0), list.getChildAt(1), list.getChildAt(2) };
		assertEquals("民生关注", ((TextView) rows[1].findViewById(R.id.ItemText)).getText().toString());
		final ImageView icon = (ImageView) rows[2].findViewById(R.id.ItemImg);
		waitFor(() -> loaded(icon));

		// Row 1 is tapped on and then off again, so only rows 0 and 2 remain kept.
		int[] taps = { 1, 0, 1, 2 };
		for (int i : taps)
			list.performItemClick(rows[i], i, i);
		assertEquals(Arrays.asList("城市建设", "文化生活"), SpecialAddActivity.loadArray(add));
		ImageView control = (ImageView) rows[1].findViewById(R.id.Itemcontrol);
		// The unkept row shows the noclick drawable and a kept row the click one.
		assertEquals(R.drawable.special_add_noclick, shadowOf(control.getDrawable()).getCreatedFromResId());
		control = (ImageView) rows[2].findViewById(R.id.Itemcontrol);
		assertEquals(R.drawable.special_add_click, shadowOf(control.getDrawable()).getCreatedFromResId());
		for (int i = 0; i < 3; i++) { // bound again, each row shows what is kept
			// Passing the existing row as convertView rebinds that same view, as a scrolling list
			// would.
			list.getAdapter().getView(i, rows[i], list);
			control = (ImageView) rows[i].findViewById(R.id.Itemcontrol);
			assertEquals(i == 1 ? R.drawable.special_add_noclick : R.drawable.special_add_click,
					shadowOf(control.getDrawable()).getCreatedFromResId());
		}
		// The icon must be the very same Bitmap instance loaded for position 2, not a fresh copy
		// or row 0's old one.
		list.getAdapter().getView(2, rows[0], list); // a row recycled for another subject takes its icon
		assertSame(((BitmapDrawable) icon.getDrawable()).getBitmap(),
				((BitmapDrawable) ((ImageView) rows[0].findViewById(R.id.ItemImg)).getDrawable()).getBitmap());

		click(add.findViewById(R.id.btnReturn));
		assertTrue(add.isFinishing());
		uncover(main);
		// On return the grid reloads to the two kept subjects plus the add cell.
		waitFor(() -> grid(main).getAdapter().getCount() == 3);
		assertEquals("城市建设", cell(main, 0));
		assertEquals("文化生活", cell(main, 1));
	}

	@Test
	public void subjectCellListsItsArticlesPageByPageToTheEnd() throws Exception {
		saveSubjects("民生关注");
		MainSlidenMenuActivity main = openSubjects();
		grid(main).performItemClick(grid(main).getChildAt(0), 0, 0);
		SubjectItemListActivity subject = follow(main, SubjectItemListActivity.class);
		assertEquals("民生关注", text(subject, R.id.rltittext));
		final XListView list = (XListView) subject.findViewById(R.id.lvContent);
		// The first page holds three articles.
		assertEquals(3, list.getAdapter().getCount() - 2); // without header and footer

		// load more: the footer; a page that fails is asked for again
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// offline returns the network state in effect so online can restore it. While offline, a
		// tap on the footer leaves the list unchanged; once back online, the same tap adds the
		// second page of two.
		NetworkInfo on = FiveTabsTest.offline(subject);
		click(footer);
		idle(100);
		assertEquals(3, list.getAdapter().getCount() - 2);
		FiveTabsTest.online(subject, on);
		click(footer);
		idle(100);
		assertEquals(5, list.getAdapter().getCount() - 2);
		// pull to refresh asks for the page after: there is none
		list.setSelection(0);
		// At the top of the list, a 400-pixel downward drag triggers the refresh, which asks for
		// the next page. There is none, so a toast appears and the count stays at five.
		drag(list, 0, 400);
		assertEquals("数据已经加载全部", toast());
		assertEquals(5, list.getAdapter().getCount() - 2);

		// Position 1 is the first article, just past the header.
		View row = list.getAdapter().getView(1, null, list);
		click(row.findViewById(R.id.layout_type1));
		assertEquals("2102", openedDoc(subject));
	}

	@Test
	public void zakerPagesTurnByFlingsAndStopAtTheLastPage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectZakerActivity.class);
		intent.putExtra("subject_id", "2");
		intent.putExtra("viewname", "民生关注");
		SubjectZakerActivity zaker = start(SubjectZakerActivity.class, intent);
		ViewFlipper flipper = (ViewFlipper) zaker.findViewById(R.id.viewflipper);
		assertEquals("民生关注", text(zaker, R.id.rltittext));
		assertEquals(1, flipper.getChildCount());
		// The counter is the last child of the page's first layout, read by lastText.
		assertEquals("1/TotalPage", lastText(flipper));

		// Flipping left past the last page, or right past the first, keeps the current page. After
		// the first flip the flipper holds exactly two pages.
		int[] moves = { -300, -300, 300, 300, -300 }; // left, left (end), right, right (first), left
		int[] pages = { 1, 1, 0, 0, 1 };
		for (int i = 0; i < moves.length; i++) {
			drag(flipper.getCurrentView(), moves[i], 0);
			assertEquals(pages[i], flipper.getDisplayedChild());
			assertEquals(2, flipper.getChildCount());
		}
		assertEquals("2/TotalPage", lastText(flipper));
		assertEquals("数据已经加载全部", toast());
		// A flip has given the flipper an in-animation.
		assertNotNull(flipper.getInAnimation());

		// page 2 is one row of two articles
		click(flipper.getCurrentView().findViewById(R.id.rlright));
		// The right-hand article of page 2 is the one opened.
		assertEquals("2004", openedDoc(zaker));
	}

	@Test
	public void zakerPicturesArriveOffTheUiThread() throws Exception {
		final Thread ui = Thread.currentThread();
		final List<String> onUi = Collections.synchronizedList(new ArrayList<String>());
		CookieHandler.setDefault(new CookieHandler() { // sees every request, on its thread
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
				// Only paths requested on the test's own thread are noted; requests from other
				// threads are ignored.
				if (Thread.currentThread() == ui)
					onUi.add(uri.getPath());
				return Collections.emptyMap();
			}

			public void put(URI uri, Map<String, List<String>> headers) {
			}
		});
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectZakerActivity.class);
			intent.putExtra("subject_id", "1");
			SubjectZakerActivity zaker = start(SubjectZakerActivity.class, intent);
			final ImageView pic = (ImageView) zaker.findViewById(R.id.newsPic_type3);
			// A bitmap 240 pixels wide marks the picture as downloaded.
			waitFor(() -> pic.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 240);
			// No picture path under /img/ may have been fetched on the test's thread; the path is
			// the failure message.
			for (String path : onUi)
				assertFalse(path, path.startsWith("/img/"));
		} finally {
			// The default is cleared even when an assertion fails, so the handler does not outlive
			// the test.
			CookieHandler.setDefault(null);
		}
	}

	private static String lastText(ViewFlipper flipper) {
		// The page's first child is a layout whose last child is the page-counter text.
		LinearLayout page = (LinearLayout) ((ViewGroup) flipper.getCurrentView()).getChildAt(0);
		return ((TextView) page.getChildAt(page.getChildCount() - 1)).getText().toString();
	}

	/** A quick finger move over the view, by dx and dy pixels. */
	private static void drag(View v, int dx, int dy) {
		// Each gesture starts at (200, 100).
		long t = SystemClock.uptimeMillis();
		float x = 200, y = 100;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves come in thirds, 10 ms apart. With dx -300, integer steps give x of 100, 0 and
		// -100, and the up event lands at -100 after 40 ms.
		for (int i = 1; i <= 3; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x + dx * i / 3, y + dy * i / 3, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Idling afterwards lets the gesture's handlers and animations run before the caller
		// checks the result.
		idle(500);
	}
}
