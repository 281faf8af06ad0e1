/*
 * Shows the detail screen for one answer: the question text, the answer's video played through
 * WxPlayer, like and dislike counters, and a paged comment list with a reply box. The fragment is
 * the view side of AnswerDetailContract. User actions go to mPresenter, and the presenter calls
 * back into methods such as updateAnswerUI, replaceCommentList and setAnswerLiked to change the
 * screen. The screen is filled either from Bundle arguments or, when only an answer id is given,
 * by asking the presenter for the answer. Drags on the list collapse and restore the question and
 * video area, and lifecycle callbacks start, stop and release playback.
 */
package com.alibaba.mobileim.questions.answerDetail;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.ICommuStateListener;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.fundamental.widget.PrefixTextView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.utility.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.questions.QuestionConstant;
import com.alibaba.mobileim.questions.QuestionTransGate;
import com.alibaba.mobileim.questions.Util.ClickManager;
import com.alibaba.mobileim.questions.base.domain.entity.getcommentlist.Comment;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Answer;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.AnswerContent;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.VideoUrlObj;
import com.alibaba.mobileim.questions.player.EventLogger;
import com.alibaba.mobileim.questions.player.ExtractorRendererBuilder;
import com.alibaba.mobileim.questions.player.HlsRendererBuilder;
import com.alibaba.mobileim.questions.player.KeyCompatibleMediaController;
import com.alibaba.mobileim.questions.player.WxMediaControllerHelper;
import com.alibaba.mobileim.questions.player.WxPlayer;
import com.alibaba.mobileim.questions.recyclerview.RecyclerViewBottomListener;
import com.alibaba.mobileim.questions.recyclerview.RecyclerViewFooter;
import com.alibaba.mobileim.questions.recyclerview.RecyclerViewHeader;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

/**
 * 答案详情
 */

public class AnswerDetailFragment extends BaseFragment implements TextWatcher, View.OnClickListener, AnswerDetailContract.View,
        WxMediaControllerHelper.GetWxPlayer, WxPlayer.CaptionListener, WxPlayer.Id3MetadataListener, WxPlayer.Listener {

    private static final String TAG = "AnswerDetailFragment";

    /**
     * Argument flag. When true, the first onResume focuses the reply box, opens the keyboard and
     * collapses the top area instead of trying autoplay.
     */
    public static final String SHOW_SOFT_INPUT_AT_ONCE = "showSoftInputAtOnce"; //是否马上弹出软键盘

    /**
     * Bundle keys read in onCreateView. If QUESTION_ID is present, the whole screen is filled from
     * the arguments; otherwise only ANSWER_ID is used and the answer is queried.
     */
    public static final String ANSWER_ID = "answerId";
    public static final String QUESTION_ID = "questionId";
    public static final String OPEN_NEW_QUESTION_DETAIL = "openNewQuestionDetail";
    public static final String SHARE_URL_FOR_WEIXIN = "shareUrlForWeixin";
    public static final String SHARE_URL_FOR_NOT_WEIXIN = "shareUrlForNotWeixin";

    /**
     * Keys for answer data supplied in the arguments; onCreateView reads them only when
     * QUESTION_ID is present.
     */
    public static final String DESCRIPTION = "description"; //问题描述
    public static final String ICON = "icon"; //用户icon
    public static final String NICK = "nick"; //用户昵称
    public static final String LIKE_NUMBER = "likeNumber"; //赞同数量
    public static final String DISLIKE_NUMBER = "dislikeNumber"; //反对数量
    public static final String VIDEO_CONTENT = "videoContent"; //video内容
    public static final String REPLIER_ID = "replier_id";  //replier id
    public static final String IS_LIKED = "isLike";  //answer 是否被点赞
    public static final String IS_DISLIKED = "isDislike";  //answer 是否被点踩
    /**
     * Value handed to player.seekTo each time a new player is built.
     */
    public static final String VIDEO_POSITION = "videoPosition";

    /**
     * Direction of the last counted drag over the list, set by the touch listener. TO_TOP means
     * the finger moved down and TO_BOTTOM means it moved up; onBottom pages only after TO_BOTTOM.
     */
    public static final int SCROLL_ORIENTATION_NONE = 0;  //RecyclerView的状态
    public static final int SCROLL_ORIENTATION_TO_TOP = 1; //RecyclerView向上滚动
    public static final int SCROLL_ORIENTATION_TO_BOTTOM = 2;//RecyclerView向下滚动

    /**
     * Held per instance, so each fragment starts in answer-reply mode.
     */
    private int mReplyMode = 1; //当前回复状态  1为回复答案  2为回复评论
    /**
     * The two values mReplyMode takes; the send button picks publishCommentToAnswer or
     * publishCommentToComment from it.
     */
    private static final int REPLY_MODE_ANSWER = 1;
    private static final int REPLY_MODE_COMMENT = 2;


    /**
     * Upper limit for the pull-up footer stretch, converted to pixels with dip2px at each check.
     */
    private static final float MAX_FOOTER_HEIGHT_IN_DP = 100; //dip
    /**
     * Height the video layout shrinks to while collapsed. It is static, so every instance shares
     * it, and each time an answer's video size is applied it is recomputed: a quarter of the
     * fitted height for square video, half otherwise.
     */
    private static int MIN_VIDEO_HEIGHT = 0; //视频最小的高度


    private KeyCompatibleMediaController mMediaController;
    private WxMediaControllerHelper mWxMediaControllerHelper;

    private AnswerDetailContract.Presenter mPresenter; //presenter
    /**
     * Main-looper handler, used to delay the keyboard opening in onResume.
     */
    private Handler mHandler;    //handler
    private CommentAdapter mAdapter;  //列表的adpater
    /**
     * Built in onAttach and shared by the video preview, the header avatar and the comment
     * avatars.
     */
    private ImageLoader mImageLoader;

    private long mAnswerId; //答案id
    private long mQuestionId; //问题id
    /**
     * Id of the answer's author. It is compared with the current user's id to hide the follow
     * button and to choose delete or report in the menu, and it is passed to profile, follow and
     * unfollow calls.
     */
    private long mReplierId = 0;  //回复人的id
    /**
     * Set when the reply link of a comment is tapped; send uses it while mReplyMode is
     * REPLY_MODE_COMMENT.
     */
    private long repliedCommentId = 0;
    /**
     * Total comment count from the presenter. It drives the header count text and the empty view,
     * and onBottom only pages when it is non-zero.
     */
    private long commentCount = 0; //评论总数
    /**
     * Current user's numeric id from preferences; it stays 0 when there is no account or no stored
     * value.
     */
    private long mySelfId; //我的id

    /**
     * Expanded sizes of the video layout and the question text, taken from the first layout with a
     * positive size. The collapse and expand animations use them as full sizes.
     */
    private int mVideoLayoutMaxHeight; //视频布局的最大高度
    private int mVideoLayoutMaxWidth;
    private int mQuestionDescriptionMaxHeight;
    private int mCurrentScrollState = 0;
    private int mScrollOrientation = SCROLL_ORIENTATION_NONE; //RecyclerView的状态，上滑(1)还是下滑(2)
    /**
     * Screen width in pixels from onAttach; the video is fitted to this width minus 24dp.
     */
    private int WIDTH_IN_PIX;

    /**
     * Raw Y of the drag reference point and the distance from it. Both are reset when the finger
     * lifts.
     */
    private float originY = 0;
    private float yChanged = 0;
    /**
     * True while the question text and video are collapsed, so each animation starts only once per
     * direction change.
     */
    private boolean isVideoHided = false; //视频剪切动画的开关
    /**
     * Set by showNoMore when the list is taller than the screen; it enables the footer
     * pull-stretch in the touch listener.
     */
    private boolean canShowNoMore = false; //footer显示

    /**
     * Local vote state. The like and dislike click handlers read it to choose between voting and
     * cancelling, and setAnswerLiked and setAnswerDisliked keep it in step with the icons.
     */
    private boolean isAnswerLiked = false; //答案是否被自己点过赞
    private boolean isAnswerDisliked = false; //答案是否被自己点踩过
    /**
     * Whether the user follows the answer's author; bindHeaderView picks the follow text and the
     * click action from it.
     */
    private boolean isUserFavored = false;
    /**
     * Footer row view, stored when the adapter inflates it so the touch listener can change its
     * height.
     */
    private View footerView;

    private View mTitleBack;
    private View mTitleButton;

    private PrefixTextView mQuestionDescription;  //问题描述
    private WxCustomNetworkImageView mVideoPreview;  //视频预览
    private ImageView mVideoPlay; //视频播放

    private TextureView mVideoView;  //视频播放的view
    private TextView mLikeAnswerButton; //赞同按钮
    private TextView mDislikeAnswerButton; //反对按钮
    private RecyclerView mRecyclerView;

    private View rootView;
    private EditText mCommentReplyEditText;
    private TextView mSendButton; //发送
    private View mVideoLayout;

    private boolean isShowSoftInputAtOnce = false;//是否马上弹出软键盘
    /**
     * When false, tapping the question text acts as back instead of opening a question detail.
     */
    private boolean isOpenNewQuestionDetail = true;
    /**
     * Set by preparePlayer and resumePlayer. Cleared at end of playback, on pause and on release.
     * The network listener only reacts while it is true.
     */
    private boolean isVideoPlaying = false; //视频是否在播放

    /**
     * Menu popup, built lazily by the first showMoreWindow and reused afterwards.
     */
    private PopupWindow mPopupWindow;

    /**
     * Video data for the answer: source width and height, preview picture, and a URL list whose
     * first entry is played.
     */
    private AnswerContent answerContent; //视频的显示

    private ProgressBar mVideoProgress; //视频进度条
    private WxPlayer player;   //播放器
    /**
     * Surface currently given to the player, kept so it can be released when a new one replaces
     * it.
     */
    private Surface mSurface;

    /**
     * True from building a new player until its first prepare call.
     */
    private boolean playerNeedsPrepare; //播放器是否需要准备
    private long playerPosition; //视频的播放位置

    private EventLogger eventLogger;
    private String userIcon;
    private String userNick;


    /**
     * Returns a fragment with an empty arguments Bundle; the keys above are read from whatever
     * that Bundle holds when onCreateView runs.
     */
    public static AnswerDetailFragment newInstance() {
        Bundle args = new Bundle();
        AnswerDetailFragment fragment = new AnswerDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Builds the helpers the views need: a main-looper handler, an image loader backed by a Volley
     * queue and the image cache, the screen width for video sizing, and the current user's id. It
     * then registers the analytics page.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mHandler = new Handler(Looper.getMainLooper());
        RequestQueue mailQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache cache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);
        mImageLoader = new CustomImageLoader(mailQueue, cache);

        // A zero delay delivers each image response as soon as it arrives instead of batching
        // responses.
        mImageLoader.setBatchedResponseDelay(0);
        WIDTH_IN_PIX = context.getResources().getDisplayMetrics().widthPixels;

        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account != null) {
            String localLid = AccountUtils.getShortUserID(account.getLid());
            // The id is stored under a per-account preference key built from the short user id;
            // the default is 0.
            mySelfId = PrefsTools.getLongPrefs(IMChannel.getApplication(), "AccountLongId_"
                    + localLid, 0L);

        }
        createPage("Page_ATS_Answer");
    }

    /**
     * Inflates the layout, wires the listeners, seeds the adapter, fills the answer from the
     * arguments or asks for it, then sets up touch handling, paging and the media controller.
     * mPresenter is used here without a null check, so setPresenter must already have run.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_answer_detail, container, false);
        mVideoLayout = rootView.findViewById(R.id.video_layout);
        mVideoView = (TextureView) rootView.findViewById(R.id.video_view);
        mVideoPreview = (WxCustomNetworkImageView) rootView.findViewById(R.id.video_preview);
        mVideoPreview.setDefaultImageResId(R.drawable.question_video_default_icon);
        mVideoPlay = (ImageView) rootView.findViewById(R.id.video_play);
        mVideoProgress = (ProgressBar) rootView.findViewById(R.id.video_progress);
        mVideoProgress.setVisibility(View.GONE);
        mVideoPlay.setOnClickListener(this);

        mQuestionDescription = (PrefixTextView) rootView.findViewById(R.id.question_description);
        mQuestionDescription.setOnClickListener(this);

        mLikeAnswerButton = (TextView) rootView.findViewById(R.id.like_button);
        mLikeAnswerButton.setOnClickListener(this);
        mDislikeAnswerButton = (TextView) rootView.findViewById(R.id.dislike_button);
        mDislikeAnswerButton.setOnClickListener(this);
        mSendButton = (TextView) rootView.findViewById(R.id.send);
        mSendButton.setOnClickListener(this);
        mCommentReplyEditText = (EditText) rootView.findViewById(R.id.comment_reply_edit_text);
        mCommentReplyEditText.addTextChangedListener(this);

        mTitleBack = rootView.findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);

        mTitleButton = rootView.findViewById(R.id.title_button);
        mTitleButton.setOnClickListener(this);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.comment_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The list starts as [header, footer]; comments always go between them because addList and
        // replaceList keep the header first and the footer last.
        List<Object> list = new ArrayList<>();
        list.add(new RecyclerViewHeader());
        list.add(new RecyclerViewFooter());

        mAdapter = new CommentAdapter(list);
        mRecyclerView.setAdapter(mAdapter);

        if (getArguments() != null) {
            mAnswerId = getArguments().getLong(ANSWER_ID);
            isOpenNewQuestionDetail = getArguments().getBoolean(OPEN_NEW_QUESTION_DETAIL);

            // With QUESTION_ID the caller supplied the whole answer. Without it, only the answer
            // id is known, and updateAnswerUI fills the screen once the answer is queried.
            if (getArguments().containsKey(QUESTION_ID)) {
                mPresenter.setArguments(getArguments());

                // The two locals are read crosswise and also applied crosswise, so in the end the
                // dislike button shows DISLIKE_NUMBER and the like button shows LIKE_NUMBER.
                long likeNumber = getArguments().getLong(DISLIKE_NUMBER);
                userNick = getArguments().getString(NICK);
                userIcon = getArguments().getString(ICON);
                long dislikeNumber = getArguments().getLong(LIKE_NUMBER);
                mDislikeAnswerButton.setText(Util.getQuestionNumber(likeNumber));
                mLikeAnswerButton.setText(Util.getQuestionNumber(dislikeNumber));

                playerPosition = getArguments().getLong(VIDEO_POSITION);

                isAnswerLiked = getArguments().getBoolean(IS_LIKED);
                isAnswerDisliked = getArguments().getBoolean(IS_DISLIKED);
                mReplierId = getArguments().getLong(REPLIER_ID);
                mQuestionId = getArguments().getLong(QUESTION_ID);
                answerContent = (AnswerContent) getArguments().getSerializable(VIDEO_CONTENT);
                mQuestionDescription.setPrefixText(getArguments().getString(DESCRIPTION), R.drawable.icon_question);
                isShowSoftInputAtOnce = getArguments().getBoolean(SHOW_SOFT_INPUT_AT_ONCE);

                // Only the active icons are set here; otherwise the icons from the layout stay in
                // place.
                if (isAnswerLiked) {
                    mLikeAnswerButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.answer_detail_liked), null, null, null);
                }

                if (isAnswerDisliked) {
                    mDislikeAnswerButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.answer_detail_disliked), null, null, null);
                }

                if (answerContent != null) {

                    // Fits the video to the screen width minus 24dp and keeps the source aspect.
                    // Example: 1080px wide at density 3 gives 1080-72 = 1008 wide, and a 640x360
                    // source gives 360*1008/640 = 567 high.
                    int videoWidth = WIDTH_IN_PIX - CommonUtil.dip2px(getActivity(), 24);  //16 + 8
                    int videoHeight = answerContent.getVideoHeight() * videoWidth / answerContent.getVideoWidth();

                    ViewGroup.LayoutParams layoutParams;
                    layoutParams = mVideoLayout.getLayoutParams();
                    layoutParams.height = videoHeight;
                    layoutParams.width = videoWidth;

                    mVideoLayout.setLayoutParams(layoutParams);

                    // With the example above, a non-square video gets MIN_VIDEO_HEIGHT 567/2 =
                    // 283, and a square 1008x1008 video gets 252.
                    if (videoWidth == videoHeight) {
                        MIN_VIDEO_HEIGHT = videoHeight / 4;
                    } else {
                        MIN_VIDEO_HEIGHT = videoHeight / 2;
                    }

                    mVideoPreview.setDefaultImageResId(R.drawable.question_video_default_icon);
                    mVideoPreview.setImageUrlEnabled(answerContent.getPrePic(), mImageLoader);

                }

                // Captures the expanded sizes once the new layout params have been laid out.
                getQuestionDescriptionAndVideoLayoutSize();
                mPresenter.getUserProfile(mReplierId);
                mPresenter.setQuestionId(mQuestionId);

            } else {
                //只有答案id，需要查询答案详情
                mPresenter.queryAnswerDetail(mAnswerId);
            }
        }

        //touch事件
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Watches drags on the list without consuming them. A move of more than 5px picks
                // a direction and collapses or restores the top area. When there is no more data,
                // pulling up stretches the footer.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Every touch-down on the list closes the keyboard and starts a new
                        // reference point.
                        originY = e.getRawY();  //记录移动的y坐标
                        hideKeyBoard();
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        float mYCurrent = e.getRawY();
                        yChanged = mYCurrent - originY;
                        // Any drag hides the media controller overlay.
                        if (mMediaController != null) {
                            if (mMediaController.isShowing()) {
                                mMediaController.hide();
                            }
                        }
                        //手指向下移动
                        if (yChanged > 5) { //最小的移动距离
                            // The finger moved down more than 5px. The reference point moves to
                            // this event, so the next step is measured from here and not from the
                            // touch-down.
                            mScrollOrientation = SCROLL_ORIENTATION_TO_TOP;

                            originY = e.getRawY();
                            {
                                //判断第一项是不是可见的

                                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                                // Restores the top area only when row 0, the header, is visible,
                                // that is when the list is back at its top.
                                if (isVideoHided && firstVisibleItem == 0) {
                                    startShowVideoAnimation();
                                    isVideoHided = false;
                                }
                            }
                        } else if (yChanged < -5) {//最小的移动距离
                            //手指向上移动
                            mScrollOrientation = SCROLL_ORIENTATION_TO_BOTTOM;
                            // The finger moved up more than 5px; the top area is collapsed once
                            // until it is restored again.
                            originY = e.getRawY();
                            if (!isVideoHided) {
                                startHideVideoAnimation();
                                isVideoHided = true;
                            }
                        }

                        // Footer stretch: each upward step adds a third of its length, e.g. a 12px
                        // step grows the footer by 4px. Growth stops once the height reaches 100dp
                        // in pixels.
                        if (canShowNoMore && yChanged < 0) {
                            float offset = Math.abs(yChanged) / 3;
                            if (footerView != null) {
                                ViewGroup.LayoutParams params = footerView.getLayoutParams();
                                if (params.height < CommonUtil.dip2px(getActivity(), MAX_FOOTER_HEIGHT_IN_DP)) {
                                    params.height = (int) (params.height + offset);
                                    footerView.setLayoutParams(params);
                                }
                            }
                        }
                        break;

                    }


                    // Finger lifted: clears the drag reference and, if the footer was stretched,
                    // animates it back to zero height.
                    case MotionEvent.ACTION_UP: {

                        //重置数据
                        originY = 0;
                        yChanged = 0;

                        if (canShowNoMore && footerView != null) {
                            ViewGroup.LayoutParams params = footerView.getLayoutParams();
                            final int oriHeight = params.height;
                            if (oriHeight > 0) {

                                // Animates a value from 0 to oriHeight and sets the height to
                                // oriHeight minus it, so the footer shrinks to 0. The duration in
                                // ms is two thirds of the pixel height, e.g. 90px shrinks in 60ms.
                                ValueAnimator va = ValueAnimator.ofInt(0, params.height);
                                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {

                                        ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
                                        int height = (Integer) animation.getAnimatedValue();
                                        layoutParams.height = oriHeight - height;
                                        footerView.setLayoutParams(layoutParams);
                                    }
                                });
                                footerView.setLayoutParams(params);
                                va.setDuration(oriHeight * 2 / 3).start();
                            }
                        }

                        break;
                    }
                }

                // Returning false means this listener never takes over the gesture, so
                // RecyclerView keeps scrolling normally and the onTouchEvent below is never
                // called.
                return false;

            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        // Paging is skipped while there are no comments or when the last drag was downward.
        mRecyclerView.addOnScrollListener(new RecyclerViewBottomListener(1) {
            @Override
            public void onBottom() {
                if (commentCount != 0 && mScrollOrientation == SCROLL_ORIENTATION_TO_BOTTOM) {
                    mPresenter.getMorePageCommentList(mAnswerId);
                }
            }
        });

        // The first comment page is requested on both entry paths, even before the answer details
        // arrive.
        mPresenter.getFirstPageCommentList(mAnswerId);

        View progress_layout = rootView.findViewById(R.id.progress_layout);
        TextView current_time_tv = (TextView) rootView.findViewById(R.id.current_time_tv); //当前play的播放时间显示
        TextView delta_time_tv = (TextView) rootView.findViewById(R.id.delta_time_tv); //delta的时间

        mMediaController = new KeyCompatibleMediaController(getActivity());
        mMediaController.setAnchorView(mVideoLayout);
        // Full screen passes the first video URL and the current position to a separate player
        // activity. The position is 0 when no player exists yet.
        mMediaController.setToggleFullScreenOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerContent != null && answerContent.getVideoUrlList() != null && answerContent.getVideoUrlList().size() > 0) {
                    TBS.Adv.ctrlClicked("Page_ATS_Answer", CT.Button, "点击全屏");

                    String videoUrl = ((VideoUrlObj) answerContent.getVideoUrlList().get(0)).getVideoUrl();
                    long currentPosition = 0;
                    if (player != null) {
                        currentPosition = player.getCurrentPosition();
                    }
                    if (videoUrl != null) {
                        QuestionTransGate.gotoPlayerActivity(getActivity(), videoUrl, currentPosition);
                    }
                }
            }
        }, false);
        View exo_ff = rootView.findViewById(R.id.ff_iv);  //快进
        View exo_rew = rootView.findViewById(R.id.rewind_iv);  //快退

        // The helper links the controller to the player through getWxPlayer and to the progress,
        // time, play and seek views.
        mWxMediaControllerHelper = new WxMediaControllerHelper(getActivity(), mMediaController,
                this, null, progress_layout, current_time_tv, delta_time_tv, mVideoPlay, exo_ff, exo_rew);

        // The video area consumes every touch, so the list below never sees it. The helper decides
        // how to react, and the keyboard is closed.
        mVideoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mWxMediaControllerHelper.handleOnTouchEvent(event);
                hideKeyBoard();
                return true;
            }
        });


        return rootView;
    }

    /**
     * 开始隐藏视频动画
     */
    private void startHideVideoAnimation() {

        // Does nothing until both expanded sizes are measured. One 800ms animation runs h from 0
        // to descMax+videoMax: the question text shrinks first, then the video shrinks from full
        // height to MIN_VIDEO_HEIGHT. Example: with descMax 100, videoMax 400 and MIN 200, at
        // h=300 the text is 0 and the video 200 high, and it stays 200 after that.
        if (mQuestionDescriptionMaxHeight > 0 && mVideoLayoutMaxHeight > 0) {

            ValueAnimator va = ValueAnimator.ofInt(0, mQuestionDescriptionMaxHeight + mVideoLayoutMaxHeight);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    int height = (Integer) animation.getAnimatedValue();

                    {
                        RelativeLayout.LayoutParams layoutParams;
                        layoutParams = (RelativeLayout.LayoutParams) mQuestionDescription.getLayoutParams();
                        layoutParams.height = Util.
                                getValueOrBoundary(mQuestionDescriptionMaxHeight - height, 0, mQuestionDescriptionMaxHeight);
                        mQuestionDescription.setLayoutParams(layoutParams);
                    }
                    if (height > mQuestionDescriptionMaxHeight) {
                        int newHeight = height - mQuestionDescriptionMaxHeight;
                        {
                            RelativeLayout.LayoutParams layoutParams1;
                            layoutParams1 = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
                            layoutParams1.height = Util.getValueOrBoundary(mVideoLayoutMaxHeight - newHeight, MIN_VIDEO_HEIGHT, mVideoLayoutMaxHeight);
                            // Width follows height at the source aspect, e.g. a 640x360 source at
                            // height 200 gives width 200*640/360 = 355.
                            layoutParams1.width = layoutParams1.height * answerContent.getVideoWidth() / answerContent.getVideoHeight();

                            mVideoLayout.setLayoutParams(layoutParams1);
                        }
                    }
                }
            });
            va.setDuration(800).start();
        }
    }

    /**
     * 开始显示视频动画
     */
    private void startShowVideoAnimation() {
        // Reverse of the hide animation. Over 800ms the video grows from MIN_VIDEO_HEIGHT to full
        // height while h is below videoMax, then the question text grows by the excess. Example:
        // with videoMax 400 and descMax 100, at h=450 the video is 400 and the text 50.
        ValueAnimator va = ValueAnimator.ofInt(0, mQuestionDescriptionMaxHeight + mVideoLayoutMaxHeight);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int height = (Integer) animation.getAnimatedValue();

                {
                    RelativeLayout.LayoutParams layoutParams1;
                    layoutParams1 = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
                    layoutParams1.height = Util.getValueOrBoundary(height, MIN_VIDEO_HEIGHT, mVideoLayoutMaxHeight);
                    layoutParams1.width = layoutParams1.height * answerContent.getVideoWidth() / answerContent.getVideoHeight();

                    mVideoLayout.setLayoutParams(layoutParams1);
                }
                if (height > mVideoLayoutMaxHeight) {
                    int newHeight = height - mVideoLayoutMaxHeight;
                    {
                        RelativeLayout.LayoutParams layoutParams;
                        layoutParams = (RelativeLayout.LayoutParams) mQuestionDescription.getLayoutParams();
                        layoutParams.height = Util.
                                getValueOrBoundary(newHeight, 0, mQuestionDescriptionMaxHeight);
                        mQuestionDescription.setLayoutParams(layoutParams);

                    }
                }
            }
        });
        va.setDuration(800).start();
    }

    /**
     * Records the heights, and the video width, from the first layout that reports a positive
     * size. The <=0 checks keep those first values, so later layouts, including those during the
     * collapse animation, never overwrite the expanded sizes.
     */
    private void getQuestionDescriptionAndVideoLayoutSize() {

        ViewTreeObserver vto2 = mQuestionDescription.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (mQuestionDescriptionMaxHeight <= 0) {
                    mQuestionDescriptionMaxHeight = mQuestionDescription.getMeasuredHeight();
                }
            }
        });


        ViewTreeObserver vto = mVideoLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (mVideoLayoutMaxHeight <= 0) {
                    mVideoLayoutMaxHeight = mVideoLayout.getMeasuredHeight();
                }
                if (mVideoLayoutMaxWidth <= 0) {
                    mVideoLayoutMaxWidth = mVideoLayout.getMeasuredWidth();
                }
            }
        });
    }

    /**
     * Either opens the reply keyboard when the arguments asked for it, or tries to autoplay the
     * first video.
     */
    public void onResume() {
        super.onResume();
        /**回复逻辑*/

        if (isShowSoftInputAtOnce && mCommentReplyEditText != null) {

            // Runs 300ms later. Clearing the flag inside means only the first resume does this;
            // later resumes go to autoplay.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    isShowSoftInputAtOnce = false;  //恢复状态
                    mCommentReplyEditText.setEnabled(true);
                    mCommentReplyEditText.setFocusable(true);
                    mCommentReplyEditText.setPressed(true);
                    mCommentReplyEditText.requestFocus();
                    mCommentReplyEditText.invalidate();
                    showKeyBoard();
                    startHideVideoAnimation();
                    isVideoHided = true;

                }
            }, 300);

        } else {
            // Autoplay needs a non-empty URL list with a non-null first entry, and it only starts
            // on Wi-Fi. On other networks the preview and play button stay.
            if (answerContent != null && answerContent.getVideoUrlList() != null && answerContent.getVideoUrlList().size() > 0 && answerContent.getVideoUrlList().get(0) != null) {
                //如果是wifi 环境下
                boolean isInWifi = NetworkUtil.isWifi(getActivity());
                if (!isInWifi) {
                    return;
                }

                // If the texture already exists, playback is prepared now. Otherwise
                // mSurfaceTextureListener starts it once the texture is available.
                if (mVideoView.getSurfaceTexture() != null) {
                    mVideoPlay.setVisibility(View.GONE);
                    mVideoPreview.setVisibility(View.GONE);
                    mVideoProgress.setVisibility(View.VISIBLE);
                    preparePlayer(mVideoView.getSurfaceTexture(), ((VideoUrlObj) answerContent.getVideoUrlList().get(0)).getVideoUrl(), true);
                } else {
                    mVideoView.setSurfaceTextureListener(mSurfaceTextureListener);
                }
            }

        }
    }


    /**
     * 设置presenter
     *
     * @param presenter
     */
    @Override
    public void setPresenter(AnswerDetailContract.Presenter presenter) {
        // Must run before onCreate and onCreateView: onCreate registers the event bus only if a
        // presenter is set, and onCreateView calls it directly.
        this.mPresenter = presenter;
    }

    /**
     * 隐藏答案的反对按钮
     */
    @Override
    public void hideDislikeAnswerButton() {
        if (mDislikeAnswerButton != null) {
            mDislikeAnswerButton.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏答案的赞同按钮
     */
    @Override
    public void hideLikeAnswerButton() {
        if (mLikeAnswerButton != null) {
            mLikeAnswerButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideSendButton() {
        if (mSendButton != null) {
            mSendButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDislikeAnswerButton() {
        if (mDislikeAnswerButton != null) {
            mDislikeAnswerButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLikeAnswerButton() {
        if (mLikeAnswerButton != null) {
            mLikeAnswerButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSendButton() {
        if (mSendButton != null) {
            mSendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 增加评论列表
     *
     * @param newList
     */
    @Override
    public void addCommentList(List newList) {
        // Appends a page before the footer and rebinds the whole list.
        if (mAdapter != null) {
            mAdapter.addList(newList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 替换评论列表
     *
     * @param newList
     */
    @Override
    public void replaceCommentList(List newList) {
        // Swaps in a new set of comments while keeping the header and footer rows, then rebinds
        // everything.
        if (mAdapter != null) {
            mAdapter.replaceList(newList);
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * 设置回复答案模式
     */
    @Override
    public void setReplyAnswerMode() {
        // Only this method returns to answer mode. After the reply link sets comment mode, every
        // send targets repliedCommentId until this is called.
        mReplyMode = REPLY_MODE_ANSWER;
    }

    /**
     * 提示消息
     *
     * @param tips
     */
    @Override
    public void showMsg(String tips) {
        NotificationUtils.showToast(tips);
    }

    @Override
    public void showMsg(int resId) {
        // Resolves the string only while attached to an activity that is not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            NotificationUtils.showToast(getActivity().getString(resId));
        }
    }

    /**
     * 设置答案喜欢
     *
     * @param isLike
     */
    @Override
    public void setAnswerLiked(boolean isLike) {

        // The count is read back from the button text and changed by one, e.g. "12" becomes 13 on
        // like or 11 on unlike. Unliking never goes below 0, so "0" stays 0.
        long likeNumber = Long.valueOf(mLikeAnswerButton.getText().toString());
        if (isLike) {
            mLikeAnswerButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.answer_detail_liked), null, null, null);
            mLikeAnswerButton.setText(Util.getQuestionNumber(likeNumber + 1));
            isAnswerLiked = true;
        } else {
            mLikeAnswerButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.answer_detail_like), null, null, null);
            mLikeAnswerButton.setText(Util.getQuestionNumber(Math.max(likeNumber - 1, 0)));
            isAnswerLiked = false;
        }
    }

    /**
     * 设置答案是否不喜欢
     *
     * @param disLike
     */
    @Override
    public void setAnswerDisliked(boolean disLike) {

        // Same scheme for dislike: the shown number plus or minus one, floored at 0.
        long disLikeNumber = Long.valueOf(mDislikeAnswerButton.getText().toString());

        if (disLike) {
            mDislikeAnswerButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.answer_detail_disliked), null, null, null);
            mDislikeAnswerButton.setText(Util.getQuestionNumber(disLikeNumber + 1));
            isAnswerDisliked = true;
        } else {
            mDislikeAnswerButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.answer_detail_dislike), null, null, null);
            mDislikeAnswerButton.setText(Util.getQuestionNumber(Math.max(disLikeNumber - 1, 0)));
            isAnswerDisliked = false;
        }
    }

    /**
     * Follow state is drawn in the header row, so the adapter is refreshed to rebind it.
     */
    @Override
    public void setFavorButtonStatus(boolean isFavored) {
        isUserFavored = isFavored;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置总评论数量
     *
     * @param commentCount
     */
    @Override
    public void setTotalCommentCount(long commentCount) {
        // Position 0 always holds the header, so only that row is rebound to show the new count.
        this.commentCount = commentCount;
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 清空输入框内容
     */
    @Override
    public void clearEditText() {
        // Also restores the default hint, which the reply link replaces with the commenter's nick.
        if (mCommentReplyEditText != null) {
            mCommentReplyEditText.setText("");
            mCommentReplyEditText.setHint(R.string.comment_input_hint_250);
        }
    }

    /**
     * Fills the screen from a fetched Answer, doing the same work as the argument path in
     * onCreateView: counts, vote state, ids, question text, author data, video sizing, preview and
     * measuring. A null answer changes nothing.
     */
    @Override
    public void updateAnswerUI(Answer answer) {
        if (answer != null) {
            mDislikeAnswerButton.setText(Util.getQuestionNumber(answer.getDisLikeNu()));
            mLikeAnswerButton.setText(Util.getQuestionNumber(answer.getCollectNu()));

            isAnswerLiked = answer.getIsCollect();
            isAnswerDisliked = answer.getIsDisLike();
            mReplierId = answer.getCreaterId();
            mQuestionId = answer.getQuestionId();
            answerContent = answer.getAnswerContentObj();

            mQuestionDescription.setPrefixText(answer.getQuestionContent().getContent(), R.drawable.icon_question);  //设置问题
            userIcon = answer.getCreaterAvator();
            userNick = answer.getCreaterNick();

            // Rebinds the header so it shows the author's avatar and nick taken just above.
            if (mAdapter != null) {
                mAdapter.notifyItemChanged(0);
            }

            if (isAnswerLiked) {
                mLikeAnswerButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.answer_detail_liked), null, null, null);
            }

            if (isAnswerDisliked) {
                mDislikeAnswerButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.answer_detail_disliked), null, null, null);
            }

            // Same fitting as in onCreateView: the width is the screen minus 24dp, the height
            // keeps the source aspect, and MIN_VIDEO_HEIGHT is a quarter for square video and half
            // otherwise.
            if (answerContent != null) {

                int videoWidth = WIDTH_IN_PIX - CommonUtil.dip2px(getActivity(), 24);  //16 + 8
                int videoHeight = answerContent.getVideoHeight() * videoWidth / answerContent.getVideoWidth();

                ViewGroup.LayoutParams layoutParams;
                layoutParams = mVideoLayout.getLayoutParams();
                layoutParams.height = videoHeight;
                layoutParams.width = videoWidth;

                mVideoLayout.setLayoutParams(layoutParams);

                if (videoWidth == videoHeight) {
                    MIN_VIDEO_HEIGHT = videoHeight / 4;
                } else {
                    MIN_VIDEO_HEIGHT = videoHeight / 2;
                }

                mVideoPreview.setDefaultImageResId(R.drawable.question_video_default_icon);
                mVideoPreview.setImageUrlEnabled(answerContent.getPrePic(), mImageLoader);

            }

            getQuestionDescriptionAndVideoLayoutSize();
        }
    }

    /**
     * Enables the footer stretch only when the last row is not fully visible, meaning the list is
     * longer than the screen. A list that fits never stretches. Nothing in this class clears the
     * flag again.
     */
    @Override
    public void showNoMore() {

        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int lastVisible = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisible < mRecyclerView.getAdapter().getItemCount() - 1) {
                canShowNoMore = true;
            }
        }
    }

    @Override
    public void showAnswerNotExist() {
        // Tells the user the answer is missing, then closes the host activity.
        NotificationUtils.showToast(getActivity().getString(R.string.answer_not_exist));
        getActivity().finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Swaps the vote buttons for the send button: typed text shows only send, and empty text
     * brings like and dislike back.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s == null || TextUtils.isEmpty(s.toString())) {
            showLikeAnswerButton();
            showDislikeAnswerButton();
            hideSendButton();
        } else {
            hideDislikeAnswerButton();
            hideLikeAnswerButton();
            showSendButton();
        }
    }

    /**
     * One handler for the fragment's own views and the popup's views, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container: {
                hideMoreWindow();
                break;
            }

            case R.id.title_back: { //回退

                if (getActivity() != null) {
                    hideKeyBoard();
                    getActivity().onBackPressed();
                    getActivity().setResult(Activity.RESULT_OK);
                }
                break;
            }

            case R.id.title_button: { //更多按钮
                hideKeyBoard();
                showMoreWindow();
                break;
            }

            case R.id.send: {
                // The same text box serves both modes; mReplyMode decides whether the text replies
                // to the answer or to repliedCommentId.
                if (mReplyMode == REPLY_MODE_ANSWER) {
                    //回复答案
                    mPresenter.publishCommentToAnswer(mAnswerId, mCommentReplyEditText.getText().toString());
                } else if (mReplyMode == REPLY_MODE_COMMENT) {
                    mPresenter.publishCommentToComment(mAnswerId, mCommentReplyEditText.getText().toString(), repliedCommentId);
                }
                hideKeyBoard();

                break;
            }

            case R.id.cancel: { //取消更多界面
                hideMoreWindow();
            }
            break;

            case R.id.question_description: { //question 描述
                // With OPEN_NEW_QUESTION_DETAIL true, the presenter opens the question, but only
                // once its id is known (non-zero). Otherwise the tap acts as back and sets
                // RESULT_OK.
                if (isOpenNewQuestionDetail) {
                    if (mQuestionId != 0) {
                        mPresenter.openQuestionDetail(mQuestionId, getActivity());
                    }
                } else {
                    getActivity().onBackPressed();
                    getActivity().setResult(Activity.RESULT_OK);
                }
                break;
            }

            case R.id.video_play: {
                //播放视频
                if (mVideoView.getSurfaceTexture() != null && answerContent != null
                        && answerContent.getVideoUrlList() != null && answerContent.getVideoUrlList().get(0) != null
                        && ((VideoUrlObj) answerContent.getVideoUrlList().get(0)).getVideoUrl() != null) {

                    // On mobile data the cellular-traffic prompt appears once per process through
                    // the static QuestionConstant flag; later taps play at once. Either way any
                    // old player is released first, so playback restarts on a fresh player.
                    boolean isInMobileNet = NetworkUtil.isMobile(getActivity());

                    if (isInMobileNet && !QuestionConstant.hasShownMobileDialog) {

                        QuestionConstant.hasShownMobileDialog = true; //提示过一次就不再显示
                        WxAlertDialog.Builder builder = new WxAlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.request_for_cellular_traffic).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                mVideoPlay.setVisibility(View.GONE);
                                mVideoPreview.setVisibility(View.GONE);
                                mVideoProgress.setVisibility(View.VISIBLE);
                                releasePlayer();
                                preparePlayer(mVideoView.getSurfaceTexture(), ((VideoUrlObj) answerContent.getVideoUrlList().get(0)).getVideoUrl(), true);
                            }
                        }).setNegativeButton(R.string.cancel, null);
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            builder.create().show();
                        }

                    } else {
                        mVideoPlay.setVisibility(View.GONE);
                        mVideoPreview.setVisibility(View.GONE);
                        mVideoProgress.setVisibility(View.VISIBLE);
                        releasePlayer();
                        preparePlayer(mVideoView.getSurfaceTexture(), ((VideoUrlObj) answerContent.getVideoUrlList().get(0)).getVideoUrl(), true);
                    }
                }
                break;
            }

            case R.id.like_button: {
                // Like and dislike exclude each other: liking while disliked first cancels the
                // dislike, and the dislike case mirrors this.
                if (isAnswerLiked) {
                    TBS.Adv.ctrlClicked("Page_ATS_Answer", CT.Button, "点击取消赞");
                    mPresenter.cancelLikeAnswer(mAnswerId);
                } else {
                    TBS.Adv.ctrlClicked("Page_ATS_Answer", CT.Button, "点击赞");
                    if (isAnswerDisliked) {
                        mPresenter.cancelDislikeAnswer(mAnswerId);
                    }

                    mPresenter.likeAnswer(mAnswerId);

                }
                break;
            }

            case R.id.dislike_button: {
                if (isAnswerDisliked) {
                    TBS.Adv.ctrlClicked("Page_ATS_Answer", CT.Button, "点击取消踩");
                    mPresenter.cancelDislikeAnswer(mAnswerId);
                } else {
                    TBS.Adv.ctrlClicked("Page_ATS_Answer", CT.Button, "点击踩");

                    if (isAnswerLiked) {
                        mPresenter.cancelLikeAnswer(mAnswerId);
                    }
                    mPresenter.dislikeAnswer(mAnswerId);

                }
                break;
            }

            // Asks for confirmation before the presenter deletes the answer; the menu only shows
            // this item to the answer's author.
            case R.id.delete: {
                hideMoreWindow();
                WxAlertDialog.Builder builder = new WxAlertDialog.Builder(getActivity());
                builder.setMessage("真的要抹去答案的印记么？");
                builder.setNegativeButton("犹豫下", null);
                builder.setPositiveButton("狠下心了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.deleteAnswer(mAnswerId);
                    }
                });
                if (!getActivity().isFinishing()) {
                    builder.create().show();
                }
                break;
            }

            case R.id.share: { //答案分享
                TBS.Adv.ctrlClicked("Page_ATS_Answer", CT.Button, "点击答案分享");
                hideMoreWindow();
                mPresenter.share(getActivity(), v);
                break;

            }

            // Reporting also asks for confirmation; the menu shows this item to everyone except
            // the author.
            case R.id.report: { //举报

                hideMoreWindow();
                TBS.Adv.ctrlClicked("Page_ATS_Answer", CT.Button, "点击答案举报");

                WxAlertDialog.Builder builder = new WxAlertDialog.Builder(getActivity());
                builder.setMessage("确定要举报此答案了吗？");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.doBadReport(mAnswerId);
                    }
                });
                if (!getActivity().isFinishing()) {
                    builder.create().show();
                }

                break;

            }


        }
    }


    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {

        // playbackState 5 is treated as finished and 4 as ready, as the inline notes say, and only
        // while playWhenReady. At the end the preview and play button return; when ready, the
        // loading spinner hides.
        if (playWhenReady && playbackState == 5) { //播放结束
            if (mVideoView != null && mVideoPlay != null) {
                mVideoPreview.setVisibility(View.VISIBLE);
                mVideoPlay.setVisibility(View.VISIBLE);
                isVideoPlaying = false;
            }
        } else if (playWhenReady && playbackState == 4) { //播放准备完成
            if (mVideoProgress != null) {
                mVideoProgress.setVisibility(View.GONE);
            }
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
    public void onId3Metadata(List<Id3Frame> metadata) {

    }

    /**
     * 获取播放器
     *
     * @return
     */
    @Override
    public WxPlayer getWxPlayer() {
        // Lets WxMediaControllerHelper reach the current player. It is null before the first
        // preparePlayer and after releasePlayer.
        return player;
    }

    /**
     * 后退键回退
     */
    public void onActivityBackPressed() {
        // Marks the activity result as OK for the back-key path.
        getActivity().setResult(Activity.RESULT_OK);
    }


    /**
     * Builds the full-screen popup once, then shows it anchored to the bottom. Delete or report is
     * chosen at build time by comparing the current user with mReplierId, so later changes to
     * mReplierId do not change the menu.
     */
    public void showMoreWindow() {

        long localUserId = 0;

        if (mPopupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View root = inflater.inflate(R.layout.fragment_answer_detail_popup, null, false);
            mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Tapping the container outside the items, or pressing back, dismisses the popup; the
            // back key is consumed.
            View container = mPopupWindow.getContentView().findViewById(R.id.container);
            container.setOnClickListener(this);
            container.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consumed = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                        consumed = true;
                    }
                    return consumed;
                }
            });

            IWangXinAccount account = WangXinApi.getInstance().getAccount();
            if (account != null) {
                String localLid = AccountUtils.getShortUserID(account.getLid());
                localUserId = PrefsTools.getLongPrefs(IMChannel.getApplication(), "AccountLongId_" + localLid, 0L);
            }

            View delete = mPopupWindow.getContentView().findViewById(R.id.delete);
            View share = mPopupWindow.getContentView().findViewById(R.id.share);
            View report = mPopupWindow.getContentView().findViewById(R.id.report);
            View cancel = mPopupWindow.getContentView().findViewById(R.id.cancel);


            share.setOnClickListener(this);
            delete.setOnClickListener(this);
            report.setOnClickListener(this);
            cancel.setOnClickListener(this);
            if (localUserId == mReplierId) {
                report.setVisibility(View.GONE);
                delete.setVisibility(View.VISIBLE);
            } else {
                report.setVisibility(View.VISIBLE);
                delete.setVisibility(View.GONE);
            }

        }
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Safe to call at any time: it does nothing when the popup was never built or is already
     * hidden.
     */
    public void hideMoreWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Reuses an existing player; a new one is built only when none exists. A new player gets this
     * fragment and an EventLogger as listeners and seeks to playerPosition, which this class sets
     * only from VIDEO_POSITION. An unsupported URL leaves player null and returns without playing.
     */
    private void preparePlayer(SurfaceTexture texture, String videoPlayUrl, boolean playWhenReady) {

        if (player == null) {
            WxPlayer.RendererBuilder rendererBuilder = getRendererBuilder(videoPlayUrl);
            if (rendererBuilder == null) {
                return;
            }

            player = new WxPlayer(rendererBuilder);
            player.addListener(this);
            player.setCaptionListener(this);
            player.setMetadataListener(this);
            player.seekTo(playerPosition);

            // The media controller drives the new player through its player control.
            mMediaController.setMediaPlayer(player.getPlayerControl());
            mMediaController.setEnabled(true);
            playerNeedsPrepare = true;
            eventLogger = new EventLogger();
            eventLogger.startSession();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);


        }
        // prepare runs once per player object; later calls only change the surface and the play
        // flag.
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        // Each call wraps the texture in a new Surface and hands it to the player before releasing
        // the previous one, so the player never holds a released surface.
        Surface surface = new Surface(texture);
        player.setSurface(surface);
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = surface;
        player.setPlayWhenReady(playWhenReady);
        isVideoPlaying = true;
    }

    /**
     * Drops the player and ends the logger session. A second call does nothing because player is
     * already null, and the next preparePlayer builds a fresh player.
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
     * Pauses only when the player control reports that it can.
     */
    private void pausePlayer() {
        if (player != null && player.getPlayerControl().canPause()) {
            player.getPlayerControl().pause();
            isVideoPlaying = false;
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.getPlayerControl().start();
            isVideoPlaying = true;
        }
    }

    @Override
    protected void hideKeyBoard() {
        // Uses whichever view currently has focus; with no focused view nothing happens.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void clearGestureLayout() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onShow() {
    }


    /**
     * Picks a renderer by URL suffix. A ".m3u8" URL uses HlsRendererBuilder with
     * Constants.videoRootPath, a ".mp4" URL uses ExtractorRendererBuilder, and any other URL, or
     * null, yields null.
     */
    private WxPlayer.RendererBuilder getRendererBuilder(String videoPlayUrl) {

        if (videoPlayUrl != null && videoPlayUrl.endsWith("m3u8")) {
            return new HlsRendererBuilder(getActivity(),
                    "WxAndroidPlayer", videoPlayUrl, Constants.videoRootPath);
        } else if (videoPlayUrl != null && videoPlayUrl.endsWith("mp4")) {
            return new ExtractorRendererBuilder(getActivity(),
                    "WxAndroidPlayer", Uri.parse(videoPlayUrl));
        } else {
            return null;
        }
    }

    /**
     * 弹出软键盘
     */
    protected void showKeyBoard() {
        // SHOW_FORCED opens the keyboard for the focused view, which must already hold focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }


    /**
     * Starts playback once the TextureView's texture exists; onResume installs it only when it
     * found no texture while on Wi-Fi.
     */
    TextureView.SurfaceTextureListener mSurfaceTextureListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

                    if (answerContent != null && answerContent.getVideoUrlList() != null && answerContent.getVideoUrlList().get(0) != null) {
                        mVideoPlay.setVisibility(View.GONE);
                        mVideoPreview.setVisibility(View.GONE);
                        mVideoProgress.setVisibility(View.VISIBLE);
                        preparePlayer(mVideoView.getSurfaceTexture(), ((VideoUrlObj) answerContent.getVideoUrlList().get(0)).getVideoUrl(), true);
                    }

                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // Returning true lets TextureView release the SurfaceTexture itself when it is
                    // destroyed.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            };

    @Override
    public void onStart() {
        // The network listener is registered only between onStart and onStop.
        super.onStart();
        //注册网络状态监测
        IMChannel.addCommuStateListener(MyNetworkWorkChangeListener);
    }

    /**
     * Leaving the screen always releases the player; a later onResume may build a new one.
     */
    @Override
    public void onStop() {
        //释放播放器
        releasePlayer();
        //回收网络状态监测
        IMChannel.removeCommuStateListener(MyNetworkWorkChangeListener);
        super.onStop();
    }


    /**
     * 网络状态监测
     */
    ICommuStateListener MyNetworkWorkChangeListener = new ICommuStateListener() {

        @Override
        public void onCommuTypeChange(WXType.WXCommuType commuType) {
            // Losing the connection while playing releases the player, shows the preview and play
            // button again, and shows a toast.
            if (commuType != null && commuType == WXType.WXCommuType.commu_null && isVideoPlaying) {
                releasePlayer();
                if (mVideoView != null && mVideoPlay != null) {
                    mVideoPreview.setVisibility(View.VISIBLE);  //显示预览图和播放按钮
                    mVideoPlay.setVisibility(View.VISIBLE);
                }
                NotificationUtils.showToast(R.string.question_net_null);

            } else if (isVideoPlaying && (commuType == WXType.WXCommuType.commu_net || commuType == WXType.WXCommuType.commu_wap)) {

                //wifi 切成流量
                pausePlayer();
                // A switch to commu_net or commu_wap while playing pauses first and then asks.
                // Confirming resumes playback; cancelling leaves it paused.
                WxAlertDialog.Builder builder = new WxAlertDialog.Builder(getActivity());
                builder.setMessage(R.string.request_for_cellular_traffic).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        resumePlayer();
                    }
                }).setNegativeButton(R.string.cancel, null);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    builder.create().show();
                }

            }

        }

        @Override
        public void onCommuStrengthChange(int strength) {

        }

    };

    /**
     * EventBus 注册
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Event bus registration depends on setPresenter having been called before this point.
        super.onCreate(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.registerEventBus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // Matches the registration in onCreate and also depends on a presenter being set.
            mPresenter.unregisterEventBus();
        }
    }

    /**
     * List的Adapter，用来展示内容
     */
    class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Mixed list: a RecyclerViewHeader first, Comment items, and a RecyclerViewFooter last.
         * The constructor keeps the caller's list object itself.
         */
        private List dataList = new ArrayList();

        public CommentAdapter(List list) {
            this.dataList = list;
        }

        /**
         * Inserts before the footer when one is last, e.g. [H, c1, c2, F] plus [c3] gives [H, c1,
         * c2, c3, F]. A null list is ignored.
         */
        public void addList(List newList) {
            //有footer时插在footer之前
            if (newList != null) {
                boolean hasFooter = false;
                if (!dataList.isEmpty() && dataList.get(dataList.size() - 1) instanceof RecyclerViewFooter) {
                    hasFooter = true;
                }
                if (hasFooter) {
                    dataList.addAll(dataList.size() - 1, newList);
                } else {
                    dataList.addAll(newList);
                }
            }
        }

        /**
         * Keeps the header and footer slots, e.g. [H, c1, F] replaced with [c7, c8] gives [H, c7,
         * c8, F], using new header and footer objects. A null list is ignored.
         */
        public void replaceList(List newList) {
            if (newList != null) {
                if (dataList != null) {
                    boolean hasHeader = false;
                    boolean hasFooter = false;
                    if (!dataList.isEmpty() && dataList.get(0) instanceof RecyclerViewHeader) {
                        hasHeader = true;
                    }

                    if (!dataList.isEmpty() && dataList.get(dataList.size() - 1) instanceof RecyclerViewFooter) {
                        hasFooter = true;
                    }

                    dataList.clear();
                    if (hasHeader) {
                        dataList.add(new RecyclerViewHeader());
                    }
                    dataList.addAll(newList);

                    if (hasFooter) {
                        dataList.add(new RecyclerViewFooter());
                    }
                }
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Types 1000 and 1001 match getItemViewType; every other type is a comment row.
            // Inflating the footer stores it in footerView.
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case 1001: //footer
                    footerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_question_footer_item, parent, false);
                    holder = new MyFooterViewHolder(footerView);
                    break;

                case 1000: //header
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_answer_detail_header, parent, false);
                    holder = new MyHeaderViewHolder(view);
                    break;

                default:
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_answer_detail_comment_item, parent, false);
                    holder = new MyViewHolder(view);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            // Footer holders match neither branch and need no binding.
            if (holder instanceof MyHeaderViewHolder) {
                bindHeaderView((MyHeaderViewHolder) holder);
            } else if (holder instanceof MyViewHolder) {
                //把数据内容放进去ViewHolder中
                final Comment comment = (Comment) dataList.get(position);
                if (comment != null) {
                    ((MyViewHolder) holder).icon.setImageUrlEnabled(comment.getAvatar(), mImageLoader);
                    ((MyViewHolder) holder).icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到用户详情
                            mPresenter.openUserDetail(getActivity(), comment.getUserId());
                        }
                    });

                    if (comment.getRepliedNick() != null) {
                        int repliedNickLength = comment.getRepliedNick().length();
                        String place = comment.getNick() + " 回复 " + comment.getRepliedNick();
                        SpannableString s = new SpannableString(place);
                        // Colors only the replied-to nick. Example: nick "ab" replying to "cd"
                        // gives "ab 回复 cd", 10 characters, and characters 8 to 10 are colored.
                        s.setSpan(new ForegroundColorSpan(Color.parseColor("#1A92ED")), place.length() - repliedNickLength, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((MyViewHolder) holder).nick.setText(s);
                    } else {
                        ((MyViewHolder) holder).nick.setText(comment.getNick());
                    }
                    ((MyViewHolder) holder).nick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到用户页面
                            mPresenter.openUserDetail(getActivity(), comment.getUserId());
                        }
                    });

                    ((MyViewHolder) holder).likeCount.setText(Util.getQuestionNumber(comment.getFavour_count()));
                    ((MyViewHolder) holder).commentContent.setText(comment.getContent());

                    if (comment.isHasFavoured()) {
                        ((MyViewHolder) holder).likeCount.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.answer_detail_comment_liked), null, null, null);
                    } else {
                        ((MyViewHolder) holder).likeCount.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.answer_detail_comment_like), null, null, null);
                    }

                    ((MyViewHolder) holder).likeCount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Repeated taps are filtered by ClickManager using this view's id. The
                            // like icon reflects comment.isHasFavoured, so it only changes when
                            // the row is bound again.
                            if (ClickManager.getInstance().isClickable500ms(((MyViewHolder) holder).likeCount.getId())) {

                                if (comment.isHasFavoured()) {
                                    TBS.Adv.ctrlClicked("Page_ATS_Answer", CT.Button, "点击评论取消赞");

                                    mPresenter.cancelLikeComment(comment.getId());
                                } else {
                                    TBS.Adv.ctrlClicked("Page_ATS_Answer", CT.Button, "点击评论的赞");

                                    mPresenter.likeComment(comment.getId());
                                }
                            }
                        }
                    });

                    ((MyViewHolder) holder).reply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击回复评论
                            TBS.Adv.ctrlClicked("Page_ATS_Answer", CT.Button, "点击评论的回复");
                            // Puts send into comment-reply mode for this comment, shows its author
                            // in the hint, and focuses the box with the keyboard open.
                            repliedCommentId = comment.getId();
                            mCommentReplyEditText.setHint("回复 " + comment.getNick());
                            mCommentReplyEditText.setEnabled(true);
                            mCommentReplyEditText.setFocusable(true);
                            mCommentReplyEditText.setPressed(true);
                            mCommentReplyEditText.requestFocus();
                            mCommentReplyEditText.invalidate();
                            showKeyBoard();
                            mReplyMode = REPLY_MODE_COMMENT;
                        }
                    });

                    // The user's own comments show delete instead of reply.
                    if (comment.getUserId() == mySelfId) {

                        ((MyViewHolder) holder).delete.setVisibility(View.VISIBLE);
                        ((MyViewHolder) holder).reply.setVisibility(View.GONE);
                    } else {
                        ((MyViewHolder) holder).delete.setVisibility(View.GONE);
                        ((MyViewHolder) holder).reply.setVisibility(View.VISIBLE);
                    }

                    ((MyViewHolder) holder).delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TBS.Adv.ctrlClicked("Page_ATS_Answer", CT.Button, "点击评论删除");

                            WxAlertDialog.Builder builder = new WxAlertDialog.Builder(getActivity());
                            builder.setMessage("评论很有趣，确认要删除吗？");
                            builder.setNegativeButton("犹豫下", null);
                            builder.setPositiveButton("狠下心了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The ClickManager check runs when the deletion is confirmed,
                                    // using the delete view's id.
                                    if (ClickManager.getInstance().isClickable500ms(((MyViewHolder) holder).delete.getId())) {
                                        mPresenter.deleteComment(comment.getId(), comment.getAnswerId());
                                    }
                                }
                            });
                            builder.create().show();
                        }
                    });

                }
            }
        }

        /**
         * Binds the author's avatar and nick, the follow button and the comment count from
         * fragment fields. When those fields change, the header must be rebound, e.g. with
         * notifyItemChanged(0).
         */
        private void bindHeaderView(MyHeaderViewHolder holder) {
            if (getArguments() != null) {
                holder.mIcon.setImageUrlEnabled(userIcon, mImageLoader);
                holder.mIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转用户信息
                        TBS.Adv.ctrlClicked("Page_ATS_Answer", CT.Button, "点击头像");
                        mPresenter.openUserDetail(getActivity(), mReplierId);
                    }
                });

                String nick = userNick;
                if (!TextUtils.isEmpty(nick)) {

                    int repliedNickLength = nick.length();
                    String place = nick + " 回答了该问题";
                    SpannableString s = new SpannableString(place);
                    // Colors just the nick, e.g. "ab" gives "ab 回答了该问题" with the first 2
                    // characters colored.
                    s.setSpan(new ForegroundColorSpan(Color.parseColor("#1A92ED")), 0, repliedNickLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.mNick.setText(s);
                } else {
                    holder.mNick.setText("");
                }

                holder.mNick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转用户信息
                        TBS.Adv.ctrlClicked("Page_ATS_Answer", CT.Button, "点击头像");

                        mPresenter.openUserDetail(getActivity(), mReplierId);
                    }
                });

                if (isUserFavored) {
                    holder.mFavorAnswererButton.setText("已关注");
                } else {
                    holder.mFavorAnswererButton.setText("关注TA");
                }

                // No follow button on the user's own answer.
                if (mySelfId == mReplierId) {
                    holder.mFavorAnswererButton.setVisibility(View.GONE);
                } else {
                    holder.mFavorAnswererButton.setVisibility(View.VISIBLE);
                }

                holder.mFavorAnswererButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The action depends on the current follow state; setFavorButtonStatus
                        // updates that state and redraws this row.
                        if (isUserFavored) {
                            TBS.Adv.ctrlClicked("Page_ATS_Answer", CT.Button, "点击取消关注");
                            mPresenter.disFavorUser(mReplierId);  //取消关注用户
                        } else {
                            TBS.Adv.ctrlClicked("Page_ATS_Answer", CT.Button, "点击关注");
                            mPresenter.favorUser(mReplierId);
                        }
                    }
                });

                // Counts above 999 show a fixed capped string instead of the number; a count of 0
                // also shows the empty-comments view.
                if (commentCount > 999) {
                    holder.mCommentCount.setText(getString(R.string.comment_count_999));
                } else {
                    holder.mCommentCount.setText(String.format(getString(R.string.comment_count), commentCount));
                }


                if (commentCount == 0) {
                    holder.emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.emptyLayout.setVisibility(View.GONE);
                }
            }

        }


        @Override
        public int getItemCount() {
            // A null list is treated as having no rows.
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The header and footer get fixed types; comments fall back to the default type, 0.
            if (dataList.get(position) instanceof RecyclerViewHeader) {
                return 1000;
            } else if (dataList.get(position) instanceof RecyclerViewFooter) {
                return 1001;
            } else {
                return super.getItemViewType(position);
            }
        }

        //创建ViewHolder
        class MyViewHolder extends RecyclerView.ViewHolder {
            View background; //背景
            WxCustomNetworkImageView icon; //头像
            TextView nick;
            TextView likeCount; //点赞数目
            TextView reply; //回复
            TextView delete; //删除
            TextView commentContent; //评论内容

            public MyViewHolder(View itemView) {
                super(itemView);
                background = itemView;
                icon = (WxCustomNetworkImageView) itemView.findViewById(R.id.icon);
                nick = (TextView) itemView.findViewById(R.id.nick);
                likeCount = (TextView) itemView.findViewById(R.id.like_count);
                reply = (TextView) itemView.findViewById(R.id.reply);
                delete = (TextView) itemView.findViewById(R.id.delete);
                commentContent = (TextView) itemView.findViewById(R.id.comment_content);
            }
        }

        class MyHeaderViewHolder extends RecyclerView.ViewHolder {

            WxCustomNetworkImageView mIcon;
            TextView mNick;
            TextView mFavorAnswererButton;
            TextView mCommentCount;
            View emptyLayout;

            public MyHeaderViewHolder(View itemView) {
                super(itemView);
                mIcon = (WxCustomNetworkImageView) itemView.findViewById(R.id.icon);
                mNick = (TextView) itemView.findViewById(R.id.nick);
                mFavorAnswererButton = (TextView) itemView.findViewById(R.id.favor_answerer_button);
                mCommentCount = (TextView) itemView.findViewById(R.id.comment_number);
                emptyLayout = (View) itemView.findViewById(R.id.empty_layout);
            }
        }

        /**
         * Has no bound views. The footer's height is changed through footerView by the touch
         * listener.
         */
        class MyFooterViewHolder extends RecyclerView.ViewHolder {

            public MyFooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
