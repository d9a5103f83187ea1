/*
 * Shows a drop-down account menu under a view, picking its content from the stored login.
 * getPopupWindow toggles the menu: an open window is closed, otherwise the saved user is read. An
 * empty name gives a login/register window, and a stored name gives a window with that name and a
 * logout button. Every opening inflates a new window. Its buttons start UserActivity with the flag
 * login, register or personal, while logout clears the saved credentials.
 */
package com.sylevia.user;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.DensityUtil;
import com.sylevia.xpaper.UserActivity;

public class InitPopwindow {
	private Activity activity;
	private Intent intent;
	private PopupWindow popupWindow;
	private User user;
	
	public InitPopwindow(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * popuptWindow初始化
	 */
	public void initPopupWindow_first(){
		final View popupWindow_view = activity.getLayoutInflater().inflate(R.layout.pop_first, null, false);
		
		// The size is 180 by 160 dp converted to pixels. The last argument makes the window
		// focusable so it can take input.
		popupWindow = new PopupWindow(popupWindow_view,DensityUtil.dip2px(activity, 180), DensityUtil.dip2px(activity, 160),true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		// A touch on the content closes the window and drops the reference, returning false so the
		// event is not marked consumed.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		
		/***************  设置弹出框内button事件 start ****************/
	    Button login = (Button)popupWindow_view.findViewById(R.id.login);
	    Button register = (Button)popupWindow_view.findViewById(R.id.register);
	    login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity,UserActivity.class);
				intent.putExtra("flag", "login");
				activity.startActivity(intent);
				popupWindow.dismiss();
			}
		});
	    register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity,UserActivity.class);
				intent.putExtra("flag", "register");
				activity.startActivity(intent);
				popupWindow.dismiss();
			}
		});
	    /***************  设置弹出框内button事件 end ****************/
	}
	
	/**
	 * popuptWindow初始化
	 */
	public void initPopupWindow_second(){
		final View popupWindow_view = activity.getLayoutInflater().inflate(R.layout.pop_second, null, false);
		
		// Width and height here are raw pixels, unlike the dp-converted first window.
		popupWindow = new PopupWindow(popupWindow_view,200,120,true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		
		/***************  设置弹出框内button事件 start ****************/
	    Button personal_msg = (Button)popupWindow_view.findViewById(R.id.login_userName);
	    // user must already be set. getPopupWindow reads it just before calling this method.
	    personal_msg.setText(user.getUserName());
	    personal_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity,UserActivity.class);
				intent.putExtra("flag", "personal");
				activity.startActivity(intent);
				popupWindow.dismiss();
			}
		});
	    Button cancel_login = (Button)popupWindow_view.findViewById(R.id.cancel_Login);
	    cancel_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the saved login. The next opening reads the user again and picks the
				// window from that.
				KeepLoginSuccessUserMsg.clear(activity);
				popupWindow.dismiss();
			}
		});
	    /***************  设置弹出框内button事件 end ****************/
	}
	
	public void getPopupWindow(View v){
		// Works as a toggle: calling it while the window is open only closes it, and the next call
		// builds a new one.
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}else{
			user = KeepLoginSuccessUserMsg.readMsgPushLog(activity);
			// A null user or an empty name counts as logged out.
			if(user == null || user.getUserName().equals("")){
				initPopupWindow_first();
			}else{
				initPopupWindow_second();
			}
			
			popupWindow.showAsDropDown(v);
		}
	}
}
