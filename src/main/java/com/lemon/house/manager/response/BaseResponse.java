/*
 * Public fields filled from a reply; getText returns text as it is, which stays null when nothing
 * set it.
 */
package com.lemon.house.manager.response;

import java.io.Serializable;

/**
 * Common reply of every server call: only code 200 counts as success, text is the message shown
 * otherwise, and mwh carries the AES-encrypted reply of the encrypted calls.
 */
public class BaseResponse implements Serializable {

	public int code;
	public String text;
	public String mwh;

	public String getText() {
		return text;
	}
}
