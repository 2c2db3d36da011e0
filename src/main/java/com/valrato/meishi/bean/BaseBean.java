/*
 * Response header fields shared by the parsed beans: id, success flag and message.
 */
package com.valrato.meishi.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1234234234L;

	public String pid;

	public boolean isOk;
	
	public String info;
}
