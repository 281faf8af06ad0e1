/*
 * Sorts a list of tribes into three sublists and presents them, together with a separate list of
 * room chats, as one indexed sequence. Tribes of the chatting-tribe type go to created or joined
 * depending on whether their role is host; chatting-group tribes go to the room list. The sublists
 * are built once and then only change when updateList runs, so callers that change the tribe list
 * must call updateList. getItem indexes room chats first, then rooms, then created tribes, then
 * joined tribes.
 */
package com.alibaba.mobileim.gingko.model.contact;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.IRoomChatInfo;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;

import java.util.ArrayList;
import java.util.List;

public class TribeAndRoomList{
    private List<ITribe> mTribeList;
    private List<ITribe> mCreatedTribeList;
    private List<ITribe> mJoinedTribeList;
    private List<ITribe> mRoomList;
    /**
     * Defaults to an empty list so size and getItem work when no room chats are given.
     */
    private List<IRoomChatInfo> mRoomChatList = new ArrayList<IRoomChatInfo>();

    public TribeAndRoomList(List<ITribe> tribeList) {
        mTribeList = tribeList;
        
        // A null input is replaced by an empty list, so the other methods never see a null tribe
        // list.
        if (mTribeList == null) {
            mTribeList = new ArrayList<ITribe>();
        }
        mCreatedTribeList = new ArrayList<ITribe>();
        mJoinedTribeList = new ArrayList<ITribe>();
        mRoomList = new ArrayList<ITribe>();
        if (mTribeList.size() > 0) {
            // Every element and its tribe type must be non-null, as both are dereferenced; tribes
            // of any other type land in no sublist but are still counted by size.
            for (ITribe tribeInfo : mTribeList) {
                if (tribeInfo.getTribeType().type == YWTribeType.CHATTING_TRIBE.type) {
                    if (!TextUtils.isEmpty(tribeInfo.getRole()) && tribeInfo.getRole().equals(YWTribeRole.TRIBE_HOST.description)) {
                        mCreatedTribeList.add(tribeInfo);
                    } else {
                        mJoinedTribeList.add(tribeInfo);
                    }
                } else if (tribeInfo.getTribeType().type == YWTribeType.CHATTING_GROUP.type) {
                    mRoomList.add(tribeInfo);
                }
            }
        }
    }
    
    /**
     * The older contacts screen keeps its room chats apart from the tribes; they come first, and
     * the list is kept by reference.
     */
    public TribeAndRoomList(List<ITribe> tribeList, List<IRoomChatInfo> roomChatList) {
        this(tribeList);
        if (roomChatList != null) {
            mRoomChatList = roomChatList;
        }
    }

    /**
     * Clears and rebuilds the three sublists from the tribe list, which is held by reference and
     * returned by getTribeList, so it reflects changes made through either.
     */
    public void updateList(){
    	mCreatedTribeList.clear();
    	mJoinedTribeList.clear();
    	mRoomList.clear();
    	if (mTribeList.size() > 0) {
            for (ITribe tribeInfo : mTribeList) {
                if (tribeInfo.getTribeType().type == YWTribeType.CHATTING_TRIBE.type) {
                    if (!TextUtils.isEmpty(tribeInfo.getRole()) && tribeInfo.getRole().equals(YWTribeRole.TRIBE_HOST.description)) {
                        mCreatedTribeList.add(tribeInfo);
                    } else {
                        mJoinedTribeList.add(tribeInfo);
                    }
                } else if (tribeInfo.getTribeType().type == YWTribeType.CHATTING_GROUP.type) {
                    mRoomList.add(tribeInfo);
                }
            }
        }
    }

    public int size() {
        // Counts every tribe, including those of types placed in no sublist, plus every room chat.
        return (mTribeList != null ? mTribeList.size() : 0) + mRoomChatList.size();
    }

    /**
     * Example: with 2 room chats, 1 room, 3 created and 2 joined tribes, position 4 becomes 2
     * after the room chats and returns created.get(1), while position 7 becomes 5 and returns
     * joined.get(5 - 3 - 1) = joined.get(1).
     */
    public Object getItem(int position) {
        if (position >= 0 && position < mRoomChatList.size()) {
            return mRoomChatList.get(position);
        }
        position -= mRoomChatList.size();
        if (position >= 0 && position < mRoomList.size()) {
            return mRoomList.get(position);
        } else if (position >= mRoomList.size() && position < mRoomList.size() + mCreatedTribeList.size()) {
            return mCreatedTribeList.get(position - mRoomList.size());
        } else if (position >= mRoomList.size() + mCreatedTribeList.size() && position < (mRoomList.size() + mCreatedTribeList.size() + mJoinedTribeList.size())) {
            return mJoinedTribeList.get(position - mCreatedTribeList.size() - mRoomList.size());
        }
        // Returned for a negative position or one beyond all four lists.
        return null;
    }


    public List<ITribe> getTribeList() {
        return mTribeList;
    }

    public List<ITribe> getCreatedTribeList() {
        return mCreatedTribeList;
    }

    public List<ITribe> getJoinedTribeList() {
        return mJoinedTribeList;
    }

    public List<ITribe> getRoomList() {
        return mRoomList;
    }
}
