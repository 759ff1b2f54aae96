/*
 * Serializable row pairing a hotel and room with a profit figure, a description, a time string and
 * integer state and type codes.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

/**
 * 
 * 商家盈亏
 *
 */
public class HotelProfitEntity implements Serializable{

	public String des;
	public int hotelId;
	public String hotelName;
	public double profit;
	public int roomId;
	public String roomName;
	public int state;
	public String time;
	public int type;
}
