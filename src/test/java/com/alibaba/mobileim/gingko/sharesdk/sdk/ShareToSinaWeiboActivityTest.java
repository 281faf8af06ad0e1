package com.alibaba.mobileim.gingko.sharesdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A share to Weibo with a link is taken and the screen says so; one without a link is refused
 * with the screen's failure message.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToSinaWeiboActivityTest {

    private static String share(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareToSinaWeiboActivity.class)
                .putExtra("title", "A shop worth a look").putExtra("url", url);
        Robolectric.buildActivity(ShareToSinaWeiboActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shareWithALinkSucceedsAndOneWithoutFails() {
        assertEquals("分享成功", share("http://shop.example/item?id=7"));
        assertEquals("分享失败", share(null));
    }
}
