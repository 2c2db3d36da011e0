package com.valrato.meishi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Flat restaurant record like RestaurantDetailBean, but Coordinates is a single string and
 * Sort_Kind and Sort_Tag are plain Lists.
 */
public class RestaurantData implements Serializable {
	private static final long serialVersionUID = 3057371251593790084L;
	
	public String Miniatureid01;// 缩略图编号（带工具栏）
	public String Miniatureid02;// 缩略图编号

	public String ShopID;// 酒楼编号

	public String ShopName;// 酒楼名称

	public String ShortIntro;// 简介

	public String Coordinates;// 详细地点
	public String Address;// 详细地点（地址）

	public String Phone;// 电话

	public String Sort_District;// 分区

	public List<CodeName> Sort_Kind;// 分类,餐饮类型

	public String AverageMoneyStart;// 起始 消费金额/人次

	public String AverageMoneyEnd;// 结束 消费金额/人次

	public List<CodeName> Sort_Tag;
	public String City;// 城市

	public String GoogleX;// 坐标
	public String GoogleY;// 坐标

	/**
	 * These flags are plain booleans here; the detail parser converts them from ints.
	 */
	public boolean Sys_78Card;// 是否有78K折扣或积分卡
	public boolean Sys_CloseOrNot;// 是否已关闭
	public boolean Sys_CommentOrNot;// 是否能评论

	public String Tag_Building;// 酒楼标签 - 建筑
	public String Tag_Where;// 酒楼标签 - 位置

	public String CardDiscount;
	public String CardDiscount_Num;
	public String Bus;
}
