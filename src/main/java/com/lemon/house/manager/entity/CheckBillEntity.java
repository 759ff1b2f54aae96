/*
 * Serializable bill record that exposes public fields alongside JavaBean getters and setters, so
 * reading or writing a field directly has the same effect as using its accessor.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class CheckBillEntity implements Serializable{

	public int id;
	public String billNo;// 账单流水号
	public String billName;// 账单名称
	public String createTime;// 创建时间
	public int hotelId;// 商家id
	public String billTime;// 账单区间
	/**
	 * Only 0 and 1 are documented, but setBillState stores any int, so other values pass through
	 * unchecked.
	 */
	public int billState;// 账单状态 0未完成 1已对账
	public double inMoney;// 我方金额
	public double outMoney;// 协议金额
	public int mark;// 标记
	public String inOrder;// 我方总单
	public String outOrder;// 协议总单
	public String checkName;//对账人
	/**
	 * id and type have no getter or setter, unlike the other fields, so they are reachable only
	 * through the public fields.
	 */
	public int type;//0常规账单 1三方账单
	
	public String getBillName() {
		return billName;
	}
	public String getBillNo() {
		return billNo;
	}
	public int getBillState() {
		return billState;
	}
	public String getBillTime() {
		return billTime;
	}
	public String getCheckName() {
		return checkName;
	}
	public String getCreateTime() {
		return createTime;
	}
	public int getHotelId() {
		return hotelId;
	}
	public double getInMoney() {
		return inMoney;
	}
	public String getInOrder() {
		return inOrder;
	}
	public int getMark() {
		return mark;
	}
	public double getOutMoney() {
		return outMoney;
	}
	public String getOutOrder() {
		return outOrder;
	}
	/**
	 * Setters assign the argument as given, with no validation; a null string is stored as null.
	 */
	public void setBillName(String billName) {
		this.billName = billName;
	}
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
	public void setBillState(int billState) {
		this.billState = billState;
	}
	public void setBillTime(String billTime) {
		this.billTime = billTime;
	}
	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setHotelId(int hotelId) {
		this.hotelId = hotelId;
	}
	public void setInMoney(double inMoney) {
		this.inMoney = inMoney;
	}
	public void setInOrder(String inOrder) {
		this.inOrder = inOrder;
	}
	public void setMark(int mark) {
		this.mark = mark;
	}
	public void setOutMoney(double outMoney) {
		this.outMoney = outMoney;
	}
	public void setOutOrder(String outOrder) {
		this.outOrder = outOrder;
	}
	
	
}
