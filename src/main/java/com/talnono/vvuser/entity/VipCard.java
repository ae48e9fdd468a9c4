/*
 * Serializable holder for one membership card record, with 36 fields each exposed by a plain
 * getter and setter. Three fields, tid, ctype and ishandled, are ints and read 0 until set, while
 * the other 33 are Strings that read null until set. No constructor or validation exists, so
 * callers fill an instance field by field. Several names, such as shopid, sname, vdiscount and
 * avglent, also appear in ShopEntity or Record as separate fields.
 */
package com.talnono.vvuser.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing any field changes the derived id and previously
 * written instances no longer read back.
 */
public class VipCard implements Serializable {

	private String servicecharge;
	/**
	 * cardname and vipcardname are two distinct fields; setting one does not fill the other.
	 */
	private String cardname;
	/**
	 * tids is a String and separate from the int tid below; writing one leaves the other
	 * untouched.
	 */
	private String tids;
	private String entity;
	private String shopid;
	private String accruedbalance;
	private String accruedconsumption;
	private String vprofit;
	private String counts;
	private String vipbonus;
	/**
	 * ownerbonus, ownerbonuss and ownerbonused are three independent fields with their own
	 * accessors; none is derived from another.
	 */
	private String ownerbonus;
	private String lentstat;
	private String wbalance;
	private String photograph;
	private String sname;
	private String vipcardname;
	private String ownerbonuss;
	private String subsidypct;
	/**
	 * Unlike Record.tid, which is a String, this is an int, so a value taken from a Record must be
	 * parsed before setTid, and parsing fails on null or non-numeric text.
	 */
	private int tid;
	/**
	 * Reads 0 when never set, which cannot be told apart from an explicit 0.
	 */
	private int ctype;
	private String fstcharge;
	private String vsid;
	private String vstyle;
	private String vdescription;
	/**
	 * avglent is a String here and in ShopEntity but an int in VipGraph, so moving it between them
	 * needs a conversion.
	 */
	private String avglent;
	private String avgprofit;
	private String vname;
	private String vdiscount;
	private String cardid;
	/**
	 * Another int field: an unset value and an explicit 0 both read as 0.
	 */
	private int ishandled;
	private String icon;
	private String payment;
	private String discountmoney;
	/**
	 * Stored as text; any comparison against an amount needs the caller to parse it first.
	 */
	private String rechargemin;
	private String logo;
	private String ownerbonused;

	/**
	 * The accessors are declared in a different order from the fields; each pair still reads and
	 * writes only the field of its own name.
	 */
	public String getOwnerbonused() {
		return ownerbonused;
	}

	public void setOwnerbonused(String ownerbonused) {
		this.ownerbonused = ownerbonused;
	}

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	public String getTids() {
		return tids;
	}

	public void setTids(String tids) {
		this.tids = tids;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public String getRechargemin() {
		return rechargemin;
	}

	public void setRechargemin(String rechargemin) {
		this.rechargemin = rechargemin;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getDiscountmoney() {
		return discountmoney;
	}

	public void setDiscountmoney(String discountmoney) {
		this.discountmoney = discountmoney;
	}

	public String getOwnerbonus() {
		return ownerbonus;
	}

	public void setOwnerbonus(String ownerbonus) {
		this.ownerbonus = ownerbonus;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getSubsidypct() {
		return subsidypct;
	}

	public void setSubsidypct(String subsidypct) {
		this.subsidypct = subsidypct;
	}

	public String getPhotograph() {
		return photograph;
	}

	public void setPhotograph(String photograph) {
		this.photograph = photograph;
	}

	public String getAccruedconsumption() {
		return accruedconsumption;
	}

	public void setAccruedconsumption(String accruedconsumption) {
		this.accruedconsumption = accruedconsumption;
	}

	public String getAccruedbalance() {
		return accruedbalance;
	}

	public void setAccruedbalance(String accruedbalance) {
		this.accruedbalance = accruedbalance;
	}

	public String getVipbonus() {
		return vipbonus;
	}

	public void setVipbonus(String vipbonus) {
		this.vipbonus = vipbonus;
	}

	public String getLentstat() {
		return lentstat;
	}

	public void setLentstat(String lentstat) {
		this.lentstat = lentstat;
	}

	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public String getOwnerbonuss() {
		return ownerbonuss;
	}

	public void setOwnerbonuss(String ownerbonuss) {
		this.ownerbonuss = ownerbonuss;
	}

	public String getWbalance() {
		return wbalance;
	}

	public void setWbalance(String wbalance) {
		this.wbalance = wbalance;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getVipcardname() {
		return vipcardname;
	}

	public void setVipcardname(String vipcardname) {
		this.vipcardname = vipcardname;
	}

	public String getServicecharge() {
		return servicecharge;
	}

	public void setServicecharge(String servicecharge) {
		this.servicecharge = servicecharge;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public int getIshandled() {
		return ishandled;
	}

	public void setIshandled(int ishandled) {
		this.ishandled = ishandled;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getFstcharge() {
		return fstcharge;
	}

	public void setFstcharge(String fstcharge) {
		this.fstcharge = fstcharge;
	}

	public String getVdiscount() {
		return vdiscount;
	}

	public void setVdiscount(String vdiscount) {
		this.vdiscount = vdiscount;
	}

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public String getVstyle() {
		return vstyle;
	}

	public void setVstyle(String vstyle) {
		this.vstyle = vstyle;
	}

	public String getVdescription() {
		return vdescription;
	}

	public void setVdescription(String vdescription) {
		this.vdescription = vdescription;
	}

	public String getVprofit() {
		return vprofit;
	}

	public void setVprofit(String vprofit) {
		this.vprofit = vprofit;
	}

	public String getAvglent() {
		return avglent;
	}

	public void setAvglent(String avglent) {
		this.avglent = avglent;
	}

	public String getAvgprofit() {
		return avgprofit;
	}

	public void setAvgprofit(String avgprofit) {
		this.avgprofit = avgprofit;
	}

	public String getVsid() {
		return vsid;
	}

	public void setVsid(String vsid) {
		this.vsid = vsid;
	}

}
