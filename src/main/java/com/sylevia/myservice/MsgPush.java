/*
 * Serializable data bean for one pushed message: five String fields, each null until set and each
 * with a plain getter and setter. The fixed serialVersionUID keeps serialized copies readable as
 * long as the fields stay compatible.
 */
package com.sylevia.myservice;

import java.io.Serializable;

/**
 * 推送的消息（android_msgpush的回复）
 */
public class MsgPush implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgId;
	private String msgTitle;
	private String msgContent;
	private String msgDate;
	private String msgType;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getMsgDate() {
		return msgDate;
	}

	public void setMsgDate(String msgDate) {
		this.msgDate = msgDate;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
}
