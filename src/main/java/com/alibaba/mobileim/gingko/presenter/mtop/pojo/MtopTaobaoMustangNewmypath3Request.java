/*
 * Holds the inputs of one footprint query: the api name and version, the ecode and session flags,
 * who is asking (app name, wangwang, email), paging, a category and a time.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 足迹
 */
public class MtopTaobaoMustangNewmypath3Request implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.mustang.newmypath3";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public String appName = null;
    public String wangwang = null;
    public String email = null;
    public String scm = null;
    /**
     * Paging and category fields stay 0 and the strings stay null until the caller sets them.
     */
    public long page = 0;
    public long pageSize = 0;
    public boolean isUmp = false;
    public long cat1 = 0;
    public String time = null;
}
