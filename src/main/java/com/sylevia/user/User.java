package com.sylevia.user;

/**
 * 用户信息
 */
public class User {

	private String userName;
	private String userNick;
	private String userEmail;
	private String userPass;
	private String userCheckCode;

	public User() {
	}

	public User(String userName, String userEmail, String userPass,
			String userCheckCode) {
		this.userName = userName;
		this.userEmail = userEmail;
		this.userPass = userPass;
		this.userCheckCode = userCheckCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getUserPass() {
		return userPass;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public String getUserCheckCode() {
		return userCheckCode;
	}
}
