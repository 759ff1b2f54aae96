/*
 * Adds an int id, an int ewei and the strings ourl and lockDes to the inherited BaseResponse
 * fields.
 */
package com.lemon.house.manager.response;

import java.io.Serializable;

public class RoomUpdateLockDesResponse extends BaseResponse implements Serializable{
    public int id;
    public int ewei;
    public String ourl;
    public String lockDes;
}
