/*
 * Serializable carrier of three public String fields, read and written directly.
 */
package com.talnono.vvuser.entity;

import java.io.Serializable;

//用户请求提现实体类
public class WithDraw implements Serializable {

	public String wbalance;
	public String aliname;
	public String aliaccount;
}
