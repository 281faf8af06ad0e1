/*
 * Lists the chat-type tribes the signed-in account belongs to but does not host, in a
 * pull-to-refresh RecyclerView, and keeps that list current from tribe-manager callbacks. onCreate
 * fills tribeList from the manager's cached tribes and registers the fragment as both tribe
 * listeners, and onDestroy unregisters both. onCreateView hands the same list object to MyAdapter
 * and starts a sync when the cache is not loaded or the list is empty. mGetTribesResult rebuilds
 * the list from a sync result, while the listener callbacks add, remove, re-sort or patch single
 * entries and then notify the adapter.
 */
package com.alibaba.mobileim.ui.contact.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeListListener;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.contact.TribeHeadLoadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyJoinedTribeFragment extends Fragment implements ITribeListListener, IYWTribeChangeListener {

    private ITribeManager mTribeManager;
    /**
     * Shared by reference with MyAdapter, so any change here shows up once notifyDataSetChanged is
     * called.
     */
    private List<ITribe> tribeList = new ArrayList<>();
    private MyAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mEmptyLayout;
    private TribeHeadLoadHelper mTribeHeadLoadHelper;
    /**
     * Bound to the main looper so onUserRemoved can move its list change onto the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no account, mTribeManager stays null, no listeners are registered and the list
        // stays empty.
        if (WangXinApi.getInstance().getAccount() != null) {
            mTribeManager = WangXinApi.getInstance().getAccount().getTribeManager();
        }
        if(mTribeManager != null){
            mTribeManager.registerTribeListener(this);
            mTribeManager.addTribeListener(this);
        }
        mTribeHeadLoadHelper = new TribeHeadLoadHelper(getActivity());
        if(mTribeManager != null){
            List<ITribe> list = mTribeManager.getTribes();
            if (list != null) {
                for (ITribe iTribe : list) {
                    // Keeps a tribe only if its type is CHATTING_TRIBE and its role is empty or
                    // differs from the host role; a chatting tribe the account hosts is left out.
                    // The sync callback and onNewTribe apply the same test.
                    if (iTribe.getTribeType().getTribeType() == YWTribeType.CHATTING_TRIBE.getTribeType()
                            && (TextUtils.isEmpty(iTribe.getRole()) || !iTribe.getRole().equals(YWTribeRole.TRIBE_HOST.description))) {
                        tribeList.add(iTribe);
                    }
                }
            }
        }
        // Sorting is skipped for zero or one entry, where order cannot change.
        if (tribeList.size() > 1) {
            Collections.sort(tribeList, ComparatorUtils.tribeComparator);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mTribeManager != null){
            mTribeManager.unregisterTribeListener(this);
            mTribeManager.removeTribeListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_joined_tribe, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Scales the spinner in and moves it from 50 to 200 pixels from the top.
        mSwipeRefreshLayout.setProgressViewOffset(true,50,200);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.aliwx_conversation_pressed_bg_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no manager nothing would ever call back, so the spinner is stopped at once.
                if (mTribeManager != null) {
                    mTribeManager.syncTribes(mGetTribesResult);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        // The adapter reads tribeList itself, not a copy, so later edits by the callbacks reach
        // it.
        adapter = new MyAdapter(tribeList);
        recyclerView.setAdapter(adapter);

        mEmptyLayout = view.findViewById(R.id.empty_layout);
        // Hidden until a sync result or a missing manager says there is nothing to show.
        mEmptyLayout.setVisibility(View.GONE);

        // Syncs when the cache is not loaded or holds no joined tribes, so an account with zero
        // such tribes syncs each time the view is built. With no manager, the empty layout shows
        // and no spinner runs; otherwise the cached list is shown as is.
        if((mTribeManager != null
                && (!mTribeManager.isTribeLoaded()
                || tribeList == null
                || tribeList.size() == 0))){
            mSwipeRefreshLayout.setRefreshing(true);
            mTribeManager.syncTribes(mGetTribesResult);
        }else if(mTribeManager == null){
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onInvite(YWTribe ywTribe, YWTribeMember ywTribeMember) {

    }

    @Override
    public void onUserJoin(YWTribe ywTribe, YWTribeMember ywTribeMember) {

    }

    @Override
    public void onUserQuit(YWTribe ywTribe, YWTribeMember ywTribeMember) {

    }

    @Override
    public void onUserRemoved(YWTribe ywTribe, YWTribeMember ywTribeMember) {
        // Only the current account's own removal affects this list; removals of other members are
        // ignored.
        if (!ywTribeMember.getId().equals(WangXinApi.getInstance().getAccount().getLid())) {
            return;
        }
        if (ywTribe != null && adapter != null) {
            ITribe item = null;
            for (ITribe iTribe : tribeList) {
                // The first entry with the same tribe id is taken as the one to drop.
                if (iTribe.getTribeId() == ywTribe.getTribeId()) {
                    item = iTribe;
                    break;
                }
            }
            if (item != null) {
                final ITribe finalItem = item;
                // The lookup runs on the calling thread, but the removal and redraw are posted to
                // the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tribeList.remove(finalItem);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onTribeDestroyed(YWTribe ywTribe) {

    }

    @Override
    public void onTribeInfoUpdated(YWTribe ywTribe) {
        if (ywTribe != null && adapter != null) {
            ITribe item = null;
            for (ITribe iTribe : tribeList) {
                if (iTribe.getTribeId() == ywTribe.getTribeId()) {
                    item = iTribe;
                    break;
                }
            }
            if (item != null) {
                // Only the message-receive type is copied from the update, and the list is redrawn
                // only when it actually changed.
                if (((WxTribe)item).getMsgRecType() != ywTribe.getMsgRecType()) {
                    ((WxTribe)item).setMsgRecType(ywTribe.getMsgRecType());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onTribeManagerChanged(YWTribe ywTribe, YWTribeMember ywTribeMember) {

    }

    @Override
    public void onTribeRoleChanged(YWTribe ywTribe, YWTribeMember ywTribeMember) {

    }

    @Override
    public void onNewTribe(ITribe iTribe) {
        // A tribe of another type is not added, but the adapter is still notified below.
        if(tribeList != null && iTribe.getTribeType().type == YWTribeType.CHATTING_TRIBE.type){
            if (TextUtils.isEmpty(iTribe.getRole()) || !iTribe.getRole().equals(YWTribeRole.TRIBE_HOST.description)) {
                tribeList.add(iTribe);
            }
            if(tribeList.size() > 1){
                Collections.sort(tribeList, ComparatorUtils.tribeComparator);
            }
            // Toggles the empty layout so it matches the list after the add.
            if (tribeList.isEmpty()) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onExitTribe(long tid) {
        for(ITribe tribe:tribeList){
            if(tribe.getTribeId() == tid){
                // Breaking right after the removal ends the for-each loop before its iterator
                // advances, which would otherwise throw ConcurrentModificationException.
                tribeList.remove(tribe);
                break;
            }
        }
        if(tribeList.size() > 1){
            Collections.sort(tribeList, ComparatorUtils.tribeComparator);
        }
        if (tribeList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onChange(long[] longs) {
        // The changed ids are not used; the whole list is re-sorted and redrawn.
        if(tribeList != null && tribeList.size() > 1){
            Collections.sort(tribeList, ComparatorUtils.tribeComparator);
        }
        adapter.notifyDataSetChanged();
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        public List<ITribe> iTribeList;

        MyAdapter(List<ITribe> list) {
            iTribeList = list;
        }

        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_joined_tribe_item, parent, false);
            MyViewHolder mViewHolder = new MyViewHolder(v);
            return mViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Rows are cast to WxTribe, so the bound list must hold WxTribe instances.
            final WxTribe tribe = (WxTribe) iTribeList.get(position);
            holder.name.setText(tribe.getShowName());
            // Receive type 0 shows the mute icon, 1 shows the silence icon, and any other value
            // hides the icon.
            if (tribe.getMsgRecType() == 0) {
                holder.msgRecType.setImageResource(R.drawable.tribe_mute_new);
                holder.msgRecType.setVisibility(View.VISIBLE);
            } else if (tribe.getMsgRecType() == 1) {
                holder.msgRecType.setImageResource(R.drawable.tribe_silence_new);
                holder.msgRecType.setVisibility(View.VISIBLE);
            } else {
                holder.msgRecType.setVisibility(View.GONE);
            }
            // Only the last row shows the full-width line; every other row shows the left-padded
            // one.
            if(position == iTribeList.size() - 1){
                holder.line.setVisibility(View.VISIBLE);
                holder.leftPaddingLine.setVisibility(View.GONE);
            }else{
                holder.line.setVisibility(View.GONE);
                holder.leftPaddingLine.setVisibility(View.VISIBLE);
            }
            // Loads the tribe's head image into the row through the helper built in onCreate.
            mTribeHeadLoadHelper.setHeadView(holder.head, tribe);
            // A new click listener is set on each bind, so a recycled row opens the tribe it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTribeConversation(tribe);
                }
            });
        }


        @Override
        public int getItemCount() {
            return iTribeList != null ? iTribeList.size() : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView head;
            public TextView name;
            public ImageView msgRecType;
            public ImageView leftPaddingLine;
            public ImageView line;

            public MyViewHolder(View itemView) {
                super(itemView);
                head = (ImageView) itemView.findViewById(R.id.head);
                name = (TextView) itemView.findViewById(R.id.name);
                msgRecType = (ImageView) itemView.findViewById(R.id.type_icon);
                leftPaddingLine = (ImageView) itemView.findViewById(R.id.left_padding_line);
                line =  (ImageView) itemView.findViewById(R.id.line);
            }
        }
    }

    /**
     * Shared by the pull-to-refresh and the initial sync in onCreateView; it always stops the
     * spinner first.
     */
    private IWxCallback mGetTribesResult = new IWxCallback() {
        @Override
        public void onSuccess(Object... objects) {
            mSwipeRefreshLayout.setRefreshing(false);
            if(objects != null){
                // A null first result keeps the current rows, but the cache is still marked loaded
                // below.
                if(objects[0] != null){
                    tribeList.clear();
                    for(ITribe tribe:(List<ITribe>)objects[0]){
                        if(tribe.getTribeType().getTribeType() == YWTribeType.CHATTING_TRIBE.getTribeType()
                                && (TextUtils.isEmpty(tribe.getRole()) || !tribe.getRole().equals(YWTribeRole.TRIBE_HOST.description))){
                            tribeList.add(tribe);
                        }
                    }
                }
                // Once marked loaded, a later onCreateView skips the sync as long as tribeList is
                // not empty.
                mTribeManager.setTribeLoaded(true);

                if(tribeList.isEmpty()){
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }else{
                    mEmptyLayout.setVisibility(View.GONE);
                    Collections.sort(tribeList, ComparatorUtils.tribeComparator);
                    // The adapter already holds this same list, so the assignment leaves it
                    // unchanged.
                    adapter.iTribeList = tribeList;
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onProgress(int i) {

        }

        @Override
        public void onError(int i, String s) {
            // A sync error shows the empty layout only when no rows are listed.
            mSwipeRefreshLayout.setRefreshing(false);
            if (tribeList.isEmpty()) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    public void startTribeConversation(ITribe tribe) {
        // The first success value is taken as the conversation id and turned into a chat intent;
        // errors and progress are ignored.
        WangXinApi.getInstance().getAccount().getConversationManager().createTribeConversation(tribe.getTribeId(), new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                String conversationId = (String)objects[0];
                Intent tribeIntent = ChattingUtil.getTribeIntent(getActivity(),conversationId);
                startActivity(tribeIntent);
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i) {

            }
        });
    }
}
