package com.alibaba.mobileim.ui.lightservice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.fundamental.widget.YScrollView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LbsLocation;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.cancleenrollact.CancleEnrollAct;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.Data;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.EnrollResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContent;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContentItems;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActivityDetail;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.BaseInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.OwnerInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.VisitorInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionItem;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsCardPresenter;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsFeedbackPresenter;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.ui.chat.MultiImageActivity;
import com.alibaba.mobileim.ui.lightservice.popupwindow.LsQaMenuPresenter;
import com.alibaba.mobileim.ui.lightservice.popupwindow.PopupMenuPresenter;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.UserContext;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LightServiceActDetailActivity extends LsCommonLoadingActivity
		implements View.OnClickListener, View.OnLongClickListener,
		YScrollView.OnScrollListener, OnPageViewerClickListener {

	private ArrayList<FeedbackContent> feedbackContentList;
	
	private String mIntentMainPicString;
	private ActivityDetail mActivityDetail;
	private int mUserStatus;

	private String mActivityId;
	private String mOwnId;

	/**
	 * Intent extra key for the activity's LbsLocation parcelable.
	 */
	public static final String LbsLocation = "LbsLocation";

	private LsCardPresenter mLsCardPresenter;

	private LsFeedbackPresenter mLsFeedbackPresenter;

	// QA --------------------
	private LsQaMenuPresenter mLsQaMenuPresenter;
	private List<QueryQuestionItem> mQueryQuestionList = new ArrayList<QueryQuestionItem>();
	private boolean mIsQaInited = false;
	private int mQuestionTotalCount;
	private View mLsQaHeadLayout;

	private TextView mSignUpButton;

	private int mImageSize;
	private PopupWindow mCancelActPopupWindow;

	private int mScreenWidth;

	private YScrollView mScrollView;

	private float lsCommonTitleHeight;
	private float lsDetailTitleHeight;


	private String uniqueKey = null;
	
	/**
	 * Always passed as the first argument of queryFeedbackList.
	 */
	private Long FEEDBACK_ACTIVITY_ID = 0L;

	private View.OnClickListener mFeedbackImageListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(feedbackContentList!=null){
                Object obj = v.getTag();
                FeedbackContent feedbackContent = null;
                // The tag must be an Integer index into feedbackContentList; any other tag is
                // ignored, and an index out of range is logged and dropped.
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
                    // Maps the eight feedback image views to picture positions 0 to 7; any other
                    // view id opens at position 0.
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
                        // Null urls are skipped; picture ids count from 1. The same thumbnail url
                        // at mImageSize is used for both preview and full picture.
                        for(String str:feedbackItems.getUrls()){
                            if(str!=null){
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
        
    private View.OnClickListener mFeedbackHeadClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(feedbackContentList!=null){
                Object obj = v.getTag();
                FeedbackContent feedbackContent = null;
                // Unlike the image listener, this tag carries the FeedbackContent itself.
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
                     // The last argument is true only when the feedback author equals the
                     // logged-in user's short id.
                     if(TextUtils.isEmpty(nick)||!(nick.equals(longNick))){
                         LsTransGate.gotoLsCustomerActivity(LightServiceActDetailActivity.this, longNick,false);
                    }else{
                        LsTransGate.gotoLsCustomerActivity(LightServiceActDetailActivity.this, longNick,true);
                    }
                }
            }
        }
    };
    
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
								// The status string is stored on visitorInfo before parsing; a
								// non-numeric status throws here and ends in the failure toast.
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
							// Returning skips the failure toast below, which shows for a null
							// result, a null detail or any exception.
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
	 * The popup is dismissed on any result while the activity is alive; the front status is set to
	 * 7 only when the call returns true.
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
	 * Re-enables the sign-up button whenever the popup menu closes.
	 */
	private PopupMenuPresenter.PopupWindowCloseListener closeListener = new PopupMenuPresenter.PopupWindowCloseListener() {

		@Override
		public void onClose() {
			if (mSignUpButton != null)
				mSignUpButton.setEnabled(true);
		}
	};

	private IWxCallback mSignUpCallback = new IWxCallback() {

		@Override
		public void onSuccess(Object... result) {
			// Only a single EnrollResponse result is handled; other results and onError leave the
			// page unchanged.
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
								// Parsed before setUserStatus, so a non-numeric status throws
								// here, leaves visitorInfo untouched and is only logged.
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
	private OnAsyncMtopUICallback<QueryQuestionItem> mQaOnAsyncMtopUICallback = new OnAsyncMtopUICallback<QueryQuestionItem>() {

		@Override
		public void onUpdateUI(QueryQuestionItem data) {
			// A returned question without an error is inserted first and counted; one with an
			// error only shows its message.
			if (data != null && data.getErrorRet() == null) {
				mLsQaMenuPresenter.hidePopMenu();
				mQueryQuestionList.add(0, data);
				// Cleared so initQaView rebuilds the list with the new question at the head.
				mIsQaInited = false;
				mQuestionTotalCount++;
				initQaView();

				int top = mLsQaHeadLayout.getTop();
				// Scroll target puts the QA header just under both title bars, e.g. parent top
				// 1200 + header top 300 - 96 - 88 = 1316.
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

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page tracking runs only in non-debug builds.
        if(!IMChannel.DEBUG){
            setNeedTBS(true);
            createPage("Page_QFW_Activity_Detail");
        }
        mScreenWidth = IMChannel.getApplication().getResources().getDisplayMetrics().widthPixels;
        // Image requests use 720 px on screens at least 720 px wide and 480 px otherwise, e.g.
        // 1080 gives 720 and 540 gives 480.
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
        // finish() in initIntentData does not stop onCreate, so a null activityId is guarded again
        // here. The local cached detail is requested before the remote one.
        if (mActivityId != null) {
            mActivityId = mActivityId.trim();
            mLsCardPresenter.queryLocalIlifeActivityDetail(mActivityId, mLocalCallback);
            mLsCardPresenter.queryIlifeActivityDetail(mActivityId, mCallback);
            // Feedback is only queried when an owner id is given; a non-numeric ownerId makes
            // parseLong throw.
            if(!TextUtils.isEmpty(mOwnId)){
            	mLsFeedbackPresenter.queryFeedbackList(FEEDBACK_ACTIVITY_ID,1L,Long.parseLong(mOwnId),10L,new FeedbackCallback(false));
            }
        }
        
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onStart() {
    	// A new uniqueKey is made on every onStart: the first 8 characters of an MD5 of the
    	// current time, a fixed tag and the IM version, so it differs after each return to the
    	// foreground.
    	uniqueKey = WXUtil.getMD5Value(String.valueOf(System.currentTimeMillis()+"WANG_XIN_QING_FU_WU"+IMChannel.getIMVersion())).substring(0,8);
        super.onStart();
    }

    /**
     * Builds a partial ActivityDetail from the intent extras so the page has title, picture, time
     * and place before the queries return. With no activityId the activity finishes and
     * mActivityDetail stays null.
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
				    
				    // In this line the type position names the LbsLocation class while the
				    // argument is the String constant of the same name, so the extra key is
				    // "LbsLocation".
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

}
