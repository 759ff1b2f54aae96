package com.lemon.house.manager.entity;

import java.io.Serializable;

public class ShangJiaMonthiEntity implements Serializable {

    //商家每月实体信息

    public int id;//商家编号
    public int merchantId;
    public String yuefen;//月份
    /**
     * A float keeps about 7 significant digits, so 12345678.9 is stored as 12345679.
     */
    public float shouyi;//月收益
    public double tixian; //商家月提现
    public double zhichu;//月支出

}
