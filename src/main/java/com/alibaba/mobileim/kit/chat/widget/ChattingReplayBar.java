package com.alibaba.mobileim.kit.chat.widget;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.aop.model.YWInputViewPlugin;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.widget.NoScrollGridView;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.fundamental.widget.WXIconFontView;
import com.alibaba.mobileim.gingko.presenter.associatinginput.AssociatingInputDataCache;
import com.alibaba.mobileim.gingko.presenter.associatinginput.AssociatingInputManager;
import com.alibaba.mobileim.kit.associatinginput.AssociatingInputDisplayView;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.gifseach.presenter.GifSearchPresenter;
import com.alibaba.mobileim.kit.gifseach.presenter.LocalGifSearchPresenter;
import com.alibaba.mobileim.kit.imageviewer.ShowImageActivity;
import com.alibaba.mobileim.kit.robot.ChatRobotSDKUtil;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationDraft;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.ui.chat.widget.ChattingRecordBar;
import com.alibaba.mobileim.ui.chat.widget.IChattingReply;
import com.alibaba.mobileim.ui.common.clipboard.AbstractPasteListener;
import com.alibaba.mobileim.ui.common.clipboard.ClipboardEditText;
import com.alibaba.mobileim.ui.common.clipboard.OnEditTextDrawableClickListener;
import com.alibaba.mobileim.ui.common.clipboard.OnPasteSmilyListener;
import com.alibaba.mobileim.ui.multi.common.ImageItem;
import com.alibaba.mobileim.ui.multi.common.ImageLoaderHelper;
import com.alibaba.mobileim.ui.multi.common.PhotoChooseHelper;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMClickManager;
import com.alibaba.mobileim.utility.IMConvUtil;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.IMUITools;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.ShortVideoKitProcesser;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.tribe.TribePluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeChattingReplyBar;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.FirstTimeUtil;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.cell.CeBubble;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Besides running the bar, it draws the record button by handing the call to the aspect fragment,
 * listens for touches on the input field, and receives smiley paste callbacks from the clipboard
 * field.
 */
public class ChattingReplayBar implements View.OnTouchListener, RecordButton.CustomDraw, IYWChattingReplyBar, OnPasteSmilyListener {

    /**
     * Bundle key under which showReplyFragment passes the requested panel height inside the
     * CUSTOM_SHOW message.
     */
    private static final String RESIZE_HEIGHT = "resize_height";

    private static final String TAG = "ChattingReplayBar";

    /**
     * Measured in seconds. CheckPicToSendRunnable offers the newest image only when its add time
     * is less than this far from the current time.
     */
    public static final int TIME_GAP_TO_JUDEGE_IF_WANT_SEND = 30;

    /**
     * Milliseconds the may-want-to-send popup stays on screen before it starts fading out by
     * itself.
     */
    public static final int HIDE_SEND_PHOTO_WINDOW_DELAY_MILLIS = 30000;

    /**
     * Static, so an image that was dismissed stays remembered across bar instances in the same
     * process. "-1" means nothing has been dismissed yet. The hide animation copies
     * currentShowingPopupPicId into it.
     */
    private static String currentWontWantToSendPopupPicId = "-1";

    public static final String NEED_SHOW_GOODS_NEW = "neew_show_goods_new";

    private Fragment mFragment;

    private AspectChattingFragment mAspectFragment;

    private int mKeyCode;

    private String mBrand;

    /**
     * Set only for Samsung devices below API 18 that use send-on-enter. In that case MyTextWatcher
     * catches the trailing newline instead of an editor action listener doing the send.
     */
    private boolean mNeedReturnAdaptation = false;

    /**
     * Copied in initInputText from the aspect fragment's sendMsgOnReturnKeyPressed.
     */
    private boolean onEnterSend;

    private PhotoChooseHelper photoChooseHelper;

    /**
     * Copy of the input text that MyTextWatcher keeps up to date. setContentText rebuilds the
     * field from it, and onSendMsg clears it after a successful send.
     */
    private String mCurrentText;

    private IMSmilyCache smilyManager;

    private IChattingReply reply;

    public static int selectedInnerPagerIndex;

    private int selectedSmilyPage;

    private static final int PAGE_SMILY_NORMAL = 0;

    private static final int PAGE_SMILY_GIF = 1;

    private static final int MENU_ANIMATION_DURATION = 150;

    private int selectedGifSmilyPage;

    private int selectedSmily;

    /**
     * Read in afterTextChanged and passed to the tribe plugin's mention check. Nothing in this
     * class assigns it.
     */
    public static boolean causedBySmilyInput;

    private LinearLayout mPopupPhotoWindow;

    private View mPopupPhotoWindowWholeCover;

    private ImageView mPopupPhotoPic;

    private List<YWInputViewPlugin> replyBarItems;

    private LinearLayout replyBarViewsContainer;

    /**
     * Fragments already placed in an add transaction. commitAllowingStateLoss runs later, so
     * isAdded stays false for a while; this set stops showFragment and initSmileyView from adding
     * the same fragment twice.
     */
    private HashSet<Fragment> mAddedFragment = new HashSet<Fragment>();

    private WXIconFontView mRecordView, mFaceView, mExpandView;

    private Fragment mGridViewFragment, mFaceViewFragment;

    private LruCache<String, Bitmap> mImageCache;

    private ClipboardEditText mInputText;

    private ChattingRecordBar recordBar;

    private View mReplyBarLayout;

    private View replyBarRecordEditViewContainver;

    private View expandViewContainer;

    private View sendViewContainer;

    /**
     * The panel fragment shown last. showFragment and hideWindow hide it before another panel
     * appears.
     */
    private Fragment mCurrentFragment;

    private Button mSendButton;

    private InputMethodManager imm;

    private int defaultHeight;

    /**
     * hideReplyFragment clears all three flags together. While all three are false,
     * needRunOnReplyBarClick allows the reply callback to be told that the bar opened.
     */
    private boolean keyboardShow, faceFragmentShow, expandFragmentShow;

    private boolean hasUpdated = false;

    /**
     * Two separate code sets share these constants. CUSTOM_SHOW, FACE_SHOW and EXPAND_SHOW are
     * message codes for MyHandler; FACE_VIEW, RECORD_VIEW and EXPAND_VIEW are view types for
     * initDefaultResID. RECORD_VIEW and EXPAND_SHOW both equal 2, but they are never compared with
     * each other.
     */
    private static final int CUSTOM_SHOW = 6;

    private static final int FACE_SHOW = 5;

    private static final int FACE_VIEW = 4;

    private static final int RECORD_VIEW = 2;

    private static final int EXPAND_VIEW = 1;

    private static final int EXPAND_SHOW = 2;

    /**
     * Main-thread handler for delayed panel shows, the audio-guide timeout and popup work posted
     * from the background image check.
     */
    public Handler handler = new MyHandler(this);

    /**
     * Holds the bar through a WeakReference, so a delayed message still in the queue does not keep
     * a closed screen's bar alive. Each case does nothing once the reference has been cleared.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ChattingReplayBar> mReference;

        public MyHandler(ChattingReplayBar replayBar) {
            this.mReference = new WeakReference<ChattingReplayBar>(replayBar);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case first resizes the panel container and then shows the panel, so the panel
            // fills the space the keyboard left.
            switch (msg.what) {
                case EXPAND_SHOW:
                    UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Plugin_Add");
                    ChattingReplayBar cb= mReference.get();
                    if (cb != null) {
                        cb.resizeBarHeight(false);
                        cb.showGridView();
                    }
                    break;
                case FACE_SHOW:
                    UTWrapper.controlClick(ChattingFragment.extraUtPageName, "page_Chat_Button_点击表情");
                    ChattingReplayBar crb = mReference.get();
                    if (crb != null) {
                        crb.resizeBarHeight(false);
                        crb.showSmileyView();
                    }
                    break;
                case CUSTOM_SHOW:
                    ChattingReplayBar rb = mReference.get();
                    if (null != rb) {
                        // -1 uses the measured keyboard height, or 240 dp when none is known. A
                        // value of 0 or a positive value is passed straight to resizeBarHeight,
                        // where 0 means wrap content and a positive value means that many pixels.
                        int height = msg.getData().getInt(RESIZE_HEIGHT, 0);
                        if (height == -1) {
                            rb.resizeBarHeight(false, rb.keyboardHeight == 0 ? IMUtil.dip2px(rb.context, 240) : rb.keyboardHeight);
                        } else {
                            // -2 means: use the known soft keyboard height
                            if (height == -2) {
                                height = rb.keyboardHeight == 0 ? IMPrefsTools.getIntPrefs(rb.context, "replybar_keybord_height")
                                        : rb.keyboardHeight;
                            }
                            rb.resizeBarHeight(false, height);
                        }
                        rb.showFragment((Fragment) msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * Rounding settings passed to GridViewFragment and used by addCache when it stores rounded
     * bitmaps.
     */
    private float mRoundRadiusPixels;

    private boolean mNeedRoundChattingImage;


    View.OnClickListener recordViewClickListener = new RecordViewClickListener();

    View.OnClickListener faceViewClickListener = new FaceViewClickListener();

    View.OnClickListener inputTextClickListener = new InputTextClickListener();

    View.OnFocusChangeListener inputTextOnFocusChangeListener = new InputTextOnFocusChangeListener();

    View.OnClickListener sendButtonClickListener = new SendButtonClickListener();

    Runnable checkPicToSend = new CheckPicToSendRunnable();

    Animator.AnimatorListener hidePopupWindowAnimator = new HidePopupWindowAnimator();

    Animator.AnimatorListener showPopupWindowAnimator = new ShowPopupWindowAnimator();

    private View mAudio2TextGuide;

    private boolean hardKeyPressed;

    /**
     * True while the text field is shown and false in voice mode. Chats that only support audio
     * start with false.
     */
    private boolean currentTextInput = true;

    private boolean isNeedShowInputMethod = false;

    private boolean associatingInputEnable;

    private View.OnKeyListener sendListener = new SendListener();

    /**
     * Stops hidePopupPhotoWindow from starting a second fade-out while one is already running.
     */
    private boolean hidingPopupPhotoWindow;

    /**
     * Image id of the photo the popup is offering. It is copied into the static dismissed id when
     * the popup fades out.
     */
    private String currentShowingPopupPicId = "-1";

    private List<NoScrollGridView> gridViewList = new ArrayList<NoScrollGridView>();

    /**
     * Pixel height of the soft keyboard, saved under "replybar_keybord_height". The constructor
     * and LayoutListener clamp it so it never falls below MIN_HEIGHT.
     */
    private int keyboardHeight = 0;

    private ArrayList<ReplyBarItem> mGridsTotoalList = new ArrayList<ReplyBarItem>();

    private GridViewAdapter mGridAdapter;

    private String broadcastAction = "";

    private String conversationId = "";

    private Executor loadSmileyExecutor = Executors.newFixedThreadPool(2);

    /**
     * Touch-area paddings in pixels. IMClickManager uses them to enlarge the tap targets of the
     * small icons.
     */
    private final int _4dp;

    private final int _6dp;

    private final int _9dp;

    private final int _8dp;

    private ChattingFragment fragment;

    /**
     * Narrowest width the input field reached while the send button was visible. It stays
     * Integer.MAX_VALUE until MyTextWatcher records a width, and becomes 0 after onRestoreState
     * finds no saved value, which MyTextWatcher also treats as unset. Both widths are passed to
     * the tribe plugin for laying out @ spans.
     */
    private int minInputEditWidth = Integer.MAX_VALUE;

    /**
     * Field width read on the first layout pass after initInputText.
     */
    private int normalInputEditWidth;

    private NormalChattingDetailPresenter mPresenter;

    private String mUserLongId;

    /**
     * Makes sure LayoutListener is registered at most once per bar.
     */
    private boolean layoutListenerAdded = false;

    /**
     * Visible window height from the first global layout. LayoutListener subtracts the current
     * visible height from it to get the keyboard height.
     */
    private int windowHeight = 0;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutListener();

    private UserContext mUserContext;

    private View mContentView;

    /**
     * Set on the first touch of the input field. afterTextChanged checks for @ mentions only after
     * the user has touched the field or the keyboard is up.
     */
    private boolean inputEditTextClicked;

    /**
     * Caret position saved when the face button is pressed. setEditTextSelection restores it once;
     * -1 means nothing is saved.
     */
    private int currentEditSelectIndex = -1;

    private Activity context;

    /**
     * Whether this bar last asked the soft keyboard to show. Panels hide the keyboard first only
     * when this is set.
     */
    private boolean isKeyboardShowed = false;

    private AssociatingInputDisplayView associatingInputDisplayView;

    /**
     * Background looper for associating-input requests. initAssociatingInput replaces it and
     * recycle quits it.
     */
    private HandlerThread inputHandlerThread;

    private Handler inputHandler;

    private Runnable associatingInputRequestRunnable = new AssociatingInputRequestRunnable();

    private String mChatToNick;

    /**
     * Trimmed text captured on the main thread so AssociatingInputRequestRunnable can send it from
     * the background thread.
     */
    private String keyword;

    private boolean animatorNeedReNew;

    /**
     * False when no tribe plugin factory is installed. The plugin is then null, and every tribe
     * call is skipped through null checks or isTribeConvAndXIntergreted.
     */
    private boolean integratedTribeModule = true;

    /**
     * The default voice item, kept so showAudio2TextGuide can see whether the aspect fragment hid
     * it.
     */
    private YWInputViewPlugin mVoicePluginItem;

    private View mReplyBarFaceNewfunc;

    private IXTribeChattingReplyBar mXTribeChattingReplyBarImpl;


    private View.OnClickListener mExpandViewOnClickListener;

    private CeBubble mExpandNewFuncNotifyPoint;

    private SelfMenuViewManager mSelfMenuViewManager;

    private String pageName;

    private String mLastSearchKeyword;

    private final YWConversation conversation;

    /**
     * 240 dp converted to pixels, the lower bound for keyboardHeight. At a density of 3 it is 720
     * px.
     */
    private final int MIN_HEIGHT;

    /**
     * Reads conversation state from the presenter, so the presenter must already hold a
     * conversation. Views are not touched here; initReplyBar does that later.
     */
    public ChattingReplayBar(UserContext userContext, Activity activity, Fragment fragment, View contentView, IChattingReply replyBarClickCallback,
                             String cacheKey, NormalChattingDetailPresenter presenter, String pageName, String broadcastAction,
                             String conversationId) {
        mUserContext = userContext;
        this.mCacheKey = cacheKey;
        this.reply = replyBarClickCallback;
        this.mFragment = fragment;
        if (mFragment instanceof AspectChattingFragment) {
            mAspectFragment = (AspectChattingFragment) mFragment;
        }
        smilyManager = IMSmilyCache.getInstance();

        context = activity;
        mContentView = contentView;
        mPresenter = presenter;
        conversation = mPresenter.getConversation();
        this.pageName = pageName;
        keyboardHeight = IMPrefsTools.getIntPrefs(activity, "replybar_keybord_height");
        this.mUserLongId = this.mUserContext.getLongUserId();
        if (TribePluginKitFactoryMgr.getInstance().getPluginFactory() != null) {
            mXTribeChattingReplyBarImpl = TribePluginKitFactoryMgr.getInstance().getPluginFactory().createTribeChattingReplyBar();
        } else {
            mXTribeChattingReplyBarImpl = null;
            integratedTribeModule = false;
        }

        MIN_HEIGHT = DensityUtil.dip2px(SysUtil.sApp, 240);
        // A missing preference reads as 0 and is raised to MIN_HEIGHT too. For example, a saved
        // 500 px on a density-3 screen becomes 720 px.
        keyboardHeight = keyboardHeight < MIN_HEIGHT ? MIN_HEIGHT : keyboardHeight;
        _4dp = IMUITools.dip2px(SysUtil.getApplication(), 4);
        _6dp = IMUITools.dip2px(SysUtil.getApplication(), 6);
        _9dp = IMUITools.dip2px(SysUtil.getApplication(), 9);
        _8dp = IMUITools.dip2px(SysUtil.getApplication(), 8);
        this.broadcastAction = broadcastAction;
        // Both GIF presenters receive this bar as their callback target. The network presenter
        // loads its search keywords for the logged-in account at this point.
        mGifSearchPresenter = new GifSearchPresenter(mPresenter, this);
        mGifSearchPresenter.initExpressionSearchKey(mUserContext.getIMCore().getWxAccount());

        mLocalGifSearchPresenter = new LocalGifSearchPresenter(mPresenter, this);
        this.broadcastAction = broadcastAction;
        this.conversationId = conversationId;
        // The receiver comes from a field initializer, which runs before this constructor body, so
        // it already exists when it is registered.
        registerQuickPickBroadcastReceiver();
    }

    private GifSearchPresenter mGifSearchPresenter;
    private LocalGifSearchPresenter mLocalGifSearchPresenter;

    private String mCacheKey;


    /**
     * Stores the rounding settings for the image panels before the main init. It then adds the
     * one-shot listener that records the window height while the keyboard is not covering it.
     */
    public void initReplyBar(boolean needRoundChattingImage, int radiusPixels) {
        mNeedRoundChattingImage = needRoundChattingImage;
        mRoundRadiusPixels = radiusPixels;
        initReplyBar();
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener());
    }

    @Override
    public void onCustomDrawRecordButton(Canvas canvas,RecordButton rb) {
        mAspectFragment.onCustomDrawRecordButton(canvas,rb);
    }

    @Override
    public void setBackgroundColor(int colorId) {
        mReplyBarLayout.setBackgroundColor(context.getResources().getColor(colorId));
    }

    @Override
    public EditText getInputEditTextView() {
        return mInputText;
    }

    @Override
    public void setInputEditTextRightDrawable(Drawable drawable,OnEditTextDrawableClickListener clickListener) {
        mInputText.setRightDrawable(drawable,clickListener);
    }

    /**
     * Sizes face and grid panels to keyboardHeight. It then hides the current panel and shows the
     * new one in the same transaction, adding it to chat_main_frame_layout the first time. Nothing
     * happens while the activity is finishing or the child fragment manager is destroyed. The new
     * panel becomes mCurrentFragment even though the add may not have executed yet.
     */
    public void showFragment(Fragment fragment) {
        if (null != fragment) {
            if (!context.isFinishing()) {
                if (fragment instanceof FaceViewFragment) {
                    ((FaceViewFragment) fragment).setSmileyPagerHeight(keyboardHeight);
                }
                if (fragment instanceof GridViewFragment) {
                    ((GridViewFragment) fragment).setGridViewHeight(keyboardHeight);
                }

                final FragmentManager childFragmentManager = mFragment.getChildFragmentManager();
                if (childFragmentManager == null || childFragmentManager.isDestroyed()) {
                    return;
                }
                if (mFragment.getActivity() == null || mFragment.getActivity().isFinishing()) {
                    return;
                }
                FragmentTransaction ft = childFragmentManager.beginTransaction();
                if (null != mCurrentFragment) {
                    ft = ft.hide(mCurrentFragment);
                }
                // isAdded alone is not enough, because the commit executes later. Two calls in the
                // same frame would otherwise add the fragment twice.
                if ((!fragment.isAdded()) && !mAddedFragment.contains(fragment)
                        ) {
                    mAddedFragment.add(fragment);
                    ft.add(R.id.chat_main_frame_layout, fragment, TAG).commitAllowingStateLoss();
                } else {
                    ft.show(fragment).commitAllowingStateLoss();
                }
                mCurrentFragment = fragment;
            }

        }

    }

    /**
     * Forgets a fragment in the add-guard set so that a later showFragment would add it again.
     */
    private void removeFragment(Fragment fragment) {
        if (null != fragment) {
            mAddedFragment.remove(fragment);
        }
    }

    /**
     * The widths go to the app's default preferences instead of a Bundle. Every chat screen
     * therefore shares one pair of values.
     */
    public void onSaveInstanceState() {
        PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit().putInt("minInputEditWidth", minInputEditWidth).apply();
        PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit().putInt("normalInputEditWidth", normalInputEditWidth).apply();
    }

    /**
     * Missing values read as 0, and MyTextWatcher measures minInputEditWidth again when it sees 0.
     */
    public void onRestoreState() {

        minInputEditWidth = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getInt("minInputEditWidth", 0);
        normalInputEditWidth = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getInt("normalInputEditWidth", 0);
    }

    /**
     * Registers only when a broadcast action was given.
     */
    private void registerQuickPickBroadcastReceiver() {
        if (null != quickPickBroadcastReceiver && !TextUtils.isEmpty(broadcastAction)) {
            LocalBroadcastManager.getInstance(context).registerReceiver(quickPickBroadcastReceiver, new IntentFilter(broadcastAction));
        }
    }

    public void unRegisterQuickPickBroadcastReceiver() {
        if (null != quickPickBroadcastReceiver) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(quickPickBroadcastReceiver);
        }
    }

    BroadcastReceiver quickPickBroadcastReceiver = new BroadcastReceiver() {
        // Reacts only to broadcasts carrying this conversation's id. It closes the open panel and
        // replays the intent as request code 10 through onActivityResult, which passes it to the
        // grid panel fragment.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String cvsId = intent.getStringExtra("conversationId");
                if (!TextUtils.isEmpty(cvsId) && cvsId.equals(conversationId)) {
                    hideReplyFragment();
                    onActivityResult(10, Activity.RESULT_OK, intent);
                }
            }
        }
    };

    public void setSelfMenuViewManager(final SelfMenuViewManager selfMenuViewManager) {
        mSelfMenuViewManager = selfMenuViewManager;
    }

    /**
     * The order of steps matters. initSendButton calls hideRecordWindow, which needs mRecordView,
     * mInputText and recordBar. adjustInputViewPlugin wraps the views found by the earlier init
     * calls. showAudio2TextGuide reads mVoicePluginItem, which adjustInputViewPlugin sets. The
     * grid fragment is created here but is added only when first shown.
     */
    public void initReplyBar() {
        if (mAspectFragment.onlySupportAudio()) {
            currentTextInput = false;
        }
        // The hosting fragment must also be a ChattingFragment, or this cast throws.
        fragment = (ChattingFragment) mAspectFragment;
        final RecordButton recordButton = (RecordButton) mContentView.findViewById(R.id.chat_record);
        final ViewStub stub = (ViewStub) mContentView.findViewById(R.id.record_dialog_stub);
        recordBar = new ChattingRecordBar(mUserContext, fragment, recordButton, stub, reply, this);

        // Smiley page selections are stored per short user id and written back in onPause.
        selectedGifSmilyPage = IMPrefsTools.getIntPrefs(context, "replybar_selected_gif_page" + mUserContext.getShortUserId());
        selectedSmily = IMPrefsTools.getIntPrefs(context, "replybar_selected_smily" + mUserContext.getShortUserId());
        selectedSmilyPage = IMPrefsTools.getIntPrefs(context, "replybar_selected_smily_page" + mUserContext.getShortUserId());
        replyBarViewsContainer = (LinearLayout) mContentView.findViewById(R.id.reply_bar_views_container);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        edittextMaxLines = context.getResources().getInteger(R.integer.aliwx_max_chat_inputtext_lines);
        mReplyBarLayout = mContentView.findViewById(R.id.reply_bar_layout);
        defaultHeight = (int) context.getResources().getDimension(R.dimen.aliwx_chatting_reply_bar_height);
        replyBarContainer = mContentView.findViewById(R.id.chat_main_frame_layout);

        if (null != mXTribeChattingReplyBarImpl) {
            mXTribeChattingReplyBarImpl.init(this, mUserLongId, context, mUserContext);
        }
        if (needResetChattingReplyBarHeight()) {
            setChattingReplyBarCustomHeight(mAspectFragment.getCustomChattingReplyBarHeight());
        }

        initExpandView();

        initFaceView();

        initInputText();

        initRecordView();

        initSendButton();

        adjustInputViewPlugin();

        showAudio2TextGuide();

        recoverCacheMsg();

        // Runs after the draft is restored, so in text mode hideRecordWindow shows the send button
        // when draft text is present.
        if (currentTextInput) {
            hideRecordWindow();
        } else {
            showRecordWindow();
        }

        photoChooseHelper = PhotoChooseHelper.getHelper();
        photoChooseHelper.init(context.getApplicationContext());

        // Chats that only support audio keep just the record bar: the voice toggle and expand
        // container become invisible and the face button is removed from layout.
        if (mAspectFragment.onlySupportAudio()) {
            mRecordView.setVisibility(View.INVISIBLE);
            mFaceView.setVisibility(View.GONE);
            setExpandViewContainerVisible(View.INVISIBLE);
        }
        if (null == mGridViewFragment) {
            mGridViewFragment = GridViewFragment.newInstance(mUserContext, mNeedRoundChattingImage, mRoundRadiusPixels, mPresenter, fragment);
        }
    }

    /**
     * Lets the aspect fragment reorder, hide or add to the four default items. It then rebuilds
     * the row in sorted order, skips hidden items, and adds the send container last so it sits at
     * the right end.
     */
    private void adjustInputViewPlugin() {
        initDefaultItems();
        replyBarItems = mAspectFragment.adjustCustomInputViewPlugins(fragment, mPresenter.getConversation(), replyBarItems);

        if (null != replyBarItems && replyBarItems.size() > 0) {
            replyBarViewsContainer.removeAllViews();
            Collections.sort(replyBarItems);
            for (int i = 0; i < replyBarItems.size(); i++) {
                if (!replyBarItems.get(i).isNeedHide()) {
                    replyBarViewsContainer.addView(replyBarItems.get(i).getView());
                }
            }
            adjustMargin();
            replyBarViewsContainer.addView(sendViewContainer);
        } else {
            adjustMargin();
        }
    }

    /**
     * Gives the first and last child of the row a 4 dp outer margin. After a rebuild, the last
     * child is the send container.
     */
    private void adjustMargin() {
        View view = replyBarViewsContainer.getChildAt(replyBarViewsContainer.getChildCount() - 1);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlp.rightMargin = DensityUtil.dip2px(context, 4);
        view.setLayoutParams(mlp);

        view = replyBarViewsContainer.getChildAt(0);
        mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlp.leftMargin = DensityUtil.dip2px(context, 4);
        view.setLayoutParams(mlp);
    }

    /**
     * Wraps the four built-in views as plugins with positions 0 to 3: voice toggle, edit area,
     * face button and expand container. getViewFromPluginIndex maps the same positions back to
     * views. The items are appended to any list that already exists.
     */
    private void initDefaultItems() {
        if (null == replyBarItems) {
            replyBarItems = new ArrayList<YWInputViewPlugin>();
        }
        YWInputViewPlugin item_record = new YWInputViewPlugin(mRecordView, 0);
        item_record.setIndex(0);

        YWInputViewPlugin item_edit = new YWInputViewPlugin(replyBarRecordEditViewContainver, 1);
        item_edit.setIndex(1);

        YWInputViewPlugin item_expression = new YWInputViewPlugin(mFaceView, 2);
        item_expression.setIndex(2);

        YWInputViewPlugin item_send = new YWInputViewPlugin(expandViewContainer, 3);
        item_send.setIndex(3);

        replyBarItems.add(item_record);
        replyBarItems.add(item_edit);
        replyBarItems.add(item_expression);
        replyBarItems.add(item_send);


        mVoicePluginItem = item_record;
    }

    /**
     * Sets up the expand toggle and its new-function badge. The badge shows only when the
     * presenter asks for it and the "ExpandButtonIsOldPref" flag is not yet set. Aspect icons are
     * used only when both checked and unchecked resources are given, and the container is hidden
     * when the aspect fragment asks.
     */
    private void initExpandView() {
        mExpandView = (WXIconFontView) mContentView.findViewById(R.id.reply_bar_expand);
        initDefaultResID(mExpandView, EXPAND_VIEW);
        IMClickManager.getInstance().setEasyierToTap(mExpandView, _4dp, _4dp, _9dp, _9dp);
        expandViewContainer = mContentView.findViewById(R.id.expand_view_container);
        mExpandNewFuncNotifyPoint = (CeBubble) mContentView.findViewById(R.id.reply_bar_expand_newfunc);
        mExpandNewFuncNotifyPoint.setVisibility(View.GONE);
        if (mPresenter.needNewFuncNotify()) {
            if (!IMPrefsTools.getBooleanPrefs(context, "ExpandButtonIsOldPref")) {
                mExpandNewFuncNotifyPoint.setVisibility(View.VISIBLE);
            } else {
                mExpandNewFuncNotifyPoint.setVisibility(View.GONE);
            }
        }
        if (mAspectFragment.getExpandViewCheckedBgResId() > 0 && mAspectFragment.getExpandViewUnCheckedBgResId() > 0) {
            mExpandView.initResId(mAspectFragment.getExpandViewCheckedBgResId(), mAspectFragment.getExpandViewUnCheckedBgResId());
        }

        mExpandViewOnClickListener = new ExpandViewOnClickListener();
        mExpandView.setOnClickListener(mExpandViewOnClickListener);
        if (mAspectFragment.needHideExpandView(mFragment,conversation)) {
            setExpandViewContainerVisible(View.GONE);
        }
    }

    /**
     * Hides the keyboard but keeps its height, so the grid fills the same space. It cancels
     * pending face and custom shows so only one panel opens, and unchecks the other toggles.
     * EXPAND_SHOW is posted after the 150 ms menu animation.
     */
    private void showExpandGridContent() {
        if (isKeyboardShowed) {
            hideKeyBoard(true);
        }
        handler.removeMessages(FACE_SHOW);
        handler.removeMessages(CUSTOM_SHOW);
        hideRecordWindow();
        hideFaceWindow();
        handler.sendEmptyMessageDelayed(EXPAND_SHOW, MENU_ANIMATION_DURATION);
    }

    /**
     * Checks the toggle before calling the listener, because the listener treats the checked state
     * as a request to open the grid.
     */
    public void performClickExpandView() {
        mExpandView.setChecked(true);
        mExpandViewOnClickListener.onClick(null);
    }

    /**
     * Voice toggle. When the aspect fragment gives a voice icon, the keyboard icon is used for the
     * checked state and the voice icon for the unchecked state. A nonzero record resource replaces
     * the image.
     */
    private void initRecordView() {
        mRecordView = (WXIconFontView) mContentView.findViewById(R.id.reply_bar_record);
        IMClickManager.getInstance().setEasyierToTap(mRecordView, _4dp, _4dp, _9dp, _9dp);
        if (null != mRecordView) {
            initDefaultResID(mRecordView, RECORD_VIEW);
            if (mAspectFragment.needHideVoiceView()) {
                mRecordView.setVisibility(View.GONE);
            } else {
                if (mAspectFragment.getVoiceViewBgResId() > 0) {
                    mRecordView.initResId(mAspectFragment.getKeyboardViewBgResId(), mAspectFragment.getVoiceViewBgResId());
                }
                if (null != mAspectFragment) {

                    int resid = mAspectFragment.getRecordResId(mPresenter.getConversation());
                    if (resid != 0) {
                        mRecordView.setImageResource(resid);
                    }
                }
                mRecordView.setOnClickListener(recordViewClickListener);
            }
        }
    }

    /**
     * Shows the audio-to-text guide once after installation, only when global config enables it,
     * the app id is 2 and the voice item and voice view are both visible. The user can dismiss it
     * with its button, or it hides itself after 5 seconds.
     */
    private void showAudio2TextGuide() {
        ViewStub viewStub = (ViewStub) mContentView.findViewById(R.id.audio2text_guide_viewstub);
        if (YWAPI.getYWSDKGlobalConfig().enableAutoRecognizeAudio2Text()
                && IMChannel.getAppId() == 2
                && mVoicePluginItem != null
                && !mVoicePluginItem.isNeedHide()
                && !mAspectFragment.needHideVoiceView()
                && FirstTimeUtil.isFirstTimeAfterInstallation(FirstTimeUtil.FirstTimeAction.AUDIO2TEXT_GUIDE)) {
            mAudio2TextGuide = viewStub.inflate();
            mAudio2TextGuide.setVisibility(View.VISIBLE);
            TextView ok = (TextView) mAudio2TextGuide.findViewById(R.id.audio2text_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAudio2TextGuide.setVisibility(View.GONE);
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAudio2TextGuide != null) {
                        mAudio2TextGuide.setVisibility(View.GONE);
                    }
                }
            }, 5000);
        }
    }

    /**
     * Face button. A positive resource from the aspect fragment replaces its icon, and a negative
     * one hides the button.
     */
    private void initFaceView() {
        mFaceView = (WXIconFontView) mContentView.findViewById(R.id.face_button);
        mReplyBarFaceNewfunc = mContentView.findViewById(R.id.reply_bar_face_newfunc);
        initDefaultResID(mFaceView, FACE_VIEW);
        IMClickManager.getInstance().setEasyierToTap(mFaceView, _4dp, _4dp, _9dp, _9dp);
        if (mAspectFragment.needHideFaceView()) {
            mFaceView.setVisibility(View.GONE);
        } else {
            if (mAspectFragment.getFaceViewBgResId() > 0) {
                mFaceView.initResId(mAspectFragment.getKeyboardViewBgResId(), mAspectFragment.getFaceViewBgResId());
            }

            if (null != mAspectFragment) {
                int resid = mAspectFragment.getFastReplyResId(mPresenter.getConversation());
                if (resid > 0) {
                    mFaceView.setImageResource(resid);
                } else if (resid < 0) {
                    mFaceView.setVisibility(View.GONE);
                }
            }
            // The target id comes from the fragment arguments. A non-empty extraUserId is used
            // instead of the short form of conversationId.
            String loginTargetId = mFragment.getArguments().getString("conversationId");
            String extraUserId = mFragment.getArguments().getString("extraUserId");
            final String shortTargetUserId = TextUtils.isEmpty(extraUserId) ? AccountUtils.getShortUserID(loginTargetId) : extraUserId;
            String feedbackAccount = IMPrefsTools.getStringPrefs(IMChannel.getApplication(),"FeedbackAccount","");
            // no face panel when chatting with the feedback account
            if (!TextUtils.isEmpty(feedbackAccount) && (feedbackAccount.equals(shortTargetUserId) || feedbackAccount.equals(loginTargetId))) {
                mFaceView.setVisibility(View.GONE);
            } else {
                mFaceView.setOnClickListener(faceViewClickListener);
            }
        }
    }

    public EditText getEditText() {
        return mInputText;
    }

    /**
     * Connects the input field to key, touch, text, paste, click and focus handling. It also
     * chooses how the return key sends when send-on-enter is enabled.
     */
    private void initInputText() {
        replyBarRecordEditViewContainver = mContentView.findViewById(R.id.reply_bar_record_layout);
        mInputText = (ClipboardEditText) mContentView.findViewById(R.id.chat_inputtext);
        mInputText.setChattingReplyBar(this);
        if (needRestChattingInputEditTextHeight()) {
            setChattingInputEditTextCustomHeight(mAspectFragment.getCustomChattingInputEditTextHeight());
        }
        mInputText.setOnKeyListener(sendListener);
        // Image paths pasted from the clipboard open the image viewer instead of being inserted as
        // text; see ImageViewerPasteListener.
        ImageViewerPasteListener pasteListener = new ImageViewerPasteListener(mUserContext, context, mPresenter.isMyComputerConv());
        mInputText.setOnTouchListener(this);
        mInputText.addTextChangedListener(new MyTextWatcher());
        mInputText.setOnPasteListener(pasteListener);
        mInputText.setOnPasteSmilyListener(this);
        mInputText.setOnClickListener(inputTextClickListener);
        mInputText.setOnFocusChangeListener(inputTextOnFocusChangeListener);

        // Posted so the width is read after the first layout, when getWidth no longer returns 0.
        mInputText.post(new InputTextRunnable());

        if (mFragment instanceof AspectChattingFragment) {
            onEnterSend = ((AspectChattingFragment) mFragment).sendMsgOnReturnKeyPressed();
            mBrand = Build.BRAND;
            // With send-on-enter, RIM and BlackBerry devices get a single-line field. Devices that
            // need return adaptation rely on MyTextWatcher instead of the editor action listener.
            if (onEnterSend) {
                if ("RIM".equals(Build.MANUFACTURER) || "BlackBerry".equals(Build.BRAND)) {
                    mInputText.setSingleLine(true);
                }
                // old Samsung keyboards deliver the return key as a '\n' in the text
                if ("samsung".equalsIgnoreCase(mBrand) && Build.VERSION.SDK_INT < 18) {
                    mNeedReturnAdaptation = true;
                }
                if (!mNeedReturnAdaptation) {
                    mInputText.setOnEditorActionListener(new InputTextOnEditorActionListener());
                }
            }
        }
    }

    /**
     * Send button with an enlarged tap area and an optional aspect background. Its container is
     * shown immediately when the voice view is hidden.
     */
    private void initSendButton() {
        mSendButton = (Button) mContentView.findViewById(R.id.chat_send);
        IMClickManager.getInstance().setEasyierToTap(mSendButton, _4dp, _8dp, _9dp, _9dp);
        sendViewContainer = mContentView.findViewById(R.id.send_view_container);
        if (mAspectFragment.needHideVoiceView()) {
            sendViewContainer.setVisibility(View.VISIBLE);
        }
        if (mAspectFragment.getSendButtonBgId() > 0) {
            mSendButton.setBackgroundResource(mAspectFragment.getSendButtonBgId());
        }
        mSendButton.setOnClickListener(sendButtonClickListener);
        if (currentTextInput) {
            hideRecordWindow();
        } else {
            showRecordWindow();
        }
    }

    @Override
    public void showReplyFragment(Fragment fragment, int resizeHeight) {

        if (isKeyboardShowed) {
            hideKeyBoard(true);
        }
        handler.removeMessages(FACE_SHOW);
        handler.removeMessages(EXPAND_SHOW);
        hideRecordWindow();
        hideFaceWindow();
        hideExpandWindow();
        Message msg = Message.obtain();
        msg.obj = fragment;
        msg.what = CUSTOM_SHOW;
        msg.getData().putInt(RESIZE_HEIGHT, resizeHeight);
        handler.sendMessageDelayed(msg, MENU_ANIMATION_DURATION);
        if (needRunOnReplyBarClick()) {
            reply.onReplyBarClick();
        }
    }

    @Override
    public void hideReplyFragment() {
        hideWindow();
        resizeBarHeight(true);
        keyboardShow = false;
        faceFragmentShow = false;
        expandFragmentShow = false;
    }

    @Override
    public void showRecordWindow() {
        mInputText.setVisibility(View.GONE);
        mInputText.setMaxLines(1);
        recordBar.setVisibility(View.VISIBLE);
        sendViewContainer.setVisibility(View.GONE);
        mRecordView.setChecked(true);
        IMClickManager.getInstance().setEasyierToTapWhenBigIconHasMulutipleChildren(recordBar.getRecordButton(), _4dp, _4dp, _6dp, _6dp);
    }

    /**
     * Rebuilds the field from mCurrentText with smiley spans and puts the caret at the end. The
     * tribe plugin lays out @ spans with a right margin of at least 25 dp, or the right drawable's
     * width if that is larger. Nothing happens when mCurrentText is empty.
     */
    public void setContentText() {
        EditText et = getCurrentEditText();
        mInputText.setMaxLines(edittextMaxLines);
        if (smilyManager != null && !TextUtils.isEmpty(mCurrentText)) {
            CharSequence str = smilyManager.getSmilySpan(context, mCurrentText,
                    (int) context.getResources().getDimension(R.dimen.aliwx_smily_column_width));
            if (!TextUtils.isEmpty(str) && str instanceof SpannableStringBuilder) {
                int rightMargin = DensityUtil.dip2px(context, 25);
                if (((ClipboardEditText) getCurrentEditText()).getRightDrawable() != null) {
                    rightMargin = Math.max(rightMargin, ((ClipboardEditText) getCurrentEditText()).getRightDrawable().getIntrinsicWidth());
                }
                if (IMConvUtil.isTribeConvAndXIntergreted(conversation, mXTribeChattingReplyBarImpl)) {
                    mXTribeChattingReplyBarImpl.handleTribeAtSpan(mUserContext, (SpannableStringBuilder) str, rightMargin, minInputEditWidth,
                            normalInputEditWidth);
                }
            }

            if (str != null) {
                et.setText(str);
            } else {
                et.setText(mCurrentText);
            }
            et.setSelection(mCurrentText.length());
        }
    }

    /**
     * Restores the conversation draft with smiley and @ spans. An empty draft clears any leftover
     * text in the field; when there is no draft at all, the field is left as it is.
     */
    private void recoverCacheMsg() {
        ConversationDraft draft = (ConversationDraft) mPresenter.getConversation().getConversationDraft();
        if (draft != null) {
            String messageFromDraft = draft.getContent();
            if (smilyManager != null && !TextUtils.isEmpty(messageFromDraft)) {
                CharSequence str = smilyManager.getSmilySpan(context, messageFromDraft,
                        (int) context.getResources().getDimension(R.dimen.aliwx_smily_column_width));
                if (!TextUtils.isEmpty(str) && str instanceof SpannableStringBuilder) {
                    int rightMargin = DensityUtil.dip2px(context, 20);
                    // With a right drawable, the record button's width is used as the margin
                    // instead of 20 dp.
                    if (((ClipboardEditText) getCurrentEditText()).getRightDrawable() != null) {
                        rightMargin = recordBar.getRecordButton().getWidth();
                    }
                    if (IMConvUtil.isTribeConvAndXIntergreted(conversation, mXTribeChattingReplyBarImpl)) {
                        mXTribeChattingReplyBarImpl.handleTribeAtSpan(mUserContext, (SpannableStringBuilder) str, rightMargin, minInputEditWidth,
                                normalInputEditWidth);
                    }
                }
                if (str != null && str.length() > 0) {
                    getCurrentEditText().setText(str);
                } else if (!TextUtils.isEmpty(messageFromDraft)) {
                    getCurrentEditText().setText(messageFromDraft);
                }
                // Places the caret only when both the draft and the field are non-empty, at the
                // draft's length.
                if (messageFromDraft.length() > 0 && getCurrentEditText().getText().length() > 0) {
                    getCurrentEditText().setSelection(messageFromDraft.length());
                }
            } else {
                if (!TextUtils.isEmpty(getCurrentEditText().getText())) {
                    getCurrentEditText().setText("");
                }
            }
        }
    }

    /**
     * With a known keyboard height, the window is switched to adjust-nothing and the container is
     * held at keyboard height while the keyboard slides in. After 150 ms, ShowKeyboard returns to
     * adjust-resize and collapses the container. Without a known height, it resizes at once.
     * Pending panel shows are cancelled first so a late message cannot open a panel over the
     * keyboard.
     */
    @Override
    public void showKeyboard() {
        addLayoutListener();
        handler.removeMessages(EXPAND_SHOW);
        handler.removeMessages(FACE_SHOW);
        handler.removeMessages(CUSTOM_SHOW);
        if (0 != keyboardHeight) {
            setSoftInputAdjust(true);
            resizeBarHeight(false);
            mInputText.postDelayed(new ShowKeyboard(), MENU_ANIMATION_DURATION);
        } else {
            setSoftInputAdjust(false);
            resizeBarHeight(true);
            replyBarContainer.requestLayout();
            if (needRunOnReplyBarClick()) {
                reply.onReplyBarClick();
            }
        }
        // The keyboard is requested only in text mode; in voice mode the field is hidden.
        if (currentTextInput) {
            mInputText.requestFocus();
            imm.showSoftInput(mInputText, InputMethodManager.SHOW_FORCED);
            isKeyboardShowed = true;
        }
        // Restores a caret position saved by the face button, if one exists.
        setEditTextSelection(currentEditSelectIndex);
    }

    @Override
    public void hideKeyBoard() {
        keyboardShow = false;
        hideKeyBoard(false);
        mGifSearchPresenter.hideGifSearchView();
        mLocalGifSearchPresenter.hideView();
    }

    /**
     * With keepConstantHeight true, the container stays at keyboardHeight for a panel that is
     * about to open; with false, it collapses to 0. When a height is known, adjust-nothing is set
     * now and HideKeyBoard switches back to adjust-resize after 200 ms, so the window does not
     * resize while the keyboard slides away.
     */
    private void hideKeyBoard(boolean keepConstantHeight) {
        if (0 == keyboardHeight) {
            setSoftInputAdjust(false);
        } else {
            setSoftInputAdjust(true);
            mInputText.postDelayed(new HideKeyBoard(), 200);
        }
        if (keepConstantHeight) {
            resizeBarHeight(false, keyboardHeight);
        } else {
            resizeBarHeight(true);
        }
        replyBarContainer.requestLayout();
        View curentFocus = context.getCurrentFocus();
        if (null != curentFocus) {
            imm.hideSoftInputFromWindow(curentFocus.getWindowToken(), 0);
            curentFocus.clearFocus();
        }
        if (mInputText.hasFocus()) {
            mInputText.clearFocus();
        }
        isKeyboardShowed = false;
    }

    /**
     * Acts only when the fragment aligns the reply bar. It uses the measured keyboard height, or
     * the saved preference when none is measured.
     */
    public void resizeBarHeight(boolean needResizeToDefault) {
        if (fragment.needAlignReplyBar()) {
            resizeBarHeight(needResizeToDefault, keyboardHeight == 0 ? IMPrefsTools.getIntPrefs(context, "replybar_keybord_height")
                    : keyboardHeight);
        }

    }

    /**
     * Changes the container's existing layout params in place, which take effect on the next
     * layout; several callers request a layout right after. For example, (false, 720) gives 720
     * px, (false, 0) gives WRAP_CONTENT, and (true, any value) gives 0, which hides the panel
     * area.
     */
    private void resizeBarHeight(boolean needResizeToDefault, int defaultHeight) {
        if (fragment.needAlignReplyBar()) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) replyBarContainer.getLayoutParams();
            if (needResizeToDefault) {
                p.height = 0;
            } else {
                if (defaultHeight == 0) {
                    p.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    p.height = defaultHeight;
                }
            }
        }
    }

    /**
     * Adjust-nothing is used while the container reserves the keyboard's space, and adjust-resize
     * otherwise. The state flag stays unspecified, and nothing changes unless the fragment aligns
     * the reply bar.
     */
    public void setSoftInputAdjust(boolean adjustNothing) {
        if (fragment.needAlignReplyBar()) {
            if (adjustNothing) {
                context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
            } else {
                context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
            }
        }
    }

    @Override
    public void hideRecordWindow() {
        if (currentTextInput) {
            mRecordView.setChecked(false);
            mInputText.setVisibility(View.VISIBLE);
            IMClickManager.getInstance().setEasyierToTapWhenBigIconHasMulutipleChildren(mInputText, _4dp, _4dp, _6dp, _6dp);
            recordBar.setVisibility(View.GONE);
            mInputText.setMaxLines(edittextMaxLines);
            if (mInputText.getText().length() > 0) {
                sendViewContainer.setVisibility(View.VISIBLE);
                setExpandViewContainerVisible(View.GONE);
            } else {
                sendViewContainer.setVisibility(View.GONE);
                setExpandViewContainerVisible(View.VISIBLE);
            }
        }
    }

    private void hideFaceWindow() {
        mFaceView.setChecked(false);
    }

    /**
     * The send listener sees the raw text even when it is empty. Text made only of spaces,
     * newlines, carriage returns or tabs, such as "  \n", is rejected with a toast. The aspect
     * fragment can take over the send by returning true; otherwise a text message is built. While
     * the login state is idle, the text stays in the field and is saved as a draft; otherwise the
     * field is cleared. Tribe @ data and GIF suggestions are cleared in every case.
     */
    private void onSendMsg() {
        UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Message_Send");
        EditText et = getCurrentEditText();
        String text = et.getText().toString();
        if(onMessageSendListener != null){
            onMessageSendListener.onMessageSend(text);
        }
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replace(" ", "").replace("\n", "").replace("\r", "").replace("\t", ""))) {
            IMNotificationUtils.getInstance().showToast(R.string.aliwx_msg_empty, context);
        } else {
            if (!mAspectFragment.onSendButtonClick(mFragment, mPresenter.getConversation(), text)) {
                createTextMessage(text);
            }
            // Conversations whose id starts with "cnbotbot" also send the text to the robot
            // service.
            if(mPresenter.getConversation() != null && mPresenter.getConversation().getConversationId().startsWith("cnbotbot")){
                ChatRobotSDKUtil.requestRobotServer(mPresenter.getConversation(), text, mUserContext.getIMCore().getWxAccount().getWXContext());
            }
            // keep the text as a draft while logged out
            if (((YWIMKit) YWAPI.getIMKitInstance(mUserContext.getShortUserId(), mUserContext.getAppkey())).getIMCore()
                    .getLoginState() == YWLoginState.idle) {
                saveConversationDraft();
            } else {
                mCurrentText = "";
                try {
                    et.setText("");
                } catch (RuntimeException e) {
                    Log.e(TAG,e.toString(),e);
                }
            }
        }
        if (IMConvUtil.isTribeConvAndXIntergreted(conversation, mXTribeChattingReplyBarImpl)) {
            mXTribeChattingReplyBarImpl.clearTribeAtDatas();
        }
        mGifSearchPresenter.hideGifSearchView();
    }

    /**
     * Maps plugin positions back to views: position 1 gives the field itself, not its container.
     * Position 3 and any other value give the expand container.
     */
    private View getViewFromPluginIndex( int index) {
        View view;
        switch (index) {
            case 0:
                view = mRecordView;
                break;
            case 1:
                view = mInputText;
                break;
            case 2:
                view = mFaceView;
                break;
            case 3:
                view = expandViewContainer;
                break;
            default:
                view = expandViewContainer;
                break;
        }
        return view;
    }

    /**
     * Resets the face and expand flags even when no panel is shown. The current panel is hidden
     * and both toggles are unchecked only while the activity is alive and the child manager can be
     * used. The container height is not changed.
     */
    public void hideWindow() {
        faceFragmentShow = false;
        expandFragmentShow = false;


        if (null != mCurrentFragment) {
            if (mFragment.getActivity() != null && !mFragment.getActivity().isFinishing()) {
                final FragmentManager childFragmentManager = mFragment.getChildFragmentManager();
                if (childFragmentManager == null || childFragmentManager.isDestroyed()) {
                    return;
                }
                childFragmentManager.beginTransaction()
                        .hide(mCurrentFragment).commitAllowingStateLoss();
                hideExpandWindow();
                hideFaceWindow();
            }
        }
    }

    /**
     * Like hideWindow, but also collapses the container. It skips the activity check and does not
     * touch the show flags.
     */
    public void hideWindowAndResizeReplyBar() {
        if (null != mCurrentFragment) {
            final FragmentManager childFragmentManager = mFragment.getChildFragmentManager();
            if (childFragmentManager == null || childFragmentManager.isDestroyed()) {
                return;
            }
            childFragmentManager.beginTransaction()
                    .hide(mCurrentFragment).commitAllowingStateLoss();
            hideExpandWindow();
            hideFaceWindow();
            resizeBarHeight(true);
        }
    }

    private void hideExpandWindow() {
        mExpandView.setChecked(false);
    }

    /**
     * Runs from EXPAND_SHOW. After showing the grid, it starts the background check for a freshly
     * taken photo.
     */
    public void showGridView() {
        if (needRunOnReplyBarClick()) {
            reply.onReplyBarClick();
        }
        expandFragmentShow = true;
        if (null == mGridViewFragment) {
            mGridViewFragment = GridViewFragment.newInstance(mUserContext, mNeedRoundChattingImage, mRoundRadiusPixels, mPresenter, fragment);
        }
        showFragment(mGridViewFragment);
        checkIfNeedToShowImageWhichUserMayWantToSend();
    }

    private void checkIfNeedToShowImageWhichUserMayWantToSend() {
        WXThreadPoolMgr.getInstance().doAsyncRun(checkPicToSend);
    }

    /**
     * Posts to the main handler, because the image check calls this from a pool thread.
     */
    private void doShowImageWhichUserMayWantToSend(ImageItem imageItem) {
        WxLog.d("ChattingReplayBar@contact", "doShowImageWhichUserMayWantToSend ");
        handler.post(new ShowImageWhichUserMayWantToSendRunnable(imageItem));
    }

    /**
     * Inflates the popup and its full-screen cover from their stubs the first time only; later
     * calls reuse them. Each padding grows by 5 dp.
     */
    private void checkOrInitMayWantSendPhotoWindow() {
        if (mPopupPhotoWindow == null) {
            mPopupPhotoWindow = (LinearLayout) ((ViewStub) mContentView.findViewById(R.id.popup_photo_window_stub)).inflate();
            mPopupPhotoWindowWholeCover = (View) ((ViewStub) mContentView.findViewById(R.id.popup_window_whole_cover_stub)).inflate();
            int padding5dip = IMUtil.dip2px(context, 5);
            mPopupPhotoWindow.setPadding(mPopupPhotoWindow.getPaddingLeft() + padding5dip, mPopupPhotoWindow.getPaddingTop() + padding5dip,
                    mPopupPhotoWindow.getPaddingRight() + padding5dip, mPopupPhotoWindow.getPaddingBottom() + padding5dip);
            mPopupPhotoWindowWholeCover.setOnTouchListener(new PopupPhotoWindowWholeCoverOnTouchListener());
            mPopupPhotoWindow.setOnClickListener(new PopupPhotoWindowOnClickListener());
            mPopupPhotoPic = (ImageView) mContentView.findViewById(R.id.popup_photo_pic);
        }
    }

    /**
     * Fades the popup out over 300 ms, only when it is visible and not already fading.
     */
    private void hidePopupPhotoWindow() {
        if (mPopupPhotoWindow != null && mPopupPhotoWindow.getVisibility() == View.VISIBLE && !hidingPopupPhotoWindow) {
            if (IMChannel.DEBUG) {
                WxLog.d("ChattingReplayBar@contact", "hidePopupPhotoWindow ");
            }
            int duration = 300;
            mPopupPhotoWindow.animate().alpha(0).setDuration(duration).setListener(hidePopupWindowAnimator);
        }
    }

    /**
     * Places the popup above the self-help menu while that menu is visible, then fades it in over
     * 300 ms.
     */
    private void showPopupWindow() {
        if (mPopupPhotoWindow != null) {
            if (IMChannel.DEBUG) {
                WxLog.d("ChattingReplayBar@contact", "showPopupWindow ");
            }
            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mPopupPhotoWindow.getLayoutParams();
            if (mAspectFragment instanceof ChattingFragment && ((ChattingFragment) mAspectFragment).getSelfHelpMenuBarContainer() != null
                    && ((ChattingFragment) mAspectFragment).getSelfHelpMenuBarContainer().getVisibility() == View.VISIBLE) {
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.service_window_menu_container);
            }
            mPopupPhotoWindow.setLayoutParams(layoutParams);
            int duration = 300;
            mPopupPhotoWindow.animate().alpha(1).setDuration(duration).setListener(showPopupWindowAnimator);
        }
    }

    private void meansWontWantToSendTheShowingPic() {
        currentWontWantToSendPopupPicId = currentShowingPopupPicId;
    }

    /**
     * Sends the offered image as a single-image message through the presenter.
     */
    private void sendMayWantToSendPic(String imagePath) {

        ArrayList<String> imagList = new ArrayList<String>();
        imagList.add(imagePath);
        mPresenter.sendMultiImageMsg(imagList, true, YWEnum.MessageShowType.DEFAULT);
    }

    public EditText getCurrentEditText() {

        EditText result;

        result = mInputText;

        return result;
    }

    /**
     * Replaces the current selection with str, adds spans, and puts the caret after the inserted
     * text. The insert is rejected when the current length plus the inserted length exceeds 1024;
     * for example, 1020 + 5 is refused. For source "abcd" with selection 1..3 and str "XY", the
     * result is "aXYd" with the caret at 3.
     */
    public void appendTextToInputText(String str, EditText et) {
        if (et != null) {
            if (smilyManager != null && !TextUtils.isEmpty(str)) {
                String source = et.getText().toString();
                if (source.length() + str.length() > 1024) {
                    IMNotificationUtils.getInstance().showToast(mFragment.getContext(), "文本长度不能超过 1024 哦~");
                    return;
                }
                int start = et.getSelectionStart();
                int selectEnd = et.getSelectionEnd();
                int length = str.length();
                str = source.substring(0, start) + str + source.substring(selectEnd);
                CharSequence span = smilyManager.getSmilySpan(context, str,
                        (int) context.getResources().getDimension(R.dimen.aliwx_smily_column_width));
                if (!TextUtils.isEmpty(span) && span instanceof SpannableStringBuilder) {

                    int rightMargin = DensityUtil.dip2px(context, 20);
                    if (((ClipboardEditText) getCurrentEditText()).getRightDrawable() != null) {
                        rightMargin = recordBar.getRecordButton().getWidth();
                    }
                    if (IMConvUtil.isTribeConvAndXIntergreted(conversation, mXTribeChattingReplyBarImpl)) {
                        mXTribeChattingReplyBarImpl.handleTribeAtSpan(mUserContext, (SpannableStringBuilder) span, rightMargin, minInputEditWidth,
                                normalInputEditWidth);
                    }
                }
                if (span != null) {
                    et.setText(span);
                } else {
                    et.setText(str);
                }
                // Converting to spans may shorten the text, so the caret is clamped to the end.
                if (start + length <= et.getText().length()) {
                    et.setSelection(start + length);
                } else {
                    et.setSelection(et.getText().length());
                }
            }

        }
    }

    /**
     * Request code 99 goes to the tribe plugin for member selection in tribe conversations. Every
     * other code goes to the grid fragment, including the quick-pick replay.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 99) {
            if (IMConvUtil.isTribeConvAndXIntergreted(conversation, mXTribeChattingReplyBarImpl)) {
                mXTribeChattingReplyBarImpl.handleMemberSelectRequestCode(mUserContext, data);
            }
        } else if (null != mGridViewFragment) {
            mGridViewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void sendImageMsg(String path) {
        if (!TextUtils.isEmpty(path)) {
            ArrayList<String> imagList = new ArrayList<String>();
            imagList.add(path);
            mPresenter.sendMultiImageMsg(imagList, true, YWEnum.MessageShowType.DEFAULT);
        }
    }

    /**
     * Keeps the bar in step with the field's text: send and expand swap, typing status, GIF and
     * associating-input searches, and tribe mention and delete handling.
     */
    private class MyTextWatcher implements TextWatcher {
        private int oldTextLength;

        private boolean firstTimeChange = true;

        private String oldText;

        private boolean deleteFromEnd;

        @Override
        public void afterTextChanged(Editable arg0) {
            doAssociatingInputQuery(arg0.toString());
            // The watcher removes itself before deleting the newline so that edit does not
            // re-enter this method, and adds itself back on both paths. Typing "hi\n" leaves "hi"
            // and sends it.
            if (mNeedReturnAdaptation && onEnterSend && "samsung".equalsIgnoreCase(mBrand)) {
                if (arg0.length() > 0) {
                    mInputText.removeTextChangedListener(this);
                    if ('\n' == arg0.charAt(arg0.length() - 1)) {
                        arg0.delete(arg0.length() - 1, arg0.length());
                        mInputText.clearFocus();
                        onSendMsg();
                        mInputText.addTextChangedListener(this);
                        return;
                    }
                    mInputText.addTextChangedListener(this);
                }
            }
            // The plugin receives the length, text and delete-position facts captured in
            // beforeTextChanged.
            if (IMConvUtil.isTribeConvAndXIntergreted(conversation, mXTribeChattingReplyBarImpl)) {
                mXTribeChattingReplyBarImpl.handleTribeDeleteCaseAtText(arg0, oldTextLength, oldText, deleteFromEnd);
            }

            // The previous length is kept so the mention check further down runs only when the
            // text grew.
            int oldLength = !TextUtils.isEmpty(mCurrentText) ? mCurrentText.length() : 0;
            mCurrentText = arg0.toString();
            ChattingReplayBar.this.searchGif(mCurrentText);
            if (arg0.length() > 0) {
                reply.onPrepareMsg(0);
            } else if (arg0.length() == 0) {
                reply.stopPrepareMsg(0);
                if(onMessageSendListener != null){
                    onMessageSendListener.onMessageSendingCancel();
                }
            }

            // Text mode with content: the send container replaces the expand container. If the
            // aspect fragment names another default item, by plugin position, that item is hidden
            // instead and expand stays visible. App id 2 hides expand in every case.
            if (arg0.length() > 0 && currentTextInput) {
                setExpandViewContainerVisible(View.GONE);
                if (mAspectFragment.getGoneViewWhenSendBtnVisible() != 3) {
                    View view = getViewFromPluginIndex(mAspectFragment.getGoneViewWhenSendBtnVisible());
                    setExpandViewContainerVisible(View.VISIBLE);
                    view.setVisibility(View.GONE);
                }
                if(2 == IMChannel.getAppId()) {
                    setExpandViewContainerVisible(View.GONE);
                }
                sendViewContainer.setVisibility(View.VISIBLE);

                // Records the narrowest field width seen while the send button takes space; 0
                // counts as unset.
                if (getCurrentEditText().getWidth() < minInputEditWidth || minInputEditWidth == 0) {
                    minInputEditWidth = getCurrentEditText().getWidth();
                }
            } else {
                // Empty text or voice mode restores the expand container and whatever view was
                // hidden for the send button. This is skipped when the voice view is hidden.
                if (!mAspectFragment.needHideVoiceView()) {
                    setExpandViewContainerVisible(View.VISIBLE);
                    if (mAspectFragment.getGoneViewWhenSendBtnVisible() != 3) {
                        View view = getViewFromPluginIndex(mAspectFragment.getGoneViewWhenSendBtnVisible());
                        view.setVisibility(View.VISIBLE);
                    } else {
                        if (mRecordView != null && mRecordView.getVisibility() != View.VISIBLE) {
                            mRecordView.setVisibility(View.VISIBLE);
                        }
                    }
                    sendViewContainer.setVisibility(View.GONE);
                }
            }

            // The mention check runs only on growth after user interaction, and only in tribe
            // conversations with the plugin.
            if ((inputEditTextClicked || isKeyboardShowed) && IMConvUtil.isTribeConvAndXIntergreted(conversation, mXTribeChattingReplyBarImpl)
                    && oldLength < mCurrentText.length()) {
                if (mXTribeChattingReplyBarImpl.checkSelectPeople(mCurrentText, causedBySmilyInput) && YWAPI.getYWSDKGlobalConfig().enableTheTribeAtRelatedCharacteristic()) {
                    reply.onSelectPeople();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // deleteFromEnd is true when the replaced range reaches the old end. Deleting the last
            // character of "abc" gives start 2 and count 1; 2 + 1 equals 3, so it is true.
            this.oldTextLength = arg0.length();
            oldText = arg0.toString();
            if (arg1 + arg2 == oldTextLength) {
                deleteFromEnd = true;
            } else {
                deleteFromEnd = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
    }

    public void stopInputStatus() {
        if (reply != null) {
            reply.stopPrepareMsg(0);
        }
    }


    private View replyBarContainer;

    /**
     * True when the aspect fragment supplies a positive custom bar height.
     */
    private boolean needResetChattingReplyBarHeight() {
        return (mAspectFragment.getCustomChattingReplyBarHeight() > 0) ? true : false;
    }

    private boolean needRestChattingInputEditTextHeight() {
        return (mAspectFragment.getCustomChattingInputEditTextHeight() > 0) ? true : false;
    }

    /**
     * Converts a dp height to pixels and sets full width for Relative or Linear layout params.
     * Other param types are left unchanged.
     */
    private void setChattingReplyBarCustomHeight(int height) {
        ViewGroup.LayoutParams params = mReplyBarLayout.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).height = DensityUtil.dip2px(context, height);
            ((RelativeLayout.LayoutParams) params).width = RelativeLayout.LayoutParams.MATCH_PARENT;
            mReplyBarLayout.setLayoutParams(params);
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).height = DensityUtil.dip2px(context, height);
            ((LinearLayout.LayoutParams) params).width = RelativeLayout.LayoutParams.MATCH_PARENT;
            mReplyBarLayout.setLayoutParams(params);
        }
    }

    private void setChattingInputEditTextCustomHeight(int height) {
        ViewGroup.LayoutParams params = mInputText.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).height = DensityUtil.dip2px(context, height);
            ((RelativeLayout.LayoutParams) params).width = RelativeLayout.LayoutParams.MATCH_PARENT;
            mInputText.setLayoutParams(params);
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).height = DensityUtil.dip2px(context, height);
            ((LinearLayout.LayoutParams) params).width = RelativeLayout.LayoutParams.MATCH_PARENT;
            mInputText.setLayoutParams(params);
        }
    }


    /**
     * Adds the face fragment hidden so that its first show needs only a show transaction. Once the
     * fragment exists, nothing happens.
     */
    public void initSmileyView() {
        if (null == mFaceViewFragment) {
            mFaceViewFragment = FaceViewFragment.newInstance(mPresenter, this, mUserContext);
            final FragmentManager childFragmentManager = mFragment.getChildFragmentManager();
            if (childFragmentManager == null || childFragmentManager.isDestroyed()) {
                return;
            }
            FragmentTransaction ft = childFragmentManager.beginTransaction();
            mAddedFragment.add(mFaceViewFragment);
            ft.hide(mFaceViewFragment).add(R.id.chat_main_frame_layout, mFaceViewFragment, TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Asks listeners to refresh custom expressions through a local broadcast, then shows the face
     * panel and restores the saved caret.
     */
    private void showSmileyView() {
        UTWrapper.controlClick(fragment.getExtraUtPageName(), "Expression_Icon");
        if (needRunOnReplyBarClick()) {
            reply.onReplyBarClick();
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("updateCustomExpressionAction"));
        faceFragmentShow = true;
        if (null == mFaceViewFragment) {
            mFaceViewFragment = FaceViewFragment.newInstance(mPresenter, this, mUserContext);
        }
        showFragment(mFaceViewFragment);
        setEditTextSelection(currentEditSelectIndex);
    }

    public void notifyGridViewContentChanged() {
    }

    /**
     * Returns false so the field still handles the touch and opens the keyboard itself. It cancels
     * pending panel shows and hides the open panel. The saved caret is dropped because the touch
     * places a new one.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        addLayoutListener();
        handler.removeMessages(EXPAND_SHOW);
        handler.removeMessages(FACE_SHOW);
        handler.removeMessages(CUSTOM_SHOW);
        hideWindow();
        if (v.equals(mInputText)) {
            currentEditSelectIndex = -1;
            inputEditTextClicked = true;
        }
        return false;
    }

    /**
     * Must be called when the screen goes away. It releases the record bar, unregisters the
     * quick-pick receiver and quits the associating-input thread.
     */
    public void recycle() {
        recordBar.recycle();
        unRegisterQuickPickBroadcastReceiver();
        if (inputHandlerThread != null) {
            inputHandlerThread.quit();
        }
    }

    @Override
    public void onPaste(View view) {
        if (view instanceof ClipboardEditText) {
            UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Message_Paste");
            WxLog.d(TAG, "current text:" + mInputText.getText());
            ClipboardManager clipboardManager = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager.hasText()) {
                String text = clipboardManager.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    appendTextToInputText(text, mInputText);
                }
            }
        }
    }

    /**
     * Saves the field text as the conversation draft. A new draft counts as a change only when it
     * is non-empty, and it sets the operation time to server time. For an existing draft, changed
     * text updates it; empty text resets the operation time to the conversation's latest message
     * time. The conversation list is reordered and the draft saved only when something changed.
     */
    private void saveConversationDraft() {

        ConversationDraft draft = (ConversationDraft) mPresenter.getConversation().getConversationDraft();
        boolean stateChanged = false;
        if (draft == null) {
            draft = new ConversationDraft(mInputText.getText().toString());
            mPresenter.getConversation().setConversationDraft(draft);
            if (!TextUtils.isEmpty(draft.getContent())) {
                stateChanged = true;
                mPresenter.getConversation().setLatestOperationTime(mUserContext.getIMCore().getServerTime());
            }
        } else {
            if (!mInputText.getText().toString().equals(draft.getContent())) {
                stateChanged = true;
                draft.setContent(mInputText.getText().toString());
                if (TextUtils.isEmpty(draft.getContent())) {
                    conversation.setLatestOperationTime(conversation.getLatestTimeInMillisecond());
                } else {
                    conversation.setLatestOperationTime(mUserContext.getIMCore().getServerTime());
                }
            }
            if (TextUtils.isEmpty(mInputText.getText().toString())) {
                draft.setContent("");
                conversation.setLatestOperationTime(conversation.getLatestTimeInMillisecond());
            }
        }
        if (stateChanged) {
            mUserContext.getIMCore().getConversationService().updateConversationPositionInCvsList(mPresenter.getConversation());
            mPresenter.getConversation().saveDraft();
        }
    }

    public void listScrollToBottom() {
        if (reply != null) {
            reply.onReplyBarClick();
        }
    }

    public View getReplyBarLayout() {
        return mReplyBarLayout;
    }

    /**
     * Builds an amr audio message using the file's byte length as its size.
     */
    private void createAudioMessage(String amrFilePath, int time) {
        File file = new File(amrFilePath);
        YWMessage ywMessage = YWMessageChannel.createAudioMessage(amrFilePath, time, (int) file.length(), "amr");
        reply.sendMessage(ywMessage);
    }

    /**
     * In tribe conversations with the plugin, the plugin builds the text message. The typing
     * status is stopped after sending.
     */
    private void createTextMessage(String text) {
        YWMessage ywMessage = null;
        if (IMConvUtil.isTribeConvAndXIntergreted(conversation, mXTribeChattingReplyBarImpl)) {
            ywMessage = mXTribeChattingReplyBarImpl.createTribeTextMessage(text);
        } else {
            ywMessage = YWMessageChannel.createTextMessage(text);
        }
        reply.sendMessage(ywMessage);
        stopInputStatus();
    }

    public void showInputAfterSelect() {
        if (isNeedShowInputMethod) {
            isNeedShowInputMethod = false;
            mInputText.post(new showInputMethodRunnable());
        }
    }

    private class showInputMethodRunnable implements Runnable {
        @Override
        public void run() {
            showInputMethod();
        }
    }

    /**
     * Registered lazily and only when the fragment aligns the reply bar, since only then does
     * keyboard height drive layout.
     */
    private void addLayoutListener() {
        if (fragment.needAlignReplyBar() && !layoutListenerAdded) {
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            layoutListenerAdded = true;
        }

    }

    /**
     * Unlike showKeyboard, this requests the keyboard without SHOW_FORCED and leaves the container
     * height and soft input mode unchanged.
     */
    public void showInputMethod() {
        addLayoutListener();
        mInputText.requestFocus();
        imm.showSoftInput(mInputText, 0);
        isKeyboardShowed = true;
    }

    /**
     * Reloads the saved keyboard height if it was lost, closes the keyboard and panels, and
     * rereads the associating-input switch.
     */
    public void onResume() {
        if (0 == keyboardHeight) {
            keyboardHeight = IMPrefsTools.getIntPrefs(context, "replybar_keybord_height");
        }
        hideKeyBoard();
        checkAssociatingInputSwitch();
    }

    public String getCurrentText() {
        return mCurrentText;
    }

    public void setCurrentText(String mCurrentText) {
        this.mCurrentText = mCurrentText;
    }

    public ClipboardEditText getInputText() {
        return mInputText;
    }

    public int getEdittextMaxLines() {
        return edittextMaxLines;
    }

    public void setCurrentTextInput(boolean currentTextInput) {
        this.currentTextInput = currentTextInput;
    }

    private int edittextMaxLines;

    public void handleAtMembers(Map<String, String> userIdByNick, boolean needResetTribeAtSpan) {
        if (null != mXTribeChattingReplyBarImpl) {
            mXTribeChattingReplyBarImpl.handleAtMembers(mUserContext, userIdByNick, needResetTribeAtSpan);
        }
    }

    public void handleAtMsg(final String conversationId, final HashMap<String, String> targetMap) {
        if (null != mXTribeChattingReplyBarImpl) {
            mXTribeChattingReplyBarImpl.handleAtMsg(mUserContext, conversationId, targetMap);
        }
    }

    /**
     * True when none of the keyboard, face panel or expand panel is marked as showing, meaning the
     * bar is being opened rather than switched.
     */
    private boolean needRunOnReplyBarClick() {
        return !keyboardShow && !faceFragmentShow && !expandFragmentShow;
    }

    /**
     * Quits any earlier thread before starting a new one, so repeated calls do not leave loopers
     * running.
     */
    public void initAssociatingInput(String chatToNick, AssociatingInputDisplayView associatingInputDisplayView) {
        mChatToNick = chatToNick;
        this.associatingInputDisplayView = associatingInputDisplayView;
        if (inputHandlerThread != null) {
            inputHandlerThread.quit();
        }
        inputHandlerThread = new HandlerThread("AssociatingInput");
        inputHandlerThread.start();
        inputHandler = new Handler(inputHandlerThread.getLooper());
    }

    /**
     * Whitespace-only text hides the suggestions. Otherwise the switch is reread lazily, and a
     * request is scheduled unless a network GIF search is active or the cache says no request is
     * needed. Typing "abc" quickly cancels the earlier requests, leaving one for "abc" 200 ms
     * after the last key.
     */
    private void doAssociatingInputQuery(String text) {
        if (associatingInputDisplayView != null) {
            if (text.trim().length() == 0) {
                associatingInputDisplayView.hideAssociatingInputContainer();
            } else {
                if (!associatingInputEnable) {
                    checkAssociatingInputSwitch();
                }
                // debounce the request while the user is typing
                if (!mGifSearchPresenter.isSearchNetGif() && inputHandler != null && associatingInputRequestRunnable != null
                        && associatingInputEnable && AssociatingInputDataCache.getInstance().needRequest(mChatToNick)) {
                    inputHandler.removeCallbacks(associatingInputRequestRunnable);
                    keyword = text.trim();
                    inputHandler.postDelayed(associatingInputRequestRunnable, 200);
                }
            }
        }
    }

    /**
     * The preference key is the long user id plus "_AssociatingInputSwitch", and it defaults to
     * off.
     */
    private void checkAssociatingInputSwitch() {
        associatingInputEnable = PreferenceManager.getDefaultSharedPreferences(fragment.getContext())
                .getBoolean(mUserContext.getLongUserId() + "_AssociatingInputSwitch", false);
    }

    public void showDefaultGifSearchView(){
        mGifSearchPresenter.showDefaultGifSearchView(context, mContentView, false);
    }

    /**
     * Skips robot conversations and looks at no more than the first 10 characters, so "hello
     * world!" becomes "hello worl". In network mode it searches the network and hides local
     * results. Otherwise a known keyword triggers a keyword search, and anything else hides
     * network results and searches local GIFs. Empty text hides the network view.
     */
    public void searchGif(String text) {
        if(conversation != null){
            if(AccountUtils.isCnBotbotUserId(conversation.getConversationId())){
                return;
            }
        }

        if (null != text && text.length() > 10) {
            text = text.substring(0, 10);
        }
        if (text != null && text.length() > 0) {
            if(mGifSearchPresenter.isSearchNetGif()){
                mLocalGifSearchPresenter.hideView();

                if(!TextUtils.isEmpty(text)){
                    mGifSearchPresenter.searchGif(context, mContentView, text);
                }else{
                    mGifSearchPresenter.showDefaultGifSearchView(context, mContentView, true);
                }
            }else{
                if(mGifSearchPresenter.containKeyword(text)){
                    // A search of the same 10-character keyword is not repeated; shorter or
                    // different keywords search again.
                    if(mLastSearchKeyword == null || mLastSearchKeyword.length() < 10 || !mLastSearchKeyword.equals(text)){
                        mGifSearchPresenter.searchKeyword(context, mContentView, text);
                        mLastSearchKeyword = text;
                    }
                }else{
                    mGifSearchPresenter.hideGifSearchView();
                    mLocalGifSearchPresenter.searchLocalGif(context, mContentView, text);
                }
            }
        } else {
            mGifSearchPresenter.hideGifSearchView();
        }
    }

    /**
     * Starts the GIF search and closes the associating-input suggestions so the two do not
     * overlap.
     */
    public void startSearchGifs(boolean isNetSearch){
        mGifSearchPresenter.startSearchGifs(isNetSearch);
        if(associatingInputDisplayView != null){
            associatingInputDisplayView.hideAssociatingInputContainer();
        }
    }

    /**
     * Stores the bitmap in the image cache, rounded first when rounding is enabled with a positive
     * radius, and logs the time the rounding took.
     */
    private void addCache(String path, Bitmap bitmap) {
        IMImageCache imageCache = IMImageCache.findOrCreateCache(context, StorageConstant.getFilePath());
        if (mNeedRoundChattingImage && mRoundRadiusPixels > 0) {
            long start = System.currentTimeMillis();
            imageCache.putBitmap(path, ImageUtils.getRoundBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), mRoundRadiusPixels));
            WxLog.d(TAG, "单图浏览Fragment,裁减出圆角的Time Cost：" + (System.currentTimeMillis() - start) + "ms");
        } else {
            imageCache.putBitmap(path, bitmap);
        }
    }

    /**
     * Unchecks the face toggle and hides a visible panel. It returns true only when a visible
     * panel was actually hidden.
     */
    public boolean hideReplyBar() {
        boolean removedExtFragment = false;
        keyboardShow = false;
        if (null != mFaceView && mFaceView.isChecked()) {
            hideFaceWindow();
        }
        if (null != mCurrentFragment) {
            if (mCurrentFragment.isVisible()) {
                hideReplyFragment();
                removedExtFragment = true;
            }
        }
        return removedExtFragment;
    }

    /**
     * Saves the smiley page selections and the draft, then closes panels and the keyboard and
     * stops the typing status.
     */
    public void onPause() {
        if (smilyManager != null) {
            smilyManager.recycle();
        }
        IMPrefsTools.setIntPrefs(context, "replybar_selected_gif_page" + mUserContext.getShortUserId(), selectedGifSmilyPage);
        IMPrefsTools.setIntPrefs(context, "replybar_selected_smily" + mUserContext.getShortUserId(), selectedSmily);
        IMPrefsTools.setIntPrefs(context, "replybar_selected_smily_page" + mUserContext.getShortUserId(), selectedSmilyPage);
        saveConversationDraft();
        hideWindow();
        resizeBarHeight(true);
        stopInputStatus();
        hideKeyBoard();
        ShortVideoKitProcesser.mHasClickedIMVideo = false;
    }

    /**
     * Hiding is applied unconditionally, but showing is applied only when the aspect fragment does
     * not ask to hide the expand view. Nothing happens while any needed field is null.
     */
    private void setExpandViewContainerVisible(int visibility){
        if(expandViewContainer != null && mFragment != null && conversation != null){
            if(visibility == View.VISIBLE){
                if(!mAspectFragment.needHideExpandView(mFragment,conversation)){
                    expandViewContainer.setVisibility(visibility);
                }
            }else{
                expandViewContainer.setVisibility(visibility);
            }

        }
    }

    /**
     * Resets the field when the text copy is empty, hides any open panel, and marks the keyboard
     * as shown because the click opens it.
     */
    class InputTextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            WxLog.d("ClipboardEditText", "OnClickListener");
            if (TextUtils.isEmpty(mCurrentText)) {
                try {
                    getCurrentEditText().setText("");
                } catch (RuntimeException e) {
                    WxLog.e(TAG, e.toString(), e);
                }
            }
            hideWindow();
            isKeyboardShowed = true;
        }
    }

    private class InputTextOnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus && associatingInputDisplayView != null) {
                associatingInputDisplayView.hideAssociatingInputContainer();
            }
        }
    }

    /**
     * The aspect fragment can take over the click by returning true. A checked toggle means voice
     * mode: the bar collapses, the record bar replaces the field, and the keyboard and panels
     * close. Unchecked returns to text mode, restores the text and opens the keyboard.
     */
    private class RecordViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            UTWrapper.controlClick(fragment.getExtraUtPageName(), "Voice_Icon");
            final boolean customFlag;
            if (null != mAspectFragment) {
                customFlag = mAspectFragment.onRecordItemClick(mFragment, mPresenter.getConversation());
            } else {
                customFlag = false;
            }
            WxLog.w(TAG,"mRecordView.onClick, customFlag = "+customFlag);
            if (!customFlag) {

                if (mRecordView.isChecked()) {

                    mRecordView.setContentDescription(IMChannel.getApplication().getString(R.string.aliwx_content_description_text));

                    resizeBarHeight(true);
                    replyBarContainer.requestLayout();
                    mInputText.setVisibility(View.GONE);
                    sendViewContainer.setVisibility(View.GONE);
                    mRecordView.setVisibility(View.VISIBLE);
                    setExpandViewContainerVisible(View.VISIBLE);
                    mInputText.setMaxLines(1);
                    recordBar.setVisibility(View.VISIBLE);

                    IMClickManager.getInstance().setEasyierToTapWhenBigIconHasMulutipleChildren(recordBar.getRecordButton(), _4dp, _4dp, _6dp, _6dp);

                    hideWindow();
                    if (isKeyboardShowed) {
                        hideKeyBoard();
                    }
                    currentTextInput = false;
                } else {
                    mRecordView.setContentDescription(IMChannel.getApplication().getString(R.string.aliwx_content_description_audio));
                    mInputText.setVisibility(View.VISIBLE);
                    if (mInputText.getText().length() > 0) {
                        sendViewContainer.setVisibility(View.VISIBLE);
                    } else {
                        mRecordView.setVisibility(View.VISIBLE);
                        sendViewContainer.setVisibility(View.GONE);
                        setExpandViewContainerVisible(View.VISIBLE);
                    }
                    mInputText.setMaxLines(edittextMaxLines);
                    recordBar.setVisibility(View.GONE);

                    IMClickManager.getInstance().setEasyierToTapWhenBigIconHasMulutipleChildren(mInputText, _4dp, _4dp, _6dp, _6dp);
                    currentTextInput = true;
                    hideWindow();
                    showKeyboard();
                    setContentText();
                }
                if (needRunOnReplyBarClick()) {
                    reply.onReplyBarClick();
                }
            }
        }
    }

    /**
     * The caret is saved before setContentText moves it to the end, so the smiley panel or
     * keyboard can put it back. A checked toggle hides the keyboard at constant height and posts
     * FACE_SHOW after 150 ms; unchecked returns to the keyboard. The new-function badge is cleared
     * once per user through a preference.
     */
    class FaceViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            currentEditSelectIndex = getCurrentEditText().getSelectionEnd();
            WxLog.w(TAG,"mFaceView.onClick, "+"mAspectFragment = "+mAspectFragment);

            final boolean customFlag;
            if (null != mAspectFragment) {
                customFlag = mAspectFragment.onFastReplyClick(mFragment, mPresenter.getConversation());
            } else {
                customFlag = false;
            }
            WxLog.w(TAG,"mFaceView.onClick, "+"customFlag = "+customFlag);
            if (!customFlag) {
                currentTextInput = true;
                setContentText();
                if (!context.isFinishing()) {
                    if (mFaceView.isChecked()) {
                        if (isKeyboardShowed) {
                            hideKeyBoard(true);
                        }
                        hideRecordWindow();
                        hideExpandWindow();
                        handler.removeMessages(EXPAND_SHOW);
                        handler.removeMessages(CUSTOM_SHOW);
                        handler.sendEmptyMessageDelayed(FACE_SHOW, MENU_ANIMATION_DURATION);
                    } else {
                        hideWindow();
                        keyboardShow = true;
                        showKeyboard();
                    }
                    mGifSearchPresenter.hideGifSearchView();
                    mLocalGifSearchPresenter.hideView();
                }
                if (IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(), mUserContext.getShortUserId() + "SHOW_FACE_VIEW_NEW", true)&&mReplyBarFaceNewfunc != null) {
                    mReplyBarFaceNewfunc.setVisibility(View.GONE);
                    IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(), mUserContext.getShortUserId() + "SHOW_FACE_VIEW_NEW", false);
                }
            }
        }
    }

    /**
     * The first click marks the expand button as seen and hides its badge. A checked toggle opens
     * the grid; unchecked closes panels and collapses the container.
     */
    private class ExpandViewOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mPresenter.needNewFuncNotify() && !IMPrefsTools.getBooleanPrefs(context, "ExpandButtonIsOldPref")) {
                IMPrefsTools.setBooleanPrefs(context, "ExpandButtonIsOldPref", true);
                mExpandNewFuncNotifyPoint.setVisibility(View.GONE);
            }
            currentTextInput = true;
            setContentText();
            mGifSearchPresenter.hideGifSearchView();
            mLocalGifSearchPresenter.hideView();
            if (!context.isFinishing()) {
                if (mExpandView.isChecked()) {
                    showExpandGridContent();
                } else {
                    hideWindow();
                    keyboardShow = false;
                    resizeBarHeight(true);
                }
            }
        }
    }

    private class InputTextRunnable implements Runnable {
        @Override
        public void run() {
            normalInputEditWidth = getCurrentEditText().getWidth();
        }
    }

    /**
     * Sends on the IME send or done action, or on an Enter key-down, and reports the event as
     * handled only in those cases.
     */
    private class InputTextOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                onSendMsg();
                handled = true;
            }
            return handled;
        }
    }

    private class SendButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            UTWrapper.controlClick(pageName, "onSendButtonClick");
            onSendMsg();
        }
    }

    /**
     * Records the visible height once, on the first layout, before any keyboard is up. It removes
     * itself on API 16 and later; on older versions it stays registered but does nothing because
     * windowHeight is no longer 0.
     */
    private class OnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            if (windowHeight == 0) {
                Rect r = new Rect();
                mContentView.getWindowVisibleDisplayFrame(r);
                windowHeight = r.bottom - r.top;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        }
    }

    /**
     * With windowHeight 2000 the threshold is 300 px. A visible height of 1100 gives a difference
     * of 900, which is saved as the keyboard height; a difference of 600 on a density-3 screen is
     * raised to 720. The container collapses because the keyboard now takes its place.
     */
    private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            if (mContentView != null) {
                Rect r = new Rect();
                mContentView.getWindowVisibleDisplayFrame(r);
                int heightDiff = windowHeight - (r.bottom - r.top);
                // a visible frame shrunk by more than 15% means the soft keyboard is showing
                if (heightDiff > windowHeight * 0.15) {
                    if (keyboardHeight != heightDiff) {
                        keyboardHeight = heightDiff;
                        keyboardHeight = keyboardHeight < MIN_HEIGHT ? MIN_HEIGHT : keyboardHeight;
                        IMPrefsTools.setIntPrefs(context, "replybar_keybord_height", keyboardHeight);
                        resizeBarHeight(true);
                        replyBarContainer.requestLayout();
                    }
                } else if (heightDiff == 0 && replyBarContainer.getBottom() == replyBarContainer.getTop()) {
                    keyboardShow = false;
                }
            }
        }
    }

    /**
     * Every key hides the photo popup. A Ctrl key is remembered, and any key other than Enter or
     * Ctrl clears it. Ctrl-left followed by an Enter key-down sends and resets, and returns true
     * so Enter adds no newline.
     */
    private class SendListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            hidePopupPhotoWindow();

            // Ctrl + Enter sends the message
            if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                mKeyCode = keyCode;
            }
            if ((keyCode != KeyEvent.KEYCODE_ENTER) && (keyCode != KeyEvent.KEYCODE_CTRL_LEFT) && (keyCode != KeyEvent.KEYCODE_CTRL_RIGHT)) {
                mKeyCode = 0;
            }
            if (((mKeyCode == KeyEvent.KEYCODE_CTRL_LEFT) || (mKeyCode == KeyEvent.KEYCODE_CTRL_RIGHT)) && (keyCode == KeyEvent.KEYCODE_ENTER)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                onSendMsg();
                mKeyCode = 0;
                return true;
            }
            if (mKeyCode == KeyEvent.KEYCODE_BACK) {
                hardKeyPressed = true;
                keyboardShow = false;
                return true;
            }

            return false;
        }
    }

    /**
     * Second half of hideKeyBoard: after the keyboard has gone, the window returns to
     * adjust-resize.
     */
    private class HideKeyBoard implements Runnable {

        @Override
        public void run() {
            setSoftInputAdjust(false);
        }
    }

    /**
     * Second half of showKeyboard: returns to adjust-resize, collapses the reserved space, tells
     * the reply callback if the bar is opening, and marks the keyboard as showing.
     */
    private class ShowKeyboard implements Runnable {

        @Override
        public void run() {
            setSoftInputAdjust(false);
            resizeBarHeight(true);
            replyBarContainer.requestLayout();
            if (needRunOnReplyBarClick()) {
                reply.onReplyBarClick();
            }
            keyboardShow = true;
        }
    }

    /**
     * Runs on the associating-input thread and requests suggestions for the chat partner's nick
     * with the latest keyword.
     */
    private class AssociatingInputRequestRunnable implements Runnable {

        @Override
        public void run() {
            if (!TextUtils.isEmpty(keyword)) {
                AssociatingInputManager.getInstance().asyncRequest(mChatToNick, keyword);
            }
        }
    }

    /**
     * Returns false so a touch on the cover also reaches the views underneath while the popup
     * fades out.
     */
    private class PopupPhotoWindowWholeCoverOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (IMChannel.DEBUG) {
                WxLog.d("ChattingReplayBar@contact", "mPopupPhotoWindowWholeCover onTouch! ");
            }
            hidePopupPhotoWindow();
            return false;
        }
    }

    /**
     * Loads the image into the popup and, once loading ends, tags the popup with the item so a
     * click can send it. It then fades the popup in and schedules it to hide after 30 seconds.
     */
    private class ShowImageWhichUserMayWantToSendRunnable implements Runnable {

        ImageItem imageItem;

        public ShowImageWhichUserMayWantToSendRunnable(ImageItem imageItem) {
            super();
            this.imageItem = imageItem;
        }

        @Override
        public void run() {
            checkOrInitMayWantSendPhotoWindow();
            mImageCache = PhotoChooseHelper.getHelper().getImageCache();
            ImageLoaderHelper.getHelper().loadBitmap(imageItem.getImagePath(), mPopupPhotoPic, mImageCache, imageItem.getOrientation(),
                    new ImageLoaderHelper.LoadListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onEnd() {
                            mPopupPhotoWindow.setTag(imageItem);
                            currentShowingPopupPicId = imageItem.getImageId();
                            showPopupWindow();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hidePopupPhotoWindow();
                                }
                            }, HIDE_SEND_PHOTO_WINDOW_DELAY_MILLIS);
                        }
                    });
        }
    }

    /**
     * Makes the cover visible so touches outside dismiss the popup, and enables clicks before the
     * fade-in.
     */
    private class ShowPopupWindowAnimator implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            mPopupPhotoWindowWholeCover.setVisibility(View.VISIBLE);
            mPopupPhotoWindow.setEnabled(true);
            mPopupPhotoWindow.setAlpha(0);
            mPopupPhotoWindow.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mPopupPhotoWindow.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * At the start of the fade-out, the shown image is recorded as not wanted, so it will not be
     * offered again even after a click sends it. The popup is disabled so clicks during the fade
     * do nothing. Ending or cancelling clears the guard and removes the popup from layout.
     */
    private class HidePopupWindowAnimator implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            mPopupPhotoWindowWholeCover.setVisibility(View.GONE);
            hidingPopupPhotoWindow = true;
            meansWontWantToSendTheShowingPic();
            mPopupPhotoWindow.setEnabled(false);
            mPopupPhotoWindow.setAlpha(1);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            hidingPopupPhotoWindow = false;
            mPopupPhotoWindow.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            hidingPopupPhotoWindow = false;
            mPopupPhotoWindow.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Sends the tagged image and hides the popup, but only while it is enabled.
     */
    private class PopupPhotoWindowOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mPopupPhotoWindow.isEnabled()) {
                Object tag = v.getTag();
                if (tag instanceof ImageItem) {
                    ImageItem imageItem = (ImageItem) tag;
                    String imagePath = imageItem.getImagePath();
                    sendMayWantToSendPic(imagePath);
                    hidePopupPhotoWindow();
                }
            }
        }
    }

    /**
     * Runs on a pool thread. It looks at the single newest image and, for the first one whose
     * lowercase path contains one of four camera or screenshot keywords, offers it when it was
     * added less than 30 seconds ago and is not the dismissed id.
     */
    private class CheckPicToSendRunnable implements Runnable {
        @Override
        public void run() {

            photoChooseHelper.init(context.getApplicationContext());
            List<ImageItem> list = photoChooseHelper.getNewestNImages(1);
            long timeNow = System.currentTimeMillis() / 1000;
            if (IMChannel.DEBUG) {
                WxLog.d("ChattingReplayBar@contact", "time now = " + timeNow);
            }
            if (list != null) {
                for (ImageItem op : list) {
                    if (op != null && op.getImagePath() != null) {
                        String path = op.getImagePath();
                        if (IMChannel.DEBUG) {
                            WxLog.d("ChattingReplayBar@contact", "ImageItem.getDateAdded() = " + op.getDateAdded());
                        }
                        // offer only a photo or screenshot taken just now
                        if (path.toLowerCase().indexOf("dcim") > 0 || path.toLowerCase().indexOf("screenshots") > 0
                                || path.toLowerCase().indexOf("截屏") > 0 || path.toLowerCase().indexOf("相机") > 0) {
                            long imageDateAdded = 0;
                            try {
                                // An unparseable add time stays 0, so its difference from the
                                // current time is huge and the image is not offered.
                                imageDateAdded = Long.valueOf(op.getDateAdded());
                            } catch (NumberFormatException e) {
                            }
                            // Both times are in seconds: an image added 12 seconds ago gives 12,
                            // which is under 30, so it is offered.
                            if (Math.abs(timeNow - imageDateAdded) < TIME_GAP_TO_JUDEGE_IF_WANT_SEND && !op.getImageId().equals(currentWontWantToSendPopupPicId)) {
                                doShowImageWhichUserMayWantToSend(op);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles pasted text that looks like an image path: an absolute path without whitespace
     * ending in gif, jpg, png or bmp, or any path under the app storage root, ignoring case.
     * Matching files open in the image viewer through startActivityForResult with request code 4.
     */
    private static class ImageViewerPasteListener extends AbstractPasteListener {
        private static final String IMAGE_COPY_PATH_PATTEN = "(^/(\\S)+[.]{1}(gif|jpg|png|bmp)$)|(^" + StorageConstant.getFilePath() + File.separator
                + "(\\S)+)";

        private Activity mContext;

        private UserContext mUserContext;

        private final boolean isMyComputerConv;

        private ImageViewerPasteListener(UserContext context, Activity activity, boolean isMyComputerConv) {
            mContext = activity;
            mUserContext = context;
            this.isMyComputerConv = isMyComputerConv;
        }

        @Override
        protected boolean checkImages(String path) {
            Matcher matcher = Pattern.compile(IMAGE_COPY_PATH_PATTEN, Pattern.CASE_INSENSITIVE).matcher(path);
            return matcher.find();
        }

        @Override
        protected void processImages(Context context, File file) {
            UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Message_Paste");
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(context, ShowImageActivity.class);
            intent.setAction("action_show_album");
            intent.putExtra("data", uri);
            intent.putExtra("needRoundChattingImg", false);
            intent.putExtra("roundPixels", 0.0f);
            intent.putExtra("extraMyComputer", isMyComputerConv);
            intent.putExtra("user_context", mUserContext);
            intent.putExtra("extraLongUserId", mUserContext.getLongUserId());
            mContext.startActivityForResult(intent, 4);
        }
    }

    public String getExtraUtPageName() {
        return fragment.getExtraUtPageName();
    }

    private OnMessageSendListener onMessageSendListener;


    public void setOnMessageSendListener(OnMessageSendListener onMessageSendListener) {
        this.onMessageSendListener = onMessageSendListener;
    }

    /**
     * Applies the saved caret only when it lies within the current text, then clears it so it is
     * used once. The check reads the field and the argument holds the same value at both call
     * sites.
     */
    private void setEditTextSelection(int currentEditSelectIndex) {
        if (getCurrentEditText().getText() != null && this.currentEditSelectIndex >= 0 && this.currentEditSelectIndex <= getCurrentEditText().getText().length()) {
            getCurrentEditText().setSelection(currentEditSelectIndex);
            this.currentEditSelectIndex = -1;
        }

    }

    /**
     * Lets a caller observe sends, including empty ones, and learn when the field becomes empty.
     */
    public interface OnMessageSendListener {

        void onMessageSend(String message);
        void onMessageSendingCancel();
    }

    /**
     * Skipped when the app id is 3. The first resource is for the checked state and the second for
     * the unchecked state, the same order as the aspect overrides in initExpandView. The face view
     * also shows its new-function badge until the user has opened the face panel.
     */
    private void initDefaultResID(WXIconFontView iconfountview, int viewType) {
        if (YWChannel.getAppId() != 3) {
            if (viewType == EXPAND_VIEW) {
                iconfountview.initResId(R.drawable.aliwx_reply_bar_close_normal, R.drawable.aliwx_reply_bar_expand_normal);
            }
            if (viewType == RECORD_VIEW) {
                iconfountview.initResId(R.drawable.aliwx_reply_bar_text_normal, R.drawable.aliwx_reply_bar_record_normal);
            }
            if (viewType == FACE_VIEW) {
                if (IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(), mUserContext.getShortUserId() + "SHOW_FACE_VIEW_NEW", true)) {
                    if (mReplyBarFaceNewfunc != null) {
                        mReplyBarFaceNewfunc.setVisibility(View.VISIBLE);
                    }
                }
                iconfountview.initResId(R.drawable.aliwx_reply_bar_text_normal, R.drawable.aliwx_reply_bar_face_normal);
            }
        }
    }

}
