/*
 * Holds one row of the selfHelpMenu table: the shop id, the menu JSON, the chat background JSON
 * and the last update time. getContentValues turns these into the values to write under that
 * table's column names.
 */
package com.alibaba.mobileim.lib.model.selfhelpmenu;

import android.content.ContentValues;

import com.alibaba.mobileim.lib.model.provider.SelfHelpMenuContract.WxSelfHelpMenu;

public class SelfHelpMenuDBModel {

    private String shopId;
    private String menuJson;
    private long lastUpdateTime;
    private String chatBgJson;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getMenuJson() {
        return menuJson;
    }

    public void setMenuJson(String menuJson) {
        this.menuJson = menuJson;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getChatBgJson() {
        return chatBgJson;
    }

    public void setChatBgJson(String chatBgJson) {
        this.chatBgJson = chatBgJson;
    }

    /**
     * All four columns are put even when null, and _id is left out so the database assigns it. An
     * unset lastUpdateTime is written as 0. A null shopId fails that column's not-null rule on
     * insert.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(WxSelfHelpMenu.SHOP_ID, shopId);
        values.put(WxSelfHelpMenu.MENU_JSON, menuJson);
        values.put(WxSelfHelpMenu.LAST_UPDATE_TIME, lastUpdateTime);
        values.put(WxSelfHelpMenu.CHAT_BG_JSON, chatBgJson);
        return values;
    }
}
