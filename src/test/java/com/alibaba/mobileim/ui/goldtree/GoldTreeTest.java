/*
 * Checks the gold tree screen against the HTTP API server, which is started once for the whole
 * class. One stocked prize is won by a shake, shown in the show area and fetched after a confirm
 * dialog. A second shake then finds nothing left, shows the server's toast and adds no prize view.
 * The await helper advances the main looper's clock while polling, so the screen's animations and
 * delayed steps run.
 */
package com.alibaba.mobileim.ui.goldtree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.imserver.HttpApiServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * A shake of the gold tree gives the prize that its operator stocked, and the prize is fetched;
 * once none is left a shake shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldTreeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        HttpApiServer.start();
    }

    @Test
    public void aShakeGivesTheStockedPrizeThenNothingIsLeft() throws Exception {
        SignedIn.app("28goldtree", "secret");
        // Exactly one prize is stocked, so the second shake is expected to find the stock empty.
        HttpApiServer.getInstance().stockPrize(new JSONObject().put("title", "五元优惠券").put("info", "满50可用")
                .put("imageUrl", "").put("resultType", 2));
        GoldTreeActivity tree = Robolectric.buildActivity(GoldTreeActivity.class).setup().get();
        final ViewGroup shown = (ViewGroup) tree.findViewById(R.id.showArea);

        tree.findViewById(R.id.shake_button).performClick();
        await(() -> shown.getChildCount() == 1);
        assertEquals("五元优惠券", ((TextView) shown.findViewById(R.id.content_text1)).getText().toString());
        shown.findViewById(R.id.fortuneObject).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String done = tree.getString(R.string.gold_coin_game_desc);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && done.equals(shadowMessage()));

        tree.findViewById(R.id.shake_button).performClick();
        // The toast text is compared literally with the server's message.
        await(() -> "这类宝贝已经被摇完了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, shown.getChildCount());
    }

    private static String shadowMessage() {
        CharSequence message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage();
        // Returns null when the dialog has no message, so the equals check above simply fails
        // instead of throwing.
        return message == null ? null : message.toString();
    }

    /** runs the main looper, its clock on (for the tree's animations), until the condition holds */
    private static void await(Callable<Boolean> condition) throws Exception {
        SignedIn.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }
}
