package com.alibaba.mobileim.ui.pub;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.model.contact.PubContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The public account list, opened to search for a nick, shows the account that the gateway knows
 * by that nick.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicPlatformListTest {

    @Test
    public void searchFindsThePublicAccount() throws Exception {
        SignedIn.app("pubreader", "pw");
        PublicPlatformListActivity list = Robolectric.buildActivity(PublicPlatformListActivity.class,
                new Intent().putExtra("searchWord", "dailynews")).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.public_platform_listview)).getRefreshableView();
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800); // the search header shows, and its pending search starts
        ListAdapter accounts = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        SignedIn.waitFor(() -> accounts.getCount() > 0);
        assertEquals("dailynews", ((PubContact) accounts.getItem(0)).getShowName());
    }
}
