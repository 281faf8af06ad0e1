/*
 * Shop bottom data: the shared banner fields plus a rank number and picture.
 */
package com.taobao.taopassword.data;

/**
 * 看同款底部数据
 */
public class TPShopResult extends TPCommonResult {
    public String rankNum;
    public String rankPic;
}
