/*
 * Reports device statistics by building a GET URL with query parameters and fetching it through
 * Utils.getURLContent. registerMinfo sends an install event with page id "0", and statPageInfo
 * sends a click event for the given page. Both send the same device fields through sendRequest.
 * All exceptions are caught and printed, so a failed report never reaches the caller.
 */
package com.valrato.meishi.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 机器信息收集接口
 */
public class MachineInfoUtils {

  // 运行程序为安装
  private final static String INSTALL_ACTION = "1";
  /**
   * Sent as the Do parameter to mark the request as a page click rather than an install.
   */
  private final static String CLICK_ACTION = "2";

  /**
   * 激活
   */
  public static void registerMinfo(Context ctx) {
    try {
      String path = "https://api.example/1/userstats/send_MachineInfo.json";
      Map<String, String> params = new HashMap<String, String>();
      params.put("Pid", "YOUR_PRODUCT_ID");
      params.put("Code", getIMEI(ctx));
      params.put("Minfo", Build.PRODUCT);
      params.put("Version", Build.VERSION.RELEASE);
      params.put("PageId", "0");
      params.put("Do", INSTALL_ACTION);
      sendRequest(path, params, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 页面点击
   */
  public static void statPageInfo(Context ctx, String pageId) {
    try {
      String path = "https://api.example/1/userstats/send_send_pageaccess.json";
      Map<String, String> params = new HashMap<String, String>();
      params.put("Pid", "YOUR_PRODUCT_ID");
      params.put("Code", getIMEI(ctx));
      params.put("Minfo", Build.PRODUCT);
      params.put("Version", Build.VERSION.RELEASE);
      params.put("PageId", pageId);
      params.put("Do", CLICK_ACTION);
      sendRequest(path, params, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void sendRequest(String path, Map<String, String> params, String encoding) {
    try {
      StringBuilder url = new StringBuilder(path);
      url.append("?");
      for (Map.Entry<String, String> entry : params.entrySet()) {
        url.append(entry.getKey()).append("=");
        // Only values are URL-encoded; keys go out as they stand. A null value goes out empty.
        url.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), encoding));
        url.append("&");
      }
      // Drops the trailing "&" left by the loop, so params {Do=2} give a URL ending in "?Do=2".
      // Parameter order follows HashMap iteration, not the order of the put calls.
      Utils.getURLContent(url.toString().substring(0, url.length() - 1));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Android requires the phone-state permission for this call. On devices without telephony the id
   * can be null, and it is then sent as an empty Code value.
   */
  public static String getIMEI(Context ctx) {
    TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getDeviceId();
  }

}
