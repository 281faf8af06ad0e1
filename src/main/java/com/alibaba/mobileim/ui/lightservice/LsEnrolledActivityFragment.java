/*
 * Shows the same paged enrolled-activity list as a fragment inside LsMyActActivity. Its own title
 * bar is hidden, and the count appears instead as the host's tab title through updateTabTitle.
 * onAttach keeps the host, and onCreateView builds the adapter and list and asks for page 1.
 * onUpdateUI merges each page into mList by activity id before handing the whole list to the view.
 * A failed page moves the page counter back instead of showing a failure state. EventBus and
 * broadcast registration lasts from onCreate to onDestroy.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.eventbus.lightservice.EnrollActivityEvent;
import com.alibaba.mobileim.eventbus.lightservice.FeedbackRedPointEvent;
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

public class LsEnrolledActivityFragment extends Fragment implements OnAsyncMtopUICallback<LsActEnrollList> {
    private static final int PAGE_SIZE = 10;
    private static final String TAG = "Page_QFW_MyActivitiesList";
    private LsEnrolledActivityAdapter mAdapter;
    /**
     * Host set in onAttach. The cast means the fragment only works inside LsMyActActivity, and the
     * adapter, the paging listener and getTitle all use it.
     */
    private LsMyActActivity mActivity;
    private LsCustomListView mListView;
    /**
     * Page last requested: 1 after initData, raised before each load-more and lowered again when
     * that load fails.
     */
    private int currentPage = 0;
    /**
     * Entries merged across pages, with the latest hasMore and totalCount; onUpdateUI fills it and
     * getTitle reads its total.
     */
    private Activityenrolllist mList = new Activityenrolllist();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, not just while its view exists; onDestroy
        // undoes both.
        EventBus.getDefault().register(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_ls_red_point");
        LocalBroadcastManager.getInstance(IMChannel.getApplication()).registerReceiver(mReceiver, filter);
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity=(LsMyActActivity)activity;
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the activity's layout but hides its title bar, because the host shows the count
        // on a tab.
        View root = inflater.inflate(R.layout.ls_enrolled_activity, container, false);
        View titleLayout = root.findViewById(R.id.title);
        titleLayout.setVisibility(View.GONE);

        // The adapter is rebuilt each time the view is created, with the host as its context.
        mAdapter = new LsEnrolledActivityAdapter(mActivity, TAG);

        mListView = (LsCustomListView) root.findViewById(R.id.listview);
        mListView.setDividerHeight(0);
        mListView.setTransitionEffect(new SlideInEffect());
        mListView.setCacheColorHint(0);
        mListView.setVerticalFadingEdgeEnabled(false);
        mListView.setAdapter(mAdapter);

        mListView.setPagingableListener(new LsCustomListView.Pagingable() {
            public void onLoadMoreItems() {
                // With no network, loading is ended with no new items. Otherwise the counter is
                // raised and the next page is requested, with the answer coming in onUpdateUI.
                if (!NetworkUtil.isNetworkAvailable(mActivity)) {
                    NotificationUtils.showToast(R.string.net_null, mActivity);
                    mListView.onFinishLoading(false, new ArrayList<Object>());
                } else {
                    currentPage++;
                    LsBuyerRest.getActivityEnrollList(currentPage, PAGE_SIZE, LsEnrolledActivityFragment.this);
                }
            }
        });

        // This runs each time the view is created. mList is cleared, so the new first page
        // replaces entries already held.
        initData();

        return root;
    }

    /**
     * Resets paging to page 1 and empties the held entries, so the next answer replaces the list.
     */
    private void initData() {
        // 初始化分页获取报名活动列表
        currentPage = 1;
        mList.getDataList().clear();
        LsBuyerRest.getActivityEnrollList(currentPage, PAGE_SIZE, this);
    }
    /**
     * Any enroll change reloads from page 1.
     */
    public void onEventMainThread(EnrollActivityEvent event) {
        initData();
    }
    /**
     * Redraws only; nothing is fetched again.
     */
    public void onEventMainThread(FeedbackRedPointEvent event) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override public void onDestroy() {
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(IMChannel.getApplication()).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Redraws on the local red-point broadcast, for as long as the fragment is registered.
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

    @Override public void onUpdateUI(LsActEnrollList parsedData) {
        // A null result is a failed load: loading ends, and the next scroll asks for the same page
        // again.
        if (parsedData != null) {
            Activityenrolllist data = LsActEnrollList.getActivityenrolllist(parsedData);
            saveEnrolledActivityInMemory(data);
            // A list that still shows items, as after its last one is cancelled, is emptied too.
            if (mList.getDataList().size() > 0 || mAdapter.getCount() > 0) {
                // For example, hasMore "true" with totalCount "25" offers more while 20 are held
                // and stops once 25 are held.
                boolean hasMore = "true".equals(mList.getHasMore())
                        && mList.getDataList().size() < Long.valueOf(mList.getTotalCount());
                mListView.onFinishAllLoading(hasMore, mList.getDataList());

                // The host relabels this fragment's tab with the count from getTitle.
                mActivity.updateTabTitle(this,getTitle());
            }
        } else {
            // For example, if page 3 fails, the counter drops to 2 and the next scroll asks for
            // page 3 again; the list's loading flag is cleared.
            currentPage--;
            mListView.setIsLoading(false);
        }
    }

    /**
     * Same merge as in the activity: entries with an activity id already held replace it in place,
     * the rest are appended, and the incoming page is modified.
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
                    data.getDataList().removeAll(tmpList);
                }
                mList.getDataList().addAll(mList.getDataList().size(), data.getDataList());
            }
        }
    }

    /**
     * Falls back to the title without a number while no total count is known. It reads the host's
     * resources, so an answer that comes after the fragment is detached still gets its title.
     */
    public String getTitle() {
        String title = mActivity.getResources().getString(R.string.enrolled_fragment_title_with_no_num);
        if (mList != null && !TextUtils.isEmpty(mList.getTotalCount())) {
            // For example, totalCount "12" gives the numbered title resource formatted with 12.
            title = String.format(mActivity.getResources().getString(R.string.enrolled_fragment_title), Long.valueOf(mList.getTotalCount()));
        }
        return title;
    }
}
