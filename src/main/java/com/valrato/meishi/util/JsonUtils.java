/*
 * Converts org.json arrays and objects into string lists, string arrays and lists of CodeName
 * pairs. Each method catches JSONException, prints it and returns what it built so far. A bad
 * element therefore yields a shorter list, or an array whose remaining slots are null, rather than
 * an error.
 */
package com.valrato.meishi.util;

import com.valrato.meishi.bean.CodeName;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

  /**
   * 将JSONArray转换成ArrayList
   */
  public static ArrayList<String> SimpleJSONArrayToList(JSONArray jarr) {
    ArrayList<String> list = new ArrayList<String>();
    try {
      int size = jarr.length();
      for (int i = 0; i < size; i++)
        list.add(jarr.getString(i));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * 将JSONArray转换成String[]
   */
  public static String[] SimpleJSONArrayToArrays(JSONArray jarr) {
    String[] arrs = null;
    try {
      int size = jarr.length();
      arrs = new String[size];

      for (int i = 0; i < size; i++)
        arrs[i] = jarr.getString(i);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return arrs;
  }

  /**
   * @param jarr 元素为 "code,name" 形式字符串的数组
   */
  public static ArrayList<CodeName> parseJSONArrayCNList(JSONArray jarr) {

    ArrayList<CodeName> list = new ArrayList<CodeName>();

    try {
      int size = jarr.length();

      for (int i = 0; i < size; i++) {
        // For example, "10,Beef" gives code "10" and name "Beef". Text after a second comma is
        // dropped. An element without a comma throws ArrayIndexOutOfBoundsException, which is not
        // caught here.
        String[] temps = jarr.getString(i).split(",");
        CodeName item = new CodeName();
        item.code = temps[0];
        item.name = temps[1];
        list.add(item);
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return list;
  }

  public static ArrayList<CodeName> parseJSONToCNList(JSONObject jsonObject) {
    // By default each value becomes the code and each key the name.
    return parseJSONToCNList(jsonObject, false);
  }

  public static ArrayList<CodeName> parseJSONToCNList(JSONObject jsonObject,
      boolean blCodeStart) {
    ArrayList<CodeName> list = new ArrayList<CodeName>();
    try {
      for (Iterator iter = jsonObject.keys(); iter.hasNext();) {
        String key = iter.next().toString();
        // With blCodeStart, {"10":"Beef"} yields code "10" and name "Beef"; without it, code
        // "Beef" and name "10". toString turns numeric values into their text form.
        String val = jsonObject.get(key).toString();
        CodeName obj = new CodeName();
        if (blCodeStart) {
          obj.code = key;
          obj.name = val;
        } else {
          obj.code = val;
          obj.name = key;
        }
        list.add(obj);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return list;
  }

}
