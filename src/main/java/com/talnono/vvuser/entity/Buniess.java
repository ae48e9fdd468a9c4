/*
 * Maps business category labels to mipmap drawable resource ids, with the labels as keys and the
 * ids as values; a Buniess instance pairs one label with one logo id.
 */
package com.talnono.vvuser.entity;

import com.talnono.vvuser.R;

import java.util.HashMap;

public class Buniess {
	private String name;
	private int logo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLogo() {
		return logo;
	}

	public void setLogo(int logo) {
		this.logo = logo;
	}

	public Buniess(String name, int logo) {
		super();
		this.name = name;
		this.logo = logo;
	}

	/**
	 * Each call builds and returns a new mutable map of 13 entries, so changes made by callers are
	 * not seen by later calls; HashMap keeps no insertion order, so iterating it will not follow
	 * the put order below.
	 */
	public static HashMap<String, Integer> getBusiness() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("美发", R.mipmap.category_1_1);
		map.put("美容美体", R.mipmap.category_1_2);
		map.put("汽车服务", R.mipmap.category_1_3);
		map.put("美食餐饮", R.mipmap.category_1_4);
		map.put("茶馆", R.mipmap.category_1_5);
		map.put("足疗按摩", R.mipmap.category_1_6);
		map.put("洗浴桑拿", R.mipmap.category_1_7);
		map.put("KTV", R.mipmap.category_1_8);
		map.put("运动健身", R.mipmap.category_1_9);
		map.put("网吧网咖", R.mipmap.category_1_10);
		map.put("购物零售", R.mipmap.category_1_11);
		map.put("酒店", R.mipmap.category_1_12);
		map.put("宠物店", R.mipmap.category_1_13);
		return map;
	}
}
