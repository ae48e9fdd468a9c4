/*
 * Models a nested listing in three levels: a RecordEntity carries a date, counts and apayment plus
 * a list of Items, each Items carries its own date and a list of Record, and each Record is a flat
 * bag of values. Lists are stored and returned as the same references, never copied. Record is the
 * only level that implements Serializable; its fields are all String except the int isenough.
 * RecordEntity and Items have no constructors, so every field starts null until set.
 */
package com.talnono.vvuser.entity;

import java.io.Serializable;
import java.util.List;

public class RecordEntity {
	private String date;
	private String counts;
	private String apayment;
	/**
	 * setItems keeps the caller's list itself, so later changes to that list show through
	 * getItems.
	 */
	private List<Items> items;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public String getApayment() {
		return apayment;
	}

	public void setApayment(String apayment) {
		this.apayment = apayment;
	}

	public List<Items> getItems() {
		return items;
	}

	public void setItems(List<Items> items) {
		this.items = items;
	}

	/**
	 * A non-static inner class, so every instance holds an implicit RecordEntity reference and
	 * must be created as outer.new Items(); it does not implement Serializable.
	 */
	public class Items {
		/**
		 * Independent of the outer date; Items.getDate returns only this value.
		 */
		private String date;
		/**
		 * Package-private, unlike the other fields, so code in this package can read or replace it
		 * directly, bypassing the setter. It shares its name with the outer items field but holds
		 * Record, not Items.
		 */
		List<Record> items;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public List<Record> getItems() {
			return items;
		}

		public void setItems(List<Record> items) {
			this.items = items;
		}
	}

	/**
	 * Static, so a Record holds no hidden reference to a RecordEntity, which is not Serializable,
	 * and can be passed as a serializable extra. No serialVersionUID is declared, so the
	 * derived id changes whenever fields are added or removed, and bytes written earlier stop
	 * deserializing.
	 */
	public static class Record implements Serializable {
		/**
		 * Every field is a String or an int, both serializable, so writing a Record out needs no
		 * extra handling.
		 */
		private String eid;
		private String logo;
		private String money;
		private String typename;
		private String tid;
		/**
		 * Separate from RecordEntity.apayment; setting one leaves the other unchanged.
		 */
		private String apayment;
		private String info;
		private String time;
		private String isvip;
		private String ownerbonus;
		private String profit;
		private String avglent;
		private String vname;
		private String icon;

		/**
		 * The values below follow the same rule: each is null until its setter runs.
		 */
		private String remoney;
		private String vipmoney;
		private String shopid;
		private String entity;
		private String subsidypct;
		private String paytype;
		private String uninvolved;

		private String vdiscount;
		/**
		 * types, ptypes, type and typename are four unrelated fields, each with its own getter and
		 * setter.
		 */
		private String types;
		private String sname;
		private String content;
		private String status;
		private String cardname;
		private String title;
		/**
		 * The only primitive here: it reads 0 when never set, while the String fields read null,
		 * so 0 cannot be told apart from a missing value.
		 */
		private int isenough;
		/**
		 * The accessors are getIsbouned and setIsbouned, so bean-style tools see the property
		 * under this exact spelling.
		 */
		private String isbouned;
		private String stime;
		private String ptypes;
		private String type;
		private String isred;
		private String balance;
		private String tmoney;
		private String photograph;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getStime() {
			return stime;
		}

		public void setStime(String stime) {
			this.stime = stime;
		}

		public String getIsbouned() {
			return isbouned;
		}

		public void setIsbouned(String isbouned) {
			this.isbouned = isbouned;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getCardname() {
			return cardname;
		}

		public void setCardname(String cardname) {
			this.cardname = cardname;
		}

		/**
		 * getStatus and setStatus sit apart, with the types accessors between them; both still act
		 * on the single status field.
		 */
		public String getStatus() {
			return status;
		}

		public String getTypes() {
			return types;
		}

		public void setTypes(String types) {
			this.types = types;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getPhotograph() {
			return photograph;
		}

		public void setPhotograph(String photograph) {
			this.photograph = photograph;
		}

		public String getTmoney() {
			return tmoney;
		}

		public void setTmoney(String tmoney) {
			this.tmoney = tmoney;
		}

		public String getBalance() {
			return balance;
		}

		public void setBalance(String balance) {
			this.balance = balance;
		}

		public String getIsred() {
			return isred;
		}

		public void setIsred(String isred) {
			this.isred = isred;
		}

		public String getVipmoney() {
			return vipmoney;
		}

		public void setVipmoney(String vipmoney) {
			this.vipmoney = vipmoney;
		}

		public String getPtypes() {
			return ptypes;
		}

		public void setPtypes(String ptypes) {
			this.ptypes = ptypes;
		}

		public int getIsenough() {
			return isenough;
		}

		public void setIsenough(int isenough) {
			this.isenough = isenough;
		}

		public String getSname() {
			return sname;
		}

		public void setSname(String sname) {
			this.sname = sname;
		}

		public String getVdiscount() {
			return vdiscount;
		}

		public void setVdiscount(String vdiscount) {
			this.vdiscount = vdiscount;
		}

		public String getUninvolved() {
			return uninvolved;
		}

		public void setUninvolved(String uninvolved) {
			this.uninvolved = uninvolved;
		}

		public String getPaytype() {
			return paytype;
		}

		public void setPaytype(String paytype) {
			this.paytype = paytype;
		}

		public String getSubsidypct() {
			return subsidypct;
		}

		public void setSubsidypct(String subsidypct) {
			this.subsidypct = subsidypct;
		}

		public String getEntity() {
			return entity;
		}

		public void setEntity(String entity) {
			this.entity = entity;
		}

		public String getShopid() {
			return shopid;
		}

		public void setShopid(String shopid) {
			this.shopid = shopid;
		}

		public String getRemoney() {
			return remoney;
		}

		public void setRemoney(String remoney) {
			this.remoney = remoney;
		}

		public String getVname() {
			return vname;
		}

		public void setVname(String vname) {
			this.vname = vname;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getOwnerbonus() {
			return ownerbonus;
		}

		public void setOwnerbonus(String ownerbonus) {
			this.ownerbonus = ownerbonus;
		}

		public String getProfit() {
			return profit;
		}

		public void setProfit(String profit) {
			this.profit = profit;
		}

		public String getAvglent() {
			return avglent;
		}

		public void setAvglent(String avglent) {
			this.avglent = avglent;
		}

		public String getIsvip() {
			return isvip;
		}

		public void setIsvip(String isvip) {
			this.isvip = isvip;
		}

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public String getEid() {
			return eid;
		}

		public void setEid(String eid) {
			this.eid = eid;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public String getTypename() {
			return typename;
		}

		public void setTypename(String typename) {
			this.typename = typename;
		}

		/**
		 * tid is a String here but an int in VipCard, so copying between the two needs an explicit
		 * conversion.
		 */
		public String getTid() {
			return tid;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getApayment() {
			return apayment;
		}

		public void setApayment(String apayment) {
			this.apayment = apayment;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
