/*
 * Contract for screens that report a page id string.
 */
package com.valrato.meishi;

public interface MachineActionIFC {
	/**
	 * 返回页面id
	 */
	public String getPageId();
}
