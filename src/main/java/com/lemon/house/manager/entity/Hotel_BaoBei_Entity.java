/*
 * Serializable record of an int d, a money amount, a room count and a time string.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

/**
 * 商家报备
 *
 */
public class Hotel_BaoBei_Entity implements Serializable{

	public int d;
	public double money;
	public int roomNums;
	public String time;
}
