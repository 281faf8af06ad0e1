package com.alibaba.mobileim.questions.recyclerview;

/**
 * 类说明  RecyclerView滑动到底监听器
 */
 interface OnBottomListener {
    /**
     * 底部啦
     */
    void onBottom();

}
