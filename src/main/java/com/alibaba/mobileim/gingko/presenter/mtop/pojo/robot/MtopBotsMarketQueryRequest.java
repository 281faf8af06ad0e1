/*
 * Holds the parameters of a bots market query sent through the MTOP SDK: the API name, version
 * 1.0, the NEED_ECODE and NEED_SESSION flags (both true by default) and an optional domain. Every
 * field has a getter and a setter, so a caller can change even the API name on a single instance.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.robot;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopBotsMarketQueryRequest implements IMTOPDataObject {
    private String API_NAME = "mtop.bots.market.query";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;

    /**
     * Stays null unless setDomain is called; nothing here validates it.
     */
    private String domain = null;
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

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
