/*
 * Holds the two binding strings for mtop.cb.menu.event at version 1.0; both NEED_ flags start true
 * and both strings start null.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopCbMenuClickRequest implements IMTOPDataObject {
	
    public String API_NAME = "mtop.cb.menu.event";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;
    
    public String handlerBonding = null;
    public String eventBonding = null;

}
