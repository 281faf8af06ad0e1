/*
 * Binds template chat messages to reusable list-row views, drawing each one as a vertical
 * image-and-text card, a horizontal image-beside-text card, or a flow card made of a vertical
 * header followed by horizontal child rows. getView reuses a row whose tag is an
 * ImageTextViewHolder or builds one with createConvertView, then handleImageTextView reads the
 * message at that position, picks the card by template id and fills in text, images and up to four
 * buttons. For template messages it then places avatars, time, source text and send state.
 * Tappable pieces carry a list of action strings under the R.id.template_item_action key, which
 * the shared mTemplateOnClickListener hands to ActionUtils.callActions; long-click targets also
 * carry their row position as their plain tag. Because rows are recycled, each bind first hides
 * all three card views before showing the one it fills.
 */
package com.alibaba.mobileim.ui.subscribemsg;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.message.templateMsg.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.HImageTextMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.MultiTextImageMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.MultiTxt;
import com.alibaba.mobileim.gingko.model.message.templateMsg.SubItem;
import com.alibaba.mobileim.gingko.model.message.templateMsg.VImageTextMsg;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Extends SubMsgViewManager, whose members mContext, mMsgList, dip2px and the time and text-style
 * helpers are used throughout the binding code below.
 */
public class ImageTextViewManager extends SubMsgViewManager {

	/**
	 * Obtained from the context's layout inflater service; used to inflate one child row for each
	 * horizontal entry of a flow card.
	 */
	private LayoutInflater mInflater;
	/**
	 * Optional; when non-null it is attached to each long-clickable piece, and that piece's plain
	 * tag is set to the row position as an Integer next to it.
	 */
	private View.OnLongClickListener mOnLongClickListener;
	/**
	 * Optional; attached once per inflated row to both avatar views in createConvertView.
	 */
	private View.OnClickListener mHeadClickListener;
	/**
	 * Optional; attached once per inflated row to the resend view, whose plain tag is set to the
	 * unsent IMessage whenever that view is shown.
	 */
	private View.OnClickListener mOnResendMsgClickListener;
	/**
	 * Built in the constructor over a Volley request queue and the IM image cache rooted at
	 * Constants.imageRootPath.
	 */
	private ImageLoader mImageLoader;
	
	/**
	 * Kept as passed in; the field refers to the caller's set rather than a copy.
	 */
	protected Set<String> mImageSet;

	/**
	 * Supplies the signed-in id that is compared with each message's author to tell own messages
	 * from others', and the context passed to ActionUtils on taps.
	 */
	private IWangXinAccount mAccount;
	/**
	 * Log tag used for warnings about unknown imageAlign values.
	 */
	private final static String TAG = "ImageTextViewManager";

	/**
	 * Convenience form without avatar-click or resend-click handling; both listeners are passed as
	 * null, so createConvertView skips wiring them.
	 */
	public ImageTextViewManager(final Context mContext,
			List<IMessage> messageList, Set<String> imageSet,
			IWangXinAccount account, View.OnLongClickListener longClickListener) {
		this(mContext, messageList, imageSet, account, longClickListener, null, null);
	}

	/**
	 * Stores the collaborators and builds the image loader; the message list goes to the super
	 * constructor together with the context.
	 */
	public ImageTextViewManager(final Context mContext,
			List<IMessage> messageList, Set<String> imageSet,
			IWangXinAccount account, View.OnLongClickListener longClickListener,
			View.OnClickListener headClickListener,
			View.OnClickListener onResendMsgClickListener) {
		super(mContext, messageList);
		mImageSet = imageSet;
		// The inflater is taken from the context given here, not from the application.
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mAccount = account;
		this.mOnLongClickListener = longClickListener;
		this.mHeadClickListener = headClickListener;
		this.mOnResendMsgClickListener = onResendMsgClickListener;
		// Each manager creates its own request queue, on the application context rather than the
		// passed context.
		RequestQueue requestQueue = Volley.newRequestQueue(IMChannel.getApplication());
		IMImageCache imageCache = IMImageCache.findOrCreateCache(mContext,
				Constants.imageRootPath);
		mImageLoader = new ImageLoader(requestQueue, imageCache);
	    // A delay of 0 asks the loader to deliver finished image responses without holding them
	    // back for batching.
	    mImageLoader.setBatchedResponseDelay(0);
	}

	/**
	 * Inflates template_image_text_item and caches every child view in a fresh
	 * ImageTextViewHolder, stored as the row's plain tag; getView uses that tag both to detect a
	 * reusable row and to bind it. Listeners that do not vary per row are wired here once, not on
	 * every bind.
	 */
	public View createConvertView() {
		View convertView = View.inflate(mContext,
				R.layout.template_image_text_item, null);
		ImageTextViewHolder viewHolder = new ImageTextViewHolder();
		viewHolder.time = (TextView) convertView.findViewById(R.id.show_time);
		viewHolder.timeLine = (ImageView) convertView.findViewById(R.id.line);
		viewHolder.leftName = (TextView) convertView
				.findViewById(R.id.left_name);
		viewHolder.leftHead = (ImageView) convertView
				.findViewById(R.id.left_head);
		viewHolder.rightHead = (ImageView) convertView
				.findViewById(R.id.right_head);
		// Both avatars share one listener; when no listener was given, the avatars get no click
		// listener here.
		if(mHeadClickListener != null){
			viewHolder.leftHead.setOnClickListener(mHeadClickListener);
			viewHolder.rightHead.setOnClickListener(mHeadClickListener);
		}
		viewHolder.contentLayout = (View) convertView
				.findViewById(R.id.content_layout);
		// vertical 图文混排
		viewHolder.verticalShareFirstLayout = (RelativeLayout) convertView
				.findViewById(R.id.vertical_share_first_layout);
		viewHolder.verticalShareMsgView = convertView
				.findViewById(R.id.vertical_msg);
		// Vertical-card children are looked up inside verticalShareMsgView, so each id resolves to
		// the instance within that block.
		viewHolder.verticalShareTitle = (TextView) viewHolder.verticalShareMsgView
				.findViewById(R.id.share_title);
		viewHolder.verticalShareImg = (WXNetworkImageView) viewHolder.verticalShareMsgView
				.findViewById(R.id.share_img);
		viewHolder.verticalShareImgDescription = (TextView) viewHolder.verticalShareMsgView
				.findViewById(R.id.share_img_description);
		viewHolder.verticalShareText = (TextView) viewHolder.verticalShareMsgView
				.findViewById(R.id.share_text);
		viewHolder.button1 = (Button) viewHolder.verticalShareMsgView
				.findViewById(R.id.button1);
		viewHolder.button2 = (Button) viewHolder.verticalShareMsgView
				.findViewById(R.id.button2);
		viewHolder.button3 = (Button) viewHolder.verticalShareMsgView
				.findViewById(R.id.button3);
		viewHolder.button4 = (Button) viewHolder.verticalShareMsgView
				.findViewById(R.id.button4);
		viewHolder.buttonLayout = (View) viewHolder.verticalShareMsgView
				.findViewById(R.id.btn_layout);
		//flow 图文混排
		viewHolder.flowMsgView = convertView.findViewById(R.id.flow_msg);
		// Flow-card children are likewise looked up inside flowMsgView.
		viewHolder.flowShareFirst = (RelativeLayout) viewHolder.flowMsgView.findViewById(R.id.flow_share_first_layout);
		viewHolder.flowShareTitle = (TextView) viewHolder.flowMsgView.findViewById(R.id.flow_share_title);
		viewHolder.flowShareImgDescription = (TextView) viewHolder.flowMsgView.findViewById(R.id.flow_share_description);
		viewHolder.flowShareImg = (WXNetworkImageView) viewHolder.flowMsgView.findViewById(R.id.flow_share_img);
		viewHolder.flowVerticalText = (TextView) viewHolder.flowMsgView.findViewById(R.id.flow_vertical_text);
		viewHolder.flowButtonLayout = (View) viewHolder.flowMsgView.findViewById(R.id.flow_btn_layout);
		viewHolder.flowbutton1 = (Button) viewHolder.flowMsgView.findViewById(R.id.flow_button1);
		viewHolder.flowbutton2 = (Button) viewHolder.flowMsgView.findViewById(R.id.flow_button2);
		viewHolder.flowbutton3 = (Button) viewHolder.flowMsgView.findViewById(R.id.flow_button3);
		viewHolder.flowbutton4 = (Button) viewHolder.flowMsgView.findViewById(R.id.flow_button4);
		
		// Container that showFlowView empties and refills with a divider and a child row for each
		// horizontal entry on every bind.
		viewHolder.childItemRootLayout = (LinearLayout) viewHolder.flowMsgView.findViewById(R.id.child_item_root);
		
		// Tip view for unsupported types; handleImageTextView hides it on every bind that gets
		// past its range check.
		viewHolder.unsuportTextview = (TextView) convertView
				.findViewById(R.id.unknow_type_tip);
		viewHolder.bubbleLayout = (View) convertView
				.findViewById(R.id.bubble_layout);
		viewHolder.sendStatus = (View) convertView
				.findViewById(R.id.send_state);
		viewHolder.sendStateProgress = (View) convertView
				.findViewById(R.id.send_state_progress);
		// The resend view shares one listener; handleImageTextView and changeLayoutLeftOrRight tag
		// it with the IMessage when they show it.
		if (mOnResendMsgClickListener != null) {
			viewHolder.sendStatus.setOnClickListener(mOnResendMsgClickListener);
		}
		// 水平显示
		viewHolder.horizontalShareMsgView = convertView.findViewById(R.id.horizontal_msg);
		// The horizontal ids (title_text, description_text, share_left_img, share_right_img) are
		// the same ones used in template_horizontal_item child rows, so these lookups are scoped
		// to horizontalShareMsgView.
		viewHolder.horizontalLeftImg = (WXNetworkImageView) viewHolder.horizontalShareMsgView
				.findViewById(R.id.share_left_img);
		viewHolder.horizontalRightImg = (WXNetworkImageView) viewHolder.horizontalShareMsgView
				.findViewById(R.id.share_right_img);
		viewHolder.horizontalTitleText = (TextView) viewHolder.horizontalShareMsgView.findViewById(R.id.title_text);
		viewHolder.horizontalDescription = (TextView) viewHolder.horizontalShareMsgView.findViewById(R.id.description_text);
		viewHolder.leftFrom = (TextView) convertView
				.findViewById(R.id.left_from);
		// getView checks this tag's type to decide whether a recycled row can be reused.
		convertView.setTag(viewHolder);
		return convertView;
	}

	private RelativeLayout findViewById(int left_from) {
		return null;
	}

	/**
	 * Fills a row for the message at position and always returns true. It reads the template id
	 * and payload from either a PluginNotifyMessage (detail content type) or a TemplateMessage
	 * (tmpid, plus the layout name), then renders id 20011 as a vertical card, 20010 as a
	 * horizontal card and 20012 as a flow card; any other id leaves all three cards hidden.
	 * Avatars, time, source and send state follow only for a TemplateMessage when a
	 * ContactHeadLoadHelper is given.
	 */
	public boolean handleImageTextView(View convertView, int position,
			ContactHeadLoadHelper contactHeadLoadHelper) {
		ImageTextViewHolder viewHolder = (ImageTextViewHolder) convertView
				.getTag();
		// All three cards and the time line are hidden first because the row may be recycled from
		// another template; only the chosen branch turns its card back on.
		viewHolder.verticalShareMsgView.setVisibility(View.GONE);
		viewHolder.horizontalShareMsgView.setVisibility(View.GONE);
		viewHolder.flowMsgView.setVisibility(View.GONE);
		viewHolder.time.setVisibility(View.GONE);
		viewHolder.timeLine.setVisibility(View.GONE);
		// A null list or an out-of-range position leaves the row with every card hidden and still
		// reports true.
		if (mMsgList == null || position >= mMsgList.size()
				|| viewHolder == null) {
			return true;
		}
		// For message types that are neither plugin nor template messages, tplId stays 0 and no
		// card is drawn.
		IMessage msg = mMsgList.get(position);
		int tplId = 0;
		boolean layoutSide = false;
		BaseTemplateMsg tplMsg = null;
		// Plugin messages get their time here from showPluginMsgTime; template messages get theirs
		// later from showMsgTime, and only when a head helper is given.
		if (msg instanceof PluginNotifyMessage) {
			PluginNotifyMessage pluginNotifyMsg = (PluginNotifyMessage) msg;
			tplId = pluginNotifyMsg.getDetailContentType();
			tplMsg = pluginNotifyMsg.getTemplateMsg();
			showPluginMsgTime((PluginNotifyMessage) msg, viewHolder.time,
					viewHolder.timeLine, mContext);
		} else {
			if (msg instanceof TemplateMessage) {
				TemplateMessage templateMsg = (TemplateMessage) msg;
				tplMsg = templateMsg.getTemplateMsg();
				tplId = templateMsg.getTmpid();
				// layoutSide is true only for the layout name "side", compared ignoring case, so
				// "SIDE" also counts; here it only narrows the vertical card, and
				// changeLayoutLeftOrRight derives the same flag again for avatars and bubbles.
				String tmpLayoutName = templateMsg.getLayout();
				if (!TextUtils.isEmpty(tmpLayoutName)
						&& tmpLayoutName.equalsIgnoreCase("side")) {
					layoutSide = true;
				}
			}
		}
		// Content is shown and the unsupported-type tip hidden for every message that reaches this
		// point, whatever its id.
		viewHolder.contentLayout.setVisibility(View.VISIBLE);
		viewHolder.unsuportTextview.setVisibility(View.GONE);
		viewHolder.horizontalShareMsgView.setVisibility(View.GONE);
		viewHolder.verticalShareMsgView.setVisibility(View.GONE);
		viewHolder.flowMsgView.setVisibility(View.GONE);

		// Each recognised id resets the bubble background; changeLayoutLeftOrRight may replace it
		// afterwards with a nested left or right bubble.
		if (tplId == 20011) {
			viewHolder.bubbleLayout
					.setBackgroundResource(R.drawable.weitao_msg_bg);
			// If the payload is not a VImageTextMsg, the bubble is still set but no card is shown.
			if (tplMsg instanceof VImageTextMsg) {// 竖图文排列
				VImageTextMsg vImageMsg = (VImageTextMsg) tplMsg;
				// 首先显示第一层的VIEW
				viewHolder.verticalShareMsgView.setVisibility(View.VISIBLE);
				// The card and each filled piece get mTemplateOnClickListener; what runs on a tap
				// depends on the action list stored on that piece.
				viewHolder.verticalShareMsgView
						.setOnClickListener(mTemplateOnClickListener);
				if(mOnLongClickListener != null){
					viewHolder.verticalShareMsgView.setOnLongClickListener(mOnLongClickListener);
					viewHolder.verticalShareMsgView.setTag(Integer.valueOf(position));
				}
				// Card-level actions are only the message's own actions, with null and empty
				// strings dropped.
				List<String> firstTagList = getAllActions(vImageMsg
						.getAction());
				setTag(viewHolder.verticalShareMsgView, firstTagList);
				SubItem title = vImageMsg.getTitle();
				if (title != null && !TextUtils.isEmpty(title.getLabel())) {
					viewHolder.verticalShareTitle.setVisibility(View.VISIBLE);
					viewHolder.verticalShareTitle.setText(title.getLabel());
					viewHolder.verticalShareTitle
							.setOnClickListener(mTemplateOnClickListener);
					// Title actions come first and the card's actions follow: for a title with
					// {"open"} and a card with {"", "log"} the list is ["open", "log"], and
					// callActions receives them in that order.
					List<String> titleTagList = getAllActions(
							title.getAction(), vImageMsg.getAction());
					setTag(viewHolder.verticalShareTitle, titleTagList);
					setTemplateTextColorAndAttr(title, viewHolder.verticalShareTitle);
					if(mOnLongClickListener != null){
						viewHolder.verticalShareTitle.setOnLongClickListener(mOnLongClickListener);
						viewHolder.verticalShareTitle.setTag(Integer.valueOf(position));
					}
				} else {
					viewHolder.verticalShareTitle.setVisibility(View.GONE);
				}
				// The description text follows the same rule as the title: shown only with a
				// non-empty label, with its own actions ahead of the card's.
				SubItem text = vImageMsg.getDescription();
				if (text != null && !TextUtils.isEmpty(text.getLabel())) {
					viewHolder.verticalShareText.setVisibility(View.VISIBLE);
					viewHolder.verticalShareText.setText(text.getLabel());
					viewHolder.verticalShareText
							.setOnClickListener(mTemplateOnClickListener);
					List<String> textTagList = getAllActions(text.getAction(),
							vImageMsg.getAction());
					setTag(viewHolder.verticalShareText, textTagList);
					setTemplateTextColorAndAttr(text, viewHolder.verticalShareText);
					if(mOnLongClickListener != null){
						viewHolder.verticalShareText.setOnLongClickListener(mOnLongClickListener);
						viewHolder.verticalShareText.setTag(Integer.valueOf(position));
					}
				} else {
					viewHolder.verticalShareText.setVisibility(View.GONE);
				}
				// The image caption is 45 tall and 235 wide for a side layout or 320 wide
				// otherwise, each passed through dip2px.
				SubItem description = vImageMsg.getImageDescription();
				if (description != null
						&& !TextUtils.isEmpty(description.getLabel())) {
					String desc = description.getLabel();
					viewHolder.verticalShareImgDescription.setText(desc);
					viewHolder.verticalShareImgDescription
							.setVisibility(View.VISIBLE);
					if (layoutSide) {
						ViewGroup.LayoutParams layoutParams = viewHolder.verticalShareImgDescription
								.getLayoutParams();
						layoutParams.height = dip2px(mContext, 45);
						layoutParams.width = dip2px(mContext, 235);
						viewHolder.verticalShareImgDescription
								.setLayoutParams(layoutParams);
					} else {
						ViewGroup.LayoutParams layoutParams = viewHolder.verticalShareImgDescription
								.getLayoutParams();
						layoutParams.height = dip2px(mContext, 45);
						layoutParams.width = dip2px(mContext, 320);
						viewHolder.verticalShareImgDescription
								.setLayoutParams(layoutParams);
					}
				} else {
					viewHolder.verticalShareImgDescription
							.setVisibility(View.GONE);
				}

				SubItem image = vImageMsg.getImage();

				// A null or empty URL hides the image; otherwise the image is sized 235 wide by
				// 139 tall for a side layout, or 320 by 190 otherwise, before loading starts.
				if (TextUtils.isEmpty(image.getUrl())) {
					viewHolder.verticalShareImg.setVisibility(View.GONE);
				} else {
					viewHolder.verticalShareImg.setVisibility(View.VISIBLE);
					if (layoutSide) {
						ViewGroup.LayoutParams layoutParams = viewHolder.verticalShareImg
								.getLayoutParams();
						layoutParams.height = dip2px(mContext, 139);
						layoutParams.width = dip2px(mContext, 235);
						viewHolder.verticalShareImg.setLayoutParams(layoutParams);
					} else {
						ViewGroup.LayoutParams layoutParams = viewHolder.verticalShareImg
								.getLayoutParams();
						layoutParams.height = dip2px(mContext, 190);
						layoutParams.width = dip2px(mContext, 320);
						viewHolder.verticalShareImg.setLayoutParams(layoutParams);
					}
					setImageView(viewHolder.verticalShareImg, image.getUrl());
					viewHolder.verticalShareImg
							.setOnClickListener(mTemplateOnClickListener);
					List<String> actionTagList = getAllActions(
							image.getAction(), vImageMsg.getAction());
					setTag(viewHolder.verticalShareImg, actionTagList);
					if(mOnLongClickListener != null){
						viewHolder.verticalShareImg.setOnLongClickListener(mOnLongClickListener);
						viewHolder.verticalShareImg.setTag(Integer.valueOf(position));
					}
				}

				// Buttons show only for 1 to 4 entries; 0 or more than 4 hide the whole bar.
				SubItem[] buttons = vImageMsg.getButtons();
				if (buttons == null || buttons.length <= 0
						|| buttons.length > 4) {
					viewHolder.buttonLayout.setVisibility(View.GONE);
				} else {
					// All four buttons start hidden so a recycled row that had four shows only as
					// many as this message has; for 2 buttons, button1 and button2 show while
					// button3 and button4 stay gone.
					viewHolder.buttonLayout.setVisibility(View.VISIBLE);
					viewHolder.button1.setVisibility(View.GONE);
					viewHolder.button2.setVisibility(View.GONE);
					viewHolder.button3.setVisibility(View.GONE);
					viewHolder.button4.setVisibility(View.GONE);
					int type = 0;
					// Buttons take only their own actions, not the card's, and their background
					// comes from the button's type.
					for (int i = 0; i < buttons.length; i++) {
						if (i == 0) {
							SubItem button = buttons[i];
							viewHolder.button1.setVisibility(View.VISIBLE);
							viewHolder.button1.setText(button.getLabel());
							viewHolder.button1
									.setOnClickListener(mTemplateOnClickListener);
							List<String> buttonTagList = getAllActions(button
									.getAction());
							setTag(viewHolder.button1, buttonTagList);
							type = button.getType();
							setButtonBackground(viewHolder.button1, type);
						} else if (i == 1) {
							SubItem button = buttons[i];
							viewHolder.button2.setVisibility(View.VISIBLE);
							viewHolder.button2.setText(button.getLabel());
							viewHolder.button2
									.setOnClickListener(mTemplateOnClickListener);
							List<String> buttonTagList = getAllActions(button
									.getAction());
							setTag(viewHolder.button2, buttonTagList);
							type = button.getType();
							setButtonBackground(viewHolder.button2, type);
						} else if (i == 2) {
							SubItem button = buttons[i];
							viewHolder.button3.setVisibility(View.VISIBLE);
							viewHolder.button3.setText(button.getLabel());
							viewHolder.button3
									.setOnClickListener(mTemplateOnClickListener);
							List<String> buttonTagList = getAllActions(button
									.getAction());
							setTag(viewHolder.button3, buttonTagList);
							type = button.getType();
							setButtonBackground(viewHolder.button3, type);
						} else if (i == 3) {
							SubItem button = buttons[i];
							viewHolder.button4.setVisibility(View.VISIBLE);
							viewHolder.button4.setText(button.getLabel());
							viewHolder.button4
									.setOnClickListener(mTemplateOnClickListener);
							List<String> buttonTagList = getAllActions(button
									.getAction());
							setTag(viewHolder.button4, buttonTagList);
							type = button.getType();
							setButtonBackground(viewHolder.button4, type);
						}
					}
				}
				// imageAlign sets the vertical order inside the card, compared ignoring case:
				// "top" puts the image block first, then title, text and buttons; "center", null
				// or empty puts the title first, then image, text and buttons; "down" puts title,
				// text, image, then buttons. Each piece gets fresh RelativeLayout params with a 10
				// dip top margin.
				String imageAlign = vImageMsg
						.getImageAlign();
				if (!TextUtils.isEmpty(imageAlign)
						&& imageAlign.equalsIgnoreCase("top")) {
					// 图片、标题描述上下排列，向上对齐
					LayoutParams firstlayoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					firstlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					firstlayoutParams.topMargin = dip2px(mContext, 10);
					viewHolder.verticalShareFirstLayout
							.setLayoutParams(firstlayoutParams);
					LayoutParams titleLayoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// BELOW refers to sibling ids, so the title sits under the image block
					// whatever order the XML declares them in.
					titleLayoutParams.addRule(RelativeLayout.BELOW,
							R.id.vertical_share_first_layout);
					titleLayoutParams.topMargin = dip2px(mContext, 10);
					viewHolder.verticalShareTitle
							.setLayoutParams(titleLayoutParams);
					LayoutParams textLayoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					textLayoutParams.addRule(RelativeLayout.BELOW,
							R.id.share_title);
					textLayoutParams.topMargin = dip2px(mContext, 10);
					viewHolder.verticalShareText
							.setLayoutParams(textLayoutParams);
					LayoutParams buttonLayoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					buttonLayoutParams.addRule(RelativeLayout.BELOW,
							R.id.share_text);
					buttonLayoutParams.topMargin = dip2px(mContext, 10);
					viewHolder.buttonLayout.setLayoutParams(buttonLayoutParams);
				} else if ((!TextUtils.isEmpty(imageAlign) && imageAlign
						.equalsIgnoreCase("center")) || TextUtils.isEmpty(imageAlign)) {
					// 图片、标题描述上下排列，居中对齐
					LayoutParams titleLayoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// In the centred order the title is pinned to the top and the image block
					// hangs below share_title.
					titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					titleLayoutParams.topMargin = dip2px(mContext, 10);
					viewHolder.verticalShareTitle
							.setLayoutParams(titleLayoutParams);
					LayoutParams firstlayoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					firstlayoutParams.addRule(RelativeLayout.BELOW,
							R.id.share_title);
					firstlayoutParams.topMargin = dip2px(mContext, 10);
					viewHolder.verticalShareFirstLayout
							.setLayoutParams(firstlayoutParams);
					LayoutParams textLayoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					textLayoutParams.addRule(RelativeLayout.BELOW,
							R.id.vertical_share_first_layout);
					textLayoutParams.topMargin = dip2px(mContext, 10);
					viewHolder.verticalShareText
							.setLayoutParams(textLayoutParams);
					LayoutParams buttonLayoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					buttonLayoutParams.addRule(RelativeLayout.BELOW,
							R.id.share_text);
					buttonLayoutParams.topMargin = dip2px(mContext, 10);
					viewHolder.buttonLayout.setLayoutParams(buttonLayoutParams);
				} else if (!TextUtils.isEmpty(imageAlign)
						&& imageAlign.equalsIgnoreCase("down")) {
					// 图片、标题描述上下排列，向下对齐
					LayoutParams titleLayoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					titleLayoutParams.topMargin = dip2px(mContext, 10);
					viewHolder.verticalShareTitle
							.setLayoutParams(titleLayoutParams);
					LayoutParams textLayoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					textLayoutParams.addRule(RelativeLayout.BELOW,
							R.id.share_title);
					textLayoutParams.topMargin = dip2px(mContext, 10);
					viewHolder.verticalShareText
							.setLayoutParams(textLayoutParams);
					LayoutParams firstlayoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					firstlayoutParams.addRule(RelativeLayout.BELOW,
							R.id.share_text);
					firstlayoutParams.topMargin = dip2px(mContext, 10);
					viewHolder.verticalShareFirstLayout
							.setLayoutParams(firstlayoutParams);
					LayoutParams buttonLayoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// In the down order the buttons hang below the image block, the last piece.
					buttonLayoutParams.topMargin = dip2px(mContext, 10);
					buttonLayoutParams
							.addRule(RelativeLayout.BELOW,
									R.id.vertical_share_first_layout);
					viewHolder.buttonLayout.setLayoutParams(buttonLayoutParams);
				} else {
					// Any other value only logs; the pieces keep whatever layout params they had,
					// which on a recycled row come from its previous bind.
					WxLog.w(TAG, "Unspported imageAlign type");
				}
			}
		} else if (tplId == 20010) {
			// Horizontal card: image on one side, title and description on the other.
			viewHolder.bubbleLayout
					.setBackgroundResource(R.drawable.weitao_msg_bg);
			// If the payload is not an HImageTextMsg, the bubble is set but no card is shown.
			if (tplMsg instanceof HImageTextMsg) {
				HImageTextMsg hImageMsg = (HImageTextMsg) tplMsg;
				viewHolder.horizontalShareMsgView.setVisibility(View.VISIBLE);
				viewHolder.horizontalShareMsgView
						.setOnClickListener(mTemplateOnClickListener);
				if(mOnLongClickListener != null){
					viewHolder.horizontalShareMsgView.setOnLongClickListener(mOnLongClickListener);
					viewHolder.horizontalShareMsgView.setTag(Integer.valueOf(position));
				}
				List<String> firstTagList = getAllActions(hImageMsg
						.getAction());
				setTag(viewHolder.horizontalShareMsgView, firstTagList);
				// Child actions chain from most specific to least: the piece, then the MultiTxt,
				// then the card.
				MultiTxt multiTxt = hImageMsg.getMultitxt();
				if (multiTxt != null) {
					SubItem title = multiTxt.getTitle();
					SubItem description = multiTxt.getDescription();
					if (title != null) {
						viewHolder.horizontalTitleText
								.setVisibility(View.VISIBLE);
						viewHolder.horizontalTitleText
								.setText(title.getLabel());
						viewHolder.horizontalTitleText
								.setOnClickListener(mTemplateOnClickListener);
						List<String> titleTagList = getAllActions(
								title.getAction(), multiTxt.getAction(),
								hImageMsg.getAction());
						setTag(viewHolder.horizontalTitleText, titleTagList);
						setTemplateTextColorAndAttr(title, viewHolder.horizontalTitleText);
						if(mOnLongClickListener != null){
							viewHolder.horizontalTitleText.setOnLongClickListener(mOnLongClickListener);
							viewHolder.horizontalTitleText.setTag(Integer.valueOf(position));
						}
						// Title style depends on whether a description exists: without one the
						// title fills the height with up to 3 grey 13 sp lines; with one it is a
						// single bold black 15 sp line. These calls run after
						// setTemplateTextColorAndAttr, so they take precedence for colour and
						// size.
						TextPaint tp = viewHolder.horizontalTitleText.getPaint();
						if (description == null) {
							tp.setFakeBoldText(false);
							viewHolder.horizontalTitleText.setMaxLines(3);
							viewHolder.horizontalTitleText.setTextColor(Color.parseColor("#666666"));
							viewHolder.horizontalTitleText.setTextSize(13);
							viewHolder.horizontalTitleText.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
						} else {
							tp.setFakeBoldText(true);
							viewHolder.horizontalTitleText.setMaxLines(1);
							viewHolder.horizontalTitleText.setTextColor(Color.BLACK);
							viewHolder.horizontalTitleText.setTextSize(15);
							viewHolder.horizontalTitleText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
						}
					} else {
						// The text is cleared as well as hidden so no earlier label lingers on a
						// recycled row.
						viewHolder.horizontalTitleText.setVisibility(View.GONE);
						viewHolder.horizontalTitleText.setText("");
					}

					if (description != null) {
						viewHolder.horizontalDescription.setVisibility(View.VISIBLE);
						viewHolder.horizontalDescription.setText(description
								.getLabel());
						viewHolder.horizontalDescription
								.setOnClickListener(mTemplateOnClickListener);
						List<String> textTagList = getAllActions(
								description.getAction(),
								multiTxt.getAction(), hImageMsg.getAction());
						setTag(viewHolder.horizontalDescription, textTagList);
						setTemplateTextColorAndAttr(description, viewHolder.horizontalDescription);
						if(mOnLongClickListener != null){
							viewHolder.horizontalDescription.setOnLongClickListener(mOnLongClickListener);
							viewHolder.horizontalDescription.setTag(Integer.valueOf(position));
						}
					} else {
						viewHolder.horizontalDescription.setText("");
						viewHolder.horizontalDescription.setVisibility(View.GONE);
					}
				} else {
					// With no MultiTxt both labels are emptied.
					viewHolder.horizontalTitleText.setText("");
					viewHolder.horizontalDescription.setText("");
				}
				// Only the exact, case-sensitive value "right" puts the image on the right; null,
				// empty, "Right" or anything else uses the left image view.
				String imageAlign = hImageMsg.getImageAlign();
				SubItem image = hImageMsg.getImage();
				String url = null;
				// When there is no image the url stays null, is still passed to setImageView, and
				// no action list is stored on the image.
				if (image != null) {
					url = image.getUrl();
				}
				if (!TextUtils.isEmpty(imageAlign)
						&& "right".equals(imageAlign)) {
					viewHolder.horizontalLeftImg.setVisibility(View.GONE);
					viewHolder.horizontalRightImg.setVisibility(View.VISIBLE);
					viewHolder.horizontalRightImg
							.setOnClickListener(mTemplateOnClickListener);
					setImageView(viewHolder.horizontalRightImg, url);
					if (image != null) {
						List<String> actionTagList = getAllActions(
								image.getAction(), hImageMsg.getAction());
						setTag(viewHolder.horizontalRightImg, actionTagList);
					}
					if(mOnLongClickListener != null){
						viewHolder.horizontalRightImg.setOnLongClickListener(mOnLongClickListener);
						viewHolder.horizontalRightImg.setTag(Integer.valueOf(position));
					}
				} else {
					viewHolder.horizontalLeftImg.setVisibility(View.VISIBLE);
					viewHolder.horizontalRightImg.setVisibility(View.GONE);
					viewHolder.horizontalLeftImg
							.setOnClickListener(mTemplateOnClickListener);
					setImageView(viewHolder.horizontalLeftImg, url);
					if (image != null) {
						List<String> actionTagList = getAllActions(
								image.getAction(), hImageMsg.getAction());
						setTag(viewHolder.horizontalLeftImg, actionTagList);
					}
					if(mOnLongClickListener != null){
						viewHolder.horizontalLeftImg.setOnLongClickListener(mOnLongClickListener);
						viewHolder.horizontalLeftImg.setTag(Integer.valueOf(position));
					}
				}

			}
		} else if (tplId == 20012) {
			// Flow card: a vertical header block followed by horizontal child rows.
			viewHolder.bubbleLayout.setBackgroundResource(R.drawable.weitao_msg_bg);
			if (tplMsg instanceof MultiTextImageMsg) {
				MultiTextImageMsg multiTxtImage = (MultiTextImageMsg) tplMsg;
				// showFlowView renders the header and child rows; the long-click hookup for the
				// whole flow card follows.
				showFlowView(viewHolder, multiTxtImage, position, msg);
				if(mOnLongClickListener != null){
					viewHolder.flowMsgView.setOnLongClickListener(mOnLongClickListener);
					viewHolder.flowMsgView.setTag(Integer.valueOf(position));
				}
			}
		}
		// Avatars, time, source text and send state are handled only for template messages with a
		// head helper; plugin messages and calls with a null helper skip this block.
		if (msg instanceof TemplateMessage && contactHeadLoadHelper != null) {
			// The account's id is compared with the author id inside changeLayoutLeftOrRight to
			// tell own messages from others'.
			String myIMId = mAccount.getLid();
			changeLayoutLeftOrRight(contactHeadLoadHelper, viewHolder,
					(TemplateMessage) msg, myIMId);
			showMsgTime(position, viewHolder.time, viewHolder.timeLine);
			// The source label shows the payload's from text when it is non-empty and is hidden
			// when it is empty.
			if (tplMsg != null) {
				String fromTxt = tplMsg.getFrom();
				if (!TextUtils.isEmpty(fromTxt)) {
					viewHolder.leftFrom.setText(fromTxt);
					viewHolder.leftFrom.setVisibility(View.VISIBLE);
				} else {
					viewHolder.leftFrom.setVisibility(View.GONE);
				}
			}
			// changeLayoutLeftOrRight has just hidden both send indicators, so each branch only
			// needs to show one: init shows the resend view tagged with the message, sending shows
			// the progress view, and any other state hides both.
			if (msg.getHasSend() == MessageType.SendState.init) {
				viewHolder.sendStatus.setVisibility(View.VISIBLE);
				viewHolder.sendStatus.setTag(msg);
			} else if (msg.getHasSend() == MessageType.SendState.sending) {
				viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
			} else {
				viewHolder.sendStatus.setVisibility(View.GONE);
				viewHolder.sendStateProgress.setVisibility(View.GONE);
			}
			
		}
		return true;
	}

	/**
	 * Fills the header block of a flow card from a VImageTextMsg, mirroring the vertical card but
	 * using the flow_* views, adding 10 dip side margins and anchoring childItemRootLayout below
	 * the last piece. It ends by laying out up to four buttons; when buttons show, the child rows
	 * move below the button bar instead.
	 */
	private void handleVImageView(ImageTextViewHolder viewHolder,
			VImageTextMsg vImageMsg, boolean layoutSide, int position) {
		// The image block container is shown for every header, even when its image view is later
		// hidden for an empty URL.
		viewHolder.flowShareFirst.setVisibility(View.VISIBLE);
		SubItem title = vImageMsg.getTitle();
		if (title != null && !TextUtils.isEmpty(title.getLabel())) {
			viewHolder.flowShareTitle.setVisibility(View.VISIBLE);
			viewHolder.flowShareTitle.setText(title.getLabel());
			viewHolder.flowShareTitle.setOnClickListener(mTemplateOnClickListener);
			List<String> titleTagList = getAllActions(
					title.getAction(), vImageMsg.getAction());
			setTag(viewHolder.flowShareTitle, titleTagList);
			setTemplateTextColorAndAttr(title, viewHolder.flowShareTitle);
			if(mOnLongClickListener != null){
				viewHolder.flowShareTitle.setOnLongClickListener(mOnLongClickListener);
				viewHolder.flowShareTitle.setTag(Integer.valueOf(position));
			}
		} else {
			viewHolder.flowShareTitle.setVisibility(View.GONE);
		}
		List<String> firstTagList = getAllActions(vImageMsg
				.getAction());
		setTag(viewHolder.flowShareFirst, firstTagList);
		SubItem description = vImageMsg.getImageDescription();
		if (description != null
				&& !TextUtils.isEmpty(description.getLabel())) {
			// The caption uses the same sizes as in the vertical card: 45 tall, 235 wide for side
			// or 320 wide otherwise.
			if (layoutSide) {
				ViewGroup.LayoutParams layoutParams = viewHolder.flowShareImgDescription
						.getLayoutParams();
				layoutParams.height = dip2px(mContext, 45);
				layoutParams.width = dip2px(mContext, 235);
				viewHolder.flowShareImgDescription
						.setLayoutParams(layoutParams);
			} else {
				ViewGroup.LayoutParams layoutParams = viewHolder.flowShareImgDescription
						.getLayoutParams();
				layoutParams.height = dip2px(mContext, 45);
				layoutParams.width = dip2px(mContext, 320);
				viewHolder.flowShareImgDescription
						.setLayoutParams(layoutParams);
			}
			// White is applied before setTemplateTextColorAndAttr runs, so any colour that call
			// sets wins.
			viewHolder.flowShareImgDescription.setTextColor(Color.WHITE);
			viewHolder.flowShareImgDescription.setVisibility(View.VISIBLE);
			viewHolder.flowShareImgDescription.setText(description.getLabel());
			viewHolder.flowShareImgDescription.setOnClickListener(mTemplateOnClickListener);
			setTemplateTextColorAndAttr(description, viewHolder.flowShareImgDescription);
			if(mOnLongClickListener != null){
				viewHolder.flowShareImgDescription.setOnLongClickListener(mOnLongClickListener);
				viewHolder.flowShareImgDescription.setTag(Integer.valueOf(position));
			}
			List<String> textTagList = getAllActions(description.getAction(), vImageMsg.getAction());
			setTag(viewHolder.flowShareImgDescription, textTagList);
		} else {
			viewHolder.flowShareImgDescription.setVisibility(View.GONE);
		}
		
		// The header's description text is shown only with a non-empty label, with its own actions
		// ahead of the header's.
		SubItem text = vImageMsg.getDescription();
		if (text != null
				&& !TextUtils.isEmpty(text.getLabel())) {
			viewHolder.flowVerticalText.setVisibility(View.VISIBLE);
			viewHolder.flowVerticalText.setText(text.getLabel());
			viewHolder.flowVerticalText
					.setOnClickListener(mTemplateOnClickListener);
			List<String> textTagList = getAllActions(text.getAction(),
					vImageMsg.getAction());
			setTag(viewHolder.flowVerticalText, textTagList);
			setTemplateTextColorAndAttr(text, viewHolder.flowVerticalText);
			if(mOnLongClickListener != null){
				viewHolder.flowVerticalText.setOnLongClickListener(mOnLongClickListener);
				viewHolder.flowVerticalText.setTag(Integer.valueOf(position));
			}
		} else {
			viewHolder.flowVerticalText.setVisibility(View.GONE);
		}
		// Same rule as the vertical card: an empty URL hides the image, otherwise it is sized 235
		// by 139 for side or 320 by 190 and then loaded.
		SubItem image = vImageMsg.getImage();
		if (TextUtils.isEmpty(image.getUrl())) {
			viewHolder.flowShareImg.setVisibility(View.GONE);
		} else {
			viewHolder.flowShareImg.setVisibility(View.VISIBLE);
			if (layoutSide) {
				ViewGroup.LayoutParams layoutParams = viewHolder.flowShareImg.getLayoutParams();
				layoutParams.height = dip2px(mContext, 139);
				layoutParams.width = dip2px(mContext, 235);
				viewHolder.flowShareImg.setLayoutParams(layoutParams);
			} else {
				ViewGroup.LayoutParams layoutParams = viewHolder.flowShareImg.getLayoutParams();
				layoutParams.height = dip2px(mContext, 190);
				layoutParams.width = dip2px(mContext, 320);
				viewHolder.flowShareImg.setLayoutParams(layoutParams);
			}
			setImageView(viewHolder.flowShareImg, image.getUrl());
			viewHolder.flowShareImg
					.setOnClickListener(mTemplateOnClickListener);
			List<String> actionTagList = getAllActions(
					image.getAction(), vImageMsg.getAction());
			setTag(viewHolder.flowShareImg, actionTagList);
			if(mOnLongClickListener != null){
				viewHolder.flowShareImg.setOnLongClickListener(mOnLongClickListener);
				viewHolder.flowShareImg.setTag(Integer.valueOf(position));
			}
		}
		// Same ordering rules as the vertical card, keyed on flow_* ids, but each order anchors
		// childItemRootLayout under the last piece instead of a button bar, and every piece except
		// the image block in the "down" order gets 10 dip left and right margins.
		String imageAlign = vImageMsg.getImageAlign();
		if (!TextUtils.isEmpty(imageAlign)
				&& imageAlign.equalsIgnoreCase("top")) {
			// 图片、标题描述上下排列，向上对齐
			LayoutParams firstlayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			firstlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			firstlayoutParams.topMargin = dip2px(mContext, 10);
			firstlayoutParams.rightMargin = dip2px(mContext, 10);
			firstlayoutParams.leftMargin = dip2px(mContext, 10);
			viewHolder.flowShareFirst
					.setLayoutParams(firstlayoutParams);
			LayoutParams titleLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			titleLayoutParams.addRule(RelativeLayout.BELOW,
					R.id.flow_share_first_layout);
			titleLayoutParams.topMargin = dip2px(mContext, 10);
			titleLayoutParams.rightMargin = dip2px(mContext, 10);
			titleLayoutParams.leftMargin = dip2px(mContext, 10);
			viewHolder.flowShareTitle
					.setLayoutParams(titleLayoutParams);
			LayoutParams textLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			textLayoutParams.addRule(RelativeLayout.BELOW,
					R.id.flow_share_title);
			textLayoutParams.leftMargin = dip2px(mContext, 10);
			textLayoutParams.rightMargin = dip2px(mContext, 10);
			textLayoutParams.topMargin = dip2px(mContext, 10);
			viewHolder.flowVerticalText
					.setLayoutParams(textLayoutParams);
			LayoutParams buttonLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			buttonLayoutParams.addRule(RelativeLayout.BELOW,
					R.id.flow_vertical_text);
			// In the top order the child rows start right below the text.
			viewHolder.childItemRootLayout.setLayoutParams(buttonLayoutParams);
		} else if ((!TextUtils.isEmpty(imageAlign) && imageAlign
				.equalsIgnoreCase("center")) || TextUtils.isEmpty(imageAlign)) {
			// 图片、标题描述上下排列，居中对齐
			LayoutParams titleLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleLayoutParams.topMargin = dip2px(mContext, 10);
			titleLayoutParams.leftMargin = dip2px(mContext, 10);
			titleLayoutParams.rightMargin = dip2px(mContext, 10);
			viewHolder.flowShareTitle
					.setLayoutParams(titleLayoutParams);
			LayoutParams firstlayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			firstlayoutParams.addRule(RelativeLayout.BELOW,
					R.id.flow_share_title);
			firstlayoutParams.topMargin = dip2px(mContext, 10);
			firstlayoutParams.leftMargin = dip2px(mContext, 10);
			firstlayoutParams.rightMargin = dip2px(mContext, 10);
			viewHolder.flowShareFirst
					.setLayoutParams(firstlayoutParams);
			LayoutParams textLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			textLayoutParams.addRule(RelativeLayout.BELOW,
					R.id.flow_share_first_layout);
			textLayoutParams.leftMargin = dip2px(mContext, 10);
			textLayoutParams.rightMargin = dip2px(mContext, 10);
			textLayoutParams.topMargin = dip2px(mContext, 10);
			viewHolder.flowVerticalText
					.setLayoutParams(textLayoutParams);
			LayoutParams buttonLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			buttonLayoutParams.addRule(RelativeLayout.BELOW,
					R.id.flow_vertical_text);
			viewHolder.childItemRootLayout.setLayoutParams(buttonLayoutParams);
		} else if (!TextUtils.isEmpty(imageAlign)
				&& imageAlign.equalsIgnoreCase("down")) {
			// 图片、标题描述上下排列，向下对齐
			LayoutParams titleLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleLayoutParams.topMargin = dip2px(mContext, 10);
			titleLayoutParams.leftMargin = dip2px(mContext, 10);
			titleLayoutParams.rightMargin = dip2px(mContext, 10);
			viewHolder.flowShareTitle
					.setLayoutParams(titleLayoutParams);
			LayoutParams textLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			textLayoutParams.addRule(RelativeLayout.BELOW,
					R.id.flow_share_title);
			textLayoutParams.leftMargin = dip2px(mContext, 10);
			textLayoutParams.rightMargin = dip2px(mContext, 10);
			textLayoutParams.topMargin = dip2px(mContext, 10);
			viewHolder.flowVerticalText
					.setLayoutParams(textLayoutParams);
			LayoutParams firstlayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			firstlayoutParams.addRule(RelativeLayout.BELOW,
					R.id.flow_vertical_text);
			firstlayoutParams.topMargin = dip2px(mContext, 10);
			viewHolder.flowShareFirst
					.setLayoutParams(firstlayoutParams);
			LayoutParams buttonLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			buttonLayoutParams
					.addRule(RelativeLayout.BELOW,
							R.id.flow_share_first_layout);
			// In the down order the child rows start right below the image block.
			viewHolder.childItemRootLayout.setLayoutParams(buttonLayoutParams);
		} else {
			WxLog.w(TAG, "Unspported imageAlign type");
		}
		// With 1 to 4 buttons the flow button bar shows and the child rows are re-anchored below
		// flow_btn_layout, replacing the params the alignment step just set; otherwise the bar is
		// hidden and the alignment step's anchor stays.
		SubItem[] buttons = vImageMsg.getButtons();
		if (buttons == null || buttons.length <= 0
				|| buttons.length > 4) {
			viewHolder.flowButtonLayout.setVisibility(View.GONE);
		} else {
			viewHolder.flowButtonLayout.setVisibility(View.VISIBLE);
			viewHolder.flowbutton1.setVisibility(View.GONE);
			viewHolder.flowbutton2.setVisibility(View.GONE);
			viewHolder.flowbutton3.setVisibility(View.GONE);
			viewHolder.flowbutton4.setVisibility(View.GONE);
			LayoutParams flowItemRootLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			flowItemRootLayoutParams.addRule(RelativeLayout.BELOW,
					R.id.flow_btn_layout);
			viewHolder.childItemRootLayout.setLayoutParams(flowItemRootLayoutParams);
			// As in the vertical card, buttons carry only their own actions, and their type picks
			// the background.
			int type = 0;
			for (int i = 0; i < buttons.length; i++) {
				if (i == 0) {
					SubItem button = buttons[i];
					viewHolder.flowbutton1.setVisibility(View.VISIBLE);
					viewHolder.flowbutton1.setText(button.getLabel());
					viewHolder.flowbutton1
							.setOnClickListener(mTemplateOnClickListener);
					List<String> buttonTagList = getAllActions(button
							.getAction());
					setTag(viewHolder.flowbutton1, buttonTagList);
					type = button.getType();
					setButtonBackground(viewHolder.flowbutton1, type);
				} else if (i == 1) {
					SubItem button = buttons[i];
					viewHolder.flowbutton2.setVisibility(View.VISIBLE);
					viewHolder.flowbutton2.setText(button.getLabel());
					viewHolder.flowbutton2
							.setOnClickListener(mTemplateOnClickListener);
					List<String> buttonTagList = getAllActions(button
							.getAction());
					setTag(viewHolder.flowbutton2, buttonTagList);
					type = button.getType();
					setButtonBackground(viewHolder.flowbutton2, type);
				} else if (i == 2) {
					SubItem button = buttons[i];
					viewHolder.flowbutton3.setVisibility(View.VISIBLE);
					viewHolder.flowbutton3.setText(button.getLabel());
					viewHolder.flowbutton3
							.setOnClickListener(mTemplateOnClickListener);
					List<String> buttonTagList = getAllActions(button
							.getAction());
					setTag(viewHolder.flowbutton3, buttonTagList);
					type = button.getType();
					setButtonBackground(viewHolder.flowbutton3, type);
				} else if (i == 3) {
					SubItem button = buttons[i];
					viewHolder.flowbutton4.setVisibility(View.VISIBLE);
					viewHolder.flowbutton4.setText(button.getLabel());
					viewHolder.flowbutton4
							.setOnClickListener(mTemplateOnClickListener);
					List<String> buttonTagList = getAllActions(button
							.getAction());
					setTag(viewHolder.flowbutton4, buttonTagList);
					type = button.getType();
					setButtonBackground(viewHolder.flowbutton4, type);
				}
			}
		}
	
	}

	/**
	 * Inflates one template_horizontal_item row for an HImageTextMsg, fills it the same way as the
	 * horizontal card, and appends a divider followed by the row to childItemRootLayout. Inflating
	 * with a root and attachToRoot false resolves the row's layout params against that container
	 * without attaching it; it is added explicitly below. Nothing is appended unless the entry has
	 * both a MultiTxt and an image.
	 */
	private void handleHImageView(HImageTextMsg hImageMsg,
			ImageTextViewHolder viewHolder, int position) {
		// A new divider view is created for every entry, since a view can have only one parent.
		View line = new View(mContext);
		line.setBackgroundColor(Color.parseColor("#dddddd"));
		View childItemView = mInflater.inflate(R.layout.template_horizontal_item, viewHolder.childItemRootLayout, false);
		TextView horizontalTitleText = (TextView) childItemView.findViewById(R.id.title_text);
		TextView horizontalDescription = (TextView) childItemView.findViewById(R.id.description_text);
		WXNetworkImageView horizontalLeftImg = (WXNetworkImageView) childItemView
				.findViewById(R.id.share_left_img);
		WXNetworkImageView horizontalRightImg = (WXNetworkImageView) childItemView
				.findViewById(R.id.share_right_img);
		// Child rows apply the same action chain as the card: piece, then MultiTxt, then the
		// entry's own actions.
		MultiTxt multiTxt = hImageMsg.getMultitxt();
		if (multiTxt != null) {
			SubItem title = multiTxt.getTitle();
			SubItem description = multiTxt.getDescription();
			if (title != null) {
				horizontalTitleText
						.setVisibility(View.VISIBLE);
				horizontalTitleText
						.setText(title.getLabel());
				horizontalTitleText
						.setOnClickListener(mTemplateOnClickListener);
				setTemplateTextColorAndAttr(title, horizontalTitleText);
				List<String> titleTagList = getAllActions(
						title.getAction(), multiTxt.getAction(),
						hImageMsg.getAction());
				setTag(horizontalTitleText, titleTagList);
				if(mOnLongClickListener != null){
					horizontalTitleText.setOnLongClickListener(mOnLongClickListener);
					horizontalTitleText.setTag(Integer.valueOf(position));
				}
			} else {
				horizontalTitleText.setVisibility(View.GONE);
			}
			if (description != null) {
				horizontalDescription.setVisibility(View.VISIBLE);
				horizontalDescription
						.setText(description.getLabel());
				horizontalDescription
						.setOnClickListener(mTemplateOnClickListener);
				setTemplateTextColorAndAttr(description, horizontalDescription);
				List<String> textTagList = getAllActions(
						description.getAction(),
						multiTxt.getAction(), hImageMsg.getAction());
				setTag(horizontalDescription, textTagList);
				if(mOnLongClickListener != null){
					horizontalDescription.setOnLongClickListener(mOnLongClickListener);
					horizontalDescription.setTag(Integer.valueOf(position));
				}
			} else {
				horizontalDescription.setVisibility(View.GONE);
			}
			String imageAlign = hImageMsg.getImageAlign();
			SubItem image = hImageMsg.getImage();
			if (image != null) {
				String url = image.getUrl();
				// Same side rule as the horizontal card: only the exact "right" puts the image on
				// the right.
				if (!TextUtils.isEmpty(imageAlign)
						&& "right".equals(imageAlign)) {
					horizontalLeftImg.setVisibility(View.GONE);
					horizontalRightImg.setVisibility(View.VISIBLE);
					horizontalRightImg
							.setOnClickListener(mTemplateOnClickListener);
					setImageView(horizontalRightImg, url);
					List<String> actionTagList = getAllActions(
							image.getAction(), hImageMsg.getAction());
					setTag(horizontalRightImg, actionTagList);
					if(mOnLongClickListener != null){
						horizontalRightImg.setOnLongClickListener(mOnLongClickListener);
						horizontalRightImg.setTag(Integer.valueOf(position));
					}
				} else {
					horizontalLeftImg.setVisibility(View.VISIBLE);
					horizontalRightImg.setVisibility(View.GONE);
					horizontalLeftImg
							.setOnClickListener(mTemplateOnClickListener);
					setImageView(horizontalLeftImg, url);
					List<String> actionTagList = getAllActions(
							image.getAction(), hImageMsg.getAction());
					setTag(horizontalLeftImg, actionTagList);
					if(mOnLongClickListener != null){
						horizontalLeftImg.setOnLongClickListener(mOnLongClickListener);
						horizontalLeftImg.setTag(Integer.valueOf(position));
					}
				}
				// addView with MATCH_PARENT and 1 makes the divider full width and one pixel tall;
				// a divider precedes each row, including the first.
				viewHolder.childItemRootLayout.addView(line, LayoutParams.MATCH_PARENT, 1);
				viewHolder.childItemRootLayout.addView(childItemView);
				// Long-pressing the child container reports the same row position as the rest of
				// the card.
				if(mOnLongClickListener != null){
					viewHolder.childItemRootLayout.setOnLongClickListener(mOnLongClickListener);
					viewHolder.childItemRootLayout.setTag(Integer.valueOf(position));
				}
			}
		}
	}

	/**
	 * Rebuilds a flow card: clears the child container, shows the card, renders the header through
	 * handleVImageView, then appends a divider and row for each HImageTextMsg. layoutSide is
	 * derived here from the message's layout name, as in handleImageTextView, and only affects
	 * header sizes.
	 */
	private void showFlowView(ImageTextViewHolder viewHolder,
			MultiTextImageMsg multiTxtImage, int position, IMessage msg) {
		// Children are recycled and removed first because handleHImageView only appends; without
		// this a reused row would keep the rows of every message it showed before.
		ImageUtils.recycleImageView(viewHolder.childItemRootLayout);
		viewHolder.childItemRootLayout.removeAllViews();
		viewHolder.flowMsgView.setVisibility(View.VISIBLE);
		boolean layoutSide = false;
		 if (msg instanceof TemplateMessage) {
			 TemplateMessage templateMessage = (TemplateMessage) msg;
			 String layout = templateMessage.getLayout();
			 if (!TextUtils.isEmpty(layout) && layout.equalsIgnoreCase("side")) {
				 layoutSide = true;
			 }
		 }
		VImageTextMsg header = multiTxtImage.getHeader();
		handleVImageView(viewHolder, header, layoutSide, position);
		// Info entries are rendered in array order.
		HImageTextMsg[] infos = multiTxtImage.getInfo();
		for (HImageTextMsg hImageTextMsg : infos) {
			handleHImageView(hImageTextMsg,  viewHolder, position);
		}

	}

	/**
	 * Enables the image view and starts loading url, with the same grey drawable as placeholder
	 * and error image; every image view in this class is loaded through here, whatever the
	 * parameter name says.
	 */
	private void setImageView(WXNetworkImageView horizontalRightImg, String url) {
		horizontalRightImg.setEnable(true);
		horizontalRightImg.setIMImageUrl(url);
		horizontalRightImg.setDefaultImageResId(R.drawable.wq_common_grey_btn_bg);
		horizontalRightImg.setIMErrorImageResId(R.drawable.wq_common_grey_btn_bg);
	}

	/**
	 * Stores the action list under the R.id.template_item_action key, apart from the plain tag
	 * that holds the row position for long clicks, so setting one never erases the other.
	 */
	private void setTag(View view, List<String> taglist) {
		view.setTag(R.id.template_item_action, taglist);
	}

	/**
	 * Flattens any number of action arrays into one list in argument order, skipping null or empty
	 * arrays and null or empty strings, and keeping duplicates. For ({"a", null}, null, {"", "b",
	 * "a"}) the result is ["a", "b", "a"]; with no usable entries it is an empty list, never null.
	 */
	private List<String> getAllActions(String[]... actionss) {
		List<String> list = new ArrayList<String>();
		if (actionss != null) {
			for (String[] actions : actionss) {
				if (actions != null && actions.length > 0) {
					for (String action : actions) {
						if (!TextUtils.isEmpty(action)) {
							list.add(action);
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Shared tap handler: runs the tapped view's keyed action list through ActionUtils.callActions
	 * with the account's context. A view with nothing under that key, or a tag that is not a List,
	 * does nothing on a tap.
	 */
	protected View.OnClickListener mTemplateOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag(R.id.template_item_action);
			if (tag != null && tag instanceof List) {
				List<String> taglist = (List<String>) tag;
				ActionUtils.callActions(mContext, taglist, mAccount.getWXContext());
			}
		}
	};

	/**
	 * Chooses avatars, bubble background and send indicators for a template message. Own messages
	 * (author id equal to myIMId) with a "side" layout get the right avatar and a right nested
	 * bubble; others' messages with "side" get the left avatar, a left nested bubble and a name;
	 * without "side" both avatars are gone and the plain bubble is used.
	 */
	protected void changeLayoutLeftOrRight(ContactHeadLoadHelper contactHeadLoadHelper, ImageTextViewHolder viewHolder,
			TemplateMessage msg, String myIMId) {
		String tmpLayoutName = msg.getLayout();
		boolean layoutSide = false;
		if (!TextUtils.isEmpty(tmpLayoutName)
				&& tmpLayoutName.equalsIgnoreCase("side")) {
			layoutSide = true;
		}
		// Both send indicators and the name are hidden first so later steps only need to show what
		// applies.
		viewHolder.sendStatus.setVisibility(View.GONE);
		viewHolder.sendStateProgress.setVisibility(View.GONE);
		viewHolder.leftName.setVisibility(View.GONE);
		if (TextUtils.equals(myIMId, msg.getAuthorId())) {// 我发的消息
			if (layoutSide) {
				contactHeadLoadHelper.setHeadView(viewHolder.rightHead, msg.getAuthorId(),false);
				// The right avatar carries the author id both as its plain tag and under
				// R.id.head.
				viewHolder.rightHead.setTag(msg.getAuthorId());
				viewHolder.rightHead.setVisibility(View.VISIBLE);
				viewHolder.rightHead.setTag(R.id.head, msg.getAuthorId());
				viewHolder.bubbleLayout
						.setBackgroundResource(R.drawable.comment_r_nested);
				// INVISIBLE keeps the left avatar's space in the layout, unlike GONE.
				viewHolder.leftHead.setVisibility(View.INVISIBLE);
				if (msg.getHasSend() == MessageType.SendState.init) {
					viewHolder.sendStatus.setVisibility(View.VISIBLE);
					viewHolder.sendStatus.setTag(msg);
				} else if (msg.getHasSend() == MessageType.SendState.sending) {
					viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.rightHead.setVisibility(View.GONE);
				viewHolder.leftHead.setVisibility(View.GONE);
				viewHolder.bubbleLayout
						.setBackgroundResource(R.drawable.weitao_msg_bg);
			}
			// contentLayout is placed between the two avatar columns for every message.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.contentLayout
					.getLayoutParams();
			params.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
			params.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
			// Send indicators are shown for own messages here whatever the layout side.
			if (msg.getHasSend() == MessageType.SendState.init) {
				viewHolder.sendStatus.setVisibility(View.VISIBLE);
			} else if (msg.getHasSend() == MessageType.SendState.sending) {
				viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
			}
			// In own messages the vertical card's R.id.line view, if present, is recoloured white.
			if (viewHolder.verticalShareMsgView != null
					&& viewHolder.verticalShareMsgView.findViewById(R.id.line) != null) {
				viewHolder.verticalShareMsgView
						.findViewById(R.id.line)
						.setBackgroundColor(
								mContext.getResources().getColor(R.color.white));
			}
		} else {
			// The avatar and bubble block is skipped when getSubType() is 13, leaving the bubble
			// that was set earlier in the bind.
			if (msg.getSubType() != 13) {
				if (layoutSide) {
					viewHolder.leftHead.setTag(R.id.head, msg.getAuthorId());
					contactHeadLoadHelper.setHeadView(viewHolder.leftHead, msg.getAuthorId(),false);
					viewHolder.leftHead.setVisibility(View.VISIBLE);
					viewHolder.rightHead.setVisibility(View.INVISIBLE);
					viewHolder.bubbleLayout
							.setBackgroundResource(R.drawable.comment_l_nested);
					setLeftName(viewHolder.leftName, msg);
				} else {
					viewHolder.leftHead.setVisibility(View.GONE);
					viewHolder.rightHead.setVisibility(View.GONE);
					viewHolder.bubbleLayout
							.setBackgroundResource(R.drawable.weitao_msg_bg);
				}
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.contentLayout
					.getLayoutParams();
			params.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
			params.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
		}
	}

	/**
	 * Maps the button type to a background: 2 is blue, 3 removes the background, and 1 or any
	 * other value, such as 0, is grey.
	 */
	private void setButtonBackground(Button button, int type) {
		if (type == 1) {
			button.setBackgroundResource(R.drawable.common_grey_btn_bg);
		} else if (type == 2) {
			button.setBackgroundResource(R.drawable.common_blue_btn_bg);
		} else if (type == 3) {
			button.setBackgroundDrawable(null);
		}else{
			button.setBackgroundResource(R.drawable.common_grey_btn_bg);
		}
	}

	/**
	 * Reuses convertView only when its tag is an ImageTextViewHolder; any other row is replaced by
	 * a fresh inflation. Returns null for a null list or a negative or out-of-range position, so
	 * callers must handle a null row; otherwise it binds and returns the view.
	 */
	public View getView(int position, View convertView, ViewGroup parent,
			ContactHeadLoadHelper contactHeadLoadHelper) {
		if (convertView == null
				|| !(convertView.getTag() instanceof ImageTextViewHolder)) {
			convertView = createConvertView();
		}
		
		ImageTextViewHolder viewHolder = (ImageTextViewHolder) convertView.getTag();
		if (viewHolder == null) {
			return null;
		}
		if (mMsgList == null || position < 0 || position >= mMsgList.size()) {
			return null;
		}
		// The bind result is not used; the filled view is returned either way.
		handleImageTextView(convertView, position, contactHeadLoadHelper);
		return convertView;
	}

	/**
	 * Per-row cache of child views grouped by block: the shared frame (avatars, name, time,
	 * bubble, send state), the vertical card, the flow card with its child container, and the
	 * horizontal card. Fields are filled once in createConvertView and rewritten in place on every
	 * bind.
	 */
	private class ImageTextViewHolder {
		protected View contentLayout;
		protected ImageView leftHead;
		protected ImageView rightHead;
		protected TextView leftName;
		protected TextView time;
		protected ImageView timeLine;
		protected TextView unsuportTextview;
		
		/**
		 * Vertical card views, shown for template id 20011.
		 */
		protected View verticalShareMsgView;
		protected RelativeLayout verticalShareFirstLayout;
		protected WXNetworkImageView verticalShareImg;
		protected TextView verticalShareTitle;
		protected TextView verticalShareImgDescription;
		protected TextView verticalShareText;
		protected Button button1;
		protected Button button2;
		protected Button button3;
		protected Button button4;
		protected View buttonLayout;
		
		/**
		 * Flow card header views, buttons and child container, shown for template id 20012.
		 */
		protected RelativeLayout flowShareFirst;
		protected WXNetworkImageView flowShareImg;
		protected TextView flowShareTitle;
		protected TextView flowShareImgDescription;
		protected TextView flowVerticalText;
		protected View flowButtonLayout;
		protected Button flowbutton1;
		protected Button flowbutton2;
		protected Button flowbutton3;
		protected Button flowbutton4;
		protected LinearLayout childItemRootLayout;
		protected View flowMsgView;
		
		/**
		 * Bubble whose background each bind sets, first by template id and then possibly by
		 * changeLayoutLeftOrRight.
		 */
		protected View bubbleLayout;
		private View horizontalShareMsgView;
		/**
		 * Shown for unsent (init) messages; its plain tag then holds the IMessage for the resend
		 * listener.
		 */
		public View sendStatus;
		public View sendStateProgress;
		private WXNetworkImageView horizontalLeftImg;
		private WXNetworkImageView horizontalRightImg;
		private TextView horizontalTitleText;
		private TextView horizontalDescription;
		private TextView leftFrom;
	}

	/**
	 * Holds two flags about an action's outcome, both starting false. setSuc records the success
	 * flag and also marks that a result was returned, while setReturn can set or clear that mark
	 * on its own.
	 */
	public static class ActionResult {
		private boolean isSuc = false; // action是否处理完成
		private boolean isReturn = false; // action结果是否有返回值

		public boolean isSuc() {
			return isSuc;
		}

		/**
		 * Setting success, true or false, always sets isReturn to true.
		 */
		public void setSuc(boolean isSuc) {
			this.isSuc = isSuc;
			isReturn = true;
		}

		public boolean isReturn() {
			return isReturn;
		}

		public void setReturn(boolean isReturn) {
			this.isReturn = isReturn;
		}

	}

}
