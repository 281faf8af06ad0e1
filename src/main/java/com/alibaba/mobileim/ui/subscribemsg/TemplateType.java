/*
 * Maps the numeric subscription-message template ids to enum constants and back. getValue returns
 * the id stored with each constant. valueOf(int) turns an id into its constant and falls back to
 * submsg_null, whose id is 0, for any unknown number.
 */
package com.alibaba.mobileim.ui.subscribemsg;

/**
 * 订阅消息模版类型 Template Type
 *
 */
enum TemplateType {
    //无类型
    submsg_null(0),
    //仅跳转url
    submsg_url(20001),
    //web展示/跳转
    submsg_html(20002),
    //常用富文本消息
    submsg_text(20003),
    //交易型消息
    submsg_tride(20004);

    private final int mId;

    TemplateType(int id) {
        mId = id;
    }

    /**
     * Overloads the built-in valueOf(String) with a lookup by number. For example, 20003 gives
     * submsg_text, while 0 or any unlisted value such as 12345 gives submsg_null.
     */
    public static TemplateType valueOf(int value) {
        TemplateType type = submsg_null;
        switch (value) {
            case 20001:
                type = submsg_url;
                break;
            case 20002:
                type = submsg_html;
                break;
            case 20003:
                type = submsg_text;
                break;
            case 20004:
                type = submsg_tride;
                break;
            default:
                break;
        }
        return type;
    }

    public int getValue() {
        return mId;
    }
}
