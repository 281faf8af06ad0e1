/*
 * Holds one string input, handlerBongding, for mtop.cb.menu.click at version 1.0, with both NEED_
 * flags true.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * <b>概要:</b><br>
 * 自助菜单点击接口
 */
public class MtopSelfHelpMenuClickRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.cb.menu.click";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = true;

    public boolean NEED_SESSION = true;
    
    /**
     * Has no initializer, so it starts null.
     */
    public String handlerBongding;

}
