/*
 * Parses a paged JSON list of restaurants into one bean, and lets callers merge pages, empty the
 * list and collect thumbnail ids. parseRestaurantListBean reads the paging fields and passes the
 * shop array to toList, which builds one RestaurantData for each element. addItems appends another
 * page's records to this list. getImagesUrl returns each record's Miniatureid01 in list order.
 */
package com.valrato.meishi.bean;

import com.valrato.meishi.util.JsonUtils;
import com.valrato.meishi.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantListBean extends BaseBean implements Serializable{

	private static final long serialVersionUID = -6913878952013586749L;
	public static final String LOCAL_HISTORY_CACHE = "data/data/com.valrato.meishi/"+"history.tmp";
	/**
	 * 查询到的总页面数
	 */
	public int howManyPages;
	/**
	 * 当前页码
	 */
	public int page;
	
	public ArrayList<RestaurantData> list = new ArrayList<RestaurantData>(); 
	
	/**
	 * Never returns null. A missing key stops parsing at that point, and fields set before it keep
	 * their values; isOk is set to true only once the shop array has been read.
	 */
	public static RestaurantListBean parseRestaurantListBean(String json) {
		RestaurantListBean bean = new RestaurantListBean();
		try {
			JSONObject item = new JSONObject(json);
			bean.pid = item.getString("Pid");
			bean.info="";
			bean.page = item.getInt("Page");
			bean.howManyPages = item.getInt("HowManyPages");
			JSONArray jarr = item.getJSONArray("ShopArray");
			// toList catches its own JSONException, so a bad element ends the list early and keeps
			// the records before it, and isOk is still set to true.
			bean.list = toList(jarr);
			bean.isOk = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	private static ArrayList<RestaurantData> toList(JSONArray jarr){
		ArrayList<RestaurantData> list = new ArrayList<RestaurantData>();
		try {
			int size = jarr.length();
			for(int i=0;i<size;i++){
				JSONObject item = (JSONObject)jarr.get(i);
				RestaurantData temp = new RestaurantData();
				temp.Address = item.getString("Address");
				temp.AverageMoneyEnd = item.getString("AverageMoneyEnd");
				temp.AverageMoneyStart = item.getString("AverageMoneyStart");
				temp.Bus = item.getString("Bus");
				temp.CardDiscount = item.getString("CardDiscount");
				temp.CardDiscount_Num = item.getString("CardDiscount_Num");
				temp.City = item.getString("City");
				temp.Coordinates = item.getString("Coordinates");
				temp.GoogleX = item.getString("GoogleX");
				temp.GoogleY = item.getString("GoogleY");
				temp.Miniatureid01 = item.getString("Miniatureid01");
				temp.Miniatureid02 = item.getString("Miniatureid02");
				temp.Phone = item.getString("Phone");
				temp.ShopID = item.getString("ShopID");
				temp.ShopName = item.getString("ShopName");
				temp.ShortIntro = item.getString("ShortIntro");
				temp.Sort_District = item.getString("Sort_District");
				// A missing key makes item.get throw, and the catch here ends up skipping the
				// field, so a missing Sort_Kind also skips Sort_Tag and the record is still added;
				// an empty-string value leaves the field unset.
				try{
					if(item.get("Sort_Kind")!=null&&!item.get("Sort_Kind").equals("")){
					temp.Sort_Kind = JsonUtils.parseJSONToCNList((JSONObject) item.get("Sort_Kind"));
					}
					if(item.get("Sort_Tag")!=null&&!item.get("Sort_Tag").toString().equals("")){
					temp.Sort_Tag = JsonUtils.parseJSONToCNList((JSONObject)item.get("Sort_Tag"));
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				temp.Sys_78Card = Utils.getBoolean(item.getString("Sys_78Card"));
				temp.Sys_CloseOrNot = Utils.getBoolean(item.getString("Sys_CloseOrNot"));
				temp.Sys_CommentOrNot = Utils.getBoolean(item.getString("Sys_CommentOrNot"));
				temp.Tag_Building = item.getString("Tag_Building");
				temp.Tag_Where = item.getString("Tag_Where");
				// A record is added only after every required key has been read.
				list.add(temp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void removeAllItems(){
		// Removing the list from itself empties it in place, so any other holder of this same list
		// sees it empty too.
		this.list.removeAll(list);
	}
	/**
	 * Element i of the result belongs to record i of the list.
	 */
	public String[] getImagesUrl(){
		int len = list.size();
		String[] imgs = new String[len];
		for(int i=0;i<len;i++){
			imgs[i] = this.list.get(i).Miniatureid01;
		}
		return imgs;
	}
	/**
	 * Appends the other bean's records by reference, so both beans share them; a null bean is
	 * ignored.
	 */
	public void addItems(RestaurantListBean bean){
		if(bean!=null){
			int len = bean.list.size();
			for(int i=0;i<len;i++){
				this.list.add(bean.list.get(i));
			}
		}
	}
}
