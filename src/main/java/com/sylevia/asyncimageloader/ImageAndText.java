/*
 * An immutable pair of an image URL and a caption, used by ImageAndTextListAdapter to fill one
 * grid cell.
 */
package com.sylevia.asyncimageloader;

/**
 * 图片地址和文字，如专题的图标和名称
 */
public class ImageAndText {

	private String imageUrl;
	private String text;

	public ImageAndText(String imageUrl, String text) {
		this.imageUrl = imageUrl;
		this.text = text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getText() {
		return text;
	}
}
