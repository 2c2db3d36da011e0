/*
 * Offset row: x is added to longitude and y to latitude.
 */
package com.valrato.meishi.mars;

/**
 * 偏移扩展类
 * 
 */
public class MarsParams {

	public int id;
	public double x;
	public double y;
}
