/*
 * Callbacks reporting which goods item or trade order has focus and its position among the total.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

/**
 * <p>Title: com.alibaba.mobileim.ui.chat.viewmanager</p>
 *
 * <p>Description: 监听商品或者交易订单变化</p>
 *
 */
public interface FocusChangeListener {
    void onGoodFocusChange(int currentIndex, int total, long itemId);
    void onOrderFocusChange(String buyerId, String sellerId, int currentIndex, int total, long orderId);
}
