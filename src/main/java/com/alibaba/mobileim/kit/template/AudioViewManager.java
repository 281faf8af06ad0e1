/*
 * Binds and plays audio template messages in a chat list. createConvertView inflates one row that
 * holds left, right and center variants of an audio bubble. handleAudioView picks one variant per
 * message and shows a download, failure or idle icon, and a tap on the content area reaches
 * onClick, which calls playAudio. Rows whose audio is still in the init download state are queued
 * in audioSet during binding, and refreshAudio later starts one download task per queued message
 * and empties the queue. A single lazily created ChattingPlayer plays clips, and
 * currentViewFlipper, currentImageView and currentAudioPosition record the animated row until
 * stopAudio or onCompletion resets them.
 */
package com.alibaba.mobileim.kit.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.ImageSwitcher;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.gingko.model.message.templateMsg.AudioTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.BaseTemplateMsg;
import com.alibaba.mobileim.kit.chat.task.AsyncLoadFileTask;
import com.alibaba.mobileim.kit.common.ChattingPlayer;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.IFileMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 * Acts as the completion listener of its own player and as the click listener of each row's
 * content layout when multi-select is off.
 */
public class AudioViewManager extends SubMsgViewManager implements
        MediaPlayer.OnCompletionListener,View.OnClickListener {
    public static final String TAG = "AudioViewManager";
    /**
     * Flipper of the row whose clip was last started. stopAudio, onCompletion and the next
     * playAudio use it to stop that row's animation even after the list has moved on.
     */
    private ViewFlipper currentViewFlipper;
    /**
     * Idle icon paired with currentViewFlipper. It is hidden while the clip plays and shown again
     * when playback stops or completes.
     */
    private ImageView currentImageView;
    /**
     * Created on the first successful playAudio call and reused for every later clip, so only one
     * clip plays at a time.
     */
    private ChattingPlayer player;
    /**
     * Plays the bundled completion sound. It is created on first need in onCompletion and released
     * and nulled by recycle, so it is rebuilt lazily after a recycle.
     */
    private MediaPlayer completePlayer;
    private UserContext mUserContext;
    /**
     * Messages seen in the init download state during binding, kept in insertion order. A message
     * already in the set is not added again, and refreshAudio drains the set.
     */
    private Set<IFileMessage> audioSet;
    private BaseAdapter mAdapter;
    private View.OnLongClickListener mContentLongClickListener;
    private View.OnClickListener mHeadClickListener;
    private View.OnClickListener mOnResendMsgClickListener;
    private View.OnClickListener contentClickListener;
    private String selfId;
    /**
     * Display density, used to turn the dp sizes in changeLayoutLeftOrRight into pixels.
     */
    private float scale;

    /**
     * List position of the playing row, or -1 after stopAudio or onCompletion. It starts at 0, but
     * binding only compares it while the player reports it is playing.
     */
    private int currentAudioPosition;

    /**
     * The own user id is read once here. Later comparisons against message authors use this cached
     * value.
     */
    public AudioViewManager(UserContext userContext,
                                   Context context, List<YWMessage> msgList,
                                   BaseAdapter adapter,
                                   View.OnLongClickListener contentLongClickListener,
                                   View.OnClickListener headClickListener,
                                   View.OnClickListener onResendMsgClickListener,
                                   View.OnClickListener contentClickListener) {
        super(userContext, context, msgList);
        mUserContext = userContext;
        selfId = mUserContext.getShortUserId();
        this.scale = context.getResources().getDisplayMetrics().density;
        audioSet = new LinkedHashSet<IFileMessage>();
        mAdapter = adapter;
        mContentLongClickListener = contentLongClickListener;
        mHeadClickListener = headClickListener;
        mOnResendMsgClickListener = onResendMsgClickListener;
        this.contentClickListener = contentClickListener;
    }

    @Override
    public View createConvertView() {
        // Every view lookup happens once per inflated row and is cached in the holder, so a rebind
        // never calls findViewById. Listeners that do not depend on the position are attached here
        // as well.
        View convertView = View.inflate(mContext,
                R.layout.aliwx_template_audio_item, null);
        AudioViewHolder holder = new AudioViewHolder();
        holder.rootView = convertView;
        // 单条信息的时间
        holder.audioRightTime = (TextView) convertView
                .findViewById(R.id.audio_right_time);
        // 音频message process
        holder.downloadRightAudioProgress = (ProgressBar) convertView
                .findViewById(R.id.download_right_audio_progress);
        holder.downloadRightAudioFail = (ImageView) convertView
                .findViewById(R.id.download_right_audio_fail);
        holder.rightAudioNotPlaying = (ImageView) convertView
                .findViewById(R.id.right_audio_notplaying);
        holder.rightAudio = (ViewFlipper) convertView
                .findViewById(R.id.right_audio);
        holder.rightAudioLayout = convertView
                .findViewById(R.id.right_audio_layout);

        holder.mSelectBox = (CheckBox) convertView
                .findViewById(R.id.menu_more_selected);

        // 音频message process
        holder.audioLeftTime = (TextView) convertView
                .findViewById(R.id.audio_left_time);
        holder.downloadAudioProgress = (ProgressBar) convertView
                .findViewById(R.id.download_audio_progress);
        holder.downloadAudioFail = (ImageView) convertView
                .findViewById(R.id.download_audio_fail);
        holder.leftAudioNotplaying = (ImageView) convertView
                .findViewById(R.id.left_audio_notplaying);
        holder.leftAudio = (ViewFlipper) convertView
                .findViewById(R.id.left_audio);
        holder.leftAudioLayout = convertView
                .findViewById(R.id.left_audio_layout);

        holder.audioCenterTime = (TextView) convertView
                .findViewById(R.id.audio_center_time);
        holder.centerAudioProgress = (ProgressBar) convertView
                .findViewById(R.id.center_audio_progress);
        holder.centerAudioFail = (ImageView) convertView
                .findViewById(R.id.center_audio_fail);
        holder.centerAudioNotplaying = (ImageView) convertView
                .findViewById(R.id.center_audio_notplaying);
        holder.centerAudio = (ViewFlipper) convertView
                .findViewById(R.id.center_audio);
        holder.centerAudioLayout = convertView.findViewById(R.id.center_audio_layout);

        holder.sendStatus = convertView
                .findViewById(R.id.send_state);
        holder.sendStateProgress = convertView.findViewById(R.id.send_state_progress);
        
        holder.leftHead = (WXNetworkImageView) convertView.findViewById(R.id.left_head);
        holder.rightHead = (WXNetworkImageView) convertView.findViewById(R.id.right_head);
        // The same head listener serves both avatars. Which user was tapped is carried by the tags
        // changeLayoutLeftOrRight sets on each head.
        if(mHeadClickListener != null) {
            holder.leftHead.setOnClickListener(mHeadClickListener);
            holder.rightHead.setOnClickListener(mHeadClickListener);
        }

        holder.time = (TextView) convertView.findViewById(R.id.show_time_text);
        holder.contentLayout = convertView.findViewById(R.id.content_layout);

        //定义对方头像和姓名的样式
        holder.leftFrom = (TextView) convertView.findViewById(R.id.left_from);

        holder.leftName = (TextView) convertView.findViewById(R.id.left_name);

        // The resend view also receives the message as its tag in changeLayoutLeftOrRight, when
        // the message is still unsent.
        if (mOnResendMsgClickListener != null) {
            holder.sendStatus.setOnClickListener(mOnResendMsgClickListener);
        }

        // 发送者信息
        holder.senderInfoViewHolder.senderInfoLayout = convertView.findViewById(R.id.sender_info_layout);
        holder.senderInfoViewHolder.senderNick = (TextView) convertView.findViewById(R.id.sender_name);
        
        // getView reuses a row only when this tag is an AudioViewHolder, and handleAudioView casts
        // it back without checking.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Fills a row for the message at position and returns false only when the position is outside
     * mMsgList. helper may be null, as getView passes it, and then the side or center choice and
     * the time label are skipped. msgIds is the multi-select checked list, and a null list leaves
     * the box's checked state as the recycled row had it.
     */
    public boolean handleAudioView(View convertView,
                        int position, ContactHeadParser helper,
                        boolean isShowMoreSelect, List<YWMessage> msgIds) {
        boolean handledByThisManager = true;
        AudioViewHolder holder = (AudioViewHolder) convertView.getTag();
        // fill value
        //多选框的处理
        if(isShowMoreSelect){
            holder.mSelectBox.setVisibility(View.VISIBLE);
        }else{
            holder.mSelectBox.setVisibility(View.GONE);
        }
        // The plain tag carries the position to contentClickListener. It is set even when the box
        // is hidden.
        holder.mSelectBox.setOnClickListener(contentClickListener);
        holder.mSelectBox.setTag(position);

        // Guards against positions outside the list. This happens when the adapter and mMsgList
        // change out of step.
        if (mMsgList != null && position < mMsgList.size() && position >= 0) {
            YWMessage msg = mMsgList.get(position);
            int tmpId = 0;
            BaseTemplateMsg baseTemplateMsg = null;
            //判断多选按钮的勾选状态
            if (msgIds != null && msgIds.contains(msg)) {
                holder.mSelectBox.setChecked(true);
            } else if (msgIds != null) {
                holder.mSelectBox.setChecked(false);
            }
            if (msg instanceof TemplateMessage) {
                TemplateMessage message = (TemplateMessage) msg;
                tmpId = ((TemplateMessage) msg).getTmpid();
                baseTemplateMsg = message.getTemplateMsg();
            }

            // This keyed tag is what onClick reads to find the message. The plain tag below can be
            // overwritten, but this one is not.
            holder.contentLayout.setTag(R.id.pubplat_list_position, position);

            // In multi-select mode a tap on the bubble goes to the external listener to toggle
            // selection. Otherwise it goes to onClick here and plays the clip.
            if(isShowMoreSelect){
                holder.contentLayout.setOnClickListener(contentClickListener);
                holder.contentLayout.setTag(position);
            }else{
                holder.contentLayout.setOnClickListener(this);
            }

            // The plain tag is set to the same position again, so the long-click and multi-select
            // paths both see the position.
            if (mContentLongClickListener != null) {
                holder.contentLayout.setOnLongClickListener(mContentLongClickListener);
                holder.contentLayout.setTag(position);
            }

            // 20006: 音频模板消息
            if (tmpId == 20006) {
                // Stays "center" when helper is null or the message is not a TemplateMessage. Only
                // a "side" value changes the outcome below.
                String layout = "center";

                if (msg instanceof TemplateMessage) {
                    // With a null helper, as from getView, the head, bubble and time setup in
                    // changeLayoutLeftOrRight never runs. The row keeps whatever that setup left
                    // from its last bind.
                    if (helper != null) {
                        layout = ((TemplateMessage) msg).getLayout();
                        changeLayoutLeftOrRight(helper, holder,
                                (AudioTemplateMsg) baseTemplateMsg, mUserContext.getShortUserId(),
                                layout, msg.getAuthorUserId(), msg);
                        showMsgTime(position, holder.time);
                        // For the user's own messages the select box is aligned to the left head's
                        // top and bottom, and for others to the content layout's.
                        if (TextUtils.equals(selfId,msg.getAuthorUserId())) {
                            RelativeLayout.LayoutParams boxParams = (RelativeLayout.LayoutParams) holder.mSelectBox.getLayoutParams();
                            boxParams.addRule(RelativeLayout.ALIGN_TOP, R.id.left_head);
                            boxParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.left_head);
                            holder.mSelectBox.setLayoutParams(boxParams);
                        } else {
                            RelativeLayout.LayoutParams boxParams1 = (RelativeLayout.LayoutParams) holder.mSelectBox.getLayoutParams();
                            boxParams1.addRule(RelativeLayout.ALIGN_TOP, R.id.content_layout);
                            boxParams1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.content_layout);
                            holder.mSelectBox.setLayoutParams(boxParams1);
                        }
                    }
                }

                // A "side" layout value, in any letter case, becomes "right" for the user's own
                // messages and "left" for others; any other value, including null, becomes
                // "center". From here on, layout is never null.
                if ("side".equalsIgnoreCase(layout)) {
                    if (TextUtils.equals(selfId,msg.getAuthorUserId())) {
                        // 是自己发送的消息
                        layout = "right";
                    } else {
                        layout = "left";
                    }
                } else {
                    layout = "center";
                }

                // All nine status icons are hidden first, so a recycled row never shows an icon
                // from another message. Exactly one branch below may then turn one back on.
                holder.downloadAudioProgress.setVisibility(View.GONE);
                holder.downloadAudioFail.setVisibility(View.GONE);
                holder.leftAudioNotplaying.setVisibility(View.GONE);
                holder.centerAudioProgress.setVisibility(View.GONE);
                holder.centerAudioFail.setVisibility(View.GONE);
                holder.centerAudioNotplaying.setVisibility(View.GONE);
                holder.downloadRightAudioProgress.setVisibility(View.GONE);
                holder.downloadRightAudioFail.setVisibility(View.GONE);
                holder.rightAudioNotPlaying.setVisibility(View.GONE);
                if (layout.equals("center")) {
                    // The row assumes the message implements IFileMessage. A message with template
                    // id 20006 that does not would throw a ClassCastException here.
                    IFileMessage centerMsg = (IFileMessage) msg;
                    boolean isPlaying = isPlaying();
                    // The download state decides the icon first. In init the spinner shows and the
                    // message is queued for refreshAudio, in fail the error icon shows, and once
                    // downloaded the idle icon shows except on the row at currentAudioPosition
                    // while the player is playing.
                    if (centerMsg.getDownloadState() == YWMessageType.DownloadState.init) {
                        holder.centerAudioProgress.setVisibility(View.VISIBLE);
                        audioSet.add(centerMsg);
                    } else if (centerMsg.getDownloadState() == YWMessageType.DownloadState.fail) {
                        holder.centerAudioFail.setVisibility(View.VISIBLE);
                    } else if (!isPlaying) {
                        holder.centerAudioNotplaying.setVisibility(View.VISIBLE);
                    } else if (isPlaying) {
                        // Example: row 5 is playing and row 3 is rebound. Since 3 != 5, row 3
                        // shows its idle icon while row 5 keeps it hidden.
                        if (position != getCurrentAudioPosition()) {
                            holder.centerAudioNotplaying.setVisibility(View.VISIBLE);
                        }
                    }

                } else if (layout.equals("right")) {
                    IFileMessage rightMsg = (IFileMessage) msg;
                    boolean isPlaying = isPlaying();
                    if (rightMsg.getDownloadState() == YWMessageType.DownloadState.init) {
                        holder.downloadRightAudioProgress.setVisibility(View.VISIBLE);
                        audioSet.add(rightMsg);
                    } else if (rightMsg.getDownloadState() == YWMessageType.DownloadState.fail) {
                        holder.downloadRightAudioFail.setVisibility(View.VISIBLE);
                    } else if (!isPlaying) {
                        holder.rightAudioNotPlaying.setVisibility(View.VISIBLE);
                    } else if (isPlaying) {
                        if (position != getCurrentAudioPosition()) {
                            holder.rightAudioNotPlaying.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (layout.equals("left")) {
                    IFileMessage leftMsg = (IFileMessage) msg;
                    boolean centerMsg = isPlaying();
                    if (leftMsg.getDownloadState() == YWMessageType.DownloadState.init) {
                        holder.downloadAudioProgress.setVisibility(View.VISIBLE);
                        audioSet.add(leftMsg);
                    } else if (leftMsg.getDownloadState() == YWMessageType.DownloadState.fail) {
                        holder.downloadAudioFail.setVisibility(View.VISIBLE);
                    } else if (!centerMsg) {
                        holder.leftAudioNotplaying.setVisibility(View.VISIBLE);
                    } else if (centerMsg) {
                        if (position != getCurrentAudioPosition()) {
                            holder.leftAudioNotplaying.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // tmpId is only set from a TemplateMessage, so baseTemplateMsg came from that
                // message. Its from text fills the leftFrom label, which is hidden when the text
                // is empty or null.
                String icon = baseTemplateMsg.getFrom();
                if (!TextUtils.isEmpty(icon)) {
                    holder.leftFrom.setText(icon);
                    holder.leftFrom.setVisibility(View.VISIBLE);
                } else {
                    holder.leftFrom.setVisibility(View.GONE);
                }
            }
            // Runs for every row in range, even when the template id is not 20006.
            handleMsgContentBottomPadding(holder, position);

            // This runs after handleMsgContentBottomPadding, because mergeMsgHead may hide the
            // name or head first. A visible name over a visible head pushes the head down by the
            // configured margin, and a head shown without a name gets no margin.
            if(holder.leftName.getVisibility() == View.VISIBLE && holder.leftHead.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams)holder.leftHead.getLayoutParams();
                imageLayoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.aliwx_topMargin_between_head_and_name);
            } else if(holder.leftHead.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams)holder.leftHead.getLayoutParams();
                imageLayoutParams.topMargin = 0;
            }
            
        } else {
            handledByThisManager = false;// 当前列表映射的内容找不到，不在下面具体逻辑处理viewholder
        }

        return handledByThisManager;
    }

    /**
     * Chooses side or center presentation and sizes the bubble from the clip length. helper must
     * be non-null because it is dereferenced for every side layout and for head rounding.
     * Everything is first reset to GONE, so each branch only turns on what it needs.
     */
    protected void changeLayoutLeftOrRight(final ContactHeadParser helper, final AudioViewHolder viewHolder,
                                           final AudioTemplateMsg msg, String shortUserNameFromAdapter,
                                           String layout, String messageAuthorId, final YWMessage ywMessage) {

        boolean isLeft = false;
        // Only a non-empty "side", in any letter case, puts the bubble beside a head. Any other
        // value, including null, centers it.
        if (!TextUtils.isEmpty(layout)) {
            // 只有side布局时在两侧显示，否则居中显示
            if (layout.equalsIgnoreCase("side")) {
                isLeft = true;
            }
        }

        // 未发送状态
        viewHolder.sendStatus.setVisibility(View.GONE);
        // The send-state views are shown again only for the user's own side messages that are
        // still init or sending.
        viewHolder.sendStateProgress.setVisibility(View.GONE);

        // left audio
        viewHolder.leftAudioLayout.setVisibility(View.GONE);

        // center audio
        viewHolder.centerAudioLayout.setVisibility(View.GONE);

        // right audio
        viewHolder.rightAudioLayout.setVisibility(View.GONE);

        // left head
        viewHolder.leftHead.setVisibility(View.GONE);

        // right head
        viewHolder.rightHead.setVisibility(View.GONE);

        // Keeps the low 32 bits of the play time as a non-negative seconds count, so it cannot go
        // negative.
        long time = msg.getPlayTime() & 0xFFFFFFFFL;
        String audioTimeStr = time + "\"";
        // The cap only applies to the width. The label was already built, so a 75-second clip
        // still reads 75" while its bubble is sized as if it were 60 seconds.
        if (time > 60) {
            time = 60L;
        }
        int basetimeMin = 54;
        double increate = 100.0 / 59;

        // A 30 dp high bubble. At density 2 that is 30*2+0.5 = 60.5, truncated to 60 px.
        int height = (int) (30 * scale + 0.5);
        // Width grows from 54 dp by 100/59 dp per second. Example: 10 s at density 2 gives
        // (54+16.95)*2+0.5 ≈ 142.4, so 142 px, and the 60-second cap gives about 311 px.
        int width = (int) ((basetimeMin + increate * time) * scale + 0.5);

        // Applied only to the left or right audio layout. Centered bubbles keep their own size and
        // instead get a full-width content layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                height);

        if (TextUtils.equals(shortUserNameFromAdapter,messageAuthorId)) { // 是自己的消息

            // Despite its name, isLeft here means side layout, which puts the user's own bubble to
            // the left of the right head.
            if (isLeft) { //右边放头像
                //内容 / 底色
                viewHolder.rightAudioLayout.setVisibility(View.VISIBLE);
                viewHolder.rightAudioLayout.setLayoutParams(params);
                viewHolder.audioRightTime.setText(audioTimeStr);

                //改变整体布局，设置ContentLayout位置
                RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
                // The rule is added to the existing params of the recycled row, so the content
                // layout is placed left of right_head.
                contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentParams.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
                viewHolder.contentLayout.setLayoutParams(contentParams);
                viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_comment_r);

                //状态:未发送/发送中
                if (ywMessage.getHasSend() == YWMessageType.SendState.init) {
                    // The resend view carries the message itself as its tag, and it shares the
                    // click listener set in createConvertView.
                    viewHolder.sendStatus.setVisibility(View.VISIBLE);
                    viewHolder.sendStatus.setTag(ywMessage);
                } else if (ywMessage.getHasSend() == YWMessageType.SendState.sending) {
                    viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
                }

                // A global switch selects the head loader. One way resolves the URL asynchronously
                // through helper, the other sets the avatar URL directly with the default image as
                // placeholder and error image.
                if (ImageSwitcher.useWxHeadImageLoader) {
                    helper.parse(messageAuthorId, ywMessage.getAuthorAppkey(), true,
                            new ContactHeadParser.ContactHeadParserCallback() {

                                @Override
                                public void onSuccess(String url, boolean needUpdateUi) {
                                    IMImageViewConfig config = new IMImageViewConfig(url);
                                    // When the callback reports no UI update is needed, the gray
                                    // feature flag is passed as true. The rounding settings come
                                    // from helper in both cases.
                                    GrayRoundRectFeature.safeSetGayAndRoundFeature(viewHolder.rightHead, !needUpdateUi, helper.isNeedRoundRectHead(), helper.getRoundRectRadius());
                                    viewHolder.rightHead.setImageUrl(config);
                                }

                                @Override
                                public void onError(Bitmap bm) {
                                    viewHolder.rightHead.setImageBitmap(bm);
                                }

                            });
                } else {
                    viewHolder.rightHead.setDefaultImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
                    viewHolder.rightHead.setIMErrorImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
                    viewHolder.rightHead.setImageUrl(getAvatar(messageAuthorId, ywMessage.getAuthorAppkey()), false, helper.isNeedRoundRectHead(), helper.getRoundRectRadius());
                }
                viewHolder.rightHead.setVisibility(View.VISIBLE);

                // The author id and the message are stored under separate keys, so the shared head
                // click listener can tell who and which message was tapped.
                viewHolder.rightHead.setTag(R.id.head, messageAuthorId);
                viewHolder.rightHead.setTag(R.id.chat_main_frame_layout, ywMessage);

            } else {    // 中间显示
                //main left
                viewHolder.rightHead.setVisibility(View.GONE);
                //center
                viewHolder.centerAudioLayout.setVisibility(View.VISIBLE);
                viewHolder.audioCenterTime.setText(audioTimeStr);

                //改变整体背景色
                ViewGroup.LayoutParams contentParams = viewHolder.contentLayout.getLayoutParams();
                // Center layout stretches the content to the full row width and uses the center
                // background instead of a speech bubble.
                contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                viewHolder.contentLayout.setLayoutParams(contentParams);
                viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_center_audio_backgroud_from);
            }
        } else {  // 是别人的消息
            if (isLeft) {  // 左边显示

                // main left
                //时间
                viewHolder.audioLeftTime.setText(audioTimeStr);
                // Only this branch and the other user's center branch make their time label
                // visible explicitly. The user's own branches only set its text.
                viewHolder.audioLeftTime.setVisibility(View.VISIBLE);
                //头像
                viewHolder.leftHead.setTag(R.id.head, messageAuthorId);
                viewHolder.leftHead.setTag(R.id.chat_main_frame_layout, ywMessage);
                if (ImageSwitcher.useWxHeadImageLoader) {
                    helper.parse(messageAuthorId, ywMessage.getAuthorAppkey(), true,
                            new ContactHeadParser.ContactHeadParserCallback() {

                                @Override
                                public void onSuccess(String url, boolean needUpdateUi) {
                                    IMImageViewConfig config = new IMImageViewConfig(url);
                                    GrayRoundRectFeature.safeSetGayAndRoundFeature(viewHolder.leftHead, !needUpdateUi, helper.isNeedRoundRectHead(), helper.getRoundRectRadius());
                                    viewHolder.leftHead.setImageUrl(config);
                                }

                                @Override
                                public void onError(Bitmap bm) {
                                    viewHolder.leftHead.setImageBitmap(bm);
                                }

                            });
                } else {
                    viewHolder.leftHead.setDefaultImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
                    viewHolder.leftHead.setIMErrorImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
                    viewHolder.leftHead.setImageUrl(getAvatar(messageAuthorId, ywMessage.getAuthorAppkey()), false, helper.isNeedRoundRectHead(), helper.getRoundRectRadius());
                }
                viewHolder.leftHead.setVisibility(View.VISIBLE);
                //左边框
                viewHolder.leftAudioLayout.setVisibility(View.VISIBLE);
                viewHolder.leftAudioLayout.setLayoutParams(params);

                //改变整体布局，设置ContentLayout位置
                RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
                contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Mirrors the user's own side case: the bubble sits right of the left head and
                // uses the left bubble background.
                contentParams.addRule(RelativeLayout.RIGHT_OF,R.id.left_head);
                viewHolder.contentLayout.setLayoutParams(contentParams);
                viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_comment_l);
                
                // The name and sender info are filled only for other users' side messages. The
                // centered branch leaves them as the row had them.
                setLeftName(viewHolder.leftName,ywMessage,viewHolder.senderInfoViewHolder);
            } else { // 中间显示
                // main left
                viewHolder.leftHead.setVisibility(View.GONE);

                //center
                viewHolder.centerAudioLayout.setVisibility(View.VISIBLE);
                viewHolder.audioCenterTime.setText(audioTimeStr);
                viewHolder.audioCenterTime.setVisibility(View.VISIBLE);

                //改变整体背景色
                ViewGroup.LayoutParams contentParams = viewHolder.contentLayout.getLayoutParams();
                contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                viewHolder.contentLayout.setLayoutParams(contentParams);
                viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_center_audio_backgroud_from);
            }
        }
    }

    /**
     * Plays or stops the clip behind the tapped row v. It does nothing unless the audio is
     * downloaded and the message is a Message. Read state is stored before any playback change,
     * and the tapped row's flipper and idle icon are chosen from the same side or center rule used
     * in binding.
     */
    public void playAudio(YWMessage msg, View v,int position) {
        IFileMessage audioMessage = (IFileMessage) msg;
        // Messages still downloading or failed are ignored. Their rows show the spinner or error
        // icon instead.
        if (audioMessage.getDownloadState() == YWMessageType.DownloadState.success) {
            if (player == null) {
                player = new ChattingPlayer();
                player.setOnCompletionListener(this);
            }
            if (msg instanceof Message) {// 设置为已读
                // The read state is written to memory and to the messages table. The row is
                // matched on message id, sender and conversation, so the unread dot stays hidden
                // after a rebind.
                if (((Message) msg).getHasRead() != YWMessageType.ReadState.read) {
                    ((Message) msg).setHasRead(YWMessageType.ReadState.read);
                    DataBaseUtils.updateValue(
                            IMChannel.getApplication(),
                            Constract.Messages.CONTENT_URI,
                            mUserContext.getShortUserId(),
                            "messageId=? and sendId=? and conversationId=?",
                            new String[] { String.valueOf(msg.getMsgId()),
                                    msg.getAuthorUserId(),
                                    msg.getConversationId() }, (Message) msg);
                    // The unread marker may be absent from this layout, hence the null check.
                    View unread = v.findViewById(R.id.audio_unread);
                    if (unread != null) {
                        unread.setVisibility(View.GONE);
                    }
                }
                BaseTemplateMsg temp = null;
                String layout = "center";
                if (msg instanceof TemplateMessage) {
                    temp = ((TemplateMessage) msg).getTemplateMsg();
                    layout = ((TemplateMessage) msg).getLayout();
                }
                // Only an AudioTemplateMsg has an audio URL, so other templates are marked read
                // but not played.
                if (temp instanceof AudioTemplateMsg) {
                    AudioTemplateMsg mmsg = (AudioTemplateMsg) temp;

                    // Must match the rule in handleAudioView, otherwise the flipper looked up here
                    // would belong to a hidden variant.
                    if ("side".equalsIgnoreCase(layout)) {
                        if (TextUtils.equals(selfId,msg.getAuthorUserId())) {
                            layout = "right";
                        } else {
                            layout = "left";
                        }
                    } else {
                        layout = "center";
                    }
                    // Recorded before the play or stop choice below, so it holds the tapped row
                    // even when that tap stops playback.
                    currentAudioPosition = position;
                    String audioUrl = mmsg.getAudioUrl();
                    // A remote URL is mapped to a file in the storage directory named by
                    // WXUtil.getMD5FileName of the URL. A URL that already starts with that
                    // directory is used as is.
                    if(!TextUtils.isEmpty(audioUrl) && !audioUrl.startsWith(StorageConstant.getFilePath())) {
                        String fileName = WXUtil.getMD5FileName(audioUrl);
                        audioUrl = StorageConstant.getFilePath() + File.separator + fileName;
                    }
                    ImageView currentImage = null;
                    ViewFlipper currentFlipper = null;
                    // Each layout has its own flipper and idle icon in the same row. Any other
                    // layout value would leave both null, but the rule above yields only these
                    // three values.
                    if ("right".equals(layout)) {
                        currentFlipper = (ViewFlipper) v
                                .findViewById(R.id.right_audio);
                        currentImage = (ImageView) v
                                .findViewById(R.id.right_audio_notplaying);
                    } else if ("left".equals(layout)) {
                        currentFlipper = (ViewFlipper) v
                                .findViewById(R.id.left_audio);
                        currentImage = (ImageView) v
                                .findViewById(R.id.left_audio_notplaying);
                    } else if ("center".equals(layout)) {
                        currentFlipper = (ViewFlipper) v
                                .findViewById(R.id.center_audio);
                        currentImage = (ImageView) v
                                .findViewById(R.id.center_audio_notplaying);
                    }
                    // While a clip plays, the old row's animation is reset and the player paused.
                    // A new clip starts only if a different flipper was tapped, so tapping the
                    // playing row acts as stop.
                    if (player.isPlaying()) {
                        // 上一段音频在播放，停止上一段音频播放
                        if (currentViewFlipper != null) {
                            currentViewFlipper.stopFlipping();
                            currentViewFlipper.setDisplayedChild(0);
                            currentViewFlipper.setVisibility(View.GONE);
                            if (currentImageView != null) {
                                currentImageView.setVisibility(View.VISIBLE);
                            }
                            player.pause();
                        }
                        // Flippers are compared by identity. A recycled row showing another
                        // message has the same flipper object, so a tap there after scrolling
                        // counts as the same row.
                        if (currentFlipper != currentViewFlipper) { // 点击的不是同一个, 播放新的
                            currentViewFlipper = currentFlipper;
                            currentViewFlipper.setVisibility(View.VISIBLE);
                            currentViewFlipper.startFlipping();
                            if (currentImage != currentImageView) { // 如果需要播放新的音频，则刷新当前动画状态的View
                                currentImageView = currentImage;
                                currentImageView.setVisibility(View.GONE);
                            }
                            // Clearing the flag lets onCompletion play the completion sound for
                            // this clip.
                            setPlaySynth(false);
                            player.play(audioUrl);
                        }
                    } else {// 点击播放音频
                        // Nothing is playing, so the tapped row simply becomes current and starts
                        // animating.
                        currentViewFlipper = currentFlipper;
                        currentImageView = currentImage;
                        currentViewFlipper.setVisibility(View.VISIBLE);
                        currentImageView.setVisibility(View.GONE);
                        currentViewFlipper.startFlipping();
                        setPlaySynth(false);
                        player.play(audioUrl);
                    }
                }
            }
        }
    }
    
    /**
     * The flag is read and written only through these synchronized accessors. It is false while a
     * clip started by playAudio is pending completion and true otherwise.
     */
    private synchronized boolean isPlaySynth() {
        return isPlaySynth;
    }
    
    private synchronized void setPlaySynth(boolean isPlaySynth) {
        this.isPlaySynth = isPlaySynth;
    }

    /**
     * Starts true, so a completion before any playAudio call does not play the completion sound.
     */
    private boolean isPlaySynth = true;
    
    /**
     * currentViewFlipper and currentImageView are left untouched, so a later stopAudio can still
     * reset that row's views.
     */
    public void recycle() {
        if (player != null) {
            player.recycle();
        }
        if (completePlayer != null) {
            completePlayer.release();
            completePlayer = null;
        }
    }

    /**
     * Pauses rather than releases the player, so the next playAudio reuses it. The position is
     * reset only if something was playing.
     */
    public void stopAudio() {
        if (null != player && player.isPlaying()) {
            player.pause();
            currentAudioPosition = -1;
        }

        // The animation reset runs even when nothing plays. It stops flipping, so a later
        // onCompletion would skip the completion sound.
        if (currentViewFlipper != null) {
            currentViewFlipper.stopFlipping();
            currentViewFlipper.setDisplayedChild(0);
            currentViewFlipper.setVisibility(View.GONE);
            if (currentImageView != null) {
                currentImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fallback binding without a head parser or multi-select state. Rows bound here keep the
     * center default, and no side layout is chosen.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View createView = null;
        // A recycled view from another view type is not reused, because its tag holds a different
        // holder.
        if (convertView != null && convertView.getTag() instanceof AudioViewHolder) {
            createView = convertView;
        } else {
            createView = createConvertView();
        }

        AudioViewHolder holder = (AudioViewHolder) createView.getTag();
        if (null != holder) {
            // Returns null for a position outside the list rather than an empty row.
            if (mMsgList != null && position < mMsgList.size() && position >= 0) {
                handleAudioView(createView, position, null, false, null);
                return createView;
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * One instance per inflated row, stored as the row's tag. It holds all three bubble variants
     * and both heads, and binding shows only one variant at a time.
     */
    private class AudioViewHolder {
        // 音频message process
        private TextView audioRightTime;
        private ProgressBar downloadRightAudioProgress;
        private ImageView downloadRightAudioFail;
        private ImageView rightAudioNotPlaying;
        private ViewFlipper rightAudio;
        public View sendStatus;
        public View sendStateProgress;
        // 音频message process
        private TextView audioLeftTime;
        private ProgressBar downloadAudioProgress;
        private ImageView downloadAudioFail;
        private ImageView leftAudioNotplaying;
        private ViewFlipper leftAudio;

        private TextView audioCenterTime;
        private ProgressBar centerAudioProgress;
        private ImageView centerAudioFail;
        private ImageView centerAudioNotplaying;
        private ViewFlipper centerAudio;

        private View rightAudioLayout;
        private View leftAudioLayout;
        private View centerAudioLayout;

        protected WXNetworkImageView leftHead;
        protected WXNetworkImageView rightHead;

        protected TextView time;
        private View contentLayout;
        private TextView leftFrom;
        protected TextView leftName;
        private View rootView;
        // 多选按钮
        public CheckBox mSelectBox;
        
        /**
         * Created with the holder so createConvertView can fill its fields directly.
         */
        public SenderInfoViewHolder senderInfoViewHolder = new SenderInfoViewHolder();
    }

    /**
     * Called by the player when a clip ends. It always restores the idle icon and clears
     * currentAudioPosition. The completion sound plays only if playAudio cleared the flag and the
     * flipper is still animating, which stopAudio prevents.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (currentViewFlipper != null) {
            currentViewFlipper.setVisibility(View.GONE);
        }

        if (currentImageView != null) {
            currentImageView.setVisibility(View.VISIBLE);
        }

        // -1 matches no list position, so the next bind shows idle icons on every row.
        currentAudioPosition = -1;
        
        // The flipper was already hidden above, but isFlipping still reports its running state, so
        // this check still works.
        if (!isPlaySynth() && currentViewFlipper != null && currentViewFlipper.isFlipping()) {
            currentViewFlipper.stopFlipping();
            currentViewFlipper.setDisplayedChild(0);

            // A null context or a failed create leaves completePlayer null, and the sound is then
            // skipped.
            if (completePlayer == null && mContext != null) {
                completePlayer = MediaPlayer.create(mContext, R.raw.aliwx_play_completed);
            }
            if (completePlayer != null) {
                completePlayer.setLooping(false);
                completePlayer.start();
            }
            
        }
        // Set back to true after every completion, so a later completion without a new playAudio
        // call stays silent.
        setPlaySynth(true);

    }

    /**
     * Wired only when multi-select is off. It reads the position from the keyed tag that
     * handleAudioView sets.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.content_layout) {
            WxLog.d("test",""+v.getId());
            Object positionObj = v.getTag(R.id.pubplat_list_position);
            // The instanceof check also covers null, so a view without the keyed tag is ignored.
            if (positionObj == null || !(positionObj instanceof Integer)) {
                return;
            }
            int position = (Integer)positionObj;
            if (mMsgList != null && position < mMsgList.size() && position >= 0) {
                YWMessage msg = mMsgList.get(position);
                playAudio(msg, v, position);
            }
        }

    }

    /**
     * False until the first playable message has created the player.
     */
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }


    /**
     * Starts downloads for messages queued during binding. Each message gets its own
     * AsyncLoadFileTask unless its URL is empty or already loading, and the adapter is passed to
     * the task.
     */
    public void refreshAudio() {
        if (audioSet.size() > 0) {// 缓存的音频队列
            // The set and the number 10 go to IMUtil.removeLinkedHashSet before any task starts.
            // Only what remains in the set is loaded in this pass.
            IMUtil.removeLinkedHashSet(audioSet, 10);
            for (IFileMessage message : audioSet) {// 启动新线程下载
                try{
                    String audioUrl = null;
                    BaseTemplateMsg templateMsg = null;
                    if(message instanceof TemplateMessage) {
                        templateMsg = ((TemplateMessage) message).getTemplateMsg();
                    }
                    if(templateMsg instanceof AudioTemplateMsg) {
                        AudioTemplateMsg audiotemplatemsg =  (AudioTemplateMsg) templateMsg;
                        audioUrl = audiotemplatemsg.getAudioUrl();
                        WxLog.d("AudioViewManagerLOAD_URL ", audioUrl);
                        // The isPathInLoading check keeps a message that is bound again from
                        // starting a second download of the same URL. The message is cast to
                        // Message for the task.
                        if (message != null && !TextUtils.isEmpty(audioUrl) && !AsyncLoadFileTask.isPathInLoading(audioUrl)) {
                            new AsyncLoadFileTask(mUserContext, mAdapter, (Message)message).execute(audioUrl);
                        }
                    }
                } catch (RejectedExecutionException ex) {
                    // A rejected task is logged and the loop goes on with the next message.
                    WxLog.w(TAG, "refreshAudio", ex);
                }

            }
            // The queue is emptied even for messages whose task was skipped or rejected. A row
            // still in init state queues itself again on its next bind.
            audioSet.clear();
        }
    }

    /**
     * Binding compares this value to decide which row keeps its idle icon hidden.
     */
    public int getCurrentAudioPosition() {
        return currentAudioPosition;
    }
    
    /**
     * Sets the row's bottom padding from its neighbours and decides whether heads may merge. Three
     * sub types are handled as notices, and center or fullscreen templates never merge. The last
     * row gets no padding here unless merging applies.
     */
    private void handleMsgContentBottomPadding(AudioViewHolder holder, int position) {
        YWMessage curMsg = mMsgList.get(position);
        YWMessage nextMsg = null;
        // Merging is first enabled by the global SDK config. The checks below can only turn it
        // off.
        boolean enableMerge = YWAPI.getYWSDKGlobalConfig().enableMergeMsgHead();
        boolean isDateMsg = true;
        final int baseHeight = getResources().getDimensionPixelSize(R.dimen.aliwx_chat_sys_msg_v_margin);// 系统消息间相隔的高度
        final int defaultHeight = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);// 默认相邻消息高度
        final int leftPadding = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
        final int rightPadding = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
        // The last row has no next message, so the padding block below is skipped for it.
        if (position < mMsgList.size() - 1) {
            nextMsg = mMsgList.get(position + 1);
        }
    
        // 下一条消息如果是系统消息，高度为baseheight
        if (nextMsg != null) {
            boolean isNextNoticeMsg = false;
            boolean isCurrentNoticeMsg = false;
            // A notice after this row gives it the base spacing. It also clears isDateMsg, which
            // keeps mergeMsgHead from using the tighter merge padding.
            if (nextMsg.getSubType() == -1
                    || nextMsg.getSubType() == -3
                    || nextMsg.getSubType() == 65360) {
                isNextNoticeMsg = true;
                isDateMsg = false;
            }
            // A notice row never merges its head with its neighbours.
            if (curMsg.getSubType() == -1
                    || curMsg.getSubType() == -3
                    || curMsg.getSubType() == 65360) {
                isCurrentNoticeMsg = true;
                enableMerge = false;
            }
            // Either row being a notice gives the base spacing, otherwise the default spacing
            // between messages applies. mergeMsgHead may later override this.
            if (isNextNoticeMsg || isCurrentNoticeMsg) {
                holder.rootView.setPadding(leftPadding, 0, rightPadding, baseHeight);
            } else {
                holder.rootView.setPadding(leftPadding, 0, rightPadding, defaultHeight);
            }
        }
    
        // Exact, case-sensitive comparisons. Unlike the side check in binding, "Center" would not
        // turn merging off here.
        if (curMsg instanceof TemplateMessage) {
            if (TextUtils.equals("center",((TemplateMessage) curMsg).getLayout())) {
                enableMerge = false;
            }
            if (TextUtils.equals("fullscreen",((TemplateMessage) curMsg).getLayout())) {
                enableMerge = false;
            }
        }
    
        // 合并左右两边的消息头像
        if (enableMerge) {
            // preMsg is null only for position 0. The guard below lets both that case and any
            // position with a previous message through.
            YWMessage preMsg = null;
            if (position > 0) {
                preMsg = mMsgList.get(position - 1);
            }
            if (preMsg != null || position <= 0) {
                mergeMsgHead(holder, preMsg, nextMsg, curMsg, isDateMsg);
            }
        }
    }
    
    /**
     * Tightens the spacing and hides a repeated head or name when consecutive messages share an
     * author. Both neighbours' time labels must be empty for this, and a notice as the previous
     * message blocks head hiding. preMsg and nxtMsg may be null, and curMsg and nxtMsg are cast to
     * Message.
     */
    private void mergeMsgHead(AudioViewHolder holder, YWMessage preMsg, YWMessage nxtMsg, YWMessage curMsg,
            boolean isDateMsg) {
        final int defaultHeight = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);// 默认相邻消息高度
        final int leftPadding = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
        final int rightPadding = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
        // 合并消息头像
        final int mergePadding = getResources().getDimensionPixelSize(R.dimen.dimen_8);
    
        if (nxtMsg != null) {
            // Example: the next message has no time label, has the same author, and no notice
            // follows, so the padding becomes the 8-unit merge padding. Otherwise it is the
            // default spacing.
            if (TextUtils.isEmpty(((Message) nxtMsg).getMessageTimeVisable()) && nxtMsg.getAuthorId().equals(curMsg.getAuthorId())
                    && isDateMsg) {
                holder.rootView.setPadding(leftPadding, 0, rightPadding, mergePadding);
            } else {
                holder.rootView.setPadding(leftPadding, 0, rightPadding, defaultHeight);
            }
        } else {
            holder.rootView.setPadding(leftPadding, 0, rightPadding, defaultHeight);
        }
    
        // 处理前后两条消息的显示问题
        if (preMsg != null
                && preMsg.getSubType() != -1
                && preMsg.getSubType() != -3
                && preMsg.getSubType() != 65360) {
            // Own messages are detected here by the long user id, while binding compares the short
            // id to the author user id.
            if (curMsg.getAuthorId().equals(mUserContext.getLongUserId())) {
                int headVisable = holder.rightHead.getVisibility();
                //当前消息不显示时间并且上一条消息和当前消息同一个人发送，则不显示头像
                if (TextUtils.isEmpty(((Message) curMsg).getMessageTimeVisable()) && preMsg.getAuthorId().equals(curMsg.getAuthorId())) {
                    // INVISIBLE rather than GONE keeps the head's space, so the bubble stays
                    // aligned with the head above it.
                    holder.rightHead.setVisibility(View.INVISIBLE);
                } else {
                    // Sets the same visibility that was just read, so the head stays as binding
                    // left it.
                    holder.rightHead.setVisibility(headVisable);
                }
            } else {
                int leftNameVisable = holder.leftName.getVisibility();
                int leftHeadVisable = holder.leftHead.getVisibility();
                //当前消息不显示时间并且上一条消息和当前消息同一个人发送，则不显示昵称和头像
                if (TextUtils.isEmpty(((Message) curMsg).getMessageTimeVisable())&& preMsg.getAuthorId().equals(curMsg.getAuthorId())) {
                    // The repeated name is removed entirely, but the head only turns INVISIBLE so
                    // the bubble keeps its indent.
                    holder.leftName.setVisibility(View.GONE);
                    holder.leftHead.setVisibility(View.INVISIBLE);
                    // The head's top margin is reset because no name sits above it any more.
                    // Otherwise the stacked bubbles would shift down.
                    RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams)holder.leftHead.getLayoutParams();
                    imageLayoutParams.topMargin = 0;
                } else {
                    holder.leftName.setVisibility(leftNameVisable);
                    holder.leftHead.setVisibility(leftHeadVisable);
                    //显示昵称时头像下移，避免与昵称重叠
                    if(leftNameVisable == View.VISIBLE) {
                        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams)holder.leftHead.getLayoutParams();
                        imageLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.aliwx_topMargin_between_head_and_name);
                    }
                }
            }
        }
    
    }

}
