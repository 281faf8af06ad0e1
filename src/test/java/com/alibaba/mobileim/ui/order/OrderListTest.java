/*
 * Signs in, records two orders for the user through OrderApis.sell, then builds the order list
 * screen and waits for its adapter to hold both rows. The later-sold order (7002, 58.00) is the
 * first row and 7001 the second. Clicking the second row starts the detail screen, which is built
 * from that started intent and shows order id 7001. A detail screen opened by id for 7999, which
 * no order uses, ends with its progress hidden, its empty view shown and its list hidden.
 */
package com.alibaba.mobileim.ui.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.ui.common.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mtopsdk.gateway.OrderApis;
import mtopsdk.xstate.XState;

/**
 * Orders that sellers made for the user show in the bought list and in their detail; an unknown
 * order id shows the detail's empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    @Test
    public void soldOrdersShowInTheListAndTheirDetail() throws Exception {
        SignedIn.app("orderbuyer", "secret");
        // Two orders from the same seller, 7001 and 7002, differing in title and price so the rows
        // can be told apart by price.
        OrderApis.sell(XState.getUserId(), order("7001", "明前龙井", "36.00"));
        OrderApis.sell(XState.getUserId(), order("7002", "青花瓷杯", "58.00"));

        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.order_list)).getRefreshableView();
        // The list view carries header views, so its adapter is a HeaderViewListAdapter; the
        // wrapped adapter gives data positions starting at 0 without the headers.
        final ListAdapter orders = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        // Orders load asynchronously; waitFor polls until both have arrived before any row is
        // read.
        SignedIn.waitFor(() -> orders.getCount() == 2);
        assertEquals("￥58.00", text(orders.getView(0, null, rows), R.id.order_price));
        assertEquals("￥36.00", text(orders.getView(1, null, rows), R.id.order_price));

        // performItemClick positions include the headers, so header count plus 1 is the second
        // data row, which the price checks above show is order 7001.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
        // Building the detail from the intent the list started gives it exactly the extras the
        // click put there.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView lines = (ListView) detail.findViewById(R.id.listview);
        assertEquals("7001", text(lines.getAdapter().getView(0, null, lines), R.id.order_id_content));

        // An order id that no order was sold under; the action set next makes the detail screen
        // load by this id.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", "7999");
        BaseActivity.setMyAction(unknown, OrderDetailActivity.ORDER_ID_ACTION);
        final OrderDetailActivity missing = Robolectric.buildActivity(OrderDetailActivity.class, unknown).setup().get();
        // The progress view hiding marks the end of the lookup; only after that are the empty view
        // and list in their final visibility.
        SignedIn.waitFor(() -> missing.findViewById(R.id.get_order_progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, missing.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, missing.findViewById(R.id.listview).getVisibility());
    }

    /**
     * Builds one order as JSON with a single bought item whose price equals payPrice and whose
     * itemId is "9" followed by the order id, e.g. "97001" for order 7001.
     */
    private static JSONObject order(String id, String title, String price) throws Exception {
        return new JSONObject().put("orderId", id).put("sellerNick", "茶园小铺").put("sellerId", "2001")
                .put("orderStatus", "交易成功").put("createTime", "2024-05-01 10:00").put("payPrice", price)
                .put("boughtItem", new JSONArray().put(new JSONObject().put("itemId", "9" + id).put("title", title)
                        .put("price", price).put("quantity", 1)));
    }

    /**
     * The view found under id must be a TextView; a missing view gives a NullPointerException and
     * another view type a ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
