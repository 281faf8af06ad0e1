/*
 * Holds the account input for the mtop.cb.custom.background call at version 1.0, with both NEED_
 * flags true.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopCbCustomBgRequest implements IMTOPDataObject {

    public String API_NAME = "mtop.cb.custom.background";
    
    public String VERSION = "1.0";
    
    public boolean NEED_ECODE = true;
    
    public boolean NEED_SESSION = true;
    
	/**
	 * String.valueOf(2) gives "2".
	 */
	public String appId = String.valueOf(2);
	
	public String account = null;
	

	
}
