/*
 * Runs a tribe chat on top of ChattingDetailPresenter. initView resolves the tribe from the
 * conversation, and the conversation listener and callbacks keep the receive toast and the menu
 * view matched to the tribe's blocked and @ flags. Menu actions switch message blocking and
 * @-message receipt through the tribe manager, and the shared mResult callback re-reads the
 * tribe's flags after each such request, whether it succeeds or fails. The other methods use
 * tribe, mTribeManager and mTribeConversation without null checks, so they rely on initView having
 * succeeded. mMenuView stays null until showMenuInfo supplies it, which is why each use checks it.
 */
package com.alibaba.mobileim.ui.chat.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.conversation.ITribeConversation;
import com.alibaba.mobileim.tribeinfo.ui.TribeMemberActivity;
import com.alibaba.mobileim.ui.chat.view.IListView;
import com.alibaba.mobileim.ui.chat.view.ITribeChattingDetailView;
import com.alibaba.mobileim.ui.chat.view.ITribeMenuView;
import com.alibaba.mobileim.ui.common.AsyncLoadColumnViewTask;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

public class TribeChattingDetailPresenter extends ChattingDetailPresenter {
	private static final String TAG = "TribeChattingDetailPresenter";
	/**
	 * Only onItemComing and onTribeQuit act; the other callbacks are left empty.
	 */
	private ITribeConversation.ITribeConversationListener mListener = new ITribeConversation.ITribeConversationListener() {
		
		@Override
		public void onNoMoreMessage() {
		}
		
		@Override
		public void onItemUpdated() {
		}
		
		@Override
		public void onItemError(int errCode) {
		}
		
		@Override
		public void onItemComing() {
			// An incoming item is treated as proof that the tribe is receiving, so the
			// conversation, the toast and the menu are set to receiving without reading
			// tribe.isBlocked().
			mConversation.setTribleUnBlockedState(true);
			view.setTribeReceiveToastVisible(false);
			if(mMenuView != null){
				mMenuView.setTribeReceiveState(true);
			}
		}
		
		@Override
		public void onItemChanged() {
		}
		
		@Override
		public void onInputStatus(byte status) {
		}
		
		@Override
		public void onTribeQuit(String tribeName) {
			view.showKickDialog(tribeName);
		}
		
		@Override
		public void onNeedAuthCheck(long tribeId, String account, String reason) {
			
		}
	};
	
	/**
	 * Shared by blockTribe, unblockTribe, receiveAt and rejectAt, so every one of these requests
	 * ends in the same UI refresh.
	 */
	private IWxCallback mResult = new IWxCallback() {
		
		@Override
		public void onSuccess(Object... result) {
			// Reads tribe.isBlocked() afresh when the callback runs. For example, after blockTribe
			// succeeds and isBlocked is true, the toast is shown and the menu switches to not
			// receiving.
			mConversation.setTribleUnBlockedState(!tribe.isBlocked());
			if(!tribe.isBlocked()){
				view.setTribeReceiveToastVisible(false);
				if(mMenuView != null){
					mMenuView.setTribeReceiveState(true);
				}
			}else{
				view.setTribeReceiveToastVisible(true);
				if(mMenuView != null){
					mMenuView.setTribeReceiveState(false);
				}
			}
			
			if(mMenuView != null){
				mMenuView.setTribeAtMsgReceiveState(tribe.getAtFlag());
			}
		}
		
		@Override
		public void onProgress(int progress) {
		}
		
		@Override
		public void onError(int code, String info) {
			// Only code 1 shows a toast. Every failure sets the UI back from the tribe's flags.
			if (code == 1) {
				Toast.makeText(context, R.string.net_null, Toast.LENGTH_SHORT)
						.show();
			}
			// onSuccess ignores its arguments, so calling it with none re-syncs the UI after a
			// failure.
			onSuccess();
		}
	};
	private ITribeConversation mTribeConversation;
	private ITribeChattingDetailView view;
	private ITribe tribe;
	private ITribeManager mTribeManager;
	/**
	 * Written only inside the getTribeInfo success callback and read in showMenuInfo. A failed
	 * fetch leaves it false, so the info is requested again on the next showMenuInfo.
	 */
	private volatile boolean isInfoLoad;
	private ITribeMenuView mMenuView;
	
	public TribeChattingDetailPresenter(Activity context, Bundle bundle, ITribeChattingDetailView view, View root,int requestCode) {
		super(context, bundle, root, view,requestCode);
		// The typed reference is kept so that the tribe-specific view calls are available.
		this.view = view;
	}
	
	@Override
	public boolean initView() {
		// Tribe setup runs only when the base setup succeeds; otherwise it returns false and does
		// nothing.
		if(super.initView()){
			isMutilChatting = true;
			// A null conversation passes the cast and is caught by the check below, which finishes
			// the activity.
			mTribeConversation = (ITribeConversation) mConversation;
			mTribeManager = WangXinApi.getInstance().getAccount().getTribeManager();
			if(mTribeConversation == null){
				WxLog.w(TAG, "mTribeConversation null");
				context.finish();
				return false;
			}
			tribe = mTribeManager.getSingleTribe(mTribeConversation.getTribeId());
			if(tribe == null){
				WxLog.w(TAG, "tribeId null");
				context.finish();
				return false;
			}
			// The tribe id as a decimal string, later shown as the tribe number in the menu.
			receiveId = String.valueOf(mTribeConversation.getTribeId());
			// Registered here and removed in onDestroy.
			mConversation.addListener(mListener);
			String name = tribe.getTribeName();
			// An empty name falls back to the id; for example, tribe 1234 with no name is titled
			// "1234".
			name = TextUtils.isEmpty(name) ? String.valueOf(tribe.getTribeId()):name;
			view.setConversationName(name);
			mConversation.setTribleUnBlockedState(!tribe.isBlocked());
			// Only the blocked case touches the toast here, because nothing has hidden it yet at
			// this point.
			if(tribe.isBlocked()){
				view.setTribeReceiveToastVisible(true);
			}
			return true;
		}
		return false;
	}
	
	@Override
	public List<IMessage> loadInfo(IListView listView) {
		// Syncs tribes only until the first successful sync, which sets the loaded flag. On error
		// nothing happens and the flag stays false, so the next loadInfo tries again. The message
		// load below does not wait for the sync.
		if(!mTribeManager.isTribeLoaded()){
			mTribeManager.syncTribes(new IWxCallback() {
				@Override
				public void onSuccess(Object... result) {
					mConversation.setTribleUnBlockedState(!tribe.isBlocked());
					if(!tribe.isBlocked()){
						view.setTribeReceiveToastVisible(false);
						if(mMenuView != null){
							mMenuView.setTribeReceiveState(true);
						}
					}else{
						view.setTribeReceiveToastVisible(true);
						if(mMenuView != null){
							mMenuView.setTribeReceiveState(false);
						}
					}
					mTribeManager.setTribeLoaded(true);
				}
				
				@Override
				public void onProgress(int progress) {
				}
				
				@Override
				public void onError(int code, String info) {
				}
			});
		}
		return super.loadInfo(listView);
	}
	
	/**销毁时移除listener*/
	@Override
	public void onDestroy() {
		if(mConversation != null){
			// Removes the listener added in initView; the null check covers a conversation that
			// was never set.
			mConversation.removeListener(mListener);
		}
		super.onDestroy();
	}
	
	/**群成员界面*/
	public void onTitleClick() {
		Intent intent = new Intent(context, TribeMemberActivity.class);
	    intent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
	    intent.putExtra("extra_id", mTribeConversation.getTribeId());
	    context.startActivity(intent);
	}
	
	/**选择成员**/
	public void onMemberSelect() {
		Intent intent = new Intent(context, TribeMemberActivity.class);
		intent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
		intent.putExtra("extra_id", mTribeConversation.getTribeId());
		intent.putExtra("MEMBER_SELECT", true);
		// MEMBER_SELECT marks this launch as a picker, and the result comes back to the activity's
		// onActivityResult with request code 7778.
		this.context.startActivityForResult(intent, 7778);
	}

	/**群聊退群*/
	public void quiteTribe(){
		WxLog.d(TAG, "quiteCrowd click");
		initQuitDialog();
	}
	
	/**清空群消息*/
	public void clearTribeMsg(){
		initClearMsgDialog();
	}
	
	/**toast 点击接受群消息**/
	public void toastOnclick(){
		// A tap on the toast asks to receive messages without also turning on @ messages.
		showRecTribeMsgDialog(false);
	}

	//接受群消息
	private void showRecTribeMsgDialog(final boolean withAt){
        // Once the user has confirmed the dialog, this preference stays true and later requests
        // skip the dialog.
        if(PrefsTools.getBooleanPrefs(context, "tribe_msg_allowd")) {
            // saveMsgRecSetting toggles, so from the blocked state it unblocks. The toast and menu
            // are set ahead of the reply, and mResult then corrects them from the tribe's flags.
            saveMsgRecSetting();
            view.setTribeReceiveToastVisible(false);
            if (mMenuView != null) {
                mMenuView.setTribeReceiveState(true);
            }
            if (withAt) {
                receiveAtWithRec();
            }
        }else{
			new WxAlertDialog.Builder(context).setTitle(tribe.getTribeName())
					.setMessage(R.string.dialog_receive_tribe_msg)
					.setPositiveButton(
							context.getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									saveMsgRecSetting();
									mConversation.setTribleUnBlockedState(true);
									view.setTribeReceiveToastVisible(false);
									if (mMenuView != null) {
										mMenuView.setTribeReceiveState(true);
									}
									// Set only on confirm. Cancel changes nothing, so the dialog
									// appears again next time.
									PrefsTools.setBooleanPrefs(context, "tribe_msg_allowd",true);
									if (withAt) {
										receiveAtWithRec();
									}
								}
							})
					.setNegativeButton(
							context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
		}
	}
	
	private void showRejTribeAtMsgDialog(){
		new WxAlertDialog.Builder(context).setTitle(tribe.getTribeName())
				.setMessage(R.string.dialog_receive_tribe_msg)
				.setPositiveButton(
						context.getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// This dialog is reached only when the @ flag is 1, so
								// saveAtMsgRecSetting calls rejectAt. The menu shows 0 before the
								// reply arrives.
								saveAtMsgRecSetting();
								if(mMenuView != null){
									mMenuView.setTribeAtMsgReceiveState(0);
								}
							}
						})
				.setNegativeButton(
						context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}
	/**
	 * 菜单 群消息 rec设置
	 */
	public void setRecCheckClick() {
		// When not blocked, blocking happens at once with no dialog. When blocked, unblocking goes
		// through the confirmation dialog.
		if(!tribe.isBlocked()){
			TBS.Adv.ctrlClicked(mPageName, CT.Button, "GroupMessageRefuse");
			saveMsgRecSetting();
			view.setTribeReceiveToastVisible(true);
			if(mMenuView != null){
				mMenuView.setTribeReceiveState(false);
			}
		}else{
			TBS.Adv.ctrlClicked(mPageName, CT.Button, "GroupMessageReceive");
			// @ messages are received as well once the dialog is confirmed or skipped.
			showRecTribeMsgDialog(true);
		}
	}
	
	//如果群消息开启，则被@了消息也自动打开
	private void receiveAtWithRec(){
		// Acts only when the @ flag is 0, so turning messages on never switches off @ messages
		// that are already on.
		if(tribe.getAtFlag() == 0){
			TBS.Adv.ctrlClicked(mPageName, CT.Button, "GroupAtMessageReceive");
			saveAtMsgRecSetting();
			
			if(mMenuView != null){
				mMenuView.setTribeAtMsgReceiveState(1);
			}
		}
	}
	
	public void setAtMsgRecCheckClick() {
		
		// A flag of 1 asks for confirmation before rejecting, a flag of 0 enables @ messages at
		// once, and any other value does nothing.
		if(tribe.getAtFlag() == 1){	
			TBS.Adv.ctrlClicked(mPageName, CT.Button, "GroupAtMessageRefuse");	
			showRejTribeAtMsgDialog();	
		}else if(tribe.getAtFlag() == 0){
			TBS.Adv.ctrlClicked(mPageName, CT.Button, "GroupAtMessageReceive");
			saveAtMsgRecSetting();
			
			if(mMenuView != null){
				mMenuView.setTribeAtMsgReceiveState(1);
			}
		}
	}
	
	//保存群rec设置
	private void saveMsgRecSetting(){
		// Works as a toggle based on the current flag, so callers must invoke it from the state
		// they want to leave.
		if(!tribe.isBlocked()){
			mTribeManager.blockTribe(tribe.getTribeId(), mResult);
		}else{
			mTribeManager.unblockTribe(tribe.getTribeId(), mResult);
		}
	}
	
	//保存群@消息设置
	private void saveAtMsgRecSetting(){
		ITribeManager tribeManager = mAccount.getTribeManager();	
		// A flag of 1 leads to rejectAt; every other value leads to receiveAt.
		if(tribe.getAtFlag() == 1){
			tribeManager.rejectAt(tribe.getTribeId(), mResult);
		}else{	
			tribeManager.receiveAt(tribe.getTribeId(), mResult);	
		}
	}
	
	
	public void onItemLongClick(int position, View view) {
		super.showOnItemLongClickDialog(position , tribe.getTribeName(), view);
	}
	
	@Override
	protected void quiteChatting() {
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu) {
		// The string resource id doubles as the menu item id, which onOptionsItemSelected matches.
		menu.add(0, R.string.clear_tribe_msg, 0, R.string.clear_tribe_msg)
		.setIcon(R.drawable.aliwx_menu_del_msg);
	}
	
	@Override
	public void onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.clear_tribe_msg) {
			TBS.Adv.ctrlClicked("WangXin_GroupChat", CT.Button, "MenuClearMessage");
			initClearMsgDialog();
	  	} else {
			super.onOptionsItemSelected(item);
		}
		
	};
	
	@Override
	protected void initClearMsgDialog(){
        WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context);
        // Because the dialog is not cancelable, only the two buttons close it; confirm deletes the
        // conversation's messages.
        builder.setMessage(context.getResources().getString(R.string.clear_tribe_chatting_msg_confirm))
        	.setCancelable(false)
        	.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog,int id) {
        			mConversation.delMessage();
        		}
        	})
        .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog,int id) {
	    			dialog.dismiss();
	    		}
        	});
        builder.create().show();
	}
	
	@Override
	public void cancelLoadMessage(String token, Object userData) {
		// Passes the base class's mPresenterResult as the callback for the cancelled load.
		mConversation.cancelLoadMessage(token, userData, this.mPresenterResult);;
	}
	
	public void showMenuInfo(ITribeMenuView view){
		if(view != null){
			// A null view is ignored entirely; the base menu setup runs before mMenuView is
			// stored.
			super.showMenuInfo(view);
			this.mMenuView = view;
			if(tribe != null){
				mMenuView.setName(tribe.getTribeName());
				mMenuView.setTribeAnnounce(tribe.getTribeBulletin());
				mMenuView.setTribeNumber(receiveId);
				mMenuView.setContent(tribe.getTribeDesc());
				mMenuView.setName(tribe.getTribeName());
				if(tribe.isBlocked()){
					mMenuView.setTribeReceiveState(false);
				}else{
					mMenuView.setTribeReceiveState(true);
				}
				// Looks up the cached icon by the tribe's icon key. On a miss it shows the
				// circular default logo and starts an asynchronous load into the menu view.
				BitmapCache cache = BitmapCache.getInstance(4);
		        Bitmap head = cache.get(tribe.getTribeIcon());
		        if (head != null) {
		        	mMenuView.setImage(head);
		        } else {
		        	mMenuView.setImage(ImageUtils.getCircleBitmap(context,R.drawable.aliww_logo));
		        	new AsyncLoadColumnViewTask(cache, mMenuView, null, 2)
		                    .execute(new String[]{tribe.getTribeIcon()});
		        }
			}
			if(!isInfoLoad){
				// Requested only until the first success, after which isInfoLoad stops any repeat.
				mTribeManager.getTribeInfo(mTribeConversation.getTribeId(), new IWxCallback() {
					@Override
					public void onSuccess(Object... result) {
						isInfoLoad = true;
						// The updates are posted through the base class's handler rather than made
						// inside the callback.
						handler.post(new Runnable() {
							@Override
							public void run() {
								BitmapCache cache = BitmapCache.getInstance(4);
								Bitmap head = cache.get(tribe.getTribeIcon());
								if (head != null) {
									mMenuView.setImage(head);
								} else {
									mMenuView.setImage(ImageUtils.getDefaultHeadBitmap(context));
									new AsyncLoadColumnViewTask(cache, mMenuView, null, 2).execute(new String[]{tribe.getTribeIcon()});
								}
								// An empty bulletin shows the tribe_bulletin_null placeholder
								// instead of a blank line.
								if(!TextUtils.isEmpty(tribe.getTribeBulletin())){
									mMenuView.setTribeAnnounce(tribe.getTribeBulletin());
								}else{
									mMenuView.setTribeAnnounce(context.getResources().getString(R.string.tribe_bulletin_null));
								}
							}
						});
					}
					
					@Override
					public void onProgress(int progress) {
					}
					
					@Override
					public void onError(int code, String info) {
					}
				});
			}
		}
	}
}
