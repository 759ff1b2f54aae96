package com.lemon.house.manager.entity;

import java.io.Serializable;

public class ThirddealsEntity implements Serializable {

	public int id;// 自增id
    public int thirdId;// 第三方平台id
    public String name;//第三方名字
    public int hotelId;// 商家id
    public int state;//开关状态
    /**
     * Despite its name, price holds the commission ratio, not a money amount.
     */
    public double price;//佣金比例

}
