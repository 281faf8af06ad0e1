/*
 * Holds five String fields that ActivityDetail keeps as its visitorInfo, each null until its
 * setter runs and stored as given.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail;

public class VisitorInfo {
    /**
     * fan, artistFan and inChatRoom are Strings rather than booleans, so a caller reads them by
     * comparing text; a null means the value was never set.
     */
    private String fan;
    private String tradeRecordId;
    private String userStatus;
    private String artistFan;
    private String inChatRoom;

    public VisitorInfo() {
    }

    public String getInChatRoom() {
        return this.inChatRoom;
    }

    public void setInChatRoom(String inChatRoom) {
        this.inChatRoom = inChatRoom;
    }

    public String getUserStatus() {
        return this.userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getFan() {
        return this.fan;
    }

    public void setFan(String fan) {
        this.fan = fan;
    }

    public String getTradeRecordId() {
        return this.tradeRecordId;
    }

    public void setTradeRecordId(String tradeRecordId) {
        this.tradeRecordId = tradeRecordId;
    }

    public String getArtistFan() {
        return this.artistFan;
    }

    public void setArtistFan(String artistFan) {
        this.artistFan = artistFan;
    }
}
