package com.lemon.house.manager.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * id is long, while hotelId is int. Narrowing id to int corrupts values above 2147483647.
     */
    public long id;
    public String userName;
    public String passWord;
    public String reserveName;
    public String phone;
    public int state;//状态
    public int roleId;//roleId
    public int kefang;// 开房权限信息 0为没有权限  1为有权限
    public int qiantai;//钱权限信息 0为没有权限  1为有权限
    public int isdefault;//商家内部标识设定是否能看房管家电话
    public int hotelId;
    public int flag;//是房管还是管家

}
