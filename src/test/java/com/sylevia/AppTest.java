package com.sylevia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: the news server stand-in runs before StaticUrl loads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		NewsServer.ensureStarted();
	}

	/** Runs the main looper until the condition holds; background work posts back to it. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Lets the given time pass on the main looper (postDelayed work). */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** Closes the screens a test opened, as leaving the app does. */
	@After
	public void closeScreens() {
		for (int i = started.size() - 1; i >= 0; i--) {
			ActivityController<?> c = started.get(i);
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		}
		started.clear();
	}

	/** Brings a started screen back to the front, as closing the screen it opened does. */
	protected static void comeBack(Activity a) {
		for (ActivityController<?> c : started)
			if (c.get() == a)
				c.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given one asked for. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> c) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(c.getName()))
			fail("expected " + c.getSimpleName() + " but got " + next);
		return start(c, next);
	}

	protected static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
