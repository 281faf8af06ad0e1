package com.alibaba.mobileim;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.imserver.HttpApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, as the host does it: the application from the manifest (MessengerApplication.onCreate),
 * then the launcher activity; prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** the HTTP API server stand-in, and the settings that point the app at it */
    @BeforeClass
    public static void startServers() throws Exception {
        HttpApiServer.start();
    }

    @Test
    public void launcherShowsItsFirstScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MessengerApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View root = splash.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        print(root, "", shown);
        System.out.println(shown);
        assertTrue(root.findViewById(android.R.id.content) instanceof ViewGroup);
        assertTrue(((ViewGroup) root.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    private static void print(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
