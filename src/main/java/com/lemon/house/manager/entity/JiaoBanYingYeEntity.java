/*
 * Serializable name-and-number pair; both fields are public and unchecked.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class JiaoBanYingYeEntity implements Serializable{

	
	/**离店房地址名称*/
	public String name;
	
	/**离店数量*/
	public int shu;
	
}
