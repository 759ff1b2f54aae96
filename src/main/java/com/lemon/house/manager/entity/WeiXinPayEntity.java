/*
 * Holds four public strings named after WeChat Pay reply fields, with no methods or checks.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class WeiXinPayEntity implements Serializable {

    public String return_code;//服务器返回码
    public String prepay_id;//微信支付订单号
    public String sign;//拼接字符串
    public String nonce_str;//随机字符串

}
