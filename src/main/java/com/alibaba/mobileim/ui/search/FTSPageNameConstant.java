/*
 * Five string constants, one name for each full-text search page: the general search, the search
 * opened from a conversation, from contacts, the order search and the online search.
 */
package com.alibaba.mobileim.ui.search;

public class FTSPageNameConstant {
    // 新的全文搜索的Activity的名称
    public static final String PAGE_FTS_SEARCH = "Page_WangXin_FTS_Search";
    // 会话里的全文搜索Activity的名称
    public static final String PAGE_FTS_SEARCH_FROM_CONVERSATION = "Page_WangXin_FTS_Search_From_Conversation";
    // 联系人Fragment里的全文搜索Activity的名称
    public static final String PAGE_FTS_SEARCH_FROM_CONTACT = "Page_WangXin_FTS_Search_From_Contact";
    // 订单里的全文搜索Activity的名称
    public static final String PAGE_FTS_SEARCH_ORDER = "Page_WangXin_FTS_Search_Order";
    // 全文搜索在线搜索Activity的名称
    public static final String PAGE_FTS_SEARCH_ONLINE = "Page_WangXin_FTS_Search_Online";

}
