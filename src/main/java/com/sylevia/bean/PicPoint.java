/*
 * Holds the four float edges of a picture area together with the article title, id, image URL and
 * type that the area links to, as a plain bean with getters and setters.
 */
package com.sylevia.bean;

import com.tencent.weibo.utils.LogTag;

public class PicPoint {
	private float deft_point;
	private float top_point;
	private float right_point;
	private float bottuom_point;
	private String doc_title;
	private String doc_id;
	private String imageUrl;
	private String type;
	/**
	 * Leaves the edges at 0 and the strings null until the setters fill them.
	 */
	public PicPoint(){
		
	}
	
	/**
	 * Arguments map in order to the four edges, then to title, doc_id, URL and type. The object
	 * keeps these values as given, without checking them.
	 */
	public PicPoint( float deft,float  top,float  right,float  bottuom, String title, String doc_id,String url,String type) {
		super();
		deft_point = deft;
		top_point = top;
		right_point = right;
		bottuom_point = bottuom;
		doc_title=title;
		this.doc_id=doc_id;
		this.imageUrl=url;
		this.type=type;
		
		// Logs the four edges at debug level with an empty tag on every construction. The first
		// value appears under the label left_point in the log.
		LogTag.d("", "left_point:"+deft_point
				+"  top_point:"+top_point
				+"  right_point:"+right_point
				+"  bottom_point:"+bottuom_point);
	}
	public String getDoc_title() {
		return doc_title;
	}
	public void setDoc_title(String doc_title) {
		this.doc_title = doc_title;
	}
	public float getDeft_point() {
		return deft_point;
	}
	public void setDeft_point(float deft_point) {
		this.deft_point = deft_point;
	}
	public float getTop_point() {
		return top_point;
	}
	public void setTop_point(float top_point) {
		this.top_point = top_point;
	}
	public float getRight_point() {
		return right_point;
	}
	public void setRight_point(float right_point) {
		this.right_point = right_point;
	}
	public float getBottuom_point() {
		return bottuom_point;
	}
	public void setBottuom_point(float bottuom_point) {
		this.bottuom_point = bottuom_point;
	}
	public String getDoc_id() {
		return doc_id;
	}
	public void setDoc_id(String doc_id) {
		this.doc_id = doc_id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
}
