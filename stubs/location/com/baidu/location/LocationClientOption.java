/*
 * Stand-in for the location SDK's LocationClientOption (outside code, not served by any registry).
 * Only the address setting changes what the stand-in does: "all" asks for the address line. The
 * platform gives its own coordinates and has its own cache, so the other settings are kept as
 * given and change nothing.
 */
package com.baidu.location;

public class LocationClientOption {
	String coorType;
	boolean cacheDisabled;
	String addrType;
	int scanSpan;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void disableCache(boolean disable) {
		this.cacheDisabled = disable;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
