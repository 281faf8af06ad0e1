/*
 * Shows one activity's approved students in a list that loads more when pulled up. onCreateView
 * reads the activity id from the arguments, sets up the list with a transparent divider and an
 * empty view, and wires the pull-up loader. onStart calls initData on each start, which reloads
 * from offset 0. Both paths query the presenter and give the response's approved list to the
 * adapter. Only the pull-up path also broadcasts the approved total, so the host activity can
 * update that tab label.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.alibaba.mobileim.ui.lightservice.adapter.LsStudentManagementApprovedAdapter;

import org.json.JSONArray;

public class LsStudentManagementApprovedFragment extends Fragment{

	private PullToRefreshListView mPullToRefreshListView;
	private LsStudentManagementApprovedAdapter adapter;
	private Long activityId = -1l;
	/**
	 * Last response received; the size of its approved list is the start value for the next
	 * pull-up request.
	 */
	private StudentListInfo mStudentListInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Falls back to -1 when the argument is missing.
		activityId = getArguments().getLong(LsStudentManagementActivity.ACTIVITY_ID, -1l);
		View view = inflater.inflate(R.layout.ls_student_management_approved_fragment, container, false);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.approved_list);
		// Only pull-up loading is enabled, and the pull-down handler does nothing.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		ListView listView = mPullToRefreshListView.getRefreshableView();
		listView.setVerticalFadingEdgeEnabled(false);
		Drawable divider = new ColorDrawable(0x00000000);
		listView.setDivider(divider);
		View empty = view.findViewById(R.id.empty_view);
		adapter = new LsStudentManagementApprovedAdapter(getActivity());
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh() {
				// do nothing
			}

			@Override
			public void onPullUpToRefresh() {
				// 首次加载尚未返回或失败时从头开始请求
				int page = mStudentListInfo == null ? 0 : Math.max(0, mStudentListInfo.getApproved().size()) ;
				JSONArray type = new JSONArray();
				if(page==0){
					type.put(LsStudentManagementActivity.TYPE_REFUSED);
					type.put(LsStudentManagementActivity.TYPE_APPROVED);
					type.put(LsStudentManagementActivity.TYPE_NEED_TO_APPROVE);
					type.put(LsStudentManagementActivity.TYPE_NEED_TO_PAY);
				}else{
					type.put(LsStudentManagementActivity.TYPE_APPROVED);
				}
				LsActPresenter.getInstance().queryNeedApproveStudentOfActivity(activityId, type.toString(), page, LsStudentManagementActivity.PAGE_SIZE, new IWxCallback() {
					
					@Override
					public void onSuccess(Object... result) {
						if(result!=null&&result.length==1){
							mStudentListInfo = (StudentListInfo) result[0];
							// The adapter's list is replaced by the response's approved list, not
							// appended to.
							adapter.setList(mStudentListInfo.getApproved());
							adapter.notifyDataSetChanged();
							// Only the approved extra is sent, so the activity's receiver leaves
							// the other three tab labels as they are.
							Intent intent = new Intent(LsStudentManagementActivity.ACTION_UPDATE_TITLE_NUM);
							intent.putExtra(LsStudentManagementActivity.TITLE_NUM_APPROVED,mStudentListInfo.getTotalApprovedCount());
							LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
							//需要刷新相应的值
						}
						// The refresh indicator is closed after every success callback, whether or
						// not the result was usable; onError closes it with a different second
						// flag.
						mPullToRefreshListView.onRefreshComplete(false,true);
					}
					
					@Override
					public void onProgress(int progress) {
						// do nothing
					}
					
					@Override
					public void onError(int code, String info) {
						mPullToRefreshListView.onRefreshComplete(false,false);
					}
					
				},true);
			}
		});
		listView.setEmptyView(empty);
		listView.setAdapter(adapter);
		return view;
	}
	
	/**
	 * Reloads each time the fragment starts, including when a tab click adds it back, and does so
	 * before super.onStart.
	 */
	@Override
	public void onStart() {
		initData();
		super.onStart();
	}
	
	/**
	 * 请求数据。
	 *
	 */
	public void initData(){
		// adapter is null until onCreateView has run, so a call made earlier does nothing.
		if(adapter!=null){
			JSONArray type = new JSONArray();
			type.put(LsStudentManagementActivity.TYPE_NEED_TO_PAY);
			type.put(LsStudentManagementActivity.TYPE_NEED_TO_APPROVE);
			type.put(LsStudentManagementActivity.TYPE_APPROVED);
			type.put(LsStudentManagementActivity.TYPE_REFUSED);
			// Same four-type, offset-0 query as the activity's initData. A result other than one
			// element, or an error, leaves the list as it was.
			LsActPresenter.getInstance().queryNeedApproveStudentOfActivity(activityId, type.toString(), 0, LsStudentManagementActivity.PAGE_SIZE, new IWxCallback() {
				
				@Override
				public void onSuccess(Object... result) {
					if(result!=null&&result.length==1){
						mStudentListInfo = (StudentListInfo) result[0];
						adapter.setList(mStudentListInfo.getApproved());
						adapter.notifyDataSetChanged();
					}
				}
				
				@Override
				public void onProgress(int progress) {
					// do nothing
				}
				
				@Override
				public void onError(int code, String info) {
					//暂无错误操作
				}
				
			},false);
		}
	}

	public Long getActivityId() {
		return activityId;
	}

	/**
	 * onCreateView overwrites this with the argument value, so a value set earlier is lost when
	 * the view is created.
	 */
	public void setActivityId(Long activityId) {
		this.activityId = activityId;
	}
}
