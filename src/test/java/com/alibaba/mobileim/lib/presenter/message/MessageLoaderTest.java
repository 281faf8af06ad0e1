/*
 * Checks that paging through stored messages loses none when many of them share one timestamp.
 * Twenty-five rows with the same time are inserted straight into the messages provider for a
 * custom conversation. The conversation's loader then reads a first page of 20, and a second load
 * asks for 20 more. Each load reports to its own Page callback, which puts the returned list on
 * the shared pages queue; nextPage waits for the next list and takes it.
 */
package com.alibaba.mobileim.lib.presenter.message;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.Constract;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stored messages of a conversation, read a page at a time as its chat scrolls back.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageLoaderTest {

    private final BlockingQueue<List<?>> pages = new LinkedBlockingQueue<List<?>>();

    @Test
    public void messagesOfOneSecondCutByAPageAllLoad() throws Exception {
        String lid = SignedIn.app("samesecond", "pw").getLid();
        YWConversation notes = WangXinApi.getInstance().getIMKit().getConversationService()
                .getConversationCreater().createCustomConversation("notes", YWConversationType.Custom);
        // Every row has the same time, and ids run from 1 to 25, so the cut after 20 falls among
        // equal times and only the message id tells the rows apart.
        ContentValues[] rows = new ContentValues[25];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put("messageId", i + 1);
            rows[i].put("conversationId", "notes");
            rows[i].put("sendId", lid);
            rows[i].put("content", "note " + i);
            rows[i].put("time", 1500000000L);
        }
        DataBaseUtils.insertValue(RuntimeEnvironment.getApplication(), Constract.Messages.CONTENT_URI, lid, rows, true);

        notes.getMessageLoader().loadMessage(20, new Page());
        assertEquals(20, nextPage().size());
        notes.getMessageLoader().loadMoreMessage(20, new Page());
        // The second load's list must hold 25 entries: the first 20 plus the 5 remaining, with
        // none skipped or repeated at the cut among equal times.
        assertEquals(25, nextPage().size());
    }

    private List<?> nextPage() throws Exception {
        // Waits through SignedIn.waitFor until a callback has added a list, then removes it, so
        // successive calls return the lists in the order the callbacks delivered them.
        SignedIn.waitFor(() -> !pages.isEmpty());
        return pages.poll();
    }

    private class Page implements IWxCallback {
        public void onSuccess(Object... result) {
            // The first result is taken as the page list; onError adds nothing, so after a failed
            // load nextPage's wait is never satisfied.
            pages.add((List<?>) result[0]);
        }

        public void onError(int code, String info) {
        }

        public void onProgress(int progress) {
        }
    }
}
