/*
 * Seeds four conversation rows for a signed-in account straight into the provider, starts the
 * account's ConversationManager and checks how servant chats fold into their shop's conversation.
 * A row whose id is a shop id followed by ":servant" is expected to add its unread count to that
 * shop and to appear in the shop's contact lids.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType.WxConversationType;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.provider.WXConversationsConstract;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stored conversations, listed as the account loads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

    @Test
    public void servantChatsJoinTheirShopsConversationListedBeforeOrAfterThem() throws Exception {
        IWangXinAccount account = SignedIn.app("servedshops", "pw");
        String lid = account.getLid();
        // one shop's conversation is newer than its servant's chat, the other's older
        store(lid, "cnhhupanshopa", WxConversationType.SHOP, 1500000400L, 1);
        // Rows go in newest first: 400, 300, 200, 100 past the same base time.
        store(lid, "cnhhupanshopb:servant", WxConversationType.P2P, 1500000300L, 2);
        store(lid, "cnhhupanshopa:servant", WxConversationType.P2P, 1500000200L, 2);
        store(lid, "cnhhupanshopb", WxConversationType.SHOP, 1500000100L, 1);

        ConversationManager conversations = (ConversationManager) account.getConversationManager();
        // init may finish loading after it returns, so the test polls for cnhhupanshopb, the
        // oldest row by time, before asserting.
        conversations.init();
        SignedIn.waitFor(() -> conversations.getConversation("cnhhupanshopb") != null);
        // 3 is the shop's own 1 plus its servant's 2.
        assertEquals(3, conversations.getConversation("cnhhupanshopa").getUnreadCount());
        assertEquals(3, conversations.getConversation("cnhhupanshopb").getUnreadCount());
        // Exactly one contact lid, the servant's, so shopb's servant chat did not join shopa.
        assertArrayEquals(new String[]{"cnhhupanshopa:servant"}, conversations.getConversation("cnhhupanshopa").getContactLids());
    }

    /**
     * Writes one row per call into the table of the account named by lid; type is stored as the
     * enum's getValue().
     */
    private static void store(String lid, String id, WxConversationType type, long time, int unread) {
        ContentValues row = new ContentValues();
        row.put("conversationId", id);
        row.put("type", type.getValue());
        row.put("messageTime", time);
        row.put("unReadCount", unread);
        DataBaseUtils.insertValue(RuntimeEnvironment.getApplication(), WXConversationsConstract.Conversations.CONTENT_URI,
                lid, new ContentValues[]{row}, true);
    }
}
