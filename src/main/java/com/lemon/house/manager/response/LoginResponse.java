/*
 * Bundles everything this login reply carries on top of BaseResponse: a UserInfo in data, the
 * HotelEntity in hotel, twelve int counters, three lists (DepartEntity in depart, ThirddealsEntity
 * in thirddeals, Integer ids in roomsId) and three strings (hotelIds, roomTime, matchesMobile).
 * The class is Serializable, so every object it holds at run time must be serializable too for
 * Java serialization to succeed.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.DepartEntity;
import com.lemon.house.manager.entity.HotelEntity;
import com.lemon.house.manager.entity.ThirddealsEntity;
import com.lemon.house.manager.entity.UserInfo;

import java.io.Serializable;
import java.util.List;

public class LoginResponse extends BaseResponse implements Serializable{

    public UserInfo data;
    public HotelEntity hotel;
    public int outOrderNum;
    public int orderNum;
    public int inOrderNum;
    public int canelOrderNum;
    public int receivables;
    public int inNum;
    public int baobeiNum;
    public int billNum;
    public int qingsao;
    public List<DepartEntity> depart;
    public String hotelIds;
    public List<ThirddealsEntity> thirddeals;
    public int msgNum;
    public List<Integer> roomsId;
    public int runDay;
    public String roomTime;
    public String matchesMobile;
    public int official;
}
