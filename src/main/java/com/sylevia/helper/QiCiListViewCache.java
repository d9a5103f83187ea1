/*
 * Holds one row view and looks up its issue time and issue text views on first request, keeping
 * each one so later calls skip findViewById.
 */
package com.sylevia.helper;

import android.view.View;
import android.widget.TextView;

import com.sylevia.android_xpaper.R;

public class QiCiListViewCache {

	private View baseView;
	private TextView issueTime;
	private TextView issueTxt;

	public QiCiListViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getIssueTimeView() {
		if (issueTime == null) {
			issueTime = (TextView) baseView.findViewById(R.id.issue_time);
		}
		return issueTime;
	}
	
	public TextView getIssueTextView() {
		if (issueTxt == null) {
			issueTxt = (TextView) baseView.findViewById(R.id.issue);
		}
		return issueTxt;
	}

}
