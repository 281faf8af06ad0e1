/*
 * Starts the local HTTP API server once, then covers two logistics flows. The first ships three
 * parcels, checks the list's grouping into an on-the-way section and a signed section, opens a
 * row's trace, and deletes a parcel by long press, which records its mail number among the locally
 * deleted ids in preferences. The second opens the plugin logistics detail the way an order card
 * does and checks that it shows the parcel's trace, mail number and chat-with-seller button. Rows
 * of RecyclerViews are read only after an explicit measure and layout, which the layout helper
 * provides.
 */
package com.alibaba.mobileim.ui.plugin.logistics_cainiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.ui.plugin.PluginEventHelper;
import com.alibaba.mobileim.ui.plugin.PluginLogisticsDetailActivity;
import com.alibaba.mobileim.utility.IMPrefsTools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import mtopsdk.gateway.LogisticsApis;
import mtopsdk.xstate.XState;

/**
 * Parcels that the courier's side shipped show in the logistics list with their state and time;
 * a row opens its trace and a long press deletes it; an order's logistics shows its parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class LogisticsListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, before any test signs in.
        HttpApiServer.start();
    }

    @Test
    public void shippedParcelsShowOpenTheirTraceAndAreDeleted() throws Exception {
        SignedIn.app("28parcels", "secret");
        String user = XState.getUserId();
        // Parcels 2801 (TRANSPORT), 2802 (SIGN) and 2803 (no status); each has two nodes, the
        // later one being the given text followed by the mail number.
        LogisticsApis.ship(user, parcel("2801", "YT2801", "派送中", "TRANSPORT"));
        LogisticsApis.ship(user, parcel("2802", "YT2802", "已签收", "SIGN"));
        LogisticsApis.ship(user, parcel("2803", "YT2803", "已揽件", null));

        LogisticsListActivity list = Robolectric.buildActivity(LogisticsListActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.logistics_listview);
        // two on the way under their header, then the signed one under its own
        SignedIn.waitFor(() -> rows.getAdapter().getItemCount() == 5);
        // RecyclerView children exist only after a measure and layout pass; without it getChildAt
        // returns null.
        layout(rows);
        // The five rows are: header, parcels 2803 and 2801, the signed header, then parcel 2802.
        assertEquals("在途包裹", text(rows.getChildAt(0), R.id.index));
        assertEquals("运输中", text(rows.getChildAt(1), R.id.status));
        // Parcel 2803 has no status yet sits with the parcels on the way; its content is the
        // company, a colon, and its latest node.
        assertEquals("中通快递：已揽件 YT2803", text(rows.getChildAt(1), R.id.content));
        // Only a non-empty time is required, not a particular format.
        assertTrue(text(rows.getChildAt(1), R.id.time).length() > 0);
        assertEquals("已签收包裹", text(rows.getChildAt(3), R.id.index));
        assertEquals("已签收", text(rows.getChildAt(4), R.id.status));

        rows.getChildAt(1).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        // The trace is opened with the parcel's trade id as orderCode.
        assertEquals("2803", opened.getStringExtra("orderCode"));
        LogisticsDetailActivity detail = Robolectric.buildActivity(LogisticsDetailActivity.class, opened).setup().get();
        final RecyclerView trace = (RecyclerView) detail.findViewById(R.id.logistics_listview);
        // The trace lists both nodes, latest first, as the two checks below show.
        SignedIn.waitFor(() -> trace.getAdapter().getItemCount() == 2);
        layout(trace);
        assertEquals("已揽件 YT2803", text(trace.getChildAt(0), R.id.logistics_msg));
        assertEquals("卖家已发货", text(trace.getChildAt(1), R.id.logistics_msg));

        // Laid out again so its children match the adapter before one of them is long-pressed.
        layout(rows);
        // Row 2 is parcel 2801, mail number YT2801.
        rows.getChildAt(2).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmed delete the count drops from 5 to 4: the on-the-way header stays
        // because 2803 is still listed.
        ShadowLooper.idleMainLooper();
        assertEquals(4, rows.getAdapter().getItemCount());
        // Deleted mail numbers are kept as a string set under local_deleted_id in the preferences
        // named "logistics" plus the account's lid.
        assertTrue(IMPrefsTools.getPreferences(IMChannel.getApplication(), "logistics" + WangXinApi.getInstance().getAccount().getLid())
                .getStringSet("local_deleted_id", null).contains("YT2801"));
    }

    @Test
    public void anOrdersLogisticsButtonShowsItsParcel() throws Exception {
        IWangXinAccount account = SignedIn.app("28orders", "secret");
        // Parcel 2804 has a seller nick in addition to the fields parcel gives.
        LogisticsApis.ship(XState.getUserId(), parcel("2804", "YT2804", "派送中", null).put("sellerNick", "茶园小铺"));
        // The order's biz id matches the parcel's trade id; generateDetailUrlForOrderOper turns it
        // into the content the detail screen opens with.
        Order order = new Order();
        order.setBizOrderId("2804");
        order.setSellerId("2001");
        // as a chat's order card opens it
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PluginLogisticsDetailActivity.class)
                .putExtra("KEY_PLUGIN_CONTENT", PluginEventHelper.generateDetailUrlForOrderOper(order, app, account))
                .putExtra("KEY_PLUGIN_ID", 1L).putExtra("KEY_MSG_ID", "2804");
        PluginLogisticsDetailActivity detail = Robolectric.buildActivity(PluginLogisticsDetailActivity.class, intent).setup().get();
        final ListView trace = (ListView) detail.findViewById(R.id.logistics_listview);
        // Two rows, one for each node of parcel 2804.
        SignedIn.waitFor(() -> trace.getAdapter().getCount() == 2);
        assertEquals("YT2804", text(detail.getWindow().getDecorView(), R.id.logistics_number));
        // The chat-with-seller button shows for this order.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.chat_with_seller).getVisibility());
    }

    /**
     * The status key is put only when status is non-null, so a null leaves the key absent instead
     * of storing a JSON null.
     */
    private static JSONObject parcel(String tradeId, String mailNo, String last, String status) throws Exception {
        JSONObject parcel = new JSONObject().put("tradeId", tradeId).put("mailNo", mailNo).put("logisticsCompany", "中通快递")
                .put("goodsList", new JSONArray().put(new JSONObject().put("auctionTitle", "茶叶").put("auctionPictUrl", "")))
                .put("logisticsNodeList", new JSONArray()
                        .put(new JSONObject().put("nodeDesc", "卖家已发货").put("nodeTime", "2026-12-01 09:00:00"))
                        .put(new JSONObject().put("nodeDesc", last + " " + mailNo).put("nodeTime", "2026-12-02 10:00:00")));
        return status == null ? parcel : parcel.put("status", status);
    }

    /**
     * Exact specs of 480 by 4000 pixels make room for all five list rows to be laid out at once.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /**
     * Throws if the view under id is missing or not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
