/*
 * Adds a list of OrderEntity in orderList plus three int counters, kaifang, tuifang and yuding, to
 * BaseResponse.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.OrderEntity;

import java.util.List;

public class JiaoBanResponse extends BaseResponse {
    public List<OrderEntity> orderList;
    public int kaifang;
    public int tuifang;
    public int yuding;
}
