/*
 * Shows a confirmation dialog on the outermost parent activity; its positive button calls
 * ExitApplication.exit and its negative button only closes the dialog.
 */
package com.sylevia.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sylevia.android_xpaper.R;
import com.sylevia.xpaper.ExitApplication;

/**
 * 退出程序的确认对话框
 */
public class ExitDialog {

	public static void showExitDialog(Activity activity) {
		// 嵌在Tab里的Activity没有自己的窗口，对话框要显示在最外层的Activity上
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.exit)
				.setMessage("确定要退出吗？")
				.setPositiveButton(R.string.exit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The dialog is dismissed first so it does not stay attached to a
								// window that exit closes.
								ExitApplication.getInstance().exit();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}
}
