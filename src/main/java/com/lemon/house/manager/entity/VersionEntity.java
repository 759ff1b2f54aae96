/*
 * Holds a version number, a description and a URL; the fields are public and unchecked.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class VersionEntity implements Serializable {

    public int version;//版本
    public String des;//描述
    public String url;//Url

    public VersionEntity(){}
}
