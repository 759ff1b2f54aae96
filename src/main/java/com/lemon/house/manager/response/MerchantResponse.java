/*
 * Carries one MerchantEntity in data and a list in datas, four double money fields (dayMoney,
 * tixianMoney, tixianTotal, tixianIng), four int counters (outRoom, noRoom, yifan, nofan), profit
 * and commodity lists in mp and mc, and two Integer lists, outList and noList.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.MerchantCommodityEntity;
import com.lemon.house.manager.entity.MerchantEntity;
import com.lemon.house.manager.entity.MerchantProfitEntity;

import java.io.Serializable;
import java.util.List;

public class MerchantResponse extends BaseResponse implements Serializable{

    public MerchantEntity data;
    public double dayMoney;
    public double tixianMoney;
    public double tixianTotal;
    public List<MerchantEntity> datas;
    public int outRoom;
    public int noRoom;
    public int yifan;
    public int nofan;
    public double tixianIng;
    public List<MerchantProfitEntity> mp;
    public List<MerchantCommodityEntity> mc;
    public List<Integer> outList;
    public List<Integer> noList;
}
