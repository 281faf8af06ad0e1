/*
 * Lists the refused students of one activity in a pull-to-refresh list that loads more rows when
 * pulled up. On start, initData requests offset 0 for status 3 only and gives the response's
 * refused list to the adapter through setList. A pull-up requests statuses 0 to 3 from the offset
 * held in mStudentListInfo, replaces the adapter's list, and broadcasts the total refused count
 * under "titleNumRefused". Both paths share mStudentListInfo, and a pull-up reads it for its
 * offset.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyerdetail.StudentListInfo;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsActPresenter;
import com.alibaba.mobileim.ui.lightservice.adapter.LsStudentManagementRefusedAdapter;

import org.json.JSONArray;

/**
 * 已拒绝学员的FM
 */
public class LsStudentManagementRefusedFragment extends Fragment {

    private PullToRefreshListView mPullToRefreshListView;
    private LsStudentManagementRefusedAdapter adapter;
    private StudentListInfo mStudentListInfo;
    //活动Id
    private Long activityId = -1l;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        activityId = arguments.getLong("activity_id", -1);
        View v = inflater.inflate(R.layout.ls_student_management_refused_fragment, container, false);
        mPullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.refused_list);
        // Only pulling up starts a refresh, so onPullDownToRefresh has nothing to do.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        ListView refreshableView = mPullToRefreshListView.getRefreshableView();
        refreshableView.setVerticalFadingEdgeEnabled(false);
        // A ColorDrawable of 0 is fully transparent, which hides the row dividers.
        refreshableView.setDivider(new ColorDrawable(0));
        // This is the same ListView as refreshableView; the empty view and the adapter are
        // attached to it before returning.
        ListView emptyView2 = mPullToRefreshListView.getRefreshableView();
        View emptyView = v.findViewById(R.id.empty_view);
        // Created only here, so initData makes no request before onCreateView.
        adapter = new LsStudentManagementRefusedAdapter(getActivity());
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh() {

            }

            @Override
            public void onPullUpToRefresh() {
                // A pull-up asks for all four statuses, while initData asks only for status 3.
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(0);
                jsonArray.put(1);
                jsonArray.put(2);
                jsonArray.put(3);
                // Load-more asks for statuses 0 to 3, using the size of the current refused list
                // as the offset, or 0 when no result has been loaded yet.
                LsActPresenter.getInstance().queryNeedApproveStudentOfActivity(activityId, jsonArray.toString(), Math.max(0, mStudentListInfo == null ? 0 : mStudentListInfo.getRefused().size()),
                        10, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // A result that is not exactly one element leaves the adapter unchanged,
                        // but the refresh still completes below.
                        if (null != result && result.length == 1) {
                            mStudentListInfo = (StudentListInfo) result[0];
                            // The presenter merges each page into the list it returns, so the
                            // response's refused list replaces the adapter's list.
                            adapter.setList(mStudentListInfo.getRefused());
                            // The adapter is told to redraw after its list is swapped.
                            adapter.notifyDataSetChanged();
                            Intent intent = new Intent("actionUpdateTitleNum");
                            // Carries the refused total for receivers of the
                            // "actionUpdateTitleNum" broadcast.
                            intent.putExtra("titleNumRefused",mStudentListInfo.getTotalRefusedCount());
                            LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
                        }
                        // Runs after every success, including ignored results, so the pull-up
                        // indicator never stays open.
                        mPullToRefreshListView.onRefreshComplete(false, true);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onError(int code, String info) {
                        // On error the list keeps its rows and only the refresh state is closed.
                        mPullToRefreshListView.onRefreshComplete(false, false);
                    }

                }, true);
            }
        });
        // The empty view shows while the adapter has no rows.
        emptyView2.setEmptyView(emptyView);
        emptyView2.setAdapter(adapter);
        return v;
    }

    @Override
    public void onStart() {
        // Runs before super.onStart, so each start reloads the first refused rows.
        initData();
        super.onStart();
    }

    /**
     * Loads the first 10 rows with status 3 only and sends no count broadcast.
     */
    private void initData(){
        if (adapter != null) {
            JSONArray jsonArray2 = new JSONArray();
            jsonArray2.put(3);
            // Passes false as the last argument, where the pull-up path passes true.
            LsActPresenter.getInstance().queryNeedApproveStudentOfActivity(activityId, jsonArray2.toString(), 0,
                    10,  new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    if (null != result && result.length == 1) {
                        mStudentListInfo = (StudentListInfo) result[0];
                        // Replaces any rows loaded earlier by pull-ups.
                        adapter.setList(mStudentListInfo.getRefused());
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onProgress(int progress) {

                }

                // Errors are ignored here, so the adapter keeps whatever it showed before.
                @Override
                public void onError(int code, String info) {

                }

            }, false);
        }
    }

    /**
     * Returns -1 until an id is set or read from the arguments.
     */
    public Long getActivityId() {
        return activityId;
    }

    /**
     * A value set before onCreateView is replaced by the "activity_id" argument.
     */
    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }
}
