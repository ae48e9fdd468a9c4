/*
 * Holds the member's fields with getters, and with setters for all of them except wchat and
 * wchatname.
 */
package com.talnono.vvuser.entity;

import java.io.Serializable;

/**
 * The logged-in member, as the Login, AutoLogin and SelfInfo replies give it. wchat is 0 while no
 * WeChat account is bound.
 */
public class User implements Serializable {
	/**
	 * Sent as the "token" parameter of the member's requests, such as the home summary and the
	 * account binding.
	 */
	private String token;
	private String phone;
	private String id;
	private String nickname;
	private String wheadurl;
	private String openid;
	private int wchat;
	private String wchatname;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getWheadurl() {
		return wheadurl;
	}

	public void setWheadurl(String wheadurl) {
		this.wheadurl = wheadurl;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public int getWchat() {
		return wchat;
	}

	public String getWchatname() {
		return wchatname;
	}
}
