package com.alibaba.mobileim.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * 云端消息漫游的开关
 */
public interface YWCloudManager {

    /**
     * 打开或关闭消息漫游，结果经callback返回
     */
    void setCloudState(boolean isOpen, IWxCallback callback);

    /**
     * 查询消息漫游是否打开，结果经callback返回
     */
    void getCloudState(IWxCallback callback);
}
