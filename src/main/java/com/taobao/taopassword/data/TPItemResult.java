/*
 * Item bottom data: the shared banner fields plus an item price.
 */
package com.taobao.taopassword.data;

/**
 * 带商品价格的底部数据结构
 */
public class TPItemResult extends TPCommonResult{
    public String itemPrice;
}
