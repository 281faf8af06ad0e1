/*
 * Holds lat, lng, a current city and a list of opened cities, and reports whether the current city
 * is in that list; a null current city always counts as not opened.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo;

import java.util.ArrayList;
import java.util.List;

public class LightServiceCity {
	public double lat;
	public double lng;
	public String currentCity;
	public List<String> openCities;

	public LightServiceCity() {
		openCities = new ArrayList<String>();
	}
	
	public void addCity(String city){
		openCities.add(city);
	}
	
	public boolean isOpenedCity(){
		if(currentCity != null && openCities.contains(currentCity))
			return true;
		return false;
	}
	
	public List<String> getOpenCities(){
		return openCities;
	}

}
