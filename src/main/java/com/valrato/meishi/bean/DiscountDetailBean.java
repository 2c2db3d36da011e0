/*
 * Parses the JSON detail of one discount into public fields: the status header, the discount's own
 * fields and the restaurants it applies to.
 */
package com.valrato.meishi.bean;

import android.annotation.SuppressLint;

import com.valrato.meishi.util.JsonUtils;
import com.valrato.meishi.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParserError")
public class DiscountDetailBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -7935125243940565569L;

	public String Did;

	public String Title;

	public String Description;

	public String MsgKind;

	public String ValidityPeriod;

	public boolean RedOrNot;

	public String PostDate;

	public ArrayList<CodeName> RestaurantArray;

	public String RestaurantName;

	public static DiscountDetailBean parseDiscountDetailBean(String inStream) {
		DiscountDetailBean result = new DiscountDetailBean();
		try {
			JSONObject jObject = new JSONObject(inStream);
			result.pid = jObject.getString("Pid");
			// IsOk arrives as an integer and goes through getBooleanByInt, whereas RedOrNot
			// arrives as a string and goes through getBoolean.
			result.isOk = Utils.getBooleanByInt(jObject.getInt("IsOk"));
			result.info = jObject.getString("Info");
			result.Did = jObject.getString("Did");
			result.Title = jObject.getString("Title");
			result.Description = jObject.getString("Description");
			result.MsgKind = jObject.getString("MsgKind");
			result.ValidityPeriod = jObject.getString("ValidityPeriod");
			result.RedOrNot = Utils.getBoolean(jObject.getString("RedOrNot"));
			result.PostDate = jObject.getString("PostDate");
			result.RestaurantArray = JsonUtils.parseJSONArrayCNList(jObject.getJSONArray("RestaurantArray"));
		} catch (JSONException e) {
			// Every key is read with a throwing getter, so one missing or mistyped field discards
			// the whole bean and returns null.
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a bean with only fixed header values set; the discount fields stay null.
	 */
	private static DiscountDetailBean testData() {
		DiscountDetailBean bean = new DiscountDetailBean();
		bean.pid = "01003";
		bean.isOk = true;
		bean.info = "Success";
		return bean;
	}
}
