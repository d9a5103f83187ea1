/*
 * Polls the server for a push message every ten minutes and shows it as a status-bar notification.
 * Each start posts the poll runnable to a background HandlerThread, which fetches and parses the
 * JSON. A message found there is handed to han, which runs on the thread that created the service.
 * addNotification then shows it unless its id matches the last one saved by KeepPushMsg. The
 * background thread lives from onCreate to onDestroy.
 */
package com.sylevia.myservice;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.StaticUrl;
import com.sylevia.xpaper.LoginActivity;
import com.sylevia.xpaper.NotificationActivity;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class NotificationService extends Service {

	private Notification notification;
	private NotificationManager mNotificationManager;
	private Intent notificationIntent;
	private PendingIntent contentIntent;
	private Context context;
	private int icon = R.drawable.ic_xpaper;

	private MsgPush msgpush;

	private String ns = Context.NOTIFICATION_SERVICE;

	/**
	 * Created with no looper argument in a field initializer, so it handles messages on the thread
	 * that builds the service; arg1 of 0 marks a found message carrying a MsgPush in obj.
	 */
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				addNotification((MsgPush) msg.obj);
			}
		}
	};

	// the polls run on their own thread; han shows what they find
	private HandlerThread pollThread;
	private Handler poller;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		pollThread = new HandlerThread("msgpush");
		pollThread.start();
		poller = new Handler(pollThread.getLooper());
	}

	@Override
	public void onDestroy() {
		pollThread.quit();
		super.onDestroy();
	}

	Runnable run = new Runnable() {
		public void run() {
			// one poll loop: the next poll in ten minutes, whatever this one finds
			poller.removeCallbacks(run);
			poller.postDelayed(run, 1000 * 60 * 10);
			List<NameValuePair> params = null;
			String result = JsonUtils.getRequest(NotificationService.this,
					StaticUrl.getInstance(NotificationService.this).MSGPUSH,
					params);
			// Empty, Time_Out and Not_Connect results are skipped silently until the next poll.
			if (!TextUtils.isEmpty(result) && !result.equals("Time_Out")
					&& !result.equals("Not_Connect")) {
				try {
					msgpush = new MsgPush();
					JSONObject jb = new JSONObject(result);
					// A JSON null id reads as the text "null" and means there is no message; a
					// missing field throws JSONException, which is printed and drops this poll.
					if (!jb.getString("id").toString().equals("null")) {
						msgpush.setMsgId(jb.getString("id"));
						msgpush.setMsgTitle(jb.getString("title"));
						msgpush.setMsgContent(jb.getString("content"));
						msgpush.setMsgDate(jb.getString("date"));
						msgpush.setMsgType(jb.getString("type"));
						Message msg = han.obtainMessage();
						msg.arg1 = 0;
						msg.obj = msgpush;
						han.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		poller.post(run);
	}

	private void addNotification(MsgPush msgPush) {
		// only notify for a message that has not been shown before
		if (!KeepPushMsg.readMsgPushLog(this).equals(msgPush.getMsgId())){
			// Type "0" opens NotificationActivity with the message attached; any other type opens
			// LoginActivity.
			if (msgPush.getMsgType().equals("0")) {
				notificationIntent = new Intent(this, NotificationActivity.class);
				notificationIntent.putExtra("msgPush", msgPush);
			} else {
				notificationIntent = new Intent(this, LoginActivity.class);
			}
			mNotificationManager = (NotificationManager) getSystemService(this.ns);
			long when = System.currentTimeMillis();
			context = getApplicationContext();
			notification = new Notification(icon, msgPush.getMsgTitle(), when);
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			String contente = null;
			// Content longer than 15 characters is cut to its first 10, so a 20-character text
			// shows characters 0 to 9, while 15 or fewer are shown whole.
			if (msgPush.getMsgContent().length() > 15) {
				contente = msgPush.getMsgContent().substring(0, 10);
			} else {
				contente = msgPush.getMsgContent();
			}
			notification.setLatestEventInfo(context, msgPush.getMsgTitle(),
					contente, contentIntent);
			// The fixed id 0 makes each new notification replace the previous one, and saving the
			// id afterwards stops the same message from showing again on later polls.
			mNotificationManager.notify(0, notification);
			KeepPushMsg.keepMsgPushLog(this, msgPush.getMsgId());
		}
	}
}
