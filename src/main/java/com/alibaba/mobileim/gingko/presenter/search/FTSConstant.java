/*
 * Bit-flag constants for search ranges and result-row types. Each single value is a distinct power
 * of two, so values can be combined with OR and tested with AND, while SEARCH_RANGE_ALL (0xFF)
 * sets all of the low eight bits.
 */
package com.alibaba.mobileim.gingko.presenter.search;

public class FTSConstant {
    public static class SEARCH_RANGE_TYPE {
        public static final int SEARCH_RANGE_ALL = 0xFF ;//搜索所有
        public static final int SEARCH_RANGE_CONTACT = 0x01 ;//单个搜索联系人
        /**
         * Each range shifts the previous one left, giving MSG = 2, TRIBE = 4 and SHOP = 8, which
         * match TYPE_MSG, TYPE_TRIBE and TYPE_SHOP below.
         */
        public static final int SEARCH_RANGE_MSG = SEARCH_RANGE_CONTACT<<1;//单个搜索消息
        public static final int SEARCH_RANGE_TRIBE = SEARCH_RANGE_MSG<<1;//单个搜索群
        public static final int SEARCH_RANGE_SHOP = SEARCH_RANGE_TRIBE<<1;//单个搜索店铺
    }
    public static class ResultDataType{
        public static final int TYPE_CONTACT=1;//搜索联系人
        public static final int TYPE_MSG=1<<1;//搜索消息
        public static final int TYPE_TRIBE=1<<2;//搜索群
        public static final int TYPE_SHOP=1<<3;//搜索店铺
        /**
         * 分组的标题(我的联系人、群聊、购买商品)
         */
        public static final int TYPE_SECTION=1<<4;
        /**
         * “全部结果”
         */
        public static final int TYPE_MORE=1<<5;
        /**
         * 最近购买商品
         */
        public static final int TYPE_BOUGHT_ITEM=1<<6;
    }
}
