/*
 * Four public strings with no methods; the time strings follow the pattern shown beside them,
 * which nothing here enforces.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

/**
 * 更新房间锁的描述
 */
public class RoomUpdateLockDesEntity implements Serializable {

    public String roomNo;//房间号
    public String startTimeStr;// 2016-11-11 01:01:01 入住时间
    public String endTimeStr;// 2016-11-11 01:01:01离店时间
    public String mobile ;//预订人手机号就行了
}
