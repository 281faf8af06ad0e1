/*
 * Inflates and fills chat list rows for profile-card messages. createProfileCardConvertView
 * inflates a row, looks up its child views once into a holder, stores the holder as the row's tag
 * and attaches the listeners. handleProfileCardView then binds a row to one entry of the message
 * list given to the constructor: it lays the bubble out on the right for the account's own
 * messages and on the left for others, and it loads the card's avatar. The bubble keeps its list
 * position as a tag. The click listener uses that position to open a profile screen, and the
 * long-click listener uses it to show a forward, delete or resend dialog that calls the presenter.
 * A row must come from createProfileCardConvertView before it is bound, because binding reads the
 * holder back from the tag.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IProfileCardMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.ui.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.ui.pub.PublicPlatformAccountInfoActivity;

import java.util.LinkedList;
import java.util.List;

public class ProfileCardManager {
    private ChattingDetailPresenter mPresenter;
	/**
	 * Read by position during binding and by both listeners. The positions stored in bubble tags
	 * are indexes into this list, so the listeners check the range before reading it.
	 */
	private List<IMessage> mCardMessageList;
	private Activity mContext;
    private IWangXinAccount mAccount;
    /**
     * Attached to both head images. Binding tags the visible head with the author id under
     * R.id.head.
     */
    private View.OnClickListener onHeadOnClickLisnter;
    /**
     * Attached to the send-state view. Binding tags that view with its message.
     */
    private View.OnClickListener onResendMsgClickListener;
    private IConversation mCvs;
    /**
     * Used only as the title of the long-press dialog, and only when it is non-empty.
     */
    private String mTitle;
    
    /**
     * Stores the references as given. Either listener may be null, and then
     * createProfileCardConvertView does not attach it.
     */
    public ProfileCardManager(List<IMessage> messages, Activity context, IWangXinAccount account, ChattingDetailPresenter presenter, View.OnClickListener headListener, View.OnClickListener resendMsgListener, IConversation cvs){
        mAccount = account;
        mContext = context;
        mCardMessageList = messages;
        mPresenter = presenter;
        onHeadOnClickLisnter = headListener;
        onResendMsgClickListener = resendMsgListener;
        mCvs = cvs;
    }
    
    public void setTitle(String title) {
        mTitle = title;
    }

    
	/**
	 * Builds an unbound row whose holder carries every child view that handleProfileCardView later
	 * changes.
	 */
	public View createProfileCardConvertView(){
        View profileCardConvertView = View.inflate(
        		mContext,
                R.layout.chatting_detail_profilecard_item, null);
        ProfileCardViewHolder holder = new ProfileCardViewHolder();
        holder.time = (TextView) profileCardConvertView
                .findViewById(R.id.show_time);
        holder.timeLine = (ImageView) profileCardConvertView.findViewById(R.id.line);
        holder.leftHead = (ImageView) profileCardConvertView
                .findViewById(R.id.left_head);
        holder.rightHead = (ImageView) profileCardConvertView
                .findViewById(R.id.right_head);
        holder.profileCardTitle = (TextView) profileCardConvertView.findViewById(R.id.profile_card_title);
        holder.profileCardHead = (ImageView) profileCardConvertView.findViewById(R.id.profile_card_head);
        holder.profileCardName = (TextView) profileCardConvertView.findViewById(R.id.profile_card_name);
        holder.profileCardSignature = (TextView) profileCardConvertView.findViewById(R.id.profile_card_signature);
        holder.contentLayout = profileCardConvertView.findViewById(R.id.content_layout);
        
        holder.sendStatus = (View) profileCardConvertView
                .findViewById(R.id.send_state);
        holder.sendStateProgress=(View)profileCardConvertView
                .findViewById(R.id.send_state_progress);
        holder.tribeName = (TextView) profileCardConvertView
                .findViewById(R.id.left_name);
        holder.bubbleLayout = profileCardConvertView.findViewById(R.id.profile_bubble);
        // Field initializers run before the constructor body, so both card listeners are already
        // assigned when this method is called.
        if(profileCardClickListener != null) {
            holder.bubbleLayout.setOnClickListener(profileCardClickListener);
        }
        if(profileCardLongClickListener != null) {
            holder.bubbleLayout.setOnLongClickListener(profileCardLongClickListener);
        }
              
        if (onResendMsgClickListener != null) {
            holder.sendStatus.setOnClickListener(onResendMsgClickListener);

        }
        
        if (onHeadOnClickLisnter != null) {
            holder.rightHead.setOnClickListener(onHeadOnClickLisnter);
            holder.leftHead.setOnClickListener(onHeadOnClickLisnter);
        }
        // handleProfileCardView reads this holder back and returns without binding if the tag is
        // missing.
        profileCardConvertView.setTag(holder);
        return profileCardConvertView;
	}
	
	/**
	 * Returns with the row unchanged when the list is null, the position is past the end, the row
	 * has no holder, or the message is not a profile card.
	 */
	public void handleProfileCardView(View convertView, ContactHeadLoadHelper contactHeadLoadHelper, int position){
		ProfileCardViewHolder holder = (ProfileCardViewHolder) convertView.getTag();
		if (mCardMessageList == null || position >= mCardMessageList.size() || holder == null)
            return;
        IMessage iMsg = mCardMessageList.get(position); 
        if(!(iMsg instanceof IProfileCardMessage))
            return;
        IProfileCardMessage cardMessage = (IProfileCardMessage) iMsg;

        // The click listeners read this tag back. A row bound at position 3 therefore opens or
        // edits item 3 of the list.
        holder.bubbleLayout.setTag(position);
        holder.sendStatus.setTag(iMsg);
        // Rows are recycled, so every head and status view is hidden first. The branch below shows
        // again only the views that apply to this message.
        holder.leftHead.setVisibility(View.GONE);
        holder.rightHead.setVisibility(View.GONE);
        holder.sendStatus.setVisibility(View.GONE);
        holder.sendStateProgress.setVisibility(View.GONE);
               
        //显示名片的名称和签名
        String showName = cardMessage.getProfileCardShowName();    
        holder.profileCardName.setText(showName);
        if (TextUtils.isEmpty(cardMessage.getProfileCardSignature())) {
            holder.profileCardSignature.setVisibility(View.GONE);
        } else {
            holder.profileCardSignature.setVisibility(View.VISIBLE);
            holder.profileCardSignature.setText(cardMessage.getProfileCardSignature());
        }
        
        //显示头像And气泡的回复状态
        if (TextUtils.equals(mAccount.getLid(), iMsg.getAuthorId())) {//消息是自己发出
            boolean fromshop = mCvs.getConversationType() == ConversationType.WxConversationType.SHOP;
            contactHeadLoadHelper.setHeadView(holder.rightHead, iMsg.getAuthorId(),fromshop);
            holder.rightHead.setVisibility(View.VISIBLE);
            holder.rightHead.setTag(R.id.head, iMsg.getAuthorId());
            // A message in the init state shows the resend icon and one in the sending state shows
            // the progress view. Any other state leaves both hidden.
            if (iMsg.getHasSend() == MessageType.SendState.init)
                holder.sendStatus.setVisibility(View.VISIBLE);
            else if(iMsg.getHasSend() == MessageType.SendState.sending)
                holder.sendStateProgress.setVisibility(View.VISIBLE);
            holder.tribeName.setVisibility(View.GONE);
            RelativeLayout.LayoutParams contentLayoutLayoutParams = (android.widget.RelativeLayout.LayoutParams) holder.contentLayout
                    .getLayoutParams();
            // Passing 0 removes the RIGHT_OF anchor that a left-side binding may have left on this
            // recycled row's layout params. Without this, the content would be anchored to both
            // heads.
            contentLayoutLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            contentLayoutLayoutParams.addRule(RelativeLayout.LEFT_OF,
                    R.id.right_head);
            contentLayoutLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
                    R.id.right_head);
            // Own bubbles use the right-side background and white text. The other branch uses the
            // left-side background and black text.
            holder.bubbleLayout.setBackgroundResource(R.drawable.comment_r);
            holder.profileCardName.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.profileCardSignature.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tribeName.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.profileCardTitle.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {//别人发过来的消息
            contactHeadLoadHelper.setHeadView(holder.leftHead, iMsg.getAuthorId(),false);
            holder.leftHead.setVisibility(View.VISIBLE);
            holder.leftHead.setTag(R.id.head, iMsg.getAuthorId());
            RelativeLayout.LayoutParams contentLayoutLayoutParams = (android.widget.RelativeLayout.LayoutParams) holder.contentLayout
                    .getLayoutParams();
            // Clears any LEFT_OF anchor left over from an earlier right-side binding of the same
            // row.
            contentLayoutLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            contentLayoutLayoutParams.addRule(RelativeLayout.RIGHT_OF,
                    R.id.left_head);
            contentLayoutLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
                    R.id.left_head);
            holder.bubbleLayout.setBackgroundResource(R.drawable.comment_l);
            // Tribe chats label the sender with the author name and a full-width colon. Shop chats
            // label it with the child account id taken from the author name. Other chats hide the
            // label.
            if (mCvs.getConversationType() == ConversationType.WxConversationType.Tribe) {
                holder.tribeName.setVisibility(View.VISIBLE);
                holder.tribeName.setText(cardMessage.getAuthorName()+"：");
              
            } else if(mCvs.getConversationType() == ConversationType.WxConversationType.SHOP){
                holder.tribeName.setVisibility(View.VISIBLE);
                holder.tribeName.setText(AccountUtils.getChildAccountId(cardMessage.getAuthorName() ));
            }else{
                holder.tribeName.setVisibility(View.GONE);
            }
            holder.profileCardName.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.profileCardSignature.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tribeName.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.profileCardTitle.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        
        String userId = cardMessage.getProfileCardUserId();
        String avatarUrl = cardMessage.getProfileCardAvatarUrl();
        
        // The card avatar is chosen in this order: a public-account id uses the public head
        // loader, then a non-empty avatar URL is loaded by path, and otherwise the contact is
        // looked up by the card's user id.
        if (mAccount != null) {
            if (AccountUtils.isCnPublicUserId(userId)) {//名片是公众号
                contactHeadLoadHelper.setPublicHeadView(holder.profileCardHead, userId, avatarUrl);
            } else if(!TextUtils.isEmpty(avatarUrl)) {
                contactHeadLoadHelper.setHeadViewWithPath(holder.profileCardHead, avatarUrl);
            } else {        
                AbstractContact contact = mAccount.getContactManager().getContact(userId);
                contactHeadLoadHelper.setNormalHeadView(holder.profileCardHead, contact);
            }
        }

        
        // Runs last, so the time row is set for every message that gets past the early returns.
        showMsgTime(position, holder.time, holder.timeLine);
	}
	
    /**
     * Opens the profile screen for the card that was tapped. A profile type of 1 opens the friend
     * profile with the user id, the shop id and the short owner id. Other types open the friend
     * profile with the name, id and icon path, unless the id is a public-account id, in which case
     * the public platform info screen is opened.
     */
    private View.OnClickListener profileCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position that handleProfileCardView set on the bubble.
            int position = (Integer) v.getTag();
            if(position < 0 || position >= mCardMessageList.size())
                return;
            IMessage message = mCardMessageList.get(position);
            IProfileCardMessage cardMessage = (IProfileCardMessage) message;
            String userId = cardMessage.getProfileCardUserId();
            Intent intent = new Intent();
            if(cardMessage.getProfileType() == 1){
                
                intent.setClass(mContext, FriendProfileActivity.class);
                intent.putExtra("userId", userId);
                // A shop id that is not a decimal long string is left out of the intent.
                try {
                    intent.putExtra("extra_shop_id", Long.parseLong(cardMessage.getShopId()));
                } catch (NumberFormatException e) {
                }
                // Passes the short form of the card's user id as the owner name.
                intent.putExtra("extra_owner_name", AccountUtils.getShortUserID(userId));
            } else {
                if(!AccountUtils.isCnPublicUserId(userId)){
                    intent.setClass(mContext, FriendProfileActivity.class);
                    intent.putExtra("name", cardMessage.getProfileCardShowName());
                    intent.putExtra("userId", userId);
                    intent.putExtra("iconpath", cardMessage.getProfileCardAvatarUrl());
                }else{
                    intent.setClass(mContext, PublicPlatformAccountInfoActivity.class);
                    PubContact contact = mAccount.getPubAccountManager().getPubAccount(userId);
                    // When the account manager has no cached public account, one is built from the
                    // card's own id, avatar, signature and name so the screen still receives a
                    // contact.
                    if(contact == null){
                        contact = new PubContact(userId);
                        contact.setAvatarPath(cardMessage.getProfileCardAvatarUrl());
                        contact.setSignatures(cardMessage.getProfileCardSignature());
                        contact.setNick(cardMessage.getProfileCardShowName());
                    }
                    intent.putExtra("public_platform_userinfo", contact);
                }
            }
            mContext.startActivity(intent);
        }
    };
    
    /**
     * Returns false only when the bubble has no position tag, which leaves the long press
     * unconsumed. An out-of-range position or a null message still returns true but shows no
     * dialog.
     */
    private View.OnLongClickListener profileCardLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if(v.getTag() == null)
                return false;
            final int position = (Integer) v.getTag();
            if(position < 0 || position >= mCardMessageList.size() ){
                return true;
            }
            final IMessage msg = mCardMessageList.get(position);
            if(msg == null)
                return true;
            
            // Forward and delete are always offered. Resend is added only for the account's own
            // message still in the init state, so that case gives three items and every other case
            // gives two.
            List<String> textmsgdeal= new LinkedList<String>();
            textmsgdeal.add(mContext.getString(R.string.forward));
            textmsgdeal.add(mContext.getString(R.string.del_message));
            if(msg.getHasSend() == MessageType.SendState.init
                    && mAccount.getLid().equals(msg.getAuthorId())){
                textmsgdeal.add(mContext.getString(R.string.re_send));
            }    

            // Copied into a final array so the dialog's item listener can map the tapped index to
            // its label.
            final String[] strs =new String[textmsgdeal.size()]; 
            textmsgdeal.toArray(strs); 
            WxAlertDialog.Builder builder = new WxAlertDialog.Builder(mContext);
            
            if (!TextUtils.isEmpty(mTitle)) {
                builder.setTitle(mTitle);
            }
            
            builder.setItems(strs, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Actions are matched by label text rather than by index, because the optional
                    // resend item would change the indexes.
                    if(mContext.getString(R.string.forward).equals(strs[which])){
                    	 // Forward, delete and resend use the message captured when the dialog
                    	 // opened.
                    	 mPresenter.forwardMsg(msg);
                    }else if(mContext.getString(R.string.del_message).equals(strs[which])){
                        mPresenter.delMessage(msg);
                    }else if(mContext.getString(R.string.re_send).equals(strs[which])){
                        
                        mPresenter.resendMsgInternal(msg);
                    }
                }
            }).setNegativeButton(mContext.getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel only closes the dialog and calls no presenter method.
							dialog.cancel();
						}
					});
            
            builder.create().show(); 
            return true;
        }
    };
    
  //消息带有时间文本时显示时间，第一条消息额外加上顶部边距
    private void showMsgTime(int position, TextView time, ImageView timeLine) {
        // The cast to Message is needed because getMessageTimeVisable is read from that class. An
        // empty value hides both the time text and its line.
        String timeVisable = ((Message) mCardMessageList.get(position))
                .getMessageTimeVisable();
        if (TextUtils.isEmpty(timeVisable)) {
            time.setVisibility(View.GONE);
            if (timeLine != null) {
                timeLine.setVisibility(View.GONE);
            }
        } else {
            if (timeLine != null) {
                timeLine.setVisibility(View.VISIBLE);
            }
            time.setVisibility(View.VISIBLE);
            time.setText(timeVisable);
            
            // New params are copied from the current ones on each bind, so margins set for another
            // position do not carry over on a recycled row. Only the first row gets the extra top
            // margin, and every other row gets a top margin of 0.
            if (position == 0) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        time.getLayoutParams());             
                layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.detail_profile_padding_top);
                layoutParams.bottomMargin = mContext.getResources()
                        .getDimensionPixelSize(
                                R.dimen.detail_profile_padding_bottom);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                time.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        time.getLayoutParams());             
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = mContext.getResources()
                        .getDimensionPixelSize(
                                R.dimen.detail_profile_padding_bottom);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                time.setLayoutParams(layoutParams);
            }
        }
    }
	
    /**
     * Caches the row's child views once per inflated row, so binding does not have to repeat
     * findViewById calls.
     */
    private class ProfileCardViewHolder {
        public TextView time;
        public ImageView timeLine;
        public ImageView leftHead;
        public ImageView rightHead;
        public TextView profileCardTitle;
        public ImageView profileCardHead;
        public TextView profileCardName;
        public TextView profileCardSignature;
        public View contentLayout;
        public View sendStatus;
        /**
         * Labels the sender above left-side bubbles in tribe and shop chats. Its text color is
         * switched along with the bubble side.
         */
        private TextView tribeName;
        public View sendStateProgress;
        public View bubbleLayout;
    }
}
