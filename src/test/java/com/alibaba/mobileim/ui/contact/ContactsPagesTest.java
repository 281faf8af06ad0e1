/*
 * Robolectric tests for three contact screens. Each test signs in with SignedIn.app and then hands
 * a condition to SignedIn.waitFor. The recommend test seeds a chain on the IM server before
 * sign-in, the user's friend and that friend's own contact, and expects only the second on screen.
 * The shops test clicks the list header whose id is the search layout and reads the next started
 * activity. The profile test opens a shop by its numeric id and waits for its name.
 */
package com.alibaba.mobileim.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshDummyHeadListView;
import com.alibaba.mobileim.imserver.ImServer;
import com.alibaba.mobileim.ui.search.WxFTSSearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The recommend screen lists a friend's friend that the IM server names at sign-in, without its empty
 * text; a shop found by its id shows its profile; the shops list's search box opens the search.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsPagesTest {

    @Test
    public void recommendScreenListsAFriendsFriend() throws Exception {
        // Seeding comes before sign-in so the contacts exist when the app loads them. The first
        // call gives the friend a contact, and the second makes that friend the user's own.
        ImServer.getInstance().addContact("cnhhupan27rfriend", "cnhhupan27rfof", "27rfof", 0, "");
        ImServer.getInstance().addContact("cnhhupan27ruser", "cnhhupan27rfriend", "27rfriend", 0, "");
        SignedIn.app("27ruser", "pw");
        Activity recommend = Robolectric.buildActivity(FriendsRecommendActivity.class).setup().get();
        final ListView list = (ListView) recommend.findViewById(R.id.listview);
        // Waits until the list has rows and the friend's friend is visible. Then the direct friend
        // and the empty-list string must both be absent.
        SignedIn.waitFor(() -> list.getAdapter().getCount() > 0 && texts(recommend.getWindow().getDecorView()).contains("27rfof"));
        assertTrue(!texts(recommend.getWindow().getDecorView()).contains("27rfriend"));
        assertTrue(!texts(recommend.getWindow().getDecorView()).contains(recommend.getString(R.string.recommand_list_empty)));
    }

    @Test
    public void shopsSearchBoxOpensTheSearch() throws Exception {
        SignedIn.app("36shops", "pw");
        Activity shops = Robolectric.buildActivity(ShopsContactActivity.class).setup().get();
        ListView list = ((PullToRefreshDummyHeadListView) shops.findViewById(R.id.listview)).getRefreshableView();
        // For header positions the list's adapter returns the header view itself, so each header
        // is checked by id and the search layout is clicked. If no click starts anything,
        // getNextStartedActivity gives null and the assertion below throws.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View header = list.getAdapter().getView(i, null, list);
            if (header.getId() == R.id.search_layout) {
                header.performClick();
            }
        }
        assertEquals(WxFTSSearchActivity.class.getName(), shadowOf(shops).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shopFoundByItsIdShowsItsProfile() throws Exception {
        SignedIn.app("27shopper", "pw");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopProfileActivity.class)
                .putExtra(ShopProfileActivity.EXTRA_SHOP_ID, 3002L);
        final Activity shop = Robolectric.buildActivity(ShopProfileActivity.class, intent).setup().get();
        final TextView name = (TextView) shop.findViewById(R.id.shop_name);
        // The name is filled in asynchronously, and only once it has text is it compared with the
        // expected shop name.
        SignedIn.waitFor(() -> name.getText().length() > 0);
        assertEquals("书香阁旧书店", name.getText().toString());
    }

    /**
     * Walks the view tree depth first, parent before children. A TextView counts only if isShown,
     * which needs it and every ancestor visible and attached. For example, a visible title and a
     * GONE empty-text view under one layout give just the title, which is how the recommend test
     * can tell whether the empty text is showing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
