/*
 * Drives the account screens through Robolectric against the test news server. The tests cover
 * logging in and out from the side menu, the field checks on the login, register and password
 * pages, the check-code view, password changes, and binding and unbinding the two weibo accounts.
 * The helpers fill EditTexts by id and then click. Each click idles the main looper, so toasts and
 * requested activity starts can be asserted straight after. Tests that need an account of their
 * own take a fresh name from newName and register it first, because a second registration of the
 * same name is refused.
 */
package com.sylevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.AccessTokenKeeper;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.OAuthV2Keeper;
import com.sylevia.helper.StaticUrl;
import com.sylevia.slidenmenu.MainSlidenMenuActivity;
import com.sylevia.user.CheckCodeView;
import com.sylevia.user.KeepAppInfo;
import com.sylevia.user.KeepLoginSuccessUserMsg;
import com.sylevia.user.User;
import com.sylevia.xpaper.AcountBindingActivity;
import com.sylevia.xpaper.UserActivity;
import com.sylevia.xpaper.UserDetailsActivity;
import com.sylevia.xpaper.UserInfoActivity;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/**
	 * Counts names handed out in this JVM. It is static, so it keeps rising across every test of
	 * the class.
	 */
	private static int users;

	/** A name no other test has used in this run. */
	private static String newName() {
		// The last eight digits of the clock plus the counter. For example, clock ...9912345678
		// and users 0 give "acct12345678_0". The counter keeps two calls in the same millisecond
		// apart.
		return "acct" + (System.currentTimeMillis() % 100000000) + "_" + users++;
	}

	/** Registers a user on the stand-in as the register page does. */
	private static void register(Activity a, String name, String pass) {
		// Posts the form straight to USERREGISTER, with no screen involved. The check code is sent
		// as fixed text rather than read from a CheckCodeView. The test fails unless the trimmed
		// reply is exactly {"msg":1}.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("userName", name));
		p.add(new BasicNameValuePair("userPass", pass));
		p.add(new BasicNameValuePair("checkCode", "1234"));
		assertEquals("{\"msg\":1}", JsonUtils.getRequest(a, StaticUrl.getInstance(a).USERREGISTER, p).trim());
	}

	private static UserActivity user(String flag) {
		// The "flag" extra picks the page UserActivity opens on. With "personal" the pager starts
		// at item 2, as personalPageChangesThePassword asserts.
		return start(UserActivity.class, new Intent().putExtra("flag", flag));
	}

	private static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	private static void type(Activity a, int id, String s) {
		field(a, id).setText(s);
	}

	private static String hint(Activity a, int id) {
		// String.valueOf turns a missing hint into "null" instead of throwing, so assertEquals
		// reports the mismatch.
		return String.valueOf(field(a, id).getHint());
	}

	private static void login(UserActivity u, String name, String pass, boolean keepPass) {
		type(u, R.id.login_userName, name);
		type(u, R.id.login_password, pass);
		// Ticking rbnIsOrNot before submitting decides whether the password is kept. With it
		// ticked, KeepAppInfo holds the password; without it, it holds "".
		if (keepPass)
			click(u.findViewById(R.id.rbnIsOrNot));
		click(u.findViewById(R.id.login_btn_ok));
	}

	@Test
	public void personalSpaceLogsInAndOut() throws Exception {
		MainSlidenMenuActivity main = start(MainSlidenMenuActivity.class, null);
		click(main.findViewById(R.id.setting));
		click(main.findViewById(R.id.setting_personal_space));
		UserActivity u = follow(main, UserActivity.class);
		// Opened from the menu with no one logged in, UserActivity shows pager item 0, the login
		// page.
		assertEquals(0, ((ViewPager) u.findViewById(R.id.viewpager)).getCurrentItem());

		login(u, "reader01", "reader123", true);
		assertEquals("登录成功！", toast());
		// A successful login finishes UserActivity and asks for UserDetailsActivity, which follow
		// then starts.
		assertTrue(u.isFinishing());
		assertEquals("reader01", KeepAppInfo.readMsgPushLog(u).getUserName());
		assertEquals("reader123", KeepAppInfo.readMsgPushLog(u).getUserPass());
		UserDetailsActivity details = follow(u, UserDetailsActivity.class);
		assertEquals("早读者", text(details, R.id.userNick));

		// While logged in, the same menu entry leads to the details screen instead of the login
		// page.
		click(main.findViewById(R.id.setting_personal_space));
		follow(main, UserDetailsActivity.class);

		// Logging out clears the logged-in record and reopens the login page. Because the earlier
		// login was ticked, the page is refilled with the kept name and password.
		click(details.findViewById(R.id.loginout));
		assertNull(KeepLoginSuccessUserMsg.readMsgPushLog(details));
		assertTrue(details.isFinishing());
		u = follow(details, UserActivity.class);
		assertEquals("reader01", field(u, R.id.login_userName).getText().toString());
		assertEquals("reader123", field(u, R.id.login_password).getText().toString());
	}

	@Test
	public void loginRefusesAndKeepsOnlyTheNameUnticked() throws Exception {
		UserActivity u = user("login");
		// The page checks fields in order: empty name, then empty password, then name format. Each
		// problem shows as a hint, and none reaches the server, hence no toast.
		login(u, "", "", false);
		assertEquals(u.getString(R.string.login_put_user_name), hint(u, R.id.login_userName));
		login(u, "reader01", "", false);
		assertEquals(u.getString(R.string.login_put_user_pass), hint(u, R.id.login_password));
		// A hyphen in the name fails the name format check.
		login(u, "read-01", "reader123", false);
		assertEquals("用户名格式不对", hint(u, R.id.login_userName));
		assertEquals(0, ShadowToast.shownToastCount());

		login(u, "reader01", "wrong123", false);
		assertEquals("登录失败,请检查用户名和密码！", toast());
		// Server refusals come back as toasts, and none of them leaves a logged-in record.
		login(u, "locked01", "locked123", false);
		assertEquals("用户被锁定，不能登录", toast());
		assertNull(KeepLoginSuccessUserMsg.readMsgPushLog(u));
		login(u, "reader01", "reader123", false);
		assertEquals("reader01", KeepLoginSuccessUserMsg.readMsgPushLog(u).getUserName());
		// The unticked login records the user but keeps an empty password.
		assertEquals("", KeepAppInfo.readMsgPushLog(u).getUserPass());
	}

	@Test
	public void registerSubmitsAndTheStandInRefusesATakenName() throws Exception {
		UserActivity u = user("login");
		click(u.findViewById(R.id.txtRegister));
		// Tapping txtRegister moves the pager to item 1, the register page.
		assertEquals(1, ((ViewPager) u.findViewById(R.id.viewpager)).getCurrentItem());
		String name = newName();
		// The same name is submitted twice. The first submission is accepted and the second is
		// refused as taken. The check code is read from the view each time, so it matches what the
		// page expects.
		for (int i = 0; i < 2; i++) {
			type(u, R.id.register_userName, name);
			type(u, R.id.register_userEmail, "new.reader@example.com");
			type(u, R.id.register_userPass, "secret_1");
			type(u, R.id.register_userPass_ok, "secret_1");
			type(u, R.id.register_checkCode, ((CheckCodeView) u.findViewById(R.id.ccv)).getCheckCodeString());
			click(u.findViewById(R.id.register_btn_ok));
			assertEquals(i == 0 ? "注册成功！" : "用户名已经存在！", toast());
		}
		// Logging in with the new name proves the first registration stored its password.
		login(u, name, "secret_1", false);
		assertEquals("登录成功！", toast());
	}

	@Test
	public void registerChecksEachFieldAndSendsNothingOnAMistake() {
		UserActivity u = user("register");
		String code = ((CheckCodeView) u.findViewById(R.id.ccv)).getCheckCodeString();
		// ids and good are parallel: index i holds a field and its valid text.
		int[] ids = { R.id.register_userName, R.id.register_userEmail, R.id.register_userPass,
				R.id.register_userPass_ok, R.id.register_checkCode };
		String[] good = { "abc_12345", "a@b.cn", "secret_1", "secret_1", code };
		// one field wrong: { its index, its text, the hint it gets }
		Object[][] cases = { { 0, "", u.getString(R.string.register_put_user_name) }, { 0, "abc12", "用户名格式不对" },
				{ 0, "abc 12345", "用户名格式不对" }, { 1, "", u.getString(R.string.register_put_user_email) },
				{ 1, "a@b", "邮箱格式不对" }, { 2, "", u.getString(R.string.register_put_user_pass) },
				{ 2, "secret-1", "密码格式不对" }, { 2, "secret_12345678901234", "密码格式不对" },
				{ 3, "secret_2", u.getString(R.string.register_user_put_pass_no_same) }, { 4, "", "请输入验证码" },
				{ 4, code.equals("0000") ? "1111" : "0000", "验证码不对" } };
		// Each case fills every field with its valid text except the one at c[0]. For example, {1,
		// "a@b", ...} puts "a@b" in the email field and valid text elsewhere, so only the email
		// rule can fail. The wrong check code is "0000", or "1111" when the real code is "0000",
		// so it always differs from the real one.
		for (Object[] c : cases) {
			for (int i = 0; i < ids.length; i++)
				type(u, ids[i], i == (Integer) c[0] ? (String) c[1] : good[i]);
			click(u.findViewById(R.id.register_btn_ok));
			int at = ids[(Integer) c[0]];
			// The failing field must get the expected hint and have its text cleared. c[1] serves
			// as the assertion message, naming the input that was tried.
			assertEquals(c[1] + "", c[2], hint(u, at));
			assertEquals("", field(u, at).getText().toString());
		}
		// No case may produce a toast, since each mistake is caught before anything is sent.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void checkCodeIsFourDigitsAndTouchDrawsANewOne() {
		UserActivity u = user("register");
		CheckCodeView ccv = (CheckCodeView) u.findViewById(R.id.ccv);
		String code = ccv.getCheckCodeString();
		assertTrue(code, code.matches("\\d{4}"));
		boolean changed = false;
		// A touch may draw the same four digits again, so the loop tries up to 20 touches and
		// stops at the first code that differs.
		for (int i = 0; i < 20 && !changed; i++) {
			long t = SystemClock.uptimeMillis();
			// Only an ACTION_DOWN is sent, and that is enough to make the view draw a new code.
			ccv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			assertTrue(ccv.getCheckCodeString().matches("\\d{4}"));
			changed = !code.equals(ccv.getCheckCodeString());
		}
		assertTrue(changed);
	}

	@Test
	public void personalPageChangesThePassword() throws Exception {
		String name = newName();
		UserActivity u = user("personal");
		// The password page needs an existing account, so the test registers directly through the
		// request helper.
		register(u, name, "first_1");
		ViewPager pager = (ViewPager) u.findViewById(R.id.viewpager);
		// The "personal" flag opens on item 2. Switching to the login tab and back lands on item 2
		// again.
		assertEquals(2, pager.getCurrentItem());
		click(u.findViewById(R.id.txtLogin));
		click(u.findViewById(R.id.txtPersonal));
		assertEquals(2, pager.getCurrentItem());

		type(u, R.id.personal_userName, name);
		// With the name but no old password, the page only sets a hint and sends nothing.
		click(u.findViewById(R.id.personal_btn_ok));
		assertEquals(u.getString(R.string.register_put_user_pass), hint(u, R.id.personal__userOldPass));
		assertEquals(0, ShadowToast.shownToastCount());
		type(u, R.id.personal__userOldPass, "first_1");
		type(u, R.id.personal_userNewPass, "second_2");
		type(u, R.id.personal_userReNewPass, "second_2");
		click(u.findViewById(R.id.personal_btn_ok));
		assertEquals("修改成功！", toast());
		// The test returns to the login page to prove the new password is the one now accepted.
		click(u.findViewById(R.id.txtLogin));
		login(u, name, "second_2", false);
		assertEquals("登录成功！", toast());
	}

	@Test
	public void detailsOpenThePasswordChange() throws Exception {
		String name = newName();
		UserActivity u = user("login");
		register(u, name, "first_1");
		login(u, name, "first_1", false);
		UserDetailsActivity details = follow(u, UserDetailsActivity.class);
		// A newly registered account shows its user name where the nickname goes.
		assertEquals(name, text(details, R.id.userNick));
		click(details.findViewById(R.id.passSet));
		UserInfoActivity info = follow(details, UserInfoActivity.class);
		assertEquals(name, field(info, R.id.personal_userName).getText().toString());
		// The name is filled in from the logged-in user and cannot be edited here.
		assertFalse(field(info, R.id.personal_userName).isEnabled());

		click(info.findViewById(R.id.personal_btn_ok));
		assertEquals(info.getString(R.string.register_put_user_pass), hint(info, R.id.personal__userOldPass));
		// The count is 1 because the empty-old-password click added no toast of its own.
		assertEquals(1, ShadowToast.shownToastCount()); // only the login's
		type(info, R.id.personal__userOldPass, "first_1");
		type(info, R.id.personal_userNewPass, "second_2");
		type(info, R.id.personal_userReNewPass, "second_2");
		click(info.findViewById(R.id.personal_btn_ok));
		assertEquals("修改成功！", toast());
		// Resubmitting the same fields fails, because the old password is no longer first_1.
		click(info.findViewById(R.id.personal_btn_ok));
		assertEquals("用户名或密码不对，修改失败！", toast());
		click(info.findViewById(R.id.btnReturn));
		assertTrue(info.isFinishing());
	}

	@Test
	public void weiboAccountsBindAndUnbind() throws Exception {
		// Saves a logged-in user before either screen starts. Both runs of bindAndUnbind share the
		// stored tokens, and the first run ends by clearing them, so the second starts unbound
		// again.
		KeepLoginSuccessUserMsg.keepMsgPushLog(RuntimeEnvironment.getApplication(), new User("reader01", "", "", ""));
		bindAndUnbind(start(AcountBindingActivity.class, null));
		bindAndUnbind(start(UserDetailsActivity.class, null));
	}

	private static void bindAndUnbind(Activity a) throws Exception {
		// Builds the expected expiry text. Its seconds-only precision is the reason the tencent
		// check allows a minute of slack.
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String bind = a.getString(R.string.binding), unbind = a.getString(R.string.unbinding),
				expiry = a.getString(R.string.bindingouttime);
		TextView sina = (TextView) a.findViewById(R.id.sinaBtn), tencent = (TextView) a.findViewById(R.id.tencentBtn);
		assertEquals(bind, sina.getText().toString());
		assertEquals(bind, tencent.getText().toString());

		click(sina);
		assertEquals("认证成功", toast());
		idle(1000);
		assertEquals(unbind, sina.getText().toString());
		long sinaEnd = AccessTokenKeeper.readAccessToken(a).getExpiresTime();
		// The sina token must run more than 23 hours ahead of now: 23 * 3600 * 1000 ms.
		assertTrue(sinaEnd > System.currentTimeMillis() + 23 * 3600 * 1000L);
		assertEquals(expiry + f.format(sinaEnd), text(a, R.id.sinaTime));

		click(tencent);
		// Plays the activity-for-result round trip. The test starts the authorize web view with
		// the intent the screen asked for, then hands the web view's result code and intent back
		// to the screen.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		Activity web = start(OAuthV2AuthorizeWebView.class, asked.intent);
		shadowOf(a).receiveResult(asked.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals("认证成功！", toast());
		idle(500);
		assertEquals(unbind, tencent.getText().toString());
		// Reads the time back from the label after the expiry prefix. It must lie within 60000 ms
		// of 24 hours from now.
		long tencentEnd = f.parse(text(a, R.id.tencentTime).substring(expiry.length())).getTime();
		assertTrue(Math.abs(tencentEnd - System.currentTimeMillis() - 24 * 3600 * 1000L) < 60000);
		assertNotEquals("", OAuthV2Keeper.readAccessToken(a).getAccessToken());
		// A fresh instance of the same screen rebuilds its labels from storage, so the bound state
		// must survive.
		Activity again = start(a.getClass(), null);
		assertEquals(unbind, text(again, R.id.sinaBtn));
		assertEquals(text(a, R.id.sinaTime), text(again, R.id.sinaTime));
		assertEquals(unbind, text(again, R.id.tencentBtn));
		assertTrue(text(again, R.id.tencentTime).startsWith(expiry));

		// Before each unbind a cookie is set. Unbinding must clear it along with the label text
		// and the button state.
		for (int[] row : new int[][] { { R.id.sinaBtn, R.id.sinaTime }, { R.id.tencentBtn, R.id.tencentTime } }) {
			CookieManager.getInstance().setCookie("http://127.0.0.1/", "sid=1");
			click(a.findViewById(row[0]));
			assertEquals(unbind, toast());
			assertEquals(bind, text(a, row[0]));
			assertEquals("", text(a, row[1]));
			assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
		}
		// After both unbinds, both stored tokens are empty.
		assertEquals("", AccessTokenKeeper.readAccessToken(a).getToken());
		assertEquals("", OAuthV2Keeper.readAccessToken(a).getAccessToken());
	}
}
