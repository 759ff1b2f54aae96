/*
 * Carries a single HotelEntity in data; AccoutActivity reads its totalProfit as the balance when
 * code is 200.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.HotelEntity;

import java.io.Serializable;

public class HotelResponse extends BaseResponse implements Serializable {
    public HotelEntity data;
}
