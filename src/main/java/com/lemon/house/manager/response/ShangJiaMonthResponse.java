/*
 * Carries one ShangJiaMonthiEntity in data and a list of them in datas, extending BaseResponse.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.ShangJiaMonthiEntity;

import java.util.List;

public class ShangJiaMonthResponse extends BaseResponse{
    public ShangJiaMonthiEntity data;
    public List<ShangJiaMonthiEntity> datas;
}
