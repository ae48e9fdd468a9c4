/*
 * Holds one point of a date-keyed series: a date String, an int avglent and a String avgprofit.
 */
package com.talnono.vvuser.entity;

public class VipGraph {

	private String date;
	/**
	 * An int here, though ShopEntity and VipCard keep avglent as a String.
	 */
	private int avglent;
	private String avgprofit;

	public String getAvgprofit() {
		return avgprofit;
	}

	public void setAvgprofit(String avgprofit) {
		this.avgprofit = avgprofit;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getAvglent() {
		return avglent;
	}

	public void setAvglent(int avglent) {
		this.avglent = avglent;
	}

}
