package com.alibaba.mobileim.ui.lightservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.eventbus.lightservice.GotoChatRoomFromActDetailEvent;
import com.alibaba.mobileim.eventbus.lightservice.TribeAddEvent;
import com.alibaba.mobileim.eventbus.lightservice.TribeLeaveEvent;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsChattingRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tribeList.DataList;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tribeList.TribeList;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsHJTribeConversationPresenter;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.tribe.conversation.HJTribeConversation;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.ui.lightservice.adapter.LsMyChattingGroupListAdapter;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 我加入的讨论组列表
 */
public class LsMyChattingGroupListActivity extends LsCommonLoadingActivity implements AdapterView.OnItemClickListener, IYWConversationUnreadChangeListener, OnAsyncMtopUICallback<TribeList> {

    /**
     * Reset to 1 before every fresh load, so the next response replaces mDataList instead of
     * appending to it.
     */
    private int currentPage = 1;
    public static final int PAGE_SIZE = 100;

    private YWConversationManager mConversationManager;

    private LsMyChattingGroupListAdapter myChattingGroupListAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    /**
     * Caps how many follow-up page requests are chained. queryCount is reset when a load
     * restarts, so the cap counts requests per load. At most 1 + 10 pages of
     * 100, which is 1100 entries, are merged before the list is shown.
     */
    private static final int MAX_QUERY_COUNT = 10;

    private ArrayList<DataList> mDataList = new ArrayList<>();

    private int queryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ls_my_chatting_group_list);
        View headView = setLsHeadView(R.layout.ls_common_title, (int) getResources().getDimension(R.dimen.title_bar_height));
        headView.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) headView.findViewById(R.id.title_text);
        titleText.setText("我加入的讨论组");

        mConversationManager = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager();
        mConversationManager.addTotalUnreadChangeListener(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Reloads every time the screen becomes visible, for example after returning from a chat.
     */
    @Override
    protected void onStart() {
        initData();
        super.onStart();
    }

    /**
     * Mirrors the two registrations in onCreate, so the bus and the conversation manager stop
     * holding this activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mConversationManager.removeTotalUnreadChangeListener(this);
        super.onDestroy();
    }

    /**
     * Joining or leaving a tribe restarts the load from page 1 instead of patching the list.
     */
    public void onEventMainThread(TribeAddEvent event) {
        if (event != null) {
            // 刷新讨论组列表
            initData();
        }
    }

    public void onEventMainThread(TribeLeaveEvent event) {
        if (event != null) {
            // 刷新讨论组列表
            initData();
        }
    }

    /**
     * Only the first page is requested here. onUpdateUI chains the rest while the server reports
     * more.
     */
    private void initData() {
        currentPage = 1;
        queryCount = 0;
        LsChattingRest.QueryMyChattingGroupList(1L, PAGE_SIZE, this);
    }

    @Override
    protected void initLsViews() {
        initTitle();
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.chatting_group_list);
        // Pull-up is enabled only to show the "no more" labels. The listener completes it at once.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setPullLabel("没有更多了", PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mPullToRefreshListView.setReleaseLabel("没有更多了", PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mPullToRefreshListView.setRefreshingLabel("没有更多了", PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh() {
                currentPage = 1;
                queryCount = 0;
                LsChattingRest.QueryMyChattingGroupList(1L, PAGE_SIZE, LsMyChattingGroupListActivity.this);
            }

            @Override
            public void onPullUpToRefresh() {
                // 该列表不分页加载
                mPullToRefreshListView.onRefreshComplete(false, true);
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDividerHeight(0);
        myChattingGroupListAdapter = new LsMyChattingGroupListAdapter(this);
        mListView.setAdapter(myChattingGroupListAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void initTitle() {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("我加入的讨论组");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected SpannableString getFailTextString() {
        return null;
    }

    @Override
    protected boolean isShowRefreshButtonWhenFail() {
        return true;
    }

    @Override
    protected String getEmptyTextString() {
        return "您还没有加入任何讨论组哦~";
    }

    @Override
    protected String getEmptyTextActionString() {
        return "发现好玩的活动";
    }

    /**
     * Closes with RESULT_OK and the launching intent, so the caller can react to the action.
     */
    @Override
    protected View.OnClickListener getEmptyTextActionClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, getIntent());
                finish();
            }
        };
    }

    @Override
    protected void reFresh() {
        initData();
    }

    /**
     * A null object means the request failed. While hasMore is "true" and the cap is not reached,
     * pages are only accumulated and the next one is requested. Nothing is rendered until the last
     * page arrives.
     */
    @Override
    public void onUpdateUI(TribeList object) {
        if (object != null) {
            // hasMore is compared as a string. Null or any other value ends the chain.
            if (TextUtils.equals(object.getHasMore(), "true") && queryCount < MAX_QUERY_COUNT) {
                if (currentPage == 1) {
                    mDataList.clear();
                    mDataList.addAll(object.getDataList());
                } else {
                    mDataList.addAll(object.getDataList());
                }
                queryCount++;
                currentPage++;
                LsChattingRest.QueryMyChattingGroupList(currentPage, PAGE_SIZE, this);
            } else {
                if (currentPage == 1) {
                    mDataList.clear();
                    mDataList.addAll(object.getDataList());
                } else {
                    mDataList.addAll(object.getDataList());
                }
                // Sorting and filling happen once, on the full merged list.
                fillAndOrderList(mDataList);
                // Load state 1 is used for a non-empty list and 2 for an empty result. State 3
                // below is used for a failure with nothing to show.
                if (mDataList != null && mDataList.size() > 0) {
                    notifyLsLoadFinished(1);
                    myChattingGroupListAdapter.setList(mDataList);
                    myChattingGroupListAdapter.notifyDataSetChanged();
                    if (mPullToRefreshListView != null) {
                        mPullToRefreshListView.onRefreshComplete(false, true);
                    }
                } else {
                    notifyLsLoadFinished(2);
                    if (mPullToRefreshListView != null) {
                        mPullToRefreshListView.onRefreshComplete(false, true);
                    }
                }
            }
        } else {
            // On failure, a previously loaded list stays on screen.
            if (mDataList != null && mDataList.size() > 0) {
                notifyLsLoadFinished(1);
                myChattingGroupListAdapter.setList(mDataList);
                myChattingGroupListAdapter.notifyDataSetChanged();
                if (mPullToRefreshListView != null) {
                    mPullToRefreshListView.onRefreshComplete(false, true);
                }
            } else {
                notifyLsLoadFinished(3);
            }
        }
    }

    /**
     * Copies last message, author, time and unread count from the local tribe conversation, keyed
     * "tribe" + tribeId. Entries with no local conversation keep their current values. Then it
     * sorts newest first.
     */
    private void fillAndOrderList(ArrayList<DataList> dataList) {
        for (DataList data : dataList) {
            String userId = data.getTribeId();
            HJTribeConversation hjTribeConversation = (HJTribeConversation) LsHJTribeConversationPresenter.getInstance().getHJTribeConversationMap().get("tribe" + userId);
            if (hjTribeConversation != null) {
                data.setLastChatMsg(hjTribeConversation.getLatestContent());
                if (!TextUtils.isEmpty(hjTribeConversation.getLatestAuthorName())) {
                    data.setLastChatUser(hjTribeConversation.getLatestAuthorName());
                } else {
                    // Falls back to the author's short user id when no display name is known.
                    data.setLastChatUser(AccountUtils.getShortUserID(hjTribeConversation.getLatestAuthorId()));
                }
                data.setLastChatTime(hjTribeConversation.getLatestTimeInMillisecond());
                int unReadCount = hjTribeConversation.getUnreadCount();
                data.setUnReadCount(unReadCount);
            }
        }
        Collections.sort(dataList, new Comparator<DataList>() {
            @Override
            public int compare(DataList dataList1, DataList dataList2) {
                // Returns only the sign of the difference, never the difference itself, so large
                // millisecond gaps cannot wrap. Collections.sort is stable, so entries with equal
                // times keep their order.
                return dataList1.getLastChatTime() - dataList2.getLastChatTime() > 0 ? -1 : dataList1.getLastChatTime() - dataList2.getLastChatTime() < 0 ? 1 : 0;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads through the parent's adapter, so the position still lines up if the list wraps its
        // adapter with header views.
        DataList item = (DataList) parent.getAdapter().getItem(position);
        // Throws NumberFormatException if the tribe id is not numeric.
        long tribeId = Long.parseLong(item.getTribeId());
        Intent intent = new Intent(this, WxChattingActvity.class);
        intent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
        intent.putExtra("extraTribeId", tribeId);
        intent.putExtra("conversationType", YWConversationType.HJTribe.getValue());
        intent.putExtra("activityId", item.getActivityId());
        intent.putExtra("ownerId", String.valueOf(item.getServantId()));
        intent.putExtra("inChatRoom", "true");
        intent.putExtra("chatTitle", item.getTitle());
        // When mLightServiceManager is null, needQuitRoom is not put at all.
        if (mLightServiceManager != null) {
            if (mLightServiceManager.getUserId() == item.getServantId()) {
                // 自己的活动
                intent.putExtra("needQuitRoom", false);
            } else {
                // 其他人的活动
                intent.putExtra("needQuitRoom", true);
            }
        }
        TBS.Adv.ctrlClicked("Page_QFW_MyChatGroupList", CT.Button, "QFW_Click_Detail", "chatname=" + item.getTitle(), "chatid=" + tribeId);
        // 点击item之前先通知讨论组会话页面去重置未读数
        if (item.getUnReadCount() > 0) {
            EventBus.getDefault().post(new GotoChatRoomFromActDetailEvent(item.getTribeId(), item.getUnReadCount()));
        }
        startActivity(intent);
    }

    @Override
    public void onUnreadChange() {
        // The 1000 ms delay runs the refresh later on mHandler. The refresh re-reads unread counts
        // and re-sorts, so rows may move.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDataList != null && mDataList.size() > 0) {
                    fillAndOrderList(mDataList);
                }
                if (myChattingGroupListAdapter != null) {
                    myChattingGroupListAdapter.notifyDataSetChanged();
                }
            }
        }, 1000);
    }
}
