package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.imserver.ImServer;
import com.alibaba.mobileim.imserver.PackerCodec;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfImmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;
import com.alibaba.mobileim.ui.tab.MainTabActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A catalogue plugin without a click parameter opens its second page, as the "me" tab's plugin
 * grid opens it, for the account signed in on the sign-in screen, and its back button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginSecondPageTest {

    @Test
    public void secondPageOfACataloguePluginOpensAndGoesBack() throws Exception {
        SignedIn.app("31plugin", "pw");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginSecondPageActivity.class);
        intent.putExtra("KEY_PLUGIN_ID", 2L);
        PluginSecondPageActivity page = Robolectric.buildActivity(PluginSecondPageActivity.class, intent).setup().get();
        assertFalse(page.isFinishing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_back).getVisibility());
        page.findViewById(R.id.title_back).performClick();
        assertTrue(page.isFinishing());
    }

    /** the page that the conversation list opens for a plugin's operation messages lists those delivered, and no plugin message */
    @Test
    public void operationMessagesDeliveredToAPluginShowOnItsSecondPage() throws Exception {
        SignedIn.app("37plugin", "pw");
        deliver(4, "it1", "Your parcel has shipped");
        deliver(5, "op1", "Spring sale starts today");
        deliver(5, "op2", "Your coupon expires soon");
        deliver(5, "op3", "New arrivals this week");
        Set<String> shown = shown(openFromList("syspluginoperationmsg5"));
        assertEquals(new HashSet<String>(Arrays.asList("Spring sale starts today", "Your coupon expires soon",
                "New arrivals this week")), shown);
    }

    /** the page that the conversation list opens for a plugin's messages lists those delivered, and no operation message */
    @Test
    public void pluginMessagesDeliveredToAPluginShowOnThePageThatItsRowOpens() throws Exception {
        SignedIn.app("43plugin", "pw");
        deliver(4, "it1", "Your parcel has shipped");
        deliver(5, "op1", "Spring sale starts today");
        assertEquals(Collections.singleton("Your parcel has shipped"), shown(openFromList("sysplugin5")));
    }

    /** taps the conversation list's row of the conversation, once it is there, as the user does; the page that it opens */
    private static PluginSecondPageActivity openFromList(String conversationId) throws Exception {
        SignedIn.waitFor(() -> WangXinApi.getInstance().getAccount().getConversationManager()
                .getConversation(conversationId) != null);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView list = ChatTest.listOf(main);
        int position = list.getHeaderViewsCount();
        while (!conversationId.equals(((YWConversation) list.getAdapter().getItem(position)).getConversationId())) {
            position++;
        }
        list.performItemClick(list.getChildAt(position), position, 0);
        Intent intent = SignedIn.started(PluginSecondPageActivity.class);
        return Robolectric.buildActivity(PluginSecondPageActivity.class, intent).setup().get();
    }

    /** the contents that the page lists, once it lists any */
    private static Set<String> shown(PluginSecondPageActivity page) throws Exception {
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.plugin_msglist)).getRefreshableView();
        SignedIn.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        Set<String> shown = new HashSet<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.content)).getText().toString());
        }
        return shown;
    }

    /** a plugin (4) or operation (5) message to plugin 5, through the IM server */
    private static void deliver(int type, String itemId, String body) {
        NotifyPlugin notice = new NotifyPlugin();
        notice.setPluginid(5);
        notice.setItemid(itemId);
        notice.setTitle("Offers");
        notice.setMsgbody(body);
        notice.setNotifyTime((int) (System.currentTimeMillis() / 1000));
        ImNtfImmessage message = new ImNtfImmessage();
        message.setSendId("offers");
        message.setMsgType((byte) type);
        message.setMessage(PackerCodec.pack(notice));
        ImServer.getInstance().deliver(WangXinApi.getInstance().getAccount().getLid(), PackerCodec.pack(message));
    }
}
