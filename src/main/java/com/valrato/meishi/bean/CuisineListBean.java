/*
 * Parses a cuisine response from JSON into code/name pairs and exposes their names as an array.
 */
package com.valrato.meishi.bean;

import com.valrato.meishi.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CuisineListBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -6913878952013586749L;
 
	public ArrayList<CodeName> list=new ArrayList<CodeName>();

	public static CuisineListBean parseCuisineListBean(String inStream) {
		CuisineListBean result = new CuisineListBean();
		try {
			JSONObject jObject = new JSONObject(inStream);
			result.pid = jObject.getString("Pid");
			// The response has no status field, so once Pid is read, success is assumed and the
			// message is left empty.
			result.isOk = true;
			result.info = "";
			result.list = JsonUtils.parseJSONToCNList((JSONObject)jObject.get("Cuisine"), true);
		} catch (JSONException e) {
			// Malformed JSON or a missing Pid or Cuisine key gives null.
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	public String[] parseToStrings(){
		if(list != null){
			// Names keep list order; an empty list gives an empty array.
			int len =list.size();
			String[] strings=new String[len];
			for (int i = 0; i < len; i++) {
				strings[i] = list.get(i).name;
			}
			return strings;
		}
		return null;
	}
}
