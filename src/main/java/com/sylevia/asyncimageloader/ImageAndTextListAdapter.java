/*
 * Fills a GridView with cells that each show an ImageAndText caption and its image. Inflated cells
 * are reused through a ViewCache kept in the view tag. Each cell's ImageView is tagged with its
 * URL, so the AsyncImageLoader callback can find the cell again with findViewWithTag. A cached
 * image is shown at once; otherwise the ic_xpaper placeholder stays until the callback arrives.
 */
package com.sylevia.asyncimageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylevia.android_xpaper.R;

import java.util.List;

/**
 * 专题网格：每格是专题图片和名称，图片由 AsyncImageLoader 加载。The "添加专题" cell carries the
 * literal url "imageurl" and shows an add icon instead.
 */
public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {

	/** SpecialFragment 给“添加专题”一格的图片地址 */
	private static final String ADD_IMAGE_URL = "imageurl";

	private GridView gridView;
	/**
	 * There is one loader per adapter, so its soft-reference cache lasts as long as this adapter.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public ImageAndTextListAdapter(Context context,
			List<ImageAndText> imageAndTexts, GridView gridView) {
		// The layout resource argument is 0 because getView inflates zhuanti_grid_item itself.
		super(context, 0, imageAndTexts);
		this.gridView = gridView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewCache viewCache;
		// A new cell is inflated only when there is no recycled view; the holder saves the
		// findViewById lookups on reuse.
		if (rowView == null) {
			rowView = LayoutInflater.from(getContext()).inflate(
					R.layout.zhuanti_grid_item, null);
			viewCache = new ViewCache();
			viewCache.imageView = (ImageView) rowView.findViewById(R.id.gridItemImage);
			viewCache.textView = (TextView) rowView.findViewById(R.id.gridItemText);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		ImageAndText imageAndText = getItem(position);
		viewCache.textView.setText(imageAndText.getText());

		String imageUrl = imageAndText.getImageUrl();
		ImageView imageView = viewCache.imageView;
		// 回调时按 tag 找回该格，格子已被复用给别的专题时不再设置
		imageView.setTag(imageUrl);
		if (ADD_IMAGE_URL.equals(imageUrl)) {
			imageView.setImageResource(android.R.drawable.ic_input_add);
			// The add cell returns before loadDrawable, so no request is ever made for the
			// "imageurl" marker.
			return rowView;
		}
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// The lookup is done at callback time; if the cell was reused for another
						// URL, no view carries this tag and the result is dropped.
						ImageView imageViewByTag = (ImageView) gridView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// A null return means a download has just started, so the placeholder stays until the
		// callback replaces it.
		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.ic_xpaper);
		} else {
			imageView.setImageDrawable(cachedImage);
		}
		return rowView;
	}

	private static class ViewCache {
		ImageView imageView;
		TextView textView;
	}
}
