/*
 * Shared base for the row builders of subscription messages. It holds the context, the message
 * list and the image-loading tools, and offers helpers that subclasses combine when filling a row.
 * getView(position, convertView, parent, helper) is a template: it asks createConvertView for a
 * row when none is recycled, then asks handleView to fill it, and subclasses override both. The
 * other helpers bind icons through ImageWorker, style text tags and buttons, and decide whether a
 * time header shows. They also place a message left or right by its author and open http links in
 * CustomHybridActivity.
 */
package com.alibaba.mobileim.ui.subscribemsg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.message.templateMsg.SubItem;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.WxContactManager;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption;
import com.alibaba.mobileim.gingko.utility.imageload.ImageWorker;
import com.alibaba.mobileim.ui.common.imagehandler.AvatarImageHandler;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.notifymsg.ButtonTag;
import com.alibaba.mobileim.ui.notifymsg.TextTag;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Util;

import java.util.List;

public abstract class SubMsgViewManager {
    protected Context mContext;
    protected List<IMessage> mMsgList;
    protected Bitmap defaultPluginIcon;
    /**
     * Shared bitmap cache handed to each AvatarImageHandler that SetPluginItemIcon and
     * SetImageItemIcon create.
     */
    protected BitmapCache headCache;
    protected ImageWorker mImageWork;
    protected IWangXinAccount mAccount;
    protected String title;

    public SubMsgViewManager(Context context, List<IMessage> msgList) {
        mContext = context;
        mMsgList = msgList;

        headCache = BitmapCache.getInstance(2);
        mAccount = WangXinApi.getInstance().getAccount();
        // The ImageWorker is built from the account's context, so WangXinApi must already hold an
        // account when any manager is constructed.
        mImageWork = new ImageWorker(context, mAccount.getWXContext());

        // Decoded once per manager; it serves both as the fallback bitmap while binding and as the
        // icon for empty URLs.
        defaultPluginIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.head_default);
    }

    protected void SetPluginItemIcon(String icon_url, ImageView headview) {
        // A null or empty URL shows the default icon at once. Otherwise ImageWorker binds the URL,
        // with the default icon as its fallback bitmap.
        if (!TextUtils.isEmpty(icon_url)) {
            AvatarImageHandler  imageHandler = new AvatarImageHandler(headCache, 0, 0);
            mImageWork.bind(headview, icon_url, new ImageLoaderOption.Builder()
                    .setImageHandler(imageHandler)
                    .setDefaultBitmap(defaultPluginIcon)
                    .build());
        }
        else
        {
            headview.setImageBitmap(defaultPluginIcon);
        }
    }

    /**
     * Groups receive times by walking the list from index 0, where a new group starts when a
     * message is more than 300 past the current group start; the time is hidden when the message
     * lies within 300 of the start before it. Example: for times 100, 250, 500 and 650, index 1
     * hides its time (150 after 100), index 2 shows it (400 after 100) and starts a group at 500,
     * and index 3 hides its time (150 after 500). The first message, an empty list and an id that
     * isn't found all show the time.
     */
    protected boolean needShowTime(IPluginNotifyMessage message){
        boolean show = true;
        if(mMsgList.size()>0) {
            long time = ((IPluginNotifyMessage) mMsgList.get(0)).getReceiveTime();
            if(!TextUtils.equals(message.getPluginMsgId(),((IPluginNotifyMessage) mMsgList.get(0)).getPluginMsgId())) {
                for (int i = 1; i < mMsgList.size(); ++i) {
                    IPluginNotifyMessage message2 = (IPluginNotifyMessage) mMsgList.get(i);
                    if (TextUtils.equals(message.getPluginMsgId(), message2.getPluginMsgId())) {
                        long interval = message2.getReceiveTime() - time;
                        if (interval <= 300) {
                            show = false;
                        }
                        break;
                    }
                    // The group start advances only after the id check, so the target is compared
                    // with the start in force before it, never with itself.
                    if (message2.getReceiveTime() - time > 300) {
                        time = message2.getReceiveTime();
                    }
                }
            }
        }
        return show;
    }

    /**
     * Unlike SetPluginItemIcon, an empty URL leaves the view untouched and no fallback bitmap is
     * set, so a reused ImageView keeps its previous image.
     */
    protected void SetImageItemIcon(String imageUrl, ImageView imageView) {
        if (!TextUtils.isEmpty(imageUrl)) {
            AvatarImageHandler imageHandler = new AvatarImageHandler(headCache);
            mImageWork.bind(imageView, imageUrl, new ImageLoaderOption.Builder().setImageHandler(imageHandler).build());
        }
    }

    protected void SetTextTag(TextTag textTag, TextView textView) {
        // Only '#'-prefixed values are parsed here, by hand: six hex digits are read as RRGGBB, so
        // "#FF8800" gives rgb(255, 136, 0), and eight are read as AARRGGBB. Any other length
        // leaves color at 0, and no span is added.
        SpannableStringBuilder style=new SpannableStringBuilder(textTag.getLabel());
        String colorValue=textTag.getColor();
        if(!TextUtils.isEmpty(colorValue) && colorValue.startsWith("#")) {
            int color = 0;
            colorValue = colorValue.substring(1);
            int colorSize = colorValue.length();
            if (colorSize == 6) {
                // A non-hex pair makes Integer.valueOf throw NumberFormatException, which is not
                // caught in this method.
                int r = Integer.valueOf(colorValue.substring(0, 2), 16);
                int g = Integer.valueOf(colorValue.substring(2, 4), 16);
                int b = Integer.valueOf(colorValue.substring(4, 6), 16);
                color =  Color.rgb(r, g, b);
            } else if (colorSize == 8) {
                int a = Integer.valueOf(colorValue.substring(0, 2), 16);
                int r = Integer.valueOf(colorValue.substring(2, 4), 16);
                int g = Integer.valueOf(colorValue.substring(4, 6), 16);
                int b = Integer.valueOf(colorValue.substring(6, 8), 16);
                color = Color.argb(a, r, g, b);
            }
            // A parsed value of 0, from "#00000000", counts as no colour and adds no span.
            if (color != 0) {
                style.setSpan(new ForegroundColorSpan(color), 0,  textTag.getLabel().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        String attr=textTag.getAttr();
        // Any 'S' in attr strikes through the whole label, from index 0 to the label's length.
        if(!TextUtils.isEmpty(attr) && attr.contains("S")) {
            style.setSpan(new StrikethroughSpan(), 0,  textTag.getLabel().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(style);

        textView.setVisibility(View.VISIBLE);
    }

    /**
     * GrayStyle and DeepStyle set a grey or a blue background with white text. Any other type sets
     * only the label and visibility, so the button keeps the background and colour it already had.
     */
    protected void SetTemplateBtn(ButtonTag buttonTag, TextView textButton) {
        textButton.setVisibility(View.VISIBLE);
        textButton.setText(buttonTag.getLabel());
        if(ButtonTag.GrayStyle.equals(buttonTag.getType())){
            textButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.common_grey_btn_bg));
            textButton.setTextColor(mContext.getResources().getColor(R.color.white));
        }else if(ButtonTag.DeepStyle.equals(buttonTag.getType())){
            textButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.common_blue_btn_bg));
            textButton.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }

    /**
     * Rounds half up for non-negative input: 15sp at a scaledDensity of 1.5 gives 22.5 + 0.5 =
     * 23.0, which casts to 23.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Uses the same rounding with density: 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which is 5
     * px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px: 5px at density 1.5 gives 3.33 + 0.5, which casts to 3.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * needShowTime decides visibility. When the time is shown, the background is cleared and the
     * receive time, multiplied by 1000L, is formatted against the account's server time. With
     * mAccount null, the view becomes visible but keeps whatever text it had.
     */
    protected void showPluginMsgTime(IPluginNotifyMessage templateMessage, TextView timeView, ImageView timeline,Context context) {

        if (needShowTime(templateMessage)) {
            timeline.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
            timeView.setBackgroundDrawable(null);
            timeView.setTextColor(context.getResources().getColor(R.color.forth_grade_color));
            if (mAccount != null) {
                timeView.setText(Util.getFormatTime(templateMessage.getReceiveTime() * 1000L, mAccount.getServerTime()));
            }
        } else {
            timeline.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike showPluginMsgTime, visibility here comes from the message's own time string.
     * timeLine2 is hidden in both branches.
     */
    protected void showMsgTime(int position, TextView msgTimeView, View timeLine2) {
        String timeStr = ((Message)mMsgList.get(position)).getMessageTimeVisable();
        if (TextUtils.isEmpty(timeStr)) {
            msgTimeView.setVisibility(View.GONE);
            timeLine2.setVisibility(View.GONE);
        } else {
            timeLine2.setVisibility(View.GONE);
            msgTimeView.setVisibility(View.VISIBLE);
            msgTimeView.setText(timeStr);
            // Only position 0 gets a top margin. New params are built from the current ones on
            // each call, so a recycled view does not keep the other branch's margins.
            if (position == 0) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(msgTimeView.getLayoutParams());
                lp.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.detail_profile_padding_top);
                lp.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.detail_profile_padding_bottom);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                msgTimeView.setLayoutParams(lp);
            } else {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(msgTimeView.getLayoutParams());
                lp.topMargin = 0;
                lp.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.detail_profile_padding_bottom);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                msgTimeView.setLayoutParams(lp);
            }
        }
    }

    public void setTitle(String title){
        this.title = title;
    }

    /**
     * Builds an empty row with its holder set as tag; null where the manager builds rows itself.
     */
    public View createConvertView() {
        return null;
    }

    /**
     * Fills the row with the message at position; false where nothing was filled.
     */
    public boolean handleView(View convertView, int position, ContactHeadLoadHelper headLoadHelper) {
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, null);
    }

    /**
     * A null convertView gets a new row from createConvertView; if that is still null, null is
     * returned and nothing is filled. handleView's boolean result is ignored.
     */
    public View getView(int position, View convertView, ViewGroup parent, ContactHeadLoadHelper headLoadHelper) {
        if (convertView == null) {
            convertView = createConvertView();
        }
        if (convertView != null) {
            handleView(convertView, position, headLoadHelper);
        }
        return convertView;
    }

    /**
     * URLs starting with "http", which includes "https", open CustomHybridActivity with the login
     * and trans extras and return true. Anything else, including null or empty, returns false and
     * leaves the action to the caller.
     */
    protected boolean doH5Action(Context context, String url){
        boolean intercept = true;
        if(!TextUtils.isEmpty(url) && url.startsWith("http")){
            Intent intent = new Intent(context, CustomHybridActivity.class);
            intent.putExtra("needLogin", true);
            intent.putExtra("need_trans", true);
            intent.putExtra("URL", url);
            context.startActivity(intent);
        }else{
            intercept = false;
        }
        return intercept;
    }



    /**
     * Row views that changeLayoutLeftOrRight reads and toggles; it needs every field set except
     * time and timeLine.
     */
    public static class BaseViewHolder{
        /** 消息发送中的进度指示器*/
        public View sendStateProgress;
        /** 消息发送失败的标志 */
        public View sendStatus;
        /** 消息的发送时间 */
        public TextView time;
        /** 坐消息的头像 */
        public ImageView leftHead;
        /** 右消息的头像 */
        public ImageView rightHead;
        /** 主内容视图 */
        public View contentLayout;
        public ImageView timeLine;
        /**
         * Source labels; changeLayoutLeftOrRight shows at most one of them, filled with the froms
         * text.
         */
        public TextView leftFrom;
        public TextView rightFrom;
        /**
         * Sender name; setLeftName shows it only for another author's message in the side layout.
         */
        public TextView leftName;
    }

    /**
     * A message whose author equals userId counts as the user's own. Only the layout value "side",
     * in any case, shows a head and a directional bubble, and this path needs a non-null
     * contactHeadLoadHelper. Otherwise both heads are hidden and the plain background is used.
     * Example: another author's message with layout "SIDE" and froms "x" shows the left head, the
     * left bubble, setLeftName and leftFrom "x". The same message without "side" puts "x" in
     * rightFrom.
     */
    public void changeLayoutLeftOrRight(ContactHeadLoadHelper contactHeadLoadHelper,BaseViewHolder holder,TemplateMessage message,String userId,String froms){
        boolean isLeft = false;
        String LeftOrRight = message.getLayout();

        boolean isFlat = false;
        if(!TextUtils.isEmpty(LeftOrRight) && LeftOrRight.equalsIgnoreCase("side")) {
            isFlat = true;
        }
        // The send indicators and the name are reset first, so a recycled row shows only what the
        // branches below turn on.
        holder.sendStatus.setVisibility(View.GONE);
        holder.sendStateProgress.setVisibility(View.GONE);
        holder.leftName.setVisibility(View.GONE);
        if (TextUtils.equals(userId,message.getAuthorId())) {
            if(isFlat) {
                contactHeadLoadHelper.setHeadView(holder.rightHead, message.getAuthorId(), false);
                holder.rightHead.setVisibility(View.VISIBLE);
                holder.rightHead.setTag(R.id.head, message.getAuthorId());
                holder.leftHead.setVisibility(View.INVISIBLE);
                holder.contentLayout.setBackgroundResource(R.drawable.comment_r_nested);
                // The existing params are changed in place, placing the bubble between the two
                // head views.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
            }
            else {
                holder.rightHead.setVisibility(View.GONE);
                holder.leftHead.setVisibility(View.GONE);
                holder.contentLayout.setBackgroundResource(R.drawable.weitao_msg_bg);
            }
            // init shows the send-failure marker and sending shows the progress indicator. Any
            // other state keeps both hidden from the reset above.
            if (message.getHasSend() == MessageType.SendState.init){
                holder.sendStatus.setVisibility(View.VISIBLE);
            } else if (message.getHasSend() == MessageType.SendState.sending){
                //消息正在发送
                holder.sendStateProgress.setVisibility(View.VISIBLE);
            }

        } else {
            if(isFlat) {
                isLeft = true;
                holder.leftHead.setTag(R.id.head, message.getAuthorId());
                contactHeadLoadHelper.setHeadView(holder.leftHead, message.getAuthorId(), false);
                holder.leftHead.setVisibility(View.VISIBLE);
                holder.rightHead.setVisibility(View.INVISIBLE);
                holder.contentLayout.setBackgroundResource(R.drawable.comment_l_nested);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
                setLeftName(holder.leftName,message);
            }else{
                holder.contentLayout.setBackgroundResource(R.drawable.weitao_msg_bg);
                holder.leftHead.setVisibility(View.GONE);
                holder.rightHead.setVisibility(View.GONE);
            }
        }
        if(froms != null ) {
            if (isLeft) {
                holder.leftFrom.setText(froms);
                holder.leftFrom.setVisibility(View.VISIBLE);
                holder.rightFrom.setVisibility(View.GONE);
            } else {
                holder.rightFrom.setText(froms);
                holder.rightFrom.setVisibility(View.VISIBLE);
                holder.leftFrom.setVisibility(View.GONE);
            }
        }else{
            holder.rightFrom.setVisibility(View.GONE);
            holder.leftFrom.setVisibility(View.GONE);
        }
    }

    /**
     * The name is shown for sub-accounts, meaning the main account id differs from the user id,
     * and for contacts marked as sellers. Otherwise leftName stays as the caller left it: every
     * caller hides it at the start of the bind.
     */
    protected void setLeftName(TextView leftName, IMessage MessageInfo){
        String userId = MessageInfo.getAuthorId();
        boolean isShowName = !TextUtils.equals(AccountUtils.getMainAccouintId(userId), userId);
        if (!isShowName) {
            IWangXinAccount account = WangXinApi.getInstance().getAccount();
             if(account!=null) {
                 // A new WxContactManager is created on each call to look up the author's contact.
                 WxContactManager contactManager = new WxContactManager(account, IMChannel.getApplication());
                 if (contactManager != null) {
                     IWxContact contact = contactManager.getContact(userId);
                     if (contact != null && contact.isSeller()) {
                         isShowName = true;
                     }
                 }
             }
        }

        if(isShowName){
            leftName.setVisibility(View.VISIBLE);
            // Prefers the author name and falls back to the short form of the author id; either
            // one passes through getChildAccountId.
            String shortUserName = MessageInfo.getAuthorName();
            if (!TextUtils.isEmpty(shortUserName)) {
                leftName.setText(AccountUtils.getChildAccountId(shortUserName));
            } else {
                String shortUserId = AccountUtils.getShortUserID(userId);
                leftName.setText(AccountUtils.getChildAccountId(shortUserId));
            }
        }
    }

    /**
     * A null item changes nothing. Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB";
     * an unparsable value is caught and printed, and the current colour stays.
     */
    protected void setTemplateTextColorAndAttr(SubItem item, TextView view){
        if(item != null){
            String colorValue=item.getColor();
            if(!TextUtils.isEmpty(colorValue)) {
                try {
                    int color = Color.parseColor(colorValue);
                    view.setTextColor(color);
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
            }

            String attr=item.getAttr();
            if(!TextUtils.isEmpty(attr) && attr.contains("S")) {
                // The strikethrough flag is added to the paint's existing flags.
                view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Clearing the flag when attr has no 'S' stops a recycled view from keeping an
                // earlier strikethrough.
                view.setPaintFlags(view.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }
}
