/*
 * Process-wide singleton that holds the latest result list for each category, looked up by a
 * ResultDataType constant. Lists are stored by reference without copying, and clear sets all four
 * back to null.
 */
package com.alibaba.mobileim.gingko.presenter.search;

import com.alibaba.mobileim.channel.util.WxLog;

import java.util.List;

public class FTSSearchResultDataMgr {

    private static final String TAG = "FTSSearchResultDataMgr";
    private static FTSSearchResultDataMgr instance = new FTSSearchResultDataMgr();

    /**
     * These fields are package-private, so classes in this package can read or replace them
     * without the setters.
     */
    List<SearchResultData> msgList;

    List<SearchResultData> contactList;

    List<SearchResultData> tribeList;

    List<SearchResultData> shopList;

    private FTSSearchResultDataMgr() {
    }

    public static FTSSearchResultDataMgr getInstance() {
        return instance;
    }

    /**
     * Only TYPE_CONTACT, TYPE_MSG, TYPE_SHOP and TYPE_TRIBE map to a list. Any other value, such
     * as TYPE_SECTION, is logged and returns null, and a category never set also returns null.
     */
    public List<SearchResultData> getDataList(int dataType) {
        List<SearchResultData> ret = null;
        if (dataType == FTSConstant.ResultDataType.TYPE_CONTACT) {
            ret = getContactList();
        } else if (dataType == FTSConstant.ResultDataType.TYPE_MSG) {
            ret = getMsgList();
        } else if (dataType == FTSConstant.ResultDataType.TYPE_SHOP) {
            ret = getShopList();
        } else if (dataType == FTSConstant.ResultDataType.TYPE_TRIBE) {
            ret = getTribeList();
        } else {
            WxLog.d(TAG, "unknown dataType=" + dataType);
        }
        return ret;
    }

    public List<SearchResultData> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<SearchResultData> msgList) {
        this.msgList = msgList;
    }

    public List<SearchResultData> getContactList() {
        return contactList;
    }

    public void setContactList(List<SearchResultData> contactList) {
        this.contactList = contactList;
    }

    public List<SearchResultData> getTribeList() {
        return tribeList;
    }

    public void setTribeList(List<SearchResultData> tribeList) {
        this.tribeList = tribeList;
    }

    public List<SearchResultData> getShopList() {
        return shopList;
    }

    public void setShopList(List<SearchResultData> shopList) {
        this.shopList = shopList;
    }

    public void clear() {
        this.shopList = null;
        this.tribeList = null;
        this.contactList = null;
        this.msgList = null;
    }
}
