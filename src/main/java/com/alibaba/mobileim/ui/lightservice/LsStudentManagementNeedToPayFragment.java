/*
 * Shows, in a paging list, the students of one activity who still need to pay, in the same way as
 * the need-approve list. On each start, initData requests offset 0 with statuses 0 to 3. When the
 * list scrolls, onLoadMoreItems requests further rows and uses the size of the need-pay list held
 * in mStudentListInfo as the offset. Each success passes the need-pay rows and the need-pay
 * has-more flag to the list. Only the load-more path broadcasts the total need-to-pay count, under
 * "titleNumNeedToPay".
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.LsCustomListView;
import com.alibaba.mobileim.fundamental.widget.jazzylistview.SlideInEffect;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyerdetail.StudentListInfo;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsActPresenter;
import com.alibaba.mobileim.ui.lightservice.adapter.LsStudentManagementNeedToPayAdapter;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.utility.NotificationUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 待付款Fragment
 */
public class LsStudentManagementNeedToPayFragment extends Fragment {

    private LsCustomListView mListview;
    private LsStudentManagementNeedToPayAdapter adapter;
    private StudentListInfo mStudentListInfo;
    //活动Id
    private Long activityId = -1l;

    /**
     * Root view inflated in onCreateView and returned from it.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Falls back to -1 when the "activity_id" argument is absent.
        activityId = arguments.getLong("activity_id", -1);
        view = inflater.inflate(R.layout.ls_student_management_needtopay_fragment, container, false);
        mListview = (LsCustomListView) view.findViewById(R.id.need_to_pay_list);
        mListview.setTransitionEffect(new SlideInEffect());
        mListview.setVerticalFadingEdgeEnabled(false);
        View emptyView = view.findViewById(R.id.empty_view);
        // Created only here, so initData sends no request before onCreateView has run.
        adapter = new LsStudentManagementNeedToPayAdapter(getActivity());
        mListview.setPagingableListener(new LsCustomListView.Pagingable(){

            @Override
            public void onLoadMoreItems() {
                // With no network, loading ends with no more items and an empty list, and no query
                // is sent.
                if(!NetworkUtil.isNetworkAvailable(getActivity())){
                    NotificationUtils.showToast(R.string.net_null, getActivity());
                    mListview.onFinishLoading(false, new ArrayList<>());
                    return;
                }
                // The offset is the number of need-pay rows held, so 10 rows loaded gives pageNo
                // 10.
                int pageNo = Math.max(0, mStudentListInfo.getNeedPay().size());
                JSONArray jsonArray = new JSONArray();
                // Later pages ask only for status 0, where the need-approve list asks for 1.
                if(pageNo == 0){//首页把4种状态都查询出来
                    jsonArray.put(3);
                    jsonArray.put(2);
                    jsonArray.put(1);
                    jsonArray.put(0);
                }else{
                    jsonArray.put(0);
                }
                // Uses the same presenter query as the need-approve list and reads the need-pay
                // parts of the response.
                LsActPresenter.getInstance().queryNeedApproveStudentOfActivity(activityId, jsonArray.toString(), pageNo,
                        10, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // Results that are not exactly one element are ignored.
                        if (null != result && result.length == 1) {
                            mStudentListInfo = (StudentListInfo) result[0];
                            //发送广播更新Title上面的数字
                            Intent intent = new Intent("actionUpdateTitleNum");
                            // Carries the need-to-pay total for receivers of the
                            // "actionUpdateTitleNum" broadcast.
                            intent.putExtra("titleNumNeedToPay",mStudentListInfo.getTotalNeedToPayCount());
                            LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
                            mListview.onFinishAllLoading(mStudentListInfo.isNeedPayHasMore(), mStudentListInfo.getNeedPay());
                        }
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onError(int code, String info) {
                        // The need-pay list of a fresh StudentListInfo ends the load with no rows
                        // added, and false stops paging.
                        mListview.onFinishAllLoading(false, (new StudentListInfo()).getNeedPay());
                    }
                }, true);
            }
        });
        mListview.setEmptyView(emptyView);
        mListview.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        // initData runs before super.onStart, so each return to the fragment reloads the list.
        initData();
        super.onStart();
    }

    /**
     * Starts again at offset 0 with statuses 0 to 3 and sends no count broadcast.
     */
    public void initData(){
        if (adapter != null) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(0);
            jsonArray.put(1);
            jsonArray.put(2);
            jsonArray.put(3);
            LsActPresenter.getInstance().queryNeedApproveStudentOfActivity(activityId, jsonArray.toString(), 0,
                    10, new IWxCallback() {
                        @Override
                        public void onSuccess(Object... result) {
                            if (null != result && result.length == 1) {
                                mStudentListInfo = (StudentListInfo) result[0];
                                // Replaces the stored response, so the next load-more counts its
                                // offset from this result.
                                mListview.onFinishAllLoading(mStudentListInfo.isNeedPayHasMore(), mStudentListInfo.getNeedPay());
                            }
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onError(int code, String info) {
                            // On failure, paging is switched off and the list gets the empty
                            // need-pay list of a new StudentListInfo.
                            mListview.onFinishAllLoading(false, (new StudentListInfo()).getNeedPay());
                        }
                    }, false);
        }
    }

}
