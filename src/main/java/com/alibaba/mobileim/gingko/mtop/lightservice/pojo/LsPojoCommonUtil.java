/*
 * Static helpers that parse a JSON address string with optString, so absent keys come back empty
 * and are skipped. unpackLocationAddr fills a Location from province, city, district and address.
 * unpackLocation joins district and address with no separator: {"district":"D","address":"A"}
 * gives "DA".
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LsPojoCommonUtil {

	/**
	 * 把JSON地址串中的province、city、district和address解析为Location对象
	 * 
	 * @param locationAddress
	 * @return 解析失败或输入为空时返回null
	 */
	public static Location unpackLocationAddr(String locationAddress) {
		if (!TextUtils.isEmpty(locationAddress)) {
			Location location = new Location();
			try {
				JSONObject jb = new JSONObject(locationAddress);
				String province = jb.optString("province");
				if(!TextUtils.isEmpty(province)){
					location.setProvince(province);
				}
				String city = jb.optString("city");
				if(!TextUtils.isEmpty(city)){
					location.setCity(city);
				}
				String districts = jb.optString("district");
				if (!TextUtils.isEmpty(districts)) {
					location.setDistrict(districts);
				}
				String address = jb.optString("address");
				if(!TextUtils.isEmpty(address)){
					location.setAddress(address);
				}
				// A Location is returned even when none of the four keys is present, with all its
				// fields left unset; only empty input or unparsable JSON yields null.
				return location;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 把JSON地址串中的district和address组装后输出
	 * 
	 * @param locationAddress
	 * @return 解析失败或输入为空时返回空串
	 */
	public static String unpackLocation(String locationAddress) {
		if (!TextUtils.isEmpty(locationAddress)) {
			StringBuilder posLocation = new StringBuilder();
			try {
				JSONObject jb = new JSONObject(locationAddress);
				String districts = jb.optString("district");
				if (!TextUtils.isEmpty(districts)) {
					posLocation.append(districts);
				}
				String address = jb.optString("address");
				if(!TextUtils.isEmpty(address)){
				    posLocation.append(address);
				}
				// With only one of the two keys present, the result is just that value; with
				// neither, it is an empty string, the same as for failed parsing.
				return posLocation.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
