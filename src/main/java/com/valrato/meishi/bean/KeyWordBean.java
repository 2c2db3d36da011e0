/*
 * Parses the keyword response from JSON into code/name pairs and offers their names as a list or
 * an array. addItems merges another response's keywords into this bean.
 */
package com.valrato.meishi.bean;

import com.valrato.meishi.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyWordBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -6913878952013586749L;

	public ArrayList<CodeName> listKeywords=new ArrayList<CodeName>();

	public static KeyWordBean parseKeyWordBean(String inStream) {
		KeyWordBean result = new KeyWordBean();
		try {
			JSONObject jObject = new JSONObject(inStream);
			result.pid = jObject.getString("Pid");
			result.isOk = true;
			result.info = "";
			// Keywords must be present and hold a JSON object; a missing key makes get throw, so
			// the result is null.
			result.listKeywords = JsonUtils.parseJSONToCNList(
					(JSONObject) jObject.get("Keywords"), true);
		} catch (JSONException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	public ArrayList<String> parseToListString() {
		// listKeywords is set at construction, so null comes back only if the field was later set
		// to null.
		if (listKeywords != null) {
			ArrayList<String> strings = new ArrayList<String>();
			int len = listKeywords.size();
			for (int i = 0; i < len; i++) {
				strings.add(listKeywords.get(i).name);
			}
			return strings;
		}
		return null;
	}
	public String[] parseToStrings() {
		if (listKeywords != null) {
			int len = listKeywords.size();
			String[] strings = new String[len];
			for (int i = 0; i < len; i++) {
				strings[i] = listKeywords.get(i).name;
			}
			return strings;
		}
		return null;
	}

	public void addItems(KeyWordBean bean){
		// A null bean is ignored. Items are shared rather than copied, so a change to one CodeName
		// shows in both beans.
		if(bean != null){
			int len = bean.listKeywords.size();
			for (int i = 0; i < len; i++) {
				listKeywords.add(bean.listKeywords.get(i));
			}
		}
	}
}
