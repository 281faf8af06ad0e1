/*
 * Each test signs in with its own account through SignedIn.app, then goes through one plugin or
 * weex path. The first sends a click through PluginEventHelper.getHandleClickEvent and builds the
 * container activity from the returned intent. The second reads the KEY_PLUGIN_CONTENT extra of
 * the intents returned for two urls. The third calls WxHttpModule.doSignHttpPost against a local
 * HttpServer and reads the request method that the server's handler recorded.
 */
package com.alibaba.mobileim.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.plugin.PluginEvent;
import com.alibaba.mobileim.ui.plugin.PluginEventHelper;
import com.alibaba.mobileim.weex.module.WxHttpModule;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.bridge.JSCallback;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A plugin whose click opens a weex page: the container opens with its title and puts the page
 * into its root. A plugin's web page carries the session only to a trusted host. A page's signed
 * post goes out as a POST.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexContainerActivityTest {

    @Test
    public void weexPluginPageOpensInTheContainer() throws Exception {
        SignedIn.app("31weex", "pw");
        PluginEvent event = new PluginEvent();
        // The intent returned for this click goes, with only a title extra added, to the
        // container, so its other extras come from the helper alone.
        event.setClickType(64);
        event.setClickParam("http://weex.example/page.js");
        Intent intent = PluginEventHelper.getHandleClickEvent(RuntimeEnvironment.getApplication(), event);
        intent.putExtra(WeexContainerActivity.WEEX_TITLE, "Weex page");
        // setup() takes the activity through create, start and resume, so the title and the
        // fragment are in place before the asserts.
        WeexContainerActivity weex = Robolectric.buildActivity(WeexContainerActivity.class, intent).setup().get();
        // A container that rejected its intent would already be finishing here.
        assertFalse(weex.isFinishing());
        assertEquals("Weex page", ((TextView) weex.findViewById(R.id.title_text)).getText().toString());
        assertNotNull(weex.getSupportFragmentManager().findFragmentById(R.id.root_layout));
        // The root layout must hold exactly one child, the weex fragment's view; a second view
        // added on creation would fail this.
        assertEquals(1, ((ViewGroup) weex.findViewById(R.id.root_layout)).getChildCount());
    }

    @Test
    public void aPluginsWebPageCarriesTheSessionOnlyToATrustedHost() throws Exception {
        SignedIn.app("pluginsid", "pw");
        // The expected url in the second half embeds this sid, so the test waits until sign-in has
        // produced a non-empty one before reading it.
        SignedIn.waitFor(() -> !TextUtils.isEmpty(MtopServiceManager.getInstance().getSid()));
        String sid = MtopServiceManager.getInstance().getSid();
        PluginEvent event = new PluginEvent();
        event.setClickType(2);
        event.setClickParam("http://shop.example/offer?id=1");
        Intent intent = PluginEventHelper.getHandleClickEvent(RuntimeEnvironment.getApplication(), event);
        // For a host outside the trusted one, the content is the url unchanged, with no sid
        // appended.
        assertEquals("http://shop.example/offer?id=1", intent.getStringExtra("KEY_PLUGIN_CONTENT"));
        event.setClickParam("http://h5.m.taobao.com/offer?id=1");
        intent = PluginEventHelper.getHandleClickEvent(RuntimeEnvironment.getApplication(), event);
        assertEquals("http://h5.m.taobao.com/offer?id=1&sid=" + sid, intent.getStringExtra("KEY_PLUGIN_CONTENT"));
    }

    @Test
    public void aPagesSignedPostIsSentAsAPost() throws Exception {
        SignedIn.app("weexpost", "pw");
        // One-element arrays let the server's handler thread and the callback store values that
        // the test thread reads afterwards.
        final String[] method = new String[1];
        // Port 0 lets the system pick a free port, read back by getAddress().getPort(); a backlog
        // of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so the request to /page/save reaches this handler.
        server.createContext("/", exchange -> {
            method[0] = exchange.getRequestMethod();
            byte[] body = "{\"code\":0}".getBytes("UTF-8");
            // The status line carries the body's exact length, and close() ends the exchange so
            // the client sees a complete answer.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final Object[] answer = new Object[1];
        try {
            // An empty parameter map is passed, so only the request's method and its path matter
            // to the test.
            new WxHttpModule().doSignHttpPost("http://127.0.0.1:" + server.getAddress().getPort() + "/page/save",
                    new HashMap<String, String>(), new JSCallback() {
                        public void invoke(Object data) {
                            answer[0] = data;
                        }

                        // Both callback methods store the data, so the wait ends whichever one the
                        // module calls.
                        public void invokeAndKeepAlive(Object data) {
                            answer[0] = data;
                        }
                    });
            // The server is stopped in finally, so its port is freed even when this wait fails.
            SignedIn.waitFor(() -> answer[0] != null);
        } finally {
            server.stop(0);
        }
        // The method was recorded by the handler before it answered, so it is set once the
        // callback has fired.
        assertEquals("POST", method[0]);
    }
}
