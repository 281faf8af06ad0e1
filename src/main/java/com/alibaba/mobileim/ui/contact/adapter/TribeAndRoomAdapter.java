/*
 * Binds each entry of a TribeAndRoomList into an inflated room_chat_item row with a name and a
 * circular head. Tribes get the default room-chat head and their show name; room chats get a
 * multi-head built from their member ids, or the default head when they have no members. All heads
 * go through one RoomChatHeadLoadHelper: loadAsyncTask starts its loading, and setMaxShow hands a
 * maximum to its setMaxVisible.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.CircleImageView;
import com.alibaba.mobileim.gingko.model.contact.TribeAndRoomList;
import com.alibaba.mobileim.gingko.presenter.contact.IRoomChatInfo;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.RoomChatHeadLoadHelper;

import java.util.Arrays;

/**
 * The contacts screens' tribe tab: the rows of a TribeAndRoomList (room chats, then tribes), each
 * with its heads and its name.
 */
public class TribeAndRoomAdapter extends WwAsyncBaseAdapter {

    private final TribeAndRoomList mTribeAndRoomList;
    private final LayoutInflater mInflater;
    private final RoomChatHeadLoadHelper mHeadLoadHelper;

    public TribeAndRoomAdapter(Context context, TribeAndRoomList tribeAndRoomList) {
        mTribeAndRoomList = tribeAndRoomList;
        mInflater = LayoutInflater.from(context);
        mHeadLoadHelper = new RoomChatHeadLoadHelper(context);
    }

    @Override
    public int getCount() {
        return mTribeAndRoomList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTribeAndRoomList.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the layout is reused; the head and name views are looked up again on each call
        // before being rebound.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.room_chat_item, parent, false);
        }
        CircleImageView headView = (CircleImageView) convertView.findViewById(R.id.head);
        TextView nameView = (TextView) convertView.findViewById(R.id.name);
        Object item = getItem(position);
        if (item instanceof ITribe) {
            ITribe tribe = (ITribe) item;
            // An empty show name falls back to the tribe id as text, e.g. id 1234 shows as "1234".
            nameView.setText(TextUtils.isEmpty(tribe.getShowName()) ? String.valueOf(tribe.getTribeId()) : tribe.getShowName());
            mHeadLoadHelper.setDefaultRoomChatHeadView(headView);
        } else if (item instanceof IRoomChatInfo) {
            IRoomChatInfo room = (IRoomChatInfo) item;
            // An empty room name falls back to the room chat id.
            nameView.setText(TextUtils.isEmpty(room.getRoomChatName()) ? room.getRoomChatID() : room.getRoomChatName());
            String[] members = room.getRoomChatMemberIds();
            if (members == null || members.length == 0) {
                mHeadLoadHelper.setDefaultRoomChatHeadView(headView);
            } else {
                // The head gets the member count before the helper gets the ids, e.g. three
                // members set a count of 3 and pass a list of three ids.
                headView.setCount(members.length);
                mHeadLoadHelper.setMultiHeadView(headView, Arrays.asList(members));
            }
        }
        return convertView;
    }

    public void setMaxShow(int maxShow) {
        mHeadLoadHelper.setMaxVisible(maxShow);
    }

    @Override
    public void loadAsyncTask() {
        mHeadLoadHelper.loadAyncHead();
    }
}
