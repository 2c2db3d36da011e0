/*
 * Contract for a component that returns a current Location on request.
 */
package com.valrato.meishi;

import android.location.Location;

/**
 *返回位置信息的接口。
 */
public interface LocationIterface {
	public Location initLocation();
}
