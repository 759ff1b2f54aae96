/*
 * Adds four double fields, manager, app, zhichu and tixian, plus a list of HotelProfitEntity rows,
 * to BaseResponse.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.HotelProfitEntity;

import java.io.Serializable;
import java.util.List;

public class HotelProfitResponse extends BaseResponse implements Serializable{
    public double manager;
    public double app;
    public double zhichu;
    public double tixian;
    public List<HotelProfitEntity> datas;
}
