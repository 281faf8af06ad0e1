/*
 * Shows one activity's detail screen and handles every action taken on it. onCreate builds a
 * placeholder ActivityDetail from the intent extras, then asks LsCardPresenter for a cached copy
 * and a server copy. Both callbacks post to mHandler and feed the shared mActivityDetail into
 * initData. initData fills the header, prices, SKU rows, owner card, cover pager, tags, Q&A list,
 * recent tribe chat and the status-dependent bottom bar. The hasDetail and hasLocalDetail flags
 * keep a late cached copy from replacing a server copy. Click, long-click, scroll and EventBus
 * handlers then change mActivityDetail in place and re-run the matching init method to redraw.
 */
package com.alibaba.mobileim.ui.lightservice;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.eventbus.lightservice.ActivityEditEvent;
import com.alibaba.mobileim.eventbus.lightservice.FavorArtistOrActivityEvent;
import com.alibaba.mobileim.eventbus.lightservice.FeedbackFlushEvent;
import com.alibaba.mobileim.eventbus.lightservice.GotoChatRoomFromActDetailEvent;
import com.alibaba.mobileim.eventbus.lightservice.TribeAddEvent;
import com.alibaba.mobileim.eventbus.lightservice.TribeLeaveEvent;
import com.alibaba.mobileim.fundamental.widget.CustomViewPager;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.fundamental.widget.YScrollView;
import com.alibaba.mobileim.fundamental.widget.pageindicator.CirclePageIndicator;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsActRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsBuyerRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsCommonRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.CoverVideo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LbsLocation;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LsPojoCommonUtil;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.cancleenrollact.CancleEnrollAct;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.Data;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.EnrollResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContent;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContentItems;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActSku;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActTag;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActivityDetail;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.BaseInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ExtendInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.LsDetailCover;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.OwnerInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.RecommentActivity;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.VisitorInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.DeleteAnswerResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionItem;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionReply;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionsResponse;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsCardPresenter;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsFeedbackPresenter;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsHJTribeConversationPresenter;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.sharesdk.ShareSDK;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareSyncData;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.tribe.conversation.HJTribeConversation;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.ui.chat.MultiImageActivity;
import com.alibaba.mobileim.ui.lightservice.adapter.LsActDetailChatAdapter;
import com.alibaba.mobileim.ui.lightservice.adapter.LsActDetailImagesAdapter;
import com.alibaba.mobileim.ui.lightservice.popupwindow.LsQaMenuPresenter;
import com.alibaba.mobileim.ui.lightservice.popupwindow.LsSignUpMenuPresenter;
import com.alibaba.mobileim.ui.lightservice.popupwindow.PopupMenuPresenter;
import com.alibaba.mobileim.ui.lightservice.widget.OverflowHiddenLayout;
import com.alibaba.mobileim.ui.lightservice.widget.VerticalScrollView;
import com.alibaba.mobileim.ui.map.GoogleMapActivity;
import com.alibaba.mobileim.ui.model.ActivityCardVO;
import com.alibaba.mobileim.ui.model.ChatMsgItem;
import com.alibaba.mobileim.ui.model.ViewHelper;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.ui.video.VideoPlayerActivity;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.Util;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Apart from clicks and long clicks, the activity takes scroll offsets from the YScrollView
 * through onScroll and taps on the cover pager through onPageClick and onShowDialog. The overrides
 * near the end of the class serve the LsCommonLoadingActivity base: initLsViews, reFresh and the
 * fail-text and empty-text hooks.
 */
public class LightServiceActDetailActivity extends LsCommonLoadingActivity implements View.OnClickListener, View.OnLongClickListener, YScrollView.OnScrollListener, OnPageViewerClickListener{
    private static final String TAG = LightServiceActDetailActivity.class.getSimpleName();
    /*** Minimum interval between two chat message loads, in milliseconds **/
    private static final int GET_MESSAGE_INTERVAL = 60000;

    ////////////////// Intent传递参数  START ////////////////////
    public static final String InChatRoom = "inChatRoom";
    /**
     * Intent extra keys for starting this screen or reading its result. initIntentData and the
     * chat intents use several of the same keys as literal strings ("activityId", "ownerId",
     * "mainPic", "title", "inChatRoom" and so on). Renaming a constant therefore does not rename
     * the key those call sites use.
     */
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
     * Request codes for screens started from here. onActivityResult and the chat launches compare
     * against the literals 124 and 125 rather than these constants, so the two must stay equal in
     * value.
     */
    public static final int ViewDetailRequestCode = 123;
    public static final int ViewChatRequestCode = 124;
    public static final int ViewDeliverAddressRequestCode = 125;
    public static final String ChatTitle = "chatTitle";
    public static final String IsFan="isFan";
    ////////////////// Intent传递参数  END   ////////////////////

    public static final int PAGE_SIZE = 10;
    /**
     * Name of the preferences file that records, per activity id, that the seek-company dialog was
     * answered. Other methods open the same file with the literal name, and initData reads it to
     * relabel the seek button.
     */
    private static final String ActDetailPref = "ActDetailPref";

    /**
     * Visitor enrolment state parsed from VisitorInfo.getUserStatus(). initStatus, the sign-up
     * callback and the cancel-enrolment callback overwrite it. If parsing fails it keeps its
     * previous value.
     */
    private int mUserStatus;
    /**
     * Activity state code parsed from getFrontStatus() in initStatus. It chooses which bottom-bar
     * buttons and which hint text show. Owners and visitors each have their own branch for it, and
     * the edit handlers read it to block editing in state 6.
     */
    private int mfrontStatus;
    /**
     * Main picture URL from the intent. initData falls back to it as the only cover after a real
     * load returns no cover or main picture.
     */
    private String mIntentMainPicString;
    /**
     * Tab ids; currentTab holds one of them, and initFeedback and the tab clicks compare against
     * the literals 1 and 2.
     */
    public static final int ActDetailTab = 1;
    public static final int ActFeedbackTab = 2;

    /**
     * Share targets reported by ShareSDK. An empty list hides the share icon both in init and in
     * the owner branch of initStatus. A null list leaves the icon alone.
     */
    private Set<String> applist;
    
    /**
     * First page of feedback from FeedbackCallback. The image click listener indexes into it with
     * the row index stored as each image's tag, and the feedback-list screen receives it as a
     * parcelable list.
     */
    private ArrayList<FeedbackContent> feedbackContentList;
    
    /**
     * The single model the whole screen reads. It starts as the placeholder from initIntentData
     * and is replaced by the cached detail and then the server detail. Callbacks for sign-up,
     * cancel, follow and tribe events change it in place.
     */
    private ActivityDetail mActivityDetail;
    private String mActivityId;
    private ImageLoader mImageLoader;
    /**
     * Backing list of the cover pager. initData clears and refills this same instance and then
     * notifies the adapter, because the adapter was built with this reference.
     */
    private ArrayList<LsDetailCover> mLsDetailCovers = new ArrayList<LsDetailCover>();
    /**
     * Thumbnail edge used for cover, feedback and share images: 720 on screens at least 720 px
     * wide, else 480.
     */
    private int mImageSize;
    private YScrollView mScrollView;
    private CirclePageIndicator mCirclePageIndicator;
    private ImageView mShareIv;
    private TextView mSignUpButton;
    private TextView mSeekCommonButton;
    private View mSeekCommonButtonLayout;
    private SpannableString mFailText;
    /**
     * Created during construction on the main thread, so runnables posted from network callbacks
     * run on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Becomes true in initStatus once the owner id matches the logged-in user id. Nothing in this
     * class sets it back to false.
     */
    private boolean isOwner = false;
    /**
     * True once a server detail has been handled, even a frozen one. mLocalCallback checks it so a
     * slower cache read cannot overwrite newer data.
     */
    private volatile boolean hasDetail = false;
    /**
     * True once the cached detail was drawn. Server failures then keep that content on screen
     * instead of switching the base screen to its failure state.
     */
    private volatile boolean hasLocalDetail = false;
    private LinearLayout mOwnPhoneLayout;
    /**
     * Pixel heights of the two title bars. onScroll and the Q&A scroll-to offset subtract them so
     * content ends up just below the bars instead of under them.
     */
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
    /**
     * Cover position saved by onShowDialog; the "continue" button of the no-network dialog replays
     * onPageClick with it as a video tap.
     */
    private int mVideoPosision=0;
    /**
     * Either ActDetailTab (1) or ActFeedbackTab (2). initFeedback only draws while this is 2.
     */
    private int currentTab=ActDetailTab;
    private View mLsQaHeadLayout;
    private TextView mLsAllQaTv;
    private LinearLayout mLsQaLayout;
    private View mLsQaBottomLayout;
    /**
     * Stops initFeedback from rebuilding the list on each tab switch. FeedbackCallback clears it
     * when asked to reinitialise.
     */
    private boolean isFeedbackInited = false;
    private List<QueryQuestionItem> mQueryQuestionList = new ArrayList<QueryQuestionItem>();
    /**
     * Cleared wherever the question list changes so the next initQaView call redraws. initQaView
     * sets it again.
     */
    private boolean mIsQaInited = false;
    private ImageView mBackIv;
    private View mLsDetailTabLayout;
    private View mBottomLayout;
    private int mLsDetailTabLayoutTop;
    private View mLsDetailTitle;
    private TextView mLsDetailTitleTv;
    private View mLsQaTv;
    /**
     * Whether the server reports more feedback pages; passed on to the feedback-list screen.
     */
    private boolean mHasMore;
    /**
     * Total question count from the server. A successful new question raises it locally by one so
     * the "all questions" label stays current without a reload.
     */
    private int mQuestionTotalCount;
    /**
     * Tribe of the activity's chat room, fetched once in initChatting. The tribe add and leave
     * events change its member count locally, and chat titles append that count.
     */
    private WxTribe mWxTribe;
    private TextView mLsDetailChatRoomNumTv;
    /**
     * Ensures getTribeFromServer is requested only once per screen, however many times initData
     * runs.
     */
    private boolean mIsTribeInfoInited = false;
    /**
     * Feedback total as the raw server string; parsed each time it is shown and capped as "99+"
     * above 99.
     */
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
    /**
     * Time of the last chat-message load. initChatting skips loading again within
     * GET_MESSAGE_INTERVAL.
     */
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
    /**
     * Width hint and thumbnail size for tag icons; copied into a local before the tag loop.
     */
    private int mTagSize = 30;
    /**
     * Key regenerated in every onStart and passed to the sign-up popup. A new visit to the screen
     * therefore brings a new key; onDestroy nulls it.
     */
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

    /**
     * Popup used to cancel a whole activity (owner only). It is rebuilt on each
     * showCancelActDialog but reuses the inflated view in mLsCancelActDialog.
     */
    private PopupWindow mCancelActPopupWindow;
    private View mLsCancelActDialog;
    private EditText mLsCancelActDialogEditText;

    /**
     * Guards initDetailTag. It is reset whenever a new server detail or an edit event arrives so
     * tags are rebuilt from the new data.
     */
    private boolean isTagInited = false;
    
    private View mEditorRecommendTv;
    
    private TextView mLsEditorRecommendTv;
    
    /**
     * Always 0 here. It is sent as the activity id of every feedback query and of the
     * feedback-list intent, while the owner id selects whose feedback is returned.
     */
    private Long FEEDBACK_ACTIVITY_ID=0l;
    
    /**
     * Handles the server detail. On a frozen result it shows the fail text. Otherwise it replaces
     * the model and redraws, and it also starts the question query. A failure shows the base
     * screen's error state unless a cached detail is already visible.
     */
    private IWxCallback mCallback = new IWxCallback() {
        @Override
        public void onSuccess(Object... result) {
            // Any other result shape falls through to the failure path below.
            if (result != null && result.length == 1 && result[0] instanceof ActivityDetail) {
                final ActivityDetail activityDetail = (ActivityDetail)result[0];

                if (activityDetail != null) {
                     mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // When the intent had no owner id, onCreate could not ask for
                            // feedback, so the owner id from the loaded detail is used here. A
                            // non-numeric id throws NumberFormatException.
                            if(TextUtils.isEmpty(mOwnId)
                            		&& activityDetail.getOwnerInfo()!=null){
                            	mLsFeedbackPresenter.queryFeedbackList(FEEDBACK_ACTIVITY_ID,
                            			1L, Long.parseLong(activityDetail.getOwnerInfo().getUserId()),
                            			10L, new FeedbackCallback(false));
                            }
                        	
                        	// A frozen activity sets hasDetail first so a late cached result is
                        	// ignored. It returns before mActivityDetail is replaced, and code 3
                        	// makes the base screen show mFailText through getFailTextString.
                        	String error=activityDetail.getError();
                        	if(!TextUtils.isEmpty(error)
                        			&&"FAIL_BIZ_ACTIVITY_FROZEN".equals(error)){
                        			hasDetail = true;
                        			mFailText=new SpannableString("活动已被删除，逛下其它活动吧");
                    				notifyLsLoadFinished(3);
                    				return ;
                        	}
                            // hasDetail is set before the model changes. Both this runnable and
                            // the cached one run on the main thread, so the cached runnable's
                            // second hasDetail check sees it.
                            hasDetail = true;
                            mActivityDetail = activityDetail;
                            notifyLsLoadFinished(1);
                            // Reset so initData's call to initDetailTag rebuilds the tag row from
                            // the new tags.
                            isTagInited = false;
                            initData(false);
                            initFeedback();
                        }

                    });

                    // The question query runs directly on the callback thread, outside the posted
                    // runnable. Its response goes to mQueryQuestions, which redraws the Q&A list.
                    // Parse failures of either id are caught and only logged.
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
             // Reached for a result that is not a single ActivityDetail. With a cached copy
             // already drawn, nothing changes on screen.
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

        @Override
        public void onError(int code, String info) {
            // Network or server errors behave like an unusable result: a visible cached copy stays
            // and the failure state is skipped.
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
     * After a reply is deleted, finds the question whose feedback id matches the response and
     * clears its replies. It then forces initQaView to redraw. A null feed id matches nothing, but
     * the list is still redrawn.
     */
    private OnAsyncMtopUICallback<DeleteAnswerResponse> mDeleteAnswercallback = new OnAsyncMtopUICallback<DeleteAnswerResponse>()
    {

        @Override
        public void onUpdateUI(DeleteAnswerResponse result)
        {
            if (result!=null)
            {
                String feedId = result.getFeedId();
                for(QueryQuestionItem queryQuestionItem:mQueryQuestionList)
                {
                    if(feedId!=null && feedId.equals(queryQuestionItem.getFeedbackId()))
                    {
                        queryQuestionItem.setReplyList(null);
                        break;
                    }
                }
                mIsQaInited = false;
                initQaView();
            }
        }

    };


    /**
     * Replaces the whole question list and total with the first page from the server. A null data
     * list makes initQaView show the empty view.
     */
    private OnAsyncMtopUICallback<QueryQuestionsResponse> mQueryQuestions = new OnAsyncMtopUICallback<QueryQuestionsResponse>()
    {

        @Override
        public void onUpdateUI(QueryQuestionsResponse result)
        {
            if (result != null)
            {
                mQueryQuestionList = result.getDataList();
                mQuestionTotalCount = result.getTotalCount();
                mIsQaInited = false;
                initQaView();
            }
        }
    };

    /**
     * Handles the cached detail. It is used only while no server detail has been handled, and it
     * skips the feedback and question work that mCallback does. Errors and other result shapes are
     * ignored.
     */
    private IWxCallback mLocalCallback = new IWxCallback() {
        @Override
        public void onSuccess(Object... result) {
            if (result != null && result.length == 1 && result[0] instanceof ActivityDetail) {
                final ActivityDetail activityDetail = (ActivityDetail)result[0];
                // Checked here and again inside the runnable, because the server runnable may run
                // between the post and its execution.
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

    /**
     * Presenter of the last sign-up popup. onBackPressed uses it to close that popup or its SKU
     * picker, and onActivityResult passes the chosen delivery address to it.
     */
    private LsSignUpMenuPresenter mSignupPresenter;
    private LsCardPresenter mLsCardPresenter;
	/**
	 * Owner id from the intent. When present, feedback is requested immediately instead of waiting
	 * for the detail.
	 */
	private String mOwnId;
	/**
	 * Turns loaded tribe messages into mChatMsgList for the chat ticker. Each item gets its text
	 * from IMUtil and an avatar from the account contact list or the IM contact manager. Authors
	 * still missing an avatar are loaded in one batch before the ticker is drawn. An empty or
	 * missing list leaves the current items and the ticker untouched.
	 */
	private IWxCallback mMsgLoadCallback = new IWxCallback() {
		
		@Override
		public void onSuccess(Object... arg0) {
			if (arg0 != null && arg0.length == 1 && (arg0[0] instanceof List)) {
				List<Message> msgList = (List<Message>) arg0[0];
				if (msgList != null && msgList.size() > 0) {
					mChatMsgList.clear();
					IContactManager contactManager = WangXinApi.getInstance().getAccount().getContactManager();
					YWContactManager ywContactManager = WangXinApi.getInstance().getIMKit().getIMCore().getContactManager();
					Set<String> unLoadContactSet = new HashSet<String>();
					// walk the messages from the newest back to the oldest
					ListIterator<Message> iter = msgList.listIterator(msgList.size());
					while(iter.hasPrevious()) {
						Message msg = iter.previous();
						msg.getContent();
						String authorId = msg.getAuthorId();
						ChatMsgItem item = new ChatMsgItem();
						// Content is rendered as a tribe message from the logged-in user's point
						// of view.
						item.content = IMUtil.getContent(
                                msg,
                                WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(),
                                YWConversationType.Tribe);
						item.authorId = authorId;

						if (authorId != null) {
							if (contactManager != null) {
								AbstractContact abstractContact = contactManager.getContact(authorId);
								if (abstractContact != null && abstractContact.getAvatarPath() != null) {
									item.avator = abstractContact.getAvatarPath();
								}
							}
							// The IM contact manager is asked only when the account contact list
							// gave no avatar; it is keyed by the short form of the author id.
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
							// The set removes duplicates, so an author of several messages is
							// requested only once. An item with a null author id also adds null to
							// the set.
							unLoadContactSet.add(authorId);
						}
						mChatMsgList.add(item);
					}
					
					if (unLoadContactSet.size() > 0) {
						// One batch request for all unresolved authors. The ticker is redrawn
						// either after it returns or on error, so messages always show, with or
						// without avatars.
						WangXinApi.getInstance().getAccount().getYWIMCore().getContactManager().loadContactInfo(new ArrayList<String>(unLoadContactSet), new IWxCallback() {
							
							@Override
							public void onSuccess(Object... result) {
								// The ticker is redrawn on success only when the result is a
								// single List. Any other shape leaves it as it was.
								if (result != null && result.length == 1 && result[0] instanceof List) {
									List<Contact> updateContactList = (List<Contact>) result[0];
									if (updateContactList != null && updateContactList.size() > 0) {
										for (Contact contact : updateContactList) {
											String avatar = contact.getAvatarPath();
											// Every item of each author receives the loaded
											// avatar.
											for (ChatMsgItem item : mChatMsgList) {
												if (item != null) {
													if (item.authorId != null && item.authorId.equals(contact.getLid())) {
														item.avator = avatar;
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
	 * Stores the fetched tribe and posts the member count to the chat-room label. The count is
	 * read before posting so the label shows the value from this response.
	 */
	private IWxCallback mTribeInfoCallback = new IWxCallback() {
		
		@Override
		public void onSuccess(Object... result) {
			if (result!=null && result.length==1 && result[0]instanceof WxTribe) {
				mWxTribe = (WxTribe)result[0];
				final int memberCount = mWxTribe.getMemberCount();
				mHandler.post(new Runnable() {
				    @Override
				    public void run() {
				    	if(mLsDetailChatRoomNumTv!=null){
				    		String memberCountStr = String.valueOf(memberCount);
						    
						    //group member count
						    if(memberCount>99) {
						    	// Example: 150 members shows "99+" and 42 shows "42", each
						    	// followed by a fixed suffix character.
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


	/**
	 * Opens the multi-image viewer for one feedback entry. The row index comes from the tag, and
	 * the image index comes from which of the eight image views was tapped. Every non-null URL of
	 * that entry becomes a thumbnail PicViewObject with ids 1, 2, 3… An index outside the list is
	 * caught and ignored.
	 */
	private View.OnClickListener mFeedbackImageListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(feedbackContentList!=null){
                Object obj = v.getTag();
                FeedbackContent feedbackContent = null;
                if(obj instanceof Integer){
                    try{
                        feedbackContent = feedbackContentList.get(((Integer)obj).intValue());
                    }catch(Exception e){
                        WxLog.e("test",e.getMessage(),e);
                        return;
                    }
                }else{
                    return;
                }
                List<PicViewObject> imageList = new ArrayList<PicViewObject>();
                if(feedbackContent!=null){
                    FeedbackContentItems feedbackItems = feedbackContent.unpackContent();
                    int currentIndex = 0;
                    switch(v.getId()){
                    case R.id.ls_feed_back_iv1:
                        currentIndex = 0;
                        break;
                    case R.id.ls_feed_back_iv2:
                        currentIndex = 1;
                        break;
                    case R.id.ls_feed_back_iv3:
                        currentIndex = 2;
                        break;
                    case R.id.ls_feed_back_iv4:
                        currentIndex = 3;
                        break;
                    case R.id.ls_feed_back_iv5:
                        currentIndex = 4;
                        break;
                    case R.id.ls_feed_back_iv6:
                        currentIndex = 5;
                        break;
                    case R.id.ls_feed_back_iv7:
                        currentIndex = 6;
                        break;
                    case R.id.ls_feed_back_iv8:
                        currentIndex = 7;
                        break;
                    }
                    if(feedbackItems!=null){
                        long id = 0;
                        for(String str:feedbackItems.getUrls()){
                            if(str!=null){
                                // Preview and full URL are the same thumbnail, sized by
                                // mImageSize.
                                String url = CommonUtil.getCdnThumbURL(null, str, mImageSize);
                                PicViewObject picViewObject = new PicViewObject();
                                picViewObject.setPicId(++id);
                                picViewObject.setPicPreViewUrl(url);
                                picViewObject.setPicUrl(url);
                                picViewObject.setFrom(0);
                                picViewObject.setPicType(1);
                                imageList.add(picViewObject);
                            }
                        }
                      
                        // currentIndex selects which image the viewer opens on; the viewer is
                        // started with request code 24, which onActivityResult does not handle
                        // here.
                        MulitImageVO mulitImageVO = new MulitImageVO(currentIndex,imageList);
                        Intent intent = new Intent(LightServiceActDetailActivity.this,MultiImageActivity.class);
                        Bundle b = new Bundle();
                        intent.putExtra("user_context", new UserContext(WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(),
                                WangXinApi.getInstance().getAccount().getYWIMCore().getAppKey()));
                        b.putSerializable("mulit_image_vo", mulitImageVO);
                        intent.putExtra("mulit_image_vo",b);
                        intent.putExtra("mulit_image_pick_mode",0);
                        intent.putExtra("mulit_image_title_button_visable",false);
                        intent.putExtra("mulit_image_single_touch_back",true);
                        intent.putExtra("mulit_image_hide_title",true);
                        intent.putExtra("caller_from",1);
                        startActivityForResult(intent, 24);
                    }
                }
                
            
            }
        }};
        
    /**
     * Opens the profile of a feedback author, taken from the tag. The last argument is true only
     * when the author nick equals the logged-in user's short id, so users reach their own profile
     * view.
     */
    private View.OnClickListener mFeedbackHeadClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(feedbackContentList!=null){
                Object obj = v.getTag();
                FeedbackContent feedbackContent = null;
                if(obj instanceof FeedbackContent){
                    try{
                        feedbackContent = (FeedbackContent)obj;
                    }catch(Exception e){
                        WxLog.e("test",e.getMessage(),e);
                        return;
                    }
                }else{
                    return;
                }
                if(feedbackContent!=null&&mAccount!=null){
                    String longNick = feedbackContent.getNick();
                     String nick = AccountUtils.getShortUserID(mAccount.getLid());
                     if(TextUtils.isEmpty(nick)||!(nick.equals(longNick))){
                         LsTransGate.gotoLsCustomerActivity(LightServiceActDetailActivity.this, longNick,false);
                    }else{
                        LsTransGate.gotoLsCustomerActivity(LightServiceActDetailActivity.this, longNick,true);
                    }
                }
            }
        }
    };
    
	/**
	 * Handles cancelling the visitor's own enrolment. On success it copies the new status, record
	 * id, enrol count and capacity into the model and redraws the status bar. A null result, a
	 * missing model or a parse error falls through to the failure toast, which is skipped while
	 * the activity is finishing.
	 */
	private OnAsyncMtopUICallback<CancleEnrollAct> mOnAsyncMtopUICallback = new OnAsyncMtopUICallback<CancleEnrollAct>() {

		@Override
		public void onUpdateUI(CancleEnrollAct cancleEnrollAct) {
			if (cancleEnrollAct != null) {
				if (mActivityDetail != null) {
					if (!isFinishing()) {
						try {
							VisitorInfo visitorInfo = mActivityDetail
									.getVisitorInfo();
							if (visitorInfo != null) {
								visitorInfo
										.setUserStatus(cancleEnrollAct
												.getStatus());
								// Integer.parseInt throws on a non-numeric status. The catch below
								// then logs it, and the failure toast still appears.
								mUserStatus = Integer
										.parseInt(cancleEnrollAct.getStatus());
								visitorInfo.setTradeRecordId(cancleEnrollAct
										.getRecordId());
							}
							mActivityDetail.setEnrollCount(cancleEnrollAct
									.getEnrollCount());
							if (mActivityDetail.getBaseInfo() != null) {
								mActivityDetail.getBaseInfo().setMaxNum(
										cancleEnrollAct.getMaxNum());

							}
							initStatus();
							return;
						} catch (Exception e) {
							WxLog.e("test", e.getMessage(), e);
						}
					}

				}

			}

			if (!isFinishing()) {
				NotificationUtils.showToast("取消报名失败", IMChannel.getApplication());
			}
		}
	};

	/**
	 * Handles the owner's request to cancel the whole activity. The popup closes either way. On
	 * true the front status becomes 7, the cancelled state, and initStatus redraws the bar.
	 */
	private OnAsyncMtopUICallback<Boolean> mCancelActOnAsyncMtopUICallback = new OnAsyncMtopUICallback<Boolean>() {

		@Override
		public void onUpdateUI(Boolean data) {
			if (isFinishing())
				return;
			if (mCancelActPopupWindow != null) {
				mCancelActPopupWindow.dismiss();
			}

			if (data != null && data) {
				mActivityDetail.setFrontStatus(String
						.valueOf(7));
				initStatus();
			}
		}
	};

    /**
     * The sign-up button is disabled when the sign-up flow starts. This listener re-enables it
     * once the popup closes, whatever the outcome.
     */
    private PopupMenuPresenter.PopupWindowCloseListener closeListener = new PopupMenuPresenter.PopupWindowCloseListener() {

        @Override
        public void onClose() {
            if (mSignUpButton != null) {
                mSignUpButton.setEnabled(true);
            }
        }
    };

	/**
	 * Handles a completed enrolment from the sign-up popup. It stores the new status and trade
	 * record id, then the enrol count and capacity, and redraws the status bar. Errors are
	 * ignored, so the model keeps its previous values.
	 */
	private IWxCallback mSignUpCallback = new IWxCallback() {

		@Override
		public void onSuccess(Object... result) {
			if (result != null && result.length == 1) {
				if (result[0] instanceof EnrollResponse) {
					Data data = ((EnrollResponse) result[0]).getData();
					String recordId = data.getRecordId();
					String status = data.getStatus();

					if (mActivityDetail != null) {
						try {
							VisitorInfo visitorInfo = mActivityDetail
									.getVisitorInfo();
							if (visitorInfo != null) {
								mUserStatus = Integer.parseInt(status);
								visitorInfo.setUserStatus(status);
								
								visitorInfo.setTradeRecordId(recordId);
							}
							String enrollCount = data.getAccessCount();
							mActivityDetail.setEnrollCount(enrollCount);
							String maxNum = data.getMaxNum();
							if (mActivityDetail.getBaseInfo() != null) {
								mActivityDetail.getBaseInfo().setMaxNum(maxNum);

							}
							initStatus();
						} catch (Exception e) {
							WxLog.e("test", e.getMessage(), e);
						}
					}

				}
			}

		}

		@Override
		public void onProgress(int progress) {

		}

		@Override
		public void onError(int code, String info) {
		}
	};

	/**
	 * Registered on the conversation's message loader in initChatting and removed in onDestroy;
	 * all its handlers are empty.
	 */
	private IYWMessageListener mYWMessageListener = new IYWMessageListener() {

		@Override
		public void onItemUpdated() {

		}

		@Override
		public void onItemComing() {

		}

		@Override
		public void onInputStatus(byte arg0) {

		}
	};
	/**
	 * Handles a newly posted question. It closes the ask menu, puts the question first, raises the
	 * total and redraws, then scrolls the Q&A header up to just below both title bars. A server
	 * error text is shown as a toast instead.
	 */
	private OnAsyncMtopUICallback<QueryQuestionItem> mQaOnAsyncMtopUICallback = new OnAsyncMtopUICallback<QueryQuestionItem>() {

		@Override
		public void onUpdateUI(QueryQuestionItem data) {
			if (data != null && data.getErrorRet() == null) {
				mLsQaMenuPresenter.hidePopMenu();
				mQueryQuestionList.add(0, data);
				mIsQaInited = false;
				mQuestionTotalCount++;
				initQaView();

				int top = mLsQaHeadLayout.getTop();
				// Scroll target = parent top + header top − both title heights. Example: 1200 + 40
				// − 56 − 48 = 1136.
				int qaTop = (int) (((View) mLsQaHeadLayout.getParent())
						.getTop()
						+ top
						- lsDetailTitleHeight
						- lsCommonTitleHeight);
				WxLog.d("test", "qa top:" + qaTop);
				mScrollView.smoothScrollTo(mScrollView.getScrollX(), qaTop);

			} else if (data != null && data.getErrorRet() != null) {
				NotificationUtils.showToast(data.getErrorRet(),
						IMChannel.getApplication());
			}
		}
	};

    /**
     * Sets up tracking and the image size, then inflates the layout and the title bar and builds
     * the placeholder model. It starts the cached and the server detail requests in that order and
     * subscribes to EventBus. Views used by initData are wired later in init(), through
     * initLsViews.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!IMChannel.DEBUG){
            setNeedTBS(true);
            createPage("Page_QFW_Activity_Detail");
        }
        mScreenWidth = IMChannel.getApplication().getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080 px wide screen uses 720 thumbnails; a 540 px screen uses 480.
        if(mScreenWidth>=720){
            mImageSize = 720;
        }else{
            mImageSize = 480;
        }

        setContentView(R.layout.light_service_act_detail);
        ViewGroup detailTitleLayout = (ViewGroup) setLsHeadView(R.layout.ls_common_title,(int) getResources().getDimension(R.dimen.ls_title_bar_height));
        View lsHeadBackView = detailTitleLayout.findViewById(R.id.title_back);
        lsHeadBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });
        initIntentData();
        mLsCardPresenter = LsCardPresenter.getInstance();
        mLsFeedbackPresenter = new LsFeedbackPresenter(WangXinApi.getInstance().getAccount());
        // A null id means initIntentData already called finish(), so no request is made.
        if (mActivityId != null) {
            mActivityId = mActivityId.trim();
            // Both requests start together. The hasDetail checks decide which result wins if the
            // cached one arrives later.
            mLsCardPresenter.queryLocalIlifeActivityDetail(mActivityId, mLocalCallback);
            mLsCardPresenter.queryIlifeActivityDetail(mActivityId, mCallback);
            if(!TextUtils.isEmpty(mOwnId)){
            	// Without an owner id here, mCallback requests feedback once the detail supplies
            	// one.
            	mLsFeedbackPresenter.queryFeedbackList(FEEDBACK_ACTIVITY_ID,1L,Long.parseLong(mOwnId),10L,new FeedbackCallback(false));
            }
        }
        
        // The onEventMainThread methods below receive feedback, edit, follow and tribe membership
        // events until onDestroy unregisters.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onStart() {
    	// The key is the first eight characters of an MD5 digest of the current time joined with a
    	// fixed tag and the IM version, so each start produces a different key.
    	uniqueKey = WXUtil.getMD5Value(String.valueOf(System.currentTimeMillis()+"WANG_XIN_QING_FU_WU"+IMChannel.getIMVersion())).substring(0,8);
        super.onStart();
    }

    /**
     * Reads the extras and builds a partial ActivityDetail holding title, main picture, place,
     * begin time and owner name. The screen can draw before any load returns. A missing activity
     * id finishes the activity, and a null intent leaves the model null.
     */
    private void initIntentData() {
			Intent intent = getIntent();
			if (intent != null) {
				mActivityId = intent.getStringExtra("activityId");
				mOwnId = intent.getStringExtra("ownerId");
				if(mActivityId==null){
				    finish();
				}else{
				    mIntentMainPicString = intent.getStringExtra("mainPic");
				    
				    String userId = intent.getStringExtra("ownerName");
				    
				    String actTitleString = intent.getStringExtra("title");
				    
				    String actBeginTimeString = intent.getStringExtra("beginTime");
				    String actLocationString = intent.getStringExtra("location");
				    
				    // LbsLocation here is the key constant; the extra must be a Parcelable of the
				    // LbsLocation type.
				    LbsLocation lbsLocation = intent.getParcelableExtra(LbsLocation);
				    ActivityDetail activityDetail = new ActivityDetail();
				    BaseInfo baseInfo = new BaseInfo();
				    baseInfo.setMainPicture(mIntentMainPicString);
				    baseInfo.setActivityId(mActivityId);
				    baseInfo.setLocation(actLocationString);
				    baseInfo.setLbsLocation(lbsLocation);
				    baseInfo.setActiveBeginTime(actBeginTimeString);
				    baseInfo.setTitle(actTitleString);
				    activityDetail.setBaseInfo(baseInfo);
				    OwnerInfo ownerInfo = new OwnerInfo();
				    ownerInfo.setName(userId);
				    activityDetail.setOwnerInfo(ownerInfo);
				    mActivityDetail = activityDetail;
				}
			}
	}

    /**
     * Creates the image loader and IM services and looks up every view, then attaches listeners,
     * mostly to this activity's onClick. Called only from initLsViews, before initData(true).
     */
    private void init() {
        RequestQueue createRequestQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache findOrCreateCache = IMImageCache.findOrCreateCache(this, Constants.imageRootPath);
        this.mImageLoader = new CustomImageLoader(createRequestQueue, findOrCreateCache);
        // A batch delay of 0 delivers each loaded image as soon as it is ready.
        this.mImageLoader.setBatchedResponseDelay(0);
        this.mConversationManager = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager();
        this.mYWTribeService = WangXinApi.getInstance().getIMKit().getIMCore().getTribeService();
        this.mlayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.lsDetailTitleHeight = getResources().getDimension(R.dimen.ls_detail_title_height);
        this.lsCommonTitleHeight = getResources().getDimension(R.dimen.ls_common_title_height);
        this.mScrollView = (YScrollView) findViewById(R.id.ls_detail_scrollView);
        this.mScrollView.setOnScrollListener(this);
        this.mLsDetailTitle = findViewById(R.id.ls_detail_title);
        this.mLsActTitleTv = (TextView) findViewById(R.id.ls_act_title_tv);
        this.mLsDetailTitleTv = (TextView) findViewById(R.id.ls_detail_title_tv);
        this.mLsDetailTitle.setOnClickListener(this);
        this.mSlideInFromTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
        this.mSlideOutToTop = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
        this.mLsDetailSecondTab = findViewById(R.id.ls_detail_second_tab);
        this.mLsDetailImageLayout = findViewById(R.id.ls_detail_image_layout);
        int i = getResources().getDisplayMetrics().widthPixels;
        // image area keeps a 4:3 ratio to the screen width
        ViewGroup.LayoutParams layoutParams = this.mLsDetailImageLayout.getLayoutParams();
        // Example: a 1080 px wide screen gives an 810 px tall image area.
        layoutParams.height = (int) (i * 0.75d);
        this.mLsDetailImageLayout.setLayoutParams(layoutParams);
        this.mLsActDetailTagLayout = (LinearLayout) findViewById(R.id.ls_act_detail_tag_layout);
        this.mLsActDetailUrlTagLayout = (OverflowHiddenLayout) findViewById(R.id.ls_act_detail_urlTag_layout);
        this.mBackIv = (ImageView) findViewById(R.id.back_iv);
        this.mBackIv.setOnClickListener(this);
        this.mShareIv = (ImageView) findViewById(R.id.share_iv);
        this.mShareIv.setOnClickListener(this);
        this.applist = new ShareSDK(this).getAppList();
        // The share icon is hidden only when the list exists and is empty; a null list leaves the
        // icon visible. INVISIBLE keeps the icon's space in the title bar.
        if (this.applist != null && this.applist.size() == 0) {
            this.mShareIv.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.owner_layout).setOnClickListener(this);
        this.mImageViewpager = (CustomViewPager) findViewById(R.id.image_pager);
        this.mAdapter = new LsActDetailImagesAdapter(this.mLsDetailCovers, getSupportFragmentManager());
        this.mImageViewpager.setAdapter(this.mAdapter);
        this.mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        this.mCirclePageIndicator.setViewPager(this.mImageViewpager);
        // Stops the scroll view from stealing horizontal swipes. Returning false still lets the
        // pager handle the touch itself.
        this.mImageViewpager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Keeps one cover fragment on each side alive.
        this.mImageViewpager.setOffscreenPageLimit(1);
        // Page changes are observed through the indicator bound to the pager. The selected
        // fragment is told of its selection when it implements LightServiceMainFragmentListener.
        this.mCirclePageIndicator.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LightServiceActDetailActivity.this.mImageViewpager.getParent().requestDisallowInterceptTouchEvent(true);
            }

            public void onPageSelected(int position) {
                TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_IntroSlide");
                Fragment fragment = LightServiceActDetailActivity.this.findFragmentByPosition(position);
                if (fragment != null && (fragment instanceof LightServiceMainFragmentListener)) {
                    ((LightServiceMainFragmentListener) fragment).onPageSelected(position);
                }
            }
        });
        this.mActivitySkuTv = (TextView) findViewById(R.id.activity_sku_tv);
        this.mActivitySkuListLayout = (LinearLayout) findViewById(R.id.activity_sku_list_layout);
        this.mActivityIntroductionLayout = (RelativeLayout) findViewById(R.id.activity_introduction_layout);
        this.mLsDivider2 = findViewById(R.id.ls_divider_2);
        findViewById(R.id.ls_chat_layout).setOnClickListener(this);
        this.mChatLastMsgLayout = (VerticalScrollView) findViewById(R.id.chat_last_msg_layout);
        this.mChatLastMsgLayout.setDirection(1);
        this.mChatLastMsgLayout.setVerticalScrollBarEnabled(false);
        this.mChatLastMsgLayout.setSpentTime(3000);
        this.mChatLastMsgEmptyTv = findViewById(R.id.chat_last_msg_empty_tv);
        this.mLsDetailContentTab = (TextView) findViewById(R.id.ls_detail_content_tab);
        this.mLsDetailContentTab.setOnClickListener(this);
        this.mLsDetailFeedbackTab = (TextView) findViewById(R.id.ls_detail_feedback_tab);
        this.mLsDetailFeedbackTab.setOnClickListener(this);
        this.mLsDetailContentTabLine = findViewById(R.id.ls_detail_content_tab_line);
        this.mLsDetailFeedbackTabLine = findViewById(R.id.ls_detail_feedback_tab_line);
        findViewById(R.id.ls_detail_content_tab_layout).setOnClickListener(this);
        findViewById(R.id.ls_detail_second_content_tab_layout).setOnClickListener(this);
        this.mLsSecondDetailContentTab = (TextView) findViewById(R.id.ls_detail_second_content_tab);
        this.mLsSecondDetailContentTab.setOnClickListener(this);
        this.mLsSecondDetailFeedbackTab = (TextView) findViewById(R.id.ls_detail_second_feedback_tab);
        this.mLsSecondDetailFeedbackTab.setOnClickListener(this);
        this.mLsSecondDetailContentTabLine = findViewById(R.id.ls_detail_second_content_tab_line);
        this.mLsSecondDetailFeedbackTabLine = findViewById(R.id.ls_detail_second_feedback_tab_line);
        findViewById(R.id.ls_detail_feedback_tab_layout).setOnClickListener(this);
        findViewById(R.id.ls_detail_second_feedback_tab_layout).setOnClickListener(this);
        this.mActivityFeedbackLayout = (LinearLayout) findViewById(R.id.activity_feedback_layout);
        this.mViewMoreFeedBackTv = (TextView) findViewById(R.id.view_more_feed_back_tv);
        this.mViewMoreFeedBackTv.setOnClickListener(this);
        this.mLsDivider4 = findViewById(R.id.ls_divider_4);
        this.mLsDetailTabLayout = findViewById(R.id.ls_detail_tab_layout);
        findViewById(R.id.ls_detail_content_tab).setOnClickListener(this);
        findViewById(R.id.ls_detail_feedback_tab).setOnClickListener(this);
        this.mLsDetailChatRoomNumTv = (TextView) findViewById(R.id.ls_detail_chat_room_num_tv);
        this.mActivityRecommandLayout = findViewById(R.id.activity_recommand_layout);
        this.mActivityRecommandIv = (WXNetworkImageView) findViewById(R.id.activity_recommand_iv);
        this.mActivityRecommandTitle = (TextView) findViewById(R.id.activity_recommand_title);
        this.mActivityRecommandTimeTv = (TextView) findViewById(R.id.activity_recommand_time_tv);
        this.mActivityRecommandAddrTv = (TextView) findViewById(R.id.activity_recommand_addr_tv);
        this.mActivityRecommandNumTv = (TextView) findViewById(R.id.activity_recommand_num_tv);
        this.mActivityRecommandTv = findViewById(R.id.activity_recommand_tv);
        this.mActivityRecommandLayout.setOnClickListener(this);
        this.mLsActTimeTv = (TextView) findViewById(R.id.ls_act_time_tv);
        this.mLsActAddrTv = (TextView) findViewById(R.id.ls_act_addr_tv);
        this.mLsActAddrTv.setOnClickListener(this);
        this.mLsActPriceTv = (TextView) findViewById(R.id.ls_act_price_tv);
        this.mLsActPriceTipTv = (TextView) findViewById(R.id.ls_act_price_tip);
        this.mLsActOriginalPriceTv = (TextView) findViewById(R.id.ls_act_original_price);
        this.mOwnerAvatarIv = (WxNetworkCircleImageView) findViewById(R.id.owner_avatar_iv);
        this.mOwnerName = (TextView) findViewById(R.id.owner_name);
        this.mOwnerSkill = (TextView) findViewById(R.id.owner_skill);
        this.mOwnerSummary = (TextView) findViewById(R.id.owner_summary);
        this.mOwnerFavorButton = (TextView) findViewById(R.id.owner_favor_button);
        this.mActivityRemindContentTv = (TextView) findViewById(R.id.activity_remind_content_tv);
        this.mInterestButton = (TextView) findViewById(R.id.interest_button);
        this.mSignUpButton = (TextView) findViewById(R.id.sign_up_button);
        this.mInterestIv = (ImageView) findViewById(R.id.interest_iv);
        this.mSignUpIv = (ImageView) findViewById(R.id.sign_up_iv);
        this.mBottomLayout = findViewById(R.id.bottom_layout);
        this.mLsInterestLayout = findViewById(R.id.ls_interest_layout);
        this.mLsInterestLayout.setOnClickListener(this);
        this.mLsSignUpLayout = findViewById(R.id.ls_sign_up_layout);
        this.mLsSignUpLayout.setOnClickListener(this);
        this.mSeekCommonButtonLayout = findViewById(R.id.seek_common_button_layout);
        this.mSeekCommonButtonLayout.setOnClickListener(this);
        this.mSeekCommonButton = (TextView) findViewById(R.id.seek_common_button);
        this.mOwnPhoneLayout = (LinearLayout) findViewById(R.id.owner_phone_button_layout);
        this.mOwnPhoneLayout.setOnClickListener(this);
        this.mActStateHintTv = (TextView) findViewById(R.id.act_state_hint_tv);
        this.mActStateHintIv = findViewById(R.id.act_state_hint_iv);
        this.mLsCancelActLayout = findViewById(R.id.ls_cancel_act_layout);
        this.mLsCancelActLayout.setOnClickListener(this);
        this.mLsBtnDivider2 = findViewById(R.id.ls_btn_divider2);
        this.mLsStudentLayout = findViewById(R.id.ls_student_layout);
        this.mLsStudentLayout.setOnClickListener(this);
        this.mActivityRemindTv = findViewById(R.id.activity_remind_tv);
        this.mBuylistLayout = findViewById(R.id.buylist_layout);
        this.mBuylistLayout.setOnClickListener(this);
        this.mBuylistNumTv = (TextView) findViewById(R.id.buylist_num_tv);
        this.mBuylistAvatarIv = (WxNetworkCircleImageView) findViewById(R.id.buylist_avatar_iv);
        this.mBuylistAvatarIv2 = (WxNetworkCircleImageView) findViewById(R.id.buylist_avatar2_iv);
        this.mBuylistAvatarIv3 = (WxNetworkCircleImageView) findViewById(R.id.buylist_avatar3_iv);
        this.mBuylistAvatarIv4 = (WxNetworkCircleImageView) findViewById(R.id.buylist_avatar4_iv);
        this.mBuylistAvatarIv5 = (WxNetworkCircleImageView) findViewById(R.id.buylist_avatar5_iv);
        this.mLsDivider1 = findViewById(R.id.ls_divider_1);
        this.mLsQaLayout = (LinearLayout) findViewById(R.id.ls_qa_layout);
        findViewById(R.id.ls_question_tv).setOnClickListener(this);
        this.mLsQaBottomLayout = findViewById(R.id.ls_qa_bottom_layout);
        this.mLsQaHeadLayout = findViewById(R.id.ls_qa_head_layout);
        this.mLsAllQaTv = (TextView) findViewById(R.id.ls_all_qa_tv);
        this.mLsAllQaTv.setOnClickListener(this);
        this.mLsDivider8 = findViewById(R.id.ls_divider_8);
        this.mLsQaTv = findViewById(R.id.ls_qa_tv);
        this.mActivityDetailLayout = findViewById(R.id.activity_detail_layout);
        this.mEditorRecommendTv = findViewById(R.id.editor_recommend_tv);
        this.mLsEditorRecommendTv = (TextView) findViewById(R.id.ls_editor_recommend_tv);
        this.mLsDivider = findViewById(R.id.ls_divider);
        this.mLsDividerPhone = findViewById(R.id.ls_divider_phone);
        // The question menu is anchored to the ask button. New questions report to
        // mQaOnAsyncMtopUICallback and replies to a fresh QueryQuestionReplyCallback. mAccount is
        // supplied by the base class.
        this.mLsQaMenuPresenter = new LsQaMenuPresenter(this, findViewById(R.id.ls_question_tv), this.mAccount);
        this.mLsQaMenuPresenter.initQaView(this.mActivityId, this.mQaOnAsyncMtopUICallback, new QueryQuestionReplyCallback(), null);
        // Provides the logged-in user id that initStatus compares with the owner id.
        this.mLightServiceManager = WangXinApi.getInstance().getAccount().getLightServiceManager();
    }

	/**
	 * Redraws every section from mActivityDetail and ends with the status, tag, Q&A, chat and
	 * feedback-count helpers. init is true only for the first draw of the intent placeholder. When
	 * it is false, an empty cover list falls back to the intent's main picture.
	 */
	private void initData(boolean init) {
		if (mActivityDetail == null) {
			return;
		}
		BaseInfo baseInfo = mActivityDetail.getBaseInfo();
		if (baseInfo != null) {
			// Activity type "1" formats both ends with the same flags (false, true). Other types
			// use (true, true) and shorten a same-day end to hours and minutes.
			if ("1".equals(baseInfo.getActivityType())) {
				String begin = baseInfo.getActiveBeginTime();
				String end = baseInfo.getActiveEndTime();
				String onLineBeginString = "", onLineEndString = "";
				if (!TextUtils.isEmpty(begin)) {
					long time = Long.parseLong(begin);
					onLineBeginString = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(), time, false, true);
				}
				if (!TextUtils.isEmpty(end)) {
					long time = Long.parseLong(end);
					onLineEndString = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(), time, false, true);
				}
				mLsActTimeTv.setText(onLineBeginString + " 至 " + onLineEndString);
			} else {
				String begin = baseInfo.getActiveBeginTime();
				String end = baseInfo.getActiveEndTime();
				String beginTime = "";
				String endTime = "";
				// With an empty begin time, beginMillis stays 0, so the same-day test compares the
				// end against the epoch.
				long beginMillis = 0, endMillis = 0;
				if (!TextUtils.isEmpty(begin)) {
					beginMillis = Long.parseLong(begin);
					beginTime = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(),
							Long.parseLong(begin), true, true);
				}
				if (!TextUtils.isEmpty(end)) {
					endMillis = Long.parseLong(end);
					// 同一天只显示结束的时分
					if (Util.isSameDay(beginMillis, endMillis)) {
						// The end value is read as epoch milliseconds. Example: an end at 18:05 on
						// the begin day shows "18:05" after the join text.
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(endMillis);
						int hour = c.get(Calendar.HOUR_OF_DAY);
						int minute = c.get(Calendar.MINUTE);
						endTime = String.format("%02d", hour) + ":" + String.format("%02d", minute);
					} else {
						endTime = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(),
								Long.parseLong(end), true, true);
					}

				}

				mLsActTimeTv.setText(beginTime + " 至 " + endTime);
			}

			String title = baseInfo.getTitle();
			mLsActTitleTv.setText(title);
			mLsDetailTitleTv.setText(title);

			// Combines the LBS location with the unpacked address text through CommonUtil.
			mLsActAddrTv.setText(CommonUtil.getCommonLocationAddr(baseInfo.getLbsLocation(), LsPojoCommonUtil.unpackLocationAddr(baseInfo.getLocation())));

			String recomm = baseInfo.getRecommend();
			if (!TextUtils.isEmpty(recomm)) {
				mEditorRecommendTv.setVisibility(View.VISIBLE);
				mLsEditorRecommendTv.setVisibility(View.VISIBLE);
				mLsEditorRecommendTv.setText(recomm);
			} else {
				mEditorRecommendTv.setVisibility(View.GONE);
				mLsEditorRecommendTv.setVisibility(View.GONE);
			}
		}
		 
		List<ActSku> skus = null;
		// SKU rows and ranges apply only when hasSku is exactly the string "true"; otherwise the
		// base price fields are used.
		if (baseInfo != null && baseInfo.getHasSku()!= null && baseInfo.getHasSku().equals("true")) {
			skus = mActivityDetail.getSkus();
		}
		 
		if (skus != null && skus.size() > 0) {
			String originPrice = mActivityDetail.getBaseInfo().getPrice();
			String discountPrice = mActivityDetail.getBaseInfo().getDiscountPrice();
			// With both a base price and a base discount, ranges are built from every SKU's price
			// and discount. All amounts are cents, divided by 100 and formatted to two decimals
			// before CommonUtil.subZeroAndDot.
			if (!TextUtils.isEmpty(originPrice) && !TextUtils.isEmpty(discountPrice)){
				double maxPrice = 0, maxDiscount = 0;
				double minPrice = Double.MAX_VALUE, minDiscount = Double.MAX_VALUE;
				for (ActSku sku : skus) {
					// -1 marks a missing price and is left out of the min and max. A missing
					// discount falls back to the SKU's own price.
					double priceDouble = -1;
					if (!TextUtils.isEmpty(sku.getPriceCent())){
						priceDouble = Double.parseDouble(sku.getPriceCent());
					}
					double dicDouble = -1;
					if (!TextUtils.isEmpty(sku.getDiscountPrice())){
						dicDouble = Double.parseDouble(sku.getDiscountPrice());
					}else{
						dicDouble = Double.parseDouble(sku.getPriceCent());
					}
					// max starts at 0 and min at Double.MAX_VALUE. Example: prices 1000 and 2500
					// cents give min 1000 and max 2500, shown as "10.00-25.00" before trimming and
					// then put into the rmb_character format.
					maxPrice = priceDouble != -1 && maxPrice < priceDouble ? priceDouble : maxPrice;
					minPrice = priceDouble != -1 && minPrice > priceDouble ? priceDouble : minPrice;
					
					maxDiscount = dicDouble != -1 && maxDiscount < dicDouble ? dicDouble : maxDiscount;
					minDiscount = dicDouble != -1 && minDiscount > dicDouble ? dicDouble : minDiscount;
				}
				String showString = "";
				// A max of 0, with all prices zero or missing, shows the fixed free text instead
				// of an amount.
				if (maxPrice > 0) {
					if (maxPrice == minPrice) {
						showString = CommonUtil.subZeroAndDot(String.format("%.2f", maxPrice / 100)) ;
					} else {
						String maxString = CommonUtil.subZeroAndDot(String.format("%.2f", maxPrice / 100));
						String minString = CommonUtil.subZeroAndDot(String.format("%.2f", minPrice / 100));
						showString = minString + "-" + maxString;
					}
					showString = String.format(getResources().getString(R.string.rmb_character), showString);
				} else {
					showString = "免费";
				}
				mLsActOriginalPriceTv.setVisibility(View.VISIBLE);
				// The original range is struck through and shown next to the discount range.
				setThroughLineForText(mLsActOriginalPriceTv, showString);
				
				if (maxDiscount > 0) {
					if (maxDiscount == minDiscount) {
						showString = CommonUtil.subZeroAndDot(String.format("%.2f", maxDiscount / 100)) ;
					} else {
						String maxString = CommonUtil.subZeroAndDot(String.format("%.2f", maxDiscount / 100));
						String minString = CommonUtil.subZeroAndDot(String.format("%.2f", minDiscount / 100));
						showString = minString + "-" + maxString;
					}
					showString = String.format(getResources().getString(R.string.rmb_character), showString);
				} else {
					showString = "免费";
				}
				mLsActPriceTv.setText(showString);
				
				// The discount note is only shown here; this branch does not hide it when the note
				// is empty.
				if (!TextUtils.isEmpty(mActivityDetail.getBaseInfo().getDiscountInfo())){
					mLsActPriceTipTv.setVisibility(View.VISIBLE);
					mLsActPriceTipTv.setText(mActivityDetail.getBaseInfo().getDiscountInfo());
				}
			}else{
				// Without base-level discount data, the range comes from SKU prices alone, and the
				// struck-out price and note are hidden.
				double maxPrice = 0;
				double minPrice = Double.MAX_VALUE;
				for (ActSku sku : skus) {
					double priceDouble = Double.parseDouble(sku.getPriceCent());
					maxPrice = maxPrice < priceDouble ? priceDouble : maxPrice;
					minPrice = minPrice > priceDouble ? priceDouble : minPrice;
				}
				String showString = "";
				if (maxPrice > 0) {
					if (maxPrice == minPrice) {
						showString = CommonUtil.subZeroAndDot(String.format("%.2f", maxPrice / 100)) ;
					} else {
						String maxString = CommonUtil.subZeroAndDot(String.format("%.2f", maxPrice / 100));
						String minString = CommonUtil.subZeroAndDot(String.format("%.2f", minPrice / 100));
						showString = minString + "-" + maxString;
					}
					showString = String.format(getResources().getString(R.string.rmb_character), showString);
				} else {
					showString = "免费";
				}
				mLsActPriceTv.setText(showString);
				mLsActOriginalPriceTv.setVisibility(View.GONE);
				mLsActPriceTipTv.setVisibility(View.GONE);
			}
		} else{
			// No SKUs: the base price and discount are used directly, in cents. Example: discount
			// 1990 shows 19.90 before trimming, and original 2990 is struck through.
			String originPrice = mActivityDetail.getBaseInfo().getPrice();
			String discountPrice = mActivityDetail.getBaseInfo().getDiscountPrice();
			if (!TextUtils.isEmpty(originPrice) && !TextUtils.isEmpty(discountPrice)){
				double dicDouble = Double.parseDouble(discountPrice);
				
				if (dicDouble > 0) {
					discountPrice = CommonUtil.subZeroAndDot(String.format("%.2f",dicDouble / 100)) ;
					discountPrice = String.format(getResources().getString(R.string.rmb_character), discountPrice);
					mLsActPriceTv.setText(discountPrice);
				} else {
					mLsActPriceTv.setText("免费");
				}
				
				double priceDouble = Double.parseDouble(originPrice);
				if (priceDouble > 0) {
					originPrice = CommonUtil.subZeroAndDot(String.format("%.2f", priceDouble / 100));
					originPrice = String.format(getResources().getString(R.string.rmb_character), originPrice);
					mLsActOriginalPriceTv.setText(originPrice);
				}  else {
					mLsActOriginalPriceTv.setText("免费");
				}
				mLsActOriginalPriceTv.setVisibility(View.VISIBLE);
				// Re-reads the text just set so the strike-through covers whichever label was
				// chosen.
				setThroughLineForText(mLsActOriginalPriceTv, mLsActOriginalPriceTv.getText().toString());
				
				if (!TextUtils.isEmpty(mActivityDetail.getBaseInfo().getDiscountInfo())){
					mLsActPriceTipTv.setVisibility(View.VISIBLE);
					mLsActPriceTipTv.setText(mActivityDetail.getBaseInfo().getDiscountInfo());
				}
			} else if (!TextUtils.isEmpty(originPrice)) {
				double priceDouble = Double.parseDouble(originPrice);
				if (priceDouble > 0) {
					originPrice = CommonUtil.subZeroAndDot(String.format("%.2f", priceDouble / 100));
					originPrice = String.format(getResources().getString(R.string.rmb_character), originPrice);
					mLsActPriceTv.setText(originPrice);
				}  else {
					mLsActPriceTv.setText("免费");
				}
				mLsActOriginalPriceTv.setVisibility(View.GONE);
				mLsActPriceTipTv.setVisibility(View.GONE);
			}
		}

        OwnerInfo owner = mActivityDetail.getOwnerInfo();
		if (owner != null) {
		    String avator = owner.getAvatar();
		    
			mOwnerName.setText(owner.getName());
			List<String> skills = owner.getSkills();
			if (skills != null && skills.size() > 0) {
				mOwnerSkill.setText(skills.get(0));
			}
			mOwnerSummary.setText(owner.getSummary());

			mOwnerAvatarIv.setEnable(true);
			mOwnerAvatarIv.setDefaultImageResId(R.drawable.ls_default_head);
			mOwnerAvatarIv.setErrorImageResId(R.drawable.ls_default_head);
			// Avatar thumbnail at size 100. Loading waits 500 ms through mHandler, so it does not
			// compete with the first layout pass.
			final String avatorStr = CommonUtil.getCustomCdnThumbURL(mOwnerAvatarIv, avator, 100);
			/**
			 * 延时加载头像
			 */
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mOwnerAvatarIv.setImageUrl(avatorStr, mImageLoader);
				}
			}, 500);
		}

		// One row per SKU, rebuilt from scratch each time. Property values are joined with two
		// spaces and end with a colon, so values A and B read "A  B:".
		if (skus != null && skus.size() > 0) {
			mActivitySkuTv.setVisibility(View.VISIBLE);
			mActivitySkuListLayout.setVisibility(View.VISIBLE);
			mActivitySkuListLayout.removeAllViews();

			for (ActSku sku : skus) {
				View view = mlayoutInflater.inflate(R.layout.ls_act_detail_sku_layout, null, false);
				
				String properties = null;
				for (ActSku.ActSkuProperty pro : sku.getProperties()) {
					if (!TextUtils.isEmpty(properties)) {
						properties += "  "+pro.getValueText();
					}else {
						properties = pro.getValueText();
					}
				}
				properties += ":";
				 
				TextView textView = (TextView) view .findViewById(R.id.sku_properties);
				textView.setText(properties);
				
				// Rows without a discount show only the price. Rows with one show the struck-out
				// original price and then the discount as the main price.
				if (TextUtils.isEmpty(sku.getDiscountPrice())){
					double price = Double.parseDouble(sku.getPriceCent()) / 100;
					String priceDouble = null;
		
					if (price > 0) {
						priceDouble = CommonUtil.subZeroAndDot(String.format("%.2f", price));
						priceDouble = String.format(getResources().getString(R.string.rmb_character), priceDouble);
					} else {
						priceDouble = "免费";
					}
					
					TextView originPrice = (TextView) view.findViewById(R.id.sku_price);
					originPrice.setText(priceDouble);
					
					TextView discountPrice = (TextView) view.findViewById(R.id.sku_original_price);
					discountPrice.setVisibility(View.GONE);
					 
					
				}else{
					double price = Double.parseDouble(sku.getPriceCent()) / 100;
					String priceDouble = null;
					if (price > 0) {
						priceDouble = CommonUtil.subZeroAndDot(String.format("%.2f", price));
						priceDouble = String.format(getResources().getString(R.string.rmb_character), priceDouble);
					} else {
						priceDouble = "免费";
					}
					
					TextView discountPrice = (TextView) view.findViewById(R.id.sku_original_price);
					setThroughLineForText(discountPrice, priceDouble);
					discountPrice.setVisibility(View.VISIBLE);
					 
					price = Double.parseDouble(sku.getDiscountPrice()) / 100;
					if (price > 0) {
						priceDouble = CommonUtil.subZeroAndDot(String.format("%.2f", price));
						priceDouble = String.format(getResources().getString(R.string.rmb_character), priceDouble);
					} else {
						priceDouble = "免费";
					}
					
					TextView originPrice = (TextView) view.findViewById(R.id.sku_price);
					originPrice.setText(priceDouble);
					 
					
				}
				
				String description = sku.getDescription();
				TextView descriptionTip = (TextView) view.findViewById(R.id.sku_description);
				if (!TextUtils.isEmpty(description)) {
					descriptionTip.setVisibility(View.VISIBLE);
					descriptionTip.setText("(" +description + ")");
				} else {
					descriptionTip.setVisibility(View.GONE);
				}
				mActivitySkuListLayout.addView(view);
			}
		} else {
			mActivitySkuTv.setVisibility(View.GONE);
			mActivitySkuListLayout.setVisibility(View.GONE);
		}
		 
		// The introduction is rendered by ViewHelper into the introduction layout, with
		// mLsDivider2 and the shared image loader.
		ViewHelper.initDetailView(
		        mActivityDetail.getIntroduction(),
		        mActivityIntroductionLayout, 
		        mImageLoader, 
		        this,
		        null,
		        mLsDivider2,
		        mHandler,
		        mImageSize,
		        null);
        
		String actTip = mActivityDetail.getActivityTip();
		if (!TextUtils.isEmpty(actTip)) {
			mActivityRemindContentTv.setText(actTip);
			mActivityRemindTv.setVisibility(View.VISIBLE);
			mActivityRemindContentTv.setVisibility(View.VISIBLE);
		} else {
			mActivityRemindTv.setVisibility(View.GONE);
			mActivityRemindContentTv.setVisibility(View.GONE);
		}

		// Builds the cover list. A video comes first as an entry marked 2 that shows the main
		// picture. Pictures follow as entries marked 1, and the loop starts at index, which is 1
		// after a video. Example: a video plus three pictures gives video, picture 2, picture 3.
		int index = 0;
		CoverVideo video = mActivityDetail.getCoverVideo();
		List<String> covers = mActivityDetail.getCoverPictures();
		mLsDetailCovers.clear();
		//视频
		if (video != null && !TextUtils.isEmpty(video.getUrl())) {
			String main = baseInfo.getMainPicture();
			LsDetailCover cover = new LsDetailCover();
			cover.setUrl(main);
			cover.setTime(video.getTime());
			cover.setIsVideo(2);
			mLsDetailCovers.add(cover);
			index ++;
		}
		
		//封面
		if (covers != null && covers.size() > 0) {
			for (int i = index; i < covers.size(); i++ ) {
				LsDetailCover cover = new LsDetailCover();
				cover.setIsVideo(1);
				cover.setUrl(covers.get(i));
				mLsDetailCovers.add(cover);
			}
		} else {
			String main = mActivityDetail.getBaseInfo().getMainPicture();
			if (!TextUtils.isEmpty(main)) {
				LsDetailCover cover = new LsDetailCover();
				cover.setIsVideo(1);
				cover.setUrl(main);
				mLsDetailCovers.add(cover);
			}
		}
		// Only after a real load (init false) does an empty list fall back to the intent's main
		// picture.
		if  (!init && mLsDetailCovers.size() == 0) {
			LsDetailCover cover = new LsDetailCover();
			cover.setIsVideo(1);
			cover.setUrl(mIntentMainPicString);
			mLsDetailCovers.add(cover);
		}
		mAdapter.notifyDataSetChanged();
		// The page dots are hidden when there is at most one page.
		if (mLsDetailCovers.size() <= 1) {
			mCirclePageIndicator.setVisibility(View.GONE);
		} else {
			mCirclePageIndicator.setVisibility(View.VISIBLE);
		}
		
		initRecommendView();
		initAvatorsList();
		
		VisitorInfo info = mActivityDetail.getVisitorInfo();
		if (info != null) {
			// The interest icon and count reflect whether the visitor follows the activity. A
			// followed owner turns the follow button grey and unclickable.
			if ("true".equals(info.getFan())) {
				mInterestIv.setSelected(true);
				mInterestButton.setSelected(true);
			} else {
				mInterestIv.setSelected(false);
				mInterestButton.setSelected(false);
			}
			
			boolean isArtistFan = Boolean.parseBoolean(mActivityDetail.getVisitorInfo().getArtistFan());
			if (isArtistFan) {
				mOwnerFavorButton.setText(getString(R.string.followed));
				mOwnerFavorButton.setSelected(false);
				mOwnerFavorButton.setTextColor(Color.parseColor("#CCCCCC"));
				mOwnerFavorButton.setOnClickListener(null);
				mOwnerFavorButton.setClickable(false);
			} else {
				mOwnerFavorButton.setText(getString(R.string.follow));
				mOwnerFavorButton.setSelected(true);
				mOwnerFavorButton.setTextColor(getResources().getColor(R.color.ls_common_blue));
				mOwnerFavorButton.setOnClickListener(this);
			}
		}
		// Fan count: empty reads as 0, above 999 shows "999+". A parse error is logged and the
		// label keeps its old text.
		try {
			String str = mActivityDetail.getFanCount();
			if (TextUtils.isEmpty(str) ){
				str = "0";
			};
			int fanCount = Integer.parseInt(str);
			if (fanCount > 999 ) {
				str = "999+";
			}
			mInterestButton.setText(str);
		} catch (Throwable e) {
			WxLog.e("Throwable", e.getMessage(), e);
		}	
		initStatus();
		String  enroll = mActivityDetail.getEnrollCount();
    	if (!TextUtils.isEmpty(enroll)){
    		mBuylistNumTv.setText(enroll);
    		mBuylistNumTv.setVisibility(View.VISIBLE);
    	}else{
    		mBuylistNumTv.setVisibility(View.GONE);
    	}
    	
    	
    	// After the seek-company dialog has been answered for this activity, the button keeps a
    	// fixed chat label. Nothing here switches it back.
    	SharedPreferences pref = PrefsTools.getPreferences(IMChannel.getApplication(), "ActDetailPref");
    	boolean inList = pref.getBoolean(mActivityId, false);
    	if (inList) {
    		mSeekCommonButton.setText("去聊天");
    	}
    	initDetailTag();
    	initQaView();
    	initChatting();
    	
    	initFeedbackCount();
	}
	
	/**
	 * Writes the feedback count into both tab labels (inline and pinned). A count of 0 or a null
	 * total leaves the labels unchanged, and counts above 99 show "99+".
	 */
	private void initFeedbackCount() {
		if (mFeedbackTotalCount != null) {
			int count = Integer.parseInt(mFeedbackTotalCount);
			if (count > 0) {
				String result = "";
				if (count > 99) {
					result = "99+";
				} else 	{
					result = String.valueOf(count);
				}
				if (mLsDetailFeedbackTab != null) {
				    mLsDetailFeedbackTab.setText(getResources().getString(R.string.ls_student_feedback) + "(" +result+")");
				}
		
				if (mLsSecondDetailFeedbackTab != null) {
				    mLsSecondDetailFeedbackTab.setText(getResources().getString(R.string.ls_student_feedback) + "(" +result+")");
				}
			}
		}
	}

	// 动态初始化标签
	private synchronized void initDetailTag() {
		if(mLsActDetailUrlTagLayout != null){
			if(isTagInited){
				return;
			}

			mLsActDetailUrlTagLayout.setVisibility(View.GONE);
			final List<ActTag> tags = mActivityDetail.getTags();
			final int mDptagSize = mTagSize;

			if (null != tags && tags.size() > 0) {
				if(mLsActDetailUrlTagLayout != null){
					mLsActDetailUrlTagLayout.removeAllViews();
				}
				isTagInited = true;
				for (int i = 0; i < tags.size(); i++) {
					final ActTag actTag = tags.get(i);
					if(actTag == null || actTag.getVisiable() == 0){
						continue;
					}
					String icon = actTag.getIcon();
					LinearLayout linearLayout = new LinearLayout(this);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					// 图标
					if(icon != null){
						int size = (int) getResources().getDimension(R.dimen.ls_detail_tag_size);
						LinearLayout.LayoutParams iLayoutParams = new LinearLayout.LayoutParams(size, size);
						iLayoutParams.gravity = Gravity.CENTER_VERTICAL;
						WXNetworkImageView networkImageView = new WXNetworkImageView(this);
						networkImageView.setEnable(true);
						networkImageView.setDefaultWidth(mDptagSize);
						networkImageView.setPlaceHoldImageResId(R.drawable.icon_label_support);
						networkImageView.setErrorImageResId(R.drawable.icon_label_support);
						networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						networkImageView.setLayoutParams(iLayoutParams);
						if(! TextUtils.isEmpty(icon)){
							// Icon URLs are switched from https to http, and everything from the
							// first "?" is dropped before the cleaned value and size go to
							// CommonUtil.getCdnThumbUrl.
							if(icon.startsWith("https:")){
								icon = icon.replaceFirst("https:", "http:");
							}
							int index = icon.indexOf("?");
							if(index >= 0){
								icon = icon.substring(0, index);
							}
						}
						CommonUtil.getCdnThumbUrl(networkImageView, icon, mDptagSize);
						LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(size, size);
						iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
						linearLayout.addView(networkImageView, iconLayoutParams);
					}
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.ls_detail_tag_image_margin);
					layoutParams.gravity = Gravity.CENTER_VERTICAL;
					mLsActDetailUrlTagLayout.addView(linearLayout,layoutParams);
					// 标签名
					TextView textView = new TextView(this);
					textView.setText(actTag.getCname());
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.ls_sixth_grade_text_size) );
					LinearLayout.LayoutParams tlayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					tlayoutParams.gravity = Gravity.CENTER_VERTICAL;
					textView.setLayoutParams(tlayoutParams);
					textView.setSingleLine(true);
					textView.setTextColor(getResources().getColor(R.color.third_text_color));
					//支持点击
					if(! TextUtils.isEmpty(actTag.getTagDescUrl())){
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(! TextUtils.isEmpty(actTag.getTagDescUrl())){
									String url = actTag.getTagDescUrl();
									if(! TextUtils.isEmpty(url) && url.startsWith("http")){
										Intent intent = new Intent();
										intent.setClass(LightServiceActDetailActivity.this, CustomHybridActivity.class);
										intent.putExtra("URL", actTag.getTagDescUrl());
										intent.putExtra("needLogin", true);
										startActivity(intent);
									} else if (!TextUtils.isEmpty(url)){
										ActionUtils.callAction(IMChannel.getApplication(), url, WangXinApi.getInstance().getAccount().getWXContext());
									}
								}
							}
						});
					}
					// 有图标时标签名与图标之间留间隔
					if(icon != null){
						LinearLayout.LayoutParams tagNameLayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
						tagNameLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.ls_detail_tag_margin);
						tagNameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
						linearLayout.addView(textView, tagNameLayoutParams);
					} else {
						linearLayout.addView(textView);
					}
				}
				if(mLsActDetailUrlTagLayout.getChildCount() > 0){
					mLsActDetailUrlTagLayout.setVisibility(View.VISIBLE);
				} else {
					mLsActDetailUrlTagLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 设置购买头像列表
	 */
	private void initAvatorsList() {
		if(mActivityDetail == null){
			return;
		}
		List<String> consumerAvatars = mActivityDetail.getConsumerAvatars();
		if(consumerAvatars!=null&&consumerAvatars.size()>0){
			mBuylistLayout.setVisibility(View.VISIBLE);
			mLsDivider1.setVisibility(View.VISIBLE);
			mBuylistAvatarIv.setVisibility(View.GONE);
			mBuylistAvatarIv2.setVisibility(View.GONE);
			mBuylistAvatarIv3.setVisibility(View.GONE);
			mBuylistAvatarIv4.setVisibility(View.GONE);
			mBuylistAvatarIv5.setVisibility(View.GONE);

			if(consumerAvatars.size() > 0){
				String url0 = consumerAvatars.get(0);
				mBuylistAvatarIv5.setVisibility(View.VISIBLE);
				mBuylistAvatarIv5.setDefaultImageResId(R.drawable.ls_default_head);
				mBuylistAvatarIv5.setErrorImageResId(R.drawable.ls_default_head);
				if(!TextUtils.isEmpty(url0)){
					url0 = CommonUtil.getCustomCdnThumbURL(mBuylistAvatarIv5, url0, 90);
					mBuylistAvatarIv5.setImageUrlEnabled(url0, mImageLoader);
				}
			}
			if(consumerAvatars.size() > 1){
				String url1 = consumerAvatars.get(1);
				mBuylistAvatarIv4.setVisibility(View.VISIBLE);
				mBuylistAvatarIv4.setDefaultImageResId(R.drawable.ls_default_head);
				mBuylistAvatarIv4.setErrorImageResId(R.drawable.ls_default_head);
				if(!TextUtils.isEmpty(url1)){
					url1 = CommonUtil.getCustomCdnThumbURL(mBuylistAvatarIv4, url1, 90);
					mBuylistAvatarIv4.setImageUrlEnabled(url1, mImageLoader);
				}
			}
			if(consumerAvatars.size() > 2){
				String url2 = consumerAvatars.get(2);
				mBuylistAvatarIv3.setVisibility(View.VISIBLE);
				mBuylistAvatarIv3.setDefaultImageResId(R.drawable.ls_default_head);
				mBuylistAvatarIv3.setErrorImageResId(R.drawable.ls_default_head);
				if(!TextUtils.isEmpty(url2)){
					url2 = CommonUtil.getCustomCdnThumbURL(mBuylistAvatarIv3, url2, 90);
					mBuylistAvatarIv3.setImageUrlEnabled(url2, mImageLoader);
				}
			}
			if(consumerAvatars.size() > 3){
				String url3 = consumerAvatars.get(3);
				mBuylistAvatarIv2.setVisibility(View.VISIBLE);
				mBuylistAvatarIv2.setDefaultImageResId(R.drawable.ls_default_head);
				mBuylistAvatarIv2.setErrorImageResId(R.drawable.ls_default_head);
				if(!TextUtils.isEmpty(url3)){
					url3 = CommonUtil.getCustomCdnThumbURL(mBuylistAvatarIv2, url3, 90);
					mBuylistAvatarIv2.setImageUrlEnabled(url3, mImageLoader);
				}
			}
			if(consumerAvatars.size() > 4 && mScreenWidth>480){
				String url4 = consumerAvatars.get(4);
				mBuylistAvatarIv.setVisibility(View.VISIBLE);
				mBuylistAvatarIv.setDefaultImageResId(R.drawable.ls_default_head);
				mBuylistAvatarIv.setErrorImageResId(R.drawable.ls_default_head);
				if(!TextUtils.isEmpty(url4)){
					url4 = CommonUtil.getCustomCdnThumbURL(mBuylistAvatarIv, url4, 90);
					mBuylistAvatarIv.setImageUrlEnabled(url4, mImageLoader);
				}
			}
		}else{
			mBuylistLayout.setVisibility(View.GONE);
			mLsDivider1.setVisibility(View.GONE);
		}
	}

    /**
     * Sets up the bottom bar and the state hint from the front status, the visitor status and
     * ownership. Parse errors leave the previous codes in place. Each branch sets visibility and
     * text explicitly, because the method runs again after every enrol, cancel or reload.
     */
    private void initStatus() {
        try {
            String frontStatus = mActivityDetail.getFrontStatus();
            VisitorInfo vistorInfo = mActivityDetail.getVisitorInfo();
            mfrontStatus = Integer.parseInt(frontStatus);
            if (vistorInfo != null) {
                String userStatus = vistorInfo.getUserStatus();
                mUserStatus = Integer.parseInt(userStatus);
            }

        } catch (Exception ex) {
            WxLog.e("test", ex.getMessage(), ex);
        }
        OwnerInfo ownerInfo = mActivityDetail.getOwnerInfo();
        try {
            long userId = mLightServiceManager.getUserId();
            if (ownerInfo != null) {
                String ownerId = ownerInfo.getUserId();
                // Ownership is decided by comparing the owner's numeric id with the
                // LightServiceManager user id. A non-numeric id is caught and the visitor layout
                // is used.
                if (!TextUtils.isEmpty(ownerId) && Long.parseLong(ownerId) == userId) {
                    isOwner = true;
                }
            }
        } catch (Exception e) {
            WxLog.e("test", e.getMessage(), e);
        }
        if (!isOwner) {
            mOwnPhoneLayout.setVisibility(View.VISIBLE);
            mLsDividerPhone.setVisibility(View.VISIBLE);
            // Visitors always end up with the sign-up label, which lets the canEnroll check below
            // apply to them. Status 2 shows the button and codes 3, 4, 5, 7 and 8 hide or limit
            // it. Other codes keep the current visibility.
            mSignUpButton.setText(R.string.sign_up);
            if (mfrontStatus == 2) {
                mSignUpButton.setVisibility(View.VISIBLE);
                mActStateHintTv.setVisibility(View.GONE);
                mActStateHintIv.setVisibility(View.GONE);
                mSignUpButton.setText(R.string.sign_up);
            }
            // Code 3 keeps sign-up open only for activity type "1". Other types hide the buttons
            // and show a fixed in-progress hint.
            if (mfrontStatus == 3) {
                BaseInfo baseInfo = mActivityDetail.getBaseInfo();
                if (baseInfo != null) {
                    String actType = baseInfo.getActivityType();
                    if (!TextUtils.isEmpty(actType) && actType.equals("1")) {
                        mSignUpButton.setText(R.string.sign_up);
                        mSignUpButton.setVisibility(View.VISIBLE);
                        mActStateHintTv.setVisibility(View.GONE);
                        mActStateHintIv.setVisibility(View.GONE);
                    } else {
                        mSignUpButton.setVisibility(View.GONE);
                        mSignUpIv.setVisibility(View.GONE);
                        mLsDivider.setVisibility(View.GONE);
                        mLsSignUpLayout.setVisibility(View.GONE);
                        mSeekCommonButtonLayout.setVisibility(View.GONE);
                        mActStateHintTv.setText("活动进行中");
                        mActStateHintTv.setVisibility(View.VISIBLE);
                        mActStateHintIv.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (mfrontStatus == 4) {
                mSignUpButton.setVisibility(View.GONE);
                mSignUpIv.setVisibility(View.GONE);
                mLsDivider.setVisibility(View.GONE);
                mLsSignUpLayout.setVisibility(View.GONE);
                mActStateHintTv.setText("活动已结束");
                mSeekCommonButtonLayout.setVisibility(View.GONE);
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
            }
            if (mfrontStatus == 8) {
                mSignUpButton.setVisibility(View.GONE);
                mSignUpIv.setVisibility(View.GONE);
                mLsDivider.setVisibility(View.GONE);
                mLsSignUpLayout.setVisibility(View.GONE);
                mActStateHintTv.setText("活动已取消");
                mSeekCommonButtonLayout.setVisibility(View.GONE);
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
                // Code 8 also hides the share icon; INVISIBLE keeps the title bar spacing.
                mShareIv.setVisibility(View.INVISIBLE);
            }
            if (mfrontStatus == 7) {
                mSignUpButton.setVisibility(View.GONE);
                mSignUpIv.setVisibility(View.GONE);
                mLsDivider.setVisibility(View.GONE);
                mLsSignUpLayout.setVisibility(View.GONE);
                mSeekCommonButtonLayout.setVisibility(View.GONE);
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintTv.setText("活动已取消");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
            }

            if (mfrontStatus == 5) {
                mActStateHintTv.setText("报名已截止");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
                mSignUpButton.setVisibility(View.GONE);
                mSignUpIv.setVisibility(View.GONE);
                mLsDivider.setVisibility(View.GONE);
                mLsSignUpLayout.setVisibility(View.GONE);
                mSeekCommonButtonLayout.setVisibility(View.GONE);
            }
        } else {
            // Owners never see the phone, seek-company or cancel-activity controls unless a status
            // branch below brings them back. The share icon is restored unless the share-target
            // list is empty.
            mOwnPhoneLayout.setVisibility(View.GONE);
            mLsDividerPhone.setVisibility(View.GONE);
            if (applist != null && applist.size() == 0) {
                mShareIv.setVisibility(View.INVISIBLE);
            } else {
                mShareIv.setVisibility(View.VISIBLE);
            }
            mLsCancelActLayout.setVisibility(View.GONE);
            mLsBtnDivider2.setVisibility(View.GONE);
            mSeekCommonButtonLayout.setVisibility(View.GONE);
            mLsStudentLayout.setVisibility(View.GONE);
            // Code 0 hides the whole bottom bar and pins the hint to the parent's bottom by adding
            // a rule to its existing layout params.
            if (mfrontStatus == 0) {
                mBottomLayout.setVisibility(View.GONE);
                mActStateHintTv.setText("正在审核中，请耐心等待^^");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
                mShareIv.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams actStatelp = (RelativeLayout.LayoutParams) mActStateHintTv.getLayoutParams();
                actStatelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                RelativeLayout.LayoutParams actStateIvlp = (RelativeLayout.LayoutParams) mActStateHintIv.getLayoutParams();
                actStateIvlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            } else if (mfrontStatus == 6) {
                // Code 6: editing is refused elsewhere for this code, the bottom bar is hidden and
                // the hint and its icon are pinned to the bottom.
                final String canEdit = mActivityDetail.getCanEdit();
                if(!TextUtils.isEmpty(canEdit) && canEdit.equals("false")){
                    mInterestButton.setEnabled(false);
                }
                mShareIv.setVisibility(View.INVISIBLE);
                mInterestButton.setText(R.string.activity_edit);
                mInterestButton.setVisibility(View.GONE);
                mInterestIv.setImageResource(R.drawable.ico_detail_toolbar_edit);
                mInterestIv.setVisibility(View.GONE);
                mSignUpButton.setVisibility(View.GONE);
                mSignUpIv.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams actStatelp = (RelativeLayout.LayoutParams) mActStateHintTv.getLayoutParams();
                actStatelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mLsSignUpLayout.setVisibility(View.GONE);
                mSeekCommonButtonLayout.setVisibility(View.GONE);
                mLsDivider.setVisibility(View.GONE);
                mActStateHintTv.setText("审核未通过，请登录电脑端重新编辑 ");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams actStateIvlp = (RelativeLayout.LayoutParams) mActStateHintIv.getLayoutParams();
                actStateIvlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else if (mfrontStatus == 2 || mfrontStatus == 1 || mfrontStatus == 5) {
                mSignUpButton.setText(R.string.activity_edit);
                mSignUpButton.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
                mLsSignUpLayout.setLayoutParams(lp);
                mLsSignUpLayout.setBackgroundDrawable(null);
                mSignUpButton.setTextColor(getResources().getColor(R.color.ls_text_color));
                mSignUpButton.setTextSize(15);
                mLsStudentLayout.setVisibility(View.VISIBLE);
                mLsInterestLayout.setVisibility(View.GONE);
                mSignUpIv.setImageResource(R.drawable.ico_detail_toolbar_edit);
                mActStateHintTv.setText("审核通过，恭喜发布成功，请关注学员报名^^");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
                mLsCancelActLayout.setVisibility(View.VISIBLE);
                mLsBtnDivider2.setVisibility(View.VISIBLE);

            } else if (mfrontStatus == 3) {
                mLsStudentLayout.setVisibility(View.VISIBLE);
                mLsInterestLayout.setVisibility(View.GONE);
                final String canEdit = mActivityDetail.getCanEdit();
                // During code 3 the owner can edit only when canEdit is exactly "true"; otherwise
                // the edit controls are hidden.
                if (!TextUtils.isEmpty(canEdit) && canEdit.equals("true")) {
                    mSignUpButton.setText(R.string.activity_edit);
                    mSignUpButton.setVisibility(View.VISIBLE);
                    mSignUpIv.setVisibility(View.VISIBLE);
                    mSignUpIv.setImageResource(R.drawable.ico_detail_toolbar_edit);
                    mSignUpButton.setTextColor(getResources().getColor(R.color.ls_text_color));
                    mSignUpButton.setTextSize(15);
                    mLsSignUpLayout.setVisibility(View.VISIBLE);
                    mLsDivider.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
                    mLsSignUpLayout.setLayoutParams(lp);
                    mLsSignUpLayout.setBackgroundDrawable(null);
                } else {
                    mSignUpButton.setVisibility(View.GONE);
                    mSignUpIv.setVisibility(View.GONE);
                    mLsSignUpLayout.setVisibility(View.GONE);
                    mLsDivider.setVisibility(View.GONE);
                }
                mActStateHintTv.setText("活动进行中");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
            } else if (mfrontStatus == 4) {
                mLsStudentLayout.setVisibility(View.VISIBLE);
                mLsInterestLayout.setVisibility(View.GONE);
                mSignUpButton.setVisibility(View.GONE);
                mSignUpIv.setVisibility(View.GONE);
                mLsDivider.setVisibility(View.GONE);
                mLsSignUpLayout.setVisibility(View.GONE);
                mActStateHintTv.setText("活动已结束");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
            } else if (mfrontStatus == 7) {
                mShareIv.setVisibility(View.INVISIBLE);
                mLsStudentLayout.setVisibility(View.VISIBLE);
                mLsInterestLayout.setVisibility(View.GONE);
                mSignUpButton.setVisibility(View.GONE);
                mLsDivider.setVisibility(View.GONE);
                mSignUpIv.setVisibility(View.GONE);
                mLsSignUpLayout.setVisibility(View.GONE);
                mActStateHintTv.setText("活动已取消");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
            } else if (mfrontStatus == 8) {
                mShareIv.setVisibility(View.INVISIBLE);
                mLsStudentLayout.setVisibility(View.VISIBLE);
                mLsInterestLayout.setVisibility(View.GONE);
                mSignUpButton.setVisibility(View.GONE);
                mLsDivider.setVisibility(View.GONE);
                mSignUpIv.setVisibility(View.GONE);
                mLsSignUpLayout.setVisibility(View.GONE);
                mActStateHintTv.setText("活动已删除，违反活动发布规范。");
                mActStateHintTv.setVisibility(View.VISIBLE);
                mActStateHintIv.setVisibility(View.VISIBLE);
            }
        }
        // Applies only while the button reads the sign-up label as a String, which after the
        // visitor branch is always so. When canEnroll is "false" the sign-up controls go away. The
        // server's reason appears only if no other hint is showing, and a reason containing a
        // fixed marker text also hides sharing.
        CharSequence charSequence = mSignUpButton.getText();
        if (charSequence instanceof String) {
            String name = (String) charSequence;
            if (getResources().getString(R.string.sign_up).equals(name)) {
                final String canEnroll = mActivityDetail.getCanEnroll();
                if (!TextUtils.isEmpty(canEnroll) && canEnroll.equals("false")) {
                    mSignUpButton.setEnabled(false);
                    mSignUpButton.setClickable(false);
                    mSignUpButton.setVisibility(View.GONE);
                    mLsDivider.setVisibility(View.GONE);
                    mSignUpIv.setVisibility(View.GONE);
                    mLsSignUpLayout.setVisibility(View.GONE);
                    mSeekCommonButtonLayout.setVisibility(View.GONE);
                    final String reason = mActivityDetail.getNoEnrollReason();
                    if (mActStateHintTv.getVisibility() == View.GONE && !TextUtils.isEmpty(reason)) {
                        mActStateHintTv.setText(reason);
                        mActStateHintTv.setVisibility(View.VISIBLE);
                        mActStateHintIv.setVisibility(View.VISIBLE);
                        if(reason.contains("预览"))
                            mShareIv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }


    /**
     * On an answer row whose first reply was written by the current user, offers to delete that
     * reply through LsActRest.deleteAnswer; the result returns to mDeleteAnswercallback. These two
     * ids always consume the long click, even when no dialog appears. Other ids return false.
     */
    @Override
    public boolean onLongClick(View view) {
        boolean result = false;
        switch (view.getId()) {
            case R.id.ls_qa_answer_layout:
            case R.id.ls_answer_content_tv:
                WxLog.d("test", "onLongClick");
                Object tag = view.getTag();
                if (tag instanceof QueryQuestionItem) {
                    final QueryQuestionItem queryQuestionItem = (QueryQuestionItem) tag;
                    if (queryQuestionItem.getReplyList() != null && queryQuestionItem.getReplyList().size() > 0) {
                        QueryQuestionReply queReply = (QueryQuestionReply) queryQuestionItem.getReplyList().get(0);
                        final String replyName = queReply.getNick();
                        final String myName = AccountUtils.getShortUserID(mAccount.getLid());

                        if (replyName != null && replyName.equals(myName)) {
                            new WxAlertDialog.Builder(this)
                                    .setMessage("确定删除回复")
                                    .setPositiveButton(R.string.confirm_blank, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // Ids are parsed inside the confirm handler. A bad
                                                // value is caught and logged, and no request is
                                                // sent.
                                                final long actid = Long.parseLong(queryQuestionItem.getActivityId());
                                                final long replyId = Long.parseLong(((QueryQuestionReply) queryQuestionItem.getReplyList().get(0)).getFeedbackId());
                                                final String qestionId = queryQuestionItem.getFeedbackId();
                                                LsActRest.deleteAnswer(actid, replyId, qestionId, mDeleteAnswercallback);
                                            } catch (Throwable e) {
                                                WxLog.e("Throwable", e.getMessage(), e);
                                            }
                                        }
                                    }).setNegativeButton(R.string.cancel_blank, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(true).create().show();
                        }
                    }
                }
                result = true;
                break;

        }
        return result;
    }

    /**
     * Draws the feedback tab only while it is selected. It shows at most five entries, and index 4
     * or the last entry gets the last-row flag. Then it sets the "view all" text and the tab
     * counts. An empty or null list shows one reused empty view, and isFeedbackInited stays false
     * so later data can still be drawn.
     */
    private synchronized void initFeedback() {
        if (currentTab == 2 && !isFeedbackInited && feedbackContentList != null && feedbackContentList.size() > 0) {
            isFeedbackInited = true;
            mActivityFeedbackLayout.removeAllViews();
            for (int i = 0; i < 5; i++) {
                if (feedbackContentList.size() > i) {
                    // Image taps and author taps on each entry go to the two listeners defined
                    // near the top of the class; the entry index becomes the image tag.
                    ViewHelper.initFeedbackItem(mActivityFeedbackLayout, mlayoutInflater, feedbackContentList.get(i), mImageLoader, false,
                            null, null, i == 4 || i == feedbackContentList.size() - 1, null, i, mFeedbackImageListener, mFeedbackHeadClickListener, mHandler, mAccount,true);
                }
            }
            if (!TextUtils.isEmpty(mFeedbackTotalCount)) {
                String temp = String.format(getResources().getString(R.string.ls_act_detail_all_feedback_num), mFeedbackTotalCount);
                mViewMoreFeedBackTv.setText(temp);
            }
            if (mViewMoreFeedBackTv != null) {
                mViewMoreFeedBackTv.setVisibility(View.VISIBLE);
            }
            if (mActivityFeedbackLayout != null) {
                mActivityFeedbackLayout.setVisibility(View.VISIBLE);
            }
            int total = 0;
            if (!TextUtils.isEmpty(mFeedbackTotalCount)) {
                total = Integer.parseInt(mFeedbackTotalCount);
            }
            if (total > 0) {
                String temp = "";
                if (total > 99) {
                    temp = "99+";
                } else {
                    temp = String.valueOf(total);
                }
                if (mLsDetailFeedbackTab != null) {
                    mLsDetailFeedbackTab.setText(getResources().getString(R.string.ls_student_feedback) + "(" + temp + ")");
                }
                if (mLsSecondDetailFeedbackTab != null) {
                    mLsSecondDetailFeedbackTab.setText(getResources().getString(R.string.ls_student_feedback) + "(" + temp + ")");
                }
            }
        } else if (currentTab == 2 && mActivityFeedbackLayout != null && (feedbackContentList == null || (feedbackContentList != null && feedbackContentList.size() == 0))) {
            mActivityFeedbackLayout.removeAllViews();
            mActivityFeedbackLayout.setVisibility(View.VISIBLE);
            // The empty view is inflated once. removeAllViews above detaches it, so adding it
            // again is allowed.
            if (mFeedbackEmptyView == null) {
                mFeedbackEmptyView = mlayoutInflater.inflate(R.layout.ls_act_feedback_empty_layout, null, false);
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mActivityFeedbackLayout.addView(mFeedbackEmptyView, layoutParams);
            mViewMoreFeedBackTv.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the Q&A list when mIsQaInited was cleared. It shows at most 10 questions with the
     * owner flag and this activity as the click and long-click handler, then the capped total. A
     * non-null empty list shows the empty layout. A null list shows it on every call, since the
     * first branch needs a list.
     */
    private void initQaView() {
        if (!mIsQaInited && mQueryQuestionList != null && mLsQaLayout != null) {
            mIsQaInited = true;
            mLsQaLayout.setVisibility(View.VISIBLE);
            mLsQaLayout.removeAllViews();
            if (mQueryQuestionList.size() > 0) {
                for (int i = 0; i < 10; i++) {
                    if (mQueryQuestionList.size() > i) {
                        ViewHelper.initQaItem(mLsQaLayout, mlayoutInflater, mQueryQuestionList.get(i), mImageLoader, i == mQueryQuestionList.size() - 1, i, isOwner, this, this, this, this, this, mAccount);
                    }
                }
                String temp = "";
                // Example: 120 questions shows "99+" inside the fixed label; 7 shows 7.
                if (mQuestionTotalCount > 99) {
                    temp = "99+";
                } else {
                    temp = String.valueOf(mQuestionTotalCount);
                }
                mLsAllQaTv.setText("所有提问(" + temp + ")");
                mLsAllQaTv.setVisibility(View.VISIBLE);
            } else {
                View empty_qa_view = mlayoutInflater.inflate(R.layout.ls_act_qa_empty_layout, mLsQaLayout, false);
                mLsQaLayout.setVisibility(View.VISIBLE);
                mLsQaLayout.removeAllViews();
                mLsQaLayout.addView(empty_qa_view);
                mLsAllQaTv.setVisibility(View.GONE);
            }
            // hide the bottom Q&A bar when the current user is the activity owner
            if (mAccount != null && mActivityDetail.getOwnerInfo() != null && mActivityDetail.getOwnerInfo().getNick() != null) {
                String myName = AccountUtils.getShortUserID(mAccount.getLid());
                String replyName = mActivityDetail.getOwnerInfo().getNick();
                if (replyName.equals(myName)) {
                    mLsQaBottomLayout.setVisibility(View.GONE);
                }
            }
        } else if (mQueryQuestionList == null && mLsQaLayout != null) {
            View empty_qa_view = mlayoutInflater.inflate(R.layout.ls_act_qa_empty_layout, mLsQaLayout, false);
            mLsQaLayout.setVisibility(View.VISIBLE);
            mLsQaLayout.removeAllViews();
            mLsQaLayout.addView(empty_qa_view);
            mLsAllQaTv.setVisibility(View.GONE);
        }
    }

    /**
     * Two steps. Tribe info is requested once per screen. Then, at most once per
     * GET_MESSAGE_INTERVAL (60 s), the last 10 messages of the tribe conversation load into
     * mMsgLoadCallback. The time is stamped before the tribe id is checked, so a detail without a
     * tribe id still blocks the next try for 60 s.
     */
    private synchronized void initChatting() {

        if (mYWTribeService != null && mActivityDetail != null && mActivityDetail.getBaseInfo() != null && !mIsTribeInfoInited) {
            String tribeId = mActivityDetail.getBaseInfo().getTribeId();
            if (tribeId != null) {
                mIsTribeInfoInited = true;
                // A non-numeric tribe id throws NumberFormatException here after the flag is set,
                // so no retry follows.
                mYWTribeService.getTribeFromServer(mTribeInfoCallback, Long.parseLong(tribeId));
            }
        }

        if (mConversationManager != null && mActivityDetail != null && mActivityDetail.getBaseInfo() != null && System.currentTimeMillis() - mLastGetChatMsgTime > GET_MESSAGE_INTERVAL) {
            String tribeId = mActivityDetail.getBaseInfo().getTribeId();
            mLastGetChatMsgTime = System.currentTimeMillis();
            if (tribeId != null) {
                // Conversations are keyed "tribe" plus the id. If none is cached, a custom
                // conversation of type HJTribe is created under the same key.
                String conversationId = "tribe" + tribeId;
                if (mConversation == null) {
                    mConversation = mConversationManager.getConversationByConversationId(conversationId);
                }
                if (mConversation == null) {
                    mConversation = mConversationManager.getConversationCreater().createCustomConversation("tribe" + tribeId, YWConversationType.HJTribe);
                }
                if (mConversation != null) {
                    // The listener is added on every load that gets this far.
                    mConversation.getMessageLoader().addMessageListener(mYWMessageListener);
                    mConversation.getMessageLoader().loadMessage(10, mMsgLoadCallback);
                }
            }
        }

    }

    /**
     * 初始化最近聊天消息view
     */
    private void initChatLastMsgView() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mChatMsgList.size() > 0) {
                    int size = mChatLastMsgLayout.getWidth();
                    LsActDetailChatAdapter adapter = new LsActDetailChatAdapter(R.layout.ls_act_detail_chat_item, mChatMsgList, size);
                    adapter.setOnClickListener(LightServiceActDetailActivity.this);
                    mChatLastMsgLayout.setTabAdapter(adapter);
                    mChatLastMsgLayout.startAutoScroll();
                    if (mChatLastMsgEmptyTv != null) {
                        mChatLastMsgEmptyTv.setVisibility(View.GONE);
                    }
                } else {
                    if (mChatLastMsgEmptyTv != null) {
                        mChatLastMsgEmptyTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 初始化推荐活动
     */
    private void initRecommendView() {
        if (mActivityDetail != null) {
            final RecommentActivity recommentActivity = mActivityDetail.getRecommentActivity();
            if (recommentActivity != null) {
                mLsDivider4.setVisibility(View.VISIBLE);
                mActivityRecommandLayout.setVisibility(View.VISIBLE);
                mActivityRecommandTv.setVisibility(View.VISIBLE);
                String mainPicUrl = recommentActivity.getMainPicture();
                if (Util.isCdnImage(mainPicUrl)) {
                    mainPicUrl += "_200x200.jpg";
                }

                mActivityRecommandIv.setEnable(true);
                mActivityRecommandIv.setPlaceHoldImageResId(R.drawable.pic_loading);
                mActivityRecommandIv.setErrorImageResId(R.drawable.pic_loading);
                mActivityRecommandIv.setDefaultWidth(200);
                final String recommendPicString = mainPicUrl;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActivityRecommandIv.setImageUrl(recommendPicString, mImageLoader);
                    }
                }, 1000);


                mActivityRecommandTitle.setText(recommentActivity.getTitle());
                String time = recommentActivity.getActiveBeginTime();
                if (!TextUtils.isEmpty(time)) {
                    try {
                        String timeString = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(), Long.parseLong(time), false, true);
                        mActivityRecommandTimeTv.setText(String.format(getString(R.string.time_prefix_string),timeString));

                    } catch (Exception e) {
                        WxLog.w(TAG, "initRecommendView: ", e);
                    }
                }

                String addr = CommonUtil.getCommonLocationAddr(recommentActivity.getLbsLocation(), LsPojoCommonUtil.unpackLocationAddr(recommentActivity.getLocation()));
                mActivityRecommandAddrTv.setText(String.format(getString(R.string.address_prefix_string),addr));

                String formatString = getResources().getString(R.string.ls_act_detail_recommend_num);
                String fanNum = recommentActivity.getFanCount();
                fanNum = fanNum == null ? "0" : fanNum;
                String string = String.format(formatString, fanNum);
                mActivityRecommandNumTv.setText(string);
            } else {
                mLsDivider4.setVisibility(View.GONE);
                mActivityRecommandLayout.setVisibility(View.GONE);
                mActivityRecommandTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 关注/取消
     */
    public void favorArtistOrActivity(long itemId, String type, boolean isfavorite) {
        LsCommonRest.favorArtistOrActivity(itemId, type, isfavorite, new OnAsyncMtopUICallback<Boolean>() {
            @Override
            public void onUpdateUI(Boolean result) {
                if (result != null) {
                    updateDataFromFavorActivity(result);
                }
            }
        });
    }

    /**
     * Central click dispatcher for the page, the Q&A rows, the chat ticker, both popups and the
     * no-network dialog. Most cases send a click-tracking event and then open a screen or a dialog
     * built from mActivityDetail.
     */
    @Override
    public void onClick(final View view) {
        int viewId = view.getId();
        switch (viewId) {
        case R.id.ls_act_addr_tv:
            BaseInfo baseInfo = mActivityDetail.getBaseInfo();
            if (baseInfo != null) {
                LbsLocation locationVO = baseInfo.getLbsLocation();

                // The map opens with the parsed latitude and longitude and the unpacked place
                // name. The tracking event is sent even without a location.
                if (locationVO != null) {
                    Intent intent = new Intent(LightServiceActDetailActivity.this, GoogleMapActivity.class);
                    intent.putExtra("latitude", Double.parseDouble(locationVO.getLat()));
                    intent.putExtra("longitude", Double.parseDouble(locationVO.getLng()));
                    intent.setAction("viewAction");
                    intent.putExtra("isNavigation", true);
                    intent.putExtra("addressName", LsPojoCommonUtil.unpackLocation(baseInfo.getLocation()));
                    startActivity(intent);
                }
            }
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_GoToHere");

            break;
        // Opens the activity's tribe chat. If the conversation presenter holds it, its unread
        // count is posted first. needQuitRoom is false only when the user is the owner. The result
        // comes back under request code 124.
        case R.id.ls_chat_layout:
        case R.id.chat_avatar_iv:
        case R.id.chat_last_msg_tv:
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_Chat");

            if (mActivityDetail == null || mActivityDetail.getBaseInfo() == null) {
                break;
            }

            String tribeId = mActivityDetail.getBaseInfo().getTribeId();
            String chatRoomId = null;
            if (mActivityDetail.getVisitorInfo() != null) {
                chatRoomId = mActivityDetail.getVisitorInfo().getInChatRoom();
            }

            if (!TextUtils.isEmpty(tribeId)) {
                try {
                    HJTribeConversation conversation = (HJTribeConversation)LsHJTribeConversationPresenter.getInstance().
                            getHJTribeConversationMap().get("tribe" + tribeId);
                    if (conversation != null) {
                        EventBus.getDefault().post(new GotoChatRoomFromActDetailEvent(tribeId, conversation.getUnreadCount()));
                    }
                    long mTribeId = Long.parseLong(tribeId);
                    Intent intent = new Intent(this, WxChattingActvity.class);
                    intent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
                    intent.putExtra("extraTribeId", mTribeId);
                    intent.putExtra("conversationType", YWConversationType.HJTribe.getValue());
                    intent.putExtra("activityId", mActivityId);
                    intent.putExtra("ownerId",mActivityDetail.getOwnerInfo().getUserId());
                    intent.putExtra("inChatRoom", chatRoomId);
                    String chatTitle = mActivityDetail.getBaseInfo().getTitle();
                    if (mWxTribe != null) {
                        // Title capped to about 15 characters including the count. Example: with
                        // 23 members the suffix "...(23)" is 7 characters, so a 12-character title
                        // keeps its first 8. A 6-character title is kept whole.
                        String memberCount = "...(" + mWxTribe.getMemberCount() + ")";
                        //限制标题总长度，超出时截断后再拼接人数
                        final int maxAppendLength = 15;
                        int subIndex = maxAppendLength - memberCount.length();
                        if (chatTitle.length() > subIndex) {
                            chatTitle = chatTitle.substring(0, subIndex) + memberCount;
                        } else {
                            chatTitle = chatTitle + memberCount;
                        }
                    }

                    String shortId  = AccountUtils.getShortUserID(mAccount.getLid());
                    String shortOwnerId = mActivityDetail.getOwnerInfo().getNick();
                    if(!TextUtils.isEmpty(shortId) && shortId.equals(shortOwnerId)){
                        intent.putExtra("needQuitRoom", false);
                    }else {
                        intent.putExtra("needQuitRoom", true);
                    }

                    intent.putExtra("chatTitle", chatTitle);
                    startActivityForResult(intent, 124);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            break;

        case R.id.owner_layout:
            if (mActivityDetail == null) {
                break;
            }
            OwnerInfo ownerInfo = mActivityDetail.getOwnerInfo();

            if (ownerInfo == null) {
                break;
            }
            //服务者已隐退时给出提示，不进行跳转
            if (ownerInfo.getStatus() != null && ownerInfo.getStatus().equals("0")) {
                NotificationUtils.showToast("该服务者已隐退", this);
                break;
            }

            if (ownerInfo != null) {
                LsTransGate.viewLsArtistDetail(this, ownerInfo.getUserId());
            }

            break;

        case R.id.owner_favor_button:

            // Owners cannot follow themselves; visitors go through onInterestArtist.
            if (isOwner) {
                //不能关注自己
                NotificationUtils.showToast("您不能关注自己，去看看其他行家吧", this);
            } else {
                onInterestArtist();
            }

            break;
        case R.id.ls_all_qa_tv:

            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_AllQ");

            // The all-questions screen opens only when at least one question is loaded. It gets
            // the ids, type 3 and whether the viewer is the owner.
            if (mActivityId != null && mQueryQuestionList != null && mQueryQuestionList.size() > 0) {
                if (mActivityDetail != null) {
                    Intent intent = new Intent(this, LsActQaActivity.class);
                    intent.putExtra("ActivityId", Long.parseLong(mActivityId));
                    if (mActivityDetail != null && mActivityDetail.getOwnerInfo() != null) {
                        intent.putExtra("OwnerNick", mActivityDetail.getOwnerInfo().getNick());
                    }

                    if (mActivityDetail != null && mActivityDetail.getBaseInfo() != null) {
                        intent.putExtra("OwnerId", mActivityDetail.getBaseInfo().getOwnerId());
                    }

                    intent.putExtra("Type", 3);
                    OwnerInfo owner = mActivityDetail.getOwnerInfo();
                    if (owner != null && mAccount != null) {
                        String ownerId = owner.getNick();
                        String shortId  = AccountUtils.getShortUserID(mAccount.getLid());
                        if(shortId != null && shortId.equals(ownerId)){
                            intent.putExtra("IsOwnerQuestion", true);
                        }else {
                            intent.putExtra("IsOwnerQuestion", false);
                        }
                    }
                    startActivity(intent);
                }
            }
            break;
        case R.id.ls_question_tv:
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_IASK");
            // Mode 1 is the plain ask menu; the reply handlers below use 2 when a question has no
            // reply and 3 when it has one.
            mLsQaMenuPresenter.showPopMenu(1, null, null, null, null);
            break;
        case R.id.activity_recommand_layout:
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_RecommendAct");
            if (mActivityDetail != null && mActivityDetail.getRecommentActivity() != null) {
                RecommentActivity act = mActivityDetail.getRecommentActivity();
                LsTransGate.viewLsActivityDetail(this, act.getActivityId(), act.getOwnerId());
            }
            break;
        // Hands the loaded first page and the more flag to the list screen. "HasIntent" is put
        // twice, and the second value, true, replaces the first.
        case R.id.view_more_feed_back_tv:
            Intent intent = new Intent(LightServiceActDetailActivity.this, LightServiceFeedbackListActivity.class);
            intent.putParcelableArrayListExtra("feedbackList", feedbackContentList);
            intent.putExtra("hasMore", mHasMore);
            intent.putExtra("activityId", String.valueOf(FEEDBACK_ACTIVITY_ID));
            intent.putExtra("ownerId", mActivityDetail.getOwnerInfo().getUserId());
            intent.putExtra("HasIntent", false);
            intent.putExtra("HasIntent", true);
            startActivity(intent);
            break;

        case R.id.back_iv:
            onBackPressed();
            break;

        // Without a network only a toast shows. Otherwise a share card view is filled by
        // initShareData. Its image listener reports into the ShareSyncData passed on to the share
        // popup. An empty recommendation is replaced by a fixed summary.
        case R.id.share_iv:
            if (!NetworkUtil.isNetworkAvailable(this)) {
                NotificationUtils.showToast(R.string.net_null, this);
                break;
            }

            View shareView = mlayoutInflater.inflate(R.layout.ls_act_detail_share_layout_new, null, false);

            ShareSyncData syncData = new ShareSyncData();
            initShareData(shareView, syncData);
            if(mActivityDetail != null && mActivityDetail.getBaseInfo() != null){
                BaseInfo shareBaseInfo = mActivityDetail.getBaseInfo();

                //设置配图
                String imageUrl = shareBaseInfo.getMainPicture();
                String title = shareBaseInfo.getTitle();
                String extendUrl = shareBaseInfo.getH5Url();
                String extendWXUrl = shareBaseInfo.getH5ForWeixinUrl();
                String mThumbUrl    = CommonUtil.getCdnThumbURL(null,
                        imageUrl, mImageSize);
                // The thumbnail used for sharing is the local path that
                // CommonUtil.getLocalImagePath gives for the same thumbnail URL.
                String mThumbFileName = CommonUtil.getLocalImagePath(mThumbUrl);
                String summary = TextUtils.isEmpty(mActivityDetail.getBaseInfo().getRecommend()) ? "旺信行家，带你体验不一样的生活" : mActivityDetail.getBaseInfo().getRecommend();

                ShareData shareData = new ShareData(title,
                        summary, // summary
                        extendUrl, // target url
                        mThumbFileName, // image path
                        shareView, // share view
                        extendUrl, // wxSession share
                        mThumbFileName, //微信好友分享图片路径
                        extendWXUrl);
                shareData.setExtraShareStringForWeixinTitle(title);
                shareData.setActivityId(mActivityId);
                shareData.setImageUrl(imageUrl);
                shareData.setExtraShareStringForWeiboTitle("#旺信行家#我在旺信行家上发现一个有意思的活动: " + title + "@" + "旺信行家");

                LsTransGate.popupShareWindowForActivity(this, mScrollView, shareData, null,
                        2, "Page_QFW_Activity_Detail", false, syncData, true);

            }
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_Share");
            break;

        case R.id.ls_interest_layout:

            // For owners this control acts by its label: edit (refused in state 6) or student
            // management. It breaks before the tracking call at the end of the case.
            if (isOwner) {
                CharSequence charSeq = mInterestButton.getText();

                if (!(charSeq instanceof String)) {
                    break;
                }

                String charString = (String)charSeq;
                if (getResources().getString(R.string.activity_edit).equals(charString)) {

                    if (mfrontStatus == 6) {
                        NotificationUtils.showToast("请登录电脑编辑活动", this);
                    } else {

                        if (mActivityDetail != null && mActivityDetail.getBaseInfo() != null) {
                            LsTransGate.gotoLsActivityEdit(this, mActivityId);
                        }
                        TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_EditActivity");
                    }

                } else if (getResources().getString(R.string.student_management).equals(charString)) {
                    LsTransGate.gotoLsStudentManagmant(this, mActivityId,
                            Boolean.parseBoolean(mActivityDetail.getBaseInfo().getNeedAudit()));
                    TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_AudienceManagement");
                }
                break;

            } else {
                if (mActivityDetail != null) {
                    VisitorInfo visitorInfo = mActivityDetail.getVisitorInfo();
                    if (visitorInfo != null) {
                        // Visitors send the current fan state ("true" or "false"); any other value
                        // sends nothing. updateDataFromFavorActivity flips the state once the
                        // request succeeds.
                        String fanStr = visitorInfo.getFan();

                        if (!TextUtils.isEmpty(fanStr) && fanStr.equals("true")) {
                            favorArtistOrActivity(Long.parseLong(mActivityId), "activity", true);
                        } else if (!TextUtils.isEmpty(fanStr) && fanStr.equals("false")) {
                            favorArtistOrActivity(Long.parseLong(mActivityId), "activity", false);
                        }
                    }
                }
            }
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_Fav");
            break;
        case R.id.ls_student_layout:
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_AudienceManagement");
            LsTransGate.gotoLsStudentManagmant(this, mActivityId,
                    Boolean.parseBoolean(mActivityDetail.getBaseInfo().getNeedAudit()));
            break;
        case R.id.seek_common_button_layout:

            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_Together");

            if (mActivityDetail == null) {
                break;
            }

            // The first tap shows the seek-company dialog, which records the answer. Later taps
            // open the chat directly with the member count appended to the title, uncut.
            Boolean hasCommon = PrefsTools.getPreferences(IMChannel.getApplication(), "ActDetailPref")
                                    .getBoolean(mActivityId, false);

            if (!hasCommon) {
                showSeekCommonDialog();
            } else {
                if (mActivityDetail == null || mActivityDetail.getBaseInfo() == null) {
                    break;
                }

                tribeId = mActivityDetail.getBaseInfo().getTribeId();
                chatRoomId = null;
                if (mActivityDetail.getVisitorInfo() != null) {
                    chatRoomId = mActivityDetail.getVisitorInfo().getInChatRoom();
                }

                if (!TextUtils.isEmpty(tribeId)) {
                    try {
                        HJTribeConversation conversation = (HJTribeConversation)LsHJTribeConversationPresenter.getInstance().
                                getHJTribeConversationMap().get("tribe" + tribeId);
                        if (conversation != null) {
                            EventBus.getDefault().post(new GotoChatRoomFromActDetailEvent(tribeId, conversation.getUnreadCount()));
                        }
                        long mTribeId = Long.parseLong(tribeId);
                        Intent tribeIntent = new Intent(this, WxChattingActvity.class);
                        tribeIntent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
                        tribeIntent.putExtra("extraTribeId", mTribeId);
                        tribeIntent.putExtra("conversationType", YWConversationType.HJTribe.getValue());
                        tribeIntent.putExtra("activityId", mActivityId);
                        tribeIntent.putExtra("ownerId",mActivityDetail.getOwnerInfo().getUserId());
                        tribeIntent.putExtra("inChatRoom", chatRoomId);

                        //只有活动创建者本人不退群
                        String shortId  = AccountUtils.getShortUserID(mAccount.getLid());
                        String shortOwnerId = mActivityDetail.getOwnerInfo().getNick();
                        if (!TextUtils.isEmpty(shortId) && shortId.equals(shortOwnerId)) {
                            tribeIntent.putExtra("needQuitRoom", false);
                        } else {
                            tribeIntent.putExtra("needQuitRoom", true);
                        }

                        String chatTitle = mActivityDetail.getBaseInfo().getTitle();
                        if(mWxTribe != null){
                            chatTitle += "("+mWxTribe.getMemberCount()+")";
                        }
                        tribeIntent.putExtra("chatTitle",chatTitle);
                        startActivityForResult(tribeIntent, 124);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        case R.id.owner_phone_button_layout:
            //判断服务者是否有电话
            String phoneNumber = mActivityDetail.getOrganizerTel();
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_Phone");

            if (TextUtils.isEmpty(phoneNumber)) {
                //都没有电话给警告提示
                NotificationUtils.showToast("该服务者还没有填写电话哦~", this);
            } else {
                final String[] phoneItem = phoneNumber.split(",");

                if (phoneItem != null && phoneItem.length > 0) {

                    AlertDialog.Builder builder = new WxAlertDialog.Builder(this);
                    builder.setTitle("选择电话").setCancelable(true).setItems(phoneItem, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (which >= 0 && which < phoneItem.length) {

                                String tel = phoneItem[which];

                                try {
                                    Intent intent8 = new Intent(Intent.ACTION_DIAL);
                                    intent8.setData(Uri.parse("tel:" + tel));
                                    startActivity(intent8);
                                } catch (Exception e) {
                                    WxLog.e("LightServiceActDetailActivity", e.getMessage(), e);

                                }
                            }

                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog seekCommonDialog = builder.create();

                    seekCommonDialog.show();
                }

            }
            break;
        case R.id.ls_sign_up_layout:

            // The sign-up layout acts by the button label: sign up, cancel enrolment, add
            // feedback, student management or edit. A disabled button, which happens while a
            // sign-up popup is open, ignores taps.
            if (mSignUpButton.isEnabled()) {
                CharSequence charSeq = mSignUpButton.getText();

                if (charSeq != null) {
                    String charString = charSeq.toString();

                    if (getResources().getString(R.string.sign_up).equals(charString)) {
                        //这里设置sign_up的状态
                        mSignUpButton.setEnabled(false);

                        // When the city saved in the "ls_city" preference differs from the
                        // activity's city, the user must confirm first. Both paths then open the
                        // same popup.
                        if (!TextUtils.equals(PrefsTools.getPreferences(IMChannel.getApplication(), "lightServiceNewFile")
                                             .getString("ls_city", ""), mActivityDetail.getBaseInfo().getCity())) {
                            new WxAlertDialog.Builder(LightServiceActDetailActivity.this).setMessage("活动举办地在 " +
                                    mActivityDetail.getBaseInfo().getCity() + " , 是否继续报名？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    boolean hasAddress = false;
                                    ExtendInfo extendInfo = mActivityDetail.getExtendInfo();
                                    if (extendInfo != null) {
                                        hasAddress = extendInfo.isHasOrderAddress();
                                    }

                                    Bundle bundle = new Bundle();
                                    // priceType is passed only when present; Integer.valueOf
                                    // throws on a non-numeric value.
                                    if(!TextUtils.isEmpty(mActivityDetail.getBaseInfo().getPriceType())) {
                                        bundle.putInt("priceType", Integer.valueOf(mActivityDetail.getBaseInfo().getPriceType()));
                                    }

                                    // The popup gets the discount price when one exists and the
                                    // plain price otherwise, along with the tags, SKUs and whether
                                    // a delivery address is required.
                                    if (TextUtils.isEmpty(mActivityDetail.getBaseInfo().getDiscountPrice())) {
                                        mSignupPresenter = LsTransGate.popupSignUpWindow(LightServiceActDetailActivity.this, view, mActivityDetail.getBaseInfo().getOwnerId(),
                                                mActivityDetail.getBaseInfo().getActivityId(), mActivityDetail.getBaseInfo().getOwnerRealName(),
                                                mActivityDetail.getBaseInfo().getNeedAudit(), mActivityDetail.getBaseInfo().getPrice(), uniqueKey, mActivityDetail.getTags(),
                                                mActivityDetail.getBaseInfo().getHasSku(), mActivityDetail.getSkus(), bundle, hasAddress, mSignUpCallback, closeListener);
                                    } else {
                                        mSignupPresenter = LsTransGate.popupSignUpWindow(LightServiceActDetailActivity.this, view, mActivityDetail.getBaseInfo().getOwnerId(),
                                                mActivityDetail.getBaseInfo().getActivityId(), mActivityDetail.getBaseInfo().getOwnerRealName(),
                                                mActivityDetail.getBaseInfo().getNeedAudit(), mActivityDetail.getBaseInfo().getDiscountPrice(), uniqueKey, mActivityDetail.getTags(),
                                                mActivityDetail.getBaseInfo().getHasSku(), mActivityDetail.getSkus(), bundle, hasAddress, mSignUpCallback, closeListener);
                                    }

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mSignUpButton.setEnabled(true);
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mSignUpButton.setEnabled(true);
                                }
                            }).create().show();
                        } else {
                            boolean hasAddress = false;
                            ExtendInfo extendInfo = mActivityDetail.getExtendInfo();
                            if (extendInfo != null) {
                                hasAddress = extendInfo.isHasOrderAddress();
                            }

                            Bundle bundle = new Bundle();
                            if(!TextUtils.isEmpty(mActivityDetail.getBaseInfo().getPriceType())) {
                                bundle.putInt("priceType", Integer.valueOf(mActivityDetail.getBaseInfo().getPriceType()));
                            }

                            if (TextUtils.isEmpty(mActivityDetail.getBaseInfo().getDiscountPrice())) {
                                mSignupPresenter = LsTransGate.popupSignUpWindow(LightServiceActDetailActivity.this, view, mActivityDetail.getBaseInfo().getOwnerId(), mActivityDetail.getBaseInfo().getActivityId(),
                                        mActivityDetail.getBaseInfo().getOwnerRealName(), mActivityDetail.getBaseInfo().getNeedAudit(), mActivityDetail.getBaseInfo().getPrice(),
                                        uniqueKey, mActivityDetail.getTags(), mActivityDetail.getBaseInfo().getHasSku(), mActivityDetail.getSkus(), bundle, hasAddress, mSignUpCallback, closeListener);
                            } else {
                                mSignupPresenter = LsTransGate.popupSignUpWindow(LightServiceActDetailActivity.this, view, mActivityDetail.getBaseInfo().getOwnerId(), mActivityDetail.getBaseInfo().getActivityId(),
                                        mActivityDetail.getBaseInfo().getOwnerRealName(), mActivityDetail.getBaseInfo().getNeedAudit(), mActivityDetail.getBaseInfo().getDiscountPrice(),
                                        uniqueKey, mActivityDetail.getTags(), mActivityDetail.getBaseInfo().getHasSku(), mActivityDetail.getSkus(), bundle, hasAddress, mSignUpCallback, closeListener);
                            }
                        }

                        TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_RegisterButton");

                    } else if (getResources().getString(R.string.cancel_registration).equals(charString)) {
                        //这里弹出要取消注册的dialog
                        TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_UnRegister");

                        showCancelRegistrationDialog();

                    } else if (getResources().getString(R.string.add_feedback).equals(charString)) {
                        // Builds the activity card for the feedback screen. If any field fails to
                        // parse, the card is skipped and the screen still opens with the owner and
                        // activity ids (request code 100).
                        Intent intent8 = new Intent(this, LsCourseFeedbackActivity.class);
                        try {
                            ActivityCardVO vo = new ActivityCardVO();
                            BaseInfo baseInfo8 = mActivityDetail.getBaseInfo();
                            vo.activityDate = Long.parseLong(baseInfo8.getActiveBeginTime());
                            vo.activityId = Long.parseLong(mActivityId);
                            vo.address = LsPojoCommonUtil.unpackLocation(baseInfo8.getLocation());
                            vo.title = baseInfo8.getTitle();
                            vo.h5Url = (mActivityDetail.getBaseInfo() == null) ? null : mActivityDetail.getBaseInfo().getH5Url();
                            vo.count = Integer.parseInt(mActivityDetail.getEnrollCount());
                            vo.fanCount = Integer.parseInt(mActivityDetail.getFanCount());
                            LbsLocation lbsLocationVO = baseInfo8.getLbsLocation();
                            vo.lat = Double.parseDouble(lbsLocationVO.getLat());
                            vo.lng = Double.parseDouble(lbsLocationVO.getLng());
                            vo.activityPic = (mActivityDetail == null) ? null : (mActivityDetail.getCoverPictures() == null) ? null : mActivityDetail.getCoverPictures().get(0);
                            intent8.putExtra("ACTIVITY_CARD_VO", vo);
                        } catch (Exception e) {
                            WxLog.e("test",e.getMessage(),e);
                        }
                        intent8.putExtra("SERVANT_ID", Long.parseLong(mActivityDetail.getOwnerInfo().getUserId()));
                        intent8.putExtra("ACTIVITY_ID", Long.parseLong(mActivityId));
                        startActivityForResult(intent8, 100);
                    } else if(getResources().getString(R.string.student_management).equals(charString)) {
                        //跳到学员管理界面
                        TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_AudienceManagement");
                        LsTransGate.gotoLsStudentManagmant(this, mActivityId, Boolean.parseBoolean(mActivityDetail.getBaseInfo().getNeedAudit()));

                    } else if(getResources().getString(R.string.activity_edit).equals(charString)) {
                        if (mfrontStatus == 6) {
                            NotificationUtils.showToast("请登录电脑编辑活动", this);
                        } else {

                            if (mActivityDetail != null && mActivityDetail.getBaseInfo() != null) {
                                LsTransGate.gotoLsActivityEdit(this, mActivityId);
                            }
                            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_EditActivity");
                        }

                    }
                }
            }
            break;

        case R.id.ls_cancel_act_layout:
            showCancelActDialog();
            break;

        // Either tab bar switches tabs. After 50 ms, once layout has settled, the pinned bar is
        // hidden if the inline bar's screen y is above 0, meaning it is visible again.
        case R.id.ls_detail_second_content_tab_layout:
        case R.id.ls_detail_second_content_tab:
        case R.id.ls_detail_content_tab_layout:
        case R.id.ls_detail_content_tab:
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_Detail");
            currentTab = 1;
            showDetailContentTab();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    mLsDetailTabLayout.getLocationOnScreen(location);
                    if (location[1] > 0) {
                        mLsDetailSecondTab.setVisibility(View.GONE);
                    }
                }
            }, 50);
            break;

        case R.id.ls_detail_second_feedback_tab_layout:
        case R.id.ls_detail_second_feedback_tab:
        case R.id.ls_detail_feedback_tab_layout:
        case R.id.ls_detail_feedback_tab:
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_Memo");
            currentTab = 2;
            initFeedback();
            showFeedbackTab();
            
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    mLsDetailTabLayout.getLocationOnScreen(location);
                    if (location[1] > 0) {
                        mLsDetailSecondTab.setVisibility(View.GONE);
                    }
                }
            }, 50);
            break;

        case R.id.ls_cancel_act_bg_layout:
            if (mCancelActPopupWindow != null) {
                mCancelActPopupWindow.dismiss();
            }
            break;

        case R.id.ls_cancel:
            if (mCancelActPopupWindow != null) {
                mCancelActPopupWindow.dismiss();
            }
            break;

        // Closes the popup and sends the typed reason, which may be empty. The result arrives in
        // mCancelActOnAsyncMtopUICallback.
        case R.id.ls_confirm:
            if (mCancelActPopupWindow != null) {
                mCancelActPopupWindow.dismiss();
            }

            if (mLsCancelActDialogEditText != null) {
                String reason = mLsCancelActDialogEditText.getText().toString();

                if (!TextUtils.isEmpty(mActivityId)) {
                    TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_CancelActivity");
                    LsActRest.cancelIlifeActivity(Long.parseLong(mActivityId), reason, mCancelActOnAsyncMtopUICallback);
                }
            }

            break;

        // Opens the buyer list with the activity and owner ids; a parse error is caught and
        // logged, and nothing opens.
        case R.id.buylist_layout:
            try {
                TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_RegisterList");
                if (mActivityDetail != null && mActivityDetail.getBaseInfo() != null) {
                    Intent buyIntent = new Intent(this, LsActBuylistActivity.class);
                    long ownerId = Long.parseLong(mActivityDetail.getBaseInfo().getOwnerId());

                    buyIntent.putExtra("activityId", Long.parseLong(mActivityId));
                    buyIntent.putExtra("artistId", ownerId);
                    startActivity(buyIntent);
                }
            } catch (Exception e) {
            	WxLog.e("test",e.getMessage(),e);
            }
            break;

            case R.id.cancel_view_video:
                if (mLsPopupWindow != null) {
                    mLsPopupWindow.hidePopUpWindow();
                }
                break;
            // Plays the video at the position saved by onShowDialog despite the missing network.
            case R.id.continue_view_video:
                onPageClick(mVideoPosision, 2);
            break;
        case R.id.ls_qa_head_iv:
        case R.id.ls_qa_name_tv:
            TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_Portrait");
            Object nameTag = view.getTag();
            // The tag is the question index; the profile opens as the user's own when the asker's
            // nick equals the current user's short id.
            if (nameTag instanceof Integer) {
                int index = (Integer)nameTag;
                if (index >= 0 && index < mQueryQuestionList.size()) {
                    String clickNameId = mQueryQuestionList.get(index).getNick();
                    String shortId = AccountUtils.getShortUserID(mAccount.getLid());
                    if (!TextUtils.isEmpty(shortId) && shortId.equals(clickNameId)) {
                        LsTransGate.gotoLsCustomerActivity(this, clickNameId, true);
                    } else {
                        LsTransGate.gotoLsCustomerActivity(this, clickNameId, false);
                    }
                }
            }
            break;
        case R.id.ls_qa_reply_tv:
        case R.id.ls_qa_content_tv:
            Object tag2 = view.getTag();
            if (tag2 instanceof Integer && mActivityDetail.getOwnerInfo() != null) {
                int index = (Integer)tag2;
                String nick = mActivityDetail.getOwnerInfo().getNick();
                String shortId = AccountUtils.getShortUserID(mAccount.getLid());
                // Only the owner, matched by nick, gets a menu here: mode 3 edits an existing
                // reply, mode 2 writes the first reply.
                if (index >= 0 && index < mQueryQuestionList.size() && shortId != null && shortId.equals(nick)) {

                    QueryQuestionItem queation = mQueryQuestionList.get(index);
                    if (queation != null) {
                        List<QueryQuestionReply> replyList = queation.getReplyList();
                        if (replyList != null && replyList.size() > 0) {
                            mLsQaMenuPresenter.showPopMenu(3, queation.getName(), queation.getFeedbackId(), replyList.get(0).getFeedbackId(), replyList.get(0).getContent());
                        } else {
                            mLsQaMenuPresenter.showPopMenu(2, queation.getName(), queation.getFeedbackId(), null, null);
                        }

                    }
                }
            }
            break;
        case R.id.ls_answer_content_tv:
        case R.id.ls_qa_answer_layout:
            Object tag3 = view.getTag();
            if (tag3 instanceof QueryQuestionItem) {
                QueryQuestionItem question = (QueryQuestionItem)tag3;
                List<QueryQuestionReply> replyList = question.getReplyList();
                if (replyList != null && replyList.size() > 0 && replyList.get(0)!= null) {
                    String reply = replyList.get(0).getNick();
                    String shortId = AccountUtils.getShortUserID(mAccount.getLid());
                    // The author of the reply gets the edit menu; anyone else opens the replier's
                    // profile.
                    if (!TextUtils.isEmpty(reply) && reply.equals(shortId)) {
                        mLsQaMenuPresenter.showPopMenu(3, question.getName(), question.getFeedbackId(), replyList.get(0).getFeedbackId(), replyList.get(0).getContent());

                    } else {
                        LsTransGate.gotoLsCustomerActivity(this, replyList.get(0).getNick(), false);
                    }
                }
            }
            break;

        default:
            break;
        }
    }

  /**
   * Toggles following the owner. The current artistFan value is sent as is, and on success the
   * button and stored flag flip to the opposite state. Example: "false" follows, then the button
   * turns grey and the flag becomes "true". A null or false result leaves everything unchanged.
   */
  public void onInterestArtist()
  {
    final boolean fan = Boolean.parseBoolean(this.mActivityDetail.getVisitorInfo().getArtistFan());
    LsCommonRest.favorArtistOrActivity(
      Long.parseLong(this.mActivityDetail.getOwnerInfo().getUserId()), 
      "artist", 
      fan, 
      new OnAsyncMtopUICallback<Boolean>()
      {
        public void onUpdateUI(Boolean isSuc)
        {
          if ((isSuc == null) || (!isSuc.booleanValue())) {
            return;
          }
          if (!fan) {
            NotificationUtils.showToast(LightServiceActDetailActivity.this.getString(R.string.follow_success), LightServiceActDetailActivity.this);
            LightServiceActDetailActivity.this.mOwnerFavorButton.setText(LightServiceActDetailActivity.this.getString(R.string.followed));
            LightServiceActDetailActivity.this.mOwnerFavorButton.setOnClickListener(null);
            LightServiceActDetailActivity.this.mOwnerFavorButton.setClickable(false);
            LightServiceActDetailActivity.this.mOwnerFavorButton.setSelected(false);
            LightServiceActDetailActivity.this.mOwnerFavorButton.setTextColor(Color.parseColor("#CCCCCC"));
          } else {
            NotificationUtils.showToast(LightServiceActDetailActivity.this.getString(R.string.cancel_success), LightServiceActDetailActivity.this);
            LightServiceActDetailActivity.this.mOwnerFavorButton.setText(LightServiceActDetailActivity.this.getString(R.string.follow));
            LightServiceActDetailActivity.this.mOwnerFavorButton.setSelected(true);
            LightServiceActDetailActivity.this.mOwnerFavorButton.setTextColor(LightServiceActDetailActivity.this.getResources().getColor(R.color.ls_common_blue));
            LightServiceActDetailActivity.this.mOwnerFavorButton.setOnClickListener(LightServiceActDetailActivity.this);
          }
          LightServiceActDetailActivity.this.mActivityDetail.getVisitorInfo().setArtistFan(String.valueOf(!fan));
        }
      });
  }

  private void showDetailContentTab()
  {
    // Both tab bars, inline and pinned, are kept in the same state so switching at either looks
    // alike.
    this.mActivityFeedbackLayout.setVisibility(View.GONE);
    this.mViewMoreFeedBackTv.setVisibility(View.GONE);
    this.mActivityDetailLayout.setVisibility(View.VISIBLE);

    this.mLsDetailContentTab.setTextColor(getResources().getColor(R.color.ls_common_blue));
    this.mLsDetailFeedbackTab.setTextColor(getResources().getColor(R.color.tab_normal_color));
    this.mLsDetailContentTabLine.setVisibility(View.VISIBLE);
    this.mLsDetailFeedbackTabLine.setVisibility(View.GONE);

    this.mLsSecondDetailContentTab.setTextColor(getResources().getColor(R.color.ls_common_blue));
    this.mLsSecondDetailFeedbackTab.setTextColor(getResources().getColor(R.color.tab_normal_color));
    this.mLsSecondDetailContentTabLine.setVisibility(View.VISIBLE);
    this.mLsSecondDetailFeedbackTabLine.setVisibility(View.GONE);
  }

  private void showFeedbackTab()
  {
    // The "view all" link appears only when feedback was loaded; the list layout itself is always
    // shown on this tab.
    this.mActivityFeedbackLayout.setVisibility(View.VISIBLE);
    if ((this.feedbackContentList == null) || (this.feedbackContentList.size() <= 0))
      this.mViewMoreFeedBackTv.setVisibility(View.GONE);
    else this.mViewMoreFeedBackTv.setVisibility(View.VISIBLE);
    this.mActivityDetailLayout.setVisibility(View.GONE);
    this.mLsDetailContentTab.setTextColor(getResources().getColor(R.color.tab_normal_color));
    this.mLsDetailFeedbackTab.setTextColor(getResources().getColor(R.color.ls_common_blue));
    this.mLsDetailContentTabLine.setVisibility(View.GONE);
    this.mLsDetailFeedbackTabLine.setVisibility(View.VISIBLE);

    this.mLsSecondDetailContentTab.setTextColor(getResources().getColor(R.color.tab_normal_color));
    this.mLsSecondDetailFeedbackTab.setTextColor(getResources().getColor(R.color.ls_common_blue));
    this.mLsSecondDetailContentTabLine.setVisibility(View.GONE);
    this.mLsSecondDetailFeedbackTabLine.setVisibility(View.VISIBLE);
  }

  /**
   * Runs after a successful follow or unfollow of the activity and flips the stored fan state. It
   * moves the count by one and animates the icon. Example: fan "true" with count "12" becomes
   * "false" with 11. An unparsable count starts from 0, and a fan value other than "true"/"false"
   * leaves the count as is.
   */
  private void updateDataFromFavorActivity(boolean favor)
  {
    if ((!favor) || (this.mActivityDetail == null)) {
      return;
    }
    VisitorInfo visitorInfo = this.mActivityDetail.getVisitorInfo();
    String fansCount = this.mActivityDetail.getFanCount();
    int count = 0;
    try {
      count = Integer.parseInt(fansCount); } catch (Exception e) {
      WxLog.e("test", e.getMessage(), e);
    }
    String fan = null;
    if (visitorInfo != null) {
      fan = visitorInfo.getFan();
      if ((!TextUtils.isEmpty(fan)) && (fan.equals("true"))) {
        visitorInfo.setFan("false");
        this.mInterestIv.setSelected(false);
        count--;
        LightServiceMainBaseFragment.doLsLikeAnimation(this.mInterestIv, false);
      } else if ((!TextUtils.isEmpty(fan)) && (fan.equals("false")))
      {
        visitorInfo.setFan("true");
        this.mInterestIv.setSelected(true);
        count++;
        LightServiceMainBaseFragment.doLsLikeAnimation(this.mInterestIv, true);
      }
    }
    this.mActivityDetail.setFanCount(String.valueOf(count));
    try {
      String count_str = String.valueOf(count);
      if (count > 999)
        count_str = "999+";
      this.mInterestButton.setText(count_str); } catch (Throwable t) {
      WxLog.e("Throwable", t.getMessage(), t);
    }
  }

  /**
   * tag 2 plays the cover video; tag 1 opens every cover, the video's main picture included, in
   * the image viewer starting at the tapped position. Out-of-range positions are ignored.
   */
  public void onPageClick(int position, int tag)
  {
    if ((position < 0) || (position >= this.mLsDetailCovers.size()))
      return;
    LsDetailCover cover = (LsDetailCover)this.mLsDetailCovers.get(position);

    if ((cover != null) && (tag == 2))
    {
      CoverVideo mCoverVideo = this.mActivityDetail.getCoverVideo();
      if (mCoverVideo != null) {
        String videoUrl = mCoverVideo.getUrl();
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("video_url", videoUrl);
        startActivity(intent);
      }
      TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_PlayIntroVideo", new String[0]);
    }
    else if ((cover != null) && (tag == 1))
    {
      List picViewObject = new ArrayList();
      long id_for_image = 0L;
      // setFrom is called twice, so each picture ends with from = 1.
      for (LsDetailCover mCover : this.mLsDetailCovers) {
        if (mCover != null) {
          PicViewObject obj = new PicViewObject();
          obj.setPicId(++id_for_image);
          obj.setPicPreViewUrl(mCover.getUrl());
          obj.setPicUrl(mCover.getUrl());
          obj.setFrom(0);
          obj.setPicType(1);
          obj.setFrom(1);
          picViewObject.add(obj);
        }
      }
      MulitImageVO vo = new MulitImageVO(position, picViewObject);
      Intent intent = new Intent(this, MultiImageActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("mulit_image_vo", vo);
      intent.putExtra("mulit_image_vo", bundle);
      intent.putExtra("mulit_image_pick_mode", 0);

      intent.putExtra("mulit_image_title_button_visable", true);
      intent.putExtra("mulit_image_single_touch_back", true);
      intent.putExtra("mulit_image_hide_title", true);

      intent.putExtra("caller_from", 1);
      intent.putExtra("user_context", new UserContext(WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(), WangXinApi.getInstance().getAccount().getYWIMCore().getAppKey()));
      startActivityForResult(intent, 24);
      TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_ViewIntroBigImage", new String[0]);
    }
  }

  /**
   * Back first closes, in order: the no-network dialog, an open sign-up menu, the SKU picker. Only
   * when none is showing does it return the fan state, fan count and enrol count with result code
   * -1 (RESULT_OK) and finish.
   */
  public void onBackPressed()
  {
    if ((this.mLsPopupWindow != null) && (this.mLsPopupWindow.isShowing()))
      this.mLsPopupWindow.hidePopUpWindow();
    else if ((PopupMenuPresenter.isShowing()) && (this.mSignupPresenter != null))
      this.mSignupPresenter.hidePopMenu();
    else if ((this.mSignupPresenter != null) && (this.mSignupPresenter.isSkuPopupWindowShowing()))
      this.mSignupPresenter.hideSkuPopupWindow();
    else {
      Intent intent = new Intent();
      if ((this.mActivityDetail != null) && (this.mActivityDetail.getVisitorInfo() != null))
      {
        intent.putExtra("isFan", this.mActivityDetail.getVisitorInfo().getFan());
      }
      if (this.mActivityDetail != null) {
        intent.putExtra("fanCount", this.mActivityDetail.getFanCount());
        intent.putExtra("enrollCount", this.mActivityDetail.getEnrollCount());
      }
      setResult(-1, intent);
      super.onBackPressed();
    }
  }

  /**
   * Built once on first use and anchored to the scroll view; its two buttons route to onClick.
   */
  private void showNetNullDialog()
  {
    if (this.mLsPopupWindow == null) {
      this.mLsPopupWindow = new LsPopupWindow(this);
      this.mLsPopupWindow.initView(this.mScrollView, R.layout.ls_net_null_dialog_layout, R.dimen.ls_act_detail_net_null_height, new LsPopupWindow.ViewInit()
      {
        public void initView(View contentView)
        {
          contentView.findViewById(R.id.cancel_view_video).setOnClickListener(LightServiceActDetailActivity.this);
          contentView.findViewById(R.id.continue_view_video).setOnClickListener(LightServiceActDetailActivity.this);
        }
      });
    }
    this.mLsPopupWindow.showPopUpWindow();
  }

  /**
   * Shows the pinned tab bar while the inline one is scrolled under the title. Example: tab top
   * 900 and title height 56 pin it at scrollY ≥ 844. The title bar fills in the same way once the
   * tag row passes, with a 500 ms slide. Visibility checks keep each animation from restarting on
   * every scroll step.
   */
  public void onScroll(int scrollerY)
  {
    this.mLsDetailTabLayoutTop = this.mLsDetailTabLayout.getTop();

    // Pin the second tab bar once the inline one scrolls under the title bar
    if ((scrollerY >= this.mLsDetailTabLayoutTop - this.lsDetailTitleHeight) && (this.mLsDetailSecondTab.getVisibility() != View.VISIBLE))
    {
      this.mLsDetailSecondTab.setVisibility(View.VISIBLE);
      WxLog.d("test", "onScroll true");
    }
    else if ((scrollerY < this.mLsDetailTabLayoutTop - this.lsDetailTitleHeight) && (this.mLsDetailSecondTab.getVisibility() != View.GONE))
    {
      this.mLsDetailSecondTab.setVisibility(View.GONE);
      WxLog.d("test", "onScroll false");
    }

    int mDetailTitleHeight = this.mLsActDetailTagLayout.getTop();
    if ((scrollerY >= mDetailTitleHeight - this.lsDetailTitleHeight) && (this.mLsDetailTitleTv.getVisibility() != View.VISIBLE)) {
      this.mLsDetailTitle.setBackgroundColor(getResources().getColor(R.color.ls_common_blue));
      this.mLsDetailTitleTv.setVisibility(View.VISIBLE);
      this.mLsDetailTitle.clearAnimation();
      this.mSlideInFromTop.setDuration(500L);
      this.mSlideInFromTop.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
          // The colour is applied again when the slide-in ends; the slide-out clears it to
          // transparent only when its animation ends.
          LightServiceActDetailActivity.this.mLsDetailTitle.setBackgroundColor(LightServiceActDetailActivity.this.getResources().getColor(R.color.ls_common_blue));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
      this.mLsDetailTitle.startAnimation(this.mSlideInFromTop);
      WxLog.d("test", "title visible");
    } else if ((scrollerY < mDetailTitleHeight - this.lsDetailTitleHeight) && (this.mLsDetailTitleTv.getVisibility() != View.GONE))
    {
      WxLog.d("test", "title GONE");
      this.mLsDetailTitle.clearAnimation();
      this.mSlideOutToTop.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
          LightServiceActDetailActivity.this.mLsDetailTitle.setBackgroundColor(LightServiceActDetailActivity.this.getResources().getColor(R.color.transparent));
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
      });
      this.mSlideOutToTop.setDuration(500L);
      this.mLsDetailTitle.startAnimation(this.mSlideOutToTop);
      this.mLsDetailTitleTv.setVisibility(View.GONE);
    }
  }

  /**
   * Called instead of playing when there is no network; stores the cover position for the dialog's
   * continue button.
   */
  public void onShowDialog(int position)
  {
    this.mVideoPosision = position;
    showNetNullDialog();
  }

  /**
   * Fills the share card view: time range, title, place, main image and optional recommendation,
   * then the price. The image listener expects exactly one image, so the single main picture
   * finishes the sync.
   */
  private void initShareData(View mWxShareData, ShareSyncData data)
  {
    if (this.mActivityDetail == null)
      return;
    BaseInfo baseInfo = this.mActivityDetail.getBaseInfo();

    ShareWXNetworkImageViewLoadListener listener = new ShareWXNetworkImageViewLoadListener(1, data);

    if (baseInfo != null)
    {
      String startTime = baseInfo.getActiveBeginTime();
      String endTime = baseInfo.getActiveEndTime();

      String dateStart = "";
      if (!TextUtils.isEmpty(startTime)) {
        dateStart = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(), Long.parseLong(startTime), true, true);
      }
      String dateEnd = "";
      if (!TextUtils.isEmpty(endTime)) {
        dateEnd = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(), Long.parseLong(endTime), true, true);
      }
      TextView view = (TextView)mWxShareData.findViewById(R.id.time);
      view.setText("时间：" + dateStart + " ~ " + dateEnd);

      String title = baseInfo.getTitle();
      view = (TextView)mWxShareData.findViewById(R.id.title);
      view.setText(title);
      view = (TextView)mWxShareData.findViewById(R.id.location);
      view.setText("地点：" + CommonUtil.getCommonLocationAddr(baseInfo.getLbsLocation(), LsPojoCommonUtil.unpackLocationAddr(baseInfo.getLocation())));

      String imageUrl = baseInfo.getMainPicture();

      WXNetworkImageView share_image = (WXNetworkImageView)mWxShareData.findViewById(R.id.main_image);
      share_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
      share_image.setEnable(true);
      share_image.setPlaceHoldImageResId(R.drawable.pic_loading);
      share_image.setWXNetworkImageViewLoadListener(listener);
      imageUrl = CommonUtil.getCdnThumbURL(share_image, imageUrl, this.mImageSize);
      share_image.setImageUrl(imageUrl, this.mImageLoader);

      String recomend = this.mActivityDetail.getBaseInfo().getRecommend();
      TextView xiaobian_content = (TextView)mWxShareData.findViewById(R.id.xiaobian_content);
      if (TextUtils.isEmpty(recomend)) {
        mWxShareData.findViewById(R.id.xiaobian_icon).setVisibility(View.GONE);
        xiaobian_content.setVisibility(View.GONE);
      } else {
        mWxShareData.findViewById(R.id.xiaobian_icon).setVisibility(View.VISIBLE);
        xiaobian_content.setText(recomend);
        xiaobian_content.setVisibility(View.VISIBLE);
      }
    }
    // Prices are in cents; the lower of the original and discount price is shown
    String priceContent;
    // Without a discount the plain price in cents is shown, or the free text when it is 0.
    // Example: 2990 shows 29.90 before trimming.
    if (TextUtils.isEmpty(this.mActivityDetail.getBaseInfo().getDiscountPrice())) {
      priceContent = this.mActivityDetail.getBaseInfo().getPrice();
      TextView mPrice = (TextView)mWxShareData.findViewById(R.id.price);
      if (Double.parseDouble(priceContent) == 0.0D)
      {
        mPrice.setText("免费");
      }
      else
        mPrice.setText(CommonUtil.subZeroAndDot(String.format("%.2f", new Object[] { Double.valueOf(Double.parseDouble(priceContent) / 100.0D) })));
    }
    else
    {
      Double originalPrice = Double.valueOf(Double.parseDouble(this.mActivityDetail.getBaseInfo().getPrice()));

      Double discountPrice = Double.valueOf(Double.parseDouble(this.mActivityDetail.getBaseInfo().getDiscountPrice()));

      Double price = Double.valueOf(Math.min(originalPrice.doubleValue(), discountPrice.doubleValue()));

      TextView mPrice = (TextView)mWxShareData.findViewById(R.id.price);
      if (price.doubleValue() == 0.0D)
      {
        mPrice.setText("免费");
      }
      else
        mPrice.setText(CommonUtil.subZeroAndDot(String.format("%.2f", new Object[] { Double.valueOf(price.doubleValue() / 100.0D) })));
    }
  }

  /**
   * Code 124 with the "kick" flag set is handled as if the user left the tribe. Code 125 passes
   * the chosen delivery address to the sign-up presenter. super runs only outside the 124 case.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if ((requestCode == 124) && (resultCode == -1) && (data != null)) {
      boolean kick = data.getBooleanExtra("kick", false);
      if (kick)
        onEventMainThread(new TribeLeaveEvent(this.mActivityId));
    }
    else {
      if ((requestCode == 125) && (resultCode == -1) && (data != null)) {
        String deliverAddress = data.getStringExtra("DeliverAddress");
        this.mSignupPresenter.updateDeliverAddress(deliverAddress);
      }
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * init must run first, because initData writes into the views it looks up.
   */
  protected void initLsViews()
  {
    init();
    initData(true);
  }

  /**
   * Null until a frozen-activity response sets the message.
   */
  protected SpannableString getFailTextString()
  {
    return this.mFailText;
  }

  protected boolean isShowRefreshButtonWhenFail()
  {
    return true;
  }

  protected String getEmptyTextString()
  {
    return null;
  }

  protected String getEmptyTextActionString()
  {
    return null;
  }

  protected View.OnClickListener getEmptyTextActionClickListener()
  {
    return null;
  }

  /**
   * Asks the pager adapter's instantiateItem for that position and returns the result only when it
   * is a Fragment.
   */
  public Fragment findFragmentByPosition(int position) {
    Object fragment = this.mAdapter.instantiateItem(this.mImageViewpager, position);
    if ((fragment instanceof Fragment)) {
      return (Fragment)fragment;
    }
    return null;
  }

  /**
   * The dialog view and its listeners are created once; the popup is created again each time with
   * focus enabled so the reason field can take input.
   */
  private void showCancelActDialog()
  {
    if (this.mLsCancelActDialog == null) {
      this.mLsCancelActDialog = View.inflate(this, R.layout.ls_cancel_act_dialog, null);
      this.mLsCancelActDialog.findViewById(R.id.ls_cancel).setOnClickListener(this);
      this.mLsCancelActDialog.findViewById(R.id.ls_confirm).setOnClickListener(this);
      this.mLsCancelActDialogEditText = ((EditText)this.mLsCancelActDialog.findViewById(R.id.ls_cancel_act_message));
      this.mLsCancelActDialog.findViewById(R.id.ls_cancel_act_bg_layout).setOnClickListener(this);
    }
    this.mCancelActPopupWindow = new PopupWindow(this.mLsCancelActDialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    // A background drawable is set, which PopupWindow needs on older platform versions to close on
    // back or outside touch.
    this.mCancelActPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    // SOFT_INPUT_ADJUST_RESIZE keeps the input above the keyboard. Gravity.CENTER centres the popup
    // over the scroll view.
    this.mCancelActPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    this.mCancelActPopupWindow.showAtLocation(this.mScrollView, Gravity.CENTER, 0, 0);
  }

    /**
     * Only the server detail and, when the intent had an owner id, the feedback are requested
     * again; the cached copy is not re-read.
     */
    @Override
    protected void reFresh() {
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
	 * Both buttons open the tribe chat and record the answer for this activity. Only the publish
	 * button adds "seekCommon" = true to the chat intent. Afterwards the seek button shows the
	 * fixed chat label and later taps skip this dialog.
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
											// key, no event is posted.
											HJTribeConversation drawHjtribeConversation = (HJTribeConversation) LsHJTribeConversationPresenter.getInstance().getHJTribeConversationMap().get("tribe"+tribeId);
											//更新Event
											if (drawHjtribeConversation != null) {
												GotoChatRoomFromActDetailEvent mGotoChatRoomEvent = new GotoChatRoomFromActDetailEvent(tribeId, drawHjtribeConversation.getUnreadCount());
												EventBus.getDefault().post(mGotoChatRoomEvent);
											}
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
											intent.putExtra("seekCommon", true);
											startActivityForResult(intent, 124);

										} catch (Throwable e) {
											e.printStackTrace();
										}	
									}
								}
								// commit writes the preference synchronously on the UI thread.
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
											if (drawHjtribeConversation != null) {
												GotoChatRoomFromActDetailEvent mGotoChatRoomEvent = new GotoChatRoomFromActDetailEvent(tribeId, drawHjtribeConversation.getUnreadCount());
												EventBus.getDefault().post(mGotoChatRoomEvent);
											}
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
	 * Unsubscribes from EventBus, stops the chat ticker and detaches the message listener. This
	 * ends the links that would otherwise keep this activity reachable after it closes.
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
				if(activityEditEvent.activityId!=null && activityEditEvent.activityId==Long.parseLong(mActivityId)){
					mLsCardPresenter.queryIlifeActivityDetail(mActivityId, mCallback);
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
			// label, e.g. 100 shows "99+人". This handler relies on mActivityDetail being set;
			// without tribe info the count is left alone.
			if (mWxTribe == null) {
				return;
			}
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
		// Marks the visitor as out of the chat room and lowers the member count by one, never
		// below 0. Example: 1 member goes to 0, and 0 stays 0.
		if (tribeLeaveEvent != null && tribeLeaveEvent.activityId != null && tribeLeaveEvent.activityId.equals(mActivityId) 
				&& mActivityDetail.getVisitorInfo() != null) {
			mActivityDetail.getVisitorInfo().setInChatRoom("false");
			if (mWxTribe == null) {
				return;
			}
			int memberNum = mWxTribe.getMemberCount();
			memberNum -= 1;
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

	/**
	 * Handles a new or edited reply. The question is found by the feedback id given through
	 * setFeedbackId, and its replies become the single returned reply. Then the list is redrawn. A
	 * server error text is shown as a toast.
	 */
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
	
	/**
	 * Stores a feedback page and redraws the tab counts on the main thread. mHasMore is false only
	 * for the exact string "false"; empty or other values mean more. With mReInit the list is
	 * rebuilt.
	 */
	class FeedbackCallback implements IWxCallback {
		private boolean mReInit;
		public FeedbackCallback(boolean reInit){
			this.mReInit = reInit;
		}

		@Override
		public void onSuccess(Object... result) {
			if (result != null && result.length == 1 && result[0] instanceof FeedbackResponse) {
				FeedbackResponse dataList = (FeedbackResponse) result[0];
				String hasNext = dataList.getHasMore();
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
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (mReInit) {
								isFeedbackInited = false;
								initFeedback();
							}
							int count = 0;
							if (TextUtils.isEmpty(mFeedbackTotalCount)) {
								count = 0;
							} else {
								count = Integer.parseInt(mFeedbackTotalCount);
							}
							if (count > 0) {
								String mFeedBackCount = String.valueOf(count);
								if (count > 99) {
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
	 * Strikes through the whole text. Empty text leaves the view unchanged.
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
	
	
	
	/**
	 * Counts successful image loads under the ShareSyncData lock. When the count reaches totalNum,
	 * it marks the images loaded and wakes one thread waiting on the lock. Failed loads are only
	 * logged and do not count.
	 */
	private class ShareWXNetworkImageViewLoadListener implements WXNetworkImageView.WXNetworkImageViewLoadListener{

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
