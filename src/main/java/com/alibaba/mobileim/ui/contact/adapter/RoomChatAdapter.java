/*
 * Displays a list of multi-person chat rooms, one row per entry, showing the room name (or the
 * room ID when the name is empty) and a combined avatar of up to seven members. While rows are
 * bound, getView records each room ID in loadRoomIdSet. A later loadAsyncTask call sends a server
 * room-info request for each recorded room that still has no name. Each reply creates a room
 * conversation from the returned members. The conversation's name and members are then copied back
 * into the list entry on the main thread, and the list is redrawn.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsRspGetroominfo;
import com.alibaba.mobileim.itfpack.MpcsstrcPacker.RoomInfo;
import com.alibaba.mobileim.fundamental.widget.CircleImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.WxRoomChatInfo;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IRoomChatInfo;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.RoomChatHeadLoadHelper;
import com.alibaba.mobileim.utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoomChatAdapter extends WwAsyncBaseAdapter {

    /**
     * Backing list, shared by reference with the caller; rows are read from it and
     * synRoomChatInfoFromCVS updates its entries in place.
     */
    private List<IRoomChatInfo> mRoomChatInfoList;

    private LayoutInflater inflater;
    private Context mContext;

    private IWangXinAccount mAccount;

    private RoomChatHeadLoadHelper mRoomChatHeadLoadHelper;

    private IConversationManager mConversationManager;
    /**
     * Room IDs bound since the last loadAsyncTask, kept in insertion order; a room re-bound
     * several times is stored once.
     */
    private Set<String> loadRoomIdSet;
    /**
     * Bound to the main looper so that server callbacks can hand list updates and
     * notifyDataSetChanged back to the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private class ViewHolder {
        CircleImageView headView;//多人头像
        TextView nameView;
    }

    public RoomChatAdapter(Context context, List<IRoomChatInfo> roomChatInfoList) {
        this.mRoomChatInfoList = roomChatInfoList;
        this.mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAccount = WangXinApi.getInstance().getAccount();
        mRoomChatHeadLoadHelper = new RoomChatHeadLoadHelper(context);
        mConversationManager = mAccount.getConversationManager();
        loadRoomIdSet = new LinkedHashSet<String>();
    }

    @Override
    public int getCount() {
        return mRoomChatInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRoomChatInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.room_chat_item, null);
            viewHolder = new ViewHolder();
            viewHolder.headView = (CircleImageView) convertView.findViewById(R.id.head);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mContext
                    .getResources().getDimensionPixelSize(R.dimen.friend_item_height)));
            convertView.setTag(viewHolder);
        }
        // The position check guards against the list shrinking between getCount and getView.
        if (mRoomChatInfoList != null && position < mRoomChatInfoList.size()) {
            IRoomChatInfo info = mRoomChatInfoList.get(position);
            if (info != null) {
                String roomName = info.getRoomChatName();
                roomName = TextUtils.isEmpty(roomName) ? info.getRoomChatID() : roomName;
                viewHolder.nameView.setText(roomName);
                // Recorded here so that loadAsyncTask can later fetch details for rooms that have
                // actually been shown.
                loadRoomIdSet.add(info.getRoomChatID());
                setHeadBitmap(info.getRoomChatMemberIds(), viewHolder.headView);
            }
        }
        return convertView;
    }


    /**
     * 设置头像
     */
    private void setHeadBitmap(String[] roomheads, CircleImageView headView) {
        // A missing, null or empty member array falls back to the default room avatar.
        if (headView == null || roomheads == null || roomheads.length <= 0) {
            mRoomChatHeadLoadHelper.setDefaultRoomChatHeadView(headView);
        } else {
            int headSize = roomheads.length;
            // At most seven member heads are drawn in one avatar.
            if (headSize > 7) {
                headSize = 7;
            }
            String myLid = mAccount.getLid();
            List<String> tempRoomheads = new ArrayList<String>();
            for (String roomhead : roomheads) {
                // The account's own ID is skipped unless only one head is wanted. For members [me,
                // a, b], headSize is 3 and the list becomes [a, b], giving a count of 2. For [me]
                // alone, headSize is 1, so me is kept.
                if (myLid == null || !myLid.equals(roomhead) || headSize == 1) {
                    tempRoomheads.add(roomhead);
                    if (tempRoomheads.size() >= headSize) {
                        break;
                    }
                }
            }
            headView.setCount(tempRoomheads.size());
            mRoomChatHeadLoadHelper.setMultiHeadView(headView, tempRoomheads);
        }
    }


    public void recycle() {
    }

    /**
     * Visible-row limit supplied by setMaxShow and passed to Util.removeLinkedHashSet on each load
     * pass.
     */
    private int maxVisibleItemCount;

    public void setMaxShow(int maxShow) {
        maxVisibleItemCount = maxShow;
    }

    @Override
    public void loadAsyncTask() {
        if (loadRoomIdSet.size() > 0) {
            Util.removeLinkedHashSet(loadRoomIdSet, maxVisibleItemCount);
            // Maps room ID to entry for lookup by the IDs in loadRoomIdSet; if two entries share
            // an ID, the later one wins.
            Map<String, IRoomChatInfo> roomChatInfoMap = new HashMap<String, IRoomChatInfo>();
            if (mRoomChatInfoList != null && mRoomChatInfoList.size() > 0) {
                for (IRoomChatInfo roomChatInfo : mRoomChatInfoList) {
                    roomChatInfoMap.put(roomChatInfo.getRoomChatID(), roomChatInfo);
                }
            }
            Iterator<String> iter = loadRoomIdSet.iterator();
            while (iter.hasNext()) {
                String roomId = iter.next();
                IRoomChatInfo roomChatInfo = roomChatInfoMap.get(roomId);
                // Only rooms whose name is still empty are requested, so named rooms cost no
                // server call.
                if (roomChatInfo != null && TextUtils.isEmpty(roomChatInfo.getRoomChatName())) {
                    SocketChannel.getInstance().getRoomInfo(mAccount.getWXContext(), new IWxCallback() {

                        @Override
                        public void onSuccess(Object... result) {
                            if (result != null && result.length == 1
                                    && result[0] instanceof MpcsRspGetroominfo) {
                                MpcsRspGetroominfo roomInfo = (MpcsRspGetroominfo) result[0];
                                final String roomId = roomInfo.getRoomId();
                                RoomInfo roomInfo2 = roomInfo.getInfo();
                                if (roomInfo2 != null) {
                                    List<String> members = roomInfo2.getMemberList();
                                    if (members != null && members.size() > 0) {
                                        // The returned member list becomes a local room
                                        // conversation, whose name and contact IDs are then read
                                        // back.
                                        mConversationManager.createRoomConversation(roomId, members.toArray(new String[members.size()]), null);
                                        final IConversation conversation = mConversationManager.getConversation(roomId);
                                        // The list entry and the adapter are changed only inside
                                        // this posted runnable, on the main thread.
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                synRoomChatInfoFromCVS(roomId, conversation.getConversationName(), conversation.getContactLids());
                                            }
                                        });

                                    }
                                    List<?> messages = roomInfo2.getMessages();
                                    if (messages != null && messages.size() > 0) {
                                        // In debug builds, a reply that carries messages stops
                                        // with an exception; otherwise the messages are ignored.
                                        if (IMChannel.DEBUG) {
                                            throw new IllegalStateException("获取多人会话列表服务器返回的结果有消息");
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onError(int code, String info) {
                        }
                    }, roomId, Long.MAX_VALUE, 0, 10);
                }
            }
            // Cleared after all requests are sent, so the next pass covers only rooms bound after
            // this one.
            loadRoomIdSet.clear();
        }

    }

    /**
     * Finds the first entry whose ID matches roomId, casts it to WxRoomChatInfo and overwrites its
     * name and member IDs. The list is refreshed even when no entry matches.
     */
    private void synRoomChatInfoFromCVS(String roomId, String roomName, String[] members) {
        WxRoomChatInfo wxRoomChatInfo = null;
        for (IRoomChatInfo roomChatInfo : mRoomChatInfoList) {
            if (roomChatInfo.getRoomChatID().equals(roomId)) {
                wxRoomChatInfo = (WxRoomChatInfo) roomChatInfo;
                break;
            }
        }
        if (wxRoomChatInfo != null) {
            wxRoomChatInfo.setRoomName(roomName);
            wxRoomChatInfo.setRoomMemberIds(members);
        }
        notifyDataSetChanged();
    }
}
