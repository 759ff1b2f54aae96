/*
 * Serializable record tying two name and card-number pairs to a hotel id and an order id, with a
 * title and integer state.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class CardBaoBeiEntity implements Serializable {

	public int id;
	public String realName;// 用户名
	public String cardNo;// 身份证
	public String phone;
	public String ruli;
	public int hotelId;
	public int orderId;
	public String realName1;// 用户名
	public String cardNo1;// 身份证
	public String title;
	public int state;
}
