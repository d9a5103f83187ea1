/*
 * Drives the front-page tab of MainActivity under Robolectric, with the tab host, tab spec, tab
 * activity and embedded-activity shadows from FiveTabsTest so the tab's own activity really runs.
 * frontPage starts the main screen, takes the activity shown in its current tab and waits until
 * that tab's pager has an adapter. image then reads one page view from the tab's private listView
 * field and waits for its picture. One test follows a page picture into its article list and moves
 * through that list's tabs and pager. The other checks the tab's result flag five seconds after
 * start.
 */
package com.sylevia;

import static com.sylevia.FiveTabsTest.current;
import static com.sylevia.FiveTabsTest.extra;
import static com.sylevia.FiveTabsTest.field;
import static com.sylevia.FiveTabsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylevia.android_xpaper.R;
import com.sylevia.xpaper.MainActivity;
import com.sylevia.xpaper.NewsDetailsActivity;
import com.sylevia.xpaper.TabNewsTopActivity;
import com.sylevia.xpaper.TopSecond_listActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The front-page tab, which reads the older object reply of ios_index.php: run against the
 * stand-in in legacy mode (pom.xml gives the *LegacyTest classes a JVM of their own).
 */
@Config(shadows = { FiveTabsTest.RealTabHost.class, FiveTabsTest.RealTabSpec.class,
		FiveTabsTest.RealTabActivity.class, FiveTabsTest.EmbeddedActivities.class })
public class FrontPageLegacyTest extends AppTest {

	private static TabNewsTopActivity frontPage() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		// Sixty milliseconds of idle time let the tab host create its first tab before current
		// asks for it.
		idle(60);
		TabNewsTopActivity top = current(main);
		final ViewPager pager = (ViewPager) top.findViewById(R.id.viewpager);
		// Callers read the page views only after this, once the pager has been given its adapter.
		waitFor(() -> pager.getAdapter() != null);
		return top;
	}

	private static ImageView image(TabNewsTopActivity top, int page) throws Exception {
		// listView is read by reflection, and page indexes it in pager order, so 2 is the third
		// page; waiting on the drawable means the picture is set before a caller clicks it.
		final ImageView iv = (ImageView) ((List<View>) field(top, "listView")).get(page).findViewById(R.id.iv);
		waitFor(() -> iv.getDrawable() != null);
		return iv;
	}

	@Test
	public void pagesAreLabelledAndOpenTheirArticleLists() throws Exception {
		TabNewsTopActivity top = frontPage();
		assertEquals("第22期", text(top, R.id.txtShow));
		List<View> pages = field(top, "listView");
		assertEquals(4, pages.size());
		assertEquals("第3版", ((TextView) pages.get(2).findViewById(R.id.shijian)).getText().toString());
		// The first picture must be loaded before the pager moves to index 2 and that page's
		// picture is tapped.
		image(top, 0);
		((ViewPager) top.findViewById(R.id.viewpager)).setCurrentItem(2);
		click(image(top, 2));

		// Tapping page index 2 opens the list on that same page: its pager starts at item 2, and
		// its four tabs are labelled from 第1版.
		TopSecond_listActivity list = follow(top, TopSecond_listActivity.class);
		idle(300);
		LinearLayout tabs = (LinearLayout) list.findViewById(R.id.ll_main);
		assertEquals(4, tabs.getChildCount());
		assertEquals("第1版", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals(2, ((ViewPager) list.findViewById(R.id.pager)).getCurrentItem());
		List<ListView> lists = field(list, "listviews");
		assertEquals("城市图书馆新馆试运行", titles(lists.get(2)).get(1));
		// Position 1 is the row whose title is checked just above, so the article started for it
		// carries doc_id 2208.
		lists.get(2).performItemClick(null, 1, 0);
		assertEquals("2208", extra(list, NewsDetailsActivity.class, "doc_id"));

		// The fourth tab, index 3, brings up that page's list.
		click(tabs.getChildAt(3));
		idle(300);
		assertEquals("随笔：傍晚的菜市场", titles(lists.get(3)).get(1));
		ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
		pager.setCurrentItem(0);
		pager.setCurrentItem(1); // a quick swipe across two pages: each shows its own articles
		idle(300);
		assertEquals("市政府发布优化营商环境十条措施", titles(lists.get(0)).get(1));
		assertEquals("社区食堂让老人吃上热乎饭", titles(lists.get(1)).get(1));
	}

	@Test
	public void readerIsReportedFiveSecondsAfterStartEvenWithoutDeviceId() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Without the phone-state permission no device id can be read, which is the case the test
		// name covers.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		TabNewsTopActivity top = frontPage();
		// Five seconds of idle time cover the delay before the report.
		idle(5000);
		// result turns true only once the report has reached the stand-in and been accepted
		assertTrue((Boolean) field(top, "result"));
	}
}
