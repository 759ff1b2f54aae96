/*
 * Serializable totals holding the same five string fields twice, once under a manager prefix and
 * once under an app prefix; no value is parsed here.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class CaiWuTotalEntity implements Serializable {

	public String managerOrderCount;
	public String managerTotalOrderPrice;
	public String managerMoneyLemon;
	public String managerMoneyHotel;
	public String managerOrderRate;
	public String appOrderCount;
	public String appTotalOrderPrice;
	public String appMoneyLemon;
	public String appMoneyHotel;
	public String appOrderRate;

}
