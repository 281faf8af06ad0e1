/*
 * Sends a city name and coordinates to the ilife location service and builds a LightServiceCity
 * from the reply, holding the resolved location and the list of open cities. The coordinates given
 * to the constructor are copied onto the result rather than read from the reply.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LightServiceCity;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QueryIlifelocation implements MtopServiceManager.MTopBiz<LightServiceCity>{		
	private String city;
	private double lat;
	private double lng;
	
	public QueryIlifelocation(String city,double lat,double lng){
		this.city=city;
		this.lat=lat;
		this.lng=lng;
	} 
	
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeLocationRequest request=new MtopTaobaoIlifeLocationRequest();
		request.city = city;
		request.lat = lat;
		request.lng = lng;
		return request;
	}

	public LightServiceCity onApiResponse(int what, ApiResponse response,MtopResponse target) {
		LightServiceCity city=null;
		if(what==1){
			// Only a what of 1 is handled, and a null payload returns null.
			String jsonStr=(String)response.getData();
			if(jsonStr==null)
				return null;
			JSONObject json;
			try {
				// The payload's data object is required. If it is missing, getJSONObject throws
				// before the city object exists, and null is returned.
				json = new JSONObject(jsonStr).getJSONObject("data");
				city=new LightServiceCity();
				city.currentCity=json.optString("location");
				// openCityList is optional. When it is absent, the city list keeps whatever
				// LightServiceCity starts with.
				if(json.has("openCityList")){
				JSONArray jsArray=json.getJSONArray("openCityList");
					if(jsArray!=null && jsArray.length()>0){
						for(int i=0;i<jsArray.length();i++){
							city.addCity(jsArray.getString(i));
						}
					} 
				}
				// These are set last, so a JSON error while reading openCityList returns a city
				// whose location is filled but whose lat and lng are not.
				city.lat=this.lat;
				city.lng=this.lng;
			} catch (JSONException e) {
				WxLog.e("test", e.getMessage(),e);
			}
		}
		return city;
	}
}
