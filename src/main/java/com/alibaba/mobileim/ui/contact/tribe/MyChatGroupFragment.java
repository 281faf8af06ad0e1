/*
 * Shows the current account's chatting-group tribes in a pull-to-refresh list and opens a tribe
 * conversation when a row is tapped. onCreate fills the shared tribeList from the tribe manager's
 * cached tribes, keeping only the chatting-group type, and sorts it. onCreateView builds the
 * adapter over that same list and calls syncTribes when the manager reports tribes as not loaded
 * or the list is empty. The sync callback and the tribe listener callbacks all change tribeList
 * and then notify the adapter. The listeners registered in onCreate are removed in onDestroy.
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
 * Implements both listener interfaces so the tribe manager can push list-level events (new tribe,
 * exit, change) and per-tribe events (member removal, info update) into this list.
 */
public class MyChatGroupFragment extends Fragment implements ITribeListListener, IYWTribeChangeListener {

    /**
     * The adapter holds this same list object, so any change made here appears on screen after
     * notifyDataSetChanged. It only ever receives tribes whose type code equals the chatting-group
     * code.
     */
    private List<ITribe> tribeList=new ArrayList<>();
    private MyAdapter adapter;
    private ITribeManager mTribeManager;
    private TribeHeadLoadHelper mTribeHeadLoadHelper;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mEmptyLayout;
    /**
     * Bound to the main looper so that onUserRemoved can move its list removal and adapter refresh
     * onto the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no account, mTribeManager stays null; every later use checks for that, and
        // onCreateView then shows the empty layout instead of syncing.
        if(WangXinApi.getInstance().getAccount() != null){
            mTribeManager = WangXinApi.getInstance().getAccount().getTribeManager();
        }
        if(mTribeManager != null) {
            // Both registrations are undone in the same pair in onDestroy.
            mTribeManager.registerTribeListener(this);
            mTribeManager.addTribeListener(this);
        }
        mTribeHeadLoadHelper = new TribeHeadLoadHelper(getActivity());
        if(mTribeManager != null){
            // This cached snapshot fills the list before any view exists; a network sync may
            // replace it later.
            final List<ITribe> tribes = mTribeManager.getTribes();
            if(tribes != null) {
                for (ITribe tribe : tribes) {
                    if (tribe.getTribeType().getTribeType() == YWTribeType.CHATTING_GROUP.getTribeType()) {
                        tribeList.add(tribe);
                    }
                }
            }
        }
        // Sorting is skipped for zero or one entry, where the order cannot change.
        if (tribeList.size() > 1) {
            Collections.sort(tribeList,
                    ComparatorUtils.tribeComparator);
        }

    }

    /**
     * Receives the syncTribes result. It touches mSwipeRefreshLayout, mEmptyLayout and adapter,
     * which exist only after onCreateView; syncTribes is called only from onCreateView and the
     * refresh listener, both after those fields are assigned.
     */
    private IWxCallback mGetTribesResult = new IWxCallback(){
        @Override
        public void onSuccess(Object... result) {
            mSwipeRefreshLayout.setRefreshing(false);
            // A null result or a null first element leaves the previous list untouched, so an
            // empty answer does not wipe cached tribes.
            if(result==null||result[0]==null){
            }else{
                // The list is cleared and refilled in place rather than replaced, because the
                // adapter holds a reference to this same object.
                tribeList.clear();
                List<ITribe> tempList = (List<ITribe>)result[0];
                Iterator i = tempList.iterator();
                ITribe tribe = null;
                while (i.hasNext()) {
                    tribe = (ITribe)i.next();
                    if(tribe.getTribeType().getTribeType() == YWTribeType.CHATTING_GROUP.getTribeType()){
                        tribeList.add(tribe);
                    }
                }

            }

            // This runs on both branches, so even a null result marks tribes as loaded;
            // onCreateView will then sync again only if the list is empty.
            mTribeManager.setTribeLoaded(true);
            if(tribeList.isEmpty()){
                mEmptyLayout.setVisibility(View.VISIBLE);
            }else{
                mEmptyLayout.setVisibility(View.GONE);
                Collections.sort(tribeList,
                        ComparatorUtils.tribeComparator);
                // Keeps the adapter pointing at the fragment's list, which is the same object it
                // already holds.
                adapter.iTribeList = tribeList;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onProgress(int i) {

        }

        @Override
        public void onError(final int code, final String info) {
            // On error the list is left as it was, and the empty layout appears only when there is
            // nothing to show.
            mSwipeRefreshLayout.setRefreshing(false);
            if(tribeList.isEmpty()){
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate, so the manager stops calling into a destroyed
        // fragment.
        if(mTribeManager != null){
            mTribeManager.unregisterTribeListener(this);
            mTribeManager.removeTribeListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_chat_group,container,false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // The spinner is scaled and moves from an offset of 50 to 200 pixels from the top.
        mSwipeRefreshLayout.setProgressViewOffset(true, 50, 200);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.aliwx_conversation_pressed_bg_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a manager there is no callback to end the refresh, so the spinner is
                // stopped here; otherwise it would keep spinning.
                if(mTribeManager != null){
                    mTribeManager.syncTribes(mGetTribesResult);
                }else{
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new MyAdapter(tribeList);
        recyclerView.setAdapter(adapter);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        // Hidden at first; the sync callback or the null-manager branch below decides whether it
        // is shown.
        mEmptyLayout.setVisibility(View.GONE);

        // A sync starts when the manager has not loaded tribes or no chatting groups are known.
        // For example, a loaded manager with zero chatting groups still syncs each time the view
        // is created.
        if(mTribeManager != null &&(!mTribeManager.isTribeLoaded() || tribeList.size() == 0)){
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
        // Reacts only when the removed member is the current account itself (compared by getLid);
        // removals of other members are ignored.
        if(ywTribeMember.getId().equals(WangXinApi.getInstance().getAccount().getLid()) && ywTribe!=null){
            if(adapter!=null){
                ITribe tribe = null;
                for(ITribe iTribe:tribeList){
                    if(iTribe.getTribeId()==ywTribe.getTribeId()){
                        tribe=iTribe;
                        break;
                    }
                }
                if(tribe!=null){
                    final  ITribe finalTribe = tribe;
                    // The removal and the refresh are posted to the main looper, so the list is
                    // changed on the UI thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tribeList.remove(finalTribe);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onTribeDestroyed(YWTribe ywTribe) {
    }

    @Override
    public void onTribeInfoUpdated(YWTribe ywTribe) {
        // Matches the local tribe by id. Only a change in msgRecType is copied across and
        // refreshed; other updated fields are not applied to the local entry.
        if(ywTribe!=null){
            if(adapter!=null){
                ITribe tribe = null;
                for(ITribe iTribe:tribeList){
                    if(iTribe.getTribeId()==ywTribe.getTribeId()){
                        tribe=iTribe;
                        //找到对应的群后，可以跳出循环
                        break;
                    }
                }
                if(tribe!=null){
                    // Local entries are cast to WxTribe, the concrete type that carries the
                    // message-receive setting.
                    if(((WxTribe)tribe).getMsgRecType()!=ywTribe.getMsgRecType()) {
                        ((WxTribe)tribe).setMsgRecType(ywTribe.getMsgRecType());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            return;
        }
    }

    @Override
    public void onTribeManagerChanged(YWTribe ywTribe, YWTribeMember ywTribeMember) {

    }

    @Override
    public void onTribeRoleChanged(YWTribe ywTribe, YWTribeMember ywTribeMember) {

    }

    @Override
    public void onNewTribe(ITribe tribe) {
        //有新群就直接添加进去
        if(tribeList!=null&&tribe.getTribeType().type==YWTribeType.CHATTING_GROUP.type) {
            tribeList.add(tribe);
            if (tribeList.size() > 1) {
                Collections.sort(tribeList,
                        ComparatorUtils.tribeComparator);
            }
            if(tribeList.isEmpty()){
                mEmptyLayout.setVisibility(View.VISIBLE);
            }else{
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
        // The adapter is refreshed even when the tribe was not added.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onExitTribe(long tribeId) {
        //退群后，直接从列表中删除
        for(ITribe iTribe:tribeList){
            if(iTribe.getTribeId()==tribeId){
                tribeList.remove(iTribe);
                break;
            }
        }
        if (tribeList.size() > 1) {
            Collections.sort(tribeList,
                    ComparatorUtils.tribeComparator);
        }
        if(tribeList.isEmpty()){
            mEmptyLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }else{
            mEmptyLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onChange(long[] longs) {
        // The passed ids are not used; the whole list is sorted again, because a change may move
        // any tribe in the comparator's order.
        if(tribeList!=null && tribeList.size()>1) {
            Collections.sort(tribeList,
                    ComparatorUtils.tribeComparator);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds each tribe to a row with its head image, name, message-receive icon and divider, and
     * opens a chat when the row is clicked.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{

        public List<ITribe> iTribeList;
        MyAdapter(List<ITribe> iTribeList){
            this.iTribeList=iTribeList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_chat_group_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final WxTribe tribe = (WxTribe)iTribeList.get(position);
            holder.name.setText(tribe.getShowName());
            // Code 0 shows the mute icon, code 1 shows the silence icon, and any other value hides
            // the icon. Every branch sets visibility, so recycled rows don't keep a stale icon.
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
            // one. With three tribes, positions 0 and 1 get the padded line and position 2 the
            // full line.
            if(position==iTribeList.size()-1){
                holder.line.setVisibility(View.VISIBLE);
                holder.leftPaddingLine.setVisibility(View.GONE);
            }else{
                holder.line.setVisibility(View.GONE);
                holder.leftPaddingLine.setVisibility(View.VISIBLE);
            }
            mTribeHeadLoadHelper.setHeadView(holder.head, tribe);
            // A new listener is set on each bind, so a recycled row always opens the tribe it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startTribeConversation(tribe);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null, so the RecyclerView draws no rows.
            return iTribeList!=null?iTribeList.size():0;
        }

        /**
         * Looks up the row's child views once, so binding does no findViewById calls.
         */
        class MyViewHolder extends RecyclerView.ViewHolder{
            public ImageView head;
            public TextView name;
            public ImageView msgRecType;
            public ImageView leftPaddingLine;
            public ImageView line;

            public MyViewHolder(View view){
                super(view);
                head = (ImageView)view.findViewById(R.id.head);
                name = (TextView)view.findViewById(R.id.name);
                msgRecType = (ImageView)view.findViewById(R.id.type_icon);
                leftPaddingLine = (ImageView)view.findViewById(R.id.left_padding_line);
                line = (ImageView)view.findViewById(R.id.line);
            }
        }
    }

    /**
     * 启动群聊会话
     */
    public void startTribeConversation(ITribe tribe) {
        // Asks the conversation manager for a tribe conversation by tribe id. On success,
        // result[0] is read as the conversation id and used to build the chatting Intent; errors
        // and progress are ignored, so a failed call simply opens nothing.
        WangXinApi.getInstance().getAccount().getConversationManager().createTribeConversation(tribe.getTribeId(),new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                String convId = (String)result[0];
                Intent intent = ChattingUtil.getTribeIntent(getActivity(), convId);
                startActivity(intent);
            }

            @Override
            public void onError(final int code, final String info) {
            }

            @Override
            public void onProgress(int i) {

            }
        });
    }

}
