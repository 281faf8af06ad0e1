/*
 * Builds and fills list rows for text and HTML subscription-message templates.
 * createTemplateConvertView inflates a row and stores a ViewHolder in its tag. handleView fills
 * that holder from the message at a given position, taking either the plugin-notify path or the
 * template-message path, and parseCommonView writes the content text according to the template id.
 * getTemplateView reuses or creates the row before filling it. The time header for plugin messages
 * depends on needShowTime, which compares receive times against the first message in the shared
 * message list.
 */
package com.alibaba.mobileim.ui.subscribemsg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TextViewManager extends SubMsgViewManager implements View.OnTouchListener {


    /**
     * Long-click handler put on the content views. With it, the row position is stored as the
     * view's tag.
     */
    private View.OnLongClickListener mContentLongClickListener;
    /**
     * Shared by both head images. It is left unregistered when null.
     */
    private View.OnClickListener mHeadClickListener;
    private View.OnClickListener mOnResendMsgClickListener;


    public TextViewManager(Context context, List<IMessage> list, View.OnLongClickListener onItemLongClickListener) {
        this(context, list, onItemLongClickListener, null, null);
    }

    /**
     * Any of the three listeners may be null. The head and resend listeners are then simply not
     * registered, and a null long-click listener just clears any long-click handling.
     */
    public TextViewManager(Context context, List<IMessage> list, View.OnLongClickListener OnLongClickListener, View.OnClickListener onClickListener, View.OnClickListener onResendMsgClickListener) {
        super(context, list);
        mContentLongClickListener = OnLongClickListener;
        mHeadClickListener = onClickListener;
        mOnResendMsgClickListener = onResendMsgClickListener;
    }

    public View createTemplateConvertView() {
        ViewHolder viewHolder = new ViewHolder();
        View convertView = View.inflate(mContext, R.layout.template_text_item, null);
        viewHolder.contentLayout = convertView.findViewById(R.id.content_layout);
        viewHolder.content = (TextView) convertView.findViewById(R.id.content);
        viewHolder.time = (TextView) convertView.findViewById(R.id.show_time);
        viewHolder.timeLine = (ImageView) convertView.findViewById(R.id.line);
        viewHolder.leftHead = (ImageView) convertView.findViewById(R.id.left_head);
        viewHolder.rightHead = (ImageView) convertView.findViewById(R.id.right_head);
        viewHolder.sendStatus = convertView.findViewById(R.id.send_state);
        viewHolder.sendStateProgress = convertView.findViewById(R.id.send_state_progress);
        //msg from info
        viewHolder.leftFrom = (TextView) convertView.findViewById(R.id.left_from);
        viewHolder.rightFrom = (TextView) convertView.findViewById(R.id.right_from);
        //msg name info
        viewHolder.leftName = (TextView) convertView.findViewById(R.id.left_name);

        // Listeners are bound once here, when the row is inflated, rather than on each fill, so
        // recycled rows keep them.
        if (null != mHeadClickListener) {
            //左侧头像点击
            viewHolder.leftHead.setOnClickListener(mHeadClickListener);
            //右侧头像点击
            viewHolder.rightHead.setOnClickListener(mHeadClickListener);
        }
        if (null != mOnResendMsgClickListener) {
            viewHolder.sendStatus.setOnClickListener(mOnResendMsgClickListener);
        }
        // The holder stored in the tag is what handleView and getTemplateView read back from a
        // recycled row.
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Always returns true. The return value does not report whether anything was filled.
     */
    public boolean handleView(View convertView, int position, int templateId, ContactHeadLoadHelper mContactHeadLoadHelper) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.time.setVisibility(View.GONE);
        holder.timeLine.setVisibility(View.GONE);
        // Positions outside the list, or rows without a holder, are left with the time header
        // hidden and nothing else changed.
        if (mMsgList != null && position < mMsgList.size() && holder != null) {
            IMessage msg = mMsgList.get(position);
            // Plugin-notify rows hide both heads, the send state and the sender labels. They show
            // only the time header decided by showPluginMsgTime and the parsed content.
            if (msg != null && msg instanceof PluginNotifyMessage) {
                IPluginNotifyMessage pnMsg = (IPluginNotifyMessage) mMsgList.get(position);
                showPluginMsgTime(pnMsg, holder.time, holder.timeLine, mContext);
                holder.leftHead.setVisibility(View.GONE);
                holder.rightHead.setVisibility(View.GONE);
                holder.sendStateProgress.setVisibility(View.GONE);
                holder.sendStatus.setVisibility(View.GONE);
                holder.leftFrom.setVisibility(View.GONE);
                holder.rightFrom.setVisibility(View.GONE);
                // The position is put in the tag of the same view that gets the long-click
                // listener, so the handler can find which item was pressed.
                holder.contentLayout.setOnLongClickListener(mContentLongClickListener);
                holder.contentLayout.setTag(position);
                //解析内容
                parseCommonView(pnMsg.getDetailContent(), holder, templateId);
            }else if(msg != null && msg instanceof TemplateMessage){
                holder.content.setOnLongClickListener(mContentLongClickListener);
                holder.content.setTag(position);
                holder.contentLayout.setOnLongClickListener(mContentLongClickListener);
                holder.contentLayout.setTag(position);

                TemplateMessage msgContain = (TemplateMessage) msg;
                String myLid = mAccount.getLid();
                // The template payload is turned into text with String.valueOf. A null payload
                // therefore becomes the string "null", which for a text template fails JSON
                // parsing and is only logged.
                String fromStr =  parseCommonView(String.valueOf(msgContain.getTmp()), holder, templateId);

                // Side placement and the time header depend on a head loader. getTemplateView
                // passes null, so rows filled through it skip both.
                if (mContactHeadLoadHelper != null) {
                    changeLayoutLeftOrRight(mContactHeadLoadHelper, holder, (TemplateMessage)msg, myLid, fromStr);
                    showMsgTime(position, holder.time, holder.timeLine);
                }
            }
        }
        return true;
    }



    /**
     * Recreates the row when there is none or when the recycled view carries another manager's
     * holder type, since the cast below needs this class's ViewHolder.
     */
    public View getTemplateView(int position, View convertView, ViewGroup parent, int templateId) {
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = createTemplateConvertView();
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder != null) {
            handleView(convertView, position, templateId, null);
        } else {
            convertView = null;
        }
        return convertView;
    }

    /**
     * Fills the text view from the message content
     *
     * @param content       Content to parse
     * @param holder        View holder
     * @param templateId    Message TemplateId
     * @return the "from" field of a text template, or null
     */
    private String parseCommonView(String content, ViewHolder holder, int templateId) {

        // For the text template, the content is JSON. For example, {"text":"hi","from":"abc"}
        // shows "hi" and returns "abc". A missing "text" key leaves the previous text on a
        // recycled row.
        if(templateId == TemplateType.submsg_text.getValue()) {
            if (content != null) {
                try {
                    JSONObject wms = new JSONObject(content);
                    if (wms != null) {
                        if (wms.has("text")) {
                            String contentStr = wms.getString("text");
                            holder.content.setText(contentStr);
                            holder.content.setVisibility(View.VISIBLE);
                        }
                        // An empty "from" is treated like a missing one, and the method falls
                        // through to return null.
                        if (wms.has("from")) {
                            String fromStr  = wms.getString("from");
                            if (!TextUtils.isEmpty(fromStr)) {
                                return  fromStr;
                            }
                        }
                    }
                } catch (JSONException e) {
                    WxLog.e("TextHtmlViewManager", e.getMessage(), e);
                }
            }
        }else if(templateId == TemplateType.submsg_html.getValue()){
            // For the HTML template, the raw content is shown as is, and touches are routed
            // through onTouch below. Any other template id leaves the content view untouched.
            holder.content.setText(content);
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setOnTouchListener(this);
        }
        return null;
    }

    /**
     * Decides whether a plugin message shows its time. Reading the list from the start, a message
     * opens a new time group when its receive time is more than 5 * 60 = 300 past the current
     * group start.
     */
    @Override
    protected boolean needShowTime(IPluginNotifyMessage pnMsg) {
        // 信息为空时，首条消息显示时间
        if (mMsgList.size() > 0 ) {
            long firstMsgTime = ((IPluginNotifyMessage) mMsgList.get(0)).getReceiveTime();
            String targetMsgId = pnMsg.getPluginMsgId();
            String firstMsgId = ((IPluginNotifyMessage) mMsgList.get(0)).getPluginMsgId();
            // A message with the same plugin id as the first item skips the loop and always shows
            // its time. So does a message whose id is not found in the list.
            if (!TextUtils.equals(targetMsgId, firstMsgId)) { // 同条图文消息的信息不需要显示时间
                for (int i = 1; i < mMsgList.size(); i++) {
                    IPluginNotifyMessage notifyMessage = (IPluginNotifyMessage) mMsgList.get(i);
                    String currMsgId = notifyMessage.getPluginMsgId();
                    if (TextUtils.equals(targetMsgId, currMsgId)) { // 同条图文
                        // Example: the first item has time 1000, item 1 has another id at 1200
                        // (not over 300, so the start stays 1000), and the target at 1400 gives
                        // 400 > 300, so the time is shown.
                        return notifyMessage.getReceiveTime() - firstMsgTime > 5 * 60;
                    } else { // 不同图文
                        if (notifyMessage.getReceiveTime() - firstMsgTime > 5 * 60) { // 首条信息显示时间
                            firstMsgTime = notifyMessage.getReceiveTime();
                        }
                    }
                }
            }
        }
        return true;
    }


    /**
     * Adds only the content text view to the base holder's fields.
     */
    static class ViewHolder extends BaseViewHolder {
        TextView content;
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the plugin text view gets its touch passed to TextView's own handling. If that
        // handling starts an activity that cannot be found, the exception is dropped and the touch
        // is reported as consumed.
        if (v.getId() == R.id.plugin_textview) {
            try {
                return ((TextView)v).onTouchEvent(event);
            } catch (ActivityNotFoundException e) {
            }
        }
        // Touches on other views are also reported as consumed, so they do not reach further
        // handlers.
        return true;
    }
}
