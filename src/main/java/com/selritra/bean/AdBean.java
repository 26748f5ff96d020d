/*
 * Holds one ad entry and parses the ad server's XML into three named lists. parseItemList first
 * creates an empty list for each section tag in LISTS, then walks the start tags. A section tag
 * makes its list current, and each later item tag becomes an AdBean appended to that list. Item
 * tags seen before any section tag are dropped.
 */
package com.selritra.bean;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 广告服务器返回的一条广告
 *
 * <pre>
 * &lt;ads&gt;
 *   &lt;pagerItems&gt;&lt;item isAd="0" name="" des="" down="" icon=""/&gt;&lt;/pagerItems&gt;
 *   &lt;listItem&gt;&lt;item .../&gt;&lt;/listItem&gt;
 *   &lt;webItem&gt;&lt;item down="网页地址"/&gt;&lt;/webItem&gt;
 * &lt;/ads&gt;
 * </pre>
 * isAd 为 "1" 时该位置显示 MobiSage 原生广告，否则为应用下载广告。
 */
public class AdBean {
    /**
     * Section tag names, which are also the keys of the returned map. The map holds all three keys
     * whatever the input.
     */
    private static final String[] LISTS = {"webItem", "listItem", "pagerItems"};

    /**
     * Defaults to "0" when an item has no isAd attribute. The other fields stay null when their
     * attribute is missing.
     */
    private String mIsAdString = "0";
    private String mAppNameString;
    private String mAppDesString;
    private String mAppDownString;
    private String mIconString;

    public String getmIsAdString() {
        return mIsAdString;
    }

    public String getmAppNameString() {
        return mAppNameString;
    }

    public String getmAppDesString() {
        return mAppDesString;
    }

    public String getmAppDownString() {
        return mAppDownString;
    }

    public String getmIconString() {
        return mIconString;
    }

    /**
     * 解析广告列表；数据为空或有误时各列表为空
     */
    public static HashMap<String, ArrayList<AdBean>> parseItemList(byte[] data) {
        HashMap<String, ArrayList<AdBean>> map = new HashMap<String, ArrayList<AdBean>>();
        for (String name : LISTS) {
            map.put(name, new ArrayList<AdBean>());
        }
        if (data == null) {
            return map;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(data), "UTF-8");
            ArrayList<AdBean> list = null;
            // An end tag never resets the current list. In <listItem><item/></listItem><item/>,
            // both items land in listItem, because no other section tag came between them.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (map.containsKey(parser.getName())) {
                    list = map.get(parser.getName());
                } else if ("item".equals(parser.getName()) && list != null) {
                    AdBean bean = new AdBean();
                    String isAd = parser.getAttributeValue(null, "isAd");
                    if (isAd != null) {
                        bean.mIsAdString = isAd;
                    }
                    bean.mAppNameString = parser.getAttributeValue(null, "name");
                    bean.mAppDesString = parser.getAttributeValue(null, "des");
                    bean.mAppDownString = parser.getAttributeValue(null, "down");
                    bean.mIconString = parser.getAttributeValue(null, "icon");
                    list.add(bean);
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // A malformed document empties every list, so no partial parse is returned. An
            // IOException, by contrast, keeps whatever items were already added.
            for (String name : LISTS) {
                map.get(name).clear();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }
}
