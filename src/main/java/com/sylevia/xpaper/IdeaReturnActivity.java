/*
 * Collects user feedback with an optional email and phone and posts it to the server. on_Click
 * acts on the clicked view's id: it trims the inputs and cuts the text to 300 characters, then
 * dataCheck validates the contact fields. Only input that passes reaches submitData, which adds OS
 * and app version details, sends the request and closes the screen when the server answers with
 * success.
 */
package com.sylevia.xpaper;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.GetHostMessage;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.StaticUrl;
import com.sylevia.updateapp.CurrentVersion;
import com.tencent.weibo.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**意见收集功能*/
public class IdeaReturnActivity extends Activity {
	private EditText contents;
	private EditText email,phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_idea_return);
		// 退出全部Activity
		ExitApplication.getInstance().addActivity(this);
		
		contents = (EditText)findViewById(R.id.txtContent);
		email = (EditText)findViewById(R.id.feedback_email);
		phone = (EditText)findViewById(R.id.feedback_phone);
	}
	public void on_Click(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			finish();
			break;
		case R.id.submit:
			String stringContents = contents.getText().toString().trim();
			String stringEmail = email.getText().toString().trim();
			String stringPhone = phone.getText().toString().trim();
			// Feedback is capped at its first 300 characters after trimming, so longer text is
			// sent cut short rather than rejected.
			if(stringContents.length()>300){
				stringContents = stringContents.substring(0, 300);
			}
			dataCheck(stringContents,stringEmail,stringPhone);
			break;
		default:
			break;
		}
	}
	
	private void dataCheck(String stringContents,String stringEmail,String stringPhone){
		LogTag.e("aa", "------"+stringEmail+"stringPhone"+stringPhone);
		if(stringContents.equals("")){//反馈内容为空
			Toast.makeText(this, R.string.returnideanonull, Toast.LENGTH_SHORT).show();
		}else{
			// Contact details are optional: with both left blank, the feedback is sent with an
			// empty email and phone.
			if(TextUtils.isEmpty(stringPhone) && TextUtils.isEmpty(stringEmail)){
				submitData(stringContents, "", "");
			}else{
				Boolean isOrNotEmail = stringEmail.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
				Boolean isOrNotPhone = stringPhone.matches("[0-9]+");
				if(!isOrNotEmail && !TextUtils.isEmpty(stringEmail)){
					Toast.makeText(this, R.string.phoneoremailcheck, Toast.LENGTH_SHORT).show();
				}else if(!isOrNotPhone && !TextUtils.isEmpty(stringPhone)){
					Toast.makeText(this, R.string.phoneoremailcheck, Toast.LENGTH_SHORT).show();
				}else if(isOrNotPhone && stringPhone.length() == 11 || isOrNotEmail){
					submitData(stringContents, stringEmail, stringPhone);
				}
			}
		}
	}
	private void submitData(String stringContents,String stringEmail,String stringPhone){
		LogTag.e("aa", "---=====---:"+stringEmail+"stringPhone"+stringPhone+stringContents);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("contents", stringContents));
		params.add(new BasicNameValuePair("email",stringEmail));
		params.add(new BasicNameValuePair("phoneno",stringPhone));
		params.add(new BasicNameValuePair("os_name",GetHostMessage.getPhoneOsName()));
		params.add(new BasicNameValuePair("os_version_code",GetHostMessage.getOsVersionCode()));
		params.add(new BasicNameValuePair("app_name",CurrentVersion.getAppName(this)));
		params.add(new BasicNameValuePair("app_version_code",CurrentVersion.getVerName(this)));
		try {
			String str = JsonUtils.getRequest(this, StaticUrl.getInstance(this).RETURN_MSG, params);
			// getRequest signals failures with these sentinel strings. Any other body is parsed as
			// JSON whose "msg" is 1 on success; any other value leaves the screen open without a
			// message.
			if(str.equals("Time_Out")){
				Toast.makeText(this, R.string.time_out, Toast.LENGTH_SHORT).show();
			}else if(str.equals("Not_Connect")){
				Toast.makeText(this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
			}else{
				JSONObject object = new JSONObject(str);
				int result = object.getInt("msg");
				if(result == 1){
					Toast.makeText(this, R.string.returnsuccess, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			
		} catch (Exception e) {
			// Parse and request errors are only printed, so the user sees no message.
			e.printStackTrace();
		}
	}
}
