/*
 * Shows one enrollment order from its numeric id and lets the buyer act on it. onCreate reads the
 * id and calls initData, and the loaded TradeDetail comes back through onUpdateUI. There, on the
 * main thread, it is stored, and getStatus turns its user, front and payment status codes into a
 * top notice, up to two button labels and a price note, which initViews then draws. Button clicks
 * are told apart by their label text, and any action that changes the order ends by calling
 * initData again. MsgHandler runs two timers, a nine-minute reload while a QR code is present and
 * a one-minute pay countdown; onStop clears both and onRestart re-arms them.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.lightservice.FeedbackRedPointEvent;
import com.alibaba.mobileim.eventbus.lightservice.TradeDetailEvent;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsBuyerRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsOrderRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.TradeDetail;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.cancleenrollact.CancleEnrollAct;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContent;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContentItems;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.sharesdk.ShareSDK;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareSyncData;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.gingko.utils.LsTbsWrapper;
import com.alibaba.mobileim.ui.chat.MultiImageActivity;
import com.alibaba.mobileim.ui.model.ViewHelper;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.Util;
import com.taobao.xcode.szxing.qrcode.QRCodeEncoder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Acts as its own load callback, so each LsOrderRest.getOrderDetail result lands in onUpdateUI. It
 * is also the click listener for the title, phone, location and both bottom buttons wired in
 * bindViews.
 */
public class LsOrderDetailActivity extends LsCommonLoadingActivity implements OnClickListener,OnAsyncMtopUICallback<TradeDetail>{

    public static final String FROM_ORDER_DETAIL ="FromOrderDetail";

    /**
     * Request code for the payment page opened by the pay button. onActivityResult reloads with
     * event reporting on only when that page returns RESULT_OK under this code.
     */
    public static final int REQUEST_CODE = 107;
	public static final String EXTRA = "extra";
	/**
	 * Boolean key read from the EXTRA bundle. When true, initFeedback opens the share window as
	 * soon as the first feedback item has been drawn.
	 */
	public static final String SHOW_FEEDBACK_SHARE_RIGHT_NOW = "showFeedbackShareRightNow";
	/**
	 * Used as a view tag key. mFeedbackImageListener reads the FeedbackContent stored under this
	 * key from the tapped image view.
	 */
	public static final int LS_ORDER_DETAIL_IMAGE_KEY = R.string.num_9;

    /**
     * Intent extra whose value "from_ls_sign_up" sets isFromSignUp, which enables the
     * add-to-calendar prompt.
     */
    public static final String FROM_WHERE="from_where";
	private ProgressDialog mProgressDialog;
	/**
	 * These four keys name the result extras put into the Intent by the back handlers, so the
	 * caller can see the latest order state.
	 */
	public static final String USER_STATUS = "user_status";
	public static final String FRONT_STATUS = "front_status";
	public static final String PAYMENT_STATUS = "payment_status";
	public static final String ORDER_ID = "order_id";
	/**
	 * Compared with TradeDetail.getWapPayCode when payment cannot start; a match opens
	 * showBindAlipayDialog instead of a generic failure toast.
	 */
	public static final String ALIPAY_USER_NOT_EXITS="ALIPAY_USER_NOT_EXITS";
    public static final String TAG="Page_QFW_Order_Detail";//page标识，用于tbs
	private Context mContext;
	private Button mButton_left;
	private Button mButton_right;
	private LinearLayout mButton_layout;
	private TextView  mRemark_content;
	private TextView  mPhone_content;
	private TextView  mEnrolled_content;
	private TextView  mEnrolled_num_content;
	private TextView  mPrice_content;
    private TextView  mOrder_number_content;
	private TextView  mOrder_date_content;
	private TextView  mActivityTitle;
	private TextView  mDate;
	private TextView  mLocation;
	private TextView  mPerson;
	private TextView  mPhone;
	private TextView  mTop_status;
	private TextView  mIdentify_code_content;
	private TextView  mIdentify_code_hint;
	private ImageView	 mQr_code;
	private RelativeLayout mIdentify_code_layout;
	private LinearLayout mRemark_layout;
	private LinearLayout mPrice_layout;
    private View mSpaceBetweenButton;
    private View mLsDashLine2;

    private TextView vMoreFeedback;
	private ViewGroup vStudyShow;
    private TradeDetail mTradeDetail;
	private CustomImageLoader mImageLoader;
	private LayoutInflater mLayoutInflater;
    /**
     * Button labels and status text written by getStatus and read by initViews. A null label hides
     * that button. They are never reset between loads, so a status combination no branch matches
     * keeps the previous load's values.
     */
    private String leftButtonString = null;
    private String rightButtonString = null;
    private String topStatusContent = "";
    private String priceDescription = "";
    /**
     * Bound to the main looper, so posted Runnables, including onUpdateUI's view work and the
     * delayed feedback image loads, run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Zero means the intent carried no ORDER_ID, and onCreate then finishes the activity.
     */
    private long orderId = 0;

    private boolean isFromSignUp = false;
    /**
     * One-shot guards for this activity instance. Once set they stop the calendar prompt and the
     * automatic share window from reappearing on later reloads.
     */
    private boolean hasShownCalendarInsert = false;
    private boolean hasShownFeedbackShare = false;
    /**
     * Set by each initData call. Only when true does initViews report the payment-status event, so
     * a silent reload does not report again.
     */
    private boolean isNeedTBSInView = false;

    /**
     * Upper bound for refreshCount. At one reload every nine minutes, 60 automatic reloads cover
     * about nine hours.
     */
    public static final int MAX_TIMED_REFRESH_DATA_COUNT = 60;
    public static final int NUM_LENGTH_PER_PIECE = 4;//用于显示验证码时的间隔
    private int refreshCount = 0;

    /**
     * The two message codes handled by handleMessage. The first triggers a silent reload, the
     * second updates the pay countdown in the top status line.
     */
    public static final int TIMED_REFRESH_DATA_MSG_WHAT =319;
    public static final int TIMED_REFRESH_COUNT_DOWN_MSG_WHAT = 320;
    /**
     * Holds the activity only weakly, so a message delayed by up to nine minutes does not keep a
     * finished activity strongly reachable.
     */
    private Handler mTimedRefreshHandler = new MsgHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_order_detail);
		// Page tracking is switched on only in non-debug builds.
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage(TAG);
		}
		mContext=this;
        orderId = getIntent().getLongExtra(ORDER_ID, 0);
        if(orderId == 0){
            finish();
        }

        // hasExtra is checked first because getStringExtra returns null for a missing key and
        // equals on null would throw.
        isFromSignUp = getIntent().hasExtra(FROM_WHERE)
                && getIntent().getStringExtra(FROM_WHERE).equals("from_ls_sign_up");

		//借用基类的线程+UI切换机制
		setLoadingActivityTitle(setLsHeadView(R.layout.ls_common_title,(int)getResources().getDimension(R.dimen.title_bar_height)));
        // true asks initViews to report the payment-status event once this first load arrives.
        initData(true);
	}

    @Override
    public void onBackPressed() {
        // Reports the current statuses back only if a load has succeeded. Before that, back just
        // closes the page with no result set.
        if (mTradeDetail != null) {
            Intent intent = new Intent();
            intent.putExtra(ORDER_ID, mTradeDetail.getTradeRecordId());
            intent.putExtra(USER_STATUS, mTradeDetail.getUserStatus());
            intent.putExtra(FRONT_STATUS, mTradeDetail.getFrontStatus());
            intent.putExtra(PAYMENT_STATUS, mTradeDetail.getPaymentStatus());
            setResult(RESULT_OK, intent);

            // Also broadcasts the same state, including the payment URL and feedback count, on the
            // default EventBus, so subscribers that did not start this activity for a result are
            // updated too.
            EventBus.getDefault().post(new TradeDetailEvent(mTradeDetail.getTradeRecordId(), mTradeDetail.getUserStatus(), mTradeDetail.getFrontStatus(), mTradeDetail.getPaymentStatus(), mTradeDetail.getWapPaymentUrl(), mTradeDetail.getFeedCount()));
        }
        super.onBackPressed();
    }

    /**
	 * 设置标题的内容
	 */
	private void setLoadingActivityTitle(View titleView) {
		titleView.setBackgroundColor(Color.WHITE);			
		TextView titleBack=(TextView) titleView.findViewById(R.id.title_back);
		titleBack.setText("");
		titleView.findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if (mTradeDetail != null) {
                    Intent intent = new Intent();
                    intent.putExtra(ORDER_ID, mTradeDetail.getTradeRecordId());
                    intent.putExtra(USER_STATUS, mTradeDetail.getUserStatus());
                    intent.putExtra(FRONT_STATUS, mTradeDetail.getFrontStatus());
                    intent.putExtra(PAYMENT_STATUS, mTradeDetail.getPaymentStatus());
                    setResult(RESULT_OK, intent);

                    EventBus.getDefault().post(new TradeDetailEvent(mTradeDetail.getTradeRecordId(), mTradeDetail.getUserStatus(), mTradeDetail.getFrontStatus(), mTradeDetail.getPaymentStatus(), mTradeDetail.getWapPaymentUrl(), mTradeDetail.getFeedCount()));
                }
				finish();
			}
		});
		TextView titleContext=(TextView) titleView.findViewById(R.id.title_text);
		titleContext.setText(getResources().getString(R.string.order_detail));
		TextView title_Button=(TextView) titleView.findViewById(R.id.title_button);
		title_Button.setText("");
	}
	
	/**
	 * 请求订单详情
	 */
	private void initData(final boolean bool){
        isNeedTBSInView = bool;
		LsOrderRest.getOrderDetail(orderId, this);
	}

	@Override
	public void onUpdateUI(TradeDetail tradeDetail) {
		final TradeDetail detail = tradeDetail;
		// The view updates are posted to the main-looper handler, so they run on the UI thread
		// whatever thread delivers this callback.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
		            if (detail != null) {
		            	// The base loading class is told 1 when a detail arrived and 3 when the
		            	// result was null, and the previous detail is kept in the null case.
		            	notifyLsLoadFinished(1);		            	
		                mTradeDetail = detail;
		                // Any pending countdown tick is dropped before initViews, which may start
		                // a fresh one. Without this, each reload would add one more chain that
		                // re-posts itself every minute.
		                mTimedRefreshHandler.removeMessages(TIMED_REFRESH_COUNT_DOWN_MSG_WHAT);
		                initViews();
                        // The pending nine-minute reload is also dropped and re-armed below, so
                        // exactly one is queued. It is re-armed only while the order has a QR code
                        // and fewer than 60 automatic reloads have run.
                        if (mTimedRefreshHandler != null && mTimedRefreshHandler.hasMessages(TIMED_REFRESH_DATA_MSG_WHAT)) {
                            mTimedRefreshHandler.removeMessages(TIMED_REFRESH_DATA_MSG_WHAT);
                        }

						if (!TextUtils.isEmpty(mTradeDetail.getQrCodeUrl()) && mTimedRefreshHandler != null && refreshCount < MAX_TIMED_REFRESH_DATA_COUNT) {
							mTimedRefreshHandler.sendEmptyMessageDelayed(TIMED_REFRESH_DATA_MSG_WHAT, 9 * 60 * 1000);//九分钟刷新一次
						}
						getFeedback();
		            } else {
		            	notifyLsLoadFinished(3);
		            }
			}

		});
	}
	/**
	 * Looks up every view initViews writes to and attaches the click listener. It runs from
	 * initLsViews and must have run before initViews, which uses these fields without null checks.
	 */
	private void bindViews() {
		mTop_status = (TextView) findViewById(R.id.top_status);
		mActivityTitle = (TextView) findViewById(R.id.activity_title);
		mDate = (TextView) findViewById(R.id.date);
		mLocation = (TextView) findViewById(R.id.location);
		mPerson = (TextView) findViewById(R.id.person);
		mPhone = (TextView) findViewById(R.id.phone);
		mEnrolled_content = (TextView) findViewById(R.id.enrolled_content);
		mPhone_content = (TextView) findViewById(R.id.phone_content);
		mEnrolled_num_content = (TextView) findViewById(R.id.enrolled_num_content);
		mPrice_content = (TextView) findViewById(R.id.price_content);
		mRemark_content = (TextView) findViewById(R.id.remark_content);
        mOrder_number_content = (TextView) findViewById(R.id.order_number_content);
		mOrder_date_content = (TextView) findViewById(R.id.order_date_content);
		mButton_layout = (LinearLayout) findViewById(R.id.button_layout);
		mButton_left = (Button) findViewById(R.id.button_left);
        mSpaceBetweenButton = findViewById(R.id.space_between_button);
		mButton_right= (Button) findViewById(R.id.button_right);
		mRemark_layout= (LinearLayout) findViewById(R.id.remark_layout);
		mPrice_layout= (LinearLayout) findViewById(R.id.price_layout);
		mIdentify_code_layout = (RelativeLayout) findViewById(R.id.identify_code_layout);
		mIdentify_code_hint= (TextView) findViewById(R.id.identify_code_hint);
		mIdentify_code_content= (TextView) findViewById(R.id.identify_code_content);
		mQr_code =(ImageView) findViewById(R.id.qr_code);
		vStudyShow =(ViewGroup) findViewById(R.id.ls_study_show);
		vMoreFeedback = (TextView) findViewById(R.id.all_comment_button);
		mActivityTitle.setOnClickListener(this);
		mPhone.setOnClickListener(this);
		mLocation.setOnClickListener(this);
		mButton_left.setOnClickListener(this);
		mButton_right.setOnClickListener(this);
		mLsDashLine2 = findViewById(R.id.ls_dash_line2);
	}
	/**
	 * Draws the whole order from mTradeDetail. The status codes are parsed as ints and passed to
	 * getStatus first, because the notice, buttons and price note below all read the fields it
	 * sets. When any status is null that call is skipped and those fields keep their last values.
	 */
	private void initViews() {
		if (mTradeDetail != null) {
            if (mTradeDetail.getUserStatus() != null && mTradeDetail.getFrontStatus() != null && mTradeDetail.getPaymentStatus() != null) {
                getStatus(Integer.parseInt(mTradeDetail.getUserStatus()), Integer.parseInt(mTradeDetail.getFrontStatus()),Integer.parseInt(mTradeDetail.getPaymentStatus()));
            }
			// 活动状态
			if (TextUtils.isEmpty(topStatusContent)) {
				mTop_status.setVisibility(View.GONE);
			//下单后1小时内未付款，报名将自动取消
			} else if (topStatusContent.equalsIgnoreCase("下单后1小时内未付款，报名将自动取消")) {
				if (!TextUtils.isEmpty(mTradeDetail.getPayTimeout())) {
					String ret = getCountDownTime(Long.valueOf(mTradeDetail.getPayTimeout()), mAccount.getServerTime());
					if (TextUtils.equals(ret, "倒计时结束")) {
						mTop_status.setText("未及时付款，报名将自动取消");
						mTop_status.setVisibility(View.VISIBLE);
					} else {
                        // The remaining time is shown in colour and the first countdown tick is
                        // sent at once. handleMessage then repeats it every 60 seconds until
                        // getCountDownTime reports the end.
                        mTop_status.setText(Html.fromHtml("<font color='#1FB4FC'>" + ret + "</font> 内未付款，报名将自动取消"));
						mTop_status.setVisibility(View.VISIBLE);
						mTimedRefreshHandler.sendEmptyMessage(TIMED_REFRESH_COUNT_DOWN_MSG_WHAT);
					}
				} else {
					mTop_status.setText("一定时间内未付款，报名将自动取消");
					mTop_status.setVisibility(View.VISIBLE);
				}
			} else {
				mTop_status.setText(topStatusContent);
				mTop_status.setVisibility(View.VISIBLE);
			}
			// 活动标题
			mActivityTitle.setText(mTradeDetail.getTitle());
			// 活动时间
            if ("1".equals(mTradeDetail.getActivityType())){
                String str = mTradeDetail.getActiveBeginTime();
                String ste = mTradeDetail.getActiveEndTime();
                String startTime = "";
                String endTime = "";
                if(!TextUtils.isEmpty(str)){
                    final long startTimeLong = Long.parseLong(str);
                    startTime = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(), startTimeLong, false, true);
                }
                if(!TextUtils.isEmpty(ste)){
                    final long endTimeLong = Long.parseLong(ste);
                    endTime = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(), endTimeLong, false, true);
                }
                mDate.setText(startTime + " 至 " + endTime);
            }
            else{
                String stringPrevedlyStartTime = mTradeDetail.getActiveBeginTime();
                String stringPrevedlyEndTime = mTradeDetail.getActiveEndTime();
                String startTime = "";
                String endTime = "";
                // Stays 0 when the begin time is empty, so the same-day test then compares the end
                // time against 0.
                long startTimeLong = 0;
                if(!TextUtils.isEmpty(stringPrevedlyStartTime)){
                    startTimeLong = Long.parseLong(stringPrevedlyStartTime);
                    startTime = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(), Long.parseLong(stringPrevedlyStartTime), true, true);
                }
                if(!TextUtils.isEmpty(stringPrevedlyEndTime)){
                    final long endTimeLong = Long.parseLong(stringPrevedlyEndTime);
                    // 同一天结束时只显示 时:分
                    if(Util.isSameDay(startTimeLong, endTimeLong)){
                        Calendar now = Calendar.getInstance();
                        now.setTimeInMillis(endTimeLong);
                        int hour = now.get(Calendar.HOUR_OF_DAY);
                        int minute = now.get(Calendar.MINUTE);
                        endTime = String.format("%02d",hour) + ":" + String.format("%02d",minute);
                    }
                    else{
                        endTime = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(), Long.parseLong(stringPrevedlyEndTime), true, true);
                    }
                }

                mDate.setText(startTime + " 至 " + endTime);
            }

			// 活动位置
            if (mTradeDetail.getLocation() != null) {
                // The location row is only written when a location exists. Otherwise it keeps
                // whatever a previous load put there.
                mLocation.setText(CommonUtil.getCommonLocationAddr(null, mTradeDetail.getLocation()));
            }

            mPerson.setText(mTradeDetail.getOwnerRealName());
			mPhone.setText(mTradeDetail.getOwnerPhone());
			mEnrolled_content.setText(mTradeDetail.getBuyerName());
			// 手机号码
			mPhone_content.setText(mTradeDetail.getBuyerPhone());
			// 报名人数
			mEnrolled_num_content.setText(mTradeDetail.getBuyNum());

            // The code is split into groups of NUM_LENGTH_PER_PIECE characters separated by
            // spaces. A 10-character code gives partNum 2, so two groups of four each followed by
            // a space, then the 2-character tail: "abcd efgh ij". An 8-character code gives "abcd
            // efgh" with no trailing space. A 3-character code skips the loop and appends the
            // whole string.
            if (!TextUtils.isEmpty(mTradeDetail.geteCode())) {
                mIdentify_code_content.setVisibility(View.VISIBLE);
                mIdentify_code_hint.setVisibility(View.VISIBLE);
                StringBuilder sb = new StringBuilder();
                int partNum = mTradeDetail.geteCode().length() / NUM_LENGTH_PER_PIECE;
                int i;
                for (i = 0; i < partNum; i++) {
                    sb.append(mTradeDetail.geteCode().substring(i * NUM_LENGTH_PER_PIECE, (i+1) * NUM_LENGTH_PER_PIECE));
                    if (i < partNum - 1 || mTradeDetail.geteCode().length() % NUM_LENGTH_PER_PIECE != 0) {
                        sb.append(" ");
                    }
                }
                if (mTradeDetail.geteCode().length() % NUM_LENGTH_PER_PIECE != 0) {
                    sb.append(mTradeDetail.geteCode().substring(i * NUM_LENGTH_PER_PIECE));
                }
                mIdentify_code_content.setText(sb);
            } else {
                mIdentify_code_content.setVisibility(View.GONE);
                mIdentify_code_hint.setVisibility(View.GONE);
            }

            String qrCodeContent =  mTradeDetail.getQrCodeUrl();
			// Without a QR URL, a static placeholder image is chosen by user status: one for 1,
			// another for 0, and the image is hidden for any other value. A parse failure is only
			// logged and leaves the image as it was.
			if(TextUtils.isEmpty(qrCodeContent)){//如果未能获得二维码
			   try {
                    int userStatusInt = Integer.parseInt(mTradeDetail.getUserStatus());
                    if (userStatusInt  ==1) {
                        mQr_code.setVisibility(View.VISIBLE);
                        mQr_code.setImageResource(R.drawable.ls_qr_code);
                    } else if (userStatusInt  == 0) {
                        mQr_code.setVisibility(View.VISIBLE);
                        mQr_code.setImageResource(R.drawable.ls_qr_code2);
                    } else {
                        mQr_code.setVisibility(View.GONE);
                    }
                } catch (Throwable e) {
                    WxLog.e("Throwable", e.getMessage(), e);
                }
            }
            else{
                mQr_code.setVisibility(View.VISIBLE);
                try {
                    // The URL text is encoded into a square bitmap 140 dp wide. An encoding
                    // failure is logged and the previous image stays.
                    Bitmap mBitmap = QRCodeEncoder.encode2Bitmap(qrCodeContent, CommonUtil.dip2px(this, 140));
                    mQr_code.setImageBitmap(mBitmap);
                } catch (Exception e) {
                    WxLog.e("WxRuntimeException", e.getMessage(), e);
                }
			}

            // The children's own visibility is checked, because isShown stays false while this
            // layout is GONE. A later load that has a code shows the layout again.
            if (mQr_code.getVisibility() != View.VISIBLE && mIdentify_code_content.getVisibility() != View.VISIBLE) {
                mIdentify_code_layout.setVisibility(View.GONE);
                mLsDashLine2.setVisibility(View.GONE);
            } else {
                mIdentify_code_layout.setVisibility(View.VISIBLE);
                mLsDashLine2.setVisibility(View.VISIBLE);
            }

			// 交易总金额，有价格说明时附在金额后
            String feeString;
            // An empty amount prints plain "免费" (free). Otherwise the amount is divided by 100 and
            // formatted with two decimals, so "12345" shows as ￥123.45. A result of zero prints
            // the free text in colour. A non-empty priceDescription from getStatus is appended in
            // full-width brackets.
            if(TextUtils.isEmpty(mTradeDetail.getAmount())) {
				feeString = "免费";
			}
			else
			{
                if (TextUtils.isEmpty(priceDescription)) {
                    if(Double.parseDouble(mTradeDetail.getAmount()) / 100 == 0) {
                        feeString = "<html><font color='#ff6600'>免费</font></html>";
                    } else {
                        feeString = "<html><font color='#ff6600'> ￥" + String.format("%.2f", Double.parseDouble(mTradeDetail.getAmount()) / 100) +"</font></html>";
                    }
                } else {
                    if(Double.parseDouble(mTradeDetail.getAmount()) / 100 == 0) {
                        feeString = "<html><font color='#ff6600'> ￥免费</font>（" + priceDescription + "）</html>";
                    } else {
                        feeString = "<html><font color='#ff6600'> ￥" + String.format("%.2f", Double.parseDouble(mTradeDetail.getAmount()) / 100) +"</font>（"+priceDescription+"）</html>";

                    }
                }

			}
            mPrice_content.setText(Html.fromHtml(feeString));

            // Without a remark the remark row is hidden and the price row becomes the last one, so
            // it gets a 15 dp bottom margin. With a remark the margin goes back to 0. Both
            // branches set the margin, so a reload never keeps a stale value.
            if(TextUtils.isEmpty(mTradeDetail.getRemark()))
            {
            	mRemark_layout.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) mPrice_layout.getLayoutParams();
                layoutParams.bottomMargin= CommonUtil.dip2px(this, 15);
                mPrice_layout.setLayoutParams(layoutParams);
            }
            else
            {
                LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) mPrice_layout.getLayoutParams();
                layoutParams.bottomMargin=0;
                mPrice_layout.setLayoutParams(layoutParams);
            	mRemark_layout.setVisibility(View.VISIBLE);
            	mRemark_content.setText(mTradeDetail.getRemark());
            }

			// 订单号及订单创建时间
	        mOrder_number_content.setText(mTradeDetail.getTradeRecordId());
            // The creation time string is parsed as epoch milliseconds and formatted as yyyy-MM-dd
            // HH:mm:ss by getTimeStringByLong.
            mOrder_date_content.setText(getTimeStringByLong(Long.valueOf(Long.parseLong(mTradeDetail.getGmtCreate()))));

			// 设置底部按钮状态
			if (leftButtonString == null && rightButtonString == null) {
				mButton_layout.setVisibility(View.GONE);
			} else if (leftButtonString != null && rightButtonString == null) {
				mButton_layout.setVisibility(View.VISIBLE);
				mButton_left.setText(leftButtonString);
				mButton_left.setVisibility(View.VISIBLE);
                if (leftButtonString.equals("付款")) {
                    mButton_left.setTextColor(Color.WHITE);
                    mButton_left.setBackgroundResource(R.drawable.ls_sign_up_submit_bg);
                } else if (leftButtonString.equals("取消报名")) {
                    mButton_left.setTextColor(Color.WHITE);
                    mButton_left.setBackgroundResource(R.drawable.ls_order_detail_button_grey_bg);
                } else {
                    mButton_left.setTextColor(Color.WHITE);
                    mButton_left.setBackgroundResource(R.drawable.ls_order_detail_button_bg);
                }

				mSpaceBetweenButton.setVisibility(View.GONE);
				mButton_right.setVisibility(View.GONE);
			} else if (leftButtonString == null) {
				mButton_layout.setVisibility(View.VISIBLE);
				mButton_right.setText(rightButtonString);
				mButton_right.setVisibility(View.VISIBLE);
                if (rightButtonString.equals("付款")) {
                    mButton_right.setTextColor(Color.WHITE);
                    mButton_right.setBackgroundResource(R.drawable.ls_sign_up_submit_bg);
                } else if (rightButtonString.equals("取消报名")) {
                    mButton_right.setTextColor(Color.WHITE);
                    mButton_right.setBackgroundResource(R.drawable.ls_order_detail_button_grey_bg);
                } else {
                    mButton_right.setTextColor(Color.WHITE);
                    mButton_right.setBackgroundResource(R.drawable.ls_order_detail_button_bg);
                }

				mSpaceBetweenButton.setVisibility(View.GONE);
				mButton_left.setVisibility(View.GONE);
			} else {
                mSpaceBetweenButton.setVisibility(View.VISIBLE);
				mButton_layout.setVisibility(View.VISIBLE);
				mButton_right.setVisibility(View.VISIBLE);
				mButton_right.setText(rightButtonString);

				mButton_left.setVisibility(View.VISIBLE);
				mButton_left.setText(leftButtonString);

                if (leftButtonString.equals("付款")) {
                    mButton_left.setTextColor(Color.WHITE);
                    mButton_left.setBackgroundResource(R.drawable.ls_sign_up_submit_bg);
                } else if (leftButtonString.equals("取消报名")) {
                    mButton_left.setTextColor(Color.WHITE);
                    mButton_left.setBackgroundResource(R.drawable.ls_order_detail_button_grey_bg);
                } else {
                    mButton_left.setTextColor(Color.WHITE);
                    mButton_left.setBackgroundResource(R.drawable.ls_order_detail_button_bg);
                }

                if (rightButtonString.equals("付款")) {
                    mButton_right.setTextColor(Color.WHITE);
                    mButton_right.setBackgroundResource(R.drawable.ls_sign_up_submit_bg);
                } else if (rightButtonString.equals("取消报名")) {
                    mButton_right.setTextColor(Color.WHITE);
                    mButton_right.setBackgroundResource(R.drawable.ls_order_detail_button_grey_bg);
                } else {
                    mButton_right.setTextColor(Color.WHITE);
                    mButton_right.setBackgroundResource(R.drawable.ls_order_detail_button_bg);
                }
			}

            if (!TextUtils.isEmpty(mTradeDetail.getPaymentStatus())) {
                int paymentStatusInt = Integer.parseInt(mTradeDetail.getPaymentStatus());

                //订单支付成功后提示是否添加到系统日历
                if (!hasShownCalendarInsert && isFromSignUp && mTradeDetail.getActivityType().equals("0")) {
                    if (paymentStatusInt == 2 || paymentStatusInt == -998) {
                        hasShownCalendarInsert = true;
                        showInsertCalendarDialog();
                    }
                }

                // Reports which payment outcome the page is showing: -998, 2, or 0/1 each send
                // their own event. Other statuses send nothing.
                if (isNeedTBSInView) {
                    if (paymentStatusInt == -998) {
                        LsTbsWrapper.ctrlClickedButton(TAG, "Page_QFW_Order_Detail_FreeOK");
                    } else if (paymentStatusInt == 2) {
                        LsTbsWrapper.ctrlClickedButton(TAG, "Page_QFW_Order_Detail_PayOK");
                    } else if (paymentStatusInt == 0 || paymentStatusInt == 1) {
                        LsTbsWrapper.ctrlClickedButton(TAG, "Page_QFW_Order_Detail_NoPay");
                    }
                }
            }
		}

	}
    /**
     * Maps the status triple to the top notice, the left and right labels, and priceDescription.
     * The front status picks a group (1 or 2, 5, 3, 4, 7 or 8). Inside it the user status picks
     * the case, and some cases also look at payment status, activity type or feedback count.
     * Values no case covers leave the fields unchanged.
     */
    private void getStatus(int userStatusInt, int frontStatusInt, int paymentStatusInt){

        // 根据前端状态、用户状态和支付状态确定顶部提示、左右按钮文字及价格说明
        if (frontStatusInt == 1 || frontStatusInt == 2) {

            switch (userStatusInt)
            {
                case 0:
                    topStatusContent = "下单后1小时内未付款，报名将自动取消";
                    leftButtonString = null;
                    rightButtonString = "付款";
                    break;
                case 1:
                    // Payment status -998 or -999 means nothing was paid, so the notice says
                    // "submitted" instead of "paid".
                    if (paymentStatusInt == -998 || paymentStatusInt == -999) {
                        topStatusContent = "您已提交成功，待活动组织者确认";
                    } else {
                        topStatusContent = "您已付款成功，待活动组织者确认";
                    }
                    rightButtonString = null;
                    leftButtonString = "取消报名";
                    break;
                case 2:
                    topStatusContent = "您已报名成功，待参加活动";
                    rightButtonString = null;
                    leftButtonString = "取消报名";
                    break;

                case 3:
                case 6:
                    topStatusContent = "您的报名审核未通过，请继续浏览报名其他活动";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                case 4:
                case 8:
                    topStatusContent = "报名已取消";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                case 10:
                    topStatusContent = "抱歉，报名失败，请稍后再试";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
            }

    } else if (frontStatusInt == 5) {
            switch (userStatusInt)
            {
                case 0:
                    topStatusContent = "该活动报名已截止";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                case 1:
                    if (paymentStatusInt == -998 || paymentStatusInt == -999) {
                        topStatusContent = "您已提交成功，待活动组织者确认";
                    } else {
                        topStatusContent = "您已付款成功，待活动组织者确认";
                    }
                    rightButtonString = null;
                    leftButtonString = "取消报名";
                    break;
                case 2:
                    topStatusContent = "您已报名成功，待参加活动";
                    rightButtonString = null;
                    leftButtonString = "取消报名";
                    break;
                case 3:
                case 6:
                    topStatusContent = "您的报名审核未通过，请继续浏览报名其他活动";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                case 4:
                case 8:
                    topStatusContent = "报名已取消";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                case 10:
                    topStatusContent = "抱歉，报名失败，请稍后再试";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
            }
        }else if(frontStatusInt == 3){
            switch (userStatusInt)
            {
                case 0:
                    // Activity type "0" shows enrollment closed with no buttons, while type "1"
                    // still offers payment with the one-hour notice. Any other type leaves the
                    // previous fields as they were.
                    if(mTradeDetail.getActivityType().equals("0"))
                    {
                        topStatusContent = "该活动报名已截止";
                        rightButtonString = null;
                        leftButtonString = null;
                    }
                    else if(mTradeDetail.getActivityType().equals("1"))
                    {
                        topStatusContent = "下单后1小时内未付款，报名将自动取消";
                        leftButtonString = null;
                        rightButtonString = "付款";
                    }
                    break;
                case 1:
                    if (paymentStatusInt == -998) {
                        topStatusContent = "您已提交成功，待活动组织者确认";
                    } else {
                        topStatusContent = "您已付款成功，待活动组织者确认";
                    }
                    rightButtonString = null;
                    leftButtonString = "取消报名";
                    break;
                case 2:
                    topStatusContent = "您已报名成功，待参加活动";
                    if(mTradeDetail.getActivityType().equals("0")){
                        rightButtonString = null;
                        leftButtonString = "我已参加";
                    }
                    else if(mTradeDetail.getActivityType().equals("1")){
                        rightButtonString = "我已参加";
                        leftButtonString = "取消报名";
                    }
                    break;
                case 3:
                case 6:
                    topStatusContent = "您的报名审核未通过，请继续浏览报名其他活动";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                case 4:
                case 8:
                    topStatusContent = "您已取消报名";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                // For example, feedCount "0" shows the add-feelings button. An empty count or any
                // non-zero count hides it.
                case 11: // 尚未添加感想时显示“添加感想”
                    topStatusContent = "您已参加该活动";
                    rightButtonString = null;
                    if (!TextUtils.isEmpty(mTradeDetail.getFeedCount()) && Integer.parseInt(mTradeDetail.getFeedCount())==0) {
                        leftButtonString = "添加感想";
                    } else {
                        leftButtonString = null;
                    }
                    break;
                case 10:
                    topStatusContent = "抱歉，报名失败，请稍后再试";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
            }

        }else if(frontStatusInt == 4){
            switch (userStatusInt)
            {
                case 0:
                    topStatusContent = "该活动已结束";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                case 2:
                    // For unpaid orders (-998 or -999) the user is only asked to confirm
                    // attendance. For paid orders the notice also states the automatic refund ten
                    // days after the activity ends.
                    if (paymentStatusInt == -998 || paymentStatusInt == -999) {
                        topStatusContent = "该活动已结束，请您确认是否已参加活动";
                    } else {
                        topStatusContent = "请确认是否已参加，如未参加，活动结束10天后系统会自动退款给您";
                    }
                    rightButtonString = null;
                    leftButtonString = "我已参加";
                    break;
                case 10:
                    topStatusContent = "抱歉，报名失败，请稍后再试";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                case 3:
                case 6:
                    topStatusContent = "该活动已结束";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                case 4:
                case 8:
                    topStatusContent = "您已取消报名";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                case 9:
                    topStatusContent = "该活动已结束";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                case 11: // 尚未添加感想时显示“添加感想”
                    topStatusContent = "您已参加该活动";
                    rightButtonString = null;
                    if (!TextUtils.isEmpty(mTradeDetail.getFeedCount()) && Integer.parseInt(mTradeDetail.getFeedCount())==0) {
                        leftButtonString = "添加感想";
                    } else {
                        leftButtonString = null;
                    }
                    break;
            }

        }
        else  if(frontStatusInt == 7 || frontStatusInt == 8) {
            switch (userStatusInt)
            {
                case 0:
                    topStatusContent = "该活动已取消，请继续浏览报名其他活动";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                case 1:
                    topStatusContent = "该活动已取消，请继续浏览报名其他活动";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                case 2:
                    topStatusContent = "该活动已取消，请继续浏览报名其他活动";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                case 3:
                case 6:
                    topStatusContent = "该活动已取消，请继续浏览报名其他活动";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                case 4:
                case 8:
                    topStatusContent = "该活动已取消，请继续浏览报名其他活动";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
                default:
                    topStatusContent = "该活动已取消，请继续浏览报名其他活动";
                    rightButtonString = null;
                    leftButtonString = null;
                    break;
            }
        }
        // The price note comes from payment status alone, except that 9 depends on user status 8.
        // Codes not listed keep the previous note.
        switch (paymentStatusInt) {
            case 0:
            case 1:
                priceDescription = "待付款";
                break;
            case 2:
                // A settlement time is shown as month/day/hour; for example, a time on the fifth
                // day of the third month at 14:xx prints 3月5日14点. An empty or unparsable value
                // falls back to the fixed "frozen in your account" note.
                if (!TextUtils.isEmpty(mTradeDetail.getSettlementTime())) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(Long.parseLong(mTradeDetail.getSettlementTime()));
                        String day = (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DATE) + "日" + calendar.get(Calendar.HOUR_OF_DAY) + "点";
                        priceDescription = "冻结中，将于" + day + "支付给活动组织者";
                    } catch (Exception e) {
                        priceDescription = "已冻结在您的支付宝账户中";
                    }
                } else {
                    priceDescription = "已冻结在您的支付宝账户中";
                }
                break;
            case -999:
                priceDescription = "到店支付";
                break;
            case 9:
                if (userStatusInt == 8) {
                    priceDescription = "未付款";
                } else {
                    priceDescription = "已退回至您的支付宝账户";
                }
                break;
            case 8:
                priceDescription = "已支付给活动组织者";
                break;
        }
    }

    /**
     * Only the first feedback entry of the order is drawn on this page.
     */
    private void getFeedback() {
        if (mTradeDetail.getFeedbackList() != null && mTradeDetail.getFeedbackList().size() > 0) {
            initFeedback(mTradeDetail.getFeedbackList().get(0));
        }
    }

    /**
     * Replaces anything already in the feedback container, so a reload does not stack a second
     * copy. The share button is offered only when ShareSDK lists at least one app. A null entry
     * hides the "all comments" link instead.
     */
    private void initFeedback(final FeedbackContent content) {
        if (content != null) {
            if (vStudyShow != null) {
                vStudyShow.removeAllViews();
            }

            ShareSDK mShareSDK = new ShareSDK(this);
            Set<String> apps = mShareSDK.getAppList();
            boolean showShareButton = false;
            if (apps != null && apps.size() > 0) {
                showShareButton = true;
            }
            ViewHelper.initFeedbackItem(vStudyShow, mLayoutInflater, content, mImageLoader, showShareButton, mShareOnClickListener, null, true, null, 0, mFeedbackImageListener, null, mHandler, mAccount,false);
            // Opens the share window straight away when the caller passed the flag in the EXTRA
            // bundle and at least one share app is available. It opens at most once per activity
            // instance.
            if (!hasShownFeedbackShare && getIntent().hasExtra(EXTRA) && getIntent().getBundleExtra(EXTRA).getBoolean(SHOW_FEEDBACK_SHARE_RIGHT_NOW, false) && showShareButton) {
                hasShownFeedbackShare = true;
                shareFeedBack();
            }
        } else {
            if (vMoreFeedback != null) {
                vMoreFeedback.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The share button handler passed to ViewHelper.initFeedbackItem. It runs the same share flow
     * as the automatic opening.
     */
    private View.OnClickListener mShareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareFeedBack();
        }
    };

    /**
     * Does nothing but toast when the network is down. Otherwise it picks a local image path: the
     * first feedback image's 160x160 cache file, or the main picture's cached file, or an empty
     * path. It then builds a snapshot view of the first feedback and opens the share window with
     * the title, the feedback text and the H5 URL.
     */
    private void shareFeedBack() {
        if (!NetworkUtil.isNetworkAvailable(LsOrderDetailActivity.this)) {
            NotificationUtils.showToast(R.string.net_null, LsOrderDetailActivity.this);
        } else {
            boolean hasImage = mTradeDetail.getFeedbackList() != null && mTradeDetail.getFeedbackList().size() > 0 && mTradeDetail.getFeedbackList().get(0).unpackContent().getUrls() != null && mTradeDetail.getFeedbackList().get(0).unpackContent().getUrls().size() > 0 && !TextUtils.isEmpty(mTradeDetail.getFeedbackList().get(0).unpackContent().getUrls().get(0));
            String detailUrl = mTradeDetail.getH5Url();
            String imgFilePath;
            if (hasImage) {
                imgFilePath = CommonUtil.getLocalImagePath(mTradeDetail.getFeedbackList().get(0).unpackContent().getUrls().get(0) + "_160x160.jpg");
            } else {
                if (mTradeDetail.getMainPicture() != null) {
                    // Main pictures are used only when their URL contains one of the two CDN host
                    // markers. The cached 360x360 file is tried first, then the CDN thumbnail at
                    // 720 px width when the screen is at least 720 px wide and 480 px otherwise.
                    // If neither file exists the path is empty.
                    if (mTradeDetail.getMainPicture().contains("alicdn") || mTradeDetail.getMainPicture().contains("taobaocdn")) {
                        //如果图片是淘宝的图片
                        File file = CommonUtil.getLocalImageFile(mTradeDetail.getMainPicture() + "_360x360.jpg");
                        if (file.exists()) {
                            imgFilePath = file.getAbsolutePath();
                        } else {
                            int width = getResources().getDisplayMetrics().widthPixels >= 720 ? 720 : 480;
                            File file1 = CommonUtil.getLocalImageFile(CommonUtil.getCdnThumbURL(null, mTradeDetail.getMainPicture(), width));
                            if(file1.exists()){
                                imgFilePath = file1.getAbsolutePath();
                            }else {
                                imgFilePath = "";
                            }
                        }
                    } else {
                        //其他来源的图片不使用
                        imgFilePath = "";
                    }
                }else {
                    imgFilePath = "";
                }
            }
            if (mTradeDetail.getFeedbackList() != null && mTradeDetail.getFeedbackList().size() > 0) {
                // The snapshot is a fresh view from getFeedBack, not the one on screen. The dash
                // line is made INVISIBLE, not GONE, so it still takes up its space in the shared
                // layout.
                View feedback = getFeedBack(mLayoutInflater, mTradeDetail.getFeedbackList().get(0), mImageLoader, mHandler);
                feedback.setBackgroundColor(Color.WHITE);
                feedback.findViewById(R.id.ls_dash_line).setVisibility(View.INVISIBLE);
                ShareData data = new ShareData(mTradeDetail.getTitle(), mTradeDetail.getFeedbackList().get(0).unpackContent().getContent(), null, null, feedback, detailUrl, imgFilePath);
                LsTransGate.popupShareWindowForActivity(LsOrderDetailActivity.this, getWindow().getDecorView(), data, null, 4, "Page_QFW_Activity_Detail", false, new ShareSyncData(), false);
            }
        }
    }

	/**
	 * Handles every click registered in bindViews. The two bottom buttons are told apart only by
	 * their current label, so a label set in getStatus has to match one of the strings compared
	 * here, or the tap does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location: 
			// The latitude and longitude strings are parsed as doubles and handed to the map
			// screen with the address.
			LsTransGate.gotoMap(
					LsOrderDetailActivity.this,
	                Double.parseDouble(mTradeDetail.getLbsLocation()
	                        .getLat()),
	                Double.parseDouble(mTradeDetail.getLbsLocation()
	                        .getLng()),
	                mTradeDetail.getLocation().getAddress(),
					true);
			break;
			
		case R.id.phone:
			// ACTION_DIAL opens the dialer with the organizer's number filled in. The user still
			// has to start the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);  
			Uri data = Uri.parse("tel:" + mTradeDetail.getOwnerPhone());
			intent.setData(data);
			startActivity(intent);
			break;

		case R.id.button_left:
		case R.id.button_right:
			if(TextUtils.equals(((TextView)v).getText(),"取消报名"))
			{
                // The cancel tap is reported only for payment status 2 or -998. A bad status is
                // logged and does not stop the dialog from opening.
                try {
                    if (Integer.parseInt(mTradeDetail.getPaymentStatus()) == 2) {
                        LsTbsWrapper.ctrlClickedButton(TAG, "Page_QFW_Order_Detail_PayOK_Cancel");
                    } else if (Integer.parseInt(mTradeDetail.getPaymentStatus()) == -998) {
                        LsTbsWrapper.ctrlClickedButton(TAG, "Page_QFW_Order_Detail_FreeOK_Cancel");
                    }
                } catch (Exception e) {
                    WxLog.e("WXRuntimeException", e.getMessage(), e);
                }
				showCancelRegistrationDialog();
			}
			else if(TextUtils.equals(((TextView)v).getText(),"添加感想"))//清除该订单的未读感想红点后进入添加感想
            {
                // Before opening the feedback editor, this order's id is removed from the stored
                // unread-feedback set. The key is the list constant with the account's lid
                // appended, unless it already contains it. The set is copied first, because
                // SharedPreferences requires that the set it returns is not modified. The
                // red-point event is posted only when an id was actually removed.
                SharedPreferences preferences = PrefsTools.getPreferences(IMChannel.getApplication(), "lightServiceNewFile");
                String fileId = LightServiceMainNewActivity.HAS_UNREAD_FEEDBACK_TRADERECORD_LIST;
                IWangXinAccount account = WangXinApi.getInstance().getAccount();
                if (account != null && !fileId.contains(account.getLid())) {
                    fileId = fileId + account.getLid();
                }
                Set<String> feedbackSet = new HashSet<String>(preferences.getStringSet(fileId, new HashSet<String>()));
                if (feedbackSet.size() > 0 && feedbackSet.contains(mTradeDetail.getTradeRecordId())) {
                    feedbackSet.remove(mTradeDetail.getTradeRecordId());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putStringSet(fileId, feedbackSet);
                    editor.apply();
                    EventBus.getDefault().post(new FeedbackRedPointEvent());
                }
				LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click_AddComment");
				addFeelings();
			}
			else if(TextUtils.equals(((TextView)v).getText(),"我已参加"))
			{
				LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click_AlreadyEnroll");
                showConfirmTradePayDialog(Long.parseLong(mTradeDetail.getTradeRecordId()));
			}
			else if(TextUtils.equals(((TextView)v).getText(),"付款"))
			{
				LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click__Pay");
				// Payment starts only when a payment URL exists and the payment status is "0" or
				// "1". The hybrid page is opened under REQUEST_CODE, so a RESULT_OK return reloads
				// the order with reporting on.
				boolean isUrlReady = false, isPayStatusReady = false;
				if (!TextUtils.isEmpty(mTradeDetail.getWapPaymentUrl())) {
					isUrlReady = true;
				}
				if (!TextUtils.isEmpty(mTradeDetail.getPaymentStatus())) {
					isPayStatusReady = true;
				}
				if (isUrlReady && isPayStatusReady && (mTradeDetail.getPaymentStatus().equals(String.valueOf(0)) || mTradeDetail.getPaymentStatus().equals(String.valueOf(1)))) {
					Intent intent1 = new Intent(LsOrderDetailActivity.this, CustomHybridActivity.class);
					intent1.putExtra("from",FROM_ORDER_DETAIL);
					intent1.putExtra(ORDER_ID,mTradeDetail.getTradeRecordId());
					intent1.putExtra("URL", mTradeDetail.getWapPaymentUrl());
					startActivityForResult( intent1,REQUEST_CODE);
				} else {
					// When payment cannot start, a pay code equal to ALIPAY_USER_NOT_EXITS opens
					// the bind-account dialog. Every other case shows a retry toast.
					if (!TextUtils.isEmpty(mTradeDetail.getWapPayCode()) && mTradeDetail.getWapPayCode().equals(ALIPAY_USER_NOT_EXITS)) {
						showBindAlipayDialog();
					} else {
						NotificationUtils.showToast("操作失败，请重试",LsOrderDetailActivity.this);
					}
				}
			}
			break;

		case R.id.activity_title:
			LsTransGate.viewLsActivityDetail(LsOrderDetailActivity.this,
					mTradeDetail.getActivityId(), mTradeDetail.getOwnerId());
			break;

		default:
			break;
		}

	}
	
	/**
	 * Non-cancelable prompt about an unbound payment account. Confirm dismisses it and reloads
	 * silently; cancel only dismisses.
	 */
	private void showBindAlipayDialog() {
		AlertDialog.Builder builder = new WxAlertDialog.Builder(LsOrderDetailActivity.this);
		builder.setMessage("您尚未绑定支付宝账号，请绑定后重试！")
		.setTitle("无法支付")
		.setCancelable(false)
		.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (dialog != null) {
					dialog.dismiss();
				}
				initData(false);
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
    /**
     * Asks for confirmation before the attendance call. Free statuses (-998 or -999) get a short
     * question. Paid orders with a positive collection period state when the frozen money is
     * released. Confirm shows the loading dialog, calls confirmTradePay, and on a non-null reply
     * reloads silently.
     */
    private void showConfirmTradePayDialog(final long tradeId) {
        boolean isFreeUserStatus = false;
        if (!TextUtils.isEmpty(mTradeDetail.getPaymentStatus()) && (Integer.parseInt(mTradeDetail.getPaymentStatus()) == -998 || Integer.parseInt(mTradeDetail.getPaymentStatus()) == -999)) {
            isFreeUserStatus = true;
        }
		AlertDialog.Builder builder = new WxAlertDialog.Builder(LsOrderDetailActivity.this);
        if (isFreeUserStatus) {
            builder.setMessage("确定已参加活动？");
        } else {
            if (!TextUtils.isEmpty(mTradeDetail.getCollectionPeriod()) && Long.parseLong(mTradeDetail.getCollectionPeriod()) > 0) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    if (mAccount != null) {
                        // The period is taken as hours: a period of 72 adds 72 × 3,600,000 ms to
                        // server time, which is three days later at the same hour. The device
                        // clock is used only when mAccount is null. Any failure while building
                        // this text falls back to the generic message.
                        calendar.setTimeInMillis(mAccount.getServerTime() + (Long.parseLong(mTradeDetail.getCollectionPeriod()) * 60*60 * 1000 ));
                    } else {
                        calendar.setTimeInMillis(System.currentTimeMillis() + (Long.parseLong(mTradeDetail.getCollectionPeriod()) * 60*60 * 1000 ));
                    }
                    String text = (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DATE) + "日" + calendar.get(Calendar.HOUR_OF_DAY) + "点";
                    text = "点击确定后，已冻结的报名款将于" + text + "支付给活动组织者";
                    builder.setMessage(text);
                    builder.setTitle("确定已参加活动？");
                } catch (Exception e) {
                    builder.setMessage("确认已参加活动，报名款将打给活动组织者。");
                }
            } else {
                builder.setMessage("确认已参加活动，报名款将打给活动组织者。");
            }

        }
		builder.setCancelable(false)
		.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (dialog != null) {
					dialog.dismiss();
				}
				showLoadingDialog();
				LsOrderRest.confirmTradePay(tradeId, new OnAsyncMtopUICallback<String>() {
					@Override
					public void onUpdateUI(String retStr) {
						hideLoadingDialog();
						if (retStr != null) {
							NotificationUtils.showToast("操作成功", LsOrderDetailActivity.this);
							initData(false);
						} else {
							NotificationUtils.showToast("操作失败，请重试", LsOrderDetailActivity.this);
						}
					}
				});
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
    }
	
	/**
	 * Opens the feedback editor with the owner, activity and trade record ids parsed as longs.
	 * Request code 100 makes onActivityResult reload the order whatever result comes back.
	 */
	private void addFeelings() {
		if(mTradeDetail!=null)
		{
			Intent intent = new Intent(LsOrderDetailActivity.this, LightServicePublishFeedbackActivity.class);
			intent.putExtra("SERVANT_ID", Long.parseLong(mTradeDetail.getOwnerId()));
			intent.putExtra("ACTIVITY_ID", Long.parseLong(mTradeDetail.getActivityId()));
			intent.putExtra("TRADERECORD_ID", Long.parseLong(mTradeDetail.getTradeRecordId()));
			startActivityForResult(intent, 100);
		}

	}
	/**
	 * Confirm and cancel are both reported. Confirm dismisses the dialog, shows the loading dialog
	 * and calls cancleEnrollActivity. A non-null reply counts as success and triggers a silent
	 * reload, and a null reply shows a retry toast.
	 */
	private void showCancelRegistrationDialog() {
		AlertDialog.Builder builder = new WxAlertDialog.Builder(LsOrderDetailActivity.this);
		builder.setMessage("是否确认取消报名")
		.setTitle(getResources().getString(R.string.cancel_registration))
		.setCancelable(false)
		.setPositiveButton(
				R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						LsTbsWrapper.ctrlClickedButton(TAG,"QFW_Click_UnRegisterPanel_OK");
						if (dialog != null) {
							dialog.dismiss();
						}
                        showLoadingDialog();

                        // The id parse happens inside the try, so a bad trade record id hides the
                        // loading dialog and is logged without any request being sent.
                        try {

                            LsBuyerRest.cancleEnrollActivity(Long.parseLong(mTradeDetail.getTradeRecordId()),new OnAsyncMtopUICallback<CancleEnrollAct>() {

                                @Override
                                public void onUpdateUI(CancleEnrollAct data) {
                                    hideLoadingDialog();
                                    if (data!=null) {
                                        NotificationUtils.showToast("取消成功", LsOrderDetailActivity.this);
                                        initData(false);
                                    } else {
                                        NotificationUtils.showToast("取消失败，请重试", LsOrderDetailActivity.this);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            hideLoadingDialog();
                            WxLog.e("test", e.getMessage(), e);
                        }


    }

				})
		.setNegativeButton(
				R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						LsTbsWrapper.ctrlClickedButton(TAG,"QFW_Click_UnRegisterPanel_Cancel");
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

    private void showInsertCalendarDialog() {
        AlertDialog.Builder builder = new WxAlertDialog.Builder(LsOrderDetailActivity.this);
        builder.setMessage("是否将此活动添加到系统日历？").setTitle(getResources().getString(R.string.add_calendar))
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The event description is the organizer's phone number. The place joins
                        // province, city, district and address with no separator, or is empty when
                        // there is no location. The begin and end strings are parsed as longs, and
                        // the boolean result picks the toast.
                        boolean result = CommonUtil.insertCalendarIntoSystem(LsOrderDetailActivity.this, mTradeDetail.getTitle(), "联系电话 ：" + mTradeDetail.getOwnerPhone(), mTradeDetail.getLocation() == null ? "" : (mTradeDetail.getLocation().getProvince() + mTradeDetail.getLocation().getCity() + mTradeDetail.getLocation().getDistrict() + mTradeDetail.getLocation().getAddress()), Long.parseLong(mTradeDetail.getActiveBeginTime()), Long.parseLong(mTradeDetail.getActiveEndTime()));
                        if (result) {
                            NotificationUtils.showToast("添加成功", LsOrderDetailActivity.this);
                        } else {
                            NotificationUtils.showToast("添加失败，请稍后重试", LsOrderDetailActivity.this);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
	
	/**
	 * Formats as yyyy-MM-dd HH:mm:ss with every part zero-padded. Calendar.MONTH is zero-based, so
	 * 1 is added and month index 0 prints as 01. The Locale only sets calendar rules; the default
	 * time zone still applies.
	 */
	private String getTimeStringByLong(Long utc) {	
		String timeString = "";
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(utc);

		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int s = calendar.get(Calendar.SECOND);
		timeString =  String.valueOf(y)+"-"+String.format("%02d",m+1)+"-"+String.format("%02d",d)+" "+String.format("%02d",h)+":"+String.format("%02d",minute)+":"+String.format("%02d",s);	
		return timeString;
	}

	/**
	 * Called by the base loading class to set up views. It builds the image loader over a Volley
	 * queue and the shared image cache, with a batched response delay of 0 so images are delivered
	 * without waiting to be batched, then wires the back label and calls bindViews.
	 */
	@Override
	protected void initLsViews() {
		RequestQueue requestQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache cache = IMImageCache.findOrCreateCache(this, Constants.imageRootPath);
        mImageLoader = new CustomImageLoader(requestQueue, cache);
	    mImageLoader.setBatchedResponseDelay(0);
	    mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setTitle(getResources().getString(R.string.order_detail));
        TextView titleBack=(TextView) findViewById(R.id.title_back);
        titleBack.setText("");
        // This back label is found through the activity and gets the same result-and-event
        // handling as onBackPressed before finishing.
        titleBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTradeDetail != null) {
                    Intent intent = new Intent();
                    intent.putExtra(ORDER_ID, mTradeDetail.getTradeRecordId());
                    intent.putExtra(USER_STATUS, mTradeDetail.getUserStatus());
                    intent.putExtra(FRONT_STATUS, mTradeDetail.getFrontStatus());
                    intent.putExtra(PAYMENT_STATUS, mTradeDetail.getPaymentStatus());
                    setResult(RESULT_OK, intent);

                    EventBus.getDefault().post(new TradeDetailEvent(mTradeDetail.getTradeRecordId(), mTradeDetail.getUserStatus(), mTradeDetail.getFrontStatus(), mTradeDetail.getPaymentStatus(), mTradeDetail.getWapPaymentUrl(), mTradeDetail.getFeedCount()));
                }
                finish();
            }
        });

		bindViews();
	}

	@Override
	protected SpannableString getFailTextString() {
		return null;
	}

	@Override
	protected boolean isShowRefreshButtonWhenFail() {
		return true;
	}

	@Override
	protected String getEmptyTextString() {
		return null;
	}

	@Override
	protected String getEmptyTextActionString() {
		return null;
	}

	@Override
	protected OnClickListener getEmptyTextActionClickListener() {
		return null;
	}

	/**
	 * A manual retry reloads without reporting the payment-status event.
	 */
	@Override
	protected void reFresh() {
		initData(false);
	}
	
	public void onAllShows(View view){
	}



    /**
     * Builds a standalone feedback view, used here for the share snapshot. It is inflated with no
     * parent, so explicit MATCH_PARENT by WRAP_CONTENT params are set. All eight image slots start
     * hidden and are shown only for the URLs present. URLs past the eighth are ignored. Returns
     * null for null content.
     */
    public View getFeedBack(LayoutInflater inflater, FeedbackContent content, final ImageLoader imageLoader, final Handler handler) {
        View ret = null;
        if (content != null) {
            ret = inflater.inflate(R.layout.light_service_feedback_layout, null, false);
            ret.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ret.setTag(content);

            final WxNetworkCircleImageView lsHeadIv = (WxNetworkCircleImageView) ret.findViewById(R.id.ls_head_iv);
            TextView nameTv = (TextView) ret.findViewById(R.id.ls_feed_back_name_tv);
            TextView timeTv = (TextView) ret.findViewById(R.id.ls_feed_back_time_tv);
            TextView contentTv = (TextView) ret.findViewById(R.id.ls_feed_back_content_tv);
            WXNetworkImageView iv1 = (WXNetworkImageView) ret.findViewById(R.id.ls_feed_back_iv1);
            iv1.setVisibility(View.GONE);
            WXNetworkImageView iv2 = (WXNetworkImageView) ret.findViewById(R.id.ls_feed_back_iv2);
            iv2.setVisibility(View.GONE);
            WXNetworkImageView iv3 = (WXNetworkImageView) ret.findViewById(R.id.ls_feed_back_iv3);
            iv3.setVisibility(View.GONE);
            WXNetworkImageView iv4 = (WXNetworkImageView) ret.findViewById(R.id.ls_feed_back_iv4);
            iv4.setVisibility(View.GONE);
            WXNetworkImageView iv5 = (WXNetworkImageView) ret.findViewById(R.id.ls_feed_back_iv5);
            iv5.setVisibility(View.GONE);
            WXNetworkImageView iv6 = (WXNetworkImageView) ret.findViewById(R.id.ls_feed_back_iv6);
            iv6.setVisibility(View.GONE);
            WXNetworkImageView iv7 = (WXNetworkImageView) ret.findViewById(R.id.ls_feed_back_iv7);
            iv7.setVisibility(View.GONE);
            WXNetworkImageView iv8 = (WXNetworkImageView) ret.findViewById(R.id.ls_feed_back_iv8);
            iv8.setVisibility(View.GONE);
            nameTv.setText(content.getName());
            String ts = content.getGmtCreate();
            // The creation time is shown relative to server time. A parse failure is logged and
            // leaves the time text empty.
            try {
                long tsl = Long.parseLong(ts);
                timeTv.setText(CommonUtil.convertTime(tsl, mAccount.getServerTime()));
            } catch (Exception e) {
                WxLog.e("test", e.getMessage(), e);
            }
            String headImage = content.getAvatar();
            lsHeadIv.setEnable(true);
            lsHeadIv.setDefaultImageResId(R.drawable.ls_default_head);
            lsHeadIv.setErrorImageResId(R.drawable.ls_default_head);
            // CDN avatars get a "_60x60.jpg" suffix. With a handler, the load starts 500 ms later
            // on that handler's thread; without one it starts at once.
            if (!TextUtils.isEmpty(headImage)) {
                if (Util.isCdnImage(headImage)) {
                    headImage = headImage + "_60x60.jpg";
                }
                final String headImageSir = headImage;
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lsHeadIv.setImageUrl(headImageSir, imageLoader);
                        }
                    }, 500);
                } else {
                    lsHeadIv.setImageUrl(headImage, imageLoader);
                }
            }



            FeedbackContentItems contentItems = content.unpackContent();
            if (contentItems != null) {
                contentTv.setText(contentItems.getContent());
                final List<String> imgUrls = contentItems.getUrls();
                if (imgUrls != null && imgUrls.size() > 0) {
                    if (imgUrls.size() > 0) {
                        final WXNetworkImageView imageHolder = iv1;
                        setFeedbackImage(imageHolder, imageLoader, imgUrls.get(0), handler);
                    }
                    if (imgUrls.size() > 1) {
                        final WXNetworkImageView imageHolder = iv2;
                        setFeedbackImage(imageHolder, imageLoader, imgUrls.get(1), handler);
                    }
                    if (imgUrls.size() > 2) {
                        final WXNetworkImageView imageHolder = iv3;
                        setFeedbackImage(imageHolder, imageLoader, imgUrls.get(2), handler);
                    }
                    if (imgUrls.size() > 3) {
                        final WXNetworkImageView imageHolder = iv4;
                        setFeedbackImage(imageHolder, imageLoader, imgUrls.get(3), handler);
                    }
                    if (imgUrls.size() > 4) {
                        final WXNetworkImageView imageHolder = iv5;
                        setFeedbackImage(imageHolder, imageLoader, imgUrls.get(4), handler);
                    }
                    if (imgUrls.size() > 5) {
                        final WXNetworkImageView imageHolder = iv6;
                        setFeedbackImage(imageHolder, imageLoader, imgUrls.get(5), handler);
                    }
                    if (imgUrls.size() > 6) {
                        final WXNetworkImageView imageHolder = iv7;
                        setFeedbackImage(imageHolder, imageLoader, imgUrls.get(6), handler);
                    }
                    if (imgUrls.size() > 7) {
                        final WXNetworkImageView imageHolder = iv8;
                        setFeedbackImage(imageHolder, imageLoader, imgUrls.get(7), handler);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Every URL gets a "_160x160.jpg" suffix and the loading placeholder. The view is made visible
     * at once even when the load itself is postponed 500 ms through the handler.
     */
    private static void setFeedbackImage(WXNetworkImageView iv, ImageLoader imageLoader, String url, final Handler handler) {
        iv.setEnable(true);
        iv.setPlaceHoldImageResId(R.drawable.pic_loading);
            final String url2 = url;
            final ImageLoader imageLoader2 = imageLoader;
            final WXNetworkImageView imageView = iv;
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageUrl(url2 + "_160x160.jpg", imageLoader2);
                    }
                }, 500);
            } else {
                iv.setImageUrl(url + "_160x160.jpg", imageLoader);
            }
        iv.setVisibility(View.VISIBLE);
        iv.setDefaultWidth(160);
    }

    /**
     * Opens the full-screen viewer at the tapped image. The view id maps to an index from 0 to 7,
     * and unknown ids fall back to 0. The picture list skips null URLs and numbers the rest from
     * 1. Nothing happens when the view carries no FeedbackContent under LS_ORDER_DETAIL_IMAGE_KEY.
     */
    private View.OnClickListener mFeedbackImageListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            List<PicViewObject> picList = new ArrayList<PicViewObject>();
            int index = 0;
            FeedbackContent feedbackContent = (FeedbackContent) v.getTag(LS_ORDER_DETAIL_IMAGE_KEY);
            if (feedbackContent != null) {
                FeedbackContentItems contentItems = feedbackContent.unpackContent();

                switch(v.getId()){
                    case R.id.ls_feed_back_iv1:
                        index = 0;
                        break;
                    case R.id.ls_feed_back_iv2:
                        index = 1;
                        break;
                    case R.id.ls_feed_back_iv3:
                        index = 2;
                        break;
                    case R.id.ls_feed_back_iv4:
                        index = 3;
                        break;
                    case R.id.ls_feed_back_iv5:
                        index = 4;
                        break;
                    case R.id.ls_feed_back_iv6:
                        index = 5;
                        break;
                    case R.id.ls_feed_back_iv7:
                        index = 6;
                        break;
                    case R.id.ls_feed_back_iv8:
                        index = 7;
                        break;
                    default:
                        index = 0;
                }

                if(contentItems != null){
                    long id = 0;
                    for(String url : contentItems.getUrls()) {
                        if(url == null)
                            continue;
                        PicViewObject pic = new PicViewObject();
                        pic.setPicId(++id);
                        pic.setPicPreViewUrl(url);
                        pic.setPicUrl(url);
                        pic.setFrom(0);
                        pic.setPicType(1);
                        picList.add(pic);
                    }
                    MulitImageVO mulitImageVO = new MulitImageVO(index,picList);
                    final Intent intent = new Intent(LsOrderDetailActivity.this,MultiImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mulit_image_vo", mulitImageVO);
                    intent.putExtra("user_context", new UserContext(WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(),WangXinApi.getInstance().getAccount().getYWIMCore().getAppKey()));
                    intent.putExtra("mulit_image_vo", bundle);
                    intent.putExtra("mulit_image_pick_mode", 0);
                    intent.putExtra("mulit_image_title_button_visable", false);
                    intent.putExtra("mulit_image_hide_title", true);
                    intent.putExtra("mulit_image_single_touch_back", true);
                    intent.putExtra("caller_from", 1);
                    startActivityForResult(intent, 24);
                }
            }
        }
    };


    /**
     * Code 100, the feedback editor, always reloads silently. Code REQUEST_CODE, the payment page,
     * reloads with reporting only on RESULT_OK. Other codes, such as 24 from the image viewer,
     * only reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100)
		{
			initData(false);
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            initData(true);
        }
		super.onActivityResult(requestCode, resultCode, data);
	}


    /**
     * At most one loading dialog is tracked: a visible one is dismissed before a new one replaces
     * it. The back key can cancel it, and the key listener returns false, so keys keep their
     * default handling.
     */
    private void showLoadingDialog() {
        if (mProgressDialog!=null&&mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.operate_loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return false;
            }
        });
        mProgressDialog.show();
    }

    private void hideLoadingDialog() {
        if (mProgressDialog!=null&&mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * A reload tick counts toward MAX_TIMED_REFRESH_DATA_COUNT and reloads silently, and
     * onUpdateUI decides whether to arm the next one. A countdown tick redraws the remaining time
     * and re-posts itself after 60 seconds until the deadline passes, then shows the fixed expired
     * text and stops.
     */
    private void handleMessage(Message msg) {
        if (msg.what == TIMED_REFRESH_DATA_MSG_WHAT) {//自动刷新订单详情（无动画刷新UI）
            if (IMChannel.DEBUG) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                WxLog.d("ypz", "次数 " + refreshCount + " 订单详情-触发自动刷新" + " @ " + calendar.toString());
            }
            refreshCount++;
            initData(false);
        } else if (msg.what == TIMED_REFRESH_COUNT_DOWN_MSG_WHAT) {
            String ret = getCountDownTime(Long.valueOf(mTradeDetail.getPayTimeout()), mAccount.getServerTime());
            if (!TextUtils.equals(ret, "倒计时结束")) {
                mTimedRefreshHandler.sendEmptyMessageDelayed(TIMED_REFRESH_COUNT_DOWN_MSG_WHAT, 60 * 1000);
                mTop_status.setText(Html.fromHtml("<font color='#1FB4FC'>" + ret + "</font> 内未付款，报名将自动取消"));
            } else {
                mTop_status.setText("未及时付款，报名将自动取消");
            }
        }
    }

    static class MsgHandler extends Handler {

        private WeakReference<Activity> mActivity;

        MsgHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // instanceof is false for a cleared reference, so messages arriving after the activity
            // is collected are dropped.
            if (mActivity.get() instanceof LsOrderDetailActivity) {
                LsOrderDetailActivity lsAty = (LsOrderDetailActivity)mActivity.get();
                if (lsAty != null) {
                    lsAty.handleMessage(msg);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Clears both the auto refresh and the pay countdown. They are armed again in onRestart
        // and when a load result reaches onUpdateUI and initViews.
        if (mTimedRefreshHandler != null) {
            mTimedRefreshHandler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }

    /**
     * The nine-minute reload restarts from the full delay, not the time left before the stop. The
     * countdown restarts at once only while the top notice is still the one-hour text and a pay
     * deadline exists. Nothing is armed if no detail has loaded yet.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mTradeDetail != null && mTimedRefreshHandler != null) {
            mTimedRefreshHandler.removeCallbacksAndMessages(null);
            if (!TextUtils.isEmpty(mTradeDetail.getQrCodeUrl()) && refreshCount < MAX_TIMED_REFRESH_DATA_COUNT) {
                mTimedRefreshHandler.sendEmptyMessageDelayed(TIMED_REFRESH_DATA_MSG_WHAT, 9 * 60 * 1000);
            }
            if ("下单后1小时内未付款，报名将自动取消".equalsIgnoreCase(topStatusContent) && !TextUtils.isEmpty(mTradeDetail.getPayTimeout())) {
                mTimedRefreshHandler.sendEmptyMessage(TIMED_REFRESH_COUNT_DOWN_MSG_WHAT);
            }
        }
    }

    /**
     * Returns whole hours and leftover minutes until the deadline, rounded down and without
     * seconds. A gap of 5,400,000 ms gives 90 minutes and 1 hour, so 90 − 60 = 30 and "01时30分". A
     * gap of 59,999 ms gives "00时00分". A negative gap returns the end marker that callers compare
     * against.
     */
    private String getCountDownTime(long time, long serverTime) {
        long diff = time - serverTime;

        String str = "";
        if(diff>=0){
            long minutes= diff / (1000 * 60) ;
            long hours=diff / (1000 * 60 * 60);
            String timestr="";

            minutes = minutes-hours*60;
            WxLog.d("ypz", String.format("%02d", hours)+"时"
                    +String.format("%02d", minutes)+"分");
            timestr = String.format("%02d", hours)+"时"
                    +String.format("%02d", minutes)+"分";	
            str =timestr;
        }else {
            str="倒计时结束";
        }
        return str;
    }
}
