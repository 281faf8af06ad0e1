package com.alibaba.mobileim.ui.goldtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.RelativeLayout;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The gold tree opens on a screen under 800 px high, its shake image set lower.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldTreeTest {

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void opensOnASmallScreen() throws Exception {
        SignedIn.app("treeuser", "secret");
        GoldTreeActivity tree = Robolectric.buildActivity(GoldTreeActivity.class).setup().get();
        assertFalse(tree.isFinishing());
        assertEquals(46, ((RelativeLayout.LayoutParams) tree.findViewById(R.id.shakeImage).getLayoutParams()).topMargin);
    }
}
