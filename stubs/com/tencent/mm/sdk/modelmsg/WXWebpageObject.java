/*
 * Stands in for the WeChat share library's web page content (tencent mm sdk).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
