package com.alibaba.mobileim.contact;

/**
 * 带在线状态的联系人
 */
public interface IYWContactWithOnlineInfo extends IYWContact {

    /**
     * @return 0为在线
     */
    int getOnlineStatus();
}
