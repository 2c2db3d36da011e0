/*
 * Parses one page of the discount list from JSON and merges pages into one list.
 * parseDiscountListBean reads the header and page counters, then toList converts DiscountArray
 * into DiscountData entries. addItems appends a later page's items, removeAllItems clears the
 * list, and getImagesUrl returns the card picture paths in list order.
 */
package com.valrato.meishi.bean;

import com.valrato.meishi.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 折扣列表包
 */
public class DiscountListBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -2865106873225853641L;
	public int Page;
	public int HowManyPages;
	public ArrayList<DiscountData> list = new ArrayList<DiscountData>();

	public static DiscountListBean parseDiscountListBean(String inStream) {
		DiscountListBean bean = new DiscountListBean();
		try {
			JSONObject jObject = new JSONObject(inStream);
			bean.pid = jObject.getString("Pid");
			bean.isOk = Utils.getBooleanByInt(jObject.getInt("IsOk"));
			bean.info = jObject.getString("Info");
			bean.Page = jObject.getInt("Page");
			bean.HowManyPages = jObject.getInt("HowManyPages");
			JSONArray jarr = jObject.getJSONArray("DiscountArray");
			bean.list = toList(jarr);
		} catch (JSONException e) {
			// A failure in the header, the page counters or a missing DiscountArray returns null;
			// errors inside the array are handled in toList.
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}

	private static ArrayList<DiscountData> toList(JSONArray jarr) {
		ArrayList<DiscountData> list = new ArrayList<DiscountData>();
		try {
			int size = jarr.length();
			for (int i = 0; i < size; i++) {
				JSONObject jobj = (JSONObject) jarr.get(i);
				DiscountData temp = new DiscountData();
				temp.did = jobj.getString("Did");
				temp.title = jobj.getString("Title");
				temp.restaurantID = jobj.getString("RestaurantID");
				temp.msgKind = jobj.getString("MsgKind");
				temp.validityPeriod = jobj.getString("ValidityPeriod");
				temp.redOrNot = Utils.getBoolean(jobj.getString("RedOrNot"));
				temp.postDate = jobj.getString("PostDate");
				temp.shortIntro = jobj.getString("ShortIntro");
				temp.picForCardMessage = jobj.getString("PicForCardMessage");
				list.add(temp);
			}
		} catch (JSONException e) {
			// A bad entry stops the conversion but keeps the entries built before it, so the
			// caller gets a shorter list instead of null.
			e.printStackTrace();
		}
		return list;
	}

	public void removeAllItems() {
		// Removing the list from itself empties it in place, so any holder of this list object
		// sees the change.
		list.removeAll(list);
	}

	public String[] getImagesUrl() {
		int len = list.size();
		String[] imgs = new String[len];
		for (int i = 0; i < len; i++) {
			imgs[i] = list.get(i).picForCardMessage;
		}
		return imgs;
	}

	public void addItems(DiscountListBean data) {
		if (data != null) {
			int len = data.list.size();
			for (int i = 0; i < len; i++) {
				list.add(data.list.get(i));
			}
		}
	}
}
