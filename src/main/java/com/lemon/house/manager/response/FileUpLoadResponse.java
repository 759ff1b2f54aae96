/*
 * Adds two URL strings, bigUrl and smallUrl, to BaseResponse, plus an int flag that starts at -1
 * until something assigns it.
 */
package com.lemon.house.manager.response;

import java.io.Serializable;

public class FileUpLoadResponse extends BaseResponse implements Serializable{
    public int flag=-1;
    public String bigUrl;
    public String smallUrl;
}
