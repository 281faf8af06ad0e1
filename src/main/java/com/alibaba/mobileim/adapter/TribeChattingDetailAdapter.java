/*
 * Binds the messages of a ContactList to chat rows in a ListView: system notices, messages whose
 * author is the current user on the right, and everyone else's on the left. Each row gets an
 * avatar, an optional sender nick, a send or receive state, and a time divider at the start of
 * each MessageIndexer section. init must run after construction and before any row is bound,
 * because it creates the inflater, caches, indexer and pending-work sets. Anything missing from
 * the caches while rows are bound is queued into those sets: images, gif frames, avatars, unknown
 * users and stale online states. loadAsyncTask then hands each set to AsyncImageLoader with
 * maxVisibleItemCount. getItemViewType stores the row kind in a field that getView reads, and each
 * row builder leaves its holder in fields that setHeadView, setTime and setSendState use right
 * after.
 */
package com.alibaba.mobileim.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.model.Userinfo;
import com.alibaba.mobileim.view.GifView;
import com.alibaba.mobileim.view.PreSizeImageView;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import unnamed.AccountFormatter;
import unnamed.AsyncImageLoader;
import unnamed.AsyncLoadAdapter;
import unnamed.AdapterCallback;
import unnamed.BaseViewHolder;
import unnamed.BitmapCache;
import unnamed.BitmapUtils;
import unnamed.ChattingMessage;
import unnamed.ContactList;
import unnamed.ContactList2;
import unnamed.ConversationStore;
import unnamed.HeadViewHolder;
import unnamed.ImageDownloader;
import unnamed.LeftViewHolder;
import unnamed.MessengerAppHelper;
import unnamed.NickNameCache;
import unnamed.RightViewHolder;
import unnamed.SessionManager;
import unnamed.SmilyManager;
import unnamed.SmilyText;
import unnamed.SysViewHolder;
import unnamed.UrlClickableSpan;

public class TribeChattingDetailAdapter extends
		WwAsyncBaseWithProgressAdapter {

	/**
	 * Row kinds returned by getItemViewType; VIEW_TYPE_COUNT must equal the number of kinds so
	 * recycled views are only offered to rows of the same kind.
	 */
	private static final int TYPE_MINE = 0;
	private static final int TYPE_THEIR = 1;
	private static final int TYPE_SYS_TEXT = 2;
	private static final int VIEW_TYPE_COUNT = 3;
	/**
	 * An image keeps its own size only when its width exceeds 120 and its height exceeds 90;
	 * otherwise the row uses this fixed cover size.
	 */
	private static final int defaultImageCoverWidth = 120;
	private static final int defaultImageCoverHeight = 90;
	/**
	 * Passed as the limit to every AsyncImageLoader call in loadAsyncTask; it stays 0 until
	 * setMaxVisibleItemCount is called.
	 */
	private int maxVisibleItemCount;
	/**
	 * Written by getItemViewType and read by getView, so getView relies on getItemViewType having
	 * just been called for the same position.
	 */
	private int viewType;

	private LayoutInflater inflater;

	private View.OnClickListener contentClickListener;
	private View.OnLongClickListener contentLongClickListener;
	private View.OnClickListener resendListener;
	private View.OnClickListener regetListener;
	private View.OnClickListener headClickListener;
	private View.OnTouchListener textTouchListener;

	private ContactList list;
	/**
	 * Holders of the row most recently built: setTime reads viewHolder and setHeadView reads
	 * headViewHolder right after a row builder assigns them.
	 */
	private BaseViewHolder viewHolder;
	private HeadViewHolder headViewHolder;
	public Context context;

	private BitmapCache headCache;
	private BitmapCache bitmapCache;
	private NickNameCache nickCache;
	private MessageIndexer indexer;
	private SmilyManager smilyManager;

	private Bitmap defaultHead;
	private Bitmap defaultPhoto;

	/**
	 * Compared with each message's author id to choose the right-hand layout; when there is no
	 * current user it stays null, so every non-system message goes left.
	 */
	private String myId;
	/**
	 * Written by setUploadProgress while an image row is bound, then read by setSendState for the
	 * same row.
	 */
	private boolean shouldShowSendProgress;
	/**
	 * Current user's avatar URL, captured in the constructor and used as the head cache key for
	 * right-hand rows.
	 */
	private String headPath;
	private boolean shouldShowChatName;

	/**
	 * Work queued while rows are bound and drained by the loaders in loadAsyncTask; since these
	 * are sets, a message, URL or user seen on several rows is queued once.
	 */
	private Set imageSet;
	private Set gifSet;
	private Set headSet;
	private Set noHeadSet;
	private Set noUserSet;
	private LinkedHashSet onlineSet;

	private ContactList2 usersMap;

	/**
	 * Maps a user id to the millisecond time of its last online check; setHeadView compares
	 * entries with the current time to decide whether a contact needs a refresh.
	 */
	private Map wwFriendOnlineCache;

	/**
	 * Stores the list and listeners only; init must be called before the adapter is used, since
	 * caches, inflater, indexer and queues are created there.
	 */
	public TribeChattingDetailAdapter(Context context, ContactList chatList,
			View.OnClickListener resendListener,
			View.OnClickListener regetListener,
			View.OnClickListener onContentClick,
			View.OnLongClickListener onLongClick,
			View.OnTouchListener onTextTouchListener) {
		this.list = chatList;
		this.context = context;
		this.resendListener = resendListener;
		this.contentClickListener = onContentClick;
		this.contentLongClickListener = onLongClick;
		this.nickCache = SessionManager.getInstance().getNickNameCache();
		this.regetListener = regetListener;
		this.textTouchListener = onTextTouchListener;
		// With no current user headPath stays null, so own avatars fall back to the default head
		// and nothing is added to headSet for them.
		MySelf self = SessionManager.getInstance().getMySelf();
		if (self != null) {
			headPath = self.getIconUrl();
		}
	}

	@Override
	public void filterResult() {
		// Rebuilds the time sections before the base class handles the result, so setTime's
		// section lookups match the current list.
		indexer.updateIndexer();
		super.filterResult();
	}

	public TribeChattingDetailAdapter(Context context, ContactList chatList,
			View.OnClickListener resendListener,
			View.OnClickListener regetListener,
			View.OnClickListener onContentClick,
			View.OnLongClickListener onLongClick,
			View.OnTouchListener onTextTouchListener, boolean bShowChatName) {
		this(context, chatList, resendListener, regetListener, onContentClick,
				onLongClick, onTextTouchListener);
		// Read whenever row views are inflated. It decides the bubble backgrounds, whether the
		// left name view is looked up, and whether image covers are hidden.
		this.shouldShowChatName = bShowChatName;
	}

	public void init() {
		SessionManager manager = SessionManager.getInstance();
		MySelf self = manager.getMySelf();
		this.smilyManager = manager.getSmilyManager();
		headCache = BitmapCache.getCache(4);
		bitmapCache = BitmapCache.getCache(2);
		defaultHead = BitmapUtils.getDefaultHead(context);
		defaultPhoto = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_photo);
		this.wwFriendOnlineCache = manager.getFriendOnlineCache();
		this.usersMap = SessionManager.getInstance().getUsersMap();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (self != null) {
			myId = self.getUserId();
		}
		// The indexer is built over the same list; filterResult rebuilds it when the list changes.
		indexer = new MessageIndexer(list);
		headSet = new LinkedHashSet();
		imageSet = new LinkedHashSet();
		gifSet = new LinkedHashSet();
		noHeadSet = new LinkedHashSet();
		noUserSet = new LinkedHashSet();
		onlineSet = new LinkedHashSet();
		// The context must be an Activity here, because it is cast for the avatar click handler.
		headClickListener = new AdapterCallback((Activity) context);
		// Registers this adapter with the shared ImageDownloader, which taobaoItemUrlCheck also
		// uses to fetch images for links.
		ImageDownloader.getInstance().register(this);
	}

	@Override
	public void loadAsyncTask() {
		// Each queue filled during getView goes to its own loader, together with the visible-row
		// limit.
		AsyncImageLoader.loadImages(imageSet, this, context,maxVisibleItemCount);
		AsyncImageLoader.loadHeads(headSet, this, context, headCache, 2,maxVisibleItemCount);
		AsyncImageLoader.loadGifs(gifSet, this, context, smilyManager,maxVisibleItemCount);
		AsyncImageLoader.loadNoHeadUsers(noHeadSet, (AsyncLoadAdapter) this, context,maxVisibleItemCount);
		AsyncImageLoader.loadUnknownUsers(noUserSet, (AsyncLoadAdapter) this, context,maxVisibleItemCount);
		AsyncImageLoader.loadOnlineStates(onlineSet, this, context,maxVisibleItemCount,wwFriendOnlineCache);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position past the end yields null instead of an exception.
		return list != null && list.size() > position ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Rows are bound only for positions inside the list. Otherwise the convert view is
		// returned as is, or an empty View when there is none, so the list never receives null.
		if (list != null && position < list.size()) {
			ChattingMessage msg = (ChattingMessage) list.get(position);
			if (viewType == TYPE_SYS_TEXT) {
				view = getSysView(view, msg.getContent());
			} else if (viewType == TYPE_MINE) {
				view = getRighttView(view, msg, position);
				// setHeadView and setTime must follow the row builder, because they act on the
				// holders it just stored in fields.
				setHeadView(msg.getAuthorId(), true, position);
			} else if (viewType == TYPE_THEIR) {
				view = getLeftView(view, msg, position);
				setHeadView(msg.getAuthorId(), false, position);
			}
			setTime(position);
		}
		return view != null ? view : new View(context);
	}

	@Override
	public int getItemViewType(int position) {
		// Type -1 messages become system rows; any other message is mine when its author equals
		// myId. With no list, the base class decides.
		int result = 0;
		if (list != null) {
			ChattingMessage msg = (ChattingMessage) list.get(position);
			viewType = TYPE_MINE;
			if (msg.getMsgType() == -1) {
				viewType = TYPE_SYS_TEXT;
				result = viewType;
			} else {
				if (msg.getAuthorId().equals(myId)) {
					viewType = TYPE_MINE;
				} else {
					viewType = TYPE_THEIR;
				}
				result = viewType;
			}
		} else {
			result = super.getItemViewType(position);
		}
		return result;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	private View getLeftView(View view, ChattingMessage msg, int position) {
		LeftViewHolder holder = null;
		// A convert view is reused only when its tag holds the matching holder, since the list may
		// hand back a view built for another row kind.
		if (view == null || !(view.getTag() instanceof LeftViewHolder)) {
			view = inflater.inflate(R.layout.chatting_detail_left_item,
					null);
			holder = new LeftViewHolder(this, null);
			initHeadView(holder, view);
			initLeftView(holder, view);
			initTimeView(holder, view);
			initLeftDowdloadView(holder, view);
			initLeftImageCoverView(holder, view);
			holder.textView = (TextView) view.findViewById(R.id.left_text);
			holder.textView.setOnTouchListener(textTouchListener);
			holder.textView.setOnLongClickListener(contentLongClickListener);
			holder.imageView = (GifView) view.findViewById(R.id.left_image);
			holder.geoView = (TextView) view.findViewById(R.id.left_geo);
			view.setTag(holder);
		} else {
			holder = (LeftViewHolder) view.getTag();
		}
		// the name view only exists when chat names are shown
		if (holder.nameView != null) {
			holder.nameView.setVisibility(View.GONE);
		}
		// Every content view is hidden first, because a recycled view may still show a different
		// message type; the branch below makes only the needed views visible.
		holder.textView.setVisibility(View.GONE);
		holder.receiveStateView.setVisibility(View.GONE);
		holder.imageFailView.setVisibility(View.GONE);
		holder.imageProgress.setVisibility(View.GONE);
		holder.imageView.setVisibility(View.GONE);
		holder.geoView.setVisibility(View.GONE);
		// Type 0 goes to setTextView, types 1 and 6 to setImageView, 8 to setGeoView and 4 to
		// setGifView; any other type leaves all content hidden.
		if (msg.getMsgType() == 0) {
			holder.textView.setTag(Integer.valueOf(position));
			setTextView(holder.textView, msg);
		} else if (msg.getMsgType() == 6
				|| msg.getMsgType() == 1) {
			setImageView(holder.imageView, holder.imageFailView, holder.imageProgress, holder.receiveStateView, msg);
		} else if (msg.getMsgType() == 8) {
			// Incoming location rows pass no progress view, so the finding and failed texts in
			// setGeoView never apply to them.
			setGeoView(holder.geoView, null, msg);
		} else if(msg.getMsgType() == 4){
			setGifView(holder.imageView, holder.imageFailView, holder.imageProgress, holder.receiveStateView, msg);
		}
		headViewHolder = holder;
		viewHolder = holder;
		setSendName(holder, msg);
		return view;
	}

	private View getRighttView(View view, ChattingMessage msg, int position) {
		RightViewHolder holder = null;
		if (view == null || !(view.getTag() instanceof RightViewHolder)) {
			view = inflater.inflate(R.layout.chatting_detail_right_item,
					null);
			holder = new RightViewHolder(this, null);
			initHeadView(holder, view);
			initTimeView(holder, view);
			initRightView(holder, view);
			initRightImageCoverView(holder, view);
			holder.imageView = (GifView) view.findViewById(R.id.right_image);
			// text content
			holder.textView = (TextView) view.findViewById(R.id.right_text);
			holder.textView.setOnTouchListener(textTouchListener);
			holder.textView.setOnLongClickListener(contentLongClickListener);
			holder.geoProgressView = view.findViewById(R.id.right_geo_progress);
			holder.geoView = (TextView) view.findViewById(R.id.right_geo);
			view.setTag(holder);
		} else {
			holder = (RightViewHolder) view.getTag();
		}
		holder.sendStateView.setVisibility(View.GONE);
		holder.sendProgressView.setVisibility(View.GONE);
		holder.textView.setVisibility(View.GONE);
		holder.geoProgressView.setVisibility(View.GONE);
		holder.imageProgress.setVisibility(View.GONE);
		holder.imageView.setVisibility(View.GONE);
		holder.geoView.setVisibility(View.GONE);
		holder.imageFailView.setVisibility(View.GONE);
		if (msg.getMsgType() == 0) {
			holder.textView.setTag(Integer.valueOf(position));
			setTextView(holder.textView, msg);
		} else if (msg.getMsgType() == 1
				|| msg.getMsgType() == 6) {
			setImageView(holder.imageView, holder.imageFailView, holder.imageProgress, holder.sendStateView, msg);
		} else if (msg.getMsgType() == 8) {
			setGeoView(holder.geoView, holder.geoProgressView, msg);
		} else if(msg.getMsgType() == 4){
			// Outgoing gifs pass no failed view, so a failed gif load shows only the image cover.
			setGifView(holder.imageView, holder.imageFailView, holder.imageProgress, null, msg);
		}
		viewHolder = holder;
		headViewHolder = holder;
		// Runs after the content setup so it sees shouldShowSendProgress as setImageView left it
		// for this message.
		setSendState(holder, msg);
		return view;
	}

	private void setTextView(TextView textView, ChattingMessage msg) {
		textView.setVisibility(View.VISIBLE);
		// Smily text is built using the smily column width in pixels; when it yields nothing, the
		// raw content is shown.
		SmilyText text = msg.getSmilyText(smilyManager,
				context.getResources().getDimensionPixelSize(
						R.dimen.smily_column_width));
		if (text != null && text.getText() != null) {
			textView.setText(text.getText());
		} else {
			textView.setText(msg.getContent());
		}
		taobaoItemUrlCheck(textView);
	}
	
	private void setGeoView(TextView textView, View progressView,
			ChattingMessage msg){
		textView.setVisibility(View.VISIBLE);
		String textMsg = msg.getContent();
		textView.setText(textMsg);
		if(progressView != null){
			// Only on outgoing rows: a coordinate of exactly 1000.0 shows the finding text with
			// the spinner, and 2000.0 shows the failed text. Any other value keeps the message
			// content.
			if(msg.getLongitude() == 1000.0 || msg.getLatitude() == 1000.0 ){
				textView.setText(R.string.location_finding);
				progressView.setVisibility(View.VISIBLE);
			}else if(msg.getLongitude() == 2000.0 || 
					msg.getLatitude() == 2000.0){
				textView.setText(R.string.location_finding_failed);
			}  
		}
	}

	private void taobaoItemUrlCheck(TextView textView) {
		CharSequence text = textView.getText();
		// Only spannable text, such as smily output, can carry URLSpans, so plain strings are left
		// alone. The work is done on a copy, which is set back only when at least one URL span was
		// found.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = new SpannableStringBuilder(textView.getText());
			URLSpan[] urls = ((SpannableStringBuilder) sp).getSpans(0, end,
					URLSpan.class);
			if (urls.length != 0) {
				for (URLSpan url : urls) {
					String urlValue = url.getURL();
					// Links containing http: get an extra UrlClickableSpan over the same character
					// range.
					if (urlValue.contains("http:")) {
						int end_num = ((SpannableStringBuilder) sp)
								.getSpanEnd(url);
						int start_num = ((SpannableStringBuilder) sp)
								.getSpanStart(url);
						if (end_num != -1 && start_num != -1)
							((SpannableStringBuilder) sp).setSpan(
									new UrlClickableSpan(this, urlValue),
									start_num, end_num, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					// If the link's bitmap is already cached, it is shown inline as an ImageSpan;
					// otherwise a download is started and this binding keeps the plain link.
					if (!TextUtils.isEmpty(urlValue)) {
						Bitmap bitmap = ImageDownloader.getInstance().getBitmap(urlValue);
						if (bitmap == null) {
							ImageDownloader.getInstance().download(urlValue);
						} else {
							ImageSpan span = new ImageSpan(context, bitmap);
							int start = sp.getSpanStart(url);
							// Newlines go before and after the link, except at the very start or
							// end, so the image sits on its own line. Span positions are read
							// again after the inserts because inserted text moves them.
							if (start != -1 && start != 0)
								((SpannableStringBuilder) sp).insert(start, "\n");
							int endx = sp.getSpanEnd(url);
							if (endx != -1 && endx != sp.length())
								((SpannableStringBuilder) sp).insert(endx, "\n");
							start = sp.getSpanStart(url);
							endx = sp.getSpanEnd(url);
							if (start != -1 && endx != -1)
								((SpannableStringBuilder) sp).setSpan(span, sp
										.getSpanStart(url), sp.getSpanEnd(url),
										Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						}
					}
				}
				textView.setText(sp);
			}
		}
	}

	/**
	 * Chooses between the placeholder, a cached bitmap and a queued download, and also sets the
	 * pre-size the view reserves before the real image arrives.
	 */
	private void setImageView(PreSizeImageView imageView, View imageCoverView,
			ProgressBar downloadProgress, View failedView, ChattingMessage msg) {
		if (msg != null && imageView != null) {
			imageView.setVisibility(View.VISIBLE);
			// A type 6 message without a URL shows the placeholder, then the failure views once
			// more than 15 seconds have passed since the message time, and a progress bar before
			// that. Time is in seconds: a message at t=100 counts as failed once the clock passes
			// 115000 ms.
			if (msg.getMsgType() == 6 && TextUtils.isEmpty(msg.getImageUrl())) {
				imageView.setImageBitmap(defaultPhoto);
				imageView.setPreSizeWidth(defaultPhoto.getWidth());
				imageView.setPreSizeHeight(defaultPhoto.getHeight());
				if ((System.currentTimeMillis() - msg.getTime() * 1000L) > 15000L) {
					if (imageCoverView != null) {
						imageCoverView.setVisibility(View.VISIBLE);
					}
					if (failedView != null) {
						failedView.setVisibility(View.VISIBLE);
						failedView.setTag(msg);
					}
				} else {
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.VISIBLE);
					}
				}
			} else {
				String url = msg.getImageUrl();
				if (!TextUtils.isEmpty(url)) {
					Bitmap bitmap = bitmapCache.getBitmap(url);
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
						imageView.setVisibility(View.VISIBLE);
						// Example: a 200x150 bitmap keeps its own size, while a 100x150 one fails
						// the width test and gets the fixed cover size.
						if (bitmap.getHeight() > defaultImageCoverHeight
								&& bitmap.getWidth() > defaultImageCoverWidth) {
							imageView.setPreSizeHeight(bitmap.getHeight());
							imageView.setPreSizeWidth(bitmap.getWidth());
						} else {
							imageView
									.setPreSizeHeight(defaultImageCoverWidth);
							imageView
									.setPreSizeWidth(defaultImageCoverHeight);
						}
						// Finding the bitmap in the cache marks the message with load state 1 and
						// stores it once; later bindings skip the store write.
						if (msg.getLoadState() != 1) {
							msg.setLoadState(1);
							ConversationStore.updateMessage(msg);
						}
						// Large means at least the placeholder's size in both dimensions. Only
						// large images show the upload bar; smaller ones leave progress to the
						// send spinner through shouldShowSendProgress.
						boolean isLargeImage = true;
						if (bitmap.getWidth() < defaultPhoto.getWidth() || bitmap.getHeight() < defaultPhoto.getHeight()){
							isLargeImage = false;
						}
						setUploadProgress(downloadProgress, msg, isLargeImage);
					} else {
						// With no cached bitmap, the size comes from the message's own image
						// dimensions. A message already at state 1 is simply queued again; any
						// other state goes through setDownLoadProgress.
						msg.calcImageSize();
						if (msg.getImageWidth() > defaultImageCoverWidth
								&& msg.getImageHeight() > defaultImageCoverHeight) {
							imageView.setPreSizeHeight(msg.getImageHeight());
							imageView.setPreSizeWidth(msg.getImageWidth());
						} else {
							imageView
									.setPreSizeHeight(defaultImageCoverWidth);
							imageView.setPreSizeWidth(defaultImageCoverHeight);
						}
						if (msg.getLoadState() == 1) {
							imageSet.add(msg);
						} else {
							setDownLoadProgress(downloadProgress, imageCoverView,
									failedView, msg, imageSet);
						}
						imageView.setImageBitmap(defaultPhoto);
					}
				} else {
					imageView.setImageBitmap(defaultPhoto);
					imageView.setPreSizeHeight(defaultPhoto.getHeight());
					imageView.setPreSizeWidth(defaultPhoto.getWidth());
				}
			}
		}
	}

	/**
	 * The bar shows only for a large image at send state 1 with progress under 100: a progress of
	 * 40 shows the bar at 40, while 100 hides it.
	 */
	private void setUploadProgress(ProgressBar downloadProgress,
			ChattingMessage msg, boolean isLargeImage) {
		if (isLargeImage) {
			shouldShowSendProgress = false;
		} else {
			shouldShowSendProgress = true;
		}
		if (msg.getProgress() < 100 && msg.getSendState() == 1
				&& isLargeImage) {
			downloadProgress.setVisibility(View.VISIBLE);
			downloadProgress.setProgress(msg.getProgress());
		} else {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	private void setDownLoadProgress(ProgressBar downloadProgress,
			View imageCoverView, View failedView, ChattingMessage msg, Set set) {
		// State 0 queues the message and shows its progress. State 2 shows the cover and the
		// failed view, tagged with the message for that view's click listener (reget on the left,
		// resend on the right). Any other state shows nothing.
		int state = msg.getLoadState();
		if (state == 0) {
			set.add(msg);
			if (downloadProgress != null) {
				downloadProgress.setVisibility(View.VISIBLE);
				downloadProgress.setProgress(msg.getProgress());
			}
		} else if (state == 2) {
			if (imageCoverView != null) {
				imageCoverView.setVisibility(View.VISIBLE);
			}
			if (failedView != null) {
				failedView.setVisibility(View.VISIBLE);
				failedView.setTag(msg);
			}
		}
	}

	/**
	 * Tries three sources in order: animated frames from the smily manager, then a static bitmap
	 * from it, then the image path in setImageView.
	 */
	private void setGifView(GifView gifImageView, View imageCoverView,
			ProgressBar downloadProgress, View failedView, ChattingMessage msg) {
		gifImageView.setVisibility(View.VISIBLE);
		String text = msg.getContent();
		if (!TextUtils.isEmpty(text)) {
			Vector frames = smilyManager.getGifFrames(text);
			if (frames != null && frames.size() > 0) {
				msg.calcGifSize();
				if (msg.getGifSize() > 120
						&& msg.getGifSize() > 90) {
					gifImageView.setPreSizeHeight(msg.getGifSize());
					gifImageView.setPreSizeWidth(msg.getGifSize());
				} else {
					gifImageView.setPreSizeHeight(defaultPhoto.getHeight());
					gifImageView.setPreSizeWidth(defaultPhoto.getWidth());
				}
				gifImageView.setFrames(frames);
				gifImageView.startPlay();
				// Frames present means the gif is fully available, so load state 1 is set and
				// stored once.
				if (msg.getLoadState() != 1) {
					msg.setLoadState(1);
					ConversationStore.updateMessage(msg);
				}
			} else {
				msg.calcImageSize();
				if (msg.getImageWidth() > 120
						&& msg.getImageHeight() > 90) {
					gifImageView.setPreSizeHeight(msg.getImageHeight());
					gifImageView.setPreSizeWidth(msg.getImageWidth());
				} else {
					gifImageView.setPreSizeHeight(defaultPhoto.getHeight());
					gifImageView.setPreSizeWidth(defaultPhoto.getWidth());
				}
				Bitmap bitmap = smilyManager.getGifBitmap(text);
				if (bitmap != null) {
					gifImageView.setImageBitmap(bitmap);
					// With only a static bitmap, the message is queued in gifSet, directly when it
					// loaded before and otherwise through setDownLoadProgress.
					if (msg.getLoadState() == 1) {
						gifSet.add(msg);
					} else {
						setDownLoadProgress(downloadProgress, imageCoverView,
								failedView, msg, gifSet);
					}
				} else {
					// No smily data at all, so the message is treated like an image and handled by
					// its image URL.
					setImageView(gifImageView, imageCoverView, downloadProgress,
							failedView, msg);
				}
			}
		} else {
			gifImageView.setImageBitmap(defaultPhoto);
			gifImageView.setPreSizeHeight(defaultPhoto.getHeight());
			gifImageView.setPreSizeWidth(defaultPhoto.getWidth());
		}
	}

	private View getSysView(View view, String msg) {
		SysViewHolder holder = null;
		if (view == null || !(view.getTag() instanceof SysViewHolder)) {
			view = inflater.inflate(
					R.layout.chatting_detail_sysmsg, null);
			holder = new SysViewHolder(this, null);
			holder.sysMsgView = (TextView) view.findViewById(R.id.sysmsg);
			// System rows have only a text view plus the time divider. headViewHolder is left
			// untouched, and getView never calls setHeadView for them.
			initTimeView(holder, view);
			view.setTag(holder);
		} else {
			holder = (SysViewHolder) view.getTag();
		}
		holder.sysMsgView.setText(msg);
		viewHolder = holder;
		return view;
	}

	private void initTimeView(BaseViewHolder holder, View view) {
		holder.lineView = view.findViewById(R.id.line);
		holder.timeView = (TextView) view.findViewById(R.id.show_time);
	}

	private void initHeadView(HeadViewHolder holder, View view) {
		holder.headView = (ImageView) view.findViewById(R.id.head);
		holder.headView.setOnClickListener(headClickListener);
	}

	private void initRightView(RightViewHolder holder, View view) {
		// send state
		holder.sendProgressView = view.findViewById(R.id.send_state_progress);
		holder.sendStateView = view.findViewById(R.id.send_state);
		// The send state view doubles as the resend button; setSendState tags it with the message
		// it belongs to.
		holder.sendStateView.setOnClickListener(resendListener);
		// content
		holder.contentLayout = view.findViewById(R.id.content_layout);
		holder.contentLayout.setOnClickListener(contentClickListener);
		holder.contentLayout.setOnLongClickListener(contentLongClickListener);
		if (shouldShowChatName) {
			holder.contentLayout.setBackgroundResource(R.drawable.comment_r);
		}
	}
	
	private void initRightImageCoverView(RightViewHolder holder, View view){
		// image fail and loading
		holder.imageProgress = (ProgressBar) view.findViewById(R.id.right_image_progress);
		holder.imageFailView = view.findViewById(R.id.right_image_fail);
		if (shouldShowChatName) {
			view.findViewById(R.id.right_image_cover).setVisibility(View.GONE);
		}
	}

	private void initLeftView(LeftViewHolder holder, View view) {
		holder.contentLayout = view.findViewById(R.id.content_layout);
		holder.contentLayout.setOnClickListener(contentClickListener);
		holder.contentLayout.setOnLongClickListener(contentLongClickListener);
		if (shouldShowChatName) {
			// The name view is looked up only here, so with names off it stays null, and
			// getLeftView and setSendName skip it.
			holder.nameView = (TextView) view.findViewById(R.id.left_name);
			holder.contentLayout.setBackgroundResource(R.drawable.comment_l);
		}
	}
	
	private void initLeftImageCoverView(LeftViewHolder holder, View view){
		holder.imageProgress = (ProgressBar) view.findViewById(R.id.download_image_progress);
		if (shouldShowChatName) {
			view.findViewById(R.id.left_image_cover).setVisibility(View.GONE);
		}
	}

	private void initLeftDowdloadView(LeftViewHolder holder, View view) {
		holder.receiveStateView = (TextView) view.findViewById(R.id.receive_state);
		holder.receiveStateView.setOnClickListener(regetListener);
		holder.imageFailView = view.findViewById(R.id.left_image_fail);
	}

	/**
	 * Shows the divider and section title only on the first position of a section. For example, if
	 * a section starts at position 5, row 5 shows its time while row 6 hides it.
	 */
	private void setTime(int position) {
		if (viewHolder != null) {
			int section = indexer.getSectionForPosition(position);
			if (indexer.getPositionForSection(section) == position) {
				String time = (String) indexer.getSections()[section];
				viewHolder.lineView.setVisibility(View.VISIBLE);
				viewHolder.timeView.setVisibility(View.VISIBLE);
				viewHolder.timeView.setText(time);
			} else {
				viewHolder.lineView.setVisibility(View.GONE);
				viewHolder.timeView.setVisibility(View.GONE);
			}
		}
	}

	private void setHeadView(String userid, boolean isMe, int position) {
		if (headViewHolder != null) {
			// Position and user id are stored as tags on the views that carry the content and
			// avatar click listeners.
			headViewHolder.contentLayout.setTag(Integer.valueOf(position));
			headViewHolder.headView.setTag(userid);
			if (!TextUtils.isEmpty(userid)) {
				if ("10086".equals(userid)) {// this account always gets the default head
					headViewHolder.headView.setImageBitmap(defaultHead);
				} else if (isMe) {// 自己的头像
					Bitmap bitmap = headCache.getBitmap(headPath);
					if (bitmap != null) {
						headViewHolder.headView.setImageBitmap(bitmap);
					} else {
						headViewHolder.headView.setImageBitmap(defaultHead);
						if (!TextUtils.isEmpty(headPath)) {
							headSet.add(headPath);
						}
					}
				} else {// 联系人头像
					Userinfo contact = usersMap.getUser(userid);
					if (contact != null) {
						String uid = contact.getUserId();
						int onlineState = contact.getOnline();
						// A contact is queued for an online refresh when the cache has no entry
						// for it, or its entry is older than the refresh interval; with no cache,
						// nothing is queued.
						if (wwFriendOnlineCache != null
								&& wwFriendOnlineCache.containsKey(uid)) {
							long lastStamp = (Long) wwFriendOnlineCache
									.get(uid);
							if ((System.currentTimeMillis() - lastStamp) > MessengerAppHelper
									.getOnlineRefreshInterval()) {
								onlineSet.add(contact);
							}
						} else if (wwFriendOnlineCache != null
								&& !wwFriendOnlineCache.containsKey(uid)) {
							onlineSet.add(contact);
						}
						boolean isOnline = false;
						// Online state 0, or the author being the current user, shows the avatar
						// as is; any other state shows BitmapUtils' offline variant.
						if (onlineState == 0
								|| userid.equals(myId)) {
							isOnline = true;
						}
						Bitmap bitmap = headCache.getBitmap(contact
								.getIconUrl());
						if (bitmap != null) {
							if (isOnline) {
								headViewHolder.headView.setImageBitmap(bitmap);
							} else {
								bitmap = BitmapUtils.getOfflineBitmap(bitmap);
								headViewHolder.headView.setImageBitmap(bitmap);
							}
						} else {
							headViewHolder.headView.setImageBitmap(defaultHead);
							String headUrl = contact.getIconUrl();
							// For a missing avatar, a URL is queued for download. Without a URL, a
							// contact whose getHadHead is 0 is queued by id in noHeadSet.
							if (!TextUtils.isEmpty(headUrl)) {
								headSet.add(headUrl);
							} else {
								if (contact.getHadHead() == 0) {
									noHeadSet.add(contact.getUserId());
								}
							}
						}
					} else {
						// Authors not in the users map are queued by id and shown with the default
						// head meanwhile.
						noUserSet.add(userid);
						headViewHolder.headView.setImageBitmap(defaultHead);
					}
				}
			} else {
				headViewHolder.headView.setImageBitmap(defaultHead);
			}
		}
	}

	private void setSendState(RightViewHolder holder, ChattingMessage msg) {
		if (holder != null) {
			// Send state 1 shows the spinner, always for types 0 and 2 and for other types only
			// when setUploadProgress asked for it. State 0 shows the resend view tagged with the
			// message. Any other state hides both.
			switch (msg.getSendState()) {
			case 1:
				int type = msg.getMsgType();
				if(type == 0 || type == 2){
					holder.sendProgressView.setVisibility(View.VISIBLE);
				}else{
					if(shouldShowSendProgress){
						holder.sendProgressView.setVisibility(View.VISIBLE);
					}else{
						holder.sendProgressView.setVisibility(View.GONE);
					}
				}
				holder.sendStateView.setVisibility(View.GONE);
				break;
			case 0:
				holder.sendStateView.setVisibility(View.VISIBLE);
				holder.sendStateView.setTag(msg);
				holder.sendProgressView.setVisibility(View.GONE);
				break;
			default:
				holder.sendProgressView.setVisibility(View.GONE);
				holder.sendStateView.setVisibility(View.GONE);
				break;
			}
		}
	}

	private void setSendName(LeftViewHolder holder, ChattingMessage msg) {
		if (shouldShowChatName) {
			if (holder != null && holder.nameView != null && usersMap != null) {
				// The nick is looked up by author and tribe; without one, the short form of the
				// author id is used. Either is followed by a full-width colon.
				String nickName = nickCache.getNick(msg.getAuthorId(), msg.getTribeId());
				if (!TextUtils.isEmpty(nickName)) {
					holder.nameView.setText(nickName + "：");
				} else {
					String id = AccountFormatter.getShortId(msg.getAuthorId());
					holder.nameView.setText(id + "：");
				}
				holder.nameView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Releases the smily manager and users map obtained in init; the null checks cover recycle
	 * being called before init.
	 */
	public void recycle(){
		if(smilyManager != null){
			smilyManager.recycle();
		}
		if(usersMap != null){
			usersMap.recycle();
		}
	}
	
	/**
	 * 设置ListView可见项目的个数
	 */
	public void setMaxVisibleItemCount(int count){
		// Becomes the limit passed to each loader on the next loadAsyncTask.
		this.maxVisibleItemCount = count;
	}

	/**
	 * These callbacks do nothing here; row progress is read from the message itself whenever the
	 * row is bound.
	 */
	@Override
	public void updateProgress(int progress, int position) {
	
	}

	@Override
	public void removeProgress(int position) {
	
	}

	@Override
	public void createProgress(int position) {
	
	}
}
