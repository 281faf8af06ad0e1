/*
 * Builds and refreshes chat list rows for template messages whose content is HTML or a URL shown
 * in a hybrid WebView. getView reuses a row whose tag is a ViewHolder, or asks
 * createTemplateConvertView for one, which returns a row cached under the message's conversation
 * id, message id and time, or inflates a new row and stores it in viewCache. handleView then binds
 * the row: parseCommonView loads the template JSON into the WebView, changeLayoutLeftOrRight
 * places heads and bubble, and handleMsgContentBottomPadding sets spacing and merges repeated
 * heads. Link clicks inside the WebView go through CustomHybridWebViewClient to the fragment; a
 * successful coupon request marks its position in couponFlag so the tips line shows on the next
 * bind.
 */
package com.alibaba.mobileim.kit.template;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.extra.xblink.webview.HybridWebViewClient;
import com.alibaba.mobileim.extra.xblink.webview.XBHybridWebView;
import com.alibaba.mobileim.fundamental.widget.ImageSwitcher;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMLRUMap;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *特殊模版（针对IM的模版）不具有通用性
 *
 * 
 *主要功能： 
 *   获取convertView
 *   处理convertView数据
 *   处理WebViewClient回调
 *   处理convertView复用机制
 *   处理用户点击效果
 */
public class WebviewManager extends SubMsgViewManager{
	private final static String TAG ="WebviewManager";
	/**
	 * Value of the "api" field that isCouponAction looks for in a clicked URL's "data" query
	 * parameter.
	 */
	private final static String COUPON_API = "mtop.cb.menu.applyCoupon";
	private final static String BLANK_URL = "about:blank";
	private Handler handler ;
	/**
	 * Rows keyed by conversation id + message id + time, so a message keeps its own loaded WebView
	 * across list scrolls instead of reloading it in a recycled row.
	 */
	private IMLRUMap<String,View> viewCache;
	/**
	 * Evaluated during field initialisation, before either constructor body runs, so both
	 * constructors size viewCache and couponFlag with 20.
	 */
	private int MAX_VIEWCACHE = getCacheSize();
	private View.OnLongClickListener mContentLongClickListener;
	private View.OnClickListener mHeadClickListener;
	private View.OnClickListener mOnResendMsgClickListener;
	private AspectChattingFragment mFragment ;
	private Context context ;
	private View.OnClickListener contentClickListener;
	private String selfId;
	private YWConversation conversation;
	/**
	 * Keyed by list position, not by message; set true by GetCouponCallback after a coupon request
	 * succeeds and read by handleView to decide whether the tips line may show.
	 */
	private SparseBooleanArray couponFlag;
	boolean hasCleared;
    public WebviewManager(UserContext userContext, Context context,
            List<YWMessage> list, View.OnLongClickListener mContentLongClickListener) {
        // This constructor leaves mFragment, selfId and the click listeners null, so anything that
        // reaches the fragment or compares selfId relies on the other constructor.
        super(userContext, context, list);
        this.context = context;
        viewCache = new IMLRUMap<String,View>(MAX_VIEWCACHE);
        handler = new Handler();
        this.mContentLongClickListener = mContentLongClickListener;
        couponFlag = new SparseBooleanArray(MAX_VIEWCACHE);
	}
    
    private final int LOADOK = 1;
    private final int LOADING = 0;
    private IWxCallback getCouponCallback;
    
	/**
	 * Full constructor: the fragment receives H5 page opens, template clicks and background
	 * lookups, and selfId (the short user id) decides which messages are drawn as the user's own.
	 */
	public WebviewManager(UserContext userContext,AspectChattingFragment fragment, Context context,
			List<YWMessage> list,View.OnLongClickListener mContentLongClickListener,
			View.OnClickListener mHeadClickListener,View.OnClickListener mOnResendMsgClickListener,View.OnClickListener contentClickListener,
			YWConversation conversation){
		super(userContext,context,list);
		this.context = context;
		this.mFragment = fragment;
        this.mContentLongClickListener = mContentLongClickListener;
        this.contentClickListener = contentClickListener;
        this.mHeadClickListener = mHeadClickListener;
        this.mOnResendMsgClickListener = mOnResendMsgClickListener;
        viewCache = new IMLRUMap<String,View>(MAX_VIEWCACHE);
        couponFlag = new SparseBooleanArray(MAX_VIEWCACHE);
        selfId = userContext.getShortUserId();
        this.conversation = conversation;
	}
	
	/**
	 * Adds the WebView, multi-select checkbox, coupon tips text and loading indicator to the
	 * shared row views of BaseViewHolder.
	 */
	static class ViewHolder extends BaseViewHolder {
		XBHybridWebView content;
		CheckBox mSelectBox;
		TextView tips;
		View progress;
	}


	/**
	 * 初始化convertView 与holder
	 * @param position
	 * @param convertView
	 * @return
	 */
	public View createTemplateConvertView(int position,View convertView) {
		// Key stays null when the list holds null at this position, and then the new row is not
		// cached.
		String key = null;
		if (mMsgList.get(position) != null) {
			YWMessage msg = mMsgList.get(position);
			key = msg.getConversationId() + msg.getMsgId()+msg.getTime();
			if (viewCache.get(key) != null) {
				return viewCache.get(key);
			}
		}
		// With the cache at its size of 20 or more, the recycled row's WebView is destroyed before
		// a fresh row is inflated in its place.
		if (convertView != null && viewCache.size()>=getCacheSize()) {
			if (convertView!=null && convertView.getTag() instanceof ViewHolder) {
				releaseWebView(((ViewHolder)convertView.getTag()).content);
			}
		}
		
		// Every path past the cache lookup inflates a new row, so each cached message owns its own
		// WebView instance.
		ViewHolder holder = new ViewHolder();
		View msgItemRootLayout = View.inflate(YWChannel.getApplication(), R.layout.aliwx_template_webview_item,null);
		msgItemRootLayout.setFocusable(false);
		holder.msgItemRootLayout = msgItemRootLayout;
		holder.contentLayout = msgItemRootLayout.findViewById(R.id.content_layout);
		if(holder.content == null){
			holder.content = (XBHybridWebView) msgItemRootLayout.findViewById(R.id.webview);
		}
		holder.tips = (TextView) msgItemRootLayout.findViewById(R.id.coupon_tips);
		holder.time = (TextView) msgItemRootLayout.findViewById(R.id.show_time_text);
		holder.leftHead = (WXNetworkImageView) msgItemRootLayout.findViewById(R.id.left_head);
		holder.rightHead = (WXNetworkImageView) msgItemRootLayout.findViewById(R.id.right_head);
		holder.sendStatus = msgItemRootLayout.findViewById(R.id.send_state);
		holder.sendStateProgress = msgItemRootLayout.findViewById(R.id.send_state_progress);
		holder.leftFrom = (TextView) msgItemRootLayout.findViewById(R.id.left_from);
		holder.rightFrom = (TextView) msgItemRootLayout.findViewById(R.id.right_from);
		holder.leftName = (TextView) msgItemRootLayout.findViewById(R.id.left_name);
		holder.mSelectBox = (CheckBox)msgItemRootLayout.findViewById(R.id.menu_more_selected);
		holder.progress = msgItemRootLayout.findViewById(R.id.plugin_msg_loading);
		holder.senderInfoViewHolder.senderInfoLayout = msgItemRootLayout.findViewById(R.id.sender_info_layout);
		holder.senderInfoViewHolder.senderNick = (TextView) msgItemRootLayout.findViewById(R.id.sender_name);
		
		// Listeners are set once here rather than on every bind, since they do not depend on the
		// position.
		if (mHeadClickListener != null) {
			holder.leftHead.setOnClickListener(mHeadClickListener);
			holder.rightHead.setOnClickListener(mHeadClickListener);
		}
		if (mOnResendMsgClickListener != null) {
			holder.sendStatus.setOnClickListener(mOnResendMsgClickListener);
		}
		msgItemRootLayout.setTag(holder);
		if (!TextUtils.isEmpty(key)) {
			// Map put returns whatever was stored under the same key before; that older row's
			// WebView is destroyed so only the new row keeps a live WebView for this message.
			View v = viewCache.put(key,msgItemRootLayout);
			if (v!=null && v.getTag() instanceof ViewHolder) {
				releaseWebView(((ViewHolder)v.getTag()).content);
			}
		}
		return msgItemRootLayout;
	}

	/**
	 * 获得有效convertView，刷新数据后返回
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getView(int position, View convertView, ViewGroup parent,ContactHeadParser headParser) {
		View view = null ;
		// Any row carrying a ViewHolder tag is rebound directly; otherwise a cached or newly
		// inflated row is used.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			view = convertView;
		}else {
			view = createTemplateConvertView(position,convertView);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder != null) {
			// Called with selection mode off and no selected items, so list rows from getView
			// never show the checkbox.
			handleView(view, position, headParser,false,null);
			return view;
		}else {
			return null;
		}
		 
	}
	
	/**
	 * Fixed limit of 20, used both for the map sizes and for the check in
	 * createTemplateConvertView.
	 */
	private int getCacheSize(){
		return 20;
	}
	
	/**
	 * 刷新convertView
	 * @param view
	 * @param position 
	 * @param selectMode
	 * @param selectItems 可选对象
	 * @return
	 */
	public boolean handleView(View view,final int position,ContactHeadParser headParser,boolean selectMode,List<YWMessage> selectItems){
		final ViewHolder holder = (ViewHolder) view.getTag();
		// Time and tips are hidden first and shown again further down only when this message needs
		// them, so a reused row never keeps stale values.
		holder.time.setVisibility(View.GONE);
		holder.tips.setVisibility(View.GONE);
		if(selectMode){
			holder.mSelectBox.setVisibility(View.VISIBLE);
		}else {
			holder.mSelectBox.setVisibility(View.GONE);
		}
		holder.mSelectBox.setOnClickListener(contentClickListener);
		// Position in the checkbox tag lets the shared contentClickListener tell which message was
		// toggled.
		holder.mSelectBox.setTag(Integer.valueOf(position));

		if (mMsgList == null || position >= mMsgList.size() || holder == null) {
			return true;
		}
		YWMessage message = mMsgList.get(position);
		if (message != null && message instanceof TemplateMessage) {
			// Checkbox state is only changed when a selection list is passed; with null it keeps
			// its current state.
			if (selectItems!=null) {
				if (selectItems.contains(message)) {
					holder.mSelectBox.setChecked(true);
				}else {
					holder.mSelectBox.setChecked(false);
				}
			}
			
			holder.contentLayout.setOnLongClickListener(mContentLongClickListener);
			holder.contentLayout.setTag(Integer.valueOf(position));
			holder.content.setOnLongClickListener(mContentLongClickListener);
			holder.content.setTag(Integer.valueOf(position));
			if (selectMode) {
				// In selection mode every touch on the WebView is consumed and turned into a
				// content click, so the page neither scrolls nor follows links. Clicks are
				// throttled to one per 500 ms: with lastTouchTime 1000, a touch at 1300 is ignored
				// (300 ≤ 500) and one at 1600 fires (600 > 500) and moves lastTouchTime to 1600.
				holder.content.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if ((System.currentTimeMillis() - lastTouchTime) > 500) {
							if (contentClickListener != null) {
								contentClickListener.onClick(v);
								lastTouchTime = System.currentTimeMillis();
							}
						}
						return true;
					}
				});
				holder.contentLayout.setOnClickListener(contentClickListener);
			}
			
			TemplateMessage templateMsg = (TemplateMessage)message;
			String content = String.valueOf(templateMsg.getTmp());
			int subType = templateMsg.getTmpid();
			String from = templateMsg.getFrom();
			// The "from" string returned here is not used; the sender label comes from
			// templateMsg.getFrom() above.
			parseCommonView(view, content, subType,position,selectMode);
			
			// Tips show only when a coupon request succeeded for this position and the tips text
			// is non-empty.
			if (couponFlag.get(position)) {
				if(TextUtils.isEmpty(holder.tips.getText())){
					holder.tips.setVisibility(View.GONE);
				}else {
					holder.tips.setVisibility(View.VISIBLE);
				}
			}else {
				holder.tips.setVisibility(View.GONE);
			}
			
			// Head placement, time and checkbox alignment need a parser; without one the row keeps
			// the layout left from its previous binding.
			if (headParser != null) {
				changeLayoutLeftOrRight(headParser,holder,(TemplateMessage)(message),selfId,from);
				showMsgTime(position, holder.time);
				// Own messages align the checkbox with the left head area, others align it with
				// the bubble.
				if (TextUtils.equals(selfId, message.getAuthorUserId())) {
					RelativeLayout.LayoutParams mSelectLp = (RelativeLayout.LayoutParams)holder.mSelectBox.getLayoutParams();
					mSelectLp.addRule(RelativeLayout.ALIGN_TOP,R.id.left_head);
					mSelectLp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.left_head);
					holder.mSelectBox.setLayoutParams(mSelectLp);
				}else {
					RelativeLayout.LayoutParams mSelectLp = (RelativeLayout.LayoutParams)holder.mSelectBox.getLayoutParams();
					mSelectLp.addRule(RelativeLayout.ALIGN_TOP,R.id.content_layout);
					mSelectLp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.content_layout);
					holder.mSelectBox.setLayoutParams(mSelectLp);
				}
			} 
		}
		handleMsgContentBottomPadding(holder, position);
        // When both sender name and left head show, the head is pushed down by a dimension so it
        // lines up below the name; with only the head visible the margin is reset to 0 for reuse.
        if (holder.leftName.getVisibility() == View.VISIBLE && holder.leftHead.getVisibility()==View.VISIBLE) {
            ((RelativeLayout.LayoutParams)holder.leftHead.getLayoutParams()).topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.aliwx_topMargin_between_head_and_name);

        } else if (holder.leftHead.getVisibility()==View.VISIBLE){
            ((RelativeLayout.LayoutParams)holder.leftHead.getLayoutParams()).topMargin = 0;

        }
		return true;
	}
	
	/**
	 * Shows the loading indicator, installs a WebView client and H5 callback bound to this row and
	 * position, then loads the template. For tmpid 20001 the JSON "text" is loaded as a URL; for
	 * 20002 it is loaded as HTML with a null base URL. For example {"text":"<p>hi</p>","from":"x"}
	 * with 20002 loads the HTML and returns "x". Returns null when "from" is missing or empty, for
	 * other ids, or when the JSON does not parse (the error is logged).
	 */
	private String parseCommonView(View convertView,String content,int subType,final int position, final boolean isSelectMode){
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.progress.setVisibility(View.VISIBLE);
		holder.content.setTag(Integer.valueOf(position));
		holder.content.setWebViewClient(new CustomHybridWebViewClient(context,convertView,position,isSelectMode));
		// In selection mode an H5 open counts as a content click on the WebView; otherwise the
		// fragment opens the page.
		holder.content.setOpenH5PageCallback(new XBHybridWebView.OpenH5PageCallback() {
			@Override
			public void openH5Page(Context context, String url, boolean forceLogin) {
				if(isSelectMode){
					contentClickListener.onClick(holder.content);
				}else {
					mFragment.openH5Page(url, forceLogin);
				}
			}
			
			@Override
			public boolean needLogin(Context context, WebView webview) {
				return mFragment.needLogin(webview);
			}
		});
		// The progress view is stored on the WebView under this tag so onPageFinished can hide it
		// from the WebView alone.
		holder.content.setTag(R.id.pubplat_list_position, holder.progress);
	    if(subType == 20001){
        	if (content != null) {
            	try {
    				JSONObject jsonObj = new JSONObject(content);
            		if(jsonObj != null){
            			if(jsonObj.has("text")){
                			String text = jsonObj.getString("text");
							holder.content.loadUrl(text);
							holder.content.setVisibility(View.VISIBLE);
            			}
            			if(jsonObj.has("from")){
            				String from = jsonObj.getString("from");
            				if(!TextUtils.isEmpty(from)){
            					return from;
            				}
            			}
            		}
            	} catch (Exception e) {
    				WxLog.e("TextHtmlViewManager", e.getMessage(), e);
            	} 
        	}
        }else if(subType == 20002){
        	if (content != null) {
            	try {
    				JSONObject jsonObj = new JSONObject(content);
            		if(jsonObj != null){
            			if(jsonObj.has("text")){
                			String text = jsonObj.getString("text");
                			holder.content.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
            			}
            			if(jsonObj.has("from")){
            				String from = jsonObj.getString("from");
            				if(!TextUtils.isEmpty(from)){
            					return from;
            				}
            			}
            		}
            	} catch (Exception e) {
    				WxLog.e("TextHtmlViewManager", e.getMessage(), e);
            	} 
        	}
        }
	    return null;
	}

	/**
	 * Empties the cache and drops the map; clearWebViewCache checks for null so it can still be
	 * called afterwards.
	 */
	public void clear() {
        if(viewCache != null){
			viewCache.clear();
		}
		viewCache = null;
	}
	
	/**
	 * URL-decodes the link, reads its "data" query parameter as JSON and checks "api" against
	 * COUPON_API. For example a link ending in ?data={"api":"mtop.cb.menu.applyCoupon"} gives
	 * true. Empty URLs, a missing parameter, bad encoding or bad JSON all give false.
	 */
	private boolean isCouponAction(String url){
		boolean isCoupon = false;
		if (!TextUtils.isEmpty(url)){
			try {
				String d = URLDecoder.decode(url, "UTF-8");
				String data = Uri.parse(d).getQueryParameter("data");
				if (!TextUtils.isEmpty(data)) {
					JSONObject jsonObject = new JSONObject(data);
					if (jsonObject.has("api") && COUPON_API.equals(jsonObject.getString("api"))) {
						isCoupon = true;
					}
				}
			} catch (UnsupportedEncodingException | JSONException | IllegalArgumentException e) {
			}
		}
		return isCoupon;
	}
	
	/**
	 * Per-row WebView client that keeps the row view, its list position and the selection mode
	 * from the time of binding.
	 */
	private class CustomHybridWebViewClient extends HybridWebViewClient{
		private View convertView;
		private int position;
		private boolean isSelectMode;
		public CustomHybridWebViewClient(Context context,View convertView,int position,boolean isSelectMode) {
			super(context);
			this.convertView = convertView;
			this.position = position;
			this.isSelectMode = isSelectMode;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    if(isSelectMode && contentClickListener != null)
		    {
		        contentClickListener.onClick(view);
		    }else{
				boolean isCoupon = isCouponAction(url);
				if (isCoupon && !NetworkUtil.isNetworkAvailable(view.getContext())) {
					IMNotificationUtils.getInstance().showToast(R.string.aliwx_net_null,view.getContext());
				}else {
					if (isCoupon) {
						getCouponCallback = new GetCouponCallback(convertView,position);
					}
		    		if(!mFragment.clickTemplateContent(mFragment,url,true,convertView,getCouponCallback)){
		    			IMNotificationUtils.getInstance().showToast(R.string.aliwx_msg_click_not_support, IMChannel.getApplication());
		    		}
				}
		    }
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			((View) view.getTag(R.id.pubplat_list_position)).setVisibility(View.GONE);
			if (mFragment instanceof ChattingFragment) {
			    ChattingFragment chattingFragment = (ChattingFragment) mFragment;
				// The scroll correction only runs while the chat screen is running and the list is
				// not scrolling, so it never fights a user's fling.
				if (chattingFragment.isRunning()) {
					if (chattingFragment.getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						reviseListViewPosition(convertView,200,true,position);
					}
				}
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
	}

	/**
	 * Callback for a coupon request made from a template row; only success has an effect.
	 */
	class GetCouponCallback implements IWxCallback{
		View view;
		int position;
		
		public GetCouponCallback(View view,int position) {
			this.view = view;
			this.position = position;
		}

		@Override
		public void onSuccess(Object... result) {
			// Passes -1 as position so the list is not forced to its end; it only scrolls if this
			// row is the last visible child and overflows. The flag makes the next bind of this
			// position show the tips line.
			reviseListViewPosition(view, 50, false,-1);
			couponFlag.put(position, true);
		}

		@Override
		public void onError(int code, String info) {
		}

		@Override
		public void onProgress(int progress) {
		}
		
	}

/**
 * Time of the last accepted selection-mode touch, shared by every row's touch listener, so the 500
 * ms throttle is list-wide.
 */
private long lastTouchTime = 0;

	
	/**
	 * After the given delay, scrolls the chat list so a row whose WebView has finished loading is
	 * fully visible. Does nothing unless the fragment is a ChattingFragment with a message list.
	 */
	private void reviseListViewPosition(final View view,int duration,final boolean isLastItem,final int position){
		if (mFragment instanceof ChattingFragment) {
			final ListView listView = ((ChattingFragment)mFragment).getMessageListView();
			if (listView!=null) {
				listView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Data rows only. For example an adapter count of 12 with one header and
						// one footer gives 10; a row at position 9 is then the last, and
						// setSelection(11) jumps to the end. Position 0 never triggers the jump
						// because of the position > 0 check.
						int listViewItemSize = listView.getAdapter().getCount()- listView.getHeaderViewsCount() - listView.getFooterViewsCount();
						WxLog.i("WebviewManager@selfhelpmenu", "reviseListViewPosition: listViewItemSize:"+listViewItemSize+"  position:"+position);
						//当前的item为最后一项时，滑到底部
						if(position >0 && position == listViewItemSize - 1 ){
							listView.setSelection(listView.getAdapter().getCount() - 1);
						}

					    // Child indexes are relative to the first visible row. With isLastItem the
					    // last data row is used: 1 header + 10 rows - 1 - first visible 7 gives
					    // child 3. Otherwise the last visible child is used.
					    View lastView = isLastItem ? listView.getChildAt(listView.getHeaderViewsCount() + listViewItemSize - 1 - listView.getFirstVisiblePosition())
					            : listView.getChildAt(listView.getLastVisiblePosition()
					                    - listView.getFirstVisiblePosition());

						// Only acts when the row is that child. If its bottom is 1100 and the list
						// height 1000, the list scrolls by 100 over 50 ms; if the bottom equals
						// the height, a 30 px nudge over 20 ms is made.
						if (view == lastView) {
							if (view != null && view.getBottom() > ((ChattingFragment)mFragment).getListViewHeight()) {
								WxLog.i("WebviewManager@selfhelpmenu", "reviseListViewPosition: view.getBottom():"+view.getBottom()+" mListViewHeight:"+((ChattingFragment)mFragment).getListViewHeight());
								listView.smoothScrollBy(view.getBottom() - ((ChattingFragment)mFragment).getListViewHeight(),50);
							}else if (view != null && view.getBottom() == ((ChattingFragment)mFragment).getListViewHeight()) {
								listView.smoothScrollBy(30,20);
							}
						}
					}
				}, duration);
			}
		}
	}
	
	/**
	 * Null WebViews are skipped.
	 */
	private void releaseWebView(XBHybridWebView webview){
		if (webview!=null) {
			webview.destroy();
		}
	}
	
	/**
	 * Destroys the WebView of every cached row; the entries stay in the map, and clear() is what
	 * empties it.
	 */
	public void clearWebViewCache() {
		if (viewCache != null) {
			Set<Map.Entry<String,View>> set = viewCache.entrySet();
			Iterator<Map.Entry<String,View>> iterator = set.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String,View> entry = iterator.next();
				View view = entry.getValue();
				if (view!=null && view.getTag() instanceof ViewHolder) {
					releaseWebView(((ViewHolder)view.getTag()).content);
				}
			}
		}
	}


    @Override
    public void changeLayoutLeftOrRight(ContactHeadParser headParser, final BaseViewHolder viewHolder, TemplateMessage message, String selfId, String from) {
        // isLeft ends true only for other people's messages in the "side" layout, and decides
        // which side the "from" label goes to.
        boolean isLeft = true;
        String layout = message.getLayout();
        // Only layout "side", case-insensitive, draws heads and speech-bubble backgrounds; any
        // other value gives a headless row with a plain background.
        boolean isNewStyle = !TextUtils.isEmpty(layout)  && layout.equalsIgnoreCase("side");
        viewHolder.sendStatus.setVisibility(View.GONE);
        viewHolder.sendStateProgress.setVisibility(View.GONE);
        if (TextUtils.equals(selfId, message.getAuthorUserId())) {
        	// Own message in the side layout: the right head shows and the left head is INVISIBLE
        	// so it still holds space and the bubble stays between both head slots.
        	if(isNewStyle){
        		// With this loader the avatar URL is resolved by the parser and the head turns
        		// gray when the user is not online; otherwise the avatar loads directly with the
        		// default head image as placeholder and error image.
        		if (ImageSwitcher.useWxHeadImageLoader){
        			headParser.parse(message.getAuthorUserId(), message.getAuthorAppkey(),true, new ContactHeadParser.ContactHeadParserCallback() {
        				@Override
        				public void onSuccess(String url,boolean isOnlineHead) {
        					IMImageViewConfig imageConfig = new IMImageViewConfig(url);
        					GrayRoundRectFeature.safeSetGayFeature(viewHolder.rightHead, !isOnlineHead);
	        				viewHolder.rightHead.setImageUrl(imageConfig);
        				}

						@Override
						public void onError(Bitmap bitmap) {
							viewHolder.rightHead.setImageBitmap(bitmap);
						}
					});
        		}else {
        			viewHolder.rightHead.setDefaultImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
	        		viewHolder.rightHead.setIMErrorImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
	                viewHolder.rightHead.setImageUrl(getAvatar(message.getAuthorUserId(), message.getAuthorAppkey()),false,headParser.isNeedRoundRectHead(),headParser.getRoundRectRadius());
        		}
        		viewHolder.rightHead.setVisibility(View.VISIBLE);
        		// Author id, app key and message are stored on the head view under three tag keys.
        		viewHolder.rightHead.setTag(R.id.head, message.getAuthorUserId());
        		viewHolder.rightHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse, message.getAuthorAppkey());
        		viewHolder.rightHead.setTag(R.id.chat_main_frame_layout,message);
        		
    			viewHolder.leftHead.setVisibility(View.INVISIBLE);
    			
    			viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_comment_r);
        		
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
                lp.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
	        }else {
	        	viewHolder.rightHead.setVisibility(View.GONE);
	        	viewHolder.leftHead.setVisibility(View.GONE);
	        	viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_weitao_msg_bg);
			}
        	// Send state only matters for own messages: init shows the resend button, sending
        	// shows the progress; other states leave both hidden.
        	if (message.getHasSend() == YWMessageType.SendState.init) {
                viewHolder.sendStatus.setVisibility(View.VISIBLE);
            } else if (message.getHasSend() == YWMessageType.SendState.sending) {
            	viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
            }
        	isLeft = false;
        } else {
        	// Other user in the side layout: left head visible, right head INVISIBLE as spacer,
        	// and the sender name set through setLeftName.
        	if(isNewStyle){
        		viewHolder.leftHead.setTag(R.id.head, message.getAuthorUserId());
        		viewHolder.leftHead.setTag(R.id.chat_main_frame_layout,message);
        		viewHolder.leftHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse, message.getAuthorAppkey());
        		if (ImageSwitcher.useWxHeadImageLoader){
        			headParser.parse(message.getAuthorUserId(), message.getAuthorAppkey(),true, new ContactHeadParser.ContactHeadParserCallback() {
        				@Override
        				public void onSuccess(String url,boolean isOnlineHead) {
        					IMImageViewConfig imageConfig = new IMImageViewConfig(url);
        					GrayRoundRectFeature.safeSetGayFeature(viewHolder.leftHead, !isOnlineHead);
	        				viewHolder.leftHead.setImageUrl(imageConfig);
        				}

						@Override
						public void onError(Bitmap bitmap) {
							viewHolder.leftHead.setImageBitmap(bitmap);
						}
					});
        		}else {
    				viewHolder.leftHead.setDefaultImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
	        		viewHolder.leftHead.setIMErrorImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
	                viewHolder.leftHead.setImageUrl(getAvatar(message.getAuthorUserId(), message.getAuthorAppkey()),false,headParser.isNeedRoundRectHead(),headParser.getRoundRectRadius());
				}
    			viewHolder.leftHead.setVisibility(View.VISIBLE);
    			viewHolder.rightHead.setVisibility(View.INVISIBLE);
    			viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_comment_l);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
                lp.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
    			setLeftName(viewHolder.leftName,message,viewHolder.senderInfoViewHolder);
	        }else {
        		viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_weitao_msg_bg);
        		viewHolder.leftHead.setVisibility(View.GONE);
        		viewHolder.rightHead.setVisibility(View.GONE);
        		viewHolder.leftName.setVisibility(View.GONE);
        		isLeft = false;
			}
        }
        //支持留言板给聊天框设置背景
        if(isNewStyle) {
            boolean isOneSelf = TextUtils.equals(selfId, message.getAuthorUserId());
            int resId = mFragment.getMsgBackgroundResId(conversation, message, isOneSelf);
            if (resId == 0 || resId <= -2) {
                if (isOneSelf) {
                    viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_comment_r);
                } else {
                    viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_comment_l);
                }
            } else if (resId == -1) {
                viewHolder.contentLayout.setBackgroundColor(Color.TRANSPARENT);
            } else {
                viewHolder.contentLayout.setBackgroundResource(resId);
            }
        }
        // The "from" label sits on the bubble's side and the other label is hidden; null hides
        // both.
        if(from != null){
        	if(isLeft){
        		viewHolder.leftFrom.setText(from);
        		viewHolder.leftFrom.setVisibility(View.VISIBLE);
        		viewHolder.rightFrom.setVisibility(View.GONE);
        	}else {
        		viewHolder.rightFrom.setText(from);
        		viewHolder.rightFrom.setVisibility(View.VISIBLE);
        		viewHolder.leftFrom.setVisibility(View.GONE);
			}
        }else {
			viewHolder.rightFrom.setVisibility(View.GONE);
			viewHolder.leftFrom.setVisibility(View.GONE);
		}
    }
    
	/**
	 * Sets the row's bottom padding from its neighbours and may merge repeated heads. Sub types
	 * -1, -3 and 65360 form one group: if either this or the next message is in it, the smaller
	 * system margin is used, otherwise the normal chat padding. The last row gets no padding here
	 * unless mergeMsgHead runs.
	 */
	private void  handleMsgContentBottomPadding(BaseViewHolder holder,int position){
		YWMessage currentMessage = mMsgList.get(position);
		YWMessage nextMessage = null;
		boolean isSystemNext = false;
		boolean isSystemCurrent = false;
		boolean enableMergeMsgHead = YWAPI.getYWSDKGlobalConfig().enableMergeMsgHead();
		boolean mergeDynamicNews = true;
		int aliwx_chat_sys_msg_v_margin = getResources().getDimensionPixelSize(R.dimen.aliwx_chat_sys_msg_v_margin);
		int aliwx_chatting_padding_bottom = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
		int padding_left = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
		int padding_right = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
		if(position < mMsgList.size() - 1){
			nextMessage = mMsgList.get(position + 1);
		}
		if (nextMessage != null) {
			// A grouped next message stops mergeMsgHead from using the small gap for it.
			if(nextMessage.getSubType() == -1 || nextMessage.getSubType() == -3 || nextMessage.getSubType() == 65360)
			{
				isSystemNext = true;
				mergeDynamicNews = false;
			}
			// A grouped current message disables head merging for this row.
			if(currentMessage.getSubType() == -1 || currentMessage.getSubType() == -3
					|| currentMessage.getSubType() == 65360){
				isSystemCurrent = true;
				enableMergeMsgHead = false;
			}
			if(!isSystemNext && !isSystemCurrent){
				holder.msgItemRootLayout.setPadding(padding_left, 0, padding_right, aliwx_chatting_padding_bottom);
			}else {
				holder.msgItemRootLayout.setPadding(padding_left, 0, padding_right, aliwx_chat_sys_msg_v_margin);
			}
		}
		
		// "center" and "fullscreen" template layouts never merge heads.
		if(	currentMessage instanceof TemplateMessage	){
			if (TextUtils.equals("center", ((TemplateMessage)currentMessage).getLayout())) {
				enableMergeMsgHead = false;
			}
			if (TextUtils.equals("fullscreen", ((TemplateMessage)currentMessage).getLayout())) {
				enableMergeMsgHead = false;
			}
		}
		
		if(enableMergeMsgHead){
			YWMessage previousMessage = null;
			if (position > 0)
			{
				previousMessage = mMsgList.get( position - 1);
			}
			// Merging runs for the first row or when a previous message exists; a null previous
			// message in mid-list skips it.
			if (previousMessage != null || position <= 0) {
				mergeMsgHead(holder, previousMessage, nextMessage, currentMessage, mergeDynamicNews);
			}
		}
		
	}
	
	/**
	 * First sets the bottom padding: no next message gives the normal padding, and a next message
	 * from the same author with no visible time gives the small dimen_8 gap, so consecutive
	 * messages sit close. Then, if the previous message is from the same author, is not in the -1,
	 * -3, 65360 group and this one has no visible time, the name or from label is hidden and the
	 * head made INVISIBLE to keep alignment; otherwise their current visibility is left as it was.
	 */
	private void mergeMsgHead(BaseViewHolder holder,YWMessage previousMessage,YWMessage nextMessage,YWMessage currentMessage,boolean mergeDynamicNews){
		int aliwx_chatting_padding_bottom = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
		int padding_left = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
		int padding_right = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
		int aliwx_chatting_padding_bottom_small = getResources().getDimensionPixelSize(R.dimen.dimen_8);
		if (nextMessage == null) {
			holder.msgItemRootLayout.setPadding(padding_left, 0, padding_right,aliwx_chatting_padding_bottom);
		}else  if (TextUtils.isEmpty(((Message)nextMessage).getMessageTimeVisable()) && nextMessage.getAuthorId().equals(currentMessage.getAuthorId()) && mergeDynamicNews) {
			holder.msgItemRootLayout.setPadding(padding_left, 0, padding_right,aliwx_chatting_padding_bottom_small );
		}else {
			holder.msgItemRootLayout.setPadding(padding_left, 0, padding_right,aliwx_chatting_padding_bottom );
		}
		
		if (previousMessage == null) {
			return;
		}
		if(previousMessage.getSubType() == -1 || previousMessage.getSubType() == -3 || previousMessage.getSubType() == 65360){
			return ;
		}
		// Own messages are recognised here by the long user id, while changeLayoutLeftOrRight uses
		// the short id.
		if(currentMessage.getAuthorId().equals(mUserContext.getLongUserId())){
			int strangerNameVisibity = holder.rightFrom.getVisibility();
			int rightHeadVisibility = holder.rightHead.getVisibility();
			if (TextUtils.isEmpty(((Message)currentMessage).getMessageTimeVisable()) && previousMessage.getAuthorId().equals(currentMessage.getAuthorId())) {
				holder.rightFrom.setVisibility(View.GONE);
				holder.rightHead.setVisibility(View.INVISIBLE);
			}else {
				holder.rightFrom.setVisibility(strangerNameVisibity);
				holder.rightHead.setVisibility(rightHeadVisibility);
			}
		}else {
			int strangerNameVisibity = holder.leftName.getVisibility();
			int leftHeadVisibility = holder.leftHead.getVisibility();
			if (TextUtils.isEmpty(((Message)currentMessage).getMessageTimeVisable()) && previousMessage.getAuthorId().equals(currentMessage.getAuthorId())) {
				holder.leftName.setVisibility(View.GONE);
				holder.leftHead.setVisibility(View.INVISIBLE);
			}else {
				holder.leftName.setVisibility(strangerNameVisibity);
				holder.leftHead.setVisibility(leftHeadVisibility);
			}
		}
	}

    @Override
    protected Resources getResources(){
		// Uses the fragment's resources while it is attached and falls back to the context
		// otherwise, so dimensions can be read before or after the fragment is attached.
		return mFragment != null && mFragment.isAdded() ? mFragment.getResources() :context.getResources();
    }

}
