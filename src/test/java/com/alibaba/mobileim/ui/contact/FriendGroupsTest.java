/*
 * Seeds two contacts in two groups on the IM server and signs in. The test then reloads the
 * contacts tab, switches it to its group view and reads the first child of each of the first two
 * groups. The group helper joins a group's name and its first child's name with a space, so group
 * 0 named Classmates whose first member is amy yields "Classmates amy".
 */
package com.alibaba.mobileim.ui.contact;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshExpandableListView;
import com.alibaba.mobileim.imserver.ImServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The contacts tab, arranged by group: two friends that the IM server holds show in their groups.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendGroupsTest {

    @Test
    public void friendsShowInTheirGroups() throws Exception {
        // The two contacts are given different group names, and the test expects one group for
        // each, holding one member.
        ImServer.getInstance().addContact("cnhhupangroupowner", "cnhhupanamy", "amy", 11, "Classmates");
        ImServer.getInstance().addContact("cnhhupangroupowner", "cnhhupanben", "ben", 12, "Colleagues");
        SignedIn.app("groupowner", "pw");
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        friends.onOptionsItemSelected(new RoboMenuItem(R.string.refresh_friends)); // reload contacts
        // The popup item switches the tab to its grouped list, whose adapter is read next.
        friends.findViewById(R.id.friends_popup_group).performClick();
        ExpandableListView list = ((PullToRefreshExpandableListView) friends.findViewById(R.id.friends_group_listview))
                .getRefreshableView();
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Groups fill in asynchronously. The wait ends only when at least two exist and both have
        // a child, so the reads below never hit an empty group.
        SignedIn.waitFor(() -> groups.getGroupCount() >= 2 && groups.getChildrenCount(0) > 0 && groups.getChildrenCount(1) > 0);
        assertEquals("Classmates amy", group(groups, 0));
        assertEquals("Colleagues ben", group(groups, 1));
    }

    private static String group(ExpandableListAdapter groups, int position) {
        // Views are built with a null convert view and a null parent, so the adapter makes fresh
        // ones for each read.
        TextView name = (TextView) groups.getGroupView(position, true, null, null).findViewById(R.id.group_name);
        TextView child = (TextView) groups.getChildView(position, 0, true, null, null).findViewById(R.id.name);
        return name.getText() + " " + child.getText();
    }
}
