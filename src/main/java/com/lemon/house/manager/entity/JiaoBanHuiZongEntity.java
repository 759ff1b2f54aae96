/*
 * Serializable triple of a name, a double peice and an int shu.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class JiaoBanHuiZongEntity implements Serializable {

	public String name;
	public double peice;
	public int shu;
}
