/*
 * Checks that shops followed through the account's contact manager appear, in order, in the
 * followed-shops screen under the names the gateway returns. The test signs in, follows two shop
 * ids, builds the activity, takes the shop adapter out of the list's header wrapper, waits for
 * both rows, then builds each row view to read its name label.
 */
package com.alibaba.mobileim.ui.contact;

import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshDummyHeadListView;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Two shops that the user follows show in the followed-shop list with the names that the gateway
 * knows of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopsContactTest {

    @Test
    public void followedShopsShowTheirNames() throws Exception {
        IWangXinAccount account = SignedIn.app("shopfan", "secret");
        // Both follows are made before the activity is built, so its first load can already find
        // the two shops.
        account.getContactManager().operateShopAttention(2001, false, null);
        account.getContactManager().operateShopAttention(2002, false, null);

        ShopsContactActivity shops = Robolectric.buildActivity(ShopsContactActivity.class).setup().get();
        final ListView list = ((PullToRefreshDummyHeadListView) shops.findViewById(R.id.listview)).getRefreshableView();
        // The list wraps its adapter to add header views, and the wrapped adapter counts and
        // numbers only the real rows, so position 0 is the first shop and not a header.
        final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Rows arrive asynchronously, so the test polls until exactly two are present instead of
        // checking right after setup.
        SignedIn.waitFor(() -> rows.getCount() == 2);
        assertEquals("书香阁旧书店", name(rows, 0, list));
        assertEquals("茶园小铺的茶叶店", name(rows, 1, list));
    }

    /**
     * Builds a fresh row for the position, with no recycled view and the list as parent, and
     * returns the text of its name view.
     */
    private static String name(ListAdapter rows, int position, ListView list) {
        return ((TextView) rows.getView(position, null, list).findViewById(R.id.select_name)).getText().toString();
    }
}
