/*
 * A holder for one topic: id, name, image address and type, plus a selection flag. The flag is the
 * only field that can change after the object is built.
 */
package com.sylevia.bean;

/**
 * 专题
 */
public class Subject {

	private String subject_id;
	private String subject_name;
	private String subject_img;
	private int default_type;
	private boolean subject_select;

	/**
	 * isSelect sets the initial selection state that setSubject_select can change later.
	 */
	public Subject(String subject_id, String subject_name, String subject_img,
			int default_type, boolean isSelect) {
		this.subject_id = subject_id;
		this.subject_name = subject_name;
		this.subject_img = subject_img;
		this.default_type = default_type;
		this.subject_select = isSelect;
	}

	public String getSubject_id() {
		return subject_id;
	}

	public String getSubject_name() {
		return subject_name;
	}

	public String getSubject_img() {
		return subject_img;
	}

	public boolean getSubject_select() {
		return subject_select;
	}

	public void setSubject_select(boolean subject_select) {
		this.subject_select = subject_select;
	}
}
