/*
 * Drives a question's detail screen: a RecyclerView whose list holds a header marker, Answer items
 * and a footer marker, plus a bar with favour and answer buttons and a title-bar menu for sharing
 * and reporting. The fragment is the View side of QuestionDetailContract. Taps go to the
 * presenter, which calls back through the interface methods to update counts, lists, dialogs and
 * the empty view; several of those callbacks post to a main-looper Handler. One WxPlayer is shared
 * by all answer videos. preparePlayer creates it on demand and releasePlayer tears it down, and
 * auto-play on scroll, play taps, lifecycle events and network changes all pass through those two.
 * setPresenter must be called before onCreateView, which uses the presenter without a null check.
 */
package com.alibaba.mobileim.questions.questionDetail;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.ICommuStateListener;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxRoundedNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.sharesdk.ShareToQQData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeiboData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeixinSessionData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeixinTimelineData;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;
import com.alibaba.mobileim.gingko.utility.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.questions.QuestionConstant;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Answer;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.CardContent;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.VideoUrlObj;
import com.alibaba.mobileim.questions.home.ComplexListViewItemActiveCalculator;
import com.alibaba.mobileim.questions.player.EventLogger;
import com.alibaba.mobileim.questions.player.HlsRendererBuilder;
import com.alibaba.mobileim.questions.player.WxPlayer;
import com.alibaba.mobileim.questions.recyclerview.RecyclerViewBottomListener;
import com.alibaba.mobileim.questions.recyclerview.RecyclerViewFooter;
import com.alibaba.mobileim.questions.recyclerview.RecyclerViewHeader;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.ui.lightservice.LsTransGate;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.wxlib.config.StorageConstant;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the click listener for the title bar, the button bar, the popup menu and the
 * answer-tips OK button, all dispatched by view id in onClick. Also listens to player state,
 * captions and ID3 metadata; of those, only state changes are acted on.
 */
public class QuestionDetailFragment extends BaseFragment implements QuestionDetailContract.View, View
        .OnClickListener, WxPlayer.CaptionListener, WxPlayer.Id3MetadataListener, WxPlayer.Listener {
    private static final String TAG = "QuestionDetailFragment";
    // 参数key
    public static final String WEIXIN_SHARE_LINK = "weixinShareLink";
    /**
     * Argument keys. When USER_ID is present, onCreateView reads the question's fields from these
     * keys. Otherwise it asks the presenter to fetch them, and they arrive later through
     * setQuestionDetail.
     */
    public static final String NOT_WEIXIN_SHARE_LINK = "notWeixinShareLink";
    public static final String ICON = "icon";
    public static final String NICK = "nick";
    public static final String IMAGES = "images";
    public static final String QUESTION_ID = "questionId";
    public static final String USER_ID = "userId";
    public static final String DESCRIPTION = "description";
    public static final String IS_ANON = "isAnon";
    public static final String IS_FAVORED = "isFavored";
    public static final String FAVOR_NUMBER = "favor_number";
    public static final String ANSWER_NUMBER = "answer_number";
    /**
     * When true in the arguments, onCreateView starts the answer flow right away, before the first
     * page of answers is requested.
     */
    public static final String ANSWER_AT_ONCE = "answerAtOnce";

    /**
     * bindHeaderView checks isAnon against TYPE_ANONYMOUS only. Any other value, TYPE_ONYMOUS
     * included, shows the creator's icon and nick.
     */
    public static final int TYPE_ANONYMOUS = 0;
    public static final int TYPE_ONYMOUS = 1;

    /**
     * Static, so it is shared by every instance. onAttach sets it from the display width in
     * pixels, and it sizes both the question thumbnails and the answer video area.
     */
    private static int WIDTH_IN_PIX = 0; //屏幕宽度

    private WxPlayer player;
    /**
     * Set when a new player is built, so prepare() runs exactly once per player instance.
     */
    private boolean playerNeedsPrepare;
    /**
     * Handed to seekTo when a player is created. It is also the fallback position sent to the
     * video detail screen when the tapped item is not the one playing.
     */
    private long playerPosition = 0;
    /**
     * The texture the current Surface wraps. The video tap handler compares it with the tapped
     * item's texture to decide whether the live player position belongs to that item.
     */
    private SurfaceTexture mPlayingTexture;
    /**
     * Kept so the previous Surface can be released once the player has been given a new one.
     */
    private Surface mSurface;

    private LinearLayoutManager layoutManager;

    private View footerView;

    private View mEmptyLayout;
    private View mAnswerTips;//答案说明规范
    private TextView titleBack;//返回
    private TextView titleText;//标题
    private TextView titleButton;

    private RecyclerView mRecyclerView;
    private QuestionDetailAnswerAdapter mAdapter;

    private View mQuestionButtonLayout; // 关注回答按钮layout
    private TextView mQuestionButtonFavor;
    private TextView mQuestionButtonAnswer;

    private View mQuestionButtonFavorLayout; // 关注layout
    private View mQuestionButtonAnswerLayout; // 回答layout

    //问题信息
    private String mWeixinShareLink;
    private String mNotWeixinShareLink;
    private String mIcon;
    private String mNick;
    private String mQuestionDescription;
    private List<String> mImages;

    private long mQuestionId;
    private long mUserId;
    /**
     * Defaults to 1, so the header shows the creator unless arguments or fetched details say the
     * question is anonymous.
     */
    private int isAnon = 1;

    private boolean isFavored = false;
    private int favorNumber = 0;
    private Long answerNumber = 0L;

    /**
     * The item view and adapter position last chosen for auto-play. The position stops the same
     * item from being restarted on every idle scroll, and the view lets its preview and play
     * overlays be restored when another item takes over.
     */
    private View mLastMostVisibleView;
    private int mLastMostVisiblePosition;

    /**
     * The same list object is handed to the adapter, so adapter edits (replace, append, insert at
     * top) change this list too.
     */
    private List answerList = new ArrayList();

    /**
     * Picks the most visible child among the RecyclerView's visible items for auto-play.
     */
    private ComplexListViewItemActiveCalculator mComplexListViewItemActiveCalculator = new
            ComplexListViewItemActiveCalculator();
    /**
     * Built once in showMoreWindow and then reused.
     */
    private PopupWindow mPopupWindow;
    private ProgressDialog mProgressDialog;
    /**
     * Bound to the main looper, so the runnables posted by the presenter-facing methods touch
     * views on the UI thread.
     */
    private Handler mHandler;
    /**
     * The spinner of the item whose video is loading. onStateChanged hides it once the player
     * reports ready.
     */
    private ProgressBar currentProgressBar;

    /**
     * Set true by preparePlayer and resumePlayer, false by releasePlayer, pausePlayer and playback
     * end. It gates the network-change reactions and decides which position is passed to the
     * answer detail screen.
     */
    private boolean isVideoPlaying = false;//标识视频是否正在播放

    /**
     * Set by showNoMore only when the list is taller than the screen. It enables the footer
     * stretch in the touch listener.
     */
    private boolean canShowNoMore = false;//标识列表是否可以显示end字样

    /**
     * Upper bound, in dp, checked before the footer grows during an upward drag.
     */
    private int MAX_FOOTER_HEIGHT_IN_DP = 80;

    private QuestionDetailContract.Presenter mPresenter;

    private CustomImageLoader mImageLoader;

    private RequestQueue mQueue;

    private EventLogger eventLogger;

    /**
     * Flipped when a show or hide animation starts. Repeated ACTION_MOVE events during one drag
     * therefore do not launch the same animation again.
     */
    private boolean isQuestionButtonLayoutHided = false; // 回答layout是否被隐藏 默认未隐藏

    /**
     * The arguments bundle is empty here. If nothing is added to it, onCreateView reads question
     * id 0, finds no USER_ID key and calls getQuestionDetail(0, 0).
     */
    public static QuestionDetailFragment newInstance() {

        Bundle args = new Bundle();

        QuestionDetailFragment fragment = new QuestionDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a Volley queue and an image loader on the app-wide image cache. A batched response
     * delay of 0 delivers image responses without waiting to group them. It also caches the screen
     * width and registers the statistics page.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mHandler = new Handler(Looper.getMainLooper());
        mQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache imageCache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);
        mImageLoader = new CustomImageLoader(mQueue, imageCache);
        mImageLoader.setBatchedResponseDelay(0);
        WIDTH_IN_PIX = context.getResources().getDisplayMetrics().widthPixels;
        createPage("Page_ATS_Question");
    }

    /**
     * The event bus is registered only if a presenter is already set. onDestroy unregisters it
     * under the same condition.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.registerEventBus();
        }
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.unregisterEventBus();
        }
        super.onDestroy();
    }

    /**
     * Stops the Volley queue and drops the reference so nothing queues requests on it after
     * detach.
     */
    @Override
    public void onDetach() {
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDetach();
    }

    /**
     * Paired with onStop: the network listener is active only while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        IMChannel.addCommuStateListener(MyNetworkWorkChangeListener);
    }

    /**
     * Releases the player and rebinds all items. bindNormalView resets each item to preview plus
     * play button, so no item still shows a spinner or a frozen frame.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        releasePlayer();
        IMChannel.removeCommuStateListener(MyNetworkWorkChangeListener);
    }

    /**
     * Inflates the screen, wires the list and buttons, and fills the question data from the
     * arguments or requests it. It then hooks scroll and touch listeners and asks for the first
     * page of answers.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_question_detail, container, false);

        mAnswerTips = contentView.findViewById(R.id.answer_tip);
        mAnswerTips.setVisibility(View.GONE);

        titleBack = (TextView) contentView.findViewById(R.id.title_back);
        titleText = (TextView) contentView.findViewById(R.id.title_text);
        titleButton = (TextView) contentView.findViewById(R.id.title_button);

        mQuestionButtonLayout = contentView.findViewById(R.id.question_button_layout); // 关注回答按钮layout
        mQuestionButtonFavor = (TextView) contentView.findViewById(R.id.question_button_favor);
        mQuestionButtonAnswer = (TextView) contentView.findViewById(R.id.question_button_answer);

        mQuestionButtonFavorLayout = contentView.findViewById(R.id.question_button_favor_layout); // 关注layout
        mQuestionButtonAnswerLayout = contentView.findViewById(R.id.question_button_answer_layout); // 回答layout
        mQuestionButtonFavorLayout.setOnClickListener(this); //关注layout点击监听
        mQuestionButtonAnswerLayout.setOnClickListener(this); // 回答layout点击监听

        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.question_answer_list);
        // The list starts as [header, footer]. Answers are later inserted between the two markers
        // by addDataList, replaceList and addAnswerToTop.
        answerList.add(new RecyclerViewHeader());
        answerList.add(new RecyclerViewFooter());
        mAdapter = new QuestionDetailAnswerAdapter(answerList);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        titleBack.setOnClickListener(this);
        titleButton.setVisibility(View.VISIBLE);
        titleButton.setOnClickListener(this);
        titleButton.setBackgroundResource(R.drawable.icon_more_blue);

        // Two paths. With USER_ID, every question field comes from the bundle and the buttons are
        // set up at once. Without it, only the id is read and the presenter fetches the details,
        // which come back through setQuestionDetail.
        if (getArguments() != null) {
            mQuestionId = getArguments().getLong(QUESTION_ID);
            if (getArguments().containsKey(USER_ID)) {
                mUserId = getArguments().getLong(USER_ID);
                mPresenter.setQuestionDescription(getArguments().getString(DESCRIPTION));

                mIcon = getArguments().getString(ICON);
                mNick = getArguments().getString(NICK);
                mWeixinShareLink = getArguments().getString(WEIXIN_SHARE_LINK);
                mNotWeixinShareLink = getArguments().getString(NOT_WEIXIN_SHARE_LINK);
                mImages = getArguments().getStringArrayList(IMAGES);
                mQuestionDescription = getArguments().getString(DESCRIPTION);
                isAnon = getArguments().getInt(IS_ANON);
                isFavored = getArguments().getBoolean(IS_FAVORED);
                favorNumber = getArguments().getInt(FAVOR_NUMBER);
                answerNumber = getArguments().getLong(ANSWER_NUMBER);
                mPresenter.setFavorNumber(favorNumber);
                if (isFavored) {// 根据关注状态初始化关注按钮
                    setFavorButtonFavored(favorNumber);
                } else {
                    setFavorButtonDisfavored(favorNumber);
                }
                showOrHideTitleButton(mUserId); // 判断标题栏按钮是否显示

                setAnswerButtonNumber(answerNumber); // 根据回答数初始化回答按钮
            } else {
                mPresenter.getQuestionDetail(mQuestionId,0L);
            }
        }
        // Runs on both paths, after mQuestionId has been read, so the presenter always gets the id
        // before any paging call.
        mPresenter.setQuestionId(mQuestionId);
        // Auto-play is tried only when scrolling has come to rest and the device is on Wi-Fi.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && NetworkUtil.isWifi(getActivity())) {
                    triggerVideoAutoPlay();
                }
            }
        });

        // Loads the next page when the bottom is reached. Nothing loads while mEmptyLayout is null
        // (the header has not been bound yet) or while the empty view is showing.
        mRecyclerView.addOnScrollListener(new RecyclerViewBottomListener(1) {
            @Override
            public void onBottom() {
                if (mEmptyLayout != null && mEmptyLayout.getVisibility() != View.VISIBLE) {
                    mPresenter.getNextPageAnswers(mQuestionId);
                }
            }
        });

        mRecyclerView.addOnItemTouchListener(onItemTouchListener);

        // Passes the flag to the presenter before starting the answer flow, so the presenter knows
        // this flow began on entry.
        if (getArguments() != null && getArguments().getBoolean(ANSWER_AT_ONCE, false)) {
            mPresenter.setIsAnswerAtOnce(getArguments().getBoolean(ANSWER_AT_ONCE, false));
            mPresenter.doAnswerQuestion(getActivity(), QuestionDetailFragment.this);
        }

        // Requested on every view creation, whichever path filled the question data.
        mPresenter.getFirstPageAnswers(mQuestionId);
        return contentView;
    }

    /**
     * 回答按钮: 回答成功后 数目 +1
     */
    @Override
    public void addAnswerButtonNumber() {
        // Formats the raw count directly, without the 999 cap that setAnswerButtonNumber applies.
        answerNumber = answerNumber + 1;
        if (mQuestionButtonAnswer != null) {
            mQuestionButtonAnswer.setText(String.format(getString(R.string.question_button_answer), answerNumber));
        }
    }

    /**
     * 回答按钮: 数目 -1，不小于0
     */
    @Override
    public void minusAnswerButtonNumber() {
        // Clamped so the count never goes negative: 0 stays 0 instead of becoming -1.
        answerNumber = Math.max(0L, answerNumber - 1);
        if (mQuestionButtonAnswer != null) {
            mQuestionButtonAnswer.setText(String.format(getString(R.string.question_button_answer), answerNumber));
        }
    }

    /**
     * 初始化/设置回答按钮
     */
    private void setAnswerButtonNumber(Long answerNumber) {
        // Counts above 999 show a fixed string instead of a number. For example, 1000 gives the
        // _999 text and 999 gives the formatted "999".
        if (mQuestionButtonAnswer != null) {
            if (answerNumber > 999) {
                mQuestionButtonAnswer.setText(getString(R.string.question_button_answer_with_999));
            } else {
                mQuestionButtonAnswer.setText(String.format(getString(R.string.question_button_answer), answerNumber));
            }
        }
    }

    /**
     * 判断标题右上角按钮是否显示
     */
    private void showOrHideTitleButton(long creatorId) {
        // The current user's numeric id is read from preferences under "AccountLongId_" plus the
        // short user id, with 0 when there is no account. If it equals the question creator's id,
        // the title-bar menu is hidden.
        long selfId = 0L;
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account != null) {
            selfId = PrefsTools.getLongPrefs(IMChannel.getApplication(),
                    "AccountLongId_" + AccountUtils.getShortUserID(account
                            .getLid()), 0L);
        }
        if (selfId == creatorId) {
            titleButton.setVisibility(View.GONE);
        } else {
            titleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the most visible item and, if it is a different answer with a video view, starts its
     * video on the shared player.
     */
    private void triggerVideoAutoPlay() {
        int childCount = layoutManager.findLastVisibleItemPosition() - layoutManager
                .findFirstVisibleItemPosition();
        mComplexListViewItemActiveCalculator.calculateMostVisibleItem(mRecyclerView, 0,
                childCount);

        View currentMostVisibleItemView = mComplexListViewItemActiveCalculator
                .getCurrentMostVisibleItemView();

        // The calculator works with indexes among the visible children, so adding the first
        // visible adapter position converts to an adapter position. For example, relative index 1
        // with first visible 2 gives 3. childCount above is last minus first visible, so 2..5
        // gives 3.
        int pos = mComplexListViewItemActiveCalculator.getCurrentMostVisiblePosition() +
                layoutManager.findFirstVisibleItemPosition();
        if (currentMostVisibleItemView != null && pos != mLastMostVisiblePosition) {
            final TextureView videoView = (TextureView) currentMostVisibleItemView.findViewById(R.id.video);
            // Header and footer layouts have no R.id.video view, so nothing happens when one of
            // them is the most visible.
            if (videoView != null) {
                WxCustomNetworkImageView previewView = (WxCustomNetworkImageView) currentMostVisibleItemView.findViewById(R.id.video_preview);
                ImageView playButton = (ImageView) currentMostVisibleItemView.findViewById(R.id.video_play);
                ProgressBar progressBar = (ProgressBar) currentMostVisibleItemView.findViewById(R.id.video_progress);
                // Brings back the preview image and play button on the item that was playing
                // before, since its video is about to stop.
                if (mLastMostVisibleView != null) {
                    mLastMostVisibleView.findViewById(R.id.video_preview).setVisibility(View.VISIBLE);
                    mLastMostVisibleView.findViewById(R.id.video_play).setVisibility(View.VISIBLE);
                }
                mLastMostVisibleView = currentMostVisibleItemView;
                mLastMostVisiblePosition = pos;
                // Only one player exists, so the previous one must go before a new one is built
                // for this item.
                releasePlayer();
                final SurfaceTexture surfaceTexture = videoView.getSurfaceTexture();
                // A TextureView's SurfaceTexture is null until it is available. In that case the
                // item keeps its overlays and nothing plays.
                if (surfaceTexture != null) {
                    previewView.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    currentProgressBar = progressBar;
                    // The position is checked against the adapter list so that only Answer entries
                    // are cast.
                    if (mAdapter != null && mAdapter.getDataList() != null && mAdapter.getDataList().get(pos) instanceof Answer) {
                        // unpackVideoUrl is called before the URL list is read, and the first
                        // entry is played. Any failure, such as an empty list or a missing content
                        // object, is caught, and the preview and play button are shown again with
                        // the spinner hidden.
                        try {
                            ((Answer) mAdapter.getDataList().get(pos)).getAnswerContentObj().unpackVideoUrl();
                            preparePlayer(surfaceTexture, ((VideoUrlObj) ((Answer) mAdapter.getDataList().get(pos))
                                    .getAnswerContentObj().getVideoUrlList().get(0)).getVideoUrl(), true);
                        } catch (Exception e) {
                            WxLog.w(TAG, "triggerVideoAutoPlay: ", e);
                            previewView.setVisibility(View.VISIBLE);
                            playButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }


                } else {
                    WxLog.w(TAG, "surfaceTexture null");
                }
            }
        }

    }

    /**
     * Called by whoever builds the presenter. It must come before onCreate for event-bus
     * registration and before onCreateView, which dereferences mPresenter.
     */
    @Override
    public void setPresenter(QuestionDetailContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Resumes a player that was only paused. After onStop the player has been released, so there
     * is nothing to resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPresenter.start();
        resumePlayer();
    }

    /**
     * Returns true only when the answer tips were visible and this call hid them. Otherwise it
     * returns false and changes nothing.
     */
    @Override
    public boolean onBackPressed() {
        boolean finishActivity = false;
        if (mAnswerTips.getVisibility() == View.VISIBLE) {
            mAnswerTips.setVisibility(View.GONE);
            finishActivity = true;
        } else {
            finishActivity = false;
        }
        return finishActivity;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void clearGestureLayout() {

    }

    /**
     * Restarts a paused player and marks the video as playing again. It does nothing when no
     * player exists.
     */
    private void resumePlayer() {
        if (player != null) {
            player.getPlayerControl().start();
            isVideoPlaying = true;
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Rebuilds the container with one square thumbnail per URL; a null list or container leaves it
     * untouched. Width formula example: 1080 px screen at density 3 gives (1080 − 2×48 − 4×30) / 4
     * = 216 px. That subtracts the 16 dp side padding and four 5+5 dp margin pairs, so four
     * thumbnails fill a row.
     */
    public void setQuestionImages(LinearLayout container, final List<String> pictureList) {
        if (pictureList == null || container == null) {
            return;
        }
        container.removeAllViews();
        //控制图片不同的尺寸比例，以符合整个页面的宽度
        int width = (WIDTH_IN_PIX - CommonUtil.dip2px(getActivity(), 16) * 2 - CommonUtil.dip2px
                (getActivity(), 10) * 4) / 4;
        int property = width; //图片高宽默认一比一
        for (int i = 0; i < pictureList.size(); i += 1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    property, width);
            params.leftMargin = CommonUtil.dip2px(getActivity(), 5);
            params.rightMargin = CommonUtil.dip2px(getActivity(), 5);
            final WxCustomNetworkImageView networkImageView = new WxCustomNetworkImageView(getActivity());
            networkImageView.setLayoutParams(params);
            networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            networkImageView.setImageUrlEnabled(CommonUtil.getCustomCdnThumbURL(pictureList.get(i), 300),
                    mImageLoader);
            // Final copy of the loop index for the click handler, so each thumbnail opens the
            // image viewer at its own position.
            final int j = i;
            networkImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPresenter != null) {
                        mPresenter.openImageDetail(getActivity(), pictureList, j);
                    }
                }
            });
            container.addView(networkImageView);
        }
        container.setPadding(CommonUtil.dip2px(getActivity(), 16), 0, CommonUtil.dip2px(getActivity(), 16), 0);
    }

    /**
     * 更多视频到来
     */
    @Override
    public void addVideoAnswers(final List videoAnswers) {
        // Posted to the main thread. New answers go just before the footer marker, because
        // addDataList keeps the footer last.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.addDataList(videoAnswers);
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 问题下无答案
     */
    @Override
    public void showEmptyView() {
        // mEmptyLayout stays null until the header view holder has been created, so calls before
        // that have no visible effect.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEmptyLayout != null)
                    mEmptyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same main-thread posting and null guard as showEmptyView.
     */
    @Override
    public void hideEmptyView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEmptyLayout != null) {
                    mEmptyLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The field updates run inside the posted runnable, so isFavored and favorNumber change only
     * after this call returns. Counts above 999 use a fixed string, and the favoured icon goes in
     * the left compound-drawable slot.
     */
    @Override
    public void setFavorButtonFavored(final int questionFavorNumber) { // 设置关注按钮为已关注状态
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                isFavored = true;
                favorNumber = questionFavorNumber;
                if (mQuestionButtonFavor != null) {

                    if (questionFavorNumber > 999) {
                        mQuestionButtonFavor.setText(getString(R.string.favored_with_number_999));
                    } else {
                        mQuestionButtonFavor.setText(String.format(getString(R.string.favored_with_number), questionFavorNumber));
                    }

                    Drawable drawableRight = getResources().getDrawable(R.drawable.question_liked);
                    mQuestionButtonFavor.setCompoundDrawablesWithIntrinsicBounds(drawableRight, null, null, null);
                }
            }
        });
    }

    /**
     * Mirrors setFavorButtonFavored, with the not-favoured text and icon. The favour tap in
     * onClick reads isFavored to decide which request to send.
     */
    @Override
    public void setFavorButtonDisfavored(final int questionFavorNumber) { // 设置关注按钮为 关注 状态
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                isFavored = false;
                favorNumber = questionFavorNumber;

                if (mQuestionButtonFavor != null) {
                    if (questionFavorNumber > 999) {
                        mQuestionButtonFavor.setText(getString(R.string.favor_with_number_999));
                    } else {
                        mQuestionButtonFavor.setText(String.format(getString(R.string.favor_with_number), questionFavorNumber));
                    }

                    Drawable drawableRight = getResources().getDrawable(R.drawable.question_favor_icon);
                    mQuestionButtonFavor.setCompoundDrawablesWithIntrinsicBounds(drawableRight, null, null, null);
                }
            }
        });
    }

    /**
     * Uses the fragment's activity directly. The resource-id overload below also checks that the
     * activity still exists and is not finishing.
     */
    @Override
    public void showMsg(String msg) {
        NotificationUtils.showToast(msg, getActivity());
    }

    @Override
    public void showMsg(@StringRes int msg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            NotificationUtils.showToast(getActivity().getString(msg));
        }
    }


    /**
     * Enables the footer stretch only when content continues past the screen. With 12 items and
     * last fully visible position 9, 9 < 11 turns it on. If position 11 is fully visible, the flag
     * stays as it was.
     */
    @Override
    public void showNoMore() {
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int lastCompletelyItem = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findLastCompletelyVisibleItemPosition();
            if (lastCompletelyItem < mRecyclerView.getAdapter().getItemCount() - 1) {
                canShowNoMore = true;
            }
        }
    }

    /**
     * Swaps the answers while keeping any header and footer markers (see replaceList). A null list
     * is ignored.
     */
    @Override
    public void replaceAnswerList(List list) {
        if (mAdapter != null && list != null) {
            mAdapter.replaceList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts the answer right after the header marker and refreshes the whole list.
     */
    @Override
    public void addAnswerToListTop(Answer answer) {
        if (mAdapter != null && answer != null) {
            mAdapter.addAnswerToTop(answer);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Any dialog already showing is dismissed first, so at most one is on screen. The back key can
     * cancel it because the key listener returns false and does not consume keys. Taps outside it
     * do not cancel it.
     */
    @Override
    public void showLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.operate_loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        mProgressDialog.show();
    }

    @Override
    public void hideLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Ignored if the fragment is no longer attached to an activity.
     */
    @Override
    public void finishQuestionActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The tips' OK button routes to onClick, where R.id.ok hides the tips and starts answering.
     * The player is released so no video keeps playing under the tips.
     */
    @Override
    public void showAnswerTips() {
        if (mAnswerTips != null) {
            mAnswerTips.findViewById(R.id.ok).setOnClickListener(this);
            mAnswerTips.setVisibility(View.VISIBLE);
        }
        releasePlayer();
    }

    /**
     * Fills the same fields the argument path in onCreateView uses. It then rebinds the list so
     * the header shows the new data, and refreshes the answer count, favour state and title-bar
     * menu. A null content object is ignored.
     */
    @Override
    public void setQuestionDetail(CardContent content) {
        if (content != null) {
            mIcon = content.getCreaterAvator();
            mNick = content.getCreaterNick();
            mQuestionDescription = content.getContent();
            mWeixinShareLink = content.getUrlShareQuestionToWeChatOnly();
            mNotWeixinShareLink = content.getUrlShareQuestionToPlatformOtherThanWeChat();
            mImages = content.getPicList();
            isAnon = content.getAnon();
            isFavored = content.getIsFavor();
            favorNumber = content.getFavorNu();
            answerNumber = content.getAnswerNu();
            mUserId = content.getCreaterId();
            mAdapter.notifyDataSetChanged();
            setAnswerButtonNumber(answerNumber);
            if (isFavored) {
                setFavorButtonFavored(favorNumber);
            } else {
                setFavorButtonDisfavored(favorNumber);
            }
            showOrHideTitleButton(content.getCreaterId());
        }
    }

    /**
     * Besides binding its own views, the constructor stores the header's empty layout in the
     * fragment's mEmptyLayout. The empty-view methods, paging and bar toggling depend on that.
     */
    class MyHeaderViewHolder extends RecyclerView.ViewHolder {
        WxCustomNetworkImageView mIcon;
        TextView mNick;
        TextView mQuestionDescription;
        LinearLayout mQuestionImageLayout;

        public MyHeaderViewHolder(View itemView) {
            super(itemView);
            mIcon = (WxCustomNetworkImageView) itemView.findViewById(R.id.icon);
            mNick = (TextView) itemView.findViewById(R.id.nick);
            mQuestionDescription = (TextView) itemView.findViewById(R.id.question_description);
            mQuestionImageLayout = (LinearLayout) itemView.findViewById(R.id.question_image_layout);
            mEmptyLayout = itemView.findViewById(R.id.empty_layout);
        }
    }

    /**
     * Holds the views of one answer item: the video area with its preview, play button and
     * spinner, the author, and the comment, dislike, like and share controls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        View videoLayout;
        TextureView video;
        WxCustomNetworkImageView videoPreview;
        ImageView videoPlayButton;
        ProgressBar videoLoadingProgress;
        WxRoundedNetworkImageView icon;
        TextView nick;
        TextView comment;
        TextView dislike;
        TextView like;
        ImageView share;

        public MyViewHolder(View itemView) {
            super(itemView);
            videoLayout = itemView.findViewById(R.id.video_layout);
            video = (TextureView) itemView.findViewById(R.id.video);
            videoPreview = (WxCustomNetworkImageView) itemView.findViewById(R.id.video_preview);
            videoPlayButton = (ImageView) itemView.findViewById(R.id.video_play);
            videoLoadingProgress = (ProgressBar) itemView.findViewById(R.id.video_progress);
            icon = (WxRoundedNetworkImageView) itemView.findViewById(R.id.icon);
            nick = (TextView) itemView.findViewById(R.id.nick);
            comment = (TextView) itemView.findViewById(R.id.comment);
            dislike = (TextView) itemView.findViewById(R.id.dislike);
            like = (TextView) itemView.findViewById(R.id.like);
            share = (ImageView) itemView.findViewById(R.id.share);
        }
    }

    /**
     * Its view is also saved in footerView when it is created, so the touch listener can resize
     * it.
     */
    class MyFooterViewHolder extends RecyclerView.ViewHolder {

        public MyFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Works directly on the fragment's answerList. The header marker is kept first and the footer
     * marker last whenever they are present.
     */
    class QuestionDetailAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List dataList = new ArrayList();

        public List getDataList() {
            return dataList;
        }

        public QuestionDetailAnswerAdapter(List dataList) {
            this.dataList = dataList;
        }

        /**
         * Keeps whichever markers were present. [H, a, b, F] with [c] becomes [H, c, F]. If
         * dataList is empty, neither marker is kept and the result is just the new list.
         */
        public void replaceList(List list) {
            if (list != null && dataList != null) {
                boolean withHeader = !dataList.isEmpty() && dataList.get(0) instanceof RecyclerViewHeader;
                boolean withFooter = !dataList.isEmpty() && dataList.get(dataList.size() - 1) instanceof
                        RecyclerViewFooter;
                dataList.clear();
                if (withHeader) {
                    dataList.add(new RecyclerViewHeader());
                }
                dataList.addAll(list);
                if (withFooter) {
                    dataList.add(new RecyclerViewFooter());
                }
            }

        }

        /**
         * Inserts before a trailing footer: [H, a, F] with [b, c] becomes [H, a, b, c, F]. Without
         * a footer the items are simply appended.
         */
        public void addDataList(List list) {
            if (!dataList.isEmpty() && dataList.get(dataList.size() - 1) instanceof RecyclerViewFooter) {
                dataList.addAll(dataList.size() - 1, list);
            } else {
                dataList.addAll(list);
            }
        }

        /**
         * Inserts after a leading header: [H, a, F] becomes [H, new, a, F].
         */
        public void addAnswerToTop(Answer answer) {
            if (dataList.get(0) instanceof RecyclerViewHeader) {
                dataList.add(1, answer);
            } else {
                dataList.add(0, answer);
            }
        }

        /**
         * 1000 and 1001 come from getItemViewType for the markers; every other type uses the
         * answer layout. footerView is overwritten each time a footer holder is created, so the
         * touch listener always resizes the latest one.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == 1000) { // header
                View view = LayoutInflater.from(getActivity()).inflate(R.layout
                        .fragment_question_header_item, parent, false);
                viewHolder = new MyHeaderViewHolder(view);
            } else if (viewType == 1001) { // footer
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout
                        .fragment_question_footer_item, parent, false);
                viewHolder = new MyFooterViewHolder(footerView);
            } else {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout
                        .fragment_question_anwser_item, parent, false);
                viewHolder = new MyViewHolder(view);
            }
            return viewHolder;
        }

        /**
         * The footer is bound at height 0. It stays collapsed until the touch listener stretches
         * it during an upward drag.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                bindNormalView((MyViewHolder) holder, position);
            } else if (holder instanceof MyHeaderViewHolder) {
                bindHeaderView((MyHeaderViewHolder) holder);
            } else if (holder instanceof MyFooterViewHolder) {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.height = 0;
                holder.itemView.setLayoutParams(layoutParams);
            } else {
                WxLog.d(TAG, "withBindHolder: wrong view holder type");
            }
        }

        /**
         * Binds only when an arguments bundle exists. Creator icon, nick and the profile click
         * handlers are set only for non-anonymous questions; anonymous ones get the default head
         * image and a fixed label.
         */
        private void bindHeaderView(MyHeaderViewHolder holder) {
            if (getArguments() != null) {
                if (isAnon != TYPE_ANONYMOUS) {
                    holder.mIcon.setImageUrlEnabled(mIcon, mImageLoader);
                    holder.mNick.setText(mNick);
                    holder.mNick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TBS.Adv.ctrlClicked("Page_ATS_Question", CT.Button, "点击头像");
                            mPresenter.openUserDetail(getActivity(), mUserId);
                        }
                    });
                    holder.mIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TBS.Adv.ctrlClicked("Page_ATS_Question", CT.Button, "点击头像");
                            mPresenter.openUserDetail(getActivity(), mUserId);
                        }
                    });
                } else {
                    holder.mIcon.setImageResource(R.drawable.head_default);
                    holder.mNick.setText(R.string.anonymous_user);
                }
                holder.mQuestionDescription.setText(mQuestionDescription);
                setQuestionImages(holder.mQuestionImageLayout, mImages);
            }
        }

        /**
         * Sizes the video area to the item's aspect ratio and resets the item to its idle look. It
         * also wires play, author, comment, dislike, like, share and video-tap handlers, all bound
         * to this position's Answer.
         */
        private void bindNormalView(final MyViewHolder holder, int position) {
            final Answer data = (Answer) dataList.get(position);
            if (data != null) {
                //调整视频区高度
                int videoWidth = WIDTH_IN_PIX - CommonUtil.dip2px(getActivity(), 20);
                // Height is scaled by the video's aspect ratio with integer division. A 1080 px
                // screen minus 20 dp (60 px) gives width 1020; a 720×1280 video then gets 1280 ×
                // 1020 / 720 = 1813 px.
                if (data.getAnswerContentObj() != null) {
                    int videoHeight = data.getAnswerContentObj().getVideoHeight().intValue() * videoWidth
                            / data.getAnswerContentObj().getVideoWidth().intValue();
                    ViewGroup.LayoutParams params = holder.videoLayout.getLayoutParams();
                    params.height = videoHeight;
                    params.width = videoWidth;
                    holder.videoLayout.setLayoutParams(params);
                }
                // Every bind restores preview and play button and hides the spinner. This is why
                // notifyDataSetChanged elsewhere returns items to their idle state.
                holder.videoPreview.setVisibility(View.VISIBLE);
                holder.videoPlayButton.setVisibility(View.VISIBLE);
                holder.videoLoadingProgress.setVisibility(View.GONE);
                if (data.getAnswerContentObj() != null) {
                    holder.videoPreview.setDefaultImageResId(R.drawable.question_video_default_icon);
                    holder.videoPreview.setImageUrlEnabled(data.getAnswerContentObj().getPrePic(), mImageLoader);
                }
                holder.videoPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // On mobile data the confirmation shows only while
                            // QuestionConstant.hasShownMobileDialog is false. The flag is set
                            // before the dialog appears, so a cancelled dialog is not shown again
                            // and later taps play directly.
                            if (NetworkUtil.isMobile(getActivity()) && !QuestionConstant.hasShownMobileDialog) {
                                QuestionConstant.hasShownMobileDialog = true;
                                WxAlertDialog.Builder builder = new WxAlertDialog.Builder(getActivity())
                                        .setMessage(R.string.request_for_cellular_traffic)
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                releasePlayer();
                                                holder.videoLoadingProgress.setVisibility(View.VISIBLE);
                                                currentProgressBar = holder.videoLoadingProgress;
                                                holder.videoPreview.setVisibility(View.GONE);
                                                holder.videoPlayButton.setVisibility(View.GONE);
                                                preparePlayer(holder.video.getSurfaceTexture(), ((VideoUrlObj) data.getAnswerContentObj()
                                                        .getVideoUrlList().get(0)).getVideoUrl(), true);
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, null);
                                // The dialog is skipped when the activity is gone or finishing,
                                // but the flag has already been set.
                                if (getActivity() != null && !getActivity().isFinishing())
                                    builder.create().show();
                            } else {
                                // Same steps as the dialog's confirm handler: release the old
                                // player, show this item's spinner and hide its overlays, then
                                // play the first video URL on this item's texture.
                                releasePlayer();
                                holder.videoLoadingProgress.setVisibility(View.VISIBLE);
                                currentProgressBar = holder.videoLoadingProgress;
                                holder.videoPreview.setVisibility(View.GONE);
                                holder.videoPlayButton.setVisibility(View.GONE);
                                preparePlayer(holder.video.getSurfaceTexture(), ((VideoUrlObj) data.getAnswerContentObj()
                                        .getVideoUrlList().get(0)).getVideoUrl(), true);
                            }
                        } catch (Exception e) {
                            WxLog.w(TAG, "onClick: ", e);
                        }
                    }
                });

                holder.icon.setImageUrlEnabled(data.getCreaterAvator(), mImageLoader);

                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TBS.Adv.ctrlClicked("Page_ATS_Question", CT.Button, "点击答案者头像");
                        mPresenter.openUserDetail(getActivity(), data.getCreaterId());
                    }
                });
                holder.nick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TBS.Adv.ctrlClicked("Page_ATS_Question", CT.Button, "点击答案者头像");
                        mPresenter.openUserDetail(getActivity(), data.getCreaterId());
                    }
                });
                holder.nick.setText(data.getCreaterNick());
                holder.comment.setText(Util.getQuestionNumber(data.getCommentNu().intValue()));
                holder.comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TBS.Adv.ctrlClicked("Page_ATS_Question", CT.Button, "点击评论答案");
                        mAdapter.notifyDataSetChanged();
                        // Passes the live position when a video is playing and a player exists,
                        // otherwise 0L. The list is rebound first so items drop their playing
                        // look.
                        if (isVideoPlaying && player != null) {
                            mPresenter.openAnswerDetail(getActivity(), data, mQuestionId, mQuestionDescription, player.getCurrentPosition()
                            , true);
                        } else {
                            mPresenter.openAnswerDetail(getActivity(), data, mQuestionId, mQuestionDescription, 0L, true);
                        }
                    }
                });
                if (data.getIsDisLike()) {
                    holder.dislike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable
                            .question_item_dislike_icon_pressed), null, null, null);
                    holder.dislike.setTextColor(Color.parseColor("#F35D60"));
                } else {
                    holder.dislike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable
                            .question_item_dislike_icon), null, null, null);
                    holder.dislike.setTextColor(Color.WHITE);
                }
                holder.dislike.setText(Util.getQuestionNumber(data.getDisLikeNu().intValue()));
                holder.dislike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Already disliked: cancel the dislike. Otherwise a like on the same
                        // answer is cancelled before the dislike is sent, so the two requests
                        // never leave both set.
                        if (data.getIsDisLike()) {
                            TBS.Adv.ctrlClicked("Page_ATS_Question", CT.Button, "点击取消踩答案");
                            mPresenter.cancelDislikeAnswer(holder.dislike, data.getId());
                        } else {
                            TBS.Adv.ctrlClicked("Page_ATS_Question", CT.Button, "点击踩答案");
                            if (data.getIsCollect()) {
                                mPresenter.cancelLikeAnswer(holder.like, data.getId());
                            }
                            mPresenter.dislikeAnswer(holder.dislike, data.getId());
                        }
                    }
                });
                if (data.getIsCollect()) {
                    holder.like.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable
                            .question_item_like_icon_pressed), null, null, null);
                    holder.like.setTextColor(getResources().getColor(R.color.ls_common_blue));
                } else {
                    holder.like.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable
                            .question_item_like_icon), null, null, null);
                    holder.like.setTextColor(getResources().getColor(R.color.white));
                }
                holder.like.setText(Util.getQuestionNumber(data.getCollectNu().intValue()));
                holder.like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirror of the dislike handler: cancel the like, or clear any dislike and
                        // then like.
                        if (data.getIsCollect()) {
                            TBS.Adv.ctrlClicked("Page_ATS_Question", CT.Button, "点击答案取消赞");
                            mPresenter.cancelLikeAnswer(holder.like, data.getId());
                        } else {
                            TBS.Adv.ctrlClicked("Page_ATS_Question", CT.Button, "点击点赞答案");
                            if (data.getIsDisLike()) {
                                mPresenter.cancelDislikeAnswer(holder.dislike, data.getId());
                            }
                            mPresenter.likeAnswer(holder.like, data.getId());
                        }
                    }
                });
                holder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TBS.Adv.ctrlClicked("Page_ATS_Question", CT.Button, "点击分享答案");
                        // Builds four share payloads from the question text, the sharer's display
                        // name (empty when there is no account) and the answer's preview image.
                        ShareData shareData = new ShareData();

                        String selfShare = mQuestionDescription;
                        IWangXinAccount account = WangXinApi.getInstance().getAccount();
                        String selfShare1 = (account != null ? account.getShowName() : "") + " 邀请你一起来玩吧";
                        String selfShare2 = data.getAnswerContentObj().getPrePic();
                        // The local image path is the storage directory plus the MD5 of the
                        // preview URL.
                        File img = new File(StorageConstant.getFilePath(), WXUtil.getMD5Value(data.getAnswerContentObj().getPrePic()));
                        String selfShare3 = data.getUrlShareAnswerToWeChatOnly();
                        String selfShare4 = data.getUrlShareAnswerToPlatformOtherThanWeChat();
                        String selfShare5 = "#旺信凹凸说#"+selfShare+" 一起来玩吧！不玩你就OUT了！";

                        ShareToQQData qqData = new ShareToQQData();
                        qqData.setTitle(selfShare);
                        qqData.setContent(selfShare1);
                        qqData.setImageUrl(selfShare2);
                        qqData.setLocalImagePath(img.getAbsolutePath());
                        // The QQ and Weibo payloads use
                        // getUrlShareAnswerToPlatformOtherThanWeChat. The two Weixin payloads and
                        // the copy-link URL use getUrlShareAnswerToWeChatOnly.
                        qqData.setLinkUrl(selfShare4);

                        ShareToWeiboData weiboData = new ShareToWeiboData();
                        weiboData.setTitle(selfShare5);
                        weiboData.setContent(selfShare1);
                        weiboData.setImageUrl(selfShare2);
                        weiboData.setLocalImagePath(img.getAbsolutePath());
                        weiboData.setLinkUrl(selfShare4);

                        ShareToWeixinSessionData sessionData = new ShareToWeixinSessionData();
                        sessionData.setTitle(selfShare);
                        sessionData.setContent(selfShare1);
                        sessionData.setImageUrl(selfShare2);
                        sessionData.setLocalImagePath(img.getAbsolutePath());
                        sessionData.setLinkUrl(selfShare3);
                        sessionData.setType(2);

                        ShareToWeixinTimelineData timelineData = new ShareToWeixinTimelineData();
                        timelineData.setTitle(selfShare);
                        timelineData.setContent(selfShare1);
                        timelineData.setImageUrl(selfShare2);
                        timelineData.setLocalImagePath(img.getAbsolutePath());
                        timelineData.setLinkUrl(selfShare3);
                        timelineData.setType(2);

                        shareData.setmShareToQQData(qqData);
                        shareData.setmShareToWeiboData(weiboData);
                        shareData.setmShareToWeixinSessionData(sessionData);
                        shareData.setmShareToWeixinTimelineData(timelineData);
                        shareData.setUrlToCopy(selfShare3);

                        LsTransGate.popupShareWindowForActivity(getActivity(), holder.share,
                                shareData, null, 0, "Page_ATS_Question", false, null, true);
                    }
                });

                // Tapping the video stops inline playback and opens the full video screen at the
                // position reached.
                holder.video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击视频区域，展示预览图
                        holder.videoPreview.setVisibility(View.VISIBLE);
                        holder.videoPlayButton.setVisibility(View.VISIBLE);
                        // Uses the live player position only if this item's texture is the one
                        // currently playing. For any other item it falls back to playerPosition.
                        long currentPosition = player != null && holder.video.getSurfaceTexture() == mPlayingTexture
                                ? player.getCurrentPosition() : playerPosition;
                        releasePlayer();
                        mAdapter.notifyDataSetChanged();
                        try {
                            // Reads the first video URL, as play does; a failure is logged and
                            // nothing opens.
                            mPresenter.openVideoDetail(getActivity(), ((VideoUrlObj) data.getAnswerContentObj()
                                    .getVideoUrlList().get(0)).getVideoUrl(), currentPosition);
                        } catch (Exception e) {
                            WxLog.w(TAG, "onClick: ", e);
                        }

                    }
                });
            }
        }

        /**
         * Counts the header and footer markers along with the answers.
         */
        @Override
        public int getItemCount() {
            return dataList.size();
        }


        /**
         * Answers fall through to the default type 0, which onCreateViewHolder maps to the answer
         * layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (dataList.get(position) instanceof RecyclerViewHeader) {
                return 1000;
            } else if (dataList.get(position) instanceof RecyclerViewFooter) {
                return 1001;
            }
            return super.getItemViewType(position);
        }
    }

    /**
     * Handles taps from the title bar, the popup menu (container, cancel, share, report), the
     * answer-tips OK button and the favour and answer buttons, matched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container:
                hideMoreWindow();
                break;
            case R.id.title_back:
                getActivity().onBackPressed();
                break;
            case R.id.title_button:
                showMoreWindow();
                break;
            case R.id.ok:
                mAnswerTips.setVisibility(View.GONE);
                mPresenter.doAnswerQuestion(getActivity(), this);
                break;
            case R.id.cancel:
                hideMoreWindow();
                break;
            case R.id.share:
                TBS.Adv.ctrlClicked("Page_ATS_Question", CT.Button, "点击问题分享");
                // Shares the question text with a fixed icon URL and both stored share links, then
                // closes the menu.
                mPresenter.doShareQuestion(getActivity(), getView(), mQuestionDescription, "https://img.alicdn" +
                        ".com/tps/TB1HzUNKFXXXXaoXFXXXXXXXXXX-108-108.png", mWeixinShareLink, mNotWeixinShareLink);
                hideMoreWindow();
                break;
            case R.id.report:
                TBS.Adv.ctrlClicked("Page_ATS_Question", CT.Button, "点击举报问题");
                hideMoreWindow();

                // Reporting needs confirmation; only the positive button sends doBadReport for
                // this question.
                WxAlertDialog.Builder builder = new WxAlertDialog.Builder(getActivity());
                builder.setMessage("确定要举报此问题了吗？");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.doBadReport(mQuestionId);
                    }
                });
                if (!getActivity().isFinishing()) {
                    builder.create().show();
                }
                break;
            case R.id.question_button_favor_layout: // 关注问题/取消关注
                // The choice is made from the current isFavored. The field changes only when the
                // presenter later calls setFavorButtonFavored or setFavorButtonDisfavored.
                if (!isFavored) {
                    TBS.Adv.ctrlClicked("Page_ATS_Question", CT.Button, "点击关注问题");
                    mPresenter.doFavorQuestion(mQuestionId, true);
                } else {
                    TBS.Adv.ctrlClicked("Page_ATS_Question", CT.Button, "点击取消问题");
                    mPresenter.doFavorQuestion(mQuestionId, false);
                }
                break;
            case R.id.question_button_answer_layout:
                TBS.Adv.ctrlClicked("Page_ATS_Question", CT.Button, "点击回答问题");
                mPresenter.doAnswerQuestion(getActivity(), QuestionDetailFragment.this);
                break;
        }
    }

    /**
     * Creates the menu popup on first use, with the delete entry hidden and report shown. It shows
     * the popup at the bottom of the fragment's view if it is not already showing, and pauses
     * playback while it is open.
     */
    private void showMoreWindow() {
        if (mPopupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View contentView = inflater.inflate(R.layout.fragment_question_detail_popup, null, false);
            mPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                    .LayoutParams.MATCH_PARENT, true);
            View container = mPopupWindow.getContentView().findViewById(R.id.container);
            View delete = mPopupWindow.getContentView().findViewById(R.id.delete);
            View share = mPopupWindow.getContentView().findViewById(R.id.share);
            View report = mPopupWindow.getContentView().findViewById(R.id.report);
            View cancel = mPopupWindow.getContentView().findViewById(R.id.cancel);
            delete.setVisibility(View.GONE);
            report.setVisibility(View.VISIBLE);
            share.setOnClickListener(this);
            delete.setOnClickListener(this);
            report.setOnClickListener(this);
            cancel.setOnClickListener(this);
            container.setOnClickListener(this);
            // The back key closes the popup from within, while the popup has focus.
            container.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
            pausePlayer();
        }
    }

    /**
     * Resumes playback only if the popup was actually showing, matching the pause in
     * showMoreWindow.
     */
    public void hideMoreWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            resumePlayer();
        }
    }

    /**
     * Once ready, only the spinner is hidden; the overlays were hidden when playback was
     * requested. At the end, the list is rebound so the item shows preview and play again, and the
     * video is marked as not playing.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // 4: 就绪, 5: 播放结束
        if (playWhenReady && playbackState == 4 && currentProgressBar != null) {
            currentProgressBar.setVisibility(View.GONE);
        } else if (playWhenReady && playbackState == 5 && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            isVideoPlaying = false;
        }
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onCues(List<Cue> cues) {

    }

    @Override
    public void onId3Metadata(List<Id3Frame> id3Metadata) {

    }

    /**
     * Builds a player only when none exists: HLS renderer, listeners, a seek to playerPosition and
     * a fresh event-logger session. Then it runs prepare once and attaches a new Surface for the
     * given texture. Callers release the old player first when switching items.
     */
    private void preparePlayer(SurfaceTexture surfaceTexture, String videoUrl, boolean playWhenReady) {
        if (player == null) {
            player = new WxPlayer(new HlsRendererBuilder(getActivity(), "androidWx", videoUrl, false, Constants
                    .videoRootPath));
            player.addListener(this);
            player.setCaptionListener(this);
            player.setMetadataListener(this);
            player.seekTo(playerPosition);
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
        // The new Surface is set on the player before the previous one is released. The player
        // therefore never points at a released Surface.
        Surface surface = new Surface(surfaceTexture);
        player.setSurface(surface);
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = surface;
        mPlayingTexture = surfaceTexture;
        player.setPlayWhenReady(playWhenReady);
        isVideoPlaying = true;
    }

    /**
     * Does nothing without a player. eventLogger is created together with the player in
     * preparePlayer, so it is non-null here whenever player is.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            eventLogger.endSession();
            eventLogger = null;
            isVideoPlaying = false;
        }
    }

    /**
     * Collapses the button bar over 300 ms. The animator runs from 0 to 51 dp, and each frame sets
     * the height to 51 dp minus that value, going from 51 dp to 0.
     */
    private void hideQuestionButtonLayout() {
        ValueAnimator valueAnimator;
        valueAnimator = ValueAnimator.ofInt(CommonUtil.dip2px(getActivity(), 51));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = mQuestionButtonLayout.getLayoutParams();
                params.height = CommonUtil.dip2px(getActivity(), 51) - value;
                mQuestionButtonLayout.setLayoutParams(params);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Flagged at the start rather than the end, so further move events in the same
                // drag do not start another hide.
                isQuestionButtonLayoutHided = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.setTarget(mQuestionButtonLayout);
        valueAnimator.start();
    }

    /**
     * Grows the button bar from 0 to 51 dp over 300 ms. The height tracks the animated value
     * directly.
     */
    private void showQuestionButtonLayout() {
        ValueAnimator valueAnimator;
        valueAnimator = ValueAnimator.ofInt(CommonUtil.dip2px(getActivity(), 51));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = mQuestionButtonLayout.getLayoutParams();
                params.height = value;
                mQuestionButtonLayout.setLayoutParams(params);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isQuestionButtonLayoutHided = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.setTarget(mQuestionButtonLayout);
        valueAnimator.start();
    }
    /**
     * Watches vertical drags on the list without consuming them. It toggles the button bar and
     * stretches the footer while the user pulls past the end.
     */
    RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.OnItemTouchListener() {
        float startY = 0;
        float moveY = 0;

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = e.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveY = e.getRawY();
                    // Distances are raw pixels from the ACTION_DOWN point. More than 30 px
                    // downward shows the bar and more than 60 px upward hides it; neither happens
                    // while the empty view is visible.
                    if (moveY - startY > 30) {// 手指下滑，显示按钮栏
                        if (isQuestionButtonLayoutHided && mEmptyLayout.getVisibility() != View.VISIBLE) {
                            showQuestionButtonLayout();
                        }
                    } else if (moveY - startY < -60) { // 手指上滑，隐藏按钮栏
                        if (!isQuestionButtonLayoutHided && mEmptyLayout.getVisibility() != View.VISIBLE) {
                            hideQuestionButtonLayout();
                        }
                    }

                    // Each move adds a third of the total upward distance from the down point, for
                    // example +30 px for a finger 90 px above start. It stops growing once the
                    // height reaches MAX_FOOTER_HEIGHT_IN_DP.
                    if (canShowNoMore && startY > moveY && footerView != null) {
                        float height = (startY - moveY) / 3;
                        ViewGroup.LayoutParams params = footerView.getLayoutParams();
                        if (params.height < CommonUtil.dip2px(getActivity(), MAX_FOOTER_HEIGHT_IN_DP)) {
                            params.height = (int) (params.height + height);
                            footerView.setLayoutParams(params);
                        }
                    }
                    break;
                // On release, the footer shrinks from its current height back to 0.
                case MotionEvent.ACTION_UP:
                    startY = 0;
                    moveY = 0;
                    if (canShowNoMore && footerView != null) {
                        ViewGroup.LayoutParams params = footerView.getLayoutParams();
                        final int footerHeight = params.height;
                        if (footerHeight > 0) {
                            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, params.height);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    final ViewGroup.LayoutParams params = footerView.getLayoutParams();
                                    int value = (Integer) animation.getAnimatedValue();
                                    params.height = footerHeight - value;
                                    footerView.setLayoutParams(params);
                                }
                            });
                            footerView.setLayoutParams(params);
                            // Duration scales with the stretch: a 240 px footer collapses in 160
                            // ms.
                            valueAnimator.setDuration(footerHeight * 2 / 3);
                            valueAnimator.start();
                        }
                    }
                    break;
            }
            // Always false, so the RecyclerView keeps handling scrolling itself.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    /**
     * Reacts to connectivity changes only while a video is playing.
     */
    ICommuStateListener MyNetworkWorkChangeListener = new ICommuStateListener() {

        @Override
        public void onCommuStrengthChange(int strength) {

        }

        // Losing the network releases the player, resets the items and shows a toast. Moving to
        // commu_net or commu_wap pauses playback and asks for confirmation: confirm resumes,
        // cancel leaves it paused. No dialog appears when the activity is gone or finishing.
        @Override
        public void onCommuTypeChange(WXType.WXCommuType commuType) {
            if (isVideoPlaying && commuType == WXType.WXCommuType.commu_null) { // 正在播放视频时无网络 提示用户
                releasePlayer();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                NotificationUtils.showToast(R.string.question_net_null);
            } else if (isVideoPlaying && (commuType == WXType.WXCommuType.commu_net || commuType == WXType
                    .WXCommuType.commu_wap)) {// 正在播放视频 切非wifi
                pausePlayer();
                WxAlertDialog.Builder builder = new WxAlertDialog.Builder(getActivity())
                        .setMessage(R.string.request_for_cellular_traffic)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resumePlayer();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);
                if (getActivity() != null && !getActivity().isFinishing())
                    builder.create().show();
            }
        }
    };

    /**
     * Paired with onResume, which calls resumePlayer on the same player.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
    }

    /**
     * Only pauses when the player control allows it. In that case isVideoPlaying stays as it was.
     */
    private void pausePlayer() {
        if (player != null && player.getPlayerControl().canPause()) {
            player.getPlayerControl().pause();
            isVideoPlaying = false;
        }

    }

    /**
     * Results go to the presenter before the superclass sees them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPresenter != null) {
            mPresenter.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Lets the presenter refresh every bound item, for example after an answer's state changes.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same styling as the like button in bindNormalView, but the count is shown with
     * String.valueOf instead of Util.getQuestionNumber. The icon goes in the left slot.
     */
    @Override
    public void setLikeTextView(TextView likeTextView, boolean isLiked, long likeNumber) {
        if (isLiked) {
            Drawable top = getResources().getDrawable(R.drawable.question_item_like_icon_pressed);
            likeTextView.setCompoundDrawablesWithIntrinsicBounds(top, null, null, null);
            likeTextView.setTextColor(getResources().getColor(R.color.ls_common_blue));
        } else {
            Drawable top = getResources().getDrawable(R.drawable.question_item_like_icon);
            likeTextView.setCompoundDrawablesWithIntrinsicBounds(top, null, null, null);
            likeTextView.setTextColor(getResources().getColor(R.color.white));
        }
        likeTextView.setText(String.valueOf(likeNumber));
    }

    /**
     * Dislike counterpart of setLikeTextView, with the red text color #F35D60 when active.
     */
    @Override
    public void setDislikeTextView(TextView dislikeTextView, boolean isDisliked, long dislikeNumber) {
        if (isDisliked) {
            Drawable top = getResources().getDrawable(R.drawable.question_item_dislike_icon_pressed);
            dislikeTextView.setCompoundDrawablesWithIntrinsicBounds(top, null, null, null);
            dislikeTextView.setTextColor(Color.parseColor("#F35D60"));
        } else {
            Drawable top = getResources().getDrawable(R.drawable.question_item_dislike_icon);
            dislikeTextView.setCompoundDrawablesWithIntrinsicBounds(top, null, null, null);
            dislikeTextView.setTextColor(Color.WHITE);
        }
        dislikeTextView.setText(String.valueOf(dislikeNumber));
    }

    /**
     * Replaces the stored count, so later add/minus calls start from it, and shows it with the 999
     * cap.
     */
    @Override
    public void setTotalAnswerNumber(Long answerNumber) {
        this.answerNumber = answerNumber;
        setAnswerButtonNumber(this.answerNumber);
    }
}
