/*
 * Carries paging parameters and an artist id for the getMyFans call, with the ECODE and session
 * flags on.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

/*
 * 获取我的人气粉丝排行榜
 */
public class MtopTaobaoIlifeArtistGetMyFansRequest implements IMTOPDataObject{

	public String API_NAME = "mtop.taobao.ilife.artist.getMyFans";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = true;
	public boolean NEED_SESSION = true;
	/**
	 * page, pageSize and artistId all default to 0L.
	 */
	public long page = 0L;
	public long pageSize = 0L;
	public long artistId = 0L;
}
