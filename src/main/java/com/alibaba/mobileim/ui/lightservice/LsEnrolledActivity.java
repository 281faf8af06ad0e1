/*
 * Shows the user's enrolled activities as a paged list, using the loading, empty and fail states
 * of LsCommonLoadingActivity. initData asks LsBuyerRest for page 1 with this activity as the
 * callback, and scrolling to the end asks for the next page. Each answer arrives in onUpdateUI,
 * which merges it into mList by activity id, sets the title count and hands the whole list to the
 * list view. EventBus events, a local broadcast and results from request 102 change adapter items
 * in place and redraw them. An enroll event or a refresh reloads from page 1. Everything
 * registered in onCreate is undone in onDestroy.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.eventbus.lightservice.EnrollActivityEvent;
import com.alibaba.mobileim.eventbus.lightservice.FeedbackFlushEvent;
import com.alibaba.mobileim.eventbus.lightservice.FeedbackRedPointEvent;
import com.alibaba.mobileim.eventbus.lightservice.LsCustomerRefresh;
import com.alibaba.mobileim.eventbus.lightservice.TradeDetailEvent;
import com.alibaba.mobileim.fundamental.widget.LsCustomListView;
import com.alibaba.mobileim.fundamental.widget.jazzylistview.SlideInEffect;
import com.alibaba.mobileim.gingko.model.lightservice.LsActEnrollList;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsBuyerRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist.Activityenrolllist;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist.DataList;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.ui.lightservice.adapter.LsEnrolledActivityAdapter;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.utility.NotificationUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有报名的活动
 * 
 */
public class LsEnrolledActivity extends LsCommonLoadingActivity implements OnAsyncMtopUICallback<LsActEnrollList> {

    /**
     * setTitleNum and onUpdateUI use these title views and mListview, which are only assigned in
     * initLsViews.
     */
    private TextView titleBack;

    private TextView titleText;

    private TextView titleButton;

    /**
     * Page last requested: initData sets it to 1 and each load-more raises it before asking, so
     * the first load-more asks for page 2.
     */
    private int currentPage = 0;

    private static final int PAGE_SIZE = 10;

    private LsCustomListView mListview;

    /**
     * Entries merged across all pages so far, with hasMore and totalCount from the latest answer;
     * initData empties the entries and saveEnrolledActivityInMemory fills them.
     */
    private Activityenrolllist mList = new Activityenrolllist();

    /**
     * Page name used for tracking, with "_View" appended, and also handed to the adapter.
     */
    private static final String TAG = "Page_QFW_MyActivitiesList";

    private LsEnrolledActivityAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_enrolled_activity);

        // Page tracking is switched on only when IMChannel.DEBUG is false.
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage(TAG + "_View");
        }

        setLoadingActivityTitle(setLsHeadView(R.layout.ls_common_title,
                (int) getResources().getDimension(R.dimen.title_bar_height)));

        mAdapter = new LsEnrolledActivityAdapter(this, TAG);
        // Choose mode is on only when the isChooseMode extra is present and true; a missing extra
        // leaves it off.
        if (getIntent().hasExtra("isChooseMode") && getIntent().getBooleanExtra("isChooseMode", false)) {
            mAdapter.setChooseMode(true);
        } else {
            mAdapter.setChooseMode(false);
        }
        // Starts the page-1 request; the answer comes back through onUpdateUI.
        initData();

        // Each registration here is paired with an unregister in onDestroy, so events and
        // broadcasts stop reaching this activity once it is destroyed.
        EventBus.getDefault().register(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_ls_red_point");
        LocalBroadcastManager.getInstance(IMChannel.getApplication()).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(IMChannel.getApplication()).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * An enroll change reloads from page 1 and drops the pages fetched so far.
     */
    public void onEventMainThread(EnrollActivityEvent event) {
        initData();
    }

    /**
     * Only redraws the rows; nothing is fetched again.
     */
    public void onEventMainThread(FeedbackRedPointEvent event) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets up the head view inflated in onCreate: back finishes the activity, the button text is
     * cleared and the title is formatted with a count of 0.
     */
    private void setLoadingActivityTitle(View titleView) {
        TextView titleBack = (TextView) titleView.findViewById(R.id.title_back);
        titleBack.setText("");
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) titleView.findViewById(R.id.title_text);
        titleText.setText(String.format(getResources().getString(R.string.enrolled_activity), 0));
        TextView titleButton = (TextView) titleView.findViewById(R.id.title_button);
        titleButton.setText("");
    }


    /**
     * Called from onCreate, reFresh and the EnrollActivityEvent handler.
     */
    private void initData() {
        // 初始化分页获取报名活动列表
        currentPage = 1;
        // mList is cleared, so page 1 replaces whatever entries were held before.
        if (mList.getDataList() != null) {
            mList.getDataList().clear();
        }
        LsBuyerRest.getActivityEnrollList(currentPage, PAGE_SIZE, this);
    }


    /**
     * Resets the views found in initLsViews to a count of 0; setBackListener comes from the base
     * class.
     */
    private void initTitle() {

        titleBack.setText("");
        setBackListener();

        titleButton.setText("");

        setTitleNum(0L);
    }


    /**
     * Formats the enrolled_activity string with the given count; onUpdateUI passes the server's
     * totalCount, so "12" becomes 12L.
     */
    private void setTitleNum(Long position) {
        titleText.setText(String.format(getResources().getString(R.string.enrolled_activity), position));
    }


    /**
     * Handles answers to both the first page and load-more requests. A null answer means the
     * request failed. Emptiness is judged on the merged mList, not on the page just received.
     */
    @Override
    public void onUpdateUI(LsActEnrollList parsedData) {
        if (parsedData == null) {
            // 加载失败
            notifyLsLoadFinished(3);
        } else {
            Activityenrolllist data = LsActEnrollList.getActivityenrolllist(parsedData);
            saveEnrolledActivityInMemory(data);
            if (mList.getDataList().size() > 0) {
                // 加载成功
                notifyLsLoadFinished(1);

                // The title shows the server's total, not the number of rows held.
                setTitleNum(Long.valueOf(mList.getTotalCount()));

                // More pages are offered only when the server sends "true" and fewer entries are
                // held than the total. For example, hasMore "true" with totalCount "25" gives true
                // when 20 are held and false when 25 are held.
                boolean hasMore = "true".equals(mList.getHasMore())
                        && mList.getDataList().size() < Long.valueOf(mList.getTotalCount());

                // The whole merged list is passed, not only the new page.
                mListview.onFinishAllLoading(hasMore, mList.getDataList());

            } else {
                // 列表为空
                notifyLsLoadFinished(2);
            }
        }
    }

    /**
     * Merges one page into mList by activity id. An incoming entry whose id is already held
     * replaces that entry at the same position, and the others are appended in order. For example,
     * held [A, B] and incoming [B2, C], where B2 has B's id, give [A, B2, C]. If several held
     * entries share an id, only the last is replaced. hasMore and totalCount are overwritten
     * whenever data is non-null, and the incoming list is modified.
     */
    protected void saveEnrolledActivityInMemory(Activityenrolllist data) {
        if (data != null) {
            mList.setHasMore(data.getHasMore());

            mList.setTotalCount(data.getTotalCount());

            if (data.getDataList() != null && mList.getDataList() != null) {

                ArrayList<DataList> tmpList = new ArrayList<DataList>();
                for (DataList addData : data.getDataList()) {
                    DataList needReplace = null;
                    for (DataList memoeryData : mList.getDataList()) {
                        if (addData.getActivityId().equals(memoeryData.getActivityId())) {
                            tmpList.add(addData);
                            needReplace = memoeryData;
                        }
                    }
                    if (needReplace != null) {
                        int index = mList.getDataList().indexOf(needReplace);
                        mList.getDataList().remove(needReplace);
                        mList.getDataList().add(index, addData);
                    }
                }
                if (tmpList.size() > 0) {
                    // Takes matched entries out of the incoming page so they are not appended a
                    // second time.
                    data.getDataList().removeAll(tmpList);
                }

                mList.getDataList().addAll(mList.getDataList().size(), data.getDataList());
            }
        }
    }

    /**
     * Looks up the title views by id and resets them, then sets up the list and its load-more
     * listener.
     */
    @Override
    protected void initLsViews() {

        titleBack = (TextView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        titleButton = (TextView) findViewById(R.id.title_button);

        initTitle();

        mListview = (LsCustomListView) findViewById(R.id.listview);
        mListview.setDividerHeight(0);
        mListview.setTransitionEffect(new SlideInEffect());
        mListview.setCacheColorHint(0);
        mListview.setVerticalFadingEdgeEnabled(false);
        mListview.setAdapter(mAdapter);


        mListview.setPagingableListener(new LsCustomListView.Pagingable() {
            public void onLoadMoreItems() {
                // With no network, a toast is shown and loading is ended with false and no new
                // items, and currentPage is left unchanged.
                if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    NotificationUtils.showToast(R.string.net_null, getApplicationContext());
                    mListview.onFinishLoading(false, new ArrayList<Object>());
                } else {
                    // The counter is raised before the request, so after page 1 one scroll asks
                    // for page 2.
                    currentPage++;
                    LsBuyerRest.getActivityEnrollList(currentPage, PAGE_SIZE, LsEnrolledActivity.this);
                }
            }
        });
    }

    @Override
    protected SpannableString getFailTextString() {
        return null;
    }


    /**
     * Tells the base class to offer a refresh button in the failure state.
     */
    @Override
    protected boolean isShowRefreshButtonWhenFail() {
        return true;
    }


    @Override
    protected String getEmptyTextString() {
        return "您还没有参加任何活动哦~";
    }


    /**
     * Label for the action in the empty state; the listener below closes this screen.
     */
    @Override
    protected String getEmptyTextActionString() {
        return "发现好玩的活动";
    }


    /**
     * Returns RESULT_OK with the starting intent and finishes, leaving the caller to act on it.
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


    /**
     * Reloads from page 1, clearing the held entries.
     */
    @Override
    protected void reFresh() {
        initData();
    }

    /**
     * Redraws on a customer refresh unless the activity is finishing.
     */
    public void onEventMainThread(LsCustomerRefresh event) {
        if (mAdapter != null && !isFinishing()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the first row whose tradeRecordId matches by setting feedCount to "1", then redraws.
     * Events without an id are ignored, and later rows with the same id stay unchanged.
     */
    public void onEventMainThread(FeedbackFlushEvent event) {
        if (mAdapter != null && !isFinishing()) {
            if (event == null || event.tradeRecordId == null) {
                return;
            }
            String tradeRecordId = event.tradeRecordId;
            List<DataList> data = mAdapter.getData();
            if (data != null && data.size() > 0) {
                for (DataList temp : data) {
                    if (tradeRecordId.equals(temp.getTradeRecordId())) {
                        temp.setFeedCount("1");
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Copies five status and payment fields from the event onto the first matching row of the
     * adapter's data and redraws once.
     */
    public void onEventMainThread(TradeDetailEvent event) {
        if (mAdapter != null && !isFinishing()) {
            if (event == null || event.tradeRecordId == null) {
                return;
            }
            final String tradeRecordId = event.tradeRecordId;
            List<DataList> data = mAdapter.getData();
            if (data != null && data.size() > 0) {
                for (DataList temp : data) {
                    if (tradeRecordId.equals(temp.getTradeRecordId())) {
                        temp.setFrontStatus(event.frontStatus);
                        temp.setPaymentStatus(event.paymentStatus);
                        temp.setUserStatus(event.userStatus);
                        temp.setWapPaymentUrl(event.wapPaymentUrl);
                        temp.setFeedCount(event.feedCount);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

        }
    }

    /**
     * Redraws when the local red-point broadcast arrives; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_update_ls_red_point".equals(intent.getAction())) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * A result for request 102 carries the trade id under "order_id" plus three status extras,
     * which overwrite those fields on the first matching row before one redraw. Other results are
     * ignored, as are results whose id is missing or empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 102: 交易详情页返回
        if (resultCode == RESULT_OK && requestCode == 102) {
            if (data != null) {
                String tradeRecordId = data.getStringExtra("order_id");
                String userStatus = data.getStringExtra("user_status");
                String frontStatus = data.getStringExtra("front_status");

                String payStatus = data.getStringExtra("payment_status");

                List<DataList> list = mAdapter.getData();
                if (!TextUtils.isEmpty(tradeRecordId) && list != null && list.size() > 0) {
                    for (DataList temp : list) {
                        if (tradeRecordId.equals(temp.getTradeRecordId())) {
                            temp.setUserStatus(userStatus);
                            temp.setFrontStatus(frontStatus);
                            temp.setPaymentStatus(payStatus);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }
}
