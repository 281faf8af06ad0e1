package com.alibaba.mobileim.ui.lightservice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.eventbus.lightservice.ActivityEditEvent;
import com.alibaba.mobileim.eventbus.lightservice.FavorArtistOrActivityEvent;
import com.alibaba.mobileim.eventbus.lightservice.FeedbackFlushEvent;
import com.alibaba.mobileim.eventbus.lightservice.GotoChatRoomFromActDetailEvent;
import com.alibaba.mobileim.eventbus.lightservice.TribeAddEvent;
import com.alibaba.mobileim.eventbus.lightservice.TribeLeaveEvent;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.YScrollView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsBuyerRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContent;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActivityDetail;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.VisitorInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionItem;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionReply;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsCardPresenter;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsFeedbackPresenter;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsHJTribeConversationPresenter;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareSyncData;
import com.alibaba.mobileim.tribe.WxTribe;
import com.alibaba.mobileim.tribe.conversation.HJTribeConversation;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.ui.lightservice.popupwindow.LsQaMenuPresenter;
import com.alibaba.mobileim.ui.lightservice.widget.VerticalScrollView;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 轻服务活动详情的页面
 */
public class LightServiceActDetailActivity extends LsCommonLoadingActivity implements View.OnClickListener, View.OnLongClickListener, YScrollView.OnScrollListener, OnPageViewerClickListener {
	private WxTribe mWxTribe;
	
	private boolean mHasMore;
	private ArrayList<FeedbackContent> feedbackContentList;

	/**
     * 轻服务名片显示和点击后的接口业务类
     */
    private LsCardPresenter mLsCardPresenter;
    private String mActivityId;                  //活动Id，用于获取服务卡片详情
    private ActivityDetail mActivityDetail;		//服务卡片实体类
    private TextView mOwnerFavorButton;     //关注按钮
    private TextView mSeekCommonButton;     //求同去按钮
    private TextView mLsDetailFeedbackTab;
    private TextView mLsSecondDetailFeedbackTab;
    private TextView mLsDetailChatRoomNumTv;
    private String mFeedbackTotalCount;
    /**
     * Created on the thread that constructs the activity, so posted work runs on that thread's
     * looper.
     */
    private Handler mHandler = new Handler();
    
    private VerticalScrollView mChatLastMsgLayout;
    
    
    /**轻服务反馈*/
    private LsFeedbackPresenter mLsFeedbackPresenter;    //发表反馈和查询反馈业务接口类
    private String mOwnId;                       //服务卡片的主人ID

    private LsQaMenuPresenter mLsQaMenuPresenter;
    private List<QueryQuestionItem> mQueryQuestionList = new ArrayList<QueryQuestionItem>();
    private boolean mIsQaInited = false;
    
    private boolean isTagInited;
    private YWConversation mConversation;
    private IYWMessageListener mYWMessageListener = new IYWMessageListener() {
		@Override
		public void onItemComing() {
		}
		
		@Override
		public void onItemUpdated() {
		}
		
		@Override
		public void onInputStatus(byte status) {
		}
	};
    
    private String uniqueKey = null;
    /**
     * Passed as the first argument of every feedback query on this page.
     */
    private Long FEEDBACK_ACTIVITY_ID = (long)0;
    
    @Override
    protected void reFresh() {
    	// Nothing is refreshed until an activity id is known. Feedback is reloaded only when the
    	// owner id is known, and it must be numeric for parseLong.
    	if(mActivityId!=null){
    		//刷新服务卡片详情页面
    		mLsCardPresenter.queryIlifeActivityDetail(mActivityId, mCallback);
    		
        	if (!TextUtils.isEmpty(mOwnId))
            {
        		//刷新反馈
    			mLsFeedbackPresenter.queryFeedbackList(FEEDBACK_ACTIVITY_ID, 1L, Long.parseLong(mOwnId), 10L, new FeedbackCallback(false));
            }
    	}
    }

	/**
	 * 弹出取消报名的对话框
	 */
	private void showCancelRegistrationDialog() {
		AlertDialog.Builder builder = new WxAlertDialog.Builder(this);
		builder.setMessage("是否确认取消报名")
				.setTitle(getResources().getString(R.string.cancel_registration))
				.setCancelable(false)
				.setPositiveButton(R.string.goldtree_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (dialog != null) {
									dialog.dismiss();
								}
								VisitorInfo mVisitorInfo = mActivityDetail.getVisitorInfo();
								if (mVisitorInfo != null) {
									try {
										// The trade record id must be numeric. On a parse failure
										// or a failed call the error is logged and no cancel
										// request is made, but the click is still recorded below.
										LsBuyerRest.cancleEnrollActivity(Long.parseLong(mVisitorInfo.getTradeRecordId()), mOnAsyncMtopUICallback);
									} catch (Exception e) {
										WxLog.e("test", e.getMessage(), e);
									}
								}
								TBS.Adv.ctrlClicked(
										"Page_QFW_Activity_Detail",
										CT.Button,
										"QFW_Click_UnRegisterPanel_OK");

							}
						})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TBS.Adv.ctrlClicked(
								"Page_QFW_Activity_Detail",
								CT.Button,
								"QFW_Click_UnRegisterPanel_Cancel");
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Both buttons run the same steps: post the unread count, open the activity's chat room with
	 * request code 124, and mark the activity as seen. Only the positive button adds seekCommon.
	 */
	private void showSeekCommonDialog() {
		AlertDialog.Builder builder = new WxAlertDialog.Builder(this);
		builder.setMessage("去活动讨论区发布一条求同去的消息？")
				.setCancelable(false)
				.setPositiveButton("去发布", 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String tribeId = null;
								String inChatRoom = null;
								if (mActivityDetail != null && mActivityDetail.getBaseInfo() != null) {
									tribeId = mActivityDetail.getBaseInfo().getTribeId();
									if (mActivityDetail.getVisitorInfo() != null) {
										inChatRoom = mActivityDetail.getVisitorInfo().getInChatRoom();
									}
									if(!TextUtils.isEmpty(tribeId)){
										try {
											// The map key is "tribe" plus the tribe id, e.g.
											// "tribe123". If no conversation is stored under that
											// key, getUnreadCount throws, the catch below swallows
											// it, and no event is posted and the chat is not
											// opened.
											HJTribeConversation drawHjtribeConversation = (HJTribeConversation) LsHJTribeConversationPresenter.getInstance().getHJTribeConversationMap().get("tribe"+tribeId);
											//更新Event
											GotoChatRoomFromActDetailEvent mGotoChatRoomEvent = new GotoChatRoomFromActDetailEvent(tribeId, drawHjtribeConversation.getUnreadCount());
											EventBus.getDefault().post(mGotoChatRoomEvent);
											long tribeLongId = Long.parseLong(tribeId);
											Intent intent = new Intent(LightServiceActDetailActivity.this, WxChattingActvity.class);
											intent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
											intent.putExtra("extraTribeId", tribeLongId);
											intent.putExtra("conversationType", YWConversationType.HJTribe.getValue());
											intent.putExtra("activityId", mActivityId);
											intent.putExtra("ownerId", mActivityDetail.getOwnerInfo().getUserId());
											intent.putExtra("inChatRoom", inChatRoom);

											String userId = AccountUtils.getShortUserID(mAccount.getLid());
											String ownerNick = mActivityDetail.getOwnerInfo().getNick();
											// needQuitRoom is false only when the short user id
											// equals the owner's nick. Every other visitor is
											// marked to quit the topic.
											if(!TextUtils.isEmpty(userId) && userId.equals(ownerNick)){
												intent.putExtra("needQuitRoom", false);
											}else{
												//需要退出话题
												intent.putExtra("needQuitRoom", true);
											}
											String tribeName = mActivityDetail.getBaseInfo().getTitle();
											if (mWxTribe != null) {
												intent.putExtra("chatTitle", tribeName + "(" + mWxTribe.getMemberCount() + ")");
											} else {
												intent.putExtra("chatTitle", tribeName);
											}
											// This is the only difference from the negative
											// button's branch. The chat screen can only learn that
											// the user chose to publish a seek-company message
											// through this extra.
											intent.putExtra("seekCommon", true);
											startActivityForResult(intent, 124);

										} catch (Throwable e) {
											e.printStackTrace();
										}	
									}
								}
								// This preference write and the "去聊天" label happen whether or not
								// the chat screen was opened above. The flag is keyed by the
								// activity id.
								SharedPreferences preferences = PrefsTools.getPreferences(IMChannel.getApplication(), "ActDetailPref");
								SharedPreferences.Editor editor = preferences.edit();
								editor.putBoolean(mActivityId, true);
								editor.commit();
								if (mSeekCommonButton != null) {
									mSeekCommonButton.setText("去聊天");
								}

								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}).setNegativeButton("先看看再说", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String tribeId = null;
								String inChatRoom = null;
								if (mActivityDetail != null && mActivityDetail.getBaseInfo() != null) {
									tribeId = mActivityDetail.getBaseInfo().getTribeId();
									if (mActivityDetail.getVisitorInfo() != null) {
										inChatRoom = mActivityDetail.getVisitorInfo().getInChatRoom();
									}
									if(!TextUtils.isEmpty(tribeId)){
										try {
											HJTribeConversation drawHjtribeConversation = (HJTribeConversation) LsHJTribeConversationPresenter.getInstance().getHJTribeConversationMap().get("tribe"+tribeId);
											//更新Event
											GotoChatRoomFromActDetailEvent mGotoChatRoomEvent = new GotoChatRoomFromActDetailEvent(tribeId, drawHjtribeConversation.getUnreadCount());
											EventBus.getDefault().post(mGotoChatRoomEvent);
											long tribeLongId = Long.parseLong(tribeId);
											Intent intent = new Intent(LightServiceActDetailActivity.this, WxChattingActvity.class);
											intent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
											intent.putExtra("extraTribeId", tribeLongId);
											intent.putExtra("conversationType", YWConversationType.HJTribe.getValue());
											intent.putExtra("activityId", mActivityId);
											intent.putExtra("ownerId", mActivityDetail.getOwnerInfo().getUserId());
											intent.putExtra("inChatRoom", inChatRoom);

											String userId = AccountUtils.getShortUserID(mAccount.getLid());
											String ownerNick = mActivityDetail.getOwnerInfo().getNick();
											if(!TextUtils.isEmpty(userId) && userId.equals(ownerNick)){
												intent.putExtra("needQuitRoom", false);
											}else{
												//需要退出话题
												intent.putExtra("needQuitRoom", true);
											}
											String tribeName = mActivityDetail.getBaseInfo().getTitle();
											if (mWxTribe != null) {
												intent.putExtra("chatTitle", tribeName + "(" + mWxTribe.getMemberCount() + ")");
											} else {
												intent.putExtra("chatTitle", tribeName);
											}
											startActivityForResult(intent, 124);

										} catch (Throwable e) {
											e.printStackTrace();
										}	
									}
								}
								SharedPreferences preferences = PrefsTools.getPreferences(IMChannel.getApplication(), "ActDetailPref");
								SharedPreferences.Editor editor = preferences.edit();
								editor.putBoolean(mActivityId, true);
								editor.commit();
								if (mSeekCommonButton != null) {
									mSeekCommonButton.setText("去聊天");
								}

								if (dialog != null) {
									dialog.dismiss();
								}
							}
				});
		builder.create().show();
	}



	/**
	 * Unregistering stops the onEventMainThread handlers from running against this destroyed
	 * activity. The message listener is removed only if a conversation was attached.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		uniqueKey = null;
		if(mChatLastMsgLayout != null){
			mChatLastMsgLayout.stop();
		}
		if(mConversation != null){
    		mConversation.getMessageLoader().removeMessageListener(mYWMessageListener);
    	}
	}
	
	/**
	 * 此回调方法应当来自main-thread
	 * @param feedbackFlushEvent
	 */
	public void onEventMainThread(FeedbackFlushEvent feedbackFlushEvent){
		if(mLsFeedbackPresenter!=null){
			if (!TextUtils.isEmpty(mOwnId))
            {
    			mLsFeedbackPresenter.queryFeedbackList(FEEDBACK_ACTIVITY_ID, 1L, Long.parseLong(mOwnId), 10L, new FeedbackCallback(true));
            }
			else if(mActivityDetail!=null && mActivityDetail.getOwnerInfo()!=null){
				mLsFeedbackPresenter.queryFeedbackList(FEEDBACK_ACTIVITY_ID, 1L, Long.parseLong(mActivityDetail.getOwnerInfo().getUserId()), 10L, new FeedbackCallback(true));
			}
		}
	}
	
	/**
	 * 此回调方法应当来自main-thread
	 * @param activityEditEvent
	 */
	public void onEventMainThread(ActivityEditEvent activityEditEvent){
		try {
			if(activityEditEvent!=null && activityEditEvent.isSuccess){
				// activityId is a Long compared with a primitive long, so it is unboxed and
				// compared by value. If mActivityId is null or not numeric, parseLong throws and
				// the catch below logs it.
				if(activityEditEvent.activityId!=null && activityEditEvent.activityId==Long.parseLong(mActivityId)){
					mLsCardPresenter.queryIlifeActivityDetail(mActivityId, mCallback);
					// Cleared so the tags are rebuilt from the reloaded detail.
					isTagInited = false;
				}
			}
		} catch (Throwable e) {
			WxLog.e("test", e.getMessage(), e);
		}
	}
	
	/**
	 * 此回调应当来自main-thread
	 * @param favorArtistOrActivityEvent
	 */
	public void onEventMainThread(FavorArtistOrActivityEvent favorArtistOrActivityEvent){
		try {
			// Only "artist" events are handled. Unfollowing restores a clickable blue follow
			// button, and following greys it out and removes its click listener. The visitor's
			// artistFan flag is kept in step as the string "true" or "false".
			if(favorArtistOrActivityEvent!=null && TextUtils.equals("artist", favorArtistOrActivityEvent.mArtistOrActiivty)){
				if(favorArtistOrActivityEvent.mSuccess && favorArtistOrActivityEvent.mCancel){
					//如果是取消关注艺人
					mOwnerFavorButton.setText(getString(R.string.follow));
					mOwnerFavorButton.setOnClickListener(this);
					mOwnerFavorButton.setSelected(true);
					mOwnerFavorButton.setTextColor(getResources().getColor(R.color.ls_common_blue));
					mActivityDetail.getVisitorInfo().setArtistFan(String.valueOf(false));
				}
				else if(!favorArtistOrActivityEvent.mCancel && favorArtistOrActivityEvent.mSuccess){
					//如果是成功关注艺人
					mOwnerFavorButton.setText(getString(R.string.followed));
					mOwnerFavorButton.setOnClickListener(null);
					mOwnerFavorButton.setClickable(false);
					mOwnerFavorButton.setSelected(false);
					mOwnerFavorButton.setTextColor(Color.parseColor("#CCCCCC"));
					mActivityDetail.getVisitorInfo().setArtistFan(String.valueOf(true));
				}
			}
		} catch (Throwable e) {
			WxLog.w("LightServiceActDetailActivity", "onEventMainThread: ", e);
		}
	}
	
	/**
	 * 话题加人的时候的回调
	 *
	 * @param tribeAddEvent
	 */
	public void onEventMainThread(TribeAddEvent tribeAddEvent) {
		if (tribeAddEvent != null && tribeAddEvent.activityId != null && tribeAddEvent.activityId.equals(mActivityId) 
				&& mActivityDetail.getVisitorInfo() != null) {
			mActivityDetail.getVisitorInfo().setInChatRoom("true");
			// The member count is adjusted locally instead of being reloaded. It is capped in the
			// label, e.g. 100 shows "99+人". This handler relies on mActivityDetail and mWxTribe
			// being set.
			mWxTribe.setMemberCount(mWxTribe.getMemberCount() + 1);
			int memberNum = mWxTribe.getMemberCount();
			if (mLsDetailChatRoomNumTv != null) {
				String mChatAttendNum = String.valueOf(memberNum);
				if (memberNum > 99) {
					mChatAttendNum = "99+";
				}
				mLsDetailChatRoomNumTv.setText(mChatAttendNum + "人");
				mLsDetailChatRoomNumTv.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 话题减人的时候的回调
	 *
	 * @param tribeLeaveEvent
	 */
	public void onEventMainThread(TribeLeaveEvent tribeLeaveEvent) {
		if (tribeLeaveEvent != null && tribeLeaveEvent.activityId != null && tribeLeaveEvent.activityId.equals(mActivityId) 
				&& mActivityDetail.getVisitorInfo() != null) {
			mActivityDetail.getVisitorInfo().setInChatRoom("false");
			int memberNum = mWxTribe.getMemberCount();
			memberNum -= 1;
			// Clamped so a leave event on an empty count never shows a negative number.
			if (memberNum < 0) {
				memberNum = 0;
			}
			mWxTribe.setMemberCount(memberNum);
			if (mLsDetailChatRoomNumTv != null) {
				String mChatAttendNum = String.valueOf(memberNum);
				if (memberNum > 99) {
					mChatAttendNum = "99+";
				}
				mLsDetailChatRoomNumTv.setText(mChatAttendNum + "人");
				mLsDetailChatRoomNumTv.setVisibility(View.VISIBLE);
			}
		}
	}

	public class QueryQuestionReplyCallback implements OnAsyncMtopUICallback<QueryQuestionReply> {
		private boolean mIsEdit = false;
		private String mFeedbackId;

		public void setFeedbackId(String feedbackId) {
			this.mFeedbackId = feedbackId;
		}

		public void setIsEdit(boolean isEdit) {
			mIsEdit = isEdit;
		}

		@Override
		public void onUpdateUI(final QueryQuestionReply uiData) {
			// A null getErrorRet means success. The matching question's replies are replaced by
			// this single reply. The QA view is then rebuilt from scratch by clearing mIsQaInited.
			if (uiData != null && null == uiData.getErrorRet()) {
				mLsQaMenuPresenter.hidePopMenu();
				for (QueryQuestionItem item : mQueryQuestionList) {
					if (mFeedbackId != null && mFeedbackId.equals(item.getFeedbackId())) {
						//找到对应的问题，更新其回复
						List<QueryQuestionReply> newRelayList = new ArrayList<QueryQuestionReply>();
						newRelayList.add(uiData);
						item.setReplyList(newRelayList);
						break;
					}
				}
				mIsQaInited = false;
				initQaView();
			} else if (uiData != null && uiData.getErrorRet()!= null) {
				NotificationUtils.showToast(uiData.getErrorRet(), IMChannel.getApplication());
			}
		}
	}
	
	class FeedbackCallback implements IWxCallback {
		private boolean mReInit;
		public FeedbackCallback(boolean reInit){
			this.mReInit = reInit;
		}

		@Override
		public void onSuccess(Object... result) {
			// Only a single FeedbackResponse result is handled. Any other shape leaves the list,
			// count and mHasMore unchanged.
			if (result != null && result.length == 1 && result[0] instanceof FeedbackResponse) {
				FeedbackResponse dataList = (FeedbackResponse) result[0];
				String hasNext = dataList.getHasMore();
				// Only the literal "false" ends paging. An empty value or any other text counts as
				// more pages.
				if (!TextUtils.isEmpty(hasNext)){
					if (hasNext.equals("false")){
						mHasMore = false;
					} else {
						mHasMore = true;
					}
				} else {
					mHasMore = true;
				}

				if (dataList != null) {
					feedbackContentList = (ArrayList<FeedbackContent>) dataList.getDataList();
					mFeedbackTotalCount =  dataList.getTotalCount();
					// Posted to mHandler so the tab text is set on the thread that created the
					// handler.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							int count = 0;
							if (TextUtils.isEmpty(mFeedbackTotalCount)) {
								count = 0;
							} else {
								// A non-numeric total makes parseInt throw inside the posted
								// Runnable. A count of 0 leaves both tab labels as they were.
								count = Integer.parseInt(mFeedbackTotalCount);
							}
							if (count > 0) {
								String mFeedBackCount = String.valueOf(count);
								if (count > 99) {
									// Counts are capped for display, e.g. 150 shows as "(99+)".
									mFeedBackCount = "99+";
								}
								if (mLsDetailFeedbackTab != null) {
									mLsDetailFeedbackTab.setText(getResources().getString(R.string.ls_student_feedback) + "(" + mFeedBackCount + ")");
								}
								if (mLsSecondDetailFeedbackTab != null) {
									mLsSecondDetailFeedbackTab.setText(getResources().getString(R.string.ls_student_feedback) + "(" + mFeedBackCount + ")");
								}

							}
						}
					});
				}
			}
		}

		@Override
		public void onError(int code, String info) {

		}

		@Override
		public void onProgress(int progress) {

		}
	}
	
	/**
	 * The whole string is struck through. A null or empty text leaves the view untouched.
	 */
	private void setThroughLineForText(TextView textView, String showText)
	{
		if (!TextUtils.isEmpty(showText))
		{
			SpannableString spannableString = new SpannableString(showText);
			StrikethroughSpan span = new StrikethroughSpan();
			spannableString.setSpan(span, 0, showText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannableString);
		}
	}
	
	
	
	private class ShareWXNetworkImageViewLoadListener implements WXNetworkImageView.WXNetworkImageViewLoadListener{

		/**
		 * Only successful loads are counted. When the count reaches totalNum, the thread waiting
		 * on the lock is woken with imageLoaded set.
		 */
		private int currentNum = 0;
		private int totalNum;
		private ShareSyncData mShareSyncData;
		public ShareWXNetworkImageViewLoadListener(int num, ShareSyncData shareData){
			totalNum = num;
			mShareSyncData = shareData;
		}
		@Override
		public void loadImageSuc(String url, Bitmap bitmap) {
			WxLog.d("test","ShareWXNetworkImageViewLoadListener suc:" + url);
			if(mShareSyncData != null){
				// notify must be called while holding the lock object's monitor, otherwise it
				// throws IllegalMonitorStateException.
				synchronized (mShareSyncData.getLockObject()) {
					currentNum++;
					if(currentNum == totalNum){
						WxLog.d("test", "ShareWXNetworkImageViewLoadListener finish");
						if(mShareSyncData != null){
							mShareSyncData.setImageLoaded(true);
							mShareSyncData.getLockObject().notify();
						}
					}
				}
			}
		}

		@Override
		public void loadImageFail(String url) {
			WxLog.d("test","ShareWXNetworkImageViewLoadListener fail:" + url);
		}
		
	}
}
