/*
 * Serializable merchant account with credentials, push id and bank-card fields. totalPrice is a
 * float while totalPricezhichu is a double, so arithmetic mixing them promotes to double.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

/**
 * 
 * 服务商家条目
 *
 */
public class MerchantEntity implements Serializable{

	public int id;
	public String name;
	public float totalPrice;//商家总收益
	public double totalPricezhichu;//商家总支出
	public String userName;
	public String pushId;
	public String passWord;
	public int state;//0:正常 1：已删除
	public String des;
	public int backType;
	public String cardMan;
	public String cardNo;
	public String cardFrom;
}
