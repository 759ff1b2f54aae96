/*
 * Serializable account record with public fields plus JavaBean accessors that read and write those
 * same fields without checks. id, kefang and qiantai have no getter or setter, so they are
 * reachable only through the public fields.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class HotelManagerEntity implements Serializable{

	public int depId;
	public int deviceType;
	/**
	 * startTime and endTime are free-form strings; nothing here enforces a format or that one
	 * precedes the other.
	 */
	public String endTime;
	public int flag;
	public int hotelId;
	public int id;
	public int isdefault;
	public int kefang;
	/**
	 * passWord is a String and pwd is an int; they are separate fields and nothing here keeps them
	 * in step.
	 */
	public String passWord;
	public String phone;
	public String pushuserId;
	public int pwd;
	public int qiantai;
	public String reserveName;
	/**
	 * roomId is a String here, while OrderEntity and HotelProfitEntity hold roomId as an int, so
	 * values must be converted before the two are compared.
	 */
	public String roomId;
	public String startTime;
	public int state;
	public String userName;
	
	public int getDepId() {
		return depId;
	}
	public int getDeviceType() {
		return deviceType;
	}
	public String getEndTime() {
		return endTime;
	}
	public int getFlag() {
		return flag;
	}
	public int getHotelId() {
		return hotelId;
	}
	public int getIsdefault() {
		return isdefault;
	}
	public String getPassWord() {
		return passWord;
	}
	public String getPhone() {
		return phone;
	}
	public String getPushuserId() {
		return pushuserId;
	}
	public int getPwd() {
		return pwd;
	}
	public String getReserveName() {
		return reserveName;
	}
	public String getRoomId() {
		return roomId;
	}
	public String getStartTime() {
		return startTime;
	}
	public int getState() {
		return state;
	}
	public String getUserName() {
		return userName;
	}
	/**
	 * Setters store any int or reference as given, including null strings; no range or format is
	 * checked.
	 */
	public void setDepId(int depId) {
		this.depId = depId;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public void setHotelId(int hotelId) {
		this.hotelId = hotelId;
	}
	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPushuserId(String pushuserId) {
		this.pushuserId = pushuserId;
	}
	public void setPwd(int pwd) {
		this.pwd = pwd;
	}
	public void setReserveName(String reserveName) {
		this.reserveName = reserveName;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
}
