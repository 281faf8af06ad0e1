/*
 * Base fields of a password lookup result, shared by the coupon data and, through TPCommonResult,
 * by the item and shop data.
 */
package com.taobao.taopassword.data;

import java.util.Map;

public class TPResult {
    public String url;
    public String password;
    public String errorMsg;
    public String bizId;
    public String templateId;
    /**
     * 底部图标类型
     */
    public String tpType;
    public boolean isSelf;
    public Map<String, String> extendsParams;
    public String errorCode;
}
