/*
 * Shows the chatting-type tribes whose role string matches the host role's description, in a
 * pull-to-refresh RecyclerView. In onCreate it picks those tribes from the tribe manager's cache,
 * sorts them, and registers for tribe-list and tribe-change events. onCreateView builds the list
 * and starts a server sync when the cache is not loaded or nothing matched. The sync result and
 * the event callbacks (new, exited, destroyed, updated or changed tribes) all edit the one
 * tribeList, which the adapter shares by reference, then call notifyDataSetChanged. Tapping a row
 * opens a chat for that tribe.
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
import java.util.Iterator;
import java.util.List;

/**
 * 我创建的群
 */

public class MyCreatedTribeFragment extends Fragment implements ITribeListListener, IYWTribeChangeListener {


    /**
     * Created only in onCreateView, so it is null until the view exists; the event callbacks that
     * may run before then check it for null first.
     */
    private MyAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mEmptyLayout;
    private ITribeManager mTribeManager;
    /**
     * The single list that holds the filtered, sorted tribes. The adapter is given this same
     * instance, so every add, remove or sort here appears after notifyDataSetChanged.
     */
    private List<ITribe> tribeList = new ArrayList<>();
    private TribeHeadLoadHelper mTribeHeadLoadHelper;
    /**
     * Bound to the main looper so onTribeDestroyed can apply its list removal and refresh on the
     * UI thread.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no account, mTribeManager stays null: nothing is loaded or registered, and
        // onCreateView shows the empty layout instead of syncing.
        if (WangXinApi.getInstance().getAccount() != null) {
            mTribeManager = WangXinApi.getInstance().getAccount().getTribeManager();
        }

        if (mTribeManager != null) {
            // The fragment registers as both a tribe-list listener and a tribe-change listener;
            // onDestroy removes both.
            mTribeManager.registerTribeListener(this);
            mTribeManager.addTribeListener(this);
        }

        mTribeHeadLoadHelper = new TribeHeadLoadHelper(getActivity());

        if (mTribeManager != null) {
            // The same filter is used in the sync callback and in onNewTribe: the tribe must be
            // the chatting type, and its role must equal the host role's description.
            List<ITribe> tribes = mTribeManager.getTribes();
            if (tribes != null) {
                for (ITribe tribe : tribes) {
                    if (tribe.getTribeType().getTribeType() == YWTribeType.CHATTING_TRIBE.getTribeType()) {
                        // The isEmpty check rules out a null or empty role before equals is
                        // called.
                        if (!TextUtils.isEmpty(tribe.getRole()) && tribe.getRole().equals(YWTribeRole.TRIBE_HOST.description)) {
                            tribeList.add(tribe);
                        }

                    }
                }
            }
        }

        //排序
        if (tribeList.size() > 1) {
            // Sorting is skipped for zero or one entry, because no order change is possible.
            Collections.sort(tribeList, ComparatorUtils.tribeComparator);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate, so the manager stops calling back into a
        // destroyed fragment.
        if (mTribeManager != null) {
            mTribeManager.unregisterTribeListener(this);
            mTribeManager.removeTribeListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_created_tribe, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Scales the spinner and moves it from 50 to 200 pixels down the view.
        mSwipeRefreshLayout.setProgressViewOffset(true, 50, 200);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.aliwx_conversation_pressed_bg_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新群列表
                if (mTribeManager != null) {
                    // The shared mGetTribesResult callback stops the spinner when the sync ends.
                    mTribeManager.syncTribes(mGetTribesResult);
                } else {
                    // With no manager no callback will ever arrive, so the spinner has to be
                    // stopped here.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter gets the very list object built in onCreate, not a copy of it.
        adapter = new MyAdapter(tribeList);
        recyclerView.setAdapter(adapter);

        mEmptyLayout = view.findViewById(R.id.empty_layout);
        // Hidden at first. It is shown only when there is no manager, or when a sync or an event
        // leaves the list empty.
        mEmptyLayout.setVisibility(View.GONE);


        // Syncs when the cache is not marked loaded or no tribe passed the filter. Example: cache
        // loaded with 3 matching tribes, so no sync and the cached rows show at once. Cache loaded
        // but no match, so the spinner shows and a sync runs.
        if (mTribeManager != null && (!mTribeManager.isTribeLoaded() || tribeList == null || tribeList.size() == 0)) {
            //本地缓存是否同步
            mSwipeRefreshLayout.setRefreshing(true);
            mTribeManager.syncTribes(mGetTribesResult);

        } else if (mTribeManager == null) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        }


        return view;
    }


    /**
     * Serves both the pull-to-refresh sync and the automatic sync in onCreateView.
     */
    private IWxCallback mGetTribesResult = new IWxCallback() {
        @Override
        public void onSuccess(Object... result) {
            mSwipeRefreshLayout.setRefreshing(false);
            // A null result only stops the spinner. A null first element keeps the old list but
            // still marks the cache loaded and refreshes the view.
            if (result != null) {
                if (result[0] != null) {
                    // Cleared and refilled with the same filter as onCreate, so tribes that are
                    // gone or no longer match drop out.
                    tribeList.clear();

                    for (ITribe tribe : (List<ITribe>) result[0]) {
                        if (tribe.getTribeType().getTribeType() == YWTribeType.CHATTING_TRIBE.getTribeType()) {
                            if (!TextUtils.isEmpty(tribe.getRole()) && tribe.getRole().equals(YWTribeRole.TRIBE_HOST.description)) {
                                tribeList.add(tribe);
                            }

                        }
                    }


                }
                // Once set, later onCreateView calls skip the automatic sync unless the filtered
                // list is empty.
                mTribeManager.setTribeLoaded(true);

                if (tribeList.isEmpty()) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                } else {
                    mEmptyLayout.setVisibility(View.GONE);
                    Collections.sort(tribeList, ComparatorUtils.tribeComparator);

                    // Sets the adapter back to the same tribeList instance it already holds.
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
            // On failure the current rows stay; the empty layout appears only if there were none
            // to begin with.
            mSwipeRefreshLayout.setRefreshing(false);
            if (tribeList.isEmpty()) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }

        }
    };

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{

        public List<ITribe> iTribeList;
        MyAdapter(List<ITribe> iTribeList){
            this.iTribeList = iTribeList;
        }



        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_create_tribe_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Each entry is expected to be a WxTribe, because the message-receive type is read
            // through that class.
            final WxTribe tribe = (WxTribe) iTribeList.get(position);

            holder.name.setText(tribe.getShowName());


            //消息接收类型：0 屏蔽，1 接收不提醒
            if (tribe.getMsgRecType() == 0){
                holder.msgRecType.setImageResource(R.drawable.tribe_mute_new);
                holder.msgRecType.setVisibility(View.VISIBLE);
            }else if (tribe.getMsgRecType() == 1){
                holder.msgRecType.setImageResource(R.drawable.tribe_silence_new);
                holder.msgRecType.setVisibility(View.VISIBLE);
            }else {
                holder.msgRecType.setVisibility(View.GONE);
            }


            //分割线左间距
            if (position == iTribeList.size()-1){
                holder.line.setVisibility(View.VISIBLE);
                holder.leftPaddingLine.setVisibility(View.GONE);
            }else {
                holder.line.setVisibility(View.GONE);
                holder.leftPaddingLine.setVisibility(View.VISIBLE);
            }

            //头像图片
            mTribeHeadLoadHelper.setHeadView(holder.head,tribe);

            //点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the tribe captured for this binding, so a recycled holder always opens
                    // the tribe it was last bound to.
                    startTribeConversation(tribe);
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list is shown as zero rows.
            return iTribeList != null ? iTribeList.size() : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            /**
             * Each view is looked up once per holder and reused every time the holder is bound
             * again.
             */
            public ImageView head,msgRecType,leftPaddingLine,line;
            public TextView name;

            public MyViewHolder(View itemView) {
                super(itemView);
                head = (ImageView)itemView.findViewById(R.id.head);
                name = (TextView)itemView.findViewById(R.id.name);
                msgRecType = (ImageView)itemView.findViewById(R.id.type_icon);
                leftPaddingLine = (ImageView)itemView.findViewById(R.id.left_padding_line);
                line = (ImageView)itemView.findViewById(R.id.line);
            }
        }
    }

    @Override
    public void onTribeDestroyed(YWTribe TribeDestroyed) {
        // Ignores null events, and events that arrive before the view and adapter exist.
        if (null == TribeDestroyed || adapter == null){
            return;
        }

        ITribe theTribe = null;
        Iterator<ITribe> iterator = this.tribeList.iterator();
        while (iterator.hasNext()) {
            ITribe tribe = iterator.next();
            // Only the first tribe with a matching id is taken.
            if (tribe.getTribeId() == TribeDestroyed.getTribeId()) {
                theTribe = tribe;
                break;
            }
        }

        if (theTribe!=null){
            final ITribe finalTribe = theTribe;
                // The search runs on the caller's thread, but the removal and refresh are posted
                // to the main thread.
                mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tribeList.remove(finalTribe);
                            adapter.notifyDataSetChanged();
                        }
                });

        }
    }

    @Override
    public void onTribeInfoUpdated(YWTribe TribeUpdated) {

        // Same guard as onTribeDestroyed: a null event or a missing adapter ends the call.
        if (null == TribeUpdated || adapter == null){
            return;
        }

        for (ITribe tribe : this.tribeList) {
            if (tribe.getTribeId() != TribeUpdated.getTribeId())
                continue;

            // Only the message-receive type is copied from the event, and the view is refreshed
            // only when it really changed. Other changed fields leave the row as it was.
            if (((WxTribe) tribe).getMsgRecType() != TribeUpdated.getMsgRecType()) {
                ((WxTribe) tribe).setMsgRecType(TribeUpdated.getMsgRecType());

                adapter.notifyDataSetChanged();
            }

            // Stops at the first tribe with a matching id; an unknown id does nothing.
            return;
        }
    }

    /**
     * The member and role events here and below do nothing in this list.
     */
    @Override
    public void onInvite(YWTribe tribe, YWTribeMember tribeMember) {

    }

    @Override
    public void onUserJoin(YWTribe tribe, YWTribeMember tribeMember) {

    }

    @Override
    public void onUserQuit(YWTribe tribe, YWTribeMember tribeMember) {

    }

    @Override
    public void onUserRemoved(YWTribe tribe, YWTribeMember tribeMember) {

    }

    @Override
    public void onTribeManagerChanged(YWTribe tribe, YWTribeMember tribeMember) {

    }

    @Override
    public void onTribeRoleChanged(YWTribe tribe, YWTribeMember tribeMember) {

    }

    @Override
    public void onNewTribe(ITribe iTribe) {
        // The role filter only controls whether the tribe is added. Sorting and the empty-layout
        // toggle still run for any chatting-type tribe.
        if (tribeList != null && iTribe.getTribeType().type == YWTribeType.CHATTING_TRIBE.type){
            if (!TextUtils.isEmpty(iTribe.getRole()) && iTribe.getRole().equals(YWTribeRole.TRIBE_HOST.description)){
                tribeList.add(iTribe);
            }
            //排序
            if (tribeList.size() > 1) {
                Collections.sort(tribeList, ComparatorUtils.tribeComparator);
            }

            // mEmptyLayout is null before onCreateView, so before then the visibility is not
            // touched.
            if (mEmptyLayout != null && tribeList.isEmpty()) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else if (mEmptyLayout != null) {
                mEmptyLayout.setVisibility(View.GONE);
            }

        }
        // Once the adapter exists, it is refreshed for every new tribe, including types this list filters out.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onExitTribe(long tribeID) {

        // Breaking right after remove means the for-each loop never moves its iterator again,
        // which would throw ConcurrentModificationException. An id that is not in the list removes
        // nothing.
        for (ITribe tribe : tribeList) {
            if (tribe.getTribeId() == tribeID) {
                tribeList.remove(tribe);
                break;
            }
        }

        //排序
        if (tribeList.size() > 1) {
            Collections.sort(tribeList, ComparatorUtils.tribeComparator);
        }
        // Uses mEmptyLayout and adapter with no null check, so this path expects the view to have
        // been created.
        if (tribeList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onChange(long[] tribeIds) {
        // The changed ids are not used; the whole list is sorted and redrawn again.
        if (tribeList != null && tribeList.size() > 1) {
            Collections.sort(tribeList, ComparatorUtils.tribeComparator);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the account's conversation manager for a tribe conversation. On success it opens the
     * chat screen for the returned conversation id, and errors and progress are ignored.
     */
    public void startTribeConversation(ITribe mTribe) {
        WangXinApi.getInstance().getAccount().getConversationManager()
                .createTribeConversation(mTribe.getTribeId(), new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // The first result element is read as the conversation id string.
                String conversationId = (String) result[0];
                Intent intent = ChattingUtil.getTribeIntent(getActivity(), conversationId);
                startActivity(intent);
            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onError(int i, String s) {

            }
        });

    }
}
