/*
 * Holds one article's fields as strings plus a used flag, with plain getters and setters and Java
 * serialization support. The adapter reads type to choose a row layout and rewrites it to "-1"
 * once hasUsed is set. The adapter also uses News objects as map keys. Since equals and hashCode
 * are not overridden, two objects with the same doc_id are distinct keys.
 */
package com.sylevia.bean;

import java.io.Serializable;

public class News implements Serializable{
	private static final long serialVersionUID = 1L;
	private String doc_title;
	private String doc_id;
	private String doc_edit_time;
	private String doc_have_pic;
	private String zhaiyao;
    private String paper_name_cn;
    private String type;
    private String remark_doc_id_co;
    /**
     * Starts false. The adapter sets it when an item is taken as a right-hand partner or that
     * partner is clicked, and only ever sets it to true.
     */
    private boolean hasUsed;
    private String detail_url;
    
    
	public String getDoc_title() {
		return doc_title;
	}
	public void setDoc_title(String doc_title) {
		this.doc_title = doc_title;
	}
	public String getDoc_id() {
		return doc_id;
	}
	public void setDoc_id(String doc_id) {
		this.doc_id = doc_id;
	}
	public String getDoc_edit_time() {
		return doc_edit_time;
	}
	public void setDoc_edit_time(String doc_edit_time) {
		this.doc_edit_time = doc_edit_time;
	}
	public String getDoc_have_pic() {
		return doc_have_pic;
	}
	public void setDoc_have_pic(String doc_have_pic) {
		this.doc_have_pic = doc_have_pic;
	}
	public String getZhaiyao() {
		return zhaiyao;
	}
	public void setZhaiyao(String zhaiyao) {
		this.zhaiyao = zhaiyao;
	}
	/**
	 * Static accessor for the serialization version constant, which is 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public String getPaper_name_cn() {
		return paper_name_cn;
	}
	public void setPaper_name_cn(String paper_name_cn) {
		this.paper_name_cn = paper_name_cn;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public String getRemark_doc_id_co() {
		return remark_doc_id_co;
	}
	public void setRemark_doc_id_co(String remark_doc_id_co) {
		this.remark_doc_id_co = remark_doc_id_co;
	}
	
	public boolean isHasUsed() {
		return hasUsed;
	}
	public void setHasUsed(boolean hasUsed) {
		this.hasUsed = hasUsed;
	}
	
	public String getDetail_url() {
		return detail_url;
	}
	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}
	
	
	
}
