/*
 * Carries one CheckBillEntity in data and a list of them in datas on top of BaseResponse, and is
 * Serializable.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.CheckBillEntity;

import java.io.Serializable;
import java.util.List;

public class CheckBillResponse extends BaseResponse implements Serializable {
    public CheckBillEntity data;
    public List<CheckBillEntity> datas;
}
