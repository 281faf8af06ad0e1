/*
 * Shows a conversation's image and video messages in a full-screen swipeable pager, one
 * ImageDetailFragment per page, and offers save, forward, copy, QR-reading and plugin menu actions
 * on the item being viewed. When the view is created, the conversation id from the arguments is
 * resolved and its message loader is asked asynchronously for either all image messages or all
 * custom messages. Custom messages are unpacked into device image messages. The callback fills
 * mImageMsgList, picks the starting page and refreshes the adapter and title. mCurrentPage indexes
 * mImageMsgList and is kept in step by onPageSelected. Actions find the live detail fragment for
 * the current message by matching message ids in ImageDetailFragment's shared instance list.
 * Single taps toggle the title bar, and long presses open the action dialog, which a background
 * Filter may rebuild with a QR entry.
 */
package com.alibaba.mobileim.kit.imageviewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.kit.chat.ImageDetailFragment;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.ui.web.CustomHybridActivity;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.QRBitmapProber;
import com.alibaba.mobileim.utility.TaskReceiverMgr;
import com.alibaba.mobileim.utility.custommsg.DeviceMsg;
import com.alibaba.mobileim.utility.custommsg.DeviceMsgKProcesser;
import com.alibaba.mobileim.utility.custommsg.DeviceMsgPProcesser;
import com.alibaba.mobileim.xplugin.tcms.TcmsOperWrapper;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.WXFileTools;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 聊天界面的图片浏览
 */
public class MultiImageFragment extends AspectChattingFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener, ImageDetailFragment.OnImageFragmentListener {
	private final static String TAG = "MultiImageFragment";
	public final static int ACTIVITY_REQUEST_CODE = 0x18;
	
	/**
	 * Static, so it is shared by every viewer instance; onCreate clears it so entries from an
	 * earlier viewer do not carry over.
	 */
	public static List<ImageDetailFragment> mImageFragmentInstanceList = new ArrayList<ImageDetailFragment>();
	// 如果加载本地图片和缩略图都出错，放在map里，下次重新加载
	public static Map<Long, Boolean> mFailImageMap = new HashMap<Long, Boolean>();

	/**
	 * Argument key for the conversation id that loadImageMessage resolves through the conversation
	 * manager.
	 */
	public static final String CONVERSATION_ID = "conversation_id";
	/**
	 * Key used both as an argument, for the message that opened the viewer, and in saved state,
	 * for the message on screen when state was saved.
	 */
	public static final String CURRENT_MESSAGE = "current_message";
	/**
	 * Argument flag; when true, loadImageMessage builds the list from custom device messages
	 * instead of plain image messages.
	 */
	public static final String NEED_DEVICE_IMG = "need_device_img";
	/**
	 * Saved-state key for title bar visibility, written in onSaveInstanceState and read back in
	 * initTitle with a default of true.
	 */
	private static final String TITLE_VISIBLE = "title_visible";
	private Context mContext;
	private QRScanFilter mQRScanFilter;

	private TextView mTxtImagePage;
	private ViewPager mPager;
	private HighDefinitionImageLoader mHighDefinitionImageLoader;

	/**
	 * Index into mImageMsgList of the page on screen; every action checks that it is below the
	 * list size before reading the list.
	 */
	private int mCurrentPage = 0;
	protected List<YWMessage> mImageMsgList = new ArrayList<YWMessage>();

	private ImagePagerAdapter mAdapter;
	private WxAlertDialog.Builder mAlertDialogBuilder;
	/**
	 * Held weakly so the QR filter can find the open dialog later without keeping a dismissed
	 * dialog alive.
	 */
	private WeakReference<AlertDialog> alertDialogWeakReference;
	private ImageView picBrowserBtn;
	/**
	 * When true, the adapter takes thumbnails from the message preview URL instead of the image
	 * message body.
	 */
	private boolean mIsMyComputerConv;
	private String mLongUserId = "";
	private String qrText;
    /**
     * True while the shown dialog already contains the QR entry; updateAlertDialog checks it so
     * the dialog is rebuilt at most once per QR result.
     */
    private boolean mIsQrCode = false;
    private ImageView mDefaultImageView;
    private IMAnimatorUtil mIMAnimatorUtil;
	private View mImagePageLayout;
	private View mImageTitleShadowLayout;
    /**
     * Advice objects for the three chatting-fragment pointcuts are created per instance, with this
     * fragment passed in.
     */
    private BaseAdvice baseAdvice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT, this);
    private BaseAdvice baseAdviceUI = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this);
    private BaseAdvice baseAdviceOperation = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, this);

    /**
     * Set by loadImageMessage; the adapter later casts it to Conversation to re-check messages
     * whose local preview file is gone.
     */
    private YWConversation conversation;

    /**
     * Passes both values to the two-argument constructor; they live only in fields, not in the
     * argument bundle.
     */
    public static MultiImageFragment newInstance(boolean isMyComputerConv, String longUserId) {
        MultiImageFragment f = new MultiImageFragment(isMyComputerConv, longUserId);
        return f;
    }

    /**
     * No-argument constructor used when the framework re-creates the fragment. It reads the
     * my-computer flag under key "extraMyComputer" if arguments are present, and takes the long
     * user id from mUserContext when that is set.
     */
    public MultiImageFragment(){
        Bundle args = getArguments();
        if(null != args){
            mIsMyComputerConv = args.getBoolean("extraMyComputer", false);
        }
        if(mUserContext != null){
            mLongUserId = mUserContext.getLongUserId();
        }
    }

    /**
     * The lint suppression covers a fragment constructor that takes parameters. Because these
     * values are not put into arguments, a re-created instance goes through the no-argument
     * constructor instead.
     */
    @SuppressLint("ValidFragment")
    public MultiImageFragment(boolean isMyComputerConv, String longUserId) {
        mIsMyComputerConv = isMyComputerConv;
        mLongUserId = longUserId;
    }

 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host is closed when external storage is unavailable or there is no conversation
        // manager, since loadImageMessage needs that manager to resolve the conversation. The
        // animator and QR filter are created only on the success path.
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (!WXFileTools.isSdCardAvailable()) {
            // 在外部储存读不到时
            IMNotificationUtils.getInstance().showToast(
                    R.string.aliwx_insert_sdcard, mContext);
            finish();
        } else {

            // Resets the shared static state so a new viewer does not see detail fragments or
            // failures left by a previous one.
            if (mImageFragmentInstanceList != null) {
                mImageFragmentInstanceList.clear();
            }
            if (mFailImageMap == null) {
                mFailImageMap = new HashMap<Long, Boolean>();
            }
            if(mUserContext.getIMCore().getConversationManager() == null){
                finish();
            } else{
                mIMAnimatorUtil = new IMAnimatorUtil();
                mQRScanFilter = new QRScanFilter();
                WxLog.d(TAG, "onCreate");
            }
        }
    }

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the pager, sizes it to the display, starts loading the messages, and sets up the
        // browse-all button; the message list stays empty until the loader callback fills it.
        View v = inflater
				.inflate(R.layout.aliwx_multi_image_player, container, false);
        mDefaultImageView = (ImageView) v.findViewById(R.id.image_detail_default_view);

        mTxtImagePage = (TextView) v.findViewById(R.id.multi_image_textview);
		 
		mAdapter = new ImagePagerAdapter(getChildFragmentManager());
		mPager = (ViewPager) v.findViewById(R.id.multi_image_viewpager);
		picBrowserBtn = (ImageView) v.findViewById(R.id.pic_browser_btn);

		// Sizes the pager to the full display: API 14 and above use Display.getSize, older
		// versions use getWidth and getHeight. Existing layout params are reused when present.
		if (Build.VERSION.SDK_INT >= 14) {
			Point displaySize = new Point();
			getActivity().getWindowManager().getDefaultDisplay()
					.getSize(displaySize);
			ViewGroup.LayoutParams layoutParam = mPager.getLayoutParams();
			if (layoutParam == null) {
				layoutParam = new ViewGroup.LayoutParams(displaySize.x,
						displaySize.y);
			} else {
				layoutParam.width = displaySize.x;
				layoutParam.height = displaySize.y;
			}
			mPager.setLayoutParams(layoutParam);
		} else {
			int width = getActivity().getWindowManager().getDefaultDisplay()
					.getWidth();
			int height = getActivity().getWindowManager().getDefaultDisplay()
					.getHeight();
			ViewGroup.LayoutParams layoutParam = mPager.getLayoutParams();
			if (layoutParam == null) {
				layoutParam = new ViewGroup.LayoutParams(width, height);
			} else {
				layoutParam.width = width;
				layoutParam.height = height;
			}
			mPager.setLayoutParams(layoutParam);
		}
		mPager.setAdapter(mAdapter);
		// Pages are separated by a 50-pixel margin. An offscreen limit of 1 keeps one page on each
		// side of the current page, so neighbouring detail fragments stay alive for swipes.
		mPager.setPageMargin(50);
		mPager.setOffscreenPageLimit(1);
		mPager.setOnPageChangeListener(this);
		mImagePageLayout = v.findViewById(R.id.multi_image_textview_layout);
		mHighDefinitionImageLoader = HighDefinitionImageLoader.getInstance();
		// The counter text reads "0 of 0" in the string's format until the load callback supplies
		// real numbers.
		initTitleText();

        // After re-creation, the saved current message becomes the target so the viewer reopens on
        // the same item. Otherwise the failure map is cleared and the CURRENT_MESSAGE argument
        // decides the start page.
        if (savedInstanceState != null) { // 重新打开的
			Message currentMessage = (Message) savedInstanceState
					.getSerializable(CURRENT_MESSAGE);
			if (currentMessage != null) {
				loadImageMessage(currentMessage, v,
						savedInstanceState);
			} else {
				mFailImageMap.clear();
				loadImageMessage(null, v, savedInstanceState);
			}
		} else {
			mFailImageMap.clear();
			loadImageMessage(null, v, savedInstanceState);
		}
        // The browse-all button is hidden only when YWChannel.getAppId() returns 3.
        if (YWChannel.getAppId() == 3) {
        	picBrowserBtn.setVisibility(View.GONE);
		} else {
			picBrowserBtn.setVisibility(View.VISIBLE);
		}
		picBrowserBtn.setOnClickListener(this);
        WxLog.d(TAG, "onCreateView");
        return v;
	}

    /**
     * Runs after the list is loaded and only when mCurrentPage is in range. It restores title bar
     * and shadow visibility from saved state, so hidden stays hidden after rotation. It also
     * points the back control at finish and hides both title-right controls.
     */
    private void initTitle(View v, Bundle savedInstanceState) {
        if (!mImageMsgList.isEmpty() && mCurrentPage < mImageMsgList.size()) {
            mImageTitleShadowLayout = v.findViewById(R.id.multi_image_shadow_view_layout);
            mImagePageLayout = v.findViewById(R.id.multi_image_textview_layout);

            if (savedInstanceState != null) { // 屏幕旋转时
                boolean isTitleVisible = savedInstanceState
                        .getBoolean(TITLE_VISIBLE, true);
                if (isTitleVisible) {
                    mImagePageLayout.setVisibility(View.VISIBLE);
                    mImageTitleShadowLayout.setVisibility(View.VISIBLE);
                } else {
                    mImagePageLayout.setVisibility(View.GONE);
                    mImageTitleShadowLayout.setVisibility(View.GONE);
                }
            }
            v.findViewById(R.id.title_back).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
            v.findViewById(R.id.aliwx_title_button).setVisibility(View.GONE);
            v.findViewById(R.id.aliwx_title_button_tv).setVisibility(
                    View.GONE);
        }
    }


    /**
     * Items with sub type 3 are handled as videos here and in the adapter, which gives them a
     * VideoInfo; all other items are saved as pictures.
     */
    private void savePicOrVideo() {
        if (!mImageMsgList.isEmpty() && mCurrentPage < mImageMsgList.size()) {
            if (mImageMsgList.get(mCurrentPage).getSubType() == 3) {
                saveVideo();
            } else {
                savePic();
            }
        }
    }

    /**
     * Delegates to the detail fragment showing the current message. Nothing happens if that
     * fragment is not alive.
     */
    private void saveVideo() {
        UTWrapper.controlClick("ShowImageActivity", "ShortVideo_Save");

        ImageDetailFragment currentImageFragmentInstance = getCurrentImageFragmentInstance(mImageMsgList.get(mCurrentPage));
        if (currentImageFragmentInstance != null) {
            currentImageFragmentInstance.saveVideo();
        }
    }

    /**
     * Same delegation as saveVideo for pictures, with its own range check and click statistic.
     */
    private void savePic() {
		UTWrapper.controlClick("ShowImageActivity", "Picture_Save");

		if (!mImageMsgList.isEmpty() && mCurrentPage < mImageMsgList.size()) {
			ImageDetailFragment currentImageFragmentInstance = getCurrentImageFragmentInstance(mImageMsgList.get(mCurrentPage));
			if (currentImageFragmentInstance != null) {
				currentImageFragmentInstance.saveImage();
			}
		}
    }

    /**
     * Scans ImageDetailFragment's shared instance list and returns the first fragment whose image
     * id equals the message id. It returns null when no live fragment shows that message, for
     * example after the pager has discarded the page.
     */
    private ImageDetailFragment getCurrentImageFragmentInstance(YWMessage message) {
        List<ImageDetailFragment> instanceList =  ImageDetailFragment.getInstanceList();
        if (instanceList != null && instanceList.size() > 0) {
            for (ImageDetailFragment imageDetailFragment : instanceList) {
                if (imageDetailFragment.getImageId() == message.getMsgId()) {
                    return imageDetailFragment;
                }
            }
        }
        return null;
    }

    /**
     * Passes the context and current message to task 2 of TaskReceiverMgr in that order. The
     * completion runnable does nothing, so the viewer stays open afterwards.
     */
    private void forwardMsg() {
		if (!mImageMsgList.isEmpty() && mCurrentPage < mImageMsgList.size()) {
			YWMessage ywMessage = mImageMsgList.get(mCurrentPage);
			ArrayList<Object> para = new ArrayList<Object>();
			para.add(mContext);
			para.add(ywMessage);
			TaskReceiverMgr.getInstance().beginTask(
					2, para, new Runnable() {
						@Override
						public void run() {
						}
					});
        }
    }


    /**
     * Sleeps 500 ms on the calling thread before opening the chat. P2P type opens a single chat
     * with the user object's string; every other type is treated as a tribe id.
     */
    private void startYWChattingActivity(Object userObject, int extraConversationType) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (extraConversationType == YWConversationType.P2P.getValue()) {
            startConversion(userObject.toString());
        } else {
            startTribeConversation(userObject.toString());
        }
    }

    /**
     * The user id is lower-cased for extraUserId but passed unchanged as extraAppKey. CLEAR_TOP
     * brings an existing chat activity forward, and the viewer then closes itself.
     */
    private void startConversion(String extraUserId){
        Intent intent = new Intent(YWChannel.getApplication(),
                WxChattingActvity.class);
        intent.putExtra("user_context", mUserContext);
        intent.putExtra("extraUserId", extraUserId.toLowerCase());
        intent.putExtra("extraAppKey", extraUserId);
        intent.putExtra("conversationType", YWConversationType.P2P.getValue());
        intent.putExtra(YWAccountType.class.getSimpleName(), YWAccountType.open.getValue());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
        finish();
    }

    /**
     * Tribe version of startConversion: the tribe id goes in extraTribeId, the app key is empty,
     * and the conversation type is Tribe.
     */
    private void startTribeConversation(String extraTribeId){
        Intent intent = new Intent(YWChannel.getApplication(),
                WxChattingActvity.class);
        intent.putExtra("user_context", mUserContext);
        intent.putExtra("extraTribeId", extraTribeId);
        intent.putExtra("extraAppKey", "");
        intent.putExtra("conversationType", YWConversationType.Tribe.getValue());
        intent.putExtra(YWAccountType.class.getSimpleName(), YWAccountType.open.getValue());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
        finish();
    }

	/**
	 * Depending on the TCMS environment type, re-sends the image to one fixed single chat and one
	 * fixed tribe, then shows a toast. The test branch builds messages with the resolution type
	 * and the online branch without it. Any other environment type does nothing.
	 */
	private void yunWangForwardMsg(Message ywMessage) {
		WXType.WXEnvType envType = TcmsOperWrapper
				.getInstance().getWxEnvType();
		if (envType == WXType.WXEnvType.test) {
			YWConversation con2Tom = mUserContext
					.getIMCore()
					.getConversationService()
					.getConversationByConversationId(
							"iwangxindemouser01");
			if (con2Tom == null) {
				con2Tom = mUserContext
						.getIMCore()
						.getConversationService()
						.getConversationCreater()
						.createConversationIfNotExist(
								AccountUtils
										.getShortUserID("iwangxindemouser01"));
			}
			if (con2Tom != null && ywMessage != null) {
				YWMessage newMessage = YWMessageChannel
						.createImageMessage(ywMessage.getContent(),
								ywMessage.getImagePreUrl(),
								ywMessage.getWidth(), ywMessage.getHeight(),
								ywMessage.getFileSize(),
								ywMessage.getMimeType(),
								ywMessage.getSendImageResolutionType());
				con2Tom.getMessageSender().sendMessage(newMessage, 120, null);
			}
			// The tribe id comes from stripping the "tribe" prefix and parsing the rest, so
			// "tribe1000000001" becomes 1000000001; the tribe conversation is created when lookup
			// returns null.
			YWConversation con2Tom2 = getConversationService()
					.getTribeConversation(
							Long.valueOf(("tribe1000000001").replace("tribe",
									"")));
			if (con2Tom2 == null) {
				con2Tom2 = getConversationService()
						.getConversationCreater()
						.createTribeConversation(
								Long.valueOf(("tribe1000000001").replace(
										"tribe", "")));
			}
			if (con2Tom2 != null && ywMessage != null) {
				YWMessage newMessage2 = YWMessageChannel
						.createImageMessage(ywMessage.getContent(),
								ywMessage.getImagePreUrl(),
								ywMessage.getWidth(), ywMessage.getHeight(),
								ywMessage.getFileSize(),
								ywMessage.getMimeType(),
								ywMessage.getSendImageResolutionType());
				con2Tom2.getMessageSender()
						.sendMessage(newMessage2, 120, null);
			}
			IMNotificationUtils
					.getInstance()
					.showToast(
							"测试环境，转发给了demouser01和群（1000000001）,",
							getActivity());
		} else if (envType == WXType.WXEnvType.online) {
			YWConversation con2Tom = getConversationService()
					.getConversationByConversationId("iwangxindemouser02");
			if (con2Tom == null) {
				con2Tom = getConversationService()
						.getConversationCreater()
						.createConversationIfNotExist(
								AccountUtils
										.getShortUserID("iwangxindemouser02"));
			}
			if (con2Tom != null && ywMessage != null) {
				YWMessage newMessage = YWMessageChannel.createImageMessag(
						ywMessage.getContent(), ywMessage.getImagePreUrl(),
						ywMessage.getWidth(), ywMessage.getHeight(),
						ywMessage.getFileSize(), ywMessage.getMimeType());
				con2Tom.getMessageSender().sendMessage(newMessage, 120, null);
			}
			YWConversation con2Tom2 = getConversationService()
					.getTribeConversation(
							Long.valueOf(("tribe1000000002").replace("tribe",
									"")));
			if (con2Tom2 == null) {
				con2Tom2 = getConversationService()
						.getConversationCreater()
						.createTribeConversation(
								Long.valueOf(("tribe1000000002").replace(
										"tribe", "")));
			}
			if (con2Tom2 != null && ywMessage != null) {
				YWMessage newMessage2 = YWMessageChannel.createImageMessag(
						ywMessage.getContent(), ywMessage.getImagePreUrl(),
						ywMessage.getWidth(), ywMessage.getHeight(),
						ywMessage.getFileSize(), ywMessage.getMimeType());
				con2Tom2.getMessageSender()
						.sendMessage(newMessage2, 120, null);
			}
			IMNotificationUtils
					.getInstance()
					.showToast("线上环境，转发给了demouser02和群（1000000002）,",
							getActivity());
		}
	}

	/**
	 * Both branches load asynchronously and touch the UI only from callbacks that first check the
	 * activity is still present and not finishing; a null result closes the viewer. targetMessage,
	 * the restored message, takes priority over the CURRENT_MESSAGE argument. The arguments bundle
	 * must be present.
	 */
	private void loadImageMessage(final YWMessage targetMessage, final View v,
			final Bundle savedInstanceState) {
		WxLog.i(TAG, "enter loadImageMessage");
                Bundle arg = getArguments();
                String conversationID = arg.getString(CONVERSATION_ID);
                conversation = mUserContext.getIMCore().getConversationManager() == null ? null
                        : mUserContext.getIMCore().getConversationManager().getConversationById(conversationID);
                if (conversation == null) {
                    WxLog.e(TAG, "loadImageMessage conversation is null conversationID=" + conversationID);
                } else {
                    // In the device branch, all custom messages around the target message id are
                    // loaded, and only device messages of type 2 are converted into image
                    // messages.
                    if (arg.getBoolean(NEED_DEVICE_IMG, false)) {
                        final YWMessage currentMessage = (YWMessage) getArguments().getSerializable(CURRENT_MESSAGE);
                        final YWMessage finalWxMessage = (targetMessage == null) ? currentMessage : targetMessage;
                        conversation.getMessageLoader().loadAllCustomMessage(new IWxCallback() {
                            @Override
                            public void onSuccess(Object... result) {
                                final Activity activity = getActivity();
                                if (activity != null && !activity.isFinishing()) {
                                    if (result == null) {
                                        finish();
                                    } else {
                                        List<YWMessage> messageList = (List<YWMessage>) result[0];
                                        List<YWMessage> imageMessages = new ArrayList<YWMessage>();
                                        // result[1] is the default start page, used when the
                                        // target is not among the converted images.
                                        currentPage = (Integer) result[1];
                                        // 查找子消息列表中当前消息的位置
                                        if (finalWxMessage != null && messageList != null) {
                                            int totalCount = messageList.size();
                                            int posIndex = 0;
                                            // posIndex counts only kept images, so the start page
                                            // is a position in the image list, not the raw list.
                                            // Example: for raw messages [text, image A, image B]
                                            // with B as target, the images are [A, B] and
                                            // currentPage becomes 1.
                                            for (int i = 0; i < totalCount; i++) {
                                                YWMessage message = messageList.get(i);
                                                if (DeviceMsgPProcesser.isQianniuDeviceMsg(message)) {
                                                    try {
                                                        DeviceMsg deviceMsg = DeviceMsgPProcesser.unpackDeviceMessage(message);
                                                        if (deviceMsg.getType() == 2) {//img消息
                                                            imageMessages.add(DeviceMsgKProcesser.createDeviceImageMessage(deviceMsg, (Message) message));
                                                            if (message.getMsgId() == finalWxMessage.getMsgId()) {
                                                                currentPage = posIndex;
                                                            }
                                                            posIndex++;
                                                        }
                                                    } catch (JSONException e) {
                                                        // A device message that fails JSON unpacking is
                                                        // skipped and does not advance posIndex.
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        // The list is replaced and the adapter notified before
                                        // init, so the pager's count matches the list before
                                        // setCurrentItem. If messageList is null, the list stays
                                        // empty and the counter keeps reading zero.
                                        if (mDefaultImageView == null) {
                                            WxLog.e(TAG, "loadImageMessage mDefaultImageView is null ");
                                        } else {
                                            mDefaultImageView.setVisibility(View.GONE);
                                            mCurrentPage = currentPage;
                                            mImageMsgList.clear();
                                            if (messageList != null) {
                                                mImageMsgList.addAll(imageMessages);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                            init();
                                            initTitle(v, savedInstanceState);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onProgress(int i) {
                                // While loading reports progress, the placeholder image is shown;
                                // the success path hides it again.
                                mDefaultImageView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(int i, String s) {
                            }
                        }, finalWxMessage.getMsgId());
                    } else {
                        final YWMessage message = targetMessage;
                        // Plain branch: loads every image message of the conversation and looks
                        // for the current message among them.
                        conversation.getMessageLoader().loadAllImageMessage(new IWxCallback() {
                            @Override
                            public void onSuccess(Object... result) {
                                final Activity activity = getActivity();
                                if (activity != null && !activity.isFinishing()) {
                                    if (result == null) {
                                        finish();
                                    } else {
                                        YWMessage currentMessage = (YWMessage) getArguments().getSerializable(CURRENT_MESSAGE);
                                        if (message != null) {
                                            currentMessage = message;
                                        }
                                        List<YWMessage> messageList = (List<YWMessage>) result[0];
                                        // An empty result gets the current message added, so the
                                        // viewer shows at least the item that opened it.
                                        if ((messageList != null) && messageList.isEmpty()) {
                                            messageList.add(currentMessage);
                                        }
                                        //查找该消息在子消息列表中的位置
                                        if (currentMessage != null && messageList != null) {
                                            int totalCount = messageList.size();
                                            for (int i = 0; i < totalCount; i++) {
                                                YWMessage message = messageList.get(i);
                                                // A match needs both the same id and the same time,
                                                // and the last match wins. If nothing matches, the
                                                // shared currentPage field keeps its earlier value,
                                                // initially 0.
                                                if (message.getMsgId() == currentMessage.getMsgId() && message.getTime() == currentMessage.getTime()) {
                                                    currentPage = i;
                                                }
                                            }
                                        }

                                        if (mDefaultImageView == null) {
                                            WxLog.e(TAG, "loadImageMessage mDefaultImageView is null ");
                                        } else {
                                            mDefaultImageView.setVisibility(View.GONE);
                                            mCurrentPage = currentPage;
                                            mImageMsgList.clear();
                                            if (messageList != null) {
                                                mImageMsgList.addAll(messageList);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                            init();
                                            initTitle(v, savedInstanceState);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onProgress(int i) {
                                mDefaultImageView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(int i, String s) {

                            }
                        });
                    }
                }
	}

	/**
	 * 此为聊天图片浏览
	 */
	private void init() {
		// Shows the 1-based position and the total, so index 0 of five messages is formatted with
		// 1 and 5. It records the current image id for the detail fragments and jumps to the page
		// without animation.
		if (mImageMsgList.isEmpty()) {
			initTitleText();
		} else {
			mTxtImagePage
					.setText(String.format(getResources().getString(
							R.string.aliwx_multi_image_brower),
							mCurrentPage + 1, mImageMsgList.size()));
		}

		if (!mImageMsgList.isEmpty()) {
			ImageDetailFragment
					.setCurrentImageId(mImageMsgList.get(mCurrentPage).getMsgId());
		}
		// Notifies the adapter again so the pager knows the final count before it is moved to
		// mCurrentPage.
		mAdapter.notifyDataSetChanged();
		mPager.setCurrentItem(mCurrentPage, false);
	}

	private void initTitleText() {
		// Formats the same counter string with zero for both values, used before loading finishes
		// or when the list is empty.
		mTxtImagePage.setText(String.format(
				getResources().getString(R.string.aliwx_multi_image_brower),
				0, 0));
	}

    private void finish() {
        // The host is closed only when it is a ShowImageActivity; under any other host this does
        // nothing.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ShowImageActivity) {
            ((ShowImageActivity) activity).finish();
        }
    }

    @Override
	public void onDestroy() {
		// Clears the shared detail-fragment list, releases the high-definition loader, and empties
		// the message list before the framework teardown.
		ImageDetailFragment.clearInstanceList();
		if (mHighDefinitionImageLoader != null) {
			mHighDefinitionImageLoader.recycle();
		}
		if (mImageMsgList != null) {
			mImageMsgList.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores title visibility and the message on screen so a re-created view restores both.
		// The message is stored with a cast to Serializable.
		outState.putBoolean(TITLE_VISIBLE, isImagePageLayoutVisible());
		if (!mImageMsgList.isEmpty() && mCurrentPage < mImageMsgList.size()) {
			outState.putSerializable(CURRENT_MESSAGE, (java.io.Serializable) mImageMsgList.get(mCurrentPage));
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Tells every live detail fragment the newly selected image id so each can react to the
		// page change. The title bar is hidden only when the position actually changes, and then
		// the counter is updated.
		List<ImageDetailFragment> l = ImageDetailFragment
				.getInstanceList();
		long imgId = mImageMsgList.get(position).getMsgId();
		ImageDetailFragment.setCurrentImageId(imgId);
		if (l != null) {
			for (ImageDetailFragment www : l) {
				www.pageChanged(imgId);
			}
		}
		if (mCurrentPage != position) {
			mImagePageLayout.setVisibility(View.GONE);
            mImageTitleShadowLayout.setVisibility(View.GONE);
		}
		mCurrentPage = position;

		mTxtImagePage
				.setText(String.format(getResources().getString(
						R.string.aliwx_multi_image_brower), mCurrentPage + 1,
						mImageMsgList.size()));
	}

	@Override
	public void onClick(View view) {
		// Only the browse-all button is registered with this listener.
		if (view.getId() == R.id.pic_browser_btn) {
			handlePicBrowserBtnClick();
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, android.content.Intent data, List<YWMessage> intentMessageList) {
		return super.onActivityResult(requestCode, resultCode, data, intentMessageList);
	}

    /**
     * Builds one entry per message, using the preview URL or the content when that is empty, and
     * marks sub type 3 items as videos with their play time. The browser is started from the host
     * activity with request code 1001, so the result goes to the activity. Position uses indexOf,
     * so equal messages share the first index.
     */
    private void handlePicBrowserBtnClick() {
        if (null != mImageMsgList && !mImageMsgList.isEmpty()) {
            ArrayList<ChattingPicBrowserActivity.BrowserPicInfo> picInfos = new ArrayList<ChattingPicBrowserActivity.BrowserPicInfo>();
            synchronized (mImageMsgList) {
                for (YWMessage ywMessage : mImageMsgList) {
                    ChattingPicBrowserActivity.BrowserPicInfo picInfo = new ChattingPicBrowserActivity.BrowserPicInfo();
                    String imgUrl = ((Message) ywMessage).getImagePreUrl();
                    if (TextUtils.isEmpty(imgUrl)) {
                        WxLog.i(TAG, "message preurl is empty");
                        imgUrl = ((Message) ywMessage).getContent();
                    }
                    picInfo.picUrl = imgUrl;
                    picInfo.position = mImageMsgList.indexOf(ywMessage);
                    if (ywMessage.getSubType() == 3) {
                        picInfo.isVideo = true;
                        picInfo.playTime = ((Message) ywMessage).getPlayTime();
                    }
                    picInfos.add(picInfo);
                }
            }
            Intent intent = new Intent(getActivity(), ChattingPicBrowserActivity.class);
            intent.putExtra("picinfo", picInfos);
            intent.putExtra("user_context", mUserContext);
            getActivity().startActivityForResult(intent,
                    1001);
        }
    }

	@Override
	public void onDialogClick() {

	}

	@Override
	public void onSingleTouch() {
		// Does nothing until both title layouts exist and the fragment is attached; otherwise it
		// toggles the title bar with an animation.
		if (mImagePageLayout == null || mImageTitleShadowLayout == null || getActivity() == null) {
			return;
		}
		if(isImagePageLayoutVisible()){
			animateHideImagePageLayout();
		}else {
			animateShowImagePageLayout();
		}
	}

    public boolean isImagePageLayoutVisible() {
        if(mImagePageLayout == null)return false;
		return mImagePageLayout.getVisibility() == View.VISIBLE;
	}

	public void animateHideImagePageLayout() {
		if(mImagePageLayout != null)
            mIMAnimatorUtil.hideLayout(mImagePageLayout, mIMAnimatorUtil.getDefaultUpOutAnimator(mImagePageLayout));
	}

	public void animateShowImagePageLayout() {
        if(mImagePageLayout != null)
            mIMAnimatorUtil.showLayout(mImagePageLayout, mIMAnimatorUtil.getDefaultUpInAnimator(mImagePageLayout));

    }

	@Override
	public void onLongTouch() {
		// A plugin hook sees the current message first; if it returns true, no action dialog is
		// shown. The dialog first opens without the QR entry.
		if (mImageMsgList != null && mCurrentPage >= 0
				&& mCurrentPage < mImageMsgList.size()) {
			//如果返回给第三方，则不显示其它的操作
            boolean isPluginContinue = onImagePreviewTitleButtonClick(this, mImageMsgList.get(mCurrentPage));
            if(!isPluginContinue){
                showOnMoreClickDialog(false);
            }
		}
	}

	@Override
	public boolean onBackPressed() {
		finish();
		return true;
	}

    @Override
    public void onShow() {

    }

	protected void showOnMoreClickDialog(boolean withQrCheck) {
		List<String> items = new ArrayList<String>();
		// The QR entry is added only when withQrCheck is set. Forward and copy appear only when
		// YWChannel.getAppId() returns 2, and plugin items from getMenuList come last.
		mIsQrCode = false;
		if (withQrCheck) {
			items.add(mContext.getResources().getString(R.string.aliwx_qr_check));
			mIsQrCode = true;
		}
		items.add(mContext.getResources().getString(R.string.aliwx_save));
		if(YWChannel.getAppId() == 2){
			items.add(mContext.getResources().getString(R.string.aliwx_forward));
            items.add(mContext.getResources().getString(R.string.aliwx_copy));
		}


		YWMessage ywMessage = mImageMsgList.get(mCurrentPage);
        final IYWContact targetContact = YWContactFactory.createAPPContact(mUserContext.getShortUserId(), mUserContext.getAppkey());
        final YWMessage yWMessage = ywMessage;
        List<String> extraList = getMenuList(targetContact, yWMessage);
        if (extraList != null && extraList.size() > 0) { // 第三方自定义菜单的添加
            for (String extra : extraList) {
                items.add(extra);
            }
        }
        final CharSequence[] datas = new CharSequence[items.size()];
        items.toArray(datas);
        // The builder is kept in a field because updateAlertDialog treats a null builder as a
        // dialog that was cancelled.
        mAlertDialogBuilder = new WxAlertDialog.Builder(mContext, 1002, null, ywMessage);
        final AlertDialog mAlertDialog = mAlertDialogBuilder.setTitle(mContext.getResources().getString(R.string.aliwx_more_function))
                .setItems(datas,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Items are dispatched by comparing label text, not by index, so
                                // changing the item order does not change behaviour. Any label
                                // that matches no built-in item goes to the plugin handler.
                                if (which < datas.length) {
									if (mContext
											.getResources()
											.getString(R.string.aliwx_save)
											.equals(datas[which])) {// 保存
										savePicOrVideo();
									} else if (mContext.getResources()
											.getString(R.string.aliwx_forward)
											.equals(datas[which])) {
										send2friends();
									} else if (mContext.getResources()
                                            .getString(R.string.aliwx_copy)
                                            .equals(datas[which])) {
                                        if(YWChannel.getAppId() == 2){
                                            copyImageOrVideo();
                                        }

                                    }else if(mContext.getResources()
                                            .getString(R.string.aliwx_qr_check)
                                            .equals(datas[which])){
                                        handleQrText();
                                    } else {
                                        defaultHandlerItemClick(which, yWMessage, targetContact,
                                                datas);
                                    }
                                }
                            }
                        })
                .setNegativeButton(
                        mContext.getResources().getString(R.string.aliwx_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Clearing the builder and the weak reference stops a late QR
                                // result from reopening a dialog the user cancelled.
                                mAlertDialogBuilder = null;
                                alertDialogWeakReference.clear();
                                dialog.cancel();
                            }
                        }).create();
        alertDialogWeakReference = new WeakReference<AlertDialog>(mAlertDialog);
		if (mQRScanFilter != null) {
			// Starts the QR probe for the pager's current item. Android's Filter runs
			// performFiltering on a worker thread and publishResults on the UI thread, so the
			// dialog shows immediately.
			mQRScanFilter.filter("" + mPager.getCurrentItem());
		}
        mAlertDialog.show();
    }


	/**
	 * Uses the qrText left by the last probe. A URL opens a hybrid web activity: when app id is 2
	 * the class is loaded by name with URL and needLogin extras, otherwise CustomHybridActivity
	 * gets the URL as both address and title. Non-URL text is shown in a long toast.
	 */
	private void handleQrText() {
		UTWrapper.controlClick("ShowImageActivity",
				"Picture_ReadQRCode");
		if (!TextUtils.isEmpty(qrText)) {
			if (isUrl(qrText)) {
				if (YWChannel.getAppId() == 2) {
					try {
						Intent intent = new Intent(getActivity(), Class.forName("com.alibaba.mobileim.ui.windvane.CustomHybridActivity"));
						intent.putExtra("URL", qrText);
						intent.putExtra("needLogin", false);
						startActivity(intent);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}

				} else {
					Intent intent = new Intent(getActivity(),
							CustomHybridActivity.class);
					intent.putExtra("EXTRA_URL", qrText);
					// 使用url作为标题
					intent.putExtra("EXTRA_TITLE", qrText);
					startActivity(intent);
				}
			} else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
						String sb = "二维码内容为:" + "\n" + qrText;
						Toast.makeText(getActivity(), sb, Toast.LENGTH_LONG).show();
                    }
                });
			}
		}
	}

	/**
	 * Returns true if the text matches the pattern or if java.net.URL can parse it; either test
	 * alone is enough.
	 */
	private boolean isUrl(String url) {
		boolean uri = false;
		String httpRex = "[http|https]+[://]+[0-9A-Za-z:/[-]_#[?][=][.][&]]*";
		uri = url.matches(httpRex);
		try {
			new URL(url);
			uri = true;
		} catch (Exception e) {
		}
		return uri;
	}

	/**
	 * Plugin menu items get the contact, message, chosen label, and the current fragment's bitmap,
	 * or null when no live fragment shows that message.
	 */
	private void defaultHandlerItemClick(int which, YWMessage ywMessage, IYWContact targetContact, CharSequence[] datas) {
		String buttonTitile =(String) datas[which];
		ImageDetailFragment instance = getCurrentImageFragmentInstance(ywMessage);
		Bitmap qrScanBitMap = null;
		if (instance != null) {
			qrScanBitMap = instance.getBmp();
		}
        onItemClick(targetContact, ywMessage, qrScanBitMap, buttonTitile);
    }

	/**
	 * Records the click, but forwards only when YWChannel.getAppId() returns 2.
	 */
	private void send2friends() {
		UTWrapper.controlClick("ShowImageActivity",
				"Picture_SendtoFriends");

		if (YWChannel.getAppId() == 2) {
			forwardMsg();// 转发给好友
		}
	}



	/**
	 * Used only for its background-then-UI threading: the constraint is a page index and the
	 * result is that index when the page's image holds a QR code.
	 */
	public class QRScanFilter extends Filter {

		/**
		 * Sentinel returned when the analyzer is missing, the message or fragment is absent, or no
		 * QR text is found.
		 */
		private static final int failPage = -1;// 代码分析失败标志

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = null;
			if (!TextUtils.isEmpty(prefix)) {
				// 分析该图片的二维码
				int posi = Integer.valueOf((String) prefix);
				posi = checkQRCode(posi);
				if (posi != failPage) {
					results = new FilterResults();
					results.values = posi;
				}
			}
			return results;
		}

		/**
		 * Runs on the filter's worker thread. The analyzer class must be loadable before anything
		 * is probed. The probe reads the detail fragment's local image file and stores the decoded
		 * text in the outer qrText field for handleQrText.
		 */
		private int checkQRCode(int posi) {
			try {
				Class.forName("com.taobao.ma.analyze.MaAnalyzer");
			} catch (ClassNotFoundException e1) {// 未导入相关jar包
				WxLog.i("cky", "not found MaAnalyzeAPI");
				return failPage;
			}
			YWMessage ywMessage = mImageMsgList.get(posi);
			if (ywMessage == null) {
				return failPage;
			}
			ImageDetailFragment imageDetail = getCurrentImageFragmentInstance(ywMessage);
			if (imageDetail == null) {
				return failPage;
			}

			qrText = QRBitmapProber.probeBitmap(imageDetail.getLocalImageFilePath());
			if (TextUtils.isEmpty(qrText)){
				return failPage;
			}
			return posi;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// Null results, null values or the sentinel mean there is nothing to add to the
			// dialog.
			if (results == null || results.values == null
					|| (int) results.values == failPage) {
				return;
			}
			final int resultPage = (int) results.values;
			updateAlertDialog(resultPage);
		}

		private void updateAlertDialog(int resultPage) {
            // The dialog is rebuilt only if the user is still on the probed page and it is still
            // showing with its builder intact, so a result for a page the user swiped away from is
            // dropped.
            if (resultPage == mCurrentPage &&
                    alertDialogWeakReference != null) {
                final AlertDialog mAlertDialog = alertDialogWeakReference.get();
                if (mAlertDialog != null && mAlertDialog.isShowing()
                        && mAlertDialogBuilder != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The rebuilt dialog starts another probe; mIsQrCode is then true, so
                            // that second result does not rebuild the dialog again.
                            if (!mIsQrCode) {
                                mAlertDialog.dismiss();
                                showOnMoreClickDialog(true);
                            }
                        }
                    });
                }
            }
		}
	}

		/**
		 * Reached only when YWChannel.getAppId() returns 2; sub type 3 items are copied as video,
		 * the rest as images.
		 */
		private void copyImageOrVideo() {
		if (!mImageMsgList.isEmpty() && mCurrentPage < mImageMsgList.size()) {
			if (mImageMsgList.get(mCurrentPage).getSubType() == 3) {
				copyVideo();
			} else {
				copyImage();
			}
		}
	}

	/**
	 * Delegates to the live detail fragment for the current message; nothing happens when none is
	 * found.
	 */
	private void copyVideo() {
		UTWrapper.controlClick("ShowImageActivity",
				"Page_Chat_Button_查看大图_复制视频");
		if (!mImageMsgList.isEmpty() && mCurrentPage < mImageMsgList.size()) {
			ImageDetailFragment currentImageFragmentInstance = getCurrentImageFragmentInstance(mImageMsgList.get(mCurrentPage));
			if (currentImageFragmentInstance != null) {
				currentImageFragmentInstance.copyVideo();
			}
		}
	}

    /**
     * Stops at the first fragment whose image id matches and uses its return value. A success
     * toast is shown only when the copy reports success; failure shows nothing.
     */
    private void copyImage() {
        UTWrapper.controlClick("ShowImageActivity","Page_Chat_Button_查看大图_复制图片");
        if (mImageMsgList != null && !mImageMsgList.isEmpty() && mCurrentPage < mImageMsgList.size()) {
            YWMessage ywMessage = mImageMsgList.get(mCurrentPage);
            boolean copySuccess = false;
            List<ImageDetailFragment>  instanceList  = ImageDetailFragment.getInstanceList();
            if (instanceList != null) {
                for (ImageDetailFragment imageDetailFragment : instanceList) {
                    if (imageDetailFragment.getImageId() == ywMessage.getMsgId()) {
                        copySuccess = imageDetailFragment.copyImage();
                        break;
                    }
                }
            }
            if (copySuccess) {
                Toast.makeText(getActivity(), R.string.aliwx_copy_success, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private  IYWConversationService getConversationService() {
        return mUserContext.getIMCore().getConversationService();
    }

    /**
     * Moves the pager without animation; onPageSelected then updates mCurrentPage, the counter and
     * the detail fragments.
     */
    public void setCurrentPage(int currentPage) {
        mPager.setCurrentItem(currentPage, false);
    }

    /**
     * Scratch start page written by both loader callbacks before being copied into mCurrentPage.
     */
    private int currentPage = 0;

    /**
     * Off-screen pages are destroyed and their state saved by the state adapter. The count always
     * follows mImageMsgList, so every change to the list must be followed by notifyDataSetChanged.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return mImageMsgList.size();
        }



        @Override
        public Fragment getItem(int position) {
            // Builds a VideoInfo for sub type 3 and a PicInfo otherwise, fills it with the message
            // and viewer settings, and returns a new detail fragment for it.
            YWMessage ywMessage = mImageMsgList.get(position);
            ImageDetailFragment.PicInfo picInfo = null;
            if (ywMessage.getSubType() == 3) {
                picInfo = new ImageDetailFragment.VideoInfo();
            } else {
                picInfo = new ImageDetailFragment.PicInfo();
            }
            picInfo.mFromType = 1;
            picInfo.mYWMessage = ywMessage;
            picInfo.mIsMyComputerConv = mIsMyComputerConv;
            picInfo.mLongUserId = mLongUserId;
            // Each message is cast to Message here, before the thumbnail is chosen, so every item
            // must be a Message.
            tryToUpdateMesage((Message) ywMessage);
            // In my-computer conversations the thumbnail is the preview URL; otherwise it is the
            // thumbnail-resolution content of an image message body, when the body is one.
            if (mIsMyComputerConv) {
                if (ywMessage instanceof Message) {
                    picInfo.mThumnailPath = ((Message) ywMessage).getImagePreUrl();
                }
            } else {
                if (ywMessage != null && ywMessage.getMessageBody() instanceof YWImageMessageBody) {
                    picInfo.mThumnailPath = (((YWImageMessageBody) ywMessage.getMessageBody())
                            .getContent(YWEnum.ShowImageResolutionType.THUMNAIL_IMAGE));
                }
            }
            //video
            if (ywMessage.getSubType() == 3) {
                // Videos override any thumbnail with the preview URL, and their content becomes
                // the video path.
                picInfo.mThumnailPath = ((Message) ywMessage).getImagePreUrl();
                ImageDetailFragment.VideoInfo videoInfo = (ImageDetailFragment.VideoInfo) picInfo;
                videoInfo.videoPath = ywMessage.getContent();
            }
            return ImageDetailFragment.newInstance(picInfo);
        }

        private void tryToUpdateMesage(Message ywMessage) {
            // A non-empty preview URL that does not start with "http" is treated as a local file
            // path. If that file is missing, the conversation re-checks the message's update
            // status from the database; empty paths and http URLs are skipped.
            String path = ywMessage.getImagePreUrl();
            boolean isFileExist = false;
            if (!TextUtils.isEmpty(path) && !path.startsWith("http")) {
                File file = new File(path);
                isFileExist = file.exists();
                if (!isFileExist) {
                    ((Conversation) conversation).checkMsgUpdateStatusFromDB(ywMessage);
                }
            }
        }
    }
}
