package com.alibaba.mobileim.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.imserver.ImServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The recommend screen lists a friend's friend that the IM server names at sign-in; a shop found by
 * its id shows its profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsPagesTest {

    @Test
    public void recommendScreenListsAFriendsFriend() throws Exception {
        ImServer.getInstance().addContact("cnhhupan27rfriend", "cnhhupan27rfof", "27rfof", 0, "");
        ImServer.getInstance().addContact("cnhhupan27ruser", "cnhhupan27rfriend", "27rfriend", 0, "");
        SignedIn.app("27ruser", "pw");
        Activity recommend = Robolectric.buildActivity(FriendsRecommendActivity.class).setup().get();
        final ListView list = (ListView) recommend.findViewById(R.id.listview);
        SignedIn.waitFor(() -> list.getAdapter().getCount() > 0 && texts(recommend.getWindow().getDecorView()).contains("27rfof"));
        assertTrue(!texts(recommend.getWindow().getDecorView()).contains("27rfriend"));
    }

    @Test
    public void shopFoundByItsIdShowsItsProfile() throws Exception {
        SignedIn.app("27shopper", "pw");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopProfileActivity.class)
                .putExtra(ShopProfileActivity.EXTRA_SHOP_ID, 3002L);
        final Activity shop = Robolectric.buildActivity(ShopProfileActivity.class, intent).setup().get();
        final TextView name = (TextView) shop.findViewById(R.id.shop_name);
        SignedIn.waitFor(() -> name.getText().length() > 0);
        assertEquals("书香阁旧书店", name.getText().toString());
    }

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
