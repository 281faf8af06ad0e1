/*
 * Binds a list of chat messages to the rows of a ListView. A message is drawn on the right when
 * its author id matches the signed-in user, otherwise on the left, and its type code picks the
 * widgets to show. getView resets a recycled row, draws a time header from MessageIndexer, then
 * calls setVisibility to fill the row. When a head, image, audio file, gif, card, profile, user
 * record or online status is missing, the message or key goes into one of the pending sets, and
 * loadAsyncTask passes those sets to AsyncImageLoader. Audio plays through one AudioPlayer, whose
 * completion callback can chain to the next unread incoming audio message. init must run before
 * the first getView, because it creates the inflater, caches, sets, player and upload progress
 * map.
 */
package com.alibaba.mobileim.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.model.Userinfo;
import com.alibaba.mobileim.view.GifView;
import com.alibaba.mobileim.view.PreSizeImageView;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import unnamed.AudioPlayer;
import unnamed.AsyncImageLoader;
import unnamed.AppConfig;
import unnamed.BitmapUtils;
import unnamed.MessengerAppHelper;
import unnamed.BitmapCache;
import unnamed.ContactList2;
import unnamed.SmilyManager;
import unnamed.ImageDownloader;
import unnamed.SessionManager;
import unnamed.AlphaAnimationListener;
import unnamed.AlphaAnimationListener2;
import unnamed.UploadTimeoutRunnable;
import unnamed.UrlClickListener;
import unnamed.AsyncLoadAdapter;
import unnamed.ConversationStore;
import unnamed.UserStore;
import unnamed.ChattingMessage;
import unnamed.SmilyText;

/**
 * Implements MediaPlayer.OnCompletionListener so that the AudioPlayer created in init reports the
 * end of each clip to onCompletion, which resets the playing row's widgets and may start the next
 * clip.
 */
public class ChattingDetailAdapter extends WwAsyncBaseWithProgressAdapter implements MediaPlayer.OnCompletionListener, UserStore {

    /**
     * 会话列表
     */
    private List                list;
    /**
     * 用户头像
     */
    private Bitmap              defaultHead;
    /**
     * Placeholder photo decoded in init. Its width and height are the preset size in several image
     * and gif fallback paths. For own uploads in case 1/6, a cached bitmap smaller than it in
     * either dimension shows a spinner instead of a percent bar.
     */
    private Bitmap              defaultPhoto;
    public Context              context;
    /**
     * Icon URLs whose bitmap was missing from headCache at bind time. As a LinkedHashSet it keeps
     * insertion order and holds each URL string once, so a head drawn by many rows is queued a
     * single time.
     */
    private Set                 headSet;
    /**
     * Messages whose image bitmap was not in bitmapCache when setVisibility drew them. Filled in
     * setBitmapToImageView, handed to the image loader by loadAsyncTask and returned live by
     * getImageSet.
     */
    private Set                 imageSet;
    /**
     * Incoming type 20 messages with download state 0 or 1, added while binding the left-hand card
     * row.
     */
    private Set                 cardSet;
    /**
     * Audio messages (type 2) bound while their download state was 0, on either side.
     */
    private Set                 audioSet;
    /**
     * Messages with isNeedPlay set, added in getView. setVisibility removes one when its incoming
     * row is drawn while the player is idle. onCompletion refreshes the list only while this set
     * is not empty.
     */
    private Set                 playerSet;
    /**
     * Messages whose static gif bitmap came from smilyManager with a download state other than 2.
     */
    private Set                 gifSet;
    /**
     * User ids whose profile should be fetched. An id is added when the contact has no icon URL
     * and getHadHead is 0, or when its last profile update is more than a day old or in the
     * future.
     */
    private Set                 noHeadSet;
    /**
     * Author ids that could not be resolved, either because usersMap is null or because the
     * contact list has no entry for the id.
     */
    private Set                 noUsersSet;
    /**
     * Contacts whose online status has no entry in wwFriendOnlineCache, or whose entry is older
     * than MessengerAppHelper.getOnlineRefreshInterval().
     */
    private LinkedHashSet       onlineSet;
    /**
     * Touch listener set on both text views in createConvertView, next to the long-click listener.
     */
    private View.OnTouchListener touchListener;
    private BitmapCache         headCache;
    private BitmapCache         bitmapCache;
    private View.OnClickListener reSendmsgClickListener;
    /**
     * Attached to receive_state in createConvertView only when not null. setVisibility tags
     * receive_state with the row position so the listener can find the message.
     */
    private View.OnClickListener msgRegetClickListener;
    private AudioPlayer         player;
    /**
     * Set by PlayNextNewAudio when the next clip's row is not on screen. The first bind of
     * currentAudioPosition as a downloaded incoming audio row starts its flipper, marks it read
     * and clears this flag.
     */
    private boolean             needAudioAnimation             = false;
    /**
     * True only when the clip started by playAudio was unread and came from someone else.
     * PlayNextNewAudio reads it to decide whether to chain to the next unread clip.
     */
    private boolean             needContinuePlayAudio          = false;
    /**
     * Data position (header views not counted) of the clip last started. PlayNextNewAudio searches
     * forward from the entry after it.
     */
    private int                 currentAudioPosition;
    /**
     * Not-playing icon of the current clip's row. It is hidden while the clip plays and shown
     * again by stopAudio, onCompletion or when another clip starts.
     */
    private ImageView           currentImageView;
    /**
     * Flipper animating the current clip. playAudio, stopAudio, onCompletion and the auto-play
     * path in setVisibility all read or replace it, so it must point at the row that is actually
     * playing.
     */
    private ViewFlipper         currentViewFlipper;
    /**
     * Plays the completion sound from R.raw.play_completed. onCompletion creates it on first use,
     * and recycle releases it and sets it back to null.
     */
    private MediaPlayer         completePlayer;

    private SmilyManager        smilyManager;
    public Bundle               mThirdAPPData;
    /**
     * Screen density from the display metrics, used to turn dp values into pixels. At density 2.0,
     * the 12 dp top margin of the first time header becomes 24 px.
     */
    private float               scale;
    /**
     * Left content view that setVisibility selected for an incoming message flagged to be played.
     * It is deselected when a clip starts or ends.
     */
    private View                currSynthView;
    /**
     * False from just before player.play until onCompletion sets it back to true. onCompletion
     * plays the completion sound only while it is false. It is read and written through the
     * synchronized isPlaySynth and setPlaySynth.
     */
    private boolean             isPlaySynth                    = true;

    /**
     * 处理聊天页面消息列表中所有的viewHolder
     *
     */
    private class ViewHolder {
        /**
         * 左方文字
         */
        TextView               text;
        RelativeLayout         left_content;
        View                   left_content_layout;
        /**
         * 左方头像
         */
        ImageView              head;
        TextView               headCorner;
        /**
         * 左方音频
         */
        ViewFlipper            audio;
        ViewFlipper            audioFlipper;
        ImageView              audio_notplaying;
        /**
         * 图像信息
         */
        RelativeLayout         lift_image_layout;
        ProgressBar            download_imageProgressBar;
        ImageView              left_image_fail;
        ImageView              left_image_cover;
        /**
         * 语音信息
         */
        RelativeLayout         left_audio_layout;
        TextView               left_audio_time;
        ImageView              audio_pic;

        /**
         * 语音动画
         */
        ImageButton            right_audio_bubble;
        ImageButton            righr_audio_bubble2;
        ImageButton            right_audio_bubble_bg;

        /**
         * 聊天信息的的时间线
         */
        ImageView              line;
        TextView               show_time;

        /**
         * 地理位置
         */

        TextView               left_geo;
        GifView                left_gif;

        /**
         * 右方文字
         */
        TextView               right_text;
        RelativeLayout         right_content;
        View                   right_content_layout;
        /**
         * 右方头像
         */
        ImageView              right_head;
        TextView               rightHeadCorner;
        /**
         * 图像信息
         */
        RelativeLayout         right_image_layout;
        ProgressBar            right_image_progressBar;
        ImageView              right_image_cover;
        /**
         * 语音信息
         */
        RelativeLayout         right_audio_layout;
        TextView               right_audio_time;
        ViewFlipper            right_audio;
        ImageView              right_audio_notplaying;
        GifView                right_gif;

        /**
         * 地理位置
         */
        TextView               right_geo;
        ProgressBar            right_geo_progressBar;
        RelativeLayout         right_geo_layout;

        /**
         * 发送状态
         */
        View                   send_state_layout;
        RelativeLayout         send_state_progress;
        ImageView              tradeFocusImage;
        TextView               receive_state;

        /**
         * 系统消息
         */
        TextView               sysmsg;

        ProgressBar            download_audio_progress;
        ProgressBar            download_right_audio_progress;
        ImageView              download_audio_fail;
        ImageView              download_right_audio_fail;
    }

    /**
     * Shows the bar with the stored percent when uploadProgress has an entry for the position;
     * otherwise resets it to 0 and hides it. A null bar is ignored. Example: after
     * createProgress(5) and updateProgress(5, 40), binding position 5 shows the bar at 40.
     */
    private final void updateProgressBar(ProgressBar progressBar, int position) {
        if (progressBar != null && uploadProgress != null && uploadProgress.indexOfKey(position) >= 0) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(uploadProgress.get(position));
        } else if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the ListView shows nothing instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position at or past the end instead of throwing. A negative position
        // is not checked here.
        return list != null && list.size() > position ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow list order and are not tied to a particular
        // message.
        return position;
    }

    private LayoutInflater          inflater;
    private ListView                listView;
    /**
     * Set through setMaxVisibleItemCount and 0 until then. Each loader call in loadAsyncTask
     * receives it, and PlayNextNewAudio uses it to decide whether to scroll before playing.
     */
    private int                     maxVisibleItemCount;
    /**
     * Maps row position to a percent value. An entry exists only between createProgress and
     * removeProgress or clearProgress. The right image bar's maximum is set to 100.
     */
    private SparseIntArray          uploadProgress;
    /**
     * Images and gifs larger than 120 wide and 90 high keep their own size. Anything else is
     * preset to the cover size or to the default photo's size.
     */
    private static final int        defaultImageCoverWidth  = 120;
    private static final int        defaultImageCoverHeight = 90;
    /**
     * Built in init from the same list reference. getView asks it for the section of a position
     * and shows a time header only on the first position of each section.
     */
    private MessageIndexer          indexer;
    private View.OnClickListener    clickListener;
    private View.OnClickListener    contentClickListener;
    private View.OnLongClickListener contentLongClickListener;
    private ContactList2            usersMap;
    private String                  headPath;
    private MySelf                  userinfo;
    /**
     * Session-wide map from user id to the time, in milliseconds, of that user's last online
     * status refresh. setVisibility reads each value as a Long.
     */
    private Map                     wwFriendOnlineCache;
    /**
     * Created on the thread that builds the adapter. Used only to post the upload timeout
     * runnables from setBitmapToImageView.
     */
    private Handler                 handler                 = new Handler();

    /**
     * Stores the list, views and listeners and reads the display density. Nothing here creates the
     * inflater, caches or sets, so init must be called before the ListView asks for a row.
     */
    public ChattingDetailAdapter(Context context, List list, ListView listView, View.OnClickListener clickListener,
            View.OnTouchListener touchListener, View.OnLongClickListener ll) {
        this.list = list;
        this.context = context;
        scale = context.getResources().getDisplayMetrics().density;
        this.listView = listView;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    public ChattingDetailAdapter(Context context, List list, ListView listView, View.OnClickListener clickListener,
            View.OnTouchListener touchListener, View.OnClickListener resendmsgclicklistener,
            View.OnClickListener msgRegetClickListener, View.OnClickListener contentClickListener,
            View.OnLongClickListener contentClickListener2) {
        // Delegates to the shorter constructor, then stores the extra listeners. The last argument
        // becomes the long-click listener for the content layouts and text views, and
        // contentClickListener handles taps on the content layouts.
        this(context, list, listView, clickListener, touchListener, contentClickListener2);
        this.contentClickListener = contentClickListener;
        this.contentLongClickListener = contentClickListener2;
        this.reSendmsgClickListener = resendmsgclicklistener;
        this.msgRegetClickListener = msgRegetClickListener;

    }

    /**
     * Pulls the signed-in user, smiley manager, contact list and online cache from SessionManager
     * and creates all per-adapter state. The default head, headPath and usersMap are set only when
     * a user is signed in. Without one, getView does not bind messages, because it checks
     * userinfo.
     */
    public void init() {
        this.userinfo = SessionManager.getInstance().getMySelf();
        this.smilyManager = SessionManager.getInstance().getSmilyManager();
        this.headCache = BitmapCache.getInstance(4);
        this.bitmapCache = BitmapCache.getInstance(2);
        this.wwFriendOnlineCache = SessionManager.getInstance().getFriendOnlineCache();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (userinfo != null) {

            // The default head is decoded, passed to toRoundBitmap with a radius of half its
            // width, and the decoded source is recycled once the rounded bitmap is returned.
            Bitmap head = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_default);
            defaultHead = BitmapUtils.toRoundBitmap(head, head.getWidth() / 2);
            head.recycle();
            headPath = userinfo.getIconUrl();
            usersMap = SessionManager.getInstance().getContactList();
        }

        defaultPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_photo);
        headSet = new LinkedHashSet();
        imageSet = new LinkedHashSet();
        cardSet = new LinkedHashSet();
        audioSet = new LinkedHashSet();
        playerSet = new LinkedHashSet();
        gifSet = new LinkedHashSet();
        noHeadSet = new LinkedHashSet();
        noUsersSet = new LinkedHashSet();
        onlineSet = new LinkedHashSet();
        uploadProgress = new SparseIntArray();
        // One AudioPlayer serves every row. Registering this adapter as its completion listener is
        // what lets onCompletion reset the animation and chain playback.
        player = new AudioPlayer();
        player.setOnCompletionListener(this);
        // The indexer is given the same list reference the adapter reads, so both work from the
        // same list object.
        indexer = new MessageIndexer(list);
        // Registers with the shared ImageDownloader, the same downloader that getView and the link
        // check in taobaoItemUrlCheck ask for bitmaps and downloads.
        ImageDownloader.getInstance().register(this);
    }

    @Override
    public void loadAsyncTask() {
        // Passes each pending set, with maxVisibleItemCount, to the matching AsyncImageLoader
        // method. The sets are filled while rows are bound, so this is meaningful only after
        // getView has run for the visible rows.
        AsyncImageLoader.loadImages(imageSet, this, context, maxVisibleItemCount);
        AsyncImageLoader.loadAudios(audioSet, (BaseAdapter) this, context, maxVisibleItemCount);
        AsyncImageLoader.loadHeads(headSet, this, context, headCache, 2, maxVisibleItemCount);
        AsyncImageLoader.loadGifs(gifSet, this, context, smilyManager, maxVisibleItemCount);
        AsyncImageLoader.loadCards(cardSet, this, context, maxVisibleItemCount);
        AsyncImageLoader.loadProfiles(noHeadSet, (AsyncLoadAdapter) this, context, maxVisibleItemCount);
        AsyncImageLoader.loadUsers(noUsersSet, (AsyncLoadAdapter) this, context, maxVisibleItemCount);
        AsyncImageLoader.loadOnlineStatus(onlineSet, this, context, maxVisibleItemCount, wwFriendOnlineCache);
    }

    /**
     * Fills one row for a message. The self flag picks the right or left widgets, the type code
     * picks the content widgets, and any missing resource is queued in a pending set. getView
     * hides the shared widgets first, so this method mostly turns on what the message needs and
     * hides the other content views on its side.
     */
    private void setVisibility(ViewHolder holder, ChattingMessage cmessage, boolean self, int position) {

        // Position tags are written first so the click, touch and long-click listeners can map any
        // of these views back to a list position.
        holder.receive_state.setTag(position);
        holder.right_content_layout.setTag(position);
        holder.send_state_layout.setTag(position);
        holder.left_content_layout.setTag(position);
        holder.right_text.setTag(position);
        holder.text.setTag(position);

        // With no signed-in user or message, the row keeps the hidden state that getView set up.
        if (holder == null || cmessage == null || userinfo == null) {
            return;
        }
        // Type -1 shows only the sysmsg text and returns before any head, bubble or pending set is
        // touched.
        if (cmessage.getType() == -1) {
            holder.sysmsg.setVisibility(View.VISIBLE);
            holder.sysmsg.setText(cmessage.getContent());
            return;
        }

        // The message records the row position it was drawn at.
        cmessage.setPosition(position);
        holder.receive_state.setTag(position);
        // Type 9 shows tradeFocusImage and hides the left head. Because the type switch sits in
        // the else branch, no bubble content is drawn for it; getView loads the image itself.
        if (cmessage.getType() == 9) {
            holder.tradeFocusImage.setVisibility(View.VISIBLE);
            holder.head.setVisibility(View.INVISIBLE);
        } else {
            if (self) {
                holder.right_content_layout.setTag(position);
                // Direction 0 uses the send state. State 0 shows the tappable send_state_layout,
                // which createConvertView wired to the resend listener. State 1 shows the progress
                // spinner only for types 0 and 2. Any other state hides both.
                if (cmessage.getDirection() == 0) {
                    switch (cmessage.getSendState()) {
                    case 0:
                        holder.send_state_layout.setVisibility(View.VISIBLE);
                        holder.send_state_layout.setTag(position);
                        holder.send_state_progress.setVisibility(View.GONE);
                        break;
                    case 1:
                        final int msgType = cmessage.getType();
                        if (msgType == 0 || msgType == 2) {
                            holder.send_state_progress.setVisibility(View.VISIBLE);
                        } else {
                            holder.send_state_progress.setVisibility(View.GONE);
                        }
                        holder.send_state_layout.setVisibility(View.GONE);
                        break;
                    default:
                        holder.send_state_progress.setVisibility(View.GONE);
                        holder.send_state_layout.setVisibility(View.GONE);
                        break;
                    }
                } else if (cmessage.getDirection() == 1) {
                    // Direction 1 uses the download state instead. Only state 2 shows
                    // send_state_layout; every other state hides both indicators.
                    switch (cmessage.getDownloadState()) {
                    case 2:
                        holder.send_state_layout.setVisibility(View.VISIBLE);
                        holder.send_state_layout.setTag(position);
                        holder.send_state_progress.setVisibility(View.GONE);
                        break;
                    default:
                        holder.send_state_progress.setVisibility(View.GONE);
                        holder.send_state_layout.setVisibility(View.GONE);
                        break;
                    }
                }
                holder.right_content.setVisibility(View.VISIBLE);
                holder.right_head.setVisibility(View.VISIBLE);
                // The signed-in user's head is read from headCache by headPath. On a miss the
                // rounded default head is shown and headPath is queued, unless it is empty, for
                // loadHeads in loadAsyncTask.
                Bitmap bitmap = headCache.get(headPath);
                if (bitmap != null) {
                    holder.right_head.setImageBitmap(bitmap);
                } else {
                    holder.right_head.setImageBitmap(defaultHead);
                    if (!TextUtils.isEmpty(headPath)) {
                        headSet.add(headPath);
                    }

                }
                // The author id tag lets clickListener, attached to both heads, tell whose head
                // was tapped.
                holder.right_head.setTag(cmessage.getAuthorId());
                holder.rightHeadCorner.setVisibility(View.VISIBLE);
                holder.right_image_progressBar.setVisibility(View.GONE);
                holder.right_content.setBackgroundResource(R.drawable.comment_r);
                // Resets the right bubble to wrap its content on every own-message bind, so a
                // recycled row does not keep an earlier size.
                ViewGroup.LayoutParams params = holder.right_content.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.right_content.setLayoutParams(params);
            } else {
                holder.left_content_layout.setTag(position);
                holder.left_content.setVisibility(View.VISIBLE);
                holder.head.setVisibility(View.VISIBLE);
                holder.head.setTag(cmessage.getAuthorId());
                holder.headCorner.setVisibility(View.VISIBLE);
                holder.send_state_progress.setVisibility(View.GONE);
                holder.send_state_layout.setVisibility(View.GONE);

                holder.left_content.setBackgroundResource(R.drawable.comment_l);

                // The left image layout is shown for every incoming message. The type switch below
                // then picks which of its children are visible.
                holder.lift_image_layout.setVisibility(View.VISIBLE);
                String id = cmessage.getAuthorId();
                if (!TextUtils.isEmpty(id)) {
                    // This fixed author id gets the default head with no contact lookup and is
                    // never queued for loading.
                    if ("10086".equals(id)) {
                        holder.head.setImageBitmap(defaultHead);
                    } else if (usersMap != null) {
                        // After a successful lookup, id becomes the contact's own user id, and
                        // that value is the key used in wwFriendOnlineCache.
                        Userinfo userinfo = usersMap.getUser(id);
                        if (userinfo != null) {
                            id = userinfo.getUserId();
                            final int isOnline = userinfo.getOnline();
                            // Queues the contact for a status refresh when its cache entry is
                            // older than the refresh interval. For example, with an interval of
                            // 60000 ms and a last refresh 90000 ms ago, 90000 > 60000, so it is
                            // queued. A contact with no entry is queued as well.
                            if (wwFriendOnlineCache != null && wwFriendOnlineCache.containsKey(id)) {
                                long preLastUpdateTime = (Long) wwFriendOnlineCache.get(id);
                                long now = System.currentTimeMillis();
                                // 超过刷新间隔没刷新的
                                if (now - preLastUpdateTime > MessengerAppHelper.getOnlineRefreshInterval()) {
                                    onlineSet.add(userinfo);
                                }
                            } else if (wwFriendOnlineCache != null && !wwFriendOnlineCache.containsKey(id)) {
                                // 未刷新过的
                                onlineSet.add(userinfo);
                            }
                            // 状态为0时显示原头像，否则显示灰色头像
                            boolean showColor = isOnline == 0;
                            Bitmap bitmap = headCache.get(userinfo.getIconUrl());
                            if (bitmap != null) {
                                if (showColor) {
                                    holder.head.setImageBitmap(bitmap);
                                } else {
                                    // A gray copy is made with toGrayBitmap on each bind of an
                                    // offline contact. The cached colour bitmap itself is not
                                    // replaced.
                                    Bitmap bmp = BitmapUtils.toGrayBitmap(bitmap);
                                    holder.head.setImageBitmap(bmp);
                                }
                            } else {
                                holder.head.setImageBitmap(defaultHead);
                                String iconUrl = userinfo.getIconUrl();
                                // A missing head with a known URL is fetched by URL. With no URL,
                                // the profile is requested instead, but only when getHadHead is 0.
                                if (!TextUtils.isEmpty(iconUrl)) {
                                    headSet.add(iconUrl);
                                } else {
                                    if (userinfo.getHadHead() == 0) {
                                        noHeadSet.add(userinfo.getUserId());
                                    }
                                }
                            }
                            // 86400000 ms is 24 hours. A profile last updated 25 hours ago is
                            // queued. A negative difference, meaning a stored time ahead of the
                            // clock, is queued too. The timestamp is then set to now, so later
                            // binds within the next day do not queue the same id again.
                            long differ = System.currentTimeMillis() - userinfo.getLastUpdateProfile();
                            if (differ > 86400000L || differ < 0L) {
                                noHeadSet.add(userinfo.getUserId());
                                userinfo.setLastUpdateProfile(System.currentTimeMillis());
                            }
                        } else {
                            // Unknown authors are queued by id for loadUsers and shown with the
                            // default head until the contact list has them.
                            noUsersSet.add(id);
                            holder.head.setImageBitmap(defaultHead);
                        }
                    } else {
                        noUsersSet.add(id);
                        holder.head.setImageBitmap(defaultHead);
                    }

                }

            }
            // The type code picks the content widgets. Types 1 and 6 share the image path, 4 is a
            // gif, 20 a card, and any code without a case falls to default, which shows the
            // not-supported text on the left.
            switch (cmessage.getType()) {

            case 0:
                String content = cmessage.getContent();
                // The smiley column width, in pixels from the dimension resource, is passed to
                // getSmilyText to build the text with smiley images.
                final int WIDTH = (int) context.getResources().getDimension(R.dimen.smily_column_width);
                if (self) {
                    if (smilyManager != null) {
                        // Falls back to the raw content when the smiley manager is absent or
                        // returns no text, so a text row is never left blank.
                        SmilyText st = cmessage.getSmilyText(smilyManager, WIDTH);
                        if (st != null && st.getText() != null) {
                            holder.right_text.setText(st.getText());
                        } else {
                            holder.right_text.setText(content);
                        }
                    } else {
                        holder.right_text.setText(content);
                    }
                    // Runs after setText because the link check reads the view's current text and
                    // rewrites its URL spans.
                    taobaoItemUrlCheck(holder.right_text);
                    holder.right_text.setTag(position);
                    holder.right_text.setVisibility(View.VISIBLE);
                    holder.right_gif.setVisibility(View.GONE);
                    holder.right_audio_layout.setVisibility(View.GONE);
                    holder.right_geo_layout.setVisibility(View.GONE);

                } else {
                    if (smilyManager != null) {
                        SmilyText st = cmessage.getSmilyText(smilyManager, WIDTH);
                        if (st != null && st.getText() != null) {
                            holder.text.setText(st.getText());
                        } else {
                            holder.text.setText(content);
                        }
                    } else {
                        holder.text.setText(content);
                    }
                    taobaoItemUrlCheck(holder.text);
                    holder.text.setTag(position);
                    holder.text.setVisibility(View.VISIBLE);
                    holder.left_gif.setVisibility(View.GONE);
                    holder.left_audio_layout.setVisibility(View.GONE);
                    holder.left_geo.setVisibility(View.GONE);
                    holder.download_imageProgressBar.setVisibility(View.GONE);
                    // An incoming message flagged for playback is taken out of playerSet while the
                    // player is idle. Its bubble is selected and remembered in currSynthView, so
                    // playback start or completion can deselect it.
                    if (cmessage.isNeedPlay() && player != null && !player.isPlaying()) {
                        playerSet.remove(cmessage);
                        holder.left_content.setSelected(true);
                        currSynthView = holder.left_content;
                    }
                }
                break;
            case 1:
            case 6:
                if (self) {
                    holder.right_gif.setTag(cmessage.getContent());
                    holder.right_image_layout.setVisibility(View.VISIBLE);
                    // A percent bar is shown only when the position has an upload entry, the send
                    // state is 1 and the picture is already cached. A cached bitmap narrower or
                    // shorter than defaultPhoto shows the send spinner instead of the percent bar.
                    if (uploadProgress.indexOfKey(position) >= 0) {
                        if (cmessage.getSendState() == 1) {
                            String imageUrl = cmessage.getImagePath();
                            if (!TextUtils.isEmpty(imageUrl)) {
                                Bitmap bitmap = bitmapCache.get(imageUrl);
                                if (bitmap != null) {
                                    int w = bitmap.getWidth();
                                    int h = bitmap.getHeight();
                                    if (w < defaultPhoto.getWidth() || h < defaultPhoto.getHeight()) {
                                        holder.send_state_progress.setVisibility(View.VISIBLE);
                                        holder.right_image_progressBar.setVisibility(View.GONE);
                                    } else {
                                        holder.send_state_progress.setVisibility(View.GONE);
                                        holder.right_image_progressBar.setVisibility(View.VISIBLE);
                                        holder.right_image_progressBar.setProgress(uploadProgress.get(position));
                                    }
                                }
                            }
                        } else {
                            holder.right_image_progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        holder.right_image_progressBar.setVisibility(View.GONE);
                    }
                    holder.right_gif.setVisibility(View.VISIBLE);
                    holder.right_text.setVisibility(View.GONE);
                    holder.right_audio_layout.setVisibility(View.GONE);
                    holder.right_geo_layout.setVisibility(View.GONE);
                    holder.right_content.setBackgroundDrawable(null);
                    // Passing null widgets and position -1 means no fail icon, progress bar or
                    // receive_state is updated for own images, only the picture and its size.
                    setBitmapToImageView(cmessage, holder.right_gif, null, null, null, -1);

                } else {
                    // Hidden here first; setBitmapToImageView makes it visible again after
                    // choosing the picture and size.
                    holder.left_gif.setVisibility(View.GONE);

                    holder.left_gif.setTag(cmessage.getContent());
                    holder.text.setVisibility(View.GONE);
                    holder.left_audio_layout.setVisibility(View.GONE);
                    holder.left_image_fail.setVisibility(View.GONE);
                    holder.left_geo.setVisibility(View.GONE);
                    holder.receive_state.setVisibility(View.GONE);
                    holder.left_content.setBackgroundDrawable(null);
                    holder.left_image_cover.setVisibility(View.VISIBLE);
                    holder.download_imageProgressBar.setVisibility(View.GONE);
                    setBitmapToImageView(cmessage, holder.left_gif, holder.left_image_fail, holder.download_imageProgressBar,
                            holder.receive_state, position);
                    if (cmessage.isNeedPlay() && player != null && !player.isPlaying()) {
                        playerSet.remove(cmessage);
                        holder.left_content.setSelected(true);
                        currSynthView = holder.left_content;
                    }
                }

                break;
            case 2:
                // The clip length is capped at 60 seconds for width only; the label keeps the real
                // value. At density 2.0 a 75 second clip is labelled 75" and sized with 60: 54 +
                // 1.6949 × 60 ≈ 155.69 dp, ×2 = 311.39 px, +0.5 truncates to 311. A 0 second clip
                // gets (int)(108 + 0.5) = 108 px.
                final int WIDTH_AUDIO_TIME = 60;
                final int MIN_AUDIO_WIDTH = 30;
                int audioTime = cmessage.getPlayTime();
                String audioTimeStr = audioTime + "\"";
                if (audioTime > WIDTH_AUDIO_TIME) {
                    audioTime = WIDTH_AUDIO_TIME;
                }
                // The bubble height is 30 dp rounded to pixels, for example (int)(2.0 × 30 + 0.5)
                // = 60 px.
                int audioHeight = (int) (scale * MIN_AUDIO_WIDTH + 0.5);
                int audioWidth = (int) (scale * (54.0 + 1.694915254237288 * audioTime) + 0.5);
                RelativeLayout.LayoutParams audioParams = new RelativeLayout.LayoutParams(audioWidth, audioHeight);
                if (self) {
                    holder.right_audio_layout.setLayoutParams(audioParams);
                    holder.right_audio_layout.setVisibility(View.VISIBLE);
                    holder.right_text.setVisibility(View.GONE);
                    holder.right_audio_time.setVisibility(View.VISIBLE);
                    holder.right_gif.setVisibility(View.GONE);
                    holder.right_image_progressBar.setVisibility(View.GONE);
                    holder.right_audio.setTag(cmessage.getContent());
                    holder.right_audio_time.setText(audioTimeStr);
                    holder.right_geo_layout.setVisibility(View.GONE);
                    holder.receive_state.setVisibility(View.GONE);
                    holder.download_right_audio_fail.setVisibility(View.GONE);
                    holder.download_right_audio_progress.setVisibility(View.GONE);
                    holder.right_audio_notplaying.setVisibility(View.GONE);
                    // Download state 0 queues the clip and shows a spinner, 2 shows the fail icon,
                    // and any other state shows the idle speaker icon.
                    if (cmessage.getDownloadState() == 0) {
                        audioSet.add(cmessage);
                        holder.download_right_audio_progress.setVisibility(View.VISIBLE);
                        holder.download_right_audio_fail.setVisibility(View.GONE);
                    } else if (cmessage.getDownloadState() == 2) {
                        holder.download_right_audio_fail.setVisibility(View.VISIBLE);
                    } else {
                        holder.right_audio_notplaying.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.left_audio_layout.setLayoutParams(audioParams);
                    holder.left_audio_layout.setVisibility(View.VISIBLE);
                    holder.left_audio_time.setVisibility(View.VISIBLE);
                    holder.audio.setVisibility(View.GONE);
                    holder.download_audio_progress.setVisibility(View.GONE);
                    holder.download_audio_fail.setVisibility(View.GONE);
                    holder.text.setVisibility(View.GONE);
                    holder.left_gif.setVisibility(View.GONE);
                    holder.download_imageProgressBar.setVisibility(View.GONE);
                    holder.audio.setTag(cmessage.getContent());
                    holder.left_audio_time.setText(audioTimeStr);
                    holder.left_geo.setVisibility(View.GONE);
                    if (cmessage.getDownloadState() == 0) {
                        holder.download_audio_progress.setVisibility(View.VISIBLE);
                        audioSet.add(cmessage);
                        holder.receive_state.setVisibility(View.GONE);
                    } else if (cmessage.getDownloadState() == 2) {
                        holder.receive_state.setVisibility(View.VISIBLE);
                        holder.download_audio_fail.setVisibility(View.VISIBLE);

                    } else {
                        holder.receive_state.setVisibility(View.GONE);
                        holder.audio_notplaying.setVisibility(View.VISIBLE);
                        // The unread dot stays visible until the read state becomes 2, which
                        // playAudio or the auto-play path below sets.
                        if (cmessage.getReadState() != 2) {
                            holder.audio_pic.setVisibility(View.VISIBLE);
                        }
                        // Auto-play continuation. PlayNextNewAudio already started the clip, but
                        // the row was off screen. When this row is bound, the flipper starts, the
                        // row becomes current, and the message is marked read and saved.
                        if (position == currentAudioPosition && needAudioAnimation) {
                            needAudioAnimation = false;
                            currentImageView = holder.audio_notplaying;
                            currentViewFlipper = holder.audioFlipper;
                            currentViewFlipper.setVisibility(View.VISIBLE);
                            currentImageView.setVisibility(View.GONE);
                            currentViewFlipper.startFlipping();
                            holder.audio_pic.setVisibility(View.GONE);
                            cmessage.setReadState(2);
                            ConversationStore.updateMessage(cmessage);
                            if (currSynthView != null) {
                                currSynthView.setSelected(false);
                            }
                        }

                    }
                    if (cmessage.isNeedPlay() && player != null && !player.isPlaying()) {
                        playerSet.remove(cmessage);
                        holder.left_content.setSelected(true);
                        currSynthView = holder.left_content;
                    }
                }
                break;
            case 4:
                if (self) {
                    holder.right_image_layout.setVisibility(View.VISIBLE);
                    holder.right_text.setVisibility(View.GONE);
                    holder.right_gif.setVisibility(View.GONE);
                    holder.right_image_progressBar.setVisibility(View.GONE);
                    holder.right_audio_layout.setVisibility(View.GONE);
                    holder.right_geo_layout.setVisibility(View.GONE);
                    holder.download_imageProgressBar.setVisibility(View.GONE);
                    holder.right_image_progressBar.setVisibility(View.GONE);
                    holder.right_content.setBackgroundDrawable(null);
                    // Own gifs pass null fail, progress, receive, content and cover views, so
                    // setGifView only sets the picture and its size.
                    setGifView(holder.right_gif, cmessage, null, null, null, 0, null, null);

                } else {
                    holder.receive_state.setVisibility(View.GONE);
                    holder.download_imageProgressBar.setVisibility(View.GONE);
                    holder.left_image_fail.setVisibility(View.GONE);
                    holder.text.setVisibility(View.GONE);
                    holder.left_gif.setVisibility(View.GONE);
                    holder.left_audio_layout.setVisibility(View.GONE);
                    holder.left_geo.setVisibility(View.GONE);
                    holder.left_image_cover.setVisibility(View.VISIBLE);
                    holder.left_content.setBackgroundDrawable(null);
                    // For incoming gifs the left content and cover are passed, so setGifView can
                    // hide the text bubble when it falls back to a static picture.
                    setGifView(holder.left_gif, cmessage, holder.left_image_fail, holder.download_imageProgressBar,
                            holder.receive_state, position, holder.left_content, holder.left_image_cover);
                    if (cmessage.isNeedPlay() && player != null && !player.isPlaying()) {
                        playerSet.remove(cmessage);
                        holder.left_content.setSelected(true);
                        currSynthView = holder.left_content;
                    }
                }

                break;
            case 8:
                // 获取地理位置，并设置
                String address = cmessage.getContent();
                if (self) {
                    double latitude = cmessage.getLatitude();
                    double longitude = cmessage.getLongitude();
                    // A coordinate equal to 1000 shows the finding text with a spinner, and 2000
                    // shows the failure text. Any other pair shows the message content as the
                    // address.
                    if (latitude == 1000 || longitude == 1000) {
                        holder.right_geo.setText(R.string.location_finding);
                        holder.right_geo_progressBar.setVisibility(View.VISIBLE);
                    } else if (latitude == 2000 || longitude == 2000) {
                        holder.right_geo.setText(R.string.location_finding_failed);
                        holder.right_geo_progressBar.setVisibility(View.GONE);
                    } else {
                        holder.right_geo_progressBar.setVisibility(View.GONE);
                        holder.right_geo.setText(address);
                    }

                    holder.right_text.setVisibility(View.GONE);
                    holder.right_geo_layout.setVisibility(View.VISIBLE);
                    holder.right_gif.setVisibility(View.GONE);
                    holder.right_image_progressBar.setVisibility(View.GONE);
                    holder.right_audio_layout.setVisibility(View.GONE);
                } else {
                    holder.text.setVisibility(View.GONE);
                    holder.left_geo.setVisibility(View.VISIBLE);
                    holder.left_geo.setText(address);
                    holder.left_gif.setVisibility(View.GONE);
                    holder.left_audio_layout.setVisibility(View.GONE);
                    holder.download_imageProgressBar.setVisibility(View.GONE);
                }
                break;
            case 10:
                // Type 10 draws only for own messages; on the left side the row keeps the hidden
                // state getView set up.
                if (self) {
                    holder.right_text.setVisibility(View.GONE);
                    holder.right_geo_layout.setVisibility(View.GONE);
                    holder.right_gif.setVisibility(View.GONE);
                    holder.right_image_progressBar.setVisibility(View.GONE);
                    holder.right_audio_layout.setVisibility(View.GONE);
                    holder.right_audio_bubble.setVisibility(View.VISIBLE);
                    holder.righr_audio_bubble2.setVisibility(View.VISIBLE);
                    holder.right_audio_bubble_bg.setVisibility(View.VISIBLE);
                    holder.download_imageProgressBar.setVisibility(View.GONE);
                    holder.right_content.setVisibility(View.GONE);
                    holder.right_image_layout.setVisibility(View.GONE);
                    holder.righr_audio_bubble2.setVisibility(View.VISIBLE);
                    // Both bubbles loop forever in Animation.REVERSE mode. getView
                    // clears the animations before each bind, so a recycled row stops them.
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.audio_alpha_anim);
                    animation.setRepeatCount(-1);
                    animation.setRepeatMode(Animation.REVERSE);
                    Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.audio_alpha_anim2);
                    animation2.setRepeatCount(-1);
                    animation2.setRepeatMode(Animation.REVERSE);
                    // Each animation gets its own listener object holding this adapter and that
                    // animation.
                    animation.setAnimationListener(new AlphaAnimationListener(this, animation));
                    animation2.setAnimationListener(new AlphaAnimationListener2(this, animation2));
                    holder.right_audio_bubble.startAnimation(animation);
                    holder.righr_audio_bubble2.startAnimation(animation2);
                }
                break;
            case 11:
                // Type 11 ignores the self flag and shows a fixed 50 by 50 image in the left gif
                // view.
                holder.left_gif.setVisibility(View.VISIBLE);
                holder.download_imageProgressBar.setVisibility(View.GONE);
                holder.text.setVisibility(View.GONE);
                holder.left_audio_layout.setVisibility(View.GONE);
                holder.left_image_fail.setVisibility(View.GONE);
                holder.left_geo.setVisibility(View.GONE);
                holder.receive_state.setVisibility(View.GONE);
                holder.left_gif.setPreSizeHeight(50);
                holder.left_gif.setPreSizeWidth(50);
                holder.left_gif.setImageResource(R.drawable.input_status_image);
                holder.download_imageProgressBar.setVisibility(View.GONE);
                break;
            case 20:
                if (self) {
                    holder.right_content.setVisibility(View.GONE);
                    holder.right_image_layout.setVisibility(View.VISIBLE);
                    holder.right_gif.setVisibility(View.VISIBLE);
                    holder.right_gif.setImageResource(R.drawable.greetingcard_ready);
                    holder.right_image_cover.setVisibility(View.GONE);
                    // Own cards show the percent bar only while an upload entry exists and the
                    // send state is 1; updateProgressBar then fills it from uploadProgress.
                    if (uploadProgress.indexOfKey(position) >= 0) {
                        if (cmessage.getSendState() == 1) {
                            holder.right_image_progressBar.setVisibility(View.VISIBLE);
                            updateProgressBar(holder.right_image_progressBar, position);
                        } else {
                            holder.right_image_progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        holder.right_image_progressBar.setVisibility(View.GONE);
                    }
                } else {
                    holder.left_content.setVisibility(View.GONE);
                    holder.lift_image_layout.setVisibility(View.VISIBLE);
                    holder.left_gif.setVisibility(View.VISIBLE);
                    holder.left_image_cover.setVisibility(View.GONE);
                    // Incoming cards are queued for loadCards while the download state is 0 or 1,
                    // and only state 0 shows the download bar. State 2 shows receive_state, tagged
                    // with the position for the re-fetch listener.
                    if (cmessage.getDownloadState() == 0) {
                        holder.left_gif.setImageResource(R.drawable.greetingcard_notready);
                        holder.download_imageProgressBar.setVisibility(View.VISIBLE);
                        holder.receive_state.setVisibility(View.GONE);
                        cardSet.add(cmessage);
                        updateProgressBar(holder.download_imageProgressBar, position);
                    } else if (cmessage.getDownloadState() == 1) {
                        holder.left_gif.setImageResource(R.drawable.greetingcard_ready);
                        holder.download_imageProgressBar.setVisibility(View.GONE);
                        holder.receive_state.setVisibility(View.GONE);
                        cardSet.add(cmessage);

                    } else if (cmessage.getDownloadState() == 2) {
                        holder.left_gif.setImageResource(R.drawable.greetingcard_notready);
                        holder.download_imageProgressBar.setVisibility(View.GONE);
                        holder.receive_state.setVisibility(View.VISIBLE);
                        holder.receive_state.setTag(position);

                    }
                }
                break;
            default:
                if (self) {
                    holder.right_text.setVisibility(View.GONE);
                    holder.right_geo_layout.setVisibility(View.GONE);
                    holder.right_gif.setVisibility(View.GONE);
                    holder.right_image_progressBar.setVisibility(View.GONE);
                    holder.right_audio_layout.setVisibility(View.GONE);
                    holder.right_text.setTag(position);
                } else {
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setText(R.string.msg_not_support);
                    holder.text.setTag(position);
                    holder.left_geo.setVisibility(View.GONE);
                    holder.left_gif.setVisibility(View.GONE);
                    holder.left_audio_layout.setVisibility(View.GONE);
                    holder.download_imageProgressBar.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Uses animated frames when smilyManager has them for the content URL, then a static bitmap
     * from smilyManager, then the image path through setBitmapToImageView. An empty URL shows the
     * default photo.
     */
    private void setGifView(GifView gifView, ChattingMessage message, ImageView left_image_fail,
            ProgressBar left_image_progressBar, TextView receive_state, int position, RelativeLayout content,
            ImageView left_image_cover) {
        if (gifView != null && message != null) {
            String url = message.getContent();
            if (!TextUtils.isEmpty(url)) {
                Vector frames = smilyManager.getFrames(url);
                if (frames != null) {
                    message.initGifSize();
                    // The square gif size is used only when it exceeds both 120 and 90. A size of
                    // 150 presets 150 by 150, while 100 falls back to defaultPhoto's size.
                    if (message.getGifSize() > defaultImageCoverWidth && message.getGifSize() > defaultImageCoverHeight) {
                        gifView.setPreSizeHeight(message.getGifSize());
                        gifView.setPreSizeWidth(message.getGifSize());
                    } else {
                        gifView.setPreSizeHeight(defaultPhoto.getHeight());
                        gifView.setPreSizeWidth(defaultPhoto.getWidth());
                    }
                    gifView.setVisibility(View.VISIBLE);
                    gifView.setFrames(frames);
                    gifView.startPlay();
                    // Frames in hand mean the gif is present. The state is moved to 1 and saved
                    // only when it differs, so repeated binds do not write the message again.
                    if (message.getDownloadState() != 1) {
                        message.setDownloadState(1);
                        ConversationStore.updateMessage(message);
                    }
                } else {
                    // Without frames, the cover is shown and the bubble's content layout hidden
                    // for the static picture; both are skipped when null, as for own gifs.
                    if (left_image_cover != null) {
                        left_image_cover.setVisibility(View.VISIBLE);
                    }
                    if (content != null) {
                        content.setVisibility(View.GONE);
                    }
                    message.initImageSize();
                    if (message.getImageWidth() > defaultImageCoverWidth && message.getImageHeight() > defaultImageCoverHeight) {
                        gifView.setPreSizeHeight(message.getImageHeight());
                        gifView.setPreSizeWidth(message.getImageWidth());
                    } else {
                        gifView.setPreSizeHeight(defaultPhoto.getHeight());
                        gifView.setPreSizeWidth(defaultPhoto.getWidth());
                    }
                    gifView.setVisibility(View.VISIBLE);
                    Bitmap bp = smilyManager.getBitmap(url);

                    if (bp != null) {
                        gifView.setImageBitmap(bp);
                        // State 0 queues the gif and shows download progress only if an entry
                        // exists for the position. State 2 shows the failure widgets and shrinks
                        // the view to the placeholder size. Any other state queues the gif and
                        // hides progress.
                        switch (message.getDownloadState()) {
                        case 0:
                            gifSet.add(message);
                            if (left_image_progressBar != null && uploadProgress != null && uploadProgress.indexOfKey(position) >= 0) {
                                left_image_progressBar.setVisibility(View.VISIBLE);
                                left_image_progressBar.setProgress(uploadProgress.get(position));
                            } else if (left_image_progressBar != null) {
                                left_image_progressBar.setVisibility(View.GONE);
                            }

                            if (receive_state != null) {
                                receive_state.setVisibility(View.GONE);
                            }

                            break;
                        case 2:
                            if (left_image_fail != null) {
                                left_image_fail.setVisibility(View.VISIBLE);
                            }
                            if (receive_state != null) {
                                receive_state.setVisibility(View.VISIBLE);
                                receive_state.setTag(position);
                            }
                            if (gifView != null) {
                                gifView.setPreSizeHeight(defaultPhoto.getHeight());
                                gifView.setPreSizeWidth(defaultPhoto.getWidth());
                            }
                            if (left_image_progressBar != null) {
                                left_image_progressBar.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            gifSet.add(message);
                            if (left_image_progressBar != null) {
                                left_image_progressBar.setVisibility(View.GONE);
                            }
                            if (receive_state != null) {
                                receive_state.setVisibility(View.GONE);
                            }
                            break;

                        }
                    } else {
                        // No static bitmap either, so sizing and loading fall to the image path
                        // logic.
                        setBitmapToImageView(message, gifView, left_image_fail, left_image_progressBar, receive_state, position);

                    }
                }
            } else {
                // An empty content URL means nothing can be loaded, so the placeholder is shown at
                // its own size and nothing is queued.
                gifView.setImageBitmap(defaultPhoto);
                gifView.setPreSizeHeight(defaultPhoto.getHeight());
                gifView.setPreSizeWidth(defaultPhoto.getWidth());
            }
        }
    }

    /**
     * Shows a message's picture from bitmapCache, or the placeholder while it loads. Its download
     * state then decides whether it is queued in imageSet, marked failed or shows progress. A null
     * message or view does nothing.
     */
    private void setBitmapToImageView(ChattingMessage message, PreSizeImageView imageview, ImageView left_image_fail,
            ProgressBar left_image_progressBar, TextView receive_state, int position) {
        if (message != null && imageview != null) {
            // A type 6 message with no image path shows the default photo and schedules a timeout
            // after 15,000 ms. The position is read from receive_state's tag when receive_state
            // is given, and otherwise the position argument is used.
            if (message.getType() == 6 && TextUtils.isEmpty(message.getImagePath())) {
                imageview.setImageBitmap(defaultPhoto);
                imageview.setPreSizeWidth(defaultPhoto.getWidth());
                imageview.setPreSizeHeight(defaultPhoto.getHeight());
                imageview.setVisibility(View.VISIBLE);
                // The tag is unboxed as an Integer. setVisibility writes the row position into
                // receive_state's tag before this call, so both sources give the same row.
                final int pos = receive_state != null ? (Integer) receive_state.getTag() : position;
                // Each call posts a new runnable, which runs 15000 ms later on handler with the
                // widgets needed to update the row.
                handler.postDelayed(new UploadTimeoutRunnable(this, receive_state, pos, message, left_image_fail, left_image_progressBar), 15000L);
            } else {
                String bitmapPath = message.getImagePath();
                if (!TextUtils.isEmpty(bitmapPath)) {
                    Bitmap bitmap = bitmapCache.get(bitmapPath);
                    if (bitmap != null) {
                        imageview.setImageBitmap(bitmap);
                        imageview.setVisibility(View.VISIBLE);
                        // A cached bitmap keeps its own size only when it is larger than the cover
                        // in both dimensions. A 200×100 bitmap keeps 200×100, while 100×200 is
                        // preset to 120×90.
                        if (bitmap.getHeight() > defaultImageCoverHeight && bitmap.getWidth() > defaultImageCoverWidth) {
                            imageview.setPreSizeHeight(bitmap.getHeight());
                            imageview.setPreSizeWidth(bitmap.getWidth());
                        } else {
                            imageview.setPreSizeHeight(defaultImageCoverHeight);
                            imageview.setPreSizeWidth(defaultImageCoverWidth);
                        }
                        // A cached bitmap means the image is present, so the message is moved to
                        // state 1 and saved only if it was not already 1.
                        if (message.getDownloadState() != 1) {
                            message.setDownloadState(1);
                            ConversationStore.updateMessage(message);
                        }
                        updateProgressBar(left_image_progressBar, position);
                    } else {
                        // Without the bitmap, the preset size comes from the message's own
                        // recorded dimensions, so the row keeps the same size while the picture
                        // loads.
                        message.initImageSize();
                        if (message.getImageWidth() > defaultImageCoverWidth && message.getImageHeight() > defaultImageCoverHeight) {
                            imageview.setPreSizeHeight(message.getImageHeight());
                            imageview.setPreSizeWidth(message.getImageWidth());
                        } else {
                            imageview.setPreSizeHeight(defaultImageCoverHeight);
                            imageview.setPreSizeWidth(defaultImageCoverWidth);
                        }
                        imageview.setVisibility(View.VISIBLE);
                        // State 0 queues the image and shows progress if an entry exists. State 2
                        // shows the fail icon and the tappable receive_state. Any other state
                        // queues it and hides progress.
                        switch (message.getDownloadState()) {
                        case 0:
                            imageSet.add(message);
                            updateProgressBar(left_image_progressBar, position);
                            if (receive_state != null) {
                                receive_state.setVisibility(View.GONE);
                            }
                            break;
                        case 2:
                            if (left_image_fail != null) {
                                left_image_fail.setVisibility(View.VISIBLE);
                            }
                            if (receive_state != null) {
                                receive_state.setVisibility(View.VISIBLE);
                                receive_state.setTag(position);
                            }
                            if (left_image_progressBar != null) {
                                left_image_progressBar.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            if (receive_state != null) {
                                receive_state.setVisibility(View.GONE);
                            }
                            imageSet.add(message);
                            if (left_image_progressBar != null) {
                                left_image_progressBar.setVisibility(View.GONE);
                            }

                            break;

                        }
                        // The placeholder fills the view until loadImages in loadAsyncTask brings
                        // the bitmap into bitmapCache.
                        imageview.setImageBitmap(defaultPhoto);
                    }
                } else {

                    // With no image path, nothing is queued and any progress bar is hidden.
                    imageview.setImageBitmap(defaultPhoto);
                    imageview.setPreSizeHeight(defaultPhoto.getHeight());
                    imageview.setPreSizeWidth(defaultPhoto.getWidth());
                    if (left_image_progressBar != null) {
                        left_image_progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Inflates one row, finds every widget into a new ViewHolder and attaches the listeners once
     * per inflated view. Recycled rows keep these listeners, so binds only change visibility,
     * content and tags.
     */
    private View createConvertView() {
        View convertView = inflater.inflate(R.layout.chatting_detail_item, null);
        ViewHolder holder = new ViewHolder();
        holder.left_content_layout = convertView.findViewById(R.id.left_content_layout);
        holder.left_content_layout.setOnClickListener(contentClickListener);
        holder.left_content_layout.setOnLongClickListener(contentLongClickListener);

        holder.left_content = (RelativeLayout) convertView.findViewById(R.id.left_content);
        holder.head = (ImageView) convertView.findViewById(R.id.left_head);
        holder.head.setOnClickListener(clickListener);
        holder.text = (TextView) convertView.findViewById(R.id.left_text);
        holder.text.setOnTouchListener(touchListener);
        holder.text.setOnLongClickListener(contentLongClickListener);

        holder.audio = (ViewFlipper) convertView.findViewById(R.id.left_audio);
        holder.audio_notplaying = (ImageView) convertView.findViewById(R.id.left_audio_notplaying);
        holder.audioFlipper = (ViewFlipper) convertView.findViewById(R.id.left_audio);

        holder.left_gif = (GifView) convertView.findViewById(R.id.left_gif);

        holder.left_geo = (TextView) convertView.findViewById(R.id.left_geo);
        holder.audio_pic = (ImageView) convertView.findViewById(R.id.audio_unread);
        holder.sysmsg = (TextView) convertView.findViewById(R.id.sysmsg);
        holder.right_audio_notplaying = (ImageView) convertView.findViewById(R.id.right_audio_notplaying);
        holder.right_content_layout = convertView.findViewById(R.id.right_content_layout);
        holder.right_content_layout.setOnClickListener(contentClickListener);
        holder.right_content_layout.setOnLongClickListener(contentLongClickListener);
        holder.right_content = (RelativeLayout) convertView.findViewById(R.id.right_content);
        holder.right_head = (ImageView) convertView.findViewById(R.id.right_head);
        holder.right_head.setOnClickListener(clickListener);
        holder.right_text = (TextView) convertView.findViewById(R.id.right_text);

        holder.right_text.setOnTouchListener(touchListener);
        holder.right_text.setOnLongClickListener(contentLongClickListener);

        holder.right_gif = (GifView) convertView.findViewById(R.id.right_gif);
        holder.right_image_progressBar = (ProgressBar) convertView.findViewById(R.id.right_image_progress);
        holder.right_image_progressBar.setMax(100);
        holder.right_image_progressBar.setVisibility(View.GONE);
        holder.right_geo = (TextView) convertView.findViewById(R.id.right_geo);
        holder.right_geo_layout = (RelativeLayout) convertView.findViewById(R.id.right_geo_layout);
        holder.right_geo_progressBar = (ProgressBar) convertView.findViewById(R.id.right_geo_progress);
        holder.line = (ImageView) convertView.findViewById(R.id.line);
        holder.show_time = (TextView) convertView.findViewById(R.id.show_time);
        holder.headCorner = (TextView) convertView.findViewById(R.id.left_head_corner);
        holder.rightHeadCorner = (TextView) convertView.findViewById(R.id.right_head_corner);
        holder.send_state_layout = convertView.findViewById(R.id.send_state);
        // The resend and re-fetch listeners are attached only when they were supplied, which the
        // shorter constructor does not do.
        if (reSendmsgClickListener != null)
            holder.send_state_layout.setOnClickListener(reSendmsgClickListener);
        holder.receive_state = (TextView) convertView.findViewById(R.id.receive_state);
        if (msgRegetClickListener != null)
            holder.receive_state.setOnClickListener(msgRegetClickListener);

        holder.lift_image_layout = (RelativeLayout) convertView.findViewById(R.id.left_image_layout);
        holder.left_audio_layout = (RelativeLayout) convertView.findViewById(R.id.left_audio_layout);
        holder.right_audio_layout = (RelativeLayout) convertView.findViewById(R.id.right_audio_layout);
        // The left time label is looked up inside the left audio layout, while the right one is
        // looked up from the whole row.
        holder.left_audio_time = (TextView) holder.left_audio_layout.findViewById(R.id.audio_left_time);
        holder.right_audio_time = (TextView) convertView.findViewById(R.id.audio_right_time);
        holder.right_audio = (ViewFlipper) convertView.findViewById(R.id.right_audio);
        holder.download_imageProgressBar = (ProgressBar) convertView.findViewById(R.id.download_image_progress);
        holder.download_audio_progress = (ProgressBar) convertView.findViewById(R.id.download_audio_progress);
        holder.download_audio_fail = (ImageView) convertView.findViewById(R.id.download_audio_fail);
        holder.left_image_fail = (ImageView) convertView.findViewById(R.id.left_image_fail);
        holder.download_right_audio_progress = (ProgressBar) convertView.findViewById(R.id.download_right_audio_progress);
        holder.download_right_audio_fail = (ImageView) convertView.findViewById(R.id.download_right_audio_fail);
        holder.tradeFocusImage = (ImageView) convertView.findViewById(R.id.tradeFocusImage);
        holder.send_state_progress = (RelativeLayout) convertView.findViewById(R.id.send_state_progress);
        holder.right_image_cover = (ImageView) convertView.findViewById(R.id.right_image_cover);
        holder.left_image_cover = (ImageView) convertView.findViewById(R.id.left_image_cover);
        holder.right_image_layout = (RelativeLayout) convertView.findViewById(R.id.right_image_layout);
        holder.right_audio_bubble = (ImageButton) convertView.findViewById(R.id.right_audio_bubble);
        holder.righr_audio_bubble2 = (ImageButton) convertView.findViewById(R.id.right_audio_bubble2);
        holder.right_audio_bubble_bg = (ImageButton) convertView.findViewById(R.id.right_audio_bubble_bg);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Recycles the row if given. Before binding, it hides every shared widget and stops both
     * bubble animations, because setVisibility mostly turns on only what the new message needs.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createConvertView();
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.left_content.setVisibility(View.GONE);
        holder.right_content.setVisibility(View.GONE);
        holder.line.setVisibility(View.GONE);
        holder.show_time.setVisibility(View.GONE);
        holder.send_state_layout.setVisibility(View.GONE);
        holder.head.setVisibility(View.GONE);
        holder.right_head.setVisibility(View.GONE);
        holder.headCorner.setVisibility(View.GONE);
        holder.rightHeadCorner.setVisibility(View.GONE);
        holder.download_audio_progress.setVisibility(View.GONE);
        holder.download_right_audio_progress.setVisibility(View.GONE);
        holder.left_image_fail.setVisibility(View.GONE);
        holder.audio_pic.setVisibility(View.GONE);
        holder.audio_notplaying.setVisibility(View.GONE);
        holder.sysmsg.setVisibility(View.GONE);
        holder.audioFlipper.setVisibility(View.GONE);
        holder.tradeFocusImage.setVisibility(View.GONE);
        holder.left_image_cover.setVisibility(View.GONE);
        holder.right_image_layout.setVisibility(View.GONE);
        holder.right_audio_bubble.clearAnimation();
        holder.righr_audio_bubble2.clearAnimation();
        holder.lift_image_layout.setVisibility(View.GONE);
        holder.download_imageProgressBar.setVisibility(View.GONE);
        holder.right_audio_bubble.setVisibility(View.GONE);
        holder.righr_audio_bubble2.setVisibility(View.GONE);
        holder.right_audio_bubble_bg.setVisibility(View.GONE);
        holder.receive_state.setVisibility(View.GONE);
        // Rows past the end of the list, or drawn before a user is signed in, are returned with
        // everything hidden.
        if (list != null && userinfo != null && position < list.size()) {
            ChattingMessage conversationBean = (ChattingMessage) list.get(position);
            if (conversationBean != null) {
                // 显示时间栏
                int section = indexer.getSectionForPosition(position);
                // A header is drawn only when this position starts its section. Position 0 gets a
                // 12 dp top margin and a 14 dp bottom margin (24 and 28 px at density 2.0); later
                // headers get only the bottom margin.
                if (indexer.getPositionForSection(section) == position) {
                    String time = (String) indexer.getSections()[section];
                    holder.line.setVisibility(View.VISIBLE);
                    holder.show_time.setVisibility(View.VISIBLE);
                    holder.show_time.setText(time);
                    if (position == 0) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.show_time.getLayoutParams());
                        params.topMargin = (int) (scale * 12);
                        params.bottomMargin = (int) (scale * 14);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        holder.show_time.setLayoutParams(params);
                    } else {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.show_time.getLayoutParams());
                        params.topMargin = 0;
                        params.bottomMargin = (int) (scale * 14);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        holder.show_time.setLayoutParams(params);
                    }
                }

                // Every bound message flagged to play is added; setVisibility may take it out
                // again in the same pass.
                if (conversationBean.isNeedPlay()) {
                    // 是否播放音频
                    playerSet.add(conversationBean);
                }
                String id = conversationBean.getAuthorId();
                // A message with a null author id skips setVisibility, leaving only the time
                // header on the row.
                if (id != null) {
                    boolean isSelf = id.equals(userinfo.getUserId());
                    setVisibility(holder, conversationBean, isSelf, position);

                }

                boolean shouldShowChattingMsg = true;
                // Type 9 rows wait for the item image. Until ImageDownloader has it, the row is
                // collapsed to 1 px high (-1 is MATCH_PARENT) and hidden, and a download is
                // requested. A later bind with the bitmap restores wrap-content height (-2).
                if (conversationBean.getType() == 9) {
                    final String url = "http://detail.taobao.com/item.htm?id=" + conversationBean.getContent();
                    Bitmap bitmap = ImageDownloader.getInstance().getBitmap(url);
                    if (bitmap == null) {
                        ImageDownloader.getInstance().download(url);
                        shouldShowChattingMsg = false;
                    } else {
                        holder.tradeFocusImage.setImageBitmap(bitmap);
                    }
                }
                if (!shouldShowChattingMsg) {
                    convertView.setLayoutParams(new AbsListView.LayoutParams(-1, 1));
                    convertView.setVisibility(View.GONE);
                } else {
                    convertView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                    convertView.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    /**
     * Starts, switches or stops a clip for a tapped row. The view is the tapped row's view, which
     * must contain the flipper and icon for the message's side. Its parent is searched for the
     * unread dot.
     */
    public void playAudio(ChattingMessage message, View view, int position) {
        String sender = message.getAuthorId();
        // Chaining to the next clip is armed only for a clip that was unread and not sent by the
        // signed-in user.
        if (message.getReadState() != 2 && sender != null && !sender.equals(userinfo.getUserId())) {
            needContinuePlayAudio = true;
        } else {
            needContinuePlayAudio = false;
        }
        if (message.getReadState() != 2) {
            message.setReadState(2);
            ConversationStore.updateMessage(message);
            ImageView imageView_notplay = (ImageView) ((View) view.getParent()).findViewById(R.id.audio_unread);
            if (imageView_notplay != null) {
                imageView_notplay.setVisibility(View.GONE);
            }
        }
        currentAudioPosition = position;
        String audioUrl = message.getContent();

        // A content URL not already under AppConfig.AUDIO_PATH is replaced by AUDIO_PATH plus the
        // file name that MessengerAppHelper.getFileName takes from it. An empty URL is passed on
        // unchanged.
        if (!TextUtils.isEmpty(audioUrl) && !audioUrl.startsWith(AppConfig.AUDIO_PATH)) {

            String name = MessengerAppHelper.getFileName(audioUrl);
            audioUrl = AppConfig.AUDIO_PATH + name;
        }
        final ViewFlipper viewFlipper;
        final ImageView imageView_notPlaying;
        if (userinfo != null && userinfo.getUserId() != null && userinfo.getUserId().equals(message.getAuthorId())) {
            viewFlipper = (ViewFlipper) view.findViewById(R.id.right_audio);
            imageView_notPlaying = (ImageView) view.findViewById(R.id.right_audio_notplaying);

        } else {
            viewFlipper = (ViewFlipper) view.findViewById(R.id.left_audio);
            imageView_notPlaying = (ImageView) view.findViewById(R.id.left_audio_notplaying);
        }

        // While a clip plays, the current one is stopped first. If the tap was on that same
        // flipper, playback stays stopped, so a second tap acts as stop. A different flipper
        // becomes current and its clip starts.
        if (player.isPlaying()) {
            if (currentViewFlipper != null) {
                currentViewFlipper.stopFlipping();
                currentViewFlipper.setDisplayedChild(0);
                currentViewFlipper.setVisibility(View.GONE);
                if (currentImageView != null) {
                    currentImageView.setVisibility(View.VISIBLE);
                }
                player.stop();
            }
            if (viewFlipper != currentViewFlipper) {
                currentViewFlipper = viewFlipper;
                currentViewFlipper.setVisibility(View.VISIBLE);
                currentViewFlipper.startFlipping();
                if (imageView_notPlaying != currentImageView) {
                    currentImageView = imageView_notPlaying;
                    currentImageView.setVisibility(View.GONE);
                }
                setPlaySynth(false);
                player.play(audioUrl);
            }
        } else {
            // Nothing playing: the tapped row becomes current, its flipper starts and the clip
            // plays.
            currentViewFlipper = viewFlipper;
            currentImageView = imageView_notPlaying;
            currentViewFlipper.setVisibility(View.VISIBLE);
            currentImageView.setVisibility(View.GONE);
            currentViewFlipper.startFlipping();
            setPlaySynth(false);
            player.play(audioUrl);
        }

        if (currSynthView != null) {
            currSynthView.setSelected(false);

        }
    }

    /**
     * Does nothing unless a clip is playing and a flipper is current; otherwise it resets the
     * flipper to its first frame, restores the idle icon and stops the player.
     */
    public void stopAudio() {
        if (player != null && player.isPlaying() && currentViewFlipper != null) {
            currentViewFlipper.stopFlipping();
            currentViewFlipper.setDisplayedChild(0);
            currentViewFlipper.setVisibility(View.GONE);
            if (currentImageView != null) {
                currentImageView.setVisibility(View.VISIBLE);
            }
            player.stop();
        }
    }

    /**
     * Called by the AudioPlayer when a clip ends. It hides the flipper and restores the idle icon,
     * plays the completion sound only for clips started by this adapter, resets the flag,
     * refreshes the list when playback is pending, and then looks for the next clip.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        if (currentViewFlipper != null) {
            currentViewFlipper.setVisibility(View.GONE);
        }
        if (currentImageView != null) {
            currentImageView.setVisibility(View.VISIBLE);
        }

        if (!isPlaySynth() && currentViewFlipper != null && currentViewFlipper.isFlipping()) {
            currentViewFlipper.stopFlipping();
            currentViewFlipper.setDisplayedChild(0);
            if (completePlayer == null && context != null) {
                completePlayer = MediaPlayer.create(context, R.raw.play_completed);
            }
            if (completePlayer != null) {
                completePlayer.setLooping(false);
                completePlayer.start();
            }

        } else if (currSynthView != null) {
            currSynthView.setSelected(false);
        }

        setPlaySynth(true);

        // Rebinding lets rows whose messages are still in playerSet select their bubble now that
        // the player is idle.
        if (playerSet != null && playerSet.size() > 0) {
            notifyDataSetChanged();
        }
        PlayNextNewAudio();
    }

    /**
     * Releases the players, the smiley frames and the contact list. Playback and gif rows cannot be
     * bound again after this.
     */
    public void recycle() {
        if (player != null) {
            player.release();
        }
        if (completePlayer != null) {
            completePlayer.release();
            completePlayer = null;
        }
        if (smilyManager != null) {
            smilyManager.recycle();
        }
        if (usersMap != null) {
            usersMap.recycle();
        }
    }

    /**
     * Releases only the smiley manager's resources; the audio players and contact list stay
     * usable.
     */
    public void recycleGif() {
        if (smilyManager != null) {
            smilyManager.recycle();
        }

    }

    /**
     * Returns false before init creates the player.
     */
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * Runs only after a clip that armed chaining. It scans forward from the entry after
     * currentAudioPosition for the first incoming type 2 message that is unread and downloaded,
     * plays it and stops. Stored messages are assumed non-null here.
     */
    private void PlayNextNewAudio() {
        if (needContinuePlayAudio) {
            int size = this.getCount();
            for (int i = currentAudioPosition + 1; i < size; i++) {
                ChattingMessage conversationBean = (ChattingMessage) list.get(i);
                String sender = conversationBean.getAuthorId();
                if (conversationBean.getType() == 2 && sender != null && !sender.equals(userinfo.getUserId())
                        && conversationBean.getReadState() != 2 && conversationBean.getDownloadState() == 1) {
                    // List positions include header views. With one header, first visible 10,
                    // maxVisibleItemCount 8 and match i = 16, the position is 17; 17 > 10 + 8 − 3
                    // = 15, so the list scrolls to 17 before playing.
                    final int position = i + listView.getHeaderViewsCount();

                    if (position > (listView.getFirstVisiblePosition() + maxVisibleItemCount - 3))
                        listView.setSelection(position);
                    // The child index is relative to the first visible row. A null child means the
                    // row is not laid out yet.
                    View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    if (view != null) {
                        playAudio(conversationBean, view, i);
                    } else {
                        // 通过playaudio方法,listview滚动到指定的position,view会在下一次的getview循环中才被加载出,所以在playaudio中
                        // 取不到待播放的音频view,所以设置needAudioAnimation为true,需要audio动画,当页面的view被加载出时,
                        // 调用getview方法,在getview方法中播放动画和音频
                        needAudioAnimation = true;
                        currentAudioPosition = i;
                        setPlaySynth(false);
                        String audioUrl = conversationBean.getContent();
                        if (!TextUtils.isEmpty(audioUrl) && !audioUrl.startsWith(AppConfig.AUDIO_PATH)) {
                            audioUrl = AppConfig.AUDIO_PATH + MessengerAppHelper.getFileName(audioUrl);
                        }
                        player.play(audioUrl);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Rewrites the URL spans of a spannable text view. Each URL containing "http:" gets a
     * UrlClickListener span over the same range. When ImageDownloader already holds a bitmap for a
     * URL, the link is put on its own line and drawn as that image; otherwise a download is
     * requested, so a later bind can show it.
     */
    private void taobaoItemUrlCheck(TextView textView) {
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            SpannableStringBuilder sp = new SpannableStringBuilder(textView.getText());
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            // Plain text or text with no URL spans is left untouched.
            if (urls.length == 0) {
                return;
            }
            Bitmap bitmap;
            for (URLSpan url : urls) {
                String urlString = url.getURL();
                if (urlString.contains("http:")) {
                    UrlClickListener myURLSpan = new UrlClickListener(this, urlString);
                    int endOfLink = sp.getSpanEnd(url);
                    int startOfLink = sp.getSpanStart(url);
                    if (endOfLink != -1 && startOfLink != -1)
                        sp.setSpan(myURLSpan, startOfLink, endOfLink, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                if (!TextUtils.isEmpty(urlString)) {
                    Bitmap tmpBitmap = ImageDownloader.getInstance().getBitmap(urlString);
                    if (tmpBitmap == null) {
                        ImageDownloader.getInstance().download(urlString);
                    } else {
                        bitmap = tmpBitmap;
                        ImageSpan imageSpan = new ImageSpan(context, bitmap);
                        // A newline is inserted before the link unless it starts the text, and
                        // after it unless it ends the text.
                        int startOfLink = sp.getSpanStart(url);
                        if (startOfLink != -1) {
                            if (startOfLink != 0)
                                sp.insert(startOfLink, "\n");
                        }

                        int endOfLink = sp.getSpanEnd(url);
                        if (endOfLink != -1) {
                            if (endOfLink != sp.length())
                                sp.insert(endOfLink, "\n");
                        }
                        // Start and end are read again because the inserts above can move the
                        // link's offsets.
                        startOfLink = sp.getSpanStart(url);
                        endOfLink = sp.getSpanEnd(url);
                        if (startOfLink != -1 && endOfLink != -1)
                            sp.setSpan(imageSpan, startOfLink, endOfLink, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            // The rebuilt builder replaces the view's text, so the new spans take effect.
            textView.setText(sp);
        }
    }

    @Override
    public void updateProgress(int position, int progress) {
        if (uploadProgress != null && uploadProgress.indexOfKey(position) >= 0) {
            uploadProgress.put(position, progress);
        }

    }

    @Override
    public void removeProgress(int position) {
        if (uploadProgress != null) {
            uploadProgress.delete(position);
        }

    }

    @Override
    public void createProgress(int position) {
        if (uploadProgress != null) {
            uploadProgress.put(position, 0);
        }

    }

    public void clearProgress() {
        // Removes every entry, so any progress bar is hidden from its next bind.
        if (uploadProgress != null) {
            uploadProgress.clear();
        }
    }

    public void setThirdAPPData(Bundle thirdAPPData) {
        this.mThirdAPPData = thirdAPPData;
    }

    /**
     * Guarded by the adapter's lock, like setPlaySynth, so reads and writes of the flag are
     * synchronized with each other.
     */
    private synchronized boolean isPlaySynth() {
        return isPlaySynth;
    }

    private synchronized void setPlaySynth(boolean isPlaySynth) {
        this.isPlaySynth = isPlaySynth;
    }

    /**
     * Returns the live set, not a copy, so changes by the caller affect what loadAsyncTask sends
     * next.
     */
    public Set getImageSet() {
        return imageSet;
    }

    public Set getAudioSet() {
        return audioSet;
    }

    public Set getCardSet() {
        return cardSet;
    }

    /**
     * Must be set before loadAsyncTask and auto-play scrolling are useful, since both read it and
     * it starts at 0.
     */
    public void setMaxVisibleItemCount(int maxVisibleItemCount) {
        this.maxVisibleItemCount = maxVisibleItemCount;
    }

    /**
     * Returns the indexer built in init, or null before init has run.
     */
    public MessageIndexer getIndexer() {
        return indexer;
    }
}
