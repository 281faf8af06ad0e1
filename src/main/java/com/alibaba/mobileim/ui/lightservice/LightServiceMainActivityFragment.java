/*
 * Drives the main card feed screen: a pull-to-refresh list of cards below a header that holds an
 * auto-rotating top banner pager, fixed centre banner images, a bar of navigation rules and a
 * new-activity tip, plus a floating copy of that bar that appears while scrolling. Three requests
 * through LsCardPresenter feed it: the card list (mInitCallback for page one, mNextCallback for
 * later pages), the banner list and the rule list. Each request records its own result code, and
 * the failure view appears only once all three codes are failures. Choosing a navigation rule
 * turns its JSON parameters into parameterMap, which later card queries reuse, and the selection
 * is mirrored between the header bar and the floating bar. EventBus and a local broadcast receiver
 * are registered in onCreate and unregistered in onDestroy; the last-refresh times, viewed
 * activity ids and shortcut flags are kept in the "lightServiceNewFile" preferences.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.lightservice.CityChangeConfirmEvent;
import com.alibaba.mobileim.eventbus.lightservice.DifferentCitySelectEvent;
import com.alibaba.mobileim.eventbus.lightservice.FavorArtistOrActivityEvent;
import com.alibaba.mobileim.fundamental.widget.LoopViewPager;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.pageindicator.CircleLoopPageIndicator;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.fundamental.widget.slidingmenu.SlidingMenu;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsArtistRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsBuyerRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.BannerList;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ADCard;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ActivityCard;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.CardData;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.IlifecardlistResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ServantCard;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.rule.DataList;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.rule.RuleList;
import com.alibaba.mobileim.gingko.plugin.action.ActionParam;
import com.alibaba.mobileim.gingko.plugin.action.ActionProxy;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsCardPresenter;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsValueManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.gingko.utils.LsUtil;
import com.alibaba.mobileim.ui.common.ScreenReceiver;
import com.alibaba.mobileim.ui.common.lbs.LBSLocationNotify;
import com.alibaba.mobileim.ui.common.lbs.LBSManager;
import com.alibaba.mobileim.ui.lightservice.adapter.LiteServiceMainNewAdapter;
import com.alibaba.mobileim.ui.lightservice.anim.LsLoadingView;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.MemoryManager;
import com.amap.api.location.AMapLocation;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fragment is its own listener for clicks on the refresh and tip views, list scrolls, list
 * item taps and city location results, so these callbacks all share the fields below.
 */
public class LightServiceMainActivityFragment extends Fragment implements
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,LBSLocationNotify {
    public static final String TAG = "LightServiceMainActivityFragment";

    /**
     * Set in initData from LsCardPresenter.getInstance(); the pull-to-refresh, city-event and
     * click paths use it through this field, so initData must have run before any of them fires.
     */
    private LsCardPresenter mLsCardPresenter;
    private String mCurrentQueryType;
    /**
     * Read from the "ls_rank" preference in initData; it stays 0 when that value is empty or does
     * not parse as an int, and is passed unchanged to every card query.
     */
    private int mRank;
    /**
     * Page size for every card query; a cached list that is non-empty but shorter than this counts
     * as the last page, so 7 cached cards set mHasMore to false while 10 cached cards leave it
     * true.
     */
    public static final int PageSize = 10;
    public static final String BANNER_QUERY_TYPE = "1,3";
    /**
     * Group names requested from queryQuickEntry; both rule callbacks split the reply by the same
     * two names, RULE_TYPE_NAVIGATION and RULE_TYPE_BROWSETIPS, and drop any other group.
     */
    public static final String RULE_QUERY_TYPE = "navigation,browseTips";

    public static final String ViewByConditionACTION = "ViewByConditionACTION";
    public static final String QueryType = "QueryType";
    public static final String Condition = "condition";
    public static final String CARD = "card";
    /**
     * Backing list handed to mAdapter by reference in onCreateView; callbacks clear and refill it
     * in place and then call notifyDataSetChanged, so replacing it with a new list would leave the
     * adapter showing the old one.
     */
    private List<CardData> items = new ArrayList<CardData>();
    private List<DataList> mNavigationRuleList;
    private List<DataList> mBrowseTipsRuleList;
    private View mViewPagerContainer;
    private LoopViewPager mHeaderViewPager;
    private CircleLoopPageIndicator mHeaderViewIndicator;
    private BannerImageAdapter mBannerImageAdapter;
    private LinearLayout mNavigationContainer;
    private LinearLayout mBannerCardContainer;
    private List<com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.DataList> mTopBannerList;
    private List<com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.DataList> mCenterBannerCardList;
    /**
     * Name of the selected navigation rule; the two bar-building methods set it to null when none
     * of the rebuilt items matches it, which makes them fall back to the first rule, and the
     * unread-count query after page one runs only while it equals "全部".
     */
    private String currentSelectNavigation = "全部";
    /**
     * One-shot flag: while set, the next card result holding at least ten items gets a synthetic
     * type "5" card inserted at index 10, after which the flag is cleared.
     */
    private boolean isShowBrowseTipsItem = false;
    /**
     * Set by the list's touch listener from the finger's direction (true when the finger moved
     * more than 30 px down, false when it moved more than 60 px up) and read by onScroll to show
     * or hide the floating navigation bar.
     */
    private boolean isScrollToUp=false;
    /**
     * Whole banner reply kept after a successful banner query; handleMessage rotates the pager
     * only while this is non-null.
     */
    private BannerList mTotalBannerList;
    /**
     * Passed as the condition argument to the card queries issued from navigation clicks and the
     * city-change event.
     */
    private final String mCondition = "";
    private Handler mHandler = new Handler();
    private PullToRefreshListView mPullToRefreshListView;
    private LsLoadingView mLsLoadingView;
    private View mLoading_container;
    private FrameLayout mActLsloading;
    private TextView mActLsFailTv;
    private TextView mActLsRefreshTv;
    private View mActLsFailLayoutView;
	private IWangXinAccount mAccount;

    /**
     * 0:还未请求,默认<br/>
     * 1:请求的结果为成功<br/>
     * -1:请求的结果为失败<br/>
     */
    private int queryRequestResultCode = 0;
    /**
     * Banner and rule request states use the same three values as the card state above; loadFail
     * runs only when all three equal REQUEST_RESULT_FAILURE, so a single successful request keeps
     * the content visible.
     */
    private int queryBannerRequestResultCode = 0;
    private int queryRuleRequestResultCode = 0;

    /**
     * Set from ScreenReceiver.BackgroundEvent; refreshListAfterHalfAnHour consumes it and resets
     * it to false, so the refresh check runs once per return from the background.
     */
    private boolean mIsInBackground;
    public static final int REQUEST_RESULT_FAILURE = -1;
    public static final int REQUEST_RESULT_NOT_SURE = 0;
    public static final int REQUEST_RESULT_SUCCESS = 1;
    /**
     * Updated from isHasMore of each card response and from the size of the cached list; the
     * callbacks store it but the pull-up handler queries regardless of its value.
     */
    private boolean mHasMore = true;
    private LiteServiceMainNewAdapter mAdapter;
    /**
     * Page the next pull-up request asks for: reset to 1 before each page-one query, set to 2 once
     * page one or the cached list fills the list, and incremented after each non-empty later page.
     */
    private int mActNextPage = 1;
    public static final String ACT_TYPE = "2,4";
    public static final String ONLY_ACT_TYPE = "4";
    private View mHeaderView;
    private ListView mListView;
    /**
     * Static and overwritten in onCreate from the screen width; initListViewHeader and the banner
     * fragments read it, so onCreate must run before the header is built.
     */
    private static int BANNER_HEIGHT_IN_DP = 150;
    /**
     * rule list中的分组
     */
    public static final String RULE_TYPE_NAVIGATION = "navigation";
    public static final String RULE_TYPE_BROWSETIPS = "browseTips";
    public static final String BANNER_TYPE_TOP_MESSAGE = "4";
    public static final String BANNER_TYPE_TOP = "1";
    public static final String BANNER_TYPE_SPLASH = "2";
    public static final String BANNER_TYPE_CENTER = "3";
    /**
     * what value of the single message type that MsgHandler queues to advance the top banner
     * pager.
     */
    public static final int CHANGE_BANNER_HANDLER_MSG_WHAT = 51;
    private LightServiceMainNewActivity mActivity;
    private CustomImageLoader mImageLoader;
    private Map<String,String> parameterMap = null;
    /**
     * Full screen width in px and the matching height at a 76:57 ratio, both computed in onCreate
     * and used for every centre banner image.
     */
    private static int BANNER_CARD_WIDTH_IN_PX = 0;
    private static int BANNER_CARD_HEIGHT_IN_PX = 0;
    private boolean isShowBanner;
    /**
     * Owns the pending banner-rotation message; stopBannerAutoLoop clears it and
     * startBannerAutoLoop queues it again.
     */
    private Handler mChangeViewPagerHandler=new MsgHandler(this);
    /**
     * Lower time bound for the unread-activity count; it is clamped to at most thirty days back,
     * and the tip click sends it as "publish_time".
     */
    private long lastFetchNewTime;
    /**
     * Activity ids already reported as viewed today, restored from preferences in initData; the
     * adapter receives both sets and onStop moves the not-yet-uploaded ids into this one.
     */
    private Set<Long> mViewedActIdSet = new HashSet<Long>();
    /**
     * Ids the adapter can add that have not been reported yet; onStop sends them in one analytics
     * event, merges them into mViewedActIdSet and clears this set.
     */
    private Set<Long> mViewedNotUploadActIdSet = new HashSet<Long>();
    /**
     * First visible item at the moment the floating bar was last shown while the finger moved
     * down; onScroll hides the bar again once the list moves more than two items past it.
     */
    private int mLastShowFakeNavigationItem;
    /**
     * Computed in onScroll: true once the header navigation bar has scrolled under the title area
     * or the header is off screen, while navigation rules exist.
     */
    private boolean isShowFakeNavigationTips;
    private TextView mNewActivityTips;
    /**
     * True while the rule reply contained navigation rules and the header bar is visible; onScroll
     * never shows the floating bar while it is false.
     */
    private boolean isShowNavigationTips;
    private LinearLayout mFakeNavigationContainer;
    private RelativeLayout mNewActivityTipsLayout;

    //卡片列表的首页刷新
    private IWxCallback mInitCallback = new IWxCallback() {

        // Handles page one of the card list: a non-empty result replaces items, an empty result
        // shows a single empty-state card, and either way the refresh spinner is stopped. A
        // non-empty result also starts the unread-activity count when a city is chosen and "全部" is
        // selected.
        @Override
        public void onSuccess(Object... results) {
            // Only a single IlifecardlistResponse argument is processed; any other shape skips
            // straight to the failure post further down.
            if(results!=null&&results.length==1&&results[0] instanceof IlifecardlistResponse){
                final IlifecardlistResponse ilifecardlistResponse=(IlifecardlistResponse)results[0];
                final List<CardData> cardList=ilifecardlistResponse.getCardDataList();
                WxLog.d("test","queryLoad_suc");
                if(cardList!=null&&cardList.size()>0){
                    // The UI work is posted to mHandler so the list, labels and adapter are
                    // changed on the thread that owns mHandler, whichever thread delivers the
                    // callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Marks the card request as succeeded and hides the failure layer, so
                            // a later failure of banner or rule no longer triggers loadFail.
                            queryRequestResultCode = REQUEST_RESULT_SUCCESS;
                            loadSuccess();
                            // The pull-up labels are reset here because mNextCallback switches
                            // them to the "no more" text when the server reports the last page; a
                            // fresh page one restores them.
                            mPullToRefreshListView
                                    .setPullLabel("向上滑动加载更多…",
                                            PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                            mPullToRefreshListView
                                    .setReleaseLabel("释放立即刷新…",
                                            PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                            mPullToRefreshListView
                                    .setRefreshingLabel("正在加载…",
                                            PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

                            // Page one has just been loaded, so the next pull-up asks for page 2.
                            mActNextPage = 2;
                            mHasMore=ilifecardlistResponse.isHasMore();
                            items.clear();
                            items.addAll(cardList);
                            // With three or fewer cards the list is too short to scroll the header
                            // away, so the floating bar is hidden.
                            if(items.size()<=3&&mFakeNavigationContainer!=null){
                                mFakeNavigationContainer.setVisibility(View.GONE);
                            }

                            // Example: with 12 cards the tip card becomes the 11th entry at index
                            // 10 and the former 11th and 12th cards shift down by one; with 9
                            // cards nothing is inserted and the flag stays set for the next page.
                            if(isShowBrowseTipsItem&&items!=null&&items.size()>=10){
                                CardData data=new CardData();
                                data.setType("5");
                                data.setTargetId("browsetips");
                                items.add(10,data);
                                isShowBrowseTipsItem =false;
                            }
                            if(mAdapter!=null){
                                mAdapter.notifyDataSetChanged();
                            }
                            mPullToRefreshListView.onRefreshComplete(false,true);

                            // The city stored under "ls_city" decides whether the new-activity
                            // count is worth asking for; with no city chosen the tip is left as it
                            // is.
                            SharedPreferences sp = PrefsTools.getPreferences(
                                    IMChannel.getApplication(),
                                    "lightServiceNewFile");
                            String currentCity = sp.getString(
                                    "ls_city",
                                    "");
                            //如果城市选择了
                            if (!TextUtils.isEmpty(currentCity)){
                                //选中“全部”时获取未读活动数
                                if(!TextUtils.isEmpty(currentSelectNavigation)&&currentSelectNavigation.equals("全部")){
                                    lastFetchNewTime = sp.getLong(
                                            LightServiceMainNewActivity.LAST_REFRESH_TIME_TO_GET_UNREAD_ACTIVITY,
                                            0);
                                    // A stored time of 0 means the count has never been fetched,
                                    // so the else branch only records the current time as the
                                    // starting point.
                                    if (lastFetchNewTime > 0) { //说明不是第一次请求
                                        // 30*24*3600 is 2,592,000 in int arithmetic and the final
                                        // 1000l makes the product a long, 2,592,000,000 ms;
                                        // multiplying by an int 1000 would overflow int.
                                        long monthAgo = System.currentTimeMillis() - 30 * 24 * 3600 * 1000l;
                                        // Clamps the start to thirty days back, so a last fetch
                                        // made 45 days ago is counted from 30 days ago instead.
                                        if (lastFetchNewTime < monthAgo) {
                                            lastFetchNewTime = monthAgo;
                                        }
                                        //获取当前选择城市的，在上次拉取时间点之后的未读活动总数
                                        mLsCardPresenter.queryUnreadActivityAfterLastRefresh(lastFetchNewTime,
                                                mUnreadCountAfterLastRefreshCallback);
                                    }
                                    else { //说明是第一次请求
                                        // First fetch: the current time is stored as the baseline
                                        // and no count is requested, so the tip can appear only on
                                        // a later page-one load.
                                        lastFetchNewTime = System.currentTimeMillis();
                                        //保存接口调用的时间
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putLong(LightServiceMainNewActivity.LAST_REFRESH_TIME_TO_GET_UNREAD_ACTIVITY,
                                                lastFetchNewTime);
                                        editor.apply();
                                    }
                                }
                                //选中其他导航项时隐藏新活动提示
                                else if(mNewActivityTipsLayout != null && mNewActivityTipsLayout.isShown()){
                                    mNewActivityTipsLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    // Returning here skips the failure post below, which is reached only when the
                    // response shape is wrong or the card list is empty.
                    return;
                }else{
                    // Empty result: items is reduced to a single type "6" placeholder card, and
                    // the page counter goes back to 1 so a pull-up asks for page one again.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mFakeNavigationContainer!=null){
                                mFakeNavigationContainer.setVisibility(View.GONE);
                            }
                            mActNextPage=1;
                            items.clear();
                            CardData data = new CardData();
                            data.setType("6");
                            data.setTargetId("card_empty_view");
                            items.add(data);
                            mHasMore =ilifecardlistResponse.isHasMore();
                            if(mAdapter!=null){
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
            // Marks the card request as failed and shows the failure view if the banner and rule
            // requests have failed too.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mPullToRefreshListView!=null){
                        mPullToRefreshListView.onRefreshComplete(false, true);
                    }
                    queryRequestResultCode = REQUEST_RESULT_FAILURE;
                    // All three requests must be failures before the full-screen failure view
                    // appears.
                    if(queryRequestResultCode==REQUEST_RESULT_FAILURE&&queryBannerRequestResultCode==REQUEST_RESULT_FAILURE&&queryRuleRequestResultCode==REQUEST_RESULT_FAILURE){
                        loadFail();
                    }

                }
            });

        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(int code, String info) {
            // A failed page-one request shows a no-network toast when the device is offline, and
            // marks the card request failed only if no cards are shown, so a failed refresh keeps
            // the cards already on screen.
            WxLog.d("test","queryLoad_FAIL");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPullToRefreshListView != null) {
                        mPullToRefreshListView.onRefreshComplete(false, true);
                    }
                    if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){
                        NotificationUtils.showToast(R.string.net_null,IMChannel.getApplication());
                    }
                    // With a null adapter or zero entries there is nothing to keep, so the failure
                    // state is recorded and combined with the other two requests.
                    if(mAdapter==null||mAdapter.getCount()<=0) {
                        queryRequestResultCode = REQUEST_RESULT_FAILURE;
                        if(queryRequestResultCode==REQUEST_RESULT_FAILURE&&queryBannerRequestResultCode==REQUEST_RESULT_FAILURE&&queryRuleRequestResultCode==REQUEST_RESULT_FAILURE){
                            loadFail();
                        }
                    }
                }
            });
        }
    };


    private IWxCallback mNextCallback = new IWxCallback() {


        @Override
        public void onSuccess(Object... results) {
            if(results!=null&&results.length==1&&results[0] instanceof IlifecardlistResponse){
                final IlifecardlistResponse ilifecardlistResponse=(IlifecardlistResponse)results[0];
                // On the last page the pull-up labels all read "没有更多了"; the listener still fires,
                // but the labels tell the user no further cards exist.
                if(!ilifecardlistResponse.isHasMore()){
                    mPullToRefreshListView
                            .setPullLabel("没有更多了",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                    mPullToRefreshListView
                            .setReleaseLabel("没有更多了",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                    mPullToRefreshListView
                            .setRefreshingLabel("没有更多了",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                }else{
                    mPullToRefreshListView
                            .setPullLabel("向上滑动加载更多…",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                    mPullToRefreshListView
                            .setReleaseLabel("释放立即刷新…",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                    mPullToRefreshListView
                            .setRefreshingLabel("正在加载…",
                                    PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                }

                final List<CardData> cardList=ilifecardlistResponse.getCardDataList();
                if(cardList!=null&&cardList.size()>0){
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The page counter moves on only when the page brought cards; an empty
                            // page leaves it unchanged so the same page is asked for again.
                            mActNextPage++;
                            mHasMore = ilifecardlistResponse.isHasMore();
                            // Duplicates are detected by type concatenated with target id; for
                            // example a type "4" card with target id "1001" has key "41001", and a
                            // new card with the same key is dropped.
                            Set<String> set = new HashSet<String>();
                            for (CardData data : items) {
                                String key = data.getType() + data.getTargetId();
                                set.add(key);
                            }
                            for (CardData data : cardList) {
                                String key = data.getType() + data.getTargetId();
                                if (!set.contains(key)) {
                                    items.add(data);
                                }
                            }
                            // Same one-shot browse-tips insertion as for page one, for the case
                            // where page one had fewer than ten cards and this page brings the
                            // list to ten or more.
                            if(isShowBrowseTipsItem&&items!=null&&items.size()>=10){
                                CardData data=new CardData();
                                data.setType("5");
                                data.setTargetId("browsetips");
                                items.add(10,data);
                                isShowBrowseTipsItem =false;
                            }
                            mAdapter.notifyDataSetChanged();
                            mPullToRefreshListView.onRefreshComplete(false,true);
                        }
                    });
                }else{
                    // Empty page: only the has-more flag and the spinner change, and items is left
                    // as it was.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mHasMore = ilifecardlistResponse.isHasMore();
                            mAdapter.notifyDataSetChanged();
                            mPullToRefreshListView.onRefreshComplete(false,true);
                        }
                    });
                }
            }
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(int code, String info) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mPullToRefreshListView.onRefreshComplete(false,true);
                }
            });
        }
    };
    //上次刷新之后的未读活动数的回调
    private IWxCallback mUnreadCountAfterLastRefreshCallback = new IWxCallback() {
        @Override
        public void onSuccess(Object... results) {
            if (results != null && results.length == 1 && results[0] instanceof IlifecardlistResponse) {
                final IlifecardlistResponse ilifecardlistResponse = (IlifecardlistResponse)results[0];
                if(TextUtils.isEmpty(ilifecardlistResponse.getTotalCount()))
                {
                    return;
                }
                // The total arrives as a string and is parsed before posting, so the posted
                // runnable only formats and shows it.
                final long currenttotalCount=Long.parseLong(ilifecardlistResponse.getTotalCount());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        long totalCount=currenttotalCount;
                        if (totalCount > 0) {
                            // The text view is used as the null check for both header views, since
                            // both are looked up together in initListViewHeader.
                            if (mNewActivityTips != null) {
                                String text = totalCount + "个新活动";
                                mNewActivityTips.setText(text);
                                mNewActivityTipsLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (mNewActivityTips != null) {
                                mNewActivityTipsLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onError(int i, String s) {

        }

        @Override
        public void onProgress(int i) {

        }
    };

    public OnAsyncMtopUICallback<BannerList> mBannerListCallback = new OnAsyncMtopUICallback<BannerList>(){
        @Override
        public void onUpdateUI(final BannerList data) {
            if (data != null &&
                    (data.getDataList()!=null && data.getDataList().size()>0)) {
                // A finishing activity makes the callback return before any state or view changes,
                // so a late reply does not touch a screen that is closing.
                if (mActivity.isFinishing()) {
                    return;
                }
                //这里需要将 signin button 的位置移动到 top
                mActivity.setOriginPositionOfSignInButton(true);
                queryBannerRequestResultCode = REQUEST_RESULT_SUCCESS;
                loadSuccess();
                mHeaderView.findViewById(R.id.pager_layout).setVisibility(View.VISIBLE);
                mTotalBannerList = data;
                //这里将所有bannList中的数据 按照类型分为：顶部滚动banner，中间固定banner
                mTopBannerList = new ArrayList<com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.DataList>();
                mCenterBannerCardList = new ArrayList<com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.DataList>();
                // Card types "2" and "4" are ignored here, as are entries without a card type.
                for (final com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.DataList bannerData : mTotalBannerList.getDataList()) {
                    /**
                     * 1:顶部banner
                     * 2:启动闪屏banner
                     * 3:中间固定banner
                     * 4:顶部消息
                     */
                    if (bannerData.getCardType() != null && bannerData.getCardType().equals(BANNER_TYPE_TOP)) {
                        //顶部滚动banner的实现
                        mTopBannerList.add(bannerData);
                    } else if(bannerData.getCardType() != null && bannerData.getCardType().equals(BANNER_TYPE_CENTER)){
                        mCenterBannerCardList.add(bannerData);
                    }
                }
                //初始化中间banner
                mBannerCardContainer.removeAllViews();
                // Each centre banner becomes a full-width image sized BANNER_CARD_WIDTH_IN_PX by
                // BANNER_CARD_HEIGHT_IN_PX, so on a 1080 px wide screen each one is 1080 by 810
                // px, stacked with a 2 px top margin.
                for (final com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.DataList bannerData : mCenterBannerCardList) {
                    WxCustomNetworkImageView networkImageView = new WxCustomNetworkImageView(mActivity);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BANNER_CARD_WIDTH_IN_PX, BANNER_CARD_HEIGHT_IN_PX);
                    layoutParams.topMargin = 2;
                    networkImageView.setLayoutParams(layoutParams);
                    // Tapping a centre banner runs its content URL as an action, tagged "BANNER"
                    // so callAction attaches the sharing fields to the returned intent.
                    networkImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> actions = new ArrayList<String>();
                            actions.add(bannerData.getContentUrl());
                            callAction(actions,"BANNER",bannerData);
                        }
                    });
                    networkImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    networkImageView.setErrorImageResId(R.drawable.pic_loading);
                    // Both the error and the placeholder image use the loading picture, so a
                    // failed download looks the same as one still in progress.
                    networkImageView.setDefaultImageResId(R.drawable.pic_loading);
                    networkImageView.setImageUrlEnabled(
                            bannerData.getMainPic(),
                            mImageLoader);
                    mBannerCardContainer.addView(networkImageView);
                }

                //初始化顶部滚动banner根据是否有数据进一步处理
                if (mTopBannerList!=null &&mTopBannerList.size() > 0) {
                    isShowBanner = true;
                    // The pager adapter is re-attached and refreshed only when the list reports
                    // exactly two header views; with any other header count the existing adapter
                    // is left as it is.
                    if (mListView.getHeaderViewsCount() == 2) {
                        final int length = mBannerImageAdapter.getCount();
                        // The indicator is reset to the first dot together with the new adapter,
                        // because re-attaching starts the pager again at its first page.
                        mHeaderViewIndicator.setTotal(length);
                        mHeaderViewIndicator.setIndex(0);
                        mHeaderViewPager.setAdapter(mBannerImageAdapter);
                        mBannerImageAdapter.notifyDataSetChanged();
                    }
                    //banner数目大于一条显示indicator
                    if(mTopBannerList.size()==1){
                        mHeaderViewIndicator.setVisibility(View.GONE);
                    }else{
                        mHeaderViewIndicator.setVisibility(View.VISIBLE);
                        //开启滚动
                        stopBannerAutoLoop();
                        startBannerAutoLoop();
                    }
                    // Scrolls the list back to the top so the freshly filled banner is in view.
                    gotoTop();
                } else {
                    isShowBanner = false;
                    mHeaderView.findViewById(R.id.pager_layout).setVisibility(View.GONE);
                }
            }else{
                // Empty or null banner reply: the sign-in button goes back to its other position,
                // centre images are removed and the pager is hidden before the banner failure is
                // recorded.
                mActivity.setOriginPositionOfSignInButton(false);
                if(mBannerCardContainer!=null){
                    mBannerCardContainer.removeAllViews();
                }
                isShowBanner = false;
                if (mHeaderView != null) {
                    mHeaderView.findViewById(R.id.pager_layout).setVisibility(View.GONE);
                }
                queryBannerRequestResultCode = REQUEST_RESULT_FAILURE;
                if(queryRequestResultCode==REQUEST_RESULT_FAILURE&&queryBannerRequestResultCode==REQUEST_RESULT_FAILURE&&queryRuleRequestResultCode==REQUEST_RESULT_FAILURE){
                    loadFail();
                }
            }
        }
    };
    //Query Rule
    public OnAsyncMtopUICallback<RuleList> mRuleListCallback = new OnAsyncMtopUICallback<RuleList>(){
        @Override
        public void onUpdateUI(final RuleList data) {
            if (data != null &&
                    (data.getDataList()!=null && data.getDataList().size()>0)) {
                // Returns early for a finishing activity, before any state or view changes.
                if (mActivity.isFinishing()) {
                    return;
                }
                queryRuleRequestResultCode = REQUEST_RESULT_SUCCESS;
                loadSuccess();

                // Both lists are replaced, not cleared, so the adapter keeps whatever browse-tips
                // list it was handed earlier until setmBrowseTipsRuleList is called again.
                mNavigationRuleList = new ArrayList<DataList>();
                mBrowseTipsRuleList = new ArrayList<DataList>();
                final List<DataList> dataList = data.getDataList();
                for (final DataList d : dataList) {
                    if (RULE_TYPE_NAVIGATION.equals(d.getGroupName())) {
                        mNavigationRuleList.add(d);
                    } else if (RULE_TYPE_BROWSETIPS.equals(d.getGroupName())) {
                        mBrowseTipsRuleList.add(d);
                    }
                }
                if (mNavigationRuleList.size() > 0) {
                    if(mNavigationContainer!=null){
                        // The floating bar is emptied before rebuilding, and
                        // setupNavigationContainer runs first so that its fallback to the first
                        // rule has already set currentSelectNavigation when the floating bar is
                        // built.
                        mFakeNavigationContainer.removeAllViews();
                        mNavigationContainer.setVisibility(View.VISIBLE);
                        mNavigationContainer.removeAllViews();
                        isShowNavigationTips = true;
                        setupNavigationContainer();
                        setupFakeNavigationContainer();
                    }
                } else {
                    // No navigation rules: the header bar is hidden and isShowNavigationTips is
                    // cleared, which keeps onScroll from showing the floating bar.
                    if (mNavigationContainer != null) {
                        mNavigationContainer.setVisibility(View.GONE);
                        isShowNavigationTips = false;
                    }
                }
            }else{
                // Empty or null rule reply: both bars are hidden and the rule failure is recorded.
                if(mNavigationContainer!=null){
                    mNavigationContainer.setVisibility(View.GONE);
                    isShowNavigationTips = false;
                }
                if(mFakeNavigationContainer!=null){
                    mFakeNavigationContainer.setVisibility(View.GONE);
                }
                queryRuleRequestResultCode = REQUEST_RESULT_FAILURE;
                if(queryRequestResultCode==REQUEST_RESULT_FAILURE&&queryBannerRequestResultCode==REQUEST_RESULT_FAILURE&&queryRuleRequestResultCode==REQUEST_RESULT_FAILURE){
                    loadFail();
                }
            }
        }
    };

    //请求rule之后更新导航条，并按第一个导航项的参数重新请求列表
    public OnAsyncMtopUICallback<RuleList> mChangeRuleListCallback = new OnAsyncMtopUICallback<RuleList>(){
        @Override
        public void onUpdateUI(final RuleList data) {
            if (data != null &&
                    (data.getDataList()!=null && data.getDataList().size()>0)) {
                if (mActivity.isFinishing()) {
                    return;
                }
                queryRuleRequestResultCode = REQUEST_RESULT_SUCCESS;
                loadSuccess();

                mNavigationRuleList = new ArrayList<DataList>();
                mBrowseTipsRuleList = new ArrayList<DataList>();
                final List<DataList> dataList = data.getDataList();
                for (final DataList d : dataList) {
                    if (RULE_TYPE_NAVIGATION.equals(d.getGroupName())) {
                        mNavigationRuleList.add(d);
                    } else if (RULE_TYPE_BROWSETIPS.equals(d.getGroupName())) {
                        mBrowseTipsRuleList.add(d);
                    }
                }
                if (mNavigationRuleList.size() > 0) {
                    if(mNavigationContainer!=null){
                        mFakeNavigationContainer.removeAllViews();
                        mNavigationContainer.setVisibility(View.VISIBLE);
                        mNavigationContainer.removeAllViews();
                        isShowNavigationTips = true;
                        setupNavigationContainer();
                        setupFakeNavigationContainer();
                        //将第一个rule项目的参数取出来进行请求，和点击对应rule项目作用一样
                        final DataList dataList1 = mNavigationRuleList.get(0);
                        if (dataList1 != null) {
                            setCurrentSelectRule(mNavigationContainer, dataList1.getRuleName());
                            setCurrentSelectRule(mFakeNavigationContainer, dataList1.getRuleName());
                            currentSelectNavigation = dataList1.getRuleName();
                            // The browse-tips card is planned only when the first rule is "全部" and
                            // the reply contained browse-tip rules.
                            isShowBrowseTipsItem = TextUtils.equals(dataList1.getRuleName(), "全部")
                                    && mBrowseTipsRuleList != null && mBrowseTipsRuleList.size() > 0;
                            if (isShowBrowseTipsItem && mAdapter != null) {
                                mAdapter.setmBrowseTipsRuleList(mBrowseTipsRuleList);
                            }
                            mActNextPage = 1;
                            // parameterMap is kept so that later pull-to-refresh, pull-up and
                            // half-hour refresh queries use the same filter.
                            parameterMap = parseJSON2Map(dataList1.getParameters());
                            LsCardPresenter.getInstance().queryCardListByMap(1, PageSize, mRank, mCondition, mCurrentQueryType,parameterMap, mInitCallback);
                        }
                    }
                } else {
                    if (mNavigationContainer != null) {
                        mNavigationContainer.setVisibility(View.GONE);
                        isShowNavigationTips = false;
                    }
                }
            }else{
                if(mNavigationContainer!=null){
                    mNavigationContainer.setVisibility(View.GONE);
                    isShowNavigationTips = false;
                }
                if(mFakeNavigationContainer!=null){
                    mFakeNavigationContainer.setVisibility(View.GONE);
                }
                queryRuleRequestResultCode = REQUEST_RESULT_FAILURE;
                if(queryRequestResultCode==REQUEST_RESULT_FAILURE&&queryBannerRequestResultCode==REQUEST_RESULT_FAILURE&&queryRuleRequestResultCode==REQUEST_RESULT_FAILURE){
                    loadFail();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = (LightServiceMainNewActivity) getActivity();
	    mAccount = WangXinApi.getInstance().getAccount();
        RequestQueue requestQueue = Volley.newRequestQueue(IMChannel
                .getApplication());
        IMImageCache cache = IMImageCache.findOrCreateCache(IMChannel
                .getApplication(), Constants.imageRootPath);
        // A zero batched-response delay hands each downloaded image to its view as soon as it
        // arrives instead of grouping responses.
        mImageLoader = new CustomImageLoader(requestQueue, cache);
        mImageLoader.setBatchedResponseDelay(0);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The top banner height is five twelfths of the screen width in dp; a screen about 360 dp
        // wide gives 360 * 5 / 12 = 150 dp.
        BANNER_HEIGHT_IN_DP = (CommonUtil.px2dip(mActivity,dm.widthPixels) * 5) / 12;

        BANNER_CARD_WIDTH_IN_PX = dm.widthPixels;
        // 57/76 sets the centre banner aspect; for 1080 px width the height is 1080 * 57 / 76 =
        // 810 px in integer arithmetic.
        BANNER_CARD_HEIGHT_IN_PX = (BANNER_CARD_WIDTH_IN_PX * 57) / 76;

        /** 刷新卡片列表的广播 **/
        IntentFilter filter = new IntentFilter();
        // Other screens can send "action_refresh_card_list" through LocalBroadcastManager to make
        // this list reload from the presenter's cached cards.
        filter.addAction("action_refresh_card_list");
        LocalBroadcastManager.getInstance(IMChannel.getApplication())
                .registerReceiver(mReceiver, filter);
        // Registration and the location request share one try block, so an exception from
        // EventBus.register also skips the location request; it is only logged.
        try {
            EventBus.getDefault().register(this);
            LBSManager.getInstance().requestCityLocation(this);
        } catch (Exception e) {
            WxLog.e(TAG,"onCreate: " + e);
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.light_service_new_main_act_fragment, container, false);
        // Each view field is looked up only while it is still null, so the listener and text setup
        // below happen once per field.
        if(mActLsloading==null){
            mActLsloading = (FrameLayout)view.findViewById(R.id.act_lsloading);
        }
        if(mActLsFailLayoutView==null){
            mActLsFailLayoutView = view.findViewById(R.id.act_ls_fail_layout);
            mActLsFailLayoutView.setVisibility(View.GONE);
        }

        if(mActLsFailTv==null){
            mActLsFailTv = (TextView)view.findViewById(R.id.act_ls_fail_tv);
            mActLsFailTv.setText("页面太调皮，跑丢了...请刷新再试试吧~");
        }
        if(mActLsRefreshTv==null){
            mActLsRefreshTv = (TextView)view.findViewById(R.id.act_ls_refresh_tv);
            mActLsRefreshTv.setText(getResources().getString(R.string.refresh));
            mActLsRefreshTv.setOnClickListener(this);
        }
        
        mLsLoadingView = (LsLoadingView) view.findViewById(R.id.ls_loading_image);
        mLoading_container = view.findViewById(R.id.loading_container);
        if(mLoading_container!=null){
            mLoading_container.setVisibility(View.GONE);
        }

        mFakeNavigationContainer = (LinearLayout)view.findViewById(R.id.fake_navigation_container);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.container);
        // BOTH enables pull-down for a full refresh and pull-up for the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh() {
                // A pull-down resets all three request states so the failure view can be decided
                // afresh from the new replies.
                queryRequestResultCode = REQUEST_RESULT_NOT_SURE;
                queryRuleRequestResultCode = REQUEST_RESULT_NOT_SURE;
                queryBannerRequestResultCode = REQUEST_RESULT_NOT_SURE;
                mActNextPage = 1;
                /**
                 * 下拉刷新,这里需要给所有的请求：getCardList，getBannerList，getQuickEntryList 刷一遍数据
                 */
                mLsCardPresenter.queryCardListByMap(1, PageSize,mRank, "",mCurrentQueryType,parameterMap, mInitCallback);
                SharedPreferences sp = PrefsTools
                        .getPreferences(
                                IMChannel.getApplication(),
                                "lightServiceNewFile");
                String currentCity = sp.getString("ls_city", "");
                mLsCardPresenter.queryBannerList(BANNER_QUERY_TYPE, currentCity,1, 10, mBannerListCallback);
                mLsCardPresenter.queryQuickEntry(RULE_QUERY_TYPE, currentCity, mRuleListCallback);

                // The user's profile is refreshed too, through the artist or buyer endpoint
                // depending on isArtist, with the results delivered to callbacks held by the host
                // activity.
                LightServiceManager lightServiceManager = WangXinApi
                        .getInstance().getAccount().getLightServiceManager();
                if (lightServiceManager != null && lightServiceManager.isArtist()) {
                    LsArtistRest.getMyCenter(((LightServiceMainNewActivity)getActivity()).mArtistDetailCallbackCallback);
                } else if (lightServiceManager != null) {
                    LsBuyerRest.getBuyerDetail(lightServiceManager.getUserId(),((LightServiceMainNewActivity)getActivity()).mBuyerDetailCallback);
                }
                //下拉刷新时显示底部栏
                Activity parent = mActivity.getParent();
                if(parent instanceof MainTabActivity){
                    MainTabActivity mainTabActivtity=(MainTabActivity)mActivity.getParent();
                    // The animated variant needs HONEYCOMB or later; older versions show the
                    // bottom bar without animation.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                        mainTabActivtity.showBottomWithAnimation();
                    }else{
                        mainTabActivtity.showBottom();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh() {
                // Pull-up asks for mActNextPage with the same rule parameters as page one, so the
                // pages stay within the selected filter.
                mLsCardPresenter.queryCardListByMap(mActNextPage, PageSize,mRank,"",
                        mCurrentQueryType,parameterMap, mNextCallback);
            }
        });

        mPullToRefreshListView.setOnTouchListener(new View.OnTouchListener() {


            // y1 is the raw Y at the first move of a gesture and y2 the latest one; their
            // difference moves the sign-in button along with the finger, and ACTION_UP puts it
            // back.
            float y1 = 0;
            float y2 = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // A y1 of 0 marks "not yet captured", so the first move of each gesture
                        // becomes the reference point.
                        if (y1 == 0) {
                            y1 = event.getRawY();
                        }
                        y2 = event.getRawY();
                        mActivity.scrollSignInButton(y2 - y1);
                        // While the list is being dragged for a refresh, the floating bar is
                        // hidden so it does not cover the refresh header.
                        if(mPullToRefreshListView.isBeingDragged()&&mFakeNavigationContainer!=null
                                && mNavigationContainer != null && isShowNavigationTips && isShowFakeNavigationTips){
                            mFakeNavigationContainer.setVisibility(View.GONE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mActivity.scrollSignInButton(0);
                        y1 = 0;
                        y2 = 0;
                        break;
                }
                // Returning false lets the pull-to-refresh view handle the event normally after
                // this listener has observed it.
                return false;
            }
        });

        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // initData must run before the equals check below, because it sets mCurrentQueryType; the
        // header is built first so the rule and banner callbacks started by initData find their
        // views.
        initListViewHeader();
        startLoading();
        initData();
        if(mCurrentQueryType.equals(ACT_TYPE)){
            mListView.addHeaderView(mHeaderView);
        }

        // Shows or hides the host's bottom bar from the finger's vertical travel since
        // ACTION_DOWN: more than 30 px down shows it, more than 60 px up hides it, and anything in
        // between changes nothing.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            
            float y1;
            float y2;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        y2=event.getRawY();
                        if(y2-y1>30){
                            isScrollToUp=true;
                            Activity parent = mActivity.getParent();
                            if(parent instanceof MainTabActivity){
                                MainTabActivity mainTabActivtity=(MainTabActivity)mActivity.getParent();
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                                    mainTabActivtity.showBottomWithAnimation();
                                }else{
                                    mainTabActivtity.showBottom();
                                }
                            }
                        }else if(y2-y1<-60){
                            isScrollToUp=false;
                            Activity parent = mActivity.getParent();
                            if(parent instanceof MainTabActivity){
                                MainTabActivity mainTabActivtity=(MainTabActivity)mActivity.getParent();
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                                    mainTabActivtity.hideBottomWithAnimation();
                                }else{
                                    mainTabActivtity.hideBottom();
                                }
                            }
                        }
                        break;
                   case MotionEvent.ACTION_DOWN:
                        y1=event.getRawY();
                        break;
                }
                // Returns false so the list still scrolls; this listener only observes the
                // gesture.
                return false;
            }
        });
        
        // When the maximum memory is 64 MB or less, the scrolling cache is turned off to avoid the
        // extra bitmaps it draws.
        if(MemoryManager.getMaxMem()<=64*1024*1024){//不超过64m
            mListView.setScrollingCacheEnabled(false);
        }
        // The adapter gets items and both viewed-id sets by reference, so changes it makes to the
        // sets are what onStop later reports and saves.
        mAdapter = new LiteServiceMainNewAdapter(mActivity, items,mViewedActIdSet,mViewedNotUploadActIdSet);
        mListView.setAdapter(mAdapter);

        //从缓存中读取
        List<CardData> list = mLsCardPresenter.getCardDataList();
        // Same rule as in initData: a non-empty cache shorter than PageSize is the last page; an
        // empty or null cache leaves mHasMore true.
        if(list!=null&&list.size()<PageSize&&list.size()>0){//没有更多了
            mHasMore = false;
        }else{//相反，还有更多
            mHasMore = true;
        }

        // Cached cards are shown immediately and page 2 becomes next, so a pull-up before the
        // network reply continues after the cached page.
        if(list!=null&&list.size()>0){
            mActNextPage = 2;
            items.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
        return view;
    }

    /**
     * Hides the loading and failure layers; called as soon as any one of the three requests
     * succeeds.
     */
    private void loadSuccess(){
        mActLsloading.setVisibility(View.GONE);
        mActLsFailLayoutView.setVisibility(View.GONE);
        stopLoading();
    }
    /**
     * Shows the loading layer with the failure message and refresh button inside it and stops the
     * animation; callers invoke it only when all three requests have failed.
     */
    private void loadFail(){
        mActLsloading.setVisibility(View.VISIBLE);
        mActLsFailLayoutView.setVisibility(View.VISIBLE);
        stopLoading();
    }
    
    /**
     * The null check on mActLsloading guards against calls before onCreateView has looked up the
     * loading views.
     */
    private void startLoading(){
        if(mActLsloading!=null){
            mActLsloading.setVisibility(View.VISIBLE);
            mLoading_container.setVisibility(View.VISIBLE);
            mLsLoadingView.startAnimation();
            mActLsFailLayoutView.setVisibility(View.GONE);
        }
    }
    private void stopLoading(){
        if(mActLsloading!=null){
            mLoading_container.setVisibility(View.GONE);
            mLsLoadingView.stopAnimation();
        }
    }
    private void initListViewHeader() {
        // Builds the list header: sizes the banner pager from BANNER_HEIGHT_IN_DP, wires page
        // changes to the indicator, pauses rotation while the pager is touched, and looks up the
        // centre banner, navigation and new-activity tip views.
        mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.ls_main_new_header, mListView, false);
        //这里将顶部banner的高度设置在整布局上
        mViewPagerContainer = mHeaderView.findViewById(R.id.pager_layout);
        //计算pager的高度{最大高度：按照宽度计算的高度}，按照比例裁剪
        ViewGroup.LayoutParams params = mViewPagerContainer.getLayoutParams();
        // The banner container height is converted from dp to px here, so it follows the
        // width-based value computed in onCreate.
        params.height = CommonUtil.dip2px(mActivity,BANNER_HEIGHT_IN_DP);
        mViewPagerContainer.setLayoutParams(params);

        mHeaderViewPager = (LoopViewPager) mHeaderView.findViewById(R.id.loopViewPager);
        mHeaderViewIndicator = (CircleLoopPageIndicator) mHeaderView.findViewById(R.id.indicator);

        mBannerCardContainer = (LinearLayout)mHeaderView.findViewById(R.id.banner_card_container);
        mNavigationContainer = (LinearLayout) mHeaderView.findViewById(R.id.navigation_container);
        mNewActivityTips = (TextView)mHeaderView.findViewById(R.id.new_activity_tip);
        mNewActivityTipsLayout = (RelativeLayout)mHeaderView.findViewById(R.id.new_activity_tip_layout);
        mNewActivityTipsLayout.setOnClickListener(this);
        // Each page change moves the indicator to the same position, keeping dots and pager in
        // step during both auto-rotation and swipes.
        mHeaderViewPager.setOnPageChangeListener(new LoopViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mHeaderViewIndicator.setIndex(position);
            }

            @Override
            public void onPageScrolled(int position,float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The banner pages are fragments managed by the activity's support fragment manager.
        mBannerImageAdapter = new BannerImageAdapter(mActivity.getSupportFragmentManager());

        mHeaderViewPager.setAdapter(mBannerImageAdapter);
        mHeaderViewPager.setDispatchTouchEventListener(new LoopViewPager.DispatchTouchEventListener() {
            @Override
            public void dispatchTouchEvent(MotionEvent ev) {
                // Touching the pager cancels the pending rotation, and lifting, cancelling or
                // leaving restarts it, so an automatic page change never fires in the middle of a
                // swipe.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    stopBannerAutoLoop();
                } else if (ev.getAction() == MotionEvent.ACTION_CANCEL ||
                        ev.getAction() == MotionEvent.ACTION_OUTSIDE ||
                        ev.getAction() == MotionEvent.ACTION_UP) {
                    startBannerAutoLoop();
                }
            }
        });

        // The pager area is registered as ignored by the sliding menu, so horizontal swipes on the
        // banner move the pager instead of opening the menu.
        SlidingMenu mSlidingMenu = ((LightServiceMainNewActivity)getActivity()).getmSlidingMenu();
        if(mSlidingMenu!=null&&mViewPagerContainer!=null){
            mSlidingMenu.addIgnoredView(mViewPagerContainer);
        }
    }

    private void initData() {
        // Reads the saved query type and rank, then decides what to request from the cached card
        // list: a non-empty cache is shown with banner, rule and unread-count requests; an empty
        // cache requests banner and rules through mChangeRuleListCallback, which then loads cards.
        // Finally it restores today's viewed activity ids.
        SharedPreferences sp = PrefsTools.getPreferences(
                IMChannel.getApplication(),
                "lightServiceNewFile");
        mCurrentQueryType = sp.getString("ls_query_type", mCurrentQueryType);
        // Whatever the preference held, the query type ends as ACT_TYPE, which the header check in
        // onCreateView and the banner rotation in handleMessage both compare against.
        mCurrentQueryType = ACT_TYPE;
        String rank = sp.getString("ls_rank", "");
        if (!TextUtils.isEmpty(rank)) {
            try {
                mRank = Integer.parseInt(rank);
            } catch (Exception e) {
                WxLog.e("LightServiceMainActivityFragment", e.getMessage(), e);
            }
        }

        mLsCardPresenter = LsCardPresenter.getInstance();
        List<CardData> list = mLsCardPresenter.getCardDataList();
        if(list!=null&&list.size()<PageSize&&list.size()>0){//没有更多了
            mHasMore = false;
        }else{//相反，还有更多
            mHasMore = true;
        }
        // A non-empty cache counts as a success for display, so the loading layer is hidden before
        // any reply arrives.
        if(list!=null&&list.size()>0){
            //有列表缓存时，这里请求 Banner 和 RuleNavigation
            loadSuccess();
            String currentCity = sp.getString(
                    "ls_city",
                    "");
            // Rules go to mRuleListCallback here, which rebuilds the bars without reloading the
            // cached cards unless no rule matches the current selection.
            mLsCardPresenter.queryBannerList(BANNER_QUERY_TYPE, currentCity,1, 10, mBannerListCallback);
            mLsCardPresenter.queryQuickEntry(RULE_QUERY_TYPE, currentCity, mRuleListCallback);

            //如果城市选择了，就去获取是否有新的活动
            if (!TextUtils.isEmpty(currentCity)){
                    lastFetchNewTime = sp.getLong(
                            LightServiceMainNewActivity.LAST_REFRESH_TIME_TO_GET_UNREAD_ACTIVITY, 0);
                    // Same clamp as after page one: a stored time older than thirty days is raised
                    // to thirty days ago before counting unread activities.
                    if (lastFetchNewTime > 0){
                        //试图获取 lastFetchNewTime之后的条目数目（新活动）
                        //为了防止时间点太久远而获取大量的未读信息，因此只针对一个月以内的
                        long monthAgo = System.currentTimeMillis() - 30 * 24 * 3600 * 1000l;
                        if (lastFetchNewTime < monthAgo) {
                            lastFetchNewTime = monthAgo;
                        }
                        //获取当前选择城市的，在上次拉取时间点之后的未读活动总数
                        mLsCardPresenter.queryUnreadActivityAfterLastRefresh(lastFetchNewTime,
                                mUnreadCountAfterLastRefreshCallback);
                    }
                    else {
                        lastFetchNewTime = System.currentTimeMillis();
                        //保存接口调用的时间
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong(LightServiceMainNewActivity.LAST_REFRESH_TIME_TO_GET_UNREAD_ACTIVITY,
                                lastFetchNewTime);
                        editor.apply();
                    }
            }
        }

        //缓存列表为空时重新请求 Banner 和 Rule
        if(list!=null&&list.size()==0){
            parameterMap = null;
            queryRequestResultCode = REQUEST_RESULT_NOT_SURE;
            queryRuleRequestResultCode = REQUEST_RESULT_NOT_SURE;
            queryBannerRequestResultCode = REQUEST_RESULT_NOT_SURE;
            String currentCity = sp.getString("ls_city","");
            mLsCardPresenter.queryBannerList(BANNER_QUERY_TYPE, currentCity,1, 10, mBannerListCallback);
            mLsCardPresenter.queryQuickEntry(RULE_QUERY_TYPE, currentCity, mChangeRuleListCallback);
        } else {
            mActNextPage = 2;
        }

        // The saved string holds activity ids followed by the date they were saved, for example
        // "11,12," plus the "yyyy-MM-dd" day; the ids are restored only when that day equals
        // today's date from server time, otherwise the set is cleared.
        if (mAccount != null){
            long currentServerTime = mAccount.getServerTime();
            String viewedActIdat = sp.getString(mAccount.getLid()+"_actid", "");
            //已浏览的活动统计，只取当天已经曝光的活动
            if(!TextUtils.isEmpty(viewedActIdat)){
                String[] viewActIdDateArr = viewedActIdat.split(",");

                if(viewActIdDateArr != null && viewActIdDateArr.length > 0){
                    String lastDate = viewActIdDateArr[viewActIdDateArr.length-1];
                    String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(currentServerTime);

                    if(!TextUtils.isEmpty(currentDate) && currentDate.equals(lastDate)){
                        // The loop stops before the last element because that element is the date;
                        // an id that does not parse as a long is skipped after printing its stack
                        // trace.
                        for(int i=0;i<viewActIdDateArr.length-1;i++ ){
                            try {
                                long item = Long.parseLong(viewActIdDateArr[i]);
                                mViewedActIdSet.add(item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        mViewedActIdSet.clear();
                    }
                }
            }
        }
    }


    /**
     * EventBus delivers this on the main thread; the stored flag is read by
     * refreshListAfterHalfAnHour when the fragment resumes.
     */
    public void onEventMainThread(ScreenReceiver.BackgroundEvent event) {
        if(event != null){
            mIsInBackground = event.isBackgound;
        }
    }

    @Override
    public void onResume() {
        refreshListAfterHalfAnHour();
        startBannerAutoLoop();
        super.onResume();
    }


    /**
     * 从后台回来且满足半个小时的阈值之后,就重新刷新列表
     */
    private void refreshListAfterHalfAnHour() {
        // Only a return from the background, as reported by BackgroundEvent, can trigger the
        // refresh; a resume from within the app skips the whole check.
        if (mIsInBackground) {
            WxLog.d("test","start reFreshList");
            mIsInBackground = false;
            SharedPreferences sp = PrefsTools.getPreferences(
                    IMChannel.getApplication(),
                    "lightServiceNewFile");
            long lastRefreshTime = sp.getLong("LastRefreshTime", 0);
            if(mAccount != null){
                long serverTime = mAccount.getServerTime();
                WXType.WXEnvType envType = IMChannel
                        .getDomain(IMChannel.getApplication());

                // The threshold is 30 * 60 * 1000 = 1,800,000 ms; daily and test environments
                // shrink it to 1,000 ms so the refresh can be seen quickly.
                long diffTime = 30 * 60 * 1000l;
                if (envType == WXType.WXEnvType.daily
                        || envType == WXType.WXEnvType.test) {
                    diffTime = 1 * 1000l;
                }
                //日常和测试环境下阈值为1秒
                if ((serverTime - lastRefreshTime) > diffTime) {
                    // A stored time of 0 means no refresh was recorded yet, so the first
                    // qualifying return only stores the time and does not reload.
                    if(lastRefreshTime!=0){
                        mActNextPage = 1;
                        mLsCardPresenter.queryCardListByMap(1, PageSize, mRank,"",mCurrentQueryType,
                                parameterMap,mInitCallback);
                        WxLog.d("test","reInit refreshCardList");
                    }
                    // The server time is stored on every return past the threshold, so the next
                    // refresh waits another full interval from now.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("LastRefreshTime", serverTime);
                    editor.commit();
                }
            }
        }
    }

    /**
     * A confirmed city change drops the rule parameters and reloads page one without filters
     * through queryCardList.
     */
    public void onEventMainThread(CityChangeConfirmEvent event) {
        if(event != null&&mLsCardPresenter!=null){
            mActNextPage = 1;
            parameterMap = null;
            mLsCardPresenter.queryCardList(1, PageSize, mRank, mCondition,
                    mCurrentQueryType,mInitCallback);
        }
    }

    public void onEventMainThread(DifferentCitySelectEvent event) {
        // Selecting another city restarts the unread-count logic for it and requests banners and
        // rules again; mChangeRuleListCallback then selects the first rule and reloads the cards
        // for that city.
        if (event != null && mLsCardPresenter != null) {
            SharedPreferences sp = PrefsTools.getPreferences(
                    IMChannel.getApplication(),
                    "lightServiceNewFile");
            String currentCity = sp.getString("ls_city", "");
            //如果城市选择了
            if (!TextUtils.isEmpty(currentCity)) {
                lastFetchNewTime = sp.getLong(
                        LightServiceMainNewActivity.LAST_REFRESH_TIME_TO_GET_UNREAD_ACTIVITY,
                        0);
                if (lastFetchNewTime > 0) { //说明不是第一次请求
                    //为了防止时间点太久远而获取大量的未读信息，因此只针对一个月以内的
                    long monthAgo = System.currentTimeMillis() - 30 * 24 * 3600 * 1000l;
                    if (lastFetchNewTime < monthAgo) {
                        lastFetchNewTime = monthAgo;
                    }
                    //获取当前选择城市的，在上次拉取时间点之后的未读活动总数
                    mLsCardPresenter.queryUnreadActivityAfterLastRefresh(lastFetchNewTime,
                            mUnreadCountAfterLastRefreshCallback);
                }
                else { //说明是第一次请求
                    lastFetchNewTime = System.currentTimeMillis();
                    //保存接口调用的时间
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong(
                            LightServiceMainNewActivity.LAST_REFRESH_TIME_TO_GET_UNREAD_ACTIVITY,
                            lastFetchNewTime);
                    editor.apply();
                }
            }else{
                // With no city chosen, the new-activity tip is hidden because there is no city to
                // count activities for.
                if(mNewActivityTips!=null){
                    mNewActivityTipsLayout.setVisibility(View.GONE);
                }
            }
            mLsCardPresenter.queryBannerList(BANNER_QUERY_TYPE, currentCity,1, 10, mBannerListCallback);
            mLsCardPresenter.queryQuickEntry(RULE_QUERY_TYPE, currentCity, mChangeRuleListCallback);
        }
    }

    /**
     * 设置导航条
     */
    public void setupNavigationContainer(){
        // Builds one equally weighted item per navigation rule in the header bar, highlights the
        // item matching currentSelectNavigation and gives each item a click handler that selects
        // its rule and reloads page one. If nothing matches, the first rule is selected and
        // loaded.
        boolean hasRule=false;
        for (final DataList rule : mNavigationRuleList) {
            View view= LayoutInflater.from(mActivity).inflate(
                    R.layout.ls_main_navigation_item_layout, mNavigationContainer, false);
            TextView titleView = (TextView)view.findViewById(R.id.text);
            View lineView =view.findViewById(R.id.line);
            titleView.setText(rule.getRuleName());
            // The browse-tips decision is tied to the highlighted item: it is planned only for
            // "全部" with a non-empty browse-tips rule list, and cleared for any other selected
            // rule.
            if (currentSelectNavigation!=null && currentSelectNavigation.equals(rule.getRuleName())){
                titleView.setTextColor(Color.parseColor("#1A92ED"));
                lineView.setVisibility(View.VISIBLE);
                hasRule=true;
                if(TextUtils.equals(rule.getRuleName(), "全部") && mBrowseTipsRuleList != null&& mBrowseTipsRuleList.size()>0){
                    isShowBrowseTipsItem =true;
                    if(mAdapter!=null){
                        mAdapter.setmBrowseTipsRuleList(mBrowseTipsRuleList);
                    }
                }else{
                    isShowBrowseTipsItem =false;
                }
            }

            // The underline under each item is made exactly as wide as the rule name's measured
            // text, instead of spanning the whole item.
            ViewGroup.LayoutParams layoutParams = lineView.getLayoutParams();
            float length = getTextViewLength(titleView,rule.getRuleName());
            layoutParams.width = (int) length;
            lineView.setLayoutParams(layoutParams);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the rule that is already selected does nothing, so no duplicate
                    // query is sent.
                    if (currentSelectNavigation != null && !currentSelectNavigation.equals(rule.getRuleName())) {
                        //设置navigation的选中状态
                        setCurrentSelectRule(mNavigationContainer, rule.getRuleName());
                        setCurrentSelectRule(mFakeNavigationContainer, rule.getRuleName());
                        if (TextUtils.equals(rule.getRuleName(), "全部") && mBrowseTipsRuleList != null
                                && mBrowseTipsRuleList.size() > 0) {
                            isShowBrowseTipsItem = true;
                            if (mAdapter != null) {
                                mAdapter.setmBrowseTipsRuleList(mBrowseTipsRuleList);
                            }
                        } else {
                            isShowBrowseTipsItem = false;
                        }
                        currentSelectNavigation = rule.getRuleName();
                        mActNextPage = 1;
                        // The rule's JSON parameters become the filter for this and all later card
                        // queries until another rule is chosen.
                        parameterMap = parseJSON2Map(rule.getParameters());
                        LsCardPresenter.getInstance().queryCardListByMap(1, PageSize, mRank, mCondition, mCurrentQueryType,
                                parameterMap, mInitCallback);
                    }
                }
            });
            // A width of 0 with weight 1 splits the bar evenly, so four rules each get a quarter
            // of the width regardless of name length.
            LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            linearParam.weight = 1;
            mNavigationContainer.addView(view, linearParam);
        }
        // When no rule matched, the selection is cleared so the block below falls back to the
        // first rule.
        if(!hasRule){
            currentSelectNavigation=null;
        }
        //没有选中项时默认选中第一项
        if (TextUtils.isEmpty(currentSelectNavigation) && mNavigationRuleList != null && mNavigationRuleList.size() > 0) {
            DataList dataList = mNavigationRuleList.get(0);
            setCurrentSelectRule(mNavigationContainer, dataList.getRuleName());
            setCurrentSelectRule(mFakeNavigationContainer, dataList.getRuleName());
            if (TextUtils.equals(dataList.getRuleName(), "全部") && mBrowseTipsRuleList != null
                    && mBrowseTipsRuleList.size() > 0) {
                isShowBrowseTipsItem = true;
                if (mAdapter != null) {
                    mAdapter.setmBrowseTipsRuleList(mBrowseTipsRuleList);
                }
            } else {
                isShowBrowseTipsItem = false;
            }
            currentSelectNavigation = dataList.getRuleName();
            mActNextPage = 1;
            parameterMap = parseJSON2Map(dataList.getParameters());
            LsCardPresenter.getInstance().queryCardListByMap(1, PageSize, mRank, mCondition, mCurrentQueryType,
                    parameterMap, mInitCallback);
        }
    }

    /**
     * 给顶部滑动rules tips容器设置选择的效果
     *
     * @param container  被选择tips的容器
     * @param selectText 被选择tips
     */
    public void setCurrentSelectRule(ViewGroup container, String selectText) {
        // Each child must be a ViewGroup whose first child is the title TextView and second child
        // the underline, which is the structure of ls_main_navigation_item_layout; the selected
        // title turns blue with a visible underline and all others turn grey with the underline
        // removed.
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) container.getChildAt(i);
            TextView textView = (TextView) viewGroup.getChildAt(0);
            View lineView = (View) viewGroup.getChildAt(1);
            if (textView.getText().toString().equals(selectText)) {
                textView.setTextColor(Color.parseColor("#1A92ED"));
                lineView.setVisibility(View.VISIBLE);
            } else {
                textView.setTextColor(Color.parseColor("#666666"));
                lineView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 悬浮导航条，逻辑和setupNavigationContainer相同
     */
    public void setupFakeNavigationContainer(){
        // Builds the floating bar in the same way as the header bar; its clicks and its fallback
        // also jump the list to the first card, just past the header views.
        boolean hasRule=false;
        for(final DataList rule:mNavigationRuleList){
            // The header container is passed only as the parent for inflation; the view is not
            // attached there and is added to the floating bar below.
            View view= LayoutInflater.from(mActivity).inflate(
                    R.layout.ls_main_navigation_item_layout, mNavigationContainer, false);
            TextView titleView = (TextView)view.findViewById(R.id.text);
            View lineView =view.findViewById(R.id.line);
            titleView.setText(rule.getRuleName());
            if (currentSelectNavigation != null && currentSelectNavigation.equals(rule.getRuleName())) {
                titleView.setTextColor(Color.parseColor("#1A92ED"));
                lineView.setVisibility(View.VISIBLE);
                hasRule=true;
                if (TextUtils.equals(rule.getRuleName(), "全部") && mBrowseTipsRuleList != null
                        && mBrowseTipsRuleList.size() > 0) {
                    isShowBrowseTipsItem = true;
                    if (mAdapter != null) {
                        mAdapter.setmBrowseTipsRuleList(mBrowseTipsRuleList);
                    }
                } else {
                    isShowBrowseTipsItem = false;
                }
            }

            ViewGroup.LayoutParams layoutParams = lineView.getLayoutParams();
            float length = getTextViewLength(titleView, rule.getRuleName());
            layoutParams.width = (int) length;
            lineView.setLayoutParams(layoutParams);

           view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentSelectNavigation != null && !currentSelectNavigation.equals(rule.getRuleName())) {
                        //设置navigation的选中状态
                        setCurrentSelectRule(mNavigationContainer, rule.getRuleName());
                        setCurrentSelectRule(mFakeNavigationContainer, rule.getRuleName());
                        if (mListView != null) {
                            // Selecting the position equal to the header count jumps to the first
                            // card, since the floating bar is tapped while the header is scrolled
                            // away.
                            mListView.setSelection(mListView.getHeaderViewsCount());
                        }
                        if (TextUtils.equals(rule.getRuleName(), "全部") && mBrowseTipsRuleList != null
                                && mBrowseTipsRuleList.size() > 0) {
                            isShowBrowseTipsItem = true;
                            if (mAdapter != null) {
                                mAdapter.setmBrowseTipsRuleList(mBrowseTipsRuleList);
                            }
                        } else {
                            isShowBrowseTipsItem = false;
                        }
                        currentSelectNavigation = rule.getRuleName();
                        mActNextPage = 1;
                        parameterMap = parseJSON2Map(rule.getParameters());
                        LsCardPresenter.getInstance().queryCardListByMap(1, PageSize, mRank, mCondition, mCurrentQueryType,
                                parameterMap, mInitCallback);
                    }
                }
            });
            LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            linearParam.weight = 1;
            mFakeNavigationContainer.addView(view, linearParam);
        }

        // As in the header bar, an unmatched selection is cleared; when setupNavigationContainer
        // has already fallen back to the first rule, that rule matches here and no second query is
        // sent.
        if (!hasRule) {
            currentSelectNavigation = null;
        }
        //没有选中项时默认选中第一项
        if (TextUtils.isEmpty(currentSelectNavigation) && mNavigationRuleList != null && mNavigationRuleList.size() > 0) {
            DataList dataList = mNavigationRuleList.get(0);
            setCurrentSelectRule(mNavigationContainer, dataList.getRuleName());
            setCurrentSelectRule(mFakeNavigationContainer, dataList.getRuleName());
            if (mListView != null) {
                mListView.setSelection(mListView.getHeaderViewsCount());
            }
            if (TextUtils.equals(dataList.getRuleName(), "全部") && mBrowseTipsRuleList != null
                    && mBrowseTipsRuleList.size() > 0) {
                isShowBrowseTipsItem = true;
                if (mAdapter != null) {
                    mAdapter.setmBrowseTipsRuleList(mBrowseTipsRuleList);
                }
            } else {
                isShowBrowseTipsItem = false;
            }
            currentSelectNavigation = dataList.getRuleName();
            mActNextPage = 1;
            parameterMap = parseJSON2Map(dataList.getParameters());
            LsCardPresenter.getInstance().queryCardListByMap(1, PageSize, mRank, mCondition, mCurrentQueryType,
                    parameterMap, mInitCallback);
        }

    }
    /**
     * Returns the width in pixels that the view's paint needs to draw the text, which the bars use
     * as the underline width.
     */
    public static float getTextViewLength(TextView textView, String text) {
        TextPaint paint = textView.getPaint();
        // 得到使用该paint写上text的时候,像素为多少
        float textLength = paint.measureText(text);
        return textLength;
    }

    /**
     * Converts a flat JSON object into a string map, turning each value into text with
     * String.valueOf, so a number 5 becomes "5" and a nested object its JSON text. Any exception
     * while parsing is logged and the entries added so far are returned, so bad input yields an
     * empty or partial map, never null.
     */
    public static Map<String, String> parseJSON2Map(String jsonStr) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject json = JSONObject.parseObject(jsonStr);
            for (Object k : json.keySet()) {
                Object v = json.get(k);
                map.put(k.toString(), String.valueOf(v));
            }
        } catch (Exception e) {
            WxLog.w("Parse Json To Map Error In LightServiceMainActivityFragment", e.getMessage());
        }
        return map;
    }

    /**
     * Runs the given action URLs through ActionUtils in the account's context; when an action
     * returns an intent, that intent is started, and for "BANNER" actions it first receives the
     * banner's content URL, share URL, title, recommendation and main picture in an "extra" bundle
     * plus "from" = "ls_share".
     */
    private void callAction(List<String> actions,final String param,final com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.DataList dataList) {
        // A null or empty action list does nothing, so no callback and no activity start happen.
        if (actions != null && actions.size() > 0) {
            ActionUtils.callActions(mActivity, actions,
                    mAccount.getWXContext(), new IActionCallback() {

                        @Override
                        public void onSuccess(Map<String, Object> result) {
                        }

                        @Override
                        public void onSuccessResultIntent(
                                int resultCode, Intent data) {
                            if(param != null && param.equals("BANNER")){
                                Bundle bundle = new Bundle();
                                    bundle.putString("contentUrl", dataList.getContentUrl());
                                    bundle.putString("shareUrl", dataList.getShareUrl());
                                    bundle.putString("title", dataList.getTitle());
                                    bundle.putString("recommend", dataList.getRecommend());
                                    bundle.putString("mainPic", dataList.getMainPic());
                                data.putExtra("extra", bundle);
                                data.putExtra("from", "ls_share");
                            }
                            startActivity(data);
                        }

                        @Override
                        public void onError(int errCode, String info) {

                        }
                    });
        }
    }

    /**
     * Callback for advert cards: when the action returns an intent, the advert's sharing fields
     * are attached as an "extra" bundle with "from" = "ls_share_ad_card" before it is started.
     */
    private class LsActionCallback implements IActionCallback {

        private ADCard adCard;

        public LsActionCallback(ADCard adCard) {
            this.adCard = adCard;
        }

        @Override
        public void onSuccess(Map<String, Object> result) {

        }

        @Override
        public void onSuccessResultIntent(int resultCode, Intent data) {

            // A missing target activity raises ActivityNotFoundException, which is caught and
            // printed so a bad advert URL does not crash the screen.
            try {
                Bundle bundle = new Bundle();
                bundle.putString("contentUrl", adCard.getContentUrl());
                bundle.putString("shareUrl", adCard.getShareUrl());
                bundle.putString("title", adCard.getTitle());
                bundle.putString("recommend", adCard.getRecommend());
                bundle.putString("mainPic", adCard.getMainPic());
                data.putExtra("extra", bundle);
                data.putExtra("from", "ls_share_ad_card");
                startActivity(data);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errCode, String info) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        int headerCount = mListView.getHeaderViewsCount();
        // List positions include the header views, so with two headers a tap on position 5 maps to
        // item 3 of the adapter; taps on headers give negative positions and are ignored.
        int realPosition = position - headerCount;
        if (realPosition >= 0 && realPosition < mAdapter.getCount()) {
            Object item = mAdapter.getItem(realPosition);

            if (item instanceof CardData) {
                CardData data = (CardData) item;
                String type = data.getType();

                if ("4".equals(type)) {//活动
                    Intent intent = new Intent(mActivity, LightServiceActDetailActivity.class);
                    ActivityCard card = (ActivityCard) data.getCard();
                    if (card != null) {
                        intent.putExtra("activityId", card.getActivityId());
                        intent.putExtra("ownerId", card.getOwnerId());
                        intent.putExtra("mainPic", card.getMainPicture());
                        intent.putExtra("ownerName", card.getOwnerRealName());
                        intent.putExtra("title", card.getTitle());
                        intent.putExtra("beginTime", card.getActiveBeginTime());
                        intent.putExtra("location", card.getLocation());
                        intent.putExtra("LbsLocation", card.getLbsLocation());
                        intent.putExtra("carddata", data);
                        // The click is reported to the analytics service with the activity's title
                        // and id before the detail screen is opened.
                        TBS.Adv.ctrlClicked("Page_QFW_Home", CT.Button, "QFW_Click_ActCard",
                                "actname=" + card.getTitle(),
                                "actid=" + card.getActivityId()
                        );
                    }
                    // The detail screen is started with request code 123 even when the card is
                    // null, in which case only the whole card data extra is missing as well.
                    startActivityForResult(intent, 123);
                } else if ("3".equals(type)) {
                    ServantCard card = (ServantCard) data.getCard();
                    if (card != null) {
                        LsTransGate.viewLsArtistDetail(mActivity, card.getUserId());
                        TBS.Adv.ctrlClicked("Page_QFW_Home", CT.Button, "QFW_Click_ManCard",
                                "manid="+card.getUserId(),
                                "manname="+card.getName()
                        );
                    }
                } else if ("2".equals(type)) {
                    ADCard card = (ADCard) data.getCard();
                    if (card != null) {
                        ActionParam param = new ActionParam();
                        // The advert action runs asynchronously and returns an intent, which
                        // LsActionCallback decorates and starts.
                        param.setAsync(true);
                        param.setContext(IMChannel
                                .getApplication());
                        param.setUri(card.getContentUrl());
                        param.setReturnIntent(true);
                        LsActionCallback rule = new LsActionCallback(card);
                        ActionProxy.getInstance()
                                .callAction(param,
                                        rule);
                    }
                } else if ("1".equals(type)) {
                }
            }
        }
    }


    @Override
    public void onLocationFind(AMapLocation aMapLocation) {
        WxLog.d("Location", "onLocationFind:" + aMapLocation);
        LBSManager.getInstance().stopLocation();
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Rotation is paused once the banner header has scrolled out of view and resumed
        // otherwise; startBannerAutoLoop does not queue a second message if one is pending.
        if(isShowBanner && firstVisibleItem >= mListView.getHeaderViewsCount()){
            stopBannerAutoLoop();
        }
        else{
            startBannerAutoLoop();
        }

        // The sign-in button is shown only while the first list row is the first visible item.
        if (firstVisibleItem == 0) {
            mActivity.showSignInButton();
        } else {
            mActivity.hideSignInButton();
        }

        // The header bar's and the title's on-screen Y positions are compared to tell whether the
        // header bar is still visible below the title.
        View titleView = mActivity.getmTitleLayout();
        if(mNavigationContainer!=null && titleView!=null && mFakeNavigationContainer !=null){
            int[] location1=new int[2];
            mNavigationContainer.getLocationOnScreen(location1);

            int[] location2=new int[2];
            titleView.getLocationOnScreen(location2);

            if(isShowNavigationTips){
                //如果原始的navigationTips还在title区域之下，就不显示悬浮导航条
                if(location1[1]>location2[1]+titleView.getHeight() && firstVisibleItem<mListView.getHeaderViewsCount()) {
                    isShowFakeNavigationTips=false;
                }else{
                    isShowFakeNavigationTips=true;
                }
            }else{
                isShowFakeNavigationTips=false;
            }

            //滑到底部时选中最后一项；否则根据滑动方向显示或隐藏悬浮导航条
            if(firstVisibleItem + visibleItemCount ==totalItemCount &&!isScrollToUp){
                mListView.setSelection(totalItemCount-1);
            }else if(!isScrollToUp&&isShowFakeNavigationTips&&firstVisibleItem>mLastShowFakeNavigationItem+2){
                mFakeNavigationContainer.setVisibility(View.GONE);
            }else if(isShowFakeNavigationTips && isScrollToUp){
                mFakeNavigationContainer.setVisibility(View.VISIBLE);
                mLastShowFakeNavigationItem = firstVisibleItem;
            }else if(isShowFakeNavigationTips){
                mFakeNavigationContainer.setVisibility(View.VISIBLE);
            }else if(!isShowFakeNavigationTips){
                mFakeNavigationContainer.setVisibility(View.GONE);
            }
        }

        //创建dialog
        if((firstVisibleItem > (mListView.getHeaderViewsCount() + 10)) && !LsValueManager.getInstance().hasShownLsCreateShortcutDialog
                && isNewInstallOrJustUpgrade() && !isAlreadyCreateLsShortCut()){
            // The flag is set before the dialog is built so further scroll events in the same run
            // do not open it again.
            LsValueManager.getInstance().hasShownLsCreateShortcutDialog = true;
            createLsShortCutDialog();
        }
    }

    private void createLsShortCutDialog(){
        // The dialog asks whether to add a desktop shortcut; cancel does nothing and confirm
        // creates the shortcut.
        WxAlertDialog.Builder builder = new WxAlertDialog.Builder(mActivity);
        builder.setTitle("亲，是否需要把行家添加到您的手机桌面～");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton(
                "确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        //用户点击确定之后，开始创建行家快捷方式
                            LsUtil.addLsShortcut(mActivity);
                        //保存用户对于shortcut创建的意愿
                        SharedPreferences sp = PrefsTools.getPreferences(
                                IMChannel.getApplication(),
                                "lightServiceNewFile");
                        // Confirming records "ALREADY_CREATE_LS_SHORTCUT", which
                        // isAlreadyCreateLsShortCut reads to stop later offers.
                        sp.edit().putBoolean("ALREADY_CREATE_LS_SHORTCUT", true).apply();
                    }
                }
        );
        builder.create().show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.act_ls_refresh_tv:
                // The loading animation restarts before the requests, and loadSuccess or loadFail
                // will stop it when the replies arrive.
                startLoading();
                if(mLsCardPresenter!=null){
                    mActNextPage = 1;
                    SharedPreferences sp = PrefsTools.getPreferences(
                            IMChannel.getApplication(),
                            "lightServiceNewFile");
                    String currentCity = sp.getString("ls_city", "");
                    mLsCardPresenter.queryBannerList(BANNER_QUERY_TYPE, currentCity, 1, 10, mBannerListCallback);
                    mLsCardPresenter.queryQuickEntry(RULE_QUERY_TYPE, currentCity, mChangeRuleListCallback);

                    LightServiceManager lightServiceManager = WangXinApi
                            .getInstance().getAccount().getLightServiceManager();
                    if (lightServiceManager != null && lightServiceManager.isArtist()) {
                        LsArtistRest.getMyCenter(((LightServiceMainNewActivity) getActivity()).mArtistDetailCallbackCallback);
                    } else if (lightServiceManager != null) {
                        LsBuyerRest.getBuyerDetail(lightServiceManager.getUserId(), ((LightServiceMainNewActivity) getActivity()).mBuyerDetailCallback);
                    }
                }
                break;
            case R.id.new_activity_tip_layout:
                // Filter for the recent-activity list: activities ("card_types" = "4") published
                // after lastFetchNewTime, with "filter_keeping_rank" set.
                org.json.JSONObject jsonObject = new org.json.JSONObject();
                try{
                    jsonObject.put("publish_time",lastFetchNewTime);
                    jsonObject.put("filter_keeping_rank",true);
                    jsonObject.put("card_types","4");
                }catch (Exception e){
                    WxLog.w("WxRuntimeException",e.getMessage(),e);
                }
                // The last argument of gotoQuickEntryActivity is true only when the shortcut
                // dialog has not been shown in this run, no shortcut exists and the version check
                // passes; that check also records the current version.
                if(!LsValueManager.getInstance().hasShownLsCreateShortcutDialog&&!isAlreadyCreateLsShortCut()&&isNewInstallOrJustUpgrade()){
                    LsTransGate.gotoQuickEntryActivity(mActivity,"最近更新活动",jsonObject.toString(),true);

                }else{
                    LsTransGate.gotoQuickEntryActivity(mActivity,"最近更新活动",jsonObject.toString(),false);
                }
                // The tip is hidden once tapped, since the user has now seen the new activities.
                mNewActivityTipsLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopBannerAutoLoop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(getActivity()!=null){
            if(hidden){
                SlidingMenu mSlidingMenu = ((LightServiceMainNewActivity)getActivity()).getmSlidingMenu();
                if(mSlidingMenu!=null&&mViewPagerContainer!=null){ 
                    mSlidingMenu.removeIgnoredView(mViewPagerContainer);
                }
            }else{
                SlidingMenu mSlidingMenu = ((LightServiceMainNewActivity)getActivity()).getmSlidingMenu();
                if(mSlidingMenu!=null&&mViewPagerContainer!=null){
                    mSlidingMenu.addIgnoredView(mViewPagerContainer);
                }
            }
        }
        super.onHiddenChanged(hidden);
    }
    /****************************** Content Container Maker ****************************/


    public class BannerImageAdapter extends FragmentPagerAdapter {

        /**
         * Supplies one LsBannerFragment per top banner to the pager, identified by the banner's
         * numeric id when it has one. Each fragment receives the banner, its position and
         * BANNER_HEIGHT_IN_DP.
         */
        public BannerImageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            // Builds a copy of mTopBannerList and takes entry i, so i must be below the current
            // top banner count and the entry must be Parcelable.
            WxLog.d("test","BannerImageAdapter getItem");
            List<com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.DataList> bannerList=new ArrayList<com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.DataList>();
            //仅仅取顶部banner中的内容，组成数据
            bannerList.addAll(mTopBannerList);
            Bundle args = new Bundle();
            args.putParcelable("Banner", (Parcelable) bannerList.get(i));
            args.putInt("position", i);
            args.putInt("height", BANNER_HEIGHT_IN_DP);
            return LsBannerFragment.newInstance(args);
        }

        @Override
        public long getItemId(int position) {
            // A banner with a non-empty id uses that id, parsed as a long, so a fragment is tied
            // to a banner and not to a slot; positions out of range or banners without an id fall
            // back to the position.
            if (position >= 0 && position < mTopBannerList.size()) {
                com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.DataList bannerCardData =
                        mTopBannerList.get(position);
                if (bannerCardData != null) {
                    String bannerId = bannerCardData.getId();
                    if (!TextUtils.isEmpty(bannerId)) {
                        return Long.parseLong(bannerId);
                    }
                }
            }
            return position;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so a new banner reply rebuilds all pages.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Counts the top banners; before the first banner reply mTopBannerList is null and the
            // count is 0, so the pager shows nothing.
            int count = 0;
            if(mTopBannerList!=null){
                List<com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.DataList> bannerList=new ArrayList<com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.DataList>();
                //仅仅取顶部banner中的内容，组成数据
                bannerList.addAll(mTopBannerList);
                count = bannerList != null ? bannerList.size() : 0;
            }
            return count;
        }
    }

    /**
     * Removes every pending message and callback on the rotation handler, not only rotation
     * messages.
     */
    public void stopBannerAutoLoop() {
        if(mChangeViewPagerHandler!=null){
            mChangeViewPagerHandler.removeCallbacksAndMessages(null);
        }
    }

    public void startBannerAutoLoop() {
        // At most one rotation message is pending, so repeated calls from onScroll and onResume do
        // not speed up rotation; the first page change happens 5000 ms after the call.
        if(mChangeViewPagerHandler!=null&&!mChangeViewPagerHandler.hasMessages(CHANGE_BANNER_HANDLER_MSG_WHAT)){
            mChangeViewPagerHandler.sendEmptyMessageDelayed(CHANGE_BANNER_HANDLER_MSG_WHAT, 5000);
        }
    }

    @Override
    public void onStop() {
        if(mViewedNotUploadActIdSet.size()>0&&mAccount!=null){
            WxLog.d("test","mViewedNotUploadActIdSet:"+mViewedNotUploadActIdSet.toString());
            long currentServerTime = mAccount.getServerTime();
            String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(currentServerTime);
            StringBuilder sb = new StringBuilder();
            for(Long actId:mViewedNotUploadActIdSet){
                sb.append(actId);
                sb.append(",");
            }

            if(sb.length()>0){
                // Drops the trailing comma so the event value is "11,12" rather than "11,12,".
                sb.deleteCharAt(sb.length()-1);
            }

            TBS.Adv.ctrlClicked("Page_QFW_Home", CT.Button, "QFW_Activities_Exposure",
                    sb.toString()
            );

            mViewedActIdSet.addAll(mViewedNotUploadActIdSet);
            mViewedNotUploadActIdSet.clear();
            SharedPreferences preferences = PrefsTools.getPreferences(
                    IMChannel.getApplication(),
                    "lightServiceNewFile");
            SharedPreferences.Editor edit = preferences.edit();
            StringBuilder sb2 = new StringBuilder();
            for(Long actId:mViewedActIdSet){
                sb2.append(actId);
                sb2.append(",");
            }
            if(sb2.length()>0){
                sb2.deleteCharAt(sb2.length()-1);
            }
            // The date is appended after the ids, so initData treats the last comma-separated
            // element as the date and all earlier ones as ids.
            sb2.append(",").append(currentDate);
            edit.putString(mAccount.getLid() + "_actid",sb2.toString());
            // commit writes synchronously, so the viewed ids are stored before the fragment moves
            // on in its shutdown.
            edit.commit();
        }
        super.onStop();
    }

    /****************************** Message Handler **********************************/

    static class MsgHandler extends Handler {
        /**
         * The fragment is held through a WeakReference, so a pending rotation message does not
         * keep a closed fragment in memory; a message arriving after collection is dropped.
         */
        private WeakReference<Fragment> mFragment;

        MsgHandler(Fragment f) {
            mFragment = new WeakReference<Fragment>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            LightServiceMainActivityFragment fragment = (LightServiceMainActivityFragment) mFragment.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }

    private void handleMessage(Message msg) {
        // Advances the top banner pager by one and queues the next rotation in 5000 ms, forming
        // the rotation loop; the loop continues only while banners exist, the pager exists and the
        // query type is "2,4".
        switch (msg.what) {
            case CHANGE_BANNER_HANDLER_MSG_WHAT:
                if (mTotalBannerList != null) {
                    List<com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.DataList> bannerList = mTopBannerList;
                    if (bannerList != null && bannerList.size()>0 && mHeaderViewPager!=null) {
                        if("2,4".equals(mCurrentQueryType)){
                            final int length = bannerList.size();
                            // Wraps around at the end: with 3 banners, current item 2 gives 2 + 1
                            // = 3, equal to the length, so the pager goes back to item 0.
                            int item = (mHeaderViewPager.getCurrentItem() + 1) == length ? 0 : (mHeaderViewPager.getCurrentItem() + 1);
                            mHeaderViewPager.setCurrentItem(item, true);
                            mChangeViewPagerHandler.sendEmptyMessageDelayed(CHANGE_BANNER_HANDLER_MSG_WHAT, 5000);
                        }
                    }
                }
                break;
        }
    }

    public void gotoTop() {
        // Selecting position 0 shows the first header view, which is where the top banner sits.
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    public boolean isNewInstallOrJustUpgrade(){
        // Returns true when no version was stored yet or the current version string compares
        // greater than the stored one, for example "2.1" against "2.0"; in that case it stores the
        // current version first, so later calls for the same version return false. An empty
        // current version returns false and stores nothing.
        SharedPreferences sp = PrefsTools.getPreferences(IMChannel.getApplication(),
                "lightServiceNewFile");
        String currentVersion = IMChannel.getIMVersionCode();
        String lastShownShortCutVersionCode = sp.getString("LAST_SHOW_SHORTCUT_VERSION","");
        boolean isNeverShowShortcut = false;
        //之前没有显示或版本升级了 就显示
        if(!TextUtils.isEmpty(currentVersion)){
            if(TextUtils.isEmpty(lastShownShortCutVersionCode)||currentVersion.compareToIgnoreCase(lastShownShortCutVersionCode)>0){
                sp.edit().putString("LAST_SHOW_SHORTCUT_VERSION",currentVersion).apply();
                isNeverShowShortcut =  true;
            }
        }
        return isNeverShowShortcut;
    }

    public boolean isAlreadyCreateLsShortCut(){
        // Reads the flag written when the user confirmed the shortcut dialog; defaults to false.
        boolean result = false;
        SharedPreferences sp = PrefsTools.getPreferences(IMChannel.getApplication(),
                "lightServiceNewFile");
        result = sp.getBoolean("ALREADY_CREATE_LS_SHORTCUT",false);
        return result;
    }

    public void onEventMainThread(FavorArtistOrActivityEvent event) {
        // After a favourite or unfavourite of an activity succeeds elsewhere, updates the matching
        // activity card's fan flag and count in place and redraws the list, stopping at the first
        // matching card.
        if(event != null){
            if(event.mSuccess){
                try {
                    if("activity".equals(event.mArtistOrActiivty)){
                        if(mActivity.isFinishing()){return ;}
                        long activityId = event.mUserId;

                        List<CardData> list = items;
                        if(list!=null) {
                            for (CardData data : items) {
                                if("4".equals(data.getType())){
                                    ActivityCard actCard = (ActivityCard) data.getCard();
                                    // Activity ids and fan counts arrive as strings and are parsed
                                    // here; any parsing or cast failure is caught by the Throwable
                                    // handler below and only logged.
                                    long actId = Long.parseLong(actCard.getActivityId());
                                    if(actId == activityId){
                                        int fanCount = Integer.parseInt(actCard.getFanCount());
                                        if(event.mCancel){
                                            actCard.setFan("false");
                                            // Cancelling lowers the count with a floor of 0: a
                                            // count of 0 becomes -1 and is then set back to 0,
                                            // while 3 becomes 2.
                                            fanCount = --fanCount < 0 ? 0 : fanCount;
                                        }else{
                                            actCard.setFan("true");
                                            fanCount++;
                                        }
                                        actCard.setFanCount(String.valueOf(fanCount));
                                        mAdapter.notifyDataSetChanged();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }catch (Throwable t){
                    WxLog.e("test",t.getMessage(), t);
                }
            }
        }
    }
    
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(IMChannel.getApplication()).unregisterReceiver(
                mReceiver);
        LBSManager.getInstance().stopLocation();
        super.onDestroy();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // On "action_refresh_card_list", replaces the shown cards with the presenter's cached list
        // and sets page 2 as next; an empty or null cache leaves the list unchanged.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("action_refresh_card_list".equals(action)
                    && mAdapter != null) {
                final List<CardData> list = mLsCardPresenter.getCardDataList();
                if (list != null && list.size() > 0) {
                    // The replacement is posted to mHandler so items changes in the same queue as
                    // the other card callbacks.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mActNextPage = 2;
                            mHasMore = true;
                            items.clear();
                            items.addAll(list);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }
    };
}
