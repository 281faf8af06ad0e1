/*
 * Builds every row in code and stores a SimpleViewHolder as the row's tag; getView reuses such
 * rows. getView picks the time header, the centered system text, or a bubble laid out by author
 * and subtype. Binding an image only queues its url in mImagesToLoad, and loadAsyncTask later
 * loads the queued urls into the views that still show them. A single MediaPlayer plays one audio
 * message at a time, tracked by mPlayingMessage. Selection state lives in mSelectedList. Every
 * redraw goes through notifyDataSetChanged, which moves the call to the UI thread when needed.
 */
package com.alibaba.mobileim.kit.chat;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.mobileim.channel.message.share.IShareMsg;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.sdk.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 聊天消息列表：自己的消息靠右、别人的靠左，系统消息居中；图片消息显示缩略图，语音消息点击播放。
 * 多选模式下每行带勾选框
 */
public class ChattingDetailAdapter extends WwAsyncBaseAdapter implements
        Conversation.MessageTimeVisibilityChangeListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = "ChattingDetailAdapter";
    /**
     * 与上一条相隔超过这个时长才显示时间
     */
    private static final long TIME_GAP = 3 * DateUtils.MINUTE_IN_MILLIS;
    /**
     * The largest side of a thumbnail, in dp. loadAsyncTask also passes it, scaled to pixels, to
     * the image loader.
     */
    private static final int IMAGE_DP = 160;

    private final Activity mContext;
    private final ChattingFragment mFragment;
    private final NormalChattingDetailPresenter mPresenter;
    private final YWConversation mConversation;
    /**
     * This is the caller's list as passed, not a copy. Changes made to it appear after the next
     * notifyDataSetChanged. A null list becomes an empty list, so getCount returns 0.
     */
    private final List<YWMessage> mList;
    /**
     * Holds the messages ticked in select mode. contains and remove match messages through equals.
     */
    private final List<YWMessage> mSelectedList = new ArrayList<YWMessage>();
    /**
     * Holds the urls bound since the last loadAsyncTask. Because it is a set, rows that share one
     * url are loaded once.
     */
    private final Set<String> mImagesToLoad = new HashSet<String>();
    private final String mSelfId;
    private final float mDensity;
    private boolean mSelectMode;
    /**
     * Starts true. onVisibilityChange switches time headers on and off for every row.
     */
    private boolean mTimeVisible = true;
    /**
     * At most one player exists at a time. It is null when nothing is playing.
     */
    private MediaPlayer mPlayer;
    /**
     * Compared by identity in audioText and playAudio, so only the exact message object counts as
     * playing.
     */
    private YWMessage mPlayingMessage;

    /**
     * 一行里的各个View
     */
    public static class SimpleViewHolder {
        public TextView time;
        public TextView systemText;
        public LinearLayout bubbleRow;
        public CheckBox selectBox;
        public TextView name;
        public TextView text;
        public WXNetworkImageView image;
        public ProgressBar sendState;
        public TextView sendFail;
        public View leftView, rightView, leftCustomMessage, rightCustomMessage, leftImageView, rightImageView;
        public View leftText, rightText, leftGeo, rightGeo, leftAudioLayout, rightAudioLayout, receiveState, downLoadImageProgress;
    }

    public ChattingDetailAdapter(Activity context, ChattingFragment fragment, NormalChattingDetailPresenter presenter,
                                 YWConversation conversation, List<YWMessage> list, String selfId) {
        mContext = context;
        mFragment = fragment;
        mPresenter = presenter;
        mConversation = conversation;
        // A null list is replaced so that getCount and getItem never meet null.
        mList = list == null ? new ArrayList<YWMessage>() : list;
        mSelfId = selfId;
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public YWMessage getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rounds half up, for example 5 dp at density 3 gives 15.5, which becomes 15 px after the
     * cast.
     */
    private int dp(int value) {
        return (int) (value * mDensity + 0.5f);
    }

    /**
     * The row is a vertical stack: time, system text, then a bubble row. The bubble row holds the
     * check box, the sending spinner, the red failure mark and a column of name, text and image.
     */
    private View createView() {
        SimpleViewHolder holder = new SimpleViewHolder();
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(10), dp(5), dp(10), dp(5));
        holder.time = newSmallText(Gravity.CENTER);
        root.addView(holder.time);
        holder.systemText = newSmallText(Gravity.CENTER);
        root.addView(holder.systemText);

        holder.bubbleRow = new LinearLayout(mContext);
        holder.bubbleRow.setGravity(Gravity.CENTER_VERTICAL);
        holder.selectBox = new CheckBox(mContext);
        // The box neither takes clicks nor takes focus, so taps reach the list row; its tick comes
        // only from mSelectedList in getView.
        holder.selectBox.setClickable(false);
        holder.selectBox.setFocusable(false);
        holder.bubbleRow.addView(holder.selectBox);
        holder.sendState = new ProgressBar(mContext);
        holder.bubbleRow.addView(holder.sendState, new LinearLayout.LayoutParams(dp(20), dp(20)));
        holder.sendFail = newSmallText(Gravity.CENTER);
        holder.sendFail.setText("!");
        holder.sendFail.setTextColor(Color.RED);
        holder.sendFail.setPadding(dp(6), 0, dp(6), 0);
        holder.bubbleRow.addView(holder.sendFail);

        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        holder.name = newSmallText(Gravity.START);
        content.addView(holder.name);
        holder.text = new TextView(mContext);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        holder.text.setPadding(dp(10), dp(8), dp(10), dp(8));
        // Text bubbles are capped at two thirds of the screen width, for example 720 px on a 1080
        // px screen.
        holder.text.setMaxWidth(mContext.getResources().getDisplayMetrics().widthPixels * 2 / 3);
        content.addView(holder.text);
        holder.image = new WXNetworkImageView(mContext);
        holder.image.setAdjustViewBounds(true);
        holder.image.setMaxWidth(dp(IMAGE_DP));
        holder.image.setMaxHeight(dp(IMAGE_DP));
        content.addView(holder.image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.bubbleRow.addView(content);
        root.addView(holder.bubbleRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setTag(holder);
        return root;
    }

    private TextView newSmallText(int gravity) {
        TextView view = new TextView(mContext);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setTextColor(Color.GRAY);
        view.setGravity(gravity);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView is reused only when its tag is a SimpleViewHolder; any other view is
        // replaced by a new row.
        View view = convertView != null && convertView.getTag() instanceof SimpleViewHolder ? convertView : createView();
        SimpleViewHolder holder = (SimpleViewHolder) view.getTag();
        YWMessage msg = mList.get(position);

        // Message times are in seconds, because they are multiplied by 1000 to format them, so the
        // gap is compared as 180 seconds. Messages at 100 and 281 show the header; 100 and 280 do
        // not. The first row always shows it while headers are visible.
        boolean showTime = mTimeVisible && (position == 0
                || msg.getTime() - mList.get(position - 1).getTime() > TIME_GAP / 1000);
        holder.time.setVisibility(showTime ? View.VISIBLE : View.GONE);
        if (showTime) {
            holder.time.setText(DateUtils.formatDateTime(mContext, msg.getTime() * 1000,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        }

        // The early return leaves every bubble view as it was last bound, which is fine because
        // the bubble row is hidden.
        if (isSystemMessage(msg)) {
            holder.systemText.setVisibility(View.VISIBLE);
            holder.systemText.setText(msg.getContent());
            holder.bubbleRow.setVisibility(View.GONE);
            return view;
        }
        holder.systemText.setVisibility(View.GONE);
        holder.bubbleRow.setVisibility(View.VISIBLE);

        // Own messages sit at the end of the row and others at the start. Every per-row view is
        // reset below, so a recycled row does not keep an earlier message's state.
        boolean self = isSelf(msg);
        holder.bubbleRow.setGravity((self ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        holder.selectBox.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
        holder.selectBox.setChecked(mSelectedList.contains(msg));

        // Sender names show only for other people's messages in tribe conversations. An empty user
        // name falls back to the user id.
        boolean showName = !self && mConversation.getConversationType() == YWConversationType.Tribe;
        holder.name.setVisibility(showName ? View.VISIBLE : View.GONE);
        if (showName) {
            holder.name.setText(TextUtils.isEmpty(msg.getAuthorUserName()) ? msg.getAuthorUserId() : msg.getAuthorUserName());
        }

        YWMessageType.SendState state = msg.getHasSend();
        // The spinner and the failure mark show only on your own messages; received messages never
        // show a send state.
        holder.sendState.setVisibility(self && state == MessageType.SendState.sending ? View.VISIBLE : View.GONE);
        holder.sendFail.setVisibility(self && state == MessageType.SendState.failed ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind so the mark always resends the message this row now
        // shows, not an earlier one.
        holder.sendFail.setOnClickListener(new ResendClick(msg));

        holder.text.setBackgroundColor(self ? 0xFFB6E3FF : Color.WHITE);
        int subType = msg.getSubType();
        // Subtypes 1 and 4 show the image view. Subtype 0 shows text with smileys, subtype 2 shows
        // the audio label, share messages show their parts, and every other subtype shows the text
        // from IMUtil.
        if (subType == 1 || subType == 4) {
            holder.text.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            // The view id changes with the side the message is on, so later lookups by that id
            // find the image on the matching side.
            holder.image.setId(self ? R.id.right_gif_stub : R.id.left_gif_stub);
            bindImage(holder.image, msg);
        } else {
            holder.image.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            if (subType == 0) {
                holder.text.setText(IMSmilyCache.getInstance().getSmilySpan(mContext, msg.getContent(),
                        (int) holder.text.getTextSize()));
            } else if (subType == 2) {
                holder.text.setText(audioText(msg));
            } else if (msg instanceof IShareMsg) {
                holder.text.setText(shareText((IShareMsg) msg));
            } else {
                holder.text.setText(IMUtil.getContent(msg, mSelfId, mConversation.getConversationType()));
            }
        }
        return view;
    }

    /**
     * 分享：标题、文字、链接各占一行
     */
    private static String shareText(IShareMsg share) {
        // Joins the non-empty parts with line breaks. A title "A", an empty text and a link "L"
        // give "A\nL", with no blank line.
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{share.getTitle(), share.getText(), share.getLink()}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        return text.toString();
    }

    private String audioText(YWMessage msg) {
        // Only a Message supplies a play time; any other message shows 0. A playing 5 second
        // message reads ■ 5", and an unread received one reads ▶ 5" ●.
        int seconds = msg instanceof Message ? ((Message) msg).getPlayTime() : 0;
        String text = (msg == mPlayingMessage ? "■ " : "▶ ") + seconds + "\"";
        if (msg instanceof Message && !isSelf(msg) && ((Message) msg).getHasRead() != MessageType.ReadState.read) {
            text += " ●";
        }
        return text;
    }

    private void bindImage(WXNetworkImageView imageView, YWMessage msg) {
        // The preview url wins when it is present; otherwise the content itself is used as the
        // url.
        String url = msg instanceof Message && !TextUtils.isEmpty(((Message) msg).getImagePreUrl())
                ? ((Message) msg).getImagePreUrl() : msg.getContent();
        // When the view already carries this url, nothing is reset, so a shown image does not
        // flash back to the placeholder.
        if (TextUtils.equals(url, (String) imageView.getTag())) {
            return;
        }
        imageView.setTag(url);
        // The placeholder stays until loadAsyncTask loads the queued url. An empty url leaves the
        // placeholder in place for good.
        imageView.setImageResource(android.R.drawable.ic_menu_gallery);
        if (!TextUtils.isEmpty(url)) {
            mImagesToLoad.add(url);
        }
    }

    /**
     * 列表停下后加载还没缓存的缩略图
     */
    @Override
    public void loadAsyncTask() {
        // Without a list view the queue is kept for the next call.
        ViewGroup listView = mFragment.getMessageListView();
        if (listView == null) {
            return;
        }
        // The loop runs over a copy and the queue is cleared afterwards. Only urls whose tagged
        // view is still in the list get loaded; the rest are dropped.
        for (String url : new ArrayList<String>(mImagesToLoad)) {
            View imageView = listView.findViewWithTag(url);
            if (imageView instanceof WXNetworkImageView) {
                ((WXNetworkImageView) imageView).setImageUrl(url, false, false, IMAGE_DP * mDensity);
            }
        }
        mImagesToLoad.clear();
    }

    private boolean isSelf(YWMessage msg) {
        // When the own id is empty, every message counts as someone else's.
        return !TextUtils.isEmpty(mSelfId) && mSelfId.equals(msg.getAuthorId());
    }

    private static boolean isSystemMessage(YWMessage msg) {
        // Only subtypes -1 and 65360 take the centered system-text path.
        return msg.getSubType() == -1 || msg.getSubType() == 65360;
    }

    private class ResendClick implements View.OnClickListener {
        /**
         * Holds the message bound when the listener was made, so a click resends that message
         * through the presenter.
         */
        private final YWMessage mMsg;

        ResendClick(YWMessage msg) {
            mMsg = msg;
        }

        @Override
        public void onClick(View v) {
            mPresenter.resendMsg(mMsg);
        }
    }

    /**
     * 点语音消息：播放，再点停止
     */
    public void playAudio(int position) {
        // Every call first stops the current player. Tapping the playing message again therefore
        // just stops it, and a message with empty content plays nothing.
        YWMessage msg = mList.get(position);
        boolean same = msg == mPlayingMessage;
        stopAudio();
        if (same || TextUtils.isEmpty(msg.getContent())) {
            return;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(msg.getContent());
            mPlayer.setOnCompletionListener(this);
            mPlayer.prepare();
            mPlayer.start();
            // Set only after start succeeds. On any failure the catch block stops the player, so
            // no half-made player is left behind.
            mPlayingMessage = msg;
            setReadllyReaded(msg);
        } catch (Exception e) {
            WxLog.w(TAG, "playAudio " + e);
            stopAudio();
        }
    }

    public void stopAudio() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayingMessage = null;
        // The redraw changes the playing message's icon back to ▶.
        notifyDataSetChanged();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When playback ends on its own, the player is released the same way as a manual stop.
        stopAudio();
    }

    /**
     * 语音、视频、文件消息被打开过，去掉未读标记
     */
    public void setReadllyReaded(YWMessage msg) {
        // Only a Message carries a read state, so other message types are left as they are.
        if (msg instanceof Message) {
            ((Message) msg).setHasRead(MessageType.ReadState.read);
            notifyDataSetChanged();
        }
    }

    public boolean getSelectMode() {
        return mSelectMode;
    }

    public void setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;
        // Leaving select mode forgets every tick. Entering it keeps the current ticks. The call
        // does not redraw the list.
        if (!selectMode) {
            mSelectedList.clear();
        }
    }

    public List<YWMessage> getSelectedList() {
        // This is the live list, not a copy, so changes made by the caller affect the ticks shown.
        return mSelectedList;
    }

    public void toggleSelected(int position) {
        YWMessage msg = mList.get(position);
        // remove returns false when the message was not ticked, which turns the call into an add.
        // Each call therefore flips one tick.
        if (!mSelectedList.remove(msg)) {
            mSelectedList.add(msg);
        }
        notifyDataSetChanged();
    }

    /**
     * Messages pushed to the conversation arrive on the channel's thread; the list is redrawn on
     * the UI thread.
     */
    @Override
    public void notifyDataSetChanged() {
        // Only the main thread may touch the list view. A call from any other thread is posted to
        // the activity's UI thread instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.notifyDataSetChanged();
        } else {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChattingDetailAdapter.super.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // This affects every row, and the redraw re-applies it.
        mTimeVisible = visible;
        notifyDataSetChanged();
    }
}
