/*
 * Runs one update check each time the service is started, on the main thread through handler.
 * Without a network connection it shows a toast and stops. Otherwise UpdateApp decides whether an
 * update exists and, if so, shows its dialog.
 */
package com.sylevia.myservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.CheckWebConnection;
import com.sylevia.updateapp.UpdateApp;
import com.tencent.weibo.utils.LogTag;

public class UpdateAppService extends Service {

	private Handler handler = new Handler();
	private CheckWebConnection checkWebConnection = new CheckWebConnection(UpdateAppService.this);
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}  
	
	@Override
	public void onCreate() {
		super.onCreate();
	}  
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		LogTag.d("", "更新服务停止");
		
	}  
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
	    LogTag.d("", "更新服务开始");
	    
		handler.post(runable);
	} 
    
	/**
	 * Each onStart posts this once and nothing reschedules it, so the check runs again only on
	 * another start.
	 */
	Runnable runable = new Runnable() {
		public void run() {
			
			if (!checkWebConnection.checkConnection()) {
				Toast.makeText(UpdateAppService.this,R.string.check_network_connection,Toast.LENGTH_SHORT).show();
				return;
			}
			UpdateApp updateAppnew = new UpdateApp(UpdateAppService.this);
			if(updateAppnew.checkToUpdate()){
				updateAppnew.showUpdateDialog();
			}
		}
	};  
}
