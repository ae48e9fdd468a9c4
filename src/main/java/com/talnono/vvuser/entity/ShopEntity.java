/*
 * Serializable holder for 36 String values describing one shop, including location, card and
 * profit fields. Every field has a plain getter and setter, and nothing checks or converts a
 * value. No constructor is declared, so an instance built with new starts with every field null.
 * Several field names recur in Record and VipCard, but nothing here links the classes; each keeps
 * its own copy.
 */
package com.talnono.vvuser.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding, removing or retyping any of the 36 fields changes
 * the derived id, and instances written out before such a change fail to read back.
 */
public class ShopEntity implements Serializable {
	private String entity;
	private String shopid;
	private String sname;
	private String logo;
	private String scode;
	private String corebusiness;
	private String province;
	/**
	 * Stored as text like every other field here; any arithmetic first needs parsing, and a null
	 * or non-numeric value makes the parse throw.
	 */
	private String discountmoney;
	private String apayment;
	private String subsidypct;
	private String district;
	private String address;
	private String city;
	private String contactat;
	private String bulletin;
	/**
	 * Longitude and latitude are kept as separate Strings; a caller building a coordinate must
	 * parse both, for example with Double.parseDouble, which throws on null or malformed text.
	 */
	private String longitude;
	private String latitude;
	private String wbalance;
	private String jtime;
	/**
	 * Kept as given; nothing here computes or refreshes it from longitude and latitude.
	 */
	private String juli;
	private String avglent;
	private String avgprofit;
	private String isvip;
	private String vsid;
	private String vstyle;
	private String vdiscount;
	/**
	 * cardname and cardid are set independently, so nothing keeps them consistent with each other.
	 */
	private String cardname;
	private String cardid;
	private String profit;
	private String bhours;
	private String cnums;
	private String vname;
	private String vid;
	private String avcount;
	/**
	 * curnum and curprofit also appear in MyInfo as Strings; the two classes hold them separately.
	 */
	private String curnum;
	private String curprofit;

	/**
	 * The accessors follow no field order; each getter and setter pair still maps to exactly one
	 * field of the same name.
	 */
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

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getCnums() {
		return cnums;
	}

	public void setCnums(String cnums) {
		this.cnums = cnums;
	}

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public String getAvcount() {
		return avcount;
	}

	public void setAvcount(String avcount) {
		this.avcount = avcount;
	}

	public String getProfit() {
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public String getBhours() {
		return bhours;
	}

	public void setBhours(String bhours) {
		this.bhours = bhours;
	}

	public String getDiscountmoney() {
		return discountmoney;
	}

	public void setDiscountmoney(String discountmoney) {
		this.discountmoney = discountmoney;
	}

	public String getApayment() {
		return apayment;
	}

	public void setApayment(String apayment) {
		this.apayment = apayment;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getScode() {
		return scode;
	}

	public void setScode(String scode) {
		this.scode = scode;
	}

	public String getCorebusiness() {
		return corebusiness;
	}

	public void setCorebusiness(String corebusiness) {
		this.corebusiness = corebusiness;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSubsidypct() {
		return subsidypct;
	}

	public void setSubsidypct(String subsidypct) {
		this.subsidypct = subsidypct;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContactat() {
		return contactat;
	}

	public void setContactat(String contactat) {
		this.contactat = contactat;
	}

	public String getBulletin() {
		return bulletin;
	}

	public void setBulletin(String bulletin) {
		this.bulletin = bulletin;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getWbalance() {
		return wbalance;
	}

	public void setWbalance(String wbalance) {
		this.wbalance = wbalance;
	}

	public String getJtime() {
		return jtime;
	}

	public void setJtime(String jtime) {
		this.jtime = jtime;
	}

	public String getJuli() {
		return juli;
	}

	public void setJuli(String juli) {
		this.juli = juli;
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

	public String getIsvip() {
		return isvip;
	}

	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}

	public String getVsid() {
		return vsid;
	}

	public void setVsid(String vsid) {
		this.vsid = vsid;
	}

	public String getVstyle() {
		return vstyle;
	}

	public void setVstyle(String vstyle) {
		this.vstyle = vstyle;
	}

	public String getVdiscount() {
		return vdiscount;
	}

	public void setVdiscount(String vdiscount) {
		this.vdiscount = vdiscount;
	}

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}
}
