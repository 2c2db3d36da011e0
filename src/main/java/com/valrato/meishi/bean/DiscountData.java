/*
 * One entry of a discount list response; all fields are kept as strings except redOrNot, which is
 * converted to boolean.
 */
package com.valrato.meishi.bean;

import java.io.Serializable;

public class DiscountData implements Serializable {
	private static final long serialVersionUID = 4574939329852361139L;
	
	public String did;
	public String title;
	public String restaurantID;
	public String msgKind;
	public String validityPeriod;//有效日期
	public boolean redOrNot;//是否有小红帽标志 true, false
	public String postDate;//日期
	public String shortIntro;//介绍
	public String picForCardMessage;//图片路径
}
