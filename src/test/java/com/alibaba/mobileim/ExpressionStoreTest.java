/*
 * Follows an expression package from the store screen into a chat. The store activity is built
 * from the intent the expression kit gives. The row for one package is found by its visible text
 * and its action button clicked. The test then waits until expressions for package 2501 are stored
 * locally for the account's lid. After that the chat's face panel is opened, its last group chosen
 * and its first cell tapped. The message reaching the channel account must have subtype 1 and a
 * path containing that package id. CustomExpressionFromChatTest shares currentPage and layout.
 */
package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.expressionpkg.utils.ExpressionUtils;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.xplugin.expressionpkg.ExpressionPkgPluginKitFactoryMgr;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A package of the expression store, downloaded from the store's stand-in: its expressions show in
 * the chat's face panel and one sent from there reaches the other.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionStoreTest {

    /**
     * A per-test instance, so this test's channel account fills this received queue.
     */
    private final ChatTest b = new ChatTest();

    @BeforeClass
    public static void startServer() throws Exception {
        HttpApiServer.start();
    }

    @Test
    public void downloadedPackageShowsInThePanelAndSends() throws Exception {
        ChatTest.signIn("25storea");
        b.channelAccount("25storeb");
        // The account's lid keys the local expression lookup below.
        final String lid = WangXinApi.getInstance().getIMKit().getIMCore().getWxAccount().getLid();

        // the store, as the face panel's add button opens it
        Intent intent = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory().createExpressionPkgKit()
                .getExpressionPkgStoreActivityIntent(RuntimeEnvironment.getApplication());
        // The signed-in user context goes in under "user_context", next to what the kit put in the
        // intent.
        intent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
        // The activity class is read from the intent's component, so whatever screen the kit names
        // is the one built.
        Activity store = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        final View window = store.getWindow().getDecorView();
        // Waits for a shown RecyclerView that already holds at least two entries.
        SignedIn.waitFor(() -> ChatTest.find(window, RecyclerView.class) != null
                && ChatTest.find(window, RecyclerView.class).getAdapter().getItemCount() >= 2);
        RecyclerView list = ChatTest.find(window, RecyclerView.class);
        // A RecyclerView makes child rows only once measured and laid out, here at 480×800.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by their shown texts. If several match, the last one is kept.
            if (ChatTest.texts(list.getChildAt(i)).contains("色块")) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        row.findViewById(R.id.btn_action).performClick();
        // 2501 is the package id that the final assertion also looks for in the message path.
        SignedIn.waitFor(() -> ExpressionUtils.getLocalExpressions(2501, lid) != null);

        Activity chat = ChatTest.openChat("25storeb");
        // opened, closed and opened again: the panel then lists the packages that the user has now
        for (int i = 0; i < 3; i++) {
            chat.findViewById(R.id.face_button).performClick();
            for (int j = 0; j < 20; j++) {
                ChatTest.idle();
                Thread.sleep(100);
            }
        }
        final ViewPager panel = (ViewPager) chat.findViewById(R.id.outer_view_pager);
        final ViewGroup groups = (ViewGroup) chat.findViewById(R.id.horizontal_outer_indicator);
        // More than three indicators here. The downloaded package's group is taken to be the last
        // one.
        SignedIn.waitFor(() -> panel.getAdapter() != null && groups.getChildCount() > 3);
        layout(panel);
        groups.getChildAt(groups.getChildCount() - 1).performClick();
        ChatTest.idle();
        // id 0 is the first cell of that group.
        View face = currentPage(panel).findViewById(0);
        assertNotNull(face.findViewById(R.id.gif));
        long time = SystemClock.uptimeMillis();
        face.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        face.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1, 1, 0));

        IMsg message = ChatTest.await(b.received);
        assertEquals(1, message.getSubType());
        // The content must name the package by its path segment.
        assertTrue(message.getContent(), message.getContent().contains("/emoticons/2501/"));
    }

    /** the page of the face panel that shows */
    static View currentPage(ViewPager panel) {
        // Laying out first sets each page's left and the pager's width. The shown page's left
        // equals current item × width, so item 2 at width 480 matches the child at left 960.
        layout(panel);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i).getLeft() == panel.getCurrentItem() * panel.getWidth()) {
                return panel.getChildAt(i);
            }
        }
        // Null when no child sits at that offset, for example before any page is made.
        return null;
    }

    static void layout(View panel) {
        // Exact 480×300 specs give the pager and its children fixed sizes.
        panel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 480, 300);
    }
}
