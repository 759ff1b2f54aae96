/*
 * Holds one problem-order record as public mutable fields with no methods, so callers read and
 * write each field directly. It puts guest and reserver identity, room, handling, price, lock and
 * stay-extension data in one flat object. Nothing checks values or keeps related fields
 * consistent, and all times are plain strings, so no format is enforced here.
 */
package com.lemon.house.manager.entity;

/**
 * 问题单实体
 */
public class ProblemOrderEntity {

    public int id;

    public String cardNo;
    public String realName;
    public String inTime;
    public String outTime;
    public int handleType;
    public String reserveName;
    public String reservePhone;
    public String reserveCardNo;
    public String reserveNameTwo;
    public String reserveCardNoTwo;
    public String roomName;
    public String roomNameNo;
    public String handleTime;
    public String handleContent;
    public String handleTypeName;
    public String handleId;

    public String tuiTime;//退房时间

    public String tableName;

    public int autoId;
    public int ohid;//订单id相同的前提下
    public int ohmid;//hotelmanagerInfo

    /**
     * Amounts here are ints, unlike the double prices in RoomEntity, so fractional amounts cannot
     * be held.
     */
    public int oldPrice;
    public int yuanPrice;
    public int discountPrice;
    public int shouyiPrice;//收益
    public int thirdId;//第三方id
    public String thirdName;
    public int tuiPrice;

    public String lockNo;
    public String lockTime;
    public String lockBack;
    public int msgState;

    public String lockMobile;
    public String lockURL;
    public String ourl;
    public String tuifangtixing;
    public String tuifangManager;

    //拓展
    public String legal;
    public String webChat;

    public int xuzhuId;//续住订单id
    /**
     * Two separate flags, the boolean xuzhu and the int isxuzhu below, carry the same comment, and
     * the class does not keep them in step, so check which one the caller fills.
     */
    public boolean xuzhu;//是否续住
    public int isxuzhu;//是否续住
    public String inTimes;//原入住时间
    public int chexiao;//是否撤销
    public int sortNum;


    public int hotelId;
    public int roomId;
    public int userId;
    public int payType;
    public String orderId;
    public int openOut;
    public int orderDay;
    public String createTime;
    public String time;

    public String roomNo;
    public int managerId;
    public int orderState;
    public int reserveNum;
    public String  reportPhone;
    public String  reportName;
    public String  reportContent;
}
