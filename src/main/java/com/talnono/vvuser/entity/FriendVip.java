/*
 * Holds the name, level, picture and percentage of a friend entry, all as Strings, and supplies a
 * fixed two-entry sample list for exercising list code.
 */
package com.talnono.vvuser.entity;

import java.util.ArrayList;
import java.util.List;

public class FriendVip {
	private String name;
	private String level;
	private String pic;
	private String pecent;

	public FriendVip(String name, String level, String pic, String pecent) {
		super();
		this.name = name;
		this.level = level;
		this.pic = pic;
		this.pecent = pecent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPecent() {
		return pecent;
	}

	public void setPecent(String pecent) {
		this.pecent = pecent;
	}

	/**
	 * Builds a new ArrayList on every call, so callers may add to or remove from it without
	 * changing what the next call returns.
	 */
	public static List<FriendVip> getTestDatas() {
		List<FriendVip> list = new ArrayList<FriendVip>();
		list.add(new FriendVip("测试用户甲",
				"2",
				"",
				"5"));
		list.add(new FriendVip("Tester",
				"1",
				"",
				"5"));
		return list;
	}
}
