/*
 * Drives the chat detail screen for one-to-one, room, shop and public-account conversations, on
 * top of ChattingDetailPresenter. In one-to-one chats it polls contact online status in a loop: a
 * request goes out, the callback schedules mOnlineRunnable on the handler, and that runnable sends
 * the next request. It relays typing state both ways. Outgoing states are throttled by flags and
 * 30-second reset timers. Incoming states swap the title for a hint. It also keeps the room title,
 * the member list and the side menu current. initView and loadInfo must run before the resume and
 * menu methods, and onPause and onDestroy cancel the scheduled work.
 */
package com.alibaba.mobileim.ui.chat.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IAudioMessage;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageFactory;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderList;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IPubContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.conversation.IRoomConversation;
import com.alibaba.mobileim.gingko.presenter.conversation.IShopConversation;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.chat.view.IListView;
import com.alibaba.mobileim.ui.chat.view.INormalChattingDetailView;
import com.alibaba.mobileim.ui.chat.view.INormalMenuView;
import com.alibaba.mobileim.ui.common.AsyncLoadColumnViewTask;
import com.alibaba.mobileim.ui.common.Utility;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.ui.thirdapp.ParamConstant;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NormalChattingDetailPresenter extends ChattingDetailPresenter{
	private static final String TAG = "NormalChattingDetailPresenter";
	/**
	 * Delay in milliseconds used only by the text and picture timers in onPrepareMsg. The audio
	 * state gets no timer and stays set until it is stopped or the screen pauses.
	 */
	private static final int clearInputStatusInterval = 30000;//30s后清除输入状态，以便再次发送
	/**
	 * Records which typing state was last sent. Each branch of onPrepareMsg sets the other two
	 * flags false, so at most one of them is true after that method runs.
	 */
	private boolean textInputStatus;
	private boolean picInputStatus;
	private boolean audioInputStatus;
	/**
	 * Lets showInputStatus scroll the list only once per typing episode. stopShowInputStatus
	 * resets it.
	 */
	private boolean isShowInputStatusMsg = false;
	private INormalChattingDetailView view;
	private List<IContact> mRoomMembers;
	private INormalMenuView mMenuView;
	private IListView mListView;
	/**
	 * Set by loadInfo for one-to-one chats and cleared by onPause. It stops the first onResume
	 * after loadInfo from querying again, since loadInfo has just sent a query.
	 */
	private boolean isFirst; //第一次的时候只要去查询IContact的状态，不要去监听IContact状态的变更
	/**
	 * Read in initView and compared with System.currentTimeMillis() differences, so it is in
	 * milliseconds.
	 */
	private long onLineInteval;//上下线查询的间隔
	/**
	 * Its length is the member count shown in the room title. It is refreshed in initView,
	 * onMemberChanged and after a successful invite, and setRoomChattingTitle needs it non-null in
	 * room chats.
	 */
	private String[] roomUserIds;
	/**
	 * Created on the first invite progress report of 0, then reused and only shown or cancelled
	 * after that.
	 */
	private ProgressDialog dialog;
	/**
	 * Intent key for the list of user ids read by onInviteToRoom. EXTR_SEND_CARD is the bundle
	 * flag that turnBack checks.
	 */
	public static final String EXTRA_ROOMINFO = "roomUserIds";
	public static final String EXTR_SEND_CARD = "send_card";
	public static final String EXTRA_SHARE_ITEMURL = "share_itemurl";
	
	/**
	 * Keeps a reference typed as INormalChattingDetailView so this class can call setOnline,
	 * setUserIdentity and playAudio.
	 */
	public NormalChattingDetailPresenter(Activity context,
			Bundle bundle, View rootView,INormalChattingDetailView view,int type) {
		super(context, bundle, rootView, view,type);
		this.view = view;
	}

	/**
	 * Refreshes the title and menu, then resumes online polling for one-to-one chats. It skips
	 * polling right after loadInfo, which already sent a query.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setRoomChattingTitle();
		showMenuInfo(mMenuView);
		if(mConversation != null && mConversation.isP2PConversation() && !isFirst){
			syncOnline();
		}
	}
	
	//同步IContact状态，距上次同步不足间隔时延迟查询
	private void syncOnline(){
		// A missing cache entry counts as time 0, so the query runs at once. For example, with an
		// interval of 60000 and a last sync 20000 ms ago, mOnlineRunnable is posted to run in
		// 40000 ms.
		Long time = (Long)mContactManager.getOnlineCache().get(conversationId);//获取到最后一次同步上下线的时间
		if(time == null){
			time = new Long(0);
		}
		long timeDiff = System.currentTimeMillis() - time;
		if(timeDiff >= onLineInteval){
			String[] uids = mConversation.getContactLids();
			if(uids != null){
				  mContactManager.syncContactsOnlineStatus(Arrays.asList(uids), mOnlineCallback);
			}
		}else{
			handler.postDelayed(mOnlineRunnable, onLineInteval - timeDiff);
		}
	}
	
	/**
	 * Returns false when the superclass setup fails, without touching the view. A null
	 * conversation finishes the activity, but the view flags and title are still set before
	 * returning true.
	 */
	@Override
	public boolean initView(){
		if(!super.initView()){
			return false;
		}
		onLineInteval = Util.getWWOnlineInternal();
		if(Utility.isThirdAppActivity(context)){
			view.cancelAnimation();
		}
		if(mConversation != null){
			if(mConversation.isP2PConversation()){//初始化IContact在线状态
				IWxContact contact = mContactManager.getContact(conversationId);
				if(contact!=null) {
					// Status 0 is passed as the online case. mOnlineCallback maps the status the
					// same way.
					view.setOnline(true, contact.getOnlineStatus() == 0);
					view.setUserIdentity(contact.getUserIdentity());
				}
			}else{
				view.setOnline(false, false);
			}
			roomUserIds = mConversation.getContactLids();//更新群成员id，在群聊用。
			// Only the Room type turns on multi-chat mode. Shop and public conversations stay in
			// single-chat mode for the title and menu.
			if(mConversation.getConversationType() == ConversationType.WxConversationType.Room){//设置群聊标示，区别单聊，在个页面的判断
				isMutilChatting = true;
			}
		}else {
			context.finish();
		}
		view.setIsMultiple(isMutilChatting);//设置群聊标示
		setRoomChattingTitle();//设置群聊标题
		return true;
	}

	/**
	 * Stores the list view that showInputStatus later scrolls. For one-to-one chats it starts the
	 * first online query and sets isFirst. It then builds mRoomMembers and registers the
	 * listeners, which onDestroy and turnBack remove.
	 */
	@Override
	public  List<IMessage> loadInfo(IListView listView) {
		this.mListView = listView;
		if (mConversation != null) {
			if(mConversation.isP2PConversation()){
				//同步IContact状态
				String[] uids = mConversation.getContactLids();
				if(uids != null){
					  mContactManager.syncContactsOnlineStatus(Arrays.asList(uids),  mOnlineCallback);
					
				}
				isFirst = true;
			}
				if(mConversation.getConversationType() ==  ConversationType.WxConversationType.SHOP){
					// A shop chat's member list holds just the contact found under conversationId,
					// instead of the conversation's own contacts.
					this.mRoomMembers = new ArrayList<IContact>();
					mRoomMembers.add(mContactManager.getContact(conversationId));
				}else{
					this.mRoomMembers =  mConversation.getContacts();//更新群成员
				}
			mConversation.addListener(mListener);//添加输入信息监听，聊天基本监听。
			if(mConversation.getConversationType() == ConversationType.WxConversationType.Room){//群聊额外添加群成员变更监听
				mConversation.addListener(mRoomListener);
			}
		}
		return super.loadInfo(listView);
	}
	
	/**
	 * 联系人在线状态查询回调。成功或失败后都按间隔再次查询
	 */
	private IWxCallback mOnlineCallback = new IWxCallback() {  

		// The UI update is posted to the handler and writes the sync time into the shared online
		// cache that syncOnline reads. The next query is rescheduled from the callback thread, so
		// the loop runs until onPause removes the runnable or the activity finishes.
		public void onSuccess(Object... arg0) {
			 handler.post(new Runnable() {
				
				@Override
				public void run() {
					mContactManager.getOnlineCache().put(conversationId, System.currentTimeMillis());//成功之后设置缓存，以便外面判断是否需要进行上下线查询
					int online = mContactManager.getContact(conversationId).getOnlineStatus();
					view.setOnline(true, online == 0);
					//店铺对话重新检查目标id
					if(mConversation instanceof IShopConversation){
						((IShopConversation)mConversation).checkTargetId();
					}
				}
			});
			 
			if(context == null || context.isFinishing()){
				return;
			}
			handler.postDelayed(mOnlineRunnable, onLineInteval);
		}

		// Failures are retried after the same interval, which keeps polling alive without extra
		// backoff.
		public void onError(int arg0, String arg1) {
			if(context == null || context.isFinishing()){
				return;
			}
			handler.postDelayed(mOnlineRunnable, onLineInteval);
		}

		@Override
		public void onProgress(int arg0) {
			
		}
	};
	
	/**
	 * 此runnable用来周期刷新联系人在线状态
	 */
	private Runnable mOnlineRunnable  = new Runnable() {
		
		// Queries every contact id of the conversation without checking the cache. Only syncOnline
		// applies the interval check.
		@Override
		public void run() {
			String[] uids = mConversation.getContactLids();
			if(uids != null){
				  mContactManager.syncContactsOnlineStatus(Arrays.asList(uids),  mOnlineCallback);
			}
		}
	};
	
	/**
	 * Returns the live list, which onMemberChanged and the invite callback clear and refill in
	 * place. Holders of the list therefore see updates. It is null before loadInfo runs.
	 */
	public List<IContact> getRoomMembers(){
		return mRoomMembers;
	}
	

	/**
	 * 聊天监听
	 */
	private IConversation.IConversationListener mListener = new IConversation.IConversationListener() {    //聊天监听

		@Override
		public void onItemError(int error) {
			
		}

		// Maps incoming state bytes to showInputStatus codes. Byte 4 becomes the picture hint (1),
		// 1 becomes typing (0), 2 becomes speaking (2), and 0 restores the title. Any other byte
		// only refreshes the adapter.
		@Override
		public void onInputStatus(final byte stataus) {
			if(context.isFinishing()){
				return;
			}
			WxLog.d(TAG, "onInputStatus"+stataus);
			switch(stataus){
			case 4:
				showInputStatus(1,conversationId);//显示正在选择图片
				break;
			case 1:
				showInputStatus(0,conversationId);//显示正在输入
				break;
			case 2:
				showInputStatus(2,conversationId);//显示正在说话
				break;
			case 0:
				stopShowInputStatus();
				break;
			}
			if(adapter!=null) adapter.notifyDataSetChangedWithAsyncLoad();
		}
		@Override
		public void onItemChanged() {
		}
		@Override
		public void onItemUpdated() {
		}
		@Override
		public void onItemComing() {
		}
		@Override
		public void onNoMoreMessage() {
		}
		@Override
		public void onNeedAuthCheck(long accountId, String serviceId, String extra) {
			
		}
	};
	
	/**
	 * Registered only for Room conversations. onMemberChanged is its only callback that does work.
	 */
	private IRoomConversation.IRoomConversationListener mRoomListener = new IRoomConversation.IRoomConversationListener() {

		@Override
		public void onItemComing() {
		}

		@Override
		public void onItemUpdated() {
		}

		@Override
		public void onItemChanged() {
		}

		@Override
		public void onItemError(int errorCode) {
			
		}

		@Override
		public void onInputStatus(byte state) {	
			
		}

		// Updates the ids, then the title count, then the member list in place, then the menu.
		// This order lets the title's member count come from the new ids.
		@Override
		public void onMemberChanged() {
			roomUserIds = mConversation.getContactLids();//获取和群相关的联系人id
			setRoomChattingTitle();
			mRoomMembers.clear();
			mRoomMembers.addAll( mConversation.getContacts());
			if(mMenuView != null){
				mMenuView.onRoomMemberChange();
			}
		}

		@Override
		public void onNoMoreMessage() {
			
		}

		@Override
		public void onNeedAuthCheck(long accountId, String serviceId, String extra) {
			
		}

	};
	/**
	 * Runs on the handler and replaces the title with the hint text. The first hint of an episode
	 * scrolls to position chattingDetaiList.size(), one past the last index, which relies on
	 * mListView having been set by loadInfo.
	 */
	private void showInputStatus(final int msgType,final String conversationId){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				switch(msgType){
				case 0:
					view.setConversationName(context.getResources().getString(R.string.sender_inputing));
					break;
				case 1:
					view.setConversationName(context.getResources().getString(R.string.sender_selecting_picture));
					break;
				case 2:
					view.setConversationName(context.getResources().getString(R.string.sender_speaking));
					break;
				}
				if(!isShowInputStatusMsg){
					mListView.scollListToPosition(chattingDetaiList.size());
					isShowInputStatusMsg = true;
				}
			}
		});
		
	}
	/**
	 * Puts back the normal title and allows the next hint to scroll the list again.
	 */
	private void stopShowInputStatus(){
		if(handler!=null)
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				setRoomChattingTitle();
				isShowInputStatusMsg = false;
			}
		});
		
	}
	
	/**
	 * For rooms it formats R.string.room_chatting_persons with the name, or the default room label
	 * when the name is empty, and the id count. A room named Team with 5 ids gets both values, and
	 * the online indicator is hidden.
	 */
	private void setRoomChattingTitle(){//设置群和单聊标题
		 if(mConversation != null){
			 String title = mConversation.getConversationName();
			 if(isMutilChatting){
					int humanNumber = roomUserIds.length;
					if(!TextUtils.isEmpty(title)){
						String string = context.getResources().getString(R.string.room_chatting_persons);
						title = String.format(string,title,humanNumber);
						view.setConversationName(title);
					}else{
						String string = context.getResources().getString(R.string.room_chatting_persons);
						title = String.format(string,context.getResources().getString(R.string.room_chatting),humanNumber);
						view.setConversationName(title);
					}
					view.setOnline(false, false);
				}else{
					view.setConversationName(title);
				}
			 // In room chats this removes any pending online-status query. One-to-one chats keep
			 // their periodic poll across title refreshes.
			 if(isMutilChatting){
				 handler.removeCallbacks(mOnlineRunnable);
			 }
		 }
	}

	/**
	 * Clears the sent flag after 30 seconds, so the next keystroke sends the typing state again.
	 * clearPicInputStatus does the same for pictures.
	 */
	private Runnable clearTextInputStatus = new Runnable() {
		
		@Override
		public void run() {
			textInputStatus = false;
		}
	};
	private Runnable clearPicInputStatus = new Runnable() {
		
		@Override
		public void run() {
			picInputStatus = false;
		}
	};
	
	
	
	/**
	 * Type 0 is text, 1 is picture and 2 is audio. A state is sent only when it is not already
	 * flagged: text at 0 s sends, text at 10 s sends nothing, and text at 31 s sends again.
	 * Switching type cancels the other timers. Room chats and a null conversation send nothing.
	 */
	public void onPrepareMsg(int type){
		if(!isMutilChatting && mConversation!=null){
			if(!textInputStatus && type == 0){
				textInputStatus = true;
				picInputStatus = false;
				audioInputStatus = false;
				handler.removeCallbacks(clearPicInputStatus);
				mConversation.sendInputStatus(WXType.WXInpuState.inputText); 
				handler.postDelayed(clearTextInputStatus, clearInputStatusInterval);
			}else if(!picInputStatus && type == 1){
				picInputStatus = true;
				audioInputStatus = false;
				textInputStatus = false;
				handler.removeCallbacks(clearTextInputStatus);
				mConversation.sendInputStatus(WXType.WXInpuState.inputPicture);
				handler.postDelayed(clearPicInputStatus, clearInputStatusInterval);
			}else if(!audioInputStatus && type == 2){
				audioInputStatus = true;
				picInputStatus = false;
				textInputStatus = false;
				handler.removeCallbacks(clearTextInputStatus);
				handler.removeCallbacks(clearPicInputStatus);
				mConversation.sendInputStatus(WXType.WXInpuState.inputAudio);
			}
		}
		WxLog.d(TAG, "onPrepareMsg"+type);
	}
	
	/**
	 * Finds the menu item whose id is the R.string.quit_room resource. Rooms get the quit title
	 * and icon, and other chats hide the item. A tracking event is logged on every call.
	 */
	public void onPrepareOptionsMenu(Menu menu){
		MenuItem item = menu.findItem(R.string.quit_room);
		if(item != null ){
			if(isMutilChatting) {
				item.setTitle(R.string.quit_room);
				item.setIcon(R.drawable.menu_quit_chat);
			} else {
				item.setVisible(false);
			}
		}
		//点击部分添加跟踪项目
		TBS.Adv.ctrlClicked(mPageName, CT.Button, "Menu");
	}
	
	/**
	 * Room chats send no stop state.
	 */
	public void stopPrepareMsg(int type){
		if(!isMutilChatting){
			sendStopInputStatus(type);
		}
	}
	
	/**
	 * Clears the flag and timer for the given type; audio has no timer to cancel. It then sends
	 * inputStop for any type, unknown ones included, and needs a non-null mConversation.
	 */
	private void sendStopInputStatus(int type){
		switch(type){
		case 0:
			textInputStatus = false;
			handler.removeCallbacks(clearTextInputStatus);
			break;
		case 1:
			picInputStatus = false;
			handler.removeCallbacks(clearPicInputStatus);
			break;
		case 2:
			audioInputStatus = false;
			break;
		}
		//发送结束输入状态标志
		mConversation.sendInputStatus(WXType.WXInpuState.inputStop); 
	}
	/**
	 * Cancels the reset timers and unregisters both listeners. The online poll is cancelled in
	 * onPause instead.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(clearTextInputStatus);
		handler.removeCallbacks(clearPicInputStatus);
		if(mConversation != null){
			mConversation.removeListener(mListener);
			if(mConversation.getConversationType() == ConversationType.WxConversationType.Room){
				mConversation.removeListener(mRoomListener);
			}
		}
		
	}
	
	public void onItemLongClick(int position,View v){
		super.showOnItemLongClickDialog(position,mConversation.getConversationName(),v);
	}

	/**
	 * Three exits are possible. A third-party host activity finishes without animation. The
	 * send-card flag opens the main tab's message tab with CLEAR_TOP. Otherwise the listeners are
	 * removed and inputStop is sent if any flag is set, and the activity finishes with a slide
	 * only when ACTION_WAP is set.
	 */
	public void turnBack(){
		if(Utility.isThirdAppActivity(context)){
			context.finish();
			context.overridePendingTransition(0, 0);
		}else{
			if(bundle.getBoolean(EXTR_SEND_CARD, false)){
				Intent intent = new Intent(context, MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction("selectmessageTab");
				intent.putExtra("hide_activity_if_need", true);
				context.startActivity(intent);
				context.finish();
			}else{
				if(mConversation != null){
					mConversation.removeListener(mListener);
					if(mConversation.getConversationType() == ConversationType.WxConversationType.Room){
						mConversation.removeListener(mRoomListener);
					}
				}
				if(textInputStatus || audioInputStatus || picInputStatus){
					mConversation.sendInputStatus(WXType.WXInpuState.inputStop); 
				}
				if(bundle.getBoolean(ParamConstant.ACTION_WAP)){
					context.finish();
					context.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}
			}
		}
		
	
	}
	
	/**
	 * Sends inputStop only for text or audio, clears those two flags, and resets isFirst so the
	 * next onResume polls. It also stops the scheduled online query.
	 */
	@Override
	public void onPause(){
		super.onPause();
		if(mConversation != null){
			//如果正在可以发送的时候退出就发送结束的状态标志
			if(textInputStatus || audioInputStatus ){
				mConversation.sendInputStatus(WXType.WXInpuState.inputStop);
			}
		}
		textInputStatus = false;
		audioInputStatus = false;
		isFirst = false;
		handler.removeCallbacks(mOnlineRunnable);
	}
	
	/**
	 * Positions outside the list are ignored. Subtype 2 messages are played through the view using
	 * the row's parent view, and all other messages go to the superclass.
	 */
	@Override
	public void onItemClick(int position ,View view){
		if(position < 0 || position >= chattingDetaiList.size()){
			return;
		}
		IMessage msg = chattingDetaiList.get(position);
		if(msg != null){
			if(msg.getSubType() == 2){//语音消息
				TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "ClickVoice");
				this.view.playAudio((IAudioMessage) msg, (View)view.getParent(),position);
			}else {
				super.onItemClick(position, view);
			}
		}
		
	}
	/**
	 * The same item id does two jobs: in rooms it opens the quit dialog, and in single chats it
	 * logs a tracking event and loads more messages.
	 */
	@Override
	public void onOptionsItemSelected(MenuItem item){
		if(item.getItemId() == R.string.quit_room){
			if(isMutilChatting ){
				initQuitDialog();
			}else{
				TBS.Adv.ctrlClicked("单聊信息", CT.Button, "漫游联系人消息");
				loadMoreMsg();
			}
		}else{
			super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Logs the click under the page name for the current conversation type, then opens the
	 * confirmation dialog.
	 */
	public void clearMessage(){
		//点击部分添加跟踪项目
		TBS.Adv.ctrlClicked(Util.getPageName(getConvertionType().getValue()), CT.Button,"ClearMessage");
		initClearMsgDialog();
	}
	
	public void quiteRoom(){
		initQuitDialog();
	}

	/**
	 * Casts mConversation to IRoomConversation, so it applies only to room chats. A null intent or
	 * an empty id list returns before anything is sent.
	 */
	public void onInviteToRoom(Intent intent){
		if(intent == null){
			return;
		}
		final IRoomConversation mConversation = (IRoomConversation) this.mConversation;
		final ArrayList<String> tempRoomUserIds = intent.getStringArrayListExtra(EXTRA_ROOMINFO);
		if(tempRoomUserIds == null || tempRoomUserIds.size() <= 0){
			return;
		}
		mConversation.inviteUsersToRoom(tempRoomUserIds,
				new IWxCallback() {
					@Override
					public void onSuccess(Object... result) {
						// result[0] is the session id used to look up the conversation whose
						// members decide who refused.
						String mainSid = (String) result[0];
						IConversation conversation = mConversationManager
								.getConversation(mainSid);
						Set<String> refuse = null;
						// refresh the room members; users who refused to join
						// the room are shown in a toast
						{
							// Refusals are the invited ids minus the current members. If {a,b,c}
							// were invited and a and c became members, only b is named. Names are
							// joined by "、", and the trailing separator is dropped.
							refuse = new HashSet<String>(tempRoomUserIds);
							String roomMembers[] = conversation
									.getContactLids();
							for (String member : roomMembers) {
								refuse.remove(member);
							}
							if (refuse.size() > 0) {
								StringBuilder builder = new StringBuilder();
								for (String id : refuse) {
									IContact contact = mContactManager
											.getContact(id);
									if (contact != null) {
										builder.append(contact.getShowName())
												.append("、");
									} else {
										builder.append(
												AccountUtils.getShortUserID(id))
												.append("、");
									}
								}
								if (builder.length() > 0)
									builder.deleteCharAt(builder.length() - 1);
								NotificationUtils
										.showToast(builder.toString() + "拒绝加入多人聊天",
												context);
							}
						}
						// Refreshes through the captured room conversation, not the one looked up
						// above.
						roomUserIds = mConversation.getContactLids();
						setRoomChattingTitle();
						mRoomMembers.clear();
						mRoomMembers.addAll(mConversation.getContacts());
						if(mMenuView != null){
							mMenuView.onRoomMemberChange();
						}
					}

					@Override
					public void onProgress(int progress) {
						// Progress 0 shows a cancelable indeterminate dialog and 100 cancels it.
						// Other values are ignored.
						if (progress == 0) {
							if(context ==null|| context.isFinishing()){
								return;
							}
							if (dialog == null) {
								dialog = new ProgressDialog(context);
								dialog.setMessage(context.getResources().getString(R.string.invite_friend_join));
								dialog.setIndeterminate(true);
								dialog.setCancelable(true);
							}
							dialog.show();
						} else if (progress == 100) {
							if(context ==null|| context.isFinishing()){
								return;
							}
							if (dialog != null && dialog.isShowing())
								dialog.cancel();
						}
					}

					@Override
					public void onError(int errorCode, final String info) {
						// Posted to the handler. It closes the dialog and shows the server's
						// message only when one is given.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(context ==null|| context.isFinishing()){
									return;
								}
								if (dialog != null && dialog.isShowing())
									dialog.cancel();
								if (!TextUtils.isEmpty(info)) {
									NotificationUtils.showToast(info, context);
								}
							}
						});
					}
				});
	
	}
	
	public boolean isPublicAccount(){
		if(mConversation == null){
			return false;
		}
		if(mConversation.getConversationType() == ConversationType.WxConversationType.Public){
			return true;
		}
		return false;
	}

	/**
	 * Shows a tip, sends the message, and arms a 5000 ms runnable that logs an event and shows a
	 * no-network toast. Only onSuccess removes that runnable, so an error still lets it fire.
	 */
	public void sendSyncContactMessage() {
		final Runnable netNotFastRunnable = new Runnable() {

			@Override
			public void run() {
				TBS.Ext.commitEvent(24225, "MultiScreenTouchSendMessageNetError");
				NotificationUtils.showToast(R.string.chat_sync_contact_msg_no_net,context);

			}
		};
		handler.post(new Runnable() {

			@Override
			public void run() {
				NotificationUtils.showToast(R.string.chat_sync_contact_msg_tip,context);

			}
		});
		mConversation.sendSyncContactMessage(new IWxCallback() {

			@Override
			public void onSuccess(Object... arg0) {
				handler.removeCallbacks(netNotFastRunnable);
			}

			@Override
			public void onProgress(int arg0) {

			}

			@Override
			public void onError(int arg0, String arg1) {

			}
		});
		handler.postDelayed(netNotFastRunnable, 5000);

	}
	
	/**
	 * A null conversation reports P2P, so clearMessage's page-name lookup still gets a type.
	 */
	public ConversationType.WxConversationType getConvertionType(){
		return mConversation == null ? ConversationType.WxConversationType.P2P : mConversation.getConversationType();
	}
	
	/**
	 * Acts only on the enabled status. On a pool thread it looks up the order under sourceId's
	 * decimal string, falling back to a remote query. If an order with a non-empty biz id is
	 * found, the entry is removed from orderMap and a trade-focus message is posted to the
	 * conversation on the handler.
	 */
	public void showTradeChangedMsg(final long sourceId, String tradeNick, final WXType.WxOrderStatus status,final String conversationId, final Map<String,Order> orderMap){
		if (status.getValue() == WXType.WxOrderStatus.enabled.getValue()) {
			(WXThreadPoolMgr.getInstance()).doAsyncRun(new Runnable() {
				@Override
				public void run() {
					String tradeID = sourceId + "";
					Order order = orderMap.get(tradeID);
					if (order == null) {
						order = queryHistoryOrderBySellerId(conversationId,
								sourceId);
					}
					if (order != null && !TextUtils.isEmpty(order.getBizOrderId())) {
						orderMap.remove(tradeID);
						final Message mTradeFocusChangedMsg = MessageFactory
								.createTradeFocusChangedMessage(sourceId,
										mAccount, conversationId);
						if (mConversation != null) {
							handler.post(new Runnable(){

								@Override
								public void run() {
									mConversation.addMessage(mTradeFocusChangedMsg);
								}});
						}
					}
				}
			});
		}
	}
	
	/**
	 * Called with conversationId as the seller id. It removes the first occurrence of each of the
	 * four site tags, queries through MtopServiceManager, and matches orders whose biz id equals
	 * the decimal form of tradeId. It makes a blocking call and is only used from the pool thread.
	 */
	private Order queryHistoryOrderBySellerId(String sellerId,long tradeId){
		//sellerId前缀去掉
		sellerId = sellerId.replaceFirst("cnhhupan", "");
		sellerId = sellerId.replaceFirst("cntaobao", "");
		sellerId = sellerId.replaceFirst("cnalichn", "");
		sellerId = sellerId.replaceFirst("enaliint", "");
		OrderList list = MtopServiceManager.getInstance().queryOrderListBySellerNick(sellerId,1);
		if(list!=null){
			for(Order order:list.getOrderList()){
				if(order.getBizOrderId().equals(tradeId+"")){
					return order;
				}
			}
		}
		return null;
	}
	
	/**
	 * A null contact gets a placeholder: the short user id, the default head image and no
	 * signature. A known contact gets its name, a cached avatar or the default image plus an async
	 * load into the menu, and a signature line with a visible button only when the signature is
	 * non-empty.
	 */
	private void setPublicMenuInfo(IContact contact){
		if(mMenuView == null){
			return;
		}
		if(contact != null){
			mMenuView.setMenuTitleText(contact.getShowName());
			BitmapCache imageCache = BitmapCache.getInstance(1);
			Bitmap bitmap = imageCache.get(contact.getAvatarPath());
			
			if (bitmap != null) {
				mMenuView.setImage(bitmap);
			} else {
				Bitmap defaultBitmap = BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.head_default);
				mMenuView.setImage(defaultBitmap);
				AsyncLoadColumnViewTask headTask = new AsyncLoadColumnViewTask(
						imageCache, mMenuView, mWxContext,
						0);
				headTask.execute(contact.getAvatarPath());
			}
			if(!TextUtils.isEmpty(contact.getSignatures())){
				mMenuView.setMenuTitleButtonVisible(View.VISIBLE);
				mMenuView.setContent(contact.getSignatures());
			}else{
				mMenuView.setMenuTitleButtonVisible(View.GONE);
				mMenuView.setContent("");
			}
		}else{
			mMenuView.setMenuTitleText(AccountUtils.getShortUserID(conversationId));
			Bitmap bitmap = BitmapFactory
					.decodeResource(context.getResources(),
							R.drawable.head_default);
			mMenuView.setImage(bitmap);
			mMenuView.setMenuTitleButtonVisible(View.GONE);
			mMenuView.setContent("");
		}
	}
	/**
	 * Ignores a null menu, and otherwise stores it so member changes and async loads reach it.
	 * Public accounts use the cached profile, or show a placeholder and fetch by short id and fill
	 * it in on the handler. Single chats hide both buttons under a generic title, and rooms show
	 * both with the conversation name when it is set.
	 */
	public void showMenuInfo(INormalMenuView menuView){
		if(menuView == null){
			return;
		}
		super.showMenuInfo(menuView);
		this.mMenuView = menuView;
		//如果是公众号显示公众号头像和介绍
		if(mConversation != null && mConversation.getConversationType() == ConversationType.WxConversationType.Public){
			IPubContactManager manager = WangXinApi.getInstance().getAccount().getPubAccountManager();
			IContact contact = manager.getPubAccount(mConversation.getConversationId());
			if(contact != null){
				view.setConversationName(contact.getShowName());
				setPublicMenuInfo(contact);
			}else{
				setPublicMenuInfo(null);
				manager.getInfoByNick(AccountUtils.getShortUserID(mConversation.getConversationId()), new IWxCallback() {

					@Override
					public void onSuccess(final Object... result) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								IContact contact = (IContact) result[0];
								setPublicMenuInfo(contact);
								view.setConversationName(contact.getShowName());
							}
						});
					}

					@Override
					public void onError(int code, String info) {
						
					}

					@Override
					public void onProgress(int progress) {
						
					}
				});
			}
		}else if(!isMutilChatting){
			if(mMenuView != null){
				mMenuView.setMenuQuitButtonVisible(View.GONE);
				mMenuView.setMenuTitleText(context.getResources().getString(R.string.chatting_info));
				mMenuView.setMenuTitleButtonVisible(View.GONE);
			}
		}else{
			if(mMenuView != null){
				mMenuView.setMenuTitleButtonVisible(View.VISIBLE);
				mMenuView.setMenuQuitButtonVisible(View.VISIBLE);
				if(mConversation != null){
					String title = mConversation.getConversationName();
					if(!TextUtils.isEmpty(title)){
						mMenuView.setMenuTitleText(title);
						return;
					}
				}
				mMenuView.setMenuTitleText(context.getResources().getString(R.string.chatting_info));
			}
		}
	}
}
