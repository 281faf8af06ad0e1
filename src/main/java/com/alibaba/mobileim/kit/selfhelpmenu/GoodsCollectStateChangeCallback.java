package com.alibaba.mobileim.kit.selfhelpmenu;

/**
 * 商品卡片收藏或取消收藏后的回调
 */
public interface GoodsCollectStateChangeCallback {

    /**
     * @param position  卡片位置
     * @param collected true为收藏，false为取消收藏
     * @param isSuccess 操作是否成功
     */
    void onCollectStateChange(int position, boolean collected, boolean isSuccess);
}
