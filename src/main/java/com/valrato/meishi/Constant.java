package com.valrato.meishi;

import android.os.Environment;

/**
 * Holds shared constants for the app: the page ids passed to BaseActivity.visitServer, service
 * URLs, location switches and storage paths. The fields that are not final can be reassigned at
 * runtime.
 */
public class Constant {
	public static String KEYWORD_URL = "https://api.food-guide.example/1/restaurant/get_keyword.json";
	public static final String MOBILE_URL = "http://video-site.example/do/mobile_test.php?PID=";
	/**
	 * Page ids are parsed as integers, and only positive ones are reported.
	 */
	public static final String NEAR_PAGE_ID = "1"; //附近美食
	public static final String DETAIL_RESTAURANT_PAGE_ID = "9"; //详细页餐馆信息
	public static final String DISCOUNT_LIST_PAGE_ID = "2"; //优惠动态
	public static final String MAP_ADV_PAGE_ID = "3"; //优惠动态点击广告图释放出来的网页
	public static final String MAP_HOT_PAGE_ID = "4"; //更多热点
	public static final String MAIN_SEARCH_PAGE_ID = "5"; //在 搜索框输入关键字
	public static final String RECOMMEND_PAGE_ID = "6"; //同程周边美食
	public static final String TONGCHICARD_PAGE_ID = "7"; //同程卡
	public static final String SETTING_PAGE_ID = "8";
	public static final String MAIN_PAGE_ID = "11"; //主页（包括后台转前台）
	public static final String DETAIL_DISCOUNT_PAGE_ID = "10"; //详细页优惠动态详情
	
	public static final boolean IS_REALTIME_CHANGGE = true; // 设定GPS数据是否由服务器实时转换
	public static final boolean LBS_WIFI = false; //是否开启LBS运营商定位
	public static  String CODE = "UTF-8";
	/**
	 * The app's folder, named with a leading dot, under the root of external storage; the value is
	 * fixed when the class loads.
	 */
	public static final String DIR = Environment.getExternalStorageDirectory()
			+ "/.meishi/";
	/**
	 * For example, with storage at /sdcard this is "/sdcard/.meishi/cache/".
	 */
	public static final String DATA_CACHE = DIR + "cache/";
	public static String BASE_CACHE = "/data/data/com.valrato.meishi/";
	public static final boolean DEBUG = false;
}
