/*
 * Carries one HotelManagerEntity in data and a list of them in datas, extending BaseResponse and
 * Serializable.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.HotelManagerEntity;

import java.io.Serializable;
import java.util.List;

public class HotelManagerResponse extends BaseResponse implements Serializable{
    public HotelManagerEntity data;
    public List<HotelManagerEntity> datas;
}
