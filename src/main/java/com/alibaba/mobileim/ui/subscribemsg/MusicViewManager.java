/*
 * Renders music template messages as list rows and opens the track in an external audio player
 * when the row is tapped. getView reuses a row whose tag holds a MusicViewHolder, otherwise
 * inflates one through createConvertView, then calls handleMusicView to fill it. handleMusicView
 * writes title, description, cover image and click handlers, and for TemplateMessage items calls
 * changeLayoutLeftOrRight to place the row on the left or right. The row's position is stored as a
 * view tag, so mOnClickListener can look up the message from the shared mMsgList when the row is
 * tapped.
 */
package com.alibaba.mobileim.ui.subscribemsg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.message.templateMsg.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.MusicTemplateMsg;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

import java.util.List;

public class MusicViewManager extends SubMsgViewManager {
    private View.OnLongClickListener mContentLongClickListener;
    private View.OnClickListener mHeadClickListener;
    private View.OnClickListener mReSendmsgClickListener;
    private ImageLoader mImageLoader;

    /**
     * The long-click, head-click and resend listeners are kept and attached to rows later, and
     * each may be null. The Volley queue is built from the application context, with an image
     * cache under Constants.imageRootPath.
     */
    public MusicViewManager(Context context, List<IMessage> list,
                            View.OnLongClickListener longClick, View.OnClickListener headClickListener,
                            View.OnClickListener reSendMsgClickListener) {
        super(context, list);
        mContentLongClickListener = longClick;
        mHeadClickListener = headClickListener;
        mReSendmsgClickListener = reSendMsgClickListener;
        RequestQueue mRequestQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache cache = IMImageCache.findOrCreateCache(context, Constants.imageRootPath);
        mImageLoader = new ImageLoader(mRequestQueue, cache);
        // A batched response delay of 0 hands each finished image response to the loader as soon
        // as it arrives instead of grouping them.
        mImageLoader.setBatchedResponseDelay(0);
    }

    /**
     * Convenience form with no head-click or resend listener, so createConvertView leaves the head
     * and send-state views without click handlers.
     */
    public MusicViewManager(Context context, List<IMessage> list,
                            View.OnLongClickListener longClick) {
        this(context, list, longClick, null, null);
    }

    @SuppressWarnings("deprecation")
    public View createConvertView() {
        // The holder is stored as the row's tag, which getView checks to decide whether a recycled
        // view can be reused. Listeners attached here stay on the view for every later bind.
        View convertView = View.inflate(mContext, R.layout.template_music_item, null);
        MusicViewHolder holder = new MusicViewHolder();
        holder.time = (TextView) convertView.findViewById(R.id.show_time);
        holder.timeLine = (ImageView) convertView.findViewById(R.id.line);
        holder.leftHead = (ImageView) convertView.findViewById(R.id.left_head);
        holder.rightHead = (ImageView) convertView.findViewById(R.id.right_head);
        if (mHeadClickListener != null) {
            holder.leftHead.setOnClickListener(mHeadClickListener);
            holder.rightHead.setOnClickListener(mHeadClickListener);
        }
        holder.contentLayout = convertView.findViewById(R.id.content_layout);

        holder.sendStatus = convertView.findViewById(R.id.send_state);
        holder.sendStateProgress = convertView.findViewById(R.id.send_state_progress);
        if (mReSendmsgClickListener != null) {
            holder.sendStatus.setOnClickListener(mReSendmsgClickListener);
        }
        holder.horizontalLeftImg = (WXNetworkImageView) convertView.findViewById(R.id.share_left_img);
        holder.horizontalTitleText = (TextView) convertView.findViewById(R.id.title_text);
        holder.horizontalDescription = (TextView) convertView.findViewById(R.id.description_text);

        holder.leftFrom = (TextView) convertView.findViewById(R.id.left_from);
        holder.leftName = (TextView) convertView.findViewById(R.id.left_name);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Shared by every row. It reads the position from the R.id.pubplat_list_position tag that
     * handleMusicView set on the content layout, so it always acts on the message currently bound
     * to that row.
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag(R.id.pubplat_list_position);
            // Rows bound without that tag, or with a non-Integer value, are ignored and nothing
            // happens.
            if (tag != null && tag instanceof Integer) {
                int position = (Integer) tag;
                IMessage msg = mMsgList.get(position);
                BaseTemplateMsg templateMsg = null;
                // Both message kinds carry a template payload, and any payload that is not a
                // MusicTemplateMsg is ignored.
                if (msg instanceof PluginNotifyMessage) {
                    templateMsg = ((PluginNotifyMessage) msg).getTemplateMsg();
                } else if (msg instanceof TemplateMessage) {
                    templateMsg = ((TemplateMessage) msg).getTemplateMsg();
                }
                if (templateMsg instanceof MusicTemplateMsg) {
                    MusicTemplateMsg musicMsg = (MusicTemplateMsg) templateMsg;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Uri uri = Uri.parse(musicMsg.getMusicUrl());
                    intent.setDataAndType(uri, "audio/*");
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(mContext, "请安装流媒体播放器", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };


    /**
     * Caches the views found in createConvertView, so binding a recycled row needs no further
     * findViewById calls.
     */
    private class MusicViewHolder {
        //时间
        protected TextView time;
        //时间线
        protected ImageView timeLine;
        //左侧头像
        protected ImageView leftHead;
        //右侧头像
        protected ImageView rightHead;

        protected View contentLayout;
        public View sendStatus;
        public View sendStateProgress;

        private WXNetworkImageView horizontalLeftImg;
        private TextView horizontalTitleText;
        private TextView horizontalDescription;

        private TextView leftFrom;
        protected TextView leftName;
    }

    /**
     * Always returns true. The time views are hidden first so a recycled row never shows an old
     * time; showPluginMsgTime or showMsgTime may show them again below.
     */
    public boolean handleMusicView(View view,
                                   int position,
                                   ContactHeadLoadHelper contactHeadLoadHelper) {
        MusicViewHolder holder = (MusicViewHolder) view.getTag();
        holder.time.setVisibility(View.GONE);
        holder.timeLine.setVisibility(View.GONE);
        if (mMsgList == null
                || position >= mMsgList.size()
                || holder == null) {
            return true;
        }
        IMessage item = mMsgList.get(position);
        BaseTemplateMsg baseMsg = null;
        // Stays 0 for items that are neither plugin nor template messages, so the music branch
        // below is skipped for them.
        int detailContentType = 0;
        if (item instanceof PluginNotifyMessage) {
            PluginNotifyMessage msg = (PluginNotifyMessage) item;
            detailContentType = msg.getDetailContentType();
            baseMsg = msg.getTemplateMsg();
            showPluginMsgTime((PluginNotifyMessage) item, holder.time, holder.timeLine, mContext);
        } else if (item instanceof TemplateMessage) {
            TemplateMessage msg = (TemplateMessage) item;
            baseMsg = msg.getTemplateMsg();
            detailContentType = msg.getTmpid();
        }
        holder.contentLayout.setVisibility(View.VISIBLE);
        // This tag is what mOnClickListener reads to find the message.
        holder.contentLayout.setTag(R.id.pubplat_list_position, position);
        // The row gets its music content only when the detail type is 20007 and the payload really
        // is a MusicTemplateMsg. Otherwise the title, description and cover keep whatever the
        // recycled view held.
        if (detailContentType == 20007
                && baseMsg instanceof MusicTemplateMsg) {
            MusicTemplateMsg textMessage = (MusicTemplateMsg) baseMsg;
            holder.contentLayout.setBackgroundResource(R.drawable.weitao_msg_bg);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setOnClickListener(mOnClickListener);
            if (mContentLongClickListener != null) {
                holder.contentLayout.setOnLongClickListener(mContentLongClickListener);
                // Also stores the position as the view's default tag, where the long-click
                // listener can read it.
                holder.contentLayout.setTag(position);
            }
            String title = textMessage.getTitle();
            holder.horizontalTitleText.setText(title);
            String description = textMessage.getDescription();
            holder.horizontalDescription.setText(description);
            String iconUrl = textMessage.getCoverUrl();
            holder.horizontalLeftImg.setVisibility(View.VISIBLE);
            setImageView(holder.horizontalLeftImg, iconUrl);
        }
        // Left or right placement, message time and the from label apply only to TemplateMessage
        // items and only when a head loader is given. Plugin messages keep the layout they were
        // inflated with.
        if (item instanceof TemplateMessage && contactHeadLoadHelper != null) {
            TemplateMessage message = (TemplateMessage) item;
            // The account lid is compared with the message author id to decide whether the message
            // is the user's own.
            String lid = mAccount.getLid();
            changeLayoutLeftOrRight(contactHeadLoadHelper, holder, message, lid);
            showMsgTime(position, holder.time, holder.timeLine);
            //显示from
            String from = baseMsg.getFrom();
            // An empty or null from value hides the label, so a recycled row does not show the
            // previous sender's text.
            if (!TextUtils.isEmpty(from)) {
                holder.leftFrom.setText(from);
                holder.leftFrom.setVisibility(View.VISIBLE);
            } else {
                holder.leftFrom.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * 左右变化
     */
    protected void changeLayoutLeftOrRight(ContactHeadLoadHelper contactHeadLoadHelper,
                                           MusicViewHolder holder, TemplateMessage msg,
                                           String account) {
        // Side mode is used only when the layout string equals "side", ignoring case. Any other
        // value, or an empty one, gives the centred layout with both heads hidden.
        String layout = msg.getLayout();
        boolean isSide = !TextUtils.isEmpty(layout) && "side".equalsIgnoreCase(layout);

        // The send indicators and name are reset to GONE first, so only the current message's
        // state turns them back on.
        holder.sendStatus.setVisibility(View.GONE);
        holder.sendStateProgress.setVisibility(View.GONE);
        holder.leftName.setVisibility(View.GONE);

        // A message written by this account goes on the right. For example, if the lid and the
        // author id are both "u1", the right head is loaded and the left head is set to INVISIBLE,
        // which keeps its space so the bubble stays beside it.
        if (TextUtils.equals(account, msg.getAuthorId())) {
            //变成右边显示
            if (isSide) {
                contactHeadLoadHelper.setHeadView(holder.rightHead, msg.getAuthorId(), false);
                holder.rightHead.setVisibility(View.VISIBLE);
                holder.rightHead.setTag(R.id.head, msg.getAuthorId());
                holder.leftHead.setVisibility(View.INVISIBLE);
                holder.contentLayout.setBackgroundResource(R.drawable.comment_r_nested);
                // A message still in the init state shows the resend view, with the message stored
                // as its tag. A sending message shows the progress view instead.
                if (msg.getHasSend() == MessageType.SendState.init) {
                    holder.sendStatus.setVisibility(View.VISIBLE);
                    holder.sendStatus.setTag(msg);
                } else if (msg.getHasSend() == MessageType.SendState.sending) {
                    holder.sendStateProgress.setVisibility(View.VISIBLE);
                }
            } else {
                holder.rightHead.setVisibility(View.GONE);
                holder.leftHead.setVisibility(View.GONE);
                holder.contentLayout.setBackgroundResource(R.drawable.weitao_msg_bg);
            }

            // The content is anchored between the two head views. When both heads are GONE in
            // non-side mode, the bubble is laid out without their width.
            RelativeLayout.LayoutParams contentParam = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            contentParam.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
            contentParam.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
            if (msg.getHasSend() == MessageType.SendState.init) {
                holder.sendStatus.setVisibility(View.VISIBLE);
                holder.sendStatus.setTag(msg);
            } else if (msg.getHasSend() == MessageType.SendState.sending) {
                holder.sendStateProgress.setVisibility(View.VISIBLE);
            }
        } else {
            //变成左边显示
            if (isSide) {
                // Messages from others go on the left. The author id is stored under R.id.head,
                // and the left name is shown through setLeftName.
                holder.leftHead.setTag(R.id.head, msg.getAuthorId());
                contactHeadLoadHelper.setHeadView(holder.leftHead, msg.getAuthorId(), false);
                holder.leftHead.setVisibility(View.VISIBLE);
                holder.rightHead.setVisibility(View.INVISIBLE);
                holder.contentLayout.setBackgroundResource(R.drawable.comment_l_nested);
                setLeftName(holder.leftName, msg);
            } else {
                holder.leftHead.setVisibility(View.GONE);
                holder.contentLayout.setBackgroundResource(R.drawable.weitao_msg_bg);
                holder.rightHead.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams contentParam = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            contentParam.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
            contentParam.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
        }
    }

    /**
     * The same grey drawable is used as both placeholder and error image, so a cover that is
     * missing or fails to load looks the same as one still loading.
     */
    private void setImageView(WXNetworkImageView imageView, String iconUrl) {
        imageView.setEnable(true);
        imageView.setIMImageUrl(iconUrl);
        imageView.setDefaultImageResId(R.drawable.wq_common_grey_btn_bg);
        imageView.setIMErrorImageResId(R.drawable.wq_common_grey_btn_bg);
    }

    public View getView(int position, View convertView, ViewGroup parent, ContactHeadLoadHelper contactHeadLoadHelper) {
        // A view whose tag is not a MusicViewHolder, such as a row built by another manager, is
        // replaced with a fresh inflation rather than cast.
        if (convertView == null || !(convertView.getTag() instanceof MusicViewHolder)) {
            convertView = createConvertView();
        }
        MusicViewHolder holder = (MusicViewHolder) convertView.getTag();
        if (holder == null) {
            return null;
        }
        // An out-of-range position, or a missing list, returns null instead of a bound view.
        if (mMsgList == null || position < 0 || position >= mMsgList.size()) {
            return null;
        }
        handleMusicView(convertView, position, contactHeadLoadHelper);
        return convertView;
    }
}
