/*
 * Shows one user's profile page: a header with nickname, avatar, fan and favor counts and a follow
 * button, above one of four switchable lists (the user's questions, answers, favored questions and
 * favored answers) in a single RecyclerView. A presenter supplied through setPresenter loads the
 * data and calls back into the view methods here, which append to or replace the list of the
 * matching adapter; each adapter list starts with a header marker and ends with a footer marker,
 * and these map to the shared headerView and footerView. Scrolling to the bottom asks the
 * presenter for the next page of the current tab, and a copy of the tab bar is pinned under the
 * title once the real one scrolls past it. Answer rows play HLS video inline through one shared
 * WxPlayer, which is released on stop, when the network is lost, when playback ends or before
 * another row starts. mPresenter must be set before onCreateView runs, because that method calls
 * it directly.
 */
package com.alibaba.mobileim.questions.userDetail;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.alibaba.mobileim.fundamental.widget.PrefixTextView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.sharesdk.ShareToQQData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeiboData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeixinSessionData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeixinTimelineData;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;
import com.alibaba.mobileim.gingko.utility.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.questions.QuestionConstant;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Answer;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.VideoUrlObj;
import com.alibaba.mobileim.questions.player.EventLogger;
import com.alibaba.mobileim.questions.player.HlsRendererBuilder;
import com.alibaba.mobileim.questions.player.WxPlayer;
import com.alibaba.mobileim.questions.recyclerview.RecyclerViewBottomListener;
import com.alibaba.mobileim.questions.recyclerview.RecyclerViewFooter;
import com.alibaba.mobileim.questions.recyclerview.RecyclerViewHeader;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.ui.lightservice.LsTransGate;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.utility.BitmapCache;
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
 * Acts as the click listener for the title, header and tab buttons, as the listener for the inline
 * player's state, caption and metadata callbacks, and as the view half of the user detail
 * contract.
 */
public class UserDetailFragment extends BaseFragment implements View.OnClickListener, WxPlayer.CaptionListener, WxPlayer.Id3MetadataListener, WxPlayer.Listener, UserDetailContract.View {

    private static final String TAG = "UserDetailFragment";

    private View mTitleLayout;
    private ImageView mTitleBack;
    private RecyclerView mRecyclerView;
    /**
     * The four adapters each own a separate list, so switching tabs only swaps which adapter is
     * attached, and a tab's already loaded items stay in memory until the presenter replaces them.
     */
    private QuestionAdapter mQuestionAdapter;
    private AnswerAdapter mAnswerAdapter;
    private FavorQuestionAdapter mFavorQuestionAdapter;
    private FavorAnswerAdapter mFavorAnswerAdapter;
    private UserDetailContract.Presenter mPresenter;
    /**
     * One header view is inflated once and handed to whichever adapter creates the header holder,
     * so the tab buttons, counts and empty layout inside it keep their state across tab switches.
     */
    private View headerView;
    /**
     * One footer view shared by all four adapters; its height is stretched by the pull-up gesture
     * in onCreateView and animated back to zero on release.
     */
    private View footerView;
    private TextView mNick;
    private TextView mFanNumber;
    private TextView mFavorNumber;
    private WxCustomNetworkImageView mIcon;
    /**
     * The button's text doubles as its state: onClick compares it with the question_favored string
     * to choose between follow and unfollow, and setFavorButtonStatus is what writes that text.
     */
    private TextView mFavorButton;
    private ImageView mBackground;

    /**
     * Values of currentTab; the bottom-of-list listener and onClick use them to pick the presenter
     * pager and the adapter to show.
     */
    private static final int TAB_QUESTION = 1;
    private static final int TAB_ANSWER = 2;
    private static final int TAB_FAVOR_QUESTION = 3;
    private static final int TAB_FAVOR_ANSWER = 4;

    /**
     * Upper limit for the pull-up stretch of the footer, converted to pixels with dip2px; the
     * check is done before a step is added, so a single move can carry the height past it by that
     * step.
     */
    private static final float MAX_FOOTER_HEIGHT_IN_DP = 80;

    private boolean isFavorButtonHide = false;
    private int currentTab = TAB_QUESTION;

    /**
     * The real tab bar inside the header; its position on screen decides whether the pinned copy
     * is shown.
     */
    private View mButtonLayout;
    private View mQuestionBtnContainer;
    private TextView mQuestionBtnText;
    private View mQuestionBtnLine;

    private View mAnswerBtnContainer;
    private TextView mAnswerBtnText;
    private View mAnswerBtnLine;

    private View mFavorQuestionBtnContainer;
    private TextView mFavorQuestionBtnText;
    private View mFavorQuestionBtnLine;

    private View mFavorAnswerBtnContainer;
    private TextView mFavorAnswerBtnText;
    private View mFavorAnswerBtnLine;

    /**
     * A second tab bar taken from the fragment layout itself instead of the header; its containers
     * share onClick cases with the real buttons, and each tab change restyles both bars so they
     * stay in step.
     */
    private View mFakeButtonLayout;
    private View mFakeQuestionBtnContainer;
    private TextView mFakeQuestionBtnText;
    private View mFakeQuestionBtnLine;
    private View mFakeAnswerBtnContainer;
    private TextView mFakeAnswerBtnText;
    private View mFakeAnswerBtnLine;
    private View mFakeFavorQuestionBtnContainer;
    private TextView mFakeFavorQuestionBtnText;
    private View mFakeFavorQuestionBtnLine;

    private View mFakeFavorAnswerBtnContainer;
    private TextView mFakeFavorAnswerBtnText;
    private View mFakeFavorAnswerBtnLine;

    /**
     * Bundle key for the profile's user id, read as a long in onCreateView; newInstance leaves the
     * bundle empty, so the caller has to put the id into getArguments(), or getLong returns 0.
     */
    public static final String USER_ID = "userId";

    /**
     * Built in onAttach on top of the Volley queue and the shared image cache, and used by every
     * row for avatars, thumbnails and video previews.
     */
    private CustomImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    /**
     * Lives in the header, so an empty message appears below the tab bar rather than in place of
     * the list.
     */
    private View mEmptyLayout;
    private TextView mEmptyText;

    /**
     * Id of the profile being shown; passed to every presenter call that loads or follows this
     * user.
     */
    private long mUserId = 0;

    /**
     * Screen width in pixels, stored in onAttach; image thumbnails and video frames are sized from
     * it before any layout pass has run.
     */
    private static int WIDTH_IN_PIX = 0;
    /**
     * The inline player, or null when nothing is playing; at most one exists because every start
     * path releases the previous one first.
     */
    private WxPlayer player;
    /**
     * The Surface last handed to the player; kept so it can be released once a new one replaces
     * it.
     */
    private Surface mSurface;
    private EventLogger eventLogger;

    /**
     * Starts at 0; used as the seek position when a player is created and passed on when a row
     * opens answer or video detail.
     */
    private long playerPosition = 0;
    /**
     * Set when a new player is created and cleared right after prepare, so one player instance is
     * prepared once.
     */
    private boolean playerNeedsPrepare;
    /**
     * Set by judgeIsMySelf and read by initHeaderView to hide the follow button and choose the tab
     * labels.
     */
    private boolean isMySelf = false;
    /**
     * True after preparePlayer or resumePlayer and false after a pause, a release or the end of
     * playback; the network listener only reacts while it is true.
     */
    private boolean isVideoPlaying = false;
    /**
     * Enables the pull-up stretch of the footer; showNoMore sets it and every tab switch clears
     * it.
     */
    private boolean canShowNoMore = false;
    /**
     * Progress spinner of the row that last started playback, hidden by onStateChanged once the
     * player is ready.
     */
    private ProgressBar mCurrentProgressBar;

    /**
     * Returns a fragment with an empty argument bundle; the user id and the presenter are supplied
     * afterwards by the caller.
     */
    public static UserDetailFragment newInstance() {
        Bundle args = new Bundle();
        UserDetailFragment fragment = new UserDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the network and image loading objects here rather than in onCreateView, so they exist
     * before any row is bound and are torn down in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The queue is created on the application context, so it does not hold the activity;
        // onDetach stops it.
        mRequestQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache mImageCache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);

        mImageLoader = new CustomImageLoader(mRequestQueue, mImageCache);
        // With a zero batching delay, loaded images are handed to the views as they arrive instead
        // of being grouped.
        mImageLoader.setBatchedResponseDelay(0);
        // The width comes from the attaching activity's display metrics, so it is refreshed each
        // time the fragment is attached.
        WIDTH_IN_PIX = activity.getResources().getDisplayMetrics().widthPixels;
        createPage("Page_ATS_PersonCenter");
    }

    /**
     * Registers for presenter events only if setPresenter already ran; onDestroy undoes this with
     * the matching unregister call.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.registerEventBus();
        }
    }

    /**
     * The connection listener is registered only between onStart and onStop, so connection changes
     * while the fragment is stopped are not seen.
     */
    @Override
    public void onStart() {
        super.onStart();
        IMChannel.addCommuStateListener(MyNetworkWorkChangeListener);

    }

    /**
     * Rebinding both answer lists puts every row back to its preview image and play button before
     * the player is released, so no row is left showing a spinner or a blank video area.
     */
    @Override
    public void onStop() {
        super.onStop();
        IMChannel.removeCommuStateListener(MyNetworkWorkChangeListener);
        if (mAnswerAdapter != null)
            mAnswerAdapter.notifyDataSetChanged();
        if (mFavorAnswerAdapter != null)
            mFavorAnswerAdapter.notifyDataSetChanged();
        releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.unregisterEventBus();
        }
    }

    /**
     * Stopping the queue here matches its creation in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    /**
     * Reacts to connection type changes while the fragment is started; strength changes are
     * ignored.
     */
    ICommuStateListener MyNetworkWorkChangeListener = new ICommuStateListener() {
        @Override
        public void onCommuStrengthChange(int i) {

        }

        @Override
        public void onCommuTypeChange(WXType.WXCommuType wxCommuType) {
            // Losing the connection while a video plays releases the player and rebinds both
            // answer lists, which puts the preview and play button back on the row. Then a toast
            // is shown.
            if (wxCommuType == WXType.WXCommuType.commu_null) {
                if (isVideoPlaying) {
                    releasePlayer();
                    mAnswerAdapter.notifyDataSetChanged();
                    mFavorAnswerAdapter.notifyDataSetChanged();
                    NotificationUtils.showToast(R.string.question_net_null);
                }
            } else if (isVideoPlaying && (wxCommuType == WXType.WXCommuType.commu_net || wxCommuType == WXType.WXCommuType.commu_wap)) {
                // On a switch to a cellular connection mid-playback the video pauses first and the
                // user is asked whether to spend mobile data; confirming resumes, and cancel
                // leaves the player paused.
                pausePlayer();
                WxAlertDialog.Builder builder = new WxAlertDialog.Builder(getActivity())
                        .setMessage(com.alibaba.mobileim.R.string.request_for_cellular_traffic)
                        .setPositiveButton(com.alibaba.mobileim.R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resumePlayer();
                            }
                        }).setNegativeButton(com.alibaba.mobileim.R.string.cancel, null);
                // The dialog is only shown while the activity is alive; if it is finishing, the
                // player simply stays paused.
                if (getActivity() != null && !(getActivity().isFinishing())) {
                    builder.create().show();
                }
            }
        }
    };

    /**
     * Builds the whole screen in a fixed order: fake tab bar, title, list and adapters, user id,
     * self check, header, scroll and touch listeners, and finally the first presenter loads.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_detail, container, false);
        // Bound before initHeaderView because that method writes the labels of the fake question
        // and answer buttons.
        bindFakeButtonLayout(view);

        mTitleLayout = view.findViewById(R.id.title_layout);
        mTitleBack = (ImageView) view.findViewById(R.id.title_back);
        // Background behind the back button, shown and hidden together with the pinned tab bar.
        mTitleBackBg = (ImageView) view.findViewById(R.id.title_back_bg);
        mTitleBack.setOnClickListener(this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        headerView = inflater.inflate(R.layout.fragment_user_detail_header, container, false);
        footerView = inflater.inflate(R.layout.fragment_question_footer_item, container, false);

        // Template list holding only the header and footer markers; each adapter gets its own copy
        // through new ArrayList, so adding or replacing items in one tab leaves the other tabs'
        // lists alone.
        List list = new ArrayList<>();
        RecyclerViewHeader header = new RecyclerViewHeader();
        list.add(header);
        RecyclerViewFooter footer = new RecyclerViewFooter();
        list.add(footer);
        mQuestionAdapter = new QuestionAdapter(new ArrayList(list));
        mAnswerAdapter = new AnswerAdapter(new ArrayList(list));
        mFavorQuestionAdapter = new FavorQuestionAdapter(new ArrayList(list));
        mFavorAnswerAdapter = new FavorAnswerAdapter(new ArrayList(list));
        mRecyclerView.setAdapter(mQuestionAdapter);
        currentTab = TAB_QUESTION;
        // Bundle.getLong returns 0 when the key is missing, so mUserId stays 0 without the
        // argument.
        if (getArguments() != null) {
            mUserId = getArguments().getLong(USER_ID);
        }
        // Must run before initHeaderView, which reads isMySelf to pick the labels and the follow
        // button visibility.
        judgeIsMySelf();
        initHeaderView(headerView);
        // When the list reaches its bottom, the next page is requested for whichever tab is
        // current, so a tab switch redirects paging without replacing the listener.
        mRecyclerView.addOnScrollListener(new RecyclerViewBottomListener(1) {
            @Override
            public void onBottom() {
                if (currentTab == TAB_QUESTION) {
                    mPresenter.getAnotherPageQuestion(mUserId);
                } else if (currentTab == TAB_ANSWER) {
                    mPresenter.getAnotherPageAnswer(mUserId);
                } else if (currentTab == TAB_FAVOR_QUESTION) {
                    mPresenter.getAnotherPageFavoredQuestion(mUserId);
                } else if (currentTab == TAB_FAVOR_ANSWER) {
                    mPresenter.getAnotherPageFavoredAnswer(mUserId);
                }
            }
        });
        // Every scroll step re-checks whether the real tab bar has passed under the title.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                showOrHideFakeButtonLayout();
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Watches raw finger movement to stretch the footer while canShowNoMore is set;
        // onInterceptTouchEvent always returns false, so the RecyclerView still scrolls normally.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            float yChanged, originY;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw Y is in screen coordinates, so the distance stays correct while the
                        // list itself moves under the finger.
                        originY = e.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release the drag distance resets, and a stretched footer is animated
                        // back to zero height.
                        yChanged = 0;
                        originY = 0;
                        if (canShowNoMore) {
                            final ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
                            final int originHeight = layoutParams.height;
                            if (footerView != null && originHeight > 0) {

                                // Animates from 0 up to the stretched height and sets the footer
                                // to originHeight minus the value, so it shrinks to zero; for a
                                // height of 120 px, a value of 30 gives 90 px and the last frame
                                // gives 0.
                                final ValueAnimator animator = ValueAnimator.ofInt(0, layoutParams.height);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        // The header moves as the footer shrinks, so the pinned
                                        // bar is rechecked on every frame.
                                        showOrHideFakeButtonLayout();
                                        ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
                                        Integer value = (Integer) animation.getAnimatedValue();
                                        layoutParams.height = originHeight - value.intValue();
                                        footerView.setLayoutParams(layoutParams);
                                    }
                                });
                                footerView.setLayoutParams(layoutParams);
                                // Duration in milliseconds is two thirds of the height in pixels,
                                // so a 120 px stretch shrinks over 80 ms and a taller stretch
                                // takes longer.
                                animator.setDuration(originHeight * 2 / 3);
                                animator.start();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Negative when the finger has moved up since ACTION_DOWN, which is the
                        // only direction that stretches the footer.
                        yChanged = e.getRawY() - originY;
                        if (canShowNoMore) {
                            if (yChanged < 0) {
                                // Each move event adds a third of the whole distance since the
                                // press, not of the last step, so growth speeds up as the drag
                                // continues: moving up 30 px then 60 px adds 10 px and then 20 px,
                                // 30 px in total.
                                float h = Math.abs(yChanged) / 3;
                                ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
                                // The height is compared with the limit before the step is added,
                                // so stretching stops on the first move that finds the footer at
                                // or above MAX_FOOTER_HEIGHT_IN_DP.
                                if (footerView != null && layoutParams.height < CommonUtil.dip2px(getActivity(), MAX_FOOTER_HEIGHT_IN_DP)) {
                                    layoutParams.height = (int) (h + layoutParams.height);
                                    footerView.setLayoutParams(layoutParams);
                                }
                            }
                        }
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        // Loads the profile and the first page of questions, matching the question tab selected
        // above.
        mPresenter.getUserDetail(mUserId);
        mPresenter.getFirstPageQuestion(mUserId);
        return view;
    }

    /**
     * Shows the pinned tab bar and the back button background when the top of the real tab bar
     * lies above the bottom of the back button on screen; with the button at y 50 and 48 px tall
     * the threshold is 98, so a bar at y 90 shows them and one at y 120 hides them.
     */
    private void showOrHideFakeButtonLayout() {
        int[] buttonXY = new int[2];
        mButtonLayout.getLocationOnScreen(buttonXY);
        int[] titleXY = new int[2];
        mTitleBack.getLocationOnScreen(titleXY);
        int buttonLayoutY = buttonXY[1];
        int titleLayoutY = titleXY[1];
        int titleHeight = mTitleBack.getHeight();

        // Both positions come from getLocationOnScreen, so the comparison holds whatever the
        // scroll offset of the list is.
        if (buttonLayoutY < (titleLayoutY + titleHeight)) {
            mFakeButtonLayout.setVisibility(View.VISIBLE);
            mTitleBackBg.setVisibility(View.VISIBLE);
        } else {
            mFakeButtonLayout.setVisibility(View.GONE);
            mTitleBackBg.setVisibility(View.GONE);
        }
    }

    private ImageView mTitleBackBg;

    /**
     * Binds the copy of the tab bar from the fragment layout; its four containers reach the same
     * onClick cases as the real buttons.
     */
    private void bindFakeButtonLayout(View view) {
        mFakeButtonLayout = view.findViewById(R.id.fake_button_layout);
        mFakeQuestionBtnContainer = view.findViewById(R.id.fake_question_button_container);
        mFakeQuestionBtnText = (TextView) view.findViewById(R.id.fake_question_button_text);
        mFakeQuestionBtnLine = view.findViewById(R.id.fake_question_button_line);
        mFakeQuestionBtnContainer.setOnClickListener(this);

        mFakeAnswerBtnContainer = view.findViewById(R.id.fake_answer_button_container);
        mFakeAnswerBtnText = (TextView) view.findViewById(R.id.fake_answer_button_text);
        mFakeAnswerBtnLine = view.findViewById(R.id.fake_answer_button_line);
        mFakeAnswerBtnContainer.setOnClickListener(this);

        mFakeFavorQuestionBtnContainer = view.findViewById(R.id.fake_favor_question_button_container);
        mFakeFavorQuestionBtnText = (TextView) view.findViewById(R.id.fake_favor_question_button_text);
        mFakeFavorQuestionBtnLine = view.findViewById(R.id.fake_favor_question_button_line);
        mFakeFavorQuestionBtnContainer.setOnClickListener(this);

        mFakeFavorAnswerBtnContainer = view.findViewById(R.id.fake_favor_answer_button_container);
        mFakeFavorAnswerBtnText = (TextView) view.findViewById(R.id.fake_favor_answer_button_text);
        mFakeFavorAnswerBtnLine = view.findViewById(R.id.fake_favor_answer_button_line);
        mFakeFavorAnswerBtnContainer.setOnClickListener(this);
    }

    /**
     * Compares the profile's id with the id stored in preferences for the signed-in account, keyed
     * by "AccountLongId_" plus the account's short user id with 0 as the default; isMySelf is only
     * ever set to true here, and stays false when there is no account.
     */
    private void judgeIsMySelf() {
        WangXinAccount account = (WangXinAccount) WangXinApi.getInstance().getAccount();
        if (account != null) {
            String userId = account.getLid();
            String id = AccountUtils.getShortUserID(userId);
            // The preference is read from the application context, so the check does not depend on
            // the activity.
            long shortId = PrefsTools.getLongPrefs(IMChannel.getApplication(), "AccountLongId_" + id, 0);
            boolean isme = mUserId == shortId;
            if (isme) {
                isMySelf = true;
            }
        }
    }

    /**
     * Binds the header's counts, follow button, tab bar and empty layout, and routes their clicks
     * to onClick; the empty layout starts hidden until the presenter calls showEmptyView.
     */
    private void initHeaderView(View headerView) {
        mBackground = (ImageView) headerView.findViewById(R.id.background);
        mNick = (TextView) headerView.findViewById(R.id.nick);
        mIcon = (WxCustomNetworkImageView) headerView.findViewById(R.id.icon);
        mFanNumber = (TextView) headerView.findViewById(R.id.fan_number);
        mFanNumber.setOnClickListener(this);
        mFavorNumber = (TextView) headerView.findViewById(R.id.favor_number);
        mFavorNumber.setOnClickListener(this);
        mFavorButton = (TextView) headerView.findViewById(R.id.favor_button);
        mFavorButton.setOnClickListener(this);

        mButtonLayout = headerView.findViewById(R.id.button_layout);

        mQuestionBtnContainer = headerView.findViewById(R.id.question_button_container);
        mQuestionBtnText = (TextView) headerView.findViewById(R.id.question_button_text);
        mQuestionBtnLine = headerView.findViewById(R.id.question_button_line);
        mQuestionBtnContainer.setOnClickListener(this);

        mAnswerBtnContainer = headerView.findViewById(R.id.answer_button_container);
        mAnswerBtnText = (TextView) headerView.findViewById(R.id.answer_button_text);
        mAnswerBtnLine = headerView.findViewById(R.id.answer_button_line);
        mAnswerBtnContainer.setOnClickListener(this);


        mFavorQuestionBtnContainer = headerView.findViewById(R.id.favor_question_button_container);
        mFavorQuestionBtnText = (TextView) headerView.findViewById(R.id.favor_question_button_text);
        mFavorQuestionBtnLine = headerView.findViewById(R.id.favor_question_button_line);
        mFavorQuestionBtnContainer.setOnClickListener(this);

        mFavorAnswerBtnContainer = headerView.findViewById(R.id.favor_answer_button_container);
        mFavorAnswerBtnText = (TextView) headerView.findViewById(R.id.favor_answer_button_text);
        mFavorAnswerBtnLine = headerView.findViewById(R.id.favor_answer_button_line);
        mFavorAnswerBtnContainer.setOnClickListener(this);

        mEmptyLayout = headerView.findViewById(R.id.empty_layout);
        mEmptyText = (TextView) headerView.findViewById(R.id.empty_text);
        mEmptyLayout.setVisibility(View.GONE);
        // For the signed-in user's own profile the follow button is hidden and the first two tabs
        // use the "my" labels on both bars; any other profile gets the "TA" labels and a visible
        // follow button, while the two favor tabs keep their layout text.
        if (isMySelf) {
            mFavorButton.setVisibility(View.GONE);
            mQuestionBtnText.setText("我的提问");
            mAnswerBtnText.setText("我的回答");
            mFakeQuestionBtnText.setText("我的提问");
            mFakeAnswerBtnText.setText("我的回答");
        } else {
            mQuestionBtnText.setText("TA的提问");
            mAnswerBtnText.setText("TA的回答");
            mFakeQuestionBtnText.setText("TA的提问");
            mFakeAnswerBtnText.setText("TA的回答");
            mFavorButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Must be called before onCreateView, which uses mPresenter without a null check.
     */
    @Override
    public void setPresenter(UserDetailContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void clearGestureLayout() {
    }

    /**
     * 最后一个item没有完全显示时，才允许上拉拉伸底部视图显示无更多数据。
     */
    @Override
    public void showNoMore() {
        // Only a LinearLayoutManager is checked; the item count includes the header and footer
        // markers.
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int itemCount = mRecyclerView.getAdapter().getItemCount();
            int lastCompletelyVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            // With 12 items the last position is 11, so a last fully visible position of 9 turns
            // the stretch on while 11 leaves it as it was; nothing here sets the flag back to
            // false, and only a tab switch clears it.
            if (lastCompletelyVisibleItemPosition < itemCount - 1) {
                canShowNoMore = true;
            }
        }
    }

    /**
     * Routes the title, follow, tab and count clicks by view id; each real tab button and its
     * pinned copy share one case, so both behave the same.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                getActivity().onBackPressed();
                break;
            case R.id.favor_button:
                // Choosing by the displayed text means the action follows whatever
                // setFavorButtonStatus last wrote.
                if (TextUtils.equals(mFavorButton.getText(), getResources().getString(R.string.question_favored))) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "点击取消关注按钮");
                    mPresenter.disfavorUser(mUserId);
                } else {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "点击关注按钮");
                    mPresenter.favorUser(mUserId);
                }
                break;

            case R.id.fake_question_button_container:
            case R.id.question_button_container:
                // A click on the tab already shown does nothing; otherwise the stretch is
                // disabled, the pinned bar is hidden, both bars are restyled and the tab is
                // switched before the first page is requested.
                if (currentTab != TAB_QUESTION) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "点击ta的提问");
                    canShowNoMore = false;
                    mFakeButtonLayout.setVisibility(View.GONE);
                    setQuestionBtnSelected();
                    setFakeQuestionBtnSelected();
                    currentTab = TAB_QUESTION;
                    // The adapter is attached right after the request and still holds the items
                    // from the tab's last visit until the presenter replaces them.
                    mPresenter.getFirstPageQuestion(mUserId);
                    mRecyclerView.setAdapter(mQuestionAdapter);
                    mQuestionAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.fake_answer_button_container:
            case R.id.answer_button_container:
                if (currentTab != TAB_ANSWER) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "点击ta的回答");
                    canShowNoMore = false;
                    mFakeButtonLayout.setVisibility(View.GONE);
                    setAnswerBtnSelected();
                    setFakeAnswerBtnSelected();
                    currentTab = TAB_ANSWER;
                    mPresenter.getFirstPageAnswer(mUserId);
                    mRecyclerView.setAdapter(mAnswerAdapter);
                    mAnswerAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.fake_favor_question_button_container:
            case R.id.favor_question_button_container:
                if (currentTab != TAB_FAVOR_QUESTION) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "点击关注的问题");
                    canShowNoMore = false;
                    mFakeButtonLayout.setVisibility(View.GONE);
                    setFavorQuestionBtnSelected();
                    setFakeFavorQuestionBtnSelected();
                    currentTab = TAB_FAVOR_QUESTION;
                    mPresenter.getFirstPageFavoredQuestion(mUserId);
                    mRecyclerView.setAdapter(mFavorQuestionAdapter);
                    mFavorQuestionAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.fake_favor_answer_button_container:
            case R.id.favor_answer_button_container:
                if (currentTab != TAB_FAVOR_ANSWER) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "点击赞过的回答");
                    canShowNoMore = false;
                    mFakeButtonLayout.setVisibility(View.GONE);
                    setFavorAnswerBtnSelected();
                    setFakeFavorAnswerBtnSelected();
                    mPresenter.getFirstPageFavoredAnswer(mUserId);
                    currentTab = TAB_FAVOR_ANSWER;
                    mRecyclerView.setAdapter(mFavorAnswerAdapter);
                    mFavorAnswerAdapter.notifyDataSetChanged();
                }
                break;
            // The fan and favor counts open the user's list of followed users and list of fans
            // through the presenter.
            case R.id.favor_number:
                TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "点击关注列表");
                mPresenter.openFavored(getActivity(), mUserId);
                break;
            case R.id.fan_number:
                TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "点击粉丝列表");
                mPresenter.openFans(getActivity(), mUserId);
                break;
        }
    }

    /**
     * Each setXxxBtnSelected or setFakeXxxBtnSelected method colors one tab blue and the other
     * three grey, and shows the underline of only that tab; the fake versions restyle the pinned
     * bar and the plain versions restyle the header bar.
     */
    private void setFakeQuestionBtnSelected() {
        mFakeQuestionBtnText.setTextColor(getResources().getColor(R.color.ls_common_blue));
        mFakeAnswerBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mFakeFavorAnswerBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mFakeFavorQuestionBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));

        mFakeQuestionBtnLine.setVisibility(View.VISIBLE);
        mFakeAnswerBtnLine.setVisibility(View.GONE);
        mFakeFavorQuestionBtnLine.setVisibility(View.GONE);
        mFakeFavorAnswerBtnLine.setVisibility(View.GONE);
    }

    /**
     * onClick calls this together with setFakeQuestionBtnSelected so the header bar and the pinned
     * bar show the same selection.
     */
    private void setQuestionBtnSelected() {
        mQuestionBtnText.setTextColor(getResources().getColor(R.color.ls_common_blue));
        mAnswerBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mFavorAnswerBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mFavorQuestionBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));

        mQuestionBtnLine.setVisibility(View.VISIBLE);
        mAnswerBtnLine.setVisibility(View.GONE);
        mFavorQuestionBtnLine.setVisibility(View.GONE);
        mFavorAnswerBtnLine.setVisibility(View.GONE);
    }

    /**
     * Same pattern with the favored answer tab selected on the pinned bar.
     */
    private void setFakeFavorAnswerBtnSelected() {
        mFakeQuestionBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mFakeAnswerBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mFakeFavorAnswerBtnText.setTextColor(getResources().getColor(R.color.ls_common_blue));
        mFakeFavorQuestionBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));

        mFakeQuestionBtnLine.setVisibility(View.GONE);
        mFakeAnswerBtnLine.setVisibility(View.GONE);
        mFakeFavorQuestionBtnLine.setVisibility(View.GONE);
        mFakeFavorAnswerBtnLine.setVisibility(View.VISIBLE);
    }

    private void setFavorAnswerBtnSelected() {
        mQuestionBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mAnswerBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mFavorAnswerBtnText.setTextColor(getResources().getColor(R.color.ls_common_blue));
        mFavorQuestionBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));

        mQuestionBtnLine.setVisibility(View.GONE);
        mAnswerBtnLine.setVisibility(View.GONE);
        mFavorQuestionBtnLine.setVisibility(View.GONE);
        mFavorAnswerBtnLine.setVisibility(View.VISIBLE);
    }

    private void setFakeFavorQuestionBtnSelected() {
        mFakeQuestionBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mFakeAnswerBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mFakeFavorAnswerBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mFakeFavorQuestionBtnText.setTextColor(getResources().getColor(R.color.ls_common_blue));

        mFakeQuestionBtnLine.setVisibility(View.GONE);
        mFakeAnswerBtnLine.setVisibility(View.GONE);
        mFakeFavorQuestionBtnLine.setVisibility(View.VISIBLE);
        mFakeFavorAnswerBtnLine.setVisibility(View.GONE);
    }

    private void setFavorQuestionBtnSelected() {
        mQuestionBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mAnswerBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mFavorAnswerBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mFavorQuestionBtnText.setTextColor(getResources().getColor(R.color.ls_common_blue));

        mQuestionBtnLine.setVisibility(View.GONE);
        mAnswerBtnLine.setVisibility(View.GONE);
        mFavorQuestionBtnLine.setVisibility(View.VISIBLE);
        mFavorAnswerBtnLine.setVisibility(View.GONE);
    }

    private void setFakeAnswerBtnSelected() {
        mFakeQuestionBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mFakeAnswerBtnText.setTextColor(getResources().getColor(R.color.ls_common_blue));
        mFakeFavorAnswerBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mFakeFavorQuestionBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));

        mFakeQuestionBtnLine.setVisibility(View.GONE);
        mFakeAnswerBtnLine.setVisibility(View.VISIBLE);
        mFakeFavorQuestionBtnLine.setVisibility(View.GONE);
        mFakeFavorAnswerBtnLine.setVisibility(View.GONE);
    }

    private void setAnswerBtnSelected() {
        mQuestionBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mAnswerBtnText.setTextColor(getResources().getColor(R.color.ls_common_blue));
        mFavorAnswerBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));
        mFavorQuestionBtnText.setTextColor(getResources().getColor(R.color.ls_color_666666));

        mQuestionBtnLine.setVisibility(View.GONE);
        mAnswerBtnLine.setVisibility(View.VISIBLE);
        mFavorQuestionBtnLine.setVisibility(View.GONE);
        mFavorAnswerBtnLine.setVisibility(View.GONE);
    }

    /**
     * Counts above 999 show a fixed capped string; 1000 gets the capped text while 999 is
     * formatted into fans_number_string. Nothing happens before the header has been bound.
     */
    @Override
    public void setFansCount(long count) {
        if (mFanNumber != null) {
            if (count > 999L) {
                mFanNumber.setText(getString(R.string.fans_number_string_999));
            } else {
                mFanNumber.setText(String.format(getString(R.string.fans_number_string),
                        count));
            }
        }
    }

    /**
     * Same capping as setFansCount: counts above 999 use the fixed string, others are formatted
     * into favor_number_string.
     */
    @Override
    public void setFavorCount(long count) {
        if (mFavorNumber != null) {
            if (count > 999L) {
                mFavorNumber.setText(getString(R.string.favor_number_string_999));
            } else {
                mFavorNumber.setText(String.format(getString(R.string.favor_number_string),
                        count));
            }
        }
    }

    @Override
    public void setNick(String nick) {
        if (mNick != null) {
            mNick.setText(nick);
        }
    }

    /**
     * Does nothing for a null URL; otherwise the avatar is loaded on an AsyncLoadImageViewTask
     * with head_default as the fallback drawable.
     */
    @Override
    public void setIcon(String iconUrl) {
        if (mIcon != null && iconUrl != null) {
            BitmapCache bitmapCache = BitmapCache
                    .getInstance(1);
            new AsyncLoadImageViewTask(bitmapCache, mIcon, WangXinApi.getInstance().getAccount().getWXContext(), true, 0, 0, 0, R.drawable.head_default)
                    .execute(iconUrl);
        }
    }

    /**
     * The text written here is what onClick later compares to choose follow or unfollow.
     */
    @Override
    public void setFavorButtonStatus(boolean favored) {
        if (mFavorButton != null) {
            if (favored) {
                mFavorButton.setText(R.string.question_favored);
            } else {
                mFavorButton.setText(R.string.question_favor_ta);
            }
        }
    }

    /**
     * The add and replace callbacks below share one pattern: a null list is ignored, addList
     * appends a page in front of the footer, replaceList swaps the items and keeps the markers,
     * and the whole adapter is then refreshed.
     */
    @Override
    public void addQuestionList(List data) {
        if (data != null && mQuestionAdapter != null) {
            mQuestionAdapter.addList(data);
            mQuestionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used for a first page, so it drops all earlier items of the tab.
     */
    @Override
    public void replaceQuestionList(List data) {
        if (data != null && mQuestionAdapter != null) {
            mQuestionAdapter.replaceList(data);
            mQuestionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addAnswerList(List data) {
        if (data != null && mAnswerAdapter != null) {
            mAnswerAdapter.addList(data);
            mAnswerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void replaceAnswerList(List data) {
        if (data != null && mAnswerAdapter != null) {
            mAnswerAdapter.replaceList(data);
            mAnswerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addFavoredQuestionList(List data) {
        if (data != null && mFavorQuestionAdapter != null) {
            mFavorQuestionAdapter.addList(data);
            mFavorQuestionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void replaceFavoredQuestionList(List data) {
        if (data != null && mFavorQuestionAdapter != null) {
            mFavorQuestionAdapter.replaceList(data);
            mFavorQuestionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addFavoredAnswerList(List data) {
        if (data != null && mFavorAnswerAdapter != null) {
            mFavorAnswerAdapter.addList(data);
            mFavorAnswerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void replaceFavoredAnswerList(List data) {
        if (data != null && mFavorAnswerAdapter != null) {
            mFavorAnswerAdapter.replaceList(data);
            mFavorAnswerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the text as a toast without checking the activity, unlike the resource variant below,
     * which needs getActivity() to resolve the string.
     */
    @Override
    public void showMsg(String str) {
        NotificationUtils.showToast(str);
    }

    /**
     * Skips the toast when the fragment has no activity or the activity is finishing.
     */
    @Override
    public void showMsg(int msgId) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            NotificationUtils.showToast(getActivity().getString(msgId));
        }
    }


    /**
     * Both views live in the header, so the message appears under the tab bar of whichever tab is
     * shown.
     */
    @Override
    public void showEmptyView(String message) {
        if (mEmptyLayout != null && mEmptyText != null) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyText.setText(message);
        }
    }

    @Override
    public void hideEmptyView() {
        if (mEmptyLayout != null) {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Restyles the like TextView it is given: pressed icon in blue when liked, plain icon in white
     * otherwise, then the count as plain digits; the answer rows pass their like view to the
     * presenter's like and cancel-like calls.
     */
    @Override
    public void setLikeTextView(TextView likeTextView, boolean isLiked, long likeNum) {
        if (isLiked) {
            likeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.question_item_like_icon_pressed), null, null, null);
            likeTextView.setTextColor(getResources().getColor(R.color.ls_common_blue));
        } else {
            likeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.question_item_like_icon), null, null, null);
            likeTextView.setTextColor(getResources().getColor(R.color.white));
        }
        likeTextView.setText(String.valueOf(likeNum));
    }

    /**
     * Disliked answers get the pressed icon and a red text color from a color literal, others the
     * plain icon in white; the count is written as plain digits.
     */
    @Override
    public void setDislikeTextView(TextView dislikeTextView, boolean isDisliked, long dislikeNum) {
        if (isDisliked) {
            dislikeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.question_item_dislike_icon_pressed), null, null, null);
            dislikeTextView.setTextColor(Color.parseColor("#F35D60"));
        } else {
            dislikeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.question_item_dislike_icon), null, null, null);
            dislikeTextView.setTextColor(Color.WHITE);
        }
        dislikeTextView.setText(String.valueOf(dislikeNum));
    }

    /**
     * Wraps the shared headerView so it can sit in the list as position 0; it binds nothing
     * itself.
     */
    public class UserDetailListHeaderViewHolder extends RecyclerView.ViewHolder {

        public UserDetailListHeaderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Wraps the shared footerView; its height is changed directly by the touch listener in
     * onCreateView.
     */
    public class UserDetailListFooterViewHolder extends RecyclerView.ViewHolder {

        public UserDetailListFooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Shows the user's own questions; items are Question objects between the header and footer
     * markers.
     */
    class QuestionAdapter extends RecyclerView.Adapter {
        private List questionList;

        QuestionAdapter(List list) {
            questionList = list;
        }

        /**
         * Inserts a page in front of the footer when one is last, so [H, q1, q2, F] plus [q3]
         * becomes [H, q1, q2, q3, F]; without a footer the page is appended at the end.
         */
        public void addList(List data) {
            if (data != null) {
                boolean hasFooter = !questionList.isEmpty() && (questionList.get(questionList.size() - 1) instanceof RecyclerViewFooter);
                if (hasFooter) {
                    questionList.addAll(questionList.size() - 1, data);
                } else {
                    questionList.addAll(data);
                }
            }
        }

        /**
         * Rebuilds the list with fresh markers around the new items, so [H, q1, F] replaced by
         * [q5, q6] becomes [H, q5, q6, F]; a marker that was missing before is not added.
         */
        public void replaceList(List data) {
            if (data == null || questionList == null) {
                return;
            }
            boolean hasHeader = !questionList.isEmpty() && (questionList.get(0) instanceof RecyclerViewHeader);
            boolean hasFooter = !questionList.isEmpty() && (questionList.get(questionList.size() - 1) instanceof RecyclerViewFooter);
            questionList.clear();
            if (hasHeader) {
                questionList.add(new RecyclerViewHeader());
            }
            questionList.addAll(data);
            if (hasFooter) {
                questionList.add(new RecyclerViewFooter());
            }
        }

        /**
         * Header and footer holders wrap the one shared view each; every other type inflates a new
         * question row.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 1000) {
                holder = new UserDetailListHeaderViewHolder(headerView);
            } else if (viewType == 1001) {
                holder = new UserDetailListFooterViewHolder(footerView);
            } else {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.user_detail_question_item, parent, false);
                holder = new QuestionViewHolder(v);
            }
            return holder;
        }

        /**
         * Only question holders are bound; the header and footer are populated elsewhere.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (!(viewHolder instanceof UserDetailListHeaderViewHolder)
                    && !(viewHolder instanceof UserDetailListFooterViewHolder) && viewHolder instanceof QuestionViewHolder) {
                bindNormalView((QuestionViewHolder) viewHolder, position);
            }

        }

        @Override
        public int getItemCount() {
            return questionList != null ? questionList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // 1000 为头部，1001 为底部
            if (questionList.get(position) instanceof RecyclerViewHeader) {
                return 1000;
            } else if (questionList.get(position) instanceof RecyclerViewFooter) {
                return 1001;
            } else {
                // The base adapter returns 0, so every content row shares view type 0.
                return super.getItemViewType(position);
            }
        }

        /**
         * Casts the entry to Question, which holds as long as only markers and Question objects
         * are put in this list.
         */
        private void bindNormalView(QuestionViewHolder viewHolder, int position) {
            final Question question = (Question) questionList.get(position);
            if (question == null) {
                return;
            }
            // Tapping the row opens question detail and passes the card's fields along, so the
            // detail screen can show them without reloading.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "ask点击问题详情页");
                    mPresenter.openQuestionDetail(getActivity(), question.getCardContent().getId(),question.getCardContent().getCreaterId(), question.getCardContent().getCreaterNick(),
                            question.getCardContent().getCreaterAvator(), question.getCardContent().getAnon(), question.getCardContent().getContent(), question.getCardContent().getPicList(),
                            question.getCardContent().getIsFavor(), question.getCardContent().getFavorNu(), question.getCardContent().getAnswerNu(),
                            question.getCardContent().getUrlShareQuestionToWeChatOnly(), question.getCardContent().getUrlShareQuestionToPlatformOtherThanWeChat());
                }
            });
            // When getAnon() is 0 the row shows the default head and the anonymous label; any
            // other value shows the creator's avatar and nickname.
            if (question.getCardContent().getAnon().intValue() == 0) {
                viewHolder.wxNetworkCircleImageView.setImageResource(R.drawable.head_default);
                viewHolder.questionNameTv.setText(R.string.anonymous_user);
            } else {
                viewHolder.wxNetworkCircleImageView.setImageUrlEnabled(question.getCardContent().getCreaterAvator(), mImageLoader);
                viewHolder.questionNameTv.setText(question.getCardContent().getCreaterNick());
            }

            viewHolder.questionContentTv.setText(question.getCardContent().getContent());

            setQuestionImages(viewHolder.mImageContainer, question.getCardContent().getPicList());
            // The favor label and icon follow the card's favor flag, and favor counts above 999
            // switch to the capped string for either state.
            if (question.getCardContent() != null && question.getCardContent().getIsFavor()) {
                if (question.getCardContent().getFavorNu().intValue() > 999) {
                    String like = getResources().getString(R.string.favored_with_number_999);
                    viewHolder.questionLikedText.setText(like);
                } else {
                    String like = String.format(getResources().getString(R.string.favored_with_number),
                            question.getCardContent().getFavorNu());
                    viewHolder.questionLikedText.setText(like);
                }
                viewHolder.questionLikedImage.setImageResource(R.drawable.question_liked);
            } else {
                if (question.getCardContent().getFavorNu().intValue() > 999) {
                    String like = getResources().getString(R.string.favor_with_number_999);
                    viewHolder.questionLikedText.setText(like);
                } else {
                    String like = String.format(getResources().getString(R.string.favor_with_number),
                            question.getCardContent().getFavorNu());
                    viewHolder.questionLikedText.setText(like);
                }
                viewHolder.questionLikedImage.setImageResource(R.drawable.question_unlike);
            }

            // Answer counts above 999 use the capped string, others are formatted into
            // question_button_answer.
            if (question.getCardContent().getAnswerNu() > 999L) {
                viewHolder.questionAnswerTv.setText(getResources().getString(R.string.question_button_answer_with_999));
            } else {
                viewHolder.questionAnswerTv.setText(String.format(getResources().getString(R.string.question_button_answer),
                        question.getCardContent().getAnswerNu()));
            }

            // The flag is read when tapped, so the action chosen follows the card's current favor
            // state rather than the one at bind time.
            viewHolder.questionLikedLayout.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (question.getCardContent().getIsFavor()) {
                        TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "ask点击取消关注问题");
                        mPresenter.disFavorQuestion(question.getCardContent().getId());
                    } else {
                        TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "ask点击关注问题");
                        mPresenter.favorQuestion(question.getCardContent().getId());
                    }
                }
            }));
            // Starts a reply to this question through the presenter.
            viewHolder.questionAnswerLayout.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "ask点击回答问题");
                    mPresenter.replyQuestion(getActivity(), question);
                }
            }));
        }


        /**
         * Holds the views of one question row, looked up once when the holder is created.
         */
        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            WxCustomNetworkImageView wxNetworkCircleImageView;
            TextView questionNameTv;
            TextView questionContentTv;
            LinearLayout mImageContainer;

            View questionLikedLayout;
            TextView questionLikedText;
            ImageView questionLikedImage;

            View questionAnswerLayout;
            TextView questionAnswerTv;

            public QuestionViewHolder(View itemView) {
                super(itemView);
                wxNetworkCircleImageView = (WxCustomNetworkImageView) itemView.findViewById(R.id.question_head_iv);
                questionNameTv = (TextView) itemView.findViewById(R.id.question_name_tv);
                questionContentTv = (TextView) itemView.findViewById(R.id.question_content_tv);
                mImageContainer = (LinearLayout) itemView.findViewById(R.id.image_container);

                questionLikedLayout = itemView.findViewById(R.id.question_liked_layout);
                questionLikedText = (TextView) itemView.findViewById(R.id.question_liked_tv);
                questionLikedImage = (ImageView) itemView.findViewById(R.id.question_liked_iv);

                questionAnswerLayout = itemView.findViewById(R.id.question_answer_layout);
                questionAnswerTv = (TextView) itemView.findViewById(R.id.question_answer_tv);
            }
        }

    }

    /**
     * Fills a row with square thumbnails, one per picture, each opening the image viewer at its
     * index; the side length lets four pictures fit across the screen after the container padding
     * and margins.
     */
    public void setQuestionImages(LinearLayout mImageContainer, List<String> picList) {
        // Rows are recycled, so thumbnails from an earlier binding are cleared first.
        mImageContainer.removeAllViews();
        if (mImageContainer == null || picList == null || picList.isEmpty()) {
            return;
        }
        // Screen width minus 16 dp padding on both sides and 10 dp of margins for each of four
        // images, divided by four; at 1080 px and density 3 that is (1080 - 96 - 120) / 4 = 216
        // px.
        int imageItemLen = (WIDTH_IN_PIX - CommonUtil.dip2px(getActivity(), 16.0F) * 2
                - CommonUtil.dip2px(getActivity(), 10.0F) * 4) / 4;
        for (int i = 0; i < picList.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageItemLen, imageItemLen);
            params.leftMargin = CommonUtil.dip2px(getActivity(), 5.0F);
            params.rightMargin = CommonUtil.dip2px(getActivity(), 5.0F);
            WxCustomNetworkImageView imageView = new WxCustomNetworkImageView(getActivity());
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageUrlEnabled(CommonUtil.getCustomCdnThumbURL(picList.get(i), 300), mImageLoader);
            // Copied into a final local so each click listener opens the viewer at its own
            // picture.
            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPresenter != null) {
                        mPresenter.openImageDetail(getActivity(), picList, index);
                    }
                }
            });
            mImageContainer.addView(imageView);
        }
        // Padding of 16 dp on both sides matches the amount subtracted in the size calculation
        // above.
        mImageContainer.setPadding(CommonUtil.dip2px(getActivity(), 16.0F), 0,
                CommonUtil.dip2px(getActivity(), 16.0F), 0);

    }

    /**
     * Shows the questions this user favored; it follows QuestionAdapter except that the creator's
     * avatar and name are shown and, for non-anonymous questions, open the creator's profile.
     */
    class FavorQuestionAdapter extends RecyclerView.Adapter {
        private List favorQuestionList = new ArrayList();

        /**
         * The list passed in replaces the empty list created by the field initializer.
         */
        public FavorQuestionAdapter(List list) {
            favorQuestionList = list;
        }

        public void addList(List data) {
            if (data != null) {
                boolean hasFooter = !favorQuestionList.isEmpty() && (favorQuestionList.get(favorQuestionList.size() - 1) instanceof RecyclerViewFooter);
                if (hasFooter) {
                    favorQuestionList.addAll(favorQuestionList.size() - 1, data);
                } else {
                    favorQuestionList.addAll(data);
                }
            }
        }

        public void replaceList(List data) {
            if (data == null || favorQuestionList == null) {
                return;
            }
            boolean hasHeader = !favorQuestionList.isEmpty() && (favorQuestionList.get(0) instanceof RecyclerViewHeader);
            boolean hasFooter = !favorQuestionList.isEmpty() && (favorQuestionList.get(favorQuestionList.size() - 1) instanceof RecyclerViewFooter);
            favorQuestionList.clear();
            if (hasHeader) {
                favorQuestionList.add(new RecyclerViewHeader());
            }
            favorQuestionList.addAll(data);
            if (hasFooter) {
                favorQuestionList.add(new RecyclerViewFooter());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 1000) {
                holder = new UserDetailListHeaderViewHolder(headerView);
            } else if (viewType == 1001) {
                holder = new UserDetailListFooterViewHolder(footerView);
            } else {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.user_detail_question_item, parent, false);
                holder = new FavorQuestionViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (!(viewHolder instanceof UserDetailListHeaderViewHolder)
                    && !(viewHolder instanceof UserDetailListFooterViewHolder) && viewHolder instanceof FavorQuestionViewHolder) {
                // Casts the entry to Question, which holds while only markers and Question objects
                // are put in this list.
                final Question mQuestion = (Question) favorQuestionList.get(position);
                if (mQuestion == null) {
                    return;
                }
                // The row click opens question detail with the card's fields, as in
                // QuestionAdapter, under a different tracking label.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "Question点击问题详情");
                        mPresenter.openQuestionDetail(getActivity(), mQuestion.getCardContent().getId(), mQuestion.getCardContent().getCreaterId(), mQuestion.getCardContent().getCreaterNick(),
                                mQuestion.getCardContent().getCreaterAvator(), mQuestion.getCardContent().getAnon(), mQuestion.getCardContent().getContent(), mQuestion.getCardContent().getPicList(),
                                mQuestion.getCardContent().getIsFavor(), mQuestion.getCardContent().getFavorNu(), mQuestion.getCardContent().getAnswerNu(),
                                mQuestion.getCardContent().getUrlShareQuestionToWeChatOnly(), mQuestion.getCardContent().getUrlShareQuestionToPlatformOtherThanWeChat());
                    }
                });
                ((FavorQuestionViewHolder) viewHolder).questionHeadIv.setVisibility(View.VISIBLE);
                ((FavorQuestionViewHolder) viewHolder).questionNameTv.setVisibility(View.VISIBLE);
                // When getAnon() is 0 the default head and anonymous label are shown; otherwise
                // the avatar and name show the creator and open the creator's profile.
                if (mQuestion.getCardContent().getAnon().intValue() == 0) {
                    ((FavorQuestionViewHolder) viewHolder).questionHeadIv.setImageResource(R.drawable.head_default);
                    ((FavorQuestionViewHolder) viewHolder).questionNameTv.setText(R.string.anonymous_user);
                } else {
                    ((FavorQuestionViewHolder) viewHolder).questionHeadIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "Question点击头像");
                            mPresenter.openUserDetail(getActivity(), mQuestion.getCardContent().getCreaterId());
                        }
                    });
                    ((FavorQuestionViewHolder) viewHolder).questionNameTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "Question点击头像");
                            mPresenter.openUserDetail(getActivity(), mQuestion.getCardContent().getCreaterId());
                        }
                    });
                    ((FavorQuestionViewHolder) viewHolder).questionHeadIv.setImageUrlEnabled(mQuestion.getCardContent().getCreaterAvator(), mImageLoader);
                    ((FavorQuestionViewHolder) viewHolder).questionNameTv.setText(mQuestion.getCardContent().getCreaterNick());
                }

                ((FavorQuestionViewHolder) viewHolder).questionContentTv.setText(mQuestion.getCardContent().getContent());
                // Thumbnails, favor state, counts and the two buttons are bound the same way as in
                // QuestionAdapter.
                setQuestionImages(((FavorQuestionViewHolder) viewHolder).mImageContainer, mQuestion.getCardContent().getPicList());
                if (mQuestion.getCardContent() != null && mQuestion.getCardContent().getIsFavor()) {
                    if (mQuestion.getCardContent().getFavorNu().intValue() > 999) {
                        String like = getResources().getString(R.string.favored_with_number_999);
                        ((FavorQuestionViewHolder) viewHolder).questionLikedText.setText(like);
                    } else {
                        String like = String.format(getResources().getString(R.string.favored_with_number),
                                mQuestion.getCardContent().getFavorNu());
                        ((FavorQuestionViewHolder) viewHolder).questionLikedText.setText(like);
                    }
                    ((FavorQuestionViewHolder) viewHolder).questionLikedImage.setImageResource(R.drawable.question_liked);
                } else {
                    if (mQuestion.getCardContent().getFavorNu().intValue() > 999) {
                        String like = getResources().getString(R.string.favor_with_number_999);
                        ((FavorQuestionViewHolder) viewHolder).questionLikedText.setText(like);
                    } else {
                        String like = String.format(getResources().getString(R.string.favor_with_number),
                                mQuestion.getCardContent().getFavorNu());
                        ((FavorQuestionViewHolder) viewHolder).questionLikedText.setText(like);
                    }
                    ((FavorQuestionViewHolder) viewHolder).questionLikedImage.setImageResource(R.drawable.question_unlike);
                }

                if (mQuestion.getCardContent().getAnswerNu() > 999L) {
                    ((FavorQuestionViewHolder) viewHolder).questionAnswerTv.setText(getResources().getString(R.string.question_button_answer_with_999));
                } else {
                    ((FavorQuestionViewHolder) viewHolder).questionAnswerTv.setText(String.format(getResources().getString(R.string.question_button_answer),
                            mQuestion.getCardContent().getAnswerNu()));
                }

                ((FavorQuestionViewHolder) viewHolder).questionLikedLayout.setOnClickListener((new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mQuestion.getCardContent().getIsFavor()) {
                            TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "Question点击取消关注问题");
                            mPresenter.disFavorQuestion(mQuestion.getCardContent().getId());
                        } else {
                            TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "Question点击关注问题");
                            mPresenter.favorQuestion(mQuestion.getCardContent().getId());
                        }
                    }
                }));
                ((FavorQuestionViewHolder) viewHolder).questionAnswerLayout.setOnClickListener((new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "Question点击回答");
                        mPresenter.replyQuestion(getActivity(), mQuestion);
                    }
                }));
            }
        }


        @Override
        public int getItemCount() {
            return favorQuestionList != null ? favorQuestionList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (favorQuestionList.get(position) instanceof RecyclerViewHeader) {
                return 1000;
            } else if (favorQuestionList.get(position) instanceof RecyclerViewFooter) {
                return 1001;
            } else {
                return super.getItemViewType(position);
            }
        }

        /**
         * Holds the views of one favored question row; it uses the same row layout as the user's
         * own questions.
         */
        public class FavorQuestionViewHolder extends RecyclerView.ViewHolder {
            WxCustomNetworkImageView questionHeadIv;
            TextView questionNameTv;
            TextView questionContentTv;
            LinearLayout mImageContainer;

            View questionLikedLayout;
            TextView questionLikedText;
            ImageView questionLikedImage;

            View questionAnswerLayout;
            TextView questionAnswerTv;

            public FavorQuestionViewHolder(View itemView) {
                super(itemView);
                questionNameTv = (TextView) itemView.findViewById(R.id.question_name_tv);
                questionHeadIv = (WxCustomNetworkImageView) itemView.findViewById(R.id.question_head_iv);
                questionContentTv = (TextView) itemView.findViewById(R.id.question_content_tv);
                mImageContainer = (LinearLayout) itemView.findViewById(R.id.image_container);

                questionLikedLayout = itemView.findViewById(R.id.question_liked_layout);
                questionLikedText = (TextView) itemView.findViewById(R.id.question_liked_tv);
                questionLikedImage = (ImageView) itemView.findViewById(R.id.question_liked_iv);

                questionAnswerLayout = itemView.findViewById(R.id.question_answer_layout);
                questionAnswerTv = (TextView) itemView.findViewById(R.id.question_answer_tv);
            }
        }


    }


    /**
     * Creates a player only when none exists, so the url is read only on creation; every caller
     * releases the old player first, so the url of the tapped row is the one played.
     */
    private void preparePlayer(SurfaceTexture surfaceTexture, String url, boolean playWhenReady) {
        if (player == null) {
            // The renderer streams HLS from the url and is given the video root path as a storage
            // directory.
            player = new WxPlayer(new HlsRendererBuilder(getActivity(), "androidWx", url, false, Constants.videoRootPath));
            player.addListener(this);
            player.setCaptionListener(this);
            player.setMetadataListener(this);
            // Seeks before prepare, so playback starts at playerPosition.
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
            eventLogger = new EventLogger();
            eventLogger.startSession();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
        }
        // Prepare runs once per player instance; later calls only switch the surface and the
        // play-when-ready state.
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        // Wraps the row's TextureView texture in a new Surface; the old one is released only after
        // the player has switched, so the player never renders to a released surface.
        Surface surface = new Surface(surfaceTexture);
        player.setSurface(surface);
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = surface;
        // Passing true starts playback as soon as the player is ready; isVideoPlaying becomes true
        // at once, before any frame is shown.
        player.setPlayWhenReady(playWhenReady);
        isVideoPlaying = true;
    }

    /**
     * Frees the player and closes the logging session; with no player it does nothing, so repeated
     * calls are harmless.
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
     * Pauses only when the player's control reports canPause, so isVideoPlaying stays true when
     * pausing is not possible.
     */
    private void pausePlayer() {
        if (player != null && player.getPlayerControl().canPause()) {
            player.getPlayerControl().pause();
            isVideoPlaying = false;
        }
    }

    /**
     * Restarts through the player's control and marks video as playing again; it does nothing when
     * the player was released meanwhile.
     */
    private void resumePlayer() {
        if (player != null) {
            player.getPlayerControl().start();
            isVideoPlaying = true;
        }
    }

    @Override
    public void onCues(List<Cue> cues) {

    }

    @Override
    public void onId3Metadata(List<Id3Frame> metadata) {

    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // 5：播放结束；4：已就绪
        if (playWhenReady && playbackState == 5) {
            // When playback ends, both answer lists are rebound so the playing row returns to its
            // preview and play button, because binding resets those views.
            mAnswerAdapter.notifyDataSetChanged();
            mFavorAnswerAdapter.notifyDataSetChanged();
            isVideoPlaying = false;
        } else if(playWhenReady && playbackState == 4){
            // Once the player is ready, the spinner of the row that started playback is hidden,
            // leaving the video visible.
            if(mCurrentProgressBar != null){
                mCurrentProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * Shows the user's answers; each row has a question line, the creator, a video area with
     * preview and inline playback, and comment, dislike, like and share buttons.
     */
    class AnswerAdapter extends RecyclerView.Adapter {
        private List answerList;

        /**
         * Same footer-aware append as QuestionAdapter.addList.
         */
        public void addList(List data) {
            if (data != null) {
                boolean hasFooter = !answerList.isEmpty() && (answerList.get(answerList.size() - 1) instanceof RecyclerViewFooter);
                if (hasFooter) {
                    answerList.addAll(answerList.size() - 1, data);
                } else {
                    answerList.addAll(data);
                }
            }
        }

        /**
         * Same marker-preserving replace as QuestionAdapter.replaceList.
         */
        public void replaceList(List data) {
            if (data == null || answerList == null) {
                return;
            }
            boolean hasHeader = !answerList.isEmpty() && (answerList.get(0) instanceof RecyclerViewHeader);
            boolean hasFooter = !answerList.isEmpty() && (answerList.get(answerList.size() - 1) instanceof RecyclerViewFooter);
            answerList.clear();
            if (hasHeader) {
                answerList.add(new RecyclerViewHeader());
            }
            answerList.addAll(data);
            if (hasFooter) {
                answerList.add(new RecyclerViewFooter());
            }
        }

        public AnswerAdapter(List list) {
            answerList = list;
        }

        /**
         * Header and footer holders wrap the shared views; content rows inflate the answer row
         * layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 1000) {
                holder = new UserDetailListHeaderViewHolder(headerView);
            } else if (viewType == 1001) {
                holder = new UserDetailListFooterViewHolder(footerView);
            } else {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.user_detail_anwser_item, parent, false);
                holder = new AnswerViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (!(viewHolder instanceof UserDetailListHeaderViewHolder)
                    && !(viewHolder instanceof UserDetailListFooterViewHolder) && viewHolder instanceof AnswerViewHolder) {
                bindNormalView((AnswerViewHolder) viewHolder, position);
            }
        }

        @Override
        public int getItemCount() {
            return answerList != null ? answerList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (answerList.get(position) instanceof RecyclerViewHeader) {
                return 1000;
            } else if (answerList.get(position) instanceof RecyclerViewFooter) {
                return 1001;
            } else {
                return super.getItemViewType(position);
            }
        }

        /**
         * Binds one Answer and its click handlers; it runs again for every rebind, which is what
         * resets a row to its preview after playback.
         */
        private void bindNormalView(final AnswerViewHolder viewHolder, int position) {
            final Answer item = (Answer) answerList.get(position);
            if (item == null) {
                return;
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "answer点击答案详情页");
                    // Detail opens only when the answer carries question text; otherwise the tap
                    // is logged and ignored.
                    if (item.getQuestionContent() != null && item.getQuestionContent().getContent() != null) {
                        mPresenter.openAnswerDetail(getActivity(), item, item.getQuestionContent().getId(), item.getQuestionContent().getContent(), playerPosition);
                    } else {
                        WxLog.w(TAG, "onClick: data.getQuestionContent.getContent is null");
                    }
                }
            });
            // Without question content the description keeps whatever text it last had.
            if (item.getQuestionContent() != null) {
                viewHolder.description.setPrefixText(item.getQuestionContent().getContent(), R.drawable.icon_question);
            } else {
                WxLog.d(TAG, "bindNormalView: unknown question description");
            }
            viewHolder.icon.setImageUrlEnabled(item.getCreaterAvator(), mImageLoader);
            viewHolder.nick.setText(item.getCreaterNick());

            // The video is as wide as the screen minus 20 dp, and its height keeps the source
            // aspect ratio: at 1080 px and density 3 the width is 1020 px, and a 720 wide, 1280
            // high video gets 1280 * 1020 / 720 = 1813 px.
            int playerDefaultWidth = WIDTH_IN_PIX - CommonUtil.dip2px(getActivity(), 20.0F);
            int playerWidth = playerDefaultWidth;
            // A zero video width skips the resize, which avoids dividing by zero; the layout then
            // keeps its current size.
            if (item.getAnswerContentObj() != null && item.getAnswerContentObj().getVideoWidth().intValue() != 0) {
                int playerHeight = item.getAnswerContentObj().getVideoHeight().intValue() * playerWidth / item.getAnswerContentObj().getVideoWidth().intValue();
                ViewGroup.LayoutParams videoLayout = viewHolder.videoLayout.getLayoutParams();
                videoLayout.height = playerHeight;
                videoLayout.width = playerWidth;
                viewHolder.videoLayout.setLayoutParams(videoLayout);
            }
            // Rows are recycled, so the spinner is hidden and the preview and play button are
            // shown again on every bind.
            viewHolder.videoProgress.setVisibility(View.GONE);
            viewHolder.videoPreview.setVisibility(View.VISIBLE);
            viewHolder.videoPlayButton.setVisibility(View.VISIBLE);
            viewHolder.videoPreview.setDefaultImageResId(R.drawable.question_video_default_icon);
            if (item.getAnswerContentObj() != null) {
                viewHolder.videoPreview.setImageUrlEnabled(item.getAnswerContentObj().getPrePic(), mImageLoader);
            }
            // Play starts inline unless the connection is mobile and the shared
            // hasShownMobileDialog flag is still false; then the flag is set before the dialog
            // opens, so later taps play directly whether or not the user confirmed.
            viewHolder.videoPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "answer点击视频播放");
                    try {
                        // Any exception in this handler, such as a missing video url list, is
                        // caught and logged, and the tap then does nothing further.
                        if(NetworkUtil.isMobile(getActivity()) && !QuestionConstant.hasShownMobileDialog){
                        	QuestionConstant.hasShownMobileDialog = true;
                            WxAlertDialog.Builder builder = new WxAlertDialog.Builder(getActivity())
                                    .setMessage(com.alibaba.mobileim.R.string.request_for_cellular_traffic)
                                    .setPositiveButton(com.alibaba.mobileim.R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // On confirm, the previous player is released, this
                                            // row switches to its spinner and becomes
                                            // mCurrentProgressBar, and playback starts from the
                                            // first url in the answer's list.
                                            releasePlayer();
                                            viewHolder.videoPreview.setVisibility(View.GONE);
                                            viewHolder.videoPlayButton.setVisibility(View.GONE);
                                            viewHolder.videoProgress.setVisibility(View.VISIBLE);
                                            mCurrentProgressBar = viewHolder.videoProgress;
                                            preparePlayer(viewHolder.video.getSurfaceTexture(), ((VideoUrlObj) item.getAnswerContentObj().getVideoUrlList().get(0)).getVideoUrl(), true);
                                        }
                                    }).setNegativeButton(com.alibaba.mobileim.R.string.cancel, null);
                            if (getActivity() != null && !(getActivity().isFinishing())) {
                                builder.create().show();
                            }
                        }else {
                            // Without the dialog, the row is switched to its spinner and the old
                            // player is released before preparePlayer, so the new url is used.
                            viewHolder.videoPreview.setVisibility(View.GONE);
                            viewHolder.videoPlayButton.setVisibility(View.GONE);
                            viewHolder.videoProgress.setVisibility(View.VISIBLE);
                            mCurrentProgressBar = viewHolder.videoProgress;
                            releasePlayer();
                            preparePlayer(viewHolder.video.getSurfaceTexture(), ((VideoUrlObj) item.getAnswerContentObj().getVideoUrlList().get(0)).getVideoUrl(), true);
                        }

                    } catch (Exception e) {
                        WxLog.w(TAG, "onClick: ", e);
                    }

                }
            });

            // The comment count is formatted by Util.getQuestionNumber; tapping it opens answer
            // detail, and failures are logged.
            viewHolder.comment.setText(Util.getQuestionNumber(item.getCommentNu().intValue()));
            viewHolder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "answer点击答案评论");
                    try {
                        mPresenter.openAnswerDetail(getActivity(), item, item.getQuestionContent().getId(), item.getQuestionContent().getContent(), playerPosition);
                    } catch (Exception e) {
                        WxLog.d(TAG, "onClick: " + e);
                    }
                }
            });

            // Styled the same way as setDislikeTextView, but from the answer's own flag and count
            // at bind time.
            if (item.getIsDisLike()) {
                viewHolder.dislike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.question_item_dislike_icon_pressed), null, null, null);
                viewHolder.dislike.setTextColor(Color.parseColor("#F35D60"));
            } else {
                viewHolder.dislike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.question_item_dislike_icon), null, null, null);
                viewHolder.dislike.setTextColor(Color.WHITE);
            }
            viewHolder.dislike.setText(Util.getQuestionNumber(item.getDisLikeNu().intValue()));
            viewHolder.dislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dislike and like exclude each other: disliking a liked answer first cancels
                    // the like, passing the like view so the presenter can restyle it, and the
                    // like handler below does the reverse.
                    if (item.getIsDisLike()) {
                        TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "answer点击答案取消踩");
                        mPresenter.cancelDislikeAnswer(viewHolder.dislike, item.getId());
                    } else {
                        TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "answer点击答案踩");
                        if (item.getIsCollect()) {
                            mPresenter.cancelLikeAnswer(viewHolder.like, item.getId());
                        }
                        mPresenter.dislikeAnswer(viewHolder.dislike, item.getId());
                    }
                }
            });
            if (item.getIsCollect()) {
                viewHolder.like.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.question_item_like_icon_pressed), null, null, null);
                viewHolder.like.setTextColor(getResources().getColor(R.color.ls_common_blue));
            } else {
                viewHolder.like.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.question_item_like_icon), null, null, null);
                viewHolder.like.setTextColor(getResources().getColor(R.color.white));
            }

            viewHolder.like.setText(Util.getQuestionNumber(item.getCollectNu().intValue()));
            // Tapping like on a liked answer cancels it; otherwise an existing dislike is
            // cancelled before the like is sent.
            viewHolder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getIsCollect()) {
                        TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "answer点击答案取消赞");
                        mPresenter.cancelLikeAnswer(viewHolder.like, item.getId());
                    } else {
                        TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "answer点击答案赞");
                        if (item.getIsDisLike()) {
                            mPresenter.cancelDislikeAnswer(viewHolder.dislike, item.getId());
                        }
                        mPresenter.likeAnswer(viewHolder.like, item.getId());
                    }
                }
            });

            // Builds one share payload per platform from the answer: QQ and Weibo link to the
            // non-WeChat URL, WeChat session and timeline link to the WeChat URL, and Weibo gets a
            // title wrapped in extra text.
            viewHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "answer点击答案分享");
                    ShareData mShareData = new ShareData();
                    String title = item.getQuestionContent().getContent();
                    String welcomeContent = WangXinApi.getInstance().getAccount().getShowName()
                            + " 邀请你一起来玩吧";
                    String shareImageUrl = item.getAnswerContentObj().getPrePic();
                    // The local image path is the MD5 of the preview URL inside the storage
                    // directory; the file is only named here and is not checked for existence.
                    File source = new File(StorageConstant.getFilePath(), WXUtil.getMD5Value(item.getAnswerContentObj().getPrePic()));
                    String weixinUrl = item.getUrlShareAnswerToWeChatOnly();
                    String othersUrl = item.getUrlShareAnswerToPlatformOtherThanWeChat();
                    String mCustomTitleForWeibo = "#旺信凹凸说#" + title + " 一起来玩吧！不玩你就OUT了！";

                    ShareToQQData sharetoqq = new ShareToQQData();
                    sharetoqq.setTitle(title);
                    sharetoqq.setContent(welcomeContent);
                    sharetoqq.setImageUrl(shareImageUrl);
                    sharetoqq.setLocalImagePath(source.getAbsolutePath());
                    sharetoqq.setLinkUrl(othersUrl);

                    ShareToWeiboData sharetoweibo = new ShareToWeiboData();
                    sharetoweibo.setTitle(mCustomTitleForWeibo);
                    sharetoweibo.setContent(welcomeContent);
                    sharetoweibo.setImageUrl(shareImageUrl);
                    sharetoweibo.setLocalImagePath(source.getAbsolutePath());
                    sharetoweibo.setLinkUrl(othersUrl);

                    ShareToWeixinSessionData shareToWeixinSession = new ShareToWeixinSessionData();
                    shareToWeixinSession.setTitle(title);
                    shareToWeixinSession.setContent(welcomeContent);
                    shareToWeixinSession.setImageUrl(shareImageUrl);
                    shareToWeixinSession.setLocalImagePath(source.getAbsolutePath());
                    shareToWeixinSession.setLinkUrl(weixinUrl);
                    shareToWeixinSession.setType(2);

                    ShareToWeixinTimelineData shareToWeixinTimeLine = new ShareToWeixinTimelineData();
                    shareToWeixinTimeLine.setTitle(title);
                    shareToWeixinTimeLine.setContent(welcomeContent);
                    shareToWeixinTimeLine.setImageUrl(shareImageUrl);
                    shareToWeixinTimeLine.setLocalImagePath(source.getAbsolutePath());
                    shareToWeixinTimeLine.setLinkUrl(weixinUrl);
                    shareToWeixinTimeLine.setType(2);

                    mShareData.setmShareToQQData(sharetoqq);
                    mShareData.setmShareToWeiboData(sharetoweibo);
                    mShareData.setmShareToWeixinSessionData(shareToWeixinSession);
                    mShareData.setmShareToWeixinTimelineData(shareToWeixinTimeLine);
                    // The copy link is the WeChat URL.
                    mShareData.setUrlToCopy(weixinUrl);
                    LsTransGate.popupShareWindowForActivity(UserDetailFragment.this.getActivity(), viewHolder.share,
                            mShareData, null, 0, "Page_ATS_PersonCenter", false, null, true);
                }
            });

            // Tapping the video area restores the preview and play button and opens full video
            // detail for the first url, passing playerPosition.
            viewHolder.video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        viewHolder.videoPreview.setVisibility(View.VISIBLE);
                        viewHolder.videoPlayButton.setVisibility(View.VISIBLE);
                        mPresenter.openVideoDetail(getActivity(), ((VideoUrlObj) item.getAnswerContentObj().getVideoUrlList().get(0)).getVideoUrl(), playerPosition);
                    } catch (Exception e) {
                        WxLog.d(TAG, "onClick: " + e);
                    }
                }
            });

        }

        /**
         * Holds the views of one answer row; video is the TextureView whose surface texture is
         * given to the player.
         */
        public class AnswerViewHolder extends RecyclerView.ViewHolder {
            PrefixTextView description;
            WxCustomNetworkImageView icon;
            TextView nick;
            TextureView video;

            WxCustomNetworkImageView videoPreview;
            ImageView videoPlayButton;
            ProgressBar videoProgress;
            View videoLayout;

            TextView comment;
            TextView dislike;
            TextView like;
            ImageView share;

            public AnswerViewHolder(View itemView) {
                super(itemView);
                videoLayout = itemView.findViewById(R.id.video_layout);
                description = (PrefixTextView) itemView.findViewById(R.id.description);
                icon = (WxCustomNetworkImageView) itemView.findViewById(R.id.icon);
                nick = (TextView) itemView.findViewById(R.id.nick);

                video = (TextureView) itemView.findViewById(R.id.video);
                videoPreview = (WxCustomNetworkImageView) itemView.findViewById(R.id.video_preview);
                videoPlayButton = (ImageView) itemView.findViewById(R.id.video_play);
                videoProgress = (ProgressBar) itemView.findViewById(R.id.video_progress);

                comment = (TextView) itemView.findViewById(R.id.comment);

                dislike = (TextView) itemView.findViewById(R.id.dislike);
                like = (TextView) itemView.findViewById(R.id.like);
                share = (ImageView) itemView.findViewById(R.id.share);
            }
        }
    }

    /**
     * Shows answers this user favored; it follows AnswerAdapter, except for a slightly narrower
     * video, an avatar and name that open the creator's profile, an empty description when there
     * is no question, and a toast when opening video detail fails.
     */
    class FavorAnswerAdapter extends RecyclerView.Adapter {
        private List favorAnswerList;

        public FavorAnswerAdapter(List list) {
            favorAnswerList = list;

        }

        public void addList(List data) {
            if (data != null) {
                boolean hasFooter = !favorAnswerList.isEmpty() && (favorAnswerList.get(favorAnswerList.size() - 1) instanceof RecyclerViewFooter);
                if (hasFooter) {
                    favorAnswerList.addAll(favorAnswerList.size() - 1, data);
                } else {
                    favorAnswerList.addAll(data);
                }
            }
        }

        public void replaceList(List data) {
            if (data == null || favorAnswerList == null) {
                return;
            }
            boolean hasHeader = !favorAnswerList.isEmpty() && (favorAnswerList.get(0) instanceof RecyclerViewHeader);
            boolean hasFooter = !favorAnswerList.isEmpty() && (favorAnswerList.get(favorAnswerList.size() - 1) instanceof RecyclerViewFooter);
            favorAnswerList.clear();
            if (hasHeader) {
                favorAnswerList.add(new RecyclerViewHeader());
            }
            favorAnswerList.addAll(data);
            if (hasFooter) {
                favorAnswerList.add(new RecyclerViewFooter());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 1000) {
                holder = new UserDetailListHeaderViewHolder(headerView);
            } else if (viewType == 1001) {
                holder = new UserDetailListFooterViewHolder(footerView);
            } else {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.user_detail_anwser_item, parent, false);
                holder = new FavorAnswerViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (!(viewHolder instanceof UserDetailListHeaderViewHolder)
                    && !(viewHolder instanceof UserDetailListFooterViewHolder) && viewHolder instanceof FavorAnswerViewHolder) {
                bindNormalView((FavorAnswerViewHolder) viewHolder, position);
            }
        }

        @Override
        public int getItemCount() {
            return favorAnswerList != null ? favorAnswerList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (favorAnswerList.get(position) instanceof RecyclerViewHeader) {
                return 1000;
            } else if (favorAnswerList.get(position) instanceof RecyclerViewFooter) {
                return 1001;
            } else {
                return super.getItemViewType(position);
            }
        }

        /**
         * Casts the entry to Answer, which holds while only markers and Answer objects are put in
         * this list.
         */
        private void bindNormalView(final FavorAnswerViewHolder viewHolder, int position) {
            final Answer data = (Answer) favorAnswerList.get(position);
            if (data == null) {
                return;
            }
            // Row taps open answer detail; a missing question content makes the call throw, and
            // the exception is caught and logged.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "likeanswer点击跳转答案详情");
                    try {
                        mPresenter.openAnswerDetail(getActivity(), data, data.getQuestionContent().getId(), data.getQuestionContent().getContent(), playerPosition);
                    } catch (Exception e) {
                        WxLog.d(TAG, "onClick: " + e);
                    }
                }
            });
            if (data.getQuestionContent() != null) {
                viewHolder.description.setPrefixText(data.getQuestionContent().getContent(), R.drawable.icon_question);
            } else {
                // Clearing the text here keeps a recycled row from showing an earlier question.
                viewHolder.description.setPrefixText("", R.drawable.icon_question);
            }
            // The size is computed inside a try block, so a missing content object or a zero width
            // ends in the empty catch and leaves the layout unchanged.
            try {
                int playerDefaultWidth = WIDTH_IN_PIX - CommonUtil.dip2px(getActivity(), 24.0F);
                int playerWidth = playerDefaultWidth;
                // The width is the screen minus 24 dp; at 1080 px and density 3 that is 1008 px,
                // so a 720 wide, 1280 high video gets 1280 * 1008 / 720 = 1792 px.
                int playerHeight = data.getAnswerContentObj().getVideoHeight().intValue() * playerWidth / data.getAnswerContentObj().getVideoWidth().intValue();
                ViewGroup.LayoutParams videoLayout = viewHolder.videoLayout.getLayoutParams();
                videoLayout.height = playerHeight;
                videoLayout.width = playerWidth;
                viewHolder.videoLayout.setLayoutParams(videoLayout);
            } catch (Exception e) {
            }
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageUrlEnabled(data.getCreaterAvator(), mImageLoader);
            viewHolder.nick.setVisibility(View.VISIBLE);
            viewHolder.nick.setText(data.getCreaterNick());
            // Avatar and nickname are made visible and open the creator's profile, both under the
            // same tracking label.
            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "likeanswer点击头像");
                    mPresenter.openUserDetail(getActivity(), data.getCreaterId());
                }
            });
            viewHolder.nick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "likeanswer点击头像");
                    mPresenter.openUserDetail(getActivity(), data.getCreaterId());
                }
            });

            viewHolder.videoPreview.setVisibility(View.VISIBLE);
            viewHolder.videoPlayButton.setVisibility(View.VISIBLE);
            viewHolder.videoProgress.setVisibility(View.GONE);
            viewHolder.videoPreview.setDefaultImageResId(R.drawable.question_video_default_icon);
            // The preview is loaded from the answer's preview picture when content is present,
            // over the default video icon.
            if (data.getAnswerContentObj() != null) {
                viewHolder.videoPreview.setImageUrlEnabled(data.getAnswerContentObj().getPrePic(), mImageLoader);
            } else {
                viewHolder.videoPreview.setImageUrlEnabled("",mImageLoader);
            }
            // Same flow as the answer list: the shared mobile-data flag decides between the
            // one-time dialog and direct playback, and both paths release the old player before
            // preparing the new one.
            viewHolder.videoPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "likeanswer点击视频播放");
                    try {
                        if(NetworkUtil.isMobile(getActivity()) && !QuestionConstant.hasShownMobileDialog){
                        	QuestionConstant.hasShownMobileDialog = true;
                            WxAlertDialog.Builder builder = new WxAlertDialog.Builder(getActivity())
                                    .setMessage(com.alibaba.mobileim.R.string.request_for_cellular_traffic)
                                    .setPositiveButton(com.alibaba.mobileim.R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            releasePlayer();
                                            viewHolder.videoPreview.setVisibility(View.GONE);
                                            viewHolder.videoPlayButton.setVisibility(View.GONE);
                                            viewHolder.videoProgress.setVisibility(View.VISIBLE);
                                            mCurrentProgressBar = viewHolder.videoProgress;
                                            preparePlayer(viewHolder.video.getSurfaceTexture(), ((VideoUrlObj) data.getAnswerContentObj().getVideoUrlList().get(0)).getVideoUrl(), true);
                                        }
                                    }).setNegativeButton(com.alibaba.mobileim.R.string.cancel, null);
                            if (getActivity() != null && !(getActivity().isFinishing())) {
                                builder.create().show();
                            }
                        }else {
                            viewHolder.videoPreview.setVisibility(View.GONE);
                            viewHolder.videoPlayButton.setVisibility(View.GONE);
                            viewHolder.videoProgress.setVisibility(View.VISIBLE);
                            mCurrentProgressBar = viewHolder.videoProgress;
                            releasePlayer();
                            preparePlayer(viewHolder.video.getSurfaceTexture(), ((VideoUrlObj) data.getAnswerContentObj().getVideoUrlList().get(0)).getVideoUrl(), true);
                        }
                    } catch (Exception e) {
                        WxLog.d(TAG, "onClick: " + e);
                    }
                }
            });

            // Comment count and comment click behave as in AnswerAdapter.
            viewHolder.comment.setText(Util.getQuestionNumber(data.getCommentNu().intValue()));
            viewHolder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "likeanswer点击评论");
                    try {
                        mPresenter.openAnswerDetail(getActivity(), data, data.getQuestionContent().getId(), data.getQuestionContent().getContent(), playerPosition);
                    } catch (Exception e) {
                        WxLog.d(TAG, "onClick: " + e);
                    }
                }
            });

            if (data.getIsDisLike()) {
                viewHolder.dislike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.question_item_dislike_icon_pressed), null, null, null);
                viewHolder.dislike.setTextColor(Color.parseColor("#F35D60"));
            } else {
                viewHolder.dislike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.question_item_dislike_icon), null, null, null);
                viewHolder.dislike.setTextColor(Color.WHITE);
            }
            viewHolder.dislike.setText(Util.getQuestionNumber(data.getDisLikeNu().intValue()));
            // Same like and dislike exclusion as AnswerAdapter, with the favored-answer tracking
            // labels.
            viewHolder.dislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.getIsDisLike()) {
                        TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "likeanswer点击取消踩");
                        mPresenter.cancelDislikeAnswer(viewHolder.dislike, data.getId());
                    } else {
                        TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "likeanswer点击踩");
                        if (data.getIsCollect()) {
                            mPresenter.cancelLikeAnswer(viewHolder.like, data.getId());
                        }
                        mPresenter.dislikeAnswer(viewHolder.dislike, data.getId());
                    }
                }
            });

            if (data.getIsCollect()) {
                viewHolder.like.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.question_item_like_icon_pressed), null, null, null);
                viewHolder.like.setTextColor(getResources().getColor(R.color.ls_common_blue));
            } else {
                viewHolder.like.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.question_item_like_icon), null, null, null);
                viewHolder.like.setTextColor(getResources().getColor(R.color.white));
            }

            viewHolder.like.setText(Util.getQuestionNumber(data.getCollectNu().intValue()));
            viewHolder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.getIsCollect()) {
                        TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "likeanswer点击取消赞");
                        mPresenter.cancelLikeAnswer(viewHolder.like, data.getId());
                    } else {
                        TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "likeanswer点击赞");
                        if (data.getIsDisLike()) {
                            mPresenter.cancelDislikeAnswer(viewHolder.dislike, data.getId());
                        }
                        mPresenter.likeAnswer(viewHolder.like, data.getId());
                    }
                }
            });

            // Builds the same four share payloads as AnswerAdapter from this answer's question
            // text, preview and share URLs.
            viewHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TBS.Adv.ctrlClicked("Page_ATS_PersonCenter", CT.Button, "likeanswer点击分享");
                    ShareData mShareData = new ShareData();

                    String title = data.getQuestionContent().getContent();
                    String welcomeContent = WangXinApi.getInstance().getAccount().getShowName()
                            + " 邀请你一起来玩吧";
                    String mCustomTitleForWeibo = "#旺信凹凸说#" + title + " 一起来玩吧！不玩你就OUT了！";
                    String shareImageUrl = data.getAnswerContentObj().getPrePic();

                    File source = new File(StorageConstant.getFilePath(), WXUtil.getMD5Value(data.getAnswerContentObj().getPrePic()));

                    String weixinUrl = data.getUrlShareAnswerToWeChatOnly();
                    String othersUrl = data.getUrlShareAnswerToPlatformOtherThanWeChat();

                    ShareToQQData sharetoqq = new ShareToQQData();
                    sharetoqq.setTitle(title);
                    sharetoqq.setContent(welcomeContent);
                    sharetoqq.setImageUrl(shareImageUrl);
                    sharetoqq.setLocalImagePath(source.getAbsolutePath());
                    sharetoqq.setLinkUrl(othersUrl);

                    ShareToWeiboData sharetoweibo = new ShareToWeiboData();
                    sharetoweibo.setTitle(mCustomTitleForWeibo);
                    sharetoweibo.setContent(welcomeContent);
                    sharetoweibo.setImageUrl(shareImageUrl);
                    sharetoweibo.setLocalImagePath(source.getAbsolutePath());
                    sharetoweibo.setLinkUrl(othersUrl);

                    ShareToWeixinSessionData shareToWeixinSession = new ShareToWeixinSessionData();
                    shareToWeixinSession.setTitle(title);
                    shareToWeixinSession.setContent(welcomeContent);
                    shareToWeixinSession.setImageUrl(shareImageUrl);
                    shareToWeixinSession.setLocalImagePath(source.getAbsolutePath());
                    shareToWeixinSession.setLinkUrl(weixinUrl);
                    shareToWeixinSession.setType(2);

                    ShareToWeixinTimelineData shareToWeixinTimeLine = new ShareToWeixinTimelineData();
                    shareToWeixinTimeLine.setTitle(title);
                    shareToWeixinTimeLine.setContent(welcomeContent);
                    shareToWeixinTimeLine.setImageUrl(shareImageUrl);
                    shareToWeixinTimeLine.setLocalImagePath(source.getAbsolutePath());
                    shareToWeixinTimeLine.setLinkUrl(weixinUrl);
                    shareToWeixinTimeLine.setType(2);

                    mShareData.setmShareToQQData(sharetoqq);
                    mShareData.setmShareToWeiboData(sharetoweibo);
                    mShareData.setmShareToWeixinSessionData(shareToWeixinSession);
                    mShareData.setmShareToWeixinTimelineData(shareToWeixinTimeLine);
                    mShareData.setUrlToCopy(weixinUrl);
                    LsTransGate.popupShareWindowForActivity(UserDetailFragment.this.getActivity(), viewHolder.share,
                            mShareData, null, 0, "Page_ATS_PersonCenter", false, null, true);
                }
            });
            // Opens full video detail for the first url; on failure a system error toast is shown
            // and the exception is logged.
            viewHolder.video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        viewHolder.videoPreview.setVisibility(View.VISIBLE);
                        viewHolder.videoPlayButton.setVisibility(View.VISIBLE);
                        mPresenter.openVideoDetail(getActivity(), ((VideoUrlObj) data.getAnswerContentObj().getVideoUrlList().get(0)).getVideoUrl(), playerPosition);
                    } catch (Exception e) {
                        // The toast is shown from the catch, so it appears only when building or
                        // opening the detail throws.
                        NotificationUtils.showToast(getString(R.string.fail_with_system_error));
                        WxLog.d(TAG, "onClick: " + e);
                    }
                }
            });

        }

        /**
         * Holds the views of one favored answer row; it uses the same row layout as the user's own
         * answers.
         */
        public class FavorAnswerViewHolder extends RecyclerView.ViewHolder {
            PrefixTextView description;
            WxCustomNetworkImageView icon;
            TextView nick;
            TextureView video;

            WxCustomNetworkImageView videoPreview;
            ImageView videoPlayButton;
            ProgressBar videoProgress;
            View videoLayout;

            TextView comment;
            TextView dislike;
            TextView like;
            ImageView share;

            public FavorAnswerViewHolder(View itemView) {
                super(itemView);
                videoLayout = itemView.findViewById(R.id.video_layout);
                description = (PrefixTextView) itemView.findViewById(R.id.description);
                icon = (WxCustomNetworkImageView) itemView.findViewById(R.id.icon);
                nick = (TextView) itemView.findViewById(R.id.nick);

                videoProgress = (ProgressBar) itemView.findViewById(R.id.video_progress);
                video = (TextureView) itemView.findViewById(R.id.video);
                videoPreview = (WxCustomNetworkImageView) itemView.findViewById(R.id.video_preview);
                videoPlayButton = (ImageView) itemView.findViewById(R.id.video_play);

                comment = (TextView) itemView.findViewById(R.id.comment);

                dislike = (TextView) itemView.findViewById(R.id.dislike);
                like = (TextView) itemView.findViewById(R.id.like);
                share = (ImageView) itemView.findViewById(R.id.share);

            }
        }
    }
}
