package com.sylevia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylevia.slidenmenu.MainSlidenMenuActivity;
import com.sylevia.xpaper.LoginActivity;

import org.junit.Test;

/**
 * Starts the program (README): the news server stand-in, then LoginActivity under Robolectric;
 * lets the splash pass and prints what the main screen shows. Not part of the test run.
 */
public class StartApp extends AppTest {

	@Test
	public void run() throws Exception {
		// The same property QHttpClient.getServerUrl reads. When it is unset, null is printed.
		System.out.println("news server stand-in: " + System.getProperty("xpaper.server"));
		LoginActivity login = start(LoginActivity.class, null);
		idle(600);
		MainSlidenMenuActivity main = follow(login, MainSlidenMenuActivity.class);
		idle(3000);
		// A real-time wait for background loads, then idle runs the results they posted.
		Thread.sleep(2000);
		idle(100);
		System.out.println("== " + main.getClass().getSimpleName() + " ==");
		print(main.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String line = indent + v.getClass().getSimpleName();
		// Only ids above 0x7f000000 are named. View.NO_ID (-1) and ids up to that value are never
		// looked up.
		if (v.getId() > 0x7f000000)
			line += " #" + v.getResources().getResourceEntryName(v.getId());
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			line += " \"" + ((TextView) v).getText() + "\"";
		System.out.println(line);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
