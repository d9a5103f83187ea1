/*
 * Plain immutable holder: all five values are fixed in the constructor and there are no setters,
 * so getters return the strings as given, null included.
 */
package com.sylevia.helper;

/**
 * 期次列表中的一期：封面图片地址、期次id、出版日期、期次名称和版数
 */
public class QiCiListImage {
	private String imageUrl;
	private String releaseId;
	private String issueTime;
	private String issue;
	private int issueCount;

	public QiCiListImage(String imageUrl, String releaseId, String issueTime,
			String issue, int issueCount) {
		this.imageUrl = imageUrl;
		this.releaseId = releaseId;
		this.issueTime = issueTime;
		this.issue = issue;
		this.issueCount = issueCount;
	}

	public String getReleaseId() {
		return releaseId;
	}

	public String getIssueTime() {
		return issueTime;
	}

	public String getIssue() {
		return issue;
	}
}
