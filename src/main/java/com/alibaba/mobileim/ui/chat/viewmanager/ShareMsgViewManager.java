/*
 * Builds and binds the chat list row for share messages. createShareMsgConvertView inflates the
 * row once and keeps its views in a ShareMsgViewHolder stored as the view's tag.
 * handleShareMsgView reads that tag back for a list position and picks a layout by the message's
 * share subtype: vertical, horizontal, a flow of items, or an unsupported-message bubble. The
 * bubble side and the source label depend on whether the author id equals the current account's
 * lid. The share list, click listeners and image helpers it uses are inherited through
 * WeitaoMsgViewBase.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.message.share.IShareMsgItem;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.ShareMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.ui.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;

import java.util.List;
import java.util.Set;

public class ShareMsgViewManager extends WeitaoMsgViewBase {
    public ShareMsgViewManager(List<IMessage> messageList,
                               ChattingDetailPresenter presenter,
                               IWangXinAccount accountProvider,
                               Context context,
                               View.OnClickListener clickLinstener,
                               View.OnClickListener clickLinstener2,
                               Set<String> pubpublicPlatformAccountSet,
                               BitmapCache cache,
                               IConversation conversation) {
        super(messageList, presenter, accountProvider, context, clickLinstener, clickLinstener2, pubpublicPlatformAccountSet, cache, conversation);
    }


    /**
     * Inflates the row and caches its views in a holder set as the view's tag, so a reused row can
     * be rebound without new lookups. handleShareMsgView casts that tag, so it must only receive
     * views made here.
     */
    public View createShareMsgConvertView(){
        View convertView = View.inflate(mContext, R.layout.chatting_detail_share_msg_item, null);
        ShareMsgViewHolder holder = new ShareMsgViewHolder();

        // initBaseView gets the same holder before the share-specific lookups below; the vertical
        // and flow views used in handleShareMsgView are not looked up in this method.
        initBaseView(convertView, holder);

        holder.horizontalShareMsgView = convertView.findViewById(R.id.horizontal_share_msg);
        // The image and text are searched inside the horizontal block, so these ids only need to
        // be unique within it.
        holder.horizontalShareImg= (ImageView) holder.horizontalShareMsgView.findViewById(R.id.share_img);
        holder.horizontalShareText = (TextView) holder.horizontalShareMsgView.findViewById(R.id.share_text);

        holder.leftFrom = (TextView)convertView.findViewById(R.id.left_from);
        holder.rightFrom = (TextView)convertView.findViewById(R.id.right_from);

        convertView.setTag(holder);
        return convertView;
    }


    /**
     * Binds the share message at position to a row from createShareMsgConvertView. Rows are
     * reused, so every variant and source label is hidden first, and only the branch chosen by the
     * subtype shows its own views again. Any new variant must also be reset here.
     */
    public void handleShareMsgView(View convertView, ContactHeadLoadHelper contactHeadLoadHelper, int position) {
        ShareMsgViewHolder holder = (ShareMsgViewHolder) convertView.getTag();
        holder.verticalShareMsgView.setVisibility(View.GONE);
        holder.horizontalShareMsgView.setVisibility(View.GONE);
        holder.flowShareMsgView.setVisibility(View.GONE);

        holder.leftFrom.setVisibility(View.GONE);
        holder.leftName.setVisibility(View.GONE);
        holder.rightFrom.setVisibility(View.GONE);

        // A null share list, or a position at or past its size, leaves the row with every variant
        // hidden.
        if(mShareList != null && position < mShareList.size() && holder != null){
            IMessage msg = mShareList.get(position);
            // The send-status view carries the message as its tag, though it stays hidden for
            // share rows.
            holder.sendStatus.setTag(msg);
            holder.sendStatus.setVisibility(View.GONE);
            holder.sendStateProgress.setVisibility(View.GONE);

            if(msg instanceof ShareMessage){
                ShareMessage shareMsg = (ShareMessage)msg;
                holder.leftHead.setVisibility(View.GONE);
                holder.rightHead.setVisibility(View.GONE);
                String lid = mAccount.getLid();
                changeLayoutLeftOrRight(contactHeadLoadHelper, holder, msg, lid);

                TextView textView;
                // The source label goes on the right when the author id matches the account's lid
                // and on the left otherwise. TextUtils.equals treats two nulls as equal.
                if (TextUtils.equals(lid, msg.getAuthorId())) {
                    textView = holder.rightFrom;
                } else {
                    textView = holder.leftFrom;
                }

                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.unsuportTextview.setVisibility(View.GONE);
                if (shareMsg.getShareMsgSubtype() == 10) {
                    holder.verticalShareMsgView.setVisibility(View.VISIBLE);
                    holder.verticalShareMsgView.setOnClickListener(pluPlatClickListener);
                    holder.verticalShareMsgView.setOnLongClickListener(pubPlatLongClickListener);
                    setTagForPublicPlatformView(holder.verticalShareMsgView, position, -1);
                    // Original type 13 raises the text limit from 3 lines to 100. The limit is set
                    // in both cases because a reused row may keep the other value.
                    if (shareMsg.getOriginalType() == 13) {
                        holder.verticalShareText.setMaxLines(100);
                    }else {
                        holder.verticalShareText.setMaxLines(3);
                    }
                    // Original type 14 loads the picture through setWeitaoImage; every other type
                    // goes through setPrivateImage.
                    if (shareMsg.getOriginalType() == 14) {
                        setWeitaoImage(shareMsg.getImage(), shareMsg.getWidth(), shareMsg.getHeight(), holder.verticalShareImg);
                    }else {
                        setPrivateImage(shareMsg.getImage(), shareMsg.getWidth(), shareMsg.getHeight(), holder.verticalShareImg);
                    }
                    fillDataIntoVertivslView(holder, shareMsg.getTitle(), shareMsg.getText(), shareMsg.getImage());
                    showFromView(textView, msg);
                }else if (shareMsg.getShareMsgSubtype() == 9) {
                    if (TextUtils.equals(lid, msg.getAuthorId())) {
                        holder.horizontalShareText.setTextColor(mContext.getResources().getColor(R.color.white));
                    } else {
                        holder.horizontalShareText.setTextColor(mContext.getResources().getColor(R.color.black));
                    }
                    holder.horizontalShareMsgView.setVisibility(View.VISIBLE);
                    holder.horizontalShareMsgView.setOnClickListener(pluPlatClickListener);
                    holder.horizontalShareMsgView.setOnLongClickListener(pubPlatLongClickListener);
                    // The flow view's first item is tagged with the same -1 index, while flow
                    // children are given their loop index.
                    setTagForPublicPlatformView(holder.horizontalShareMsgView, position, -1);
                    String text = shareMsg.getText();
                    // Empty or null text hides the text view rather than leaving a blank line.
                    if (TextUtils.isEmpty(text)) {
                        holder.horizontalShareText.setVisibility(View.GONE);
                    }else {
                        holder.horizontalShareText.setVisibility(View.VISIBLE);
                        holder.horizontalShareText.setText(text);
                    }
                    String imgUrl = shareMsg.getImage();
                    // Without an image, the text's left margin drops to 0; with one, the text gets
                    // the half safe margin as a gap. The margin is written in both cases because a
                    // reused row may carry the other value.
                    if (TextUtils.isEmpty(imgUrl)) {
                        ((LinearLayout.LayoutParams) holder.horizontalShareText.getLayoutParams()).leftMargin = 0;
                        holder.horizontalShareImg.setVisibility(View.GONE);
                    }else {
                        ((LinearLayout.LayoutParams) holder.horizontalShareText.getLayoutParams()).leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.common_half_safe_margin);
                        holder.horizontalShareImg.setVisibility(View.VISIBLE);
                        setSmallShareImage(imgUrl, holder.horizontalShareImg);
                    }
                    showFromView(textView, msg);
                }else if (shareMsg.getShareMsgSubtype() == 11){
                    showFlowShareView(holder, msg, shareMsg, position, textView);
                    showFromView(textView, msg);
                }else{
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.unsuportTextview.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.unsuportTextview.getLayoutParams();
                    if (TextUtils.equals(lid, msg.getAuthorId())) {
                        holder.unsuportTextview.setBackgroundResource(R.drawable.comment_r);
                        // A reused row may still hold the opposite anchor, so that rule is cleared
                        // with anchor 0 before the new one is added. For example, an own message
                        // gets comment_r, clears RIGHT_OF and anchors LEFT_OF right_head.
                        lp.addRule(RelativeLayout.RIGHT_OF, 0);
                        lp.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
                    } else {
                        holder.unsuportTextview.setBackgroundResource(R.drawable.comment_l);
                        lp.addRule(RelativeLayout.LEFT_OF, 0);
                        lp.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
                    }
                }
                // The time is shown for every ShareMessage, including the unsupported case.
                showMsgTime(position, holder.time, holder.timeLine);
            }
        }
    }






    /**
     * Rebuilds the flow block from scratch. Child image views are recycled and removed first,
     * because a reused row still holds the previous message's children, which would otherwise pile
     * up on each bind.
     */
    private void showFlowShareView(final ShareMsgViewHolder holder, final IMessage msg, final ShareMessage shareMsg, int position, TextView textView) {
        ImageUtils.recycleImageView(holder.childItemRootLayout);
        holder.childItemRootLayout.removeAllViews();
        holder.flowShareMsgView.setVisibility(View.VISIBLE);
        String title;
        String imgUrl;
        title = shareMsg.getTitle();

        imgUrl = shareMsg.getImage();
        // The message's own title and image fill the first item; the item list then adds one child
        // per entry, in list order.
        initFlowFirstItem(holder, title, imgUrl);
        setPrivateImage(shareMsg.getImage(), shareMsg.getWidth(), shareMsg.getHeight(), holder.flowShareImg);
        holder.flowShareFirst.setOnClickListener(pluPlatClickListener);
        holder.flowShareFirst.setOnLongClickListener(pubPlatLongClickListener);
        setTagForPublicPlatformView(holder.flowShareFirst, position, -1);

        List<IShareMsgItem> list = shareMsg.getShareMsgItems();
        View childView;
        // A null item list leaves only the first item. Each child gets its index i, the item's
        // description, and a flag that is true when the original type is 13.
        if (list != null) {
            int nSize = list.size();
            for(int i = 0;i < nSize;i ++) {
                IShareMsgItem item = list.get(i);
                childView = createFlowShareMsgChlidView(holder, item.getTitle(), item.getImage(), position, i, shareMsg.getOriginalType() == 13,item.getDesc());
                holder.childItemRootLayout.addView(childView);
            }
        }
    }


    /**
     * Shows the label only for Message instances with a non-empty from value, prefixed with a
     * fixed text. Otherwise the label keeps the GONE set at the start of handleShareMsgView.
     */
    private void showFromView(TextView fromView, IMessage msg) {
        if(msg instanceof Message) {
            Message message = (Message) msg;
            if (!TextUtils.isEmpty(message.getFrom())) {
                String from = "来自于" + message.getFrom();
                fromView.setText(from);
                fromView.setVisibility(View.VISIBLE);
            }
        }
    }






    /**
     * Adds the horizontal share views and the two source labels to ShareBaseViewHolder; the
     * vertical and flow fields used above are inherited.
     */
    private class ShareMsgViewHolder extends ShareBaseViewHolder{
        View horizontalShareMsgView;
        private ImageView horizontalShareImg;
        private TextView horizontalShareText;

        TextView leftFrom; //左右两边的来自
        TextView rightFrom;
    }
}
