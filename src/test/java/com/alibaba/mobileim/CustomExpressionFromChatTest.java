/*
 * Follows an image from a chat into the account's custom expressions and back out. The
 * ChattingFragment saves an image message as a custom expression, and the manage screen shows it
 * next to its add cell. A tap on it in the chat's face panel then sends a message that reaches the
 * channel account. The test uses ChatTest's static helpers and an instance of ChatTest, whose
 * received queue collects what the other account gets. It borrows ExpressionStoreTest's layout
 * helpers to give the panel a size. HttpApiServer is started once for the class, because the sent
 * content must start with its url.
 */
package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.customexpression.CustomExpressionManageActivity;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.xplugin.expressionpkg.ExpressionPkgPluginKitFactoryMgr;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An image of a chat added as a custom expression: the account's custom expressions show it, and
 * the chat's face panel sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomExpressionFromChatTest {

    /**
     * A per-test instance, so the channel account's pushes land in this test's received queue.
     */
    private final ChatTest b = new ChatTest();

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before the tests. The final assertion compares the content with this server's
        // url.
        HttpApiServer.start();
    }

    @Test
    public void imageAddedAsCustomExpressionShowsAndSends() throws Exception {
        ChatTest.signIn("25facea");
        b.channelAccount("25faceb");
        Activity chat = ChatTest.openChat("25faceb");
        File picture = new File(chat.getCacheDir(), "face25.png");
        // A blank 6×4 PNG in the cache directory. Its width, height and byte length are the values
        // passed to createImageMessage.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", picture);

        ChattingFragment fragment = null;
        // The last ChattingFragment found is used. If there is none, fragment stays null and the
        // next call throws.
        for (Fragment f : ((FragmentActivity) chat).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChattingFragment) {
                fragment = (ChattingFragment) f;
            }
        }
        // the image message's menu item "add custom expression"
        fragment.saveCustomExpression(YWMessageChannel.createImageMessage(picture.getPath(), picture.getPath(), 6, 4,
                (int) picture.length(), "png"));

        // the manager of the custom expressions, as the kit opens it: the add button and the new one
        CustomExpressionManageActivity manager = Robolectric.buildActivity(CustomExpressionManageActivity.class,
                ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory().createExpressionPkgKit()
                        .getCustomExpressionManageActivityIntent(chat, WangXinApi.getInstance().getIMKit().getUserContext(), 1L))
                .setup().get();
        final RecyclerView grid = (RecyclerView) manager.findViewById(com.alibaba.sdk.android.expression.R.id.grid_view_layout);
        // The grid fills after setup, so SignedIn.waitFor is used here instead of a direct count.
        SignedIn.waitFor(() -> grid.getAdapter().getItemCount() == 2);

        // opened, closed and opened again: the panel then lists the packages that the user has now;
        // the custom expressions are the last group, their first cell the manager's
        for (int i = 0; i < 3; i++) {
            // Three clicks leave the panel open. Each click is followed by 20 rounds of 100 ms
            // looper time and 100 ms real sleep, about two seconds for the panel to load.
            chat.findViewById(R.id.face_button).performClick();
            for (int j = 0; j < 20; j++) {
                ChatTest.idle();
                Thread.sleep(100);
            }
        }
        final ViewPager panel = (ViewPager) chat.findViewById(R.id.outer_view_pager);
        final ViewGroup groups = (ViewGroup) chat.findViewById(R.id.horizontal_outer_indicator);
        // More than one indicator means at least one group besides the custom expressions.
        SignedIn.waitFor(() -> panel.getAdapter() != null && groups.getChildCount() > 1);
        // Without a measured size the pager holds no laid-out pages. layout gives it 480×300.
        ExpressionStoreTest.layout(panel);
        // The last indicator selects the custom expressions group.
        groups.getChildAt(groups.getChildCount() - 1).performClick();
        ChatTest.idle();
        // The cell with id 1, the one after the manager's cell, is the new expression.
        View face = ExpressionStoreTest.currentPage(panel).findViewById(1);
        // The gif view marks an expression cell and not the manager's cell.
        assertNotNull(face.findViewById(R.id.gif));
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make a tap.
        face.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        face.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1, 1, 0));

        // Null on timeout would throw here, before the subtype check.
        IMsg message = ChatTest.await(b.received);
        // Subtype 1 where ChatTest's texts use 0.
        assertEquals(1, message.getSubType());
        assertTrue(message.getContent(), message.getContent().startsWith(HttpApiServer.getInstance().url()));
    }
}
