/*
 * Inserts 25 messages of one room chat straight into the account's message table, then pages
 * through them with the conversation: getMessages fetches the first page and loadMoreMessage the
 * next. The callback hands each page's count to the test through a blocking queue, and nextPage
 * waits for it.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.provider.WXMessagesConstract;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stored messages of a room chat, read a page at a time as the chat scrolls back.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageLoaderTest {

    /**
     * Page callbacks fill this and nextPage drains it one count at a time; a blocking queue lets a
     * callback on another thread hand over its count.
     */
    private final BlockingQueue<Integer> pages = new LinkedBlockingQueue<Integer>();

    @Test
    public void messagesOfOneSecondCutByAPageAllLoad() throws Exception {
        IWangXinAccount account = SignedIn.app("roomsecond", "pw");
        IConversation room = account.getConversationManager()
                .createTempConversation("1001", ConversationType.WxConversationType.Room.getValue());
        ContentValues[] rows = new ContentValues[25];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put("messageId", i + 1);
            rows[i].put("conversationId", "1001");
            rows[i].put("sendId", account.getLid());
            rows[i].put("content", "note " + i);
            // All 25 share one timestamp, so a 20-message page ends inside that second and the
            // next page must still return the other 5: 20 + 5 = 25.
            rows[i].put("time", 1500000000L);
        }
        DataBaseUtils.insertValue(RuntimeEnvironment.getApplication(), WXMessagesConstract.Messages.CONTENT_URI,
                account.getLid(), rows, true);

        room.getMessages(20, new Page());
        assertEquals(20, nextPage());
        room.loadMoreMessage(20, new Page());
        assertEquals(5, nextPage());
    }

    private int nextPage() throws Exception {
        SignedIn.waitFor(() -> !pages.isEmpty());
        // poll returns null if nothing arrived, and unboxing that null to int throws
        // NullPointerException.
        return pages.poll();
    }

    private class Page implements IWxCallback {
        public void onSuccess(Object... result) {
            // result[0] is taken as the number of messages in the page.
            pages.add((Integer) result[0]);
        }

        /**
         * Errors are dropped, so a failed load shows up only as an empty queue.
         */
        public void onError(int code, String info) {
        }

        public void onProgress(int progress) {
        }
    }
}
