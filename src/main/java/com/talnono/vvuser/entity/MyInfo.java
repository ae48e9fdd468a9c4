/*
 * Holds six String values for the user's own summary, set and read only through accessors.
 */
package com.talnono.vvuser.entity;

public class MyInfo {
	/**
	 * No constructor sets anything, so each field stays null until its setter runs and a getter
	 * called earlier returns null.
	 */
	private String account;
	private String icon;
	private String wbalance;
	private String cardnum;
	private String curnum;
	private String curprofit;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getWbalance() {
		return wbalance;
	}

	public void setWbalance(String wbalance) {
		this.wbalance = wbalance;
	}

	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public String getCurnum() {
		return curnum;
	}

	public void setCurnum(String curnum) {
		this.curnum = curnum;
	}

	public String getCurprofit() {
		return curprofit;
	}

	public void setCurprofit(String curprofit) {
		this.curprofit = curprofit;
	}

}
