package com.alibaba.mobileim.ui.lightservice;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.fundamental.widget.CustomViewPager;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.fundamental.widget.YScrollView;
import com.alibaba.mobileim.fundamental.widget.pageindicator.CirclePageIndicator;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsActRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContent;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActivityDetail;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.BaseInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.LsDetailCover;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.DeleteAnswerResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionItem;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionsResponse;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsCardPresenter;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsFeedbackPresenter;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribe.WxTribe;
import com.alibaba.mobileim.ui.lightservice.adapter.LsActDetailImagesAdapter;
import com.alibaba.mobileim.ui.lightservice.popupwindow.LsQaMenuPresenter;
import com.alibaba.mobileim.ui.lightservice.popupwindow.LsSignUpMenuPresenter;
import com.alibaba.mobileim.ui.lightservice.widget.OverflowHiddenLayout;
import com.alibaba.mobileim.ui.lightservice.widget.VerticalScrollView;
import com.alibaba.mobileim.ui.model.ChatMsgItem;
import com.alibaba.mobileim.utility.IMUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Detail screen for one light-service activity. A cached copy of the detail is shown first if one
 * arrives, and the server copy replaces it. The screen also listens for clicks, long clicks,
 * scrolling and image-pager clicks.
 */
public class LightServiceActDetailActivity extends LsCommonLoadingActivity implements View.OnClickListener, View.OnLongClickListener, YScrollView.OnScrollListener, OnPageViewerClickListener{
    private static final String TAG = LightServiceActDetailActivity.class.getSimpleName();

    ////////////////// Intent传递参数  START ////////////////////
    public static final String InChatRoom = "inChatRoom";
    public static final String SeekCommon = "seekCommon";
    public static final String NeedQuitRoom = "needQuitRoom";
    public static final String Title = "title";
    public static final String OwnerName = "ownerName";
    public static final String MainPic = "mainPic";
    public static final String BeginTime = "beginTime";
    public static final String EnrollCount = "enrollCount";
    public static final String FanCount = "fanCount";
    public static final String Location = "location";
    public static final String LbsLocation = "LbsLocation";
    public static final String ActivityId = "activityId";
    public static final String OwnerId = "ownerId";
    /**
     * The three request codes must stay distinct so that onActivityResult can tell the returning
     * screens apart.
     */
    public static final int ViewDetailRequestCode = 123;
    public static final int ViewChatRequestCode = 124;
    public static final int ViewDeliverAddressRequestCode = 125;
    public static final String ChatTitle = "chatTitle";
    public static final String IsFan="isFan";
    ////////////////// Intent传递参数  END   ////////////////////

    public static final int PAGE_SIZE = 10;
    private static final String ActDetailPref = "ActDetailPref";

    private int mUserStatus;
    private int mfrontStatus;
    private String mIntentMainPicString;
    /**
     * Tab ids kept in currentTab. The detail tab is the starting value.
     */
    public static final int ActDetailTab = 1;
    public static final int ActFeedbackTab = 2;

    private Set<String> applist;
    
    private ArrayList<FeedbackContent> feedbackContentList;
    
    private ActivityDetail mActivityDetail;
    private String mActivityId;
    private ImageLoader mImageLoader;
    private ArrayList<LsDetailCover> mLsDetailCovers = new ArrayList<LsDetailCover>();
    private int mImageSize;
    private YScrollView mScrollView;
    private CirclePageIndicator mCirclePageIndicator;
    private ImageView mShareIv;
    private TextView mSignUpButton;
    private TextView mSeekCommonButton;
    private View mSeekCommonButtonLayout;
    private SpannableString mFailText;
    /**
     * Created during construction, so it posts to the thread that built the activity. Every
     * callback below uses it to reach the UI.
     */
    private Handler mHandler = new Handler();
    private boolean isOwner = false;
    /**
     * Both flags are volatile because callback threads read them while the posted runnables write
     * them.
     */
    private volatile boolean hasDetail = false;
    private volatile boolean hasLocalDetail = false;
    private LinearLayout mOwnPhoneLayout;
    private float lsCommonTitleHeight;
    private float lsDetailTitleHeight;
    private LsActDetailImagesAdapter mAdapter;
    private View mActivityRecommandLayout;
    private View mActivityRemindTv;
    private View mActivityRecommandTv;
    private WXNetworkImageView mActivityRecommandIv;
    private TextView mActivityRecommandTimeTv;
    private TextView mActivityRecommandNumTv;
    private TextView mActivityRecommandTitle;
    private TextView mActivityRecommandAddrTv;
    private View mActivityDetailLayout;
    private LinearLayout mActivitySkuListLayout;
    private TextView mActivitySkuTv;
    private TextView mActivityRemindContentTv;
    private LinearLayout mActivityFeedbackLayout;
    private RelativeLayout mActivityIntroductionLayout;
    private int mVideoPosision=0;
    private int currentTab=ActDetailTab;
    private View mLsQaHeadLayout;
    private TextView mLsAllQaTv;
    private LinearLayout mLsQaLayout;
    private View mLsQaBottomLayout;
    private boolean isFeedbackInited = false;
    private List<QueryQuestionItem> mQueryQuestionList = new ArrayList<QueryQuestionItem>();
    private boolean mIsQaInited = false;
    private ImageView mBackIv;
    private View mLsDetailTabLayout;
    private View mBottomLayout;
    private int mLsDetailTabLayoutTop;
    private View mLsDetailTitle;
    private TextView mLsDetailTitleTv;
    private View mLsQaTv;
    private boolean mHasMore;
    private int mQuestionTotalCount;
    private WxTribe mWxTribe;
    private TextView mLsDetailChatRoomNumTv;
    private boolean mIsTribeInfoInited = false;
    private String mFeedbackTotalCount;
    private View mLsDetailImageLayout;
    private TextView mLsDetailContentTab;
    private View mLsDetailContentTabLine;
    private TextView mLsDetailFeedbackTab;
    private View mLsDetailFeedbackTabLine;
    private View mLsDetailSecondTab;
    private TextView mLsSecondDetailContentTab;
    private View mLsSecondDetailContentTabLine;
    private TextView mLsSecondDetailFeedbackTab;
    private View mLsSecondDetailFeedbackTabLine;
    private View mFeedbackEmptyView;
    private TextView mViewMoreFeedBackTv;
    private View mLsCancelActLayout;
    private View mLsInterestLayout;
    private YWConversationManager mConversationManager;
    private YWConversation mConversation;
    private List<ChatMsgItem> mChatMsgList = new ArrayList<ChatMsgItem>();
    private long mLastGetChatMsgTime = 0;
    private View mChatLastMsgEmptyTv;
    private VerticalScrollView mChatLastMsgLayout;
    private TextView mInterestButton;
    private ImageView mInterestIv;
    private WxNetworkCircleImageView mOwnerAvatarIv;
    private TextView mOwnerName;
    private TextView mOwnerSkill;
    private TextView mOwnerSummary;
    private TextView mOwnerFavorButton;
    private View mLsDivider;
    private View mLsDivider1;
    private View mLsDivider2;
    private View mLsDivider8;
    private View mLsDividerPhone;
    private View mLsDivider4;
    private View mLsBtnDivider2;
    private TextView mLsActTitleTv;
    private TextView mLsActTimeTv;
    private TextView mLsActAddrTv;
    private TextView mLsActPriceTipTv;
    private TextView mLsActPriceTv;
    private TextView mLsActOriginalPriceTv;
    private int mTagSize = 30;
    private String uniqueKey = null;

    private View mBuylistLayout;
    private WxNetworkCircleImageView mBuylistAvatarIv;
    private WxNetworkCircleImageView mBuylistAvatarIv2;
    private WxNetworkCircleImageView mBuylistAvatarIv3;
    private WxNetworkCircleImageView mBuylistAvatarIv4;
    private WxNetworkCircleImageView mBuylistAvatarIv5;

    private TextView mBuylistNumTv;
    private OverflowHiddenLayout mLsActDetailUrlTagLayout;
    private LinearLayout mLsActDetailTagLayout;

    private PopupWindow mCancelActPopupWindow;
    private View mLsCancelActDialog;
    private EditText mLsCancelActDialogEditText;

    private boolean isTagInited = false;
    
    private View mEditorRecommendTv;
    
    private TextView mLsEditorRecommendTv;
    
    /**
     * Passed as the activity id for the owner's feedback query.
     */
    private Long FEEDBACK_ACTIVITY_ID=0l;
    
    /**
     * Result of the server detail query. It always wins over the cached copy in mLocalCallback.
     */
    private IWxCallback mCallback = new IWxCallback() {
        @Override
        public void onSuccess(Object... result) {
            // Anything other than exactly one ActivityDetail falls through to the failure handling
            // below.
            if (result != null && result.length == 1 && result[0] instanceof ActivityDetail) {
                final ActivityDetail activityDetail = (ActivityDetail)result[0];

                if (activityDetail != null) {
                     mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Owner feedback is queried here only when no owner id is already
                            // held. The owner's user id must parse as a long.
                            if(TextUtils.isEmpty(mOwnId)
                            		&& activityDetail.getOwnerInfo()!=null){
                            	mLsFeedbackPresenter.queryFeedbackList(FEEDBACK_ACTIVITY_ID,
                            			1L, Long.parseLong(activityDetail.getOwnerInfo().getUserId()),
                            			10L, new FeedbackCallback(false));
                            }
                        	
                        	String error=activityDetail.getError();
                        	// A frozen activity still sets hasDetail, so a late cached result
                        	// cannot show it. Only the deleted notice is displayed.
                        	if(!TextUtils.isEmpty(error)
                        			&&"FAIL_BIZ_ACTIVITY_FROZEN".equals(error)){
                        			hasDetail = true;
                        			mFailText=new SpannableString("活动已被删除，逛下其它活动吧");
                    				notifyLsLoadFinished(3);
                    				return ;
                        	}
                            // hasDetail must be set before mActivityDetail is replaced, or
                            // mLocalCallback could overwrite the server copy.
                            hasDetail = true;
                            mActivityDetail = activityDetail;
                            notifyLsLoadFinished(1);
                            // Reset so that the tags are rebuilt from the new detail.
                            isTagInited = false;
                            initData(false);
                            initFeedback();
                        }

                    });

                    // Runs on the callback thread without waiting for the posted runnable above.
                    // It needs both ids to be numeric.
                    BaseInfo baseInfo =activityDetail.getBaseInfo();
                    if (baseInfo!=null && baseInfo.getOwnerId()!=null) {
                        try {
                            LsActRest.queryQuestions(Long.parseLong(mActivityId), Long.parseLong(baseInfo.getOwnerId()),1,PAGE_SIZE,3,mQueryQuestions);
                        } catch (Throwable e) {
                            WxLog.e("Throwable", e.getMessage(), e);
                        }
                    }
                    return;
                }
            }
             // The failure state is skipped when a cached detail is already on screen, so a bad
             // server reply does not hide it.
             mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!hasLocalDetail){
                    	notifyLsLoadFinished(3);
                    }
                }
            });
        }

        @Override
        public void onProgress(int p) {
        }

        // Same rule as the fallback above: errors only surface when nothing cached is shown.
        @Override
        public void onError(int code, String info) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                     if(!hasLocalDetail){
                            notifyLsLoadFinished(3);
                     }
                }
            });
        }
    };
    /**
     * After an answer is deleted, the replies of the matching question are cleared and the
     * question list is redrawn.
     */
    private OnAsyncMtopUICallback<DeleteAnswerResponse> mDeleteAnswercallback = new OnAsyncMtopUICallback<DeleteAnswerResponse>()
    {

        @Override
        public void onUpdateUI(DeleteAnswerResponse result)
        {
            if (result!=null)
            {
                String feedId = result.getFeedId();
                // Only the first question whose feedback id equals the returned feed id is
                // changed. A null feed id changes nothing.
                for(QueryQuestionItem queryQuestionItem:mQueryQuestionList)
                {
                    if(feedId!=null && feedId.equals(queryQuestionItem.getFeedbackId()))
                    {
                        queryQuestionItem.setReplyList(null);
                        break;
                    }
                }
                // Cleared so that initQaView rebuilds the list instead of skipping it.
                mIsQaInited = false;
                initQaView();
            }
        }

    };


    private OnAsyncMtopUICallback<QueryQuestionsResponse> mQueryQuestions = new OnAsyncMtopUICallback<QueryQuestionsResponse>()
    {

        @Override
        public void onUpdateUI(QueryQuestionsResponse result)
        {
            if (result != null)
            {
                // The whole list and the total are replaced by the latest page, never appended to.
                mQueryQuestionList = result.getDataList();
                mQuestionTotalCount = result.getTotalCount();
                mIsQaInited = false;
                initQaView();
            }
        }
    };

    /**
     * Result of the cached detail query. It is shown only until the server result arrives.
     */
    private IWxCallback mLocalCallback = new IWxCallback() {
        @Override
        public void onSuccess(Object... result) {
            if (result != null && result.length == 1 && result[0] instanceof ActivityDetail) {
                final ActivityDetail activityDetail = (ActivityDetail)result[0];
                // Checked here and again inside the runnable, because the server result can land
                // between the post and its run.
                if(!hasDetail) {
                    if (activityDetail != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(!hasDetail) {
                                    hasLocalDetail = true;
                                    mActivityDetail = activityDetail;
                                    notifyLsLoadFinished(1);
                                    initData(false);
                                }
                            }
                        });
                    }
                }
                return;
            }

        }

        @Override
        public void onProgress(int p) {
        }

        // Errors are ignored. The server callback decides whether the failure state is shown.
        @Override
        public void onError(int code, String info) {
        }
    };
    private Animation mSlideOutToTop;
    private Animation mSlideInFromTop;
    private View mLsStudentLayout;
    private ImageView mSignUpIv;
    private View mLsSignUpLayout;
    private int mScreenWidth;

    private LsSignUpMenuPresenter mSignupPresenter;
    private LsCardPresenter mLsCardPresenter;
	private String mOwnId;
	/**
	 * Builds the last-messages preview of the chat room from a batch of messages.
	 */
	private IWxCallback mMsgLoadCallback = new IWxCallback() {
		
		@Override
		public void onSuccess(Object... arg0) {
			if (arg0 != null && arg0.length == 1 && (arg0[0] instanceof List)) {
				List<Message> msgList = (List<Message>) arg0[0];
				// An empty or null batch leaves the previous preview items and the view untouched.
				if (msgList != null && msgList.size() > 0) {
					mChatMsgList.clear();
					IContactManager contactManager = WangXinApi.getInstance().getAccount().getContactManager();
					YWContactManager ywContactManager = WangXinApi.getInstance().getIMKit().getIMCore().getContactManager();
					// A set, so that each author without an avatar is requested only once.
					Set<String> unLoadContactSet = new HashSet<String>();
					// walk the messages from the newest back to the oldest
					ListIterator<Message> iter = msgList.listIterator(msgList.size());
					while(iter.hasPrevious()) {
						Message msg = iter.previous();
						msg.getContent();
						String authorId = msg.getAuthorId();
						ChatMsgItem item = new ChatMsgItem();
						item.content = IMUtil.getContent(
                                msg,
                                WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(),
                                YWConversationType.Tribe);
						item.authorId = authorId;

						// The avatar is looked up in the account contact manager first, then by
						// short user id in the IM core contact manager.
						if (authorId != null) {
							if (contactManager != null) {
								AbstractContact abstractContact = contactManager.getContact(authorId);
								if (abstractContact != null && abstractContact.getAvatarPath() != null) {
									item.avator = abstractContact.getAvatarPath();
								}
							}
							if (item.avator == null) {
								if (ywContactManager != null) {
									IYWContact contact = ywContactManager.getWXIMContact(AccountUtils.getShortUserID(authorId));
									if (contact != null && contact.getAvatarPath() != null) {
										item.avator = contact.getAvatarPath();
									}
								}
							}
						}
						if (item.avator == null) {
							unLoadContactSet.add(authorId);
						}
						mChatMsgList.add(item);
					}
					
					// Items are drawn immediately only when every avatar was found. Otherwise they
					// are drawn after the contact load.
					if (unLoadContactSet.size() > 0) {
						WangXinApi.getInstance().getAccount().getYWIMCore().getContactManager().loadContactInfo(new ArrayList<String>(unLoadContactSet), new IWxCallback() {
							
							@Override
							public void onSuccess(Object... result) {
								if (result != null && result.length == 1 && result[0] instanceof List) {
									List<Contact> updateContactList = (List<Contact>) result[0];
									if (updateContactList != null && updateContactList.size() > 0) {
										// Contacts are matched to items by getLid() against the
										// full author id.
										for (Contact contact : updateContactList) {
											String avatar = contact.getAvatarPath();
											// Only the first item of each author receives the
											// loaded avatar.
											for (ChatMsgItem item : mChatMsgList) {
												if (item != null) {
													if (item.authorId != null && item.authorId.equals(contact.getLid())) {
														item.avator = avatar;
														break;
													}
												}
											}
										}
									}
									initChatLastMsgView();
								}
							}
							
							@Override
							public void onProgress(int arg0) {
							}
							
							// On failure the preview is still drawn, with whatever avatars were
							// found.
							@Override
							public void onError(int arg0, String arg1) {
								initChatLastMsgView();
							}
						});
					} else {
						initChatLastMsgView();
					}
				}
			}		
		}
		
		@Override
		public void onError(int arg0, String arg1) {
			WxLog.d("test", "mMsgLoadCallback onError");		
		}
		
		@Override
		public void onProgress(int arg0) {
		}
	};
	private IYWTribeService mYWTribeService;
	/**
	 * Shows the chat room member count once the tribe info arrives.
	 */
	private IWxCallback mTribeInfoCallback = new IWxCallback() {
		
		@Override
		public void onSuccess(Object... result) {
			if (result!=null && result.length==1 && result[0]instanceof WxTribe) {
				mWxTribe = (WxTribe)result[0];
				// Read on the callback thread and captured, so the runnable does not depend on
				// mWxTribe later.
				final int memberCount = mWxTribe.getMemberCount();
				mHandler.post(new Runnable() {
				    @Override
				    public void run() {
				    	// The count view may not exist yet when this arrives. In that case the
				    	// count is not shown.
				    	if(mLsDetailChatRoomNumTv!=null){
				    		String memberCountStr = String.valueOf(memberCount);
						    
						    //group member count
						    if(memberCount>99) {
						    	memberCountStr = "99+";
						    } 
				    		
				    		mLsDetailChatRoomNumTv.setText(memberCountStr+"人");
				    		mLsDetailChatRoomNumTv.setVisibility(View.VISIBLE);
				    	}					    
					}

				});

			}
		}
		
		@Override
		public void onProgress(int arg0) {
			
		}
		
		@Override
		public void onError(int arg0, String arg1) {
			
		}
	};
	private LightServiceManager mLightServiceManager;
	private CustomViewPager mImageViewpager;
	private LsFeedbackPresenter mLsFeedbackPresenter;
	private LsQaMenuPresenter mLsQaMenuPresenter;
	private LayoutInflater mlayoutInflater;
	private LsPopupWindow mLsPopupWindow;
	private TextView mActStateHintTv;
	private View mActStateHintIv;

}
