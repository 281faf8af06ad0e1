package com.alibaba.mobileim.ui.selectfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.gingko.WangXinApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The kit's friend picker, as the video chat opens it to add members: it opens, and its start button
 * answers what was ticked (nothing here).
 */
@RunWith(RobolectricTestRunner.class)
public class KitFriendPickerTest {

    @Test
    public void opensAndAnswersWhatWasTicked() throws Exception {
        SignedIn.app("25caller", "pw");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFriendsActivity.class);
        intent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
        intent.putExtra("action_param_flag", "actionGetSelectedFriends");
        intent.putExtra("show_tribe", false);
        intent.putExtra("needMultiChoose", true);
        intent.putExtra("maxChooseNumberLimit", 10);
        Activity picker = Robolectric.buildActivity(SelectFriendsActivity.class, intent).setup().get();

        picker.findViewById(R.id.start).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent().getStringArrayListExtra("contactList"));
    }
}
