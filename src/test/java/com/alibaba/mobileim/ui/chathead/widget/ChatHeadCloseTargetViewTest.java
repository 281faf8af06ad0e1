/*
 * Checks that adding the chat heads' close target to a window twice, with the same layout
 * parameters and the same two views, still leaves it with exactly two children.
 */
package com.alibaba.mobileim.ui.chathead.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat heads' close target, put in a window of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadCloseTargetViewTest {

    @Test
    public void theTargetPutInItsWindowAgainStaysThereWithItsParts() {
        // A fully set-up activity supplies both the context and the window manager used for both
        // calls.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(200, 400);
        ChatHeadCloseTargetView target = new ChatHeadCloseTargetView(activity);
        View area = new View(activity);
        View background = new View(activity);
        target.addViewToWindowManager(activity, activity.getWindowManager(), params, area, background, 50, 50);
        // The same arguments are passed again, and the repeated add must not grow the child count
        // past 2.
        target.addViewToWindowManager(activity, activity.getWindowManager(), params, area, background, 50, 50);
        assertEquals(2, target.getChildCount());
    }
}
