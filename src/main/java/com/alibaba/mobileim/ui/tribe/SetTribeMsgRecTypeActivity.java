/*
 * Lets the user choose how messages from one group are received: receive and remind, only receive,
 * or not receive. The current type and the group id arrive in the launch intent. Tapping a
 * different row checks the network, shows a progress dialog and asks the tribe manager to change
 * the type; on success the check marks are redrawn and the screen closes. Leaving through the back
 * button or through onBackPressed hands the type in effect back as the activity result code. A
 * tribe listener registered in onCreate and removed in onDestroy reacts when the user is removed,
 * the group is destroyed or the user's role changes.
 */
package com.alibaba.mobileim.ui.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMsgRecType;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.NotificationUtils;

public class SetTribeMsgRecTypeActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView mRecAndRemind;
	private ImageView mOnlyRec;
	private ImageView mNotRec;
	private RelativeLayout mRecAndRemindLayout;
	private RelativeLayout mOnlyRecLayout;
	private RelativeLayout mNotRecLayout;
	
	/**
	 * Group id from the intent, 0 when absent; listener events for any other group are ignored by
	 * comparing against it.
	 */
	private long mTribeId;
	private ITribeManager mTribeManager;
	private Handler mUIHandler = new Handler(Looper.getMainLooper());
	/**
	 * Current reception type, starting from the intent value (0 if missing) and replaced only
	 * after a successful change; setResult returns this value as the result code.
	 */
	private int mRecTribeMsgType;
	private IYWTribeChangeListener mTribeChangeListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_tribe_msg_rec_type);
        final Intent intent = getIntent();
        mRecTribeMsgType = intent.getIntExtra("tribe_msg_rec_type", 0);
        mTribeId = intent.getLongExtra("tribe_id", 0);
        mTribeManager = WangXinApi.getInstance().getAccount().getTribeManager();
        initTribeChangeListener();
        initView();
	}
	
	private void initView(){
		TextView backButton = (TextView) findViewById(R.id.title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Same exit as onBackPressed, so the caller receives the type currently in effect.
            	SetTribeMsgRecTypeActivity.this.setResult(mRecTribeMsgType);
                SetTribeMsgRecTypeActivity.this.finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(getResources().getString(R.string.tribe_message_status));
        
        mRecAndRemindLayout = (RelativeLayout) findViewById(R.id.receive_and_remind_layout);
        mRecAndRemindLayout.setOnClickListener(this);
        mOnlyRecLayout = (RelativeLayout) findViewById(R.id.only_receive_layout);
        mOnlyRecLayout.setOnClickListener(this);
        mNotRecLayout = (RelativeLayout) findViewById(R.id.not_receive_layout);
        mNotRecLayout.setOnClickListener(this);
        
        mRecAndRemind = (ImageView) findViewById(R.id.receive_and_remind);
        mOnlyRec = (ImageView) findViewById(R.id.only_receive);
        mNotRec = (ImageView) findViewById(R.id.not_receive);
        
        initMsgRecTypeView(mRecTribeMsgType);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.receive_and_remind_layout:
				modifyTribeMsgRecType(YWTribeMsgRecType.RECEIVE_AND_REMIND.type);
				break;
			case R.id.only_receive_layout:
				modifyTribeMsgRecType(YWTribeMsgRecType.ONLY_RECEIVE.type);
				break;
			case R.id.not_receive_layout:
				modifyTribeMsgRecType(YWTribeMsgRecType.NOT_RECEIVE.type);
				break;
		}
	}
	
	private void modifyTribeMsgRecType(final int flag){
		// Tapping the row that is already selected sends no request.
		if(mRecTribeMsgType != flag){
			boolean netNull = WangXinApi.getInstance().getNetWorkState().isNetWorkNull();
	        // With no network, a toast is shown and neither the dialog nor the request starts.
	        if (netNull) {
	            NotificationUtils.showToast(R.string.net_null, this);
	            return;
	        }
			baseShowProgressDialog(R.string.operate_loading);
			mTribeManager.modifyTribeMsgRecType(mTribeId, flag, new IWxCallback() {
				@Override
				public void onSuccess(Object... result) {
					// Redrawing first updates mRecTribeMsgType to the new flag before
					// onBackPressed passes it to setResult.
					initMsgRecTypeView(flag);
					baseDismissProgressDialog();
					NotificationUtils.showToast("修改群消息接收状态成功", SetTribeMsgRecTypeActivity.this);
					SetTribeMsgRecTypeActivity.this.onBackPressed();
				}
				
				@Override
				public void onProgress(int progress) {
					
				}
				
				@Override
				public void onError(int code, String info) {
					baseDismissProgressDialog();
					// On failure the previous type and check marks stay, and the screen remains
					// open.
					TribeErrorToast.show(SetTribeMsgRecTypeActivity.this, "设置群消息接收状态", code);
				}
			});
		}
	}
	
    private void initMsgRecTypeView(final int flag) {
    	// The field is set here as well as in the posted runnable, because the redraw runs later
    	// on the main thread while callers read the field right away.
    	mRecTribeMsgType = flag;
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				// Any flag that matches neither of the first two types falls through to the
				// not-receive mark.
				if(flag == YWTribeMsgRecType.RECEIVE_AND_REMIND.type){
					mRecAndRemind.setVisibility(ImageView.VISIBLE);
					mOnlyRec.setVisibility(ImageView.GONE);
					mNotRec.setVisibility(ImageView.GONE);
				}else if(flag == YWTribeMsgRecType.ONLY_RECEIVE.type){
					mRecAndRemind.setVisibility(ImageView.GONE);
					mOnlyRec.setVisibility(ImageView.VISIBLE);
					mNotRec.setVisibility(ImageView.GONE);
				}else{
					mRecAndRemind.setVisibility(ImageView.GONE);
					mOnlyRec.setVisibility(ImageView.GONE);
					mNotRec.setVisibility(ImageView.VISIBLE);
				}
				mRecTribeMsgType = flag;
			}
		});
	}

	/**
	 * 监控群状态回调
	 */
	private void initTribeChangeListener() {
		mTribeChangeListener = new IYWTribeChangeListener() {
			
			@Override
			public void onUserRemoved(YWTribe tribe, YWTribeMember tribeMember) {
				if (tribe.getTribeId() == mTribeId) {
					String alter = "您已被请出“"+tribe.getTribeName()+"”群";
					TribeErrorToast.showKickDialog(SetTribeMsgRecTypeActivity.this, alter);
				}
			}
			
			@Override
			public void onUserQuit(YWTribe tribe, YWTribeMember tribeMember) {
			}
			
			@Override
			public void onUserJoin(YWTribe tribe, YWTribeMember tribeMember) {
			}
			
			@Override
			public void onTribeRoleChanged(YWTribe tribe, YWTribeMember tribeMember) {
				if(tribe.getTribeId() == mTribeId){
					// Reacts only when the changed member is the logged-in account, matched by
					// comparing the account lid with the app-key prefix joined to the member's
					// user id.
					if(WangXinApi.getInstance().getAccount().getLid().equals(AccountInfoTools.getPrefix(tribeMember.getAppKey()) + tribeMember.getUserId())){
						// Role 4 shows a toast and closes the screen without calling setResult.
						if(tribeMember.getTribeRole() == 4){
							NotificationUtils.showToast("您已被取消管理员", SetTribeMsgRecTypeActivity.this);
							finish();
						}
					}
				}
			}
			
			@Override
			public void onTribeManagerChanged(YWTribe tribe, YWTribeMember tribeMember) {
			}
			
			@Override
			public void onTribeInfoUpdated(YWTribe tribe) {
			}
			
			@Override
			public void onTribeDestroyed(YWTribe tribe) {
				if(tribe.getTribeId() == mTribeId){
					String alter = "“"+tribe.getTribeName()+"”群已被解散";
					TribeErrorToast.showKickDialog(SetTribeMsgRecTypeActivity.this, alter);
				}
			}
			
			@Override
			public void onInvite(YWTribe tribe, YWTribeMember tribeMember) {
			}
		};
		mTribeManager.addTribeListener(mTribeChangeListener);
	}
	
	@Override
	public void onBackPressed() {
		setResult(mRecTribeMsgType);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in onCreate and dismisses any progress dialog still
		// showing from a pending request.
		mTribeManager.removeTribeListener(mTribeChangeListener);
		baseDismissProgressDialog();
	}
}
