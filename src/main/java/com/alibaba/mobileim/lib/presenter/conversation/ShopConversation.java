package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * A chat with a shop (type SHOP). The shop's customer service may answer from sub accounts;
 * messages go to the servant who wrote last when it belongs to the conversation, otherwise to
 * the shop itself.
 */
public class ShopConversation extends P2PConversation {

    public ShopConversation(Account account, IConversationListListener listener, ConversationModel model,
                            Context context) {
        super(account, listener, model, context);
        checkTargetId();
    }

    /** Sets the target to the latest author when it is one of the conversation's ids. */
    public void checkTargetId() {
        String latest = mConversationModel.getLatestAuthorId();
        if (!TextUtils.isEmpty(latest) && contains(getContactLids(), latest)) {
            setTargetId(latest);
        } else {
            setTargetId(getConversationId());
        }
    }

    /**
     * The server handed the chat to servant nid: it becomes the target and, when new, one of
     * the conversation's ids (saved to the database).
     */
    public void onTargetIdRedirect(String nid) {
        if (TextUtils.isEmpty(nid)) {
            return;
        }
        setTargetId(nid);
        String[] lids = getContactLids();
        if (!contains(lids, nid)) {
            int size = lids == null ? 0 : lids.length;
            String[] newLids = new String[size + 1];
            if (size > 0) {
                System.arraycopy(lids, 0, newLids, 0, size);
            }
            newLids[size] = nid;
            mConversationModel.setUserIds(newLids);
            updateToDB();
        }
    }

    private static boolean contains(String[] ids, String id) {
        if (ids != null) {
            for (String s : ids) {
                if (TextUtils.equals(s, id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
