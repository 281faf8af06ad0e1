package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.chatsetting.ChatSettingActivity;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.tribeinfo.ui.TribeInfoActivity;
import com.alibaba.mobileim.ui.tab.MainTabActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat screen's parts around the messages: the history that a chat opened from the list loads,
 * pictures, the title bar's settings, fast replies, search and friend requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    private final ChatTest chat = new ChatTest();

    @Test
    public void aChatOpenedFromTheListShowsTheStoredMessagesOfBothSidesOldestFirst() throws Exception {
        ChatTest.signIn("i24hista");
        EgoAccount b = chat.channelAccount("i24histb");
        for (String text : new String[] {"one", "two", "three"}) {
            chat.sendFrom(b, "i24hista", text);
        }
        final ListView messages = ChatTest.listOf(openFromList(0));
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return messages.getAdapter().getCount() >= 3;
            }
        });
        List<String> contents = new ArrayList<String>();
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            contents.add(((YWMessage) messages.getAdapter().getItem(i)).getContent());
        }
        assertEquals("[one, two, three]", contents.toString());
    }

    @Test
    public void theChatTitleOpensAChatsSettingsWherePutOnTopMovesItUpTheListAndATribesInfo() throws Exception {
        ChatTest.signIn("i24seta");
        chat.sendFrom(chat.channelAccount("i24setb"), "i24seta", "from b");
        chat.sendFrom(chat.channelAccount("i24setc"), "i24seta", "from c");
        Activity settings = tapTitleAction(ChatTest.openChat("i24setb"), R.drawable.icon_p2p_more_blue);
        assertEquals(ChatSettingActivity.class, settings.getClass());
        itemWithText(settings.getWindow().getDecorView(), "置顶聊天").performClick();
        ChatTest.idle();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView list = ChatTest.listOf(main);
        YWConversation first = (YWConversation) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("cnhhupani24setb", first.getConversationId());
        assertTrue(first.isTop());

        Activity tribeChat = TribeChatTest.createTribe("Walkers", null);
        Activity info = tapTitleAction(tribeChat, R.drawable.icon_tribe_more_blue);
        assertEquals(TribeInfoActivity.class, info.getClass());
        assertTrue(ChatTest.texts(info.getWindow().getDecorView()).contains("Walkers"));
    }

    /** taps the title bar's action that shows the picture and returns the screen that it opens */
    static Activity tapTitleAction(Activity chat, int picture) throws Exception {
        View action = null;
        for (ImageView image : all(chat.getWindow().getDecorView(), ImageView.class)) {
            if (image.isShown() && image.getDrawable() != null
                    && shadowOf(image.getDrawable()).getCreatedFromResId() == picture) {
                action = image;
            }
        }
        assertNotNull(action);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        action.performClick();
        ChatTest.idle();
        return SignInTest.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** the innermost clickable view that shows the text */
    static View itemWithText(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = itemWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.hasOnClickListeners() && ChatTest.texts(view).contains(text) ? view : null;
    }

    static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** taps a row of the conversation list and returns the screen that it opens */
    static Activity openFromList(int row) throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView list = ChatTest.listOf(main);
        int position = list.getHeaderViewsCount() + row;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.performItemClick(list.getChildAt(position), position, 0);
        ChatTest.idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return SignInTest.start(next);
    }
}
