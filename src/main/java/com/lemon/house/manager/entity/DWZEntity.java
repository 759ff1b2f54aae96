/*
 * Serializable pair of an integer error code and a short-URL string.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class DWZEntity implements Serializable{

	public int error_code;
	public String url_short;
	
}
