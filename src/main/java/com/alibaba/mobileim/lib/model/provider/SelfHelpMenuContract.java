/*
 * Declares the selfHelpMenu table, with its column names, create statement and content URI, plus a
 * list DAO and an item DAO over it. Each row holds one shop's menu and chat background as JSON
 * text together with the time they were stored.
 */
package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;

/**
 * The self-help menu and chat background of each shop, as the server sent them.
 */
public class SelfHelpMenuContract extends ProviderConstract {

    public static final class WxSelfHelpMenu implements WXBaseColumns {
        public static final String TABLE_NAME = "selfHelpMenu";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        public static final String SHOP_ID = "shopConversationId";
        public static final String MENU_JSON = "selfMenuJson";
        public static final String LAST_UPDATE_TIME = "lastUpdateTime";
        public static final String CHAT_BG_JSON = "chatBgJson";
        /**
         * shopConversationId is unique and not null, so each shop has at most one row and a row
         * without a shop id cannot be stored.
         */
        static final String SQL = "create table if not exists " + TABLE_NAME + " (" + _ID
                + " integer primary key autoincrement," + SHOP_ID + " text not null unique," + MENU_JSON + " text,"
                + LAST_UPDATE_TIME + " long," + CHAT_BG_JSON + " text);";
    }

    /**
     * List DAO; creates the table.
     */
    public static class WxSelfHelpMenuDao extends TableDao {
        public WxSelfHelpMenuDao() {
            this(false);
        }

        WxSelfHelpMenuDao(boolean idDao) {
            super(WxSelfHelpMenu.TABLE_NAME, WxSelfHelpMenu.CONTENT_URI, WxSelfHelpMenu.SQL, idDao);
        }
    }

    /**
     * Item DAO; same table and URI, item MIME type, creates nothing.
     */
    public static class WxSelfHelpMenuIdDao extends WxSelfHelpMenuDao {
        public WxSelfHelpMenuIdDao() {
            super(true);
        }
    }
}
