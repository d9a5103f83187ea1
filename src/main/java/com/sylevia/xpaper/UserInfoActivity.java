/*
 * Lets a logged-in user change their password. init loads the stored user, shows the nickname and,
 * when a username is stored, fills and locks the username field. The OK button runs
 * userPersonalSet, which validates the four fields in order. Only when all of them pass does it
 * call submitPersonalSetData, which sends the username, old password and new password to the
 * USERPERSONALSET URL and reports the server's msg code as a toast.
 */
package com.sylevia.xpaper;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.StaticUrl;
import com.sylevia.user.KeepLoginSuccessUserMsg;
import com.sylevia.user.User;
import com.tencent.weibo.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserInfoActivity extends Activity implements View.OnClickListener {
	private ImageView returnImg;
	private Button  personal_btn_ok;
	private EditText personal_userName,personal_userOldPass,personal_userNewPass,personal_userReNewPass;
	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_info);
		ExitApplication.getInstance().addActivity(this);
		init();
	}
	private void init(){
		returnImg =(ImageView)findViewById(R.id.btnReturn);
		returnImg.setOnClickListener(this);
		personal_userName=(EditText)findViewById(R.id.personal_userName);
		personal_userOldPass=(EditText)findViewById(R.id.personal__userOldPass);
		personal_userNewPass=(EditText)findViewById(R.id.personal_userNewPass);
		personal_userReNewPass=(EditText)findViewById(R.id.personal_userReNewPass);
		personal_btn_ok=(Button)findViewById(R.id.personal_btn_ok);
		personal_btn_ok.setOnClickListener(this);
		user= KeepLoginSuccessUserMsg.readMsgPushLog(this);
		if(!TextUtils.isEmpty(user.getUserNick())){
			TextView userNick=(TextView)findViewById(R.id.userNick);
			userNick.setText(user.getUserNick());
		}
		// A stored, non-empty username is shown read-only, so the request targets the logged-in
		// account; when the stored username is empty, the user types one.
		if(!user.getUserName().equals("")){
			personal_userName.setText(user.getUserName());
			personal_userName.setEnabled(false);
		}
	
	}
	//验证---》修改
		private void userPersonalSet(){
			// Validates username, old password, new password and confirmation in that order and
			// stops at the first problem: an empty field gets a red hint and its else branch is
			// skipped, while a malformed field is cleared, given a hint and returns.
			String personalUserName,personalUserOldPass,personalUserNewPass,personalUserReNewPass;
			personalUserName=personal_userName.getText().toString().trim();
			personalUserOldPass=personal_userOldPass.getText().toString().trim();
			personalUserNewPass=personal_userNewPass.getText().toString().trim();
			personalUserReNewPass=personal_userReNewPass.getText().toString().trim();
			// Username, old password and new password must each be 6 to 20 characters of letters,
			// digits or underscore; for example, "ab_12" fails on its length of 5, "user-01" fails
			// the pattern, and "user_01" passes.
			String exp = "[a-zA-Z0-9_]+";
			if(personalUserName.equals("")){
				personal_userName.setHint(R.string.register_put_user_name);
				personal_userName.setHintTextColor(getResources().getColor(R.color.red));
			}else{
				if(!personalUserName.equals("")&&(personalUserName.length()<6||personalUserName.length()>20||!personalUserName.matches(exp))){
					personal_userName.setText("");
					personal_userName.setHint("用户名格式不对");
					personal_userName.setHintTextColor(getResources().getColor(R.color.red));
					return;
				}
				if(personalUserOldPass.equals("")){
					personal_userOldPass.setText("");
					personal_userOldPass.setHint(R.string.register_put_user_pass);
					personal_userOldPass.setHintTextColor(getResources().getColor(R.color.red));
				}else{
					if(!personalUserOldPass.equals("")&&(personalUserOldPass.length()<6||personalUserOldPass.length()>20||!personalUserOldPass.matches(exp))){
						personal_userOldPass.setText("");
						personal_userOldPass.setHint("密码格式不对");
						personal_userOldPass.setHintTextColor(getResources().getColor(R.color.red));
						return;
					}
					if(personalUserNewPass.equals("")){
						personal_userNewPass.setText("");
						personal_userNewPass.setHint("请输入新密码");
						personal_userNewPass.setHintTextColor(getResources().getColor(R.color.red));
					}else{
						if(!personalUserNewPass.equals("")&&(personalUserNewPass.length()<6||personalUserNewPass.length()>20||!personalUserNewPass.matches(exp))){
							personal_userNewPass.setText("");
							personal_userNewPass.setHint("密码格式不对");
							personal_userNewPass.setHintTextColor(getResources().getColor(R.color.red));
							return;
						}
						// The confirmation gets no format check of its own; it only has to equal
						// the new password, and a mismatch clears it and shows the not-same hint.
						if(!personalUserNewPass.equals(personalUserReNewPass)){
							personal_userReNewPass.setText("");
							personal_userReNewPass.setHint(R.string.register_user_put_pass_no_same);
							personal_userReNewPass.setHintTextColor(getResources().getColor(R.color.red));
						}else{
							// A fresh User carries only the username and old password; the new
							// password is passed as a separate argument.
							User user=new User();
							user.setUserName(personalUserName);
							user.setUserPass(personalUserOldPass);
							submitPersonalSetData(user,personalUserNewPass);
						}
					}
				}
				
			}
		}
		/**
		 * Sends userName, userOldPass and userNewPass through JsonUtils.getRequest, which returns
		 * either the sentinel string Time_Out or Not_Connect, or a JSON body.
		 */
		private void submitPersonalSetData(User user,String newPass){
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("userName", user.getUserName()));
			params.add(new BasicNameValuePair("userOldPass",user.getUserPass()));
			params.add(new BasicNameValuePair("userNewPass",newPass));
			try {
				String str=JsonUtils.getRequest(UserInfoActivity.this,StaticUrl.getInstance(this).USERPERSONALSET,params);
				LogTag.d("", "str:"+str);
				if(str.equals("Time_Out")){
					Toast.makeText(this, R.string.time_out, Toast.LENGTH_SHORT).show();
				}else if(str.equals("Not_Connect")){
					Toast.makeText(this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
				}else{
					JSONObject jb=new JSONObject(str);
					// msg 0 means wrong credentials, 1 success and 2 a locked account; any other
					// value shows no message.
					if(jb.getInt("msg")==0){
						Toast.makeText(this, "用户名或密码不对，修改失败！", Toast.LENGTH_SHORT).show();
					}else if(jb.getInt("msg")==1){
						Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT).show();
					}else if(jb.getInt("msg")==2){
						Toast.makeText(this, "用户被锁定！", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnReturn:
			this.finish();
			break;
		case R.id.personal_btn_ok:
			userPersonalSet();
			break;
		}
	}
}
