/*
 * A plain holder for one news comment: its text, the poster's IP and its time. All are kept as
 * strings and set through setters with no checks.
 */
package com.sylevia.bean;

/**
 * 新闻评论
 */
public class Remark {

	private String remark_content;
	private String remark_ip;
	private String remark_time;

	public String getRemark_content() {
		return remark_content;
	}

	public void setRemark_content(String remark_content) {
		this.remark_content = remark_content;
	}

	public String getRemark_ip() {
		return remark_ip;
	}

	public void setRemark_ip(String remark_ip) {
		this.remark_ip = remark_ip;
	}

	public String getRemark_time() {
		return remark_time;
	}

	public void setRemark_time(String remark_time) {
		this.remark_time = remark_time;
	}
}
