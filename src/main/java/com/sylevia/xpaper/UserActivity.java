/*
 * Runs a user screen with three swipeable pages (login, register, and a password-change page) in a
 * ViewPager, with a row of top tabs that tracks the current page. The launching intent's "flag"
 * extra picks the first page, and saved user data read in init fills in the name and password
 * fields. Each page's button checks its fields in a fixed order and stops at the first bad one,
 * turning that field's hint red. When every field passes, it builds name/value pairs and sends
 * them through JsonUtils.getRequest to a URL from StaticUrl. It then shows a toast based on the
 * sentinel string or the JSON "msg" code that comes back. The counter i, toggled by the radio
 * button, decides whether login saves the password or only the user name.
 */
package com.sylevia.xpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.MyViewPagerAdapter;
import com.sylevia.helper.StaticUrl;
import com.sylevia.user.CheckCodeView;
import com.sylevia.user.KeepAppInfo;
import com.sylevia.user.KeepLoginSuccessUserMsg;
import com.sylevia.user.User;
import com.tencent.weibo.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserActivity extends Activity implements View.OnClickListener {

	/**
	 * Page index 0 is login, 1 is register and 2 is the personal page; setSelected and onClick use
	 * the same numbering.
	 */
	private ViewPager viewpager; // 切换页卡
	/**
	 * The order views are added here sets each page's index in the pager.
	 */
	private List<View> list = new ArrayList<View>();
	private View view01, view02, view03;
	private EditText login_userName, login_userPass, register_userName,
			register_userEmail, register_userPass, register_userRePass,
			register_checkCode, personal_userName, personal_userOldPass,
			personal_userNewPass, personal_userReNewPass;
	private Button login_btn_ok, register_btn_ok, personal_btn_ok;
	private RadioButton rbtn;
	private ImageView returnImg;
	private TextView txtLogin, txtRegister, txtPersonal;
	/**
	 * Parity tracks the "remember password" toggle: it starts at 1 (odd, unchecked), and each
	 * click on rbtn adds one, so an even value means checked.
	 */
	private int i = 1;
	/**
	 * Holds the saved credentials read in init, then the freshly typed credentials once userLogin
	 * passes validation.
	 */
	private User user;
	/**
	 * Kept so init can read the "flag" extra that picks the starting page.
	 */
	private Intent intent;
	/**
	 * Captcha view whose getCheckCodeString is compared with the typed code in userRegister.
	 */
	private CheckCodeView iv;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user);
		// 添加Activity到堆栈
		ExitApplication.getInstance().addActivity(this);

		// Must be assigned before init runs, because init reads the extra from this field.
		intent = getIntent();

		init();
	}

	/**
	 * Inflates the three pages, wires every click listener, picks the start page and pre-fills
	 * fields from saved data; the field lookups depend on view01 to view03 being inflated first.
	 */
	private void init() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);

		LayoutInflater mInflater = getLayoutInflater();
		view01 = mInflater.inflate(R.layout.layout_user_login, null);
		list.add(view01);
		view02 = mInflater.inflate(R.layout.layout_user_register, null);
		list.add(view02);
		view03 = mInflater.inflate(R.layout.layout_user_info, null);
		list.add(view03);
		// The adapter receives the list in login, register, personal order.
		viewpager.setAdapter(new MyViewPagerAdapter(list));
		// Keeps the tab highlight in step when the user swipes rather than taps a tab.
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

		// top
		txtLogin = (TextView) findViewById(R.id.txtLogin);
		txtRegister = (TextView) findViewById(R.id.txtRegister);
		txtPersonal = (TextView) findViewById(R.id.txtPersonal);
		returnImg = (ImageView) findViewById(R.id.btnReturn);

		returnImg.setOnClickListener(this);
		txtLogin.setOnClickListener(this);
		txtRegister.setOnClickListener(this);
		txtPersonal.setOnClickListener(this);

		// 登陆界面
		login_userName = (EditText) view01.findViewById(R.id.login_userName);

		login_userPass = (EditText) view01.findViewById(R.id.login_password);

		login_btn_ok = (Button) view01.findViewById(R.id.login_btn_ok);
		login_btn_ok.setOnClickListener(this);

		rbtn = (RadioButton) view01.findViewById(R.id.rbnIsOrNot);
		rbtn.setOnClickListener(this);

		// 注册界面
		register_userName = (EditText) view02
				.findViewById(R.id.register_userName);

		register_userEmail = (EditText) view02
				.findViewById(R.id.register_userEmail);

		register_userPass = (EditText) view02
				.findViewById(R.id.register_userPass);

		register_userRePass = (EditText) view02
				.findViewById(R.id.register_userPass_ok);

		register_btn_ok = (Button) view02.findViewById(R.id.register_btn_ok);
		register_btn_ok.setOnClickListener(this);

		iv = (CheckCodeView) view02.findViewById(R.id.ccv);
		register_checkCode = (EditText) view02
				.findViewById(R.id.register_checkCode);
		// The launching intent must carry a "flag" extra, since equals is called on it directly.
		// "register" opens page 1, "personal" opens page 2, and any other value stays on page 0;
		// the page-change listener set above then highlights the matching tab.
		if (intent.getStringExtra("flag").equals("register")) {
			viewpager.setCurrentItem(1);
		} else if (intent.getStringExtra("flag").equals("personal")) {
			viewpager.setCurrentItem(2);

		}

		// 用户资料界面
		personal_userName = (EditText) view03
				.findViewById(R.id.personal_userName);

		personal_userOldPass = (EditText) view03
				.findViewById(R.id.personal__userOldPass);

		personal_userNewPass = (EditText) view03
				.findViewById(R.id.personal_userNewPass);

		personal_userReNewPass = (EditText) view03
				.findViewById(R.id.personal_userReNewPass);

		personal_btn_ok = (Button) view03.findViewById(R.id.personal_btn_ok);
		personal_btn_ok.setOnClickListener(this);

		// An empty saved name or password means nothing was stored, so that field is left blank. A
		// saved name also fills the personal page and is locked there, so password changes go to
		// that account.
		user = KeepAppInfo.readMsgPushLog(this);
		if (!user.getUserName().equals("")) {
			login_userName.setText(user.getUserName());

			personal_userName.setText(user.getUserName());
			personal_userName.setEnabled(false);
		}

		if (!user.getUserPass().equals("")) {
			login_userPass.setText(user.getUserPass());
		}

	}

	/**
	 * Gives the chosen tab the tab_active background and the other two the plain tab background; 0
	 * is login, 1 is register, and any other value falls through to personal.
	 */
	public void setSelected(int temp) {
 
		if (temp == 0) {
			txtRegister.setBackgroundResource(R.drawable.tab);
			txtPersonal.setBackgroundResource(R.drawable.tab);
			txtLogin.setBackgroundResource(R.drawable.tab_active);
		} else if(temp==1){
			txtRegister.setBackgroundResource(R.drawable.tab_active);
			txtLogin.setBackgroundResource(R.drawable.tab);
			txtPersonal.setBackgroundResource(R.drawable.tab);
		}else{
			txtPersonal.setBackgroundResource(R.drawable.tab_active);
			txtRegister.setBackgroundResource(R.drawable.tab);
			txtLogin.setBackgroundResource(R.drawable.tab);
		}
	}

	/**
	 * Only onPageSelected matters here; it forwards the new page index to setSelected.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			setSelected(arg0);
		}
	}

	/**
	 * The drawable shows the toggle state only; userLogin reads the parity of i. Example: i=1,
	 * click gives 2 (even, checked drawable); click again gives 3 (odd, default drawable).
	 */
	private void isOrNotPass() {
		i++;
		if (i % 2 == 0) {
			rbtn.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.custom_button_check), null, null,
					null);

		} else {
			rbtn.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.custom_button_default), null, null,
					null);

		}
	}

	/**
	 * Checks the user name before the password, and each failure returns before anything is saved
	 * or sent.
	 */
	private void userLogin() {
		String regex, userName, userPass;

		userName = login_userName.getText().toString().trim();
		userPass = login_userPass.getText().toString().trim();

		if (userName.equals("")) {
			login_userName.setHint(R.string.login_put_user_name);
			login_userName
					.setHintTextColor(getResources().getColor(R.color.red));
			return;
		} else if (!userName.equals("")) {
			// Accepts 6 to 20 letters, digits or underscores. Example: "ab_12" has length 5 and is
			// rejected; "user_01" passes.
			regex = "[a-zA-Z0-9_]+";
			if (userName.length() < 6 || userName.length() > 20
					|| !userName.matches(regex)) {
				// The text is cleared so the red error hint becomes visible; the empty-input
				// branch above needs no clearing.
				login_userName.setText("");
				login_userName.setHint("用户名格式不对");
				login_userName.setHintTextColor(getResources().getColor(
						R.color.red));
				return;
			}
		}

		if (userPass.equals("")) {
			login_userPass.setHint(R.string.login_put_user_pass);
			login_userPass.setHintTextColor(getResources()
					.getColor(R.color.red));
			return;
		} else if (!userPass.equals("")) {
			regex = "[a-zA-Z0-9_]+";
			if (userPass.length() < 6 || userPass.length() > 20
					|| !userPass.matches(regex)) {
				login_userPass.setText("");
				login_userPass.setHint("密码格式不对");
				login_userPass.setHintTextColor(getResources().getColor(
						R.color.red));
				return;
			}
		}

		// Credentials are saved here before the server call, so they are kept even when login then
		// fails.
		user = new User();
		user.setUserName(userName);
		user.setUserPass(userPass);

		// 有勾了，就要保存用戶名和密碼
		// 沒有勾，就不要保存，只保存用戶名
		if (i % 2 == 0) {
			KeepAppInfo.keepMsgPushLog(this, user);
		} else {
			// This copy has only the name set, so the typed password is not passed to storage.
			User userTemp = new User();
			userTemp.setUserName(userName);
			KeepAppInfo.keepMsgPushLog(this, userTemp);
		}

		submitLoginData(user);
	}

	/**
	 * Before parsing JSON, handles the two sentinel strings from getRequest, "Time_Out" and
	 * "Not_Connect". A "msg" of 0 means failure, 1 success and 2 a locked user; other values show
	 * nothing. Parse errors and missing keys are only printed.
	 */
	private void submitLoginData(User user) {
		JSONObject jb;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", user.getUserName()));
		params.add(new BasicNameValuePair("userPass", user.getUserPass()));

		try {
			String str = JsonUtils.getRequest(this,
					StaticUrl.getInstance(this).USERLOGIN, params);

			if (str.equals("Time_Out")) {
				Toast.makeText(this, R.string.time_out, Toast.LENGTH_SHORT)
						.show();
			} else if (str.equals("Not_Connect")) {
				Toast.makeText(this, R.string.check_network_connection,
						Toast.LENGTH_SHORT).show();
			} else {
				jb = new JSONObject(str);
				if (jb.getInt("msg") == 0) {
					Toast.makeText(this, "登录失败,请检查用户名和密码！",
							Toast.LENGTH_SHORT).show();
				} else if (jb.getInt("msg") == 1) {
					// On success the name and nickname from the response are stored through
					// KeepLoginSuccessUserMsg, UserDetailsActivity is opened, and finish removes
					// this screen from the back stack.
					User newUser = new User();
					newUser.setUserName(jb.getString("userName"));
					newUser.setUserNick(jb.getString("userNick"));
					KeepLoginSuccessUserMsg.keepMsgPushLog(this, newUser);
					personal_userName.setText(jb.getString("userName"));
					personal_userName.setEnabled(false);
					Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
					// This local intent shadows the field that holds the launching intent.
					Intent intent = new Intent(this, UserDetailsActivity.class);
					startActivity(intent);
					finish();

				} else if (jb.getInt("msg") == 2) {
					Toast.makeText(this, "用户被锁定，不能登录", Toast.LENGTH_SHORT)
							.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks fields in this order: name, email, password, repeated password, then captcha. The
	 * first failure marks its field and returns without sending anything.
	 */
	private void userRegister() {
		String registerUserName, registerUserEmail, registerUserPass, regex, registerUserRePass, registerCheckCode;

		registerUserName = register_userName.getText().toString().trim();
		registerUserEmail = register_userEmail.getText().toString().trim();
		registerUserPass = register_userPass.getText().toString().trim();
		registerUserRePass = register_userRePass.getText().toString().trim();
		registerCheckCode = register_checkCode.getText().toString().trim();

		if (registerUserName.equals("")) {
			register_userName.setHint(R.string.register_put_user_name);
			register_userName.setHintTextColor(getResources().getColor(
					R.color.red));
			return;
		} else if (!registerUserName.equals("")) {
			regex = "[a-zA-Z0-9_]+";
			if (registerUserName.length() < 6 || registerUserName.length() > 20
					|| !registerUserName.matches(regex)) {
				register_userName.setText("");
				register_userName.setHint("用户名格式不对");
				register_userName.setHintTextColor(getResources().getColor(
						R.color.red));
				return;
			}
		}

		if (registerUserEmail.equals("")) {
			register_userEmail.setHint(R.string.register_put_user_email);
			register_userEmail.setHintTextColor(getResources().getColor(
					R.color.red));
			return;
		} else if (!registerUserEmail.equals("")) {
			regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
			if (!registerUserEmail.matches(regex)) {
				register_userEmail.setText("");
				register_userEmail.setHint("邮箱格式不对");
				register_userEmail.setHintTextColor(getResources().getColor(
						R.color.red));
				return;
			}

		}

		if (registerUserPass.equals("")) {
			// The password field is already empty in this branch, so the clear only makes the hint
			// show.
			register_userPass.setText("");
			register_userPass.setHint(R.string.register_put_user_pass);
			register_userPass.setHintTextColor(getResources().getColor(
					R.color.red));
			return;
		} else if (!registerUserPass.equals("")) {
			regex = "[a-zA-Z0-9_]+";
			if (registerUserPass.length() < 6 || registerUserPass.length() > 20
					|| !registerUserPass.matches(regex)) {
				register_userPass.setText("");
				register_userPass.setHint("密码格式不对");
				register_userPass.setHintTextColor(getResources().getColor(
						R.color.red));
				return;
			}
		}

		if (registerUserRePass.equals("")) {
			register_userRePass.setText("");
			register_userRePass.setHint(R.string.register_put_user_re_pass);
			register_userRePass.setHintTextColor(getResources().getColor(
					R.color.red));
			return;
		} else if (!registerUserPass.equals(registerUserRePass)) {
			register_userRePass.setText("");
			register_userRePass
					.setHint(R.string.register_user_put_pass_no_same);
			register_userRePass.setHintTextColor(getResources().getColor(
					R.color.red));
			return;
		}

		if (registerCheckCode.equals("")) {
			register_checkCode.setHint("请输入验证码");
			register_checkCode
					.setHintTextColor(getResources().getColor(R.color.red));
			return;
		} else if (!registerCheckCode.equals("")) {
			// The comparison with the captcha view's string is exact and case-sensitive.
			LogTag.d("", registerCheckCode.equals(iv.getCheckCodeString()) + "");
			if (!registerCheckCode.equals(iv.getCheckCodeString())) {
				LogTag.v("aa", "RE" + registerCheckCode + "VV");
				LogTag.v("aa", "RE" + iv.getCheckCodeString() + "TT");
				register_checkCode.setText("");
				register_checkCode.setHint("验证码不对");
				register_checkCode.setHintTextColor(getResources().getColor(
						R.color.red));
				return;
			}
		}

		// Constructor arguments go in the order name, email, password, check code, which
		// submitRegisterData reads back through the matching getters.
		User user = new User(registerUserName, registerUserEmail,
				registerUserPass, registerCheckCode);

		submitRegisterData(user);
	}

	/**
	 * Sends the check code as well, and the server replies with a "msg" code: 0 failed, 1 success,
	 * 2 name taken, 3 bad code. After any result the user stays on the register page; nothing
	 * switches to login.
	 */
	private void submitRegisterData(User user) {
		JSONObject jb;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", user.getUserName()));
		params.add(new BasicNameValuePair("userEmail", user.getUserEmail()));
		params.add(new BasicNameValuePair("userPass", user.getUserPass()));
		params.add(new BasicNameValuePair("checkCode", user.getUserCheckCode()));

		try {
			String str = JsonUtils.getRequest(this,
					StaticUrl.getInstance(this).USERREGISTER, params);

			if (str.equals("Time_Out")) {
				Toast.makeText(this, R.string.time_out, Toast.LENGTH_SHORT)
						.show();
			} else if (str.equals("Not_Connect")) {
				Toast.makeText(this, R.string.check_network_connection,
						Toast.LENGTH_SHORT).show();
			} else {
				jb = new JSONObject(str);
				if (jb.getInt("msg") == 0) {
					Toast.makeText(this, "注册失败！", Toast.LENGTH_SHORT).show();
				} else if (jb.getInt("msg") == 1) {
					Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
				}

				// These checks are separate ifs, not else-ifs, but since msg holds a single value,
				// at most one toast still shows.
				if (jb.getInt("msg") == 2) {
					Toast.makeText(this, "用户名已经存在！", Toast.LENGTH_SHORT).show();
				}
				if (jb.getInt("msg") == 3) {
					Toast.makeText(this, "验证码错误！", Toast.LENGTH_SHORT).show();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks name, old password and new password with the same 6-to-20 rule used for login, then
	 * compares the repeat with the new password. The name is usually pre-filled and locked by
	 * init.
	 */
	private void userPersonalSet() {
		String personalUserName, personalUserOldPass, personalUserNewPass, personalUserReNewPass, regex;
		personalUserName = personal_userName.getText().toString().trim();
		personalUserOldPass = personal_userOldPass.getText().toString().trim();
		personalUserNewPass = personal_userNewPass.getText().toString().trim();
		personalUserReNewPass = personal_userReNewPass.getText().toString()
				.trim();

		if (personalUserName.equals("")) {
			personal_userName.setHint(R.string.register_put_user_name);
			personal_userName.setHintTextColor(getResources().getColor(
					R.color.red));
			return;
		} else if (!personalUserName.equals("")) {
			regex = "[a-zA-Z0-9_]+";
			if (personalUserName.length() < 6
					|| personalUserName.length() > 20
					|| !personalUserName.matches(regex)) {
				personal_userName.setText("");
				personal_userName.setHint("用户名格式不对");
				personal_userName.setHintTextColor(getResources().getColor(
						R.color.red));
				return;
			}
		}

		if (personalUserOldPass.equals("")) {
			personal_userOldPass.setText("");
			personal_userOldPass.setHint(R.string.register_put_user_pass);
			personal_userOldPass.setHintTextColor(getResources().getColor(
					R.color.red));
			return;
		} else if (!personalUserOldPass.equals("")) {
			regex = "[a-zA-Z0-9_]+";
			if (personalUserOldPass.length() < 6
					|| personalUserOldPass.length() > 20
					|| !personalUserOldPass.matches(regex)) {
				personal_userOldPass.setText("");
				personal_userOldPass.setHint("密码格式不对");
				personal_userOldPass.setHintTextColor(getResources().getColor(
						R.color.red));
				return;
			}
		}

		if (personalUserNewPass.equals("")) {
			personal_userNewPass.setText("");
			personal_userNewPass.setHint("请输入新密码");
			personal_userNewPass.setHintTextColor(getResources().getColor(
					R.color.red));
			return;
		} else if (!personalUserNewPass.equals("")) {
			regex = "[a-zA-Z0-9_]+";
			if (personalUserNewPass.length() < 6
					|| personalUserNewPass.length() > 20
					|| !personalUserNewPass.matches(regex)) {
				personal_userNewPass.setText("");
				personal_userNewPass.setHint("密码格式不对");
				personal_userNewPass.setHintTextColor(getResources().getColor(
						R.color.red));
				return;
			}
		}

		// An empty repeat needs no separate branch: with the new password already known to be
		// non-empty, the mismatch test catches it.
		if (!personalUserNewPass.equals(personalUserReNewPass)) {
			personal_userReNewPass.setText("");
			personal_userReNewPass
					.setHint(R.string.register_user_put_pass_no_same);
			personal_userReNewPass.setHintTextColor(getResources().getColor(
					R.color.red));
			return;
		}

		// The old password goes in userPass for the server to verify, and the new one is passed
		// separately.
		User user = new User();
		user.setUserName(personalUserName);
		user.setUserPass(personalUserOldPass);

		submitPersonalSetData(user, personalUserNewPass);

	}

	/**
	 * Sends userName, userOldPass and userNewPass, then maps "msg" 0 to a wrong name or password,
	 * 1 to success and 2 to a locked user, after the same two sentinel strings as login.
	 */
	private void submitPersonalSetData(User user, String userNewPass) {
		JSONObject jb;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", user.getUserName()));
		params.add(new BasicNameValuePair("userOldPass", user.getUserPass()));
		params.add(new BasicNameValuePair("userNewPass", userNewPass));

		try {
			String str = JsonUtils.getRequest(this,
					StaticUrl.getInstance(this).USERPERSONALSET, params);
			// Logs the raw response before the sentinel and JSON checks.
			LogTag.d("", "str:" + str);
			if (str.equals("Time_Out")) {
				Toast.makeText(this, R.string.time_out, Toast.LENGTH_SHORT)
						.show();
			} else if (str.equals("Not_Connect")) {
				Toast.makeText(this, R.string.check_network_connection,
						Toast.LENGTH_SHORT).show();
			} else {
				jb = new JSONObject(str);
				if (jb.getInt("msg") == 0) {
					Toast.makeText(this, "用户名或密码不对，修改失败！",
							Toast.LENGTH_SHORT).show();
				} else if (jb.getInt("msg") == 1) {
					Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT).show();
				} else if (jb.getInt("msg") == 2) {
					Toast.makeText(this, "用户被锁定！", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tab clicks call setSelected directly and also change the page, which triggers
	 * onPageSelected; the two paths set the same highlight.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			// Closes only this screen; the saved data written by userLogin stays in place.
			finish();
			break;
		case R.id.txtLogin:
			setSelected(0);
			viewpager.setCurrentItem(0);
			break;
		case R.id.txtRegister:
			setSelected(1);
			viewpager.setCurrentItem(1);
			break;
		case R.id.txtPersonal:
			setSelected(2);
			viewpager.setCurrentItem(2);
			break;
		case R.id.personal_btn_ok:
			userPersonalSet();
			break;
		case R.id.rbnIsOrNot:
			isOrNotPass();
			break;
		case R.id.login_btn_ok:
			userLogin();
			break;
		case R.id.register_btn_ok:
			userRegister();
			break;
		}
	}

}
