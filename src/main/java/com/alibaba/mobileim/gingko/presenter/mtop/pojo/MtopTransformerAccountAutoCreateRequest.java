/*
 * Parameterless request object for the account autoCreate API at version 2.0, with both flags set
 * true.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTransformerAccountAutoCreateRequest implements IMTOPDataObject {
	public String API_NAME = "mtop.transformer.account.autoCreate";				
	public String VERSION = "2.0";					
	public boolean NEED_ECODE = true;
	public boolean NEED_SESSION = true;		          	

}
