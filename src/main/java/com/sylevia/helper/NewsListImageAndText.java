/*
 * Read-only row item for NewsListImageAndTextListAdapter; each getter forwards to a getter of the
 * wrapped News, so a null News makes every getter throw.
 */
package com.sylevia.helper;

import com.sylevia.bean.News;

/**
 * 新闻列表的一项：包装一条 News，图片地址为 doc_have_pic
 */
public class NewsListImageAndText {

	private News news;

	public NewsListImageAndText(News news) {
		this.news = news;
	}

	public String getId() {
		return news.getDoc_id();
	}

	public String getTitle() {
		return news.getDoc_title();
	}

	public String getTime() {
		return news.getDoc_edit_time();
	}

	public String getType() {
		return news.getType();
	}

	public String getImageUrl() {
		return news.getDoc_have_pic();
	}
}
