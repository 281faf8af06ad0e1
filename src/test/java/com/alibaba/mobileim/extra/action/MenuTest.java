/*
 * Exercises the Menu action against a plain Activity whose shadow records the activities it
 * starts. present_template is given the container, conversation id, user id and a JSON body. The
 * test then takes the next started intent, checks that it targets DrawerActivity, builds that
 * activity from it and reads what its web view loaded. dismiss is checked only for a failure
 * result on a container other than "dialog".
 */
package com.alibaba.mobileim.extra.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.mobileim.ui.web.DrawerActivity;
import com.alibaba.mobileim.xblink.webview.XBHybridWebView;
import com.alibaba.sdk.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * A service account's menu in a dialog: the Menu action opens the drawer, which shows the
 * menu's html page in its web view under the menu's title.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void dialogMenuOpensTheDrawerWithItsPage() {
        // A bare Activity is enough as the caller, because only the intents it starts are
        // inspected.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> args = new HashMap<String, String>();
        args.put("container", "dialog");
        args.put("conversationId", "cnhhupanshop");
        args.put("longuserid", "cnhhupanalice");
        // The body carries both a header title and the template's data text; only the text is
        // checked, as the data the web view loads.
        args.put("body", "{\"header\":{\"title\":\"Shop menu\"},\"template\":{\"id\":20002,\"data\":{\"text\":\"<b>hi</b>\"}}}");
        assertTrue(new Menu(null).present_template(chat, args).isSuccess());

        Intent drawer = shadowOf(chat).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), drawer.getComponent().getClassName());
        // The drawer is built from the captured intent, so the page can reach its web view only
        // through the extras that Menu put on that intent.
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, drawer).setup().get();
        XBHybridWebView webView = (XBHybridWebView) activity.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The HTML is handed over as data rather than as a URL, and it arrives with its tags
        // intact.
        assertEquals("<b>hi</b>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aMenuWithoutAHeaderOpensTheDrawerWithItsPage() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> args = new HashMap<String, String>();
        args.put("container", "dialog");
        args.put("conversationId", "cnhhupanshop");
        args.put("longuserid", "cnhhupanalice");
        // Same body without the header: a missing title must not stop the drawer from opening or
        // the page from loading.
        args.put("body", "{\"template\":{\"id\":20002,\"data\":{\"text\":\"<b>hi</b>\"}}}");
        assertTrue(new Menu(null).present_template(chat, args).isSuccess());

        Intent drawer = shadowOf(chat).getNextStartedActivity();
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, drawer).setup().get();
        XBHybridWebView webView = (XBHybridWebView) activity.findViewById(R.id.webview);
        assertEquals("<b>hi</b>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void dismissingAnUnknownContainerWithoutOptionalFails() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> args = new HashMap<String, String>();
        args.put("container", "sidebar");
        args.put("conversationId", "cnhhupanshop");
        args.put("longuserid", "cnhhupanalice");
        // With container "sidebar" and only these three keys, dismiss reports failure instead of
        // throwing.
        assertFalse(new Menu(null).dismiss(chat, args).isSuccess());
    }
}
