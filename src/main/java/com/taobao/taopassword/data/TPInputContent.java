package com.taobao.taopassword.data;

import java.util.Map;

/**
 * What a password is made for: the shared page and how it is shown.
 */
public class TPInputContent {
    public String bizId;
    public String title;
    public String text;
    public String url;
    public String picUrl;
    /**
     * How the password is recognised again ("regex": by its pattern).
     */
    public String type;
    public Map<String, String> extendParam;
}
