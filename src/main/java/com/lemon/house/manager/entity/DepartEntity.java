/*
 * Serializable record of an integer id, a name and an integer state.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;

public class DepartEntity implements Serializable{
	
	public int id;
	public String name;
	public int state;

}
