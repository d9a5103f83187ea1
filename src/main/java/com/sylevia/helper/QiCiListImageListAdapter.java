/*
 * Binds a list of QiCiListImage items to rows, each row showing the issue time and issue text of
 * the item at its position. getView reuses a recycled row when it is given one. It keeps a
 * QiCiListViewCache in the row's tag, so the two text views of each row are looked up only once
 * and the cache hands them back on every later binding.
 */
package com.sylevia.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.sylevia.android_xpaper.R;

import java.util.List;

public class QiCiListImageListAdapter extends ArrayAdapter<QiCiListImage> {

	private Activity activity;
	private TextView issueTimeView;
	private TextView issueTxtView;
	
	private String issue_time;
	private String issueTxt;
	private String issueCountTxt;

	/**
	 * The gridView argument is not kept, and the activity argument only goes to the superclass;
	 * the activity field is filled lazily from getContext() in getView.
	 */
	public QiCiListImageListAdapter(
			Activity activity,
			List<QiCiListImage> imageUrls,
			GridView gridView) {

		super(activity, 0, imageUrls);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuse an old view if we can, otherwise create a new one.
		if (activity == null)
			activity = (Activity) getContext();
		View rowView = convertView;
		QiCiListViewCache viewCache;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			// inflate the layout
			rowView = inflater.inflate(R.layout.layout_qici_list, null);
			// well set up the ViewHolder
			viewCache = new QiCiListViewCache(rowView);
			// store the holder with the view.
			rowView.setTag(viewCache);
		} else {
			// just use the viewHolder
			viewCache = (QiCiListViewCache) rowView.getTag();
		}
		QiCiListImage qiCiListImage = getItem(position);
		this.issue_time = qiCiListImage.getIssueTime();
		this.issueTimeView = viewCache.getIssueTimeView();
		this.issueTimeView.setText(this.issue_time);
		
		this.issueTxt = qiCiListImage.getIssue();
		this.issueTxtView = viewCache.getIssueTextView();
		
		this.issueTxtView.setText(this.issueTxt);
		
		return rowView;
	}

}
