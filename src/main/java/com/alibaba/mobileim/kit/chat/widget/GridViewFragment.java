/*
 * Builds the paged grid of reply-bar actions shown under a chat screen and handles the results of
 * the pickers, camera, viewers and contact screens those actions start, sending the resulting
 * messages through NormalChattingDetailPresenter. onCreateView keeps the inflater and root view,
 * then initExpandGridView asks initGridList for the visible items, splits them into pages of eight
 * and binds one GridView per page to a ViewPager with a dot indicator. Grid clicks are routed by
 * OnGridViewItemClickListener to each item's handler, its click listener, or the hosting
 * ChattingFragment. The camera temp file path is shared across recreation through the
 * IMAGE_TEMP_FILE preference: it is written on save and destroy, and read on restore and when a
 * camera result arrives.
 */
package com.alibaba.mobileim.kit.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.widget.NoScrollGridView;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.adapter.ExpandPagerAdapter;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.replybar.AlbumPluginActionHandler;
import com.alibaba.mobileim.kit.chat.replybar.CameraPluginActionHandler;
import com.alibaba.mobileim.kit.chat.replybar.HongbaoPluginActionHandler;
import com.alibaba.mobileim.kit.chat.replybar.ProfileCardPluginActionHandler;
import com.alibaba.mobileim.kit.chat.replybar.ShortVideoPluginActionHandler;
import com.alibaba.mobileim.kit.chat.replybar.VideoChatPluginActionHandler;
import com.alibaba.mobileim.kit.chat.replybar.VoiceChatPluginActionHandler;
import com.alibaba.mobileim.kit.chat.replybar.VoiceToTextPluginActionHandler;
import com.alibaba.mobileim.fundamental.widget.pageindicator.CirclePageIndicator;
import com.alibaba.mobileim.kit.chat.widget.qucikpick.PhotoQuickPickDialogFragment;
import com.alibaba.mobileim.kit.imageviewer.ShowImageActivity;
import com.alibaba.mobileim.kit.widget.WrapContentHeightViewPager;
import com.alibaba.mobileim.ui.videochat.VideoChatActivity;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.ShortVideoKitProcesser;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.expressionpkg.ExpressionPkgPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgPluginKitFactory;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridViewFragment extends Fragment {
	private static final String TAG = "GridViewFragment";

	/**
	 * Argument key for the round-chatting-image flag; onCreate reads it back and the image viewer
	 * intents forward it as "needRoundChattingImg".
	 */
	private static final String ARG_PARAM1 = "param1";

	/**
	 * Argument key for the corner radius in pixels; onCreate reads it back and it is forwarded to
	 * the viewer as "roundPixels".
	 */
	private static final String ARG_PARAM2 = "param2";

	private boolean mNeedRoundChattingImage;

	private float mRoundRadiusPixels;

	private UserContext mUserContext;

	private WrapContentHeightViewPager mExpandViewPager;

	private CirclePageIndicator mExpandViewPagerIndicator;

	private NoScrollGridView mGridView;

	private Context mContext;

	/**
	 * Hosting chat fragment, either set by the two-argument constructor or recovered from
	 * getParentFragment in onCreateView; almost every method dereferences it without a null check.
	 */
	private ChattingFragment mFragment;

	private View mView;

	private GridViewAdapter mGridAdapter;

	private List<ReplyBarItem> replyBarItemList;

	/**
	 * Height floor in pixels, set in onCreate to 240dp converted for the current density, so it is
	 * zero until onCreate has run.
	 */
	private int MIN_HEIGHT;

	private NormalChattingDetailPresenter mPresenter;

	private long mUserId;

	private String extraUtPageName;
	/**
	 * Visible items after the needHide filter; built once, then cleared and refilled on every
	 * initGridList call so each rebuild starts empty.
	 */
	private ArrayList<ReplyBarItem> mGridList;

	/**
	 * Items per page; for example 11 visible items give a first page of 8 and a second page of 3.
	 */
	private static final int EXPAND_GRIDVIEW_ITEM_MAX_COUNT = 8;
	private LayoutInflater mInflater;

	public static final String IMAGE_TEMP_FILE = "imageTempFile";
	public static final String PROFILE_CARD_CONTACT = "profileCardContact";

	/**
	 * Base of the reply-bar item ids; the built-in items use ids from 6001 to 6009, with video
	 * chat and voice chat using the literals 6004 and 6009.
	 */
	public static final int REPLY_BAR_ID_INDEX = 6000;
	private static final int ID_CAMERA = 6001;
	private static final int ID_ALBUM = 6002;
	public static final int ID_SHORT_VIDEO = 6003;
	public static final int ID_TEMP_EXPRESSIONPKG = 6008;
	private static final int ID_VOICE_TEXT = 6006;
	private static final int ID_PROFILE_CARD = 6007;
	private static final int ID_HONGBAO = 6005;

	/**
	 * Created lazily on the first album click and reused afterwards; hideWindow, onDestroy and an
	 * OK multi-picture result dismiss it.
	 */
	PhotoQuickPickDialogFragment mQuickPickPicPopWindow;

	public static final int PROFILE_CARD_REQUEST_CODE = 0x0005;// 名片请求码

	public static final int CAMERA_WITH_DATA = 1;

	@Deprecated
	public static final int PHOTO_PICKED_WITH_DATA = 2;

	/**
	 * 小视频录制完成
	 */
	public static final int SHORT_VIDEO_CAPATURED_WITH_DATA = 18;

	public static final int CAMERA_ORDER = 1;

	public static final int MULIT_PIC_CHOOSE_WITH_DATA = 10;
	public static final int SELECT_VIDEO_TRIBE_MEMBER_CODE = 32698;

	private Handler mUIHandler = new Handler(Looper.getMainLooper());
	/**
	 * Height applied to the root view; onCreate seeds it from the stored "replybar_keybord_height"
	 * preference, or MIN_HEIGHT when that is absent, and setGridViewHeight overwrites it.
	 */
	private int desiredHeight = 0;

	/**
	 * File the camera writes into; it is handed to CameraPluginActionHandler when the grid is
	 * built and mirrored in the IMAGE_TEMP_FILE preference so a recreated fragment can find it.
	 */
	private File mImageTempFile;

	/**
	 * No-argument constructor, which the framework uses when it recreates a fragment; in that case
	 * mFragment and mPresenter stay null until onCreateView takes them from the parent fragment.
	 */
	public GridViewFragment() {

	}

	/**
	 * Requires the chat fragment to have arguments. The page name for usage tracking comes from
	 * its "extraUtPageName" argument, then from the activity page name, and finally falls back to
	 * "Chat".
	 */
	public GridViewFragment(NormalChattingDetailPresenter presenter,
							ChattingFragment fragment) {
		mPresenter = presenter;
		mFragment = fragment;
		extraUtPageName = mFragment.getArguments().getString("extraUtPageName");
		if (extraUtPageName == null && getActivity() != null) {
			this.extraUtPageName = IMUtil.getActivityPageName(getActivity());
		} else if (extraUtPageName == null && getActivity() == null) {
			extraUtPageName = "Chat";
		}
	}

	/**
	 * Puts the image options and the UserContext into the arguments Bundle so they survive
	 * recreation, while the presenter and fragment go only into fields through the constructor.
	 */
	public static GridViewFragment newInstance(UserContext userContext,
			boolean needRoundChattingImage, float roundRadiusPixels,
			NormalChattingDetailPresenter presenter, ChattingFragment fragment) {
		GridViewFragment newInstance = new GridViewFragment(presenter,
				fragment);
		Bundle args = new Bundle();
		args.putBoolean(ARG_PARAM1, needRoundChattingImage);
		args.putFloat(ARG_PARAM2, roundRadiusPixels);
		args.putParcelable("user_context", userContext);
		newInstance.setArguments(args);
		return newInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mNeedRoundChattingImage = getArguments().getBoolean(ARG_PARAM1);
			mRoundRadiusPixels = getArguments().getFloat(ARG_PARAM2);
		}
		// Computes the floor before reading the stored height, because the floor is also the
		// default for that preference.
		MIN_HEIGHT = DensityUtil.dip2px(SysUtil.sApp, 240.0F);
		desiredHeight = IMPrefsTools.getIntPrefs(SysUtil.sApp, "replybar_keybord_height", MIN_HEIGHT);
		WxLog.d(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments are dereferenced without a null check, so this fragment must be created
		// through newInstance or be given an equivalent Bundle.
		mUserContext = (UserContext) getArguments().getParcelable(
				"user_context");
		mInflater = inflater;
		mView = mInflater.inflate(
				R.layout.aliwx_chatting_expand_view_pager_layout, container, false);

		// Happens after recreation through the no-argument constructor, when this fragment is
		// nested inside the ChattingFragment.
		if (mFragment == null) {
			mFragment = (ChattingFragment) getParentFragment();
			mPresenter = mFragment.getPresenter();
		}
		// Restoring must come before initExpandGridView, because the camera item's handler
		// receives mImageTempFile at the moment the item is built.
		onRestoreState();
		initExpandGridView();
		WxLog.d(TAG, "onCreateView");
		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persists the temp file path into preferences as well, since that path is not kept in the
		// Bundle.
		onSaveInstanceState();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		WxLog.d(TAG, "onAttach");
		mContext = context;
	}

	/**
	 * Ignores a height of zero and any call made before onCreateView has inflated mView. Smaller
	 * heights are raised to MIN_HEIGHT; for example, at density 2 the floor is 480px, so a request
	 * of 300 becomes 480.
	 */
	public void setGridViewHeight(int height){
		if(height == 0 || mView == null) {
			//mView还没有初始化,直接返回
			return;
		}
		if(height < MIN_HEIGHT){
			height = MIN_HEIGHT;
		}
		desiredHeight = height;
		ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
		layoutParams.height = desiredHeight;
		mView.setLayoutParams(layoutParams);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		WxLog.d(TAG, "onDetach");
		mContext = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The pager is rebuilt from scratch on every resume as well as in onCreateView, so changes
		// to conversation settings or custom items since the last build appear when the screen
		// returns.
		initExpandGridView();
		WxLog.d(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		WxLog.d(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		WxLog.d(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		// Saves the temp file path before super.onDestroy, while getActivity can still supply a
		// context for the preferences.
		onSaveInstanceState();
		if (mQuickPickPicPopWindow != null) {
			mQuickPickPicPopWindow.hideDialogFragment();
		}
		super.onDestroy();
		WxLog.d(TAG, "onDestroy");
	}
	
	/**
	 * The page count is the ceiling of items divided by eight; for example, 17 items give 17 / 8 =
	 * 2 with a remainder, so 3 pages, and an empty list gives 0 pages. Each page gets a fresh
	 * GridView and adapter, so mGridView and mGridAdapter end up referring to the last page only.
	 * All pages share one click listener.
	 */
	public void initExpandGridView() {
        OnGridViewItemClickListener gridViewItemClickLsitener = new OnGridViewItemClickListener();
        initGridList();
        int totalScreenNum;
        if (mGridList.size() % EXPAND_GRIDVIEW_ITEM_MAX_COUNT == 0) {
            totalScreenNum = mGridList.size() / EXPAND_GRIDVIEW_ITEM_MAX_COUNT;
        } else {
            totalScreenNum = mGridList.size() / EXPAND_GRIDVIEW_ITEM_MAX_COUNT + 1;
        }
        List<GridView> gridviewList = new ArrayList<GridView>(totalScreenNum);
        for (int i = 0; i < totalScreenNum; i++) {
            // Page i covers list positions from i*8 up to but not including the smaller of i*8+8
            // and the list size; for 17 items, page 2 covers positions 16 to 16.
            int start = i * EXPAND_GRIDVIEW_ITEM_MAX_COUNT;
            int end = start + EXPAND_GRIDVIEW_ITEM_MAX_COUNT;
            if (end > mGridList.size()) {
                end = mGridList.size();
            }
            List<ReplyBarItem> pagerView = new ArrayList<ReplyBarItem>();
            for (int j = start; j < end; j++) {
                pagerView.add(mGridList.get(j));
            }
            mGridView = (NoScrollGridView) mInflater.inflate(
                    R.layout.aliwx_chatting_detail_grid,  null);
            mGridAdapter = new GridViewAdapter(getActivity(), pagerView, mPresenter);
            mGridView.setAdapter(mGridAdapter);
            mGridView.setOnItemClickListener(gridViewItemClickLsitener);
            gridviewList.add(mGridView);
        }
        ExpandPagerAdapter adapter = new ExpandPagerAdapter(gridviewList);
        mExpandViewPager = (WrapContentHeightViewPager) mView.findViewById(R.id.reply_bar_expand_viewpager);
        mExpandViewPagerIndicator = (CirclePageIndicator) mView.findViewById(R.id.reply_bar_expand_viewpager_indicator);
        // The indicator is hidden when there is at most one page, including an empty grid.
        if (gridviewList.size() <= 1) {
            mExpandViewPagerIndicator.setVisibility(View.GONE);
        }
        // 对指示器做布局适配
        if (gridviewList.size() <= 4 && mExpandViewPager.getLayoutParams() != null
                && mExpandViewPager.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams)mExpandViewPager.getLayoutParams()).gravity = 56;
        }
        // The adapter must be set before the indicator is attached, because the indicator reads
        // its pages from the pager.
        mExpandViewPager.setAdapter(adapter);
        mExpandViewPagerIndicator.setViewPager(mExpandViewPager);
        // Reapplies the stored height to the freshly bound root view, so a rebuild keeps the
        // height chosen before.
        setGridViewHeight(desiredHeight);
    }

    /**
     * 初始化gridView的数据源
     */
    private void initGridList() {
        if (mGridList == null) {
            mGridList = new ArrayList<ReplyBarItem>();
        } else {
            mGridList.clear();
        }
		
		List<ReplyBarItem> victoryList = new ArrayList<>();
        List<ReplyBarItem> hiddenList = new ArrayList<ReplyBarItem>();
        ReplyBarItem defaultAlbumBarItem = addDefaultAlbumReplyBarItem(
                victoryList);

        ReplyBarItem defaultCameraBarItem = addDefaultCameraReplyBarItem(
                victoryList);

        // Copies only album and camera, because nothing else has been added yet; this snapshot is
        // the restricted list used for feedback conversations below.
        hiddenList.addAll(victoryList);
        ReplyBarItem shortVideoBarItem = ShortVideoKitProcesser.addShortVideoItemToReplyBar(mPresenter,
                getActivity(), mFragment, victoryList);

        // The short video processor may add nothing and return null, so a handler is attached only
        // when an item was actually added.
        if (shortVideoBarItem != null) {
            shortVideoBarItem.setHandler(new ShortVideoPluginActionHandler(shortVideoBarItem, mFragment, mPresenter));
        }
        if (IMChannel.getAppId() == 1) {
            addDefaultProfileCardReplyBarItem(victoryList);
        }

        if (ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory() != null) {
			if (SysUtil.sAPPID == 65){
				addTempExpressionPkgReplyBarItem(victoryList);
			}
		}
        addHongbaoReplyBarItem(victoryList);
        if (IMChannel.getAppId() == 2) {
            addDefaultVoiceToTextReplyBarItem(victoryList);
        }
        addVideoChatReplyBarItem(victoryList);
        addVoiceChatReplyBarItem(victoryList);

        // Album and camera visibility are decided here, after their creation, by the hosting
        // fragment's setting for this conversation.
        if (mFragment.showDefaultBarItems(mPresenter.getConversation())) {
            defaultCameraBarItem.setNeedHide(false);
            defaultAlbumBarItem.setNeedHide(false);
        } else {
            defaultCameraBarItem.setNeedHide(true);
            defaultAlbumBarItem.setNeedHide(true);
        }

        // A non-empty list from the two-argument getReplyBarItems replaces the built-in list
        // entirely, and the additional items are then ignored. Otherwise the additional items, if
        // there are any, are appended after the built-in ones.
        List<ReplyBarItem> additionalItems = mFragment.getReplyBarItems(mPresenter.getConversation());
        List<ReplyBarItem> customItems = mFragment.getReplyBarItems(mPresenter.getConversation(), victoryList);
        if (customItems != null && customItems.size() > 0) {
            replyBarItemList = customItems;
        } else {
            if (additionalItems != null) {
                victoryList.addAll(additionalItems);
            }
            replyBarItemList = victoryList;
        }

        String sessionId = mPresenter.getConversation().getConversationId();
        String feedbackAccount = IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "FeedbackAccount", "");
        // When a non-empty stored feedback account appears inside the conversation id, the grid is
        // cut back to the album and camera snapshot; their needHide flags still apply.
        if (!TextUtils.isEmpty(feedbackAccount) && sessionId != null && sessionId.contains(feedbackAccount)) {
            replyBarItemList.clear();
            replyBarItemList.addAll(hiddenList);
        }

        if (replyBarItemList != null && !replyBarItemList.isEmpty()) {
            for (ReplyBarItem item : replyBarItemList) {
                // Items flagged needHide are skipped. Video chat and voice chat are built with the
                // flag set, so they are left out unless something clears it before this loop runs.
                if (!item.isNeedHide()) {
                    mGridList.add(item);
                }
            }
        }
    }

    /**
     * Starts from the default icon and label, then takes each field of the fragment's custom photo
     * item only when it is usable: an image resource greater than zero, or a non-empty URL or
     * label.
     */
    @NonNull
    private ReplyBarItem addDefaultCameraReplyBarItem(
            List<ReplyBarItem> textBarItemList) {
        ReplyBarItem defaultCameraBarItem = new ReplyBarItem();
		defaultCameraBarItem.setItemImageRes(R.drawable.aliwx_reply_bar_camera);
		defaultCameraBarItem.setItemLabel(getString(R.string.aliwx_reply_bar_camera));
        if (mFragment.getCustomPhotoReplyBarItem() != null) {
            if (mFragment.getCustomPhotoReplyBarItem().getItemImageRes() > 0) {
                defaultCameraBarItem.setItemImageRes(mFragment.getCustomPhotoReplyBarItem().getItemImageRes());
            }
            if (!TextUtils.isEmpty(mFragment.getCustomPhotoReplyBarItem().getItemImageUrl())) {
                defaultCameraBarItem.setItemImageUrl(mFragment.getCustomPhotoReplyBarItem().getItemImageUrl());
            }
            if (!TextUtils.isEmpty(mFragment.getCustomPhotoReplyBarItem().getItemLabel())) {
                defaultCameraBarItem.setItemLabel(mFragment.getCustomPhotoReplyBarItem().getItemLabel());
            }
        }
        defaultCameraBarItem.setItemId(ID_CAMERA);
        // The handler captures the current mImageTempFile reference, so a path restored later
        // reaches the handler only after the grid is rebuilt.
        defaultCameraBarItem.setHandler(new CameraPluginActionHandler(defaultCameraBarItem, mFragment, mPresenter, mImageTempFile));
        textBarItemList.add(defaultCameraBarItem);
        return defaultCameraBarItem;
    }

    private ReplyBarItem addDefaultVoiceToTextReplyBarItem(
            List<ReplyBarItem> textBarItemList) {
        ReplyBarItem defaultVoiceToTextBarItem = new ReplyBarItem();
        defaultVoiceToTextBarItem.setItemImageRes(R.drawable.aliwx_reply_bar_voice_to_text);
        defaultVoiceToTextBarItem.setItemLabel(getString(R.string.aliwx_reply_bar_voice_to_text));
        defaultVoiceToTextBarItem.setItemId(ID_VOICE_TEXT);
        defaultVoiceToTextBarItem.setHandler(new VoiceToTextPluginActionHandler(defaultVoiceToTextBarItem,
                mFragment));
        textBarItemList.add(defaultVoiceToTextBarItem);
        return defaultVoiceToTextBarItem;
    }

	/**
	 * Passes this fragment to the handler, presumably so the contact choice can return here as
	 * PROFILE_CARD_REQUEST_CODE and be sent in onActivityResult.
	 */
	private ReplyBarItem addDefaultProfileCardReplyBarItem(
            List<ReplyBarItem> textBarItemList) {
		ReplyBarItem defaultProfileCardBarItem = new ReplyBarItem();
		defaultProfileCardBarItem
				.setItemImageRes(R.drawable.aliwx_reply_bar_profile_card);
		defaultProfileCardBarItem
				.setItemLabel(getString(R.string.aliwx_reply_bar_profile_card));
		defaultProfileCardBarItem.setItemId(ID_PROFILE_CARD);
		defaultProfileCardBarItem.setHandler(new ProfileCardPluginActionHandler(
				defaultProfileCardBarItem, mFragment, mUserContext, this));
		textBarItemList.add(defaultProfileCardBarItem);
		return defaultProfileCardBarItem;
	}

	/**
	 * Reuses the profile card icon with the fixed label "temp". The click looks up the plugin
	 * factory again and starts the store activity only when it still exists, adding the
	 * UserContext as an extra.
	 */
	private ReplyBarItem addTempExpressionPkgReplyBarItem(
			List<ReplyBarItem> textBarItemList) {
		ReplyBarItem defaultProfileCardBarItem = new ReplyBarItem();
		defaultProfileCardBarItem.setItemImageRes(R.drawable.aliwx_reply_bar_profile_card);
		defaultProfileCardBarItem.setItemLabel("temp");
		defaultProfileCardBarItem.setItemId(ID_TEMP_EXPRESSIONPKG);
		defaultProfileCardBarItem.setOnClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IXExpressionPkgPluginKitFactory expressionPluginFactory = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory();
				if(expressionPluginFactory != null){
					Intent expressionPkgStoreActivityIntent = expressionPluginFactory.createExpressionPkgKit()
							.getExpressionPkgStoreActivityIntent(v.getContext());
					expressionPkgStoreActivityIntent.putExtra("user_context",mUserContext);
					startActivity(expressionPkgStoreActivityIntent);
				}
			}
		});
		textBarItemList.add(defaultProfileCardBarItem);
		return defaultProfileCardBarItem;
	}

	/**
	 * The item carries both a handler and a listener that calls the same handler; a grid click
	 * takes the handler path first, so in this grid both routes end in execute().
	 */
	private void addVideoChatReplyBarItem(List<ReplyBarItem> textBarItemList) {
		final ReplyBarItem videoChatReplyBarItem = new ReplyBarItem();
		videoChatReplyBarItem.setItemId(6004);
		videoChatReplyBarItem
				.setItemImageRes(R.drawable.aliwx_reply_bar_video_chat);
		videoChatReplyBarItem.setItemLabel(getResources().getString(
				R.string.aliwx_chat_video));
		videoChatReplyBarItem
				.setItemOrder(100);
		videoChatReplyBarItem.setNeedHide(true);
		videoChatReplyBarItem.setOnClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoChatReplyBarItem.getHandler().execute();
			}
		});
		// The handler receives the value mGridAdapter holds at this point, which comes from the
		// previous build or is null on the first one, since the adapters are created after
		// initGridList returns.
		videoChatReplyBarItem.setHandler(new VideoChatPluginActionHandler(videoChatReplyBarItem, mFragment,mUserContext, mGridAdapter, mPresenter, this ));
		textBarItemList.add(videoChatReplyBarItem);
	}

    private void addVoiceChatReplyBarItem(List<ReplyBarItem> textBarItemList) {
        final ReplyBarItem videoChatReplyBarItem = new ReplyBarItem();
        videoChatReplyBarItem.setItemId(6009);
        videoChatReplyBarItem
                .setItemImageRes(R.drawable.aliwx_reply_bar_voice_chat);
        videoChatReplyBarItem.setItemLabel(getResources().getString(
                R.string.aliwx_chat_voice));
        videoChatReplyBarItem
                .setItemOrder(101);
        videoChatReplyBarItem.setNeedHide(true);
        videoChatReplyBarItem.setOnClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoChatReplyBarItem.getHandler().execute();
            }
        });
        videoChatReplyBarItem.setHandler(new VoiceChatPluginActionHandler(videoChatReplyBarItem, mFragment, mUserContext, mGridAdapter, mPresenter, this));
        textBarItemList.add(videoChatReplyBarItem);
    }

	/**
	 * The two preference keys are built around the short user id, one with it as a suffix and one
	 * as a prefix. The item is shown when the server state is 1, the local flag is set, or the app
	 * id is 1; otherwise it is built hidden.
	 */
	private void addHongbaoReplyBarItem(List<ReplyBarItem> textBarItemList) {
		SharedPreferences settings = IMPrefsTools.getPreferences(IMChannel
				.getApplication(), "HongbaoPrefs");
		boolean hongbaoEnableState = settings.getBoolean("HONGBAO_ENABLE_STATE"+mUserContext.getShortUserId(), false);
		int serverEnableState = settings.getInt(mUserContext.getShortUserId()+"HongbaoServerCreateEnableState", 0);
		final ReplyBarItem hongbaoReplyBarItem = new ReplyBarItem();
		hongbaoReplyBarItem.setItemId(ID_HONGBAO);
		hongbaoReplyBarItem
				.setItemImageRes(R.drawable.aliwx_reply_bar_hongbao_n);
		hongbaoReplyBarItem
		.setItemImageNewRes(R.drawable.aliwx_reply_bar_hongbao_p);
		hongbaoReplyBarItem.setItemLabel(getResources().getString(
				R.string.aliwx_hongbao));
		hongbaoReplyBarItem
				.setItemOrder(100);
		if(serverEnableState == 1 || hongbaoEnableState || IMChannel.getAppId() == 1){
		    hongbaoReplyBarItem.setNeedHide(false);
		}else{
		    hongbaoReplyBarItem.setNeedHide(true);
		}
		hongbaoReplyBarItem.setHandler(new HongbaoPluginActionHandler(hongbaoReplyBarItem, mFragment,mUserContext, mGridAdapter, mPresenter, this ));
		hongbaoReplyBarItem.setOnClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hongbaoReplyBarItem.getHandler().execute();
			}
		});
		textBarItemList.add(hongbaoReplyBarItem);
	}
	
	/**
	 * Defines a click listener that opens the quick-pick dialog and also sets a handler. Because
	 * onItemClick prefers the handler, a grid tap runs AlbumPluginActionHandler, and the listener
	 * runs only where something calls it directly.
	 */
	@NonNull
	private ReplyBarItem addDefaultAlbumReplyBarItem(List<ReplyBarItem> textBarItemList) {
		ReplyBarItem defaultAlbumBarItem = new ReplyBarItem();
		defaultAlbumBarItem
				.setItemImageRes(R.drawable.aliwx_reply_bar_album);
		defaultAlbumBarItem.setItemLabel(getString(R.string.aliwx_reply_bar_album));
		defaultAlbumBarItem.setOnClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//增加发图片入口：筛选图
				if (mFragment != null && mUserContext != null && mPresenter != null) {
					// The dialog is created once and re-initialised on each click with the current
					// conversation id and the fragment's QuickPickAction.
					if (mQuickPickPicPopWindow == null) {
						mQuickPickPicPopWindow = new PhotoQuickPickDialogFragment();
					}
					String conversationId = mPresenter.getConversation().getConversationId();
					mQuickPickPicPopWindow.init(mUserContext, mPresenter.isMyComputerConv(), extraUtPageName, mFragment.QuickPickAction, conversationId);
					mQuickPickPicPopWindow.showDialogFragment(getActivity().getSupportFragmentManager(), "PhotoQuickPickDialogFragment");
				} else {
					WxLog.i(TAG, "PhotoQuickPickDialogFragment mFragment=" + (mFragment) + ",mUserContext=" + (mUserContext) + ",mPresenter=" + (mPresenter));
				}
			}
		});
		if (mFragment.getCustomAlbumReplyBarItem() != null) {
			if (mFragment.getCustomAlbumReplyBarItem().getItemImageRes() > 0) {
				defaultAlbumBarItem.setItemImageRes(mFragment.getCustomAlbumReplyBarItem().getItemImageRes());
			}
			if (!TextUtils.isEmpty(mFragment.getCustomAlbumReplyBarItem().getItemImageUrl())) {
				defaultAlbumBarItem.setItemImageUrl(mFragment.getCustomAlbumReplyBarItem().getItemImageUrl());
			}
			if (!TextUtils.isEmpty(mFragment.getCustomAlbumReplyBarItem().getItemLabel())) {
				defaultAlbumBarItem.setItemLabel(mFragment.getCustomAlbumReplyBarItem().getItemLabel());
			}
		}
		defaultAlbumBarItem.setItemId(ID_ALBUM);
		defaultAlbumBarItem.setHandler(new AlbumPluginActionHandler(defaultAlbumBarItem, mFragment, mPresenter, mUserContext));
		textBarItemList.add(defaultAlbumBarItem);
		return defaultAlbumBarItem;
	}

	/**
	 * Each tap is dispatched in this order: the item's handler, then its click listener, then the
	 * hosting fragment's onReplyBarItemClick with the current conversation.
	 */
	class OnGridViewItemClickListener implements AdapterView.OnItemClickListener {
		public OnGridViewItemClickListener() {

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			GridViewAdapter aAdapter = (GridViewAdapter) parent.getAdapter();
			// Guards against an adapter that is missing or empty before looking up the tapped
			// position.
			if (aAdapter != null && aAdapter.getCount() != 0) {
				ReplyBarItem sItem = (ReplyBarItem) aAdapter.getItem(position);
				if (sItem.getHandler() != null) {
					sItem.getHandler().execute();
				} else if (sItem.getOnClicklistener() != null) {
					sItem.getOnClicklistener().onClick(view);
				} else {
					mFragment.onReplyBarItemClick(sItem,
							mPresenter.getConversation());
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		WxLog.i(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
		// An OK multi-picture result dismisses the quick-pick dialog before anything else,
		// whichever branch then handles it.
		if(Activity.RESULT_OK==resultCode && MULIT_PIC_CHOOSE_WITH_DATA == requestCode && null != mQuickPickPicPopWindow){
			mQuickPickPicPopWindow.hideDialogFragment();
		}
		List<YWMessage> ywMessages = new ArrayList<YWMessage>();
		// The hosting fragment gets the first chance to handle every result; when it returns true,
		// any messages it put into the list are sent in order and none of the branches below run.
		if(mFragment.onActivityResult(requestCode, resultCode, data, ywMessages)) {
			if(ywMessages.size() > 0) {
				for(YWMessage ywMessage : ywMessages) {
					mPresenter.sendMessage(ywMessage);
				}
			}
		}
		else if (requestCode == PHOTO_PICKED_WITH_DATA) {

			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			// Opens the image viewer for the picked URI; its result comes back as
			// IMAGE_PHOTO_PICKED_WITH_DATA and is sent by dealMultiImageAndVideoMsg.
			Intent intent = new Intent(getActivity(), ShowImageActivity.class);
			intent.putExtra("extraMyComputer", mPresenter
					.isMyComputerConv());
			intent.putExtra("fragmentType", "imageViewer");
			intent.setAction("action_show_album");
			intent.putExtra("data", uri);
			intent.putExtra("needRoundChattingImg", mNeedRoundChattingImage);
			intent.putExtra("roundPixels", mRoundRadiusPixels);
			intent.putExtra("user_context", mUserContext);
			intent.putExtra("extraLongUserId",
					mUserContext.getLongUserId());
			mFragment.startActivityForResult(intent,
					ImageHandler.ImageSender.IMAGE_PHOTO_PICKED_WITH_DATA);
		} else if (requestCode == CAMERA_WITH_DATA) {
			if (getActivity() != null) {
				// Falls back to the preference when the field was lost, for example when the
				// fragment was recreated while the camera was open.
				if(mImageTempFile==null&&!TextUtils.isEmpty(IMPrefsTools.getStringPrefs(getActivity(), IMAGE_TEMP_FILE))) {
					mImageTempFile = new File(IMPrefsTools.getStringPrefs(getActivity(), IMAGE_TEMP_FILE));
				}
				if(mImageTempFile!=null){
					Intent intent = new Intent(getActivity(), ShowImageActivity.class);
					intent.putExtra("fragmentType", "imageViewer");
					intent.putExtra("extraMyComputer", mPresenter.isMyComputerConv());
					intent.setAction("action_show_photo");
					intent.putExtra("data",
							mImageTempFile.getAbsolutePath());
					intent.putExtra("needRoundChattingImg", mNeedRoundChattingImage);
					intent.putExtra("roundPixels", mRoundRadiusPixels);
					intent.putExtra("user_context", mUserContext);
					intent.putExtra("extraLongUserId",
							mUserContext.getLongUserId());
					WxLog.i(TAG,"mFragment.startActivityForResult(intent, ImageHandler.ImageSender.IMAGE_CAMERA_WITH_DATA)");
					// The viewer result returns under request code 618 and is handled by
					// dealYWMultiImageAndVideoMsg further down.
					mFragment.startActivityForResult(intent,
							618);
				}
				// The temp file reference and its preference are cleared whether or not the viewer
				// was started, so each capture result is consumed only once.
				mImageTempFile = null;
				IMPrefsTools.removePrefs(getActivity(), IMAGE_TEMP_FILE);
			}else{
				// Without an activity the capture cannot be shown, so a monitoring alarm is
				// recorded instead and the temp file state is left unchanged.
				AppMonitorWrapper.alarmCommitFailWithNetStatus(TAG ,
						"cameraWithData","-1","onActivityResult:CAMERA_WITH_DATA:getActivity=null");
			}
		} else if (requestCode == ImageHandler.ImageSender.IMAGE_PHOTO_PICKED_WITH_DATA) {
			hideWindow();
			dealMultiImageAndVideoMsg(data);
		} else if (requestCode == ImageHandler.ImageSender.IMAGE_CAMERA_WITH_DATA) {
			hideWindow();
			dealWithImage(data);
		} else if (requestCode == SHORT_VIDEO_CAPATURED_WITH_DATA) {
			if (resultCode == Activity.RESULT_OK) {
				hideWindow();
				// Records the two usage events before handing the recording result to the short
				// video processor; nothing happens for a cancelled recording.
				UTWrapper.controlClick(extraUtPageName,"ShortVideo_Record");
				UTWrapper.controlClick(extraUtPageName,"ShortVideo_Send");
			    ShortVideoKitProcesser.dealWithShortVideoRecordResult(data, getActivity(), mPresenter,false);
			}
		} else if (requestCode == MULIT_PIC_CHOOSE_WITH_DATA) {
			if (resultCode == Activity.RESULT_OK) {
				hideWindow();
				dealMultiImageAndVideoMsg(data);
			}
		} else if (requestCode == 618) {
			if (resultCode == Activity.RESULT_OK) {
				hideWindow();
				dealYWMultiImageAndVideoMsg(data);
			}
		}

		else if (requestCode == PROFILE_CARD_REQUEST_CODE) {
			hideWindow();
			if (data == null) {
				return;
			}
			// Builds a profile card message from the chosen contact's id, avatar, signature and
			// display name, and sends nothing when no contact came back.
			IWxContact contact = data.getParcelableExtra("contact");
			if (contact != null) {
				YWMessage message = YWMessageChannel.createProfileCardMessage(
						contact.getLid(), contact.getAvatarPath(),
						contact.getSignatures(), contact.getShowName(), "-1", 0);
				mPresenter.sendMessage(message);
			}
		} else if (requestCode == 26) {
			// 筛选图发送请求返回
			handleQuickSendAfterDealPhotoResult(resultCode, data);
		} else if (requestCode == SELECT_VIDEO_TRIBE_MEMBER_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> memberList = data.getStringArrayListExtra("contactList");
				if (memberList != null && memberList.size() > 0) {
					// The channel id is mUserId, an underscore and the current time in
					// milliseconds, so each call produces a new id.
					String channelId = mUserId + "_" + System.currentTimeMillis();
					Intent intent = new Intent(getActivity(),
							VideoChatActivity.class);
					intent.putExtra("EXTRA_CALLING_TYPE",
							256);
					intent.putExtra("EXTRA_CHANNEL_ID", channelId);
					intent.putExtra("EXTRA_OPEN_TYPE",
							2);
					intent.putExtra("EXTRA_IS_MULTI_CHAT", true);
					intent.putExtra(
							"EXTRA_NEW_VideoChat_MEMBER_List",
							memberList);
					intent.putExtra("user_context", mUserContext);
					// The tribe id comes from the hosting fragment's "extraTribeId" argument and
					// is added only when that fragment has arguments.
					Bundle args = mFragment.getArguments();
					if (args != null) {
						intent.putExtra("EXTRA_VideoChat_TRIBE_ID",
								args.getLong("extraTribeId"));
					}
					startActivity(intent);
				}
			}
		}

	}

	/*
	 * 筛选图的返回
	 */
	private void handleQuickSendAfterDealPhotoResult(int resultCode, Intent data) {
		String resultPath = null;

		if (resultCode == Activity.RESULT_OK && (data != null)) {
			resultPath = data.getStringExtra(
					"resultPath");
		} else {
			resultPath = IMPrefsTools.getStringPrefs(IMChannel.getApplication(),
					"resultPath");
			WxLog.i(TAG, "respath=" + resultPath);
			if (TextUtils.isEmpty(resultPath)) {
				return;
			}
		}
		WxLog.i(TAG, "resultPath=" + resultPath);
		if (!TextUtils.isEmpty(resultPath)) {
			hideWindow();
			ArrayList<String> list = new ArrayList<String>();
			list.add(resultPath);
			mPresenter.sendMultiImageMsg(list, false, YWEnum.MessageShowType.DEFAULT);
		}
	}

	/**
	 * Dismisses the quick-pick dialog if one was created, and always asks the hosting fragment to
	 * hide its reply-bar window, so mFragment must be set.
	 */
	private void hideWindow() {
		if (mQuickPickPicPopWindow != null) {
			mQuickPickPicPopWindow.hideDialogFragment();
		}
		mFragment.hideReplyBarWindow();
	}
	
	/**
	 * Writes the path only when a temp file exists, so a null field never erases a path stored
	 * earlier.
	 */
	private void onSaveInstanceState(){
		if(mImageTempFile!=null){
			IMPrefsTools.setStringPrefs(getActivity(), IMAGE_TEMP_FILE, mImageTempFile.getAbsolutePath());
		}
	}

	/**
	 * Reads the preference into mImageTempFile when it is non-empty, and otherwise leaves the
	 * field as it is.
	 */
	private void onRestoreState(){
		if(!TextUtils.isEmpty(IMPrefsTools.getStringPrefs(getActivity(), IMAGE_TEMP_FILE))){
			mImageTempFile = new File(IMPrefsTools.getStringPrefs(getActivity(), IMAGE_TEMP_FILE));
		}
	}

	@Deprecated
	private void dealWithImage(Intent intent) {

		if (intent != null) {
			String imgOri = intent.getStringExtra(ImageHandler.ImageSender.EXTRA_IMAGE_ORI);
			if (imgOri == null) {
			    IMNotificationUtils.getInstance().showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
				return;
			}
			if (!new File(imgOri).exists()) {
				IMNotificationUtils.getInstance().showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
				return;
			}
			String imgComp = intent
					.getStringExtra(ImageHandler.ImageSender.EXTRA_IMAGE_COMP);
			if (!TextUtils.isEmpty(imgComp) && !new File(imgComp).exists()) {
			    IMNotificationUtils.getInstance().showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
				return;
			}

			if (!TextUtils.isEmpty(imgOri) && !TextUtils.isEmpty(imgComp)) {
				Rect imgOriRec = intent
						.getParcelableExtra(ImageHandler.ImageSender.EXTRA_IMAGE_ORI_REC);
				String type = intent.getStringExtra(ImageHandler.ImageSender.EXTRA_IMAGE_TYPE);
				int size = intent.getIntExtra(ImageHandler.ImageSender.EXTRA_IMAGE_SIZE, 0);
				createImageMsg(imgOri, imgComp, type, size, imgOriRec);
			}
		}
	}

	/**
	 * Passes the "result_list" paths on without checking them, together with "need_compress",
	 * which defaults to true.
	 */
	private void dealMultiImageAndVideoMsg(Intent intent) {
		if (intent != null) {
			ArrayList<String> results = intent
					.getStringArrayListExtra("result_list");
			boolean isSendOriImage = intent.getBooleanExtra(
					"need_compress", true);
			mPresenter.sendMultiImageAndVideoMsg(results, isSendOriImage);
		}
	}

	/**
	 * All paths are checked before any are sent: an empty or missing list, a null entry or a file
	 * that does not exist shows a toast and sends nothing, even when the other files exist.
	 */
	private void dealYWMultiImageAndVideoMsg(Intent intent) {
		if (intent != null) {
			ArrayList<String> results = intent
					.getStringArrayListExtra("result_list");
			if(results == null || results.size() == 0) {
			    IMNotificationUtils.getInstance().showToast(this.getString(R.string.image_select_fail), YWChannel.getApplication());
				return;
			}

			for(String src : results) {
				if(src == null) {
				    IMNotificationUtils.getInstance().showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
					return;
				}

				if(!new File(src).exists()) {
				    IMNotificationUtils.getInstance().showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
					return;
				}

			}
			boolean isSendOriImage = intent.getBooleanExtra(
					"need_compress", true);
			mPresenter.sendMultiImageAndVideoMsg(results, isSendOriImage);
		}
	}

	/**
	 * The image width and height come from the rectangle, so origImageRe must not be null.
	 */
	public void createImageMsg(String src, String thumb, String contenttype,
							   int size, Rect origImageRe) {
		YWMessage message = YWMessageChannel.createImageMessag(src,
				thumb, origImageRe.width(), origImageRe.height(), size,
				contenttype);
		mPresenter.sendMessage(message);
	}

	/**
	 * Holds the extra keys and request codes used by the image viewer results handled in
	 * onActivityResult.
	 */
	public class ImageHandler {

		public class ImageSender {
			public static final String EXTRA_IMAGE_COMP = "image_comp";

			public static final String EXTRA_IMAGE_ORI = "image_ori";

			public static final String EXTRA_IMAGE_ORI_REC = "image_ori_rect";

			public static final String EXTRA_IMAGE_TYPE = "image_type";

			public static final String EXTRA_IMAGE_SIZE = "image_size";

			public static final int IMAGE_CAMERA_WITH_DATA = 3;

			public static final int IMAGE_PHOTO_PICKED_WITH_DATA = 4;
		}
	}

}
