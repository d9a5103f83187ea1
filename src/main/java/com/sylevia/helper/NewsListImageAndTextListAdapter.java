/*
 * Binds news items to ListView rows and reuses row views through a ViewHolder kept in each row's
 * tag. Each row's image view is tagged with its item's image URL. The loader either returns a
 * cached drawable at once or calls back later. The callback looks up the image view by that tag in
 * the ListView, so a row already reused for another URL is not updated. Rows with no URL hide the
 * image.
 */
package com.sylevia.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylevia.android_xpaper.R;
import com.sylevia.asyncimageloader.AsyncImageLoader;

import java.util.List;

/**
 * 新闻列表适配器：每行标题、时间，有图片时在左边显示图片（异步加载）。The adapter shows the caller's
 * list itself, so items added to it appear after notifyDataSetChanged.
 */
public class NewsListImageAndTextListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<NewsListImageAndText> dataArray;
	/**
	 * Searched by tag in the image callback, so it must be the ListView this adapter is set on, or
	 * loaded images never appear.
	 */
	private ListView listView;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public NewsListImageAndTextListAdapter(Context context,
			List<NewsListImageAndText> dataArray, ListView listView) {
		this.inflater = LayoutInflater.from(context);
		this.dataArray = dataArray;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return dataArray.size();
	}

	@Override
	public NewsListImageAndText getItem(int position) {
		return dataArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.news_list_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.newsListPic);
			holder.title = (TextView) convertView.findViewById(R.id.newsListTitle);
			holder.time = (TextView) convertView.findViewById(R.id.newsListTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsListImageAndText item = getItem(position);
		holder.title.setText(item.getTitle());
		holder.time.setText(item.getTime());

		String imageUrl = item.getImageUrl();
		// The tag is set before the empty check, so a reused row that used to show an image no
		// longer matches that old URL when its callback arrives.
		holder.pic.setTag(imageUrl);
		if (TextUtils.isEmpty(imageUrl)) {
			holder.pic.setVisibility(View.GONE);
			return convertView;
		}
		holder.pic.setVisibility(View.VISIBLE);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// 行已被复用给别的新闻时找不到，不再设置
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// A null result means the image is not cached yet; the app icon shows until the callback
		// swaps in the loaded drawable.
		if (cachedImage == null) {
			holder.pic.setImageResource(R.drawable.ic_xpaper);
		} else {
			holder.pic.setImageDrawable(cachedImage);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView pic;
		TextView title;
		TextView time;
	}
}
