/*
 * Pairs a numeric type code with its display text in two public fields.
 */
package com.lemon.house.manager.entity;

public class AccoutTypeEntity {

	public int type;
	public String text;
}
