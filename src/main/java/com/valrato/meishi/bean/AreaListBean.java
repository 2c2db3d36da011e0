/*
 * Builds an area list from an XML response and turns it into display strings. parseAreaListBean
 * streams the XML with a pull parser, copying the response header into the BaseBean fields and
 * collecting one AreaData per item element. getAreaNameForId and parseToListString then read that
 * collected list, so they only give useful results after parsing has filled it.
 */
package com.valrato.meishi.bean;

import android.util.Xml;

import com.valrato.meishi.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AreaListBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -2401645399089492232L;
	public ArrayList<AreaData> list = new ArrayList<AreaData>();

	public static AreaListBean parseAreaListBean(InputStream inStream) {
		AreaListBean result = null;
		XmlPullParser mXmlPullParser = Xml.newPullParser(); // 创建一个XmlPullParser
															// 解析器
		try {
			mXmlPullParser.setInput(inStream, Constant.CODE);

			// 获得当前解析事件
			int eventCode = mXmlPullParser.getEventType();
			AreaData data = null;

			// 判断事件是否为文档结束事件
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT: // 文档开始事件，可以进行xml解析时的初始化操作
					// The bean is created on START_DOCUMENT, the parser's first event, so the tag
					// cases below can write to it.
					result = new AreaListBean();
					break;
				case XmlPullParser.START_TAG: // 开始元素事件
					if ("PID".equals(mXmlPullParser.getName())) {
						result.pid = mXmlPullParser.nextText();
					} else if ("IsOK".equals(mXmlPullParser.getName())) {
						result.isOk = "true".equals(mXmlPullParser.nextText());
					} else if ("ErrorMessage".equals(mXmlPullParser.getName())) {
						result.info = mXmlPullParser.nextText();
					} else if ("item".equals(mXmlPullParser.getName())) {
						data = new AreaData();
					} else if (data != null) {
						if ("AreaID".equals(mXmlPullParser.getName())) {
							data.areaId = mXmlPullParser.nextText();
						}else if ("Name".equals(mXmlPullParser.getName())) {
							data.name = mXmlPullParser.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG: // 结束元素事件
					// Closing an item adds it to the list; an item lacking AreaID or Name is still
					// added, with that field null.
					if ("item".equals(mXmlPullParser.getName()) && data != null) {
						result.list.add(data);
						data = null;
					}
					break;
				}
				eventCode = mXmlPullParser.next(); // 进入到下一个元素，并返回事件类型
			}
		} catch (XmlPullParserException e) {
			// Any parse or I/O failure discards the partial result and returns null.
			result = null;
			e.printStackTrace();
		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Maps comma-separated ids to comma-separated names in input order and skips ids with no
	 * match. Example: with areas 1→A and 2→B, "1,3,2" builds "A," then "" then "B,", and trimming
	 * the last comma gives "A,B". If the list has two entries with one id, the later entry's name
	 * is used.
	 */
	public String getAreaNameForId(String areaIds){
		String[] strs = areaIds.split(",");
		int len = strs.length;
		int l = list.size();
		String values = "";
		String vv = "";
		for (int i = 0; i < len; i++) {
			vv = "";
			for (int j = 0; j < l; j++) {
				if(strs[i].equals(list.get(j).areaId)){
					if(i != len){
						vv = list.get(j).name + ",";
					}else{
						vv = list.get(j).name;
					}
				}
			}
			values += vv;
		}
		int cc = values.length();
		if(cc > 0){
			values = values.substring(0, cc-1);
		}
		return values;
	}
	
	public ArrayList<String> parseToListString(){
		if(list != null){
			ArrayList<String> strings = new ArrayList<String>();
			int len =list.size();
			// The leading "全部" entry is added only when at least one area exists, so an empty area
			// list gives an empty result.
			if(len > 0){
				strings.add("全部");
			}
			for (int i = 0; i < len; i++) {
				strings.add(list.get(i).name);
			}
			return strings;
		}
		return null;
	}
}
