package com.alibaba.mobileim.gingko.model.banner;

/**
 * One start-up banner: its picture, city and when it shows.
 */
public class DataList {

	private String mainPic;
	private String city;
	private String startTime;
	private String expiredTime;

	public String getMainPic() {
		return mainPic;
	}

	public String getCity() {
		return city;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getExpiredTime() {
		return expiredTime;
	}
}
