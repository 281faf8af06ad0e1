/*
 * Drives the corner screens against the gateway: picking a bought item and posting about it,
 * adding a quick feel, adding a comment, and tapping feel or comment on a post that did not load.
 * Gateway state is seeded and read back through the call helper. The UI steps are chained by
 * taking the intent each screen started from its shadow and building the next activity from it.
 * Waits poll for asynchronous results, because loads and publishes finish after the click that
 * starts them.
 */
package com.alibaba.mobileim.ui.corner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.fundamental.widget.PopupWindowTips;
import com.alibaba.mobileim.gingko.model.corner.IDsComment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mtopsdk.gateway.MtopGateway;
import mtopsdk.gateway.OrderApis;
import mtopsdk.xstate.XState;

/**
 * The corner's item picker lists what the user bought, and a post about one publishes; a quick
 * feel on a post counts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class CornerItemAndFeelTest {

    @Test
    public void pickedBoughtItemIsPostedAbout() throws Exception {
        SignedIn.app("corner29", "pw");
        // Seeds one successful order with a single bought item, so the picker has this item to
        // show. Its item id, 290001, is the one the published post must carry.
        OrderApis.sell(XState.getUserId(), new JSONObject().put("orderId", "2900001").put("sellerNick", "茶园小铺").put("sellerId", "2001")
                .put("orderStatus", "交易成功").put("createTime", "2026-12-01 10:00:00").put("payPrice", "12.00")
                .put("boughtItem", new JSONArray().put(new JSONObject().put("itemId", "290001").put("title", "Tea cup 29")
                        .put("price", "12.00").put("quantity", 1).put("pic", "http://img/cup29.jpg"))));
        DeseListActivity list = Robolectric.buildActivity(DeseListActivity.class).setup().get();
        // The list's title button starts the item picker, and the picker is built from that
        // started intent on the next line.
        list.findViewById(R.id.title_button).performClick();
        PickItemActivity pick = Robolectric.buildActivity(PickItemActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) pick.findViewById(R.id.gridView);
        // The grid fills asynchronously, and clicking before it has a cell would fail.
        SignedIn.waitFor(() -> grid.getAdapter().getCount() > 0);
        // Clicking the first cell picks the seeded item and starts the publish screen for it.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        PublishDeseActivity publish = Robolectric.buildActivity(PublishDeseActivity.class, shadowOf(pick).getNextStartedActivity()).setup().get();
        publish.findViewById(R.id.mode_text).performClick();
        ((TextView) publish.findViewById(R.id.content)).setText("my new cup");
        publish.findViewById(R.id.title_button).performClick();
        // The publish screen finishing is taken as the sign that the post was accepted.
        SignedIn.waitFor(() -> publish.isFinishing());
        // With a page size of 1, only the first listed post comes back; the assertions expect it
        // to be the post just made.
        JSONObject post = call("mtop.im.ds.list", new JSONObject().put("pageSize", 1)).getJSONArray("result").getJSONObject(0);
        assertEquals("290001", post.getString("itemId"));
        assertEquals("my new cup", post.getString("content"));
    }

    @Test
    public void quickFeelCountsOnThePost() throws Exception {
        SignedIn.app("corner29", "pw");
        // The post is created directly through the gateway so the test starts from a known post
        // id.
        long dsId = call("mtop.im.ds.publish", new JSONObject().put("type", "text").put("content", "look at my kite"))
                .getJSONObject("result").getLong("dsId");
        DeseDetailActivity detail = Robolectric.buildActivity(DeseDetailActivity.class,
                new Intent().putExtra(DeseDetailActivity.EXTRA_DS_ID, dsId)).setup().get();
        TextView content = (TextView) detail.findViewById(R.id.content);
        // The test waits for the content to load, because a feel on a post that has not loaded
        // does nothing (see the later test).
        SignedIn.waitFor(() -> "look at my kite".equals(content.getText().toString()));
        // The click is repeated on each poll until the latest popup window is the tips popup, so a
        // click made before the screen is ready is simply retried.
        SignedIn.waitFor(() -> {
            detail.findViewById(R.id.quick_feel_layout).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof PopupWindowTips;
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The first feel option is the view tagged 0 somewhere in the popup's view tree.
        View first = tagged(popup.getContentView());
        assertNotNull(first);
        first.performClick();
        // Polls the server's count until the single feel is recorded. After that, the screen's own
        // counter must also show 1.
        SignedIn.waitFor(() -> call("mtop.im.ds.detail", new JSONObject().put("dsId", dsId)).getJSONObject("result").getInt("feelCount") == 1);
        assertEquals(1, call("mtop.im.ds.detail", new JSONObject().put("dsId", dsId)).getJSONObject("result").getInt("feelCount"));
        TextView count = (TextView) detail.findViewById(R.id.quick_feed_count);
        SignedIn.waitFor(() -> "1".equals(count.getText().toString()));
    }

    @Test
    public void publishedCommentShowsUnderThePostAndCounts() throws Exception {
        SignedIn.app("corner29", "pw");
        long dsId = call("mtop.im.ds.publish", new JSONObject().put("type", "text").put("content", "my new bike"))
                .getJSONObject("result").getLong("dsId");
        // One comment is added on the server before the screen opens. The wait below then expects
        // two entries in the comment list.
        call("mtop.im.ds.comment.publish", new JSONObject().put("dsId", dsId).put("type", 2).put("content", "nice colour"));
        DeseDetailActivity detail = Robolectric.buildActivity(DeseDetailActivity.class,
                new Intent().putExtra(DeseDetailActivity.EXTRA_DS_ID, dsId)).setup().get();
        ListView comments = (ListView) detail.findViewById(R.id.dese_list);
        SignedIn.waitFor(() -> comments.getAdapter().getCount() == 2);
        ((TextView) detail.findViewById(R.id.publish_comment)).setText("where from?");
        detail.findViewById(R.id.publish_text_view).performClick();
        TextView count = (TextView) detail.findViewById(R.id.feed_count);
        SignedIn.waitFor(() -> "2".equals(count.getText().toString()));
        // The typed comment is expected at adapter position 2, after the two entries present at
        // load, and the counter above must read 2.
        assertEquals("where from?", ((IDsComment) comments.getAdapter().getItem(2)).getContent());
    }

    @Test
    public void quickFeelOnAPostThatDidNotLoadDoesNothing() throws Exception {
        SignedIn.app("corner29", "pw");
        // An id that no published post is expected to have, so the detail screen never loads a
        // post.
        DeseDetailActivity detail = Robolectric.buildActivity(DeseDetailActivity.class,
                new Intent().putExtra(DeseDetailActivity.EXTRA_DS_ID, 29999999L)).setup().get();
        detail.findViewById(R.id.quick_feel_layout).performClick();
        // The click on an unloaded post must neither throw nor close the screen.
        assertTrue(!detail.isFinishing());
    }

    @Test
    public void commentOnAPostThatDidNotLoadDoesNothing() throws Exception {
        SignedIn.app("corner29", "pw");
        DeseDetailActivity detail = Robolectric.buildActivity(DeseDetailActivity.class,
                new Intent().putExtra(DeseDetailActivity.EXTRA_DS_ID, 29999999L)).setup().get();
        ((TextView) detail.findViewById(R.id.publish_comment)).setText("hello?");
        detail.findViewById(R.id.publish_text_view).performClick();
        assertTrue(!detail.isFinishing());
    }

    /** The popup's first item: the view tagged 0. */
    private static View tagged(View view) {
        if (Integer.valueOf(0).equals(view.getTag())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tagged(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Calls the named API at version 1.0 as the current user, decodes the byte reply as UTF-8 and
     * returns only its data object. A reply without a data object makes getJSONObject throw.
     */
    private static JSONObject call(String api, JSONObject data) throws Exception {
        return new JSONObject(new String(MtopGateway.getInstance().call(api, "1.0", data.toString(), XState.getUserId()), "UTF-8"))
                .getJSONObject("data");
    }
}
