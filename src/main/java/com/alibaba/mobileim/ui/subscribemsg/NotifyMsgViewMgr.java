/*
 * Turns notification and template chat messages into list rows built from a parsed template: a
 * title bar, a key/value table, images, main and sub content, and up to four action buttons.
 * getView reuses or inflates a row whose ViewHolder is kept as the view tag. handleView picks the
 * message, and parseCommonView parses its template string, resets each section and then fills it,
 * returning the template's sender field. Tapping an element that has an action swaps the buttons
 * for a spinning wait indicator and sends the action URI through ActionProxy. A CancelRequest
 * posted on the shared Handler brings the buttons back with a toast after an error or a one-minute
 * timeout.
 */
package com.alibaba.mobileim.ui.subscribemsg;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.plugin.action.ActionParam;
import com.alibaba.mobileim.gingko.plugin.action.ActionProxy;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.notifymsg.ButtonTag;
import com.alibaba.mobileim.ui.notifymsg.ImageTag;
import com.alibaba.mobileim.ui.notifymsg.InfoItemNode;
import com.alibaba.mobileim.ui.notifymsg.NotifyTemplate;
import com.alibaba.mobileim.ui.notifymsg.NotifyTemplateParseUtil;
import com.alibaba.mobileim.ui.notifymsg.TextTag;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.WQStringUtil;

import java.util.List;
import java.util.Map;

/**
 * Binds rows only for items of the inherited mMsgList that are PluginNotifyMessage or
 * TemplateMessage; other items get their time views hidden and nothing more.
 */
public class NotifyMsgViewMgr extends SubMsgViewManager {
    public static final String TAG = "NotifyMsgViewMgr";
    /**
     * Created with no Looper argument, so it runs CancelRequest tasks on the thread that built
     * this manager, which is where the row views are restored.
     */
    public Handler mHander = new Handler();
    /**
     * Caches every template section view of one inflated row, so a recycled row is rebound without
     * repeated findViewById calls; time, heads and send-state views come from BaseViewHolder.
     */
    static class ViewHolder extends BaseViewHolder {
        View contentDottedLine;
        LinearLayout waitOperLayout;
        ImageView operWaitImageView;
        TextView operWaitTextView;
        View titleLayout;
        View titleLine;
        WXNetworkImageView titleLeftImage;
        TextView titleMiddleText;
        TextView titleRightText;
        TableLayout tableLayout;
        LinearLayout imagesContainer;
        TextView templateContent;
        TextView templateSubContent;
        TextView templateBtn1;
        TextView templateBtn2;
        TextView templateBtn3;
        TextView templateBtn4;
        LinearLayout notifyBottomsLayout;
        View infosBelowLine;
    }

    private ImageLoader mImageLoader;
    private View.OnClickListener mHeadClickListener;
    private View.OnClickListener mOnResendMsgClickListener;
    private View.OnLongClickListener mContentLongClickListener;

    private Context mContext;
    /**
     * Without listeners, head taps and resend taps are not wired in createConvertView, and
     * template rows get a null long-click listener in handleView. Each instance builds its own
     * Volley RequestQueue on the application context, over the image cache found at
     * Constants.imageRootPath.
     */
    public NotifyMsgViewMgr(Context context, List<IMessage> msgList) {
        super(context, msgList);
        mContext = context;
        RequestQueue mQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache imageCache = IMImageCache.findOrCreateCache(context, Constants.imageRootPath);
        mImageLoader = new ImageLoader(mQueue, imageCache);
        // A zero batch delay hands each loaded image to its view with no batching pause.
        mImageLoader.setBatchedResponseDelay(0);
    }

    /**
     * Same setup as the two-argument constructor, plus the listeners that createConvertView and
     * handleView attach to each row.
     */
    public NotifyMsgViewMgr(Context context, List<IMessage> msgList, View.OnLongClickListener contentLongClickListener, View.OnClickListener headClickListener,
                            View.OnClickListener resendMsgClickListener) {
        super(context,msgList);
        mContentLongClickListener = contentLongClickListener;
        mHeadClickListener = headClickListener;
        mOnResendMsgClickListener = resendMsgClickListener;
        mContext = context;
        RequestQueue mQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache imageCache = IMImageCache.findOrCreateCache(context, Constants.imageRootPath);
        mImageLoader = new ImageLoader(mQueue, imageCache);
        mImageLoader.setBatchedResponseDelay(0);
    }

    /**
     * Inflates one row and stores its holder as the view tag; getView and handleView read the
     * holder back from that tag, so the tag must be set before the view is returned.
     */
    public View createConvertView() {
        ViewHolder holder = new ViewHolder();
        View convertView = View.inflate(mContext, R.layout.notify_default_template, null);
        createCommonView(holder, convertView);
        holder.time = (TextView) convertView.findViewById(R.id.show_time);
        holder.timeLine = (ImageView) convertView.findViewById(R.id.line);
        holder.leftHead = (ImageView) convertView.findViewById(R.id.left_head);
        holder.rightHead = (ImageView) convertView.findViewById(R.id.right_head);
        holder.contentLayout = convertView.findViewById(R.id.content_layout);
        holder.sendStatus = convertView.findViewById(R.id.send_state);
        holder.sendStateProgress = convertView.findViewById(R.id.send_state_progress);
        holder.leftFrom = (TextView) convertView.findViewById(R.id.left_from);
        holder.rightFrom = (TextView) convertView.findViewById(R.id.right_from);
        holder.leftName = (TextView) convertView.findViewById(R.id.left_name);

        // One listener instance is shared by the heads of every row this manager inflates.
        if (mHeadClickListener != null) {
            holder.leftHead.setOnClickListener(mHeadClickListener);
            holder.rightHead.setOnClickListener(mHeadClickListener);
        }
        if (mOnResendMsgClickListener != null) {
            holder.sendStatus.setOnClickListener(mOnResendMsgClickListener);
        }
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Looks up only the template section views; the base holder fields are filled by
     * createConvertView afterwards.
     */
    private void createCommonView(ViewHolder holder, View convertView) {
        holder.titleLayout = convertView.findViewById(R.id.title_layout);
        holder.titleLine = convertView.findViewById(R.id.title_line);
        holder.titleLeftImage = (WXNetworkImageView) convertView.findViewById(R.id.title_left_image);
        holder.titleMiddleText = (TextView) convertView.findViewById(R.id.title_middle_text);
        holder.titleRightText = (TextView) convertView.findViewById(R.id.title_right_text);
        holder.tableLayout = (TableLayout) convertView.findViewById(R.id.infos_table_layout);
        holder.imagesContainer = (LinearLayout) convertView.findViewById(R.id.llyt_images_container);
        holder.templateContent = (TextView) convertView.findViewById(R.id.template_content);

        holder.templateSubContent = (TextView) convertView.findViewById(R.id.template_sub_content);
        holder.templateBtn1 = (TextView) convertView.findViewById(R.id.template_btn_1);
        holder.templateBtn2 = (TextView) convertView.findViewById(R.id.template_btn_2);
        holder.templateBtn3 = (TextView) convertView.findViewById(R.id.template_btn_3);
        holder.templateBtn4 = (TextView) convertView.findViewById(R.id.template_btn_4);

        holder.waitOperLayout = (LinearLayout)convertView.findViewById(R.id.notify_status_layout);
        holder.notifyBottomsLayout = (LinearLayout)convertView.findViewById(R.id.notify_bottoms_layout);
        holder.operWaitImageView = (ImageView) convertView.findViewById(R.id.oper_wait_iv);
        holder.operWaitTextView = (TextView) convertView.findViewById(R.id.oper_wait_tv);
        holder.contentDottedLine = convertView.findViewById(R.id.notify_content_dotted);
        holder.infosBelowLine = convertView.findViewById(R.id.infos_below_line);
    }

    /**
     * Returns null and hides the whole row when parsing fails or checkTemplate rejects the result.
     * Otherwise it fills the sections in order: title, table, images, content, sub content,
     * buttons. It returns the template's from value, or null when that value is empty. Labels are
     * cut by WQStringUtil.leftStr and written back into the parsed TextTags before display.
     */
    private String parseCommonView(String msgStr, ViewHolder holder, View convertView, IMessage msg) {
        String from = null;
        NotifyTemplate notifyTemplate = NotifyTemplateParseUtil.parseTemplate(msgStr);
        if (!checkTemplate(notifyTemplate)) {
            convertView.setVisibility(View.GONE);//认为这是脏数据，不显示
            WxLog.e(TAG, "template check error!");
            return null;
        }
        // A recycled row may have been hidden by an earlier invalid template, so it is made
        // visible again here.
        convertView.setVisibility(View.VISIBLE);
        // setOnClickListener makes a view clickable even when given null, so each call is followed
        // by setClickable(false); without it a recycled row would still consume taps left over
        // from the previous message.
        holder.titleMiddleText.setOnClickListener(null);
        holder.titleMiddleText.setClickable(false);
        holder.titleRightText.setOnClickListener(null);
        holder.titleRightText.setClickable(false);
        holder.templateContent.setOnClickListener(null);
        holder.templateContent.setClickable(false);
        holder.templateSubContent.setOnClickListener(null);
        holder.templateSubContent.setClickable(false);

        boolean isSide = false;

        // Only a TemplateMessage whose layout equals "side" (any letter case) gets the side title
        // style; plugin notifications always get the chatting style.
        if (msg instanceof TemplateMessage) {
            String layout =  ((TemplateMessage) msg).getLayout();
            if (!TextUtils.isEmpty(layout) && layout.equalsIgnoreCase("side")) {
                isSide = true;
            }
        }

        ///标题
        boolean hasTitle = false;
        // hasTitle turns true for an icon or for a non-empty title or subtitle label. When the
        // template has no title at all, the three title views keep their old state, but the whole
        // title layout is hidden below.
        if (notifyTemplate.getTitle() != null) {
            if (notifyTemplate.getTitle().getIcon() != null) {
                hasTitle = true;
                holder.titleLeftImage.setVisibility(View.VISIBLE);
                setImageView(holder.titleLeftImage, notifyTemplate.getTitle().getIcon().getUrl());
            } else {
                holder.titleLeftImage.setVisibility(View.GONE);
            }

            if (notifyTemplate.getTitle().getTitle() != null) {
                holder.titleMiddleText.setVisibility(View.VISIBLE);
                TextTag textTag = notifyTemplate.getTitle().getTitle();
                if (!TextUtils.isEmpty(textTag.getLabel())) {
                    hasTitle = true;
                    SetTextTag(textTag, holder.titleMiddleText);
                } else {
                    holder.titleMiddleText.setVisibility(View.GONE);
                }
                // The action listener is attached whenever an action exists, even when an empty
                // label has left the view hidden.
                if (!TextUtils.isEmpty(textTag.getAction())){
                    holder.titleMiddleText.setOnClickListener(new ClickButtonListener(textTag.getAction(), holder, msg));
                }
            } else {
                holder.titleMiddleText.setVisibility(View.GONE);
            }

            if (notifyTemplate.getTitle().getSubTitle() != null) {
                holder.titleRightText.setVisibility(View.VISIBLE);
                TextTag textTag = notifyTemplate.getTitle().getSubTitle();
                if (!TextUtils.isEmpty(textTag.getLabel())) {
                    hasTitle = true;
                    SetTextTag(textTag, holder.titleRightText);
                } else {
                    holder.titleRightText.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(textTag.getAction())){
                    holder.titleRightText.setOnClickListener(new ClickButtonListener(textTag.getAction(), holder, msg));
                }
            } else {
                holder.titleRightText.setVisibility(View.GONE);
            }


        }

        ///当一个标题都没有时，都不显示标题层
        if (!hasTitle) {
            holder.titleLayout.setVisibility(View.GONE);
            holder.titleLine.setVisibility(View.GONE);
        }else {
            holder.titleLayout.setVisibility(View.VISIBLE);
            // Side rows drop the title background and show the divider line; chatting rows use the
            // bubble background and hide the line.
            if (isSide) {
                hideChattingTitleStyle(holder);
            }
            else {
                showChattingTitleStyle(holder);
            }
        }

        ///表格
        holder.tableLayout.setVisibility(View.VISIBLE);
        holder.infosBelowLine.setVisibility(View.VISIBLE);
        holder.tableLayout.removeAllViews();
        if (notifyTemplate.getInfos() != null && !notifyTemplate.getInfos().isEmpty()) {
            for (InfoItemNode infoItemNode : notifyTemplate.getInfos()) {
                // A row needs a value. A key plus a value gives a two-column row; a value with no
                // key gives one spanning row. An entry with a key but no value adds nothing.
                if (infoItemNode.getKey() != null && infoItemNode.getValue() != null) {
                    View view = View.inflate(mContext, R.layout.notify_msg_tablerow, null);

                    TextView key = (TextView) view.findViewById(R.id.infos_key);
                    TextView value = (TextView) view.findViewById(R.id.infos_value);

                    TextTag infoKey = infoItemNode.getKey();
                    if (!TextUtils.isEmpty(infoKey.getLabel())) {
                        // The key label is limited by leftStr to a length of 3, and the colon
                        // string resource is appended after it.
                        int len = 3;
                        infoKey.setLabel(WQStringUtil.leftStr(infoKey.getLabel(), len) + mContext.getResources().getString(R.string.wq_colon));
                        SetTextTag(infoKey, key);
                    }
                    if (!TextUtils.isEmpty(infoKey.getAction())){
                        key.setOnClickListener(new ClickButtonListener(infoKey.getAction(), holder, msg));
                    }
                    TextTag infoValue = infoItemNode.getValue();
                    if (!TextUtils.isEmpty(infoValue.getLabel())) {
                        // Values are limited to a length of 100, while spanning values below are
                        // shown with no limit.
                        int len = 100;
                        infoValue.setLabel(WQStringUtil.leftStr(infoValue.getLabel(), len));
                        SetTextTag(infoValue, value);
                    }
                    if (!TextUtils.isEmpty(infoValue.getAction())){
                        value.setOnClickListener(new ClickButtonListener(infoValue.getAction(), holder, msg));
                    }
                    holder.tableLayout.addView(view);

                }
                ///数据结构目前只有一跨列的
                if (infoItemNode.getKey() == null && infoItemNode.getValue() != null) {
                    View view = View.inflate(mContext, R.layout.notify_msg_tablerow2, null);
                    TextView key = (TextView) view.findViewById(R.id.infos_span_key);
                    TextTag infoValue = infoItemNode.getValue();
                    if (!TextUtils.isEmpty(infoValue.getLabel())) {
                        SetTextTag(infoValue, key);
                    }
                    if (!TextUtils.isEmpty(infoValue.getAction())){
                        key.setOnClickListener(new ClickButtonListener(infoValue.getAction(), holder, msg));
                    }
                    holder.tableLayout.addView(view);
                }
            }


        }else {
            holder.tableLayout.setVisibility(View.GONE);
            holder.infosBelowLine.setVisibility(View.GONE);
        }

        ///图片列表
        if (notifyTemplate.getImages() != null && !notifyTemplate.getImages().isEmpty()) {
            holder.imagesContainer.setVisibility(View.VISIBLE);
            holder.imagesContainer.removeAllViews();
            for (ImageTag imageTag :
                    notifyTemplate.getImages()) {
                WXNetworkImageView imageView = new WXNetworkImageView(mContext);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every image gets a fixed 320 x 190 dp box; at density 2.0 that is 640 x 380 px,
                // and FIT_XY stretches the picture to fill it whatever its aspect ratio.
                layoutParams.height = dip2px(mContext, 190);
                layoutParams.width = dip2px(mContext, 320);
                imageView.setLayoutParams(layoutParams);
                setImageView(imageView, imageTag.getUrl());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imagesContainer.addView(imageView);
            }
        }else {
            holder.imagesContainer.setVisibility(View.GONE);
        }

        ///模板内容
        if (notifyTemplate.getContent() != null) {
            TextTag textTag = notifyTemplate.getContent();
            if (!TextUtils.isEmpty(textTag.getLabel())) {
                // Main content is limited to a length of 200 and sub content to 100.
                int len = 200;
                textTag.setLabel(WQStringUtil.leftStr(textTag.getLabel(), len));
                SetTextTag(textTag, holder.templateContent);

            } else {
                holder.templateContent.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(textTag.getAction())){
                holder.templateContent.setOnClickListener(new ClickButtonListener(textTag.getAction(), holder, msg));
            }
        }else {
            holder.templateContent.setVisibility(View.GONE);
        }

        ///模板次要内容
        boolean hasContent = false;
        if (notifyTemplate.getSubContent() != null) {
            TextTag textTag = notifyTemplate.getSubContent();
            if (!TextUtils.isEmpty(textTag.getLabel())) {
                int len = 100;
                textTag.setLabel(WQStringUtil.leftStr(textTag.getLabel(), len));
                SetTextTag(textTag, holder.templateSubContent);
                hasContent = true;
            } else {
                holder.templateSubContent.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(textTag.getAction())){
                holder.templateSubContent.setOnClickListener(new ClickButtonListener(textTag.getAction(), holder, msg));
            }
        }else {
            holder.templateSubContent.setVisibility(View.GONE);
        }
        if (hasContent) {
            holder.contentDottedLine.setVisibility(View.VISIBLE);
        }else {
            holder.contentDottedLine.setVisibility(View.GONE);
        }


        // All four buttons are hidden and their listeners cleared first, so a row that once held
        // more buttons shows none of the extras after the loop.
        holder.notifyBottomsLayout.setVisibility(View.GONE);
        holder.waitOperLayout.setVisibility(View.GONE);
        holder.templateBtn1.setVisibility(View.GONE);
        holder.templateBtn2.setVisibility(View.GONE);
        holder.templateBtn3.setVisibility(View.GONE);
        holder.templateBtn4.setVisibility(View.GONE);
        holder.templateBtn1.setOnClickListener(null);
        holder.templateBtn2.setOnClickListener(null);
        holder.templateBtn3.setOnClickListener(null);
        holder.templateBtn4.setOnClickListener(null);

        ///事件按钮，最多4个
        if (notifyTemplate.getButtons() != null && !notifyTemplate.getButtons().isEmpty()) {
            holder.notifyBottomsLayout.setVisibility(View.VISIBLE);
            int index = 0;
            // maxNum is the index of the last button in the list. With three buttons maxNum is 2,
            // so btn1 and btn2 get a 10 dp right margin and btn3 gets 15 dp. Entries past the
            // fourth match no branch and are skipped, so with six buttons btn4 is index 3, not
            // maxNum, and gets 10 dp.
            int maxNum = notifyTemplate.getButtons().size() - 1; //最后一个button需要设置margin-right为15，其他的设置10
            for (ButtonTag buttonTag : notifyTemplate.getButtons()) {
                // The first button whose type equals FinishStyle ends the loop. btn1 is restyled
                // with a white background, the tab_normal_color text and the finish label, which
                // is not shortened, and btn2 to btn4 are hidden, so no later button is shown.
                if (ButtonTag.FinishStyle.equals(buttonTag.getType())) {
                    holder.notifyBottomsLayout.setVisibility(View.VISIBLE);
                    holder.templateBtn1.setVisibility(View.VISIBLE);
                    holder.templateBtn1.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    holder.templateBtn1.setTextColor(mContext.getResources().getColor(R.color.tab_normal_color));
                    holder.templateBtn1.setText(buttonTag.getLabel());
                    holder.templateBtn2.setVisibility(View.GONE);
                    holder.templateBtn3.setVisibility(View.GONE);
                    holder.templateBtn4.setVisibility(View.GONE);
                    break;
                }
                // Button labels are limited to a length of 20 before display.
                buttonTag.setLabel(WQStringUtil.leftStr(buttonTag.getLabel(), 20));
                if (index == 0) {
                    SetTemplateBtn(buttonTag, holder.templateBtn1);
                    if (!TextUtils.isEmpty(buttonTag.getAction())){
                        holder.templateBtn1.setOnClickListener(new ClickButtonListener(buttonTag.getAction(), holder, msg));
                    }
                    if(index == maxNum){
                        setLastestButtonMargin(holder.templateBtn1);
                    }else{
                        setDefaultButtonMargin(holder.templateBtn1);
                    }
                } else if (index == 1) {
                    SetTemplateBtn(buttonTag, holder.templateBtn2);
                    if (!TextUtils.isEmpty(buttonTag.getAction())){
                        holder.templateBtn2.setOnClickListener(new ClickButtonListener(buttonTag.getAction(), holder, msg));
                    }
                    if(index == maxNum){
                        setLastestButtonMargin(holder.templateBtn2);
                    }else{
                        setDefaultButtonMargin(holder.templateBtn2);
                    }
                } else if (index == 2) {
                    SetTemplateBtn(buttonTag, holder.templateBtn3);
                    if (!TextUtils.isEmpty(buttonTag.getAction())){
                        holder.templateBtn3.setOnClickListener(new ClickButtonListener(buttonTag.getAction(), holder, msg));
                    }
                    if(index == maxNum){
                        setLastestButtonMargin(holder.templateBtn3);
                    }else{
                        setDefaultButtonMargin(holder.templateBtn3);
                    }
                } else if (index == 3) {
                    SetTemplateBtn(buttonTag, holder.templateBtn4);
                    if (!TextUtils.isEmpty(buttonTag.getAction())){
                        holder.templateBtn4.setOnClickListener(new ClickButtonListener(buttonTag.getAction(), holder, msg));
                    }
                    if(index == maxNum){
                        setLastestButtonMargin(holder.templateBtn4);
                    }else{
                        setDefaultButtonMargin(holder.templateBtn4);
                    }
                }
                index++;
            }
        }


        // The returned sender is passed by handleView to changeLayoutLeftOrRight for template
        // messages; plugin notifications ignore it.
        if (!TextUtils.isEmpty(notifyTemplate.getFrom())) {
            from = notifyTemplate.getFrom();
        }
        return from;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, ContactHeadLoadHelper mContactHeadLoadHelper) {
        ViewHolder holder;
        // A recycled view is kept only when its tag is this class's ViewHolder; any other view is
        // replaced by a newly inflated row.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder) ) {
            convertView = createConvertView();
            holder = (ViewHolder)convertView.getTag();
            if (holder == null) {
                convertView = null;
                return convertView;
            }
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        handleView(convertView, position, mContactHeadLoadHelper);
        return convertView;
    }


    @Override
    public boolean handleView(View convertView, int position, ContactHeadLoadHelper mContactHeadLoadHelper) {
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.time.setVisibility(View.GONE);
        holder.timeLine.setVisibility(View.GONE);

        String from = null;
        if (mMsgList != null && position < mMsgList.size() && holder != null) {
            final IMessage item = mMsgList.get(position);
            if (item != null && item instanceof PluginNotifyMessage) {
                // Plugin notifications show no heads, send state or sender labels; the template
                // comes from getDetailContent.
                final IPluginNotifyMessage message = (IPluginNotifyMessage) mMsgList.get(position);
                showPluginMsgTime(message, holder.time, holder.timeLine, mContext);
                holder.leftHead.setVisibility(View.GONE);
                holder.rightHead.setVisibility(View.GONE);
                holder.sendStateProgress.setVisibility(View.GONE);
                holder.sendStatus.setVisibility(View.GONE);
                holder.leftFrom.setVisibility(View.GONE);
                holder.rightFrom.setVisibility(View.GONE);
                String msgStr = message.getDetailContent();
                from = parseCommonView(msgStr, holder, convertView, item);

            }else if (item != null && item instanceof TemplateMessage) {
                final TemplateMessage msg = (TemplateMessage) item;
                // The position stored as the content tag lets the shared long-click listener tell
                // which item was pressed.
                holder.contentLayout.setOnLongClickListener(mContentLongClickListener);
                holder.contentLayout.setTag(position);

                Object msgExtendOjb = msg.getTmp();
                // String.valueOf turns a null tmp object into the text "null", which is then
                // handed to the parser like any other string.
                String msgStr = String.valueOf(msgExtendOjb);
                from = parseCommonView(msgStr, holder, convertView, item);
                // Side placement and the list time are set only when a head-load helper is
                // supplied; otherwise both time views stay hidden.
                if (mContactHeadLoadHelper != null) {
                    String lid = mAccount.getLid();
                    changeLayoutLeftOrRight(mContactHeadLoadHelper, holder, msg, lid, from);
                    showMsgTime(position, holder.time, holder.timeLine);
                }
            }
        }
        return true;
    }
    /**
     * Replaces all four margins with only a 15 dp right margin; the cast requires the button's
     * parent to be a LinearLayout.
     */
    private void setLastestButtonMargin(TextView button){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
        params.setMargins(0,0, dip2px(mContext,15), 0);
        button.setLayoutParams(params);
    }

    /**
     * Same as setLastestButtonMargin but with a 10 dp right margin for buttons that are not last.
     */
    private void setDefaultButtonMargin(TextView button){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
        params.setMargins(0,0, dip2px(mContext,10), 0);
        button.setLayoutParams(params);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 15 dp at
     * density 1.5 gives 22.5 + 0.5 = 23 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * One instance is made per tappable element with an action; it keeps the holder of the row
     * that was bound when the listener was attached.
     */
    class ClickButtonListener implements View.OnClickListener{

        private String url;
        private ViewHolder holder;
        IMessage msg;
        ClickButtonListener(String url, ViewHolder holder, IMessage msg){
            this.url = url;
            this.holder = holder;
            this.msg = msg;
        }
        @Override
        public void onClick(View v) {
            // Hiding the button bar here is the waiting state that CancelRequest checks before it
            // restores the row.
            holder.notifyBottomsLayout.setVisibility(View.GONE);
            holder.waitOperLayout.setVisibility(View.VISIBLE);
            holder.operWaitImageView.setVisibility(View.VISIBLE);

            Animation operAnim = AnimationUtils.loadAnimation(mContext, R.anim.approve_wait_rotate);
            // A linear interpolator keeps the rotation at a steady speed instead of easing at each
            // turn.
            LinearInterpolator lin = new LinearInterpolator();
            operAnim.setInterpolator(lin);
            if (operAnim != null) {
                holder.operWaitImageView.startAnimation(operAnim);
            }
            // Each tap gets its own CancelRequest, and Handler.removeCallbacks matches by
            // instance, so only this tap's timeout is cancelled.
            CancelRequest cancelRequest = new CancelRequest(holder);
            callAction(url, cancelRequest);
        }
    }

    /**
     * A template is shown when its title has a value, any info item has a value, or it has
     * content, sub content or at least one image. Content and sub content count by being present
     * alone, so a template whose only part is a content tag with an empty label still passes.
     */
    private boolean checkTemplate(NotifyTemplate notifyTemplate) {
        if (notifyTemplate == null) {
            return false;
        }
        if (notifyTemplate.getTitle() != null) {
            if ( notifyTemplate.getTitle().isHasValue() ) {
                return true;
            }
        }

        if (notifyTemplate.getInfos() != null) {
            for (InfoItemNode info :
                    notifyTemplate.getInfos()) {
                if ( info.isHasValue()) {
                    return true;
                }
            }
        }

        if (notifyTemplate.getContent() != null) {
            return true;
        }
        if (notifyTemplate.getImages() != null && notifyTemplate.getImages().size() > 0) {
            return true;
        }
        if (notifyTemplate.getSubContent() != null) {
            return true;
        }

        return false;
    }

    /**
     * The default and error drawables are the same grey background, so a loading image and a
     * failed one look the same.
     */
    private void setImageView(WXNetworkImageView networkImageView, String Url) {

        networkImageView.setEnable(true);
        networkImageView.setIMImageUrl(Url);
        networkImageView.setDefaultImageResId(R.drawable.wq_common_grey_btn_bg);
        networkImageView.setIMErrorImageResId(R.drawable.wq_common_grey_btn_bg);
    }

    private void callAction(String uri, final CancelRequest cancelRequest) {
        ActionParam param = new ActionParam();
        param.setContext(mContext);
        param.setUri(uri);
        // onSuccess only removes the pending timeout and leaves the row as onClick set it.
        // onSuccessResultIntent does nothing.
        ActionProxy.getInstance().callAction(param, new IActionCallback() {
            @Override
            public void onSuccess(Map<String, Object> resultMap) {
                mHander.removeCallbacks(cancelRequest);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Removing first keeps the task from running twice, once now and again at the
                // timeout; posting keeps the view changes on the Handler's thread whatever thread
                // calls onError.
                mHander.removeCallbacks(cancelRequest);
                mHander.post(cancelRequest);
            }

            @Override
            public void onSuccessResultIntent(int requestCode,
                                              Intent resultIntent) {

            }
        });
        // The timeout is posted only after callAction returns, so the removeCallbacks in onSuccess
        // cancels it only when onSuccess runs later than this line. onError runs the timeout task
        // at once, so after a failure the buttons are restored without waiting the 60 * 1000 ms
        // (one minute) timeout.
        mHander.postDelayed(cancelRequest, 60 * 1000);
    }
    /**
     * Restores the row only if its button bar is still hidden, meaning it is still waiting. Each
     * restore hides the spinner and wait layout, shows the buttons again and shows the
     * request-error toast.
     */
    class CancelRequest implements Runnable {

        private ViewHolder holder;
        public CancelRequest(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            // The debug log is written only when IMChannel.DEBUG is set.
            if (IMChannel.DEBUG) {
                WxLog.d(TAG,
                        "cancelRequest");
            }
            ///取消请求
            if (holder.notifyBottomsLayout.getVisibility() == View.GONE) {
                holder.operWaitImageView.setVisibility(View.GONE);
                holder.notifyBottomsLayout.setVisibility(View.VISIBLE);
                holder.waitOperLayout.setVisibility(View.GONE);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.wq_request_error), Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Used for side rows: clears the title background and shows the separate title line.
     */
    private void hideChattingTitleStyle(ViewHolder holder){
        holder.titleLayout.setBackgroundResource(0);
        holder.titleLine.setVisibility(View.VISIBLE);
    }

    /**
     * Used for chatting rows: puts the title on the bubble background, which makes the separate
     * line unneeded.
     */
    private void showChattingTitleStyle(ViewHolder holder){
        holder.titleLayout.setBackgroundResource(R.drawable.weitao_msg_bg2);
        holder.titleLine.setVisibility(View.GONE);

    }
}
