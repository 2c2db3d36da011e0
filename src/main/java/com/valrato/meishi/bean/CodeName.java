/*
 * Code/name pair with a red flag; toString returns only the name.
 */
package com.valrato.meishi.bean;

import java.io.Serializable;

public class CodeName implements Serializable {
	private static final long serialVersionUID = -9167702137048838971L;
	// code, name
	public String code;
	public String name;
	public boolean red;

	@Override
	public String toString() {
		return name;
	}
}
