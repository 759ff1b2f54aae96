/*
 * Records one stay window for a room: the room and order ids, with check-in and check-out times as
 * strings. The accessors wrap the public fields without checks, and no rule ensures inTime comes
 * before outTime.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class RoomInTimeEntity implements Serializable {

    public int roomId;//房间id
    public int orderId;//订单id
    public String inTime;//入住时间
    public String outTime;//离店时间

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }
}
