/*
 * Carries a list of RoomUnlockingEntity in datas and one in data, extending BaseResponse and
 * implementing Serializable.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.RoomUnlockingEntity;

import java.io.Serializable;
import java.util.List;

public class RoomUnlockingResponse extends BaseResponse implements Serializable {
    public List<RoomUnlockingEntity> datas;
    public RoomUnlockingEntity data;
}
