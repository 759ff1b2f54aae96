/*
 * Adds a single list of RoomEntity in datas to BaseResponse and marks the class Serializable.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.RoomEntity;

import java.io.Serializable;
import java.util.List;

public class RoomResponse extends BaseResponse implements Serializable{
    public List<RoomEntity> datas;
}
