/*
 * Renders a share-type chat message into one of three prebuilt layouts inside a given row view and
 * handles taps on it. The constructor keeps the account, casts the message and sets isSelf by
 * comparing short user ids; showShareMessageView must then be called, which picks the vertical,
 * horizontal or flow layout by subtype 10, 9 or 11, hides the other two and fills the chosen one.
 * Images go through a shared bitmap cache: paths under the local image root load through
 * GetLocalImageTask, and remote URLs become thumbnail URLs loaded asynchronously unless already
 * cached. The clickable areas all share one listener, which tries to open the Taobao app and falls
 * back to an in-app web page.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.message.share.IShareMsgItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.kit.common.IMAsyncLoadImageViewTask;
import com.alibaba.mobileim.gingko.model.message.ShareMessage;
import com.alibaba.mobileim.ui.common.GetLocalImageTask;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

public class ShareMessageView {

	static final String TAG = "ShareMessageView";
	
	Activity mContext; 
	View mView; 
	/**
	 * Set only when the passed message is a ShareMessage; every render and click path reads it.
	 */
	ShareMessage mShareMessage;
	IWangXinAccount mAccount;
	View mHorizontalShareMsgView;
	View mFlowShareMsgView;
	View mVerticalShareMsgView;
	ContactHeadLoadHelper mHeadHelper;
	IMBitmapCache bitmapCache;
	private Set<String> shareImageSet;
	/**
	 * True when the logged-in account wrote the message; it switches text colors to white and
	 * picks the child divider drawable.
	 */
	boolean isSelf = false;
	
	public ShareMessageView(View view, Activity context, YWMessage msg) {
		this.mContext = context;
		mAccount = WangXinApi.getInstance().getAccount();
		this.mView = view;
		if (msg instanceof ShareMessage)
			this.mShareMessage = (ShareMessage) msg;
		// Despite the names, authorId holds the logged-in account's short id and currentUserId
		// holds the message author's id.
		String authorId = AccountUtils.getShortUserID(mAccount.getLid());
		String currentUserId = mShareMessage.getAuthorId();
		// 将带前缀的作者 id 转为短 id 后再与当前账号比较
		if(AccountUtils.isCnhHupanUserId(currentUserId) || AccountUtils.isCnTaobaoUserId(currentUserId))
			currentUserId = AccountUtils.getShortUserID(currentUserId);
		// TextUtils.equals also counts two null ids as equal, which would make isSelf true.
		isSelf = TextUtils.equals(authorId, currentUserId);
		bitmapCache = IMBitmapCache.getInstance(2);

		shareImageSet = new LinkedHashSet<String>();

		mHeadHelper = new ContactHeadLoadHelper(mContext);
	}
	
	/**
	 * The row view must contain all three layout ids. A subtype other than 9, 10 or 11 changes no
	 * visibility and fills nothing.
	 */
	public void showShareMessageView() {
		mHorizontalShareMsgView = mView.findViewById(R.id.horizontal_share_msg);
		mVerticalShareMsgView = mView.findViewById(R.id.vertical_share_msg);
		mFlowShareMsgView = mView.findViewById(R.id.flow_share_msg);
		if(mShareMessage.getShareMsgSubtype() == 10) {
			mVerticalShareMsgView.setVisibility(View.VISIBLE);
			mHorizontalShareMsgView.setVisibility(View.GONE);
			mFlowShareMsgView.setVisibility(View.GONE);
			showVerticalShareView();
		} else if(mShareMessage.getShareMsgSubtype() == 9) {
			mVerticalShareMsgView.setVisibility(View.GONE);
			mHorizontalShareMsgView.setVisibility(View.VISIBLE);
			mFlowShareMsgView.setVisibility(View.GONE);
			showHorizontalShareView();
		} else if(mShareMessage.getShareMsgSubtype() == 11) {
			mVerticalShareMsgView.setVisibility(View.GONE);
			mHorizontalShareMsgView.setVisibility(View.GONE);
			mFlowShareMsgView.setVisibility(View.VISIBLE);
			showFlowShareView();
		}
	}

	private View.OnClickListener msgClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both ids must be non-zero before the app launch is tried. For example, snsid 5 with
			// feed id 0 goes straight to the web page, and so does a launch that returns false.
			long snsid = mShareMessage.getSnsId();
			long id = mShareMessage.getFeedId();
			if( (snsid == 0 || id == 0)
				|| !startToTB(snsid, id)) {
				gotoShareViweview();
			}
			
		}
	};
	
	// 竖两分享显示样式
	private void showVerticalShareView() {
		mVerticalShareMsgView.setOnClickListener(msgClickListener);;
		TextView shareTextView = (TextView) mVerticalShareMsgView.findViewById(R.id.share_text);
		ImageView shareImageView = (ImageView) mVerticalShareMsgView.findViewById(R.id.share_img);
		// Original type 13 lets the body text run to 100 lines; any other type caps it at 3.
		if(mShareMessage.getOriginalType() == 13) {
			shareTextView.setMaxLines(100);
		} else {
			shareTextView.setMaxLines(3);
		}
		
		// Type 14 goes through setWeitaoImage, which sizes the thumbnail by aspect ratio. All
		// other types use setPrivateImage, which always asks for a 290 square.
		if(mShareMessage.getOriginalType() == 14) {
			setWeitaoImage(mShareMessage.getImage(), mShareMessage.getWidth(),
					mShareMessage.getHeight(), shareImageView);
		} else {
			setPrivateImage(mShareMessage.getImage(), mShareMessage.getWidth(),
					mShareMessage.getHeight(), shareImageView);
		}
		TextView titleTextView = (TextView) mVerticalShareMsgView.findViewById(R.id.share_title);
		String title = mShareMessage.getTitle();
		String text = mShareMessage.getText();
		String image = mShareMessage.getImage();
		if(TextUtils.isEmpty(mShareMessage.getTitle())) {
			titleTextView.setVisibility(View.GONE);
		} else {
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(title);
		}
		if(TextUtils.isEmpty(text)){
			shareTextView.setVisibility(View.GONE);
		} else {
			shareTextView.setVisibility(View.VISIBLE);
			shareTextView.setText(text);
		}
		// Visibility is set after loading has started, but both loaders return at once on an empty
		// URL, so a hidden image view never gets a request.
		if(TextUtils.isEmpty(image)) {
			shareImageView.setVisibility(View.GONE);
		} else {
			shareImageView.setVisibility(View.VISIBLE);
		}
	}
	
	// 横向分享显示样式
	private void showHorizontalShareView() { 
		TextView shareTextView = (TextView) mHorizontalShareMsgView.findViewById(R.id.share_text);
		ImageView shareimageView = (ImageView) mHorizontalShareMsgView.findViewById(R.id.share_img);				
		
		// Own messages get white text and others black, read from color resources at render time.
		if(isSelf) {
			shareTextView.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			shareTextView.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		mHorizontalShareMsgView.setVisibility(View.VISIBLE);
		mHorizontalShareMsgView.setOnClickListener(msgClickListener);
		
		String text = mShareMessage.getText();
		if(TextUtils.isEmpty(text)){
			shareTextView.setVisibility(View.GONE);
		} else {			
			shareTextView.setVisibility(View.VISIBLE);
			shareTextView.setText(text);
		}
		
		String image = mShareMessage.getImage();
		if(TextUtils.isEmpty(image)) {
			shareimageView.setVisibility(View.GONE);
		} else {
			((LinearLayout.LayoutParams)shareTextView.getLayoutParams()).leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.common_half_safe_margin);
			shareimageView.setVisibility(View.VISIBLE);
			setSmallShareImage(image, shareimageView);
		}
	}
	
	private void showFlowShareView() {
		LinearLayout rootView = (LinearLayout) mFlowShareMsgView.findViewById(R.id.child_item_root);
		TextView shareTextView = (TextView) mFlowShareMsgView.findViewById(R.id.share_text);
		ImageView shareImageView = (ImageView) mFlowShareMsgView.findViewById(R.id.share_img);
		LinearLayout flowFirstLayout = (LinearLayout) mFlowShareMsgView.findViewById(R.id.flow_share_first_layout);
		
		// Clearing the container first means a second call on the same view rebuilds the child
		// rows instead of appending duplicates.
		ImageUtils.recycleImageView(rootView);
		rootView.removeAllViews();
		
		String title = mShareMessage.getTitle();
		String imaUrl = mShareMessage.getImage();
		mFlowShareMsgView.setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(title)) {
			shareTextView.setVisibility(View.VISIBLE);
			shareTextView.setText(title);
		} else {
			shareTextView.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(imaUrl)) {
			shareImageView.setVisibility(View.VISIBLE);
		} else {
			shareImageView.setVisibility(View.GONE);
		}
	
		// Called even when the image view was just hidden; setPrivateImage returns immediately
		// when the URL is empty.
		setPrivateImage(mShareMessage.getImage(), mShareMessage.getWidth(),
				mShareMessage.getHeight(), shareImageView);
		
		// Only the header block gets the listener here; each child row sets its own inside
		// createFlowShareMsgChlidView.
		flowFirstLayout.setOnClickListener(msgClickListener);
		List<IShareMsgItem> childList = mShareMessage.getShareMsgItems();
		if(childList != null) {
			int count = childList.size();
			for(int i=0; i<count; i++) {
				IShareMsgItem item = childList.get(i);			
				// One child row per item, in list order. Original type 13 caps child titles at 2
				// lines, any other type at 3.
				rootView.addView(createFlowShareMsgChlidView(item.getTitle(), item.getImage(), mShareMessage.getOriginalType() == 13,item.getDesc()));
			}
		}
	}
	
	/**
	 * Inflates with no parent so the caller can add the row itself. Title, description and image
	 * are each hidden when empty.
	 */
	private View createFlowShareMsgChlidView(String title, String image, boolean isTowLine,String desc) {
		View childView = View.inflate(mContext, R.layout.flow_share_msg_childitem, null);
		TextView childTextView = (TextView) childView.findViewById(R.id.child_text);
		TextView priceTextView = (TextView) childView.findViewById(R.id.price_text);
		// Colors are forced only for own messages; otherwise the layout's own colors stay.
		if(isSelf) {
			childTextView.setTextColor(Color.WHITE);
			priceTextView.setTextColor(Color.WHITE);
		}
		if(!TextUtils.isEmpty(title)) {
			childTextView.setVisibility(View.VISIBLE);
			childTextView.setText(title);
		} else {
			childTextView.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(desc)){
			priceTextView.setVisibility(View.VISIBLE);
			priceTextView.setText(desc);
		}else {
			priceTextView.setVisibility(View.GONE);
		}
		if(isTowLine) {
			childTextView.setMaxLines(2);
		} else {
			childTextView.setMaxLines(3);
		}
		ImageView childImageView  = (ImageView) childView.findViewById(R.id.child_image);
		if(TextUtils.isEmpty(image)) {
			childImageView.setVisibility(View.GONE);
		} else {
			childImageView.setVisibility(View.VISIBLE);
			setSmallShareImage(image, childImageView);
		}
		View lineView = childView.findViewById(R.id.child_line);
		// Own and other messages use different divider drawables so the divider matches the bubble
		// side.
		if(!isSelf) {
			lineView.setBackgroundResource(R.drawable.flow_share_msg_left_line);
		} else {
			lineView.setBackgroundResource(R.drawable.flow_share_msg_childitem_line);
		}
		childView.setOnClickListener(msgClickListener);
		return childView;
	}
	
	
	private void showFromView(TextView fromText){
		if(fromText == null || TextUtils.isEmpty(mShareMessage.getFrom())){
			return;
		}
		fromText.setText("来自于"+mShareMessage.getFrom());
		fromText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 尝试跳转到淘宝客户端，失败时返回 false
	 */
	private boolean startToTB(long snsid, long id) {
		// The result stays true unless anything in the try block throws, for example when no
		// installed app answers the action in that package. An analytics event is logged on both
		// outcomes.
		boolean result = true;
		try {
			Intent intent = new Intent();
			intent.setAction("action_start_tb_allspark");
			intent.setPackage("com.taobao.taobao");
			intent.putExtra("caller", "wangxin");
			intent.putExtra("snsid", snsid);
			intent.putExtra("id", id);
			intent.putExtra("userid", mAccount.getSid());
			mContext.startActivity(intent);
			TBS.Adv.ctrlClicked("跳转淘宝主客户端", CT.Button, "打开淘宝成功");
			TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "互动账号富文本跳转淘宝");
		} catch (Exception e) {
			result = false;
			TBS.Adv.ctrlClicked("跳转淘宝主客户端", CT.Button, "打开淘宝失败");
		}
		return result;
	}
	
	/**
	 * 开启webview
	 */
	private void gotoShareViweview() {
		// An empty link makes the tap do nothing at all.
		String link = mShareMessage.getLink();
		if (!TextUtils.isEmpty(link)) {
			gotoWebView(link, true, true);
		}
	}
	/**
	 * 进入详情页
	 */
	private void gotoWebView(String url, boolean withMessage, boolean needLogin) {
		// A fresh copy of the message is built so the detail page receives it as an extra, with
		// its sub type set by copyMessage.
		com.alibaba.mobileim.gingko.model.message.ShareMessage wxShareMsg = new com.alibaba.mobileim.gingko.model.message.ShareMessage();
		copyMessage(mShareMessage, wxShareMsg);
		Intent intent = new Intent(mContext, CustomHybridActivity.class);
		intent.putExtra("URL", url);
		intent.putExtra("needLogin", needLogin);
		intent.putExtra("plugin_title", "消息详情");
		intent.putExtra("need_trans", true);
		// The message travels with the intent only when withMessage is true; here the only caller
		// always passes true.
		if (withMessage && wxShareMsg != null) {
			intent.putExtra("trans_msg", wxShareMsg);
		}
		mContext.startActivity(intent);
	}
	
	/**
	 * Copies text, title, subtype, image, link, item list, image size, feed and sns ids and
	 * original type, then sets the copy's sub type to 55.
	 */
	private void copyMessage(ShareMessage mshare, com.alibaba.mobileim.gingko.model.message.ShareMessage share_msg) {
		share_msg.setText(mshare.getText());
		share_msg.setTitle(mshare.getTitle());
		 share_msg.setShareMsgSubtype(mshare.getShareMsgSubtype());
		 share_msg.setImage(mshare.getImage());
		 share_msg.setLink(mshare.getLink());
		 share_msg.setShareMsgItems(mshare.getShareMsgItems());
		 share_msg.setImgHeight(mshare.getImgHeight());
		 share_msg.setImgWidth(mshare.getImgWidth());
		 share_msg.setFeedId(mshare.getFeedId());
		 share_msg.setSnsId(mshare.getSnsId());
		 share_msg.setOriginalType(mshare.getOriginalType());
		 
		 share_msg.setSubType(55);
	 }
	

	/**
	 * The width and height passed in are the message's image size, not the view's. They pick the
	 * thumbnail size and crop a cached bitmap.
	 */
	private void setWeitaoImage(String imageUrl, int width, int height, final ImageView imageView) {
		if (TextUtils.isEmpty(imageUrl)) return;
		// A local file shows the placeholder first and is swapped in only if the background load
		// returns a non-null bitmap.
		if (imageUrl.startsWith(Constants.imageRootPath)) {
			imageView.setImageResource(R.drawable.weitao_default_bg);
			GetLocalImageTask task = new GetLocalImageTask(new GetLocalImageTask.GetLocalImageCallback() {
					
					@Override
					public void setBitmap(Bitmap bitmap) {
						if (bitmap != null)
							imageView.setImageBitmap(bitmap);
					}
				});
			task.execute(imageUrl);
		} else {
	        int imageHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.singletp_vertical_img_padding_height);
	        mContext.getResources().getDimensionPixelOffset(R.dimen.max_sharetext_width);
	        String showImageUrl = null;
			// Example: 600 by 300 gives ratio 2.0, at least 1.5, so a screen wider than 320 px
			// asks for 290 by 290 with no suffix. 300 by 400 gives 0.75, which asks for 290 with
			// "xz", or 200 on narrow screens. A zero width or height always asks for 190.
			if(width != 0 && height != 0) {
				int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		        double radio = width * 1.0 / height;
		        if(radio >= 1.5) {
			        if(screenWidth > 320) {
				        showImageUrl = ThumbnailUtils.getTFSThumbnailUrl(imageUrl, 290, 290, null);
					} else {
						showImageUrl = ThumbnailUtils.getTFSThumbnailUrl(imageUrl, 190, 190, null);
					}
		        } else {
			        if(screenWidth > 320) {
				        showImageUrl = ThumbnailUtils.getTFSThumbnailUrl(imageUrl, 290,290, "xz");
					} else {
				        showImageUrl = ThumbnailUtils.getTFSThumbnailUrl(imageUrl, 200, 200, "xz");
					}
		        }
			} else {
		        showImageUrl = ThumbnailUtils.getTFSThumbnailUrl(imageUrl, 190, 190, null);
			}
			if (!TextUtils.isEmpty(showImageUrl)) {
				// On a cache hit the bitmap is cropped to the message's size and centered in a
				// fixed-height view. On a miss the async task fills the view, and a rejected task
				// is only logged, so the view keeps whatever it showed.
				Bitmap tmpBitmap = bitmapCache.get(showImageUrl);
				if (tmpBitmap == null) {
					try {
						IMAsyncLoadImageViewTask imTask = new IMAsyncLoadImageViewTask(
								bitmapCache, imageView, null, true, 0);
						imTask.execute(showImageUrl);
					} catch (RejectedExecutionException e) {
						WxLog.w(TAG, e);
					}
				} else {
					imageView.setScaleType(ImageView.ScaleType.CENTER);
			        imageView.getLayoutParams().height = imageHeight;
					imageView.setImageBitmap(ImageUtils.getCropBitmap(tmpBitmap,width, height));
				}
			} else {
				// An empty thumbnail URL falls back to the default background.
				imageView.setImageResource(R.drawable.weitao_default_bg);
			}
		}
	}
	
	/**
	 * Sets FIT_XY and the fixed padding height before anything loads, so the view keeps that size
	 * while the image is still loading.
	 */
	private void setPrivateImage(String imageUrl, int width, int height, final ImageView imageView) {
		if (TextUtils.isEmpty(imageUrl)) return;
    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int imageHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.singletp_vertical_img_padding_height);
        imageView.getLayoutParams().height = imageHeight;
		String showImageUrl = null;
		if (imageUrl.startsWith(Constants.imageRootPath)) {
			imageView.setImageResource(R.drawable.weitao_default_bg);
			GetLocalImageTask task = new GetLocalImageTask(new GetLocalImageTask.GetLocalImageCallback() {
					
					@Override
					public void setBitmap(Bitmap bitmap) {
						if (bitmap != null)
							imageView.setImageBitmap(bitmap);
					}
				});
			task.execute(imageUrl);
		} else {
				// The remote thumbnail is always requested as a 290 square, whatever the message's
				// width and height. Those two are used only to crop a cached hit.
				int imageWidth = 290;
					showImageUrl = ThumbnailUtils.getTFSThumbnailUrl(imageUrl,imageWidth, imageWidth, null);
				if (!TextUtils.isEmpty(showImageUrl)) {
					Bitmap tmpBitmap ;
					tmpBitmap = bitmapCache.get(showImageUrl);
					if (tmpBitmap == null) {
						try {
							IMAsyncLoadImageViewTask imTask = new IMAsyncLoadImageViewTask(
									bitmapCache, imageView, null, true, 0);
							imTask.execute(showImageUrl);
						} catch (RejectedExecutionException e) {
							WxLog.w(TAG, e);
						}
					} else {
				        // A cache hit replaces FIT_XY with CENTER, so cached and freshly loaded
				        // images can be scaled differently.
				        imageView.setScaleType(ImageView.ScaleType.CENTER);
				        imageView.getLayoutParams().height = imageHeight;
						imageView.setImageBitmap(ImageUtils.getCropBitmap(tmpBitmap,
								                                          width, height));
					}
				} else {
					imageView.setImageResource(R.drawable.weitao_default_bg);
				}
		}
	}
	
	/**
	 * Builds the URL in two steps: a 100 by 100 TFS thumbnail, then passed through
	 * getPublicPlatformImagePriUrl at the same size. That final URL is the cache key.
	 */
	protected void setSmallShareImage(String imageUrl, ImageView imageView) {
		String showImageUrl = ThumbnailUtils.getTFSThumbnailUrl(imageUrl, 100, 100, null);
		String smallImageUrl = ThumbnailUtils.getPublicPlatformImagePriUrl(showImageUrl, 100, 100);
		if (!TextUtils.isEmpty(smallImageUrl)) {
			Bitmap tmpBitmap = bitmapCache.get(smallImageUrl);
			// A recycled bitmap can no longer be drawn, so it is loaded again like a cache miss.
			if (tmpBitmap == null || tmpBitmap.isRecycled()) {
				try {
					IMAsyncLoadImageViewTask imTask = new IMAsyncLoadImageViewTask(
							bitmapCache, imageView, null, true, 0);
					imTask.execute(smallImageUrl);
				} catch (RejectedExecutionException e) {
					WxLog.w(TAG, e);
				}
			} else {
				imageView.setImageBitmap(tmpBitmap);
			}
		} else {
			// With no usable URL the view shows the default background instead of any earlier
			// image.
			imageView.setImageResource(R.drawable.weitao_default_bg);
		}
	}

}
