/*
 * Seeds conversation rows for a signed-in account straight into the provider and syncs them
 * through the IM kit's conversation service in pages of 20. Each test checks that a shop's
 * conversation takes in its servant chat's unread count, whether the servant chat comes on the
 * same page as the shop or a later one. The assertions follow the sync calls directly, with no
 * polling.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ConversationsConstract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stored conversations, listed a page at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

    @Test
    public void servantChatOnALaterPageJoinsItsShownShop() throws Exception {
        String lid = SignedIn.app("pagedshop", "pw").getLid();
        // the shop's conversation, a page of friends, then a chat with one of the shop's servants
        store(lid, "cnhhupanshop", YWConversationType.SHOP, 1500000300L, 1);
        // Friend times run from 1500000200 down to 1500000182, all between the shop and the
        // servant chat, and none of them adds an unread count.
        for (int i = 0; i < 19; i++) {
            store(lid, "cnhhupanfriend" + i, YWConversationType.P2P, 1500000200L - i, 0);
        }
        // This is the 21st row by time, so the first page of 20 ends just before it.
        store(lid, "cnhhupanshop:servant", YWConversationType.P2P, 1500000100L, 2);

        YWConversationManager conversations = WangXinApi.getInstance().getIMKit().getConversationService();
        conversations.syncRecentConversations(null, 20);
        // The second call fetches the next page, which holds only the servant chat.
        conversations.syncRecentConversations(null, 20);
        Conversation shop = (Conversation) conversations.getConversationByConversationId("cnhhupanshop");
        // 3 is the shop's 1 plus the servant's 2, added after the shop was already listed on the
        // first page.
        assertEquals(3, shop.getUnreadCount());
        assertArrayEquals(new String[]{"cnhhupanshop:servant"}, shop.getContactLids());
    }

    @Test
    public void servantChatsJoinTheirShopsConversationOnTheSamePage() throws Exception {
        String lid = SignedIn.app("sameshops", "pw").getLid();
        // one shop's conversation is newer than its servant's chat, the other's older
        store(lid, "cnhhupanshopa", YWConversationType.SHOP, 1500000400L, 1);
        store(lid, "cnhhupanshopb:servant", YWConversationType.P2P, 1500000300L, 2);
        store(lid, "cnhhupanshopa:servant", YWConversationType.P2P, 1500000200L, 2);
        store(lid, "cnhhupanshopb", YWConversationType.SHOP, 1500000100L, 1);

        YWConversationManager conversations = WangXinApi.getInstance().getIMKit().getConversationService();
        // All four rows fit within one page of 20.
        conversations.syncRecentConversations(null, 20);
        assertEquals(3, ((Conversation) conversations.getConversationByConversationId("cnhhupanshopa")).getUnreadCount());
        assertEquals(3, ((Conversation) conversations.getConversationByConversationId("cnhhupanshopb")).getUnreadCount());
    }

    /**
     * Writes one row per call into the table of the account named by lid.
     */
    private static void store(String lid, String id, YWConversationType type, long time, int unread) {
        ContentValues row = new ContentValues();
        row.put("conversationId", id);
        row.put("type", type.getValue());
        row.put("messageTime", time);
        row.put("unReadCount", unread);
        DataBaseUtils.insertValue(RuntimeEnvironment.getApplication(), ConversationsConstract.Conversations.CONTENT_URI,
                lid, new ContentValues[]{row}, true);
    }
}
