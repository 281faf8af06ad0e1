/*
 * Parameterless request object for the pubAccount helper API, version 2.0, with NEED_ECODE and
 * NEED_SESSION both false.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTransformerPubAccountHelperRequest implements IMTOPDataObject {
	public String API_NAME = "mtop.transformer.pubAccount.helper";				
	public String VERSION = "2.0";					
	public boolean NEED_ECODE = false;
	public boolean NEED_SESSION = false;		      	

}
