/*
 * Carries offset-based paging parameters, an activity id and a string type for the candidate.list
 * call; the API name and version are private.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeArtistCandidateListRequest implements IMTOPDataObject{

	private String API_NAME = "mtop.taobao.ilife.artist.candidate.list";
	private String VERSION = "1.0";
	public boolean NEED_ECODE = true;
	public boolean NEED_SESSION = true;
	public long activityId = 0L;
	/**
	 * Paging here uses an offset rather than the page number used by requests such as enrollList.
	 */
	public long offset = 0L;//当前偏移量
	public long pageSize = 0L;//用户每页size
	public String type = null;//隐藏类型，活动图册审核，参与活动图册审核
}
