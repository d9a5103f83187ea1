/*
 * Checks a server for a newer app version, asks the user, downloads the APK and hands it to the
 * system installer. checkToUpdate fills the shared Update object and must run first, because
 * showUpdateDialog and the download read from it. The dialog's OK button calls showProgressBar,
 * which starts a report thread and a download thread. The download thread writes the file to
 * external storage, sets appName, and posts progress and completion through handler, so the
 * dialogs change on the handler's thread. installNewApk then reads appName and installs only when
 * the APK's signatures match the running app's.
 */
package com.sylevia.updateapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.GetHostMessage;
import com.sylevia.helper.JsonUtils;
import com.sylevia.helper.StaticUrl;
import com.sylevia.user.KeepAppInfo;
import com.tencent.weibo.utils.LogTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UpdateApp {
	private static final String TAG = "Update";
	private String appName;
	private ProgressDialog pBar;
	private Context context;
	private int icon = R.drawable.ic_xpaper;
	private CharSequence tickerText = "正在下载...";
	private String ns = Context.NOTIFICATION_SERVICE;
	private int progressStatus = 0;
	private RemoteViews remoteview;
	/**
	 * Set from CurrentVersion.getVerName on each check and sent as client_code.
	 */
	private String oldVerCode = "0";
	/**
	 * Outcome of the last check. It is returned unchanged when a later check throws, so a failed
	 * parse repeats the previous answer.
	 */
	private boolean result = false;
	private Update update = new Update();
	private NotificationManager mNotificationManager;
	// // 将要推送的通知
	private Notification notification;
	// // 通知栏跳转Intent
	private Intent notificationIntent;
	private PendingIntent contentIntent;
	/**
	 * Starts true. The report thread sets it false on a timeout, on no connection, or on a reply
	 * whose msg is 1.
	 */
	boolean msg = true;
	String downloadurl;
	String resultCode;
	int fileSize;
	int downLoadFileSize = 0;
	// 构造函数
	public UpdateApp(Context context) {
		this.context = context;
	}

	// 判断是否连接网络
	private static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
			if (netWorkInfo != null && netWorkInfo.isAvailable()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 检测是否需要更新
	public boolean checkToUpdate() {
		// Sends the installed version name to the version URL. The sentinel replies Time_Out and
		// Not_Connect show a toast and give false. Otherwise a result of "1" stores true in
		// KeepAppInfo and gives true, and any other result stores false.
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			oldVerCode = CurrentVersion.getVerName(context);
			params.add(new BasicNameValuePair("client_code", ""
					+ oldVerCode));
	
			String re = JsonUtils.getRequest(context,StaticUrl.getInstance(context).VERSION_CODE_URL, params);
			
			// A null reply throws here and ends up in the catch, which returns the earlier result.
			if (re.equals("Time_Out")) {
				Toast.makeText(context, R.string.time_out, Toast.LENGTH_SHORT).show();
				result = false;
			} else if (re.equals("Not_Connect")) {
				Toast.makeText(context, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
				result = false;
			} else {
				// Non-JSON text or a missing key throws inside this branch, which skips the
				// KeepAppInfo update.
				JSONObject obj = new JSONObject(re);
				update.setResult(obj.getString("result"));
				update.setDownloadurl(obj.getString("downloadurlString"));
				update.setNewcode(obj.getString("newcode"));
				update.setUpdatecontent(obj.getString("updatecontent"));
				
				if (update.getResult().equals("1")) {
					KeepAppInfo.setAppUpdateState(context, true);
					result = true;
				} else {
					KeepAppInfo.setAppUpdateState(context, false);
					result = false;
				}
			}
		} catch (Exception e) {
			return result;
		}
		return result;
	}

	// 更新版本提示对话框
	public void showUpdateDialog(){
		StringBuffer sb = new StringBuffer();
		sb.append("主程序&lt;br/&gt;");
		sb.append("当前版本：");
		try {
			sb.append(CurrentVersion.getVerName(context)+"&lt;br/&gt;");
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb.append("最新版本：" + update.getNewcode()+"&lt;br/&gt;");
		sb.append("更新内容：&lt;br/&gt;");
		sb.append(update.getUpdatecontent());
		// The text holds escaped break tags, so the first fromHtml only turns them into literal
		// <br/> text. The second pass, run on that plain string, turns them into real line breaks.
		Spanned sp = Html.fromHtml(sb.toString());
		Spanned sp1 = Html.fromHtml(sp.toString());
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle("Xpaper更新提示")
				.setMessage(sp1)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showProgressBar();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				}).create();
		dialog.show();
	}

	// 下载更新文件
	protected void showProgressBar() {
		// A new dialog is made for each download. Its max is 100 because the handler sets a
		// percentage.
		pBar = new ProgressDialog(context);
		pBar.setTitle("更新提示");
		pBar.setMessage("正在加载..");
		pBar.setIndeterminate(false);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setCancelable(true);
		pBar.setMax(100);
		
		// The download starts at once and does not wait for this report, whose return value is not
		// used here.
		sendUserMessage();
		
		downAppFile(update.getDownloadurl());
	}
	
	private boolean sendUserMessage(){
		Thread t = new Thread(){
			@Override
			public void run() {
				String osVerSionCode = GetHostMessage.getOsVersionCode();
				String osName = GetHostMessage.getPhoneOsName();
				
				// Reports the OS version, the OS name and the version being installed.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("osVersionCode",osVerSionCode));
				params.add(new BasicNameValuePair("osName",osName));
				params.add(new BasicNameValuePair("appVersionCode", update.getNewcode()));
				
				try {
					String str =  JsonUtils.getRequest(context, StaticUrl.getInstance(context).SEND_OS_MSG, params);
					LogTag.d("", str);
					if (str.equals("Time_Out")) {
						Toast.makeText(context, R.string.time_out, Toast.LENGTH_SHORT).show();
						msg = false;
						
					} else if (str.equals("Not_Connect")) {
						Toast.makeText(context, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
						msg = false;
					} else {
						JSONObject obj = new JSONObject(str);
						int code = obj.getInt("msg");
						if(code == 1){
							msg = false;
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		t.start();
		return msg;
	} 
	// 下载apk文件
	protected void downAppFile(final String url) {
		// Shown before the worker starts, so the dialog is already up when the first progress
		// message arrives.
		pBar.show();
		new Thread() {

			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					// getContentLength gives -1 when the server sends no length, and the cast
					// keeps that value.
					fileSize = (int) length;
					InputStream is = entity.getContent();
					if (is == null) {
						throw new RuntimeException("isStream is null");
					}
					// 从URL中取出文件名
					int index = url.lastIndexOf("/");
					appName = url.substring(index + 1);

					File file = new File(
							Environment.getExternalStorageDirectory(), appName);
					// Removes any earlier download with the same name before writing.
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream fileOutputStream = new FileOutputStream(
							file);
					
					// Reads 1 KB chunks and posts the running total after each one. The loop ends
					// at end of stream or as soon as the total equals the declared length.
					byte[] buf = new byte[1024];
					downLoadFileSize = 0;
					while (true) {
						
						int ch = is.read(buf);
							if (ch <= 0) {
							break;
						}
						fileOutputStream.write(buf, 0, ch);
						downLoadFileSize += ch;
						sendMsg(downLoadFileSize);
						if (downLoadFileSize == fileSize) {
							break;
						}
					}
					is.close();
					fileOutputStream.close();
					
					// Reached only when the whole copy succeeds. Any exception above only prints a
					// stack trace.
					haveDownLoad();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void sendMsg(int downLoadFileSize) {
		Message ms = handler.obtainMessage();
		ms.arg1 = downLoadFileSize;
		handler.sendMessage(ms);
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this UpdateApp. Progress updates and the install dialog run there.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int num = msg.arg1;
			// Multiplies as a long so large files don't overflow. For example, 30,000,000 × 100
			// exceeds the int range, but as a long, 15,000,000 of 30,000,000 gives 50.
			pBar.setProgress((int) (num * 100L / fileSize));
		};
	};
	
	/**
	 * Called from the download thread, so it posts the dialog work to handler instead of touching
	 * the UI directly.
	 */
	protected void haveDownLoad() {
		handler.post(new Runnable() {

			public void run() {
				pBar.cancel();
				Dialog installDialog = new AlertDialog.Builder(context)
						.setTitle("加载以完成").setMessage("你确认是否要安装")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								installNewApk();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						}).create();
				installDialog.show();
			}
		});

	}

	// 安装下载好的新apk
	protected void installNewApk() {
		// Rebuilds the path from appName, so it relies on downAppFile having set it for this same
		// download.
		File apkFile = new File(Environment.getExternalStorageDirectory(), appName);
		// A package whose signatures don't match, or can't be read, is deleted and never offered
		// to the installer.
		if (!hasSameSignature(apkFile)) {
			apkFile.delete();
			Toast.makeText(context, "安装包校验失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// ACTION_VIEW with the APK MIME type asks the system package installer to open the file
		// URI.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	// 校验安装包签名与当前应用一致
	private boolean hasSameSignature(File apkFile) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo currentInfo = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0
					|| currentInfo.signatures == null) {
				return false;
			}
			return Arrays.equals(archiveInfo.signatures, currentInfo.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	
}
