/*
 * Drives one scenario through three screens under Robolectric: an item listed for a shop is picked
 * on the selection screen, shared with text from the share screen, and then counted on the
 * personal centre screen. Each step uses what the one before left behind, so the steps must run in
 * this order. The selection screen passes the chosen item on in the intent it starts. The share
 * step's result is what the personal centre later counts.
 */
package com.alibaba.mobileim.ui.shoppingCircle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.fundamental.widget.HeaderGridView;

import mtopsdk.gateway.SocialApis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The shopping circle: an item of the shop, selected and shared to a topic, counts among the
 * user's shares in the personal centre.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCircleTest {

    @Test
    public void sharedItemCountsInMyShares() throws Exception {
        // Lists one item for shop 4321, the same UID the selection screen is opened with below, so
        // its grid has this item to show.
        SocialApis.listShopItem(4321, "9001", "red scarf", "http://img/scarf.jpg", "99.00");
        SignedIn.app("circleuser", "pw");
        SelectShoppingItemActivity select = Robolectric.buildActivity(SelectShoppingItemActivity.class, new Intent()
                .putExtra(SelectShoppingItemActivity.UID, 4321L).putExtra(SelectShoppingItemActivity.TopicId, "77")).setup().get();
        HeaderGridView grid = (HeaderGridView) select.findViewById(R.id.shopping_items_gridView);
        // Gives the grid a size, as a device would, so that it has laid out rows before an item is
        // clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        // Header views fill whole rows of columns, so the first item follows all of them: with one
        // header and three columns it sits at position 3.
        int first = grid.getHeaderViewCount() * grid.getNumColumns();
        // Waits until the adapter holds more than the header cells, that is, until the listed item
        // has loaded.
        SignedIn.waitFor(() -> grid.getAdapter().getCount() > first);
        grid.performItemClick(null, first, 0);

        // The click makes the selection screen start the share screen for a result, and that
        // intent carries the chosen item.
        Intent share = shadowOf(select).getNextStartedActivityForResult().intent;
        ShareShoppingItemActivity shareScreen = Robolectric.buildActivity(ShareShoppingItemActivity.class, share).setup().get();
        ((TextView) shareScreen.findViewById(R.id.share_edit_text)).setText("a warm and lovely scarf");
        // The title button sends the share, and the screen finishes once it is done.
        shareScreen.findViewById(R.id.title_button).performClick();
        SignedIn.waitFor(shareScreen::isFinishing);

        PersonalCenterActivity me = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        TextView myShares = (TextView) me.findViewById(R.id.myshare_number);
        // The count loads after the screen is set up, so the test waits for it before asserting.
        SignedIn.waitFor(() -> "1".contentEquals(myShares.getText()));
        assertEquals("1", myShares.getText().toString());
    }
}
