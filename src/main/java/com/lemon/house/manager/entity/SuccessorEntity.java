/*
 * Carries one manager's daily handover summary: yesterday's booking, check-in and check-out
 * counts, the matching id lists as comma-joined strings, a work period and two money totals.
 * Fields are public and also wrapped by plain accessor pairs that store values without checks.
 * Counts and id strings are set separately, so nothing keeps yuding equal to the number of ids in
 * orderIds.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

/***
 * 接任manager对象
 */
public class SuccessorEntity implements Serializable {

    public int hid;//商家id
    public int hmid;//hotelManagerInfo 表的id
    public int yuding;// 昨日预定数
    public int kaifang;// 昨日开房数
    public int tuifang;//昨日退房数
    public String name;//管家名字
    public String stime;// 时间  "11-09" ---昨天的时间  上是今天的时间
    /**
     * Ids are joined with commas into one string, such as "3,7,9" for three ids; any splitting
     * happens outside this class, and orderIds and dingIds are not kept in sync.
     */
    public String orderIds;// 预定id 用逗号隔开
    public String kaiIds;// 昨日开房id
    public String tuiIds;// 昨日退房id
    public String workTime;// 开房时间段
    /**
     * Money totals are doubles, so sums of many amounts can pick up binary rounding error.
     */
    public double appMoney;//当前订单总价(状态为 开锁)
    public String dingIds;//预定  用逗号隔开
    public double managerMoney;// 管家今日金额

    /**
     * An explicit no-argument constructor; all fields start at zero or null.
     */
    public SuccessorEntity() {
    }
    /**
     * A fixed serialVersionUID keeps the stream identity stable when fields change, so earlier
     * serialized instances still read back.
     */
    public static final long serialVersionUID = 8439677103824868879L;

    public int getHid() {
        return hid;
    }

    public void setHid(int hid) {
        this.hid = hid;
    }

    public int getHmid() {
        return hmid;
    }

    public void setHmid(int hmid) {
        this.hmid = hmid;
    }

    public int getYuding() {
        return yuding;
    }

    public void setYuding(int yuding) {
        this.yuding = yuding;
    }

    public int getKaifang() {
        return kaifang;
    }

    public void setKaifang(int kaifang) {
        this.kaifang = kaifang;
    }

    public int getTuifang() {
        return tuifang;
    }

    public void setTuifang(int tuifang) {
        this.tuifang = tuifang;
    }



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getOrderIds() {
        return orderIds;
    }

    public void setOrderIds(String orderIds) {
        this.orderIds = orderIds;
    }

    public String getKaiIds() {
        return kaiIds;
    }

    public void setKaiIds(String kaiIds) {
        this.kaiIds = kaiIds;
    }

    public String getTuiIds() {
        return tuiIds;
    }

    public void setTuiIds(String tuiIds) {
        this.tuiIds = tuiIds;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public double getAppMoney() {
        return appMoney;
    }

    public void setAppMoney(double appMoney) {
        this.appMoney = appMoney;
    }

    public String getDingIds() {
        return dingIds;
    }

    public void setDingIds(String dingIds) {
        this.dingIds = dingIds;
    }

    public double getManagerMoney() {
        return managerMoney;
    }

    public void setManagerMoney(double managerMoney) {
        this.managerMoney = managerMoney;
    }
}
