/*
 * Drives the red-packet screens under Robolectric and polls with SignedIn.waitFor until
 * asynchronous gateway, payment and list results arrive. Most tests sign in a distinct account
 * first. Packets are created, paid and grabbed directly through HongbaoManager, MtopGateway,
 * HongbaoApis and HongbaoKitProcesser. The screens are then checked for the amounts they list, or
 * for the toast or payment order a send produces. One test swaps the process-wide
 * HongbaoCustomOperation and puts the previous one back in a finally block.
 */
package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.custom.HongbaoCustomManager;
import com.alibaba.mobileim.lib.custom.HongbaoCustomOperation;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.hongbao.HongbaoKitProcesser;
import com.alibaba.mobileim.lib.presenter.hongbao.HongbaoManager;
import com.alibaba.mobileim.ui.hongbao.MyHongbaoActivity;
import com.alibaba.mobileim.ui.hongbao.SendHongbaoActivity;
import com.alibaba.mobileim.ui.hongbao.carehongbao.CheckCareHongBaoDialogFragment;
import com.alibaba.mobileim.utility.IMClickManager;
import com.alibaba.mobileim.utility.IMUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import mtopsdk.gateway.HongbaoApis;
import mtopsdk.gateway.MtopGateway;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Red packets through the red-packet service stand-in: the chat's reply bar offers one, sending it
 * stops at the payment service's refusal, and the user's red-packet screen lists what was sent and
 * received.
 */
@RunWith(RobolectricTestRunner.class)
public class HongbaoTest {

    /**
     * JUnit builds a new test object for each method, so this helper is fresh per test; only the
     * first test uses it, to set up the partner account 25hbb that the chat is opened with.
     */
    private final ChatTest b = new ChatTest();

    /**
     * Follows the user's path: expand the reply bar, find the grid cell whose texts include the
     * red-packet label, tap it, and on the send screen type 1.00 and press send. The latest toast
     * must then be the payment-failure message.
     */
    @Test
    public void replyBarOffersARedPacketAndSendingStopsAtPayment() throws Exception {
        ChatTest.signIn("25hba");
        b.channelAccount("25hbb");
        // Captured once and declared final, so the wait below can read it; the reply bar is only
        // opened after that wait sees the enabled flag set for this account.
        final Account account = WangXinApi.getInstance().getIMKit().getIMCore().getWxAccount();
        // the enabled check that sign-in ran
        SignedIn.waitFor(() -> HongbaoKitProcesser.isHongbaoEnabled(account));

        Activity chat = ChatTest.openChat("25hbb");
        chat.findViewById(R.id.reply_bar_expand).performClick();
        // Idled twice after the expand click, so tasks queued while the first pass runs also run
        // before the grid is searched.
        ChatTest.idle();
        ChatTest.idle();
        GridView items = ChatTest.find(chat.getWindow().getDecorView(), GridView.class);
        // -1 marks no match. Each child whose texts contain the label overwrites it, so the last
        // matching cell wins; with none, the assertion below fails.
        int position = -1;
        for (int i = 0; i < items.getChildCount(); i++) {
            if (ChatTest.texts(items.getChildAt(i)).contains(chat.getString(R.string.aliwx_hongbao))) {
                position = i;
            }
        }
        // The message is every text in the grid, so a failure shows which items were offered.
        assertTrue(ChatTest.texts(items).toString(), position >= 0);
        items.performItemClick(items.getChildAt(position), position, position);
        // The chat starts the send screen with an intent instead of building it, so the intent is
        // taken from the activity's shadow and checked by class name.
        Intent send = shadowOf(chat).getNextStartedActivity();
        assertEquals(SendHongbaoActivity.class.getName(), send.getComponent().getClassName());

        // Built from the captured intent so it gets the extras the chat put on it; setup drives it
        // through create, start and resume.
        SendHongbaoActivity screen = Robolectric.buildActivity(SendHongbaoActivity.class, send).setup().get();
        ((EditText) screen.findViewById(R.id.hongbao_amount_et)).setText("1.00");
        // Clears earlier toasts so the count below only rises for toasts shown after the send tap.
        ShadowToast.reset();
        screen.findViewById(R.id.hongbao_send_tv).performClick();
        SignedIn.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("付款失败，请重新支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myRedPacketsListWhatWasSentAndReceived() throws Exception {
        ChatTest.signIn("25hbc");
        Account account = WangXinApi.getInstance().getIMKit().getIMCore().getWxAccount();
        final AtomicInteger answers = new AtomicInteger();
        // onSuccess counts answers, while an error leaves the count unchanged, so the waits on
        // this count are not satisfied by failures.
        IWxCallback counted = new IWxCallback() {
            public void onSuccess(Object... result) {
                answers.incrementAndGet();
            }

            public void onError(int code, String info) {
            }

            public void onProgress(int progress) {
            }
        };
        // one sent by the user, as the send screen makes it, and paid on the payment side
        HongbaoManager.getInstance().createHongbao(account, "25sent", 300, 0, 1, "", "cnhhupan25hbd", 1, counted, 0);
        // Pays only after the create call has answered. The 300 passed to createHongbao later
        // shows as 3.00元 in the sent list.
        SignedIn.waitFor(() -> answers.get() == 1);
        HongbaoApis.pay("25sent");
        // one that another's client sent to the user and paid, which the user grabs
        MtopGateway.getInstance().call("mtop.im.hongbao.create", "1.0", new JSONObject().put("nick", "cnhhupan25hbd")
                .put("hongbao_id", "25got").put("amount", 500).put("size", 1).put("cvs_id", account.getLid()).toString(), "");
        // The other party's packet is created straight through the gateway with this user's id as
        // cvs_id, then paid before the grab. Its amount of 500 reappears as 5.00元.
        HongbaoApis.pay("25got");
        HongbaoKitProcesser.tryGetHongbao(account, "25got", "cnhhupan25hbd", counted);
        // Both the create answer and the grab answer must have arrived, which brings the count to
        // 2.
        SignedIn.waitFor(() -> answers.get() == 2);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHongbaoActivity.class)
                .putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
        MyHongbaoActivity screen = Robolectric.buildActivity(MyHongbaoActivity.class, intent).setup().get();
        final ListView list = ChatTest.find(screen.getWindow().getDecorView(), ListView.class);
        // The screen opens on the received list, where the grabbed packet shows as 5.00元.
        SignedIn.waitFor(() -> ChatTest.texts(list).contains("5.00元"));
        // Switching to the sent list loads it separately, so the 3.00元 row is awaited again.
        screen.findViewById(R.id.send_hongbao_button_layout).performClick();
        SignedIn.waitFor(() -> ChatTest.texts(list).contains("3.00元"));
    }

    @Test
    public void aRedPacketAsksToPayTheTypedAmount() throws Exception {
        ChatTest.signIn("25hbe");
        // The current operation is kept so the finally block can restore it. Otherwise later tests
        // in the same process would still get this recording one.
        HongbaoCustomOperation given = HongbaoCustomManager.getInstance().getHongbaoCustomOperation();
        // Copy-on-write list, so alipay can add from another thread while the test thread polls
        // isEmpty.
        final List<String> orders = new CopyOnWriteArrayList<String>();
        // alipay only records the order and never calls the callback, so the payment is left
        // pending.
        HongbaoCustomManager.getInstance().registerHongbaoCustomOperation(new HongbaoCustomOperation() {
            public void alipay(String order, Activity context, IWxCallback callback) {
                orders.add(order);
            }

            public void openUrl(Activity context, String url) {
            }
        });
        try {
            // Opens the send screen directly for a single packet to 25hbf, without going through
            // the chat.
            Intent send = new Intent(RuntimeEnvironment.getApplication(), SendHongbaoActivity.class)
                    .putExtra(SendHongbaoActivity.HONGBAO_TYPE, SendHongbaoActivity.HONGBAO_TYPE_SINGLE)
                    .putExtra(SendHongbaoActivity.HONGBAO_RECEIVER_ID, "25hbf")
                    .putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
            SendHongbaoActivity screen = Robolectric.buildActivity(SendHongbaoActivity.class, send).setup().get();
            ((EditText) screen.findViewById(R.id.hongbao_amount_et)).setText("1.13");
            screen.findViewById(R.id.hongbao_send_tv).performClick();
            SignedIn.waitFor(() -> !orders.isEmpty());
            // Typed 1.13 must reach the order as total_fee=113, the amount in hundredths (1.13 ×
            // 100 = 113). The order string is the failure message.
            assertTrue(orders.get(0), orders.get(0).contains("total_fee=113"));
        } finally {
            HongbaoCustomManager.getInstance().registerHongbaoCustomOperation(given);
        }
    }

    /**
     * Grabs a paid 7.00元 packet, switches to the sent list, and at once taps the first received
     * row; no activity may start.
     */
    @Test
    public void aReceivedRowTappedWhileTheSentListLoadsOpensNothing() throws Exception {
        ChatTest.signIn("25hbi");
        Account account = WangXinApi.getInstance().getIMKit().getIMCore().getWxAccount();
        final AtomicInteger answers = new AtomicInteger();
        MtopGateway.getInstance().call("mtop.im.hongbao.create", "1.0", new JSONObject().put("nick", "cnhhupan25hbj")
                .put("hongbao_id", "25tap").put("amount", 700).put("size", 1).put("cvs_id", account.getLid()).toString(), "");
        HongbaoApis.pay("25tap");
        HongbaoKitProcesser.tryGetHongbao(account, "25tap", "cnhhupan25hbj", new IWxCallback() {
            public void onSuccess(Object... result) {
                answers.incrementAndGet();
            }

            public void onError(int code, String info) {
            }

            public void onProgress(int progress) {
            }
        });
        SignedIn.waitFor(() -> answers.get() == 1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHongbaoActivity.class)
                .putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
        MyHongbaoActivity screen = Robolectric.buildActivity(MyHongbaoActivity.class, intent).setup().get();
        final ListView list = ChatTest.find(screen.getWindow().getDecorView(), ListView.class);
        SignedIn.waitFor(() -> ChatTest.texts(list).contains("7.00元"));
        // the tap throttle is process-wide, and the clock starts again with each test
        IMClickManager.mInstance = null;
        screen.findViewById(R.id.send_hongbao_button_layout).performClick();
        // Drops starts queued by earlier steps, so the check below sees only what the row tap
        // starts.
        shadowOf(screen).clearNextStartedActivities();
        // Header views come first, so the first data row sits at index getHeaderViewsCount. The
        // same number is passed as both position and id.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, row);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Shows the care dialog on a plain FragmentActivity, then recreates the host; after recreation
     * no fragment may be found under the tag.
     */
    @Test
    public void aCareRedPacketOpenWhenTheScreenIsRebuiltCloses() throws Exception {
        ChatTest.signIn("25hbk");
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        CheckCareHongBaoDialogFragment dialog = new CheckCareHongBaoDialogFragment();
        dialog.init(WangXinApi.getInstance().getIMKit().getUserContext(), "25care", "cnhhupan25hbl", 2);
        dialog.showDialogFragment(host.get().getSupportFragmentManager(), "care");
        // Runs the fragment transaction from showDialogFragment, so the dialog is attached before
        // the host is recreated.
        ChatTest.idle();
        host.recreate();
        ChatTest.idle();
        // recreate destroys and rebuilds the activity, so the lookup goes through the rebuilt
        // activity's fragment manager.
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("care"));
    }

    /**
     * Needs no sign-in: the message is built in memory, with its summary set both in the JSON
     * content and through setSummary, and getContent must return that summary.
     */
    @Test
    public void aSentRedPacketsRowInTheListReadsItsSummary() throws Exception {
        // as the red-packet screen sends it: the template data is the content, its summary the row's text
        TemplateMessage packet = new TemplateMessage();
        packet.setConversationId("cnhhupan25hbn");
        packet.setSubType(65);
        packet.setContent("{\"title\":\"恭喜发财\",\"summary\":\"红包\",\"hongbao_id\":\"7\"}");
        packet.setTitle("恭喜发财");
        packet.setSummary("红包");
        assertEquals("红包", IMUtil.getContent((YWMessage) packet, "25hbm", YWConversationType.P2P));
    }
}
