/*
 * Serializable holder of counts and averages for two parallel groups, each field prefixed a or m,
 * all starting at zero.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class BaoBiaoEntity implements Serializable{

	public int aknum = 0;	//协议间夜
	public int mknum = 0;	//门市间夜
	
	public double af = 0;	//协议平均房价
	public double ap = 0;
	public double aj = 0;   //协议净利润
	
	public double mf = 0;	//门市平均房价
	public double mp = 0;	//门市平均入住价
	public double mj = 0;	//门市净利润
	
	public double mlv = 0;	//门市
	public double alv = 0;  //协议
	
}
