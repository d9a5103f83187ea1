/*
 * Shares an opened article through the share dialog's channels (Sina, Tencent, SMS and a general
 * send intent) and checks the Sina composer's 140-character counter and its error toasts. The
 * article helpers come from ArticleTest. The dialog is reached through the detail screen's share
 * button, and each channel is picked by its visible label.
 */
package com.sylevia;

import static com.sylevia.ArticleTest.loaded;
import static com.sylevia.ArticleTest.main;
import static com.sylevia.ArticleTest.open;
import static com.sylevia.ArticleTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.AccessTokenKeeper;
import com.sylevia.helper.OAuthV2Keeper;
import com.sylevia.xpaper.NewsDetailsActivity;
import com.sylevia.xpaper.ShareAct;
import com.sylevia.xpaper.ShareDialog;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ShareTest extends AppTest {

	private static final String TITLE = "市政府发布优化营商环境十条措施";

	/**
	 * The first view on the window whose text contains the label is clicked, so the label must be
	 * on screen or get(0) throws.
	 */
	private static void press(Activity a, String label) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		click(found.get(0));
	}

	private static ShareDialog shareDialog(NewsDetailsActivity d) throws Exception {
		click(d.findViewById(R.id.detail_share));
		return follow(d, ShareDialog.class);
	}

	private static void awaitToast(int id) throws Exception {
		final String s = str(id);
		// This waits instead of asserting at once, since the toast can appear later than the click
		// that causes it.
		waitFor(() -> s.equals(toast()));
	}

	@Test
	public void shareThroughSina() throws Exception {
		NewsDetailsActivity d = open(main(), "2202");
		loaded(d);
		ShareDialog dialog = shareDialog(d);
		press(dialog, "新浪微博");
		assertTrue(dialog.isFinishing());
		// The dialog finishes only after a valid Sina token is stored, and it then opens the
		// composer.
		assertTrue(AccessTokenKeeper.readAccessToken(dialog).isSessionValid());
		ShareAct share = follow(dialog, ShareAct.class);
		String text = text(share, R.id.share_content);
		assertTrue(text.contains("《" + TITLE + "》"));
		// The text names the title in book quotes and ends with the server's article link, and the
		// counter shows the text's length.
		assertTrue(text.endsWith(System.getProperty("xpaper.server") + "/shownews.php?doc_id=2202"));
		assertEquals(String.valueOf(text.length()), text(share, R.id.share_word_counter));
		click(share.findViewById(R.id.share_submit));
		assertTrue(share.isFinishing());
		awaitToast(R.string.share_success);
	}

	@Test
	public void shareThroughTencentSmsAndOtherApps() throws Exception {
		NewsDetailsActivity d = open(main(), "2202");
		loaded(d);
		ShareDialog dialog = shareDialog(d);
		press(dialog, "腾讯微博");
		// Tencent authorization is started for a result. The web view is run by hand, and its
		// result code 2 is fed back to the dialog.
		IntentForResult auth = shadowOf(dialog).getNextStartedActivityForResult();
		Activity web = start(OAuthV2AuthorizeWebView.class, auth.intent);
		assertEquals(2, shadowOf(web).getResultCode());
		shadowOf(dialog).receiveResult(auth.intent, 2, shadowOf(web).getResultIntent());
		assertTrue(dialog.isFinishing());
		assertTrue(OAuthV2Keeper.readAccessToken(dialog).getAccessToken().length() > 0);
		ShareAct share = follow(dialog, ShareAct.class);
		assertTrue(text(share, R.id.share_content).contains("《" + TITLE + "》"));
		click(share.findViewById(R.id.share_submit));
		assertEquals(str(R.string.share_success), toast());
		assertTrue(share.isFinishing());

		dialog = shareDialog(d);
		// SMS and the other-apps option carry the same full text: as sms_body, and as EXTRA_TEXT
		// of an ACTION_SEND intent.
		String text = "我在Xpaper数字报手机客户端，发现了文章《" + TITLE + "》想与你分享，查看原文:"
				+ System.getProperty("xpaper.server") + "/shownews.php?doc_id=2202";
		press(dialog, "短信");
		assertEquals(text, shadowOf(dialog).getNextStartedActivity().getStringExtra("sms_body"));
		press(dialog, "其他方式");
		Intent send = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static ShareAct sina(String text) {
		Context c = RuntimeEnvironment.getApplication();
		return start(ShareAct.class, new Intent(c, ShareAct.class).putExtra("flag", "sina").putExtra("shareContent", text));
	}

	@Test
	public void sinaCounterCutTo140AndErrorsByCode() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// A fresh token, made unique with nanoTime and given 3600 as its expiry value, lets the
		// composer post.
		AccessTokenKeeper.keepAccessToken(c, new Oauth2AccessToken("t" + System.nanoTime(), "3600"));
		StringBuilder b = new StringBuilder();
		// This builds 150 letters, cycling from a to z.
		for (int i = 0; i < 150; i++)
			b.append((char) ('a' + i % 26));
		String longText = b.toString();
		ShareAct share = sina(longText);
		TextView counter = (TextView) share.findViewById(R.id.share_word_counter);
		// Past 140 characters the counter shows the overflow as a negative number in red, so 150
		// gives -10. At or below 140 it shows the length in black.
		assertEquals("-10", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		((EditText) share.findViewById(R.id.share_content)).setText(longText.substring(0, 140));
		assertEquals("140", counter.getText().toString());
		assertEquals(Color.BLACK, counter.getCurrentTextColor());
		((EditText) share.findViewById(R.id.share_content)).setText(longText);
		// Posting all 150 characters still succeeds.
		click(share.findViewById(R.id.share_submit));
		awaitToast(R.string.share_success);

		// the first 140 characters were what went out: posting them again is a repeat
		click(sina(longText.substring(0, 140)).findViewById(R.id.share_submit));
		awaitToast(R.string.content_repeat);

		// With the token cleared, the same post fails with the failure toast.
		AccessTokenKeeper.clear(c);
		click(sina(longText).findViewById(R.id.share_submit));
		awaitToast(R.string.share_failed);
	}
}
