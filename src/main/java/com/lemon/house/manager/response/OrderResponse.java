/*
 * Carries one OrderEntity in data, a list of them in datas, and three strings named lockColony,
 * lockBuilding and lockFloor, on top of BaseResponse.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.OrderEntity;

import java.io.Serializable;
import java.util.List;

public class OrderResponse extends BaseResponse implements Serializable{
    public List<OrderEntity> datas;
    public String lockColony;
    public String lockBuilding;
    public String lockFloor;
    public OrderEntity data;
}
