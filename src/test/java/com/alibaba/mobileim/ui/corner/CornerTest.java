/*
 * Checks the corner's publish screen and post list. A text post published from the publish screen
 * shows in the list and in its detail screen, two posts list newest first, back on a written post
 * keeps the screen open, and whitespace-only content is refused with a toast. Every test publishes
 * as the same user, so the list can hold posts from other tests. Rows are therefore found by their
 * text through postRow, never by a fixed position.
 */
package com.alibaba.mobileim.ui.corner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The corner: a post published on its screen shows in the list and in its detail; an empty post
 * is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CornerTest {

    @Test
    public void publishedPostShowsInTheListAndItsDetail() throws Exception {
        SignedIn.app("corneruser", "pw");
        // The publish screens here are given an item picture url, while the back and empty-post
        // tests build the screen without one.
        PublishDeseActivity publish = Robolectric.buildActivity(PublishDeseActivity.class,
                new Intent().putExtra(PublishDeseActivity.EXTRA_ITEM_URL, "http://img/item.jpg")).setup().get();
        publish.findViewById(R.id.mode_text).performClick();
        ((TextView) publish.findViewById(R.id.content)).setText("a corner post");
        publish.findViewById(R.id.title_button).performClick();
        // Publishing completes asynchronously, and the screen finishing is the signal to wait for.
        SignedIn.waitFor(() -> publish.isFinishing());
        assertTrue(publish.isFinishing());

        DeseListActivity list = Robolectric.buildActivity(DeseListActivity.class).setup().get();
        ListView listView = ((PullToRefreshListView) list.findViewById(R.id.dese_list)).getRefreshableView();
        // posts of other tests may be listed too
        SignedIn.waitFor(() -> postRow(listView) >= 0);
        int position = postRow(listView);
        View row = listView.getChildAt(position);
        assertEquals("a corner post", ((TextView) row.findViewById(R.id.content)).getText().toString());

        // The child index from postRow is passed as the list position. This holds while the list
        // is scrolled to the top, where child index and position match. The click starts the
        // detail screen, whose intent is read from the list's shadow.
        listView.performItemClick(row, position, 0);
        Intent detail = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        DeseDetailActivity detailScreen = Robolectric.buildActivity(DeseDetailActivity.class, detail).setup().get();
        TextView content = (TextView) detailScreen.findViewById(R.id.content);
        SignedIn.waitFor(() -> "a corner post".equals(content.getText().toString()));
        assertEquals("a corner post", content.getText().toString());
    }

    /**
     * Measures the list and lays it out 480 by 4000 so it creates child views for its rows;
     * without a layout, getChildAt finds nothing. It then scans the children after the header
     * views and returns the index of the first row whose content reads the fixed post text, or -1
     * if there is none.
     */
    private static int postRow(ListView listView) {
        listView.measure(0, 0);
        listView.layout(0, 0, 480, 4000);
        for (int i = listView.getHeaderViewsCount(); i < listView.getChildCount(); i++) {
            TextView content = (TextView) listView.getChildAt(i).findViewById(R.id.content);
            if (content != null && "a corner post".equals(content.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void newerPostIsListedAboveTheOlderOne() throws Exception {
        SignedIn.app("corneruser", "pw");
        // The two posts are published one after the other, so the second is the newer one.
        publish("an older post");
        publish("a newer post");
        DeseListActivity list = Robolectric.buildActivity(DeseListActivity.class).setup().get();
        ListView listView = ((PullToRefreshListView) list.findViewById(R.id.dese_list)).getRefreshableView();
        SignedIn.waitFor(() -> postRow(listView, "a newer post") >= 0 && postRow(listView, "an older post") >= 0);
        // A smaller child index means the row sits higher in the list.
        assertTrue(postRow(listView, "a newer post") < postRow(listView, "an older post"));
    }

    private static void publish(String text) throws Exception {
        PublishDeseActivity publish = Robolectric.buildActivity(PublishDeseActivity.class,
                new Intent().putExtra(PublishDeseActivity.EXTRA_ITEM_URL, "http://img/item.jpg")).setup().get();
        publish.findViewById(R.id.mode_text).performClick();
        ((TextView) publish.findViewById(R.id.content)).setText(text);
        publish.findViewById(R.id.title_button).performClick();
        SignedIn.waitFor(() -> publish.isFinishing());
    }

    /**
     * Same layout-and-scan search as the postRow above, but it matches any given text.
     */
    private static int postRow(ListView listView, String text) {
        listView.measure(0, 0);
        listView.layout(0, 0, 480, 4000);
        for (int i = listView.getHeaderViewsCount(); i < listView.getChildCount(); i++) {
            TextView content = (TextView) listView.getChildAt(i).findViewById(R.id.content);
            if (content != null && text.equals(content.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void backOnAWrittenPostKeepsItUntilConfirmed() throws Exception {
        SignedIn.app("corneruser", "pw");
        PublishDeseActivity publish = Robolectric.buildActivity(PublishDeseActivity.class).setup().get();
        publish.findViewById(R.id.mode_text).performClick();
        ((TextView) publish.findViewById(R.id.content)).setText("half a post");
        // A back press is sent as a down event followed by an up event. With text written, the
        // screen must stay open.
        publish.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        publish.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(!publish.isFinishing());
    }

    @Test
    public void emptyPostIsRefused() throws Exception {
        SignedIn.app("corneruser", "pw");
        PublishDeseActivity publish = Robolectric.buildActivity(PublishDeseActivity.class).setup().get();
        publish.findViewById(R.id.mode_text).performClick();
        ((TextView) publish.findViewById(R.id.content)).setText("   ");
        publish.findViewById(R.id.title_button).performClick();
        // The refusal shows as a toast and leaves the screen open.
        assertEquals(publish.getString(R.string.dese_content_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(!publish.isFinishing());
    }
}
