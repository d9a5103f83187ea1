/*
 * Plain holder for one version-check reply: UpdateApp.checkToUpdate fills it from the server's
 * JSON, and the update dialog and download steps read it back.
 */
package com.sylevia.updateapp;

public class Update {
	/**
	 * The text "1" means a newer version exists; any other value means no update.
	 */
	private String result;
	private String downloadurl;
	private String newcode;
	private String updatecontent;
	private String filesize;
	
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getDownloadurl() {
		return downloadurl;
	}
	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}
	
	public String getNewcode() {
		return newcode;
	}
	public void setNewcode(String newcode) {
		this.newcode = newcode;
	}
	public String getUpdatecontent() {
		return updatecontent;
	}
	public void setUpdatecontent(String updatecontent) {
		this.updatecontent = updatecontent;
	}
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
	
	
	
}
