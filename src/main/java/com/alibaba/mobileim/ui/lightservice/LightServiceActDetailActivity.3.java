package com.alibaba.mobileim.ui.lightservice;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.fundamental.widget.CustomViewPager;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.fundamental.widget.YScrollView;
import com.alibaba.mobileim.fundamental.widget.pageindicator.CirclePageIndicator;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.LsDetailCover;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.sharesdk.ShareSDK;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.ui.lightservice.adapter.LsActDetailImagesAdapter;
import com.alibaba.mobileim.ui.lightservice.popupwindow.LsQaMenuPresenter;
import com.alibaba.mobileim.ui.lightservice.widget.OverflowHiddenLayout;
import com.alibaba.mobileim.ui.lightservice.widget.VerticalScrollView;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.Set;

// Activity detail screen: sets up the views, image pager, tabs, buttons and the Q&A presenter,
// and wires their click and scroll listeners.
public class LightServiceActDetailActivity extends LsCommonLoadingActivity implements View.OnClickListener, View.OnLongClickListener, YScrollView.OnScrollListener, OnPageViewerClickListener {
    private LsActDetailImagesAdapter mAdapter;
    private TextView mActStateHintTv;
    private View mActStateHintIv;
    private View mActivityDetailLayout;
    private LinearLayout mActivityFeedbackLayout;
    private String mActivityId;
    private RelativeLayout mActivityIntroductionLayout;
    private TextView mActivityRecommandAddrTv;
    private WXNetworkImageView mActivityRecommandIv;
    private View mActivityRecommandLayout;
    private TextView mActivityRecommandNumTv;
    private TextView mActivityRecommandTimeTv;
    private TextView mActivityRecommandTitle;
    private View mActivityRecommandTv;
    private TextView mActivityRemindContentTv;
    private View mActivityRemindTv;
    private LinearLayout mActivitySkuListLayout;
    private TextView mActivitySkuTv;
    private ImageView mBackIv;
    private View mBottomLayout;
    private WxNetworkCircleImageView mBuylistAvatarIv;
    private WxNetworkCircleImageView mBuylistAvatarIv2;
    private WxNetworkCircleImageView mBuylistAvatarIv3;
    private WxNetworkCircleImageView mBuylistAvatarIv4;
    private WxNetworkCircleImageView mBuylistAvatarIv5;
    private View mBuylistLayout;
    private TextView mBuylistNumTv;
    private View mChatLastMsgEmptyTv;
    private VerticalScrollView mChatLastMsgLayout;
    private CirclePageIndicator mCirclePageIndicator;
    private YWConversationManager mConversationManager;
    private View mEditorRecommendTv;
    private ImageLoader mImageLoader;
    private CustomViewPager mImageViewpager;
    private TextView mInterestButton;
    private ImageView mInterestIv;
    private LightServiceManager mLightServiceManager;
    private TextView mLsActAddrTv;
    private LinearLayout mLsActDetailTagLayout;
    private OverflowHiddenLayout mLsActDetailUrlTagLayout;
    private TextView mLsActOriginalPriceTv;
    private TextView mLsActPriceTipTv;
    private TextView mLsActPriceTv;
    private TextView mLsActTimeTv;
    private TextView mLsActTitleTv;
    private TextView mLsAllQaTv;
    private View mLsBtnDivider2;
    private View mLsCancelActLayout;
    private TextView mLsDetailChatRoomNumTv;
    private TextView mLsDetailContentTab;
    private View mLsDetailContentTabLine;
    private TextView mLsDetailFeedbackTab;
    private View mLsDetailFeedbackTabLine;
    private View mLsDetailImageLayout;
    private View mLsDetailSecondTab;
    private View mLsDetailTabLayout;
    private View mLsDetailTitle;
    private TextView mLsDetailTitleTv;
    private View mLsDivider;
    private View mLsDivider1;
    private View mLsDivider2;
    private View mLsDivider4;
    private View mLsDivider8;
    private View mLsDividerPhone;
    private TextView mLsEditorRecommendTv;
    private View mLsInterestLayout;
    private View mLsQaBottomLayout;
    private View mLsQaHeadLayout;
    private LinearLayout mLsQaLayout;
    private LsQaMenuPresenter mLsQaMenuPresenter;
    private View mLsQaTv;
    private TextView mLsSecondDetailContentTab;
    private View mLsSecondDetailContentTabLine;
    private TextView mLsSecondDetailFeedbackTab;
    private View mLsSecondDetailFeedbackTabLine;
    private View mLsSignUpLayout;
    private View mLsStudentLayout;
    private LinearLayout mOwnPhoneLayout;
    private WxNetworkCircleImageView mOwnerAvatarIv;
    private TextView mOwnerFavorButton;
    private TextView mOwnerName;
    private TextView mOwnerSkill;
    private TextView mOwnerSummary;
    private YScrollView mScrollView;
    private TextView mSeekCommonButton;
    private View mSeekCommonButtonLayout;
    private ImageView mShareIv;
    private TextView mSignUpButton;
    private ImageView mSignUpIv;
    private Animation mSlideInFromTop;
    private Animation mSlideOutToTop;
    private TextView mViewMoreFeedBackTv;
    private Set<String> applist;
    private IYWTribeService mYWTribeService;
    private LayoutInflater mlayoutInflater;
    private float lsCommonTitleHeight;
    private float lsDetailTitleHeight;
    private ArrayList<LsDetailCover> mLsDetailCovers = new ArrayList<>();

    /**
     * Looks up every view, so it must run after the content view is set, or findViewById returns
     * null and the first listener call throws. It also reads mActivityId and mAccount, so both
     * must already be assigned.
     */
    private void init() {
        RequestQueue createRequestQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache findOrCreateCache = IMImageCache.findOrCreateCache(this, Constants.imageRootPath);
        this.mImageLoader = new CustomImageLoader(createRequestQueue, findOrCreateCache);
        // Volley's ImageLoader normally holds finished image responses briefly so it can deliver
        // them in a batch; a delay of 0 delivers each image as soon as it arrives.
        this.mImageLoader.setBatchedResponseDelay(0);
        // Each call in these chains is assumed to return non-null; a null account or core at any
        // step throws here and init stops.
        this.mConversationManager = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager();
        this.mYWTribeService = WangXinApi.getInstance().getIMKit().getIMCore().getTribeService();
        // The string is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.mlayoutInflater = (LayoutInflater) getSystemService("layout_inflater");
        // getDimension returns pixels already scaled for the device density, kept as float for the
        // scroll handling.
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
        // The cast truncates, so a 1080-pixel-wide screen gives 810 and a 1081-pixel one gives 810
        // as well.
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
        // icon visible. Visibility 4 is INVISIBLE, so the icon keeps its space in the title bar.
        if (this.applist != null && this.applist.size() == 0) {
            this.mShareIv.setVisibility(4);
        }
        findViewById(R.id.owner_layout).setOnClickListener(this);
        this.mImageViewpager = (CustomViewPager) findViewById(R.id.image_pager);
        // The adapter starts on the empty cover list, so the pager has no pages until that list is
        // filled.
        this.mAdapter = new LsActDetailImagesAdapter(this.mLsDetailCovers, getSupportFragmentManager());
        this.mImageViewpager.setAdapter(this.mAdapter);
        this.mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The indicator is bound to the pager here, before the page change listener is given to
        // the indicator below.
        this.mCirclePageIndicator.setViewPager(this.mImageViewpager);
        this.mImageViewpager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Stops the enclosing scroll view from taking over a horizontal swipe on the
                // images. The flag is set on every touch event because a ViewGroup clears it at
                // the start and end of each gesture.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the pager still handles the
                // swipe itself.
                return false;
            }
        });
        // Keeps one page on each side of the current one alive, so a swipe to a neighbour does not
        // rebuild its fragment.
        this.mImageViewpager.setOffscreenPageLimit(1);
        this.mCirclePageIndicator.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int i2) {
            }

            public void onPageScrolled(int i2, float f, int i3) {
                // Sets the flag again while the pager is moving, so the parent cannot take over a
                // swipe partway through.
                LightServiceActDetailActivity.this.mImageViewpager.getParent().requestDisallowInterceptTouchEvent(true);
            }

            public void onPageSelected(int i2) {
                // Logged on every page selection, which includes changes made in code as well as
                // swipes.
                TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_IntroSlide");
                // The fragment may not have been created yet, so the null check is needed. Only
                // fragments that implement the listener are told about the selection.
                Fragment findFragmentByPosition = LightServiceActDetailActivity.this.findFragmentByPosition(i2);
                if (findFragmentByPosition != null && (findFragmentByPosition instanceof LightServiceMainFragmentListener)) {
                    ((LightServiceMainFragmentListener) findFragmentByPosition).onPageSelected(i2);
                }
            }
        });
        this.mActivitySkuTv = (TextView) findViewById(R.id.activity_sku_tv);
        this.mActivitySkuListLayout = (LinearLayout) findViewById(R.id.activity_sku_list_layout);
        this.mActivityIntroductionLayout = (RelativeLayout) findViewById(R.id.activity_introduction_layout);
        this.mLsDivider2 = findViewById(R.id.ls_divider_2);
        findViewById(R.id.ls_chat_layout).setOnClickListener(this);
        this.mChatLastMsgLayout = (VerticalScrollView) findViewById(R.id.chat_last_msg_layout);
        // The argument values here are passed through unchanged; their meaning lies in
        // VerticalScrollView.
        this.mChatLastMsgLayout.setDirection(1);
        this.mChatLastMsgLayout.setVerticalScrollBarEnabled(false);
        this.mChatLastMsgLayout.setSpentTime(3000);
        this.mChatLastMsgEmptyTv = findViewById(R.id.chat_last_msg_empty_tv);
        // The content and feedback tabs exist twice, once in the page and once in the second tab
        // bar. The text views and the layouts around them all share this activity as click
        // listener, so onClick must handle every one of these ids.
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
        // The whole recommendation block is clickable, not only its image or title.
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
        // This layout is the click target; the text view inside it only shows the label.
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
        // There are exactly five avatar slots for the buy list, so any code that fills them can
        // show at most five.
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
        // The presenter is attached to the question view and receives mAccount as it is when init
        // runs.
        this.mLsQaMenuPresenter = new LsQaMenuPresenter(this, findViewById(R.id.ls_question_tv), this.mAccount);
        // mActivityId is passed by value here and is not assigned in this method, so it must be
        // set before init is called. Otherwise the Q&A view is set up with null.
        this.mLsQaMenuPresenter.initQaView(this.mActivityId, this.mQaOnAsyncMtopUICallback, new QueryQuestionReplyCallback(), null);
        // The manager is fetched last, so nothing earlier in this method can use
        // mLightServiceManager.
        this.mLightServiceManager = WangXinApi.getInstance().getAccount().getLightServiceManager();
    }
}
