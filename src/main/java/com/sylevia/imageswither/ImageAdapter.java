/*
 * Supplies an endless run of image views for the guide gallery. getView shows the cached bitmap
 * for a URL, or the placeholder, and starts at most one background download per URL. A finished
 * download goes into the fragment's cache and triggers a redraw.
 */
package com.sylevia.imageswither;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sylevia.helper.ImageLoader;
import com.sylevia.slidenmenu.fragment.CommonFragment;

import java.util.HashSet;
import java.util.Set;

/**
 * 轮播画廊的适配器：图片地址取自 CommonFragment.imageUrls，数量无限(位置 % 图片数 循环显示)。
 * 已下载的图片存在Fragment的 imagesCache 中；未下载的先显示其中的 "background_non_load"，
 * 同时在后台下载，下完刷新画廊。
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private CommonFragment fragment;
	private ImageLoader imageLoader;
	/**
	 * URLs with a download in flight; used only on the UI thread, from getView and onPostExecute.
	 */
	private Set<String> loading = new HashSet<String>();

	public ImageAdapter(Context context, CommonFragment fragment) {
		this.context = context;
		this.fragment = fragment;
		this.imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		if (CommonFragment.imageUrls == null || CommonFragment.imageUrls.isEmpty())
			return 0;
		// A count of Integer.MAX_VALUE lets the gallery keep scrolling. With zero URLs the gallery
		// is empty, which also keeps getItem from dividing by zero.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// E.g. position 25 with 10 URLs maps to URL 5.
		return CommonFragment.imageUrls.get(position % CommonFragment.imageUrls.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
		}
		String url = (String) getItem(position);
		Bitmap bitmap = fragment.imagesCache.get(url);
		if (bitmap == null) {
			// If no placeholder bitmap is cached, this is null and the view stays blank until the
			// download arrives.
			bitmap = fragment.imagesCache.get("background_non_load");
			load(url);
		}
		imageView.setImageBitmap(bitmap);
		return imageView;
	}

	private void load(final String url) {
		if (!loading.add(url))
			return;
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return imageLoader.getBitmap(url);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// Removed even on failure, so a later getView for the same URL retries the
				// download.
				loading.remove(url);
				if (result != null) {
					fragment.imagesCache.put(url, result);
					notifyDataSetChanged();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
