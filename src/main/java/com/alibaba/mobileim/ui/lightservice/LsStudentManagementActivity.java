/*
 * Shows an activity's students in four tabs: need to pay, need to approve, approved and refused.
 * onCreate reads the activity id from the launching intent and passes it to one fragment per tab
 * through a shared argument Bundle. It then shows the need-to-approve fragment first and queries
 * all four types so every tab label gets its count. Tab clicks swap the fragment in R.id.container
 * and restyle the tab headers through showTab. Fragments send new counts back by local broadcast,
 * and the receiver turns them into setTitleNum calls, where -1 in a slot leaves that label
 * untouched.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyerdetail.StudentListInfo;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsActPresenter;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;

import org.json.JSONArray;

public class LsStudentManagementActivity extends BaseFragmentActivity implements View.OnClickListener {
	/** 待付款。 */
	public static final int TYPE_NEED_TO_PAY = 0;
	/** 待审核。 */
	public static final int TYPE_NEED_TO_APPROVE = 1;
	/** 已通过。 */
	public static final int TYPE_APPROVED = 2;
	/** 已拒绝。 */
	public static final int TYPE_REFUSED = 3;
	/**
	 * Both sizes are 14, so showTab's selected and unselected tabs differ only in colour, selected
	 * state and underline, not in text size.
	 */
	public static final int MAX_FONT_SIZE = 14;
	public static final int MIN_FONT_SIZE = 14;
	public static final String GREEN_COLOR = "#44B935";
	public static final String RED_COLOR = "#fb5c42";
	/** 活动id */
	public static final String ACTIVITY_ID = "activity_id";
	/** 学员数据是否由审核权限 */
	public static final String CAN_OPERATE = "canOperate";
	/** 是否需要审批 */
	public static final String NEED_AUDIT = "need_audit";
	/**
	 * Broadcast that may carry any of the four TITLE_NUM_ extras; the receiver updates only the
	 * labels whose extra is present.
	 */
	public static final String ACTION_UPDATE_TITLE_NUM = "actionUpdateTitleNum";
	public static final String TITLE_NUM_NEED_TO_PAY = "titleNumNeedToPay";
	public static final String TITLE_NUM_NEED_TO_APPROVE = "titleNumNeedToApprove";
	public static final String TITLE_NUM_APPROVED = "titleNumApproved";
	public static final String TITLE_NUM_REFUSED = "titleNumRefused";
	/**
	 * These two actions carry no counts; the receiver reads them from the mStudentListInfo cached
	 * by initData.
	 */
	public static final String ACTION_UPDATE_TITLE_NUM_FOR_APPROVE = "actionUpdateTitleNumForApprove";
	public static final String ACTION_UPDATE_TITLE_NUM_FOR_REFUSE = "actionUpdateTitleNumForRefuse";
	/**
	 * Rows requested per query, by this activity and by its fragments alike.
	 */
	public static final int PAGE_SIZE = 10;
	/** 审核通过 */
	public static final int AUDIT_APPROVE = 2;
	/** 审核拒绝 */
	public static final int AUDIT_REFUSE = 3;
	private TextView titleBack;
	private TextView titleText;
	private LinearLayout mTabs_layout;
	private RelativeLayout mNeed_to_pay_container;
	private TextView mNeed_to_pay;
	private View mNeed_to_pay_line;
	private RelativeLayout mNeed_to_approve_container;
	private TextView mNeed_to_approve;
	private View mNeed_to_approve_line;
	private RelativeLayout mApproved_container;
	private TextView mApproved;
	private View mApproved_line;
	private RelativeLayout mRefused_container;
	private TextView mRefused;
	private View mRefused_line;
	private FragmentManager mFragmentManager;
	private LsStudentManagementNeedToPayFragment needToPayFragment;
	private LsStudentManagementNeedToApproveFragment needToApproveFragment;
	private LsStudentManagementApprovedFragment approvedFragment;
	private LsStudentManagementRefusedFragment refusedFragment;
	private FragmentTransaction mFragmentTransaction;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Stays -1 when the id extra is absent or unparsable, and onCreate treats -1 as a reason to
	 * finish.
	 */
	private Long activityId = -1l;
	private int mCurrentPage = 1;
	/**
	 * Set only by initData's success callback; the receiver reads it for the approve and refuse
	 * actions, so that response must have arrived first.
	 */
	private StudentListInfo mStudentListInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_activity_student_management);
		try {
			// Long.valueOf throws NumberFormatException for a null or non-numeric extra, and the
			// catch logs it and finishes. activityId then stays -1, so the check below returns
			// before any view or receiver is set up.
			activityId =Long.valueOf(getIntent().getStringExtra(ACTIVITY_ID));
		} catch (Exception e) {
			WxLog.e("WXRuntimeException",e.getMessage(),e);
			finish();
		}
		// finish() does not end onCreate, so the return is what stops the setup. An extra of "-1"
		// also parses to -1 and leaves here.
		if(activityId==-1){
			finish();
			return;
		}
		titleBack = (TextView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);
		mNeed_to_pay_container = (RelativeLayout) findViewById(R.id.need_to_pay_container);
		mNeed_to_pay = (TextView) findViewById(R.id.need_to_pay);
		mNeed_to_pay_line = findViewById(R.id.need_to_pay_line);
		mNeed_to_approve_container = (RelativeLayout) findViewById(R.id.need_to_approve_container);
		mNeed_to_approve = (TextView) findViewById(R.id.need_to_approve);
		mNeed_to_approve_line = findViewById(R.id.need_to_approve_line);
		mApproved_container = (RelativeLayout) findViewById(R.id.approved_container);
		mApproved = (TextView) findViewById(R.id.approved);
		mApproved_line = findViewById(R.id.approved_line);
		mRefused_container = (RelativeLayout) findViewById(R.id.refused_container);
		mRefused = (TextView) findViewById(R.id.refused);
		mRefused_line = findViewById(R.id.refused_line);
		
		mNeed_to_pay_container.setOnClickListener(this);
		mNeed_to_approve_container.setOnClickListener(this);
		mApproved_container.setOnClickListener(this);
		mRefused_container.setOnClickListener(this);
		//业务逻辑
		
		Bundle bundle = new Bundle();
		// One Bundle is shared by all four fragments, and each reads ACTIVITY_ID from it with
		// getLong.
		bundle.putLong(ACTIVITY_ID, activityId);
		needToPayFragment = new LsStudentManagementNeedToPayFragment();
		needToPayFragment.setArguments(bundle);
		needToApproveFragment = new LsStudentManagementNeedToApproveFragment();
		needToApproveFragment.setArguments(bundle);
		approvedFragment = new LsStudentManagementApprovedFragment();
		approvedFragment.setArguments(bundle);
		refusedFragment = new LsStudentManagementRefusedFragment();
		refusedFragment.setArguments(bundle);
		mFragmentManager = getSupportFragmentManager();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		// One receiver handles all three actions; it stays registered for the activity's whole
		// life and onDestroy removes it.
		IntentFilter intentFilter = new IntentFilter(ACTION_UPDATE_TITLE_NUM);
		intentFilter.addAction(ACTION_UPDATE_TITLE_NUM_FOR_APPROVE);
		intentFilter.addAction(ACTION_UPDATE_TITLE_NUM_FOR_REFUSE);
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
		
		// initView shows zero counts first; initData's asynchronous result later overwrites them
		// with real totals.
		initTitle();
		initView();
		initData();
		
		// Need-to-approve is the starting tab, matching the blue label set in initView and the
		// showTab call below.
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(R.id.container, needToApproveFragment);
		mFragmentTransaction.commit();
		
		showTab(TYPE_NEED_TO_APPROVE);
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase(ACTION_UPDATE_TITLE_NUM)){
				// Each count starts at -1 so a missing extra keeps its label. Example: an intent
				// with only TITLE_NUM_APPROVED=5 becomes setTitleNum(-1, -1, 5, -1), which changes
				// only the approved label.
				long titleNumNeedToPay = -1;
				long titleNumNeedToApprove = -1;
				long titleNumApproved = -1;
				long titleNumRefused = -1;
				if (intent.hasExtra(TITLE_NUM_NEED_TO_PAY)) {
					titleNumNeedToPay = intent.getIntExtra(TITLE_NUM_NEED_TO_PAY, -1);
				}
				if (intent.hasExtra(TITLE_NUM_NEED_TO_APPROVE)) {
					titleNumNeedToApprove = intent.getIntExtra(TITLE_NUM_NEED_TO_APPROVE, -1);
				}
				if (intent.hasExtra(TITLE_NUM_APPROVED)) {
					titleNumApproved = intent.getIntExtra(TITLE_NUM_APPROVED, -1);
				}
				if (intent.hasExtra(TITLE_NUM_REFUSED)) {
					titleNumRefused = intent.getIntExtra(TITLE_NUM_REFUSED, -1);
				}
				setTitleNum(titleNumNeedToPay, titleNumNeedToApprove, titleNumApproved, titleNumRefused);
			}
			else if(intent.getAction().equalsIgnoreCase(ACTION_UPDATE_TITLE_NUM_FOR_APPROVE)){
				// Uses the counts cached from the last initData response, not values in the
				// intent.
				setTitleNum(-1, mStudentListInfo.getTotalNeedApproveCount(), mStudentListInfo.getTotalApprovedCount(), -1);
			}
			else if(intent.getAction().equalsIgnoreCase(ACTION_UPDATE_TITLE_NUM_FOR_REFUSE)){
				setTitleNum(-1, mStudentListInfo.getTotalNeedApproveCount(), -1, mStudentListInfo.getTotalRefusedCount());
			}
		}
	};
	
	/**
	 * Requests all four types from offset 0 with PAGE_SIZE rows. A result of exactly one element
	 * is cached and fills all four counts, then the need-to-approve fragment reloads its own list.
	 * Any other result, and any error, is ignored, so the labels keep the zeros from initView.
	 */
	private void initData() {
		JSONArray type = new JSONArray();
		type.put(TYPE_NEED_TO_PAY);
		type.put(TYPE_NEED_TO_APPROVE);
		type.put(TYPE_APPROVED);
		type.put(TYPE_REFUSED);
		LsActPresenter.getInstance().queryNeedApproveStudentOfActivity(activityId, type.toString(), 0, PAGE_SIZE, new IWxCallback() {
			
			@Override
			public void onSuccess(Object... result) {
				if(result!=null&&result.length==1){
					mStudentListInfo = (StudentListInfo) result[0];
					setTitleNum(mStudentListInfo.getTotalNeedToPayCount(),mStudentListInfo.getTotalNeedApproveCount(),mStudentListInfo.getTotalApprovedCount(),mStudentListInfo.getTotalRefusedCount());
					needToApproveFragment.initData();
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
			
		},true);
	}
	
	/**
	 * Colours the need-to-approve label blue and the others grey, and shows zero counts until the
	 * first query returns.
	 */
	private void initView() {
		mNeed_to_pay.setTextColor(getResources().getColor(R.color.ls_color_666666));
		mNeed_to_approve.setTextColor(getResources().getColor(R.color.ls_common_blue));
		mApproved.setTextColor(getResources().getColor(R.color.ls_color_666666));
		mRefused.setTextColor(getResources().getColor(R.color.ls_color_666666));
		setTitleNum(0, 0, 0, 0);
	}
	
	/**
	 * For each count, -1 skips the label, 0 to 99 is formatted into that tab's with-count string,
	 * and anything above 99 uses the fixed max string. Example: 42 is formatted into the text and
	 * 150 shows the max text. The format strings must accept a long argument.
	 */
	private void setTitleNum(long titleNumNeedToPay, long titleNumNeedToApprove, long titleNumApproved, long titleNumRefused) {
		if(titleNumNeedToPay!=-1){
			if(titleNumNeedToPay<=99){
				mNeed_to_pay.setText(String.format(getResources().getString(R.string.need_to_pay_with_num),titleNumNeedToPay));
			}else{
				mNeed_to_pay.setText(getResources().getString(R.string.need_to_pay_with_max_num));
			}
		}
		if(titleNumNeedToApprove!=-1){
			if(titleNumNeedToApprove<=99){
				mNeed_to_approve.setText(String.format(getResources().getString(R.string.need_to_approve_with_num),titleNumNeedToApprove));
			}else{
				mNeed_to_approve.setText(getResources().getString(R.string.need_to_approve_with_max_num));
			}
		}
		if(titleNumApproved!=-1){
			if(titleNumApproved<=99){
				mApproved.setText(String.format(getResources().getString(R.string.approved_with_num),titleNumApproved));
			}else{
				mApproved.setText(getResources().getString(R.string.approved_with_max_num));
			}
		}
		if(titleNumRefused!=-1){
			if(titleNumRefused<=99){
				mRefused.setText(String.format(getResources().getString(R.string.refused), titleNumRefused));
			}else{
				mRefused.setText(getResources().getString(R.string.refused_max));
			}
		}
	}
	
	/**
	 * Clears the back button text, sets the title from resources and installs the back handler
	 * through setBackListener.
	 */
	private void initTitle() {
		titleBack.setText("");
		titleText.setText(getResources().getString(R.string.student_management));
		setBackListener();
	}
	
	/**
	 * The chosen tab gets the blue colour, MAX_FONT_SIZE, selected state and a visible underline.
	 * The other three get grey, MIN_FONT_SIZE, no selection and no underline. A position outside 0
	 * to 3 changes nothing.
	 */
	private void showTab(int position) {
		switch (position) {
		case TYPE_NEED_TO_PAY:
			mNeed_to_pay.setTextColor(getResources().getColor(R.color.ls_common_blue));
			mNeed_to_pay.setTextSize(MAX_FONT_SIZE);
			mNeed_to_pay.setSelected(true);
			mNeed_to_pay_line.setVisibility(View.VISIBLE);
			
			mNeed_to_approve.setTextColor(getResources().getColor(R.color.ls_color_666666));
			mNeed_to_approve.setTextSize(MIN_FONT_SIZE);
			mNeed_to_approve.setSelected(false);
			mNeed_to_approve_line.setVisibility(View.GONE);
			
			
			mApproved.setTextColor(getResources().getColor(R.color.ls_color_666666));
			mApproved.setTextSize(MIN_FONT_SIZE);
			mApproved.setSelected(false);
			mApproved_line.setVisibility(View.GONE);
			
			mRefused.setTextColor(getResources().getColor(R.color.ls_color_666666));
			mRefused.setTextSize(MIN_FONT_SIZE);
			mRefused.setSelected(false);
			mRefused_line.setVisibility(View.GONE);
			break;
		case TYPE_NEED_TO_APPROVE:
			mNeed_to_approve.setTextColor(getResources().getColor(R.color.ls_common_blue));
			mNeed_to_approve.setTextSize(MAX_FONT_SIZE);
			mNeed_to_approve.setSelected(true);
			mNeed_to_approve_line.setVisibility(View.VISIBLE);
			
			mRefused.setTextColor(getResources().getColor(R.color.ls_color_666666));
			mRefused.setTextSize(MIN_FONT_SIZE);
			mRefused.setSelected(false);
			mRefused_line.setVisibility(View.GONE);
			
			mApproved.setTextColor(getResources().getColor(R.color.ls_color_666666));
			mApproved.setTextSize(MIN_FONT_SIZE);
			mApproved.setSelected(false);
			mApproved_line.setVisibility(View.GONE);
			
			mNeed_to_pay.setTextColor(getResources().getColor(R.color.ls_color_666666));
			mNeed_to_pay.setTextSize(MIN_FONT_SIZE);
			mNeed_to_pay.setSelected(false);
			mNeed_to_pay_line.setVisibility(View.GONE);
			break;
		case TYPE_APPROVED:
			mApproved.setTextColor(getResources().getColor(R.color.ls_common_blue));
			mApproved.setTextSize(MAX_FONT_SIZE);
			mApproved.setSelected(true);
			mApproved_line.setVisibility(View.VISIBLE);
			
			mNeed_to_approve.setTextColor(getResources().getColor(R.color.ls_color_666666));
			mNeed_to_approve.setTextSize(MIN_FONT_SIZE);
			mNeed_to_approve.setSelected(false);
			mNeed_to_approve_line.setVisibility(View.GONE);
			
			mRefused.setTextColor(getResources().getColor(R.color.ls_color_666666));
			mRefused.setTextSize(MIN_FONT_SIZE);
			mRefused.setSelected(false);
			mRefused_line.setVisibility(View.GONE);
			
			mNeed_to_pay.setTextColor(getResources().getColor(R.color.ls_color_666666));
			mNeed_to_pay.setTextSize(MIN_FONT_SIZE);
			mNeed_to_pay.setSelected(false);
			mNeed_to_pay_line.setVisibility(View.GONE);
			
			
			
			break;
		case TYPE_REFUSED:
			mRefused.setTextColor(getResources().getColor(R.color.ls_common_blue));
			mRefused.setTextSize(MAX_FONT_SIZE);
			mRefused.setSelected(true);
			mRefused_line.setVisibility(View.VISIBLE);
			
			
			mNeed_to_approve.setTextColor(getResources().getColor(R.color.ls_color_666666));
			mNeed_to_approve.setTextSize(MIN_FONT_SIZE);
			mNeed_to_approve.setSelected(false);
			mNeed_to_approve_line.setVisibility(View.GONE);
			
			mApproved.setTextColor(getResources().getColor(R.color.ls_color_666666));
			mApproved.setSelected(false);
			mApproved.setTextSize(MIN_FONT_SIZE);
			mApproved_line.setVisibility(View.GONE);
			
			mNeed_to_pay.setTextColor(getResources().getColor(R.color.ls_color_666666));
			mNeed_to_pay.setTextSize(MIN_FONT_SIZE);
			mNeed_to_pay.setSelected(false);
			mNeed_to_pay_line.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// mLocalBroadcastManager is still null when onCreate returned early on a bad id, and the
		// check skips unregistering in that case.
		if (mLocalBroadcastManager != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	

	/**
	 * Each branch replaces the container only if that tab's fragment is not already added, so
	 * tapping the current tab keeps its view. The fragment instances live as long as the activity,
	 * so a tab shown again is re-added and its onStart reloads data. Outside DEBUG each branch
	 * calls setNeedTBS and createPage with that tab's page name. mCurrentPage gets 1 for both the
	 * need-to-pay and need-to-approve tabs, 2 for approved and 3 for refused.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.need_to_pay_container:
			if(!needToPayFragment.isAdded()){
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.container,needToPayFragment);
				mFragmentTransaction.commit();
			}
			showTab(TYPE_NEED_TO_PAY);
			mCurrentPage = 1;
			if(!IMChannel.DEBUG){
				setNeedTBS(true);
				createPage("Page_QFW_AudienceList_WaitForPay");
			}
			break;
		case R.id.need_to_approve_container:
			if(!needToApproveFragment.isAdded()){
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.container,needToApproveFragment);
				mFragmentTransaction.commit();
			}
			showTab(TYPE_NEED_TO_APPROVE);
			
			if(!IMChannel.DEBUG){
				setNeedTBS(true);
				createPage("Page_QFW_AudienceList_WaitForCheck");
			}
			mCurrentPage = 1;
			break;
		case R.id.approved_container:
			if(!approvedFragment.isAdded()){
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.container,approvedFragment);
				mFragmentTransaction.commit();
			}
			showTab(TYPE_APPROVED);
			if(!IMChannel.DEBUG){
				setNeedTBS(true);
				createPage("Page_QFW_AudienceList_Checked");
			}
			mCurrentPage = 2;
			break;
		case R.id.refused_container:
			if(!refusedFragment.isAdded()){
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.container,refusedFragment);
				mFragmentTransaction.commit();
			}
			showTab(TYPE_REFUSED);
			if(!IMChannel.DEBUG){
				setNeedTBS(true);
				createPage("Page_QFW_AudienceList_Rejected");
			}
			mCurrentPage = 3;
			break;
		default:
			break;
		}
	}
}
