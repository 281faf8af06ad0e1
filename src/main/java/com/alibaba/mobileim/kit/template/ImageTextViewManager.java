/*
 * Binds chat-list rows for three template message kinds, chosen by template id: a vertical card
 * (20011), a horizontal card (20010), and a flow card (20012). The flow card is a vertical header
 * followed by one inflated horizontal row for each info entry. getView reuses a row or builds one
 * with createConvertView, whose holder caches every subview; handleImageTextView then hides all
 * card variants and shows the one matching the id. Each clickable child gets the row position as
 * its plain tag and its action list under template_item_action, which TemplateOnClickListener
 * reads back to run the actions. After the card, the head side, send state, source text, bottom
 * padding and head merging are set from the neighbouring messages.
 */
package com.alibaba.mobileim.kit.template;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.ImageSwitcher;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.gingko.model.message.templateMsg.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.HImageTextMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.MultiTextImageMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.MultiTxt;
import com.alibaba.mobileim.gingko.model.message.templateMsg.SubItem;
import com.alibaba.mobileim.gingko.model.message.templateMsg.VImageTextMsg;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * mContext, mMsgList, mUserContext, dip2px, showMsgTime, setLeftName, getAvatar and getResources
 * are used here without being declared in this class, so they come from SubMsgViewManager.
 * mMsgList is indexed directly by adapter position throughout.
 */
public class ImageTextViewManager extends SubMsgViewManager {
	
	/**
	 * Optional. When non-null it is attached to every clickable card part, and each attachment
	 * sets the plain tag to the row position so the listener can find the message.
	 */
	private View.OnLongClickListener mOnLongClickListener;
	/**
	 * The resend listener goes on the send-state view and the head listener on both head views.
	 * contentClickListener goes on the select box and, in select mode, also receives card clicks
	 * that would otherwise run template actions.
	 */
	private View.OnClickListener mOnResendMsgClickListener, mHeadClickListener, contentClickListener;
	private LayoutInflater mInflater;
	protected Set<String> mImageSet;
	/**
	 * Short id of the current user. changeLayoutLeftOrRight and the select-box anchoring compare
	 * it with a message's author user id to pick the own-message layout.
	 */
	private String selfId;
	private static final String TAG = "ImageTextViewManager";
	
	
	/**
	 * Variant without head, resend and content listeners. Passing null means those views get no
	 * click handling from this class, and select-mode clicks fall through to template actions.
	 */
	public ImageTextViewManager(UserContext context, Context mContext, List<YWMessage> messageList, Set<String> set, 
			View.OnLongClickListener onLongClickListener){		
		this(context, mContext, messageList, set, onLongClickListener, null, null, null);
	}

	/**
	 * context must be non-null because its short user id is read at once. The inflater is taken
	 * from mContext, and that context is later used to launch action intents.
	 */
	public ImageTextViewManager(UserContext context, Context mContext, List<YWMessage> messageList, Set<String> set,
			View.OnLongClickListener onLongClickListener,
			View.OnClickListener onHeadClickListener,
			View.OnClickListener resendOnClickListener,
			View.OnClickListener contentClickListener) {
		super(context, mContext, messageList);
		selfId = context.getShortUserId();
		mImageSet = set;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mOnLongClickListener = onLongClickListener;
		mHeadClickListener = onHeadClickListener;
		mOnResendMsgClickListener = resendOnClickListener;
		this.contentClickListener = contentClickListener;
	}

	/**
	 * Inflates one row and caches its subviews in an ImageTextViewHolder stored as the root's tag;
	 * getView checks that tag type before reusing a row. The head and resend listeners do not
	 * depend on the position, so they are attached here once per row rather than on every bind.
	 */
	public View createConvertView(){
		View layout = View.inflate(mContext, R.layout.aliwx_template_image_text_item, null);
		ImageTextViewHolder viewHolder = new ImageTextViewHolder();
		viewHolder.msgItemRootLayout = layout;
		viewHolder.time = (TextView) layout.findViewById(R.id.show_time_text);
		viewHolder.leftName = (TextView) layout.findViewById(R.id.left_name);
		// The sender-info holder is created together with the ImageTextViewHolder, so only its
		// fields are filled here.
		viewHolder.senderInfoViewHolder.senderInfoLayout = layout.findViewById(R.id.sender_info_layout);
		viewHolder.senderInfoViewHolder.senderNick = (TextView) layout.findViewById(R.id.sender_name);
		viewHolder.leftHead = (WXNetworkImageView) layout.findViewById(R.id.left_head);
		viewHolder.rightHead = (WXNetworkImageView) layout.findViewById(R.id.right_head);
		if (mHeadClickListener != null) {
			viewHolder.leftHead.setOnClickListener(mHeadClickListener);
			viewHolder.rightHead.setOnClickListener(mHeadClickListener);
		}
		viewHolder.contentLayout = layout.findViewById(R.id.content_layout);
		//垂直分享
		viewHolder.verticalShareFirstLayout =  (RelativeLayout) layout.findViewById(R.id.vertical_share_first_layout);
		viewHolder.verticalShareMsgView = layout.findViewById(R.id.vertical_msg);
		// The vertical card's children are looked up inside verticalShareMsgView rather than the
		// whole row. This ties them to that card's own subtree.
		viewHolder.verticalShareTitle =  (TextView) viewHolder.verticalShareMsgView.findViewById(R.id.share_title);
		viewHolder.verticalShareImg =  (WXNetworkImageView) viewHolder.verticalShareMsgView.findViewById(R.id.share_img);
		viewHolder.verticalShareImgDescription = (TextView) viewHolder.verticalShareMsgView.findViewById(R.id.share_img_description);
		viewHolder.verticalShareText =  (TextView) viewHolder.verticalShareMsgView.findViewById(R.id.share_text);
		viewHolder.button1 =  (Button) viewHolder.verticalShareMsgView.findViewById(R.id.button1);
		viewHolder.button2 =  (Button) viewHolder.verticalShareMsgView.findViewById(R.id.button2);
		viewHolder.button3 =  (Button) viewHolder.verticalShareMsgView.findViewById(R.id.button3);
		viewHolder.button4 =  (Button) viewHolder.verticalShareMsgView.findViewById(R.id.button4);
		viewHolder.buttonLayout = viewHolder.verticalShareMsgView.findViewById(R.id.btn_layout);
		// 流式布局
		viewHolder.flowMsgView = layout.findViewById(R.id.flow_msg);
		// Flow-card children are scoped to flowMsgView in the same way; the flow header reuses the
		// vertical layout's structure under flow_* ids.
		viewHolder.flowShareFirst = (RelativeLayout) viewHolder.flowMsgView.findViewById(R.id.flow_share_first_layout);
		viewHolder.flowShareTitle = (TextView) viewHolder.flowMsgView.findViewById(R.id.flow_share_title);
		viewHolder.flowShareImgDescription = (TextView) viewHolder.flowMsgView.findViewById(R.id.flow_share_description);
		viewHolder.flowShareImg = (WXNetworkImageView) viewHolder.flowMsgView.findViewById(R.id.flow_share_img);
		viewHolder.flowVerticalText = (TextView) viewHolder.flowMsgView.findViewById(R.id.flow_vertical_text);
		viewHolder.flowButtonLayout = viewHolder.flowMsgView.findViewById(R.id.flow_btn_layout);
		viewHolder.flowbutton1 = (Button) viewHolder.flowMsgView.findViewById(R.id.flow_button1);
		viewHolder.flowbutton2 = (Button) viewHolder.flowMsgView.findViewById(R.id.flow_button2);
		viewHolder.flowbutton3 = (Button) viewHolder.flowMsgView.findViewById(R.id.flow_button3);
		viewHolder.flowbutton4 = (Button) viewHolder.flowMsgView.findViewById(R.id.flow_button4);
		
		viewHolder.mSelectBox = (CheckBox) layout.findViewById(R.id.menu_more_selected);
		// Container that showFlowView empties and refills with one spacer and one horizontal row
		// per info entry on each bind.
		viewHolder.childItemRootLayout = (LinearLayout) viewHolder.flowMsgView.findViewById(R.id.child_item_root);
		viewHolder.unsuportTextview = (TextView)layout.findViewById(R.id.unknow_type_tip);	
		viewHolder.bubbleLayout = layout.findViewById(R.id.bubble_layout);
		viewHolder.sendStatus = layout.findViewById(R.id.send_state);

		viewHolder.sendStateProgress = layout.findViewById(R.id.send_state_progress);
		if(mOnResendMsgClickListener != null){
			viewHolder.sendStatus.setOnClickListener(mOnResendMsgClickListener);
		}
		// The horizontal card's image, title and description views are looked up inside
		// horizontalShareMsgView.
		viewHolder.horizontalShareMsgView = layout.findViewById(R.id.horizontal_msg);
		viewHolder.horizontalLeftImg = (WXNetworkImageView) viewHolder.horizontalShareMsgView.findViewById(R.id.share_left_img);
		viewHolder.horizontalRightImg = (WXNetworkImageView) viewHolder.horizontalShareMsgView.findViewById(R.id.share_right_img);
		viewHolder.horizontalTitleText = (TextView) viewHolder.horizontalShareMsgView.findViewById(R.id.title_text);
		viewHolder.horizontalDescription = (TextView) viewHolder.horizontalShareMsgView.findViewById(R.id.description_text);
		viewHolder.leftFrom = (TextView) layout.findViewById(R.id.left_from);
		// The holder tag is the only link between the row and its cached views;
		// handleImageTextView casts it back without checking.
		layout.setTag(viewHolder);
		return layout;
	}
	
	private RelativeLayout findViewById(int id) {
		return null;
	}
	
	/**
	 * Binds the message at position into a row built by createConvertView. It returns true on
	 * every path, including when position is past the end of mMsgList. isSelectMode shows the
	 * checkbox and reroutes card clicks. A non-null selectedMsgs sets the checkbox's checked
	 * state; a null one leaves whatever state the recycled row had.
	 */
	public boolean handleImageTextView(View convertView, final int position, final ContactHeadParser headParser,
			boolean isSelectMode, List<YWMessage> selectedMsgs) {
		ImageTextViewHolder viewHolder = (ImageTextViewHolder) convertView.getTag();
		// A recycled row may still show the previous message's card. All variants and the time are
		// hidden first, and only the branch matching tmpId turns a card back on.
		viewHolder.verticalShareMsgView.setVisibility(View.GONE);
		viewHolder.horizontalShareMsgView.setVisibility(View.GONE);
		viewHolder.flowMsgView.setVisibility(View.GONE);
		viewHolder.time.setVisibility(View.GONE);
		if (viewHolder.timeLine != null) {
			viewHolder.timeLine.setVisibility(View.GONE);
		}
		// A new listener is built on every bind and captures isSelectMode. Leaving select mode
		// therefore only takes effect once the row is bound again.
		final TemplateOnClickListener templateItemClickListener = new TemplateOnClickListener(isSelectMode);
		
		if(isSelectMode){
			viewHolder.mSelectBox.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mSelectBox.setVisibility(View.GONE);
		}
		// The select box carries the position as its plain tag, so contentClickListener can tell
		// which message was toggled.
		viewHolder.mSelectBox.setOnClickListener(this.contentClickListener);
		viewHolder.mSelectBox.setTag(position);
		// The list bounds are checked only after the checkbox is set up. For an out-of-range
		// position the row keeps its old content but shows the current select state.
		if(mMsgList == null || position >= mMsgList.size()){
			return true;
		}
		if (viewHolder == null) {
			return true;
		}
		YWMessage message = mMsgList.get(position);
		BaseTemplateMsg yWBaseTemplateMsg = null;
		int tmpId = 0;
		
		// contains uses the messages' equals. A message not in a non-null list is unchecked
		// explicitly, because the view is recycled.
		if(selectedMsgs != null && selectedMsgs.contains(message)){
			viewHolder.mSelectBox.setChecked(true);
		}else if(selectedMsgs != null){
			viewHolder.mSelectBox.setChecked(false);
		}
		
		// Only a TemplateMessage sets tmpId. For any other message tmpId stays 0, no card branch
		// runs, and all three variants stay hidden.
		boolean isSideStyle = false;
		
		if(message instanceof TemplateMessage){
			TemplateMessage yWTemplateMessage = (TemplateMessage)message;
			yWBaseTemplateMsg = yWTemplateMessage.getTemplateMsg();
			tmpId = yWTemplateMessage.getTmpid();
			String layout = yWTemplateMessage.getLayout();
			
			// The layout string is compared case-insensitively, so "SIDE" and "side" both select
			// the narrower side-style sizes below.
			if(!TextUtils.isEmpty(layout) && layout.equalsIgnoreCase("side")){
				isSideStyle = true;
			}
		}
		
		viewHolder.contentLayout.setVisibility(View.VISIBLE);
		viewHolder.unsuportTextview.setVisibility(View.GONE);
		viewHolder.horizontalShareMsgView.setVisibility(View.GONE);
		viewHolder.verticalShareMsgView.setVisibility(View.GONE);
		viewHolder.flowMsgView.setVisibility(View.GONE);
		// Vertical card. The id is compared exactly, and the card is filled only when the parsed
		// template is a VImageTextMsg; otherwise only the bubble background changes.
		if(tmpId == 20011){		
			viewHolder.bubbleLayout.setBackgroundResource(R.drawable.aliwx_weitao_msg_bg);			
			if(yWBaseTemplateMsg instanceof VImageTextMsg){	
				VImageTextMsg vImageTextMsg = (VImageTextMsg)yWBaseTemplateMsg;							
				viewHolder.verticalShareMsgView.setVisibility(View.VISIBLE);
				// The card root's action list holds only the message-level actions, so a tap on
				// empty card space runs those.
				viewHolder.verticalShareMsgView.setOnClickListener(templateItemClickListener);
				viewHolder.verticalShareMsgView.setTag(position);
				if (mOnLongClickListener != null) {
					viewHolder.verticalShareMsgView.setOnLongClickListener(mOnLongClickListener);
					// Setting the plain tag again repeats the same position value that was set
					// just above.
					viewHolder.verticalShareMsgView.setTag(position);
				}
				
				List<String> allVImageTextMsgAction = getAllActions(vImageTextMsg.getAction());
				this.setTag(viewHolder.verticalShareMsgView, allVImageTextMsgAction);
				
				SubItem title = vImageTextMsg.getTitle();				
				if(title != null && !TextUtils.isEmpty(title.getLabel())){
					viewHolder.verticalShareTitle.setVisibility(View.VISIBLE);
					viewHolder.verticalShareTitle.setText(title.getLabel());
					viewHolder.verticalShareTitle.setOnClickListener(templateItemClickListener);
					viewHolder.verticalShareTitle.setTag(position);
					
					// Child actions come first and the message-level actions follow. For example,
					// title ["a"] and message ["b"] give ["a","b"], and ActionUtils receives them
					// in that order.
					List<String> titleActions = getAllActions(title.getAction(), vImageTextMsg.getAction());
					this.setTag(viewHolder.verticalShareTitle, titleActions);
					// Applied after setText, so template-supplied colour and text attributes
					// override the layout defaults for this item.
					this.setTemplateTextColorAndAttr(title, viewHolder.verticalShareTitle);
					if (mOnLongClickListener != null) {
						viewHolder.verticalShareTitle.setOnLongClickListener(mOnLongClickListener);
						viewHolder.verticalShareTitle.setTag(position);
					}					
				}else{
					viewHolder.verticalShareTitle.setVisibility(View.GONE);
				}
				
				SubItem decription = vImageTextMsg.getDescription();				
				if(decription != null && !TextUtils.isEmpty(decription.getLabel())){							
					viewHolder.verticalShareText.setVisibility(View.VISIBLE);
					viewHolder.verticalShareText.setText(decription.getLabel());
					viewHolder.verticalShareText.setOnClickListener(templateItemClickListener);
					viewHolder.verticalShareText.setTag(position);
					
					List<String> textActions = getAllActions(decription.getAction(), vImageTextMsg.getAction());
					this.setTag(viewHolder.verticalShareText, textActions);
					this.setTemplateTextColorAndAttr(decription, viewHolder.verticalShareText);
					if (mOnLongClickListener != null) {
						viewHolder.verticalShareText.setOnLongClickListener(mOnLongClickListener);
						viewHolder.verticalShareText.setTag(position);
					}					
				}else{
					viewHolder.verticalShareText.setVisibility(View.GONE);
				}
				
				SubItem imageDescriptionSubItem = vImageTextMsg.getImageDescription();
				if(imageDescriptionSubItem != null && !TextUtils.isEmpty(imageDescriptionSubItem.getLabel())){
					String label = imageDescriptionSubItem.getLabel();
					viewHolder.verticalShareImgDescription.setText(label);
					viewHolder.verticalShareImgDescription.setVisibility(View.VISIBLE);
					// Side style narrows the caption to 235dp wide, against 320dp otherwise; the
					// 45dp height is the same in both. dip2px converts at the device density, so
					// at density 2 the widths become 470 and 640 pixels.
					if(isSideStyle){
						LayoutParams layoutParams = viewHolder.verticalShareImgDescription.getLayoutParams();
						layoutParams.height = dip2px(mContext, 45);
						layoutParams.width = dip2px(mContext, 235);
						viewHolder.verticalShareImgDescription.setLayoutParams(layoutParams);
					}else{
						LayoutParams layoutParams = viewHolder.verticalShareImgDescription.getLayoutParams();
						layoutParams.height = dip2px(mContext, 45);
						layoutParams.width = dip2px(mContext, 320);
						viewHolder.verticalShareImgDescription.setLayoutParams(layoutParams);
					}					
				}else{
					viewHolder.verticalShareImgDescription.setVisibility(View.GONE);
				}
				
				SubItem image = vImageTextMsg.getImage();				
				// The image is hidden when its URL is null or empty. getImage() is dereferenced
				// here, so this branch requires the template to carry an image item.
				if(TextUtils.isEmpty(image.getUrl())){
					viewHolder.verticalShareImg.setVisibility(View.GONE);
				}else{	
					viewHolder.verticalShareImg.setVisibility(View.VISIBLE);
					if(isSideStyle){
						LayoutParams layoutParams = viewHolder.verticalShareImg.getLayoutParams();
						layoutParams.height = dip2px(mContext, 139);
						layoutParams.width = dip2px(mContext, 235);
						viewHolder.verticalShareImg.setLayoutParams(layoutParams);
					}else{
						LayoutParams layoutParams = viewHolder.verticalShareImg.getLayoutParams();
						// Side images are 235x139dp and normal ones 320x190dp; both ratios are
						// roughly 1.69.
						layoutParams.height = dip2px(mContext, 190);
						layoutParams.width = dip2px(mContext, 320);
						viewHolder.verticalShareImg.setLayoutParams(layoutParams);
					}					
					setImageView(viewHolder.verticalShareImg, image.getUrl());
					viewHolder.verticalShareImg.setOnClickListener(templateItemClickListener);
					viewHolder.verticalShareImg.setTag(position);
					List<String> imgActions = getAllActions(image.getAction(), vImageTextMsg.getAction());
					this.setTag(viewHolder.verticalShareImg, imgActions);
					if (mOnLongClickListener != null) {
						viewHolder.verticalShareImg.setOnLongClickListener(mOnLongClickListener);
						viewHolder.verticalShareImg.setTag(position);
					}					
				}
				
				// Only 1 to 4 buttons are drawn. A message with 0, null, or 5 or more buttons
				// hides the whole button row, so a 5th button never shows partially.
				SubItem[] btns = vImageTextMsg.getButtons();	
				if(btns != null && btns.length > 0 && btns.length <= 4){
					viewHolder.buttonLayout.setVisibility(View.VISIBLE);
					// All four buttons are hidden before the loop because the row is recycled.
					// With 2 buttons, button1 and button2 become visible and buttons 3 and 4 stay
					// hidden from this reset.
					viewHolder.button1.setVisibility(View.GONE);
					viewHolder.button2.setVisibility(View.GONE);
					viewHolder.button3.setVisibility(View.GONE);
					viewHolder.button4.setVisibility(View.GONE);
					for (int i = 0; i < btns.length; i++) {
						if(i == 0){
							SubItem btn = btns[i];							
							viewHolder.button1.setVisibility(View.VISIBLE);
							viewHolder.button1.setText(btn.getLabel());
							viewHolder.button1.setOnClickListener(templateItemClickListener);
							viewHolder.button1.setTag(position);
							
							// Button actions use only the button's own list, without the
							// message-level fallback the text and image parts get.
							List<String> btnActions = getAllActions(btn.getAction());
							this.setTag(viewHolder.button1, btnActions);
							int btnType = btn.getType();	
							this.setButtonBackground(viewHolder.button1, btnType);								
						}else if(i == 1){
							SubItem btn = btns[i];
							viewHolder.button2.setVisibility(View.VISIBLE);
							viewHolder.button2.setText(btn.getLabel());
							viewHolder.button2.setOnClickListener(templateItemClickListener);
							viewHolder.button2.setTag(position);
							
							List<String> btnActions = getAllActions(btn.getAction());
							this.setTag(viewHolder.button2, btnActions);
							int btnType = btn.getType();	
							this.setButtonBackground(viewHolder.button2, btnType);
						}else if(i == 2){
							SubItem btn = btns[i];
							viewHolder.button3.setVisibility(View.VISIBLE);
							viewHolder.button3.setText(btn.getLabel());
							viewHolder.button3.setOnClickListener(templateItemClickListener);
							viewHolder.button3.setTag(position);
							
							List<String> btnActions = getAllActions(btn.getAction());
							this.setTag(viewHolder.button3, btnActions);
							int btnType = btn.getType();	
							this.setButtonBackground(viewHolder.button3, btnType);							
						}else if(i == 3){
							SubItem btn = btns[i];
							viewHolder.button4.setVisibility(View.VISIBLE);
							viewHolder.button4.setText(btn.getLabel());
							viewHolder.button4.setOnClickListener(templateItemClickListener);
							viewHolder.button4.setTag(position);
							
							List<String> btnActions = getAllActions(btn.getAction());
							this.setTag(viewHolder.button4, btnActions);
							int btnType = btn.getType();	
							this.setButtonBackground(viewHolder.button4, btnType);							
						}
					}
				}else{
					viewHolder.buttonLayout.setVisibility(View.GONE);
				}
				
				// The alignment fixes the vertical order of the parts. "top" gives image block,
				// title, text, buttons. "center" or empty gives title, image block, text, buttons.
				// "down" gives title, text, image block, buttons. Any other value only logs, and
				// the recycled row keeps the previous message's arrangement.
				String imageAlignInDialog = vImageTextMsg.getImageAlign();				
				if(!TextUtils.isEmpty(imageAlignInDialog) && imageAlignInDialog.equalsIgnoreCase("top")){		// 纵向展示，图片在顶部
					
					// Fresh params objects are built rather than editing existing ones. addRule
					// accumulates, and a reused BELOW rule from another alignment would otherwise
					// remain.
					RelativeLayout.LayoutParams firstLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					firstLayoutRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					firstLayoutRLP.topMargin = dip2px(mContext, 10);
					viewHolder.verticalShareFirstLayout.setLayoutParams(firstLayoutRLP);
					
					RelativeLayout.LayoutParams titleRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					titleRLP.topMargin = dip2px(mContext, 10);
					titleRLP.addRule(RelativeLayout.BELOW, R.id.vertical_share_first_layout);
					viewHolder.verticalShareTitle.setLayoutParams(titleRLP);
					
					RelativeLayout.LayoutParams textRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					textRLP.topMargin = dip2px(mContext, 10);
					textRLP.addRule(RelativeLayout.BELOW, R.id.share_title);
					viewHolder.verticalShareText.setLayoutParams(textRLP);
					
					RelativeLayout.LayoutParams textLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					textLayoutRLP.topMargin = dip2px(mContext, 10);
					textLayoutRLP.addRule(RelativeLayout.BELOW, R.id.share_text);
					viewHolder.buttonLayout.setLayoutParams(textLayoutRLP);
				}else if((!TextUtils.isEmpty(imageAlignInDialog) && imageAlignInDialog.equalsIgnoreCase("center"))|| TextUtils.isEmpty(imageAlignInDialog) ){// 纵向展示，图片在中间
					
					// Empty or null alignment falls into this center arrangement, which makes it
					// the default order.
					RelativeLayout.LayoutParams titleRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					titleRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					titleRLP.topMargin = dip2px(mContext, 10);
					viewHolder.verticalShareTitle.setLayoutParams(titleRLP);
					
					RelativeLayout.LayoutParams firstLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					firstLayoutRLP.topMargin = dip2px(mContext, 10);
					firstLayoutRLP.addRule(RelativeLayout.BELOW, R.id.share_title);
					viewHolder.verticalShareFirstLayout.setLayoutParams(firstLayoutRLP);
					
					RelativeLayout.LayoutParams textRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					textRLP.topMargin = dip2px(mContext, 10);
					textRLP.addRule(RelativeLayout.BELOW, R.id.vertical_share_first_layout);
					viewHolder.verticalShareText.setLayoutParams(textRLP);
					
					RelativeLayout.LayoutParams textLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					textLayoutRLP.topMargin = dip2px(mContext, 10);
					textLayoutRLP.addRule(RelativeLayout.BELOW, R.id.share_text);
					viewHolder.buttonLayout.setLayoutParams(textLayoutRLP);
					
				}else if(!TextUtils.isEmpty(imageAlignInDialog) && imageAlignInDialog.equalsIgnoreCase("down")){
									
					// In the down arrangement the buttons anchor below the image block, because
					// the image block is now the last part above them.
					RelativeLayout.LayoutParams titleRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					titleRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					titleRLP.topMargin = dip2px(mContext, 10);
					viewHolder.verticalShareTitle.setLayoutParams(titleRLP);
					
					RelativeLayout.LayoutParams textRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					textRLP.topMargin = dip2px(mContext, 10);
					textRLP.addRule(RelativeLayout.BELOW, R.id.share_title);
					viewHolder.verticalShareText.setLayoutParams(textRLP);
					
					RelativeLayout.LayoutParams firstLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					firstLayoutRLP.topMargin = dip2px(mContext, 10);
					firstLayoutRLP.addRule(RelativeLayout.BELOW, R.id.share_text);
					viewHolder.verticalShareFirstLayout.setLayoutParams(firstLayoutRLP);					
									
					RelativeLayout.LayoutParams textLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					textLayoutRLP.topMargin = dip2px(mContext, 10);
					textLayoutRLP.addRule(RelativeLayout.BELOW, R.id.vertical_share_first_layout);
					viewHolder.buttonLayout.setLayoutParams(textLayoutRLP);
				}else{
					WxLog.w(TAG, "Unspported imageAlign type");
				}	

			}
			
		}else if(tmpId == 20010){ 
			// Horizontal card. As with the vertical id, it is filled only when the parsed template
			// is an HImageTextMsg.
			viewHolder.bubbleLayout.setBackgroundResource(R.drawable.aliwx_weitao_msg_bg);			
			if(yWBaseTemplateMsg instanceof HImageTextMsg){
				final HImageTextMsg hImageTextMsg = (HImageTextMsg)yWBaseTemplateMsg;
				viewHolder.horizontalShareMsgView.setVisibility(View.VISIBLE);
				viewHolder.horizontalShareMsgView.setOnClickListener(templateItemClickListener);
				viewHolder.horizontalShareMsgView.setTag(position);
				if (mOnLongClickListener != null) {
					viewHolder.horizontalShareMsgView.setOnLongClickListener(mOnLongClickListener);
					viewHolder.horizontalShareMsgView.setTag(position);
				}
				
				// As in the vertical card, the root carries only message-level actions, while
				// children get layered lists below.
				List<String> allHImageTextMsgAction = getAllActions(hImageTextMsg.getAction());
				this.setTag(viewHolder.horizontalShareMsgView, allHImageTextMsgAction);
				
				MultiTxt multiTxt = hImageTextMsg.getMultitxt();
				if(multiTxt != null){
					SubItem title = multiTxt.getTitle();
					SubItem description = multiTxt.getDescription();
					if(title != null) {
						viewHolder.horizontalTitleText.setVisibility(View.VISIBLE);
						viewHolder.horizontalTitleText.setText(title.getLabel());
						viewHolder.horizontalTitleText.setOnClickListener(templateItemClickListener);
						viewHolder.horizontalTitleText.setTag(position);
						
						// Title actions are layered in three levels: title, then the multi-text
						// block, then the message. For example, [t] + [] + [m] gives [t, m].
						List<String> titleActions = getAllActions(title.getAction(), multiTxt.getAction(), hImageTextMsg.getAction());
						this.setTag(viewHolder.horizontalTitleText, titleActions);
						this.setTemplateTextColorAndAttr(title, viewHolder.horizontalTitleText);
						if (mOnLongClickListener != null) {
							viewHolder.horizontalTitleText.setOnLongClickListener(mOnLongClickListener);
							viewHolder.horizontalTitleText.setTag(position);
						}
						// The style depends on whether a description exists. Without one, the
						// title becomes a 3-line grey 13sp block filling the height; with one, it
						// becomes a single bold black 15sp line. This runs after
						// setTemplateTextColorAndAttr, so these colours and sizes replace any
						// template-supplied ones.
						TextPaint paint = viewHolder.horizontalTitleText.getPaint();
						if(description == null) {
							paint.setFakeBoldText(false);
							viewHolder.horizontalTitleText.setMaxLines(3);
							viewHolder.horizontalTitleText.setTextColor(Color.parseColor("#666666"));
							viewHolder.horizontalTitleText.setTextSize(13);
							// The height is changed on the existing params object without calling
							// setLayoutParams, so the new value is picked up when the view is next
							// laid out.
							LayoutParams lps = viewHolder.horizontalTitleText.getLayoutParams();
							lps.height = LayoutParams.MATCH_PARENT;
						}else {
							paint.setFakeBoldText(true);
							viewHolder.horizontalTitleText.setMaxLines(1);
							viewHolder.horizontalTitleText.setTextColor(Color.BLACK);
							viewHolder.horizontalTitleText.setTextSize(15);
							LayoutParams lps = viewHolder.horizontalTitleText.getLayoutParams();
							lps.height = LayoutParams.WRAP_CONTENT;
						}
					}else {
						viewHolder.horizontalTitleText.setVisibility(View.GONE);
						// The title text is cleared when the title is absent, so a recycled row
						// cannot show the previous message's title if it is made visible again.
						viewHolder.horizontalTitleText.setText("");
					}
					
					if(description != null) {
						viewHolder.horizontalDescription.setVisibility(View.VISIBLE);
						viewHolder.horizontalDescription.setText(description.getLabel());
						viewHolder.horizontalDescription.setOnClickListener(templateItemClickListener);
						viewHolder.horizontalDescription.setTag(position);
						
						List<String> desActions = getAllActions(description.getAction(), multiTxt.getAction(), hImageTextMsg.getAction());
						this.setTag(viewHolder.horizontalDescription, desActions);
						this.setTemplateTextColorAndAttr(description, viewHolder.horizontalDescription);
						if (mOnLongClickListener != null) {
							viewHolder.horizontalDescription.setOnLongClickListener(mOnLongClickListener);
							viewHolder.horizontalDescription.setTag(position);
						}
					}else{
						viewHolder.horizontalDescription.setText("");
						viewHolder.horizontalDescription.setVisibility(View.GONE);
					}
					
				}else{
					// Without a multi-text block, only the texts are cleared; the visibility of
					// both views is left as the previous bind set it.
					viewHolder.horizontalTitleText.setText("");
					viewHolder.horizontalDescription.setText("");
				}
				
				
				String imageAlign = hImageTextMsg.getImageAlign();
				
				SubItem image = hImageTextMsg.getImage();
				String imageUrl = null;
				if(image != null){
					imageUrl = image.getUrl();								
				}
				
				// "right" is matched case-sensitively here, unlike the case-insensitive vertical
				// checks. Any other value, including null, shows the left image.
				if(!TextUtils.isEmpty(imageAlign) && "right".equals(imageAlign)){
					viewHolder.horizontalLeftImg.setVisibility(View.GONE);
					viewHolder.horizontalRightImg.setVisibility(View.VISIBLE);
					viewHolder.horizontalRightImg.setOnClickListener(templateItemClickListener);
					viewHolder.horizontalRightImg.setTag(position);
					
					// imageUrl is null when the template has no image item, and it is still passed
					// to the image view.
					setImageView(viewHolder.horizontalRightImg, imageUrl);
					
					// With no image item, the right image's action tag is not written. The left
					// branch below always stores a list, which is empty in that case.
					if(image != null){
						List<String> imgActions = getAllActions(image.getAction(), hImageTextMsg.getAction());
						this.setTag(viewHolder.horizontalRightImg, imgActions);
					}
					
					if (mOnLongClickListener != null) {
						viewHolder.horizontalRightImg.setOnLongClickListener(mOnLongClickListener);
						viewHolder.horizontalRightImg.setTag(position);
					}
				}else{
					viewHolder.horizontalLeftImg.setVisibility(View.VISIBLE);
					viewHolder.horizontalRightImg.setVisibility(View.GONE);
					viewHolder.horizontalLeftImg.setOnClickListener(templateItemClickListener);
					
					setImageView(viewHolder.horizontalLeftImg, imageUrl);
					viewHolder.horizontalLeftImg.setTag(position);
					
					// Starting from an empty list ensures the left image never keeps a previous
					// message's actions when this message has no image item.
					List<String> imgActions = new ArrayList<String>();
					if(image != null){
						imgActions = getAllActions(image.getAction(), hImageTextMsg.getAction());
					}
					this.setTag(viewHolder.horizontalLeftImg, imgActions);
					
					if (mOnLongClickListener != null) {
						viewHolder.horizontalLeftImg.setOnLongClickListener(mOnLongClickListener);
						viewHolder.horizontalLeftImg.setTag(position);
					}
				}				
			}
		}else if(tmpId == 20012){
			// Flow card, filled only for a MultiTextImageMsg. Its long-click is bound on the flow
			// root after showFlowView has rebuilt the child rows.
			viewHolder.bubbleLayout.setBackgroundResource(R.drawable.aliwx_weitao_msg_bg);			
			if(yWBaseTemplateMsg instanceof MultiTextImageMsg){				
				final MultiTextImageMsg complexMsg = (MultiTextImageMsg)yWBaseTemplateMsg;							
				showFlowView(viewHolder, complexMsg, position, message, templateItemClickListener);
				if (mOnLongClickListener != null) {
					viewHolder.flowMsgView.setOnLongClickListener(mOnLongClickListener);
					viewHolder.flowMsgView.setTag(position);
				}
			}
		}
		
		// Heads, time, source text, send state and select-box anchoring are applied only for
		// template messages and only when a head parser is supplied.
		if(message instanceof TemplateMessage && headParser != null){
			changeLayoutLeftOrRight(headParser, viewHolder, (TemplateMessage)message, selfId);
			showMsgTime(position, viewHolder.time);
			if(yWBaseTemplateMsg != null){
				String from = yWBaseTemplateMsg.getFrom(); 
				if(!TextUtils.isEmpty(from)){
					viewHolder.leftFrom.setText(from);
					viewHolder.leftFrom.setVisibility(View.VISIBLE);
				}else{
					viewHolder.leftFrom.setVisibility(View.GONE);
				}
				
			}
			// changeLayoutLeftOrRight has just hidden both indicators. So init shows only the
			// resend view and sending shows only the progress, and every other state hides both
			// again.
			if(message.getHasSend() == YWMessageType.SendState.init){  
				viewHolder.sendStatus.setVisibility(View.VISIBLE);  
			}else if(message.getHasSend() == YWMessageType.SendState.sending){  
				viewHolder.sendStateProgress.setVisibility(View.VISIBLE);  
			}else{
				viewHolder.sendStatus.setVisibility(View.GONE);  
				viewHolder.sendStateProgress.setVisibility(View.GONE);
			}
			
			// addRule with the same verb overwrites the previous anchor. The checkbox therefore
			// aligns to left_head for own messages and to content_layout otherwise, even on a
			// recycled row.
			if(TextUtils.equals(selfId, message.getAuthorUserId())){				
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.mSelectBox.getLayoutParams();	
				layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.left_head);
				layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.left_head);
				viewHolder.mSelectBox.setLayoutParams(layoutParams);
			}else{				
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.mSelectBox.getLayoutParams();	
				layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.content_layout);
				layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.content_layout);
				viewHolder.mSelectBox.setLayoutParams(layoutParams);
			}
		}
		
		// Runs on every bind, including for non-template messages, and reads the neighbouring
		// messages from mMsgList.
		handleMsgContentBottomPadding(viewHolder, position);
		
		// When the sender name sits above a visible left head, the head is pushed down by the
		// name-spacing dimension; a visible head without a name gets a zero top margin. The margin
		// is edited in place on the existing params.
		if (viewHolder.leftName.getVisibility() == View.VISIBLE && viewHolder.leftHead.getVisibility() == View.VISIBLE) {
			((RelativeLayout.LayoutParams) viewHolder.leftHead.getLayoutParams()).topMargin = mContext
					.getResources().getDimensionPixelSize(R.dimen.aliwx_topMargin_between_head_and_name);
		} else if (viewHolder.leftHead.getVisibility() == View.VISIBLE) {
			((RelativeLayout.LayoutParams) viewHolder.leftHead.getLayoutParams()).topMargin = 0;
		}
			
		
		return true;
	}

	/**
	 * Fills the flow card's vertical header. It mirrors the vertical branch using the flow_* views
	 * and adds 10dp side margins, and it also places childItemRootLayout below the header so the
	 * horizontal rows follow it.
	 */
	private void handleVImageView(ImageTextViewHolder holder, VImageTextMsg vImageTextMsg, boolean isSideStyle, int position, View.OnClickListener templateItemClickListener) {
		holder.flowShareFirst.setVisibility(View.VISIBLE);
		
		SubItem title = vImageTextMsg.getTitle();
		if(title != null && !TextUtils.isEmpty(title.getLabel())){
			holder.flowShareTitle.setVisibility(View.VISIBLE);
			holder.flowShareTitle.setText(title.getLabel());
			holder.flowShareTitle.setOnClickListener(templateItemClickListener);
			holder.flowShareTitle.setTag(position);
			
			List<String> titleActions = getAllActions(title.getAction(), vImageTextMsg.getAction());
			this.setTag(holder.flowShareTitle, titleActions);
			this.setTemplateTextColorAndAttr(title, holder.flowShareTitle);
			if (mOnLongClickListener != null) {
				holder.flowShareTitle.setOnLongClickListener(mOnLongClickListener);
				holder.flowShareTitle.setTag(position);
			}					
		}else{
			holder.flowShareTitle.setVisibility(View.GONE);
		}
		
		List<String> allVImageTextMsgAction = getAllActions(vImageTextMsg.getAction());
		// The image block container stores the message-level actions under the action key, so a
		// click on it can run them.
		this.setTag(holder.flowShareFirst, allVImageTextMsgAction);
		
		SubItem imageDescriptionSubItem = vImageTextMsg.getImageDescription();
		if(imageDescriptionSubItem != null && !TextUtils.isEmpty(imageDescriptionSubItem.getLabel())){
			if(isSideStyle){
				LayoutParams layoutParams = holder.flowShareImgDescription.getLayoutParams();
				layoutParams.height = dip2px(mContext, 45);
				layoutParams.width = dip2px(mContext, 235);
				holder.flowShareImgDescription.setLayoutParams(layoutParams);
			}else{
				LayoutParams layoutParams = holder.flowShareImgDescription.getLayoutParams();
				layoutParams.height = dip2px(mContext, 45);
				layoutParams.width = dip2px(mContext, 320);
				holder.flowShareImgDescription.setLayoutParams(layoutParams);
			}			
			// The caption is forced white first, and setTemplateTextColorAndAttr can then override
			// it with a template colour.
			holder.flowShareImgDescription.setTextColor(Color.WHITE);
			holder.flowShareImgDescription.setVisibility(View.VISIBLE);
			String label = imageDescriptionSubItem.getLabel();
			holder.flowShareImgDescription.setText(label);
			holder.flowShareImgDescription.setOnClickListener(templateItemClickListener);
			holder.flowShareImgDescription.setTag(position);
			this.setTemplateTextColorAndAttr(imageDescriptionSubItem, holder.flowShareImgDescription);
			if (mOnLongClickListener != null) {
				holder.flowShareImgDescription.setOnLongClickListener(mOnLongClickListener);
				holder.flowShareImgDescription.setTag(position);
			}
			List<String> btnActions = getAllActions(imageDescriptionSubItem.getAction(), vImageTextMsg.getAction());
			this.setTag(holder.flowShareImgDescription, btnActions);
		}else{
			holder.flowShareImgDescription.setVisibility(View.GONE);
		}
		
		SubItem decription = vImageTextMsg.getDescription();				
		if(decription != null && !TextUtils.isEmpty(decription.getLabel())){							
			holder.flowVerticalText.setVisibility(View.VISIBLE);
			holder.flowVerticalText.setText(decription.getLabel());
			holder.flowVerticalText.setOnClickListener(templateItemClickListener);
			holder.flowVerticalText.setTag(position);
			
			List<String> textActions = getAllActions(decription.getAction(), vImageTextMsg.getAction());
			this.setTag(holder.flowVerticalText, textActions);
			this.setTemplateTextColorAndAttr(decription, holder.flowVerticalText);
			if (mOnLongClickListener != null) {
				holder.flowVerticalText.setOnLongClickListener(mOnLongClickListener);
				holder.flowVerticalText.setTag(position);
			}					
		}else{
			holder.flowVerticalText.setVisibility(View.GONE);
		}
		
		SubItem image = vImageTextMsg.getImage();				
		// As in the vertical card, getImage() must return an item; only its URL is allowed to be
		// empty.
		if(TextUtils.isEmpty(image.getUrl())){
			holder.flowShareImg.setVisibility(View.GONE);
		}else{	
			holder.flowShareImg.setVisibility(View.VISIBLE);
			if(isSideStyle){
				LayoutParams layoutParams = holder.flowShareImg.getLayoutParams();
				layoutParams.height = dip2px(mContext, 139);
				layoutParams.width = dip2px(mContext, 235);
				holder.flowShareImg.setLayoutParams(layoutParams);
			}else{
				LayoutParams layoutParams = holder.flowShareImg.getLayoutParams();
				layoutParams.height = dip2px(mContext, 190);
				layoutParams.width = dip2px(mContext, 320);
				holder.flowShareImg.setLayoutParams(layoutParams);
			}					
			setImageView(holder.flowShareImg, image.getUrl());
			holder.flowShareImg.setOnClickListener(templateItemClickListener);
			holder.flowShareImg.setTag(position);
			List<String> imgActions = getAllActions(image.getAction(), vImageTextMsg.getAction());
			this.setTag(holder.flowShareImg, imgActions);
			if (mOnLongClickListener != null) {
				holder.flowShareImg.setOnLongClickListener(mOnLongClickListener);
				holder.flowShareImg.setTag(position);
			}					
		}
		
		// Same ordering rules as the vertical card's alignment. Here the container of the
		// horizontal rows is anchored after the last header part: below the text for "top" and
		// "center", and below the image block for "down".
		String imageAlign = vImageTextMsg.getImageAlign();				
		if(!TextUtils.isEmpty(imageAlign) && imageAlign.equalsIgnoreCase("top")){		// 纵向展示，图片在顶部
			
			RelativeLayout.LayoutParams firstLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			firstLayoutRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			firstLayoutRLP.topMargin = dip2px(mContext, 10);
			firstLayoutRLP.rightMargin = dip2px(mContext,10);
			firstLayoutRLP.leftMargin = dip2px(mContext, 10);
			holder.flowShareFirst.setLayoutParams(firstLayoutRLP);
			
			RelativeLayout.LayoutParams titleRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			titleRLP.topMargin = dip2px(mContext, 10);
			titleRLP.rightMargin = dip2px(mContext,10);
			titleRLP.leftMargin = dip2px(mContext, 10);
			titleRLP.addRule(RelativeLayout.BELOW, R.id.flow_share_first_layout);
			holder.flowShareTitle.setLayoutParams(titleRLP);
			
			RelativeLayout.LayoutParams textRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			textRLP.topMargin = dip2px(mContext, 10);
			textRLP.addRule(RelativeLayout.BELOW, R.id.flow_share_title);
			textRLP.leftMargin = dip2px(mContext,10);
			textRLP.rightMargin = dip2px(mContext, 10);
			holder.flowVerticalText.setLayoutParams(textRLP);
			
			RelativeLayout.LayoutParams textLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			
			// The rows container has no top margin, so the first spacer line sits directly under
			// the header text.
			textLayoutRLP.addRule(RelativeLayout.BELOW, R.id.flow_vertical_text);
			holder.childItemRootLayout.setLayoutParams(textLayoutRLP);
		}else if((!TextUtils.isEmpty(imageAlign) && imageAlign.equalsIgnoreCase("center"))|| TextUtils.isEmpty(imageAlign) ){// 纵向展示，图片在中间
			
			RelativeLayout.LayoutParams titleRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			titleRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleRLP.topMargin = dip2px(mContext, 10);
			titleRLP.leftMargin = dip2px(mContext,10);
			titleRLP.rightMargin = dip2px(mContext, 10);
			holder.flowShareTitle.setLayoutParams(titleRLP);
			
			RelativeLayout.LayoutParams firstLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			firstLayoutRLP.topMargin = dip2px(mContext, 10);
			firstLayoutRLP.addRule(RelativeLayout.BELOW, R.id.flow_share_title);
			firstLayoutRLP.leftMargin = dip2px(mContext, 10);
			firstLayoutRLP.rightMargin = dip2px(mContext, 10);
			holder.flowShareFirst.setLayoutParams(firstLayoutRLP);
			
			RelativeLayout.LayoutParams textRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			textRLP.topMargin = dip2px(mContext, 10);
			textRLP.addRule(RelativeLayout.BELOW, R.id.flow_share_first_layout);
			textRLP.leftMargin = dip2px(mContext,10);
			textRLP.rightMargin = dip2px(mContext, 10);
			holder.flowVerticalText.setLayoutParams(textRLP);
			
			RelativeLayout.LayoutParams textLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			
			textLayoutRLP.addRule(RelativeLayout.BELOW, R.id.flow_vertical_text);
			holder.childItemRootLayout.setLayoutParams(textLayoutRLP);
		}else if(!TextUtils.isEmpty(imageAlign) && imageAlign.equalsIgnoreCase("down")){
			
			RelativeLayout.LayoutParams titleRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			titleRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleRLP.topMargin = dip2px(mContext, 10);
			titleRLP.leftMargin = dip2px(mContext,10);
			titleRLP.rightMargin = dip2px(mContext, 10);
			holder.flowShareTitle.setLayoutParams(titleRLP);
			
			RelativeLayout.LayoutParams textRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			textRLP.topMargin = dip2px(mContext, 10);
			textRLP.addRule(RelativeLayout.BELOW, R.id.flow_share_title);
			textRLP.leftMargin = dip2px(mContext,10);
			textRLP.rightMargin = dip2px(mContext, 10);
			holder.flowVerticalText.setLayoutParams(textRLP);
			
			RelativeLayout.LayoutParams firstLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			firstLayoutRLP.addRule(RelativeLayout.BELOW, R.id.flow_vertical_text);
			firstLayoutRLP.topMargin = dip2px(mContext, 10);
			holder.flowShareFirst.setLayoutParams(firstLayoutRLP);					
							
			RelativeLayout.LayoutParams textLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			
			textLayoutRLP.addRule(RelativeLayout.BELOW, R.id.flow_share_first_layout);
			holder.childItemRootLayout.setLayoutParams(textLayoutRLP);
		}else{
			WxLog.w(TAG, "Unspported imageAlign type");
		}	

		SubItem[] btns = vImageTextMsg.getButtons();	
		if(btns != null && btns.length > 0 && btns.length <= 4){
			holder.flowButtonLayout.setVisibility(View.VISIBLE);
			holder.flowbutton1.setVisibility(View.GONE);
			holder.flowbutton2.setVisibility(View.GONE);
			holder.flowbutton3.setVisibility(View.GONE);
			holder.flowbutton4.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams textLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			
			// When buttons exist, the rows container is re-anchored below the button row,
			// replacing the placement from the alignment step above. With 2 buttons and "top"
			// alignment, the rows therefore follow the buttons rather than the text.
			textLayoutRLP.addRule(RelativeLayout.BELOW, R.id.flow_btn_layout);
			holder.childItemRootLayout.setLayoutParams(textLayoutRLP);
			
			for (int i = 0; i < btns.length; i++) {
				if(i == 0){
					SubItem btn = btns[i];							
					holder.flowbutton1.setVisibility(View.VISIBLE);
					holder.flowbutton1.setText(btn.getLabel());
					holder.flowbutton1.setOnClickListener(templateItemClickListener);
					holder.flowbutton1.setTag(position);
					
					List<String> btnActions = getAllActions(btn.getAction());
					this.setTag(holder.flowbutton1, btnActions);
					int btnType = btn.getType();	
					this.setButtonBackground(holder.flowbutton1, btnType);								
				}else if(i == 1){
					SubItem btn = btns[i];
					holder.flowbutton2.setVisibility(View.VISIBLE);
					holder.flowbutton2.setText(btn.getLabel());
					holder.flowbutton2.setOnClickListener(templateItemClickListener);
					holder.flowbutton2.setTag(position);
					
					List<String> btnActions = getAllActions(btn.getAction());
					this.setTag(holder.flowbutton2, btnActions);
					int btnType = btn.getType();	
					this.setButtonBackground(holder.flowbutton2, btnType);
				}else if(i == 2){
					SubItem btn = btns[i];
					holder.flowbutton3.setVisibility(View.VISIBLE);
					holder.flowbutton3.setText(btn.getLabel());
					holder.flowbutton3.setOnClickListener(templateItemClickListener);
					holder.flowbutton3.setTag(position);
					
					List<String> btnActions = getAllActions(btn.getAction());
					this.setTag(holder.flowbutton3, btnActions);
					int btnType = btn.getType();	
					this.setButtonBackground(holder.flowbutton3, btnType);							
				}else if(i == 3){
					SubItem btn = btns[i];
					holder.flowbutton4.setVisibility(View.VISIBLE);
					holder.flowbutton4.setText(btn.getLabel());
					holder.flowbutton4.setOnClickListener(templateItemClickListener);
					holder.flowbutton4.setTag(position);
					
					List<String> btnActions = getAllActions(btn.getAction());
					this.setTag(holder.flowbutton4, btnActions);
					int btnType = btn.getType();	
					this.setButtonBackground(holder.flowbutton4, btnType);							
				}
			}
		}else{
			holder.flowButtonLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates a new horizontal row on each call and appends it to childItemRootLayout with a 1px
	 * grey spacer above it. Nothing is appended when the multi-text block or the image item is
	 * null, and the inflated row is then dropped.
	 */
	private void handleHImageView(HImageTextMsg hImageTextMsg, ImageTextViewHolder holder, int position, final View.OnClickListener templateItemClickListener) {
		View spacer = new View(mContext);
		spacer.setBackgroundColor(Color.parseColor("#dddddd"));
		// The parent is passed only so the row's layout params are resolved; attachToRoot is false
		// because the row is added explicitly, after the spacer.
		View itemLayout = mInflater.inflate(R.layout.aliwx_template_horizontal_item, 
				holder.childItemRootLayout, false);
		TextView horizontalTitleText = (TextView) itemLayout.findViewById(R.id.title_text);
		TextView horizontalDescription = (TextView)itemLayout.findViewById(R.id.description_text);
		WXNetworkImageView horizontalLeftImg = (WXNetworkImageView) itemLayout.findViewById(R.id.share_left_img);
		WXNetworkImageView horizontalRightImg = (WXNetworkImageView) itemLayout.findViewById(R.id.share_right_img);
		
		MultiTxt multiTxt = hImageTextMsg.getMultitxt();
		if(multiTxt != null){
			SubItem title = multiTxt.getTitle();
			SubItem description = multiTxt.getDescription();
			
			if(title != null) {
				horizontalTitleText.setVisibility(View.VISIBLE);
				horizontalTitleText.setText(title.getLabel());
				horizontalTitleText.setOnClickListener(templateItemClickListener);
				horizontalTitleText.setTag(position);
				
				// Unlike the standalone horizontal card, no description-dependent title restyling
				// is applied here, so template attributes are the final styling.
				this.setTemplateTextColorAndAttr(title, horizontalTitleText);
				
				List<String> titleActions = getAllActions(title.getAction(), multiTxt.getAction(), hImageTextMsg.getAction());
				this.setTag(horizontalTitleText, titleActions);
				if (mOnLongClickListener != null) {
					horizontalTitleText.setOnLongClickListener(mOnLongClickListener);
					horizontalTitleText.setTag(position);
				}
			}else {
				horizontalTitleText.setVisibility(View.GONE);
			}
			
			if(description != null) {
				horizontalDescription.setVisibility(View.VISIBLE);
				horizontalDescription.setText(description.getLabel());
				horizontalDescription.setOnClickListener(templateItemClickListener);
				horizontalDescription.setTag(position);
				this.setTemplateTextColorAndAttr(description, horizontalDescription);
				List<String> desActions = getAllActions(description.getAction(), multiTxt.getAction(), hImageTextMsg.getAction());
				this.setTag(horizontalDescription, desActions);
				
				if (mOnLongClickListener != null) {
					horizontalDescription.setOnLongClickListener(mOnLongClickListener);
					horizontalDescription.setTag(position);
				}
			}else{
				horizontalDescription.setVisibility(View.GONE);
			}
			
			String imageAlign = hImageTextMsg.getImageAlign();
			final SubItem image = hImageTextMsg.getImage();
			if (image != null) {
				String imageUrl = image.getUrl();

				// Case-sensitive "right" again; any other value puts the image on the left.
				if (!TextUtils.isEmpty(imageAlign) && "right".equals(imageAlign)) {
					horizontalLeftImg.setVisibility(View.GONE);
					horizontalRightImg.setVisibility(View.VISIBLE);
					horizontalRightImg.setOnClickListener(templateItemClickListener);
					horizontalRightImg.setTag(position);

					setImageView(horizontalRightImg, imageUrl);

					List<String> imgActions = getAllActions(image.getAction(),hImageTextMsg.getAction());
					this.setTag(horizontalRightImg, imgActions);

					if (mOnLongClickListener != null) {
						horizontalRightImg.setOnLongClickListener(mOnLongClickListener);
						horizontalRightImg.setTag(position);
					}
				} else {
					horizontalLeftImg.setVisibility(View.VISIBLE);
					horizontalRightImg.setVisibility(View.GONE);
					horizontalLeftImg.setOnClickListener(templateItemClickListener);

					setImageView(horizontalLeftImg, imageUrl);
					horizontalLeftImg.setTag(position);

					List<String> imgActions = getAllActions(image.getAction(),hImageTextMsg.getAction());
					this.setTag(horizontalLeftImg, imgActions);

					if (mOnLongClickListener != null) {
						horizontalLeftImg.setOnLongClickListener(mOnLongClickListener);
						horizontalLeftImg.setTag(position);
					}
				}
						
				// The spacer height is 1 pixel, not 1dp, so it stays a hairline on every density.
				holder.childItemRootLayout.addView(spacer, LayoutParams.MATCH_PARENT, 1);
				holder.childItemRootLayout.addView(itemLayout);

				// The long-click listener on the container is set again for each appended row,
				// with the same position each time.
				if (mOnLongClickListener != null) {
					holder.childItemRootLayout.setOnLongClickListener(mOnLongClickListener);
					holder.childItemRootLayout.setTag(position);
				}
			}
		}
	}

	/**
	 * Rebuilds the flow card. Images in the previous child rows are released and the rows removed
	 * first, because rows are appended on every bind and a recycled view would otherwise
	 * accumulate them. Then the header is bound, followed by each info entry in array order.
	 * getInfo() must return an array for the loop.
	 */
	private void showFlowView(ImageTextViewHolder viewHolder, final MultiTextImageMsg complexMsg, final int position, YWMessage yWMessage, View.OnClickListener templateItemClickListener) {
		ImageUtils.recycleImageView(viewHolder.childItemRootLayout);
		viewHolder.childItemRootLayout.removeAllViews();
		viewHolder.flowMsgView.setVisibility(View.VISIBLE);
		
		// Side style is derived again from the message itself, with the same case-insensitive
		// "side" test as handleImageTextView.
		boolean isSideStyle = false;		
		if(yWMessage instanceof TemplateMessage){
			TemplateMessage yWTemplateMessage = (TemplateMessage)yWMessage;
			String layout = yWTemplateMessage.getLayout();
			if(!TextUtils.isEmpty(layout) && layout.equalsIgnoreCase("side")){
				isSideStyle = true;
			}else{
				isSideStyle = false;
			}
		}
		
		handleVImageView(viewHolder, complexMsg.getHeader(), isSideStyle, position, templateItemClickListener);

		HImageTextMsg[] list = complexMsg.getInfo();
		for (HImageTextMsg hImageTextMsg : list) {
			handleHImageView(hImageTextMsg, viewHolder, position, templateItemClickListener);
		}
	}

	/**
	 * Sets the same grey drawable as both the placeholder and the error image, then hands the URL
	 * to the network image view to load.
	 */
	private void setImageView(WXNetworkImageView imageView, String imageUrl){
		imageView.setDefaultImageResId(R.drawable.aliwx_wq_common_grey_btn_bg);
		imageView.setIMErrorImageResId(R.drawable.aliwx_wq_common_grey_btn_bg);
		imageView.setIMImageUrl(imageUrl);
	}
	
	/**
	 * Stored under a separate key so the action list can live alongside the plain position tag
	 * used by the long-click and content listeners.
	 */
	private void setTag(View childview, List<String> list){
		childview.setTag(R.id.template_item_action, list);
	}
	
	/**
	 * Flattens the arrays in argument order, skipping null or empty arrays and null or empty
	 * strings; duplicates are kept. For example, ({"a",""}, null, {"b","a"}) returns [a, b, a]. It
	 * never returns null, so callers can store the result directly.
	 */
	private List<String> getAllActions(String[] ... actions){
		List<String> list = new ArrayList<String>();
		
		if(actions != null){
			for (String[] arr : actions) {
				if(arr != null && arr.length > 0){
					for (String string : arr) {
						if(!TextUtils.isEmpty(string))
						list.add(string);
					}
				}			
			}
		}
		return list;
	}
	
	
	/**
	 * Shared by every clickable part of one bound row; each part's action list is read from the
	 * clicked view itself.
	 */
	class TemplateOnClickListener implements View.OnClickListener{
		private boolean isSelectMode;
		TemplateOnClickListener(boolean isSelectMode){
			this.isSelectMode= isSelectMode;
		}
		
		@Override
		public void onClick(View v) {
			// In select mode the click is forwarded to the content listener. If that listener is
			// null, the click runs the template actions as it would outside select mode.
			if(isSelectMode && ImageTextViewManager.this.contentClickListener != null){
				ImageTextViewManager.this.contentClickListener.onClick(v);
			}else{
				Object obj = v.getTag(R.id.template_item_action);
				// Views without a stored list do nothing on click.
				if(obj != null && obj instanceof List<?>){
					List<String> actions = (List<String>)obj;
					// The actions run against the IM account's context, and the callback launches
					// any intent they return.
					ActionUtils.callActions(mContext, actions, mUserContext.getIMCore().getWxAccount().getWXContext(), new TemplateMsgCallback());
				}
			}
		}
	}
	
	/**
	 * Chooses the head side and bubble from the author and the layout. In side style, own messages
	 * show the right head and other messages show the left head plus the sender name. Otherwise
	 * both heads are hidden and the plain card bubble is used. In every case the content is
	 * constrained between the two head views. authorId is the id treated as the current user.
	 */
	protected void changeLayoutLeftOrRight(ContactHeadParser headParser,
			final ImageTextViewHolder viewHolder, final TemplateMessage message, 
			String authorId) {

		String layout = message.getLayout();
		boolean isSideStyle = false;
		if(!TextUtils.isEmpty(layout) && layout.equalsIgnoreCase("side")){
			isSideStyle = true;
		}
		
		// Both send indicators are hidden before any branch, so only the states matched below can
		// show one.
		viewHolder.sendStatus.setVisibility(View.GONE);  
		viewHolder.sendStateProgress.setVisibility(View.GONE);
		if (TextUtils.equals(authorId, message.getAuthorUserId())) {
			if(isSideStyle){
				// A global switch chooses between the asynchronous head parser and a direct avatar
				// URL load with the default head as placeholder and error image.
				if(ImageSwitcher.useWxHeadImageLoader){
					final ContactHeadParser fHeadParser = headParser;
					headParser.parse(message.getAuthorUserId(), message.getAuthorAppkey(), true, new ContactHeadParser.ContactHeadParserCallback() {
						
						@Override
						public void onSuccess(String url, boolean isDefaultHead) {
							// The gray and round-rect features are enabled only when the parsed
							// head is not the default one.
							IMImageViewConfig config = new IMImageViewConfig(url);
							GrayRoundRectFeature.safeSetGayAndRoundFeature(viewHolder.rightHead, !isDefaultHead, fHeadParser.isNeedRoundRectHead(),
									fHeadParser.getRoundRectRadius());
							viewHolder.rightHead.setImageUrl(config);
						}
						
						@Override
						public void onError(final Bitmap bitmap) {
							viewHolder.rightHead.setImageBitmap(bitmap);						
						}});
				}else{
					viewHolder.rightHead.setDefaultImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
					viewHolder.rightHead.setIMErrorImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
					viewHolder.rightHead.setImageUrl(getAvatar(message.getAuthorUserId(), message.getAuthorAppkey()), false, 
							headParser.isNeedRoundRectHead(), headParser.getRoundRectRadius());
				}
				// The right head carries the author id as its plain tag and under the head key,
				// and the message under chat_main_frame_layout, for whatever head click listener
				// is attached.
				viewHolder.rightHead.setTag(message.getAuthorUserId());
				viewHolder.rightHead.setTag(R.id.chat_main_frame_layout, message);
				viewHolder.rightHead.setVisibility(View.VISIBLE);
				viewHolder.rightHead.setTag(R.id.head, message.getAuthorUserId());
				viewHolder.bubbleLayout.setBackgroundResource(R.drawable.aliwx_comment_l);
				// INVISIBLE rather than GONE keeps the left head's space, so content positioned
				// RIGHT_OF left_head stays indented from the left edge.
				viewHolder.leftHead.setVisibility(View.INVISIBLE);  
				
				if(message.getHasSend() == YWMessageType.SendState.init){  
					viewHolder.sendStatus.setVisibility(View.VISIBLE);  
					// The resend view's tag is the message itself, which the resend listener can
					// use to pick the message to send again.
					viewHolder.sendStatus.setTag(message);  
				}else if(message.getHasSend() == YWMessageType.SendState.sending){  
					viewHolder.sendStateProgress.setVisibility(View.VISIBLE);  
				} 
			}else{
				viewHolder.rightHead.setVisibility(View.GONE);
				viewHolder.leftHead.setVisibility(View.GONE);
				viewHolder.bubbleLayout.setBackgroundResource(R.drawable.aliwx_weitao_msg_bg);					
			}
			
			// The rules are added on the existing params object, so they apply to the whole
			// content area for both own and other messages.
			RelativeLayout.LayoutParams cl = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
			cl.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
			cl.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
		
			if(message.getHasSend() == YWMessageType.SendState.init){
					viewHolder.sendStatus.setVisibility(View.VISIBLE);
			}else if(message.getHasSend() == YWMessageType.SendState.sending){
					viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
			}
			
			// Own messages recolour the vertical card's divider line white when the layout
			// contains one.
			if(viewHolder.verticalShareMsgView != null && viewHolder.verticalShareMsgView.findViewById(R.id.line) != null){
				viewHolder.verticalShareMsgView.findViewById(R.id.line).setBackgroundColor(Color.WHITE);
			}
						
		} else {
			if(isSideStyle){
				viewHolder.leftHead.setTag(R.id.head, message.getAuthorUserId());
				// The left head gets the author id under the head key and the message under
				// chat_main_frame_layout, mirroring the right head's tags.
				viewHolder.leftHead.setTag(R.id.chat_main_frame_layout, message);
				if(ImageSwitcher.useWxHeadImageLoader){
					final ContactHeadParser fHeadParser = headParser;
	
					headParser.parse(message.getAuthorUserId(), message.getAuthorAppkey(), true, new ContactHeadParser.ContactHeadParserCallback() {
									
									@Override
									public void onSuccess(String url, boolean isDefaultHead) {
										IMImageViewConfig config = new IMImageViewConfig(url);
										GrayRoundRectFeature.safeSetGayAndRoundFeature(viewHolder.leftHead, !isDefaultHead, fHeadParser.isNeedRoundRectHead(),
												fHeadParser.getRoundRectRadius());
										viewHolder.leftHead.setImageUrl(config);
									}
									
									@Override
									public void onError(final Bitmap bitmap) {
										viewHolder.leftHead.setImageBitmap(bitmap);						
									}
								});
				}else{
					viewHolder.leftHead.setDefaultImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
					viewHolder.leftHead.setIMErrorImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
					viewHolder.leftHead.setImageUrl(getAvatar(message.getAuthorUserId(), message.getAuthorAppkey()), false,
							headParser.isNeedRoundRectHead(), headParser.getRoundRectRadius());
				}
				viewHolder.leftHead.setVisibility(View.VISIBLE);
				// The right head is INVISIBLE, keeping its space, so content LEFT_OF right_head
				// stays indented from the right edge.
				viewHolder.rightHead.setVisibility(View.INVISIBLE);
				viewHolder.bubbleLayout.setBackgroundResource(R.drawable.aliwx_comment_l);
				// The sender name is shown only for other people's messages in side style.
				setLeftName(viewHolder.leftName, message, viewHolder.senderInfoViewHolder);								
				
			}else{
				viewHolder.leftHead.setVisibility(View.GONE);
				viewHolder.rightHead.setVisibility(View.GONE);
				viewHolder.bubbleLayout.setBackgroundResource(R.drawable.aliwx_weitao_msg_bg);				
			}
			
			RelativeLayout.LayoutParams cl = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
			cl.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
			cl.addRule(RelativeLayout.LEFT_OF, R.id.right_head);		
		}
	}
	
	
	/**
	 * Maps a button type to its background: 1 gives grey, 2 gives blue, 3 removes the background,
	 * and any other value also gives grey.
	 */
	private void setButtonBackground(Button btn, int btnType){
		if(btnType == 1){
			btn.setBackgroundResource(R.drawable.aliwx_common_grey_btn_bg);
		}else if(btnType == 2){
			btn.setBackgroundResource(R.drawable.aliwx_common_blue_btn_bg);
		}else if(btnType == 3){
			btn.setBackgroundDrawable(null);
		}else{
			btn.setBackgroundResource(R.drawable.aliwx_common_grey_btn_bg);
		}
	}
	
	/**
	 * Reuses convertView only when its tag is an ImageTextViewHolder, so rows from other message
	 * types are never rebound here. It returns null for an out-of-range position and binds with
	 * select mode off and no selection list.
	 */
	public View getView(int position, View convertView, ViewGroup parent, ContactHeadParser headParser) {
		
		View view = null;
		
		if(convertView != null && convertView.getTag() instanceof ImageTextViewHolder){
			view = convertView;
		}else{
			view = createConvertView();
		}
		
		ImageTextViewHolder viewHolder = (ImageTextViewHolder)view.getTag();
		
		if(viewHolder != null && mMsgList != null && position >= 0 && position < mMsgList.size()){
			handleImageTextView(view, position, headParser, false, null);
		}else{
			return null;
		}
		return view;
	}
	
	/**
	 * Plain cache of one row's views, filled once in createConvertView and read on every bind.
	 */
	private class ImageTextViewHolder  {

		protected View msgItemRootLayout;
		private TextView leftFrom;
		protected TextView time, leftName;
		public SenderInfoViewHolder senderInfoViewHolder = new SenderInfoViewHolder();
		/**
		 * createConvertView never assigns this field, which is why handleImageTextView checks it
		 * for null before hiding it.
		 */
		protected ImageView timeLine;
		protected WXNetworkImageView leftHead, rightHead;
		protected View bubbleLayout;
		protected View contentLayout,verticalShareMsgView;
		private View horizontalShareMsgView;
		protected RelativeLayout verticalShareFirstLayout, flowShareFirst;		
		protected View flowMsgView, flowButtonLayout;	
		protected TextView verticalShareTitle, verticalShareImgDescription, verticalShareText, flowShareTitle, flowShareImgDescription, flowVerticalText;
		protected  WXNetworkImageView verticalShareImg, flowShareImg;
		protected  Button button1, button2, button3, button4, flowbutton1, flowbutton2, flowbutton3, flowbutton4;
		public CheckBox mSelectBox;
		public View sendStatus;
		public View sendStateProgress;
		protected View buttonLayout;
		protected LinearLayout childItemRootLayout;
		private  WXNetworkImageView horizontalLeftImg, horizontalRightImg;
		private  TextView horizontalTitleText, horizontalDescription;
		
		protected TextView unsuportTextview;
	}
	
	
	/**
	 * Only the intent result is acted on: the intent is started from mContext, and a missing
	 * target activity is printed instead of crashing the list. The success and error results are
	 * ignored.
	 */
	private class TemplateMsgCallback implements IActionCallback {

		@Override
		public void onSuccess(Map<String, Object> result) {

		}

		@Override
		public void onError(int errCode, String description) {
			
		}

		@Override
		public void onSuccessResultIntent(int requestCode, Intent intent) {
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Pairs a success flag with a returned flag. setSuc also marks the result as returned, while
	 * setReturn changes only the returned flag.
	 */
	public static class ActionResult{
		private boolean isSuc = false;
		private boolean isReturn = false;
		
		public boolean isSuc() {
			return isSuc;
		}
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
	
	/**
	 * Sets the content's bottom padding from the next message and, when merged heads are enabled,
	 * hides repeated heads. The last message keeps whatever padding the row had unless
	 * mergeMsgHead runs.
	 */
	private void handleMsgContentBottomPadding(final ImageTextViewHolder viewHolder, int position){
		YWMessage msg = mMsgList.get(position);
		YWMessage nextMsg = null;
		
		// The global SDK switch is read on every bind, and the checks below can only turn merging
		// off for this message.
		boolean isMergeMsgHead = YWAPI.getYWSDKGlobalConfig().enableMergeMsgHead();
		int sysMsgVMargin = getResources().getDimensionPixelSize(R.dimen.aliwx_chat_sys_msg_v_margin);
		int originNormalBottomMargin = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
		int paddingLeft = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
		int paddingRight = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
		boolean isConSecutive = true;
		// The next message exists only when position is below the last index. For a list of 5,
		// position 4 has no next message.
		if(position < mMsgList.size() -1){
			nextMsg = mMsgList.get(position + 1);
		}
		//处理msgItem Bottom
		if(nextMsg != null){
			boolean isNextMsgSysType = false;
			boolean isCurrentMsgSysType = false;
			// Subtypes -1, -3 and 65360 are grouped together by the code. A next message of these
			// types also marks the pair as not consecutive, which blocks the merged small padding.
			if(nextMsg.getSubType() == -1 || 
					nextMsg.getSubType() == -3 
					|| nextMsg.getSubType() == 65360){
				isNextMsgSysType = true;
				isConSecutive = false;
			}
			if(msg.getSubType() == -1 || 
					msg.getSubType() == -3 
					|| msg.getSubType() == 65360){
				isCurrentMsgSysType = true;
				// A current message of these subtypes never merges its head.
				isMergeMsgHead = false;
			}
			
			// The smaller vertical margin dimension is used when either side of the boundary has
			// one of these subtypes; otherwise the normal chat bottom padding applies.
			if(isNextMsgSysType || isCurrentMsgSysType){
				viewHolder.contentLayout.setPadding(paddingLeft, 0, paddingRight,
						sysMsgVMargin);
			}else{
				viewHolder.contentLayout.setPadding(paddingLeft, 0, paddingRight,
						originNormalBottomMargin);
			}
		}
		
		// Template messages with the "center" or "fullscreen" layout are never head-merged; these
		// comparisons are case-sensitive.
		if(msg instanceof TemplateMessage){
			if(TextUtils.equals("center", ((TemplateMessage)msg).getLayout())){
				isMergeMsgHead = false;
			}
			if(TextUtils.equals("fullscreen", ((TemplateMessage)msg).getLayout())){
				isMergeMsgHead = false;
			}
		}
		if(!isMergeMsgHead){
			return;
		}
		YWMessage previousMsg = null;
		if(position > 0){
			previousMsg = mMsgList.get(position - 1);
		}
		
		// mergeMsgHead runs with a null previous message at position 0. For later positions it
		// runs when the previous list entry is non-null.
		if(previousMsg != null || position <= 0){
			mergeMsgHead(viewHolder,previousMsg, nextMsg, msg, isConSecutive);
		}
	}
	
	/**
	 * Picks the bottom padding from the next message and hides this message's head when the
	 * previous message has the same author with no time header between them. The padding is
	 * written even when the head step returns early.
	 */
	private void mergeMsgHead(ImageTextViewHolder viewHolder,
			YWMessage previousMsg, YWMessage nextMsg, YWMessage msg,
			boolean isConSecutive) {
		int originNormalBottomMargin = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
		int paddingLeft = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
		int paddingRight = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
		int mergePaddingBottom = getResources().getDimensionPixelSize(R.dimen.dimen_8);
		//处理后一条消息，当前消息与后消息，时间间隔的合并逻辑
		if(nextMsg == null ){
			//nextMsgNull == true 的情况为当前消息是会话中最后一条消息。需要把当前消息气泡设定成初始样式
			viewHolder.contentLayout.setPadding(paddingLeft, 0, paddingRight,
					originNormalBottomMargin);	
		}else{
			// The casts to Message require list entries of that type. An empty time-visible value
			// means no time header is shown before the next message, so the same author with no
			// break gets the small 8-dimension padding.
			if(TextUtils.isEmpty(((Message)nextMsg).getMessageTimeVisable()) &&
					nextMsg.getAuthorId().equals(msg.getAuthorId()) && isConSecutive){
				viewHolder.contentLayout.setPadding(paddingLeft, 0, paddingRight,
						mergePaddingBottom);					
			}else{
				viewHolder.contentLayout.setPadding(paddingLeft, 0, paddingRight,
						originNormalBottomMargin);
			}
		}
		//处理前一条消息，当消息与前消息，时间间隔的合并逻辑
		if(previousMsg == null || previousMsg.getSubType() ==
				-1
				|| previousMsg.getSubType() == -3
				|| previousMsg.getSubType() == 65360){
			return;
		}
		// Ownership here compares author id with the long user id, while the rest of the class
		// compares author user id with the short id.
		if(msg.getAuthorId().equals(mUserContext.getLongUserId())){//自己的消息
			int headVisibility = viewHolder.rightHead.getVisibility();
			if(TextUtils.isEmpty(((Message)msg).getMessageTimeVisable()) &&
					previousMsg.getAuthorId().equals(msg.getAuthorId())){
				//不是时间中断点的消息直接改动visibility
				viewHolder.rightHead.setVisibility(View.INVISIBLE);
			}else{
				// Restores the visibility captured just above, which leaves it unchanged.
				viewHolder.rightHead.setVisibility(headVisibility);				
			}		
		}else {
			// Both visibilities are captured first so the else branch can restore them unchanged.
			int leftNameVisibility = viewHolder.leftName.getVisibility();
			int leftHeadVisibility = viewHolder.leftHead.getVisibility();
			//不是时间中断点的消息直接改动visibility
			if(TextUtils.isEmpty(((Message)msg).getMessageTimeVisable()) && 
					previousMsg.getAuthorId().equals(msg.getAuthorId())){
				// The name is GONE and the head INVISIBLE, so the sender name no longer takes
				// space while the head still reserves its width and the bubble stays aligned with
				// the previous one.
				viewHolder.leftName.setVisibility(View.GONE);
				viewHolder.leftHead.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.leftName.setVisibility(leftNameVisibility);
				viewHolder.leftHead.setVisibility(leftHeadVisibility);
			}	
		}
	}
	
}
