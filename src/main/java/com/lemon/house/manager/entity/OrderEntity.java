/*
 * Serializable order record with public fields only, carrying guest, room, price, coupon, invoice
 * and lock details plus a nested RoomEntity and a list of per-room in-times.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;
import java.util.List;

public class OrderEntity implements Serializable{

	public int chexiao;//0：未撤消订单 1：申请撤消订单 2：已经冲销的订单
	public int couponId;
	public double couponPrice;
	public int discount;
	public double discountPrice;
	public int hotelId;//商家Id
	public int id;
	public String inTime;//入住时间
	/**
	 * inTimes and roomEntity are references that may be null; when they are set, Java
	 * serialization of the order also requires RoomInTimeEntity and RoomEntity to be serializable,
	 * or writing throws NotSerializableException.
	 */
	public List<RoomInTimeEntity> inTimes;
	public float integral;
	public String invoiceDes;
	public String invoiceName;
	public String invoiceNo;
	public int isxuzhu;//0未处理的续住 1有未处理的续住（说明：1表示所有房间续住未处理完成的情况）
	public String lockBack;
	public String lockMobile;
	public String lockTime;
	public String lockURL;//锁
	public int managerId;//员工id
	public int midnight;
	public int midnightDay;
	public int midnightHour;
	public String nowTime;
	/**
	 * oldPrice, price, roomPrice and yuanPrice are independent stored doubles; nothing in this
	 * class derives one from another.
	 */
	public double oldPrice;//本金
	public int orderDay;
	public String orderId;
	public int orderState;
	public String outTime;
	public double price;//总金额
	public String reserveCardNo;
	public String reserveCardNoTwo;
	public String reserveName;
	public String reserveNameTwo;
	public int reserveNum;
	public String reservePhone;
	public RoomEntity roomEntity;
	public int roomId;
	public String roomName;//房间名称
	public String roomNameNo;
	public String roomNo;
	public double roomPrice;
	public int thirdId;//三方编号
	public String thirdName;//三方名称
	public String time;
	public int tuiDay;
	/**
	 * tuiPrice is a String, unlike the other price fields, so it must be parsed before any
	 * arithmetic.
	 */
	public String tuiPrice;
	public String tuiTime;
	public int userId;//用户id
	public int xuzhuId;
	public double yuanPrice;
}
