/*
 * Builds one list card for an activity or enrollment order, inflating the item layout once and
 * refilling it from an LsMiniActivityCardData each time bindData is called. The card type passed
 * to the constructor picks one of three branches in bindData, and each branch turns numeric status
 * strings into a corner badge, a bracketed name prefix and up to three labelled buttons. Button
 * clicks come back to onClick, which decides what to do by the button's visible text, so the
 * labels set in bindData and the strings compared in onClick must stay identical. Clicking the
 * card itself goes through OnGotoActivityDetailListener. Payment, attendance confirmation and
 * Alipay binding are handled with dialogs and network calls whose results are posted on the
 * default EventBus. bindData must run before any click, because every click handler reads mData.
 */
package com.alibaba.mobileim.ui.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.eventbus.lightservice.LsCustomerRefresh;
import com.alibaba.mobileim.eventbus.lightservice.TradeDetailEvent;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsOrderRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.TradeDetail;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.Data;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.LsTbsWrapper;
import com.alibaba.mobileim.ui.lightservice.LightServiceMainNewActivity;
import com.alibaba.mobileim.ui.lightservice.LsTransGate;
import com.alibaba.mobileim.ui.lightservice.popupwindow.LsSignUpMenuPresenter;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashSet;

/**
 * One instance owns one inflated item view, and the view's tag points back to the instance, so
 * list code can recover the card from a recycled row.
 */
public class LsMiniActivityCard implements View.OnClickListener{
	private ImageView mImage_status;
	private WXNetworkImageView mImage;
    private TextView mName;
    private TextView mTime;
    private TextView mDistance;

    private LinearLayout mButton_container;
    private TextView mButton1;
    /**
     * 未读小红点
     */
    private ImageView mButton1UnreadIcon;
    private TextView mButton2;
    private TextView mButton3;

    private LinearLayout mInterestedEnrolled_container;
    private TextView mInterestedEnrolled_Num;

    
    private View mV;
    private Activity mContext;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    /**
     * The two CDN markers and the postfix work together in bindData: a picture URL containing
     * either marker, for example one ending in a.jpg, is requested as a.jpg_360x360.jpg, while
     * other URLs are used unchanged.
     */
    public final static String ALICDN = "alicdn";
    public final static String TAOBAOCDN = "taobaocdn";
    public final static String IMAGE_POSTFIX = "_360x360.jpg";
    /**
     * Read in two places: bindData hides the button row for enrollment cards while it is true, and
     * a click on an enrollment card then returns the data to the host activity instead of opening
     * the order detail.
     */
    private boolean isSelectMode = false;

    private LsMiniActivityCardData mData;
    /**
     * Holds one of the CARD_* values; bindData and the click handlers compare it with == to choose
     * their branch.
     */
    private int mType;
    /**
     * Page name passed to the click-tracking calls made from this card.
     */
    private String mPage;
    /**
     * These type codes are public static but not final, so any code can reassign them and change
     * how cards compare their type.
     */
    public static int CARD_ENROLLLIST = 0;
    public static int CARD_INTERESTLIST = 1;
    public static int CARD_MANAGERLIST = 2;
    public static int CARD_ACTIVITY_HISTORY = 3;
	private LsSignUpMenuPresenter mSignUpMenuPresenter;
    /**
     * Handles a sign-up result only when it holds exactly one Data object. Status 1 shows a toast
     * and hides the first button, 2 only hides it, 3 only shows a toast, and other values do
     * nothing. A non-numeric status throws NumberFormatException; errors and progress are ignored.
     */
    private IWxCallback mSignUpCallback = new IWxCallback() {

		@Override
		public void onSuccess(Object... result) {
			if (result != null) {
				if (result.length == 1) {
					if (result[0] instanceof Data) {
						Data data = (Data) result[0];
						int status = Integer.parseInt(data.getStatus());
						switch (status) {
						case 1:
							Toast.makeText(mContext, "审核中", Toast.LENGTH_SHORT).show();
							mButton1.setVisibility(View.GONE);
							break;
						case 2:
							mButton1.setVisibility(View.GONE);
							break;
						case 3:
							Toast.makeText(mContext, "报名被拒绝", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
				}
			}
		}

		@Override
		public void onProgress(int progress) {

		}

		@Override
		public void onError(int errCode, String description) {

		}
	};
	/**
	 * Turns a fetched TradeDetail into a TradeDetailEvent on the default EventBus, so listeners
	 * elsewhere can refresh the order; a null result posts nothing. showBindAlipayDialog uses it
	 * when the user confirms.
	 */
	private OnAsyncMtopUICallback<TradeDetail> tradeDetailCallback = new OnAsyncMtopUICallback<TradeDetail>(){
		@Override
		public void onUpdateUI(TradeDetail result) {
			if (result != null){
				TradeDetailEvent tradeDetailEvent = new TradeDetailEvent(result.getTradeRecordId(),result.getUserStatus(),result.getFrontStatus(),result.getPaymentStatus(), result.getWapPaymentUrl(),result.getFeedCount());
				EventBus.getDefault().post(tradeDetailEvent);
			}
		}
	};
	
	/**
	 * @param context
	 * @param inflater
	 * @param imgLoader
	 * @param type CARD_MANAGERLIST/CARD_ENROLLLIST/CARD_INTERESTLIST/CARD_ACTIVITY_HISTORY
	 * @param page
	 */
	public LsMiniActivityCard(Activity context, LayoutInflater inflater, ImageLoader imgLoader, int type , String page) {
        mContext = context;
        mInflater = inflater;
        mImageLoader = imgLoader;
        mType = type;
        mPage = page;
        // Passing true inflates a new item layout; the child views are looked up only after that.
        bindViews(true);
        new Handler();
    }
	
    public static final String FROM_ORDER_LIST = "FROM_ORDER_LIST";
	/**
	 * With includeImage false the existing mV is reused and only the child lookups run, so that
	 * path requires a view inflated earlier.
	 */
	private void bindViews(boolean includeImage) {
        if (includeImage) {
            mV = mInflater.inflate(R.layout.ls_activity_content_item, null);
        }
        mImage=(WXNetworkImageView) mV.findViewById(R.id.image);
        mName=(TextView) mV.findViewById(R.id.name);
        mTime=(TextView) mV.findViewById(R.id.time);
        mDistance=(TextView) mV.findViewById(R.id.distance);


        mButton_container=(LinearLayout) mV.findViewById(R.id.button_container);
        mButton1=(TextView) mV.findViewById(R.id.button1);
        /** 未读红点 */
        mButton1UnreadIcon = (ImageView) mV.findViewById(R.id.button1_unread_icon);
        mButton2=(TextView) mV.findViewById(R.id.button2);
        mButton3=(TextView) mV.findViewById(R.id.button3);

        mInterestedEnrolled_container=(LinearLayout) mV.findViewById(R.id.interested_enrolled_container);
        mInterestedEnrolled_Num=(TextView) mV.findViewById(R.id.interested_enrolled_num);
    	mImage_status=(ImageView)mV.findViewById(R.id.image_status);

    	// Button texts start empty because onClick dispatches on text, and an empty label matches
    	// none of its branches.
    	mButton1.setText("");
    	mButton2.setText("");
    	mButton3.setText("");
    	
		// Lets code holding only the view get back to this card.
		mV.setTag(this);
    }
	
    public View getView() {
        return mV;
    }

	/**
	 * Stores the data even when it is null; with null nothing on screen changes, but later clicks
	 * would read the null field. Every bind resets the badge and image settings first, because the
	 * same card can be rebound with different data.
	 */
	public void bindData(LsMiniActivityCardData data){
        mData = data;
		if (mData != null){
	    	mImage_status.setVisibility(View.GONE);
	        mImage.setEnable(true);
	        mImage.setPlaceHoldImageResId(R.drawable.pic_loading);
	        mImage.setErrorImageResId(R.drawable.pic_loading);
            if (mData != null && !TextUtils.isEmpty(mData.mainPicture)){
                // Either CDN marker triggers the sized-image postfix; see the constants above for
                // an example.
                if (mData.mainPicture.contains(ALICDN)||mData.mainPicture.contains(TAOBAOCDN)){
                    mImage.setImageUrl(mData.mainPicture+IMAGE_POSTFIX, mImageLoader);
                }else{
                    mImage.setImageUrl(mData.mainPicture, mImageLoader);
                }
            }else{
                // A missing or empty picture still sets an empty URL, replacing whatever the
                // previous bind loaded.
                mImage.setImageUrl("",mImageLoader);
            }
	        mName.setText(mData.title);
			// For activityType "1", activeEndTime is read as epoch milliseconds and shown as a
			// month-day expiry. Calendar.MONTH is zero-based, hence the +1: an end time in March
			// on the 5th gives month 2 and the text "3月5日前有效". A non-numeric value throws.
			if ("1".equals(mData.activityType)){
				/**
				 * 长期的活动，直接显示有效期限日期
				 */
				String timeMillis = mData.activeEndTime;
				if (!TextUtils.isEmpty(timeMillis)){
					long time = Long.parseLong(timeMillis);
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(time);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					String activeEndTime = (month + 1)+ "月" + day +"日前有效";
					mTime.setText(String.format(mContext.getString(R.string.time_prefix_string), activeEndTime));
				}
			}else {
				 // Other activity types show the begin time formatted by CommonUtil. Only null is
				 // checked here, so an empty or non-numeric string throws.
				 if (mData.activeBeginTime != null) {
			        String timeStr = CommonUtil.getTimeStringFromUnixTime(mContext, Long.parseLong(mData.activeBeginTime), true, true);
			        mTime.setText(String.format(mContext.getString(R.string.time_prefix_string), timeStr));
			     }
			}

	        mDistance.setText(String.format(mContext.getString(R.string.address_prefix_string), CommonUtil.getCommonLocationAddr(mData.lbsLocation, mData.location)));
	        // Each status string defaults to 0 when null. A null paymentStatus therefore counts as
	        // 0 and still satisfies the "paymentStatus == 0 || == 1" payment conditions below.
	        int userStatus = 0;
            if (mData.userStatus != null){
                userStatus = Integer.parseInt(mData.userStatus);
            }
            int frontStatus = 0;
            if (mData.frontStatus!=null){
                frontStatus = Integer.parseInt(mData.frontStatus);
            }
            int paymentStatus = 0;
            if (mData.paymentStatus!=null){
                paymentStatus = Integer.parseInt(mData.paymentStatus);
            }
            String activityType = mData.activityType;
            String needAudit = mData.needAudit;
            String canEdit = mData.canEdit;
	        
	        // Enrollment cards set the badge through independent ifs, so when several match, the
	        // last one wins. Example: frontStatus 2, userStatus 1, paymentStatus 0 first sets
	        // ico_tag1, then the payment check replaces it with list_tag_pay.
	        if (mType == CARD_ENROLLLIST){
               if ( frontStatus == 2 || frontStatus == 5 ){
            	   switch (userStatus) {
            	    case 1:
            	    	mImage_status.setBackgroundResource(R.drawable.ico_tag1); //"待审核"
     	    			mImage_status.setVisibility(View.VISIBLE);
            	     break;
            	    case 2: 
            	    	mImage_status.setBackgroundResource(R.drawable.ico_tag2);
            	    	mImage_status.setVisibility(View.VISIBLE);
           	    	   break;
            	    case 3:
	            	    	mImage_status.setBackgroundResource(R.drawable.ico_tag3); //"已拒绝" 
	        	    		mImage_status.setVisibility(View.VISIBLE);
	        	        break;

            	    default:
           	    	
            		   break;
            	   }
               }

               if (frontStatus == 3 &&(userStatus == 6 ||userStatus == 3)){
            	   	mImage_status.setBackgroundResource(R.drawable.ico_tag3); //"已拒绝" 
				    mImage_status.setVisibility(View.VISIBLE); 
               }

               
               if ((frontStatus == 2 && (paymentStatus == 0 || paymentStatus == 1))
            		   || (frontStatus == 3 && "1".equals(activityType) && (paymentStatus == 0||paymentStatus == 1))){
	        		mImage_status.setBackgroundResource(R.drawable.list_tag_pay); //"待付款"
				    mImage_status.setVisibility(View.VISIBLE);
	        	}
	        	
				if (frontStatus == 3 && "1".equals(activityType) && userStatus == 1){
					mImage_status.setBackgroundResource(R.drawable.ico_tag1); //"待审核"
					mImage_status.setVisibility(View.VISIBLE);
				}

				if (userStatus ==10){
	    	    	mImage_status.setBackgroundResource(R.drawable.ico_tag3); //"已拒绝"
				    mImage_status.setVisibility(View.VISIBLE);
				}
				
				// Set when a cancel or closed-registration prefix is applied, so the "ended" and
				// "in progress" prefixes below do not overwrite it. The later prefixes for
				// userStatus 11, userStatus 8 and frontStatus 8 are not guarded by it and still
				// replace the name.
				boolean isNeedContinue = false;
				//名称前缀
        		if ((frontStatus == 2||frontStatus == 5||frontStatus == 3 || frontStatus ==4)  && userStatus == 4 ) {
        			mName.setText("［已取消报名］" + mData.title);
        			isNeedContinue = true;
        		}
	            
        		if (frontStatus == 7){
    				mName.setText("［活动已取消］"+mData.title);
    				isNeedContinue = true;
    			}

        		
        		if ((frontStatus == 5 && (paymentStatus == 0 || paymentStatus == 1))
        				|| frontStatus == 3 && "0".equals(activityType) && (paymentStatus == 0 || paymentStatus == 1)){
        			mName.setText("［报名已截止］"+mData.title);
        			isNeedContinue = true;
        		}
	           
        		// The "［活动已结束］" prefix is skipped for userStatus 4, 5 and 11, and skipped whenever
        		// an earlier prefix set the flag.
        		if ( frontStatus ==4 && userStatus != 4  && userStatus != 5 
			           	&& userStatus != 11 && !isNeedContinue) {
        			mName.setText("［活动已结束］" + mData.title);
 	      		}
				//名称前缀
			   if (((frontStatus == 3 && userStatus == 2)||
					   (frontStatus == 3 && "false".equals(needAudit) && userStatus !=0)) && !isNeedContinue) {
				   mName.setText("［活动进行中］" + mData.title);
	      	   }
			   
			   if ((frontStatus == 4 || frontStatus == 3)  && userStatus == 11) {
				   mName.setText("［已参加］" + mData.title);
			   }

        		if (userStatus == 8){
					mName.setText("［已取消报名］"+mData.title);
				}

	            // Checked last, so the "［活动已删除］" prefix overrides every other prefix for
	            // frontStatus 8.
	            if (frontStatus == 8){
					mName.setText("［活动已删除］" + mData.title);
				}
	          
				// All buttons are hidden first, then the checks below may show only mButton1. A
				// later match overwrites an earlier label, and onClick acts on whatever label is
				// left.
				mButton1.setVisibility(View.GONE);
				mButton1UnreadIcon.setVisibility(View.GONE);
				mButton2.setVisibility(View.GONE);
				mButton3.setVisibility(View.GONE);
	            /*******收银台待付款 wap*******/
			    if (frontStatus == 2&& (paymentStatus == 0||paymentStatus == 1)){
					mButton1.setText("付款");
					mButton1.setVisibility(View.VISIBLE);
					mButton1.setOnClickListener(this);
				}
				
				/*****	我已参加	*******/
				if (((frontStatus == 3||frontStatus == 4) && userStatus == 2)
						|| (((frontStatus == 3||frontStatus == 4) && (paymentStatus == -998||paymentStatus == 2))
								&& "false".equals(needAudit) && userStatus != 4 && userStatus != 5 && userStatus != 9&& userStatus != 6) ){
					mButton1.setText("我已参加");
					mButton1.setVisibility(View.VISIBLE);
					mButton1.setOnClickListener(this);
				}
				
				/**待付款 wap*/
			    if (frontStatus == 3 && "1".equals(activityType)  && (paymentStatus == 0||paymentStatus == 1)){
					mButton1.setText("付款");
					mButton1.setVisibility(View.VISIBLE);
					mButton1.setOnClickListener(this);
					
				}
				/*******添加感想*/
				if ((frontStatus == 3||frontStatus == 4) && userStatus == 11){
					mButton1.setText("添加感想");
					mButton1.setVisibility(View.VISIBLE);
					mButton1.setOnClickListener(this);
					String feedbackCount = mData.feedCount;
					if (!TextUtils.isEmpty(feedbackCount) && Integer.parseInt(feedbackCount) > 0){
						mButton1.setVisibility(View.GONE);
					}

					// The unread dot reads a string set of trade record ids from preferences. The
					// key is the shared constant with the account's lid appended unless the key
					// already contains it, which keeps each login's set separate. onClick builds
					// the same key to clear the dot, so both derivations must match.
					if (mButton1.getVisibility() == View.VISIBLE){
						SharedPreferences settings = PrefsTools.getPreferences(IMChannel.getApplication(), "lightServiceNewFile");
						IWangXinAccount account = WangXinApi.getInstance().getAccount();
						String hasUnreadFeedbackTradeRecordList = LightServiceMainNewActivity.HAS_UNREAD_FEEDBACK_TRADERECORD_LIST;
						if (account != null) {
							//登陆用户隔离
							if (!hasUnreadFeedbackTradeRecordList.contains(account.getLid())) {
								hasUnreadFeedbackTradeRecordList += account.getLid();
							}
						}

						HashSet<String> hasUnreadFeedbackTradeRecordListSet = (HashSet<String>)settings.getStringSet(hasUnreadFeedbackTradeRecordList, new HashSet<String>());
						if (hasUnreadFeedbackTradeRecordListSet.size() > 0 && hasUnreadFeedbackTradeRecordListSet.contains(mData.tradeRecordId)){
							//在有新的评论ID队列中 显示小红点
							mButton1UnreadIcon.setVisibility(View.VISIBLE);
						}else {
							mButton1UnreadIcon.setVisibility(View.GONE);
						}
					}
				}

				// The button row shows only when mButton1 ended up visible and the card is not in
				// select mode; the other buttons are never shown in this branch.
				if (mButton1.getVisibility() == View.VISIBLE && !isSelectMode){
					mButton_container.setVisibility(View.VISIBLE);
				}else {
					mButton_container.setVisibility(View.GONE);
				}
				
				
	        }else if (mType == CARD_MANAGERLIST){/*活动/课管理*/
	             switch (frontStatus) {
	            	
	                case 0:
	                	mName.setText(mData.title);
						mImage_status.setBackgroundResource(R.drawable.ico_tag1);
	    				mImage_status.setVisibility(View.VISIBLE);
	    				mButton_container.setVisibility(View.GONE);
		    			mButton1.setVisibility(View.GONE);
		    			mButton2.setVisibility(View.GONE);
		    			mButton3.setVisibility(View.GONE);
	                    break;
	                case 3:
	                	mName.setText("［进行中］"+mData.title);  
	    				mImage_status.setVisibility(View.GONE);
	    				mButton_container.setVisibility(View.VISIBLE);

	        			mButton1.setText("客户管理");  
	        			mButton1.setVisibility(View.VISIBLE);
	        			mButton1.setOnClickListener(this);
	        			
	        			mButton2.setVisibility(View.GONE);
	        			mButton3.setVisibility(View.GONE);
	                    break;
	                case 4:
	                	mName.setText("［已结束］"+mData.title);  
	    				mImage_status.setVisibility(View.GONE);
	    				mButton_container.setVisibility(View.VISIBLE);

	        			mButton1.setText("客户管理");  
	        			mButton1.setVisibility(View.VISIBLE);
	        			mButton1.setOnClickListener(this);
	        			
	        			mButton2.setVisibility(View.GONE);
	        			mButton3.setVisibility(View.GONE);
	                    break;
	                case 2:
	                case 5:
	                	mName.setText(mData.title);   
	    				mImage_status.setBackgroundResource(R.drawable.ico_tag4);  //"已审核"
	    				mImage_status.setVisibility(View.VISIBLE);
	    				mButton_container.setVisibility(View.VISIBLE);

	        			mButton1.setText("客户管理");  
	        			mButton1.setVisibility(View.VISIBLE);
	        			mButton1.setOnClickListener(this);
	        			
	        			mButton2.setVisibility(View.GONE);
	        			mButton3.setVisibility(View.GONE);
	                    break;
	                case 7:
	                	mName.setText("［已取消］"+mData.title);  
	    				mButton_container.setVisibility(View.VISIBLE);
	        			mButton1.setText("客户管理");  
	        			mButton1.setVisibility(View.VISIBLE);
	        			mButton1.setOnClickListener(this);
	        			
	        			mButton2.setVisibility(View.GONE);
	        			mButton3.setVisibility(View.GONE);
	                    break;
	                case 8:
	                	mName.setText("［小二删除］" + mData.title);
	    				mButton_container.setVisibility(View.VISIBLE);
		    			mButton1.setText("客户管理");
		    			mButton1.setVisibility(View.VISIBLE);
		    			mButton1.setOnClickListener(this);
		
		    			mButton2.setVisibility(View.GONE);
		    			mButton3.setVisibility(View.GONE);
		                break;
	                case 6:
	                	mName.setText(mData.title);  
	    				mImage_status.setBackgroundResource(R.drawable.ico_tag5); 
	    				mImage_status.setVisibility(View.VISIBLE);
	    				mButton_container.setVisibility(View.GONE);
		    			mButton1.setVisibility(View.GONE);
		    			mButton2.setVisibility(View.GONE);
		    			mButton3.setVisibility(View.GONE);
		    			break;
	                default:
	                	mButton_container.setVisibility(View.GONE);
		    			mButton1.setVisibility(View.GONE);
		    			mButton2.setVisibility(View.GONE);
		    			mButton3.setVisibility(View.GONE);
	                    break;
	            }
	             
	             // Boolean.parseBoolean accepts "true" in any letter case. The edit label goes on
	             // the first hidden button: with frontStatus 3 mButton1 already reads "客户管理", so
	             // "编辑活动" goes to mButton2; with frontStatus 0 it goes to mButton1.
	             if (canEdit != null && Boolean.parseBoolean(canEdit)){
	            	 mButton_container.setVisibility(View.VISIBLE);
	            		if (mButton1.getVisibility() == View.GONE){
			    			mButton1.setText("编辑活动");
			    			mButton1.setVisibility(View.VISIBLE);
			    			mButton1.setOnClickListener(this);
			    		}else if (mButton2.getVisibility() == View.GONE){
			    			mButton2.setText("编辑活动");
			    			mButton2.setVisibility(View.VISIBLE);
			    			mButton2.setOnClickListener(this);
			    		}
	             }
	             
	        }else if (mType == CARD_INTERESTLIST || mType == CARD_ACTIVITY_HISTORY){
	        	mName.setText(mData.title);
				mButton_container.setVisibility(View.GONE);
				mImage_status.setVisibility(View.GONE);
				mInterestedEnrolled_container.setVisibility(View.VISIBLE);
				mInterestedEnrolled_Num.setText(String.format(mContext.getResources().getString( R.string.ls_act_detail_favor_num_enrolled_num),Long.valueOf(mData.fanCount),Long.valueOf(mData.enrollCount)));
	        }
	        
	        /**
	         * 已删除活动 点击时，toast提示 【课已被小二删除下架】【活动已删除】
	         */
	        if ( frontStatus != 8){
	        	mV.setOnClickListener(new OnGotoActivityDetailListener(false,mType));
	        }else{
	        	mV.setOnClickListener(new OnGotoActivityDetailListener(true,mType));	        	
	        }
	        
		}

	}
	
	
	/**
	 * Reads the outer mData when it is clicked, not when it is created, so a later rebind changes
	 * what it opens. Its own mType holds the value that was passed in.
	 */
	class OnGotoActivityDetailListener implements View.OnClickListener{
		private boolean isOnlyShowToast = false; 
		private int mType;
		public OnGotoActivityDetailListener(boolean isOnlyShowToast , int type){
			this.isOnlyShowToast = isOnlyShowToast;
			mType = type;
		}
		
		@Override
		public void onClick(View v) {
			if (isOnlyShowToast){
				// Compares the logged-in user's light-service id, as a string, with the activity
				// owner to choose between the two deletion toasts; an account is assumed to be
				// present here.
				if (String.valueOf(WangXinApi.getInstance().getAccount().getLightServiceManager().getUserId()).equals(mData.ownerId)){
					//课已被小二删除下架
			        NotificationUtils.showToast(R.string.activity_has_been_deleted_by_xiaoer, mContext);
				}else {
					//活动已删除
			        NotificationUtils.showToast(R.string.activity_has_been_deleted, mContext);
				}

			}else {
				// In select mode the card's data is returned as the
				// host activity's result and the activity finishes. Otherwise the order detail
				// opens with request code 102.
				if (mType == CARD_ENROLLLIST){
					if (isSelectMode){
						Intent intent = new Intent();
						intent.putExtra("extra",mData);
						mContext.setResult(Activity.RESULT_OK, intent);
						mContext.finish();
					}else {
						LsTransGate.gotoLsOrderDetail(mContext,mData.tradeRecordId, FROM_ORDER_LIST,102);
						TBS.Adv.ctrlClicked(mPage, CT.Button, "QFW_Click_OrderDetailPage");
					}
				}
				else {
					// Non-enrollment cards open the activity detail using the activity and owner
					// ids.
					LsTbsWrapper.ctrlClickedButton(mPage, "QFW_Click_ActivityDetailPage");
					LsTransGate.viewLsActivityDetail(mContext, mData.activityId,mData.ownerId);
				}
			}
		}
		
	}


	/**
	 * Dispatches on the clicked TextView's text. "报名" and "取消报名" fall through every branch and do
	 * nothing here.
	 */
	@Override
	public void onClick(View v) {
		if(v instanceof TextView){
			TextView bt = (TextView) v;
			if (TextUtils.equals(bt.getText(), "添加感想")){
				// Builds the feedback card from the bound data. activityId, ownerId and
				// tradeRecordId must be numeric strings and location must be non-null, or this
				// throws before navigating.
				ActivityCardVO activityCardVO = new ActivityCardVO();
				if(mData.activeBeginTime!=null)
					activityCardVO.activityDate = Long.parseLong(mData.activeBeginTime);
				activityCardVO.activityId = Long.parseLong(mData.activityId);
				activityCardVO.activityPic = mData.mainPicture;
				activityCardVO.address = mData.location.getAddress();
				activityCardVO.tradeRecordId = mData.tradeRecordId;
				activityCardVO.h5Url = mData.mainPicture;
				if(mData.enrollCount!=null)
					activityCardVO.count = Integer.parseInt(mData.enrollCount);

				if(mData.fanCount!=null)
					activityCardVO.fanCount = Integer.parseInt(mData.fanCount);

				if (mData.lbsLocation != null){
					activityCardVO.lat = Double.parseDouble(mData.lbsLocation.getLat());
					activityCardVO.lng = Double.parseDouble(mData.lbsLocation.getLng());
				}

				activityCardVO.title = mData.title;

				LsTransGate.gotoLsCourseFeedback(mContext,Long.parseLong(mData.activityId),Long.parseLong(mData.ownerId),activityCardVO,0,Long.parseLong(mData.tradeRecordId));
				TBS.Adv.ctrlClicked(mPage, CT.Button, "QFW_Click_AddComment");

				/**
				 * 点击后去掉红点，红点信息移出队列
				 */
				SharedPreferences settings = PrefsTools.getPreferences(IMChannel.getApplication(), "lightServiceNewFile");
				//兼容登陆用户形式
				IWangXinAccount account = WangXinApi.getInstance().getAccount();
				String hasUnreadFeedbackTradeRecordList = LightServiceMainNewActivity.HAS_UNREAD_FEEDBACK_TRADERECORD_LIST;
				if (account != null) {
					//登陆用户隔离
					if (!hasUnreadFeedbackTradeRecordList.contains(account.getLid())) {
						hasUnreadFeedbackTradeRecordList += account.getLid();
					}
				}

				// SharedPreferences does not allow the set returned by getStringSet to be
				// modified, so a copy is edited and written back.
				HashSet<String> hasUnreadFeedbackTradeRecordListSet = new HashSet<>(settings.getStringSet(hasUnreadFeedbackTradeRecordList, new HashSet<String>()));
				if (hasUnreadFeedbackTradeRecordListSet.size() > 0 && mButton1UnreadIcon.getVisibility() == View.VISIBLE){
					//已读，隐藏小红点并移出队列
					mButton1UnreadIcon.setVisibility(View.GONE);

					hasUnreadFeedbackTradeRecordListSet.remove(mData.tradeRecordId);
					SharedPreferences.Editor editor = settings.edit();
					editor.putStringSet(hasUnreadFeedbackTradeRecordList,hasUnreadFeedbackTradeRecordListSet);
					// commit writes synchronously, so the next bindData reads the updated set.
					editor.commit();
				}
			}else if (!TextUtils.equals(bt.getText(), "报名")){
				if (TextUtils.equals(bt.getText(), "编辑活动")){
					// Manager cards with frontStatus 6 show a toast instead of opening the editor;
					// Integer.valueOf throws if frontStatus is null or non-numeric.
					if (mType == CARD_MANAGERLIST && Integer.valueOf(mData.frontStatus) == 6){
						NotificationUtils.showToast(R.string.please_edit_on_computer, mContext);
					} else {
						LsTransGate.gotoLsActivityEdit(mContext, mData.activityId);
					}
	            	if (mType == CARD_MANAGERLIST){
	            		TBS.Adv.ctrlClicked("Page_QFW_MyPublishActivitiesList", CT.Button, "QFW_Click_EditActivity");
	            	}
				} else if (TextUtils.equals(bt.getText(), "客户管理")){
					// needAudit is passed as a boolean, and any value other than "true" in some
					// letter case becomes false.
					LsTransGate.gotoLsStudentManagmant(mContext,mData.activityId,Boolean.parseBoolean(mData.needAudit));
					if (mType == CARD_MANAGERLIST){
						TBS.Adv.ctrlClicked("Page_QFW_MyPublishActivitiesList", CT.Button, "QFW_Click_AudienceManagement");
					}
				} else if (!TextUtils.equals(bt.getText(), "取消报名")) {
					// With a payment URL the hybrid page opens with URL, source and order id
					// extras. Without one, the wap pay code "ALIPAY_USER_NOT_EXITS" leads to the
					// bind-Alipay dialog and any other code to a retry toast.
					if (TextUtils.equals(bt.getText(), "付款")) {
						final String wapPaymentUrl = mData.wapPaymentUrl;
						TBS.Adv.ctrlClicked(mPage, CT.Button, "QFW_Click_Pay");
						if (!TextUtils.isEmpty(wapPaymentUrl)){
							Intent intent = new Intent(mContext, CustomHybridActivity.class);
							intent.putExtra("URL", wapPaymentUrl);
							intent.putExtra("from", FROM_ORDER_LIST);
							intent.putExtra("order_id", mData.tradeRecordId);
							mContext.startActivity(intent);
						} else {
						    if ("ALIPAY_USER_NOT_EXITS".equals(mData.wapPayCode)) {
						        showBindAlipayDialog(Long.parseLong(mData.tradeRecordId));
						    } else {
                                NotificationUtils.showToast("操作失败，请重试！", mContext);
						    }
						}
					} else if (TextUtils.equals(bt.getText(), "我已参加")) {
						TBS.Adv.ctrlClicked(mPage, CT.Button, "QFW_Click_AlreadyEnroll");
						showConfirmTradePayDialog(Long.parseLong(mData.tradeRecordId),mData.paymentStatus);
					}
				}
			}
		}
	}
	
	
	/**
	 * paymentStatus -998 or -999 takes the simple confirmation message. Other numeric statuses
	 * with a positive collectionPeriod, read as hours, show when the payout happens:
	 * collectionPeriod 24 adds 24*60*60*1000 = 86,400,000 ms to the server time, or to device time
	 * when there is no account, and prints month, day and hour. An empty paymentStatus sets no
	 * message at all.
	 */
	private void showConfirmTradePayDialog(final long tradeRecordIdLong , String paymentStatus){
		boolean isMonetaryDeposit = true;
		if (!TextUtils.isEmpty(paymentStatus) && (Integer.parseInt(paymentStatus) == -998 || Integer.parseInt(paymentStatus) == -999)){
			isMonetaryDeposit = false;
		}
		
		AlertDialog.Builder dialogBuilder = new WxAlertDialog.Builder(mContext);
		if (isMonetaryDeposit){
			if (!TextUtils.isEmpty(paymentStatus)){
				try {
					int status = Integer.parseInt(paymentStatus);
					if (!(status == -999 || status == -998)){
						if (!TextUtils.isEmpty(mData.collectionPeriod) && Long.parseLong(mData.collectionPeriod) > 0){
							 Calendar calendar = Calendar.getInstance();
							 long collectEndTime;
							 if (WangXinApi.getInstance().getAccount() != null){
								 collectEndTime = WangXinApi.getInstance().getAccount().getServerTime() + Long.parseLong(mData.collectionPeriod) * 60 * 60 * 1000;
							 }else {
								 collectEndTime = System.currentTimeMillis() + Long.parseLong(mData.collectionPeriod) * 60 * 60 * 1000;
							 }
			
							 calendar.setTimeInMillis(collectEndTime);
							 int monthTime = calendar.get(Calendar.MONTH )+1;
							 int dayTime = calendar.get(Calendar.DAY_OF_MONTH);
							 int hourTime = calendar.get(Calendar.HOUR_OF_DAY);
							 String collectEndTimeString = monthTime + "月" + dayTime + "日"+ hourTime + "点";
							 dialogBuilder.setMessage("点击确定后，已冻结的报名款将于" + collectEndTimeString + "支付给活动组织者");
							 dialogBuilder.setTitle("确定已参加活动？");
						}else {
							dialogBuilder.setMessage("确认已参加活动，报名款将打给活动组织者。");
						}
					}
				}catch (Exception e){
					dialogBuilder.setMessage("确认已参加活动，报名款将打给活动组织者。");
				}
			}
		}else {
		 	dialogBuilder.setMessage("确定已参加活动？");
		}

        // On confirm the dialog closes and a progress dialog covers the request. A non-empty
        // result marks the item as userStatus 11 and posts LsCustomerRefresh(true) so lists
        // reload; an empty result shows a toast. The progress dialog is hidden in both cases.
        dialogBuilder
	          .setCancelable(false)
	          .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
	              public void onClick(DialogInterface dialog, int id){
	                if(dialog!=null){
	                  dialog.dismiss();
	                }
					showLoadingDialog();
					LsOrderRest.confirmTradePay(tradeRecordIdLong, new OnAsyncMtopUICallback<String>() {
						@Override
						public void onUpdateUI(String result) {
							hideLoadingDialog();
							if (!TextUtils.isEmpty(result)){
								if (mData.item != null){
									mData.item.setUserStatus(String.valueOf(11));
								}
								EventBus.getDefault().post(new LsCustomerRefresh(true));
							}else {
								NotificationUtils.showToast("处理失败，请重试", mContext);
							}
						}
					});
	              }
        });
        dialogBuilder
          .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialog, int id){
                if(dialog!=null){
                  dialog.dismiss();
                }
              }
        });
        AlertDialog differentLenDialog = dialogBuilder.create();
        // The dialog is built but not shown while the host activity is finishing.
        if(!mContext.isFinishing()){
        	differentLenDialog.show();
        }
	}

    /**
     * One progress dialog per card. showLoadingDialog dismisses a visible one before creating its
     * replacement, so this card never shows two at once.
     */
    private ProgressDialog mProgressDialog;
    private void showLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = new ProgressDialog(mContext);

        mProgressDialog.setMessage(mContext.getResources().getString(R.string.operate_loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Returning false leaves key handling to the dialog's defaults, so Back still cancels it
        // because it is cancelable.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });

        if(!mContext.isFinishing()){
            mProgressDialog.show();
        }
    }

    private void hideLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Confirming re-fetches the order detail, and tradeDetailCallback posts the refreshed state as
     * a TradeDetailEvent; cancel only closes the dialog.
     */
    private void showBindAlipayDialog(final long tradeRecordIdLong) {
	    AlertDialog.Builder dialogBuilder = new WxAlertDialog.Builder(mContext);
	    dialogBuilder.setMessage("您尚未绑定支付宝账号，请绑定后重试！")
	        .setTitle("无法支付")
	        .setCancelable(false)
	        .setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int id) {
	                if(dialog!=null){
	                  dialog.dismiss();
	                }
	                LsOrderRest.getOrderDetail(tradeRecordIdLong, tradeDetailCallback);
	            }
        });
        dialogBuilder
          .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialog, int id){
                if(dialog!=null){
                  dialog.dismiss();
                }
              }
        });

        AlertDialog differentLenDialog = dialogBuilder.create();
        if(!mContext.isFinishing()){
            differentLenDialog.show();
        }
    }

    public boolean isSelectMode() {
		return isSelectMode;
	}

	/**
	 * bindData reads the flag, so the button row changes only on the next bind, while card clicks
	 * read the current value.
	 */
	public void setSelectMode(boolean selectMode) {
		isSelectMode = selectMode;
	}
}
