/*
 * Holds the inputs for mtop.cb.menu.load at version 1.0 with both NEED_ flags false; groupId (1)
 * and appId ("2") come prefilled, so a caller may set just account.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * <b>概要:</b><br>
 * 自助菜单加载接口
 */
public class MtopSelfHelpMenuRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.cb.menu.load";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    /** 默认1 */
    public long groupId = 1;

    /** 消息来源 */
    public String appId = String.valueOf(2);
    
    /** 公共号account */
    public String account = null;

}
