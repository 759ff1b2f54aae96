/*
 * Carries a list of MerchantProfitEntity in datas and a single one in data, on top of
 * BaseResponse, and is Serializable.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.MerchantProfitEntity;

import java.io.Serializable;
import java.util.List;

public class MerchantProfitResponse extends BaseResponse implements Serializable {
    public List<MerchantProfitEntity> datas;
    public MerchantProfitEntity data;
}
