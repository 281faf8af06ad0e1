/*
 * Renders a chat-list row for a template message whose payload is a JSON object with a "text" and
 * an optional "from" field. createTemplateConvertView inflates the row once and stores a
 * ViewHolder of its child views as the root's tag. handleView reads that holder back and binds the
 * message at a position in mMsgList: it parses the payload, passes the row to the inherited
 * changeLayoutLeftOrRight and showMsgTime, aligns the selection checkbox, then sets bottom padding
 * and may merge avatars based on the neighbouring messages. getTemplateView reuses a compatible
 * convertView or creates one, then binds it without a head parser. The listeners given to the
 * constructor are shared by every row, and each row's position is written into view tags so those
 * listeners can find their message.
 */
package com.alibaba.mobileim.kit.template;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单的文字消息模板。
 */
public class TextViewManager extends SubMsgViewManager {

    /**
     * The same listener instances are attached to every row this manager builds; any of them may
     * be null.
     */
    private View.OnLongClickListener mContentLongClickListener;
    private View.OnClickListener mHeadClickListener;
    private View.OnClickListener mOnResendMsgClickListener;
    private View.OnClickListener contentClickListener;
    /**
     * Short user id, compared with getAuthorUserId() to place the checkbox; mergeMsgHead instead
     * compares getAuthorId() with the long user id.
     */
    private String selfId;

    /**
     * When the head or resend listener is null, createTemplateConvertView attaches nothing. The
     * content listener is set on the checkbox in handleView whether or not it is null.
     */
    public TextViewManager(UserContext userContext, Context context, List<YWMessage> msgBlocks,
                         View.OnLongClickListener longClickListener,
                         View.OnClickListener headClickListener,
                         View.OnClickListener onResendMsgClickListener,
                         View.OnClickListener contentOnClickListener){
        super(userContext,context,msgBlocks);
        this.mContentLongClickListener = longClickListener;
        this.mHeadClickListener = headClickListener;
        this.contentClickListener = contentOnClickListener;
        this.mOnResendMsgClickListener = onResendMsgClickListener;
        selfId = userContext.getShortUserId();
    }

    @Override
    public View createTemplateConvertView() {
        // Views are looked up once here and cached, so rebinding a recycled row needs no
        // findViewById calls.
        ViewHolder holder = new ViewHolder();
        View result = View.inflate(this.mContext, R.layout.aliwx_template_text_item, null);
        holder.msgItemRootLayout = result;
        holder.contentLayout = result.findViewById(R.id.content_layout);
        holder.content = (TextView) result.findViewById(R.id.content);
        holder.time = (TextView) result.findViewById(R.id.show_time_text);
        holder.leftHead = (WXNetworkImageView) result.findViewById(R.id.left_head);
        holder.rightHead = (WXNetworkImageView) result.findViewById(R.id.right_head);
        holder.sendStatus = result.findViewById(R.id.send_state);
        holder.sendStateProgress = result.findViewById(R.id.send_state_progress);
        holder.leftFrom = (TextView)result.findViewById(R.id.left_from);
        holder.leftName = (TextView)result.findViewById(R.id.left_name);
        holder.rightFrom = (TextView)result.findViewById(R.id.right_from);
        holder.mSelectBox = (CheckBox) result.findViewById(R.id.menu_more_selected);

        // These listeners do not depend on the row's position, so they are attached once at
        // creation rather than on every bind.
        if(mHeadClickListener != null) {
            holder.leftHead.setOnClickListener(mHeadClickListener);
            holder.rightHead.setOnClickListener(mHeadClickListener);
        }
        if(mOnResendMsgClickListener != null){
            holder.sendStatus.setOnClickListener(mOnResendMsgClickListener);
        }

        // The holder must be the tag: getTemplateView uses the tag's type to decide whether a
        // convertView can be reused, and handleView casts the tag back to a ViewHolder.
        result.setTag(holder);
        holder.senderInfoViewHolder.senderInfoLayout = result.findViewById(
                R.id.sender_info_layout);
        holder.senderInfoViewHolder.senderNick = (TextView)result.findViewById(
                R.id.sender_name);
        return result;
    }

    /**
     * Adds the text view and the selection checkbox to the fields inherited from BaseViewHolder.
     */
    static class ViewHolder extends BaseViewHolder {
        TextView content;
        CheckBox mSelectBox;
    }

    /**
     * The return value is true on every path that completes. The checkbox is shown only when
     * mIsQvMode is true.
     */
    @Override
    public boolean handleView(View convertView, int position, int blockGroupType
            , ContactHeadParser contactHeadParser, boolean mIsQvMode,
                              List<YWMessage> batchspeechMessages) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.time.setVisibility(View.GONE);
        if (mIsQvMode) {
            holder.mSelectBox.setVisibility(View.VISIBLE);
        } else {
            holder.mSelectBox.setVisibility(View.GONE);
        }

        // The position goes into the tag so the shared click listener can tell which row's
        // checkbox was pressed.
        holder.mSelectBox.setOnClickListener(contentClickListener);
        holder.mSelectBox.setTag(position);

        if (mMsgList != null && position < mMsgList.size()) {
            if (holder != null) {
                YWMessage message = mMsgList.get(position);
                if (message != null && message instanceof TemplateMessage) {
                    // The checked state changes only when a batch list is given. With null, as
                    // getTemplateView passes, a recycled row keeps its old checked state.
                    if (batchspeechMessages != null && batchspeechMessages.contains(message)) {
                        holder.mSelectBox.setChecked(true);
                    } else if (batchspeechMessages != null) {
                        holder.mSelectBox.setChecked(false);
                    }

                    // Both the text and its container carry the position as a tag for the shared
                    // long-click listener.
                    holder.content.setOnLongClickListener(mContentLongClickListener);
                    holder.content.setTag(position);
                    holder.contentLayout.setOnLongClickListener(mContentLongClickListener);
                    holder.contentLayout.setTag(position);

                    // If getTmp() returns null, String.valueOf yields "null". That text is not a
                    // JSON object, so parsing fails in parseCommonView, which logs the error and
                    // returns no custom name.
                    String customFrom = parseCommonView(String.valueOf(((TemplateMessage) message).getTmp()),
                            holder, blockGroupType);

                    //对收到和发出的消息进行布局调整
                    if (contactHeadParser != null) {
                        // This whole block runs only when a parser is supplied. getTemplateView
                        // passes null, so rows bound that way skip the side layout, the time text
                        // and the checkbox alignment.
                        changeLayoutLeftOrRight(contactHeadParser,holder,(TemplateMessage)message,selfId,customFrom);
                        // 展示时间
                        showMsgTime(position, holder.time);
                        // 调整checkbox的位置
                        if (TextUtils.equals(selfId, message.getAuthorUserId())) {
                            // addRule replaces the anchor for a verb it has already set. Because
                            // both branches set ALIGN_TOP and ALIGN_BOTTOM, a recycled row ends up
                            // with only the current anchor: left_head for the user's own messages,
                            // content_layout for others.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mSelectBox.getLayoutParams();
                            params.addRule(RelativeLayout.ALIGN_TOP, R.id.left_head);
                            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.left_head);
                            holder.mSelectBox.setLayoutParams(params);
                        } else {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mSelectBox.getLayoutParams();
                            params.addRule(RelativeLayout.ALIGN_TOP, R.id.content_layout);
                            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.content_layout);
                            holder.mSelectBox.setLayoutParams(params);
                        }
                    }
                }

                // This runs for any message at the position, not only for template messages.
                handleMsgContentBottomPadding(holder, position);
                //如果有左边头像和昵称需要显示，则调整头像的topMargin
                if(holder.leftName.getVisibility() == View.VISIBLE && holder.leftHead.getVisibility() == View.VISIBLE){
                    ((RelativeLayout.LayoutParams)holder.leftHead.getLayoutParams()).topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.aliwx_topMargin_between_head_and_name);
                }else if(holder.leftHead.getVisibility() == View.VISIBLE){
                    ((RelativeLayout.LayoutParams)holder.leftHead.getLayoutParams()).topMargin = 0;
                }
            }
        }

        return true;
    }

    /**
     * A convertView is reused only if its tag is this ViewHolder type. Any other view, or null,
     * gets a freshly inflated row.
     */
    @Override
    public View getTemplateView(int position, View convertView, ViewGroup parent, int blockGroupType) {
        View result = null;
        final View v;
        if(convertView != null && (convertView.getTag() instanceof ViewHolder))
            v = convertView;
        else
            v = createTemplateConvertView();
        final ViewHolder holder = (ViewHolder)v.getTag();
        if(holder != null) {
            handleView(v, position, blockGroupType, null, false, null);
            result = v;
        }
        return result;
    }


    //解析通用view，返回自定义昵称
    private String parseCommonView(String tmpString,
                                   ViewHolder holder, int blockGroupType) {
        // 20003：模板消息块类型
        if(blockGroupType == 20003){
            // Only block group type 20003 is parsed; any other type returns null without touching
            // the content. For example, {"text":"hi","from":"Shop"} shows "hi" and returns "Shop".
            // When "text" is absent, a recycled row keeps its previous text. An empty "from"
            // returns null.
            if (tmpString != null) {
                try {
                    JSONObject json = new JSONObject(tmpString);
                    if (json != null) {
                        if (json.has("text")) {
                            String text = json.getString("text");
                            holder.content.setText(text);
                            holder.content.setVisibility(View.VISIBLE);
                        }
                        if (json.has("from")) {
                            String customeFrom = json.getString("from");
                            if (!TextUtils.isEmpty(customeFrom)) {
                                return customeFrom;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // On malformed JSON the row keeps whatever it already displayed, and no custom
                    // name is returned.
                    WxLog.e("TextHtmlViewManager", e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * Sets the row's bottom padding from its neighbours, then decides whether avatar merging
     * applies. Subtypes -1, -3 and 65360 are treated as system or centre-tip messages.
     */
    private void handleMsgContentBottomPadding(BaseViewHolder holder, int position){
        // Merging starts from the SDK-wide setting and is then turned off for system messages and
        // for centre or fullscreen layouts.
        boolean isMergeMsgHead = YWAPI.getYWSDKGlobalConfig().enableMergeMsgHead();
        // 下一条消息不是系统消息或中心提示时为true
        boolean nextIsNormalMessage = true;
        YWMessage prevMessage = null;
        YWMessage currentMessage = null;
        YWMessage nextMessage = null;
        currentMessage = mMsgList.get(position);
        int aliwxChatSysMsgVMargin = getResources().getDimensionPixelSize(R.dimen.aliwx_chat_sys_msg_v_margin);
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);

        //获取下一个message
        if (position < mMsgList.size() - 1) {
            nextMessage = mMsgList.get(position + 1);
        }

        //如果有系统消息和中心提示消息。需要调整
        if (nextMessage != null) {
            int nextIsSystemOrCenter = 0;
            int currentIsSystemOrCenter = 0;
            if (nextMessage.getSubType() == -1  //系统消息:时间显示
                    || nextMessage.getSubType() == -3   //系统消息:文字提示
                    || nextMessage.getSubType() == 65360) { //系统消息:中心提示
                nextIsSystemOrCenter = 1;
                nextIsNormalMessage = false;
            }

            if (currentMessage.getSubType() == -1 //系统消息:时间显示
                    || currentMessage.getSubType() == -3   //系统消息:文字提示
                    || currentMessage.getSubType() == 65360) { //系统消息:中心提示
                isMergeMsgHead = false;  //为系统消息和中心提示消息时，不需要合并消息
                currentIsSystemOrCenter = 1;
            }

            // Example: if the next message has subtype -3, the padding is
            // aliwx_chat_sys_msg_v_margin and nextIsNormalMessage is false. If neither message is
            // a system type, the padding is aliwx_chatting_padding_bottom.
            if (nextIsSystemOrCenter == 0 && currentIsSystemOrCenter == 0) { //下一个消息和当前消息都不为系统消息时
                holder.msgItemRootLayout.setPadding(paddingLeft, 0,
                        paddingRight, paddingBottom);
            } else {
                holder.msgItemRootLayout.setPadding(paddingLeft, 0,
                        paddingRight, aliwxChatSysMsgVMargin);
            }
        } else {
            nextIsNormalMessage = true;
        }

        //消息是否展示全屏或居中样式
        if (currentMessage instanceof TemplateMessage) {
            if(TextUtils.equals("center" , ((TemplateMessage) currentMessage).getLayout())){
                isMergeMsgHead = false;  //center、fullscreen情况下，不需要合并消息
            }
            if(TextUtils.equals("fullscreen" , ((TemplateMessage) currentMessage).getLayout())){
                isMergeMsgHead = false;  //center、fullscreen情况下，不需要合并消息
            }
        }
        //合并头像显示，减少padding的高度
        if (isMergeMsgHead) {
            // At position 0 prevMessage stays null. mergeMsgHead is still called so the padding is
            // set, and it then returns before changing any visibility.
            if (position > 0) {
                prevMessage = mMsgList.get(position - 1);
            }
            // A null element before a later position skips merging entirely.
            if (prevMessage != null || position <= 0) {
                mergeMsgHead(holder, prevMessage, nextMessage, currentMessage, nextIsNormalMessage);
            }
        }

    }

    /**
     * 合并同一发送者连续消息的头像和昵称，并调整TextView的padding
     */
    private void mergeMsgHead(BaseViewHolder holder,
                              YWMessage prevMessage, YWMessage nextMessage, YWMessage currentMessage,
                              boolean nextIsNormalMessage){
        // The padding set here replaces the value chosen by handleMsgContentBottomPadding.
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
        int aliwxChattingPaddingVS = getResources().getDimensionPixelSize(R.dimen.dimen_8);

        // Only when the next message has no visible timestamp, has the same author and is a normal
        // message does the row get the tighter dimen_8 spacing, drawing consecutive messages
        // closer together.
        if (nextMessage == null) {
            holder.msgItemRootLayout.setPadding(paddingLeft, 0,paddingRight, paddingBottom);
        } else if (TextUtils.isEmpty(((Message)nextMessage).getMessageTimeVisable())
                && nextMessage.getAuthorId().equals(currentMessage.getAuthorId()) && nextIsNormalMessage) {
            holder.msgItemRootLayout.setPadding(paddingLeft, 0, paddingRight, aliwxChattingPaddingVS);
        } else {
            holder.msgItemRootLayout.setPadding(paddingLeft,0,paddingRight,paddingBottom);
        }

        // Merging is skipped after a system or centre-tip message, so the first message following
        // one keeps its avatar and name.
        if(prevMessage != null) {
            if(prevMessage.getSubType() == -1  //系统消息:时间显示
                    || prevMessage.getSubType() == -3   //系统消息:文字提示
                    || prevMessage.getSubType() == 65360) { //系统消息:中心提示
                return ;
            }
        } else {
            return ;
        }
        //发送出去的消息
        if(currentMessage.getAuthorId().equals(mUserContext.getLongUserId())){
            // These values are read before any change. The else branches reassign them, which
            // leaves the visibility from earlier binding as it was.
            int rightFromVisibility = holder.rightFrom.getVisibility();
            int rightHeadVisibility = holder.rightHead.getVisibility();
            if (TextUtils.isEmpty(((Message)currentMessage).getMessageTimeVisable())) {
                if (prevMessage.getAuthorId().equals(currentMessage.getAuthorId())) {
                    //取消显示第一个名字
                    holder.rightFrom.setVisibility(View.GONE);
                    //取消显示第一个头像
                    holder.rightHead.setVisibility(View.INVISIBLE);
                } else {
                    //需要显示第一个昵称
                    holder.rightFrom.setVisibility(rightFromVisibility);
                    //需要显示第一个头像
                    holder.rightHead.setVisibility(rightHeadVisibility);
                }
            } else {
                //需要显示时间戳的，不隐藏头像和名字
                //需要显示第一个昵称
                holder.rightFrom.setVisibility(rightFromVisibility);
                //需要显示第一个头像
                holder.rightHead.setVisibility(rightHeadVisibility);
            }

        }else{  //收到的消息，只需第一个需要显示名字和头像
            // The received side checks and hides leftName, not leftFrom. The avatar becomes
            // INVISIBLE rather than GONE, so it still takes space and merged messages stay aligned
            // with the first one.
            int leftFromVisibility = holder.leftName.getVisibility();
            int leftHeadVisibility = holder.leftHead.getVisibility();
            if (TextUtils.isEmpty(((Message)currentMessage).getMessageTimeVisable())) {
                if (prevMessage.getAuthorId().equals(currentMessage.getAuthorId())) {
                    //不是第一个名字则不显示
                    holder.leftName.setVisibility(View.GONE);
                    //不是第一个头像则不显示
                    holder.leftHead.setVisibility(View.INVISIBLE);
                } else {
                    //需要显示第一个昵称
                    holder.leftName.setVisibility(leftFromVisibility);
                    //需要显示第一个头像
                    holder.leftHead.setVisibility(leftHeadVisibility);
                }
            } else {
                //需要显示时间戳的，不隐藏头像和名字
                //需要显示第一个昵称
                holder.leftName.setVisibility(leftFromVisibility);
                //需要显示第一个头像
                holder.leftHead.setVisibility(leftHeadVisibility);
            }
        }
    }

}
