/*
 * Runs the question home screen: a banner carousel of operation cards, a two-tab list of hot and
 * help questions with pull-to-refresh and paging, and inline video that plays in rows as they come
 * into view. A presenter built in onCreate loads and holds every list; this fragment sends it
 * queries and clicks, and the presenter calls back refreshHotList, refreshHelpList or
 * refreshOpCards, which copy its data into the lists the adapters read. When vertical scrolling
 * settles, or a row's horizontal strip stops, the item calculator picks the most visible video
 * slot, and on Wi-Fi the old player is released and a new one is prepared on that slot's
 * TextureView. Network changes switch autoplay on or off and ask before using mobile data.
 * onCreate must run before onCreateView, because the views, header adapter and first queries all
 * use the presenter and the sizes computed there.
 */
package com.alibaba.mobileim.questions.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.ICommuStateListener;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.HorizontalWithOnStopScrollView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxLoopViewPager;
import com.alibaba.mobileim.fundamental.widget.pageindicator.CircleLoopPageIndicator;
import com.alibaba.mobileim.fundamental.widget.refreshlist.CustomPullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.CustomPullToRefreshListView;
import com.alibaba.mobileim.gingko.model.tab.LocateTab;
import com.alibaba.mobileim.gingko.utility.CommonUtil;
import com.alibaba.mobileim.questions.QuestionConstant;
import com.alibaba.mobileim.questions.Util.ActivityUtils;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.QuestionsMediator;
import com.alibaba.mobileim.questions.player.EventLogger;
import com.alibaba.mobileim.questions.player.HlsRendererBuilder;
import com.alibaba.mobileim.questions.player.WxPlayer;
import com.alibaba.mobileim.questions.questionask.QuestionAskActivity;
import com.alibaba.mobileim.questions.questionsearch.QuestionSearchActivity;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment passes itself as the view to the presenter, as a click listener to the adapter, and
 * as the listener for player state, captions, metadata, horizontal scroll stops and pull distance,
 * so most callbacks below arrive here directly.
 */
public class QuestionHomeFragment extends BaseFragment implements SurfaceHolder.Callback,
        View.OnClickListener,
        HorizontalWithOnStopScrollView.OnScrollStopListener,
        CustomPullToRefreshBase.OnPullYEvent,
        QuestionHomeContract.View ,
        WxPlayer.CaptionListener, WxPlayer.Id3MetadataListener,
        WxPlayer.Listener,AudioCapabilitiesReceiver.Listener {

    /**
     * Built once in onCreate from the component builder and never replaced; setPresenter ignores
     * its argument.
     */
    private QuestionHomeContract.Presenter mPresenter;

    private WxLoopViewPager mLoopViewPager;
    private View mHeadLayout;
    private CircleLoopPageIndicator mHeaderViewIndicator;

    private ImageView mHeadBackIv;
    private TextView mTitleText;
    private View mTitle;
    private ListView mListView;
    private CustomPullToRefreshListView mPullToRefreshListView;
    private QuestionHomeAdapter mHomeAdapter;
    /**
     * The same list instance is handed to the header adapter, so clearing and refilling it in
     * refreshOpCards changes the banner's data without building a new adapter.
     */
    private List<Question> mHeadList = new ArrayList<Question>();
    /**
     * True while a carousel advance is scheduled; it keeps startAutoLoop from queueing a second
     * chain of the runnable.
     */
    private boolean mIsAutoLoop = false;
    /**
     * Created with no looper argument, so it posts to the thread that constructed the fragment;
     * the blurred banner background and the carousel steps run through it.
     */
    private Handler mHandler = new Handler() ;
    private QuestionHomeHeaderAdapter mQuestionHomeHeaderAdapter;
    /**
     * Copy of the tab bar kept in the root layout; onScroll shows it once the real tab header
     * scrolls under the title, and both copies are restyled together on every tab switch.
     */
    private View mFakeQuestionHomeTabLayout;

    public static final int TAB_HOT = 0;
    public static final int TAB_HELP = 1;
    /**
     * Either TAB_HOT or TAB_HELP; it decides which presenter list fills mList and which paging
     * query onScroll issues.
     */
    private int mCurrentTab = TAB_HOT;
    private TextView mHotQuestionButton;
    private TextView mNewQuestionButton;
    private TextView mFakeHotQuestionButton;
    private TextView mFakeNewQuestionButton;

    private View mHotQuestionButtonLine;
    private View mFakeHotQuestionButtonLine;
    private View mNewQuestionButtonLine;
    private View mFakeNewQuestionButtonLine;

    /**
     * Backing list of mHomeAdapter; it is cleared and refilled from the presenter's hot or help
     * list, never edited in place.
     */
    private List<Question> mList = new ArrayList<>();
    private ComplexListViewItemActiveCalculator mComplexListViewItemActiveCalculator = new ComplexListViewItemActiveCalculator();
    /**
     * List positions, header views included, of the row and horizontal slot last picked as most
     * visible; preparePlayer subtracts the header count to ask the presenter for the URL.
     */
    private int mLastMostVisibleHorizontalPosition = 0;
    private int mLastMostVisiblePosition = 0;

    /**
     * Row and slot where playback was last started; startFullScreenPlayer compares a tapped slot
     * against them to tell "the video already playing" from a new one.
     */
    private int mLastPlayHorizontalPosition = 0;
    private int mLastPlayPosition = 0;
    /**
     * Set by the pull-to-refresh listener and cleared by the first refreshHotList or
     * refreshHelpList callback, which then ends the refresh animation.
     */
    private boolean mIsReFreshing = false;
    private boolean mIsShowBanner = false;
    /**
     * Guard for paging: set when a next-page query goes out and cleared by either list callback,
     * so onScroll does not fire the same query on every scroll event.
     */
    private boolean mIsLoading = false;
    /**
     * Becomes true only at the end of the first onCreateView; the tab switch methods do nothing
     * before that because the tab views do not exist yet.
     */
    private boolean mIsFragmentCreated = false;

    private IMImageCache mWxImageCache;
    /**
     * Thumbnail width passed to the CDN URL helper: 720 on screens at least 720 pixels wide,
     * otherwise 480.
     */
    private int mImageSize;
    private float mDensity;
    private View mQuestionNoMoreTv;
    /**
     * True only while on Wi-Fi, from onCreate and later network changes; the automatic playback
     * paths need it, while a tap can still start video.
     */
    private boolean mIsAllowAutoPlay = false;
    private boolean mInBlackList = false;
    /**
     * True while the mobile-data dialog is open; showMobileWarnDialog returns at once when it is
     * set, so dialogs never stack.
     */
    private boolean mIsShowWarnDialog = false;

    private View mQuestionTabLayout;

    /**
     * Null whenever no video is loaded; releasePlayer always nulls it, and preparePlayer builds a
     * new one only when it is null.
     */
    private WxPlayer player;

    /**
     * Start offset in milliseconds for the next player; releasePlayer(true) saves the current
     * position here, and the automatic paths reset it to 0.
     */
    private long playerPosition;
    /**
     * Set when a player is built and cleared after prepare(), so a player is prepared once even if
     * preparePlayer is called again with a new surface.
     */
    private boolean playerNeedsPrepare;
    private EventLogger eventLogger;
    /**
     * Time of the last confirmed mobile-data dialog; it starts at 0, so the first time check in
     * showMobileWarnDialog and startFullScreenPlayer passes.
     */
    private long mLastShowDialogTime;
    /**
     * Kept across view recreation so onCreateView inflates, wires and queries only once per
     * fragment instance.
     */
    private View mRootView;
    private String TAG = "QuestionHomeFragment";
    /**
     * Views of the slot being played: TextureView, progress bar, play icon and cover image;
     * showPlayProgress and hideVideoCover change only these.
     */
    private QuestionVideoHolder mQuestionVideoHolder;
    private boolean mIsPlaying;
    private boolean mIsShowPlayProgress;
    private boolean mIsVisibleToUser = false;
    /**
     * Time when a surface listener was installed on a TextureView with no texture yet;
     * onSurfaceTextureAvailable compares against it.
     */
    private long mSetSurfaceTime;
    /**
     * Surface last given to the player; kept so it can be released when preparePlayer wraps a new
     * one.
     */
    private Surface mSurface;

    /**
     * Installed on a slot's TextureView when playback was wanted but the texture did not exist
     * yet; when the texture appears it starts the video from the beginning.
     */
    TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            WxLog.d("test", "home onSurfaceTextureAvailable:" + width + " " + height);
            // Ignores textures that arrive more than 3000 ms after the listener was set, for
            // example set at 10,000 ms and available at 14,000 ms, since the user has likely moved
            // on.
            if(System.currentTimeMillis() - mSetSurfaceTime > 3000){
                return;
            }
            // Any running player is dropped without saving its position, so the new video starts
            // at 0.
            playerPosition = 0L;
            releasePlayer(false);
            preparePlayer(surfaceTexture, true);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
            WxLog.d("test", "onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            WxLog.d("test", "home onSurfaceTextureDestroyed");
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    public QuestionHomeFragment() {
    }

    public static QuestionHomeFragment newInstance() {
        QuestionHomeFragment framgent = new QuestionHomeFragment();
        return framgent;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names the analytics page that all the click events below are logged under.
        createPage("Page_ATS_Home");

        // The presenter gets this fragment as its view and the activity's lid, and the component
        // supplies the shared repository; it must exist before onCreateView issues its queries.
        mPresenter = DaggerQuestionsHomeComponent.builder()
                .commonRepositoryComponent(QuestionsMediator.getCommonRepositoryComponent(ActivityUtils.getLid(getActivity(),TAG)))
                .questionsHomePresenterModule(new QuestionsHomePresenterModule(this, UseCaseHandler.getInstance(),getActivity()))
                .build().getQuestionHomePresenter();
        // Lets the presenter receive bus events; onDestroy undoes it.
        mPresenter.registerEventBus();

        mWxImageCache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);
        // Picks the thumbnail size from the application's screen width, for example 1080 pixels
        // gives 720 and 540 pixels gives 480.
        int screenWidth = IMChannel.getApplication().getResources().getDisplayMetrics().widthPixels;
        if(screenWidth >= 720){
            mImageSize = 720;
        }else{
            mImageSize = 480;
        }
        mDensity = getActivity().getResources().getDisplayMetrics().density;
        // Distance over which the banner fades in onScroll: 333 dp, so on a density 3 screen the
        // header height is 999 pixels.
        mHeaderHeight = (int) (333 * mDensity);

        // Registers onEventMainThread for LocateTab events; onDestroy unregisters it together with
        // the network listener added next.
        EventBus.getDefault().register(this);
        IMChannel.addCommuStateListener(mICommuStateListener);
        // Autoplay starts enabled only when the current connection is Wi-Fi; later changes arrive
        // through mICommuStateListener.
        if(HttpChannel.getInstance().getCommuType() == WXType.WXCommuType.commu_wifi){
            mIsAllowAutoPlay = true;
        }else{
            mIsAllowAutoPlay = false;
        }
        mInBlackList = isInBlackList();
    }

    /**
     * Returns true for exactly one brand and model pair; on such a device every automatic play is
     * skipped and a tap opens the full-screen player instead of playing inline.
     */
    private boolean isInBlackList(){
        boolean inBlacklist = false;
        if("samsung".equals(Build.BRAND) && "GT-I9500".equals(Build.MODEL)){
            inBlacklist = true;
        }
        return inBlacklist;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Runs only on the first call; later calls return the same view tree with its listeners
        // and data untouched.
        if(mRootView == null){
            mRootView = inflater.inflate(R.layout.question_home_layout,
                    container, false);
            mRootView.findViewById(R.id.search_v).setOnClickListener(this);
            mRootView.findViewById(R.id.ask_question_btn).setOnClickListener(this);
            mHeadBackIv = (ImageView) mRootView.findViewById(R.id.head_back_iv);

            mTitleText = (TextView)mRootView.findViewById(R.id.title_text);
            mTitle = mRootView.findViewById(R.id.title);
            mPullToRefreshListView = (CustomPullToRefreshListView)mRootView.findViewById(R.id.container);
            mListView = mPullToRefreshListView.getRefreshableView();
            // Only the pull-down gesture refreshes; the next page is loaded from onScroll instead.
            mPullToRefreshListView.setMode(CustomPullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            mQuestionNoMoreTv = mRootView.findViewById(R.id.question_no_more_tv);
            mPullToRefreshListView.setOnRefreshListener(new CustomPullToRefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloads the first page of the visible tab only; the other tab's data keeps
                    // what it has.
                    mIsReFreshing = true;
                    if(mCurrentTab == TAB_HOT){
                        mPresenter.queryInitHotQuestions();
                    }else if(mCurrentTab == TAB_HELP){
                        mPresenter.queryInitHelpQuestions();
                    }

                    // Reads the time stored under "QuestionOpTime", defaulting to 0 so a missing
                    // value counts as stale. Cards are reloaded in debug builds, after 24 hours
                    // (86,400,000 ms), or when the presenter has none.
                    long lastUpdateTime = PrefsTools.getLongPrefs(IMChannel.getApplication(), "QuestionOpTime", 0);
                    if(IMChannel.DEBUG){
                        mPresenter.queryInitOpQuestions();
                    }else if(System.currentTimeMillis() - lastUpdateTime > 24 * 60 * 60 * 1000
                            || mPresenter.getOpQuestionList() == null
                            || mPresenter.getOpQuestionList().size() == 0){
                        mPresenter.queryInitOpQuestions();
                    }
                    // A new first page is coming, so the end-of-list footer and overscroll are
                    // hidden until paging reaches the end again.
                    mPullToRefreshListView.setEnableOverScroll(false);
                    mQuestionNoMoreTv.setVisibility(View.GONE);
                }
            });
            mPullToRefreshListView.setOnPullYEvent(this);
            // Caps the pull distance at 80 dp, which is 240 pixels at density 3.
            mPullToRefreshListView.setMaxYOverscrollDistance((int) (80 * mDensity));

            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // All playback choices wait until the list stops, so videos are not started
                    // and torn down on every frame of a fling.
                    if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                        WxLog.d("test",
                                "onScrollStateChanged:" + mListView.getFirstVisiblePosition() + " " + mListView.getLastVisiblePosition());

                        // The fake tab is visible when the banner has scrolled away, so the
                        // carousel is stopped then and restarted when it is back in view.
                        if(mFakeQuestionHomeTabLayout.getVisibility() == View.VISIBLE){
                            stopAutoLoop();
                        }else{
                            startAutoLoop();
                        }
                        // Counts the header views still on screen so the calculator skips them;
                        // with two headers and the first visible position at 1, one header is
                        // visible.
                        int headerViewCount = 0;
                        if(mListView.getFirstVisiblePosition() < mListView.getHeaderViewsCount()){
                            headerViewCount = mListView.getHeaderViewsCount() - mListView.getFirstVisiblePosition();
                        }
                        // Last minus first visible position, one less than the number of visible
                        // rows: positions 3 to 7 give 4.
                        int visibleNum = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();

                        mComplexListViewItemActiveCalculator.calculateMostVisibleItem(mListView,headerViewCount,visibleNum);
                        View mostVisibleItemView = mComplexListViewItemActiveCalculator.getCurrentMostVisibleItemView();
                        int mostVisibleItemPosition = mComplexListViewItemActiveCalculator.getCurrentMostVisiblePosition();
                        // The calculator's index is relative to the first visible row, so adding
                        // it gives a list position that counts headers, the same form as
                        // mLastMostVisiblePosition.
                        int mostVisiblePosition = mostVisibleItemPosition + mListView.getFirstVisiblePosition();
                        // Nothing happens when the same row stays most visible, so a small scroll
                        // within one row does not restart its video.
                        if (mostVisibleItemView != null && mostVisiblePosition != mLastMostVisiblePosition) {
                            HorizontalScrollView scrollView = (HorizontalScrollView) mostVisibleItemView.findViewById(R.id.question_horizontal_scrollview);
                            if (scrollView == null) {
                                return;
                            }
                            LinearLayout mLinearLayout = (LinearLayout) mostVisibleItemView.findViewById(R.id.question_answer_layout);
                            // Chooses among the row's horizontal answer slots from the strip's
                            // scroll offset; rows with no video slot return a null holder and stop
                            // here.
                            mQuestionVideoHolder = mComplexListViewItemActiveCalculator.getHorizontalMostVisibleView(mLinearLayout, scrollView.getScrollX());
                            if(mQuestionVideoHolder == null){
                                return;
                            }
                            TextureView mostVisibleView = mQuestionVideoHolder.questionVideoTv;
                            int mostVisiblePlayPosition = mComplexListViewItemActiveCalculator.getCurrentMostVisibleHorizontalPosition();
                            if (mostVisibleView == null) return;
                            // The most visible row and slot are recorded even when autoplay is
                            // off, so a later tap and getMostVisibleItemPosition use the new
                            // values.
                            mostVisibleView.setVisibility(View.VISIBLE);

                            mLastMostVisibleHorizontalPosition = mostVisiblePlayPosition;
                            mLastMostVisiblePosition = mostVisiblePosition;

                            // Automatic playback needs Wi-Fi and a device outside the blacklist;
                            // otherwise the user must tap to play.
                            if(mIsAllowAutoPlay && !mInBlackList){
                                //播放新显示出来的视频
                                mLastPlayHorizontalPosition = mLastMostVisibleHorizontalPosition;
                                mLastPlayPosition = mLastMostVisiblePosition;

                                // The old video is dropped without keeping its position, because a
                                // different slot is about to play.
                                releasePlayer(false);
                                SurfaceTexture surfaceTexture = mostVisibleView.getSurfaceTexture();
                                playerPosition = 0L;
                                if (surfaceTexture != null) {
                                    preparePlayer(surfaceTexture, true);
                                } else {
                                    WxLog.w("Warn", "surfaceTexture null");
                                    mHomeAdapter.notifyDataSetChanged();
                                    mSetSurfaceTime = System.currentTimeMillis();
                                    mostVisibleView.setSurfaceTextureListener(mSurfaceTextureListener);
                                }
                                // Shows the spinner and cover over the chosen slot until
                                // onStateChanged reports the player ready.
                                showPlayProgress();
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Both arrays stay at 0,0 if the views are missing, which makes the fake tab
                    // visible.
                    int[] rontViewTabLocation = new int[2];
                    if(mQuestionTabLayout != null){
                        mQuestionTabLayout.getLocationOnScreen(rontViewTabLocation);
                    }
                    int[] fakeTitleLocation = new int[2];
                    if(mTitle != null){
                        mTitle.getLocationOnScreen(fakeTitleLocation);
                    }
                    if(mFakeQuestionHomeTabLayout != null){
                        // The fake tab is hidden only while the real tab's top is at or below the
                        // title's bottom and a header row is still first on screen; otherwise it
                        // is shown.
                        if(rontViewTabLocation[1] >= fakeTitleLocation[1] + mTitle.getHeight() && firstVisibleItem < mListView.getHeaderViewsCount()){
                            mFakeQuestionHomeTabLayout.setVisibility(View.GONE);
                        }else {
                            mFakeQuestionHomeTabLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // The banner's opacity follows the real tab's gap below the title: with a
                    // 999-pixel header height, a 500-pixel gap gives alpha 0.5, and gaps larger
                    // than the header give 1.
                    int distanceToTop = rontViewTabLocation[1] - (fakeTitleLocation[1] + mTitle.getHeight());
                    if(distanceToTop > 0){
                        float alpha = (float) (1.0 * distanceToTop / mHeaderHeight);
                        if(alpha > 1){
                            alpha = 1;
                        }
                        if(mLoopViewPager != null
                                && mHeaderViewIndicator != null
                                && mHeadList.size() > 0){
                            mHeadLayout.setAlpha(alpha);
                        }
                    }

                    // Loads the next page once the visible range reaches the second-to-last row.
                    // With 22 rows, first 15 and 6 visible, 15 + 6 = 21 = 22 - 1. mIsLoading
                    // blocks repeat requests until refreshHotList or refreshHelpList clears it.
                    if(!mIsLoading && firstVisibleItem + visibleItemCount >= totalItemCount - 1){
                        WxLog.d("test","load more: " + totalItemCount);
                        if(mCurrentTab == TAB_HOT){//热门
                            if(mPresenter.hasMoreHotQuestions()){
                                mIsLoading = true;
                                mPresenter.queryMorePageHotQuestions();
                            }else{
                                // With no more pages, the footer and overscroll appear only when
                                // there is more than one question, so a short or empty list shows
                                // no "no more" footer.
                                if(mPresenter.getHotTotalCount() > 1){
                                    mPullToRefreshListView.setEnableOverScroll(true);
                                    mQuestionNoMoreTv.setVisibility(View.VISIBLE);
                                }
                            }
                        }else if(mCurrentTab == TAB_HELP){//江湖
                            if(mPresenter.hasMoreHelpQuestions()){
                                mIsLoading = true;
                                mPresenter.queryMoreHelpQuestions();
                            }else{
                                if(mPresenter.getHelpTotalCount() > 1){
                                    mPullToRefreshListView.setEnableOverScroll(true);
                                    mQuestionNoMoreTv.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    }
                }
            });

            // Banner header with the looping pager, its page indicator and the blurred background
            // image.
            mHeadLayout = inflater.inflate(R.layout.question_home_header_layout, mListView, false);

            mLoopViewPager = (WxLoopViewPager)mHeadLayout.findViewById(R.id.loopViewPager);
            mLoopViewPager.setPageMargin((int)(13 * mDensity));
            // Keeps two pages on each side alive, so neighbouring cards show within the 13 dp page
            // margin while the zoom transform runs.
            mLoopViewPager.setOffscreenPageLimit(2);
            mHeaderViewIndicator = (CircleLoopPageIndicator)mHeadLayout.findViewById(R.id.indicator);
            mLoopViewPager.setOnPageChangeListener(new WxLoopViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Folds the loop pager's index into the card range, even for negative values:
                    // with 3 cards, index 7 gives (3 + 1) % 3 = 1 and index -1 gives (3 - 1) % 3 =
                    // 2.
                    final int positionFinal = ((mHeadList.size() + i % mHeadList.size()) % mHeadList.size());
                    mHeaderViewIndicator.setIndex(positionFinal);
                    final Question question = mHeadList.get(positionFinal);
                    // Blurring and grey conversion run on a pool thread; only the finished bitmap
                    // is posted back to mHandler to update the view.
                    WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                        @Override
                        public void run() {
                            if(question == null || question.getCardContent() == null){
                                return;
                            }
                            String advPicUrl = question.getCardContent().getAdvPic();
                            if(advPicUrl == null){
                                return;
                            }
                            // Prefixes URLs that lack an http or https scheme with "http:", which
                            // completes links starting with "//".
                            if(!advPicUrl.startsWith("http:") && !advPicUrl.startsWith("https:")){
                                advPicUrl = "http:" + advPicUrl;
                            }
                            String url = advPicUrl;
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }
                            // Only a bitmap already in the image cache for the sized CDN URL is
                            // used; if the card image is not cached yet, the background stays
                            // unchanged.
                            String cdnUrl = CommonUtil.getCustomCdnThumbURL(null, url, mImageSize);
                            Bitmap bitmap = mWxImageCache.getBitmap(cdnUrl);
                            if (bitmap != null) {
                                Bitmap blurBitmap;
                                blurBitmap = ImageUtils.fastBlur(bitmap, 10);
                                if (blurBitmap != null) {
                                    final Bitmap bitmapFinal = ImageUtils.toGrayWithBackground(blurBitmap);
                                    // The blurred copy is recycled once the grey version exists;
                                    // only the grey bitmap reaches the view.
                                    blurBitmap.recycle();
                                    if (bitmapFinal != null) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mHeadBackIv.setImageBitmap(bitmapFinal);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // The false argument draws pages in normal order while ZoomOutSlideTransformer scales
            // them during swipes.
            mLoopViewPager.setPageTransformer(false, new ZoomOutSlideTransformer());
            mQuestionHomeHeaderAdapter = new QuestionHomeHeaderAdapter(mHeadList,getChildFragmentManager());
            mLoopViewPager.setAdapter(mQuestionHomeHeaderAdapter);
            // Both headers are added before setAdapter, which older Android versions require for
            // header views.
            mListView.addHeaderView(mHeadLayout);

            View mHeaderTab = inflater.inflate(R.layout.question_home_tab_layout, mListView, false);
            mHeaderTab.findViewById(R.id.hot_question_button_layout).setOnClickListener(this);
            mHeaderTab.findViewById(R.id.new_question_button_layout).setOnClickListener(this);
            mHotQuestionButton = (TextView) mHeaderTab.findViewById(R.id.hot_question_button);
            mHotQuestionButtonLine = mHeaderTab.findViewById(R.id.hot_question_button_line);
            mNewQuestionButton = (TextView) mHeaderTab.findViewById(R.id.new_question_button);
            mNewQuestionButtonLine = mHeaderTab.findViewById(R.id.new_question_button_line);
            mQuestionTabLayout = mHeaderTab.findViewById(R.id.question_tab_layout);
            // This tab bar scrolls with the list; onScroll measures its position to choose between
            // it and the fake copy.
            mListView.addHeaderView(mHeaderTab);

            // The adapter gets mList plus one listener per clickable area; each listener reads an
            // Integer data index from the view tag and, where there are several slots, takes the
            // slot from the view id.
            mHomeAdapter = new QuestionHomeAdapter(getActivity(),this,mList,this,this,mLikeBtnOnclickListener,
                    mAnswerContentOnclickListener, mHotQuestionContentOnclickListener,
                    mHelpQuestionContentOnclickListener, mHelpQuestionBtnOnclickListener,
                    mHeadViewOnClickListenerOnclickListener, mPicOnclickListener,
                    mHotCommentOnclickListener, mHotShareOnclickListener);
            mListView.setAdapter(mHomeAdapter);

            // Hidden at first because the real tab bar starts below the banner; both tab copies
            // send clicks to onClick.
            mFakeQuestionHomeTabLayout = mRootView.findViewById(R.id.fake_question_home_tab_layout);
            mFakeQuestionHomeTabLayout.setVisibility(View.GONE);
            mFakeQuestionHomeTabLayout.findViewById(R.id.hot_question_button_layout).setOnClickListener(this);
            mFakeHotQuestionButton = (TextView) mFakeQuestionHomeTabLayout.findViewById(R.id.hot_question_button);
            mFakeHotQuestionButtonLine = mFakeQuestionHomeTabLayout.findViewById(R.id.hot_question_button_line);
            View mFakeNewQuestionButtonLayout = mFakeQuestionHomeTabLayout.findViewById(R.id.new_question_button_layout);
            mFakeNewQuestionButton = (TextView) mFakeQuestionHomeTabLayout.findViewById(R.id.new_question_button);
            mFakeNewQuestionButtonLine = mFakeQuestionHomeTabLayout.findViewById(R.id.new_question_button_line);
            mFakeNewQuestionButtonLayout.setOnClickListener(this);
            // The first page of each list and the operation cards are requested once here; the
            // results come back through the refresh callbacks below.
            mPresenter.queryInitHotQuestions();
            mPresenter.queryInitOpQuestions();
            mPresenter.queryInitHelpQuestions();
            // Set last, after every view these methods touch has been found.
            mIsFragmentCreated = true;
        }

        return mRootView;
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 显示后的回调
     */
    @Override
    public void onShow() {

    }

    @Override
    public void onClick(View view) {
        // Stays 0 when no player exists, so full-screen playback then starts from the beginning.
        long currentPosition = 0L;
        switch (view.getId()) {
            // The three video areas differ only in the slot index passed on: 0, 1 or 2. The view's
            // Integer tag is the data index of its row; other tags are ignored.
            case R.id.question_video_layout1:
                if(player != null){
                    currentPosition = player.getCurrentPosition();
                }
                Object tagObject = view.getTag();
                if (tagObject instanceof Integer) {
                    startFullScreenPlayer(view, (Integer) tagObject, 0, currentPosition);
                }
                break;
            case R.id.question_video_layout2:
                if(player != null){
                    currentPosition = player.getCurrentPosition();
                }
                Object tagObject2 = view.getTag();
                if (tagObject2 instanceof Integer) {
                    startFullScreenPlayer(view, (Integer) tagObject2, 1, currentPosition);
                }
                break;
            case R.id.question_video_layout3:
                if(player != null){
                    currentPosition = player.getCurrentPosition();
                }
                Object tagObject3 = view.getTag();
                if (tagObject3 instanceof Integer) {
                    startFullScreenPlayer(view, (Integer) tagObject3, 2, currentPosition);
                }
                break;
            case R.id.search_v:
                startActivity(new Intent(getActivity(), QuestionSearchActivity.class));
                TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"搜索点击");
                break;
            case R.id.ask_question_btn:
                startActivity(new Intent(getActivity(), QuestionAskActivity.class));
                TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"提问点击");
                break;
            // Switching to the hot tab leaves any playing video running; switching to help
            // releases it first.
            case R.id.hot_question_button_layout:
                changeToHotTab();
                TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"热门回答点击");
                break;
            case R.id.new_question_button_layout:
                // The player is released only on a real switch, so tapping the already selected
                // help tab keeps the video playing.
                if(mCurrentTab != TAB_HELP){
                    releasePlayer(false);
                }
                changeToHelpTab();
                TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"江湖求助点击");
                break;
        }
    }

    /**
     * Restyles both tab copies, sets the footer to the hot list's paging state, and shows the hot
     * list the presenter holds without querying again.
     */
    private void changeToHotTab(){
        // Repeated taps on the current tab and events that arrive before the views exist are both
        // ignored.
        if(mCurrentTab != TAB_HOT && mIsFragmentCreated){
            mCurrentTab = TAB_HOT;
            mHotQuestionButton.setTextColor(getResources().getColor(R.color.ls_common_blue));
            mHotQuestionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_hot_view_selected_icon,0,0,0);
            mHotQuestionButtonLine.setVisibility(View.VISIBLE);
            mFakeHotQuestionButton.setTextColor(getResources().getColor(R.color.ls_common_blue));
            mFakeHotQuestionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_hot_view_selected_icon,0,0,0);
            mFakeHotQuestionButtonLine.setVisibility(View.VISIBLE);
            mNewQuestionButton.setTextColor(getResources().getColor(R.color.third_text_color));
            mNewQuestionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_ask_help_unselect_icon,0,0,0);
            mNewQuestionButtonLine.setVisibility(View.GONE);
            mFakeNewQuestionButton.setTextColor(getResources().getColor(R.color.third_text_color));
            mFakeNewQuestionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_ask_help_unselect_icon,0,0,0);
            mFakeNewQuestionButtonLine.setVisibility(View.GONE);

            // The footer and overscroll show only when paging is over and more than one question
            // exists; in every other case both are hidden.
            if(!mPresenter.hasMoreHotQuestions()){
                if(mPresenter.getHotTotalCount() > 1){
                    mPullToRefreshListView.setEnableOverScroll(true);
                    mQuestionNoMoreTv.setVisibility(View.VISIBLE);
                }else{
                    mPullToRefreshListView.setEnableOverScroll(false);
                    mQuestionNoMoreTv.setVisibility(View.GONE);
                }
            }else{
                mPullToRefreshListView.setEnableOverScroll(false);
                mQuestionNoMoreTv.setVisibility(View.GONE);
            }

            // mList gets a copy of the presenter's contents, so later changes in the presenter's
            // list reach the screen only through the refresh callbacks.
            List<Question> hotQuestionList = mPresenter.getHotQuestionList();
            mList.clear();
            mList.addAll(hotQuestionList);
            mHomeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirror of changeToHotTab for the help tab, with the help icons, help paging state and help
     * list.
     */
    private void changeToHelpTab(){
        if(mCurrentTab != TAB_HELP && mIsFragmentCreated){
            mCurrentTab = TAB_HELP;
            mHotQuestionButton.setTextColor(getResources().getColor(R.color.third_text_color));
            mHotQuestionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_hot_view_unselected_icon,0,0,0);
            mHotQuestionButtonLine.setVisibility(View.GONE);
            mFakeHotQuestionButton.setTextColor(getResources().getColor(R.color.third_text_color));
            mFakeHotQuestionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_hot_view_unselected_icon,0,0,0);
            mFakeHotQuestionButtonLine.setVisibility(View.GONE);
            mNewQuestionButton.setTextColor(getResources().getColor(R.color.ls_common_blue));
            mNewQuestionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_ask_help_select_icon,0,0,0);
            mNewQuestionButtonLine.setVisibility(View.VISIBLE);
            mFakeNewQuestionButton.setTextColor(getResources().getColor(R.color.ls_common_blue));
            mFakeNewQuestionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_ask_help_select_icon,0,0,0);
            mFakeNewQuestionButtonLine.setVisibility(View.VISIBLE);

            if(!mPresenter.hasMoreHelpQuestions()){
                if(mPresenter.getHelpTotalCount() > 1){
                    mPullToRefreshListView.setEnableOverScroll(true);
                    mQuestionNoMoreTv.setVisibility(View.VISIBLE);
                }else{
                    mPullToRefreshListView.setEnableOverScroll(false);
                    mQuestionNoMoreTv.setVisibility(View.GONE);
                }
            }else{
                mPullToRefreshListView.setEnableOverScroll(false);
                mQuestionNoMoreTv.setVisibility(View.GONE);
            }


            List<Question> helpQuestionList = mPresenter.getHelpQuestionList();
            mList.clear();
            mList.addAll(helpQuestionList);
            mHomeAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void clearGestureLayout() {

    }

    /**
     * 点赞点击
     */
    private View.OnClickListener mLikeBtnOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case passes the row's data index from the tag and the answer slot 0, 1 or 2
            // taken from the view id; non-Integer tags are ignored.
            switch (v.getId()) {
                case R.id.question_like_count_tv1:
                    Object tag1 = v.getTag();
                    if (tag1 instanceof Integer) {
                        mPresenter.likeAnswer((Integer) tag1,0);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"ANSWER_点赞点击");
                    }
                    break;
                case R.id.question_like_count_tv2:
                    Object tag2 = v.getTag();
                    if (tag2 instanceof Integer) {
                        mPresenter.likeAnswer((Integer) tag2,1);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"ANSWER_点赞点击");
                    }
                    break;
                case R.id.question_like_count_tv3:
                    Object tag3 = v.getTag();
                    if (tag3 instanceof Integer) {
                        mPresenter.likeAnswer((Integer) tag3,2);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"ANSWER_点赞点击");
                    }
                    break;
            }
        }
    };

    /**
     * 回答内容点击
     */
    private View.OnClickListener mAnswerContentOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A position is passed on only while a video is actually playing, so a paused or
            // loading player opens the detail page at 0.
            long currentPosition = 0L;
            if(player != null && player.getPlayerControl() != null && player.getPlayerControl().isPlaying()){
                currentPosition = player.getCurrentPosition();
            }
            switch (v.getId()) {
                case R.id.question_answer_content_layout1:
                    Object tag1 = v.getTag();
                    if (tag1 instanceof Integer) {
                        // The false flag marks a tap on the answer content; the comment listener
                        // below makes the same call with true.
                        mPresenter.onHotQuestionAnswerClick((Integer) tag1,0,currentPosition, false);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"跳转答案详情页点击");
                    }
                    break;
                case R.id.question_answer_content_layout2:
                    Object tag2 = v.getTag();
                    if (tag2 instanceof Integer) {
                        mPresenter.onHotQuestionAnswerClick((Integer) tag2,1,currentPosition, false);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"跳转答案详情页点击");
                    }
                    break;
                case R.id.question_answer_content_layout3:
                    Object tag3 = v.getTag();
                    if (tag3 instanceof Integer) {
                        mPresenter.onHotQuestionAnswerClick((Integer) tag3,2,currentPosition, false);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"跳转答案详情页点击");
                    }
                    break;
            }
        }
    };

    /**
     * 评论点击
     */
    private View.OnClickListener mHotCommentOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same detail call as the answer content listener but with true, marking the tap as
            // coming from the comment count.
            long currentPosition = 0L;
            if(player != null && player.getPlayerControl() != null && player.getPlayerControl().isPlaying()){
                currentPosition = player.getCurrentPosition();
            }
            switch (v.getId()) {
                case R.id.question_comment_count_tv1:
                    Object tag1 = v.getTag();
                    if (tag1 instanceof Integer) {
                        mPresenter.onHotQuestionAnswerClick((Integer) tag1,0,currentPosition, true);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"ANSWER_评论点击");
                    }
                    break;
                case R.id.question_comment_count_tv2:
                    Object tag2 = v.getTag();
                    if (tag2 instanceof Integer) {
                        mPresenter.onHotQuestionAnswerClick((Integer) tag2,1,currentPosition, true);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"ANSWER_评论点击");
                    }
                    break;
                case R.id.question_comment_count_tv3:
                    Object tag3 = v.getTag();
                    if (tag3 instanceof Integer) {
                        mPresenter.onHotQuestionAnswerClick((Integer) tag3,2,currentPosition, true);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"ANSWER_评论点击");
                    }
                    break;
            }
        }
    };

    /**
     * 热门分享
     */
    private View.OnClickListener mHotShareOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.question_share_iv1:
                    Object tag1 = v.getTag();
                    if (tag1 instanceof Integer) {
                        // The activity and the tapped view go to the presenter along with the row
                        // index and slot.
                        mPresenter.onHotAnswerShareClick((Integer) tag1,0, getActivity(), v);
                    }
                    break;
                case R.id.question_share_iv2:
                    Object tag2 = v.getTag();
                    if (tag2 instanceof Integer) {
                        mPresenter.onHotAnswerShareClick((Integer) tag2,1, getActivity(), v);
                    }
                    break;
                case R.id.question_share_iv3:
                    Object tag3 = v.getTag();
                    if (tag3 instanceof Integer) {
                        mPresenter.onHotAnswerShareClick((Integer) tag3,2, getActivity(), v);
                    }
                    break;
            }
        }
    };

    /**
     * 热门头像点击
     */
    private View.OnClickListener mHeadViewOnClickListenerOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The question author's avatar and name both go to onHelpHeadClick with only the row
            // index; answer avatars and names carry their slot as well.
            switch (v.getId()) {
                case R.id.question_head_iv:
                case R.id.question_name_tv:
                    Object tag = v.getTag();
                    if (tag instanceof Integer) {
                        mPresenter.onHelpHeadClick((Integer) tag);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"Question_点击头像");
                    }
                    break;
                case R.id.answer_head_iv1:
                case R.id.question_answer_name_tv1:
                    Object tag1 = v.getTag();
                    if (tag1 instanceof Integer) {
                        mPresenter.onHotHeadClick((Integer) tag1,0);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"跳转个人主页点击");
                    }
                    break;
                case R.id.answer_head_iv2:
                case R.id.question_answer_name_tv2:
                    Object tag2 = v.getTag();
                    if (tag2 instanceof Integer) {
                        mPresenter.onHotHeadClick((Integer) tag2,1);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"跳转个人主页点击");
                    }
                    break;
                case R.id.answer_head_iv3:
                case R.id.question_answer_name_tv3:
                    Object tag3 = v.getTag();
                    if (tag3 instanceof Integer) {
                        mPresenter.onHotHeadClick((Integer) tag3,2);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"跳转个人主页点击");
                    }
                    break;
            }
        }
    };


    /**
     * 热门问题内容点击
     */
    private View.OnClickListener mHotQuestionContentOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the question text view is handled; any other id is ignored.
            switch (v.getId()) {
                case R.id.question_content_tv:
                    Object tag = v.getTag();
                    if (tag instanceof Integer) {
                        mPresenter.onHotQuestionContentClick((Integer) tag);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"跳转问题详情页点击");
                    }
                    break;
            }
        }
    };

    /**
     * 求助问题内容点击
     */
    private View.OnClickListener mHelpQuestionContentOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.question_content_layout:
                    Object tag1 = v.getTag();
                    if (tag1 instanceof Integer) {
                        mPresenter.onHelpQuestionContentClick((Integer) tag1);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"Question_点击问题详情");
                    }
                    break;
            }
        }
    };


    /**
     * 求助图片点击
     */
    private View.OnClickListener mPicOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Help rows have four picture slots, so the slot index here runs from 0 to 3.
            switch (v.getId()) {
                case R.id.question_video_cover_iv1:
                    Object tag1 = v.getTag();
                    if (tag1 instanceof Integer) {
                        mPresenter.onHelpPicsClick((Integer) tag1, 0);
                    }
                    break;
                case R.id.question_video_cover_iv2:
                    Object tag2 = v.getTag();
                    if (tag2 instanceof Integer) {
                        mPresenter.onHelpPicsClick((Integer) tag2, 1);
                    }
                    break;
                case R.id.question_video_cover_iv3:
                    Object tag3 = v.getTag();
                    if (tag3 instanceof Integer) {
                        mPresenter.onHelpPicsClick((Integer) tag3, 2);
                    }
                    break;
                case R.id.question_video_cover_iv4:
                    Object tag4 = v.getTag();
                    if (tag4 instanceof Integer) {
                        mPresenter.onHelpPicsClick((Integer) tag4, 3);
                    }
                    break;
            }
        }
    };


    /**
     * 关注回答按钮点击
     */
    private View.OnClickListener mHelpQuestionBtnOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves two buttons, told apart by view id: the follow button and the
            // answer button.
            switch (v.getId()) {
                case R.id.question_liked_layout:
                    Object tag1 = v.getTag();
                    if (tag1 instanceof Integer) {
                        mPresenter.onHelpQuestionLikeClick((Integer) tag1);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"Question_点击关注");
                    }
                    break;
                case R.id.question_answer_layout:
                    Object tag2 = v.getTag();
                    if (tag2 instanceof Integer) {
                        mPresenter.onHelpQuestionAnswerClick((Integer) tag2);
                        TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"Question_点击回答");
                    }
                    break;
            }
        }
    };

    /**
     * Advances the carousel one page every 5000 ms and reschedules itself; the chain ends when the
     * card list is empty or stopAutoLoop removes it.
     */
    Runnable mAutoLoopRunnable = new Runnable() {
        @Override
        public void run() {
            if(mHeadList != null && mHeadList.size() > 0) {
                // While the user drags the pager the page is left alone, but the next check is
                // still scheduled so looping resumes afterwards.
                if (!mLoopViewPager.IsBeingDragged()) {
                    int page = mLoopViewPager.getCurrentItem();
                    mLoopViewPager.setCurrentItem(++page);
                    mHandler.postDelayed(mAutoLoopRunnable, 5000);
                } else {
                    mHandler.postDelayed(mAutoLoopRunnable, 5000);
                }
            }
        }
    };

    @Override
    public void onCues(List<Cue> cues) {
        WxLog.d("test","onCues");
    }

    @Override
    public void onId3Metadata(List<Id3Frame> metadata) {
        WxLog.d("test","onId3Metadata");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        WxLog.d("test","onStateChanged:" + playWhenReady + " " + playbackState);
        // 5: playback ended
        if (playWhenReady && playbackState == 5) {
            // After the video ends the player is freed and the adapter redraws, so the row returns
            // to its idle look.
            mIsPlaying = false;
            releasePlayer(false);
            mHomeAdapter.notifyDataSetChanged();
        }
        // 4: ready to play
        if(playWhenReady && playbackState == 4){
            // Once the first frames are ready the cover and spinner are hidden, and isPlaying
            // starts reporting true to the adapter.
            mIsPlaying = true;
            hideVideoCover();
        }
    }

    @Override
    public void onError(Exception e) {
        WxLog.w("test","onError",e);
        e.printStackTrace();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        WxLog.d("test","onVideoSizeChanged");
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        WxLog.d("test","onAudioCapabilitiesChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        WxLog.d("test","surfaceCreated");

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        WxLog.d("test","surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        WxLog.d("test","surfaceDestroyed");
    }

    /**
     * Called when a row's horizontal strip stops scrolling; it reuses the row chosen at the last
     * vertical idle and only picks a new slot within it.
     */
    @Override
    public void onScrollStopped(int position) {
        WxLog.w("test","onScrollStopped");

        // Before any vertical idle the calculator has no row, so nothing happens here.
        View mostVisibleItemView = mComplexListViewItemActiveCalculator.getCurrentMostVisibleItemView();
        if (mostVisibleItemView != null) {
            HorizontalScrollView scrollView = (HorizontalScrollView) mostVisibleItemView.findViewById(R.id.question_horizontal_scrollview);
            if (scrollView == null) {
                return;
            }
            LinearLayout mLinearLayout = (LinearLayout) mostVisibleItemView.findViewById(R.id.question_answer_layout);
            if (mLinearLayout == null) {
                return;
            }
            mQuestionVideoHolder = mComplexListViewItemActiveCalculator.getHorizontalMostVisibleView(mLinearLayout, scrollView.getScrollX());
            if(mQuestionVideoHolder == null){
                return;
            }
            TextureView mostVisibleView = mQuestionVideoHolder.questionVideoTv;
            int mostVisiblePlayPosition = mComplexListViewItemActiveCalculator.getCurrentMostVisibleHorizontalPosition();
            // Nothing happens when the strip settles on the slot already chosen.
            if (mostVisibleView == null || mLastMostVisibleHorizontalPosition == mostVisiblePlayPosition){
                return;
            }
            mostVisibleView.setVisibility(View.VISIBLE);

            mLastMostVisibleHorizontalPosition = mostVisiblePlayPosition;

            if(mIsAllowAutoPlay && !mInBlackList){
                //播放新显示出来的视频
                mLastPlayHorizontalPosition = mLastMostVisibleHorizontalPosition;
                // The row is unchanged, so the play row is copied from the stored value and only
                // the slot is new.
                mLastPlayPosition = mLastMostVisiblePosition;

                releasePlayer(false);
                SurfaceTexture surfaceTexture = mostVisibleView.getSurfaceTexture();
                playerPosition = 0L;
                // Unlike the vertical path, no adapter rebind is requested while waiting for the
                // texture; the listener alone starts playback.
                if(surfaceTexture != null){
                    preparePlayer(surfaceTexture, true);
                }else{
                    WxLog.w("Warn","surfaceTexture null");
                    mSetSurfaceTime = System.currentTimeMillis();
                    mostVisibleView.setSurfaceTextureListener(mSurfaceTextureListener);

                }
                showPlayProgress();
            }


        }
    }

    @Override
    public void onDestroy() {
        // Undoes the three registrations made in onCreate.
        EventBus.getDefault().unregister(this);
        mPresenter.unregisterEventBus();
        IMChannel.removeCommuStateListener(mICommuStateListener);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Passing true stores the player's position in playerPosition, so tapping the same slot
        // after resuming continues from there; automatic playback resets it to 0.
        releasePlayer(true);
        stopAutoLoop();
        mIsVisibleToUser = false;
        super.onPause();

    }

    @Override
    public void onResume() {
        //刷新列表
        if(mHomeAdapter != null) {
            // Redraws the rows so play icons and covers match the released player.
            mHomeAdapter.notifyDataSetChanged();
        }
        mIsVisibleToUser = true;
        startAutoLoop();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Set in onCreate and used in onScroll as the fade distance for the banner.
     */
    private int mHeaderHeight;

    @Override
    public void onPullY(float y) {
        // The title stays visible while the pull value is below 0.1275: y = 0.1 gives 55 and keeps
        // it, y = 0.2 gives -145 and hides it.
        if ((-2000) * y + 255 > 0) {
            mTitleText.setVisibility(View.VISIBLE);
        } else {
            mTitleText.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetPullY() {
        // resetPullY can come before onCreateView has found the title, hence the null check.
        if (mTitleText != null) {
            mTitleText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFullScreenVideo() {
    }

    @Override
    public void refreshHotList(boolean success) {
        // Data for the other tab is stored in the presenter only and shown when the user switches
        // to it.
        if(mCurrentTab == TAB_HOT){
            List<Question> hotQuestionList = mPresenter.getHotQuestionList();
            mList.clear();
            mList.addAll(hotQuestionList);
            mHomeAdapter.notifyDataSetChanged();
        }
        // Ends a pull-to-refresh whichever list answers first, passing on whether the load
        // succeeded.
        if(mIsReFreshing){
            mIsReFreshing = false;
            mPullToRefreshListView.onRefreshComplete(false,success);
        }
        // Cleared even when the other tab is selected, so a page request on either tab frees the
        // paging guard.
        mIsLoading = false;
    }

    @Override
    public void refreshHelpList(boolean success) {
        if(mCurrentTab == TAB_HELP){
            List<Question> helpQuestionList = mPresenter.getHelpQuestionList();
            mList.clear();
            mList.addAll(helpQuestionList);
            mHomeAdapter.notifyDataSetChanged();
        }
        if(mIsReFreshing){
            mIsReFreshing = false;
            mPullToRefreshListView.onRefreshComplete(false,success);
        }
        mIsLoading = false;
    }

    @Override
    public void refreshListView() {
        if(mHomeAdapter != null) {
            mHomeAdapter.notifyDataSetChanged();
        }

        if(mPullToRefreshListView != null){
            // Always reports a successful refresh, whether or not one was running.
            mPullToRefreshListView.onRefreshComplete(false,true);
        }
    }

    @Override
    public void refreshOpCards() {
        List<Question> opCardList = mPresenter.getOpQuestionList();

        // The presenter's answer can come after the activity has gone; then the banner is left
        // alone.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (opCardList != null && opCardList.size() > 0) {
            mIsShowBanner = true;
            // Looping is turned off for one or two cards and on for three or more.
            if(opCardList.size() <= 2){
                mLoopViewPager.setLoopEnable(false);
            }else{
                mLoopViewPager.setLoopEnable(true);
            }
            mLoopViewPager.setVisibility(View.VISIBLE);
            mHeaderViewIndicator.setVisibility(View.VISIBLE);
            mHeadList.clear();
            mHeadList.addAll(opCardList);
            mHeaderViewIndicator.setTotal(mHeadList.size());
            mHeaderViewIndicator.setIndex(0);
            // Setting the same adapter again makes the pager rebuild its pages from the refilled
            // mHeadList and start from the first card.
            mLoopViewPager.setAdapter(mQuestionHomeHeaderAdapter);
            startAutoLoop();


        } else if (opCardList != null && opCardList.size() == 0) {
            // An empty result hides the banner only if the adapter has no cards either, so cards
            // already shown survive a later empty reply.
            if(mQuestionHomeHeaderAdapter != null && mQuestionHomeHeaderAdapter.getCount() == 0){
                mLoopViewPager.setVisibility(View.GONE);
                mHeaderViewIndicator.setVisibility(View.GONE);
                mIsShowBanner = false;
            }
        }
    }

    @Override
    public void setPresenter(QuestionHomeContract.Presenter presenter) {

    }

    @Override
    public boolean isPlaying() {
        return mIsPlaying;
    }

    @Override
    public boolean isShowPlayProgress() {
        return mIsShowPlayProgress;
    }

    @Override
    public int getMostVisibleItemPosition() {
        // Gives the data index of the chosen row: list position 5 with two header views is item 3.
        return mLastMostVisiblePosition - mListView.getHeaderViewsCount();
    }

    @Override
    public int getMostVisibleHorizontalPosition() {
        return mLastMostVisibleHorizontalPosition;
    }

    private void startAutoLoop(){
        // Does nothing without cards or when a chain is already scheduled; the first advance comes
        // 5000 ms later.
        if(mHeadList != null && mHeadList.size() > 0 && !mIsAutoLoop){
            mIsAutoLoop = true;
            // Clears any leftover pending run before posting, so only one advance is ever queued.
            mHandler.removeCallbacks(mAutoLoopRunnable);
            mHandler.postDelayed(mAutoLoopRunnable,5000);
        }
    }

    private void stopAutoLoop(){
        // Removing the callbacks cuts the self-rescheduling chain; the flag allows startAutoLoop
        // to start it again.
        if(mIsAutoLoop){
            mIsAutoLoop = false;
            mHandler.removeCallbacks(mAutoLoopRunnable);
        }
    }

    /**
     * Receives connection type changes after onCreate registers it, until onDestroy removes it.
     */
    private ICommuStateListener mICommuStateListener =  new ICommuStateListener() {
        @Override
        public void onCommuTypeChange(WXType.WXCommuType type) {
            WxLog.d("test","onCommuTypeChange:" + type);
            // Wi-Fi enables autoplay again but resumes nothing; the next scroll or tap starts
            // video.
            if(type == WXType.WXCommuType.commu_wifi){//wifi
                mIsAllowAutoPlay = true;
            }else if(type == WXType.WXCommuType.commu_null){//没网了
                // Without a connection autoplay is turned off, and a toast is shown only while the
                // fragment is resumed.
                mIsAllowAutoPlay = false;
                if(mIsVisibleToUser){
                    Toast.makeText(getActivity(),"网络连接丢啦！找不到凹凸说了，快去查看网络连接吧",Toast.LENGTH_SHORT).show();
                }

            }else if(type == WXType.WXCommuType.commu_net || type == WXType.WXCommuType.commu_wap){//cmnet或cmwap
                // On mobile data the video is paused, and the confirm button of the dialog starts
                // it again.
                mIsAllowAutoPlay = false;
                if(player != null && player.getPlayerControl().isPlaying()){
                    player.getPlayerControl().pause();

                }
                // Resumes the current player, if one still exists and is paused, once the user
                // confirms.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(player != null && !player.getPlayerControl().isPlaying()){
                            player.getPlayerControl().start();
                            mIsPlaying = true;
                            if(mHomeAdapter != null) {
                                mHomeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                };
                // A cooldown of 0 means the dialog appears whenever the fragment is resumed and no
                // dialog is open.
                showMobileWarnDialog(runnable, 0);
                // The flag and redraw make rows show the video as stopped while the dialog waits.
                mIsPlaying = false;
                if(mHomeAdapter != null) {
                    mHomeAdapter.notifyDataSetChanged();
                }

            }
        }

        @Override
        public void onCommuStrengthChange(int i) {

        }
    };

    private void showMobileWarnDialog(final Runnable runnable,long diffTime){
        // An open dialog blocks new ones; the flag is cleared only by its two buttons.
        if(mIsShowWarnDialog){
            return;
        }
        // The cooldown counts from the last confirm: with diffTime at 30 minutes (1,800,000 ms), a
        // confirm at time T blocks new dialogs until T plus 30 minutes.
        if(System.currentTimeMillis() - mLastShowDialogTime > diffTime && mIsVisibleToUser){
            mIsShowWarnDialog = true;
            // Sets a shared static flag recording that the mobile-data dialog has been shown.
            QuestionConstant.hasShownMobileDialog = true;
            AlertDialog.Builder builder = new WxAlertDialog.Builder(getActivity());
            // The dialog cannot be dismissed with back or an outside touch, so one of the buttons
            // always runs and clears mIsShowWarnDialog.
            builder.setMessage("壕，你要用流量吗？")
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Only a confirm starts the cooldown; declining leaves
                            // mLastShowDialogTime alone, so the next request can ask again.
                            mLastShowDialogTime =  System.currentTimeMillis();
                            mIsShowWarnDialog = false;
                            dialog.cancel();
                            if(runnable != null){
                                runnable.run();
                            }
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mIsShowWarnDialog = false;
                            dialog.cancel();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Needs a non-null texture and does nothing otherwise. It builds a player only when none
     * exists, using the stored row and slot for the URL, then attaches a fresh surface and starts
     * or holds playback.
     */
    private void preparePlayer(SurfaceTexture surfaceTexture,boolean playWhenReady) {
        if(surfaceTexture != null){
            if (player == null) {
                // The stored row position includes headers, so the header count is subtracted to
                // get the data index the presenter expects.
                String mUrl = mPresenter.getVideoPlayUrl(mLastMostVisiblePosition - mListView.getHeaderViewsCount(),mLastMostVisibleHorizontalPosition);
                // An empty URL leaves player null, so later calls may try again and releasePlayer
                // has nothing to do.
                if (TextUtils.isEmpty(mUrl)) {
                    return;
                }
                WxLog.d("test","home preparePlayer");
                // Streams the URL as HLS through the ExoPlayer-based renderer builder, which is
                // also given the video root path from Constants.
                player = new WxPlayer(new HlsRendererBuilder(getActivity(), "androidWx", mUrl, false, Constants.videoRootPath));
                player.addListener(this);
                player.setCaptionListener(this);
                player.setMetadataListener(this);
                // Seeks to playerPosition. The callers shown set it to 0 first, except the tap
                // path, which keeps the held value only when the same slot is tapped again.
                player.seekTo(playerPosition);
                // Marks the new player for a single prepare() in the block below.
                playerNeedsPrepare = true;

                eventLogger = new EventLogger();
                eventLogger.startSession();
                player.addListener(eventLogger);
                player.setInfoListener(eventLogger);
                player.setInternalErrorListener(eventLogger);
            }
            if (playerNeedsPrepare) {
                player.prepare();
                playerNeedsPrepare = false;
            }
            // Each call wraps the texture in a new Surface and hands it to the player before the
            // previous Surface is released.
            Surface surface = new Surface(surfaceTexture);
            player.setSurface(surface);
            if(mSurface != null){
                mSurface.release();
            }
            mSurface = surface;
            // With true the video starts as soon as it is buffered; onStateChanged then hides the
            // cover.
            player.setPlayWhenReady(playWhenReady);
            // Redraws rows so the adapter can read the new playing state through isPlaying and
            // isShowPlayProgress.
            mHomeAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Loading look for the chosen slot: play icon hidden, spinner and cover shown;
     * mIsShowPlayProgress lets the adapter restore this look when it rebinds.
     */
    private void showPlayProgress(){
        if(mQuestionVideoHolder!= null){
            mIsShowPlayProgress = true;
            mQuestionVideoHolder.questionVideoPlayIv.setVisibility(View.GONE);
            mQuestionVideoHolder.questionVideoProgress.setVisibility(View.VISIBLE);
            mQuestionVideoHolder.questionVideoCoverIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all three overlays so the TextureView underneath shows the video frames.
     */
    private void hideVideoCover(){
        if(mQuestionVideoHolder!= null){
            mIsShowPlayProgress = false;
            mQuestionVideoHolder.questionVideoCoverIv.setVisibility(View.GONE);
            mQuestionVideoHolder.questionVideoPlayIv.setVisibility(View.GONE);
            mQuestionVideoHolder.questionVideoProgress.setVisibility(View.GONE);
        }
    }


    /**
     * With over true the playback position is kept in playerPosition before release; with false it
     * is discarded.
     */
    private void releasePlayer(boolean over) {
        if (player != null) {
            WxLog.d("test","home releasePlayer");
            // Only onPause passes true; every other caller drops the position.
            if(over){
                playerPosition = player.getCurrentPosition();
            }
            player.release();
            player = null;
            eventLogger.endSession();
            eventLogger = null;
        }
        // Cleared even when no player existed, so isPlaying is false after any call.
        mIsPlaying = false;
    }

    /**
     * A tap on the slot that is already playing opens full screen at the current position. Any
     * other tap plays the slot inline, unless the device is blacklisted or mobile data must first
     * be confirmed.
     */
    private void startFullScreenPlayer(View v,int itemPosition,int playPosition,long currentPosition){
        if(isPlaying() && mLastPlayHorizontalPosition == playPosition
                && (mListView.getHeaderViewsCount() + itemPosition) == mLastPlayPosition){
            mPresenter.startWxFullScreenPlayerActivity(itemPosition, playPosition, currentPosition);
            TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button,"答案全屏点击");
        }else{
            // Blacklisted devices never play inline and always go to full screen, starting at the
            // position passed in.
            if(mInBlackList){
                mPresenter.startWxFullScreenPlayerActivity(itemPosition, playPosition, currentPosition);
            }else if(!mInBlackList){
                // Frees the previous video first, so the checks below see isPlaying false and the
                // chosen slot can start.
                if(isPlaying() || player != null){
                    releasePlayer(false);
                    mHomeAdapter.notifyDataSetChanged();
                }

                if(v != null){
                    WXType.WXCommuType commuType = HttpChannel.getInstance().getCommuType();
                    // On mobile data, with no dialog open and none confirmed in the last 30
                    // minutes (1,800,000 ms), the user is asked first.
                    if(!isPlaying() && !mIsShowWarnDialog && ((System.currentTimeMillis() - mLastShowDialogTime) > 30 * 60 * 1000) && mIsVisibleToUser
                            && (commuType == WXType.WXCommuType.commu_net || commuType == WXType.WXCommuType.commu_wap)){
                        Runnable runnable =  new Runnable() {
                            @Override
                            public void run() {
                                startFullScreenPlayer(v, itemPosition, playPosition, currentPosition);
                            }
                        };
                        // Confirming reruns this method; by then mLastShowDialogTime was just set,
                        // so the check fails and the inline play branch runs.
                        showMobileWarnDialog(runnable,30 * 60 * 1000);
                    }else{
                        // A new holder points at the tapped row's slot views, so the overlay
                        // methods act on this slot and no longer on the one the scroll logic
                        // chose.
                        mQuestionVideoHolder = new QuestionVideoHolder();
                        // The held position is kept only when the same row and slot are tapped
                        // again, for example after onPause saved it; any other slot starts at 0.
                        if(mLastPlayHorizontalPosition != playPosition
                                || mLastPlayPosition != mListView.getHeaderViewsCount() + itemPosition){
                            playerPosition = 0L;
                        }
                        // The three cases differ only in the view ids suffixed 1, 2 or 3 for slots
                        // 0, 1 and 2; other slot values do nothing.
                        switch (playPosition){
                            case 0:
                                // isPlaying was cleared by the release above, so this check passes
                                // on the normal tap path.
                                if(!isPlaying()){
                                    TextureView surfaceView1 = (TextureView)v.findViewById(R.id.question_video_tv1);

                                    if (surfaceView1 != null) {
                                        mQuestionVideoHolder.questionVideoTv = surfaceView1;
                                        mQuestionVideoHolder.questionVideoProgress = (ProgressBar) v.findViewById(R.id.question_video_progress1);
                                        mQuestionVideoHolder.questionVideoPlayIv = (ImageView) v.findViewById(R.id.question_video_play_iv1);
                                        mQuestionVideoHolder.questionVideoCoverIv = (WxCustomNetworkImageView) v.findViewById(R.id.question_video_cover_iv1);
                                        // The tapped slot becomes both the most visible and the
                                        // playing slot, so preparePlayer reads its URL and a
                                        // second tap opens full screen.
                                        mLastMostVisibleHorizontalPosition = playPosition;
                                        mLastMostVisiblePosition = mListView.getHeaderViewsCount() + itemPosition;
                                        mLastPlayHorizontalPosition = mLastMostVisibleHorizontalPosition;
                                        mLastPlayPosition = mLastMostVisiblePosition;
                                        showPlayProgress();
                                        // The texture may still be null here; preparePlayer then
                                        // does nothing, while the spinner and cover stay on.
                                        preparePlayer(surfaceView1.getSurfaceTexture(),true);
                                    }
                                }
                                break;
                            case 1:
                                if(!isPlaying()){
                                    TextureView surfaceView2 = (TextureView) v.findViewById(R.id.question_video_tv2);
                                    if (surfaceView2 != null) {
                                        mQuestionVideoHolder.questionVideoTv = surfaceView2;
                                        mQuestionVideoHolder.questionVideoProgress = (ProgressBar) v.findViewById(R.id.question_video_progress2);
                                        mQuestionVideoHolder.questionVideoPlayIv = (ImageView) v.findViewById(R.id.question_video_play_iv2);
                                        mQuestionVideoHolder.questionVideoCoverIv = (WxCustomNetworkImageView) v.findViewById(R.id.question_video_cover_iv2);
                                        mLastMostVisibleHorizontalPosition = playPosition;
                                        mLastMostVisiblePosition = mListView.getHeaderViewsCount() + itemPosition;
                                        mLastPlayHorizontalPosition = mLastMostVisibleHorizontalPosition;
                                        mLastPlayPosition = mLastMostVisiblePosition;
                                        showPlayProgress();
                                        preparePlayer(surfaceView2.getSurfaceTexture(),true);
                                    }
                                }

                                break;
                            case 2:
                                if(!isPlaying()){
                                    TextureView surfaceView3 = (TextureView)v.findViewById(R.id.question_video_tv3);
                                    if (surfaceView3 != null) {
                                        mQuestionVideoHolder.questionVideoTv = surfaceView3;
                                        mQuestionVideoHolder.questionVideoProgress = (ProgressBar) v.findViewById(R.id.question_video_progress3);
                                        mQuestionVideoHolder.questionVideoPlayIv = (ImageView) v.findViewById(R.id.question_video_play_iv3);
                                        mQuestionVideoHolder.questionVideoCoverIv = (WxCustomNetworkImageView) v.findViewById(R.id.question_video_cover_iv3);
                                        mLastMostVisibleHorizontalPosition = playPosition;
                                        mLastMostVisiblePosition = mListView.getHeaderViewsCount() + itemPosition;
                                        mLastPlayHorizontalPosition = mLastMostVisibleHorizontalPosition;
                                        mLastPlayPosition = mLastMostVisiblePosition;
                                        showPlayProgress();
                                        preparePlayer(surfaceView3.getSurfaceTexture(),true);
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Called by EventBus on the main thread to select a tab by name; "hot" and "help" are
     * recognised and anything else is ignored.
     */
    public void onEventMainThread(LocateTab locateTab) {
        if(locateTab == null || locateTab.tabName == null) return;

        if("hot".equals(locateTab.tabName)) {
            changeToHotTab();
        }else if("help".equals(locateTab.tabName)) {
            changeToHelpTab();
        }
    }

}
