/*
 * Parses the hot-search response into four lists of suggestions: hot words, business areas, roads
 * and dishes. Each list comes from its own JSON array and is built by the shared parseToList. A
 * field keeps its initial empty list when its array is empty.
 */
package com.valrato.meishi.bean;

import com.valrato.meishi.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSearchBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -6913878952013586749L;
 
	public ArrayList<HotSearchData> listHotWord=new ArrayList<HotSearchData>();
	public ArrayList<HotSearchData> listHotBusiness=new ArrayList<HotSearchData>();
	public ArrayList<HotSearchData> listHotRoad=new ArrayList<HotSearchData>();
	public ArrayList<HotSearchData> listHotCuisine=new ArrayList<HotSearchData>();
	public static HotSearchBean parseHotSearchBean(String inStream) throws JSONException {
		HotSearchBean result = new HotSearchBean();
		try {
			JSONObject jObject = new JSONObject(inStream);
			result.pid = jObject.getString("Pid");
			result.isOk = true;
			result.info = "";
			// get throws on a missing key, so if any one of the four arrays is absent, the whole
			// result is null.
			JSONArray Array_Tedian_Search=(JSONArray)jObject.get("Array_Tedian_Search");
			if(null!=Array_Tedian_Search&&Array_Tedian_Search.length()>0){
				result.listHotWord=parseToList(Array_Tedian_Search);
			}
			
			JSONArray Array_ShanQuan_Search=(JSONArray)jObject.get("Array_ShanQuan_Search");
			if(null!=Array_ShanQuan_Search&&Array_ShanQuan_Search.length()>0){
				result.listHotBusiness=parseToList(Array_ShanQuan_Search);
			}
			
			JSONArray Array_Road_Search=(JSONArray)jObject.get("Array_Road_Search");
			if(null!=Array_Road_Search&&Array_Road_Search.length()>0){
				result.listHotRoad=parseToList(Array_Road_Search);
			}
			
			JSONArray Array_Dish_Search=(JSONArray)jObject.get("Array_Dish_Search");
			if(null!=Array_Dish_Search&&Array_Dish_Search.length()>0){
				result.listHotCuisine=parseToList(Array_Dish_Search);
			}
			
		} catch (JSONException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * A JSONException thrown here goes up to parseHotSearchBean, which turns it into a null
	 * result.
	 */
	private static ArrayList<HotSearchData> parseToList(JSONArray jsonArray) throws JSONException{
		ArrayList<HotSearchData> list=new ArrayList<HotSearchData>();
		JSONObject jsonObject;
		int size=jsonArray.length();
		for (int i = 0; i < size; i++) {
			jsonObject=jsonArray.getJSONObject(i);
			HotSearchData item=new HotSearchData();
			item.sqname=jsonObject.getString("sqname");
			item.sqword=jsonObject.getString("sqword");
			// sqnum arrives as a string and is parsed to int; a non-numeric value raises
			// NumberFormatException, which parseHotSearchBean does not catch.
			item.sqnum=Integer.parseInt(jsonObject.getString("sqnum"));
			item.red=Utils.getBoolean(jsonObject.getString("red"));
			list.add(item);
		}
		return list;
	}
}
