/*
 * Request object for the paged logistics list API, with private fields behind getters and setters;
 * GetLogisticsListBiz fills page and pageSize through the setters before handing the object back
 * as the request.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 物流列表
 */

public class MtopTaobaoWxpluginsLogisticsListRequest implements IMTOPDataObject {
    private String API_NAME = "mtop.taobao.wxplugins.logistics.list";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;
    /**
     * Page and pageSize stay 0 unless set, and no range check is made here, so any long value
     * passes through unchanged.
     */
    private long page = 0;           //当前页码
    private long pageSize = 0;

    /**
     * The API metadata has setters too, so a caller can overwrite name, version or flags on one
     * instance without touching any other instance.
     */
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

    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public long getPageSize() {
        return pageSize;
    }

    public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }


}
