/*
 * Holds one area's id and display name, as read from XML.
 */
package com.valrato.meishi.bean;

import java.io.Serializable;

public class AreaData implements Serializable {
	private static final long serialVersionUID = 1009703293605572268L;
	public String areaId;
	public String name;
}
