/*
 * Renders voice-message cards in a message list and plays their audio. createConvertView builds a
 * row that holds left, right and center variants of the audio bubble. handleAudioView, called from
 * getView or by a caller with a head loader, picks one variant per message, sizes it by play time
 * and shows a download, failure or idle indicator. Rows whose audio is not downloaded yet are
 * queued in audioSet, and refreshAudio later starts one load task per queued path. A tap reaches
 * onClick, which calls playAudio to animate the matching flipper and play the file through one
 * shared ChattingPlayer; onCompletion restores the idle icon, and the state these calls share is
 * the current flipper, idle icon and list position of the playing card.
 */
package com.alibaba.mobileim.ui.subscribemsg;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataUpdateHelper;
import com.alibaba.mobileim.gingko.model.message.IFileMessage;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.MessageType.DownloadState;
import com.alibaba.mobileim.gingko.model.message.MessageType.ReadState;
import com.alibaba.mobileim.gingko.model.message.MessageType.SendState;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.message.templateMsg.AudioTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadMessageAudioTask;
import com.alibaba.mobileim.ui.common.ChattingPlayer;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.Util;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 *新模板消息语音相关
 *
 *
 */
public class AudioViewManager extends SubMsgViewManager implements OnCompletionListener, OnClickListener {
    /**
     * Log tag for exceptions caught in refreshAudio.
     */
    private static final String TAG = "AudioViewManager";
    /**
     * Plays the short completion sound. It is created lazily on the first completion that needs
     * it, reused after that, and released and nulled in recycle.
     */
    private MediaPlayer completePlayer;
    /**
     * Flipper animating for the card now playing. playAudio and stopAudio compare it with, or stop
     * it against, a newly tapped card, and onCompletion hides it.
     */
    private ViewFlipper currentViewFlipper;
    /**
     * Idle (not playing) icon of the playing card. It is hidden while its flipper runs and shown
     * again when playback pauses or completes.
     */
    private ImageView currentImageView;
    /**
     * Screen density, used to convert the dp sizes in changeLayoutLeftOrRight to pixels.
     */
    private float scale;
    /**
     * Shared player for card audio, created on the first successful playAudio call. Until then
     * isPlaying reports false and stopAudio does nothing.
     */
    private ChattingPlayer player;
    /**
     * Messages seen bound with DownloadState.init. The LinkedHashSet keeps first-seen order and
     * drops duplicates when a row is bound again. refreshAudio drains and clears it.
     */
    private Set<IFileMessage> audioSet;
    /**
     * List index of the card last started by playAudio. It is -1 after stopAudio or a completion,
     * and it starts at 0, which binding ignores while nothing plays.
     */
    private int currentAudioPosition;
    /**
     * Adapter handed to every AsyncLoadMessageAudioTask started in refreshAudio.
     */
    private BaseAdapter mAdapter;
    /**
     * The account is read once, when the manager is created. selfId below is taken from it, so a
     * later account change is not seen.
     */
    private IWangXinAccount mAccount = WangXinApi.getInstance().getAccount();
    /**
     * Own id, compared with message authors to put a "side" card on the right (own) or the left
     * (others).
     */
    private String selfId = mAccount.getLid();
    /**
     * 区分当前播放语音是否是用户手动停止 ，true为手动停止  false为播放完成人为停止
     */
    private boolean isPlaySynth = true;
    /**
     * Long-click handler for the card body, set on each bind only when it is non-null.
     */
    private OnLongClickListener mContentLongClickListener;
    /**
     * Handler for both avatar views, wired once per created row. Each avatar's R.id.head tag
     * carries the account it shows.
     */
    private OnClickListener mHeadClickListener;
    /**
     * Handler for the send-state view. That view's tag holds the message whose send state is still
     * init.
     */
    private OnClickListener mOnResendMsgClickListener;
    
    /**
     * Full constructor. The three listeners may be null, and each is then simply not attached. The
     * density is cached here, so it is read once per manager.
     */
    public AudioViewManager(Context content, List<IMessage> list, BaseAdapter adapter,OnLongClickListener longClickListener,OnClickListener onHeadClickListener, OnClickListener onResendMsgClickListener) {
        super(content,list);
        scale = content.getResources().getDisplayMetrics().density;
        audioSet = new LinkedHashSet<IFileMessage>();
        mAdapter = adapter;
        mContentLongClickListener = longClickListener;
        mHeadClickListener = onHeadClickListener;
        mOnResendMsgClickListener = onResendMsgClickListener;
    }

    /**
     * Form without avatar or resend handlers, so createConvertView attaches neither.
     */
    public AudioViewManager(Context content, List<IMessage> list, BaseAdapter adapter,OnLongClickListener longClickListener) {
        this(content,list,adapter,longClickListener,null,null);
    }

    /**
     * Inflates a new row and caches every child view in an AudioViewHolder stored as the row's
     * tag. getView reuses a recycled row only when its tag is such a holder, so rows made
     * elsewhere are never misread.
     */
    public View createConvertView() {
        View v = View.inflate(mContext, R.layout.template_audio_item, null);
        AudioViewHolder holder = new AudioViewHolder();
        holder.audioRightTime = (TextView) v.findViewById(R.id.audio_right_time);
        holder.downloadRightAudioProgress = (ProgressBar) v.findViewById(R.id.download_right_audio_progress);
        holder.downloadRightAudioFail = (ImageView) v.findViewById(R.id.download_right_audio_fail);
        holder.rightAudioNotPlaying = (ImageView) v.findViewById(R.id.right_audio_notplaying);
        holder.rightAudio = (ViewFlipper) v.findViewById(R.id.right_audio);
        holder.rightAudioLayout = v.findViewById(R.id.right_audio_layout);
        
        holder.audioLeftTime = (TextView) v.findViewById(R.id.audio_left_time);
        holder.downloadAudioProgress = (ProgressBar) v.findViewById(R.id.download_audio_progress);
        holder.downloadAudioFail = (ImageView) v.findViewById(R.id.download_audio_fail);
        holder.leftAudioNotplaying = (ImageView) v.findViewById(R.id.left_audio_notplaying);
        holder.leftAudio = (ViewFlipper) v.findViewById(R.id.left_audio);
        holder.leftAudioLayout = v.findViewById(R.id.left_audio_layout);
        
        holder.audioCenterTime = (TextView) v.findViewById(R.id.audio_center_time);
        holder.centerAudioProgress = (ProgressBar) v.findViewById(R.id.center_audio_progress);
        holder.centerAudioFail = (ImageView) v.findViewById(R.id.center_audio_fail);
        holder.centerAudioNotplaying = (ImageView) v.findViewById(R.id.center_audio_notplaying);
        holder.centerAudio = (ViewFlipper) v.findViewById(R.id.center_audio);
        holder.centerAudioLayout = v.findViewById(R.id.center_audio_layout);
        
        holder.sendStatus = v.findViewById(R.id.send_state);
        holder.sendStateProgress = v.findViewById(R.id.send_state_progress);
        holder.leftHead = (ImageView) v.findViewById(R.id.left_head);
        holder.rightHead = (ImageView) v.findViewById(R.id.right_head);
        // Both avatars get the same handler; which account was clicked is read from the view's
        // R.id.head tag set during binding.
        if (mHeadClickListener!= null) {
            holder.leftHead.setOnClickListener(mHeadClickListener);
            holder.rightHead.setOnClickListener(mHeadClickListener);
        }
        holder.time = (TextView) v.findViewById(R.id.show_time);
        holder.timeLine = (ImageView) v.findViewById(R.id.line);
        holder.contentLayout = v.findViewById(R.id.content_layout);
        
        holder.leftFrom = (TextView) v.findViewById(R.id.left_from);
        holder.leftName = (TextView) v.findViewById(R.id.left_name);
        
        // The resend handler is attached once here; the message it should act on is put in the
        // view's tag each time the row is bound.
        if(mOnResendMsgClickListener!=null){
            holder.sendStatus.setOnClickListener(mOnResendMsgClickListener);
        }
        v.setTag(holder);
        return v;
    }

    /**
     * Binds the message at position to a row from createConvertView and returns false only for a
     * null list or an out-of-range index. Click tags are set for every message, but layout,
     * indicators and the source label are touched only when the template id is 20006; for any
     * other id the row keeps whatever its last binding left.
     */
    public boolean handleAudioView(View convertView, int position,ContactHeadLoadHelper contactHeadLoadHelper) {
        boolean flag = false;
        AudioViewHolder holder = (AudioViewHolder) convertView.getTag();
        if (mMsgList != null && position >= 0 && position < mMsgList.size()) {
            IMessage message = mMsgList.get(position);
            int tmpId = 0;
            BaseTemplateMsg value = null;
            // Only PluginNotifyMessage and TemplateMessage carry a template. For any other type,
            // tmpId stays 0, so the audio block below is skipped.
            if(message instanceof PluginNotifyMessage){
                tmpId = ((PluginNotifyMessage) message).getDetailContentType();
                value = ((PluginNotifyMessage)message).getTemplateMsg();
            } else if(message instanceof TemplateMessage){
                tmpId = ((TemplateMessage)message).getTmpid();
                value = ((TemplateMessage)message).getTemplateMsg();
            }
            // The position goes under a dedicated key for onClick. The untagged setTag below holds
            // it too, but only when a long-click handler exists.
            holder.contentLayout.setTag(R.id.pubplat_list_position, position);
            holder.contentLayout.setOnClickListener(this);
            if (mContentLongClickListener != null) {
                holder.contentLayout.setOnLongClickListener(mContentLongClickListener);
                holder.contentLayout.setTag(position);
            }
            String layout = "center";
            // Only TemplateMessage reads its own layout, and only with a head loader. getView
            // passes null, so its template rows keep the "center" default and
            // changeLayoutLeftOrRight is not called for them. Plugin rows always pass "center",
            // which never reaches the branches that use the loader, so a null loader is harmless
            // there.
            if (tmpId == 20006) {
                if(message instanceof TemplateMessage && contactHeadLoadHelper!=null){
                    layout = ((TemplateMessage)message).getLayout(); 
                    changeLayoutLeftOrRight(contactHeadLoadHelper,holder,(AudioTemplateMsg)value, mAccount.getLid(), layout,message.getAuthorId(),message);
                    showMsgTime(position, holder.time, holder.timeLine);
                } else if (message instanceof PluginNotifyMessage){
                    changeLayoutLeftOrRight(contactHeadLoadHelper,holder,(AudioTemplateMsg)value, mAccount.getLid(), "center",message.getAuthorId(),message);
                    showPluginMsgTime((PluginNotifyMessage)message,holder.time, holder.timeLine,mContext);
                }
                
                
                // A "side" layout, in any case, is reduced to "right" or "left" by author; any
                // other value, including null, becomes "center", as changeLayoutLeftOrRight draws
                // it. This must match the mapping in playAudio, or clicks would look up the
                // wrong flipper.
                if ("side".equalsIgnoreCase(layout)) {
                    if(TextUtils.equals(selfId, message.getAuthorId())){
                        layout = "right";
                    }else{
                        layout = "left";
                    }
                } else {
                    layout = "center";
                }
                // Every indicator of all three variants is hidden first, so a recycled row never
                // keeps an icon from its previous message; then at most one is shown for the
                // chosen variant.
                holder.downloadAudioProgress.setVisibility(View.GONE);
                holder.downloadAudioFail.setVisibility(View.GONE);
                holder.leftAudioNotplaying.setVisibility(View.GONE);
                holder.centerAudioProgress.setVisibility(View.GONE);
                holder.centerAudioFail.setVisibility(View.GONE);
                holder.centerAudioNotplaying.setVisibility(View.GONE);
                holder.downloadRightAudioProgress.setVisibility(View.GONE);
                holder.downloadRightAudioFail.setVisibility(View.GONE);
                holder.rightAudioNotPlaying.setVisibility(View.GONE);
                // The three branches apply one rule to different views. A message still in init
                // shows a spinner and is queued for refreshAudio. A failed one shows the failure
                // icon. Otherwise the idle icon shows unless audio is playing for this very
                // position, which is left without an icon because its flipper stands in for it.
                if (layout.equals("center")) {
                    // The cast assumes any message reaching here implements IFileMessage; a
                    // message that does not would throw ClassCastException.
                    IFileMessage msg = (IFileMessage) message;
                    boolean flag2 = isPlaying();
                    if (msg.getDownloadState() == DownloadState.init) {
                        holder.centerAudioProgress.setVisibility(View.VISIBLE);
                        audioSet.add(msg);
                    } else if (msg.getDownloadState() == DownloadState.fail) {
                        holder.centerAudioFail.setVisibility(View.VISIBLE);
                    } else if (flag2 == false) {
                        holder.centerAudioNotplaying.setVisibility(View.VISIBLE);
                    } else if (flag2 == true && position != getCurrentAudioPosition()) {
                        holder.centerAudioNotplaying.setVisibility(View.VISIBLE);
                    }
                } else if (layout.equals("right")) {
                    IFileMessage msg = (IFileMessage) message;
                    boolean flag2 = isPlaying();
                    if (msg.getDownloadState() == DownloadState.init) {
                        holder.downloadRightAudioProgress.setVisibility(View.VISIBLE);
                        audioSet.add(msg);
                    } else if (msg.getDownloadState() == DownloadState.fail) {
                        holder.downloadRightAudioFail.setVisibility(View.VISIBLE);
                    } else if (flag2 == false) {
                        holder.rightAudioNotPlaying.setVisibility(View.VISIBLE);
                    } else if (flag2 == true && position != getCurrentAudioPosition()) {
                        holder.rightAudioNotPlaying.setVisibility(View.VISIBLE);
                    }
                } else if (layout.equals("left")) {
                    IFileMessage msg = (IFileMessage) message;
                    boolean flag2 = isPlaying();
                    if (msg.getDownloadState() == DownloadState.init) {
                        holder.downloadAudioProgress.setVisibility(View.VISIBLE);
                        audioSet.add(msg);
                    } else if (msg.getDownloadState() == DownloadState.fail) {
                        holder.downloadAudioFail.setVisibility(View.VISIBLE);
                    } else if (flag2 == false) {
                        holder.leftAudioNotplaying.setVisibility(View.VISIBLE);
                    } else if (flag2 == true && position != getCurrentAudioPosition()) {
                        holder.leftAudioNotplaying.setVisibility(View.VISIBLE);
                    }
                }
                // The source label shows only for a non-empty "from" value. It is hidden
                // otherwise, so a recycled row never keeps an old label.
                String from = value.getFrom();
                if (!TextUtils.isEmpty(from)) {
                    holder.leftFrom.setText(from);
                    holder.leftFrom.setVisibility(View.VISIBLE);
                } else {
                    holder.leftFrom.setVisibility(View.GONE);
                }
            }
            flag = true;
        }
        return flag;
    }
    
    /**
     * 根据不同的卡片布局，设置不同的子布局位置和点击监听区域
     * @param contactHeadLoadHelper 加载头像相关
     * @param holder 子布局view集合
     * @param value 语音模板对象
     * @param cntaccount 当前用户的账号id
     * @param layout 模板的布局
     * @param cnaccount 头像对应的cntaccount
     * @param message 卡片消息对象
     */
    protected void changeLayoutLeftOrRight(ContactHeadLoadHelper contactHeadLoadHelper,AudioViewHolder holder,AudioTemplateMsg value,String cntaccount,String layout,String cnaccount,IMessage message){
        // Only a "side" layout, in any case, gives the bubble variant. Null, empty or any other
        // value gives the full-width center variant. Together with whether the author is the
        // current account, this picks one of four branches.
        boolean isRight = true;
        if(!TextUtils.isEmpty(layout)&&layout.equalsIgnoreCase("side")){
            isRight = true;
        }else{
            isRight = false;
        }
        // Every variant, avatar, name and send indicator is hidden first; each branch then turns
        // on only its own views.
        holder.sendStatus.setVisibility(View.GONE);
        holder.sendStateProgress.setVisibility(View.GONE);
        holder.leftAudioLayout.setVisibility(View.GONE);
        holder.centerAudioLayout.setVisibility(View.GONE);
        holder.rightAudioLayout.setVisibility(View.GONE);
        holder.leftHead.setVisibility(View.GONE);
        holder.rightHead.setVisibility(View.GONE);
        holder.leftName.setVisibility(View.GONE);
        // The play time is read as an unsigned 32-bit value, so a negative int such as -1 becomes
        // 4294967295, not a negative length.
        long audioTime = value.getPlayTime() & 0xFFFFFFFFL;
        // The label keeps the real length, and only the bubble width is capped: a 75-second clip
        // shows 75" and is sized as 60.
        String msgTime = audioTime + "\"";
        if (audioTime > 60) {
            audioTime = 60;
        }
        // Height is a fixed 30dp, and width grows from 54dp with the length. For example, at
        // density 2, 10 seconds gives (54 + 16.949) * 2 + 0.5 = 142.398, so 142px; 60 seconds or
        // more gives (54 + 101.695) * 2 + 0.5, so 311px. The +0.5 rounds to the nearest pixel
        // before the int cast truncates.
        int h = (int) (30 * scale + 0.5);
        int w = (int) ((54 + audioTime * 1.694915254237288) * scale + 0.5);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        // Own message: the "side" layout is a right-aligned bubble with your avatar, and any other
        // layout is the center variant with no avatar.
        if (TextUtils.equals(cntaccount, cnaccount)) {
            if (isRight) {
                holder.audioRightTime.setText(msgTime);
                contactHeadLoadHelper.setHeadView(holder.rightHead, cnaccount, false);
                holder.rightHead.setVisibility(View.VISIBLE);
                holder.rightHead.setTag(R.id.head, cnaccount);
                holder.rightAudioLayout.setVisibility(View.VISIBLE);
                holder.rightAudioLayout.setLayoutParams(params);
                holder.contentLayout.setBackgroundResource(R.drawable.comment_r);
                // A message whose send state is still init shows the resend view, tagged with this
                // message for mOnResendMsgClickListener. One in the sending state shows the
                // progress view instead, and any other state shows neither.
                if (message.getHasSend() == SendState.init) {
                    holder.sendStatus.setVisibility(View.VISIBLE);
                    holder.sendStatus.setTag(message);
                }else if(message.getHasSend() == SendState.sending){
                    holder.sendStateProgress.setVisibility(View.VISIBLE);
                }
            } else {
                holder.rightHead.setVisibility(View.GONE);
                // The center variant drops any bubble background first, stretches the content to
                // full width with wrap-content height, then applies its own background.
                holder.contentLayout.setBackgroundDrawable(null);
                holder.centerAudioLayout.setVisibility(View.VISIBLE);
                holder.audioCenterTime.setText(msgTime);
                ViewGroup.LayoutParams layoutParams = holder.contentLayout.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.contentLayout.setLayoutParams(layoutParams);
                holder.contentLayout.setBackgroundResource(R.drawable.center_audio_backgroud_from);
            }
            ((RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.right_head);
        } else {
            // Another author's message: "side" gives a left bubble with that author's avatar and
            // name, and any other layout gives the same center treatment as the own case.
            if (isRight) {
                holder.audioLeftTime.setText(msgTime);
                holder.audioLeftTime.setVisibility(View.VISIBLE);
                holder.leftHead.setTag(R.id.head,cnaccount);
                contactHeadLoadHelper.setHeadView(holder.leftHead, cnaccount, false);
                holder.leftHead.setVisibility(View.VISIBLE);
                holder.leftAudioLayout.setVisibility(View.VISIBLE);
                holder.leftAudioLayout.setLayoutParams(params);
                holder.contentLayout.setBackgroundResource(R.drawable.comment_l);
                setLeftName(holder.leftName, message);
            } else {
                holder.leftHead.setVisibility(View.GONE);
                holder.centerAudioLayout.setVisibility(View.VISIBLE);
                holder.audioCenterTime.setText(msgTime);
                holder.audioCenterTime.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = holder.contentLayout.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.contentLayout.setLayoutParams(layoutParams);
                holder.contentLayout.setBackgroundResource(R.drawable.center_audio_backgroud_from);
            }
            ((RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
        }
    }
    
    /**
     * 播放语音
     * @param message 卡片消息对象
     * @param view 卡片子view
     * @param position 列表索引
     */
    public void playAudio(IMessage message, View view,int position) {
        // Only downloaded audio plays; a tap on a card still loading or failed does nothing.
        boolean isDownLoadSuccess = ((IFileMessage) message).getDownloadState() == DownloadState.success;
        if (isDownLoadSuccess) {
            // The player is created on the first playback and then shared by every card. This
            // manager is its completion listener, so onCompletion runs for each clip that ends.
            if(player == null) {
                player = new ChattingPlayer();
                player.setOnCompletionListener(this);
            }
            // The first playback marks the message read, saves it through DataUpdateHelper and
            // hides the unread dot if this view has one. This happens before the template check
            // below, so even a card that then returns early is marked read.
            if (message.getHasRead() != ReadState.read) {
                message.setHasRead(ReadState.read);
                DataUpdateHelper.doUpdateToDB(message,selfId);
                ImageView unReadView = (ImageView) view.findViewById(R.id.audio_unread);
                if(unReadView != null){
                    unReadView.setVisibility(View.GONE);
                }
            }
            BaseTemplateMsg value = null;
            String layout = "center";
            if(message instanceof PluginNotifyMessage){
                value = ((PluginNotifyMessage)message).getTemplateMsg();
            } else if(message instanceof TemplateMessage){
                layout = ((TemplateMessage)message).getLayout();
                value = ((TemplateMessage)message).getTemplateMsg();
            }
            // A template that is not audio, or a message type that carries no template, returns
            // here without touching the player.
            if(!(value instanceof AudioTemplateMsg)){
                return;
            }
            AudioTemplateMsg audioValue = (AudioTemplateMsg)value;
            // Same layout mapping as in handleAudioView, so the flipper searched below is the one
            // binding made visible.
            if ("side".equalsIgnoreCase(layout)) {
                if(TextUtils.equals(selfId, message.getAuthorId())){
                    layout = "right";
                }else{
                    layout = "left";
                }
            } else {
                layout = "center";
            }
            currentAudioPosition = position;
            String audioPath = audioValue.getAudioUrl();
            // A path already under Constants.imageRootPath is used as is. Any other non-empty
            // value is turned into the local cache path
            // imageRootPath/<WXUtil.getMD5FileName(value)>. An empty path is passed to the player
            // unchanged.
            if(!TextUtils.isEmpty(audioPath) && !audioPath.startsWith(Constants.imageRootPath)){
                String md5FileName = WXUtil.getMD5FileName(audioPath);
                audioPath = Constants.imageRootPath+File.separator+md5FileName;
            }
            // The lookups search only the subtree of the view passed in. From onClick that is
            // content_layout, so these views are found only if they sit inside it.
            ViewFlipper flipper = null;
            ImageView imageView = null;
            if("right".equals(layout)){
                flipper = (ViewFlipper) view.findViewById(R.id.right_audio);
                imageView = (ImageView) view.findViewById(R.id.right_audio_notplaying);
            }else if("left".equals(layout)){
                flipper = (ViewFlipper) view.findViewById(R.id.left_audio);
                imageView = (ImageView) view.findViewById(R.id.left_audio_notplaying);
            }else if ("center".equals(layout)) {
                flipper = (ViewFlipper) view.findViewById(R.id.center_audio);
                imageView = (ImageView) view.findViewById(R.id.center_audio_notplaying);
            }
            // While audio is playing, the running card is always reset and paused. Its flipper
            // returns to frame 0, is hidden, and its idle icon comes back. A new clip starts only
            // when the tapped card's flipper differs from the running one, so tapping the playing
            // card again just pauses it.
            if (player.isPlaying()) {
                if (currentViewFlipper != null) {
                    currentViewFlipper.stopFlipping();
                    currentViewFlipper.setDisplayedChild(0);
                    currentViewFlipper.setVisibility(View.GONE);
                    if (currentImageView != null) {
                        currentImageView.setVisibility(View.VISIBLE);
                    }
                    player.pause();
                }
                if (flipper != currentViewFlipper) {
                    currentViewFlipper = flipper;
                    currentViewFlipper.setVisibility(View.VISIBLE);
                    currentViewFlipper.startFlipping();
                    // The idle icon is hidden only when it belongs to a different card than the
                    // one just paused, whose icon was made visible above.
                    if (imageView != currentImageView) {
                        currentImageView = imageView;
                        currentImageView.setVisibility(View.GONE);
                    }
                    // Cleared before play so onCompletion can tell that this playback was started
                    // here and may play the completion sound.
                    setPlaySynth(false);
                    player.play(audioPath);
                }
            } else {
                // Nothing is playing, so the tapped card becomes the current one directly. If its
                // layout matched none of the three names, flipper is null here and these calls
                // would throw.
                currentViewFlipper = flipper;
                currentImageView = imageView;
                currentViewFlipper.setVisibility(View.VISIBLE);
                currentImageView.setVisibility(View.GONE);
                currentViewFlipper.startFlipping();
                setPlaySynth(false);
                player.play(audioPath);
            }
        }
    }
    
    /**
     * Accessors for isPlaySynth are synchronized because completion callbacks and the UI may reach
     * the flag from different threads.
     */
    private synchronized boolean isPlaySynth() {
        return isPlaySynth;
    }
    
    private synchronized void setPlaySynth(boolean playSynth) {
        isPlaySynth = playSynth;
    }
    
    /**
     * Releases both players. The ChattingPlayer reference is kept after its recycle call, while
     * completePlayer is nulled so a later completion would create a new one.
     */
    public void recycle() {
        if(player!=null){
            player.recycle();
        }
        if (completePlayer != null) {
            completePlayer.release();
            completePlayer = null;
        }
    }
    
    /**
     * Pauses the current clip and restores its card's idle state. The position is reset to -1 only
     * when a current flipper exists, so binding then shows the idle icon on every row.
     */
    public void stopAudio() {
        // 如果有音频正在播放，则停掉
        if ((player != null) && (player.isPlaying())) {
            if (currentViewFlipper != null) {
                currentViewFlipper.stopFlipping();
                currentViewFlipper.setDisplayedChild(0);
                currentViewFlipper.setVisibility(View.GONE);
                if (currentImageView != null) {
                    currentImageView.setVisibility(View.VISIBLE);
                }
                player.pause();
                currentAudioPosition = -1;
            }                
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it carries an AudioViewHolder; otherwise, or if none
        // was given, a new row is built.
        if (convertView == null || !(convertView.getTag() instanceof AudioViewHolder)) {
            convertView = createConvertView();
        }
        AudioViewHolder vh = (AudioViewHolder) convertView.getTag();
        // When the row has no holder, or handleAudioView rejects the position, getView returns
        // null rather than a half-bound row.
        if (vh == null) {
            convertView = null;
        } else {
            boolean res = false;
            if(mMsgList!=null && position >= 0 && position < mMsgList.size()){
                // The head loader is null here, so template rows are bound without
                // changeLayoutLeftOrRight, as noted in handleAudioView.
                res = handleAudioView(convertView, position,null);
            }
            if(!res){
                convertView = null;
            }
        }
        return convertView;
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The card's flipper is hidden and its idle icon shown on every completion, and the
        // position is cleared, before the sound decision below.
        if (currentViewFlipper != null) {
            currentViewFlipper.setVisibility(View.GONE);
        }
        if (currentImageView != null) {
            currentImageView.setVisibility(View.VISIBLE);
        }
        currentAudioPosition = -1;
        // The completion sound plays only when playback was started by playAudio and the flipper
        // is still marked as flipping. The flag is then set back to true so the next completion
        // plays no sound unless playAudio clears it again.
        if (!isPlaySynth()) {
            if (currentViewFlipper != null && currentViewFlipper.isFlipping()) {
                currentViewFlipper.stopFlipping();
                currentViewFlipper.setDisplayedChild(0);
                // MediaPlayer.create can return null, so the sound is skipped rather than
                // crashing. A later completion then tries to create it again.
                if (completePlayer == null && mContext != null) {
                    completePlayer = MediaPlayer.create(mContext, R.raw.play_completed);
                }
                if (completePlayer != null) {
                    completePlayer.setLooping(false);
                    completePlayer.start();
                }
            }
        }
        setPlaySynth(true);
    }
    
    @Override
    public void onClick(View v) {
        // Only taps on the card body play audio; the position comes from the tag that
        // handleAudioView set under R.id.pubplat_list_position.
        if(v.getId() == R.id.content_layout){
            WxLog.d("test", v.getId() + "");
            Object temp = v.getTag(R.id.pubplat_list_position);
            if (temp != null && temp instanceof Integer) {
                int position = (Integer) temp;
                // The index is checked again against the current list because it may have shrunk
                // since the row was bound, and an out-of-range tag is ignored.
                if (mMsgList != null && position >= 0 && position < mMsgList.size()) {
                    IMessage message = mMsgList.get(position);
                    playAudio(message,v,position);
                }
            }
        }
    }
    
    /**
     * Cache of one row's child views, filled once in createConvertView and reused on every bind.
     * Each of the right, left and center sets holds a time label, download spinner, failure icon,
     * idle icon, animated flipper and container.
     */
    private class AudioViewHolder {
        private TextView audioRightTime;
        private ProgressBar downloadRightAudioProgress;
        private ImageView downloadRightAudioFail;
        private ImageView rightAudioNotPlaying;
        private ViewFlipper rightAudio;
        private View rightAudioLayout;
        
        private TextView audioLeftTime;
        private ProgressBar downloadAudioProgress;
        private ImageView downloadAudioFail;
        private ImageView leftAudioNotplaying;
        private ViewFlipper leftAudio;
        private View leftAudioLayout;
        
        private TextView audioCenterTime;
        private ProgressBar centerAudioProgress;
        private ImageView centerAudioFail;
        private ImageView centerAudioNotplaying;
        private ViewFlipper centerAudio;
        private View centerAudioLayout;
        
        protected ImageView leftHead;
        protected ImageView rightHead;
        protected ImageView timeLine;
        protected TextView time;
        
        private View contentLayout;
        public View sendStatus;
        public View sendStateProgress;
        
        private TextView leftFrom;
        
        protected TextView leftName;
    }

    /**
     * False until playAudio has created the player; after that, it reports the player's own state.
     */
    public boolean isPlaying(){
        return player!=null?player.isPlaying():false;
    }
    
    /**
     * 刷新语音，启动任务从网络获取语音
     */
    public void refreshAudio(){
        // Each queued message with an audio template and a non-empty path gets one load task,
        // unless that path is already loading. The set is first passed to Util.removeLinkedHashSet
        // with 10 as the limit, and it is always cleared afterwards. Messages still in init are
        // queued again the next time their row is bound.
        if (audioSet.size() > 0) {
            Util.removeLinkedHashSet(audioSet, 10);
            Iterator<IFileMessage> it = audioSet.iterator();
            while (it.hasNext()) {
                IFileMessage imsg = it.next();
                BaseTemplateMsg bMsg = null;
                try
                {
                    if (imsg instanceof PluginNotifyMessage) {
                        bMsg = ((PluginNotifyMessage) imsg).getTemplateMsg();
                    } else if (imsg instanceof TemplateMessage) {
                        bMsg = ((TemplateMessage) imsg).getTemplateMsg();
                    }
                    if(bMsg instanceof AudioTemplateMsg){
                        String path = ((AudioTemplateMsg)bMsg).getAudioUrl();
                        // Paths already being loaded are skipped, so repeated binds of the same
                        // row do not start duplicate downloads.
                        if (imsg != null && !TextUtils.isEmpty(path)&&!AsyncLoadMessageAudioTask.isPathInLoading(path)) {
                            AsyncLoadMessageAudioTask task = new AsyncLoadMessageAudioTask(mAdapter,imsg,mAccount.getWXContext());
                            task.execute(path);
                        }
                    }
                } catch (RejectedExecutionException e)
                {
                    WxLog.w(TAG,e);
                }
            }
            audioSet.clear();
        }
    }
    
    /**
     * Read during binding to find the row whose idle icon stays hidden. It is -1 when nothing has
     * been started since the last stop or completion.
     */
    public int getCurrentAudioPosition(){
        return currentAudioPosition;
    }
}
