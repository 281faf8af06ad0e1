package com.alibaba.mobileim.contact;

/**
 * 联系人的在线状态
 */
public interface IYWOnlineContact {

    /**
     * @return 0为在线
     */
    int getOnlineStatus();
}
