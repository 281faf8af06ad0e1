/*
 * Binds a tribe chat's message list to recycled list rows and keeps image progress views in step
 * with background transfers. getView asks getItemViewType for one of five row kinds: profile card
 * and share rows go to their manager objects, while system, own and others' rows are built here
 * through view holders. Binding a row records missing images, gifs, item thumbnails and share
 * images in sets, and loadAsyncTask later starts loader tasks for them and empties the sets. A
 * local broadcast receiver updates the ProgressWheel views kept in imageProgressMap, keyed by
 * image URL. The fields viewHolder and headViewHolder hold the row built last, so setTime and the
 * head binding must run right after that row's builder.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.fundamental.widget.ProgressWheel;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataUpdateHelper;
import com.alibaba.mobileim.gingko.model.message.IFileMessage;
import com.alibaba.mobileim.gingko.model.message.IGeoMessage;
import com.alibaba.mobileim.gingko.model.message.IImageMessage;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.message.MessageType.DownloadState;
import com.alibaba.mobileim.gingko.model.message.MessageType.SendState;
import com.alibaba.mobileim.gingko.model.message.ShareMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.conversation.ITribeConversation;
import com.alibaba.mobileim.ui.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadMessageGifTask;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadMessageImageTask;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadMessageTaobaoItemTask;
import com.alibaba.mobileim.ui.chat.viewmanager.ProfileCardManager;
import com.alibaba.mobileim.ui.chat.viewmanager.ShareMsgViewManager;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.MediaTools;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.mobileim.utility.Util;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnTouchListener so every content bubble can pass its touches to the optional fling
 * gesture detector in onTouch.
 */
public class TribeChattingDetailAdapter extends WwAsyncBaseAdapter implements View.OnTouchListener{

	private static final String TAG = "TribeChattingDetailAdapter";

	private static final int VIEW_TYPE_COUNT = 5;	//会话页面的消息种类。
	private static final int TYPE_MINE = 0; //我发出的消息。
	private static final int TYPE_THEIR = 1;	//别人发来的消息。
	private static final int TYPE_SYS_TEXT = 2;	//系统消息。
    /**
     * Row kinds 0 to 4 must stay below VIEW_TYPE_COUNT, because the list recycles convertViews per
     * type index and an index out of that range breaks recycling.
     */
    private static final int ViewType_ProfileCard = 3;
	private static final int ViewType_Share = 4; //分享消息

	/**
	 * Starts at 80 by 80, but the constructor replaces both values with ImageMsgPacker defaults;
	 * used for gif rows and for image rows without known dimensions.
	 */
	private int gifWIDTH = 80;
	private int gifHEIGHT = 80;
	/**
	 * Tribe id taken from the conversation; setSendName uses it to look up each author's display
	 * name inside this tribe.
	 */
	private long mTribeId;
	
	/**
	 * The same list object is passed to ShareMsgViewManager, so both read messages by the same
	 * positions.
	 */
	private List<IMessage> list;	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holder of the row that was built last; setTime reads it, so it must be called right after
	 * getSysView, getLeftView or getRightView.
	 */
	private ViewHolder viewHolder;
	/**
	 * Set only by getLeftView and getRightView; getView uses it right after either call to bind
	 * the avatar of that row.
	 */
	private HeadViewHolder headViewHolder;
	private Bitmap defaultPhoto;
	private Set<IImageMessage> imageSet;
	/**
	 * Filled by setGifView with gif messages that only have a static frame; refreshGif drains it.
	 */
	private Set<IImageMessage> gifSet;
	/**
	 * Filled by taobaoItemUrlCheck with item URLs whose thumbnail is not yet in bitmapCache;
	 * refreshTaobaoItem drains it.
	 */
	private Set<String> mTaobaoItems;
	private BitmapCache bitmapCache;
	private IWangXinAccount mAccount;
	private IMImageCache wxImageCache;
	private IMSmilyCache smilyManager;
	private ITribeManager mTribeManager;
	private String myId;
    private ContactHeadLoadHelper mHeadHelper;
	/**
	 * ShareMsgViewManager gets this same set in the constructor, so the URLs it queues while
	 * binding are loaded by refreshShareImage here.
	 */
	private Set<String> shareImageSet;	//保存需要动态加载的分享消息里面的图片url
	private ProfileCardManager mProfileManager;
	private ShareMsgViewManager mShareMsgViewManager;

	private View.OnTouchListener textTouchListener;
	private View.OnClickListener headClickListener;
	private View.OnClickListener resendListener;
	private View.OnClickListener regetListener;
	private View.OnClickListener contentClickListener;
	private View.OnLongClickListener contentLongClickListener;

	/**
	 * Zero until setMaxVisibleItemCount is called; passed to Util.removeLinkedHashSet before each
	 * image, gif and item refresh and to mHeadHelper.
	 */
	private int maxVisibleItemCount;
	private boolean shouldShowSendProgress;
	/**
	 * Set only by the extended constructor; read at inflation in initLeftView and at bind time in
	 * setSendName.
	 */
	private boolean shouldShowChatName;
	private FlingGestureDetector mFlingReturnGestureDetector;
	
	/**
	 * Volley request queue built on the application context; its only use here is backing
	 * imageLoader.
	 */
	private RequestQueue mQueue;

	private ChattingDetailPresenter mPresenter;

	private ImageLoader imageLoader;
	// For representing upload or download progress view
	private Map<String, ProgressWheel> imageProgressMap = new HashMap<String, ProgressWheel>();

	/**
	 * Created on the constructing thread's looper; setImageView posts its delayed preview runnable
	 * through it.
	 */
	private Handler handler = new Handler();

	/**
	 * Reads the current account, builds caches and loaders, and registers picProgressReceiver;
	 * every instance needs a matching recycle() call to unregister that receiver.
	 */
	public TribeChattingDetailAdapter(Activity context, ChattingDetailPresenter presenter, ITribeConversation conversation, List<IMessage> list, View.OnClickListener resend,
			View.OnClickListener reget, View.OnClickListener contentListener, View.OnLongClickListener longClickListener, View.OnTouchListener textTouch,
			View.OnClickListener headListener, ProfileCardManager profileCardManager) {
		this.list = list;
		this.context = context;
		this.mTribeId = conversation.getTribeId();
		resendListener = resend;
		contentClickListener = contentListener;
		contentLongClickListener = longClickListener;
		regetListener = reget;
		textTouchListener = textTouch;
		mAccount = WangXinApi.getInstance().getAccount();
		myId = mAccount.getLid();
		mTribeManager = mAccount.getTribeManager();
		smilyManager = IMSmilyCache.getInstance();
        headClickListener = headListener;
        mHeadHelper = new ContactHeadLoadHelper(context, this);
		mPresenter = presenter;
		mProfileManager = profileCardManager;
		// The queue is built on the application context rather than the Activity passed in.
		mQueue = Volley.newRequestQueue(IMChannel.getApplication());
		wxImageCache = IMImageCache.findOrCreateCache(context, Constants.imageRootPath);
		bitmapCache = BitmapCache.getInstance(2);
		// Decoded once here; setGifView shows it when a gif message has empty content.
		defaultPhoto = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.aliwx_default_photo);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageSet = new LinkedHashSet<IImageMessage>();
		gifSet = new LinkedHashSet<IImageMessage>();
		mTaobaoItems = new LinkedHashSet<String>();
		shareImageSet = new LinkedHashSet<String>();
		// An unmounted external storage only triggers a short toast; construction goes on
		// regardless.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(context, R.string.insert_sdcard, Toast.LENGTH_SHORT).show();
		}
		// Gif size defaults come from ImageMsgPacker and override the 80 by 80 field values.
		ImageMsgPacker imageMsgPacker = new ImageMsgPacker(IMChannel.getApplication());
		this.gifWIDTH = imageMsgPacker.getDefaultGifWidth();
		this.gifHEIGHT = imageMsgPacker.getDefaultGifHeight();

        // Share rows get the same list, listeners, share image set and bitmap cache, so their
        // bindings feed the queues this adapter drains.
        mShareMsgViewManager = new ShareMsgViewManager(list, mPresenter, mAccount, context, headClickListener, resendListener, shareImageSet, bitmapCache, conversation);
        imageLoader = new ImageLoader(mQueue, wxImageCache);
        // A delay of zero makes Volley's ImageLoader deliver each response at once instead of
        // batching responses.
        imageLoader.setBatchedResponseDelay(0);
        // Each of the five actions has its own branch in picProgressReceiver;
        // LocalBroadcastManager delivers only broadcasts sent inside this process.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alibaba.mobileim.contentLength");
        intentFilter.addAction("com.alibaba.mobileim.currentCount");
        intentFilter.addAction("com.alibaba.mobileim.result");
        intentFilter.addAction("com.alibaba.mobileim.upload.result");
        intentFilter.addAction("com.alibaba.mobileim.progress");
        LocalBroadcastManager.getInstance(context).registerReceiver(picProgressReceiver, intentFilter);
    }
	
	/**
	 * Runs the base constructor first and then sets the name flag and the detector; no row has
	 * been inflated yet, so initLeftView sees the flag.
	 */
	public TribeChattingDetailAdapter(Activity context, ChattingDetailPresenter presenter, ITribeConversation conversation, List<IMessage> list, View.OnClickListener resend,
									  View.OnClickListener reget, View.OnClickListener contentListener, View.OnLongClickListener longClickListener, View.OnTouchListener textTouch,
									  View.OnClickListener headListener, ProfileCardManager profileCardManager,boolean shouldShowChatName,FlingGestureDetector rightFlingReturnGestureDetector) {
		this(context, presenter, conversation, list, resend, reget, contentListener, longClickListener, textTouch, headListener, profileCardManager);
		this.shouldShowChatName = shouldShowChatName;
		mFlingReturnGestureDetector = rightFlingReturnGestureDetector;
	}

	/**
	 * Forwards the title to the share manager, which is the only user of it here.
	 */
	public void setTitle(String fromTitle) {
		if (mShareMsgViewManager != null) {
			mShareMsgViewManager.setTitle(fromTitle);
		}
	}

	/**
	 * Drains the four pending-load queues and then loads avatars; each refresh empties its set
	 * after the loop, so an entry skipped there is only retried if a later bind queues it again.
	 */
	@Override
	public void loadAsyncTask() {
		refreshImage();
		refreshGif();
		refreshTaobaoItem();
		refreshShareImage();
		mHeadHelper.setMaxVisible(maxVisibleItemCount);
		mHeadHelper.loadAyncHead();
		mHeadHelper.loadLazyImage();
	}

	private void refreshShareImage() {
		if (shareImageSet.size() > 0) {
			// Share images are trimmed with a fixed 8 instead of maxVisibleItemCount.
			Util.removeLinkedHashSet(shareImageSet, 8);
			Iterator<String> it = shareImageSet.iterator();
			String url;
			while (it.hasNext()) {
				url = it.next();
				// URLs already being loaded are skipped so fast scrolling does not start duplicate
				// tasks; a task the executor rejects is only logged and the URL is dropped with
				// the clear below.
				if (!TextUtils.isEmpty(url) && !AsyncLoadMessageImageTask.isPathInLoading(url)) {
					try {
						new AsyncLoadMessageImageTask(bitmapCache, this, null,
								mAccount.getWXContext()).execute(url);
					} catch (RejectedExecutionException e) {
						WxLog.w(TAG, e);
					}
				}
			}
			// Clearing after the loop means URLs that were skipped or rejected are not kept for
			// the next call.
			shareImageSet.clear();
		}
	}
	
	private void refreshImage() {
		if (imageSet.size() > 0) {
			// Same trimming as the share queue, but capped by maxVisibleItemCount, which is 0
			// until it is set.
			Util.removeLinkedHashSet(imageSet, maxVisibleItemCount);
			Iterator<IImageMessage> it = imageSet.iterator();
			IImageMessage message;
			while (it.hasNext()) {
				message = it.next();
				// Image tasks are keyed by the preview URL, both for the in-loading check and as
				// the execute argument.
				if(message != null && !TextUtils.isEmpty(message.getImagePreUrl()) && !AsyncLoadMessageImageTask.isPathInLoading(message.getImagePreUrl())){
					try {
						new AsyncLoadMessageImageTask(bitmapCache, this, message,
								mAccount.getWXContext()).execute(message.getImagePreUrl());
					} catch (RejectedExecutionException e) {
						WxLog.w(TAG, e);
					}
				}
			}
			imageSet.clear();
		}
	}
	
	private void refreshGif() {
		if (gifSet.size() > 0) {
			Util.removeLinkedHashSet(gifSet, maxVisibleItemCount);
			Iterator<IImageMessage> it = gifSet.iterator();
			IImageMessage message;
			while (it.hasNext()) {
				message = it.next();
				// Gif tasks are keyed by message content, which setGifView may already have
				// rewritten to a known smiley URL.
				if (message != null && !TextUtils.isEmpty(message.getContent()) && !AsyncLoadMessageGifTask.isPathInLoading(message.getContent())) {
					// Start the AsyncLoadMessageGif task
					try {
						new AsyncLoadMessageGifTask(this, smilyManager, message, mAccount.getWXContext())
								.execute(message.getContent());
					} catch (RejectedExecutionException e) {
						WxLog.w(TAG, e);
					}
				}
			}
			gifSet.clear();
		}
	}
	
	private void refreshTaobaoItem() {
		if (mTaobaoItems.size() > 0) {
			String url;
			// Item URLs are trimmed before iteration, like the image and gif queues.
			Util.removeLinkedHashSet(mTaobaoItems, maxVisibleItemCount);
			Iterator<String> it = mTaobaoItems.iterator();
			while (it.hasNext()) {
				url = it.next();
				if (url != null && !TextUtils.isEmpty(url) && !AsyncLoadMessageTaobaoItemTask.isPathInLoading(url)) {
					try {
						new AsyncLoadMessageTaobaoItemTask(bitmapCache, this, context).execute(url);
					} catch (RejectedExecutionException e) {
						WxLog.w(TAG, e);
					}
				}
			}
			mTaobaoItems.clear();
		}
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return list != null ? list.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		if (list != null && list.size() > position) {
			return list.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever messages are inserted
		// before it.
		return position;
	}
	
	/**
	 * Dispatches on row kind; for system, own and others' rows, setTime must follow the row
	 * builder because both communicate through the viewHolder field.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (list != null && position < list.size()) {
			IMessage msg = list.get(position);
            // Looks one message ahead: when the next message has subtype -3, this Message gets
            // security 1, so setTextView computes security false and plain links in a left row
            // open only after the confirmation dialog.
            if (position + 1 < list.size()) {
                IMessage nextMsg = list.get(position + 1);
                if (nextMsg != null && msg instanceof Message && nextMsg.getSubType() == -3) {
                    ((Message) msg).setSecurity(1);
                }
            }
            int viewTypeIndex = getItemViewType(position);
            if (viewTypeIndex == ViewType_ProfileCard)//名片消息
            {
                // Profile card rows are bound entirely by mProfileManager, which also gets the
                // head helper; no time label is set here.
                view = convertView;
                if (view == null) {
                    view = mProfileManager.createProfileCardConvertView();
                }
                mProfileManager.handleProfileCardView(view, mHeadHelper, position);
            } else if (viewTypeIndex == ViewType_Share && msg instanceof ShareMessage) {
                view = convertView;
                if (view == null) {
                    view = mShareMsgViewManager.createShareMsgConvertView();
                }
				mShareMsgViewManager.handleShareMsgView(view, mHeadHelper, position);
            } else if (viewTypeIndex == TYPE_SYS_TEXT) {
                //系统消息提示
                view = getSysView(convertView, msg.getContent());
                // getSysView has just set viewHolder to the system holder, which setTime then
                // fills.
                setTime(position);
            } else {
                if (viewTypeIndex == TYPE_MINE) {
                    view = getRightView(convertView, msg, position);
                    // The head is tagged with the author id before mHeadHelper binds the avatar,
                    // so a recycled head view carries the current author.
                    headViewHolder.head.setTag(R.id.head, msg.getAuthorId());
                    mHeadHelper.setHeadView(headViewHolder.head, msg.getAuthorId(), false);
                } else if (viewTypeIndex == TYPE_THEIR) {
                    view = getLeftView(convertView, msg, position);
                    headViewHolder.head.setTag(R.id.head, msg.getAuthorId());
                    mHeadHelper.setHeadView(headViewHolder.head, msg.getAuthorId(), false);
                }
                setTime(position);
            }
		}
		// Falls back to an empty View when the list is null or the position is past its end, since
		// getView must never return null.
		if (view == null) {
			view = new View(context);
		}
		return view;
	}
	
	/**
	 * Checks run in a fixed order: 52 gives a profile card, 55 a share row, -1 or -3 a system row,
	 * and anything else compares the author id with myId; for example a subtype-0 message from
	 * myId gives TYPE_MINE (0) and one from another member gives TYPE_THEIR (1).
	 */
	@Override
	public int getItemViewType(int position) {
		if (list != null) {
			IMessage msg = list.get(position);
			return msg.getSubType() == 52 ? ViewType_ProfileCard : 
                msg.getSubType() == 55 ? ViewType_Share :
                msg.getSubType() == -1 ? TYPE_SYS_TEXT :
					msg.getSubType() == -3 ? TYPE_SYS_TEXT :
					msg.getAuthorId().equals(myId) ? TYPE_MINE : TYPE_THEIR;
		} else {
			// With no list every position reports type 0.
			return 0;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	
	/**
	 * Reuses convertView only when its tag is a LeftViewHolder; otherwise it inflates the left
	 * layout and wires the listeners once, at inflation time.
	 */
	private View getLeftView(View convertView, IMessage msg, int position) {
		View view = convertView;
		LeftViewHolder leftViewHolder;
		if (view != null && view.getTag() instanceof LeftViewHolder) {
			leftViewHolder = (LeftViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.chatting_detail_left_item, null);
			leftViewHolder = new LeftViewHolder();
			initHeadView(leftViewHolder, view);
			initLeftView(leftViewHolder, view);
			initTimeView(leftViewHolder, view);
			initLeftDowdloadView(leftViewHolder, view);
			initLeftImageCoverView(leftViewHolder, view);
			leftViewHolder.leftText = (TextView) view.findViewById(R.id.left_text);
			leftViewHolder.leftText.setOnTouchListener(textTouchListener);
			leftViewHolder.leftText.setOnLongClickListener(contentLongClickListener);
			leftViewHolder.leftGif = (GifView) view.findViewById(R.id.left_gif);
			//添加地理位置控件初始化
			leftViewHolder.leftGeo = (TextView) view.findViewById(R.id.left_geo);
			leftViewHolder.from = (TextView) view.findViewById(R.id.from);
			view.setTag(leftViewHolder);
		}
		// Re-tagged on every bind, because a recycled row's content view still carries its old
		// position.
		leftViewHolder.contentView.setTag(Integer.valueOf(position));
		// sendName is only bound when chat names are shown
		if (leftViewHolder.sendName != null) {
			// Every content widget is hidden first because a recycled row may have shown another
			// kind of content; the branches below make only the needed ones visible again.
			leftViewHolder.sendName.setVisibility(View.GONE);
		}
		leftViewHolder.leftText.setVisibility(View.GONE);
		leftViewHolder.from.setVisibility(View.GONE);
		leftViewHolder.leftReceiveState.setVisibility(View.GONE);
		leftViewHolder.leftDownloadProgress.setVisibility(View.GONE);
		leftViewHolder.leftGif.setVisibility(View.GONE);
		leftViewHolder.leftGeo.setVisibility(View.GONE);
        // Disabling and stopping the GifView keeps a recycled row from animating the previous
        // message's gif; setImageView and setGifView enable it again.
        leftViewHolder.leftGif.setEnable(false);
        leftViewHolder.leftGif.stopPlay();
		// picProgressReceiver reads this tag to check that the wheel still belongs to a message
		// with the broadcast URL.
		leftViewHolder.leftDownloadProgress.setTag(msg);
		// A flash image's delayed preview checks the row by the message on its state view.
		leftViewHolder.leftReceiveState.setTag(msg);
		int type = msg.getSubType();
		// A subtype-1 image whose MIME type is "gif", in any case, is treated as type 4 and
		// handled by setGifView.
		if (msg instanceof Message) {
			String format = ((Message) msg).getMimeType();
			if (type == 1 && "gif".equalsIgnoreCase(format)) {
				type = 4;
			}
		}
		if (type == 0) {		//标识文本消息
			leftViewHolder.leftText.setTag(Integer.valueOf(position));
			setTextView(leftViewHolder.leftText, msg, false);
		} else if (type == 6 || type == 1) {//标识图片消息
			setImageView(leftViewHolder.leftGif,
					leftViewHolder.leftDownloadProgress,
					leftViewHolder.leftReceiveState, (IImageMessage) msg, true, position);
		} else if (type == 8) {		//标识GEO消息
			setGeoView(leftViewHolder.leftGeo, null, (IGeoMessage) msg);
		} else if (type == 4) { //标识gif消息
			setGifView(leftViewHolder.leftGif, leftViewHolder.leftDownloadProgress,
					leftViewHolder.leftReceiveState, (IImageMessage) msg, position);
		}
		// Shows the origin label after the content, since the reset above hid it.
		showFromView(leftViewHolder.from, msg);
		// Both holder fields point at this row, for getView's head binding and for setTime.
		headViewHolder = leftViewHolder;
		viewHolder = leftViewHolder;
		// Runs last so the sender name reflects the current message even on a recycled row.
		setSendName(leftViewHolder, msg);
		return view;
	}
	
	/**
	 * Mirrors getLeftView for the user's own messages, adding send-state and upload-progress views
	 * and setting the bubble background for text and location.
	 */
	private View getRightView(View convertView, final IMessage msg, int position) {
		View view = convertView;
		RightViewHolder rightViewHolder;
		if (view != null && view.getTag() instanceof RightViewHolder) {
			rightViewHolder = (RightViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.chatting_detail_right_item, null);
			rightViewHolder = new RightViewHolder();
			initHeadView(rightViewHolder, view);
			initTimeView(rightViewHolder, view);
			initRightView(rightViewHolder, view);
			initRightImageCoverView(rightViewHolder, view);
			rightViewHolder.rightGif = (GifView) view.findViewById(R.id.right_gif);
			rightViewHolder.rightText = (TextView) view.findViewById(R.id.right_text);
			rightViewHolder.rightText.setOnTouchListener(textTouchListener);
			rightViewHolder.rightText.setOnLongClickListener(contentLongClickListener);
			//添加地理位置控件初始化
			rightViewHolder.rightGeoProgress = view.findViewById(R.id.right_geo_progress);
			rightViewHolder.rightGeo = (TextView) view.findViewById(R.id.right_geo);
			rightViewHolder.from = (TextView) view.findViewById(R.id.from);
			view.setTag(rightViewHolder);
		}
		// Refreshes the position tag on a recycled row, like the left side.
		rightViewHolder.contentView.setTag(Integer.valueOf(position));
		rightViewHolder.sendState.setVisibility(View.GONE);
		rightViewHolder.process.setVisibility(View.GONE);
		rightViewHolder.rightText.setVisibility(View.GONE);
		rightViewHolder.from.setVisibility(View.GONE);
		rightViewHolder.rightGeoProgress.setVisibility(View.GONE);
		rightViewHolder.rightUploadProgress.setVisibility(View.GONE);
		rightViewHolder.rightGif.setVisibility(View.GONE);
		rightViewHolder.rightGeo.setVisibility(View.GONE);
        rightViewHolder.rightGif.setEnable(false);
        rightViewHolder.rightGif.stopPlay();
		// The progress and upload.result branches of picProgressReceiver read this tag and compare
		// its message id with the broadcast's.
		rightViewHolder.rightUploadProgress.setTag(msg);
		rightViewHolder.sendState.setTag(msg);
		int type = msg.getSubType();
		if (msg instanceof Message) {
			String mimeType = ((Message) msg).getMimeType();
			if (type == 1 && "gif".equalsIgnoreCase(mimeType)) {
				type = 4;
			}
		}
		if (type == 0) {//标识文本消息
			rightViewHolder.contentView.setBackgroundResource(R.drawable.comment_r);
			rightViewHolder.rightText.setTag(Integer.valueOf(position));
			setTextView(rightViewHolder.rightText, msg, true);
		} else if (type == 1 || type == 6) {//标识图片消息
			setImageView(rightViewHolder.rightGif,
					rightViewHolder.rightUploadProgress,
					rightViewHolder.sendState, (IImageMessage) msg, true, position);
		} else if (type == 8) {//Geo消息
			rightViewHolder.contentView.setBackgroundResource(R.drawable.comment_r);
			setGeoView(rightViewHolder.rightGeo, rightViewHolder.rightGeoProgress, (IGeoMessage) msg);
		} else if (type == 4) {	//标识Gif
			// A gif still being sent shows the upload wheel before setGifView runs; setGifView can
			// hide it again for a static-frame gif whose send has finished.
			if (msg.getHasSend() == MessageType.SendState.sending) {
				rightViewHolder.rightUploadProgress.setVisibility(View.VISIBLE);
			}
			// No state view is passed for own gifs, so send state is handled only by setSendState
			// below.
			setGifView(rightViewHolder.rightGif, rightViewHolder.rightUploadProgress, null,
					(IImageMessage) msg, position);
		}
		showFromView(rightViewHolder.from, msg);
		viewHolder = rightViewHolder;
		headViewHolder = rightViewHolder;
		// Runs after the content so its send-state visibility is the final one.
		setSendState(rightViewHolder, msg);
		return view;
	}

	/**
	 * Shows the "来自于" origin text only for a Message with a non-empty from value; otherwise the
	 * label keeps the GONE set by the caller.
	 */
	private void showFromView(TextView from2, IMessage msg) {
		if (msg instanceof Message) {
			Message msg2 = (Message) msg;
			if (!TextUtils.isEmpty(msg2.getFrom())) {
				from2.setText("来自于"+msg2.getFrom());
				from2.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows the smiley-processed text when the smiley cache returns one, then upgrades its links.
	 */
	private void setTextView(TextView textView, IMessage msg,
			boolean isRightView) {
		boolean security;
		textView.setVisibility(View.VISIBLE);
		CharSequence smilyText = smilyManager.getSmilySpan(context,
				msg.getContent(), context.getResources()
						.getDimensionPixelSize(R.dimen.smily_column_width), true);
		//如果表情管理类里面有加工表情了，用加工过的，否则用原来的。
		if (smilyText != null) {
			textView.setText(smilyText);
		} else {
			textView.setText(msg.getContent());
		}
		// Messages with security 0 count as safe; own messages always pass true, so only other
		// members' links can trigger the confirmation dialog.
		security = msg.getSecurity() == 0;
		if (isRightView) {
			taobaoItemUrlCheck(textView, true, isRightView);
		} else {
			taobaoItemUrlCheck(textView, security, isRightView);
		}
	}
	
	/**
	 * Shows the location text; the coordinate sentinel checks run only when a progress view is
	 * passed, which only own rows do.
	 */
	private void setGeoView(TextView geoNameTextView, View progressView, IGeoMessage msg) {
		geoNameTextView.setVisibility(View.VISIBLE);
		geoNameTextView.setText(msg.getContent());
		if (progressView != null) {
			// A latitude or longitude of exactly 1000.0 replaces the text with the "finding"
			// string and shows progress; 2000.0 shows the failure string instead.
			if (msg.getLatitude() == 1000.0 || msg.getLongitude() == 1000.0) {
				geoNameTextView.setText(R.string.location_finding);
				progressView.setVisibility(View.VISIBLE);
			} else if (msg.getLatitude() == 2000.0 || msg.getLongitude() == 2000.0) {
				geoNameTextView.setText(R.string.location_finding_failed);
			}
		}
	}

	/**
	 * Only Spannable text is processed; a plain String keeps its links unchanged. Each "http:" or
	 * "https:" URL span gets a MyClickSpan over the same range. If a thumbnail for the item URL is
	 * in bitmapCache, it is laid over the link as an ImageSpan. Otherwise the URL is queued in
	 * mTaobaoItems for refreshTaobaoItem.
	 */
	private void taobaoItemUrlCheck(TextView textView, boolean security, boolean isRightView) {
		Bitmap hyperImage;
		SpannableStringBuilder style;
		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			// Works on a copy so spans and newlines can be added freely; the result is set back on
			// the TextView only at the end.
			style = new SpannableStringBuilder(textView.getText());
			URLSpan[] urls = style.getSpans(0, end, URLSpan.class);
			if (urls.length == 0) {
				return;
			}
			for (URLSpan urlSpan : urls) {
				String url = urlSpan.getURL();
				// Only links containing "http:" or "https:" get a MyClickSpan, but every non-empty
				// URL is still checked for a thumbnail below.
				if (url.contains("http:") || url.contains("https:")) {
					int e = style.getSpanEnd(urlSpan);
					int s = style.getSpanStart(urlSpan);
					if (e != -1 && s != -1) {
						style.setSpan(new MyClickSpan(url, security), s, e,
								Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				}
				if (!TextUtils.isEmpty(url)) {
					// The cache key comes from Util.getSpecialItemUrl, which also takes the side,
					// so own and others' rows may use different keys for the same URL.
					hyperImage = bitmapCache.get(Util.getSpecialItemUrl(url, isRightView));
					if (hyperImage == null) {
						mTaobaoItems.add(Util.getSpecialItemUrl(url, isRightView));
					} else {
						ImageSpan is = new ImageSpan(context, hyperImage);
						int start = style.getSpanStart(urlSpan);
						if (start != -1) {
							// Newlines are added before and after the link unless it already
							// touches the text's start or end, so the thumbnail sits on its own
							// line.
							if (start != 0) {
								style.insert(start, "\n");
							}
						}
						int endPos = style.getSpanEnd(urlSpan);
						if (endPos != -1) {
							if (endPos != style.length()) {
								style.insert(endPos, "\n");
							}
						}
						// Inserting newlines moves the span's offsets, so they are read again
						// before the ImageSpan is laid over the link.
						start = style.getSpanStart(urlSpan);
						endPos = style.getSpanEnd(urlSpan);
						if (start != -1 && endPos != -1) {
							style.setSpan(is, start, endPos,
									Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						}
					}
				}
			}
			textView.setText(style);
		}
	}
	
	/**
	 * Three cases: subtype 6 without a preview URL, subtype 6 with one, and every other image,
	 * which loads its preview URL and follows its send and download state.
	 */
	private void setImageView(final GifView gifView, ProgressWheel receiveBar,
			final View imageState, final IImageMessage msg, boolean isRealImage, int position) {
		if (msg == null || gifView == null) {
			return;
		}
		gifView.setVisibility(View.VISIBLE);
		gifView.setEnable(true);
		if (msg.getSubType() == 6
				&& TextUtils.isEmpty(msg.getImagePreUrl())) {
			gifView.setDefaultImageResId(R.drawable.aliwx_default_photo);
			gifView.setImageResource(R.drawable.aliwx_default_photo);
			// getTime is in seconds, so it is scaled to milliseconds; a message sent 100 s ago
			// gives 100000 > 15000 and takes the older branch, while one sent 5 s ago shows the
			// receive wheel.
			if((System.currentTimeMillis() - msg.getTime()*1000L) > 15000L){
				if (imageState != null) {
					imageState.setVisibility(View.GONE);
					imageState.setTag(msg);
				}
			}else{
				if (receiveBar != null) {
					receiveBar.setVisibility(View.VISIBLE);
				}
			}
		} else if (msg.getSubType() == 6 && !TextUtils.isEmpty(msg.getImagePreUrl())) {
			// An older subtype-6 message shows its preview at once; a newer one keeps the
			// placeholder and waits for the delayed check below.
			if((System.currentTimeMillis() - msg.getTime()*1000L) > 15000L){
				setDefaultImageView(gifView, msg);
			}else{
				// Size is taken from ThumbnailUtils with zero dimensions and applied only when
				// both results are positive.
				int[] wh = ThumbnailUtils.getResizedDimension(0,0);
				if (wh[0] > 0 && wh[1] > 0) {
					gifView.getLayoutParams().width = wh[0];
					gifView.getLayoutParams().height = wh[1];
				}
				gifView.setVisibility(View.VISIBLE);
				gifView.setImageResource(R.drawable.aliwx_default_photo);
				//5秒后若仍是同一条md5图片消息，则显示原图链接
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// By the time this runs the row may show another message, so the preview
						// is drawn only when the tagged message still has the same id and subtype
						// 6.
						IMessage imageMsg = (IMessage) imageState.getTag();
						if(imageMsg != null && msg != null && msg.getMsgId()==imageMsg.getMsgId()  && msg.getSubType() == 6){
							WxLog.d("test1", "show md5 msg");
							setDefaultImageView(gifView, msg);
						}
					}
				}, 5000);
			}
		} else {
			// Registers the wheel under the preview URL so picProgressReceiver can drive it while
			// the image downloads.
			String url = msg.getImagePreUrl();
			gifView.setIMImageUrl(url);
			if (receiveBar != null) {
				imageProgressMap.put(url, receiveBar);
			}
			// Real images always size from the message's width and height; gif fallbacks do so
			// only when both are positive, otherwise they take the default gif size.
			if (isRealImage || (!isRealImage && msg.getWidth() > 0 && msg.getHeight() > 0)) {
				int[] wh = ThumbnailUtils.getResizedDimension(msg.getWidth(),msg.getHeight());
				if (wh[0] > 0 && wh[1] > 0) {
					gifView.getLayoutParams().width = wh[0];
					gifView.getLayoutParams().height = wh[1];
				}
			} else if (!isRealImage) {
				gifView.getLayoutParams().width = gifWIDTH;
				gifView.getLayoutParams().height = gifHEIGHT;
			}
			gifView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(url)) {
				WxLog.d(TAG, "get bitmapCache" + url);
				// The memory cache is keyed by the MD5 of the preview URL, not by the URL itself.
				final String md5 = WXUtil.getMD5Value(url);
				Bitmap bitmap = wxImageCache.getBitmapFromMemCache(md5);
				if (bitmap != null) {
					// When the last row's bitmap is already cached, the presenter is asked to
					// scroll, since the row may have grown to the image's size.
					if(position == list.size() - 1){
						mPresenter.scollListToPosition();
					}
					if (!bitmap.isRecycled()) {
						gifView.setImageBitmap(bitmap);
					} else {
						gifView.setDefaultImageResId(R.drawable.aliwx_default_photo);
						gifView.setIMImageUrl(url);
					}
					// A cached bitmap means the image has arrived, so a stored fail state is
					// turned into success and written to the database.
					if(msg.getDownloadState() == MessageType.DownloadState.fail){
						msg.setHasDownload(MessageType.DownloadState.success);
						DataUpdateHelper.doUpdateToDB(msg, myId);
					    WxLog.d("test1", "DownloadState suc" + url);
					}
				} else {
					try {
						gifView.setDefaultImageResId(R.drawable.aliwx_default_photo);
						gifView.setIMImageUrl(url);
					} catch (Exception e) {
						WxLog.w(TAG, e);
					}
				}
				DownloadState downState = msg.getDownloadState();
				SendState sendState = msg.getHasSend();
				// Messages not yet sent return early; while sending, the wheel shows the progress
				// stored on the message, which the receiver's progress branch keeps updated.
				if (sendState == SendState.init || sendState == SendState.sending){
					if (sendState == SendState.sending && receiveBar != null) {
						receiveBar.setVisibility(View.VISIBLE);
						receiveBar.setProgress(msg.getDownloadProgress());
					}
					return;
				}
				if (downState == MessageType.DownloadState.init) {
					if (imageState != null) {
						imageState.setVisibility(View.GONE);
					}
				} else if (downState == MessageType.DownloadState.fail) {
					if (imageState != null) {
						imageState.setVisibility(View.GONE);
						imageState.setTag(msg);
					}
					if (receiveBar != null) {
						receiveBar.setVisibility(View.GONE);
					}
				} else {
					if (imageState != null) {
						imageState.setVisibility(View.GONE);
					}
					if (receiveBar != null) {
						receiveBar.setVisibility(View.GONE);
					}
				}
			} else {
				gifView.setVisibility(View.VISIBLE);
				gifView.setDefaultImageResId(R.drawable.aliwx_default_photo);
				if (receiveBar != null) {
					receiveBar.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Loads the preview URL and, when its bitmap is already in the memory cache, sizes the view to
	 * the bitmap through ThumbnailUtils; with no URL it only shows the placeholder.
	 */
	private void setDefaultImageView(GifView gifView, IImageMessage msg){
		String url = msg.getImagePreUrl();
		gifView.setIMImageUrl(url);
		if (!TextUtils.isEmpty(url)) {
			WxLog.d(TAG, "get md5 imageview" + url);
			final String md5 = WXUtil.getMD5Value(url);
			Bitmap bitmap = wxImageCache.getBitmapFromMemCache(md5);
			gifView.setVisibility(View.VISIBLE);
			if (bitmap != null) {
				ThumbnailUtils.setImageViewSize(bitmap, gifView);
				gifView.setImageBitmap(bitmap);
			} else {
				try {
					gifView.setDefaultImageResId(R.drawable.aliwx_default_photo);
					gifView.setIMImageUrl(url);
				} catch (Exception e) {
					WxLog.w(TAG, e);
				}
			}
		} else {
			gifView.setImageResource(R.drawable.aliwx_default_photo);
		}
	}

	
	/**
	 * A download still in init state is added to the given set and its stored progress is shown; a
	 * failed one gets its message set as the state view's tag.
	 */
	private void setDownLoadProgress(ProgressWheel receiveBar, View imageState, IFileMessage msg, Set downloadSet) {
		DownloadState downState = msg.getDownloadState();
		if (downState == MessageType.DownloadState.init) {
			downloadSet.add(msg);
			if (receiveBar != null) {
				receiveBar.setProgress(msg.getDownloadProgress());
			}
		} else if (downState == MessageType.DownloadState.fail) {
			if (imageState != null) {
				imageState.setVisibility(View.GONE);
				imageState.setTag(msg);
			}
		}
	}

	/**
	 * Resolves gif content to a known smiley URL, plays cached frames when there are any, falls
	 * back to a static frame queued for loading, and otherwise treats the gif as an image.
	 */
	private void setGifView(GifView gifView, ProgressWheel receiveBar,
			View imageState, IImageMessage msg, int position) {
		gifView.setVisibility(View.VISIBLE);
		String msgText = msg.getContent();
		gifView.setIMImageUrl(msgText);
		//对于查询不到数据库的gif，使用md5值作为查询dict。
		int index = msgText.lastIndexOf("/");
		String md5 = null;
		if (index > 0) {
			md5 = msgText.substring(index + 1);
			int pos = md5.lastIndexOf(".");
			if (pos > 0) {
				md5 = md5.substring(0, pos);
				String md5Url = smilyManager.getMd5UrlMap().get(md5);
				if (md5Url != null) {
					msgText = md5Url;
					((Message)msg).setContent(msgText);
				} else {	//如果用md5获取不到，那么尝试从gif动画的url中解析。
					// Takes the filename parameter that comes before a thumbnail parameter, each
					// ended by "&"; for "...filename=smile.gif&a=1&thumbnail=t&" group 1 is
					// "smile.gif".
					String filenamePatternStr = ".*filename=(.+?)&.*thumbnail=(.+?)&";
					Pattern filenamePattern = Pattern.compile(filenamePatternStr);
					Matcher matcher = filenamePattern.matcher(msgText);
					if (matcher.find()) {
						String filename = matcher.group(1);
						//去掉文件名后面的后缀.gif
						filename = filename.replaceAll(".gif", "");
						md5Url = smilyManager.getMd5UrlMap().get(filename);
						if (md5Url != null) {
							msgText = md5Url;
							((Message)msg).setContent(msgText);
						} else {
							String[] gifShortCuts = smilyManager.getGifShortCuts();
							int i = 0;
							boolean findFlag = false;
							// The shortcut search compares against the unstripped filename, and
							// its index is what getGifSmilyUrl receives.
							for (String key : gifShortCuts) {
								if (key.equals(matcher.group(1))) {
									findFlag = true;
									break;
								} else {
									i++;
								}
							}
							if (findFlag) {
								msgText = smilyManager.getGifSmilyUrl(i);
								((Message)msg).setContent(msgText);
							}
						}
					}
				}
			}
		}
		if (!TextUtils.isEmpty(msgText)) {
			List<GifFrame> gifs = smilyManager.getGif(msgText);
			// Cached frames play at the default gif size and the message is marked downloaded in
			// memory; that state is not written to the database here.
			if (gifs != null && gifs.size() > 0) {	//如果能查询到gif消息
				gifView.getLayoutParams().width = gifWIDTH;
				gifView.getLayoutParams().height = gifHEIGHT;
				gifView.setFrames(gifs);
				gifView.startPlay();
				msg.setHasDownload(MessageType.DownloadState.success);
			} else {	//如果查询不到gif消息，那么显示为gif来源表情。
				// A nonzero resource id shows a static frame while the real gif is queued in
				// gifSet for refreshGif.
				int resId = smilyManager.getGifFrame(msgText);
				if (resId != 0) {
					gifView.getLayoutParams().width = gifWIDTH;
					gifView.getLayoutParams().height = gifHEIGHT;
					gifView.setImageResource(resId);
					DownloadState downState = msg.getDownloadState();
					SendState sendState = msg.getHasSend();
					if (sendState != SendState.init
							&& sendState != SendState.sending) {
						if (downState == MessageType.DownloadState.init) {
							if (imageState != null) {
								imageState.setVisibility(View.GONE);
							}
						} else if (downState == MessageType.DownloadState.fail) {
							if (imageState != null) {
								imageState.setVisibility(View.GONE);
								imageState.setTag(msg);
							}
							if (receiveBar != null) {
								receiveBar.setVisibility(View.GONE);
							}
						} else {
							if (imageState != null) {
								imageState.setVisibility(View.GONE);
							}
							if (receiveBar != null) {
								receiveBar.setVisibility(View.GONE);
							}
						}
					}
					gifSet.add(msg);
					DownloadState downloadState = msg.getDownloadState();
					if (downloadState != MessageType.DownloadState.success) {
						setDownLoadProgress(receiveBar, imageState, msg, gifSet);
					}
				} else {
					// Neither frames nor a resource exist, so the gif is shown as an image with
					// isRealImage false, which uses the default gif size when dimensions are
					// missing.
					setImageView(gifView, receiveBar, imageState, msg, false, position);
				}
			}
		} else {
			// Empty content shows the default photo decoded in the constructor.
			gifView.setImageBitmap(defaultPhoto);
		}
	}
	
	/**
	 * Reuses a recycled row only when its tag is a SysMsgViewHolder, and sets viewHolder so
	 * setTime fills this row's time label.
	 */
	private View getSysView(View convertView, String msg) {
		View view = convertView;
		SysMsgViewHolder sysHolder;
		if (view != null && view.getTag() instanceof SysMsgViewHolder) {
			sysHolder = (SysMsgViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.chatting_detail_sysmsg, null);
			sysHolder = new SysMsgViewHolder();
			sysHolder.sysMsg = (TextView) view.findViewById(R.id.sysmsg);
			initTimeView(sysHolder, view);
			view.setTag(sysHolder);
		}
		sysHolder.sysMsg.setText(msg);
		viewHolder = sysHolder;
		return view;
	}

	/**
	 * Routes a link click: an item id opens the goods page, a shop seller nick opens the shop, and
	 * any other URL opens directly or after confirmation, depending on the security flag.
	 */
	class MyClickSpan extends ClickableSpan {
		
		private String mUrl;
		private boolean mSecurityFlag;
	
		public MyClickSpan(String url, boolean securityFlag) {
			mUrl = url;
			mSecurityFlag = securityFlag;
		}
		
		@Override
		public void onClick(View widget) {
			String itemId = AsyncLoadMessageTaobaoItemTask.getTaobaoItemUrlMatch().getItemIDFromUrl(mUrl);
			String shopId;
			if (!TextUtils.isEmpty(itemId)) {
				// ToGoodsInfo returns false when it cannot open the page in an app, and then the
				// web page is opened; each path logs its own TBS event.
				if (UITransGate.ToGoodsInfo(context, null, itemId)) {
					TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "Commodityurl", "goto="+UITransGate.getToAppTag(context));
				} else {
					UITransGate.ToWebGoodsInfo(context, "", itemId);
					TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "Commodityurl", "goto=H5");
				}
			} else {
				// Only checked when no item id is found; the web fallback for shops gets the full
				// URL instead of the nick.
				shopId = AsyncLoadMessageTaobaoItemTask.getTaobaoShopUrlMatch().getShopSellerNickFromUrl(mUrl);
				if (!TextUtils.isEmpty(shopId)) {
					if (UITransGate.ToShop(context, null, shopId)) {
						TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "Shopurl", "goto="+UITransGate.getToAppTag(context));
					} else {
						UITransGate.ToWebShop(context, "", mUrl);
						TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "Shopurl", "goto=H5");
					}
				} else {
					// Unsafe links open only after the user confirms the dialog; cancel just
					// dismisses it.
					if (mSecurityFlag) {
						openExtraUrl();
					} else {
						WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context);
						builder.setMessage(context.getResources().getString(R.string.confirm_open_unsafe_url))
								.setPositiveButton(R.string.confirm,
										new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										openExtraUrl();
									}
								}).setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				}
			}
		}
		
		/**
		 * Starts the view intent only when MediaTools finds a handler, since startActivity with no
		 * matching activity throws ActivityNotFoundException.
		 */
		private void openExtraUrl() {
			Uri uri = Uri.parse(FileTools.createCalcURL(mUrl));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if(MediaTools.hasIntentHandler(context, intent)) {
				context.startActivity(intent);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// 不对链接下划线
		}
	
	}

	/**
	 * Base holder with the time label and divider that every row kind has, so setTime works on any
	 * of them.
	 */
	private class ViewHolder {
		TextView time;
		View line;
	}
	
	/**
	 * Adds the avatar, origin label and content bubble shared by own and others' rows.
	 */
	private class HeadViewHolder extends ViewHolder {
		ImageView head;
		TextView from;
		View contentView;
 	}
	
	/**
	 * sendName stays null unless shouldShowChatName was true when the row was inflated.
	 */
	private class LeftViewHolder extends HeadViewHolder{
		TextView leftText;
		GifView leftGif;
		TextView leftReceiveState;
		TextView leftGeo;
		ProgressWheel leftDownloadProgress;
		TextView  sendName;
	}
	
	private class SysMsgViewHolder extends ViewHolder{
		TextView sysMsg;
	}
	
	private class RightViewHolder extends HeadViewHolder {
		TextView rightText;
		GifView rightGif;
		View sendState;
		TextView rightGeo;
		View rightGeoProgress;
		ProgressWheel rightUploadProgress;
		View process;
	}
	
	/**
	 * Both lookups run at inflation; line may be null, and setTime checks for that.
	 */
	private void initTimeView(ViewHolder viewHolder, View view) {
		viewHolder.line = view.findViewById(R.id.line);
		viewHolder.time = (TextView) view.findViewById(R.id.show_time);
	}
	
	private void initHeadView(HeadViewHolder viewHolder, View view) {
		viewHolder.head = (ImageView) view.findViewById(R.id.head);
		// The head click listener is attached once per inflated row; the author id tag set in
		// getView changes on each bind.
		viewHolder.head.setOnClickListener(headClickListener);
	}
	
	private void initRightView(RightViewHolder viewHolder, View view) {
		viewHolder.process = view.findViewById(R.id.send_state_progress);
		viewHolder.sendState = view.findViewById(R.id.send_state);
		viewHolder.sendState.setOnClickListener(resendListener);
		viewHolder.contentView = view.findViewById(R.id.content_layout);
		// This adapter is the touch listener, so bubble touches reach onTouch and the fling
		// detector.
		viewHolder.contentView.setOnTouchListener(this);
		viewHolder.contentView.setOnClickListener(contentClickListener);
		viewHolder.contentView.setOnLongClickListener(contentLongClickListener);
	}
	
	private void initRightImageCoverView(RightViewHolder viewHolder, View view) {
		viewHolder.rightUploadProgress = (ProgressWheel) view.findViewById(R.id.right_image_progress);
		// The wheel is reset to 0 only at inflation; later binds set progress from the message or
		// the receiver.
		viewHolder.rightUploadProgress.setProgress(0);
	}
	
	private void initLeftView(LeftViewHolder viewHolder, View view) {
		viewHolder.contentView = view.findViewById(R.id.content_layout);
		viewHolder.contentView.setOnTouchListener(this);
		viewHolder.contentView.setOnClickListener(contentClickListener);
		viewHolder.contentView.setOnLongClickListener(contentLongClickListener);
		// The name view is only looked up when names are shown, which is why bind code must check
		// sendName for null.
		if (shouldShowChatName) {
			viewHolder.sendName = (TextView) view.findViewById(R.id.left_name);
		}
	}
	
	private void initLeftImageCoverView(LeftViewHolder viewHolder, View view) {
		viewHolder.leftDownloadProgress = (ProgressWheel) view.findViewById(R.id.download_image_progress);
		viewHolder.leftDownloadProgress.setProgress(0);
	}
	
	private void initLeftDowdloadView(LeftViewHolder viewHolder, View view) {
		viewHolder.leftReceiveState = (TextView) view.findViewById(R.id.receive_state);
		// The receive-state view takes the reget listener; setImageView and setGifView tag it with
		// the message.
		viewHolder.leftReceiveState.setOnClickListener(regetListener);
	}
	
	/**
	 * Shows the message's visible time string or hides the label when it is empty; the divider
	 * ends hidden in every case because the last check hides it whenever it exists.
	 */
	private void setTime(int position) {
		if (viewHolder != null) {
			View line = viewHolder.line;
			TextView time = viewHolder.time;
			IMessage msg = list.get(position);
			String timeStr = msg.getMessageTimeVisable();
			if (TextUtils.isEmpty(timeStr)) {
				time.setVisibility(View.GONE);
				if (line != null) {
					line.setVisibility(View.GONE);
				}
			} else {
				if (line != null) {
					line.setVisibility(View.VISIBLE);
				}
				time.setVisibility(View.VISIBLE);
				time.setText(timeStr);
			}
			if (line != null) {
				line.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Starts with both views hidden; init shows the send-state view tagged with the message, and
	 * sending shows the spinner for subtypes 0 and 2 or when shouldShowSendProgress is true.
	 */
	private void setSendState(RightViewHolder rightHolder, IMessage msg) {
		if (rightHolder != null) {
			rightHolder.process.setVisibility(View.GONE);
			rightHolder.sendState.setVisibility(View.GONE);
			if (msg.getHasSend() == MessageType.SendState.init
					|| msg.getHasSend() == MessageType.SendState.sending) {
				switch (msg.getHasSend()) {
				case init:
					rightHolder.sendState.setVisibility(View.VISIBLE);
					rightHolder.sendState.setTag(msg);
					rightHolder.process.setVisibility(View.GONE);
					break;
				case sending:
					int type = msg.getSubType();
					if ((type == 0 || type == 2
							|| shouldShowSendProgress)) {
						rightHolder.process.setVisibility(View.VISIBLE);
					} else {
						rightHolder.process.setVisibility(View.GONE);
					}
					rightHolder.sendState.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			} else if (msg instanceof IFileMessage) {
				if (((IFileMessage) msg).getDownloadState() == MessageType.DownloadState.fail) {
					rightHolder.sendState.setVisibility(View.GONE);
					rightHolder.sendState.setTag(msg);
				}
			}
		}
	}
	
	/**
	 * Uses the tribe display name, or the short user id when the name is empty, followed by a
	 * full-width colon.
	 */
	private void setSendName(LeftViewHolder leftViewHolder, IMessage msg) {
		if (shouldShowChatName) {
			if (leftViewHolder != null && leftViewHolder.sendName != null) {
				String name = mTribeManager.getTribeShowName(mTribeId, msg.getAuthorId());
				if (!TextUtils.isEmpty(name)) {
					leftViewHolder.sendName.setText(name + "：");
				} else {
					leftViewHolder.sendName.setText(AccountUtils.getShortUserID(msg.getAuthorId()) + "：");
				}
				leftViewHolder.sendName.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Must be called when the adapter is discarded; LocalBroadcastManager keeps a strong reference
	 * to a registered receiver, and this one reaches the whole adapter.
	 */
	public void recycle(){
		if (smilyManager != null) {
			smilyManager.recycle();
		}
		LocalBroadcastManager.getInstance(context).unregisterReceiver(picProgressReceiver);
	}
	
	public void setMaxVisibleItemCount(int count) {
		maxVisibleItemCount = count;
	}

    /**
     * Each branch finds the wheel by URL and checks that the wheel's tagged message still has that
     * URL; a mismatch means the row was rebound, and the mapping is dropped.
     */
    private BroadcastReceiver picProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.alibaba.mobileim.contentLength".equals(intent.getAction())) {
                String url = intent.getStringExtra("url");
                String length = intent.getStringExtra("length");
                WxLog.d("test1", url + " total length:" + length);
                ProgressWheel progressBar = imageProgressMap.get(url);
                if (progressBar != null) {
                    IImageMessage msg = (IImageMessage) progressBar.getTag();
                    if (msg != null) {
                        if (url.equals(msg.getImagePreUrl()))
                            progressBar.setTag(R.id.download_image_progress, length);
                        else
                            imageProgressMap.remove(url);
                    }
                }
            } else if ("com.alibaba.mobileim.currentCount".equals(intent.getAction())) {
                String url = intent.getStringExtra("url");
                int currentLength = intent.getIntExtra("count", -1);
                WxLog.d("test1", url + " " + currentLength);
                ProgressWheel progressBar = imageProgressMap.get(url);
                if (progressBar != null) {
                    IImageMessage msg = (IImageMessage) progressBar.getTag();
                    if (msg != null) {
                        if (url.equals(msg.getImagePreUrl())) {
                            Object obj = progressBar.getTag(R.id.download_image_progress);
                            if (obj instanceof String) {
                                String totalLength = (String) obj;
                                // Percent of the stored total, capped at 95 until the result
                                // arrives: 512 of "1024" gives 50, and 1020 of "1024" gives 99,
                                // shown as 95.
                                int progress = (int) (currentLength * 100.00 / Integer.valueOf(totalLength));
                                progressBar.setProgress(progress >= 95 ? 95 : progress);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        } else
                            imageProgressMap.remove(url);
                    }
                }
            } else if ("com.alibaba.mobileim.result".equals(intent.getAction())) {
                String url = intent.getStringExtra("url");
                boolean result = intent.getBooleanExtra("result", false);
                WxLog.d("test1", url + " download" + result);
                final ProgressWheel progressBar = imageProgressMap.get(url);
                if (progressBar != null) {
                    IImageMessage msg = (IImageMessage) progressBar.getTag();
                    // A wheel whose message is still sending belongs to an upload, so download
                    // results leave it alone.
                    if (msg.getHasSend() == MessageType.SendState.sending) {
                        return;
                    }
                    if (msg != null) {
                        if (url.equals(msg.getImagePreUrl())) {
                            // Success shows 100 and persists the downloaded state; failure changes
                            // the state only when it is still init.
                            if (result) {
                                progressBar.setProgress(100);
                                IImageMessage historyMsg = msg;
                                if (historyMsg != null) {
                                    historyMsg.setHasDownload(DownloadState.success);
                                    DataUpdateHelper.doUpdateToDB(historyMsg, myId);
                                }
                            } else {
                                IImageMessage historyMsg = msg;
                                if (historyMsg != null
                                        && historyMsg.getDownloadState() == MessageType.DownloadState.init) {
                                    historyMsg.setHasDownload(DownloadState.fail);
                                    DataUpdateHelper.doUpdateToDB(historyMsg, myId);
                                }
                            }
                            imageProgressMap.remove(url);
                        } else
                            imageProgressMap.remove(url);
                    }
                    // The wheel is hidden 10 ms later, after it has drawn its final progress.
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 10);
                }
            } else if ("com.alibaba.mobileim.progress".equals(intent.getAction())) {
                String url = intent.getStringExtra("upload_url");
                int progress = intent.getIntExtra("upload_progress", 0);
                long msgId = intent.getLongExtra("upload_msg_id", 0);
                WxLog.d("test1", url + " " + progress);
                ProgressWheel progressBar = imageProgressMap.get(url);
                if (progressBar != null) {
                    Object obj = progressBar.getTag();
                    if (obj instanceof IImageMessage) {
                        IImageMessage msg = (IImageMessage) obj;
                        // Upload progress must match both the message id and the URL, and is
                        // stored on the message so a rebind in setImageView shows the same value.
                        if (msg != null && msg.getMsgId() == msgId) {
                            if (url.equals(msg.getImagePreUrl())) {
                                progressBar.setVisibility(View.VISIBLE);
                                msg.setDownloadProgress(progress);
                                progressBar.setProgress(progress);
                            } else
                                imageProgressMap.remove(url);
                        }
                    }
                }
            } else if ("com.alibaba.mobileim.upload.result".equals(intent.getAction())) {
                String url = intent.getStringExtra("upload_url");
                boolean result = intent.getBooleanExtra("upload_result", false);
                long msgId = intent.getLongExtra("upload_msg_id", 0);
                WxLog.d("test1", url + " upload" + result);
                ProgressWheel receiveBar = imageProgressMap.get(url);
                if (receiveBar != null) {
                    // Any upload result hides the wheel; only a failure with a matching message id
                    // marks the message failed and persists that.
                    receiveBar.setVisibility(View.GONE);
                }
                if (!result && receiveBar != null) {
                    Object obj = receiveBar.getTag();
                    if (obj instanceof Message) {
                        Message msg = (Message) obj;
                        if (msg != null && msgId == msg.getMsgId()) {
                            msg.setHasDownload(MessageType.DownloadState.fail);
                            DataUpdateHelper.doUpdateToDB(msg, myId);
                        }
                    }
                }
            }
        }
    };

	/**
	 * Returns the detector's result; false leaves the bubble's click and long-click listeners free
	 * to handle the gesture, and with no detector every touch passes through.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// the gesture detector is only set by the extended constructor
		if (mFlingReturnGestureDetector == null) {
			return false;
		}
		boolean consumed = mFlingReturnGestureDetector.onTouch(arg0, event);
		return consumed;
	}

}
