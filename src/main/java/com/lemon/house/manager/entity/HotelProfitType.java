/*
 * Plain, non-serializable holder of three double totals: app, manager and zhichu.
 */
package com.lemon.house.manager.entity;

/**
 * 
 * 盈亏
 *
 */
public class HotelProfitType {

	public double app;
	public double manager;
	public double zhichu;
}
