package com.alibaba.mobileim.tribeinfo.ui.contact;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.tribe.YWTribeCreationParam;
import com.alibaba.mobileim.ui.chat.RoomNameSetActivity;
import com.alibaba.sdk.android.tribe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tribe contacts list shows the tribe that the user created; a room's name is set on its
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TribeContactsTest {

    @Test
    public void createdTribeShowsInTheTribeContacts() throws Exception {
        SignedIn.app("tribehost", "pw");
        YWIMKit kit = WangXinApi.getInstance().getIMKit();
        YWTribeCreationParam param = new YWTribeCreationParam();
        param.setTribeName("book club");
        final boolean[] created = new boolean[1];
        kit.getTribeService().createTribe(new Done(created), param);
        // the answer comes before the database's thread has stored the tribe, which the list reads as it opens
        SignedIn.waitFor(() -> created[0] && !kit.getTribeService().getAllTribes().isEmpty());

        TribeContactsActivity contacts = Robolectric.buildActivity(TribeContactsActivity.class,
                new Intent().putExtra("user_context", kit.getUserContext())).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.aliwx_tribe_list);
        SignedIn.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("book club", ((YWTribe) list.getAdapter().getItem(0)).getTribeName());
    }

    @Test
    public void roomNameIsSetOnItsScreen() throws Exception {
        final IConversationManager conversations = SignedIn.app("roomowner", "pw").getConversationManager();
        // the stored conversations, loaded after the sign-in, replace the list (rooms are not
        // stored), and an id once listed is not listed again: a new room is made until one stays
        final int[] tries = new int[1];
        SignedIn.waitFor(() -> "weekend trip".equals(nameSetOnScreen(conversations, "room" + ++tries[0])));
    }

    private static String nameSetOnScreen(IConversationManager conversations, String roomId) {
        conversations.createRoomConversation(roomId, new String[]{"cnhhupanroomowner", "cnhhupanguest"}, null);
        RoomNameSetActivity room = Robolectric.buildActivity(RoomNameSetActivity.class,
                new Intent().putExtra(RoomNameSetActivity.EXTRA_CVS_ID, roomId)).setup().get();
        ((EditText) room.findViewById(com.alibaba.mobileim.R.id.modify_group_name)).setText("weekend trip");
        room.findViewById(com.alibaba.mobileim.R.id.title_button).performClick();
        IConversation named = conversations.getConversation(roomId);
        return named == null ? null : named.getConversationName();
    }

    private static class Done implements IWxCallback {
        private final boolean[] done;

        Done(boolean[] done) {
            this.done = done;
        }

        public void onSuccess(Object... result) {
            done[0] = true;
        }

        public void onError(int code, String info) {
        }

        public void onProgress(int progress) {
        }
    }
}
