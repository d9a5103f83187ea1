/*
 * Exercises the article screen and what hangs off it. That covers opening an article from the home
 * page's issue list, the font-size choice, posting and paging comments, collecting articles and
 * the CollectInfoDb behind that, and behaviour with no network. main() goes from LoginActivity to
 * the menu screen. open() taps a list row and keeps that row in a static field, so a later test
 * can check the comment count written back to it. loaded() plays the WebView's part by fetching
 * the page itself and calling the chrome and view clients.
 */
package com.sylevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylevia.android_xpaper.R;
import com.sylevia.bean.News;
import com.sylevia.slidenmenu.FragmentControlCenter;
import com.sylevia.slidenmenu.MainSlidenMenuActivity;
import com.sylevia.xpaper.LoginActivity;
import com.sylevia.xpaper.NewsDetailsActivity;
import com.sylevia.xpaper.RemarkActivity;
import com.sylevia.xpaper.RemarkListActivity;
import com.sylevia.xpaper.collect.db.CollectInfoDb;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ArticleTest extends AppTest {

	/**
	 * Runs 600 ms of looper time so LoginActivity has asked for the menu screen before follow
	 * reads the request.
	 */
	static MainSlidenMenuActivity main() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		idle(600);
		return follow(login, MainSlidenMenuActivity.class);
	}

	/**
	 * The row view last tapped by open. It outlives the article screen so the count handed back to
	 * it can be read.
	 */
	static View row;

	/** Taps the article's row in the home page's list of the current issue. */
	static NewsDetailsActivity open(MainSlidenMenuActivity main, String docId) throws Exception {
		// Clicking issue_dri shows the current issue. Its ListView is reached through the parent
		// of news_timeshow.
		View home = FragmentControlCenter.getInstance(main).getHomePageFragmentModel().getFragment().getView();
		click(home.findViewById(R.id.issue_dri));
		ListView list = (ListView) ((View) home.findViewById(R.id.news_timeshow).getParent()).findViewById(R.id.lvSave);
		ListAdapter a = list.getAdapter();
		row = null;
		// Builds a fresh row view for each News item whose doc id matches. The last match is the
		// one tapped.
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof News && ((News) a.getItem(i)).getDoc_id().equals(docId))
				row = a.getView(i, null, list);
		click(row);
		NewsDetailsActivity d = follow(main, NewsDetailsActivity.class);
		idle(200);
		return d;
	}

	/** Plays the WebView's part: loads the page from the stand-in and reports its title. */
	static void loaded(NewsDetailsActivity d) throws Exception {
		WebView w = (WebView) d.findViewById(R.id.webview);
		String url = shadowOf(w).getLastLoadedUrl();
		// Reads the page over HTTP as UTF-8. The title is the text between "<title>" and
		// "</title>"; the +7 skips the seven characters of the opening tag.
		String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		shadowOf(w).getWebChromeClient().onReceivedTitle(w,
				html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>")));
		// The title callback runs first and then the page-finished callback, on the clients the
		// activity installed.
		shadowOf(w).getWebViewClient().onPageFinished(w, url);
	}

	static String count(NewsDetailsActivity d) {
		return text(d, R.id.detail_comments_count);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static int icon(NewsDetailsActivity d) {
		// Identifies the collect icon by the drawable resource it was created from.
		return shadowOf(((ImageView) d.findViewById(R.id.detail_collect)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void articleOpensFromListAndKeepsFontSize() throws Exception {
		MainSlidenMenuActivity main = main();
		NewsDetailsActivity d = open(main, "2202");
		WebView w = (WebView) d.findViewById(R.id.webview);
		// The page URL is built from the xpaper.server system property plus the doc id.
		assertEquals(System.getProperty("xpaper.server") + "/shownews.php?doc_id=2202", shadowOf(w).getLastLoadedUrl());
		// The article's comment count must equal the count shown on the row that opened it.
		assertEquals(text(row, R.id.newsRecommand_type1), count(d));
		click(d.findViewById(R.id.img)); // the ad picture, with no link
		assertNull(shadowOf(d).getNextStartedActivity());

		click(d.findViewById(R.id.detail_font));
		AlertDialog font = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(5, font.getListView().getCount());
		// The dialog offers five sizes with the third checked. Picking item 0 sets SMALLEST and
		// closes the dialog. Reopening the article later shows SMALLEST again, so the choice is
		// stored beyond the activity.
		assertEquals(2, font.getListView().getCheckedItemPosition());
		font.getListView().performItemClick(null, 0, 0);
		assertEquals(WebSettings.TextSize.SMALLEST, w.getSettings().getTextSize());
		assertFalse(font.isShowing());

		click(d.findViewById(R.id.btnReturn));
		assertTrue(d.isFinishing());
		d = open(main, "2202");
		assertEquals(WebSettings.TextSize.SMALLEST, ((WebView) d.findViewById(R.id.webview)).getSettings().getTextSize());
	}

	@Test
	public void commentIsPostedCountedListedAndCountHandedBack() throws Exception {
		NewsDetailsActivity d = open(main(), "2202");
		int n = Integer.parseInt(count(d));
		click(d.findViewById(R.id.detail_talk));
		RemarkActivity r = follow(d, RemarkActivity.class);
		click(r.findViewById(R.id.btnOk));
		assertEquals(str(R.string.content_not_null), toast());
		assertFalse(r.isFinishing());
		String words = "写得好 " + System.nanoTime();
		((EditText) r.findViewById(R.id.txtContent)).setText("  " + words + " ");
		click(r.findViewById(R.id.btnOk));
		assertEquals(str(R.string.publish_success), toast());
		assertTrue(r.isFinishing());

		// Uncovering resumes the article, which fetches its count again and now shows n + 1.
		uncover(d);
		idle(200);
		assertEquals(String.valueOf(n + 1), count(d));
		click(d.findViewById(R.id.detail_comments));
		RemarkListActivity l = follow(d, RemarkListActivity.class);
		ListAdapter a = ((ListView) l.findViewById(R.id.remarkList)).getAdapter();
		assertEquals(words, ((Map<?, ?>) a.getItem(0)).get("remark_content"));

		// Leaving with the back key hands the new count back to the tapped row.
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(d.isFinishing());
		assertEquals(String.valueOf(n + 1), text(row, R.id.newsRecommand_type1));
	}

	@Test
	public void commentPagesEndWithMarkerAndNoListWithoutComments() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		NewsDetailsActivity d = start(NewsDetailsActivity.class,
				new Intent(c, NewsDetailsActivity.class).putExtra("doc_id", "2201"));
		idle(200);
		int n = Integer.parseInt(count(d));
		// The article needs more than five comments so that at least two pages are loaded.
		assertTrue(n > 5);
		click(d.findViewById(R.id.detail_comments));
		RemarkListActivity l = follow(d, RemarkListActivity.class);
		ListView list = (ListView) l.findViewById(R.id.remarkList);
		// a page that fails for want of network is asked for again on the next click
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// With no active network, a load-more click shows the connection toast. ShadowToast.reset
		// clears it so the loop's assertNull(toast()) starts clean.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(l.findViewById(R.id.loadMoreButton));
		assertEquals(str(R.string.check_network_connection), toast());
		shadowOf(cm).setActiveNetworkInfo(on);
		ShadowToast.reset();
		// Pages hold five comments. With n = 12: assert 5 then click, assert 10 then click, assert
		// 12 then click. The last click finds nothing more and gives the all-loaded toast.
		for (int shown = 0; shown < n;) {
			shown = Math.min(shown + 5, n);
			assertEquals(shown, list.getAdapter().getCount() - 1); // the pages so far, less the footer
			assertNull(toast());
			click(l.findViewById(R.id.loadMoreButton));
		}
		assertEquals("数据已加载全部", toast());
		assertEquals(n, list.getAdapter().getCount() - 1);

		// Doc 2210 has no comments, so the comments button opens nothing.
		d = start(NewsDetailsActivity.class, new Intent(c, NewsDetailsActivity.class).putExtra("doc_id", "2210"));
		idle(200);
		assertEquals("0", count(d));
		click(d.findViewById(R.id.detail_comments));
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void collectAndUncollectFromArticleAndCollectScreen() throws Exception {
		MainSlidenMenuActivity main = main();
		NewsDetailsActivity d = open(main, "2203");
		loaded(d);
		assertEquals(R.drawable.detail_not_collect, icon(d));
		click(d.findViewById(R.id.detail_collect));
		assertEquals(R.drawable.detail_collect, icon(d));
		click(d.findViewById(R.id.btnReturn));
		uncover(main);

		click(main.findViewById(R.id.collect));
		// The fragment transaction is run now so the collect fragment's view exists.
		main.getSupportFragmentManager().executePendingTransactions();
		View page = FragmentControlCenter.getInstance(main).getCollectFragmentModel().getFragment().getView();
		ListView list = (ListView) page.findViewById(R.id.lvSave);
		assertEquals(1, list.getAdapter().getCount());
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("全市一季度经济运行总体平稳", text(item, R.id.newsTitle_type1));
		click(item);
		d = follow(main, NewsDetailsActivity.class);
		idle(200);
		assertEquals(R.drawable.detail_collect, icon(d));
		click(d.findViewById(R.id.detail_collect));
		assertEquals(R.drawable.detail_not_collect, icon(d));
		click(d.findViewById(R.id.btnReturn));
		uncover(main);
		// Once the only collected article is removed, the list has no adapter at all rather than
		// an empty one.
		assertNull(list.getAdapter());

		click(page.findViewById(R.id.btnReturn));
		// The collect page's return button finishes the menu screen itself.
		assertTrue(main.isFinishing());
	}

	@Test
	public void collectRowIsUpdatedByDocIdAndUrlAndDeletedByBoth() throws Exception {
		CollectInfoDb db = new CollectInfoDb(RuntimeEnvironment.getApplication());
		// Rows match on doc id plus URL. The second call updates the first row's title, and its
		// empty type leaves the stored "1" in place. The third call has a new URL, so it makes a
		// second row.
		db.setCollectInfo(news("7", "u7", "old", "1"));
		db.setCollectInfo(news("7", "u7", "new", ""));
		db.setCollectInfo(news("7", "u8", "other", "2"));
		List<News> all = db.getAllCollect();
		assertEquals(2, all.size());
		News first = db.getCollectInfo("u7");
		assertEquals("new", first.getDoc_title());
		assertEquals("1", first.getType());
		// The first delete matches no row because the doc id differs. The second removes the u8
		// row, leaving one.
		db.deleteCollectInfo("8", "u7");
		db.deleteCollectInfo("7", "u8");
		assertEquals(1, db.getAllCollect().size());
		assertNull(db.getCollectInfo("u8"));
		db.close();
	}

	private static News news(String id, String url, String title, String type) {
		News n = new News();
		n.setDoc_id(id);
		n.setDetail_url(url);
		n.setDoc_title(title);
		n.setType(type);
		return n;
	}

	@Test
	public void withoutNetworkArticleShowsCheckConnection() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The network is cut before the screen starts, so its first load already sees no
		// connection.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		NewsDetailsActivity d = start(NewsDetailsActivity.class,
				new Intent(c, NewsDetailsActivity.class).putExtra("doc_id", "2202"));
		idle(200);
		assertEquals(str(R.string.check_network_connection), toast());
		// Offline, no page is loaded, share opens nothing, and a comment is refused while its
		// screen stays open.
		assertNull(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());
		click(d.findViewById(R.id.detail_share));
		assertNull(shadowOf(d).getNextStartedActivity());
		click(d.findViewById(R.id.detail_talk));
		RemarkActivity r = follow(d, RemarkActivity.class);
		((EditText) r.findViewById(R.id.txtContent)).setText("离线");
		click(r.findViewById(R.id.btnOk));
		assertEquals(str(R.string.check_network_connection), toast());
		assertFalse(r.isFinishing());
		click(d.findViewById(R.id.btnReturn));
		assertTrue(d.isFinishing());
	}
}
