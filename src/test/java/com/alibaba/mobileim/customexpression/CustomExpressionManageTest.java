/*
 * Drives the custom-expression manager end to end. A login is dispatched and polled until the IM
 * kit has an account id, then two generated PNGs are saved through the expression kit. The manager
 * activity is built next and its grid counted. A third picture comes back as a picker result and
 * raises the count; after the fragment's text action is clicked and a saved cell is selected, the
 * delete button lowers it again. Each asynchronous step is awaited with waitFor, which idles the
 * main looper between 50 ms sleeps.
 */
package com.alibaba.mobileim.customexpression;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.ali.user.mobile.login.LoginService;
import com.ali.user.mobile.login.LoginType;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.xplugin.expressionpkg.ExpressionPkgPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgKit;
import com.alibaba.sdk.android.expression.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Two pictures of a chat saved as custom expressions show in the manager, and so does one that the
 * manager adds from the picker (uploaded to the HTTP API server stand-in); the one deleted is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomExpressionManageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test in the class, so the server is already up when the login and
        // the saves happen.
        HttpApiServer.start();
    }

    @Test
    public void twoAddedShowAndTheDeletedOneIsGone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The login is dispatched with no callback, so the only way to see that it finished is to
        // poll for the kit and its account id below.
        LoginService.dispatch(LoginService.login("expressionuser", "secret", LoginType.TAOBAO_ACCOUNT), null);
        waitFor(new Check() { public boolean done() { return WangXinApi.getInstance().getIMKit() != null
                && WangXinApi.getInstance().getIMKit().getIMCore().getWxAccount().getLid() != null; } });
        YWIMKit imKit = WangXinApi.getInstance().getIMKit();
        Account account = imKit.getIMCore().getWxAccount();
        IXExpressionPkgKit kit = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory().createExpressionPkgKit();
        // Done once for the signed-in account, before any expression is saved.
        kit.transferExpression(account);

        // Counts successful saves only; errors are ignored, so a failed save leaves the count
        // short, the wait below times out, and the grid count assertion reports it.
        final AtomicInteger saved = new AtomicInteger();
        for (int i = 0; i < 2; i++) {
            File file = picture(app, i);
            // The width 8 + i and height 8 match what picture() drew, and the file length is cast
            // to int for the size argument.
            kit.saveCustomExpressions(app, account, YWMessageChannel.createImageMessage(file.getAbsolutePath(),
                    file.getAbsolutePath(), 8 + i, 8, (int) file.length(), "png"), new IWxCallback() {
                public void onSuccess(Object... result) {
                    saved.incrementAndGet();
                }

                public void onError(int code, String info) {
                }

                public void onProgress(int progress) {
                }
            });
        }
        waitFor(new Check() { public boolean done() { return saved.get() == 2; } });

        CustomExpressionManageActivity manager = Robolectric.buildActivity(CustomExpressionManageActivity.class,
                kit.getCustomExpressionManageActivityIntent(app, imKit.getUserContext(), 1L)).setup().get();
        final RecyclerView grid = (RecyclerView) manager.findViewById(R.id.grid_view_layout);
        // Three cells: the two saved expressions plus a first cell that starts the picker for a
        // result when clicked, which the next steps rely on.
        waitFor(new Check() { public boolean done() { return grid.getAdapter().getItemCount() == 3; } });
        assertEquals(3, grid.getAdapter().getItemCount());

        // The RecyclerView has no child views until it is measured and laid out, so getChildAt
        // would return null without these two calls.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(0).performClick();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture(app, 2).getAbsolutePath());
        // The intent the picker was started with is answered with RESULT_OK and a "result_list"
        // holding the third picture's path, as if the picker had returned it.
        shadowOf(manager).receiveResult(shadowOf(manager).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result_list", picked));
        waitFor(new Check() { public boolean done() { return grid.getAdapter().getItemCount() == 4; } });
        assertEquals(4, grid.getAdapter().getItemCount());

        CustomExpressionManageFragment fragment = (CustomExpressionManageFragment) manager.getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        fragment.textAction.getView().performClick();
        // Laid out again so the child views match the four-item adapter before a cell is clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        // Child 1 is the first saved expression, because child 0 is the picker cell.
        grid.getChildAt(1).performClick();
        manager.findViewById(R.id.delete).performClick();
        waitFor(new Check() { public boolean done() { return grid.getAdapter().getItemCount() == 3; } });
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    private static File picture(Application app, int i) throws Exception {
        // Written to the app's cache dir; a second call with the same index overwrites the same
        // file.
        File file = new File(app.getCacheDir(), "face" + i + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // The width 8 + i gives each picture its own size: face0 is 8x8, face1 is 9x8 and face2 is
        // 10x8.
        Bitmap.createBitmap(8 + i, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private interface Check {
        boolean done();
    }

    private static void waitFor(Check check) throws InterruptedException {
        // Gives up silently after 300 rounds, about 15 s, and leaves the caller's next assertion
        // to report the failure; the check runs before each sleep, so a condition that already
        // holds costs no wait.
        for (int i = 0; i < 300 && !check.done(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
