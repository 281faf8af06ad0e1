/*
 * Wraps the artist.detail call: an artist id and a numeric type, plus the API name, version 1.0,
 * NEED_ECODE false and NEED_SESSION true. All of these are private and are read or written through
 * getter and setter pairs that store values unchecked.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeArtistDetailRequest implements IMTOPDataObject{

	private String API_NAME = "mtop.taobao.ilife.artist.detail";
	private String VERSION = "1.0";
	private boolean NEED_ECODE = false;
	private boolean NEED_SESSION = true;
	/**
	 * Both artistId and type default to 0L until their setters are called.
	 */
	private long artistId = 0L;
	private long type = 0L;

	public String getAPI_NAME() {
		return API_NAME;
	}

	public void setAPI_NAME(String API_NAME) {
		this.API_NAME = API_NAME;
	}

	public String getVERSION() {
		return VERSION;
	}

	public void setVERSION(String VERSION) {
		this.VERSION = VERSION;
	}

	public boolean isNEED_ECODE() {
		return NEED_ECODE;
	}

	public void setNEED_ECODE(boolean NEED_ECODE) {
		this.NEED_ECODE = NEED_ECODE;
	}

	public boolean isNEED_SESSION() {
		return NEED_SESSION;
	}

	public void setNEED_SESSION(boolean NEED_SESSION) {
		this.NEED_SESSION = NEED_SESSION;
	}

	public long getArtistId() {
		return artistId;
	}

	public void setArtistId(long artistId) {
		this.artistId = artistId;
	}

	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}
}
