/*
 * Drives a screen that lists the messages of one system conversation: tribe system messages, or
 * friend requests and recommendations. The owning activity builds it, and must call loadInfo
 * before anything else. loadInfo resolves the conversation from the intent's "conversationId",
 * sets the title and message type on the view, marks unread messages read, registers mListener and
 * fetches the first page into list. List clicks, long clicks and activity results are routed here
 * and become accept, reject, delete or add-contact calls on the conversation. Callback objects
 * then refresh the adapter set through setAdapter and show toasts or alert dialogs; onDestroy
 * unregisters the listener.
 */
package com.alibaba.mobileim.ui.systemmsg.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IFriendSysMessage;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.conversation.ISysConversation;
import com.alibaba.mobileim.gingko.presenter.message.MessageList;
import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.chat.PushNotificationHandler;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.AddFriendHelper;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.ui.systemmsg.view.ISystemMsgView;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

public class SystemMsgHelperPresenter{

	private BaseActivity context;
	private ISystemMsgView view;
	
	private Intent intent;
	private IConversationManager mConversationManager;
	private String cvsId;
	private int mCvsType;
	private IWwAsyncBaseAdapter mAdapter;
	private ISysConversation mConversation;
	private ListView listView;
	/**
	 * Filled by loadInfo and indexed by list position in onViewClick, onItemLongClick and
	 * onActivityResult; it stays null if loadInfo exits early.
	 */
	private List<IMessage> list;
	private IContactManager mContactManager;
	
	private static final String TAG = "SystemMsgHelperPresenter";
	
	/**
	 * Only stores references; no conversation lookup happens until loadInfo runs.
	 */
	public SystemMsgHelperPresenter(BaseActivity context,ISystemMsgView view,Intent intent,int CvsType,ListView listView){
		this.context = context;
		this.view = view;
		this.intent = intent;
		this.mCvsType = CvsType;
		this.listView = listView;
	}
	/**
	 * Returns the list field as is, so it is null before a successful loadInfo.
	 */
	public List<IMessage> getList(){
		return list;
	}
	/**
	 * Each failure (empty id, no account, no conversation manager, conversation not an
	 * ISysConversation) finishes the activity and returns. Later fields then stay null, so methods
	 * that use mConversation are only usable after this completes.
	 */
	public void loadInfo(){
		cvsId = intent.getStringExtra("conversationId");
		IWangXinAccount mAccount = WangXinApi.getInstance().getAccount();
		if(TextUtils.isEmpty(cvsId) || mAccount == null){
			context.finish();
			return ;
		}
		mConversationManager = mAccount.getConversationManager();
		if(mConversationManager == null){
			context.finish();
			WxLog.e(TAG, "loadInfo: mConversationManager is null");
			return;
		}
		IConversation conversation = mConversationManager.getConversation(cvsId);
		// A null conversation also fails this instanceof test, so it takes the UT-event-and-finish
		// branch too.
		if(conversation instanceof ISysConversation) {
			mConversation = (ISysConversation) conversation;
		}else {
			UTWrapper.commitUTEvent(24210, TAG, cvsId);
			context.finish();
			return;
		}
		mContactManager = mAccount.getContactManager();
		if (mConversation == null) {
			context.finish();
			return;
		}
		// Only SysTribe conversations get the tribe title and message type 1; every other system
		// conversation gets the add-friends title and type 0.
		if (mConversation.getConversationType() == ConversationType.WxConversationType.SysTribe)
		{
			this.view.setTitleText(context.getResources().getString(R.string.tribe_sys_msg));
			this.view.setMsgType(1);
		}
		else
		{
			this.view.setTitleText(context.getResources().getString(R.string.add_friends_message));
			this.view.setMsgType(0);
		}
		// Give the title button the title text's size and the plugin title color
		TextView title_btn = (TextView) context.findViewById(R.id.title_button);
		TextView title_text = (TextView) context.findViewById(R.id.title_text);
		if(title_btn != null && title_text != null){
			title_btn.setTextColor(context.getResources().getColor(R.color.plugin_item_title));
			title_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_text.getTextSize());
		}
		
		// Marking read and cancelling the push notification happen only when something is unread.
		if (mConversation != null && mConversation.getUnreadCount() > 0) {
			mConversationManager.markAllRead(mConversation);
			PushNotificationHandler.getInstance().cancelNotification();
		}
		// The listener stays registered until onDestroy. The list returned here is kept as list,
		// and mMessageResult refreshes the adapter and ends the progress state when the fetch
		// reports back.
		mConversation.addListener(mListener);
		list = mConversation.getMessages(context.getResources().getInteger(
				R.integer.once_read_msg_size), mMessageResult);
	}
	
    /**
     * Every refresh in this class checks mAdapter for null, so callbacks arriving before this call
     * simply skip the refresh.
     */
    public void setAdapter(IWwAsyncBaseAdapter adapter){
    	mAdapter = adapter;
    }
	
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the presenter. Callbacks use it for dialog and adapter work.
	 */
	private Handler handler = new Handler();
	private CoAlertDialog dialog;
	/**
	 * Keeps a single dialog: it is built on the first call, and later calls only replace its
	 * message. While it is visible, a second alert changes the text instead of stacking another
	 * dialog, and nothing is shown once the activity is finishing.
	 */
	private void showAlertDialog(final int strId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!context.isFinishing()) {
					if (dialog == null)
						dialog = new WxAlertDialog.Builder(context)
								.setMessage(strId)
								.setPositiveButton(R.string.confirm, null)
								.create();
					dialog.setMessage(context.getResources().getString(strId));
					if (!dialog.isShowing())
						dialog.show();
				}
			}
		});
	}
	/**
	 * Tribe conversations get the circular app logo and others the default head image; it requires
	 * a loaded mConversation.
	 */
	public Bitmap getDefaultBitmap()
	{
		if (mConversation.getConversationType() == ConversationType.WxConversationType.SysTribe)
			return ImageUtils.getCircleBitmap(context,
					R.drawable.aliww_logo);
		return ImageUtils.getDefaultHeadBitmap(context);
	}
	/**
	 * Progress is shown before the request; mMessageResult ends it on both success and error.
	 */
	public void loadMore()
	{
		view.onProcess();
		mConversation.loadMoreMessage(context.getResources().getInteger(R.integer.once_read_msg_size),
				mMessageResult);
	}
	/**
	 * Item updates, arrivals and changes all just redraw the list; the remaining events are
	 * ignored.
	 */
	private IConversation.IConversationListener mListener = new IConversation.IConversationListener() {

		@Override
		public void onItemUpdated() {
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onInputStatus(byte inputType) {

		}

		@Override
		public void onItemError(int result) {

		}

		@Override
		public void onItemComing() {
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onItemChanged() {
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onNoMoreMessage() {
		}

		@Override
		public void onNeedAuthCheck(final long input_cnt, final String input_remind, final String cvs_id) {
		}
	};
	/**
	 * Shared by the first fetch in loadInfo and by loadMore; onProgress re-enters the progress
	 * state.
	 */
	private IWxCallback mMessageResult = new IWxCallback() {

		@Override
		public void onSuccess(Object... result) {
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
			
			view.finishProcess();
		}

		@Override
		public void onProgress(int progress) {
			view.onProcess();
		}

		@Override
		public void onError(int errId, String description) {
			view.finishProcess();
		}
	};
	
	/**
	 * The null check lets this run even when loadInfo finished the activity early.
	 */
	public void onDestroy()
	{
		if (mConversation != null)
			mConversation.removeListener(mListener);
	}
	/**
	 * Picks the confirmation text by conversation type, mirroring the title choice in loadInfo.
	 */
	public String getClearHint()
	{
		String message = "";
		if (mConversation.getConversationType() == ConversationType.WxConversationType.SysTribe)
			message = context.getResources().getString(
					R.string.clear_tribesys_msg_confirm);
		else{
			message = context.getResources().getString(
					R.string.clear_req_msg_hint);
		}
		return message;
	}
	/**
	 * Removes the whole conversation from the manager, then empties the tribe system id collection
	 * obtained statically from MessageList and the conversation's tribe list, and closes the
	 * screen.
	 */
	public void clearMsg()
	{
		mConversationManager
				.removeConversation(mConversation);
		mConversation.getMessageList();
		MessageList.getTribeSysIds().clear();
		mConversation.getMessageList().getTribeList().clear();
		context.finish();
	}
    /**
     * Returns without action for a non-OK result, a missing intent or a set back_key_action extra.
     * Otherwise it finds the first message whose author id equals the returned userId; if there is
     * none, the activity is finished.
     */
    public void onActivityResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null)
        {
        	return;
        }
        
        String userId = intent.getStringExtra("userId");
        boolean isFriend = intent.getBooleanExtra("isFriend", false);
        boolean isInBlacklist = intent.getBooleanExtra("isInBlacklist", false);
        boolean isBackKeyAction = intent.getBooleanExtra("back_key_action", false);
        
        if (isBackKeyAction)
        {
        	return;
        }
        
        IMessage msg = null;
        for (IMessage temp_msg : list)
        {
        	if (temp_msg.getAuthorId().equals(userId))
        	{
        		msg = temp_msg;
        		break;
        	}
        }
        if (msg == null)
        {
        	context.finish();
        	return;
        }
        
        // A user who is blacklisted or not a friend gets the message rejected, with
        // RejectFriendPresenter handling the outcome.
        if ((isInBlacklist || !isFriend) && mConversation != null)
        {
        	mConversation.reject(msg, new RejectFriendPresenter());
        }
        
        IFriendSysMessage frdMsg = (IFriendSysMessage)msg;
        // Only non-recommended messages whose author came back as a friend are accepted, through
        // addContact's accept branch.
        if (isFriend && !frdMsg.isRecFriend())
        {
        	addContact(frdMsg);
        }
        
    }
	
	/**
	 * Codes 2, 3, 4 and 9 each get their own toast string; any other code, for example 5, falls to
	 * add_contact_failed.
	 */
	private void showAddFailTost(int bizCode, int msgType){
		switch(bizCode){
		case 2:
			NotificationUtils.showToast(R.string.IMADDCONTACTRESULT_NOID, context);
			break;
		case 3:
			NotificationUtils.showToast(R.string.add_user_full, context);
			break;
		case 4:
			NotificationUtils.showToast(R.string.add_user_execeed_limit, context);
			break;
		case 9:
			NotificationUtils.showToast(R.string.IMADDCONTACTRESULT_DENYALL, context);
			break;
		default:
			NotificationUtils.showToast(R.string.add_contact_failed, context);
			break;
		}
	}
	
	/**
	 * Recommended friends go through AddFriendHelper with the contact looked up by author id; on
	 * success the redraw is posted through handler, and errors are ignored. Every other message is
	 * accepted on the conversation, with a FriendPresentResult carrying the author id and message
	 * sub type.
	 */
	private void addContact(IFriendSysMessage message){
		if(message.isRecFriend()){
			AddFriendHelper	helper = new AddFriendHelper(context, mContactManager);
			helper.addContact(mContactManager.getContact(message.getAuthorId()), new IWxCallback() {
				
				@Override
				public void onSuccess(Object... arg0) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if (mAdapter != null)
								mAdapter.notifyDataSetChanged();
						}
					});
				}
				
				@Override
				public void onProgress(int arg0) {}
				
				@Override
				public void onError(int arg0, String arg1) {}
			}, null);
		}else
			mConversation.accept(message, new FriendPresentResult(message.getAuthorId(), message.getSubType()));
	}
	/**
	 * Positions past the end, or a null list, are ignored. Accept and reject branch on tribe
	 * versus friend conversations. Any other view opens FriendProfileActivity with the author's
	 * name and id, but only for SysFrdReq conversations.
	 */
	public void onViewClick(int position , int viewid){
		if(list == null || position >= list.size())
			return ;
		final IMessage message = list.get(position);
		if (viewid == R.id.accept)
		{
			// The tribe path shows a blocking progress dialog that MyCallback dismisses on both
			// success and error.
			if (mConversation.getConversationType() == ConversationType.WxConversationType.SysTribe)
			{
				TBS.Adv.ctrlClicked("WangXin_GroupSystemMessage", CT.Button, "AddGroup");
				context.baseShowProgressDialog();
				mConversation.accept(message, mTribeAcceptResult);
			} else{
				TBS.Adv.ctrlClicked("WangXin_RecommendFriend", CT.Button, "AddFriend");
				addContact((IFriendSysMessage) message);
			}
		}
		else if (viewid == R.id.reject)
		{
			if (mConversation.getConversationType() == ConversationType.WxConversationType.SysTribe)
			{
				TBS.Adv.ctrlClicked("WangXin_GroupSystemMessage", CT.Button, "Ignore");
				context.baseShowProgressDialog();
				mConversation.reject(message, mTribeRejectResult);
			}
			else
			{
				TBS.Adv.ctrlClicked("WangXin_RecommendFriend", CT.Button, "Ignore");
				mConversation.reject(message, new RejectFriendPresenter());
			}
		} 
		else
		{
			if (mConversation.getConversationType() == ConversationType.WxConversationType.SysFrdReq){
				Intent intent = new Intent(context, FriendProfileActivity.class);
				intent.putExtra("name", message.getAuthorName());
				intent.putExtra("userId", message.getAuthorId());
				context.startActivity(intent);
				return;
			}
		}
		
	}
	/**
	 * The title is chosen by comparing the conversation id with "sysTribe", not by conversation
	 * type as elsewhere. The method returns false on every path, including after the dialog is
	 * shown.
	 */
	public boolean onItemLongClick(int position) {
		if(list == null || position < 0 || position >= list.size()){
			return false;
		}
		final IMessage selectedMsg = list.get(position);
		String title = context.getResources().getString(R.string.friends_assistant);
		if (mConversation.getConversationId().equals("sysTribe"))
			title = context.getResources().getString(R.string.tribe_sys_msg);
		if (selectedMsg != null) {
			final String[] items = new String[] { context.getResources().getString(
					R.string.del_message) };

			Dialog dialog = new WxAlertDialog.Builder(context).setTitle(title)
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// items has one entry, so only index 0, the delete entry, removes the
							// message.
							if (which < items.length) {
								mConversation.delMessage(selectedMsg);
							}
						}
					})
					.setNegativeButton(context.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).create();
			if (!dialog.isShowing())
				dialog.show();
		}
		return false;
	}
	/**
	 * Marks read again on leaving, so messages that arrived while the screen was open are not left
	 * unread. It needs a loaded mConversation.
	 */
	public void onPause() {
		if (mConversation.getUnreadCount() > 0)
			mConversationManager.markAllRead(mConversation);
	}
	/**
	 * Handles the result of accepting a friend message. The author id and sub type are captured at
	 * creation for use in onSuccess.
	 */
	private class FriendPresentResult implements IWxCallback {

		private String authorId;
		private int msgType = 0;
		

		private FriendPresentResult(String authorId, int msgType) {
			this.authorId = authorId;
			this.msgType = msgType;
		}

		/**
		 * If no Integer is present, the add counts as a success: the list is redrawn and a success
		 * toast shown. Unless msgType equals the sysAskJoinTribe value, a P2P conversation with
		 * the author is created, its chat is opened and this screen is finished.
		 */
		public void onSuccess(Object... result) {
			// An Integer result carries the reason the add failed
			if (result != null && result.length >= 1 && (result[0] instanceof Integer)) {
				int bizCode = (Integer) result[0];
				showAddFailTost(bizCode, msgType);
			} else {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}

				NotificationUtils.showToast(R.string.add_succeed, context);
				if (msgType != WXType.WXTribeMsgType.sysAskJoinTribe.getValue()) {

					mConversationManager.createP2PConversation(authorId, new IWxCallback() {

						@Override
						public void onSuccess(Object... arg0) {
							// The first callback value is taken as the new conversation id and
							// passed to ChattingUtil to build the chat intent.
							String conversationId = (String) arg0[0];
							Intent intent = ChattingUtil.getP2PIntent(context, conversationId);
							context.startActivity(intent);
							context.finish();
						}

						@Override
						public void onProgress(int arg0) {
						}

						@Override
						public void onError(int arg0, String arg1) {
						}
					});

				} 
			}
		}

		public void onProgress(int p) {

		}

		public void onError(int code, String info) {
			// Codes 1 and 8: no network; code 2: server not connected
			if (code == 1 || code == 8) {
				NotificationUtils.showToast(R.string.net_null, context);
				return;
			} else if (code == 2) {
				NotificationUtils.showToast(R.string.server_unconnected, context);
				return;
			}
			// Any code other than 1, 2 or 8 shows the generic add_contact_failed toast.
			NotificationUtils.showToast(R.string.add_contact_failed, context);
			
		}
	}
	/**
	 * Shared by every friend-side reject: success redraws the list, and errors show the same
	 * toasts as FriendPresentResult.
	 */
	private class RejectFriendPresenter implements IWxCallback
	{

		@Override
		public void onSuccess(Object... arg0) {

			if (mAdapter != null){
				mAdapter.notifyDataSetChanged();
				
			}
		}

		@Override
		public void onProgress(int arg0) {
		}

		@Override
		public void onError(int code, String info) {
			// Codes 1 and 8: no network; code 2: server not connected
			if (code == 1 || code == 8)
			{
				NotificationUtils.showToast(R.string.net_null, context);
				return;
			}
			else if (code == 2)
			{
				NotificationUtils.showToast(R.string.server_unconnected, context);
				return;
			}
			NotificationUtils.showToast(R.string.add_contact_failed, context);
		}
		
	}
	
	/**
	 * Handles tribe accept and reject results; callBackTag only labels log lines. Both outcomes
	 * post the progress dialog dismissal through handler before anything else.
	 */
	private class MyCallback implements IWxCallback {
		public String callBackTag = "";

		MyCallback(String tag) {
			this.callBackTag = tag;
		}

		public void onSuccess(Object... result) {

			handler.post(new Runnable() {

				@Override
				public void run() {
					context.baseDismissProgressDialog();
				}
			});
			int bizCode = 0;
			// result[0] is the operator, result[1] the tribe request result code
			if(result != null && result.length == 2){
				int operator = (Integer) result[0];
				bizCode = (Integer) result[1];
				
				// Operator 3 hands the code to TribeErrorToast. Otherwise codes 0 and 2 show
				// nothing, and unknown codes are logged and shown as accept_error.
				if(operator == 3){
					TribeErrorToast.show(context, null, bizCode);
				} else {
					switch (bizCode) {
					case 0:
					case 2:
						break;
					case 1:
					case 7:
						showAlertDialog(R.string.tribe_accept_tribe_full);
						break;
					case 3:
						showAlertDialog(R.string.tribe_accept_member_full);
						break;
					case 6:
					case 10:
						showAlertDialog(R.string.tribe_accept_tribe_black);
						break;
					case 11:
						showAlertDialog(R.string.tribe_accept_not_exist);
						break;
					default:
						WxLog.e(TAG, "TribeResult type=" + callBackTag
								+ " onSuccess but unknown code=" + bizCode);
						showAlertDialog(R.string.accept_error);
						break;
					}
				}
			}

			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}

		public void onProgress(int p) {

		}

		public void onError(int code, String info) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					context.baseDismissProgressDialog();
				}
			});
			// Codes 1 and 8: no network; code 2: server not connected
			if (code == 1 || code == 8) {
				showAlertDialog(R.string.net_null);
				return;
			} else if (code == 2) {
				showAlertDialog(R.string.server_unconnected);
				return;
			}
			// Only codes other than 1, 2 and 8 are logged before the generic accept_error alert.
			WxLog.e(TAG, "TribeResult type=" + callBackTag + " onError code=" + code);
			showAlertDialog(R.string.accept_error);
		}
	}
	/**
	 * Two instances, one per tribe action, differing only in the tag used in log lines.
	 */
	private IWxCallback mTribeRejectResult = new MyCallback("reject");
	private IWxCallback mTribeAcceptResult = new MyCallback("accept");
}
