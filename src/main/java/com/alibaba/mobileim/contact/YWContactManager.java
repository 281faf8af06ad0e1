package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.callback.IYWProfileCallbackEx;

/**
 * 联系人管理，持有开发者设置的资料和头像点击回调
 */
public interface YWContactManager extends IYWContactService {

    IYWContactProfileCallback getContactProfileCallback();

    IYWProfileCallbackEx getContactProfileCallbackEx();

    IYWCrossContactProfileCallback getCrossContactProfileCallback();

    void setCrossContactProfileCallback(IYWCrossContactProfileCallback callback);

    IYWContactHeadClickListener getContactHeadClickListener();

    /**
     * 从服务端同步黑名单
     */
    void syncBlackContacts(IWxCallback callback);
}

