/*
 * Parses a downtown response from JSON into code/name pairs and assumes success once Pid is read.
 */
package com.valrato.meishi.bean;

import com.valrato.meishi.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class DowntownListBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -6913878952013586749L;

	public ArrayList<CodeName> list = new ArrayList<CodeName>();

	public static DowntownListBean parseDowntownListBean(String inStream) {
		DowntownListBean result = new DowntownListBean();
		try {
			JSONObject jObject = new JSONObject(inStream);

			result.pid = jObject.getString("Pid");
			result.isOk = true;
			result.info = "";
			JSONObject obj = (JSONObject)jObject.get("Downtowns");
			result.list = JsonUtils.parseJSONToCNList(obj);
		} catch (Exception e) {
			// Every exception is caught here, so a Downtowns value that is not a JSON object also
			// gives null, as malformed JSON does.
			result = null;
			e.printStackTrace();
		}
		return result;
	}
}
