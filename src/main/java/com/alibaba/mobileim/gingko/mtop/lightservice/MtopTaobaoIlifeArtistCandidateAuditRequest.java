/*
 * Holds a string of trade record ids and a numeric type for the candidate.audit call, with the
 * ECODE and session flags on.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

/*
 * 批量审核通过候选证信息
 */
public class MtopTaobaoIlifeArtistCandidateAuditRequest implements IMTOPDataObject{

	public String API_NAME = "mtop.taobao.ilife.artist.candidate.audit";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = true;
	public boolean NEED_SESSION = true;
	/**
	 * All the ids go in this one string, which starts as null.
	 */
	public String tradeRecordIds = null;
	public long type = 0L;


}
