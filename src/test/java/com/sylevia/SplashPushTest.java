/*
 * Drives the launcher's splash and the push-message service under Robolectric and watches their
 * network traffic through the JDK cookie handler that the app's requests consult. The handler is
 * installed before each test and removed after it. It records each request's query string, notes
 * separately the ones made on the test's own thread, and can be told to throw so that a request
 * fails. Tests then count requests by action, read the once-only flag from shared preferences, and
 * check where the splash leads, which tokens survive, which notifications appear and what the
 * message screen shows.
 */
package com.sylevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;
import android.view.ViewGroup;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.AccessTokenKeeper;
import com.sylevia.helper.OAuthV2Keeper;
import com.sylevia.myservice.MsgPush;
import com.sylevia.myservice.NotificationService;
import com.sylevia.slidenmenu.MainSlidenMenuActivity;
import com.sylevia.xpaper.LoginActivity;
import com.sylevia.xpaper.NotificationActivity;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

public class SplashPushTest extends AppTest {

	/**
	 * Synchronized because requests can arrive from background threads while the test reads the
	 * list.
	 */
	private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * A test asserts this stays empty, so that message polling never runs on the thread the test
	 * drives.
	 */
	private final List<String> askedOnMain = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * This is the thread that built the test instance, and the handler compares the requesting
	 * thread against it.
	 */
	private final Thread main = Thread.currentThread();
	/**
	 * The field is volatile because tests flip it while the handler reads it on other threads.
	 */
	private volatile boolean refuse;
	private final Application app = RuntimeEnvironment.getApplication();

	/** Every request the app makes passes the JDK's cookie handler: it notes the query (or fails). */
	@Before
	public void watchRequests() {
		CookieHandler.setDefault(new CookieHandler() {
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers)
					throws IOException {
				// The query is recorded before any refusal, so failed attempts count too: a
				// refused report and its retry add up to two downloads.
				asked.add(uri.getQuery());
				if (Thread.currentThread() == main)
					askedOnMain.add(uri.getQuery());
				// Throwing from get makes the request fail as a network error would.
				if (refuse)
					throw new IOException("refused");
				return Collections.emptyMap();
			}

			public void put(URI uri, Map<String, List<String>> headers) {
			}
		});
	}

	@After
	public void stopWatching() {
		// Clearing the default stops the recording handler, and the test instance it holds, from
		// reaching later tests.
		CookieHandler.setDefault(null);
	}

	/**
	 * Only an exact match counts: a query of "action=download" counts, and one with further
	 * parameters would not.
	 */
	private int asked(String action) {
		return Collections.frequency(asked, "action=" + action);
	}

	/**
	 * Yields "" when the flag was never written; after a successful first-run report it reads
	 * "no".
	 */
	private String flag() {
		return app.getSharedPreferences("checkIsOrNoOnce", 0).getString("flag", "");
	}

	/**
	 * Consumes the next started activity from the shadow's queue, so a second call sees the one
	 * after it.
	 */
	private static String next(LoginActivity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunReportsTheOsOnceAndClearsExpiredTokens() throws Exception {
		// A negative lifetime stores a token that has already expired.
		AccessTokenKeeper.keepAccessToken(app, new Oauth2AccessToken("old", "-60"));
		keepTencent("old", "1");
		// Waits so that the short Tencent lifetime set just above has run out before the splash
		// checks it.
		Thread.sleep(2100); // its one second has run out
		LoginActivity login = start(LoginActivity.class, null);
		// Within 600 ms the splash has already opened the main screen and cleared both expired
		// tokens, before any report is sent.
		idle(600);
		assertEquals(MainSlidenMenuActivity.class.getName(), next(login));
		assertEquals("", AccessTokenKeeper.readAccessToken(app).getToken());
		assertEquals("", OAuthV2Keeper.readAccessToken(app).getAccessToken());
		idle(1400);
		assertEquals(NotificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(0, asked("download"));
		// The report comes well after the service starts: none at 2000 ms of idling, one by 4000
		// ms.
		idle(2000);
		assertEquals(1, asked("download"));
		// "no" marks the first-run report as done, so the second run below must not send another
		// download.
		assertEquals("no", flag());

		// later runs: no report, a live token stays
		AccessTokenKeeper.keepAccessToken(app, new Oauth2AccessToken("live", "3600"));
		keepTencent("live", "3600");
		login = start(LoginActivity.class, null);
		idle(4500);
		assertEquals(MainSlidenMenuActivity.class.getName(), next(login));
		assertEquals(1, asked("download"));
		assertEquals("live", AccessTokenKeeper.readAccessToken(app).getToken());
		assertEquals("live", OAuthV2Keeper.readAccessToken(app).getAccessToken());
	}

	private void keepTencent(String token, String expiresIn) {
		OAuthV2 oAuth = new OAuthV2();
		oAuth.setAccessToken(token);
		oAuth.setExpiresIn(expiresIn);
		OAuthV2Keeper.keepAccessToken(app, oAuth);
	}

	@Test
	public void aFailedReportIsTriedAgainOnTheNextRun() {
		// With requests refused, the report fails, a toast appears and the flag stays unset, so
		// the next run reports again, for two download requests in all.
		refuse = true;
		start(LoginActivity.class, null);
		idle(4500);
		assertEquals(app.getString(R.string.check_network_connection), toast());
		assertEquals("", flag());
		refuse = false;
		start(LoginActivity.class, null);
		idle(4500);
		assertEquals(2, asked("download"));
		assertEquals("no", flag());
	}

	@Test
	public void offlineFirstRunStaysOnTheSplash() {
		// A null active network is what makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		LoginActivity login = start(LoginActivity.class, null);
		assertEquals(app.getString(R.string.check_network_connection), toast());
		idle(4500);
		// While offline the splash neither finishes nor navigates, and sends no report.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(0, asked("download"));
		assertEquals("", flag());
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void aPushedMessageIsNotifiedOnceAndShown() throws Exception {
		// the notification of an earlier message is still out
		MsgPush earlier = new MsgPush();
		earlier.setMsgTitle("上期消息");
		earlier.setMsgContent("上期内容");
		earlier.setMsgDate("2024-05-13");
		// Intents that differ only in extras match, so this pending intent with an old message
		// competes with the service's own; the checks below expect the notification to open the
		// new message all the same.
		PendingIntent.getActivity(app, 0, new Intent(app, NotificationActivity.class).putExtra("msgPush", earlier), 0);
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class)
				.create().startCommand(0, 1);
		ShadowNotificationManager nm = notifications();
		waitFor(() -> nm.size() == 1);
		Notification n = nm.getNotification(0);
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Poll count: the first start gives one, this start polls at once for two, and ten idle
		// minutes give three; a second polling loop would push it to four.
		service.startCommand(0, 2); // polls at once, and adds no second polling loop
		waitFor(() -> asked("android_msgpush") == 2);
		idle(10 * 60 * 1000);
		waitFor(() -> asked("android_msgpush") == 3);
		// The pause gives any stray extra poll time to land before the exact count is checked.
		Thread.sleep(300);
		assertEquals(3, asked("android_msgpush"));
		// The message polled again is the one already notified, so nothing new appears.
		assertEquals(0, nm.size());
		assertTrue(askedOnMain.isEmpty());
		service.destroy();

		// The screen is opened from the intent saved in the notification's content intent, so it
		// shows what that notification carries.
		NotificationActivity a = start(NotificationActivity.class,
				shadowOf(n.contentIntent).getSavedIntent());
		assertEquals("新功能上线", text(a, R.id.notificationTitle));
		assertEquals("2024-05-20", text(a, R.id.notificationDate));
		Spanned content = (Spanned) ((TextView) a.findViewById(R.id.notificationContent)).getText();
		assertEquals("本期起新增专题订阅功能，欢迎体验。", content.toString());
		// The content must carry exactly one style span.
		assertEquals(1, content.getSpans(0, content.length(), StyleSpan.class).length);
		ViewGroup page = (ViewGroup) a.findViewById(R.id.notificationTitle).getParent();
		// Taps the last child of the title's parent, which finishes the screen and leads to the
		// login activity.
		click(page.getChildAt(page.getChildCount() - 1));
		assertTrue(a.isFinishing());
		follow(a, LoginActivity.class);
	}

	@Test
	public void aFailedPollIsTriedAgainInTenMinutesUntilTheServiceStops() throws Exception {
		// The first poll is refused. Ten minutes later the retry succeeds and notifies. After
		// destroy, a further ten minutes brings no poll, leaving two in all.
		refuse = true;
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class)
				.create().startCommand(0, 1);
		waitFor(() -> asked("android_msgpush") == 1);
		refuse = false;
		idle(10 * 60 * 1000);
		waitFor(() -> notifications().size() == 1);
		service.destroy();
		idle(10 * 60 * 1000);
		Thread.sleep(300);
		assertEquals(2, asked("android_msgpush"));
	}
}
