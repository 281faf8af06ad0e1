/*
 * Request object for saving one bot's subscribe relation over MTOP, made of a bot nick plus a
 * boolean status. The API name, version and the ecode and session flags start at fixed values,
 * with both flags true. Like the payload, they are instance fields with setters.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.robot;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopBotsSubscribeRelationSaveRequest implements IMTOPDataObject {
    private String API_NAME = "mtop.bots.subscribe.relation.save";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;

    private String botNick = null;
    /**
     * Defaults to false, so a request built without calling setStatus carries false rather than an
     * unset value.
     */
    private boolean status = false;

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

    public String getBotNick() {
        return botNick;
    }

    public void setBotNick(String botNick) {
        this.botNick = botNick;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
