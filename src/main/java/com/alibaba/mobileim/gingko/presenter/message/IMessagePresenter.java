/*
 * Declares how an IMessage is sent for an EgoAccount: to one peer, a tribe by numeric id, a set of
 * targets, or as a contact-sync message, with chunk variants for peer and tribe. Every send method
 * reports through an IWxCallback. Two nested listener interfaces carry boolean message-list
 * events, and the UI variant adds one more callback.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.message.IMessage;

import java.util.Set;

public interface IMessagePresenter {

    void sendP2PMessage(EgoAccount account, String targetId, IMessage message, IWxCallback callback);

    void sendP2PChunkMessage(EgoAccount account, String targetId, IMessage message, IWxCallback callback);

    void sendTribeMessage(EgoAccount account, long tribeId, IMessage message, IWxCallback callback);

    void sendTribeChunkMessage(EgoAccount account, long tribeId, IMessage message, IWxCallback callback);

    void sendSyncContactMessage(EgoAccount account, String targetId, IMessage message, IWxCallback callback);

    /**
     * targetIds is a Set, so each target id is sent at most once.
     */
    void sendMultiMessage(EgoAccount account, IMessage message, Set<String> targetIds, IWxCallback callback);

    /**
     * Sends an auto reply (sub type 67) to the peer of its P2P conversation, without listing it.
     */
    void sendAutoReplyRsp(EgoAccount account, YWMessage message, long timeout, IWxCallback callback);

    interface IMessageListener {
        boolean onItemComing();

        boolean onItemChanged();

        boolean onNoMoreMessage();

        boolean onItemUpdated();

        /**
         * The only event that carries data, an int error code.
         */
        boolean onItemError(int errorCode);
    }

    /**
     * Adds one void callback, so implementers supply six methods in all.
     */
    interface IMessageUIListener extends IMessageListener {
        void onUIChanged();
    }
}
