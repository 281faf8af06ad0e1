package com.alibaba.mobileim.ui.videochat;

/**
 * Told of the goods that the other side of the call shows.
 */
public interface VideoChatGoodsListener {

    void onGoodsUpdate(String name, String price, String picUrl, String itemUrl);
}
