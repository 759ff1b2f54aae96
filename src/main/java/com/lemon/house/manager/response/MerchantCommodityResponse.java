/*
 * Adds one field, a list of MerchantCommodityEntity in datas, to BaseResponse and marks the class
 * Serializable.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.MerchantCommodityEntity;

import java.io.Serializable;
import java.util.List;

public class MerchantCommodityResponse extends BaseResponse implements Serializable{
    public List<MerchantCommodityEntity> datas;
}
