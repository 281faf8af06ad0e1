/*
 * Splits a tribe list into six lists by role and type. Tribes where the user's role is TRIBE_HOST
 * count as created and all others as joined. Each side is then split into chatting groups,
 * enterprise or work tribes, and the rest. size and getItem view one side as those three sections
 * joined in that order, rebuilt on each call. The source list is held by reference, so updateList
 * must run after it changes before the sections reflect the change.
 */
package com.alibaba.mobileim.tribeinfo.ui.contact;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's tribes split for the tribe contacts list: those the user created (type 1) or joined
 * (any other type), each in three sections: discussion groups, tribes, then enterprise tribes.
 */
public class TribeAndRoomList {
    private final List<YWTribe> mTribeList;
    private final List<YWTribe> mCreatedRoomList = new ArrayList<YWTribe>();
    private final List<YWTribe> mCreatedTribeList = new ArrayList<YWTribe>();
    private final List<YWTribe> mCreatedEnterpriseTribeList = new ArrayList<YWTribe>();
    private final List<YWTribe> mJoinedRoomList = new ArrayList<YWTribe>();
    private final List<YWTribe> mJoinedTribeList = new ArrayList<YWTribe>();
    private final List<YWTribe> mJoinedEnterpriseTribeList = new ArrayList<YWTribe>();

    /**
     * The list is kept by reference; updateList splits it again after it changes.
     */
    public TribeAndRoomList(List<YWTribe> tribeList) {
        mTribeList = tribeList;
        updateList();
    }

    public void updateList() {
        mCreatedRoomList.clear();
        mCreatedTribeList.clear();
        mCreatedEnterpriseTribeList.clear();
        mJoinedRoomList.clear();
        mJoinedTribeList.clear();
        mJoinedEnterpriseTribeList.clear();
        for (YWTribe tribe : mTribeList) {
            // Only TRIBE_HOST counts as created; any other role, null included, goes to the joined
            // side.
            boolean created = tribe.getTribeRole() == YWTribeRole.TRIBE_HOST;
            // CHATTING_GROUP goes to the room lists, and CHATTING_ENTERPRISE and CHATTING_WORK go
            // to the enterprise lists. Any other type goes to the plain tribe lists.
            if (tribe.getTribeType() == YWTribeType.CHATTING_GROUP) {
                (created ? mCreatedRoomList : mJoinedRoomList).add(tribe);
            } else if (tribe.getTribeType() == YWTribeType.CHATTING_ENTERPRISE || tribe.getTribeType() == YWTribeType.CHATTING_WORK) {
                (created ? mCreatedEnterpriseTribeList : mJoinedEnterpriseTribeList).add(tribe);
            } else {
                (created ? mCreatedTribeList : mJoinedTribeList).add(tribe);
            }
        }
    }

    /**
     * The concatenated list is built anew on every call, so each call costs time in proportion to
     * that side's tribes.
     */
    public int size(int type) {
        return sections(type).size();
    }

    public Object getItem(int position, int type) {
        List<YWTribe> items = sections(type);
        // An out-of-range position yields null rather than an exception. For example, with 2 rooms
        // and 3 tribes on the created side, position 3 is the second tribe and position 5 gives
        // null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    private List<YWTribe> sections(int type) {
        List<YWTribe> items = new ArrayList<YWTribe>();
        // Type 1 selects the created lists; any other value, such as the 2 used by the fragment,
        // selects the joined lists.
        items.addAll(type == 1 ? mCreatedRoomList : mJoinedRoomList);
        items.addAll(type == 1 ? mCreatedTribeList : mJoinedTribeList);
        items.addAll(type == 1 ? mCreatedEnterpriseTribeList : mJoinedEnterpriseTribeList);
        return items;
    }

    /**
     * These getters return the live lists, which updateList clears and refills in place.
     */
    public List<YWTribe> getCreatedRoomList() {
        return mCreatedRoomList;
    }

    public List<YWTribe> getCreatedTribeList() {
        return mCreatedTribeList;
    }

    public List<YWTribe> getCreatedEnterpriseTribeList() {
        return mCreatedEnterpriseTribeList;
    }

    public List<YWTribe> getJoinedRoomList() {
        return mJoinedRoomList;
    }

    public List<YWTribe> getJoinedTribeList() {
        return mJoinedTribeList;
    }

    public List<YWTribe> getJoinedEnterpriseTribeList() {
        return mJoinedEnterpriseTribeList;
    }
}
