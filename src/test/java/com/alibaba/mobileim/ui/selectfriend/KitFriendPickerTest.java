/*
 * Checks the friend picker in the mode the video chat uses to add members. The IM server first
 * gets a contact for the caller; after signing in, the test waits until the contact manager holds
 * that friend, opens the picker with the extras of that mode, ticks the friend's row and presses
 * start. The picker must then finish with RESULT_OK and return exactly that friend's lid.
 */
package com.alibaba.mobileim.ui.selectfriend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.imserver.ImServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The kit's friend picker, as the video chat opens it to add members: the friend ticked comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class KitFriendPickerTest {

    @Test
    public void tickedFriendComesBack() throws Exception {
        ImServer.getInstance().addContact("cnhhupan25caller", "cnhhupan25guest", "25guest", 1, "Friends");
        SignedIn.app("25caller", "pw");
        // the friend list has come from the IM server
        SignedIn.waitFor(() -> WangXinApi.getInstance().getAccount().getContactManager().getContact("cnhhupan25guest") != null);

        // These extras put the picker in multi-choice mode with tribes hidden, a limit of ten and
        // the returning-selection action.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFriendsActivity.class);
        intent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
        intent.putExtra("action_param_flag", "actionGetSelectedFriends");
        intent.putExtra("show_tribe", false);
        intent.putExtra("needMultiChoose", true);
        intent.putExtra("maxChooseNumberLimit", 10);
        Activity picker = Robolectric.buildActivity(SelectFriendsActivity.class, intent).setup().get();

        final ListView list = (ListView) picker.findViewById(R.id.select_contacts_listview);
        // Stays -1 until the friend's row is found; if the lid is listed more than once, the loop
        // keeps the last match.
        final int[] position = {-1};
        SignedIn.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof AbstractContact && "cnhhupan25guest".equals(((AbstractContact) item).getLid())) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        // The row's view is built from the adapter so the item click has a real view, as a tap
        // would.
        list.performItemClick(list.getAdapter().getView(position[0], null, list), position[0], position[0]);
        picker.findViewById(R.id.start).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The ticked friend comes back as the only entry of the "contactList" string list.
        assertEquals(Arrays.asList("cnhhupan25guest"), shadowOf(picker).getResultIntent().getStringArrayListExtra("contactList"));
    }
}
