/*
 * Makes two accounts friends of one owner from the friends' side, then checks the owner's friend
 * list and name search. The owner account is added to the IM server. Each friend signs in on the
 * channel and acknowledges the add with true, and each success raises the counter. The owner signs
 * in only once both have succeeded, so the list loads after both friendships exist.
 */
package com.alibaba.mobileim.ui.contact;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshDummyHeadListView;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.imserver.ImServer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Two friends that the IM server holds (they accepted the user on another device) show in the
 * friend list after sign-in, and the contact search finds one of them by name.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsContactTest {

    @Test
    public void friendsShowAfterSignInAndOneIsFoundByName() throws Exception {
        ImServer.getInstance().addAccount("cnhhupanfriendowner", null, "friendowner");
        final AtomicInteger accepted = new AtomicInteger();
        for (String friend : new String[] {"alma", "bruno"}) {
            // onError leaves the counter alone, so one failed acknowledgement keeps the wait below
            // from ever seeing 2.
            SocketChannel.getInstance().ackAddContact(SignedIn.channel("cnhhupan" + friend, "pw"), new IWxCallback() {
                public void onSuccess(Object... result) {
                    accepted.incrementAndGet();
                }

                public void onError(int code, String info) {
                }

                public void onProgress(int progress) {
                }
            }, true, "cnhhupanfriendowner", "friendowner", "", 10);
        }
        SignedIn.waitFor(() -> accepted.get() == 2);
        SignedIn.app("friendowner", "secret");

        FriendsContactActivity friends = Robolectric.buildActivity(FriendsContactActivity.class).setup().get();
        ListView list = ((PullToRefreshDummyHeadListView) friends.findViewById(R.id.listview)).getRefreshableView();
        // The list adapter wraps headers around the rows. The wrapped adapter counts only
        // contacts, so 2 means exactly the two friends, expected in the order alma then bruno.
        final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        SignedIn.waitFor(() -> rows.getCount() == 2);
        assertEquals("alma", ((AbstractContact) rows.getItem(0)).getShowName());
        assertEquals("bruno", ((AbstractContact) rows.getItem(1)).getShowName());

        SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_key)).setText("brun");
        // "brun" is a prefix of one name. The search adapter may still be null until the typed
        // text is handled, hence the null check, and exactly one match is expected.
        final ListView found = (ListView) search.findViewById(R.id.search_friends_listview);
        SignedIn.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        assertEquals("bruno", ((AbstractContact) found.getAdapter().getItem(0)).getShowName());
    }
}
