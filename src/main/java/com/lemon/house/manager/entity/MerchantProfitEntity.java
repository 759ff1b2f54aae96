/*
 * Serializable record of one merchant profit or withdrawal entry.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

/**
 * 
 * 商户收益/提现记录
 *
 */
public class MerchantProfitEntity implements Serializable{

	public String des;
	public double profit;
	public String time;
	public int type;
}
