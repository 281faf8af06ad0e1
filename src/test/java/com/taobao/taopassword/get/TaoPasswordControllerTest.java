/*
 * The test first calls the gateway directly to generate a password for a page with content, url
 * and title, and takes the "data" object of its JSON answer. The generated "content" is placed
 * inside a chat text and passed to getTaoPassword. The listener records the type from the check
 * and the result of the request. The main looper is polled up to 200 × 20 ms until the request
 * finishes, and the result must carry the url and title given at generation.
 */
package com.taobao.taopassword.get;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.taobao.taopassword.data.TPCommonResult;
import com.taobao.taopassword.data.TPResult;
import com.taobao.taopassword.data.TaoPasswordItem;
import com.taobao.taopassword.listener.TaoPasswordLifeCircleListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mtopsdk.gateway.MtopGateway;

/**
 * A password that another user made for a page is recognised in a chat's text and read back, through
 * the gateway stand-in, as that page.
 */
@RunWith(RobolectricTestRunner.class)
public class TaoPasswordControllerTest {

    @Test
    public void passwordInAChatTextIsRecognised() throws Exception {
        // The generation call passes no user id, and its answer bytes are decoded as UTF-8 before
        // parsing.
        JSONObject made = new JSONObject(new String(MtopGateway.getInstance().call("mtop.taobao.wireless.share.password.gen",
                "1.0", "{\"content\":\"new shoes\",\"url\":\"https://shop.example/item?id=7\",\"title\":\"Shoes\"}", null), "UTF-8"))
                .getJSONObject("data");
        Context context = RuntimeEnvironment.getApplication();
        TaoPasswordItem item = new TaoPasswordItem();
        // The password sits after other words, so recognition must find it inside surrounding
        // text, not only as the whole text.
        item.text = "see this: " + made.getString("content");
        final String[] type = new String[1];
        final TPResult[] result = new TPResult[1];
        // A separate flag ends the wait even if the request finishes with a null result, which
        // assertNotNull then reports.
        final boolean[] finished = new boolean[1];
        TaoPasswordController.instance().getTaoPassword(context, item, new TaoPasswordLifeCircleListener() {
            public void onCheckStart() {
            }

            public void onCheckFinish(String tpType) {
                type[0] = tpType;
            }

            public void onRequestStart() {
            }

            public void onRequestFinish(TPResult baseResult) {
                result[0] = baseResult;
                finished[0] = true;
            }

            public void onRequestCancel() {
            }
        }, "test-ttid");
        for (int i = 0; i < 200 && !finished[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("tao", type[0]);
        assertNotNull(result[0]);
        assertNull(result[0].errorCode);
        assertEquals("https://shop.example/item?id=7", result[0].url);
        // The cast throws ClassCastException unless this type of password yields a TPCommonResult.
        assertEquals("Shoes", ((TPCommonResult) result[0]).title);
    }
}
