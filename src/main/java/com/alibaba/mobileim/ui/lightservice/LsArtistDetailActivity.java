/*
 * Shows an artist profile page for the owner id passed in the launching intent: a detail request
 * fills the name, avatar, cover carousel, skills, fans, story and a paged list of the artist's
 * activities. mArtistDetail is the state shared by most methods, and its data must be present
 * before the update methods run. Scrolling drives three things: a pinned copy of the
 * story/activity tab row, a title bar that slides in and out, and loading the next activity page
 * near the end of the loaded items. All clicks go through one onClick switch, covering chat,
 * follow, fans list, share, tab switches and the no-network video popup. Sharing fills a separate
 * detached layout and attaches a listener that counts image loads, then signals ShareSyncData once
 * the expected number have succeeded.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.CustomViewPager;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView.WXNetworkImageViewLoadListener;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.fundamental.widget.YScrollView;
import com.alibaba.mobileim.fundamental.widget.pageindicator.CirclePageIndicator;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.gingko.model.lightservice.LsArtistDetail;
import com.alibaba.mobileim.gingko.model.lightservice.LsUser;
import com.alibaba.mobileim.gingko.model.lightservice.LsUserDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsArtistRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsCommonRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.CoverVideo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContent;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.BaseInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.LsDetailCover;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.servantActList.ServantActItem;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.servantActList.ServantActListResponse;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.sharesdk.ShareSDK;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareSyncData;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.gingko.utils.LsTbsWrapper;
import com.alibaba.mobileim.ui.chat.MultiImageActivity;
import com.alibaba.mobileim.ui.lightservice.LsPopupWindow.ViewInit;
import com.alibaba.mobileim.ui.lightservice.adapter.LsActDetailImagesAdapter;
import com.alibaba.mobileim.ui.model.ViewHelper;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.ui.video.VideoPlayerActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LsArtistDetailActivity extends LsCommonLoadingActivity implements OnClickListener,YScrollView.OnScrollListener,
        OnPageViewerClickListener {
    /**
     * Intent extra key read by parseIntent. The value must be a decimal string, because
     * reFreshData, checkActStat, initLsViews and onInterestArtist pass it through Long.parseLong.
     */
    public static final String OwnerId = "ownerId";
    private TextView vName;
    private WxNetworkCircleImageView vHeaderImg;
    private TextView vCarrerAge;
    private TextView vDistance;
    private TextView vSummary;
    private RelativeLayout vStory;
    private LinearLayout vStudyShow;
    private TextView mLsTitleTv;
    private TextView mLs_art_detail_video_time;
    /**
     * Besides naming the artist to load, this is compared as a string with the logged-in user's id
     * in updateButton to decide whether the viewer is looking at their own profile.
     */
    public String mOwnId;

    private YScrollView mScrollView;
    private View mTitleBar;
    private LsPopupWindow mLsPopupWindow;
    private DisplayMetrics mDm;
    private int mScreenWidth;
    /**
     * True while the title bar is in its slid-in blue state. onScroll flips it, so each slide
     * animation starts once per crossing of the header image top rather than on every scroll
     * event.
     */
    private boolean mTitleIn;
    private int mImageSize; //配图尺寸
    private Animation mSlideInFromTop;
    private Animation mSlideOutToTop;
    private LayoutInflater mlayoutInflater;

    private View mButtonBar;
    private View mBuylistLayout;
    private TextView mBuylistNumTv;
    private WxNetworkCircleImageView mBuylistAvatarIv;
    private WxNetworkCircleImageView mBuylistAvatarIv2;
    private WxNetworkCircleImageView mBuylistAvatarIv3;
    private WxNetworkCircleImageView mBuylistAvatarIv4;
    private WxNetworkCircleImageView mBuylistAvatarIv5;
    private View mSkills;
    private TextView mSkill1,mSkill2,mSkill3;
    private TextView mButtonLeft,mButtonRight;
    /**
     * Width for activity cover images: the screen width minus 15 dp on each side. On a 1080 px
     * screen at density 3 this is 1080 - 90 = 990 px.
     */
    private int mActImageWidth;
    private ImageView mButtonRightImg;
    private ImageLoader mImageLoader;
    private LightServiceManager mLsMgr;
    private LsUserDao mDao;
    /**
     * Most update methods dereference data on this without their own check. They are reached only
     * after reFreshData has stored a detail whose data is non-null.
     */
    private LsArtistDetail mArtistDetail;
    /**
     * Activities per requested page. checkActStat also uses it as the unit for estimating how many
     * items are already loaded.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Page name passed to the LsTbsWrapper tracking calls and to the share popup.
     */
    private static final String TAG = "Page_QFW_ISP_Detai";
    /**
     * Title bar height in pixels. onScroll subtracts it from the tab row's top, so the pinned copy
     * appears just as the real row passes under the title bar.
     */
    private float lsDetailTitleHeight;
    //轮播图
    private CustomViewPager mImageViewpager;
    /**
     * The same list instance is handed to the adapter in initCoverVedioPic. updateCoverVedioPic
     * therefore edits it in place and calls notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<LsDetailCover> mLsDetailCovers = new ArrayList<LsDetailCover>();
    private LsActDetailImagesAdapter mAdapter;
    private CirclePageIndicator mCirclePageIndicator;
    /**
     * Set from each response's hasMore flag; once false, checkActStat stops requesting pages.
     */
    private boolean mHasMoreAct = true;
    /**
     * Next activity page to request, starting at 1. It advances only when a non-null response
     * arrives, so after a null response the same page is asked for again on a later scroll.
     */
    private int mActNextPage = 1;
    /**
     * Set under mActLock before a page request and cleared in its callback, so scroll events
     * during a request don't start duplicates.
     */
    private boolean isActRequesting = false;
    private Object mActLock = new Object();
    /**
     * Starts on the activity tab. checkActStat pages only while this equals ArtistActTab.
     */
    private int currentTab = ArtistActTab;

    /**
     * Values for currentTab, set by the tab branches of onClick.
     */
    private static final int ArtistStoryTab = 1;
    private static final int ArtistActTab = 2;
    private View mLsArtistDetailSecondTab;
    private TextView mlsArtistContentTab;
    private TextView mLsArtistFeedbackTab;
    private View mLsArtistContentTabLine;
    private View mLsArtistFeedbackTabLine;
    private TextView mLsArtistSecondTabContentTab;
    private TextView mLsArtistSecondTabFeedbackTab;
    private View mLsArtistSecondContentTabLine;
    private View mLsArtistSecondFeedbackTabLine;
    private View mLsArtistTabLayout;
    /**
     * Top of the in-page tab row within the scroll content. It is refreshed at the start of each
     * onScroll, before checkActStat reads it.
     */
    private int mLsArtistTabLayoutTop;
    /**
     * Created on the thread that constructs the activity. It posts the delayed tab-position checks
     * and is handed to ViewHelper when the story is rendered.
     */
    private Handler mHandler = new Handler();

    private OnClickListener mFeedbackHeadClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            FeedbackContent content;
            try {
                if (!(tag instanceof FeedbackContent)) {
                    return;
                }
                content = (FeedbackContent) tag;
                if (content == null) {
                    return;
                }
            } catch (Exception e) {
                WxLog.e("test", e.getMessage(), e);
                return;
            }
            String nick = content.getNick();
            String shortUserId = AccountUtils.getShortUserID(mAccount.getLid());
            if (!TextUtils.isEmpty(shortUserId) && shortUserId.equals(nick)) {
                LsTransGate.gotoLsCustomerActivity(LsArtistDetailActivity.this, nick, false);
            } else {
                LsTransGate.gotoLsCustomerActivity(LsArtistDetailActivity.this, nick, false);
            }
        }
    };

    /**
     * Reads the screen metrics and owner id, sets the layout and title back button, then starts
     * the detail request. A tracking page is created only when IMChannel.DEBUG is false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("Page_QFW_ISP_Detail");
        }

        mDm = getResources().getDisplayMetrics();
        mScreenWidth = mDm.widthPixels;
        // Computed before any views exist, because initServantActItems sizes every activity card
        // from it.
        mActImageWidth = (int)(mScreenWidth - 15 * mDm.density * 2);

        parseIntent();
        // parseIntent has already called finish for a missing extra. A missing intent also leaves
        // mOwnId null and takes this same return, which skips setContentView and the request.
        if (mOwnId == null) {
            return;
        }

        setContentView(R.layout.ls_artist_detail);

       // Installs the shared title layout at the ls_title_bar_height dimension. Back goes through
       // onBackPressed, so an open popup is closed before the screen is left.
       final ViewGroup lsHeadView = (ViewGroup) setLsHeadView(R.layout.ls_common_title,(int)getResources().getDimension(R.dimen.ls_title_bar_height));
        View back = lsHeadView.findViewById(R.id.title_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        reFreshData();
    }

    /**
     * Asks LsArtistRest for the artist and uses the returned LsUser at once when it is non-null;
     * the callback handles its own result the same way. In both paths notifyLsLoadFinished is
     * called before updateDataOfView, which needs the views bound in initView.
     */
    private void reFreshData() {
         LsUser user = LsArtistRest.getArtistDetail(Long.parseLong(mOwnId), new OnAsyncMtopUICallback<LsUser>() {

            @Override
            public void onUpdateUI(LsUser lsUser) {
                // A non-null user replaces mArtistDetail even when the converted detail has no
                // data. In that case neither status is reported.
                if(lsUser != null) {
                    mArtistDetail = lsUser.convertLsArtistDetail();
                    if(mArtistDetail != null && mArtistDetail.data != null) {
                        notifyLsLoadFinished(1);
                        updateDataOfView();
                    } else if (mArtistDetail == null){
                        notifyLsLoadFinished(3);
                    }
                } else {
                    // A null result reports status 3 only when no detail is held yet, so a detail
                    // already shown from the direct return value stays on screen.
                    if(mArtistDetail == null) {
                        notifyLsLoadFinished(3);
                    }
                }
            }
        });
        if(user != null) {
            mArtistDetail = user.convertLsArtistDetail();
            if (mArtistDetail != null && mArtistDetail.data != null) {
                notifyLsLoadFinished(1);
                updateDataOfView();
            }
        } else {
            WxLog.e("TODO","处理获取艺术家详情为null的情况");
        }
    }

    /**
     * Reads the owner id extra and finishes the activity when it is absent. onCreate then checks
     * mOwnId to stop its own setup.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mOwnId = intent.getStringExtra(OwnerId);
            if (mOwnId == null) {
                finish();
            }
        }
    }

    /**
     * Copies the detail into the header, distance, avatar, summary and story views, then refreshes
     * the button bar, skills, carousel and fan avatars. Nothing happens while the detail or its
     * data is null.
     */
    private void updateDataOfView() {
        if (mArtistDetail != null && mArtistDetail.data != null) {
            vName.setText(mArtistDetail.data.getName());
            mLsTitleTv.setText(mArtistDetail.data.getName());
            String gender = mArtistDetail.data.getGender();
            // "m" and "f" pick an icon at the end of the name. Any other non-empty value passes
            // null and clears a previous icon, while an empty gender leaves the drawables
            // untouched.
            if (!TextUtils.isEmpty(gender)) {
                Drawable drawable = null;
                if (gender.equals("m")) {
                    drawable = getResources().getDrawable(R.drawable.ico_boy);
                } else if (mArtistDetail.data.getGender().equals("f")) {
                    drawable = getResources().getDrawable(R.drawable.ico_girl);
                }
                vName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        drawable, null);
            }

            // If building the career text throws, the view is hidden but keeps its space
            // (INVISIBLE).
            try {
                vCarrerAge.setText("从业" + mArtistDetail.data.getCareerAge() + "年");
                vCarrerAge.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                vCarrerAge.setVisibility(View.INVISIBLE);
            }

            // With the light-service feature enabled and coordinates present, a distance is shown;
            // with it disabled, the city is shown instead. Coordinates that Double.parseDouble
            // cannot read throw into the catch below, which hides the view.
            try {
                boolean isLsEnabled = LightServiceEnableManager.getInstance().isLightServiceEnabled();
                if(mArtistDetail.data.getLbsLocation() != null && isLsEnabled) {
                    String distanceStr = CommonUtil.getDistanceStringFrom(
                            this,
                            Double.parseDouble(mArtistDetail.data.getLbsLocation()
                                    .getLng()),
                            Double.parseDouble(mArtistDetail.data.getLbsLocation()
                                    .getLat()));
                    vDistance.setText("距离: "+distanceStr);
                    vDistance.setVisibility(View.VISIBLE);
                } else if(mArtistDetail.data.getLocation() != null && !isLsEnabled) {
                    vDistance.setText(mArtistDetail.data.getLocation().getCity());
                    vDistance.setVisibility(View.VISIBLE);
                } else {
                    vDistance.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                vDistance.setVisibility(View.INVISIBLE);
            }

            // The default head image serves for both the default and error cases. When the avatar
            // URL is empty, no load is started.
            vHeaderImg.setDefaultImageResId(R.drawable.ls_default_head);
            vHeaderImg.setErrorImageResId(R.drawable.ls_default_head);
            if (!TextUtils.isEmpty(mArtistDetail.data.getAvatar())) {
                // Requests a thumbnail at size 120 for the circle avatar.
                String url = CommonUtil.getCustomCdnThumbURL(vHeaderImg,
                        mArtistDetail.data.getAvatar(), 120);
                if(url.startsWith("https")){
                    url = url.replaceFirst("https","http");
                }
                vHeaderImg.setImageUrlEnabled(url, mImageLoader);
            }

            // The summary is wrapped in quote marks. A null summary is shown as the text null
            // between them, because of Java string concatenation.
            vSummary.setText("“" + mArtistDetail.data.getSummary() + "”");

            // Renders the story into vStory using mHandler and mImageSize. No load listener is
            // passed, unlike the share copy built in updateShareData.
            ViewHelper.initDetailView(mArtistDetail.data.getStory(), vStory,
                    mImageLoader, this,
                    null,
                    null,
                    mHandler,mImageSize,null);

            // updateButton, updateSkills and updateCoverVedioPic read mArtistDetail.data without
            // their own null check and rely on the guard at the top of this method.
            updateButton();
            // 更新技能数据
            updateSkills();
            //更新封面视频和图片
            updateCoverVedioPic();
            //更新粉丝
            updateFansAvators();
        }
    }

    /**
     * Requests one page of the owner's activities. Testing and setting isActRequesting happen
     * together under mActLock, so two callers cannot both start a request. The callback clears the
     * flag even for a null response, which lets paging retry.
     */
    private void getServantActListBiz(long ownerId, int pageNumber,int pageSize) {
        synchronized(mActLock) {
            if(isActRequesting) {
                return;
            }
            isActRequesting = true;
        }
        LsArtistRest.getServantActListBiz(ownerId, pageNumber, pageSize, new OnAsyncMtopUICallback<ServantActListResponse>() {
            @Override
            public void onUpdateUI(ServantActListResponse response) {
                if(response != null) {
                    List<ServantActItem> dataList = response.getDataList();
                    // This value decides whether checkActStat keeps paging.
                    mHasMoreAct = response.isHasMore();
                    int totalCount = response.getTotalCount();
                    // Advanced before the items are added, so the next scroll-triggered request
                    // asks for the following page. After the first page, for example, it goes from
                    // 1 to 2.
                    mActNextPage++;
                    if(dataList != null) {
                        initServantActItems(dataList);
                    }
                    // Both the in-page and the pinned tab labels show the total. A zero total
                    // leaves their previous text.
                    if(totalCount>0) {
                        mLsArtistFeedbackTab.setText("全部活动("+totalCount+")");
                        mLsArtistSecondTabFeedbackTab.setText("全部活动("+totalCount+")");
                    }
                }
                isActRequesting = false;
            }
        });
    }

    /**
     * Inflates one card per activity and appends it to vStudyShow, so pages accumulate in arrival
     * order. Each card shows a title, a status line and a cover sized from mActImageWidth, and
     * opens the activity detail on click. The loop stops at the first item without base info, and
     * later items of that page are not added.
     */
    private void initServantActItems(List<ServantActItem> dataList) {
        if(vStudyShow != null && dataList != null) {
            for(final ServantActItem item:dataList){
                View view = mlayoutInflater.inflate(R.layout.ls_artist_act_item, vStudyShow, false);
                WXNetworkImageView actImage = (WXNetworkImageView) view.findViewById(R.id.ls_artist_act_iv);
                TextView titleTv = (TextView) view.findViewById(R.id.ls_artist_act_title_tv);
                TextView statusTv = (TextView) view.findViewById(R.id.ls_artist_act_status_tv);
                View titleBg = view.findViewById(R.id.ls_artist_act_title_bg);
                final BaseInfo baseInfo = item.getBaseInfo();
                if(baseInfo != null) {
                    titleTv.setText(baseInfo.getTitle());
                    titleTv.getPaint().setFakeBoldText(true);
                    // frontStatus must be an integer string. Otherwise Integer.parseInt throws and
                    // the exception leaves this method, leaving only the cards added so far.
                    int status = Integer.parseInt(item.getFrontStatus());
                    statusTv.setVisibility(View.VISIBLE);
                    // 2 and 5 share the "starting soon" text and 3 shows "in progress", both with
                    // a green dot. 4 shows "ended" with a grey dot, and any other value hides the
                    // status line.
                    if(status == 2 || status == 5)
                    {
                        statusTv.setText("活动即将开始");
                        statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ls_artist_act_status_green,0,0,0);
                    } else if(status == 3)
                    {
                        statusTv.setText("活动进行中");
                        statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ls_artist_act_status_green,0,0,0);
                    } else if(status == 4)
                    {
                        statusTv.setText("活动已结束");
                        statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ls_artist_act_status_grey,0,0,0);
                    } else {
                        statusTv.setVisibility(View.GONE);
                    }
                    String picUrl = baseInfo.getMainPicture();
                    if(!TextUtils.isEmpty(picUrl)) {
                        // Covers are 4:3. A 990 px wide image gets (int)(990 * 0.75) = 742 px of
                        // height.
                        int height = (int) (mActImageWidth * 0.75);
                        actImage.setLayoutParams(new RelativeLayout.LayoutParams(mActImageWidth, height));
                        actImage.setScaleType(ScaleType.CENTER_CROP);
                        actImage.setEnable(true);
                        actImage.setPlaceHoldImageResId(R.drawable.pic_loading);
                        actImage.setImageUrl(CommonUtil.getCdnThumbUrl(actImage, picUrl, mImageSize), mImageLoader);
                        actImage.setVisibility(View.VISIBLE);
                        titleBg.setVisibility(View.VISIBLE);
                        // The title backdrop covers 59% of the image height: (int)(990 * 0.75 *
                        // 0.59) = 438 px.
                        int titleBgHeight = (int) (mActImageWidth * 0.75 * 0.59);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBg.getLayoutParams();
                        layoutParams.height = titleBgHeight;
                        layoutParams.width = mActImageWidth;
                        titleBg.setLayoutParams(layoutParams);
                    } else {
                        // Without a picture, the loading placeholder is stretched with FIT_XY and
                        // no network load starts.
                        titleBg.setVisibility(View.GONE);
                        actImage.setScaleType(ScaleType.FIT_XY);
                        actImage.setImageResource(R.drawable.pic_loading);
                    }

                    //增加间距
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // A 10 dp top margin between cards. checkActStat adds the same 10 dp to each
                    // item height when estimating the list length.
                    layoutParams.setMargins(0, (int)(10 * mDm.density), 0, 0);
                    view.setLayoutParams(layoutParams);
                    // Captured per card, so each click opens the activity it was built for through
                    // the activityId and ownerId extras.
                    final String actId = baseInfo.getActivityId();
                    final String ownId = baseInfo.getOwnerId();
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(LsArtistDetailActivity.this,
                                    LightServiceActDetailActivity.class);
                            intent.putExtra("activityId", actId);
                            intent.putExtra("ownerId", ownId);
                            startActivity(intent);
                        }
                    });

                    vStudyShow.addView(view);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the carousel from the detail. With a cover video, the first slot is a video entry
     * showing the main picture, and the first cover picture is skipped. For example, a video with
     * pictures [a, b, c] gives [video, b, c], no video gives [a, b, c], and no pictures with a
     * main picture gives [main]. The indicator is hidden when at most one item remains.
     */
    private void updateCoverVedioPic() {
        CoverVideo coverVideo = mArtistDetail.data.getCoverVideo();
        List<String> coverPicList = mArtistDetail.data.getCoverPictures();
        int start = 0;

        // Cleared first, so a second detail load (a direct return followed by the callback) does
        // not append duplicate slides.
        mLsDetailCovers.clear();
        String mainPitureUrl = mArtistDetail.data.getMainPicture();
        if (coverVideo != null && !TextUtils.isEmpty(coverVideo.getUrl())) {
            start = 1;//有视频时跳过第一张封面图
            LsDetailCover lsDetailCover = new LsDetailCover();
            lsDetailCover.setUrl(mainPitureUrl);
            lsDetailCover.setTime(coverVideo.getTime());
            lsDetailCover.setIsVideo(3);
            mLsDetailCovers.add(lsDetailCover);
            //视频时长
            int second = 0;
            if (!TextUtils.isEmpty(coverVideo.getTime())) {
                second = Integer.parseInt(coverVideo.getTime());
            }
            // The duration is in seconds. 3725 gives 3725 / 3600 = 1 hour, shown as "01:02:05";
            // 125 gives "02:05". A missing or zero time hides the label but keeps its space.
            if (second > 0) {
                String timeStr = "";
                if ((second / 3600) > 0) {
                    timeStr = String.format("%02d:%02d:%02d", second / 3600, (second % 3600) / 60, second % 60);
                } else {
                    timeStr = String.format("%02d:%02d", second / 60, second % 60);
                }
                mLs_art_detail_video_time.setText(timeStr);
            } else {
                mLs_art_detail_video_time.setVisibility(View.INVISIBLE);
            }
        }
        if (coverPicList != null && coverPicList.size() > 0) {
            for (int i = start; i < coverPicList.size(); i++) {
                LsDetailCover lsDetailCover = new LsDetailCover();
                lsDetailCover.setIsVideo(1);
                lsDetailCover.setUrl(coverPicList.get(i));
                mLsDetailCovers.add(lsDetailCover);
            }
        } else if (!TextUtils.isEmpty(mainPitureUrl)) {//艺术家封面
            LsDetailCover lsDetailCover = new LsDetailCover();
            lsDetailCover.setIsVideo(1);
            lsDetailCover.setUrl(mainPitureUrl);
            mLsDetailCovers.add(lsDetailCover);
        }
        mAdapter.notifyDataSetChanged();
        if(mLsDetailCovers.size() <= 1) {
        	mCirclePageIndicator.setVisibility(View.GONE);
        } else {
        	mCirclePageIndicator.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Binds the carousel pager, its adapter over mLsDetailCovers and the circle indicator. The
     * page-change listener goes on the indicator, which is attached to the pager.
     */
    private void initCoverVedioPic() {
        mImageViewpager = (CustomViewPager) findViewById(R.id.image_pager);
        mAdapter = new LsActDetailImagesAdapter(mLsDetailCovers,getSupportFragmentManager());
        mImageViewpager.setAdapter(mAdapter);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mCirclePageIndicator.setViewPager(mImageViewpager);
        mLs_art_detail_video_time = (TextView) findViewById(R.id.ls_art_detail_video_time);

        mImageViewpager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the enclosing scroll view from intercepting touches, so horizontal swipes
                // stay with the pager. Returning false still lets the pager handle the event
                // itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        mCirclePageIndicator.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                WxLog.d("test","onPageSelected:"+position);
                // Each page selection records a slide event for tracking.
                LsTbsWrapper.ctrlClickedButton(TAG,"QFW_Click_IntroSlide");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                WxLog.d("test","onPageScrolled");
                // Repeats the intercept block while the pager moves, keeping the parent scroll
                // view out of the gesture.
                mImageViewpager.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                WxLog.d("test","onPageScrollStateChanged");
            }
        });

    }

    private void initShareSdk() {
    }

    /**
     * Chooses the visitor or owner form of the bar by comparing the logged-in user id, converted
     * to a string, with mOwnId. Visitors get chat and follow buttons, with the follow label taken
     * from the fan flag. The owner gets only the left button, relabelled for editing the profile,
     * and onClick recognises the owner by that same label text.
     */
    private void updateButton(){
        if(!(""+WangXinApi.getInstance().getAccount().getLightServiceManager().getUserId()).equals(mOwnId)){
            mButtonBar.setVisibility(View.VISIBLE);
            mButtonLeft = (TextView)findViewById(R.id.button_left);
            mButtonRight = (TextView)findViewById(R.id.button_right);
            // Boolean.parseBoolean returns false for null or for anything other than "true"
            // (ignoring case), so a missing fan flag shows the not-followed state.
            boolean fan = Boolean.parseBoolean(mArtistDetail.data.getFan());
            mButtonRightImg.setSelected(fan);
            if(fan){
                mButtonRight.setText("已关注");
            }else{
                mButtonRight.setText("关注");
            }
            mButtonLeft.setOnClickListener(this);
            mButtonRight.setOnClickListener(this);

        } else {
            mButtonBar.setVisibility(View.VISIBLE);
            findViewById(R.id.button_right_tab).setVisibility(View.GONE);
            findViewById(R.id.button_left_icon).setVisibility(View.GONE);

            mButtonLeft = (TextView)findViewById(R.id.button_left);
            mButtonLeft.setText("编辑个人资料");
            mButtonLeft.setOnClickListener(this);
        }
    }

    /**
     * Binds the bar and icon, then applies updateButton, which reads mArtistDetail.data. A detail
     * with data must therefore be held by the time initView runs.
     */
    private void initButton(){
        mButtonBar = findViewById(R.id.buttonbar);
        mButtonRightImg = (ImageView)findViewById(R.id.button_right_icon);
        updateButton();
    }

    /**
     * Binds the skill row and its three labels, which updateSkills fills.
     */
    private void initSkills(){
        mSkills = findViewById(R.id.skills);
        mSkill1 = (TextView)findViewById(R.id.skill1);
        mSkill2 = (TextView)findViewById(R.id.skill2);
        mSkill3 = (TextView)findViewById(R.id.skill3);
    }

    /**
     * Binds the fans row and its five avatar views. The row is clickable and opens the fans list
     * through onClick.
     */
    private void initFansAvator(){
        mBuylistLayout = findViewById(R.id.buylist_layout);
        mBuylistLayout.setOnClickListener(this);
        mBuylistNumTv = (TextView) findViewById(R.id.buylist_num_tv);
        TextView buylist_hint_tv = (TextView) findViewById(R.id.buylist_hint_tv);
        buylist_hint_tv.setText("粉丝");
        mBuylistAvatarIv = (WxNetworkCircleImageView) findViewById(R.id.buylist_avatar_iv);
        mBuylistAvatarIv2 = (WxNetworkCircleImageView) findViewById(R.id.buylist_avatar2_iv);
        mBuylistAvatarIv3 = (WxNetworkCircleImageView) findViewById(R.id.buylist_avatar3_iv);
        mBuylistAvatarIv4 = (WxNetworkCircleImageView) findViewById(R.id.buylist_avatar4_iv);
        mBuylistAvatarIv5 = (WxNetworkCircleImageView) findViewById(R.id.buylist_avatar5_iv);
    }

    /**
     * Shows at most the first three skills, each only when non-empty. This method only makes
     * labels visible, so with an empty list the row keeps its layout state.
     */
    private void updateSkills(){
        List<String> skills = mArtistDetail.data.getSkills();
        if(skills!=null && skills.size()>0){
            mSkills.setVisibility(View.VISIBLE);
            int size = skills.size();
            if(size>=1 && !TextUtils.isEmpty(skills.get(0))){
                mSkill1.setText(skills.get(0));
                mSkill1.setVisibility(View.VISIBLE);
            }
            if(size>=2 && !TextUtils.isEmpty(skills.get(1))){
                mSkill2.setText(skills.get(1));
                mSkill2.setVisibility(View.VISIBLE);
            }
            if(size>=3 && !TextUtils.isEmpty(skills.get(2))){
                mSkill3.setText(skills.get(2));
                mSkill3.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides all five avatars, then fills them from right to left: list index 0 goes to
     * mBuylistAvatarIv5, index 1 to mBuylistAvatarIv4, and so on. The fifth avatar appears only on
     * screens wider than 480 px, so five avatars on a 480 px screen show four. A null or empty
     * list hides the whole row.
     */
    private void updateFansAvators(){
        if(mArtistDetail != null && mArtistDetail.data != null){
            List<String> fansAvatars = mArtistDetail.data.getFanAvatars();
            if(fansAvatars!=null && fansAvatars.size()>0){
                mBuylistLayout.setVisibility(View.VISIBLE);
                // Shows the fan count string as given, not the size of the avatar list.
                mBuylistNumTv.setText(mArtistDetail.data.getFanCount());
                mBuylistAvatarIv.setVisibility(View.GONE);
                mBuylistAvatarIv2.setVisibility(View.GONE);
                mBuylistAvatarIv3.setVisibility(View.GONE);
                mBuylistAvatarIv4.setVisibility(View.GONE);
                mBuylistAvatarIv5.setVisibility(View.GONE);

                if(fansAvatars.size()>0){
                    String avatar = fansAvatars.get(0);
                    mBuylistAvatarIv5.setVisibility(View.VISIBLE);
                    mBuylistAvatarIv5.setDefaultImageResId(R.drawable.ls_default_head);
                    mBuylistAvatarIv5.setErrorImageResId(R.drawable.ls_default_head);
                    if (!TextUtils.isEmpty(avatar)) {
                        mBuylistAvatarIv5.setImageUrlEnabled(CommonUtil.getCustomCdnThumbURL(mBuylistAvatarIv5,
                                avatar, 90), mImageLoader);
                    }
                }
                if(fansAvatars.size()>1){
                    String avatar = fansAvatars.get(1);
                    mBuylistAvatarIv4.setVisibility(View.VISIBLE);
                    mBuylistAvatarIv4.setDefaultImageResId(R.drawable.ls_default_head);
                    mBuylistAvatarIv4.setErrorImageResId(R.drawable.ls_default_head);
                    if (!TextUtils.isEmpty(avatar)) {
                        mBuylistAvatarIv4.setImageUrlEnabled(CommonUtil.getCustomCdnThumbURL(mBuylistAvatarIv4,
                                avatar, 90), mImageLoader);
                    }
                }

                if(fansAvatars.size()>2){
                    String avatar = fansAvatars.get(2);
                    mBuylistAvatarIv3.setVisibility(View.VISIBLE);
                    mBuylistAvatarIv3.setDefaultImageResId(R.drawable.ls_default_head);
                    mBuylistAvatarIv3.setErrorImageResId(R.drawable.ls_default_head);
                    if (!TextUtils.isEmpty(avatar)) {
                        mBuylistAvatarIv3.setImageUrlEnabled(CommonUtil.getCustomCdnThumbURL(mBuylistAvatarIv3,
                                avatar, 90), mImageLoader);
                    }
                }

                if(fansAvatars.size()>3){
                    String avatar = fansAvatars.get(3);
                    mBuylistAvatarIv2.setVisibility(View.VISIBLE);
                    mBuylistAvatarIv2.setDefaultImageResId(R.drawable.ls_default_head);
                    mBuylistAvatarIv2.setErrorImageResId(R.drawable.ls_default_head);
                    if (!TextUtils.isEmpty(avatar)) {
                        mBuylistAvatarIv2.setImageUrlEnabled(CommonUtil.getCustomCdnThumbURL(mBuylistAvatarIv2,
                                avatar, 90), mImageLoader);
                    }
                }

                if(fansAvatars.size()>4 && mScreenWidth > 480){
                    String avatar = fansAvatars.get(4);
                    mBuylistAvatarIv.setVisibility(View.VISIBLE);
                    mBuylistAvatarIv.setDefaultImageResId(R.drawable.ls_default_head);
                    mBuylistAvatarIv.setErrorImageResId(R.drawable.ls_default_head);
                    if (!TextUtils.isEmpty(avatar)) {
                        mBuylistAvatarIv.setImageUrlEnabled(CommonUtil.getCustomCdnThumbURL(mBuylistAvatarIv,
                                avatar, 90), mImageLoader);
                    }
                }
            }
            else{
                mBuylistLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the image loader, picks the image size, binds the page views and wires their clicks.
     * It must run before updateDataOfView and any scroll callback, since those use the fields set
     * here.
     */
    private void initView() {
        RequestQueue mRequestQueue;
        // Builds a new Volley queue over the application context. CustomImageLoader pairs it with
        // the shared IMImageCache and delivers responses without a batching delay.
        mRequestQueue = Volley.newRequestQueue(IMChannel.getApplication());

        final IMImageCache imageCache = IMImageCache.findOrCreateCache(this, Constants.imageRootPath);
        mImageLoader = new CustomImageLoader(mRequestQueue,imageCache);
        mImageLoader.setBatchedResponseDelay(0);
        // Screens at least 1000 px wide request 720 px images and narrower ones 480 px. For
        // example, 1080 gives 720 and 720 gives 480.
        int w = IMChannel.getApplication().getResources().getDisplayMetrics().widthPixels;
        if(w>=1000){
            mImageSize = 720;
        }else{
            mImageSize = 480;
        }

        // Read once here and reused by onScroll on every scroll event.
        lsDetailTitleHeight = getResources().getDimension(R.dimen.ls_detail_title_height);

        mlayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView back = (ImageView)findViewById(R.id.back_iv);
        back.setOnClickListener(this);
        ImageView share = (ImageView)findViewById(R.id.share_iv);
        // The share button is shown only when ShareSDK reports at least one target app.
        ShareSDK shareSdk = new ShareSDK(this);
        Set<String> appList = shareSdk.getAppList();

        if(appList != null && appList.size() != 0) {
            share.setOnClickListener(this);
            share.setVisibility(View.VISIBLE);
        } else {
            share.setVisibility(View.GONE);
        }

        mTitleBar = findViewById(R.id.ls_detail_title);
        mTitleBar.setOnClickListener(this);
        mLsTitleTv = (TextView) findViewById(R.id.ls_title_tv);
        initCoverVedioPic();
        vHeaderImg = (WxNetworkCircleImageView) findViewById(R.id.header_image);
        vName = (TextView) findViewById(R.id.header_comment_t);
        vCarrerAge = (TextView) findViewById(R.id.career_num_t);
        vDistance = (TextView) findViewById(R.id.distance_num_t);
        vSummary = (TextView)findViewById(R.id.summary);
        vStory = (RelativeLayout)findViewById(R.id.mystory);
        vStudyShow = (LinearLayout)findViewById(R.id.ls_study_show);
        mSlideInFromTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
        mSlideOutToTop = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);

        mLsArtistDetailSecondTab = findViewById(R.id.ls_artist_second_tab_layout);
        mlsArtistContentTab = (TextView)findViewById(R.id.ls_artist_content_tab);
        mlsArtistContentTab.setOnClickListener(this);
        mLsArtistFeedbackTab = (TextView)findViewById(R.id.ls_artist_feedback_tab);
        mLsArtistFeedbackTab.setOnClickListener(this);
        View ls_artist_feedback_tab_layout = this.findViewById(R.id.ls_artist_feedback_tab_layout);
        ls_artist_feedback_tab_layout.setOnClickListener(this);
        // Each tab cell gets half the screen width, for example 540 px on a 1080 px screen.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mDm.widthPixels/2,
                LayoutParams.WRAP_CONTENT);
        if(lp != null) {
            ls_artist_feedback_tab_layout.setLayoutParams(lp);
        }
        mLsArtistContentTabLine = findViewById(R.id.ls_artist_content_tab_line);
        View ls_artist_content_tab_layout = findViewById(R.id.ls_artist_content_tab_layout);
        ls_artist_content_tab_layout.setOnClickListener(this);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mDm.widthPixels/2,
                LayoutParams.WRAP_CONTENT);
        if(lp2 != null) {
            ls_artist_content_tab_layout.setLayoutParams(lp2);
        }

        mLsArtistFeedbackTabLine = findViewById(R.id.ls_artist_feedback_tab_line);
        View ls_artist_second_tab_content_tab_layout = findViewById(R.id.ls_artist_second_tab_content_tab_layout);
        ls_artist_second_tab_content_tab_layout.setOnClickListener(this);
        mLsArtistSecondTabContentTab = (TextView)findViewById(R.id.ls_artist_second_tab_content_tab);
        mLsArtistSecondTabContentTab.setOnClickListener(this);
        mLsArtistSecondTabFeedbackTab = (TextView)findViewById(R.id.ls_artist_second_tab_feedback_tab);
        mLsArtistSecondTabFeedbackTab.setOnClickListener(this);
        mLsArtistSecondContentTabLine = findViewById(R.id.ls_artist_second_content_tab_line);
        mLsArtistSecondFeedbackTabLine = findViewById(R.id.ls_artist_second_feedback_tab_line);
        findViewById(R.id.ls_artist_second_tab_feedback_tab_layout).setOnClickListener(this);

        mLsArtistTabLayout = findViewById(R.id.ls_artist_tab_layout);

        // Scroll events from this view drive the pinned tab row, the title bar and activity
        // paging.
        mScrollView = (YScrollView) findViewById(R.id.ls_detail_scrollView);
        mScrollView.setOnScrollListener(this);

        initShareSdk();
        initButton();
        initSkills();
        initFansAvator();
    }

    /**
     * Fills a detached share layout with the artist's main picture, avatar, skills, summary, name,
     * career years and story. One listener is attached to the main picture, the avatar and the
     * story images, with a total of 2 plus the story image count. With 3 story images it signals
     * after 5 successful loads. When no detail is held, the view is left untouched.
     */
    private void updateShareData(final View shareView,
                                       final ShareSyncData data) {
        if (mArtistDetail == null || mArtistDetail.data == null) {
            return;
        }
        int count = 2;//2个确认头像和主图加载完成
        //加内容图片
        if (mArtistDetail.data != null && mArtistDetail.data.getStory() != null) {
            count = count + ViewHelper.getIntroductionImageCount(mArtistDetail.data.getStory());
        }
        WXNetworkImageViewLoadListener listener = new ShareWXNetworkImageViewLoadListener(count, data);
        // 详情头图给高分辨率
        String picUrl = mArtistDetail.data.getMainPicture();
        WxCustomNetworkImageView ivBg = (WxCustomNetworkImageView) shareView.findViewById(R.id.smainpicture);
        ivBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The share view is inflated without a parent and has not been laid out. Measuring with
        // UNSPECIFIED specs gives the image a size before the thumbnail URL, which is built with
        // the view as an argument, is computed.
        int w = View.MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        ivBg.measure(w,h);
        ivBg.setWXNetworkImageViewLoadListener(listener);
        ivBg.setImageUrlEnabled(CommonUtil.getCustomCdnThumbURL(
                ivBg, picUrl, mImageSize), mImageLoader);
        // The fans row is left out of the shared image.
        shareView.findViewById(R.id.buylist_layout).setVisibility(View.GONE);
        //需要等待头像
        WxNetworkCircleImageView avator = (WxNetworkCircleImageView)shareView.findViewById(R.id.sheader_image);
        w = View.MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        h = View.MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        avator.measure(w, h);
        avator.setWXNetworkImageViewLoadListener(listener);
        // The avatar loads from its full URL, not the size-120 thumbnail used on the page.
        avator.setImageUrlEnabled(mArtistDetail.data.getAvatar(), mImageLoader);

        View skills = shareView.findViewById(R.id.skills);
        TextView skill1 = (TextView)shareView.findViewById(R.id.skill1);
        TextView skill2 = (TextView)shareView.findViewById(R.id.skill2);
        TextView skill3 = (TextView)shareView.findViewById(R.id.skill3);
        List<String> skills_list = mArtistDetail.data.getSkills();
        if(skills_list!=null && skills_list.size()>0){
            skills.setVisibility(View.VISIBLE);
            int size = skills_list.size();
            if(size>=1 && !TextUtils.isEmpty(skills_list.get(0))){
                skill1.setText(skills_list.get(0));
                skill1.setVisibility(View.VISIBLE);
            }
            if(size>=2 && !TextUtils.isEmpty(skills_list.get(1))){
                skill2.setText(skills_list.get(1));
                skill2.setVisibility(View.VISIBLE);
            }
            if(size>=3 && !TextUtils.isEmpty(skills_list.get(2))){
                skill3.setText(skills_list.get(2));
                skill3.setVisibility(View.VISIBLE);
            }
        }
        else{
            skills.setVisibility(View.GONE);
        }
        TextView ssummary = (TextView)shareView.findViewById(R.id.ssummary);
        ssummary.setText("“"+mArtistDetail.data.getSummary()+"”");

        TextView vName = (TextView)shareView.findViewById(
                R.id.header_comment_t);
        vName.setText(mArtistDetail.data.getName());
        String gender = mArtistDetail.data.getGender();
        if(!TextUtils.isEmpty(gender)) {
            Drawable drawable = null;
            if(gender.equals("m")){
                drawable = getResources().getDrawable(R.drawable.ico_boy);
            }
            else if(gender.equals("f")){
                drawable = getResources().getDrawable(R.drawable.ico_girl);
            }
            vName.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, drawable, null);
        }

        TextView vCarrerAge = (TextView)shareView.findViewById(
                R.id.career_num_t);
        try{
            vCarrerAge.setText("从业"+mArtistDetail.data.getCareerAge()+"年");
        } catch(Exception e){
            vCarrerAge.setVisibility(View.INVISIBLE);
        }

        TextView vDistance = (TextView)shareView.findViewById(
                R.id.distance_num_t);
        // The distance is not shown in the shared copy.
        vDistance.setVisibility(View.GONE);

        View vbody = shareView.findViewById(R.id.body);
        RelativeLayout vStory = (RelativeLayout)shareView.findViewById(R.id.mystory);
        // Story images report to the same listener. Without a story the section is hidden and the
        // expected count stays 2.
        if(mArtistDetail.data.getStory() != null) {
            ViewHelper.initDetailView(mArtistDetail.data.getStory(), vStory,
                    mImageLoader, this,
                    null,
                    null,
                    null,mImageSize,listener);
        } else {
            vStory.setVisibility(View.GONE);
        }
    }

    /**
     * Single click handler for the page, the pinned tab copy and the no-network popup buttons,
     * dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.share_iv:
                // Sharing needs a network. Without one, only a toast is shown.
                if(!NetworkUtil.isNetworkAvailable(this)) {
                    NotificationUtils.showToast(R.string.net_null, this);
                } else {
                    LsTbsWrapper.ctrlClickedButton(TAG,"QFW_Click_Share");
                    final ShareSyncData data = new ShareSyncData();
                    // Inflated without a parent. updateShareData fills it, and it travels inside
                    // ShareData together with the ShareSyncData that the load listener notifies.
                    final View shareView = mlayoutInflater.inflate(
                            R.layout.ls_artist_detail_share, null, false);
                    updateShareData(shareView, data);
                    // A null H5 URL becomes an empty string before it is passed as ext.
                    String ext = mArtistDetail.data.getH5Url();
                    if(ext == null) {
                        ext = "";
                    }
                    String msgText = mArtistDetail.data.getName() + "\r\n\r\n"
                            + mArtistDetail.data.getSummary();//msgText有长度限制！！！
                    // Local path of the cached main-picture thumbnail at mImageSize, used in two
                    // fields of ShareData.
                    String picPath = CommonUtil.getLocalImagePath(
                            CommonUtil.getCdnThumbURL(null, mArtistDetail.data.getMainPicture(), mImageSize)
                            );//imagePath为分享图片的路径,如果分享类型为网页不需要写imagePath
                    // Falls back to a fixed slogan when the summary is empty.
                    String message = TextUtils.isEmpty(mArtistDetail.data.getSummary())?"旺信行家，带你体验不一样的生活":mArtistDetail.data.getSummary();
                    ShareData data2 = new ShareData(
                            mArtistDetail.data.getName(),
                            message,
                            mArtistDetail.data.getH5ForWeixinUrl(),
                            picPath,
                            shareView,
                            ext,
                            picPath,
                            mArtistDetail.data.getH5ForWeixinUrl()
                            );
                    data2.setExtraShareStringForWeixinTitle(mArtistDetail.data.getName());
                    data2.setExtraShareStringForWeiboTitle("#旺信行家#我在旺信行家上发现一个有意思的行家: "+
                            mArtistDetail.data.getName()+"@旺信行家");
                    // Opens the share popup anchored to the scroll view. It receives the same
                    // ShareSyncData that the image listener signals once loading completes.
                    LsTransGate.popupShareWindowForActivity(this, mScrollView, data2, null, 0, TAG, false, data, true);
                }
                break;
            case R.id.button_left:
                // Tells the owner bar from the visitor bar by the label text set in updateButton.
                // If that text changes in one place but not the other, the owner is sent to chat
                // instead.
                if(!TextUtils.isEmpty(mButtonLeft.getText()) && mButtonLeft.getText().toString().equals("编辑个人资料")){
                    LsTransGate.gotoEditUserInfoActivity(this);
                } else {
                    LsTbsWrapper.ctrlClickedButton(TAG,"QFW_Click_IM");
                    onOpenIM(v);
                }
                break;
            case R.id.button_right:
                onInterestArtist(v);

                break;
            case R.id.buylist_layout:
                // A user id that Long.parseLong cannot read is logged and no screen opens. The
                // fans-list click is tracked either way.
                if(mArtistDetail != null && mArtistDetail.data != null) {
                    try {
                        LsTransGate.gotoLsFans(LsArtistDetailActivity.this,
                                Long.parseLong(mArtistDetail.data.getUserId()), false);
                    } catch (Exception e) {
                        WxLog.e(TAG, e.getMessage(), e);
                    }
                }
                TBS.Adv.ctrlClicked("Page_QFW_ISP_Detail", CT.Button,"QFW_Click_FansList");
                break;
            case R.id.cancel_view_video://取消查看视频
                //不继续查看视频，关闭弹窗
                if(mLsPopupWindow != null) {
                    mLsPopupWindow.hidePopUpWindow();
                }
                break;
            case R.id.continue_view_video://继续查看视频
                // Position 0 is the video slot and only has to fall inside mLsDetailCovers. With
                // type 2, the artist's cover video is played whatever the position.
                onPageClick(0, 2);
                break;
            case R.id.ls_artist_second_tab_feedback_tab_layout:
            case R.id.ls_artist_second_tab_feedback_tab:
            case R.id.ls_artist_feedback_tab_layout:
            case R.id.ls_artist_feedback_tab:
                // Switches to the activity list and restyles both the in-page and the pinned tab
                // rows, so the two stay in step.
                currentTab = ArtistActTab;
                vStory.setVisibility(View.GONE);
                vStudyShow.setVisibility(View.VISIBLE);
                mlsArtistContentTab.setTextColor(getResources().getColor(R.color.tab_normal_color));
                mLsArtistFeedbackTab.setTextColor(getResources().getColor(R.color.ls_common_blue));
                mLsArtistContentTabLine.setVisibility(View.INVISIBLE);
                mLsArtistFeedbackTabLine.setVisibility(View.VISIBLE);
                mLsArtistSecondTabContentTab.setTextColor(getResources().getColor(R.color.tab_normal_color));
                mLsArtistSecondTabFeedbackTab.setTextColor(getResources().getColor(R.color.ls_common_blue));
                mLsArtistSecondContentTabLine.setVisibility(View.GONE);
                mLsArtistSecondFeedbackTabLine.setVisibility(View.VISIBLE);
                // Runs 50 ms later, so the position is read after the content swap has had a
                // chance to relayout. When the in-page tab row then sits below the screen top, the
                // pinned copy is hidden.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        mLsArtistTabLayout.getLocationOnScreen(location);
                        if(location[1]>0) {
                            mLsArtistDetailSecondTab.setVisibility(View.GONE);
                        }
                    }
                }, 50);
                break;
            case R.id.ls_artist_second_tab_content_tab_layout:
            case R.id.ls_artist_second_tab_content_tab:
            case R.id.ls_artist_content_tab_layout:
            case R.id.ls_artist_content_tab:
                // Mirror of the activity case. While the story tab is current, checkActStat stops
                // paging.
                currentTab = ArtistStoryTab;
                vStory.setVisibility(View.VISIBLE);
                vStudyShow.setVisibility(View.GONE);
                mlsArtistContentTab.setTextColor(getResources().getColor(R.color.ls_common_blue));
                mLsArtistFeedbackTab.setTextColor(getResources().getColor(R.color.tab_normal_color));
                mLsArtistContentTabLine.setVisibility(View.VISIBLE);
                mLsArtistFeedbackTabLine.setVisibility(View.INVISIBLE);
                mLsArtistSecondTabContentTab.setTextColor(getResources().getColor(R.color.ls_common_blue));
                mLsArtistSecondTabFeedbackTab.setTextColor(getResources().getColor(R.color.tab_normal_color));
                mLsArtistSecondContentTabLine.setVisibility(View.VISIBLE);
                mLsArtistSecondFeedbackTabLine.setVisibility(View.GONE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        mLsArtistTabLayout.getLocationOnScreen(location);
                        if(location[1]>0) {
                            mLsArtistDetailSecondTab.setVisibility(View.GONE);
                        }
                    }
                }, 50);
                break;
            default:
                break;
        }
    }

    /**
     * Back first closes the popup when it is showing; only without it does the screen close.
     */
    @Override
    public void onBackPressed() {
        if(mLsPopupWindow != null && mLsPopupWindow.isShowing()) {
            mLsPopupWindow.hidePopUpWindow();
        } else {
            super.onBackPressed();
        }
    }

    public void onAllStory(View v){

    }

    public void onAllShows(View v){

    }

    /**
     * Opens a chat with the artist's nick. mArtistDetail.data must be present.
     */
    public void onOpenIM(View v){
        Intent intent = WangXinApi.getInstance().getIMKit().getChattingActivityIntent(mArtistDetail.data.getNick());
        startActivity(intent);
    }

    /**
     * Toggles following. The current fan flag goes to the server call, and the UI flips only when
     * the callback reports true. The stored flag and fan count are then updated, so the next click
     * sends the new state.
     */
    @SuppressWarnings("deprecation")
    public void onInterestArtist(View v){
        final boolean fan = Boolean.parseBoolean(mArtistDetail.data.getFan());
        if(fan){
            LsTbsWrapper.ctrlClickedButton(TAG,"QFW_Click_UnFollow");
        } else {
            LsTbsWrapper.ctrlClickedButton(TAG,"QFW_Click_Follow");
        }
        // Sends mOwnId as the target with the kind "artist". The current fan flag tells the call
        // which way to toggle.
        LsCommonRest.favorArtistOrActivity(Long.parseLong(mOwnId), "artist", fan, new OnAsyncMtopUICallback<Boolean>() {

            @Override
            public void onUpdateUI(Boolean result) {
                if(result!=null && result){
                    mButtonRightImg.setSelected(!fan);

                    if(!fan){
                        mButtonRight.setText("已关注");

                    }else{
                        mButtonRight.setText("关注");
                    }
                    LightServiceMainBaseFragment.doLsLikeAnimation(mButtonRightImg,!fan);
                    mArtistDetail.data.setFan(String.valueOf(!fan));
                    // The fan count is kept as a string. It rises on follow and falls on unfollow,
                    // clamped at 0, so "12" becomes "13" after following and "0" stays "0" after
                    // unfollowing.
                    int fans = Integer.parseInt(mArtistDetail.data.getFanCount());
                    if(!fan){
                        fans++;
                    }else{
                        fans--;
                        if(fans<0){
                            fans = 0;
                        }
                    }
                    mArtistDetail.data.setFanCount(String.valueOf(fans));
                }
            }
        });

    }

    /**
     * Receives the scroll offset. It pins the tab row once the real one reaches the title bar,
     * slides the title bar in or out around the header image top, then checks whether to load the
     * next activity page.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onScroll(int scrollY) {
        // Re-read on each event because the tab row moves as the story, activities or cards change
        // height.
        mLsArtistTabLayoutTop = mLsArtistTabLayout.getTop();
        // The threshold is the tab top minus the title height, so a tab at 900 px under a 150 px
        // title pins at scrollY 750. The visibility checks avoid resetting the view on every
        // event.
        if(scrollY >= mLsArtistTabLayoutTop-lsDetailTitleHeight) {

            if(mLsArtistDetailSecondTab.getVisibility() != View.VISIBLE) {
                mLsArtistDetailSecondTab.setVisibility(View.VISIBLE);
                WxLog.d("test","onScroll true");
            }
        } else if(scrollY < mLsArtistTabLayoutTop-lsDetailTitleHeight){
            if(mLsArtistDetailSecondTab.getVisibility() != View.GONE) {
                mLsArtistDetailSecondTab.setVisibility(View.GONE);
                WxLog.d("test","onScroll false");
            }

        }

        // A scrollY equal to the header top matches neither branch, so the title bar keeps its
        // current state.
        int top = vHeaderImg.getTop();
        if(scrollY>top){
            if(!mTitleIn){
                mTitleIn = true;
                mTitleBar.setBackgroundColor(getResources().getColor(R.color.ls_common_blue));
                mTitleBar.clearAnimation();

                // The blue background is set both before the slide-in and at its end, so the bar
                // is blue throughout.
                mSlideInFromTop.setDuration(500);
                mSlideInFromTop.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mTitleBar.setBackgroundColor(getResources().getColor(R.color.ls_common_blue));
                    }
                });
                mTitleBar.startAnimation(mSlideInFromTop);
                mLsTitleTv.setVisibility(View.VISIBLE);
            }
        }else if(scrollY<top){
            // On slide-out the background turns transparent only when the animation ends, so the
            // bar stays blue while it leaves.
            if(mTitleIn){
                mTitleIn = false;
                mTitleBar.clearAnimation();
                mSlideOutToTop.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mTitleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                });
                mSlideOutToTop.setDuration(500);
                mTitleBar.startAnimation(mSlideOutToTop);
                mLsTitleTv.setVisibility(View.GONE);
            }
        }
        //活动滚动加载
        checkActStat(scrollY);
    }

    /**
     * Estimates the scroll offset at which the user is two items from the end of the loaded
     * activities, and requests the next page once scrolled past it. It runs only while more pages
     * exist, the activity tab is current and at least one card exists, because the first card's
     * measured height is the per-item estimate.
     */
    private void checkActStat(int scrollY) {
        if(mHasMoreAct && currentTab == ArtistActTab && vStudyShow != null && vStudyShow.getChildCount() > 0) {
            int itemHeight = vStudyShow.getChildAt(0).getMeasuredHeight();
            float heightBase = mLsArtistTabLayoutTop+50*mDm.density;
            float currentNum = (mActNextPage-1)*PAGE_SIZE-2;//距已加载末尾2项时加载下一页
            // Example at density 3 with page 1 loaded (mActNextPage 2) and a tab top of 1200:
            // heightBase = 1200 + 150 = 1350. 8 items of 800 + 30 px add 6640, and subtracting a
            // 1920 px screen height gives 6070, so scrolling past 6070 requests page 2.
            int calHeight = (int)(heightBase+(itemHeight+10*mDm.density)*currentNum-mDm.heightPixels);
            WxLog.d("test", "calHeight:"+calHeight+" scrollY:"+scrollY);
            // Repeated calls while a request is in flight are dropped by the isActRequesting
            // guard.
            if(scrollY>calHeight) {
                getServantActListBiz(Long.parseLong(mOwnId), mActNextPage, PAGE_SIZE);
            }
        }
    }

    /**
     * The type is ignored; any call shows the no-network video popup.
     */
    @Override
    public void onShowDialog(int type) {
        showNetNullDialog();
    }

    /**
     * Creates the popup once and reuses it. Its cancel and continue buttons route to onClick,
     * where continue plays the cover video.
     */
    private void showNetNullDialog() {
        if(mLsPopupWindow == null) {
            mLsPopupWindow = new LsPopupWindow(this);
            mLsPopupWindow.initView(mScrollView, R.layout.ls_net_null_dialog_layout, R.dimen.ls_act_detail_net_null_height,
                    new ViewInit() {

                        @Override
                        public void initView(View rootView) {
                            rootView.findViewById(R.id.cancel_view_video).setOnClickListener(LsArtistDetailActivity.this);
                            rootView.findViewById(R.id.continue_view_video).setOnClickListener(LsArtistDetailActivity.this);

                        }
                    });
        }
        mLsPopupWindow.showPopUpWindow();
    }

    /**
     * Binds the views, then requests the first activity page. Page 1 is passed directly while
     * mActNextPage still holds 1, and the callback advances it to 2.
     */
    @Override
    protected void initLsViews() {
        initView();
        getServantActListBiz(Long.parseLong(mOwnId), 1, PAGE_SIZE);
    }

    @Override
    protected SpannableString getFailTextString() {
        return null;
    }

    /**
     * Lets the loading base show a refresh button on failure. reFresh then reruns the detail
     * request.
     */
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
     * Counts successful image loads for one share and signals ShareSyncData when the count reaches
     * totalNum.
     */
    private class ShareWXNetworkImageViewLoadListener implements WXNetworkImageViewLoadListener {
        private int currentNum = 0;
        private int totalNum;
        private ShareSyncData mShareSyncData;
        public ShareWXNetworkImageViewLoadListener(int totalNum
                ,ShareSyncData mShareSyncData){
            this.totalNum = totalNum;
            this.mShareSyncData = mShareSyncData;
        }

        @Override
        public void loadImageSuc(String url, Bitmap bitmap) {
            WxLog.d("test", "ShareWXNetworkImageViewLoadListener suc:"+url);
            if(mShareSyncData != null) {
                // notify() may be called only while holding the monitor, so the increment and the
                // wake-up both happen inside this block on the share data's lock.
                synchronized(mShareSyncData.getLockObject()) {
                    currentNum++;
                    // Fires on reaching exactly totalNum. Further successes after that do not
                    // notify again.
                    if(currentNum == totalNum) {
                        WxLog.d("test", "ShareWXNetworkImageViewLoadListener finish");
                        if(mShareSyncData != null) {
                            mShareSyncData.setImageLoaded(true);
                            // setImageLoaded comes first, so a thread woken on the lock can check
                            // the flag. notify wakes one waiter.
                            mShareSyncData.getLockObject().notify();
                        }
                    }
                }
            }

        }

        /**
         * A failure is only logged and not counted. With any failed image, currentNum stays below
         * totalNum and no notify happens.
         */
        @Override
        public void loadImageFail(String url) {
            WxLog.d("test", "ShareWXNetworkImageViewLoadListener fail:"+url);
        }
    }

    /**
     * Retry entry from the loading base. It repeats the detail request for the same owner id.
     */
    @Override
    protected void reFresh() {
        reFreshData();
    }

    /**
     * Handles a carousel tap by type: 2 plays the artist's cover video, and 1 opens the
     * full-screen viewer over the carousel items. Positions outside mLsDetailCovers are ignored.
     */
    @Override
    public void onPageClick(int position, int type) {
        if(position >=0 && position < mLsDetailCovers.size()) {
            LsDetailCover cover = mLsDetailCovers.get(position);
            if(cover != null && type == 2) {
                CoverVideo video = mArtistDetail.data.getCoverVideo();
                if(video != null)
                {
                    String url = video.getUrl();
                    Intent intent = new Intent(LsArtistDetailActivity.this,
                            VideoPlayerActivity.class);
                    intent.putExtra("video_url", url);
                    startActivity(intent);
                    LsTbsWrapper.ctrlClickedButton(TAG,"QFW_Click_PlayIntroVideo");
                }
            } else if(cover != null && type == 1){
                //大图显示图片
                List<PicViewObject> imageUrls = new ArrayList<PicViewObject>();
                // Builds a viewer entry from each non-null carousel item, including the video
                // slot, which carries the main picture URL. Ids start at 1.
                long picId = 0;
                for(LsDetailCover item:mLsDetailCovers){
                    if(item != null) {
                        PicViewObject viewObject = new PicViewObject();
                        viewObject.setPicId(++picId);
                        viewObject.setPicPreViewUrl(item.getUrl());
                        viewObject.setPicUrl(item.getUrl());
                        viewObject.setFrom(0);
                        viewObject.setPicType(1);
                        imageUrls.add(viewObject);
                    }
                }
                // The tapped position picks the image the viewer opens on.
                MulitImageVO vo = new MulitImageVO(position, imageUrls);

                Intent mulitImageIntent = new Intent(LsArtistDetailActivity.this, MultiImageActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("mulit_image_vo", vo);
                mulitImageIntent.putExtra("mulit_image_vo", extras);
                mulitImageIntent.putExtra("mulit_image_title_button_visable", false);
                mulitImageIntent.putExtra("mulit_image_pick_mode", 0);
                mulitImageIntent.putExtra("mulit_image_single_touch_back", true);
                mulitImageIntent.putExtra("mulit_image_hide_title", true);
                mulitImageIntent.putExtra("caller_from", 1);
                UserContext userContext = new UserContext(WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(),
                        WangXinApi.getInstance().getAccount().getYWIMCore().getAppKey());
                mulitImageIntent.putExtra("user_context", userContext);
                // Starts the viewer with request code 24 and records a big-image view event.
                startActivityForResult(mulitImageIntent, 24);
                LsTbsWrapper.ctrlClickedButton(TAG,"QFW_Click_ViewIntroBigImage");
            }
        }
    }
}
