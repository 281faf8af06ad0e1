/*
 * Builds and fills chat-list rows for public-platform messages. createWeitaoMsgConvertView
 * inflates a row and stores a holder in its tag, and handleWeitaoMsgView later reads that holder
 * back to bind the message at the given position in mShareList. Binding first resets shared views,
 * then chooses a single-item card, a multi-item flow layout or an unsupported-content label from
 * the number and type of items. Click and long-click listeners come from the base class and are
 * tagged with the row position and item index.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

import android.content.Context;
import android.view.View;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.message.pub.IPublicPlatImageItemMsg;
import com.alibaba.mobileim.channel.message.pub.IPublicPlatItemMsg;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPublicPlatMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.ui.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;

import java.util.List;
import java.util.Set;

public class WeitaoMsgViewManager extends WeitaoMsgViewBase {

	public WeitaoMsgViewManager(List<IMessage> shareList,
			ChattingDetailPresenter chattingPresenter,
			IWangXinAccount mAccount, Context mContext, View.OnClickListener pluPlatClickListener,
			View.OnClickListener pubPlatLongClickListener,
			Set<String> ysHeadIcon, BitmapCache bitmapCache, IConversation conversation) {
		super(shareList, chattingPresenter, mAccount, mContext, pluPlatClickListener, pubPlatLongClickListener, ysHeadIcon, bitmapCache, conversation);
	}
	
	/**
	 * Inflates the same layout whatever the message is, so any message type gets a row. The tagged
	 * holder is what handleWeitaoMsgView casts back, so views bound there must come from this
	 * method.
	 */
	public View createWeitaoMsgConvertView(int position) {
		IMessage message=mShareList.get(position);
		if (message!=null && message instanceof IPublicPlatMessage) {
			IPublicPlatMessage publicPlatMessage=(IPublicPlatMessage) message;
			List<IPublicPlatItemMsg> pubMessages = publicPlatMessage.getPubMessages();
			if(pubMessages!=null && pubMessages.size()==1) {
				// 单图文
			}
		}
		View rowView = View.inflate(mContext,
				R.layout.chatting_detail_weitao_msg_item, null);
		ShareMsgViewHolder holder = new ShareMsgViewHolder();
		initBaseView(rowView,holder);
		rowView.setTag(holder);
		return rowView;
	}
	
	/**
	 * The tag of convertViewIn must be a ShareMsgViewHolder or the cast throws. Rows are reused,
	 * so every view that a previous message may have shown is hidden or reset before binding.
	 */
	public void handleWeitaoMsgView(View convertViewIn, ContactHeadLoadHelper mContactHeadLoadHelper, int position) {
		ShareMsgViewHolder holder = (ShareMsgViewHolder) convertViewIn
				.getTag();
		//最开始隐藏所有跟云商和物流相关的View，这些都是需要的时候再显示的
		holder.verticalShareMsgView.setVisibility(View.GONE);
		holder.flowShareMsgView.setVisibility(View.GONE);
		holder.leftName.setVisibility(View.GONE);
		holder.unsuportTextview.setVisibility(View.GONE);
		//判断是否需要显示时间条,公共平台消息
		showMsgTime(position, holder.time,holder.timeLine);
		IMessage message=mShareList.get(position);
		// Long-click is set up before the type check, so it applies even when the message is not a
		// public-platform message.
		holder.bubbleLayout.setOnLongClickListener(pubPlatLongClickListener);
		setTagForPublicPlatformView(holder.bubbleLayout, position, 0);
		if (message!=null && message instanceof IPublicPlatMessage) {
			holder.sendStatus.setTag(message);
			holder.sendStatus.setVisibility(View.GONE);
			holder.sendStateProgress.setVisibility(View.GONE);
			IPublicPlatMessage publicPlatMessage = (IPublicPlatMessage)message ;
			List<IPublicPlatItemMsg> pubMessages = publicPlatMessage.getPubMessages();
			holder.leftHead.setVisibility(View.GONE);
			holder.rightHead.setVisibility(View.GONE);
			changeLayoutLeftOrRight(mContactHeadLoadHelper, holder, message,
					mAccount.getLid());
			// Exactly one item takes the vertical card layout.
			if(pubMessages!=null && pubMessages.size()==1) {
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.verticalShareMsgView.setVisibility(View.VISIBLE);
				holder.bubbleLayout.setOnClickListener(pluPlatClickListener);
				setTagForPublicPlatformView(holder.bubbleLayout, position, 0);
				// Subtype 13 lets the text run to 100 lines. Other subtypes are cut to 3 lines.
				if(message.getSubType()==13){
					holder.verticalShareText.setMaxLines(100);
				}else{
					holder.verticalShareText.setMaxLines(3);
				}
				IPublicPlatItemMsg itemMsg = pubMessages.get(0);
				// Only type 1 is cast to an image item. Any other type shows the unsupported label
				// instead of the card.
				switch (itemMsg.getType()) {
				case 1:
					IPublicPlatImageItemMsg mIMsg = (IPublicPlatImageItemMsg)itemMsg;
					fillDataIntoVertivslView(holder, mIMsg.getItemTitle(), mIMsg.getItemDesc(), mIMsg.getItemPicUrl());
					setWeitaoSelfImage(mIMsg.getItemPicUrl(), mIMsg.getItemImageWidth(), mIMsg.getItemImageHeight(), holder.verticalShareImg);
					break;
				default:
					setUnkownType(holder);
					break;
				}
				
			}else if(pubMessages!=null && pubMessages.size()>1) {
				//多图文
				holder.contentLayout.setVisibility(View.VISIBLE);
				// More than one item takes the flow layout, where item 0 fills the header and the
				// rest become child rows.
				holder.flowShareMsgView.setVisibility(View.VISIBLE);
				showFlowShareView(holder, publicPlatMessage, position);
			}else {
				// A null or empty item list also ends here.
				setUnkownType(holder);
			}
		}
	}
	
	/**
	 * Shows the unsupported label and hides the whole content area. Views made visible earlier in
	 * the bind stay as they were but sit inside the hidden area.
	 */
	private void setUnkownType(ShareMsgViewHolder holder){
		holder.unsuportTextview.setVisibility(View.VISIBLE);
		holder.contentLayout.setVisibility(View.GONE);
	}
	
	private void showFlowShareView(ShareMsgViewHolder holder, IPublicPlatMessage pubPlatMsg, int position) {
		List<IPublicPlatItemMsg> pubMessages = pubPlatMsg.getPubMessages();
		// Images in the old child rows are recycled before the rows are removed, so a reused
		// holder does not keep bitmaps from a previous message.
		ImageUtils.recycleImageView(holder.childItemRootLayout);
		holder.childItemRootLayout.removeAllViews();
		holder.flowShareMsgView.setVisibility(View.VISIBLE);
		int size = pubMessages.size();
		for (int i = 0; i < size; i++) {
			IPublicPlatItemMsg pubItem = pubMessages.get(i);
			switch (pubItem.getType()) {
			case 1:
				IPublicPlatImageItemMsg imgMsg = (IPublicPlatImageItemMsg) pubItem;
				//第一条的流图文属于特殊的，除了title外其他都属于按钮，这里直接写代码
				if(i==0) {
					initFlowFirstItem(holder, imgMsg.getItemTitle(), imgMsg.getItemPicUrl());
					setWeitaoSelfImage(imgMsg.getItemPicUrl(), imgMsg.getItemImageWidth(), imgMsg.getItemImageHeight(), holder.flowShareImg);
					//长按第一条的消息，效果跟云商消息单图文效果一样
					setTagForPublicPlatformView(holder.flowShareFirst, position, i);
					holder.flowShareFirst.setOnClickListener(pluPlatClickListener);
					holder.flowShareFirst.setOnLongClickListener(pubPlatLongClickListener);
				}else {
					View childRow = null;
					// Each child row gets its index i, so its click handlers can find item i. The
					// subtype-13 flag is passed on as well.
					childRow = createFlowShareMsgChlidView(holder, imgMsg.getItemTitle(),imgMsg.getItemPicUrl(), position, i, pubPlatMsg.getSubType()==13, imgMsg.getItemDesc());
					holder.childItemRootLayout.addView(childRow);
				}
				break;
			default:
				// An unknown first item hides the whole content area. An unknown later item only
				// adds a placeholder row.
				if(i==0) {
					setUnkownType(holder);
					break;
				}else {
					View unKownRow = null;
					unKownRow = View.inflate(mContext, R.layout.chatting_detail_multi_tp_unknow, null);
					holder.childItemRootLayout.addView(unKownRow);
				}
			}
		}
	}
	
	/**
	 * Adds no members. It gives a distinct type for rows built by this class.
	 */
	private class ShareMsgViewHolder extends ShareBaseViewHolder {

	}

}
