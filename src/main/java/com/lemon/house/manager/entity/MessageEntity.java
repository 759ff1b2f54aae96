/*
 * Serializable message record linking a data id, a manager id and a user id with integer state and
 * type codes, exposed both as public fields and through JavaBean accessors.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class MessageEntity implements Serializable{

	public int dataId;
	public String des;
	public int managerId;
	public int state;
	public String time;
	public int type;
	public int userId;
	public int getDataId() {
		return dataId;
	}
	public String getDes() {
		return des;
	}
	public int getManagerId() {
		return managerId;
	}
	public int getState() {
		return state;
	}
	public String getTime() {
		return time;
	}
	public int getType() {
		return type;
	}
	public int getUserId() {
		return userId;
	}
	/**
	 * Setters store arguments as given; time stays a plain string, so ordering messages by time
	 * requires parsing it first.
	 */
	public void setDataId(int dataId) {
		this.dataId = dataId;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public void setManagerId(int managerId) {
		this.managerId = managerId;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	
}
