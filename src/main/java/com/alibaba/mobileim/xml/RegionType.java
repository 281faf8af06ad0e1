package com.alibaba.mobileim.xml;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.alibaba.mobileim.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The names behind the codes of a contact's profile, loaded from R.xml.region: regions by code,
 * and one map per coded field (sex, blood type, constellation, animal, career, vocation, interest).
 */
public class RegionType {
	public static Map sexMap = new HashMap();
	public static Map bloodTypeMap = new HashMap();
	public static Map constellationMap = new HashMap();
	public static Map animalMap = new HashMap();
	public static Map careerMap = new HashMap();
	public static Map vocationMap = new HashMap();
	public static Map interestMap = new HashMap();
	static Map regionMap = new HashMap();

	public static void load(Resources resources) {
		Map maps = new HashMap();
		maps.put("sex", sexMap);
		maps.put("bloodType", bloodTypeMap);
		maps.put("constellation", constellationMap);
		maps.put("animal", animalMap);
		maps.put("career", careerMap);
		maps.put("vocation", vocationMap);
		maps.put("interest", interestMap);
		maps.put("region", regionMap);
		XmlResourceParser parser = resources.getXml(R.xml.region);
		try {
			Map current = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("map".equals(parser.getName())) {
					current = (Map) maps.get(parser.getAttributeValue(null, "name"));
				} else if ("item".equals(parser.getName()) && current != null) {
					current.put(parser.getAttributeValue(null, "code"), parser.getAttributeValue(null, "name"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
	}

	/** the region's name, or the code itself when the region is unknown */
	public static String getRegionName(String code) {
		String name = (String) regionMap.get(code);
		return name != null ? name : code;
	}
}
