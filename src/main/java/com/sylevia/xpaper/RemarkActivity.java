/*
 * Lets the user write a comment on the document whose id arrives in the doc_id extra and posts it
 * to the NEWSREMARK address. The id is read once in onCreate; on_Click then handles the back and
 * OK buttons. OK checks the text, sends doc_id, the trimmed text and the host IP, and reports the
 * reply with a toast.
 */
package com.sylevia.xpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.GetHostMessage;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.StaticUrl;
import com.sylevia.user.KeepAppInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RemarkActivity extends Activity{

	private EditText contents;	
	private Intent intent;
	private String doc_id = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_remark_return);	
		
		ExitApplication.getInstance().addActivity(this);
		
		contents =(EditText) findViewById(R.id.txtContent);	
		
		intent = this.getIntent();
		doc_id = intent.getStringExtra("doc_id");

		
	}
		
	/**
	 *Reset the night mode's background when resumed
	 */
	@Override
	protected void onResume() {
		super.onResume();
		RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.main);	
		if(KeepAppInfo.getNightMode(this)){
			rl.setBackgroundColor(this.getResources().getColor(R.color.darkgray));
		}else{
			rl.setBackgroundColor(this.getResources().getColor(R.color.bg));
		}
	}
	
	public void on_Click(View v)
	{
		switch (v.getId()) {
		case R.id.btnReturn:
			finish();
			break;
         // With no doc_id the OK button does nothing; with one, text that is empty after trimming
         // is refused before any request is made, so input of only spaces counts as empty.
         case R.id.btnOk:
        	 if(doc_id == null){
        		
        	 }else{
        		 if(contents.getText().toString().trim().equals("")){
        			 Toast.makeText(this, R.string.content_not_null, Toast.LENGTH_SHORT).show();
        		 }else{
        			 List<NameValuePair> params = new ArrayList<NameValuePair>();
        			 params.add(new BasicNameValuePair("doc_id",doc_id));
        			 params.add(new BasicNameValuePair("pinglun_contents",contents.getText().toString().trim()));
        			 params.add(new BasicNameValuePair("from_ip",GetHostMessage.getHostIp()));
        			 
        			 try {
        				 // getRequest answers either with one of the marker strings Time_Out or
        				 // Not_Connect or with the JSON body; on a marker the screen stays open so
        				 // the user can try again.
        				 String str = JsonUtils.getRequest(this,StaticUrl.getInstance(this).NEWSREMARK, params);
        				 if(str.equals("Time_Out")){
        					 Toast.makeText(this, R.string.time_out, Toast.LENGTH_SHORT).show();
        				 }else if(str.equals("Not_Connect")){
        					 Toast.makeText(this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
        				 }else{
        					 JSONObject jObject = new JSONObject(str);
        					 
        					 // A msg value of 1 counts as success and any other value reports
        					 // failure; either way the activity closes once a JSON reply has been
        					 // read.
        					 if(jObject.getInt("msg") == 1){
        						 Toast.makeText(this, R.string.publish_success, Toast.LENGTH_SHORT).show();
        					 }else{
        						 Toast.makeText(this, R.string.publish_faild, Toast.LENGTH_SHORT).show();
        					 }
        					 finish();
        				 }
						
					} catch (Exception e) {
						// A reply that isn't JSON or lacks an int msg lands here; the error is
						// only logged and the screen stays open.
						e.printStackTrace();
					}
        			
        		 }
        		 
        	 }
			break;
		default:
			break;
		}
		
	}
}
