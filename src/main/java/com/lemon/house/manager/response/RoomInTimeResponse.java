/*
 * Carries one RoomInTimeEntity in data, a list of them in datas, and a nowTime string alongside
 * the BaseResponse fields.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.RoomInTimeEntity;

import java.util.List;

public class RoomInTimeResponse extends BaseResponse {
    public List<RoomInTimeEntity> datas;
    public RoomInTimeEntity data;
    public String nowTime;
}
