/*
 * Carries one room-unlock record: room identity, lock location and URL, the allowed time window as
 * strings, and result fields. All fields are public, with no methods.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class RoomUnlockingEntity implements Serializable {

    //开锁
    public int id;
    public int roomId;
    public String roomNo;
    public String roomTitle;
    public String lockBuilding;
    public String lockColony;
    public String lockFloor;
    public String lockURL;
    public String startTime;
    public String endTime;
    public int state;
    public String openTime;
    public String lockBack;
    public int msgType;


}
