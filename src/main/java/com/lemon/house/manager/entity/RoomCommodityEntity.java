/*
 * Pairs a goods name with its count; both are public and unchecked.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class RoomCommodityEntity implements Serializable {


    public String comName;//香菸
    public int comNum;//1

}
