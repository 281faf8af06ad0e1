/*
 * Registers a one-entry menu for the shop account through the gateway's menu API, signs a buyer in
 * and opens the chat with the shop. It polls until the menu container becomes visible, then taps
 * the entry and polls for the started page. The action's url parameter is encoded with Uri.encode,
 * and the started intent's URL extra must hold it decoded.
 */
package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.mobileim.ui.selfhelpmenu.SelfHelpMenuItem;

import java.util.Arrays;

import mtopsdk.gateway.SelfHelpMenuApis;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A chat with an account that has a self-help menu shows the menu, fetched from the gateway, above
 * the input bar; an entry's action runs.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfHelpMenuTest {

    @Test
    public void theAccountsMenuShowsInItsChatAndAnEntryOpensItsPage() throws Exception {
        SelfHelpMenuApis.setMenu("menushop", new JSONArray().put(new JSONObject().put("id", "1").put("title", "Help")
                .put("action", "wangwang://h5/open?url=" + Uri.encode("http://shop.example/help"))));
        ChatTest.signIn("menubuyer");
        Activity chat = ChatTest.openChat("menushop");
        View menu = chat.findViewById(R.id.service_window_menu_container);
        // Up to 300 rounds of 50 ms, about 15 s. Sleeping lets the menu fetch run off the main
        // thread, and idling applies what it posted.
        for (int i = 0; i < 300 && menu.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ChatTest.idle();
        }
        assertEquals(Arrays.asList("Help"), ChatTest.texts(menu));

        ChatTest.find(menu, SelfHelpMenuItem.class).getTextView().performClick();
        Intent page = null;
        for (int i = 0; i < 300 && page == null; i++) {
            Thread.sleep(50);
            ChatTest.idle();
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("http://shop.example/help", page.getStringExtra("URL"));
    }
}
