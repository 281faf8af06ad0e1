/*
 * Runs a bottom popup form for signing up to an activity. It prefills name, phone and address from
 * a user-info request, lets the user pick a head count from 1 to 10, an optional SKU and a note,
 * then validates the form and sends an enroll request. Callers must set the price string, the
 * hasSku and hasOrderAddress flags, tags, SKUs and ids through the setters before
 * showSignUpWindow, because view setup reads them at once. With SKUs, a second popup, built only
 * once, lists each property type as rows of option buttons. The list mCurrentSelectItem holds the
 * picks, decides which options stay enabled, and resolves a SKU id and unit price once every type
 * has a pick. The nested callback turns the enroll response into a toast, a payment page, an
 * account-binding dialog or the order detail screen.
 */
package com.alibaba.mobileim.ui.lightservice.popupwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.AutoLinedLinearLayout;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.lightservice.LsUserInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsBuyerRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsCommonRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.Data;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.EnrollActivity;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.EnrollResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.ExtendInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActSku;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActTag;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.ui.lightservice.LsArtistDetailActivity;
import com.alibaba.mobileim.ui.lightservice.LsDeliverAddressListActivity;
import com.alibaba.mobileim.ui.lightservice.LsTransGate;
import com.alibaba.mobileim.ui.lightservice.widget.ListenSizeChangedRelativeLayout;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * mContext, mPopMenu, closeListener, showPopMenu and hidePopMenu are not declared here, so they
 * come from PopupMenuPresenter. This class also serves as the click listener for the count
 * buttons, the SKU row, the address icon and, when bound, the SKU Confirm button.
 */
public class LsSignUpMenuPresenter extends PopupMenuPresenter implements View.OnClickListener{
    private LinearLayout mNameLayout;
    private EditText mNameEditText;

    private LinearLayout mPhoneLayout;
    private EditText mPhoneEditText;

    private LinearLayout mCountLayout;
    private ImageView countMinus;
    private ImageView countPlus;
    private TextView countContent;

    private LinearLayout mPriceLayout;
    private TextView mPriceEditText;

    private LinearLayout mNoteLayout;
    private EditText mNoteEditText;

    private View mAddressLayout;
    private EditText mAddressTv;

    private long mServantId;
    private long mActivityId;
    private List<ActTag> tags;
    private String mActivityPrice;
    private TextView mSubmit;
    private TextView mTip;

    private ImageView mCloseWindow;
    /**
     * Cleared when a request goes out and set again as soon as the callback runs, so taps on
     * submit are ignored while a request is pending. It stays true when the network check fails,
     * because no request was sent.
     */
    private boolean mIsSignUpReturned = true;
    /**
     * Set once a request has been sent. The next touch on the form's scroll view then closes the
     * popup and clears this flag.
     */
    private boolean mIsSubmit = false;
    private CustomImageLoader mImageLoader;
    private ScrollView mScrollView;
    private TextView mSomeTips;
    private ImageView mTipIcon;
    private AutoLinedLinearLayout mAutoLinedLinearLayout;
    private ProgressDialog mProgressDialog;
    private String mServantNick;
    private boolean mIsNeedAudit;
    private String uniqueKey;
    private int mStatus;
    /**
     * Bound to the main looper, so the delayed address-screen launch and the tip visibility
     * changes run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The head count shown in countContent. The +/- handlers keep it within 1..10, and
     * initSignUpView resets it to 1 each time the form is built.
     */
    private int currentCount = 1;


    private List<ActSku> skus = null;
    PopupWindow m_sku_menu = null;
    PopupWindow m_sku_menuBg = null;
    private LinearLayout mSku_Item_container;
    private LinearLayout mSkuPriceLayout;
    private EditText mSkuPriceContent;
    private TextView mSkuPriceContentTv;
    private View line4;
    private TextView mSku_Price_tip;
    private TextView mSku_Price_content;
    private TextView mSku_Confirm;
    private ImageView mSku_Exit;
    private View mSku_Line1;
    private View mLineBelowSku;
    private RelativeLayout mSku_Title_layout;

    /**
     * Current SKU picks, each a single-entry map from property type to value. The option click
     * handler removes any earlier map for the same type before it adds one, so the list holds at
     * most one map per type and its size equals the number of types chosen.
     */
    private ArrayList<HashMap> mCurrentSelectItem = new ArrayList<HashMap>();
    /**
     * Unit price of the resolved SKU, already divided by 100 (e.g. "15" or "15.5"). Cleared to ""
     * whenever the picks stop forming a full match.
     */
    private String mCurrentPrice = null;
    private String mCurrentSkuId = null;
    /**
     * The pick summary plus the price, copied into the form's SKU row on Confirm. It is only ever
     * set when a full match resolves to a SKU.
     */
    private String mCurrentSkuStringContent = null;
    private boolean hasSku = false;
    private boolean hasOrderAddress;

    private LsOnEnrollActivityCallback mLsOnEnrollActivityCallback;
    public static final String FROM_LS_SIGN_UP = "from_ls_sign_up";
    public static final String ORDER_ID = "order_id";
    private IWxCallback mCallback;
    private View parentView;
    
    /**
     * Read from the extra bundle. Only the value 2 makes option availability depend on SKU stock
     * counts.
     */
    private int priceType = 0;

    /**
     * Error codes the enroll response can carry. Each one has its own toast in
     * LsOnEnrollActivityCallback, and any other code shows the server's error info text instead.
     */
    static final String ALIREN_FREEZE = "FAIL_BIZ_ENROLL_ALIREN_FREEZE";
    static final String COUNT_FULL = "FAIL_BIZ_ENROLL_COUNT_FULL";
    static final String SERVANT_CANCEL = "FAIL_BIZ_ENROLL_SERVANT_CANCEL";
    static final String COUNT_OVERFLOW = "FAIL_BIZ_ENROLL_COUNT_OVERFLOW";
    static final String EXIST = "FAIL_BIZ_ENROLL_EXIST";
    static final String OVER_TIME = "FAIL_BIZ_ENROLL_OVER_TIME";
    /**
     * Marks the guarantee tag view so that the SKU Confirm handler can find and replace it instead
     * of adding a second copy.
     */
    private static final String GUARANTEE_TAG = "guarantee_tag";

    /**
     * Builds a separate Volley queue and the shared image cache for the tag icons. A batched
     * response delay of 0 delivers each image as soon as it loads instead of grouping responses.
     */
    public LsSignUpMenuPresenter(Activity context,IWxCallback cb) {
        super(context);
        mCallback =cb;
        RequestQueue mQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache mImageCache = IMImageCache.findOrCreateCache(IMChannel.getApplication(),Constants.imageRootPath);
        mImageLoader = new CustomImageLoader(mQueue, mImageCache);
        mImageLoader.setBatchedResponseDelay(0);
    }

    /**
     * Reports Done, no-action and Enter key-down as handled, so the default editor action is
     * skipped in the name, phone and note fields.
     */
    private TextView.OnEditorActionListener onEnterKey = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NONE
                    || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                return true;
            }
            return false;
        }
    };

    /**
     * Looks up and wires the form views, starts the user-info prefill, and sets the submit label,
     * tags, count, price and address rows from fields set earlier. Double.valueOf(mActivityPrice)
     * runs directly, so a null or non-numeric price string throws here.
     */
    private void initSignUpView(View parentView, final View popView){
        mScrollView = (ScrollView) popView.findViewById(R.id.signup_scroll);
        mNameLayout = (LinearLayout) popView.findViewById(R.id.name_layout);
        // Tapping anywhere on the row focuses its field, so the label area acts as part of the
        // input; the phone and note rows below do the same.
        mNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNameEditText.requestFocus();
            }
        });
        mNameEditText = (EditText) popView.findViewById(R.id.signup_name);
        mNameEditText.setOnEditorActionListener(onEnterKey);

        mPhoneLayout = (LinearLayout) popView.findViewById(R.id.phone_layout);
        mPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneEditText.requestFocus();
            }
        });
        mPhoneEditText = (EditText) popView.findViewById(R.id.signup_phone);
        mPhoneEditText.setOnEditorActionListener(onEnterKey);

        mSkuPriceLayout = (LinearLayout) popView.findViewById(R.id.sku_price_layout);
        mSkuPriceLayout.setOnClickListener(this);

        mSkuPriceContentTv = (TextView) popView.findViewById(R.id.sku_price_content_tv);
        line4 = popView.findViewById(R.id.line4);

        mSkuPriceContent = (EditText) popView.findViewById(R.id.sku_price_content);
        mSkuPriceContent.setOnClickListener(this);

        mLineBelowSku = popView.findViewById(R.id.line_half_9);
        countMinus = (ImageView) popView.findViewById(R.id.count_minus);
        countPlus = (ImageView) popView.findViewById(R.id.count_plus);
        countMinus.setOnClickListener(this);
        countPlus.setOnClickListener(this);
        countContent = (TextView) popView.findViewById(R.id.count_content);

        mPriceLayout = (LinearLayout) popView.findViewById(R.id.price_layout);
        mPriceEditText = (TextView) popView.findViewById(R.id.price_content);
        mPriceEditText.setText("¥0.00");
        mCountLayout = (LinearLayout) popView.findViewById(R.id.count_layout);

        mNoteLayout = (LinearLayout) popView.findViewById(R.id.note_layout);
        mNoteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoteEditText.requestFocus();
            }
        });
        mNoteEditText = (EditText) popView.findViewById(R.id.signup_note);
        mNoteEditText.setOnEditorActionListener(onEnterKey);
        // While a finger is down on the note field, the scroll view is told not to intercept
        // touches, so the field can scroll its own text. ACTION_UP hands control back to the
        // scroll view. Returning false lets the EditText still handle the event.
        mNoteEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                        mScrollView.requestDisallowInterceptTouchEvent(false);
                    }else {
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        mAddressLayout = popView.findViewById(R.id.address_layout);
        mAddressTv = (EditText) popView.findViewById(R.id.address_tv);

        popView.findViewById(R.id.address_icon_Iv).setOnClickListener(this);

        mSomeTips = (TextView) popView.findViewById(R.id.some_tips);
        mTipIcon = (ImageView) popView.findViewById(R.id.tips_icon);

        // The reply fills the fields whenever it arrives. If the user has already typed, their
        // text is replaced; a null reply leaves the fields alone.
        LsCommonRest.getUserInfo(new OnAsyncMtopUICallback<LsUserInfo>() {
            @Override
            public void onUpdateUI(LsUserInfo lsUserInfo) {
                if (lsUserInfo != null) {
                    mNameEditText.setText(lsUserInfo.getName());
                    mPhoneEditText.setText(lsUserInfo.getPhone());
                    mAddressTv.setText(lsUserInfo.getAddress());
                }
            }
        });

        mCloseWindow = (ImageView) popView.findViewById(R.id.signup_close);
        mCloseWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopMenu();
                TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_RegisterPanel_Cancel");
            }
        });
        mSubmit = (TextView) popView.findViewById(R.id.signup_submit);
        // A price that compares equal to zero (e.g. "0" or "0.00") gets the plain submit label and
        // hides the payment tip and icon. Any other price gets the pay label and shows them.
        if (Double.compare(Double.valueOf(mActivityPrice),0) == 0) {
            mSubmit.setText("提交报名");
            mSomeTips.setVisibility(View.GONE);
            mTipIcon.setVisibility(View.GONE);
        } else {
            mSubmit.setText("去付款");
            mSomeTips.setVisibility(View.VISIBLE);
            mTipIcon.setVisibility(View.VISIBLE);
        }
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard flag drops repeat taps until the pending enroll callback has returned.
                if (mIsSignUpReturned) {
                    // 防抖动
                    submitSignUp(popView);
                }
            }
        });
        mTip = (TextView) popView.findViewById(R.id.signup_tip);
        mTip.setVisibility(View.GONE);

        // Tags are only laid out when the list is non-empty. mAutoLinedLinearLayout stays null
        // otherwise, which is why later code null-checks it.
        if (tags != null && tags.size() > 0) {
            mAutoLinedLinearLayout = (AutoLinedLinearLayout) popView.findViewById(R.id.tag_layout);
            // For a paid activity, the guarantee item goes in first and is tagged with
            // GUARANTEE_TAG. Its click listener is empty, so taps do nothing.
            if(Double.compare(Double.valueOf(mActivityPrice), 0) != 0) {
                View tagItem = LayoutInflater.from(mContext).inflate(R.layout.ls_sign_up_tag_item, mAutoLinedLinearLayout, false);
                tagItem.setTag(GUARANTEE_TAG);
                WxCustomNetworkImageView tagIconItem = (WxCustomNetworkImageView) tagItem.findViewById(R.id.image);
                TextView tagTextItem = (TextView) tagItem.findViewById(R.id.textView);
                tagIconItem.setImageResource(R.drawable.icon_label_support);
                tagTextItem.setText("支付宝担保");
                tagItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                mAutoLinedLinearLayout.addView(tagItem);
            }
            for (final ActTag actTag : tags) {
                String tagDescUrl = actTag.getTagDescUrl();
                // Only tags with a description URL get a view. Tapping one opens that URL in the
                // hybrid activity.
                if (!TextUtils.isEmpty(tagDescUrl)) {
                    View tagItem = LayoutInflater.from(mContext).inflate(R.layout.ls_sign_up_tag_item, mAutoLinedLinearLayout, false);
                    WxCustomNetworkImageView tagIconItem = (WxCustomNetworkImageView) tagItem.findViewById(R.id.image);
                    TextView tagTextItem = (TextView) tagItem.findViewById(R.id.textView);
                    tagIconItem.setImageUrlEnabled(actTag.getIcon(), mImageLoader);
                    tagTextItem.setText(actTag.getCname());
                    tagItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LsTransGate.openUrlInCustomHybridActivity(mContext, actTag.getTagDescUrl(), true);
                        }
                    });
                    mAutoLinedLinearLayout.addView(tagItem);
                }

            }
        }
        // Resets the count to 1. The minus icon shows its _p image and the plus its _n image, the
        // same pair the minus handler sets on reaching 1.
        countContent.setText(R.string.num_1);
        currentCount = 1;
        countMinus.setImageResource(R.drawable.icon_minus_p);
        countPlus.setImageResource(R.drawable.icon_plus_n);
        // In SKU mode the total starts from setPriceText(0). That shows the free label when the
        // activity price is zero, and otherwise a formatted 0 (0 × price), until a SKU is
        // confirmed.
        if (hasSku && skus != null && skus.size() != 0) {
            mSkuPriceLayout.setVisibility(View.VISIBLE);
            line4.setVisibility(View.VISIBLE);
            setPriceText(0);
        } else {
            // Without SKUs the row shows the activity unit price, held in hundredths. "2500"
            // becomes 25.0 and is formatted through total_price; the total below starts at count
            // 1.
            mSkuPriceContentTv.setText("价        格");
            if (Double.compare(Double.valueOf(mActivityPrice), 0) == 0) {
                String free = mContext.getResources().getString(R.string.free);
                mSkuPriceContent.setText(free);
            } else {
                Double priceActivity = Double.valueOf(mActivityPrice) / 100;
                String price = String.format(mContext.getResources().getString(R.string.total_price),priceActivity);
                mSkuPriceContent.setText(price);
            }
            setPriceText(1);
        }
        // The address row is shown only when an order address is required. The submit check and
        // the ExtendInfo step use the same flag.
        if (hasOrderAddress) {
            mAddressLayout.setVisibility(View.VISIBLE);
        } else {
            mAddressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks name, phone, count and address in that order and stops at the first failure with a
     * toast. Only after every check passes does it show the loading dialog and build the request.
     */
    private void submitSignUp(View popView){
        TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_RegisterPanel_Submit");

        String name = mNameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showMyToast("请填写姓名！");
            return;
        }
        if (!CommonUtil.isStringValid(name)) {
            showMyToast("姓名中不得包含特殊字符，空格和数字！");
            return;
        }

        String phoneNum = mPhoneEditText.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            showMyToast("请填写电话号码！");
            return;
        }
        if (!CommonUtil.isPhoneNumValid(phoneNum)) {
            showMyToast("电话号码错误，请检查电话号码！");
            return;
        }

        String count = countContent.getText().toString();
        if (TextUtils.isEmpty(count)) {
            showMyToast("请填写报名人数！");
            return;
        }
        // The length test rejects three or more digits before parsing. The +/- handlers already
        // keep the shown value within 1..10, so this is a guard on the displayed text.
        if (count.length() > 2 || Integer.parseInt(count) > 10 || Integer.parseInt(count) < 1) {
            showMyToast("报名人数不得超过10人！");
            return;
        }
        if (hasOrderAddress && TextUtils.isEmpty(mAddressTv.getText().toString())) {
            showMyToast("您尚未设置收货地址");
            return;
        }
        String note = mNoteEditText.getText().toString();

        showLoadingDialog();

        EnrollActivity param = new EnrollActivity();
        param.setServantId(mServantId);
        param.setActivityId(mActivityId);
        param.setBuyerName(name);
        param.setBuyerPhone(phoneNum);
        param.setBuyNum(Integer.parseInt(count));
        param.setUniqueKey(uniqueKey);
        param.setRemark(note);
        // The address is sent inside ExtendInfo only when hasOrderAddress is set. Otherwise no
        // ExtendInfo is attached.
        if (hasOrderAddress) {
            String address = mAddressTv.getText().toString();
            ExtendInfo tmpInfo = new ExtendInfo();
            tmpInfo.setAddress(address);
            param.setExtendInfo(tmpInfo);
        }
        // A SKU id is sent only in SKU mode and only after a full match. An empty mCurrentSkuId,
        // left by a cleared selection, sends none.
        if(hasSku && !TextUtils.isEmpty(mCurrentSkuId)){
            param.setSkuId(mCurrentSkuId);
        }
        // A fresh callback is made for each submit. Its onUpdateUI resets the dialog and the guard
        // flag.
        mLsOnEnrollActivityCallback = new LsOnEnrollActivityCallback();

        // With no network, nothing is sent and both flags stay as they were, so the user can tap
        // submit again right away.
        if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){
            hideLoadingDialog();
            NotificationUtils.showToast(R.string.net_null,mContext);
        }else{
            LsBuyerRest.enrollActivity(param,mLsOnEnrollActivityCallback);
            mIsSubmit=true;
            mIsSignUpReturned = false;
        }
    }



    /**
     * Dismisses any dialog still showing before creating a new one, so only one is ever on screen.
     * Back can cancel it but an outside tap cannot, and cancelling leaves mIsSignUpReturned false
     * until the callback returns.
     */
    private void showLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.operate_loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                //do nothing.
                return false;
            }
        });
        mProgressDialog.show();
    }

    private void hideLoadingDialog(){
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Inflates a custom toast layout and pins it to the top centre, offset 51 dp down, converted
     * with dip2px below.
     */
    private void showMyToast(String msg){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View toastView = inflater.inflate(R.layout.sign_up_tips, null);
        TextView tv = (TextView)toastView.findViewById(R.id.tips);
        tv.setText(msg);
        Toast toast = new Toast(mContext);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, dip2px(mContext, 51));
        toast.show();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before the truncating cast. Density 2.0 turns
        // 51 dp into (int) 102.5 = 102, and density 1.5 turns it into (int) 77.0 = 77.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Handles count, SKU Confirm, SKU row and address-icon clicks, dispatching on view id.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.count_minus:
                // Decrements only above 1. Reaching 1 switches the minus icon to its _p image, and
                // any other value shows both _n images.
                if (currentCount > 1) {
                    currentCount--;
                    countContent.setText(String.valueOf(currentCount));
                    if (currentCount == 1) {
                        countMinus.setImageResource(R.drawable.icon_minus_p);
                        countPlus.setImageResource(R.drawable.icon_plus_n);
                    } else {
                        countMinus.setImageResource(R.drawable.icon_minus_n);
                        countPlus.setImageResource(R.drawable.icon_plus_n);
                    }
                    // In SKU mode the total uses the resolved unit price. Before a full match it
                    // falls back to the num_0 string, which setPriceText parses as a number.
                    if (hasSku) {
                      if (!TextUtils.isEmpty(mCurrentPrice)) {
                        setPriceText(currentCount, mCurrentPrice);
                      } else {
                          setPriceText(currentCount, mContext.getString(R.string.num_0));
                      }
                    } else {
                        setPriceText(currentCount);
                    }
                }
                break;
            case R.id.count_plus:
                // Increments only below 10, the same upper bound submitSignUp checks. At 10 the
                // plus icon switches to its _p image.
                if (currentCount < 10) {
                    currentCount++;
                    countContent.setText(String.valueOf(currentCount));
                    if (currentCount == 10) {
                        countMinus.setImageResource(R.drawable.icon_minus_n);
                        countPlus.setImageResource(R.drawable.icon_plus_p);
                    } else {
                        countMinus.setImageResource(R.drawable.icon_minus_n);
                        countPlus.setImageResource(R.drawable.icon_plus_n);
                    }
                    if (hasSku) {
                        if (!TextUtils.isEmpty(mCurrentPrice)) {
                            setPriceText(currentCount, mCurrentPrice);
                        } else {
                            setPriceText(currentCount, mContext.getString(R.string.num_0));
                        }
                    } else {
                        setPriceText(currentCount);
                    }
                }
                break;
            // Reached only when this presenter is the listener bound to Confirm. It closes both
            // SKU windows and copies the summary and total into the form only if a full match
            // resolved.
            case R.id.confirm:
                if (m_sku_menu != null && m_sku_menu.isShowing()) {
                    m_sku_menu.dismiss();
                }
                if (m_sku_menuBg!=null && m_sku_menuBg.isShowing()) {
                    m_sku_menuBg.dismiss();
                }
                if (!TextUtils.isEmpty(mCurrentSkuStringContent)) {
                    mSkuPriceContent.setText(mCurrentSkuStringContent);
                    setPriceText(currentCount,mCurrentPrice);
                }
                break;
            // Both the row and its text open the SKU chooser, and only in SKU mode.
            case R.id.sku_price_layout:
            case R.id.sku_price_content:
                if (hasSku) {
                    showSkuSelectPopWindow(this);
                }
                break;
            // Hides the soft keyboard first, then starts the address list 100 ms later. The result
            // returns to mContext's onActivityResult with request code 125.
            case R.id.address_icon_Iv:
                View popMenuView = mPopMenu.getContentView();
                if(popMenuView != null && popMenuView.getWindowToken() != null){
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(popMenuView.getWindowToken(), 0);
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, LsDeliverAddressListActivity.class);
                        mContext.startActivityForResult(intent, 125);
                    }
                }, 100);

                break;
            default:
                break;

        }
    }

    /**
     * The chooser is built only on the first call, while m_sku_menu is null. The listener passed
     * then stays bound to Confirm, and later calls reuse the window with its earlier picks. A
     * full-screen background popup is shown first and the chooser on top, both at the bottom of
     * parentView, which showSignUpWindow must already have set.
     */
    public void showSkuSelectPopWindow(final View.OnClickListener onClickListener) {
        if (m_sku_menu == null) {
            View popupMenuView = View.inflate(mContext, R.layout.ls_signup_sku_select, null);
            // Full width, fixed 480 dp height; the option groups go into mSku_Item_container.
            m_sku_menu = new PopupWindow(popupMenuView, ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(mContext, 480f));
            bindSkuViews(popupMenuView, onClickListener);
            mSku_Price_content.setText("");
            mSku_Price_tip.setText(mContext.getString(R.string.please_choose_type));
            LinearLayout.LayoutParams param = null;
            //解析出现有的类型
            HashMap<String, ArrayList> typeMap = new HashMap<String, ArrayList>();
            // Two passes over the SKUs. The first collects each non-empty property type. The
            // second adds each distinct value under its type. SKUs {color:red,size:S} and
            // {color:red,size:M} give color→[red] and size→[S,M].
            for (ActSku sku : skus) {
                List<ActSku.ActSkuProperty> propertyList = sku.getProperties();
                if (propertyList != null) {
                    for (ActSku.ActSkuProperty property : propertyList) {
                        if (!TextUtils.isEmpty(property.getPropertyText()) && !typeMap.containsKey(property.getPropertyText())) {
                            typeMap.put(property.getPropertyText(), new ArrayList<String>());
                        }
                    }
                }
            }
            //填充各类型的可选值
            for (ActSku sku : skus) {
                List<ActSku.ActSkuProperty> propertyList = sku.getProperties();
                if (propertyList != null) {
                    for (ActSku.ActSkuProperty property : propertyList) {
                        if(typeMap.containsKey(property.getPropertyText()) && !typeMap.get(property.getPropertyText()).contains(property.getValueText())){
                            typeMap.get(property.getPropertyText()).add(property.getValueText());
                        }
                    }
                }
            }

            // HashMap iteration order is not insertion order, so the groups appear in hash order.
            // The summary loops also iterate typeMap.keySet, so their text follows the same order.
            for (final String key : typeMap.keySet()) {
                param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                View mItemView = View.inflate(mContext, R.layout.ls_signup_sku_select_item, null);
                TextView lblTitle = (TextView) mItemView.findViewById(R.id.tip);
                final LinearLayout container = (LinearLayout) mItemView.findViewById(R.id.container);
                lblTitle.setText(key);
                createAndSetupTypeView(typeMap, key, typeMap.get(key), container);
                mSku_Item_container.addView(mItemView, param);
            }

            // Exit closes both windows and then notifies closeListener, if one is set.
            mSku_Exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_sku_menu != null && m_sku_menu.isShowing()) {
                        m_sku_menu.dismiss();
                    }
                    if (m_sku_menuBg!=null && m_sku_menuBg.isShowing()) {
                        m_sku_menuBg.dismiss();
                    }
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                }
            });
            // Confirm starts disabled and is enabled only once every type has a pick.
            mSku_Confirm.setEnabled(false);
        }
        if (m_sku_menuBg == null) {
            View popupMenuBg = View.inflate(mContext, R.layout.common_popup_bg, null);
            m_sku_menuBg = new PopupWindow(popupMenuBg, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A tap on the dimmed background closes both windows but, unlike Exit, does not call
            // closeListener.
            popupMenuBg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (m_sku_menu != null && m_sku_menu.isShowing()) {
                        m_sku_menu.dismiss();
                    }
                    if (m_sku_menuBg!=null && m_sku_menuBg.isShowing()) {
                        m_sku_menuBg.dismiss();
                    }
                }
            });
        }
        m_sku_menuBg.setAnimationStyle(R.style.common_popup_bg_animation);
        m_sku_menu.setAnimationStyle(R.style.messageactivity_menu_animation);
        m_sku_menuBg.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        m_sku_menu.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * True only when both windows exist and both are showing.
     */
    public boolean isSkuPopupWindowShowing() {
        return (m_sku_menu != null && m_sku_menuBg!=null && m_sku_menuBg.isShowing() && m_sku_menu.isShowing());
    }

    /**
     * Dismisses both windows and notifies closeListener whenever they have been created, whether
     * or not they are showing.
     */
    public void hideSkuPopupWindow () {
        if (m_sku_menu != null && m_sku_menuBg!=null) {
            m_sku_menu.dismiss();
            m_sku_menuBg.dismiss();
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    /**
     * Lays the values out three per row. size = (n + 2) / 3 rounds up, so 4 values give 2 rows and
     * 5 values give 2 rows. Each option button's click handler updates the shared selection, the
     * enabled states, the summary and the Confirm state.
     */
    private void createAndSetupTypeView(final HashMap<String, ArrayList> typeMap, final String key, List<String> types, final LinearLayout container) {
        if(types != null && types.size() > 0) {
            LinearLayout.LayoutParams param = null;
            int size = (types.size()+2)/3;
            for(int i = 0; i < size; i ++){
                LinearLayout linearLayout = new LinearLayout(mContext);
                param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                param.bottomMargin = CommonUtil.dip2px(mContext,5f);
                linearLayout.setWeightSum(3);
                for (int j = 0; j <3; j++) {
                    if ((i*3 +j) < types.size()) {
                        final TextView tv = new TextView(mContext);
                        tv.setBackgroundResource(R.drawable.ls_sign_up_sku_item_bg);
                        tv.setText(types.get(i*3+j));
                        tv.setTextSize(13);
                        tv.setGravity(Gravity.CENTER);
                        setTextViewSelected(tv, false);
                        setTextViewDisabled(tv, false);
                        // With priceType 2, a value whose summed stock across matching SKUs is
                        // zero starts disabled.
                        if (!hasPossibleLeftAmount(types.get(i * 3 + j))) {
                            setTextViewDisabled(tv, true);
                        }
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a selected option deselects it. Its map is removed only
                                // if it still holds this exact value, then the enabled states and
                                // the summary are recomputed.
                                if (tv.isSelected()) {
                                    // 取消当前选中项
                                    setTextViewSelected(tv, false);
                                    String typeSelected = tv.getText().toString();
                                    HashMap<String, String> findItem = null;
                                    for (HashMap item : mCurrentSelectItem) {
                                        if (item.containsKey(key) && ((String) item.get(key)).equals(typeSelected)) {
                                            findItem = item;
                                            break;
                                        }
                                    }
                                    if (findItem != null) {
                                        mCurrentSelectItem.remove(findItem);
                                    }
                                    setCurrentDisabledItem(mSku_Item_container);
                                    StringBuffer strBuffer = new StringBuffer("");
                                    // Builds the summary from at most one value per type, each
                                    // followed by a space. An empty result switches the tip back
                                    // to the choose-type prompt.
                                    for (String key1 : typeMap.keySet()) {
                                        for (HashMap item : mCurrentSelectItem) {
                                            if (item.containsKey(key1)) {
                                                strBuffer.append((String) item.get(key1) + " ");
                                                break;
                                            }
                                        }
                                    }
                                    if (TextUtils.isEmpty(strBuffer)) {
                                        mSku_Price_tip.setText(mContext.getString(R.string.please_choose_type));
                                    } else {
                                        mSku_Price_tip.setText(mContext.getString(R.string.chosen_type));
                                    }
                                    mSku_Price_content.setText(strBuffer.toString());
                                    // Any deselect breaks a full match, so the price and id are
                                    // cleared and Confirm is disabled.
                                    mCurrentPrice = "";
                                    mCurrentSkuId = "";
                                    mSku_Confirm.setEnabled(false);
                                    mSku_Confirm.setSelected(false);
                                    return;
                                } else {
                                    // 替换同一类型下已选中的项
                                    HashMap<String, String> findItem = null;
                                    // Selecting a new value first drops the earlier pick for the
                                    // same type, whatever its value, so each type keeps one pick.
                                    for (HashMap item : mCurrentSelectItem) {
                                        if (item.containsKey(key)) {
                                            findItem = item;
                                            break;
                                        }
                                    }
                                    if (findItem != null) {
                                        mCurrentSelectItem.remove(findItem);
                                    }
                                }
                                String itemValue = tv.getText().toString();
                                HashMap<String, String> item = new HashMap<String, String>();
                                item.put(key, itemValue);
                                mCurrentSelectItem.add(item);
                                // Marks this value selected in its own group and deselects the
                                // enabled siblings, then refreshes availability across all groups
                                // against the new selection.
                                setCurrentSelectItem(container, itemValue);
                                setCurrentDisabledItem(mSku_Item_container);
                                StringBuffer strBuffer = new StringBuffer("");
                                int count = 0;
                                for (String key1 : typeMap.keySet()) {
                                    for (HashMap hashItem : mCurrentSelectItem) {
                                        if (hashItem.containsKey(key1)) {
                                            strBuffer.append((String) hashItem.get(key1) + " ");
                                            count += 1;
                                            break;
                                        }
                                    }
                                }
                                if (TextUtils.isEmpty(strBuffer)) {
                                    mSku_Price_tip.setText(mContext.getString(R.string.please_choose_type));
                                } else {
                                    mSku_Price_tip.setText(mContext.getString(R.string.chosen_type));
                                }
                                mSku_Price_content.setText(strBuffer.toString());
                                // A full match needs one pick per type. For example, with types
                                // color and size, picking red then M makes count 2 and triggers
                                // the SKU lookup.
                                if (count == typeMap.keySet().size()) {
                                    String info[] = getSkuInfoFromTypeAndTime();
                                    if (info != null) {
                                        mCurrentPrice = info[0];
                                        mCurrentSkuId = info[1];
                                        String str_Left = null;
                                        // A zero price shows the free label, and any other price
                                        // shows the RMB string followed by the price. The text is
                                        // appended to the summary and stored for Confirm.
                                        if (Double.compare(Double.parseDouble(mCurrentPrice), 0) == 0) {
                                            str_Left = mContext.getString(R.string.free);
                                        } else {
                                            str_Left = mContext.getString(R.string.RMB) + mCurrentPrice;
                                        }
                                        String fullStr = mSku_Price_content.getText() + " " + str_Left;
                                        mCurrentSkuStringContent = fullStr;
                                        Spannable WordtoSpan = new SpannableString(fullStr);
                                        // lastIndexOf picks the trailing price even if the summary
                                        // contains the same text. For a summary "red M " and price
                                        // "RMB15", only that last part is coloured.
                                        int startIndex = fullStr.lastIndexOf(str_Left);
                                        int endIndex = fullStr.length();
                                        WordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FB5C42")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        mSku_Price_content.setText(WordtoSpan);
                                    } else {
                                        mCurrentPrice = "";
                                        mCurrentSkuId = "";
                                    }
                                    mSku_Confirm.setEnabled(true);
                                    mSku_Confirm.setSelected(true);
                                } else {
                                    mCurrentPrice = "";
                                    mCurrentSkuId = "";
                                    mSku_Confirm.setEnabled(false);
                                    mSku_Confirm.setSelected(false);
                                }
                            }
                        });
                        // Each option takes weight 1 of the row's weight sum of 3, with 5 dp side
                        // margins.
                        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(0, CommonUtil.dip2px(mContext,45f));
                        param1.weight = 1f;
                        param1.leftMargin = CommonUtil.dip2px(mContext,5f);
                        param1.rightMargin = CommonUtil.dip2px(mContext,5f);
                        linearLayout.addView(tv, param1);
                    } else {
                        // A short last row gets one filler view. With one real item (j == 1) the
                        // filler spans weight 2 with a 15 dp right margin. With two items (j == 2)
                        // it spans weight 1. Either way, the real cells keep the same width as
                        // cells in full rows, and the loop then breaks.
                        if (j != 0) {
                            View mView = new View(mContext);
                            mView.setEnabled(false);
                            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(0, CommonUtil.dip2px(mContext,45f));
                            if (j == 1) {
                                param1.weight = 2f;
                                param1.leftMargin = CommonUtil.dip2px(mContext,5f);
                                param1.rightMargin = CommonUtil.dip2px(mContext,15f);
                            } else if (j == 2) {
                                param1.weight = 1f;
                                param1.leftMargin = CommonUtil.dip2px(mContext,5f);
                                param1.rightMargin = CommonUtil.dip2px(mContext,5f);
                            }

                            linearLayout.addView(mView, param1);
                        }
                        break;
                    }
                }
                container.addView(linearLayout,param);
            }


        }
    }

    /**
     * Disabling greys the text. Enabling restores only the enabled state, so callers reset the
     * colour through setTextViewSelected.
     */
    private void setTextViewDisabled(TextView tv, boolean isDisabled) {
        if (isDisabled) {
            tv.setEnabled(false);
            tv.setTextColor(Color.parseColor("#CCCCCC"));
        } else {
            tv.setEnabled(true);
        }
    }

    /**
     * -1 is opaque white as an ARGB int, used for selected text. Unselected text is mid grey.
     */
    private void setTextViewSelected(TextView tv, boolean isSelected) {
        if(isSelected) {
            tv.setSelected(true);
            tv.setTextColor(-1);
        } else {
            tv.setSelected(false);
            tv.setTextColor(Color.parseColor("#666666"));
        }
    }


    /**
     * Sums the stock of every SKU that has any property whose value text equals itemValue,
     * whatever its type. The value counts as possible unless priceType is 2 and that sum is zero.
     */
    private boolean hasPossibleLeftAmount(String itemValue) {
        boolean isPossible = true;
        if (priceType == 2) {
            long amount = 0;
            for(ActSku sku : skus) {
                List<ActSku.ActSkuProperty> propertyList = sku.getProperties();
                if (propertyList == null || propertyList.size() == 0) {
                    continue;
                }
                for (ActSku.ActSkuProperty property : propertyList) {
                    String valueTxt = property.getValueText();
                    if (TextUtils.equals(valueTxt,itemValue)) {
                        long itemStock = 0;
                        // An empty stock string counts as 0. A non-numeric one makes Long.valueOf
                        // throw.
                        if(!TextUtils.isEmpty(sku.getStockNum())){
                            itemStock = Long.valueOf(sku.getStockNum());
                        }
                        amount = amount + itemStock;
                    }
                }
            }
            if (amount == 0) {
                isPossible = false;
            }
        }
        return isPossible;
    }

    /**
     * For each type group, an option stays enabled only if some SKU has that option plus every
     * pick made in the other groups. With priceType 2 that SKU must also have stock above zero.
     */
    public void setCurrentDisabledItem(@NonNull ViewGroup group) {
        if(group != null) {
            for (int i = 0; i < group.getChildCount(); i++) {
                // A fresh copy per group, with the group's own pick removed, so an option is
                // tested against the other groups' picks only.
                ArrayList currentTypes =  new ArrayList<HashMap>(mCurrentSelectItem);
                ViewGroup typeLayout = (ViewGroup) group.getChildAt(i);
                // Relies on the item layout order: title text at child 0 and the rows container at
                // child 1.
                TextView title = (TextView)typeLayout.getChildAt(0);
                HashMap item  = null;
                for (HashMap hashItem : (ArrayList<HashMap>)currentTypes) {
                    if (hashItem.containsKey(title.getText().toString())) {
                        item = hashItem;
                        break;
                    }
                }
                if (item != null) {
                    currentTypes.remove(item);
                }
                LinearLayout container = (LinearLayout)typeLayout.getChildAt(1);
                for(int j = 0; j < container.getChildCount(); j++) {
                    LinearLayout itemLayout = (LinearLayout)container.getChildAt(j);
                    for (int k = 0; k < itemLayout.getChildCount(); k++) {
                        if(itemLayout.getChildAt(k) instanceof TextView) {
                            TextView textView = (TextView)itemLayout.getChildAt(k);
                            boolean enabled = false;
                            for(ActSku sku : skus){
                                long tempCount = 0;
                                List<ActSku.ActSkuProperty> propertyList = sku.getProperties();
                                if(propertyList != null) {
                                    for(ActSku.ActSkuProperty property : propertyList) {
                                        String skuTitle = property.getPropertyText();
                                        String skuValue = property.getValueText();
                                        // tempCount counts the SKU properties that match either
                                        // this option under this group's type or one of the other
                                        // groups' picks.
                                        if (TextUtils.equals(skuTitle, title.getText().toString())) {
                                            if (TextUtils.equals(skuValue, textView.getText().toString())) {
                                                tempCount++;
                                                continue;
                                            }
                                        }
                                        for(HashMap subItem : (ArrayList<HashMap>)currentTypes) {
                                            if (subItem.containsKey(skuTitle)) {
                                                String subItemValue = String.valueOf(subItem.get(skuTitle));
                                                if(TextUtils.equals(subItemValue, skuValue)) {
                                                    tempCount++;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // A match needs tempCount == other picks + 1. With picks color:red
                                // and size:S, testing size M against SKU {color:red,size:M} gives
                                // 2 == 1 + 1, so M stays enabled.
                                if( tempCount == currentTypes.size() + 1) {
                                    // With priceType 2, a matching SKU that has no stock does not
                                    // stop the search, because a later SKU may still enable the
                                    // option. Any other priceType enables the option on the first
                                    // match.
                                    if (priceType == 2 && !TextUtils.isEmpty(sku.getStockNum()) && Long.parseLong(sku.getStockNum()) > 0) {
                                        enabled = true;
                                        break;
                                    }else if(priceType == 2 && (TextUtils.isEmpty(sku.getStockNum()) || Long.parseLong(sku.getStockNum()) == 0)) {
                                        enabled = false;
                                    }else {
                                        enabled = true;
                                        break;
                                    }
                                }
                            }
                            if (enabled) {
                                setTextViewDisabled(textView,false);
                                // Re-applies the current selected state so the text colour is
                                // restored after an earlier disable.
                                setTextViewSelected(textView,textView.isSelected());
                            } else {
                                setTextViewDisabled(textView,true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns {unit price, SKU id} for the first SKU whose properties are all matched by the
     * current picks, or null if none matches.
     */
    public String[] getSkuInfoFromTypeAndTime() {
        try {
            for (ActSku sku : skus) {
                List<ActSku.ActSkuProperty> propertyList = sku.getProperties();
                if (propertyList != null) {
                    long count = 0;
                    boolean matched = false;
                    for (ActSku.ActSkuProperty property : propertyList) {
                        // count grows as properties match across the loop. The SKU matches once
                        // count reaches the number of its properties.
                        for (HashMap map : mCurrentSelectItem) {
                            if (map.containsKey(property.getPropertyText()) && ((String) map.get(property.getPropertyText())).equals(property.getValueText())) {
                                count++;
                            }
                        }
                        if (count == propertyList.size()) {
                            matched = true;
                            break;
                        }
                    }
                    if (matched) {
                        String result[] = new String[2];
                        // The discount price wins when present. Both prices are in hundredths and
                        // are divided by 100 here.
                        if (TextUtils.isEmpty(sku.getDiscountPrice())) {
                            Double temp = Double.valueOf(sku.getPriceCent())/100;
                            // A whole result prints without decimals: "1500" gives 15.0 and then
                            // "15". "1550" stays "15.5".
                            if (Double.compare(temp.intValue(),temp) == 0) {
                                result[0] = String.valueOf(temp.intValue());
                            } else {
                                result[0] = String.valueOf(temp);
                            }
                        } else {
                            Double temp = Double.valueOf(sku.getDiscountPrice())/100;
                            if (Double.compare(temp.intValue(),temp) == 0) {
                                result[0] = String.valueOf(temp.intValue());
                            } else {
                                result[0] = String.valueOf(temp);
                            }
                        }
                        result[1] = sku.getSkuId();
                        return result;
                    }
                }
            }
        }catch (Exception e) {
            WxLog.e("WxRunTimeException", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Selects every text view in the group whose text equals currentStr. Other enabled views are
     * deselected, and disabled views keep their state.
     */
    public void setCurrentSelectItem(ViewGroup group,String currentStr) {
        for (int i = 0; i < group.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup)group.getChildAt(i);
            for (int j = 0; j < viewGroup.getChildCount(); j++) {
                if(viewGroup.getChildAt(j) instanceof  TextView) {
                    TextView textView = (TextView)viewGroup.getChildAt(j);
                    String content = textView.getText().toString();
                    if(content.equals(currentStr)) {
                        setTextViewSelected(textView,true);
                    } else {
                        if(textView.isEnabled()) {
                            setTextViewSelected(textView,false);
                        }
                    }
                }
            }

        }
    }

    /**
     * Runs only when the chooser is first built, so only the listener from that call is bound to
     * Confirm.
     */
    private void bindSkuViews(View view, View.OnClickListener onClickListener) {
        mSku_Title_layout = (RelativeLayout) view.findViewById(R.id.title_layout);
        mSku_Price_tip = (TextView) view.findViewById(R.id.price_tip);
        mSku_Price_content = (TextView) view.findViewById(R.id.price_content);
        mSku_Item_container = (LinearLayout) view.findViewById(R.id.item_container);
        mSku_Exit = (ImageView) view.findViewById(R.id.exit);
        mSku_Line1 = view.findViewById(R.id.line1);
        mSku_Confirm = (TextView) view.findViewById(R.id.confirm);
        mSku_Confirm.setOnClickListener(onClickListener);
    }

    /**
     * mActivityPrice is in hundredths. For "2500" and count 3, the total is 3 × 25.0 = 75.0,
     * formatted through total_price; a zero price shows the free label whatever the count.
     */
    private void setPriceText(int count) {
        if (Double.compare(Double.valueOf(mActivityPrice), 0) == 0) {
            String free = mContext.getResources().getString(R.string.free);
            mPriceEditText.setText(free);
        } else {
            Double price = count*(Double.valueOf(mActivityPrice) / 100);
            String tmp = String.format(mContext.getResources().getString(R.string.total_price),price);
            mPriceEditText.setText(tmp);
        }
    }

    /**
     * price is already divided by 100, e.g. "15.5". Count 2 gives 31.0. A non-numeric price makes
     * Double.valueOf throw.
     */
    private void setPriceText(int count, String price) {
        if (Double.compare(Double.valueOf(price), 0) == 0) {
            String free = mContext.getResources().getString(R.string.free);
            mPriceEditText.setText(free);
        } else {
            Double p = count * Double.valueOf(price);
            String tmp = String.format(mContext.getResources().getString(R.string.total_price), p);
            mPriceEditText.setText(tmp);
        }
    }

    private void showBindAlipayDialog(final Data tmpData) {
        // Cannot be cancelled by back or outside taps. Confirm dismisses it and opens the order
        // detail for the record; Cancel only dismisses.
        AlertDialog.Builder builder = new WxAlertDialog.Builder(mContext);
        builder.setMessage("您尚未绑定支付宝账号，请绑定后重试！")
                .setTitle("无法支付").setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        LsTransGate.gotoLsOrderDetail(mContext, tmpData.getRecordId(), FROM_LS_SIGN_UP, null);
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
     * Handles the enroll reply on the UI thread: a non-empty error picks a toast, otherwise the
     * data's status and payment status pick the next screen.
     */
    public class LsOnEnrollActivityCallback implements OnAsyncMtopUICallback<EnrollResponse> {

        @Override
        public void onUpdateUI(final EnrollResponse result) {
            // Runs first on every reply, including null, so the dialog closes and submit works
            // again. A null result then does nothing else and leaves the form open.
            hideLoadingDialog();
            mIsSignUpReturned = true;
            if (result != null) {
                String error = result.getError();
                final Data tmpData = result.getData();
                if (!TextUtils.isEmpty(error)) {
                    if (error.equals(ALIREN_FREEZE)) {
                        showMyToast("活动已被删除，不能报名啦!");
                    } else if (error.equals(COUNT_FULL)) {
                        showMyToast("报名人数已满，不能报名啦!");
                    } else if (error.equals(SERVANT_CANCEL)) {
                        showMyToast("发布者已取消活动，不能报名啦!");
                    } else if (error.equals(COUNT_OVERFLOW)) {
                        // Shows the remaining places when both numbers are present. Max 20 and
                        // access 18 give 2, and a negative difference is clamped to 0.
                        if (tmpData != null && !TextUtils.isEmpty(tmpData.getMaxNum()) && !TextUtils.isEmpty(tmpData.getAccessCount())) {
                            long remainCount = Long.parseLong(tmpData.getMaxNum()) - Long.parseLong(tmpData.getAccessCount());
                            remainCount = remainCount > 0 ? remainCount : 0;
                            showMyToast("报名人数超出剩余名额，还可报名" + remainCount + "人！");
                        } else {
                            showMyToast("报名人数超出活动剩余名额！");
                        }
                    } else if (error.equals(EXIST)) {
                        showMyToast("您已经报过该活动了，不能重复报名哟!");
                    } else if (error.equals(OVER_TIME)) {
                        showMyToast("该活动报名已截止了，下次早点来吧!");
                    }else {
                        showMyToast(result.getErrorInfo());
                    }

                } else {
                    // An empty status counts as 0. A non-empty one must parse as an int.
                    if (tmpData != null) {
                        if (TextUtils.isEmpty(tmpData.getStatus())) {
                            mStatus = 0;
                        } else {
                            mStatus = Integer.parseInt(tmpData.getStatus());
                        }
                        // The caller's onSuccess runs before the status check, so it also runs for
                        // a failed review (status 3).
                        if (mCallback != null) {
                            mCallback.onSuccess(result);
                        }
                        // 3：审核不通过
                        if (mStatus == 3) {
                            // Status 3 shows a toast and returns without hiding the popup.
                            showMyToast("报名失败，审核不通过！");
                        } else {
                            // Payment status must parse as a long here. 0 or 1 opens the web
                            // payment URL if there is one, shows the binding dialog for the
                            // ALIPAY_USER_NOT_EXITS pay code, and otherwise opens the order
                            // detail.
                            if (Long.parseLong(tmpData.getPaymentStatus()) == 0
                                    || Long.parseLong(tmpData.getPaymentStatus()) == 1) {
                                if (!TextUtils.isEmpty(tmpData.getWapPaymentUrl())) {
                                    // 打开 wap 支付页
                                    Intent intentWeb = new Intent(mContext, CustomHybridActivity.class);
                                    intentWeb.putExtra("URL", tmpData.getWapPaymentUrl());
                                    intentWeb.putExtra("from", FROM_LS_SIGN_UP);
                                    intentWeb.putExtra("order_id", tmpData.getRecordId());
                                    mContext.startActivity(intentWeb);

                                } else if(!TextUtils.isEmpty(tmpData.getWapPayCode()) && tmpData
                                        .getWapPayCode().equals("ALIPAY_USER_NOT_EXITS")) {
                                    showBindAlipayDialog(tmpData);
                                }else {
                                    LsTransGate.gotoLsOrderDetail(mContext, tmpData.getRecordId(), FROM_LS_SIGN_UP, null);
                                }
                            }
                            // -998 also opens the order detail. Every non-3 status then closes the
                            // form.
                            if (Long.parseLong(tmpData.getPaymentStatus()) == -998) {
                                LsTransGate.gotoLsOrderDetail(mContext, tmpData.getRecordId(), FROM_LS_SIGN_UP, null);
                            }
                            hidePopMenu();
                        }
                    }
                }
            }
        }

    }


    /**
     * The coloured span starts three characters after the first "组织者" and ends at the last "的". If
     * the marker is missing, indexOf returns -1 and the start becomes 2. A null nick is replaced
     * with "" before formatting.
     */
    private void signUpSuccess(){
        if (mServantNick == null) {
            mServantNick = "";
        }
        String signUpTip = String.format(mContext.getResources().getString(R.string.ls_signup_complete),mServantNick);

        SpannableStringBuilder builder = new SpannableStringBuilder(signUpTip);
        int start = signUpTip.indexOf("组织者") + 3;
        int end = signUpTip.lastIndexOf("的");
        ForegroundColorSpan grey = new ForegroundColorSpan(mContext.getResources().getColor(R.color.grey_btn_default));
        builder.setSpan(grey,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan fontSize = new AbsoluteSizeSpan(15,true);
        builder.setSpan(fontSize,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, LsArtistDetailActivity.class);
                intent.putExtra("ownerId", String.valueOf(mServantId));
                mContext.startActivity(intent);
            }
        };
        builder.setSpan(click,start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTip.setMovementMethod(LinkMovementMethod.getInstance());
    }



    /**
     * parentView is stored first because the SKU windows and the delayed showPopMenu both anchor
     * to this field. The form is built before anything is shown. In SKU mode the chooser appears
     * first, and the form popup is shown only when Confirm is tapped.
     */
    public void showSignUpWindow(final View parentView) {
        this.parentView = parentView;
        final View popView = View.inflate(mContext, R.layout.ls_popup_window_signup, null);
        final ScrollView scrollView = (ScrollView) popView.findViewById(R.id.signup_scroll);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After a submit has gone out, the first touch on the form closes it and consumes
                // the event. Otherwise an active input method is hidden and that touch is also
                // consumed.
                if (mIsSubmit) {
                    mIsSubmit = false;
                    hidePopMenu();
                    return true;
                }
                InputMethodManager inputMethodManager = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(popView.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        ListenSizeChangedRelativeLayout rootView = (ListenSizeChangedRelativeLayout) popView.findViewById(R.id.sign_up_root_view);
        initSignUpView(parentView, popView);
        setFocusable();
        setIsNeedBg(false);

        if (hasSku) {
            // This listener becomes Confirm's on the first build. Each tap closes the chooser,
            // updates the price row when a SKU resolved, and then shows the form again.
            showSkuSelectPopWindow(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_sku_menu != null && m_sku_menu.isShowing()) {
                        m_sku_menu.dismiss();
                    }
                    if (m_sku_menuBg!=null && m_sku_menuBg.isShowing()) {
                        m_sku_menuBg.dismiss();
                    }
                    if (!TextUtils.isEmpty(mCurrentSkuStringContent)) {
                        mSkuPriceContent.setText(mCurrentSkuStringContent);
                        setPriceText(currentCount, mCurrentPrice);

                        // A free SKU switches the form to the plain submit label and removes every
                        // tag view. A paid SKU shows the tips and keeps exactly one guarantee tag
                        // at the front by removing the earlier copy first.
                        if (Double.compare(Double.valueOf(mCurrentPrice), 0) == 0) {
                            mSubmit.setText("提交报名");
                            mSomeTips.setVisibility(View.GONE);
                            mTipIcon.setVisibility(View.GONE);
                            if (mAutoLinedLinearLayout != null) {
                                mAutoLinedLinearLayout.removeAllViews();
                            }
                        } else {
                            mSubmit.setText("去付款");
                            mSomeTips.setVisibility(View.VISIBLE);
                            mTipIcon.setVisibility(View.VISIBLE);
                            if (mAutoLinedLinearLayout != null) {
                                mAutoLinedLinearLayout.setVisibility(View.VISIBLE);
                                View oldTagItem = mAutoLinedLinearLayout.findViewWithTag(GUARANTEE_TAG);
                                if (oldTagItem != null) {
                                    mAutoLinedLinearLayout.removeView(oldTagItem);
                                }
                                final View tagItem = LayoutInflater.from(mContext).inflate(R.layout.ls_sign_up_tag_item, mAutoLinedLinearLayout, false);
                                tagItem.setTag(GUARANTEE_TAG);
                                WxCustomNetworkImageView tagIconItem = (WxCustomNetworkImageView) tagItem.findViewById(R.id.image);
                                TextView tagTextItem = (TextView) tagItem.findViewById(R.id.textView);
                                tagIconItem.setImageResource(R.drawable.icon_label_support);
                                tagTextItem.setText("支付宝担保");
                                tagItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                                mAutoLinedLinearLayout.addView(tagItem, 0);
                            }
                        }
                    }
                    // Runs even when no SKU resolved, so Confirm always ends with the form shown.
                    LsSignUpMenuPresenter.super.showPopMenu(LsSignUpMenuPresenter.this.parentView, popView);
                }
            });
        }else {
            super.showPopMenu(this.parentView, popView);
        }
        // The listener is attached after the popup is shown; it reacts to later changes in the
        // root layout's height.
        rootView.setSizeChangeListener(MySizeChangedListener);

    }
    private ListenSizeChangedRelativeLayout.SizeChangeListener MySizeChangedListener = new ListenSizeChangedRelativeLayout.SizeChangeListener() {
        @Override
        public void onSizeChange(int w, int h, int oldw, int oldh) {
            // When the root gets shorter, tips and tags are hidden. When it grows, they are
            // restored, the tips only when the activity price is non-zero. Posting defers the
            // visibility changes until after the current size callback.
            if(h < oldh) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mTipIcon != null && mTipIcon.isShown()) {
                            mTipIcon.setVisibility(View.GONE);
                        }
                        if(mSomeTips != null && mSomeTips.isShown()) {
                            mSomeTips.setVisibility(View.GONE);
                        }
                        if(mAutoLinedLinearLayout != null && mAutoLinedLinearLayout.isShown()) {
                            mAutoLinedLinearLayout.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Restoring checks mActivityPrice, not the selected SKU price.
                        if(mTipIcon != null && !mTipIcon.isShown() && !TextUtils.isEmpty(mActivityPrice) && Double.compare(Double.valueOf(mActivityPrice), 0) != 0) {
                            mTipIcon.setVisibility(View.VISIBLE);
                        }
                        if(mSomeTips != null && !mSomeTips.isShown() && !TextUtils.isEmpty(mActivityPrice) && Double.compare(Double.valueOf(mActivityPrice), 0) != 0) {
                            mSomeTips.setVisibility(View.VISIBLE);
                        }
                        if(mAutoLinedLinearLayout != null && !mAutoLinedLinearLayout.isShown()) {
                            mAutoLinedLinearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        }
    };

    public void setServantId(long mServantId) {
        this.mServantId = mServantId;
    }

    public void setActivityId(long mActivityId) {
        this.mActivityId = mActivityId;
    }

    public void setServantNick(String mServantNick) {
        this.mServantNick = mServantNick;
    }

    public void setNeedAudit(String mNeedAudit) {
        // Only the exact string "true" sets the flag; null or any other text clears it.
        this.mIsNeedAudit = (mNeedAudit!=null && mNeedAudit.equals("true"));
    }

    public void setmActivityPrice(String mActivityPrice) {
        this.mActivityPrice = mActivityPrice;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }
    public List<ActTag> getTags() {
        return tags;
    }

    public void setTags(List<ActTag> tags) {
        this.tags = tags;
    }

    public void setSkus(List<ActSku> skus) {
        this.skus = skus;
    }

    public void setExtra(Bundle bundle){
    	if(bundle != null){
    		// getInt returns 0 when the key is missing, so priceType falls back to the non-stock
    		// rules.
    		priceType = bundle.getInt("priceType");
    	}
    }

    public boolean isHasSku() {
        return hasSku;
    }

    public void setHasSku(boolean hasSku) {
        this.hasSku = hasSku;
    }

    public boolean isHasOrderAddress() {
        return hasOrderAddress;
    }

    public void setHasOrderAddress(boolean hasOrderAddress) {
        this.hasOrderAddress = hasOrderAddress;
    }

    public void updateDeliverAddress(String address) {
        // Ignored until the form has been built; otherwise it replaces the address field text.
        if(mAddressTv != null){
            mAddressTv.setText(address);
        }
    }

}
