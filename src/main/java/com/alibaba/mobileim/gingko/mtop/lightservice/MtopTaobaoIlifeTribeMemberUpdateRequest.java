/*
 * Parameter object for updating a tribe member, needing ecode and session; activityId, operatorId
 * and type are all 0 until set.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeTribeMemberUpdateRequest implements IMTOPDataObject {
	public String API_NAME = "mtop.taobao.ilife.tribe.member.update";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = true;
	public boolean NEED_SESSION = true;
	public long activityId = 0;
	public long operatorId = 0;
	public long type = 0;
}
