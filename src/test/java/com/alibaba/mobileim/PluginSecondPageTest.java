package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A catalogue plugin without a click parameter opens its second page, as the "me" tab's plugin
 * grid opens it, for the account signed in on the sign-in screen, and its back button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginSecondPageTest {

    @Test
    public void secondPageOfACataloguePluginOpensAndGoesBack() throws Exception {
        SignedIn.app("31plugin", "pw");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginSecondPageActivity.class);
        intent.putExtra("KEY_PLUGIN_ID", 2L);
        PluginSecondPageActivity page = Robolectric.buildActivity(PluginSecondPageActivity.class, intent).setup().get();
        assertFalse(page.isFinishing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_back).getVisibility());
        page.findViewById(R.id.title_back).performClick();
        assertTrue(page.isFinishing());
    }
}
