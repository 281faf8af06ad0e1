/*
 * Renders a buyer profile as a stack of rows (nickname, birthday or age, marital status, career,
 * introduction) and, when showing the viewer's own profile, lets each row be edited. The rows come
 * from item, and initView rebuilds them on every init, updateView and row click. Nickname and
 * introduction edits open other activities. Birthday, career and marital status use popup wheels
 * or buttons and are sent through LsBuyerRest.editBuyProfile. The shown text and item change only
 * when the callback reports "SUCCESS". Birthday selection runs through the temp/final fields, and
 * career selection through mCurrentProfession, both updated by onChanged while the wheels move.
 */
package com.alibaba.mobileim.ui.lightservice.blur;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.wheel.OnWheelChangedListener;
import com.alibaba.mobileim.fundamental.widget.wheel.WheelView;
import com.alibaba.mobileim.fundamental.widget.wheel.adapter.ArrayWheelAdapter;
import com.alibaba.mobileim.fundamental.widget.wheel.adapter.ListWheelAdapter;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsBuyerRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyerdetail.BuyerProfile;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.LsTbsWrapper;
import com.alibaba.mobileim.ui.lightservice.LsModifyIntroductionActivity;
import com.alibaba.mobileim.ui.lightservice.LsModifyNickActivity;
import com.alibaba.mobileim.ui.lightservice.LsPopupWindow;
import com.alibaba.mobileim.utility.NotificationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Also serves as the change listener for the year, month, day and career wheels, so one onChanged
 * method routes every wheel movement by comparing the wheel reference.
 */
public class LsCustomerContent extends LinearLayout implements OnWheelChangedListener {

    /**
     * Source of every displayed value. The save callbacks write successful edits back into it, so
     * the next initView shows the saved value without refetching.
     */
    private BuyerProfile item;

    /**
     * White at falling alpha (0x99, 0x66, then fully transparent), passed as the three shadow
     * colors of every wheel this view builds.
     */
    public static final int COLOR_BEGIN = Color.parseColor("#99FFFFFF");
    public static final int COLOR_MIDDLE = Color.parseColor("#66FFFFFF");
    public static final int COLOR_END = Color.parseColor("#00FFFFFF");

    private LsSelfInfoOnClickListener mLsSelfInfoOnClickListener;
    /**
     * Chooses self mode (rows clickable, birthday shown as a date) versus viewer mode (rows
     * read-only, age shown, nickname row hidden). It is set only by init.
     */
    private boolean isFromMyself = false;

    private LayoutInflater mLayoutInflater;

    /**
     * Replaced by a new popup on each birthday, career or marital click. The confirm and cancel
     * handlers read this field, so they always hide the most recently created popup.
     */
    protected LsPopupWindow mPopupWindow;

    private TextView nickContent;
    private TextView ageContent;
    private TextView maritalContent;
    private TextView professionContent;
    private TextView introductionContent;
    private Context context;

    private WheelView mViewLeftSpace;
    private WheelView mViewRightSpace;
    private WheelView mViewYear;
    private WheelView mViewYearString;
    private WheelView mViewMonth;
    private WheelView mViewMonthString;
    private WheelView mViewDay;
    private WheelView mViewDayString;
    private WheelView mViewProfession;

    /**
     * Holds the career currently under the wheel. It is sent on confirm only when non-empty and
     * different from the displayed text.
     */
    private String mCurrentProfession = null;
    /**
     * Career codes are positions in this array: the stored career "0" shows the first entry, "5"
     * the last, and saving sends the index of the chosen entry as a string.
     */
    private String[] mProfessionData = new String[]{"学生", "白领", "公务员", "企事业单位", "自由职业", "其他"};


    /**
     * Backing lists for the birthday wheels. The adapters built in setUpBirthdayData and onChanged
     * take these lists, and dayArray is cleared and refilled whenever the month changes.
     */
    private ArrayList<Integer> yearArray = new ArrayList<>();
    private ArrayList<Integer> monthArray = new ArrayList<>();
    private ArrayList<Integer> dayArray = new ArrayList<>();

    /**
     * Date currently under the wheels (month is 1-based). The confirm handler builds the date it
     * saves from these, so moving the wheels without confirming changes nothing else.
     */
    private Integer mTempYear = -1;
    private Integer mTempMonth = -1;
    private Integer mTempDay = -1;

    /**
     * Last committed birthday (month 1-based), used to position the wheels when the popup opens.
     * It stays at -1 until initView runs in self mode.
     */
    private Integer mFinalYear = -1;
    private Integer mFinalMonth = -1;
    private Integer mFinalDay = -1;

    /**
     * Each constructor keeps the context, which is later used to inflate layouts and convert dp
     * values.
     */
    public LsCustomerContent(Context context) {
        super(context);
        this.context = context;
    }

    public LsCustomerContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LsCustomerContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Exposes the latest popup so callers can check or dismiss it. It is null until a popup row
     * has been clicked.
     */
    public LsPopupWindow getmPopupWindow() {
        return mPopupWindow;
    }

    private Activity mActivity;

    /**
     * Must run before any row is clicked, since the click handlers start activities and build
     * popups with mActivity. The listener is created before initView so the self-mode rows can
     * receive it.
     */
    public void init(Activity activity, BuyerProfile item, boolean isFromSelf) {
        this.mActivity = activity;
        mLsSelfInfoOnClickListener = new LsSelfInfoOnClickListener();
        this.isFromMyself = isFromSelf;
        this.item = item;
        initView();
    }

    /**
     * Swaps in a new profile and rebuilds all rows. In self mode it also resets the temp and final
     * birthday fields from the new item.
     */
    public void updateView(BuyerProfile item) {
        this.item = item;
        initView();
    }

    /**
     * Discards the previous row view and inflates a fresh one. The TextView fields then point at
     * the new rows, which is why the async callbacks, reading those fields when they fire, update
     * the currently shown view.
     */
    public void initView() {
        removeAllViews();
        Log.i("time", "myname is:" + item.getName());
        Log.i("time", "my birthday is:" + item.getBirthday());

        // The view is inflated without a parent and added at index 0 at the end, so this layout
        // always holds just this one child after each rebuild.
        View view = inflate(context, R.layout.ls_self_info_item, null);

        nickContent = (TextView) view.findViewById(R.id.nick_content);
        nickContent.setVisibility(View.VISIBLE);
        // The nickname row exists only in self mode; other viewers never see it.
        if (isFromMyself) {
            view.findViewById(R.id.nick_layout).setOnClickListener(mLsSelfInfoOnClickListener);
            view.findViewById(R.id.nick_layout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.nick_layout).setVisibility(View.GONE);
        }

        // In viewer mode each row drops its compound drawables and gets no click listener, so the
        // rows are display-only.
        ageContent = (TextView) view.findViewById(R.id.age_content);
        if (isFromMyself) {
            view.findViewById(R.id.age_layout).setOnClickListener(mLsSelfInfoOnClickListener);
        } else {
            LinearLayout.LayoutParams AgeLayouParams = (LinearLayout.LayoutParams)view.findViewById(R.id.age_layout).getLayoutParams();
            AgeLayouParams.setMargins(0, CommonUtil.dip2px(context, 10), 0, 0);
            ageContent.setCompoundDrawables(null, null, null, null);
        }

        maritalContent = (TextView) view.findViewById(R.id.marital_content);
        if (isFromMyself) {
            view.findViewById(R.id.marital_layout).setOnClickListener(mLsSelfInfoOnClickListener);
        } else {
            maritalContent.setCompoundDrawables(null, null, null, null);
        }

        professionContent = (TextView) view.findViewById(R.id.profession_content);
        if (isFromMyself) {
            view.findViewById(R.id.profession_layout).setOnClickListener(mLsSelfInfoOnClickListener);
        } else {
            professionContent.setCompoundDrawables(null, null, null, null);
        }

        introductionContent = (TextView) view.findViewById(R.id.introduction_content);
        // The listener goes on the introduction text itself, not its layout, which matches the
        // introduction_content case in the click handler.
        if(isFromMyself) {
            view.findViewById(R.id.introduction_content).setOnClickListener(mLsSelfInfoOnClickListener);
        } else {
            LinearLayout.LayoutParams introductionLayoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.introduction_layout).getLayoutParams();
            introductionLayoutParams.setMargins(0, 0, 0, 0);
            introductionContent.setCompoundDrawables(null, null, null, null);
        }

        // A null name shows a hint instead of text. This leaves getText empty, which the confirm
        // handlers rely on when they compare against the displayed value.
        if (item.getName() != null) {
            nickContent.setText(item.getName());
        } else {
            nickContent.setHint("未设置");
        }

        // Self mode shows the full birthday and seeds the wheel fields from it. Viewer mode shows
        // only the age string from the profile.
        if (isFromMyself) {
            if (item.getBirthday() != null) {
                Calendar ls = Calendar.getInstance();
                // The birthday is stored as epoch milliseconds in a string, so a non-numeric value
                // throws NumberFormatException here.
                ls.setTimeInMillis(Long.parseLong(item.getBirthday()));
                mTempYear = mFinalYear = ls.get(Calendar.YEAR);
                mTempMonth = mFinalMonth = ls.get(Calendar.MONTH) + 1;
                mTempDay = mFinalDay = ls.get(Calendar.DAY_OF_MONTH);

                // Month and day are zero-padded: a birthday on 5 March 2000 displays as
                // "2000-03-05", the same format the confirm handler compares against.
                String date = ls.get(Calendar.YEAR) + "-" + (String.format("%02d", ls.get(Calendar.MONTH) + 1)) + "-" + (String.format("%02d", ls.get(Calendar.DAY_OF_MONTH)));
                ageContent.setText(date);
            } else {
                // Without a saved birthday, the wheels start at a fixed default timestamp while
                // the row shows only the "please choose" hint.
                Calendar ls = Calendar.getInstance();
                ls.setTimeInMillis(631123200000L);
                mTempYear = mFinalYear = ls.get(Calendar.YEAR);
                mTempMonth = mFinalMonth = ls.get(Calendar.MONTH) + 1;
                mTempDay = mFinalDay = ls.get(Calendar.DAY_OF_MONTH);
                ageContent.setHint("请选择");
            }

        } else {
            if (!TextUtils.isEmpty(item.getAge())) {
                ageContent.setText(item.getAge());
            } else {
                ageContent.setHint("未设置");
            }
        }

        // Career is a numeric index into mProfessionData, so it must parse as an integer from 0 to
        // 5.
        if (item.getCareer() != null) {
            professionContent.setText(mProfessionData[Integer.parseInt(item.getCareer())]);
        } else {
            if (isFromMyself) {
                professionContent.setHint("请选择");
                // Pre-selects the first career so that confirming without moving the wheel still
                // saves a valid choice.
                mCurrentProfession = mProfessionData[0];
            } else {
                professionContent.setHint("未设置");
            }
        }

        // The introduction hint differs by mode: an invitation to write one in self mode, and a
        // placeholder message when someone else views the profile.
        if (!TextUtils.isEmpty(item.getBrief())) {
            introductionContent.setText(item.getBrief());
        } else {
            if (isFromMyself) {
                introductionContent.setHint("留个签名，介绍下自己吧...");
            } else {
                introductionContent.setHint("这家伙好神秘，还没有留签名，期待ing...");
            }
        }


        // Codes "0", "1" and "2" map to the three status labels. Any other non-empty code is
        // treated like an empty one and shows the mode's hint.
        if (!TextUtils.isEmpty(item.getRelationshipStatus())) {
            if (item.getRelationshipStatus().equalsIgnoreCase("0"))
                maritalContent.setText("暂时单身");
            else if (item.getRelationshipStatus().equalsIgnoreCase("1"))
                maritalContent.setText("恋爱中/已婚");
            else if (item.getRelationshipStatus().equalsIgnoreCase("2"))
                maritalContent.setText("为人父母");
            else {
                if (isFromMyself)
                    maritalContent.setHint("请选择");
                else
                    maritalContent.setHint("未设置");
            }
        } else {
            if (isFromMyself) {
                maritalContent.setHint("请选择");
            } else {
                maritalContent.setHint("未设置");
            }
        }
        addView(view, 0);
    }


    /**
     * Returning false means this layout never takes touch events away from its children, so row
     * taps always reach their click listeners.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }


    /**
     * Handles every row click plus the cancel buttons of all three popups. After any case it calls
     * updateView, so each click ends with a full rebuild of the rows.
     */
    class LsSelfInfoOnClickListener implements OnClickListener {
        @Override
        public void onClick(final View v) {
            Log.i("time", "click");
            switch (v.getId()) {
                // Passes the current nickname to the edit activity. The result comes back to
                // mActivity under request code 100, not to this view.
                case R.id.nick_layout:
                    //点击昵称默认是修改昵称的方法
                    LsTbsWrapper.ctrlClickedButton("Page_QFW_C_Center", "QFW_Click_Nickname");
                    Intent intent = new Intent(context, LsModifyNickActivity.class);
                    intent.putExtra("nick", item.getName());
                    mActivity.startActivityForResult(intent, 100);
                    break;
                // Builds the birthday popup. Views and listeners must be set up before
                // setUpBirthdayData, which fills adapters into those wheel fields.
                case R.id.age_layout:
                    LsTbsWrapper.ctrlClickedButton("Page_QFW_C_Center", "QFW_Click_Birthdate");

                    View popupView = LayoutInflater.from(context).inflate(R.layout.choose_birthday, null);
                    ((TextView) popupView.findViewById(R.id.confirm)).setOnClickListener(new OnClickListener() {
                        //保存选择出的生日
                        @Override
                        public void onClick(View v) {

                            // set keeps the current time of day from getInstance. Picking today
                            // therefore gives a moment slightly earlier than the second
                            // getInstance, so today is accepted and only later dates are refused.
                            Calendar ls = Calendar.getInstance(Locale.CHINA);
                            ls.set(mTempYear, mTempMonth - 1, mTempDay);

                            //选择的日期不能晚于今天
                            if (ls.compareTo(Calendar.getInstance(Locale.CHINA)) > 0) {
                                NotificationUtils.showToast("出生日期不能晚于当前日期", context);
                            } else {
                                // Builds the same zero-padded text that initView shows. If it
                                // equals the displayed birthday, the request is skipped and the
                                // popup simply closes.
                                String date = String.valueOf(mTempYear) + "-" + (String.format("%02d", mTempMonth)) + "-" + (String.format("%02d", mTempDay));
                                if (!ageContent.getText().toString().equals(date)) {
                                    // Only the birthday is sent, in the seventh argument, and the
                                    // other fields are null. The final fields and item change only
                                    // after a "SUCCESS" reply.
                                    LsBuyerRest.editBuyProfile(null, null, null, null, null, null, ls.getTimeInMillis(), new OnAsyncMtopUICallback<String>() {
                                        @Override
                                        public void onUpdateUI(String result) {
                                            if (result.equals("SUCCESS")) {
                                                mFinalYear = mTempYear;
                                                mFinalDay = mTempDay;
                                                mFinalMonth = mTempMonth;
                                                ageContent.setText(String.valueOf(mFinalYear) + "-" + (String.format("%02d", mFinalMonth)) + "-" + (String.format("%02d", mFinalDay)));
                                                // Stores the saved moment back as a milliseconds
                                                // string, the format initView parses on the next
                                                // rebuild.
                                                item.setBirthday(String.valueOf(ls.getTimeInMillis()));
                                            } else {
                                                NotificationUtils.showToast("保存失败，请重试",mActivity);
                                            }
                                        }
                                    });
                                }
                            }
                            // The popup is hidden right away, whether the date was refused,
                            // unchanged or sent; the server reply arrives later through the
                            // callback.
                            if (mPopupWindow.isShowing()) {
                                mPopupWindow.hidePopUpWindow();
                            }
                        }
                    });
                    ((TextView) popupView.findViewById(R.id.cancel)).setOnClickListener(this);
                    // The wheels are positioned from the final fields, so an unconfirmed selection
                    // from an earlier visit is not shown again.
                    setUpBirthdayViewAndListener(popupView);
                    setUpBirthdayData();
                    mPopupWindow = new LsPopupWindow(mActivity);
                    mPopupWindow.initView(v, popupView, R.dimen.ls_self_info_pop_up_height_profession_choice, null);

                    // The popup is anchored to the clicked row and uses the same height dimension
                    // as the career popup.
                    if (!mPopupWindow.isShowing()) {
                        mPopupWindow.showPopUpWindow();
                    }

                    break;

                case R.id.profession_layout:
                    LsTbsWrapper.ctrlClickedButton("Page_QFW_C_Center", "QFW_Click_Field");
                    // Builds the career popup. The wheel drives mCurrentProfession through
                    // onChanged, and confirm sends that value's index.
                    View popupProfessionView = LayoutInflater.from(context).inflate(R.layout.choose_profession, null);
                    ((TextView) popupProfessionView.findViewById(R.id.confirm)).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Skips the request when nothing is selected or when the selection
                            // already matches the displayed career.
                            if (!TextUtils.isEmpty(mCurrentProfession) && !professionContent.getText().toString().equals(mCurrentProfession)) {
                                final List<String> list = Arrays.asList(mProfessionData);
                                // The career index goes in the third argument as a string; for the
                                // fifth entry this sends "4".
                                LsBuyerRest.editBuyProfile(null, null, String.valueOf(list.indexOf(mCurrentProfession)), null, null, null, -1L, new OnAsyncMtopUICallback<String>() {

                                    @Override
                                    public void onUpdateUI(String result) {
                                        if (result.equals("SUCCESS")) {
                                            professionContent.setText(mCurrentProfession);
                                            // Keeps item in step with the display so the next
                                            // rebuild still shows this career.
                                            item.setCareer(String.valueOf(list.indexOf(mCurrentProfession)));
                                        } else {
                                            NotificationUtils.showToast("保存失败，请重试",mActivity);
                                        }
                                    }
                                });
                            }
                            if (mPopupWindow.isShowing()) {
                                mPopupWindow.hidePopUpWindow();
                            }
                        }
                    });
                    ((TextView) popupProfessionView.findViewById(R.id.cancel)).setOnClickListener(this);

                    setUpProfessionViewAndListener(popupProfessionView);
                    setupProfessionData();
                    mPopupWindow = new LsPopupWindow(mActivity);
                    mPopupWindow.initView(v, popupProfessionView, R.dimen.ls_self_info_pop_up_height_profession_choice, null);

                    if (!mPopupWindow.isShowing()) {
                        mPopupWindow.showPopUpWindow();
                    }

                    break;
                // The marital popup has one button per status and no wheel. Each button sends its
                // code directly and closes the popup.
                case R.id.marital_layout:
                    LsTbsWrapper.ctrlClickedButton("Page_QFW_C_Center", "QFW_Click_Status");
                    View view = LayoutInflater.from(context).inflate(R.layout.choose_marital_status, null);
                    view.findViewById(R.id.status_triple).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Comparing the displayed label avoids sending a request for the
                            // status already shown.
                            if (!maritalContent.getText().toString().equals("为人父母")) {
                                // Status travels in the sixth argument, here code "2". As with the
                                // career save, -1L is passed in the birthday position.
                                LsBuyerRest.editBuyProfile(null, null, null, null, null, "2", -1L, new OnAsyncMtopUICallback<String>() {

                                    @Override
                                    public void onUpdateUI(String result) {
                                        if (result.equals("SUCCESS")) {
                                            maritalContent.setText("为人父母");
                                            item.setRelationshipStatus("2");
                                        } else {
                                            NotificationUtils.showToast("保存失败，请重试",mActivity);
                                        }

                                    }
                                });
                            }
                            if (mPopupWindow.isShowing()) {
                                mPopupWindow.hidePopUpWindow();
                            }
                        }
                    });
                    view.findViewById(R.id.status_double).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!maritalContent.getText().toString().equals("恋爱中/已婚")) {
                                LsBuyerRest.editBuyProfile(null, null, null, null, null, "1", -1L, new OnAsyncMtopUICallback<String>() {

                                    @Override
                                    public void onUpdateUI(String result) {
                                        if (result.equals("SUCCESS")) {
                                            //保存成功之后才更新ui
                                            item.setRelationshipStatus("1");
                                            maritalContent.setText("恋爱中/已婚");
                                        } else {
                                            NotificationUtils.showToast("保存失败，请重试",mActivity);
                                        }
                                    }
                                });
                            }

                            if (mPopupWindow.isShowing()) {
                                mPopupWindow.hidePopUpWindow();
                            }
                        }
                    });
                    view.findViewById(R.id.status_single).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!maritalContent.getText().toString().equals("暂时单身")) {
                                LsBuyerRest.editBuyProfile(null, null, null, null, null, "0", -1L, new OnAsyncMtopUICallback<String>() {

                                    @Override
                                    public void onUpdateUI(String result) {
                                        if (result.equals("SUCCESS")) {
                                            //保存成功之后才更新ui
                                            item.setRelationshipStatus("0");
                                            maritalContent.setText("暂时单身");
                                        } else {
                                            NotificationUtils.showToast("保存失败，请重试",mActivity);
                                        }
                                    }
                                });
                            }
                            if (mPopupWindow.isShowing()) {
                                mPopupWindow.hidePopUpWindow();
                            }
                        }
                    });
                    // Cancel routes back into this listener's cancel case, which hides the popup
                    // and then rebuilds the rows.
                    view.findViewById(R.id.cancel).setOnClickListener(this);

                    // Uses the three-choice height dimension, unlike the birthday and career
                    // popups.
                    mPopupWindow = new LsPopupWindow(mActivity);
                    mPopupWindow.initView(v, view, R.dimen.ls_self_info_pop_up_height_three_choice, null);

                    if (!mPopupWindow.isShowing()) {
                        mPopupWindow.showPopUpWindow();
                    }
                    break;

                // Passes the current introduction to its edit activity. The result returns to
                // mActivity under request code 101.
                case R.id.introduction_content:
                    LsTbsWrapper.ctrlClickedButton("Page_QFW_C_Center", "QFW_Click_Signature");
                    Intent modifyIntroductionIntent = new Intent(context, LsModifyIntroductionActivity.class);
                    modifyIntroductionIntent.putExtra("introduction", item.getBrief());
                    mActivity.startActivityForResult(modifyIntroductionIntent, 101);
                    break;
                // Hides whichever popup is current and continues into default, so nothing is saved
                // and the rows are simply rebuilt.
                case R.id.cancel:
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.hidePopUpWindow();
                    }
                default:
                    break;
            }

            // Runs after every case, including the ones that have just opened a popup. In self
            // mode this also reloads the temp and final birthday fields from item.
            updateView(item);
        }

    }

    //生日
    private void setUpBirthdayViewAndListener(View view) {
        // Only the year, month and day wheels get the change listener. The spacer and unit-label
        // wheels are static and are disabled in setUpBirthdayData.
        mViewLeftSpace = (WheelView) view.findViewById(R.id.left_space);
        mViewLeftSpace.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);

        mViewYear = (WheelView) view.findViewById(R.id.year);
        mViewYear.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);
        mViewYear.addChangingListener(this);

        mViewYearString = (WheelView) view.findViewById(R.id.year_string);
        mViewYearString.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);

        mViewMonth = (WheelView) view.findViewById(R.id.month);
        mViewMonth.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);
        mViewMonth.addChangingListener(this);

        mViewMonthString = (WheelView) view.findViewById(R.id.month_string);
        mViewMonthString.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);

        mViewDay = (WheelView) view.findViewById(R.id.day);
        mViewDay.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);
        mViewDay.addChangingListener(this);

        mViewDayString = (WheelView) view.findViewById(R.id.day_string);
        mViewDayString.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);

        mViewRightSpace = (WheelView) view.findViewById(R.id.right_space);
        mViewRightSpace.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);

    }

    //生日
    private void setUpBirthdayData() {
        // Refills the year, month and day lists from scratch so that reopening the popup does not
        // add duplicate entries.
        final Calendar calendar = Calendar.getInstance(Locale.CHINA);

        yearArray.clear();
        monthArray.clear();
        dayArray.clear();

        // Years run from 1950 to 2049 and months from 1 to 12. The day list initially takes the
        // length of the selected month.
        for (int i = 1950; i < 2050; ++i) {
            yearArray.add(i);
        }
        for (int i = 1; i < 13; ++i) {
            monthArray.add(i);
        }
        // The day list length comes from the committed month: February 2000 gives 29 entries, and
        // April gives 30.
        calendar.set(mFinalYear, mFinalMonth - 1, 1);
        for (int i = 0; i < calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            dayArray.add(i + 1);
        }

        // The spacer and unit-label wheels each show a single fixed item and share the seven-item
        // height of the number wheels, keeping the row aligned.
        ArrayWheelAdapter<String> adapterLeftSpace = new ArrayWheelAdapter<>(context, new String[]{""});
        adapterLeftSpace.setTextColor(Color.BLACK);
        adapterLeftSpace.setTextSize(16);
        adapterLeftSpace.setPaddingTop(CommonUtil.dip2px(context, 5));
        adapterLeftSpace.setPaddingBottom(CommonUtil.dip2px(context, 4));
        mViewLeftSpace.setViewAdapter(adapterLeftSpace);
        mViewLeftSpace.setVisibleItems(7);
        mViewLeftSpace.setEnabled(false);

        ListWheelAdapter<Integer> adapterYear = new ListWheelAdapter<>(context, yearArray);
        adapterYear.setTextSize(16);
        adapterYear.setTextColor(Color.BLACK);
        adapterYear.setPaddingTop(CommonUtil.dip2px(context, 5));
        adapterYear.setPaddingBottom(CommonUtil.dip2px(context, 4));
        mViewYear.setViewAdapter(adapterYear);
        mViewYear.setVisibleItems(7);
        // Math.max keeps each start position at least 0 when the committed value is not in its
        // list, for example the -1 sentinel before initView has seeded it.
        mViewYear.setCurrentItem(Math.max(yearArray.indexOf(mFinalYear), 0));

        ArrayWheelAdapter<String> adapterYearUnderstandTrueDate = new ArrayWheelAdapter<>(context, new String[]{"年"});
        adapterYearUnderstandTrueDate.setTextColor(Color.BLACK);
        adapterYearUnderstandTrueDate.setTextSize(16);
        adapterYearUnderstandTrueDate.setPaddingLeft(0);
        adapterYearUnderstandTrueDate.setPaddingRight(0);
        adapterYearUnderstandTrueDate.setPaddingTop(CommonUtil.dip2px(context, 5));
        adapterYearUnderstandTrueDate.setPaddingBottom(CommonUtil.dip2px(context, 4));
        mViewYearString.setViewAdapter(adapterYearUnderstandTrueDate);
        mViewYearString.setVisibleItems(7);
        mViewYearString.setEnabled(false);

        ListWheelAdapter<Integer> adapterMonth = new ListWheelAdapter<>(context, monthArray);
        adapterMonth.setTextSize(16);
        adapterMonth.setTextColor(Color.BLACK);
        adapterMonth.setPaddingTop(CommonUtil.dip2px(context, 5));
        adapterMonth.setPaddingBottom(CommonUtil.dip2px(context, 4));
        mViewMonth.setViewAdapter(adapterMonth);
        mViewMonth.setVisibleItems(7);
        mViewMonth.setCurrentItem(Math.max(monthArray.indexOf(mFinalMonth), 0));

        ArrayWheelAdapter<String> adapterMonthUnderstandTrueDate = new ArrayWheelAdapter<>(context, new String[]{"月"});
        adapterMonthUnderstandTrueDate.setTextColor(Color.BLACK);
        adapterMonthUnderstandTrueDate.setTextSize(16);
        adapterMonthUnderstandTrueDate.setPaddingLeft(0);
        adapterMonthUnderstandTrueDate.setPaddingRight(0);
        adapterMonthUnderstandTrueDate.setPaddingTop(CommonUtil.dip2px(context, 5));
        adapterMonthUnderstandTrueDate.setPaddingBottom(CommonUtil.dip2px(context, 4));
        mViewMonthString.setViewAdapter(adapterMonthUnderstandTrueDate);
        mViewMonthString.setVisibleItems(7);
        mViewMonthString.setEnabled(false);


        ListWheelAdapter<Integer> adapterDay = new ListWheelAdapter<>(context, dayArray);
        adapterDay.setTextSize(16);
        adapterDay.setTextColor(Color.BLACK);
        adapterDay.setPaddingTop(CommonUtil.dip2px(context, 5));
        adapterDay.setPaddingBottom(CommonUtil.dip2px(context, 4));
        mViewDay.setViewAdapter(adapterDay);
        mViewDay.setVisibleItems(7);
        mViewDay.setCurrentItem(Math.max(dayArray.indexOf(mFinalDay), 0));

        ArrayWheelAdapter<String> adapterDayUnderstandTrueDate = new ArrayWheelAdapter<String>(context, new String[]{"日"});
        adapterDayUnderstandTrueDate.setTextColor(Color.BLACK);
        adapterDayUnderstandTrueDate.setTextSize(16);
        adapterDayUnderstandTrueDate.setPaddingLeft(0);
        adapterDayUnderstandTrueDate.setPaddingRight(0);
        adapterDayUnderstandTrueDate.setPaddingTop(CommonUtil.dip2px(context, 5));
        adapterDayUnderstandTrueDate.setPaddingBottom(CommonUtil.dip2px(context, 4));
        mViewDayString.setViewAdapter(adapterDayUnderstandTrueDate);
        mViewDayString.setVisibleItems(7);
        mViewDayString.setEnabled(false);

        ArrayWheelAdapter<String> adapterRightSpace = new ArrayWheelAdapter<String>(context, new String[]{""});
        adapterRightSpace.setTextColor(Color.BLACK);
        adapterRightSpace.setTextSize(16);
        adapterRightSpace.setPaddingTop(CommonUtil.dip2px(context, 5));
        adapterRightSpace.setPaddingBottom(CommonUtil.dip2px(context, 4));
        mViewRightSpace.setViewAdapter(adapterLeftSpace);
        mViewRightSpace.setVisibleItems(7);
        mViewRightSpace.setEnabled(false);
    }

    //职业
    private void setUpProfessionViewAndListener(View view) {
        // Registers this view as listener, so moving this wheel updates mCurrentProfession through
        // onChanged.
        mViewProfession = (WheelView) view.findViewById(R.id.id_profession);
        mViewProfession.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);
        mViewProfession.addChangingListener(this);
    }

    //职业
    private void setupProfessionData() {
        // Builds the career wheel from the fixed array, so wheel positions and career codes share
        // the same indices.
        ArrayWheelAdapter<String> adapterProfession = new ArrayWheelAdapter<>(context, mProfessionData);
        adapterProfession.setTextSize(16);
        adapterProfession.setPaddingTop(CommonUtil.dip2px(context, 5));
        adapterProfession.setPaddingBottom(CommonUtil.dip2px(context, 4));
        mViewProfession.setViewAdapter(adapterProfession);
        mViewProfession.setVisibleItems(7);
        // Starts the wheel on the career currently displayed. When only the hint is shown, the
        // text is empty and indexOf finds no match.
        if (professionContent != null && professionContent.getText() != null) {
            int index = Arrays.asList(mProfessionData).indexOf(professionContent.getText().toString());
            mViewProfession.setCurrentItem(index);
        } else {
            mViewProfession.setCurrentItem(0);
            mCurrentProfession = mProfessionData[0];
        }
    }


    /**
     * Uses identity checks to tell which wheel moved. Wheels not listed here, such as the labels
     * and spacers, have no listener and never reach this method.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProfession) {
            mCurrentProfession = mProfessionData[newValue];
        } else if (wheel == mViewYear) {
            // Changing the year sends the month wheel back to its first item, so month and day are
            // chosen again for the new year.
            mTempYear = yearArray.get(newValue);
            mViewMonth.setCurrentItem(0);
        } else if (wheel == mViewMonth) {
            // Rebuilds the day list for the chosen month in mTempYear. For example, year 2001 and
            // month 2 give days 1 to 28.
            mTempMonth = monthArray.get(newValue);
            Calendar calendar = Calendar.getInstance();
            // The day is set to 1 before year and month so the computed date stays inside the
            // chosen month; a day such as 31 could otherwise roll over into the next month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, mTempYear);
            calendar.set(Calendar.MONTH, mTempMonth - 1);
            dayArray.clear();
            for (int i = 0; i < calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                dayArray.add(i + 1);
            }
            ListWheelAdapter<Integer> adapterDay = new ListWheelAdapter<>(context, dayArray);
            adapterDay.setTextSize(16);
            adapterDay.setTextColor(Color.BLACK);
            adapterDay.setPaddingTop(CommonUtil.dip2px(context, 5));
            adapterDay.setPaddingBottom(CommonUtil.dip2px(context, 4));
            // A fresh adapter over the refilled dayArray replaces the old one, and the day wheel
            // returns to its first day.
            mViewDay.setViewAdapter(adapterDay);
            mViewDay.setVisibleItems(7);
            mViewDay.setCurrentItem(0);
        } else if (wheel == mViewDay) {
            // Reads the day from the current dayArray, which always matches the month selected
            // most recently.
            mTempDay = dayArray.get(newValue);
        }
    }

}
