/*
 * Drives the app from its launcher screen to the main screen, then checks that each navigation
 * radio button replaces the shown fragment with the matching screen. The shown helper flushes
 * pending fragment transactions before every lookup, so each assertion sees the result of the
 * click just before it.
 */
package com.sylevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.sylevia.android_xpaper.R;
import com.sylevia.slidenmenu.MainSlidenMenuActivity;
import com.sylevia.slidenmenu.fragment.CollectFragment;
import com.sylevia.slidenmenu.fragment.HomePageFragment;
import com.sylevia.slidenmenu.fragment.SearchFragment;
import com.sylevia.slidenmenu.fragment.SettingFragment;
import com.sylevia.slidenmenu.fragment.SpecialFragment;
import com.sylevia.xpaper.LoginActivity;

import org.junit.Test;

public class MainScreenTest extends AppTest {

	/**
	 * Without executePendingTransactions the click's switch would still be queued, and the lookup
	 * under the fixed id would return the previous fragment.
	 */
	private static Fragment shown(MainSlidenMenuActivity a) {
		a.getSupportFragmentManager().executePendingTransactions();
		return a.getSupportFragmentManager().findFragmentById(0x00510002);
	}

	@Test
	public void splashOpensMainScreenAndNavigationSwitchesScreens() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		idle(600);
		assertTrue(login.isFinishing());
		MainSlidenMenuActivity main = follow(login, MainSlidenMenuActivity.class);
		assertTrue(shown(main) instanceof HomePageFragment);

		// The two arrays are paired by index. home_page comes last, so the loop also checks the
		// return to the start screen after four switches.
		int[] buttons = { R.id.search, R.id.setting, R.id.special, R.id.collect, R.id.home_page };
		Class<?>[] screens = { SearchFragment.class, SettingFragment.class, SpecialFragment.class,
				CollectFragment.class, HomePageFragment.class };
		for (int i = 0; i < buttons.length; i++) {
			RadioButton b = (RadioButton) main.findViewById(buttons[i]);
			assertNotNull(b);
			b.performClick();
			assertEquals(screens[i], shown(main).getClass());
			assertNotNull(shown(main).getView());
		}
	}
}
