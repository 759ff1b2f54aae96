/*
 * Serializable per-date row with order count and room ids kept as strings.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class KaiFangTongJiEntity implements Serializable {

	public String orderCount;
	public String orderDate;
	public String roomIds;
	
}
