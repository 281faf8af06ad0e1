/*
 * Shows, in a paging list, the students of one activity who are waiting for approval. On each
 * start, initData requests the first page of 10 with statuses 0 to 3. When the list scrolls, the
 * list calls onLoadMoreItems, which requests the next page and uses the number of need-approve
 * rows already held as the offset. Both paths keep the latest StudentListInfo in mStudentListInfo,
 * decide through isCanOperate whether the adapter's rows can be acted on, and pass the
 * need-approve rows and the has-more flag to the list. Only the load-more path sends a local
 * broadcast with the total need-approve count.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.Context;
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
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.LsCustomListView;
import com.alibaba.mobileim.fundamental.widget.jazzylistview.SlideInEffect;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyerdetail.StudentListInfo;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsActPresenter;
import com.alibaba.mobileim.ui.lightservice.adapter.LsStudentManagementNeedToApproveAdapter;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.utility.NotificationUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 待审核Fragment
 */
public class LsStudentManagementNeedToApproveFragment extends Fragment {

    /**
     * Paging list that receives every result through onFinishAllLoading or onFinishLoading.
     */
    private LsCustomListView mListview;
    private LsStudentManagementNeedToApproveAdapter adapter;
    /**
     * Latest response from either query path; load-more reads the size of its need-approve list as
     * the offset of the next request.
     */
    private StudentListInfo mStudentListInfo;
    //活动Id
    private Long activityId = -1l;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Replaces any value given earlier through setActivityId, and falls back to -1 when the
        // key is absent.
        activityId = arguments.getLong("activity_id", -1);
        View v = inflater.inflate(R.layout.ls_student_management_needtoapprove_fragment, container, false);
        mListview = (LsCustomListView) v.findViewById(R.id.need_to_approve_list);
        mListview.setTransitionEffect(new SlideInEffect());
        mListview.setVerticalFadingEdgeEnabled(false);
        View emptyView = v.findViewById(R.id.empty_view);
        // Created only here, so initData makes no request if it runs before onCreateView.
        adapter = new LsStudentManagementNeedToApproveAdapter(getActivity());

        mListview.setPagingableListener(new LsCustomListView.Pagingable(){

            @Override
            public void onLoadMoreItems() {
                // With no network, loading ends at once with no more items and an empty list, so
                // no request is sent.
                if(!NetworkUtil.isNetworkAvailable(getActivity())){
                    NotificationUtils.showToast(R.string.net_null, getActivity());
                    mListview.onFinishLoading(false, new ArrayList<>());
                    return;
                }
                // The offset is the count of rows held, not a page index: with 10 rows loaded,
                // pageNo is 10.
                int pageNo = Math.max(0, mStudentListInfo.getNeedApprove().size());
                JSONArray jsonArray = new JSONArray();
                // Every later page asks only for status 1.
                if(pageNo == 0){//首页把4种状态都查询出来
                    jsonArray.put(3);
                    jsonArray.put(2);
                    jsonArray.put(1);
                    jsonArray.put(0);
                }else{
                    jsonArray.put(1);
                }
                // Asks for 10 rows and passes true as the last argument, where initData passes
                // false.
                LsActPresenter.getInstance().queryNeedApproveStudentOfActivity(activityId, jsonArray.toString(), pageNo,
                        10, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // Any result that is not exactly one element is ignored.
                        if (null != result && result.length == 1) {
                            mStudentListInfo = (StudentListInfo) result[0];
                            //发送广播更新Title上面的数字
                            Intent intent = new Intent("actionUpdateTitleNum");
                            intent.putExtra("titleNumNeedToApprove",mStudentListInfo.getTotalNeedApproveCount());
                            LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
                            // Operability is worked out again from each response, because the
                            // activity's status may have changed.
                            adapter.setCanOperate(isCanOperate(mStudentListInfo.getActivityType(),mStudentListInfo.getFrontStatus()));
                            mListview.onFinishAllLoading(mStudentListInfo.isNeedApproveHasMore(), mStudentListInfo.getNeedApprove());
                        }
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onError(int code, String info) {
                        // An empty StudentListInfo supplies the empty need-approve list, and false
                        // stops further paging.
                        mListview.onFinishAllLoading(false, (new StudentListInfo()).getNeedApprove());
                    }
                }, true);
            }
        });
        mListview.setEmptyView(emptyView);
        mListview.setAdapter(adapter);
        return v;
    }

    @Override
    public void onStart() {
        // Runs before super.onStart, so each return to the fragment reloads the first page.
        initData();
        super.onStart();
    }

    /**
     * Reloads offset 0 with statuses 0 to 3, but sends no count broadcast, unlike load-more.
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
                        adapter.setCanOperate(isCanOperate(mStudentListInfo.getActivityType(),mStudentListInfo.getFrontStatus()));
                        mListview.onFinishAllLoading(mStudentListInfo.isNeedApproveHasMore(), mStudentListInfo.getNeedApprove());
                    }
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onError(int code, String info) {
                    mListview.onFinishAllLoading(false, (new StudentListInfo()).getNeedApprove());
                }
            }, false);
        }
    }

    /**
     * Converts dp to px by screen density and rounds to the nearest pixel: 7dp at density 1.5
     * gives 10.5 + 0.5, so 11.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 判断是否可以操作
     */
    public boolean isCanOperate(String activityType,String frontStatus){
        // Front status 2 or 5 allows operation, and 3 allows it only when activityType is "1".
        // Every other case gives false: for example, "3" with "0" gives false, and so does "4".
        boolean canOperate = false;
        try {

            // A null or non-numeric frontStatus throws here, and the catch below returns false.
            switch ((Integer.valueOf(frontStatus))){
                case 2:
                    canOperate =  true;
                    break;
                case 3:{
                    // A null activityType throws here, which also ends in the catch with false.
                    if (activityType.equals("1")){
                        canOperate =  true;
                    }else if(activityType.equals("0")){
                        canOperate =  false;
                    }
                }
                    break;
                case 5:
                    canOperate = true;
                    break;
                default:
            }

        }catch (Exception e){
            WxLog.e("WXRuntimeException",e.getMessage(),e);
        }
        return canOperate;
    }

    /**
     * Returns -1 until an id is set or read from the arguments.
     */
    public Long getActivityId() {
        return activityId;
    }

    /**
     * A value set before onCreateView is overwritten by the "activity_id" argument.
     */
    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }
}
