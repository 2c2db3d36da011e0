/*
 * Parses a landmark response from JSON into code/name pairs and assumes success once Pid is read.
 */
package com.valrato.meishi.bean;

import com.valrato.meishi.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LandMarkListBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -6913878952013586749L;

	public ArrayList<CodeName> list = new ArrayList<CodeName>();

	public static LandMarkListBean parseLandMarkListBean(String inStream) {
		LandMarkListBean result = new LandMarkListBean();
		try {
			JSONObject jObject = new JSONObject(inStream);

			result.pid = jObject.getString("Pid");
			result.isOk = true;
			result.info = "";
			JSONObject obj = (JSONObject) jObject.get("Landmarks");
			result.list = JsonUtils.parseJSONToCNList(obj);
		} catch (JSONException e) {
			// A JSON error returns the bean as filled so far, not null: if Pid is missing, isOk
			// stays false, and if Landmarks is missing, the list stays empty.
			e.printStackTrace();
		}
		return result;
	}
}
