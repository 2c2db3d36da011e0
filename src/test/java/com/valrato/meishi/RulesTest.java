/*
 * Robolectric unit checks for the rules the app is built on. They cover the parsers that turn XML
 * and JSON server replies into beans, which return null, an empty bean or a partly filled bean on
 * bad input. They also cover the string validators, the first-load preference flag, the boolean,
 * distance and bearing helpers, and that the ids in R match the shipped resources. Each test
 * builds its input inline.
 */
package com.valrato.meishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.valrato.meishi.bean.AreaListBean;
import com.valrato.meishi.bean.CuisineListBean;
import com.valrato.meishi.bean.DiscountDetailBean;
import com.valrato.meishi.bean.DiscountListBean;
import com.valrato.meishi.bean.DowntownListBean;
import com.valrato.meishi.bean.HotSearchBean;
import com.valrato.meishi.bean.KeyWordBean;
import com.valrato.meishi.bean.LandMarkListBean;
import com.valrato.meishi.bean.RestaurantDetailBean;
import com.valrato.meishi.bean.RestaurantListBean;
import com.valrato.meishi.util.JWD;
import com.valrato.meishi.util.MeishiPrefHelper;
import com.valrato.meishi.util.StringCheckUtils;
import com.valrato.meishi.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The rules the jobs rest on: parsing, flags, distance and bearing, and the helpers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Turns every single quote into a double quote, so JSON can be written inside Java strings
	 * without escaping. Inputs must therefore contain no apostrophes.
	 */
	private static String json(String s) {
		return s.replace('\'', '"');
	}

	@Test
	public void shippedResourcesKeepTheIdsOfTheCommittedR() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int shipped = 0;
		// For each nested R class and each of its fields, the id must resolve to a resource whose
		// type and entry name equal that class and field name.
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				try {
					assertEquals(type.getSimpleName() + "/" + field.getName(),
							res.getResourceTypeName(field.getInt(null)) + "/" + res.getResourceEntryName(field.getInt(null)));
					shipped++;
				} catch (Resources.NotFoundException notShipped) {
					// R names more than the app uses
				}
			}
		}
		// Exactly 192 ids resolve to a shipped resource; ids that do not resolve are skipped and
		// not counted.
		assertEquals(192, shipped);
	}

	@Test
	public void j23_stringChecks() {
		assertTrue(StringCheckUtils.checkEmail("li.ming@example.com"));
		assertFalse(StringCheckUtils.checkEmail("li.ming"));
		// Eleven digits starting 13 or 15 pass. A 12 prefix, ten digits or a letter fail.
		assertTrue(StringCheckUtils.checkPhone("13800000000"));
		assertTrue(StringCheckUtils.checkPhone("15900000000"));
		assertFalse(StringCheckUtils.checkPhone("12800000000"));
		assertFalse(StringCheckUtils.checkPhone("1380000000"));
		assertFalse(StringCheckUtils.checkPhone("1380000000a"));
		// The checks return a message ("长度不足") when the value is too short and null when it is
		// valid. Six characters are too short for a user name but enough for a password.
		assertEquals("长度不足", StringCheckUtils.checkUserName("liming"));
		assertNull(StringCheckUtils.checkUserName("liming1"));
		assertEquals("长度不足", StringCheckUtils.checkPassword("12345"));
		assertNull(StringCheckUtils.checkPassword("123456"));
		// A comma-separated list yields its first number. "0591-123" gives "0591", so reading
		// stops at the first non-digit, and a leading non-digit gives an empty string.
		assertEquals("059187502328", StringCheckUtils.getFirstTelphone("059187502328,059187502329"));
		assertEquals("0591", StringCheckUtils.getFirstTelphone("0591-123"));
		assertEquals("", StringCheckUtils.getFirstTelphone("电话0591"));
	}

	@Test
	public void j23_firstTimeLoadFlag() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertTrue(MeishiPrefHelper.isFirstTimeLoad(ctx));
		// Storing true marks loading as done: the call returns true and isFirstTimeLoad then
		// reports false.
		assertTrue(MeishiPrefHelper.setFirstTimeLoad(ctx, true));
		assertFalse(MeishiPrefHelper.isFirstTimeLoad(ctx));
	}

	@Test
	public void j23_areaListParsesXmlAndNamesIds() {
		String xml = "<Root><PID>01</PID><IsOK>true</IsOK><ErrorMessage></ErrorMessage>"
				+ "<item><AreaID>1</AreaID><Name>鼓楼</Name></item><item><AreaID>2</AreaID><Name>台江</Name></item></Root>";
		AreaListBean bean = AreaListBean.parseAreaListBean(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertTrue(bean.isOk);
		assertEquals(2, bean.list.size());
		// Ids are given comma-separated; the unknown 9 is skipped, and names come out in the order
		// of the ids given (2 before 1).
		assertEquals("台江,鼓楼", bean.getAreaNameForId("2,9,1"));
		assertEquals("", bean.getAreaNameForId("9"));
		// The list form puts "全部" in front of the area names.
		assertEquals("[全部, 鼓楼, 台江]", bean.parseToListString().toString());
		// Malformed XML gives null.
		assertNull(AreaListBean.parseAreaListBean(new ByteArrayInputStream("<Root><item></Root>".getBytes())));
	}

	@Test
	public void j23_codeNameListsParse() {
		// In Downtowns the key is the name and the value is the code.
		DowntownListBean downtowns = DowntownListBean.parseDowntownListBean(json("{'Pid':'1','Downtowns':{'东街口':'11'}}"));
		assertEquals("11", downtowns.list.get(0).code);
		assertEquals("东街口", downtowns.list.get(0).name);
		// An array where an object is expected gives null.
		assertNull(DowntownListBean.parseDowntownListBean(json("{'Pid':'1','Downtowns':[]}")));

		LandMarkListBean marks = LandMarkListBean.parseLandMarkListBean(json("{'Pid':'1','Landmarks':{'三坊七巷':'5'}}"));
		assertEquals("5", marks.list.get(0).code);
		// Unlike the other parsers, the landmark parser returns an empty bean, not null, for text
		// that is not JSON.
		LandMarkListBean broken = LandMarkListBean.parseLandMarkListBean("not json");
		assertNotNull(broken);
		assertEquals(0, broken.list.size());

		// In Cuisine the key is the code and the value is the name; the entries keep the order of
		// the keys, so "11" comes second.
		CuisineListBean cuisines = CuisineListBean.parseCuisineListBean(json("{'Pid':'1','Cuisine':{'1':'闽菜','11':'福州菜'}}"));
		assertEquals("11", cuisines.list.get(1).code);
		assertEquals("[闽菜, 福州菜]", Arrays.toString(cuisines.parseToStrings()));
		assertNull(CuisineListBean.parseCuisineListBean(json("{'Pid':'1'}")));

		KeyWordBean words = KeyWordBean.parseKeyWordBean(json("{'Pid':'1','Keywords':{'2':'服务'}}"));
		assertEquals("2", words.listKeywords.get(0).code);
		assertEquals("[服务]", words.parseToListString().toString());
		// A reply without a Pid gives null.
		assertNull(KeyWordBean.parseKeyWordBean(json("{'Keywords':{}}")));
	}

	@Test
	public void discountListKeepsGoodItemsAndFailsOnAMissingHeader() {
		String item = "{'Did':'1','Title':'t','RestaurantID':'9','MsgKind':'1','ValidityPeriod':'v','RedOrNot':'true',"
				+ "'PostDate':'d','ShortIntro':'s','PicForCardMessage':'p'}";
		DiscountListBean bean = DiscountListBean.parseDiscountListBean(json("{'Pid':'1','IsOk':1,'Info':'','Page':1,"
				+ "'HowManyPages':2,'DiscountArray':[" + item + ",{'Did':'2'}," + item + "]}"));
		assertTrue(bean.isOk);
		assertEquals(1, bean.list.size());
		assertTrue(bean.list.get(0).redOrNot);
		assertEquals("p", bean.getImagesUrl()[0]);
		// IsOk 0 still yields a bean, with isOk false.
		assertFalse(DiscountListBean.parseDiscountListBean(json("{'Pid':'1','IsOk':0,'Info':'x','Page':1,"
				+ "'HowManyPages':0,'DiscountArray':[]}")).isOk);
		// A missing HowManyPages gives null.
		assertNull(DiscountListBean.parseDiscountListBean(json("{'Pid':'1','IsOk':1,'Info':'','Page':1,'DiscountArray':[]}")));

		assertNull(DiscountDetailBean.parseDiscountDetailBean(json("{'Pid':'1','IsOk':1,'Info':'','Did':'1'}")));
	}

	@Test
	public void restaurantListKeepsShopsBeforeABrokenOneAndIsNeverNull() {
		String shop = "{'Address':'a','AverageMoneyEnd':'2','AverageMoneyStart':'1','Bus':'b','CardDiscount':'c',"
				+ "'CardDiscount_Num':'85','City':'0591','Coordinates':'1,2','GoogleX':'26','GoogleY':'119',"
				+ "'Miniatureid01':'m1','Miniatureid02':'m2','Phone':'p','ShopID':'7','ShopName':'n','ShortIntro':'s',"
				+ "'Sort_District':'d','Sort_Kind':'','Sort_Tag':{'12':'停车场'},'Sys_78Card':'1','Sys_CloseOrNot':'false',"
				+ "'Sys_CommentOrNot':'0','Tag_Building':'tb','Tag_Where':'tw'}";
		// As with discounts, only the shop before the broken one is kept, while the page count is
		// still read.
		RestaurantListBean bean = RestaurantListBean.parseRestaurantListBean(json("{'Pid':'1','Page':1,'HowManyPages':3,"
				+ "'ShopArray':[" + shop + ",{'Address':'x'}," + shop + "]}"));
		assertEquals(1, bean.list.size());
		assertEquals(3, bean.howManyPages);
		// "1" becomes true for the card flag and "false" becomes false for the closed flag.
		assertTrue(bean.list.get(0).Sys_78Card);
		assertFalse(bean.list.get(0).Sys_CloseOrNot);
		assertEquals("停车场", bean.list.get(0).Sort_Tag.get(0).code);
		assertEquals("m1", bean.getImagesUrl()[0]);
		// Appending a bean's list to itself doubles it, from 1 to 2.
		bean.addItems(bean);
		assertEquals(2, bean.list.size());
		// A non-JSON reply gives an empty list, never null.
		assertEquals(0, RestaurantListBean.parseRestaurantListBean("<html>").list.size());
	}

	@Test
	public void restaurantDetailReadsIsOkAsTextAndStopsAtAMissingKey() {
		// IsOk is read as text, so "0" is false. Info is kept, and fields after the first missing
		// key stay null.
		RestaurantDetailBean bad = RestaurantDetailBean.parseRestaurantDetailBean(json("{'Pid':'1','IsOk':'0','Info':'没有'}"));
		assertFalse(bad.isOk);
		assertEquals("没有", bad.info);
		assertNull(bad.ShopName);
		RestaurantDetailBean cut = RestaurantDetailBean.parseRestaurantDetailBean(json("{'Pid':'1','IsOk':'true','Info':''}"));
		assertTrue(cut.isOk);
		// With no miniature fields the image list is empty, not null.
		assertEquals(0, cut.getImagesUrl().length);
	}

	@Test
	public void hotSearchNeedsAllFourListsAndKeepsEmptyOnesEmpty() throws Exception {
		String word = "{'sqname':'鱼丸','sqword':'鱼丸','sqnum':'1','red':'1'}";
		HotSearchBean bean = HotSearchBean.parseHotSearchBean(json("{'Pid':'1','Array_Tedian_Search':[" + word
				+ "],'Array_ShanQuan_Search':[],'Array_Road_Search':[],'Array_Dish_Search':[]}"));
		// sqnum becomes the int 1 and red "1" becomes true.
		assertEquals(1, bean.listHotWord.get(0).sqnum);
		assertTrue(bean.listHotWord.get(0).red);
		assertEquals(0, bean.listHotRoad.size());
		// If any of the four arrays is missing, the result is null.
		assertNull(HotSearchBean.parseHotSearchBean(json("{'Pid':'1','Array_Tedian_Search':[]}")));
	}

	@Test
	public void flagsDistanceAndBearing() {
		// "1" and "TRUE" count as true; "0" and null count as false.
		assertTrue(Utils.getBoolean("1"));
		assertTrue(Utils.getBoolean("TRUE"));
		assertFalse(Utils.getBoolean("0"));
		assertFalse(Utils.getBoolean(null));
		assertTrue(Utils.getBooleanByInt(1));
		assertFalse(Utils.getBooleanByInt(0));

		// Arguments run latitude, longitude, latitude, longitude. One degree of latitude is about
		// 111319.5 m, and one degree of longitude at 26 degrees is about 111319.5 × cos 26° ≈
		// 100053 m.
		assertEquals(111319.5, Utils.getDistance(26, 119, 27, 119), 1);
		assertEquals(0, Utils.getDistance(26.08, 119.3, 26.08, 119.3), 0);
		assertEquals(100053, Utils.getDistance(26, 119, 26, 120), 1);

		// JWD takes longitude first. The angle is a bearing in degrees clockwise from north: north
		// gives 0, east 90, south 180 and west 270.
		JWD here = new JWD(119.3, 26.08);
		assertEquals(0, JWD.angle(here, new JWD(119.3, 26.1)), 0.01);
		assertEquals(90, JWD.angle(here, new JWD(119.31, 26.08)), 0.01);
		assertEquals(180, JWD.angle(here, new JWD(119.3, 26.0)), 0.01);
		assertEquals(270, JWD.angle(here, new JWD(119.29, 26.08)), 0.01);
	}
}
