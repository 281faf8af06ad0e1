/*
 * Binds shared rich-text chat messages into list rows and handles taps and long presses on them.
 * initBaseView fills a ShareBaseViewHolder from an inflated row. changeLayoutLeftOrRight then
 * places the bubble on the right or left and records isSelf, and the fill and image helpers
 * populate the vertical or flow layouts. Views are tagged with their list and item positions, and
 * the click listeners use those tags to find the ShareMessage in mShareList. They then open it
 * externally or in a hybrid web activity. The image helpers read only from bitmapCache and put
 * each missing URL into shareImageSet, so loading happens elsewhere.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.message.share.IShareMsgItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.message.ShareMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.ui.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.ui.chat.task.TaobaoItemUrlMatch;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.GetLocalImageTask;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Holds row-binding state shared by every row built through one instance. isSelf therefore always
 * reflects the row bound most recently.
 */
public class WeitaoMsgViewBase {
    /**
     * Indexed by the pubplat_list_position tag on clicked views. The listeners bounds-check
     * against its size at click time, not at bind time.
     */
    protected List<IMessage> mShareList;
    protected IWangXinAccount mAccount;
    /**
     * Written by changeLayoutLeftOrRight and read by createFlowShareMsgChlidView, so child items
     * must be created after the row's side has been decided.
     */
    protected boolean isSelf = true;
    /**
     * Used as the long-press dialog title. It stays null until setTitle is called.
     */
    protected String title;
    protected BitmapCache bitmapCache;
    /**
     * Collects thumbnail URLs that were missing from bitmapCache. The helpers here only add to it;
     * nothing in this class loads or removes entries.
     */
    protected Set<String> shareImageSet;
    protected View.OnClickListener onHeadOnClickLisnter;
    private View.OnClickListener onResendMsgClickListener;
    private ChattingDetailPresenter mPresenter;
    protected Context mContext;
    protected IConversation mConversation;
    private static final String TAG = "WeitaoMsgViewBase";

    /**
     * Caches the views of one share-message row so rebinding avoids repeated findViewById calls.
     * Every field is filled by initBaseView.
     */
    protected class ShareBaseViewHolder {
        protected TextView time;
        protected ImageView timeLine;
        protected TextView leftName;
        protected ImageView leftHead;
        protected ImageView rightHead;
        protected View contentLayout;
        protected View verticalShareMsgView;
        protected TextView verticalShareTitle;
        protected ImageView verticalShareImg;
        protected TextView verticalShareText;
        protected View flowShareMsgView;
        protected View flowShareFirst;
        protected TextView flowShareTitle;
        protected ImageView flowShareImg;
        protected LinearLayout childItemRootLayout;
        protected TextView unsuportTextview;
        protected View bubbleLayout;
        /**
         * Shown for messages still in the init send state. initBaseView gives it the resend
         * listener.
         */
        public View sendStatus;
        public View sendStateProgress;
    }

    /**
     * Keeps the given references as they are. Later changes the caller makes to shareList or
     * shareImageSet are seen by this instance.
     */
    public WeitaoMsgViewBase(List<IMessage> shareList, ChattingDetailPresenter presenter,
                             IWangXinAccount account, Context context, View.OnClickListener onHeadOnClickLisnter,
                             View.OnClickListener onResendMsgClickListener, Set<String> shareImageSet,
                             BitmapCache bitmapCache, IConversation conversation) {
        mShareList = shareList;
        mAccount = account;
        mContext = context;
        this.onHeadOnClickLisnter = onHeadOnClickLisnter;
        this.onResendMsgClickListener = onResendMsgClickListener;
        this.shareImageSet = shareImageSet;
        this.bitmapCache = bitmapCache;
        this.mPresenter = presenter;
        mConversation = conversation;
    }

    /**
     * Resolves the tapped message from the view tags. If both its sns and feed ids are non-zero,
     * it first tries the external app through startToTB and falls back to the web view when that
     * fails.
     */
    protected View.OnClickListener pluPlatClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "互动账号富文本点击");
            // The view must have been tagged by setTagForPublicPlatformView. A missing tag is null
            // and fails when unboxed to int.
            int listPosition = (Integer) v.getTag(R.id.pubplat_list_position);
            int itemPosition = (Integer) v.getTag(R.id.pubplat_item_position);
            // Ignores stale tags whose position no longer fits the list, for example after
            // messages were removed.
            if (listPosition < 0 || listPosition >= mShareList.size()) {
                return;
            }
            IMessage message = mShareList.get(listPosition);
            if (message != null && message instanceof ShareMessage) {
                ShareMessage shareMessage = (ShareMessage) message;
                long snsId = shareMessage.getSnsId();
                long feedId = shareMessage.getFeedId();
                // Short-circuit order matters: startToTB runs only when both ids are non-zero. For
                // example, snsId 0 skips the launch attempt and goes straight to
                // gotoShareViweview.
                if (snsId == 0 || feedId == 0 || startToTB(snsId, feedId) == false) {
                    gotoShareViweview(listPosition, itemPosition, shareMessage);
                }
            }
        }
    };
    /**
     * Builds a menu of forward, delete, an optional resend, and cancel for the pressed message,
     * then dispatches the chosen action to the presenter or the friend picker.
     */
    protected View.OnLongClickListener pubPlatLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Only the list position is read. The item position tag does not matter for these
            // whole-message actions.
            final int listPos = (Integer) v.getTag(R.id.pubplat_list_position);
            if (listPos < 0 || listPos >= mShareList.size()) {
                return false;
            }

            final IMessage msg = mShareList.get(listPos);

            if (msg != null) {
                List<String> items = new LinkedList<String>();
                items.add(mContext.getString(R.string.forward));
                items.add(mContext.getString(R.string.del_message));
                // Resend is offered only for an unsent message in the init state whose author id
                // equals the current account's lid.
                if (msg.getHasSend() == MessageType.SendState.init && mAccount.getLid().equals(msg.getAuthorId())) {
                    items.add(mContext.getString(R.string.re_send));
                }
                items.add(mContext.getString(R.string.cancel));

                // Copies the labels into an array because the dialog builder takes String[].
                String[] pushMsgItems = new String[items.size()];
                items.toArray(pushMsgItems);
                WxAlertDialog.Builder builder = new WxAlertDialog.Builder(mContext);
                // A final alias so the anonymous listener can read the labels.
                final String[] items2 = pushMsgItems;
                builder.setTitle(title)
                        .setItems(pushMsgItems, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The choice is matched by label text, not index, because the
                                // optional resend entry shifts positions. Cancel is index 2
                                // without resend and index 3 with it.
                                if (mContext.getString(R.string.del_message).equals(items2[which])) {
                                    // Delete, resend and forward all use msg, which was captured
                                    // when the long press began.
                                    mPresenter.delMessage(msg);
                                } else if (mContext.getString(R.string.cancel).equals(items2[which])) {
                                    dialog.dismiss();
                                } else if (mContext.getString(R.string.re_send).equals(items2[which])) {
                                    mPresenter.resendMsgInternal(msg);
                                } else if (mContext.getString(R.string.forward).equals(items2[which])) {
                                    // Opens the friend picker with the FORWARD_MSG action and the
                                    // message itself as the message extra.
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, SelectFriendsActivity.class);
                                    BaseActivity.setMyAction(intent, "FORWARD_MSG");
                                    intent.putExtra("message", msg);
                                    mContext.startActivity(intent);
                                }
                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();

                                    }
                                });
                builder.create().show();
            }

            // Returns true only when a dialog was shown, which consumes the long press. A null
            // message lets the event fall through.
            return msg != null;
        }
    };

    /**
     * 利用富文本匹配淘宝宝贝
     *
     * @param url
     * @return 返回宝贝id
     */
    public String getTaobaoItemId(final String url) {
        // A fresh matcher is created and initialised on each call, so no match state carries over
        // between calls.
        TaobaoItemUrlMatch taobaoItemUrlMatch = new TaobaoItemUrlMatch();
        taobaoItemUrlMatch.init();
        // Returns null when the URL does not match. Otherwise the id comes from getItemIDFromUrl.
        if (taobaoItemUrlMatch.matchItemUrl(url) != null) {
            String itemId = taobaoItemUrlMatch.getItemIDFromUrl(url);
            return itemId;
        }
        return null;
    }

    /**
     * Launches an explicit intent that names an action and a package, passing caller, snsid, id
     * and the account's sid as extras. Success means only that startActivity did not throw.
     */
    private boolean startToTB(long snsId, long feedId) {
        boolean isSuccess = false;
        try {
            Intent intent = new Intent();
            intent.setAction("action_start_tb_allspark");
            intent.setPackage("com.taobao.taobao");
            intent.putExtra("caller", "wangxin");
            intent.putExtra("snsid", snsId);
            intent.putExtra("id", feedId);
            intent.putExtra("userid", mAccount.getSid());
            // NEW_TASK is needed because mContext may not be an Activity, and Android requires
            // this flag when starting an activity from any other context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            TBS.Adv.ctrlClicked("跳转淘宝主客户端", CT.Button, "打开淘宝成功");
            TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "互动账号富文本跳转淘宝");
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
            TBS.Adv.ctrlClicked("跳转淘宝主客户端", CT.Button, "打开淘宝失败");
        }
        return isSuccess;
    }

    /**
     * itemPosition -1 selects the message's own link. Any other value indexes getShareMsgItems,
     * and an empty link opens nothing.
     */
    private void gotoShareViweview(int listPosition, int itemPosition, ShareMessage shareMessage) {
        String link = "";
        if (itemPosition == -1) {
            link = shareMessage.getLink();
        } else {
            List<?> itemList = shareMessage.getShareMsgItems();
            // The index must be valid for the item list; no bounds check is made here.
            IShareMsgItem item = (IShareMsgItem) itemList.get(itemPosition);
            link = item.getLink();
        }

        if (!TextUtils.isEmpty(link)) {
            String url = link;
            if (shareMessage.getOriginalType() == 14 || shareMessage.getShareMsgSubtype() == 10) {
                gotoWebView(url, shareMessage, true, true);
            } else {
                gotoWebView(url, shareMessage, true, true);
            }

        }
    }

    /**
     * Opens CustomHybridActivity with the URL, login flag, a fixed title and need_trans set to
     * true. The message travels as trans_msg only when needToken is true and the message is
     * non-null.
     */
    private void gotoWebView(String url, IMessage message, boolean needToken, boolean needLogin){
        Intent intent = new Intent(mContext, CustomHybridActivity.class);
        intent.putExtra("URL",url);
        intent.putExtra("needLogin",needLogin);
        intent.putExtra("plugin_title","消息详情");
        intent.putExtra("need_trans",true);
        if (needToken && message != null) {
            intent.putExtra("trans_msg", message);
        }
        mContext.startActivity(intent);
    }


    public void setTitle(String title) {
        this.title = title;

    }

    /**
     * Writes the two position tags that both listeners read back. Use -1 as itemPosition for the
     * message as a whole.
     */
    protected void setTagForPublicPlatformView(View view, int listPosition, int itemPosition) {
        view.setTag(R.id.pubplat_list_position, listPosition);
        view.setTag(R.id.pubplat_item_position, itemPosition);
    }

    //设置公共的视图显示
    protected void initBaseView(View inflate, ShareBaseViewHolder holder) {
        holder.time = (TextView) inflate.findViewById(R.id.show_time);
        holder.timeLine = (ImageView) inflate.findViewById(R.id.line);
        holder.leftName = (TextView) inflate.findViewById(R.id.left_name);
        holder.leftHead = (ImageView) inflate.findViewById(R.id.left_head);
        holder.rightHead = (ImageView) inflate.findViewById(R.id.right_head);
        holder.contentLayout = inflate.findViewById(R.id.content_layout);
        holder.verticalShareMsgView = inflate.findViewById(R.id.vertical_share_msg);
        holder.verticalShareTitle = (TextView) holder.verticalShareMsgView.findViewById(R.id.share_title);
        holder.verticalShareImg = (ImageView) holder.verticalShareMsgView.findViewById(R.id.share_img);
        holder.verticalShareText = (TextView) holder.verticalShareMsgView.findViewById(R.id.share_text);
        holder.flowShareMsgView = inflate.findViewById(R.id.flow_share_msg);
        holder.flowShareFirst = holder.flowShareMsgView.findViewById(R.id.flow_share_first_layout);
        holder.flowShareTitle = (TextView) holder.flowShareMsgView.findViewById(R.id.share_title);
        holder.flowShareImg = (ImageView) holder.flowShareMsgView.findViewById(R.id.share_img);
        holder.childItemRootLayout = (LinearLayout) holder.flowShareMsgView.findViewById(R.id.child_item_root);
        holder.unsuportTextview = (TextView) inflate.findViewById(R.id.unknow_type_tip);
        holder.bubbleLayout = inflate.findViewById(R.id.bubble_layout);
        holder.sendStatus = inflate.findViewById(R.id.send_state);
        holder.sendStateProgress = inflate.findViewById(R.id.send_state_progress);
        // Listeners are attached only when supplied, so a null listener leaves the views without a
        // click handler.
        if (onResendMsgClickListener != null) {
            holder.sendStatus.setOnClickListener(onResendMsgClickListener);
        }

        if (onHeadOnClickLisnter != null) {
            holder.rightHead.setOnClickListener(onHeadOnClickLisnter);
            holder.leftHead.setOnClickListener(onHeadOnClickLisnter);
        }
    }

    /**
     * Shows the vertical share block and hides each part whose value is empty. For the image only
     * visibility is set; the bitmap is set by one of the image helpers.
     */
    protected void fillDataIntoVertivslView(ShareBaseViewHolder holder, String title, String text,
                                            String imgUrl) {
        holder.verticalShareMsgView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(title)) {
            holder.verticalShareTitle.setVisibility(View.GONE);
        } else {
            holder.verticalShareTitle.setVisibility(View.VISIBLE);
            holder.verticalShareTitle.setText(title);
        }

        if (TextUtils.isEmpty(text) == false) {
            holder.verticalShareText.setVisibility(View.VISIBLE);
            holder.verticalShareText.setText(text);
        } else {
            holder.verticalShareText.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(imgUrl)) {
            holder.verticalShareImg.setVisibility(View.GONE);
        } else {
            holder.verticalShareImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns iconUrl into a 100x100 thumbnail URL through two ThumbnailUtils steps, then shows the
     * cached bitmap. On a cache miss the URL is queued in shareImageSet and a placeholder is
     * shown; an empty result shows only the placeholder.
     */
    protected void setSmallShareImage(String iconUrl, final ImageView view) {
        final int width = 100;
        final int height = 100;
        iconUrl = ThumbnailUtils.getTFSThumbnailUrl(iconUrl, width, height, null);
        iconUrl = ThumbnailUtils.getPublicPlatformImagePriUrl(iconUrl, width, height);
        if (!TextUtils.isEmpty(iconUrl)) {
            Bitmap bitmap = bitmapCache.get(iconUrl);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
                return;
            } else {
                shareImageSet.add(iconUrl);
            }
        }
        view.setImageResource(R.drawable.weitao_default_bg);
    }

    protected void setWeitaoSelfImage(final String thumbUrl, int imageWidth, int imageHeight, final ImageView view) {
        // thumbUrl must be non-null here. A path under the local image root is decoded
        // asynchronously, and the placeholder stays if decoding yields null.
        if (thumbUrl.startsWith(Constants.imageRootPath)) {
            view.setImageResource(R.drawable.weitao_default_bg);
            new GetLocalImageTask(new GetLocalImageTask.GetLocalImageCallback() {
                @Override
                public void setBitmap(Bitmap bitmap) {
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            }).execute(thumbUrl);
            return;
        }
        // Both sizes come from the _new dimension resources, which is the difference from
        // setWeitaoImage. height is the fixed height used before the bitmap is cached.
        int height = mContext.getResources().getDimensionPixelOffset(R.dimen.singletp_vertical_img_padding_height_new);
        int xImgMaxWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.max_sharetext_width_new);
        String iconUrl;
        // Picks the thumbnail request. A 600x300 image gives ratio 2.0 ≥ 1.5, so on a 720px-wide
        // screen it asks for 290x290 with no suffix; a 300x400 image asks for 290x290 with xz, or
        // 200x200 on screens 320px wide or less.
        if (imageHeight != 0 && imageWidth != 0) {
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            // Casting to double avoids integer division. With ints, 5/4 would become 1 and compare
            // wrongly against 1.5.
            if ((double) imageWidth / (double) imageHeight >= 1.5) {
                if (screenWidth > 320) {
                    iconUrl = ThumbnailUtils.getTFSThumbnailUrl(thumbUrl, 290, 290, null);
                } else {
                    iconUrl = ThumbnailUtils.getTFSThumbnailUrl(thumbUrl, 190, 190, null);
                }
            } else {
                if (screenWidth > 320) {
                    iconUrl = ThumbnailUtils.getTFSThumbnailUrl(thumbUrl, 290, 290, "xz");
                } else {
                    iconUrl = ThumbnailUtils.getTFSThumbnailUrl(thumbUrl, 200, 200, "xz");
                }
            }
        } else {
            iconUrl = ThumbnailUtils.getTFSThumbnailUrl(thumbUrl, 290, 290, null);
        }

        if (!TextUtils.isEmpty(iconUrl)) {
            final Bitmap bitmap = bitmapCache.get(iconUrl);
            if (bitmap != null) {
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                // Keeps the bitmap's aspect ratio at the maximum width. A 290x145 bitmap with
                // xImgMaxWidth 580 gets height 145*580/290 = 290. Multiplying before dividing
                // limits integer truncation.
                view.getLayoutParams().height = bitmap.getHeight() * xImgMaxWidth / bitmap.getWidth();
                view.setImageBitmap(bitmap);
                return;
            } else {
                // A cache miss queues the URL and keeps the fixed height so the row does not jump
                // once the bitmap arrives.
                shareImageSet.add(iconUrl);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.getLayoutParams().height = height;
            }
        } else {
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.getLayoutParams().height = height;
        }
        view.setImageResource(R.drawable.weitao_default_bg);
    }

    /**
     * Like setWeitaoSelfImage, but it returns early on an empty URL and uses the non-_new
     * dimensions. When either image dimension is 0 it asks for a 190x190 thumbnail and
     * center-crops it.
     */
    protected void setWeitaoImage(final String thumbUrl, int imageWidth, int imageHeight, final ImageView view) {
        if (TextUtils.isEmpty(thumbUrl)) {
            return;
        }
        if (thumbUrl.startsWith(Constants.imageRootPath)) {
            view.setImageResource(R.drawable.weitao_default_bg);
            new GetLocalImageTask(new GetLocalImageTask.GetLocalImageCallback() {
                @Override
                public void setBitmap(Bitmap bitmap) {
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            }).execute(thumbUrl);
            return;
        }
        int height = mContext.getResources().getDimensionPixelOffset(R.dimen.singletp_vertical_img_padding_height);
        int xImgMaxWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.max_sharetext_width);
        // Stays true only when imageWidth or imageHeight is 0, meaning the real proportions are
        // unknown.
        boolean isCenterCrop = true;
        String iconUrl;
        if (imageHeight != 0 && imageWidth != 0) {
            isCenterCrop = false;
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            if ((double) imageWidth / (double) imageHeight >= 1.5) {
                if (screenWidth > 320) {
                    iconUrl = ThumbnailUtils.getTFSThumbnailUrl(thumbUrl, 290, 290, null);
                } else {
                    iconUrl = ThumbnailUtils.getTFSThumbnailUrl(thumbUrl, 190, 190, null);
                }
            } else {
                if (screenWidth > 320) {
                    iconUrl = ThumbnailUtils.getTFSThumbnailUrl(thumbUrl, 290, 290, "xz");
                } else {
                    iconUrl = ThumbnailUtils.getTFSThumbnailUrl(thumbUrl, 200, 200, "xz");
                }
            }
        } else {
            iconUrl = ThumbnailUtils.getTFSThumbnailUrl(thumbUrl, 190, 190, null);
        }

        if (!TextUtils.isEmpty(iconUrl)) {
            final Bitmap bitmap = bitmapCache.get(iconUrl);
            if (bitmap != null) {
                // Unknown proportions are shown as a crop of the cached bitmap to max width by the
                // fixed height. Known proportions are scaled to max width.
                if (isCenterCrop) {
                    view.setScaleType(ImageView.ScaleType.CENTER);
                    view.getLayoutParams().height = height;
                    view.setImageBitmap(ImageUtils.getCropBitmap(bitmap, xImgMaxWidth, height));
                } else {
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.getLayoutParams().height = bitmap.getHeight() * xImgMaxWidth / bitmap.getWidth();
                    view.setImageBitmap(bitmap);
                }
                return;
            } else {
                shareImageSet.add(iconUrl);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.getLayoutParams().height = height;
            }
        } else {
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.getLayoutParams().height = height;
        }
        view.setImageResource(R.drawable.weitao_default_bg);
    }

    /**
     * Always uses FIT_XY at the fixed vertical height and a 290x290 thumbnail, whatever the image
     * size.
     */
    protected void setPrivateImage(String thumbUrl, int imageHeight, int imageWidth, final ImageView view) {
        if (TextUtils.isEmpty(thumbUrl)) {
            return;
        }
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        int height = mContext.getResources().getDimensionPixelOffset(R.dimen.singletp_vertical_img_padding_height);
        view.getLayoutParams().height = height;
        // The layout height is set before this check, so local images also get the fixed height.
        if (thumbUrl.startsWith(Constants.imageRootPath)) {
            view.setImageResource(R.drawable.weitao_default_bg);
            new GetLocalImageTask(new GetLocalImageTask.GetLocalImageCallback() {
                @Override
                public void setBitmap(Bitmap bitmap) {
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            }).execute(thumbUrl);
            return;
        }
        String iconUrl = ThumbnailUtils.getTFSThumbnailUrl(thumbUrl, 290, 290, null);
        if (!TextUtils.isEmpty(iconUrl)) {
            Bitmap bitmap = bitmapCache.get(iconUrl);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
                return;
            } else {
                shareImageSet.add(iconUrl);
            }
        }
        view.setImageResource(R.drawable.weitao_default_bg);
    }

    //初始化图文混排第一个item
    protected void initFlowFirstItem(ShareBaseViewHolder holder, String title, String imgUrl) {
        if (TextUtils.isEmpty(title)) {
            holder.flowShareTitle.setVisibility(View.GONE);
        } else {
            holder.flowShareTitle.setVisibility(View.VISIBLE);
            holder.flowShareTitle.setText(title);
        }

        if (TextUtils.isEmpty(imgUrl)) {
            holder.flowShareImg.setVisibility(View.GONE);
        } else {
            holder.flowShareImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If uid equals the author id, the bubble goes on the right with white text and send-state
     * views. Otherwise it goes on the left with black text. This also records isSelf for later
     * child items.
     */
    protected void changeLayoutLeftOrRight(ContactHeadLoadHelper contactHeadLoadHelper, ShareBaseViewHolder holder, IMessage msgModel, String uid) {
        //改变左右头像的相对对象
        if (TextUtils.equals(uid, msgModel.getAuthorId())) {
            contactHeadLoadHelper.setHeadView(holder.rightHead, msgModel.getAuthorId(), false);
            holder.rightHead.setVisibility(View.VISIBLE);
            holder.rightHead.setTag(R.id.head, msgModel.getAuthorId());
            holder.bubbleLayout.setBackgroundResource(R.drawable.comment_r);
            // The content is anchored to the head on its side. The view must sit inside a
            // RelativeLayout or the cast fails.
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            lps.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
            isSelf = true;
            // Only init shows the resend view and only sending shows the progress view. Other
            // states leave both as they were.
            if (msgModel.getHasSend() == MessageType.SendState.init) {
                holder.sendStatus.setVisibility(View.VISIBLE);
            } else if (msgModel.getHasSend() == MessageType.SendState.sending) {
                holder.sendStateProgress.setVisibility(View.VISIBLE);
            }
            // The vertical block may lack a line view, so it is checked before it is recoloured.
            if (holder.verticalShareMsgView != null && holder.verticalShareMsgView.findViewById(R.id.line) != null)
                holder.verticalShareMsgView.findViewById(R.id.line).setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.flowShareTitle.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.verticalShareText.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.verticalShareTitle.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.unsuportTextview.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.flowShareTitle.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.verticalShareText.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.verticalShareTitle.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.unsuportTextview.setTextColor(mContext.getResources().getColor(R.color.black));
            // 子类型13的消息不显示左侧头像和名字
            if (msgModel.getSubType() != 13) {
                contactHeadLoadHelper.setHeadView(holder.leftHead,
                        msgModel.getAuthorId(), mConversation.getConversationType() == ConversationType.WxConversationType.SHOP);
                holder.leftHead.setVisibility(View.VISIBLE);
                holder.leftHead.setTag(R.id.head, msgModel.getAuthorId());
                holder.bubbleLayout.setBackgroundResource(R.drawable.comment_l);
                // Group-type conversations show the author name followed by a full-width colon.
                // SHOP conversations show the child account id from AccountUtils. Any other type
                // hides the name.
                if (mConversation.getConversationType() == ConversationType.WxConversationType.Tribe) {
                    holder.leftName.setVisibility(View.VISIBLE);
                    holder.leftName.setText(msgModel.getAuthorName() + "：");
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.leftName.getLayoutParams();
                    layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.common_half_safe_margin);
                } else if (mConversation.getConversationType() == ConversationType.WxConversationType.SHOP) {
                    holder.leftName.setVisibility(View.VISIBLE);
                    holder.leftName.setText(AccountUtils.getChildAccountId(msgModel.getAuthorName()));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.leftName.getLayoutParams();
                    layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.common_half_safe_margin);
                } else {
                    holder.leftName.setVisibility(View.GONE);
                }
            }
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            lps.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
            isSelf = false;
        }
    }

    /**
     * Uses the view's current layout width and height as the target size. A cached bitmap is
     * shrunk to it with the background cleared; a miss queues the URL and shows a coloured
     * background. An empty URL hides the view.
     */
    protected void setShareMessageImage(String imgUrl, ImageView view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int height = lp.height;
        int width = lp.width;
        if (!TextUtils.isEmpty(imgUrl)) {
            view.setVisibility(View.VISIBLE);
            Bitmap bitmap = bitmapCache.get(imgUrl);
            if (bitmap != null) {
                view.setScaleType(ImageView.ScaleType.CENTER);
                bitmap = ImageUtils.getSmallBitmap(bitmap, width, height);
                view.setBackgroundResource(0);
                view.setImageBitmap(bitmap);
            } else {
                shareImageSet.add(imgUrl);
                view.setBackgroundResource(R.color.share_img_bg);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a new child row for one flow item. Colours follow isSelf, titles hide when empty,
     * and left limits the title to 2 lines instead of 3. The row is tagged and given both
     * listeners so taps resolve to this item.
     */
    protected View createFlowShareMsgChlidView(ShareBaseViewHolder holder, String subTitle,
                                               String imgUrl, int listPosition, int itemPosition, boolean left, String secondTitle) {
        View childItemView = View.inflate(mContext, R.layout.flow_share_msg_childitem, null);
        TextView childTitle = (TextView) childItemView.findViewById(R.id.child_text);
        TextView childSecondTitle = (TextView) childItemView.findViewById(R.id.price_text);
        // Only self rows set white text; otherwise the colours from the layout are kept.
        if (isSelf) {
            childTitle.setTextColor(Color.WHITE);
            childSecondTitle.setTextColor(Color.WHITE);
        }
        if (TextUtils.isEmpty(subTitle)) {
            childTitle.setVisibility(View.GONE);
        } else {
            childTitle.setVisibility(View.VISIBLE);
            childTitle.setText(subTitle);
        }

        if (TextUtils.isEmpty(secondTitle)) {
            childSecondTitle.setVisibility(View.GONE);
        } else {
            childSecondTitle.setVisibility(View.VISIBLE);
            childSecondTitle.setText(secondTitle);
        }
        if (left) {
            childTitle.setMaxLines(2);
        } else {
            childTitle.setMaxLines(3);
        }


        final ImageView childImg = (ImageView) childItemView.findViewById(R.id.child_image);
        if (TextUtils.isEmpty(imgUrl)) {
            childImg.setVisibility(View.GONE);
        } else {
            childImg.setVisibility(View.VISIBLE);
            // Loads the small 100x100 thumbnail, or the placeholder until the bitmap is cached.
            setSmallShareImage(imgUrl, childImg);
        }
        View line = childItemView.findViewById(R.id.child_line);
        if (isSelf == false) {
            line.setBackgroundResource(R.drawable.flow_share_msg_left_line);
        } else {
            line.setBackgroundResource(R.drawable.flow_share_msg_childitem_line);
        }
        // Tagging must come before the listeners can work, since pluPlatClickListener reads these
        // tags to choose the item's link.
        setTagForPublicPlatformView(childItemView, listPosition, itemPosition);
        childItemView.setOnClickListener(pluPlatClickListener);
        childItemView.setOnLongClickListener(pubPlatLongClickListener);
        return childItemView;
    }

    /**
     * position must index mShareList and the element must be a Message, or the get or cast fails.
     * An empty visible time hides both the label and the time line.
     */
    protected void showMsgTime(int position, TextView view, ImageView timeLine) {
        IMessage curMsgModel = mShareList.get(position);
        String sTime = ((Message) curMsgModel).getMessageTimeVisable();
        if (TextUtils.isEmpty(sTime)) {
            view.setVisibility(View.GONE);
            timeLine.setVisibility(View.GONE);
            return;
        }
        // The time line is hidden even when a time is shown.
        timeLine.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        view.setText(sTime);
        if (position == 0) {
            // The copy constructor keeps only the width and height, so every rule is lost and
            // CENTER_HORIZONTAL has to be added again. The first row also gets a top margin.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view.getLayoutParams());
            lp.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.detail_profile_padding_top);
            lp.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.detail_profile_padding_bottom);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            view.setLayoutParams(lp);
            return;
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view.getLayoutParams());
            // Later rows have no top margin, only the bottom padding.
            lp.topMargin = 0;
            lp.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.detail_profile_padding_bottom);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            view.setLayoutParams(lp);
        }
    }
}
