/*
 * Parses one restaurant's JSON detail into public fields and exposes its image URLs as an array.
 * parseRestaurantDetailBean reads the keys in a fixed order and stops at the first missing or
 * mistyped key. After such a failure that field and all later ones keep their defaults, and the
 * method does not return null. getImagesUrl reads the ImageUrl list that this parse fills.
 */
package com.valrato.meishi.bean;

import com.valrato.meishi.util.JsonUtils;
import com.valrato.meishi.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantDetailBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -8325860507116476589L;
 
	public ArrayList<String> ImageUrl;// 图片

	public String Miniatureid01;// 缩略图编号（带工具栏）
	public String Miniatureid02;// 缩略图编号

	public String ShopID;// 酒楼编号

	public String ShopName;// 酒楼名称

	public String ShortIntro;// 简介
	public String StoreHours;// 营业时间
	public String Specials;//招牌菜

	public String[] Coordinates;// 详细地点
	public String Address;// 详细地点（地址）

	public String Phone;// 电话

	public String Sort_District;// 分区

	public ArrayList<CodeName> Sort_Kind;// 分类,餐饮类型（模糊搜索）

	public String AverageMoneyStart;// 起始 消费金额/人次

	public String AverageMoneyEnd;// 结束 消费金额/人次

	public ArrayList<CodeName> Sort_Tag;// 标签
	public String City;// 城市

	public String GoogleX;// 坐标
	public String GoogleY;// 坐标

	public boolean Sys_78Card;// 是否有78K折扣或积分卡
	public boolean Sys_CloseOrNot;// 是否已关闭
	public boolean Sys_CommentOrNot;// 是否能评论

	public String Tag_Building;// 酒楼标签 - 建筑
	public String Tag_Where;// 酒楼标签 - 位置

	public String CardDiscount;
	public String CardDiscount_Num;
	public String Bus;//公共汽车
	
	/**
	 * NextShop, LastShop, NearByShop and SameKindShop are not set by parseRestaurantDetailBean, so
	 * they stay null after it.
	 */
	public ArrayList<String> NextShop;//下一页;
	public ArrayList<String> LastShop;//上一页;
	public ArrayList<String> NearByShop;//附近酒楼
	public ArrayList<String> SameKindShop;//同类酒楼
	public static RestaurantDetailBean parseRestaurantDetailBean(String inStream) {
		RestaurantDetailBean result = new RestaurantDetailBean();
		try {
			JSONObject jObject = new JSONObject(inStream);
			result.pid = jObject.getString("Pid");
			// Here IsOk is read as a string through getBoolean, while the Sys_ flags below are
			// read as integers through getBooleanByInt, so each key must arrive in the type its
			// getter expects.
			result.isOk = Utils.getBoolean(jObject.getString("IsOk"));
			result.info = jObject.getString("Info");
			
			result.Address = jObject.getString("Address");
			result.AverageMoneyEnd = jObject.getString("AverageMoneyEnd");
			result.AverageMoneyStart = jObject.getString("AverageMoneyStart");
			
			result.Bus = jObject.getString("Bus");
			result.CardDiscount = jObject.getString("CardDiscount");
			result.CardDiscount_Num = jObject.getString("CardDiscount_Num");
			
			result.City = jObject.getString("City");
			result.Coordinates = JsonUtils.SimpleJSONArrayToArrays(jObject.getJSONArray("Coordinates"));
			result.GoogleX = jObject.getString("GoogleX");
			result.GoogleY = jObject.getString("GoogleY");
			
			result.ImageUrl = JsonUtils.SimpleJSONArrayToList(jObject.getJSONArray("ImageUrl"));
			result.Miniatureid01 = jObject.getString("Miniatureid01");
			result.Miniatureid02 = jObject.getString("Miniatureid02");
			
			result.Phone = jObject.getString("Phone");
			result.ShopID = jObject.getString("ShopID");
			result.ShopName = jObject.getString("ShopName");
			result.ShortIntro = jObject.getString("ShortIntro");
			result.Sort_District = jObject.getString("Sort_District");
			
			try {
				// The empty-string check skips a Sort_Kind or Sort_Tag sent as "". The nested
				// catch absorbs a missing key or a value that is not an object, so the lists may
				// stay null while parsing goes on with Specials. A Sort_Kind failure also skips
				// Sort_Tag.
				if(jObject.get("Sort_Kind") != null && !jObject.get("Sort_Kind").toString().equals("")){
					result.Sort_Kind = JsonUtils.parseJSONToCNList((JSONObject)jObject.get("Sort_Kind"));
				}
				if(jObject.get("Sort_Tag") != null && !jObject.get("Sort_Tag").toString().equals("")){
					result.Sort_Tag = JsonUtils.parseJSONToCNList((JSONObject)jObject.get("Sort_Tag"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			result.Specials = jObject.getString("Specials");
			result.StoreHours = jObject.getString("StoreHours");
			result.Sys_78Card = Utils.getBooleanByInt(jObject.getInt("Sys_78Card"));
			result.Sys_CloseOrNot = Utils.getBooleanByInt(jObject.getInt("Sys_CloseOrNot"));
			result.Sys_CommentOrNot = Utils.getBooleanByInt(jObject.getInt("Sys_CommentOrNot"));
			
			result.Tag_Building = jObject.getString("Tag_Building");
			result.Tag_Where = jObject.getString("Tag_Where");
			
		} catch (JSONException e) {
			// A JSON error returns the partly filled bean, so a non-null result does not mean the
			// parse succeeded; isOk stays false if the error came before IsOk was read.
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Builds a bean with only fixed header values; every restaurant field keeps its default.
	 */
	private static RestaurantDetailBean testData() {
		RestaurantDetailBean bean = new RestaurantDetailBean();
		bean.pid = "01001";
		bean.isOk = true;
		bean.info = "Success";
		return bean;
	}
	/**
	 * ImageUrl is set only when parsing got as far as that key; before that this returns an empty
	 * array.
	 */
	public String[] getImagesUrl(){
		if (ImageUrl == null)
			return new String[0];
		int len = ImageUrl.size();
		// The list is copied into a new array, so callers can change the array without touching
		// ImageUrl.
		String[] imgs = new String[len];
		for (int i = 0; i < len; i++) {
			imgs[i] = ImageUrl.get(i);
		}
		return imgs;
	}
}
