/*
 * Seeds a sold order with one item for the signed-in user and opens the item picker the way a chat
 * would. The test then moves to the picker's orders page, picks the item and checks the result it
 * returns. The order is tied to XState's user id, so it is seeded only after sign-in. The orders
 * fragment is found among the activity's fragments, and its adapter is read directly to wait for
 * the single row.
 */
package com.alibaba.mobileim.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.gingko.model.goods.TaobaoItem;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mtopsdk.gateway.OrderApis;
import mtopsdk.xstate.XState;

/**
 * The chat's goods picker: an item of an order that a seller sold to the user is picked and comes
 * back as its item link.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsPickerTest {

    @Test
    public void pickedOrderItemComesBack() throws Exception {
        SignedIn.app("25goodsbuyer", "pw");
        // The order has one bought item, id 25001, with price 12.00 and quantity 1. That id is
        // what the returned link is built on.
        OrderApis.sell(XState.getUserId(), new JSONObject().put("orderId", "2501").put("sellerNick", "25shop")
                .put("sellerId", "2502").put("orderStatus", "交易成功").put("createTime", "2024-05-01 10:00")
                .put("payPrice", "12.00").put("boughtItem", new JSONArray().put(new JSONObject()
                        .put("itemId", "25001").put("title", "茶杯").put("price", "12.00").put("quantity", 1))));

        // as the chat's goods item opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectTaobaoItemActivity.class)
                .putExtra("maxNum", 4).putExtra("needActivityResult", true);
        Activity picker = Robolectric.buildActivity(SelectTaobaoItemActivity.class, intent).setup().get();
        ((ViewPager) picker.findViewById(R.id.pager)).setCurrentItem(2);
        // Idling after the page change lets the pager create the orders fragment before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        SelectOrderItemFragment orders = null;
        // The last SelectOrderItemFragment found is kept. If none is present, orders stays null
        // and the line that reads its view throws.
        for (Object fragment : ((SelectTaobaoItemActivity) picker).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SelectOrderItemFragment) {
                orders = (SelectOrderItemFragment) fragment;
            }
        }
        final ListView list = (ListView) orders.getView().findViewById(R.id.content_listview);
        final ListAdapter items = orders.mAdapter;
        SignedIn.waitFor(() -> items.getCount() == 1);
        assertEquals("茶杯", ((TaobaoItem) items.getItem(0)).getTitle());
        // the order's price with one currency sign
        ViewGroup texts = (ViewGroup) ((ViewGroup) items.getView(0, null, list)).getChildAt(1);
        // The row's second child holds its texts, and that group's second child is the price,
        // which must read the yen sign followed by 12.00.
        assertEquals("￥12.00", ((TextView) texts.getChildAt(1)).getText().toString());
        // Row 0 is clicked with a null view to pick it, and the start button hands the picks back.
        list.performItemClick(null, 0, 0);
        picker.findViewById(R.id.start).performClick();

        // The result must be OK, and its list must hold only the link for item 25001.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList("https://item.taobao.com/item.htm?id=25001"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(SelectTaobaoItemActivity.SELECTED_RESULTS));
    }
}
