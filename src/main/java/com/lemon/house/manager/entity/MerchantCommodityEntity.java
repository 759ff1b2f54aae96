/*
 * Serializable item row mixing int counts and day values with double prices and profit; allPrice
 * and yifanPrice are stored values, not computed from the others here.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

/**
 * 
 * 服务商品条目
 *
 */
public class MerchantCommodityEntity implements Serializable{

	public int allDay;
	public double allPrice;
	public String des;
	public int merchantId;
	public String merchantName;
	public String name;
	public int num;
	public int orderNum;
	public double price;
	public double profit;
	public int type;
	public int yifanDay;
	public double yifanPrice;
}
