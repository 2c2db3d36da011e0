/*
 * One hot-search suggestion: its display name, search word, order number and a red highlight flag.
 */
package com.valrato.meishi.bean;

import java.io.Serializable;

public class HotSearchData implements Serializable {
	private static final long serialVersionUID = -7963735488927610668L;

	public String sqname;//热词/商圈/路段/菜系
	public String sqword;//热词/商圈/路段/菜系
	public int sqnum;//顺序
	public boolean red;//是否设置红色
}
