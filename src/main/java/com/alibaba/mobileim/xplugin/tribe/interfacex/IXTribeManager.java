package com.alibaba.mobileim.xplugin.tribe.interfacex;

import com.alibaba.mobileim.channel.event.ITribeMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.tribe.YWTribeManager;

import java.util.Map;

/**
 * The account's tribes as the tribe plugin keeps them.
 */
public interface IXTribeManager extends ITribeManager, YWTribeManager {

    @Override
    IXTribeItem getSingleTribe(long tribeId);
    /**
     * The tribe member as a contact that carries its tribe nick.
     */
    IWxContact IYWContact2IWxContact(long tribeId, IYWContact member);

    void setMemberLevel(long tribeId, String userId, int level, IWxCallback callback);

    void initTribeCacheData();

    /**
     * Records a member's new nick in the tribe.
     */
    void saveNewNick(String userId, long tribeId, String nick);

    ITribeMessageCallback getTribeMsgCallback();

    /**
     * The name of member userId shown in tribe tribeId as known now; when it has to be fetched,
     * callback.onSuccess(name) follows.
     */
    String getTribeShowName(long tribeId, String userId, IWxCallback callback);

    /** A new tribe member (not stored) of long user id uid. */
    IXTribeMember createTribeMember(String uid);

    /** A new, empty tribe item (not stored) for a tribe not known yet. */
    IXTribeItem createTribeItem();

    /** Tribe nicks by tribe id followed by the member's long user id. */
    Map<String, String> getTribeNickCache();
}
