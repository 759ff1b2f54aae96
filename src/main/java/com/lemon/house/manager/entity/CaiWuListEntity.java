/*
 * Serializable per-date row whose counts, price sums and room ids are all held as strings.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class CaiWuListEntity implements Serializable {

	public String orderCount;
	public String orderDate;
	public String originalPriceSum;
	public String priceSum;
	public String roomIds;
	
}
