/*
 * Builds Android view trees for flex_grid template messages (template id 20014) in a message list.
 * It turns a tree of Box and BoxItem models into nested RelativeLayouts for "fix" boxes, placed
 * absolutely by margins, and LinearLayouts for "flex" boxes, which flow as a row or column. Every
 * size comes from a grid unit, GRID_DP, which the constructor sets once; spans, locations and
 * nested-box paddings are all multiplied by it. getView and handleView reuse a holder-tagged row,
 * clear its content area, then call getContentLayoutFromMsg for the root box, which hands its
 * children to the recursive getContentLayoutFromItems. Views with actions store the merged action
 * list under a keyed tag, which mTemplateOnClickListener reads on tap; an optional long-click
 * listener gets the list position as the plain tag.
 */
package com.alibaba.mobileim.ui.subscribemsg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.EllipsizingTextView;
import com.alibaba.mobileim.fundamental.widget.StyledLine;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.message.templateMsg.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.Box;
import com.alibaba.mobileim.gingko.model.message.templateMsg.BoxItem;
import com.alibaba.mobileim.gingko.model.message.templateMsg.FlexGridTemplateMsg;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * flex_grid 模板消息的管理和创建 该类的view按照前端模板消息的flex_grid布局去绑定view。
 *
 */
public class FlexGridViewManager extends SubMsgViewManager {
    /**
     * Sentinel values returned by the gravity helpers and passed down as justify, childGravity and
     * orientation. All are negative, so they never equal a real Gravity bit mask, nor
     * LinearLayout.HORIZONTAL (0) or VERTICAL (1). SPACE_BETWEEN and SPACE_AROUND are realised
     * with weighted spacer views, not with gravity.
     */
    public final static int SPACE_BETWEEN = -1;
    public final static int SPACE_AROUND = -2;
    /**
     * STRETCH stands for align-items "st". It is kept out of the container gravity and instead
     * turns a FIT cross-axis size into MATCH_PARENT on each child.
     */
    public final static int STRETCH = -3;
    /**
     * NO_VALUE is passed for every child of a fix container, so neither the spacer logic nor the
     * stretch logic fires there.
     */
    public final static int NO_VALUE = -4;
    /**
     * Listeners handed in by the owner. The long-click one is attached to the row content and to
     * every rendered view except lines; the head and resend ones are wired only in
     * createConvertView.
     */
    private View.OnLongClickListener mContentLongClickListener;
    /**
     * Built in the constructor from a fresh Volley queue and the shared image cache.
     */
    private ImageLoader mImageLoader;
    private View.OnClickListener mHeadClickListener;
    private View.OnClickListener mReSendmsgClickListener;

    /**
     * Screen width in pixels, read once in the constructor; it is converted to W_DP to derive the
     * grid unit.
     */
    private int W_SCREEN;

    private int W_DP;

    /**
     * Width in dp of one grid cell; every xSpan, ySpan, location and nested-box padding is
     * multiplied by it before dip2px. The static helper overwrites it with a caller-given unit
     * after construction, so what counts is the value at render time.
     */
    private float GRID_DP;

    /**
     * Stores the listeners, builds an image loader on a new Volley queue and the shared image
     * cache, then derives GRID_DP from the display width at construction time. A later rotation or
     * width change is not picked up.
     */
    public FlexGridViewManager(Context context, List<IMessage> msglist, View.OnLongClickListener longclicklistener,
                               View.OnClickListener headClicklistener, View.OnClickListener reSendmsgClickListener) {
        super(context, msglist);
        mContentLongClickListener = longclicklistener;
        mHeadClickListener = headClicklistener;
        mReSendmsgClickListener = reSendmsgClickListener;
        // Volley.newRequestQueue creates and starts a queue bound to the application context, so
        // the queue does not hold on to the passed Context.
        RequestQueue mQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache imageCache = IMImageCache.findOrCreateCache(context, Constants.imageRootPath);
        mImageLoader = new ImageLoader(mQueue, imageCache);
        // A batched response delay of 0 makes the loader deliver each image response as soon as it
        // arrives instead of grouping responses.
        mImageLoader.setBatchedResponseDelay(0);

        /*网格单元宽度(dp) = (屏幕宽度dp - 24) / 12*/
        W_SCREEN = mContext.getResources().getDisplayMetrics().widthPixels;
        // W_DP is an int, so the width is in whole dp before the grid division.
        W_DP = px2dip(mContext, W_SCREEN);

        // 24 dp of the width is held back and the rest is split into 12 cells. For example, a W_DP
        // of 360 gives GRID_DP = (360 - 24) / 12 = 28 dp, so a box with xSpan "6" is 168 dp wide.
        // The F suffix keeps the division in float, so 361 dp gives 28.08 rather than 28.
        GRID_DP = (W_DP - 24) / 12F;
    }

    /**
     * Short form without head or resend listeners; createConvertView then leaves the head and
     * send-state views without click listeners.
     */
    public FlexGridViewManager(Context context, List<IMessage> msglist, View.OnLongClickListener longclicklistener) {
        this(context, msglist, longclicklistener, null, null);
    }

    /**
     * Inflates one list row and caches its child views in a FlexGridViewHolder, which it stores as
     * the row's plain tag. getView checks that tag type to decide whether a recycled row can be
     * reused. Click listeners are attached once here, so a row keeps the listeners of the manager
     * that created it.
     */
    @Override
    public View createConvertView() {

        View convertView = View.inflate(mContext, R.layout.template_flex_grid_item, null);
        FlexGridViewHolder fgvh = new FlexGridViewHolder();
        fgvh.time = (TextView) convertView.findViewById(R.id.show_time);
        fgvh.timeLine = (ImageView) convertView.findViewById(R.id.line);
        fgvh.leftHead = (ImageView) convertView.findViewById(R.id.left_head);
        fgvh.rightHead = (ImageView) convertView.findViewById(R.id.right_head);
        // Both heads share one listener, and it is set only when one was supplied.
        if (mHeadClickListener != null) {
            fgvh.leftHead.setOnClickListener(mHeadClickListener);
            fgvh.rightHead.setOnClickListener(mHeadClickListener);
        }
        // The content area is a RelativeLayout, which is why the root box gets
        // RelativeLayout.LayoutParams and is positioned by top and left margins.
        fgvh.contentLayout = (RelativeLayout) convertView
                .findViewById(R.id.content_layout);
        // sendStatus gets the resend listener and sendStateProgress gets none;
        // changeLayoutLeftOrRight later shows at most one of them, depending on the send state.
        fgvh.sendStatus = convertView.findViewById(R.id.send_state);
        fgvh.sendStateProgress = convertView.findViewById(R.id.send_state_progress);
        if (mReSendmsgClickListener != null)
            fgvh.sendStatus.setOnClickListener(mReSendmsgClickListener);
        fgvh.leftFrom = (TextView) convertView.findViewById(R.id.left_from);
        fgvh.leftName = (TextView) convertView.findViewById(R.id.left_name);
        // The plain tag holds the holder, so rendered views inside the row may use their own plain
        // tags without affecting the row.
        convertView.setTag(fgvh);

        return convertView;
    }

    /**
     * Binds the message at position into a row. It hides the time views, reads the template id and
     * model from either message kind, and rebuilds the content area for flex_grid messages. For a
     * TemplateMessage with a head helper, it also sets the layout, the time and the "from" text.
     * It returns true on every path, including an out-of-range position.
     */
    @Override
    public boolean handleView(View convertView, final int position, ContactHeadLoadHelper headLoadHelper) {
        FlexGridViewHolder holder = (FlexGridViewHolder) convertView.getTag();
        // Time and its divider are hidden first so a recycled row never keeps a previous message's
        // time; showPluginMsgTime or showMsgTime may show them again below.
        holder.time.setVisibility(View.GONE);
        holder.timeLine.setVisibility(View.GONE);
        // A null list or a position past the end leaves the row with only the time views hidden
        // and still reports true.
        if (mMsgList == null || position >= mMsgList.size())
            return true;
        IMessage message = mMsgList.get(position);
        BaseTemplateMsg templateMsg = null;
        int templateId = 0;
        // Two message kinds carry a template. A plugin notify message gives its id through
        // getDetailContentType and has its time shown at once; a TemplateMessage gives it through
        // getTmpid. For any other kind, templateId stays 0 and templateMsg stays null, so no
        // content is built.
        if (message instanceof PluginNotifyMessage) {
            PluginNotifyMessage pluginNotifyMessage = (PluginNotifyMessage) message;
            templateId = pluginNotifyMessage.getDetailContentType();
            templateMsg = pluginNotifyMessage.getTemplateMsg();
            showPluginMsgTime((PluginNotifyMessage) message, holder.time, holder.timeLine, mContext);
        } else if (message instanceof TemplateMessage) {
            TemplateMessage templateMessage = (TemplateMessage) message;
            templateMsg = templateMessage.getTemplateMsg();
            templateId = templateMessage.getTmpid();
        }
        holder.contentLayout.setVisibility(View.VISIBLE);
        // The position goes under a keyed tag, so it survives the plain setTag(position) below and
        // the holder tag on the row itself.
        holder.contentLayout.setTag(R.id.pubplat_list_position, position);

        // 20014: flex_grid 模板
        if (templateId == 20014 && templateMsg instanceof FlexGridTemplateMsg) {
            FlexGridTemplateMsg mFlexGridTemplateMsg = (FlexGridTemplateMsg) templateMsg;
            // The bubble background is set with a 1 dp inset on every side between the background
            // edge and the rendered boxes.
            holder.contentLayout.setBackgroundResource(R.drawable.weitao_msg_bg);
            holder.contentLayout.setPadding(dip2px(mContext, 1), dip2px(mContext, 1), dip2px(mContext, 1), dip2px(mContext, 1));
            holder.contentLayout.setVisibility(View.VISIBLE);
            if (mContentLongClickListener != null) {
                holder.contentLayout.setOnLongClickListener(mContentLongClickListener);
                // The plain tag is set to the position for the long-click listener, which reads it
                // from the view it fires on; it is set only when that listener exists.
                holder.contentLayout.setTag(position);
            }

            // A recycled row still holds the previous message's boxes, so they are cleared before
            // the new tree is added; otherwise the old and new boxes would be drawn on top of each
            // other.
            holder.contentLayout.removeAllViews();

            // getView on the template model returns the root Box, a data object and not an Android
            // View.
            Box tempBox = mFlexGridTemplateMsg.getView();
            // The root box is rendered into the row's RelativeLayout; the position is passed down
            // so every created view can carry it for long-click.
            getContentLayoutFromMsg(holder.contentLayout, tempBox, position);
        }

        // Only TemplateMessage rows with a head helper get the left/right layout, the list time
        // and the "from" line; a plugin message already had its time set above.
        if (message instanceof TemplateMessage && headLoadHelper != null) {
            // The account's lid is compared with the message author in changeLayoutLeftOrRight to
            // tell own messages from others.
            String lid = mAccount.getLid();
            changeLayoutLeftOrRight(headLoadHelper, holder, (TemplateMessage) message, lid);
            // showMsgTime runs after the time views were hidden at the top, so it decides the
            // final visibility for this position.
            showMsgTime(position, holder.time, holder.timeLine);

            String from = templateMsg.getFrom();
            // A null or empty "from" hides the line, so a recycled row doesn't show a previous
            // sender.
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
     * Renders box into contentLayout outside a message list (chat menus, drawers): a grid cell is
     * unit dp wide, and a tap on a box with actions goes to templateClickListener. A box of one's
     * own (isSelf) is laid out the same way.
     */
    public static void getContentLayoutFromMsg(Context context, float unit, ViewGroup contentLayout, Box box, int position,
                                               boolean isSelf, View.OnClickListener templateClickListener,
                                               View.OnLongClickListener longClickListener, View.OnClickListener headClickListener,
                                               View.OnClickListener reSendmsgClickListener) {
        // Each call builds a new manager with an empty message list, and only its rendering
        // methods are used. The constructor still reads the screen width and creates an image
        // loader and queue before the unit below replaces the grid size.
        FlexGridViewManager manager = new FlexGridViewManager(context, new ArrayList<IMessage>(), longClickListener,
                headClickListener, reSendmsgClickListener);
        // Set after construction and before rendering, so every size and margin in this render
        // uses unit instead of the screen-derived cell width.
        manager.GRID_DP = unit;
        if (templateClickListener != null) {
            // mTemplateOnClickListener is a field initializer, so it already exists here and is
            // replaced before any view is built. Each view takes the field's value when
            // setOnClickListener runs, so this order matters. A null argument keeps the built-in
            // listener that calls ActionUtils.
            manager.mTemplateOnClickListener = templateClickListener;
        }
        manager.getContentLayoutFromMsg(contentLayout, box, position);
    }

    /**
     * 根据箱子的数据，来渲染传入的layout
     *
     * @param input
     */
    private void getContentLayoutFromMsg(ViewGroup contentLayout, Box input, int position) {
        // Only "fix" and "flex" roots are rendered; any other type adds nothing, and getType()
        // must be non-null. The root background is a GradientDrawable with rounded corners, where
        // nested boxes get a flat colour.
        if (input.getType().equalsIgnoreCase("fix")) {

            RelativeLayout fixLayoutTemp = new RelativeLayout(mContext);

            // These use the one-argument overload, which passes needScale true and so always
            // returns 0. The strings are still parsed, so a malformed value throws
            // NumberFormatException, but the root's size and margins do not change with padding.
            float paddingTop = getPaddingFromString(input.getPaddingTop());
            float paddingLeft = getPaddingFromString(input.getPaddingLeft());
            float paddingBottom = getPaddingFromString(input.getPaddingDown());
            float paddingRight = getPaddingFromString(input.getPaddingRight());

            // Size is span × GRID_DP minus the paddings (zero here) in dp, converted by dip2px.
            // For example, xSpan "12" and ySpan "4" with GRID_DP 28 give 336 × 112 dp. Spans and
            // locations must parse as floats; a fix root has no FIT handling.
            RelativeLayout.LayoutParams fixParams = new RelativeLayout.
                    LayoutParams(dip2px(mContext, GRID_DP * Float.parseFloat(input.getxSpan()) - paddingRight - paddingLeft),
                    dip2px(mContext, GRID_DP * Float.parseFloat(input.getySpan()) - paddingBottom - paddingTop));
            // Locations in cells become margins inside the row's RelativeLayout, placing the box
            // from the top-left corner; xLocation "1" with GRID_DP 28 means a 28 dp left margin.
            fixParams.topMargin = dip2px(mContext, GRID_DP * Float.parseFloat(input.getyLocation()) + paddingTop);
            fixParams.leftMargin = dip2px(mContext, GRID_DP * Float.parseFloat(input.getxLocation()) + paddingLeft);

            if (!TextUtils.isEmpty(input.getBgColor())) {
                GradientDrawable gDrawable = new GradientDrawable();
                // The radius goes through dip2px so it stays 4 dp at any density. Color.parseColor
                // throws IllegalArgumentException on a colour string it cannot parse.
                gDrawable.setCornerRadius(dip2px(mContext, 4));  //设置四个角的曲率
                // 设置渐变方向（当然也可以不设置）
                gDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                gDrawable.setColor(Color.parseColor(input.getBgColor()));//改变背景颜色
                fixLayoutTemp.setBackgroundDrawable(gDrawable);
            }

            // The root has no container, so only its own actions are collected; getAllActions
            // never returns null, so only the size test matters.
            List<String> actionsTemp = getAllActions(input.getAction());
            if (actionsTemp != null && actionsTemp.size() > 0) {
                setTag(fixLayoutTemp, actionsTemp);
                fixLayoutTemp.setOnClickListener(mTemplateOnClickListener);
            }

            // The long-click listener uses the plain tag, while actions live under the
            // template_item_action key, so both tags coexist on one view.
            if (mContentLongClickListener != null) {
                fixLayoutTemp.setOnLongClickListener(mContentLongClickListener);
                fixLayoutTemp.setTag(position);
            }

            if (input.getChildrenItem() != null && input.getChildrenItem().size() > 0) {
                // Children of a fix box are placed by margins in a RelativeLayout, so NO_VALUE is
                // passed for justify, align and orientation. The root's own action array goes down
                // to be appended after each child's actions.
                getContentLayoutFromItems(fixLayoutTemp, input.getChildrenItem(), NO_VALUE, NO_VALUE, NO_VALUE, "fix", input.getAction(), position);
            }

            // The box is added after its subtree is built, with the params computed above.
            contentLayout.addView(fixLayoutTemp, fixParams);

        } else if (input.getType().equalsIgnoreCase("flex")) {

            LinearLayout linearLayoutTemp = new LinearLayout(mContext);

            // These are zero too, through the same one-argument overload.
            float paddingTop = getPaddingFromString(input.getPaddingTop());
            float paddingLeft = getPaddingFromString(input.getPaddingLeft());
            float paddingBottom = getPaddingFromString(input.getPaddingDown());
            float paddingRight = getPaddingFromString(input.getPaddingRight());
            // Unlike a nested flex box, the root checks for an empty direction first. Any value
            // other than "row" or "column" leaves a new LinearLayout at its default horizontal
            // orientation.
            if (!TextUtils.isEmpty(input.getFlexDirection()) && input.getFlexDirection().equalsIgnoreCase("row")) {
                linearLayoutTemp.setOrientation(LinearLayout.HORIZONTAL);
            } else if (!TextUtils.isEmpty(input.getFlexDirection()) && input.getFlexDirection().equalsIgnoreCase("column")) {
                linearLayoutTemp.setOrientation(LinearLayout.VERTICAL);
            }
            int linearLayoutWidth = 0;
            int linearLayoutHeight = 0;
            // "FIT" on xSpan makes the width wrap its content while the height still comes from
            // ySpan; FIT on ySpan does the reverse. Only one span may be FIT: with both, ySpan
            // "FIT" reaches Float.parseFloat and throws.
            if (input.getxSpan().equalsIgnoreCase("FIT")) {
                linearLayoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                linearLayoutHeight = dip2px(mContext, GRID_DP * Float.parseFloat(input.getySpan()) - paddingBottom - paddingTop);
            } else if (input.getySpan().equalsIgnoreCase("FIT")) {
                linearLayoutWidth = dip2px(mContext, GRID_DP * Float.parseFloat(input.getxSpan()) - paddingRight - paddingLeft);
                linearLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                linearLayoutWidth = dip2px(mContext, GRID_DP * Float.parseFloat(input.getxSpan()) - paddingRight - paddingLeft);
                linearLayoutHeight = dip2px(mContext, GRID_DP * Float.parseFloat(input.getySpan()) - paddingBottom - paddingTop);
            }
            // The root flex layout sits in the row's RelativeLayout, so it takes RelativeLayout
            // params even though it lays its own children out linearly.
            RelativeLayout.LayoutParams flexParams = new RelativeLayout.
                    LayoutParams(linearLayoutWidth, linearLayoutHeight);
            flexParams.topMargin = dip2px(mContext, GRID_DP * Float.parseFloat(input.getyLocation()) + paddingTop);
            flexParams.leftMargin = dip2px(mContext, GRID_DP * Float.parseFloat(input.getxLocation()) + paddingLeft);

            // Same action and long-click wiring as the fix root: only the box's own actions, and
            // the position as the plain tag.
            List<String> actionsTemp = getAllActions(input.getAction());
            if (actionsTemp != null && actionsTemp.size() > 0) {
                setTag(linearLayoutTemp, actionsTemp);
                linearLayoutTemp.setOnClickListener(mTemplateOnClickListener);
            }

            if (mContentLongClickListener != null) {
                linearLayoutTemp.setOnLongClickListener(mContentLongClickListener);
                linearLayoutTemp.setTag(position);
            }
            // Gravities are computed from the orientation just set, because justify-content maps
            // to the main axis and align-items to the cross axis. For example, "ct" in a row gives
            // CENTER_HORIZONTAL for justify but CENTER_VERTICAL for align.
            int gravityFromJustify = getGravityFromJustifyContent(input.getJustifyContent(), linearLayoutTemp.getOrientation());
            int gravityFromAlignItems = getGravityFromAlignItems(input.getAlignItems(), linearLayoutTemp.getOrientation());
            // SPACE_AROUND and SPACE_BETWEEN are negative sentinels and can't be ORed into a
            // gravity, so only the cross-axis gravity is applied; spacing comes from spacer views
            // added among the children. STRETCH is likewise left out and handled per child. With a
            // spacing justify and STRETCH align, no gravity is set at all.
            if (gravityFromJustify == SPACE_AROUND || gravityFromJustify == SPACE_BETWEEN) {
                if (gravityFromAlignItems != STRETCH) {
                    linearLayoutTemp.setGravity(gravityFromAlignItems);
                }
            } else {
                if (gravityFromAlignItems != STRETCH) {
                    // Main-axis and cross-axis gravities are combined by bitwise OR. For example,
                    // a row with justify "fe" and align "ct" gives RIGHT | CENTER_VERTICAL. When
                    // neither is given, both are 0 and the gravity stays 0.
                    linearLayoutTemp.setGravity(gravityFromJustify | gravityFromAlignItems);
                } else {
                    linearLayoutTemp.setGravity(gravityFromJustify);
                }
            }

            // The background is set after gravity and listeners but before children are added; the
            // order among these calls has no effect on the result.
            if (!TextUtils.isEmpty(input.getBgColor())) {
                GradientDrawable gDrawable = new GradientDrawable();
                gDrawable.setCornerRadius(dip2px(mContext, 4));  //设置四个角的曲率
                // 设置渐变方向（当然也可以不设置）
                gDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                gDrawable.setColor(Color.parseColor(input.getBgColor()));//改变背景颜色
                linearLayoutTemp.setBackgroundDrawable(gDrawable);
            }

            if (input.getChildrenItem() != null && input.getChildrenItem().size() > 0) {
                // The flex root passes its own mapped justify, align and orientation, so its
                // children get spacers and stretch. Its action array is passed as the parent
                // actions.
                getContentLayoutFromItems(linearLayoutTemp, input.getChildrenItem(), gravityFromJustify, gravityFromAlignItems, linearLayoutTemp.getOrientation(), "flex", input.getAction(), position);
            }
            // The LinearLayout is attached only after all its children are in it.
            contentLayout.addView(linearLayoutTemp, flexParams);
        }
    }

    /**
     * Renders one level of children into contentLayout, choosing LinearLayout or RelativeLayout
     * params by the container type ("flex" or "fix") and recursing into nested boxes. justify and
     * childGravity are the container's mapped values and orientation is its LinearLayout
     * orientation. parentActions are the container's own actions, appended after each child's, and
     * pos is the list position put on every view for long-click. Children are added in list order,
     * which is also their flow order in a flex container.
     */
    private void getContentLayoutFromItems(ViewGroup contentLayout, ArrayList<Box> inputItems, int justify, int childGravity, int orientation, String type, String[] parentActions, int pos) {
        for (int i = 0; i < inputItems.size(); i++) {

            // For space-around, a weight-1 spacer goes before each child, and the loop end adds
            // one after each child. That gives two weights between neighbours and one at each
            // edge; for example, three children produce six spacers, and the inner gaps are twice
            // the outer ones.
            if (justify == SPACE_AROUND && type.equalsIgnoreCase("flex")) {  //当flex_grid的属性为单元格对齐时
                View tempVista = new View(mContext);
                if (orientation == LinearLayout.HORIZONTAL) {
                    // In a row, a spacer is 0 wide and matches the parent's height, so its weight
                    // spreads it along the width. It takes only the room left over by fixed-size
                    // siblings. A column uses the transposed params.
                    LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    tempParams.weight = 1;
                    contentLayout.addView(tempVista, tempParams);
                } else if (orientation == LinearLayout.VERTICAL) {
                    LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    tempParams.weight = 1;
                    contentLayout.addView(tempVista, tempParams);
                }

            }


            // Children are dispatched on getType(), case-insensitively. An unknown type adds no
            // view but still gets the spacers around it.
            if (inputItems.get(i).getType().equalsIgnoreCase("lbl")) {  //渲染文本
                // The cast assumes a "lbl" entry is a BoxItem; the same holds for "btn", "line"
                // and "img" below, while "fix" and "flex" entries are cast to Box.
                BoxItem tempLabelItem = (BoxItem) (inputItems.get(i));

                // One-argument overload: leaf paddings always come out 0, so the sizes and margins
                // below depend only on span and location. The strings still pass through
                // Float.parseFloat.
                float paddingTop = getPaddingFromString(tempLabelItem.getPaddingTop());
                float paddingLeft = getPaddingFromString(tempLabelItem.getPaddingLeft());
                float paddingBottom = getPaddingFromString(tempLabelItem.getPaddingDown());
                float paddingRight = getPaddingFromString(tempLabelItem.getPaddingRight());

                int labelWidth = 0;
                int labelHeight = 0;
                // FIT on xSpan wraps the width; FIT on ySpan, checked only when xSpan is not FIT,
                // wraps the height; otherwise both come from the grid. For example, xSpan "3" and
                // ySpan "1" with GRID_DP 28 give 84 × 28 dp.
                if (tempLabelItem.getxSpan().equalsIgnoreCase("FIT")) {
                    labelWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                    labelHeight = dip2px(mContext, GRID_DP * Float.parseFloat(tempLabelItem.getySpan()) - paddingBottom - paddingTop);
                } else if (tempLabelItem.getySpan().equalsIgnoreCase("FIT")) {
                    labelWidth = dip2px(mContext, GRID_DP * Float.parseFloat(tempLabelItem.getxSpan()) - paddingRight - paddingLeft);
                    labelHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    labelWidth = dip2px(mContext, GRID_DP * Float.parseFloat(tempLabelItem.getxSpan()) - paddingRight - paddingLeft);
                    labelHeight = dip2px(mContext, GRID_DP * Float.parseFloat(tempLabelItem.getySpan()) - paddingBottom - paddingTop);
                }
                EllipsizingTextView tempLabel = new EllipsizingTextView(mContext);

                if (!TextUtils.isEmpty(tempLabelItem.getColor())) {
                    tempLabel.setTextColor(Color.parseColor(tempLabelItem.getColor()));
                }
                if (!TextUtils.isEmpty(tempLabelItem.getTextSize())) {
                    // getTextRealSize maps the size code to a number that setTextSize(float) reads
                    // as sp.
                    tempLabel.setTextSize(getTextRealSize(tempLabelItem.getTextSize()));
                }

                String tempContentString = tempLabelItem.getContent();
                // The decoration string is searched by substring, so a single value such as "ul lt
                // bold" turns on underline, strike-through and fake bold together. Flags are ORed
                // into the paint's existing flags, so each one adds to the others.
                if (!TextUtils.isEmpty(tempLabelItem.getTextDecoration()) && tempLabelItem.getTextDecoration().contains("ul")) {
                    TextPaint tp = tempLabel.getPaint();
                    tp.setFlags(tp.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }

                if (!TextUtils.isEmpty(tempLabelItem.getTextDecoration()) && tempLabelItem.getTextDecoration().contains("lt")) {
                    TextPaint tp = tempLabel.getPaint();
                    tp.setFlags(tp.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                if (!TextUtils.isEmpty(tempLabelItem.getTextDecoration()) && tempLabelItem.getTextDecoration().contains("bold")) {
                    TextPaint tp = tempLabel.getPaint();
                    tp.setFakeBoldText(true);
                }

                tempLabel.setText(tempContentString);

                // A line limit applies only when both sizes are fixed pixel values; WRAP_CONTENT
                // is negative, so any FIT dimension skips it.
                if (labelWidth > 0 && labelHeight > 0) {
                    // Lines that fit are the label height in px divided by getFontHeight of the
                    // current text size in px, floored, with at least 1. For example, a 28 dp
                    // label at density 3 is 84 px; with a font height of 20 px that gives
                    // floor(4.2) = 4 lines, the last one ended with an ellipsis.
                    int tempMaxLines = Math.max(1, (int) Math.floor(((double) labelHeight / (double) getFontHeight(tempLabel.getTextSize()))));//计算剩下多少行么，至少一行
                    tempLabel.setMaxLines(tempMaxLines);
                    tempLabel.setEllipsize(TextUtils.TruncateAt.END);
                }

                // The child's actions come first, then the container's own, so a tap runs both.
                // Only the direct container's array is passed, not those of boxes further up.
                List<String> actionsTemp = getAllActions(tempLabelItem.getAction(), parentActions);
                if (actionsTemp != null && actionsTemp.size() > 0) {
                    setTag(tempLabel, actionsTemp);
                    tempLabel.setOnClickListener(mTemplateOnClickListener);
                }

                if (mContentLongClickListener != null) {
                    tempLabel.setOnLongClickListener(mContentLongClickListener);
                    // This plain tag replaces nothing the action logic needs, because the actions
                    // live under their own key.
                    tempLabel.setTag(pos);
                }

                // In a flex container the top and left margins act as offsets from the previous
                // sibling in the flow. paddingBottom and paddingRight become trailing margins,
                // which are zero for leaf items.
                if (type.equalsIgnoreCase("flex")) {
                    LinearLayout.LayoutParams tempParams = new LinearLayout.
                            LayoutParams(labelWidth, labelHeight);
                    tempParams.topMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempLabelItem.getyLocation()) + paddingTop);
                    tempParams.leftMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempLabelItem.getxLocation()) + paddingLeft);
                    tempParams.bottomMargin = dip2px(mContext, paddingBottom);
                    tempParams.rightMargin = dip2px(mContext, paddingRight);
                    // An item's own align overrides the container's align-items. In a row it sets
                    // the vertical layout_gravity (fs TOP, fe BOTTOM, ct CENTER_VERTICAL); in a
                    // column, the horizontal one (fs LEFT, fe RIGHT, ct CENTER_HORIZONTAL). Any
                    // other orientation sets nothing.
                    if (!TextUtils.isEmpty(tempLabelItem.getAlign())) {
                        if (tempLabelItem.getAlign().equalsIgnoreCase("fs")) {

                            if (orientation == LinearLayout.HORIZONTAL)//置顶
                            {
                                tempParams.gravity = Gravity.TOP;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                tempParams.gravity = Gravity.LEFT;
                            }
                        } else if (tempLabelItem.getAlign().equalsIgnoreCase("fe")) {
                            if (orientation == LinearLayout.HORIZONTAL)//置底
                            {
                                tempParams.gravity = Gravity.BOTTOM;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                tempParams.gravity = Gravity.RIGHT;
                            }
                        } else if (tempLabelItem.getAlign().equalsIgnoreCase("ct")) {

                            if (orientation == LinearLayout.HORIZONTAL)//居中
                            {
                                tempParams.gravity = Gravity.CENTER_VERTICAL;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                tempParams.gravity = Gravity.CENTER_HORIZONTAL;
                            }
                        } else if (tempLabelItem.getAlign().equalsIgnoreCase("st")) {

                            // Stretch only replaces a FIT cross-axis size: in a row a FIT height
                            // becomes MATCH_PARENT, in a column a FIT width. A fixed grid size is
                            // kept.
                            if (orientation == LinearLayout.HORIZONTAL)//拉伸
                            {
                                if (tempLabelItem.getySpan().equalsIgnoreCase("FIT")) {
                                    tempParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (tempLabelItem.getxSpan().equalsIgnoreCase("FIT")) {
                                    tempParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    } else {
                        // Without an item align, the container's align-items "st" (STRETCH)
                        // applies the same cross-axis rule. Any other container value is already
                        // part of the container's gravity, so nothing is set here.
                        if (childGravity == STRETCH)//拉伸
                        {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                if (tempLabelItem.getySpan().equalsIgnoreCase("FIT")) {
                                    tempParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (tempLabelItem.getxSpan().equalsIgnoreCase("FIT")) {
                                    tempParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    }
                    contentLayout.addView(tempLabel, tempParams);
                } else if (type.equalsIgnoreCase("fix")) {
                    // In a fix container the label is placed absolutely by its margins; align and
                    // stretch do not apply.
                    RelativeLayout.LayoutParams tempParams = new RelativeLayout.
                            LayoutParams(labelWidth, labelHeight);
                    tempParams.topMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempLabelItem.getyLocation()) + paddingTop);
                    tempParams.leftMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempLabelItem.getxLocation()) + paddingLeft);
                    tempParams.bottomMargin = dip2px(mContext, paddingBottom);
                    tempParams.rightMargin = dip2px(mContext, paddingRight);
                    contentLayout.addView(tempLabel, tempParams);
                }

            } else if (inputItems.get(i).getType().equalsIgnoreCase("btn")) {  //渲染按钮
                BoxItem tempButtonItem = (BoxItem) (inputItems.get(i));

                float paddingTop = getPaddingFromString(tempButtonItem.getPaddingTop());
                float paddingLeft = getPaddingFromString(tempButtonItem.getPaddingLeft());
                float paddingBottom = getPaddingFromString(tempButtonItem.getPaddingDown());
                float paddingRight = getPaddingFromString(tempButtonItem.getPaddingRight());

                // Missing values on a button are written back into the model: location 0,0, and a
                // 2 × 1 cell size when a span is empty or "0". With GRID_DP 28, an empty button
                // becomes 56 × 28 dp. Because the BoxItem itself changes, any later render of the
                // same model sees these values.
                if (TextUtils.isEmpty(tempButtonItem.getxLocation())) {
                    tempButtonItem.setxLocation("0");
                }
                if (TextUtils.isEmpty(tempButtonItem.getyLocation())) {
                    tempButtonItem.setyLocation("0");
                }
                if (TextUtils.isEmpty(tempButtonItem.getxSpan()) || tempButtonItem.getxSpan().equalsIgnoreCase("0")) {
                    tempButtonItem.setxSpan("2");
                }
                if (TextUtils.isEmpty(tempButtonItem.getySpan()) || tempButtonItem.getySpan().equalsIgnoreCase("0")) {
                    tempButtonItem.setySpan("1");
                }
                int ButtonWidth = 0;
                int ButtonHeight = 0;
                // After the defaults above, the spans are non-empty, so these checks can't hit an
                // empty string; FIT still works as for labels.
                if (tempButtonItem.getxSpan().equalsIgnoreCase("FIT")) {
                    ButtonWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
                    ButtonHeight = dip2px(mContext, GRID_DP * Float.parseFloat(tempButtonItem.getySpan()) - paddingBottom - paddingTop);
                } else if (tempButtonItem.getySpan().equalsIgnoreCase("FIT")) {
                    ButtonWidth = dip2px(mContext, GRID_DP * Float.parseFloat(tempButtonItem.getxSpan()) - paddingRight - paddingLeft);
                    ButtonHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    ButtonWidth = dip2px(mContext, GRID_DP * Float.parseFloat(tempButtonItem.getxSpan()) - paddingRight - paddingLeft);
                    ButtonHeight = dip2px(mContext, GRID_DP * Float.parseFloat(tempButtonItem.getySpan()) - paddingBottom - paddingTop);
                }
                Button tempLabel = new Button(mContext);

                // Style codes pick a background drawable, each with white text; other or empty
                // codes keep the platform Button look.
                if (!TextUtils.isEmpty(tempButtonItem.getButtonStyle())) {
                    if (tempButtonItem.getButtonStyle().equalsIgnoreCase("bb")) {
                        tempLabel.setBackgroundResource(R.drawable.common_blue_btn_bg);
                        tempLabel.setTextColor(Color.WHITE);
                    } else if (tempButtonItem.getButtonStyle().equalsIgnoreCase("bg")) {
                        tempLabel.setBackgroundResource(R.drawable.common_grey_btn_bg);
                        tempLabel.setTextColor(Color.WHITE);
                    } else if (tempButtonItem.getButtonStyle().equalsIgnoreCase("bn")) {
                        tempLabel.setBackgroundResource(R.drawable.aliwx_transparent_button_bg_n);
                        tempLabel.setTextColor(Color.WHITE);

                    }
                }

                // Null content leaves the button text empty.
                if (tempButtonItem.getContent() != null) {
                    tempLabel.setText(tempButtonItem.getContent());
                }

                // Without a size code the button uses 14 sp, the same value getTextRealSize gives
                // for an unknown code.
                if (!TextUtils.isEmpty(tempButtonItem.getTextSize())) {
                    tempLabel.setTextSize(getTextRealSize(tempButtonItem.getTextSize()));
                } else {
                    tempLabel.setTextSize(14);
                }

                // Merge order as for labels: the button's own actions, then the container's.
                List<String> actionsTemp = getAllActions(tempButtonItem.getAction(), parentActions);
                if (actionsTemp != null && actionsTemp.size() > 0) {
                    setTag(tempLabel, actionsTemp);
                    tempLabel.setOnClickListener(mTemplateOnClickListener);
                }

                if (mContentLongClickListener != null) {
                    tempLabel.setOnLongClickListener(mContentLongClickListener);
                    tempLabel.setTag(pos);
                }
                // Flex placement uses the same margin and align rules as labels, applied to this
                // button's params.
                if (type.equalsIgnoreCase("flex")) {
                    LinearLayout.LayoutParams tempParams = new LinearLayout.
                            LayoutParams(ButtonWidth, ButtonHeight);
                    tempParams.topMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempButtonItem.getyLocation()) + paddingTop);
                    tempParams.leftMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempButtonItem.getxLocation()) + paddingLeft);
                    tempParams.bottomMargin = dip2px(mContext, paddingBottom);
                    tempParams.rightMargin = dip2px(mContext, paddingRight);

                    // Per-item align again takes precedence over the container's align-items for
                    // this button.
                    if (!TextUtils.isEmpty(tempButtonItem.getAlign())) {
                        if (tempButtonItem.getAlign().equalsIgnoreCase("fs")) {

                            if (orientation == LinearLayout.HORIZONTAL)//置顶
                            {
                                tempParams.gravity = Gravity.TOP;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                tempParams.gravity = Gravity.LEFT;
                            }
                        } else if (tempButtonItem.getAlign().equalsIgnoreCase("fe")) {
                            if (orientation == LinearLayout.HORIZONTAL)//置底
                            {
                                tempParams.gravity = Gravity.BOTTOM;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                tempParams.gravity = Gravity.RIGHT;
                            }
                        } else if (tempButtonItem.getAlign().equalsIgnoreCase("ct")) {

                            if (orientation == LinearLayout.HORIZONTAL)//居中
                            {
                                tempParams.gravity = Gravity.CENTER_VERTICAL;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                tempParams.gravity = Gravity.CENTER_HORIZONTAL;
                            }
                        } else if (tempButtonItem.getAlign().equalsIgnoreCase("st")) {

                            if (orientation == LinearLayout.HORIZONTAL)//拉伸
                            {
                                if (tempButtonItem.getySpan().equalsIgnoreCase("FIT")) {
                                    tempParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (tempButtonItem.getxSpan().equalsIgnoreCase("FIT")) {
                                    tempParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    } else {
                        // With no item align, container STRETCH widens or heightens only a FIT
                        // dimension of the button.
                        if (childGravity == STRETCH)//拉伸
                        {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                if (tempButtonItem.getySpan().equalsIgnoreCase("FIT")) {
                                    tempParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (tempButtonItem.getxSpan().equalsIgnoreCase("FIT")) {
                                    tempParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    }
                    contentLayout.addView(tempLabel, tempParams);
                } else if (type.equalsIgnoreCase("fix")) {
                    // Absolute placement inside a fix container; the margins fix the position and
                    // the grid size fixes the extent.
                    RelativeLayout.LayoutParams tempParams = new RelativeLayout.
                            LayoutParams(ButtonWidth, ButtonHeight);
                    tempParams.topMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempButtonItem.getyLocation()) + paddingTop);
                    tempParams.leftMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempButtonItem.getxLocation()) + paddingLeft);
                    tempParams.bottomMargin = dip2px(mContext, paddingBottom);
                    tempParams.rightMargin = dip2px(mContext, paddingRight);
                    contentLayout.addView(tempLabel, tempParams);
                }

            } else if (inputItems.get(i).getType().equalsIgnoreCase("line")) {  //渲染分割线 ：只支持竖线和横线
                // Only straight lines are drawn. A segment is vertical when xLocationEnd equals
                // xLocation and horizontal when yLocationEnd equals yLocation; one that is neither
                // keeps a 0 × 0 size and no orientation. All four coordinates must parse as
                // floats.
                BoxItem tempLineItem = (BoxItem) (inputItems.get(i));

                int lineWidth = 0;
                int lineHeight = 0;

                // These paddings are zero (one-argument overload), so the length below is the cell
                // distance alone.
                float paddingTop = getPaddingFromString(tempLineItem.getPaddingTop());
                float paddingLeft = getPaddingFromString(tempLineItem.getPaddingLeft());
                float paddingBottom = getPaddingFromString(tempLineItem.getPaddingDown());
                float paddingRight = getPaddingFromString(tempLineItem.getPaddingRight());

                StyledLine tempLine = new StyledLine(mContext);

                if (Float.parseFloat(tempLineItem.getxLocationEnd()) - Float.parseFloat(tempLineItem.getxLocation()) == 0) {  //竖线
                    // The thickness of 2 is raw pixels and does not pass through dip2px. The
                    // length is the cell distance times GRID_DP: for example, yLocation 1 to
                    // yLocationEnd 3 with GRID_DP 28 gives 56 dp. Max clamps it at 0 when the end
                    // lies before the start.
                    lineWidth = 2;
                    lineHeight = Math.max(0, dip2px(mContext, GRID_DP * (Float.parseFloat(tempLineItem.getyLocationEnd()) - Float.parseFloat(tempLineItem.getyLocation())) - paddingTop - paddingBottom));
                    tempLine.setOrientation(1);
                } else if (Float.parseFloat(tempLineItem.getyLocationEnd()) - Float.parseFloat(tempLineItem.getyLocation()) == 0) {  //横线
                    lineHeight = 2;
                    lineWidth = Math.max(0, dip2px(mContext, GRID_DP * (Float.parseFloat(tempLineItem.getxLocationEnd()) - Float.parseFloat(tempLineItem.getxLocation())) - paddingLeft - paddingRight));
                    tempLine.setOrientation(2);
                }

                // The item colour is applied first, so a "dot" style set below can override it.
                if (!TextUtils.isEmpty(tempLineItem.getColor())) {
                    tempLine.setColor(Color.parseColor(tempLineItem.getColor()));
                }

                // "dot" also forces the colour to #999999 after any item colour, so a dotted line
                // ignores the item colour.
                if (!TextUtils.isEmpty(tempLineItem.getLineSyle())) {
                    if (tempLineItem.getLineSyle().equalsIgnoreCase("stock")) {
                        tempLine.setStyle(4);
                    } else if (tempLineItem.getLineSyle().equalsIgnoreCase("dot")) {
                        tempLine.setStyle(3);
                        tempLine.setColor(Color.parseColor("#999999"));
                    }
                }

                // Lines get no click or long-click listeners and no align handling.
                if (type.equalsIgnoreCase("flex")) {
                    LinearLayout.LayoutParams tempParams = new LinearLayout.
                            LayoutParams(lineWidth, lineHeight);
                    tempParams.topMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempLineItem.getyLocation()) + paddingTop);
                    tempParams.leftMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempLineItem.getxLocation()) + paddingLeft);
                    tempParams.bottomMargin = dip2px(mContext, paddingBottom);
                    tempParams.rightMargin = dip2px(mContext, paddingRight);
                    contentLayout.addView(tempLine, tempParams);
                } else if (type.equalsIgnoreCase("fix")) {
                    RelativeLayout.LayoutParams tempParams = new RelativeLayout.
                            LayoutParams(lineWidth, lineHeight);
                    tempParams.topMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempLineItem.getyLocation()) + paddingTop);
                    tempParams.leftMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempLineItem.getxLocation()) + paddingLeft);
                    tempParams.bottomMargin = dip2px(mContext, paddingBottom);
                    tempParams.rightMargin = dip2px(mContext, paddingRight);
                    contentLayout.addView(tempLine, tempParams);
                }

            } else if (inputItems.get(i).getType().equalsIgnoreCase("img")) {  //渲染图片

                BoxItem tempImageItem = (BoxItem) (inputItems.get(i));

                // Image paddings are zero like other leaf items; only span and location shape the
                // view.
                float paddingTop = getPaddingFromString(tempImageItem.getPaddingTop());
                float paddingLeft = getPaddingFromString(tempImageItem.getPaddingLeft());
                float paddingBottom = getPaddingFromString(tempImageItem.getPaddingDown());
                float paddingRight = getPaddingFromString(tempImageItem.getPaddingRight());

                // Width and height follow the same FIT rules as labels and buttons, wrapping at
                // most one dimension.
                int imageWidth = 0;
                int imageHeight = 0;
                if (tempImageItem.getxSpan().equalsIgnoreCase("FIT")) {
                    imageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                    imageHeight = dip2px(mContext, GRID_DP * Float.parseFloat(tempImageItem.getySpan()) - paddingBottom - paddingTop);
                } else if (tempImageItem.getySpan().equalsIgnoreCase("FIT")) {
                    imageWidth = dip2px(mContext, GRID_DP * Float.parseFloat(tempImageItem.getxSpan()) - paddingRight - paddingLeft);
                    imageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    imageWidth = dip2px(mContext, GRID_DP * Float.parseFloat(tempImageItem.getxSpan()) - paddingRight - paddingLeft);
                    imageHeight = dip2px(mContext, GRID_DP * Float.parseFloat(tempImageItem.getySpan()) - paddingBottom - paddingTop);
                }

                WXNetworkImageView tempImageView = new WXNetworkImageView(mContext);


                // The background colour fills the view's bounds, so it shows around an image that
                // doesn't cover them and while nothing is loaded.
                if (!TextUtils.isEmpty(tempImageItem.getBgColor())) {
                    tempImageView.setBackgroundColor(Color.parseColor(tempImageItem.getBgColor()));
                }

                // Render codes map to scale types. "fill" stretches to the bounds (FIT_XY), "al"
                // crops to cover (CENTER_CROP), "at" fits inside without enlarging
                // (CENTER_INSIDE), and "ct" centres unscaled (CENTER). Other codes keep the view's
                // default.
                if (!TextUtils.isEmpty(tempImageItem.getImageRender())) {
                    if (tempImageItem.getImageRender().equalsIgnoreCase("fill")) {
                        tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else if (tempImageItem.getImageRender().equalsIgnoreCase("al")) {
                        tempImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else if (tempImageItem.getImageRender().equalsIgnoreCase("at")) {
                        tempImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    } else if (tempImageItem.getImageRender().equalsIgnoreCase("ct")) {
                        tempImageView.setScaleType(ImageView.ScaleType.CENTER);
                    }
                }

                // Tapping an image runs its own actions and then the container's, through the
                // shared template listener.
                List<String> actionsTemp = getAllActions(tempImageItem.getAction(), parentActions);
                if (actionsTemp != null && actionsTemp.size() > 0) {
                    setTag(tempImageView, actionsTemp);
                    tempImageView.setOnClickListener(mTemplateOnClickListener);
                }

                if (mContentLongClickListener != null) {
                    tempImageView.setOnLongClickListener(mContentLongClickListener);
                    tempImageView.setTag(pos);
                }
                tempImageView.setNeedResolvePic(false);

                if (type.equalsIgnoreCase("flex")) {
                    LinearLayout.LayoutParams tempParams = new LinearLayout.
                            LayoutParams(imageWidth, imageHeight);
                    tempParams.topMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempImageItem.getyLocation()) + paddingTop);
                    tempParams.leftMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempImageItem.getxLocation()) + paddingLeft);
                    tempParams.bottomMargin = dip2px(mContext, paddingBottom);
                    tempParams.rightMargin = dip2px(mContext, paddingRight);
                    // Same align mapping as the other item kinds, read from the image's align
                    // code.
                    if (!TextUtils.isEmpty(tempImageItem.getAlign())) {
                        if (tempImageItem.getAlign().equalsIgnoreCase("fs")) {

                            if (orientation == LinearLayout.HORIZONTAL)//置顶
                            {
                                tempParams.gravity = Gravity.TOP;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                tempParams.gravity = Gravity.LEFT;
                            }
                        } else if (tempImageItem.getAlign().equalsIgnoreCase("fe")) {
                            if (orientation == LinearLayout.HORIZONTAL)//置底
                            {
                                tempParams.gravity = Gravity.BOTTOM;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                tempParams.gravity = Gravity.RIGHT;
                            }
                        } else if (tempImageItem.getAlign().equalsIgnoreCase("ct")) {

                            if (orientation == LinearLayout.HORIZONTAL)//居中
                            {
                                tempParams.gravity = Gravity.CENTER_VERTICAL;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                tempParams.gravity = Gravity.CENTER_HORIZONTAL;
                            }
                        } else if (tempImageItem.getAlign().equalsIgnoreCase("st")) {

                            if (orientation == LinearLayout.HORIZONTAL)//拉伸
                            {
                                if (tempImageItem.getySpan().equalsIgnoreCase("FIT")) {
                                    tempParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (tempImageItem.getxSpan().equalsIgnoreCase("FIT")) {
                                    tempParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    } else {
                        // Container stretch applies to an image only along a FIT cross axis.
                        if (childGravity == STRETCH)//拉伸
                        {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                if (tempImageItem.getySpan().equalsIgnoreCase("FIT")) {
                                    tempParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (tempImageItem.getxSpan().equalsIgnoreCase("FIT")) {
                                    tempParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    }

                    contentLayout.addView(tempImageView, tempParams);
                    // The URL is set only after the view is added to its parent; empty content
                    // leaves the image blank apart from its background colour.
                    if (!TextUtils.isEmpty(tempImageItem.getContent())) {

                        setImageView(tempImageView, tempImageItem.getContent());
                    }
                } else if (type.equalsIgnoreCase("fix")) {
                    RelativeLayout.LayoutParams tempParams = new RelativeLayout.
                            LayoutParams(imageWidth, imageHeight);
                    tempParams.topMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempImageItem.getyLocation()) + paddingTop);
                    tempParams.leftMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempImageItem.getxLocation()) + paddingLeft);
                    tempParams.bottomMargin = dip2px(mContext, paddingBottom);
                    tempParams.rightMargin = dip2px(mContext, paddingRight);
                    contentLayout.addView(tempImageView, tempParams);
                    if (!TextUtils.isEmpty(tempImageItem.getContent())) {
                        // In a fix container the image is placed by margins and gets the same URL
                        // handling.
                        setImageView(tempImageView, tempImageItem.getContent());
                    }
                }

            } else if (inputItems.get(i).getType().equalsIgnoreCase("fix")) {  //渲染fix的box
                // "fix" here is a nested box in the model, distinct from the container type passed
                // in as type.
                Box tempBoxItem = (Box) (inputItems.get(i));

                // The two-argument overload with false scales these paddings. For example, "0.5em"
                // with GRID_DP 28 becomes 14 dp: with xSpan "6", left 0.5em and right 0, the width
                // is 6 × 28 − 14 = 154 dp and the left margin is xLocation × 28 + 14.
                float paddingTop = getPaddingFromString(tempBoxItem.getPaddingTop(), false);
                float paddingLeft = getPaddingFromString(tempBoxItem.getPaddingLeft(), false);
                float paddingBottom = getPaddingFromString(tempBoxItem.getPaddingDown(), false);
                float paddingRight = getPaddingFromString(tempBoxItem.getPaddingRight(), false);

                int layoutWidth = 0;
                int layoutHeight = 0;
                // A nested fix box may have one FIT span, like the items; the other span comes
                // from the grid minus the scaled paddings.
                if (tempBoxItem.getxSpan().equalsIgnoreCase("FIT")) {
                    layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutHeight = dip2px(mContext, GRID_DP * Float.parseFloat(tempBoxItem.getySpan()) - paddingBottom - paddingTop);
                } else if (tempBoxItem.getySpan().equalsIgnoreCase("FIT")) {
                    layoutWidth = dip2px(mContext, GRID_DP * Float.parseFloat(tempBoxItem.getxSpan()) - paddingRight - paddingLeft);
                    layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutWidth = dip2px(mContext, GRID_DP * Float.parseFloat(tempBoxItem.getxSpan()) - paddingRight - paddingLeft);
                    layoutHeight = dip2px(mContext, GRID_DP * Float.parseFloat(tempBoxItem.getySpan()) - paddingBottom - paddingTop);
                }

                RelativeLayout tempFixBox = new RelativeLayout(mContext);

                if (!TextUtils.isEmpty(tempBoxItem.getBgColor())) {
                    // Nested boxes get a flat colour, without the rounded GradientDrawable of the
                    // root.
                    tempFixBox.setBackgroundColor(Color.parseColor(tempBoxItem.getBgColor()));
                }

                // The nested box gets its own actions plus the container's; its children receive
                // only this box's array as their parent actions.
                List<String> actionsTemp = getAllActions(tempBoxItem.getAction(), parentActions);
                if (actionsTemp != null && actionsTemp.size() > 0) {
                    setTag(tempFixBox, actionsTemp);
                    tempFixBox.setOnClickListener(mTemplateOnClickListener);
                }

                if (mContentLongClickListener != null) {
                    tempFixBox.setOnLongClickListener(mContentLongClickListener);
                    tempFixBox.setTag(pos);
                }

                if (type.equalsIgnoreCase("flex")) {
                    LinearLayout.LayoutParams tempParams = new LinearLayout.
                            LayoutParams(layoutWidth, layoutHeight);
                    tempParams.topMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempBoxItem.getyLocation()) + paddingTop);
                    tempParams.leftMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempBoxItem.getxLocation()) + paddingLeft);
                    tempParams.bottomMargin = dip2px(mContext, paddingBottom);
                    tempParams.rightMargin = dip2px(mContext, paddingRight);
                    if (!TextUtils.isEmpty(tempBoxItem.getAlign())) {
                        if (tempBoxItem.getAlign().equalsIgnoreCase("fs")) {

                            if (orientation == LinearLayout.HORIZONTAL)//置顶
                            {
                                tempParams.gravity = Gravity.TOP;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                tempParams.gravity = Gravity.LEFT;
                            }
                        } else if (tempBoxItem.getAlign().equalsIgnoreCase("fe")) {
                            if (orientation == LinearLayout.HORIZONTAL)//置底
                            {
                                tempParams.gravity = Gravity.BOTTOM;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                tempParams.gravity = Gravity.RIGHT;
                            }
                        } else if (tempBoxItem.getAlign().equalsIgnoreCase("ct")) {

                            if (orientation == LinearLayout.HORIZONTAL)//居中
                            {
                                tempParams.gravity = Gravity.CENTER_VERTICAL;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                tempParams.gravity = Gravity.CENTER_HORIZONTAL;
                            }
                        } else if (tempBoxItem.getAlign().equalsIgnoreCase("st")) {

                            if (orientation == LinearLayout.HORIZONTAL)//拉伸
                            {
                                if (tempBoxItem.getySpan().equalsIgnoreCase("FIT")) {
                                    tempParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (tempBoxItem.getxSpan().equalsIgnoreCase("FIT")) {
                                    tempParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    } else {
                        if (childGravity == STRETCH)//拉伸
                        {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                if (tempBoxItem.getySpan().equalsIgnoreCase("FIT")) {
                                    tempParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (tempBoxItem.getxSpan().equalsIgnoreCase("FIT")) {
                                    tempParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    }

                    // The nested box's children are built before the box is added. They are placed
                    // absolutely, with NO_VALUE for gravity and orientation.
                    if (tempBoxItem.getChildrenItem() != null && tempBoxItem.getChildrenItem().size() > 0) {
                        getContentLayoutFromItems(tempFixBox, tempBoxItem.getChildrenItem(), NO_VALUE, NO_VALUE, NO_VALUE, "fix", tempBoxItem.getAction(), pos);
                    }
                    contentLayout.addView(tempFixBox, tempParams);
                } else if (type.equalsIgnoreCase("fix")) {
                    RelativeLayout.LayoutParams tempParams = new RelativeLayout.
                            LayoutParams(layoutWidth, layoutHeight);
                    tempParams.topMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempBoxItem.getyLocation()) + paddingTop);
                    tempParams.leftMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempBoxItem.getxLocation()) + paddingLeft);
                    tempParams.bottomMargin = dip2px(mContext, paddingBottom);
                    tempParams.rightMargin = dip2px(mContext, paddingRight);
                    // The params are also set directly on the view; addView below passes the same
                    // object.
                    tempFixBox.setLayoutParams(tempParams);

                    // Children are built into the fix box before it is attached, exactly as in the
                    // flex branch above.
                    if (tempBoxItem.getChildrenItem() != null && tempBoxItem.getChildrenItem().size() > 0) {
                        getContentLayoutFromItems(tempFixBox, tempBoxItem.getChildrenItem(), NO_VALUE, NO_VALUE, NO_VALUE, "fix", tempBoxItem.getAction(), pos);
                    }
                    contentLayout.addView(tempFixBox, tempParams);
                }

            } else if (inputItems.get(i).getType().equalsIgnoreCase("flex")) {
                // A nested flex box becomes a LinearLayout whose own children flow as "flex",
                // whatever kind its container is.
                Box tempFlexBox = (Box) (inputItems.get(i));

                // Scaled paddings, as for nested fix boxes; they shrink the size and push the
                // margins.
                float paddingTop = getPaddingFromString(tempFlexBox.getPaddingTop(), false);
                float paddingLeft = getPaddingFromString(tempFlexBox.getPaddingLeft(), false);
                float paddingBottom = getPaddingFromString(tempFlexBox.getPaddingDown(), false);
                float paddingRight = getPaddingFromString(tempFlexBox.getPaddingRight(), false);

                int linearLayoutWidth = 0;
                int linearLayoutHeight = 0;
                if (tempFlexBox.getxSpan().equalsIgnoreCase("FIT")) {
                    linearLayoutHeight = dip2px(mContext, GRID_DP * Float.parseFloat(tempFlexBox.getySpan()) - paddingBottom - paddingTop);
                    linearLayoutWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else if (tempFlexBox.getySpan().equalsIgnoreCase("FIT")) {
                    linearLayoutWidth = dip2px(mContext, GRID_DP * Float.parseFloat(tempFlexBox.getxSpan()) - paddingRight - paddingLeft);
                    linearLayoutHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    linearLayoutWidth = dip2px(mContext, GRID_DP * Float.parseFloat(tempFlexBox.getxSpan()) - paddingRight - paddingLeft);
                    linearLayoutHeight = dip2px(mContext, GRID_DP * Float.parseFloat(tempFlexBox.getySpan()) - paddingBottom - paddingTop);
                }

                LinearLayout tempFlexBoxLayout = new LinearLayout(mContext);
                // A nested flex box's direction is read without an emptiness check, so it must be
                // present. Values other than "row" or "column" keep the default horizontal
                // orientation.
                if (tempFlexBox.getFlexDirection().equalsIgnoreCase("row")) {
                    tempFlexBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
                } else if (tempFlexBox.getFlexDirection().equalsIgnoreCase("column")) {
                    tempFlexBoxLayout.setOrientation(LinearLayout.VERTICAL);
                }
                // The same main-axis and cross-axis mapping as the root, using this box's
                // direction; the results steer both its own gravity and its children's spacers and
                // stretch.
                int tempGravity = getGravityFromJustifyContent(tempFlexBox.getJustifyContent(), tempFlexBoxLayout.getOrientation());
                int tempchildGravity = getGravityFromAlignItems(tempFlexBox.getAlignItems(), tempFlexBoxLayout.getOrientation());

                if (tempGravity == SPACE_AROUND || tempGravity == SPACE_BETWEEN) {
                    if (tempchildGravity != STRETCH) {
                        tempFlexBoxLayout.setGravity(tempchildGravity);
                    }
                } else {
                    if (tempchildGravity != STRETCH) {
                        tempFlexBoxLayout.setGravity(tempGravity | tempchildGravity);
                    } else {
                        tempFlexBoxLayout.setGravity(tempGravity);
                    }
                }

                // A flat background colour, as for nested fix boxes.
                if (!TextUtils.isEmpty(tempFlexBox.getBgColor())) {
                    tempFlexBoxLayout.setBackgroundColor(Color.parseColor(tempFlexBox.getBgColor()));
                }

                // Its own actions come first, then the container's; its children will receive only
                // this box's array.
                List<String> actionsTemp = getAllActions(tempFlexBox.getAction(), parentActions);
                if (actionsTemp != null && actionsTemp.size() > 0) {
                    setTag(tempFlexBoxLayout, actionsTemp);
                    tempFlexBoxLayout.setOnClickListener(mTemplateOnClickListener);
                }

                if (mContentLongClickListener != null) {
                    tempFlexBoxLayout.setOnLongClickListener(mContentLongClickListener);
                    tempFlexBoxLayout.setTag(pos);
                }

                if (type.equalsIgnoreCase("flex")) {
                    LinearLayout.LayoutParams tempParams = new LinearLayout.
                            LayoutParams(linearLayoutWidth, linearLayoutHeight);
                    tempParams.topMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempFlexBox.getyLocation()) + paddingTop);
                    tempParams.leftMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempFlexBox.getxLocation()) + paddingLeft);
                    tempParams.bottomMargin = dip2px(mContext, paddingBottom);
                    tempParams.rightMargin = dip2px(mContext, paddingRight);
                    // This box's own align code positions it within its flex container.
                    if (!TextUtils.isEmpty(tempFlexBox.getAlign())) {
                        if (tempFlexBox.getAlign().equalsIgnoreCase("fs")) {

                            if (orientation == LinearLayout.HORIZONTAL)//置顶
                            {
                                tempParams.gravity = Gravity.TOP;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                tempParams.gravity = Gravity.LEFT;
                            }
                        } else if (tempFlexBox.getAlign().equalsIgnoreCase("fe")) {
                            if (orientation == LinearLayout.HORIZONTAL)//置底
                            {
                                tempParams.gravity = Gravity.BOTTOM;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                tempParams.gravity = Gravity.RIGHT;
                            }
                        } else if (tempFlexBox.getAlign().equalsIgnoreCase("ct")) {

                            if (orientation == LinearLayout.HORIZONTAL)//居中
                            {
                                tempParams.gravity = Gravity.CENTER_VERTICAL;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                tempParams.gravity = Gravity.CENTER_HORIZONTAL;
                            }
                        } else if (tempFlexBox.getAlign().equalsIgnoreCase("st")) {

                            if (orientation == LinearLayout.HORIZONTAL)//拉伸
                            {
                                if (tempFlexBox.getySpan().equalsIgnoreCase("FIT")) {
                                    tempParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (tempFlexBox.getxSpan().equalsIgnoreCase("FIT")) {
                                    tempParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    } else {
                        // Container STRETCH applies to this flex box only along a FIT cross-axis
                        // size.
                        if (childGravity == STRETCH)//拉伸
                        {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                if (tempFlexBox.getySpan().equalsIgnoreCase("FIT")) {
                                    tempParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (tempFlexBox.getxSpan().equalsIgnoreCase("FIT")) {
                                    tempParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    }

                    // The box's own mapped gravity and orientation go down, so its children get
                    // spacers and stretch within it.
                    if (tempFlexBox.getChildrenItem() != null && tempFlexBox.getChildrenItem().size() > 0) {
                        getContentLayoutFromItems(tempFlexBoxLayout, tempFlexBox.getChildrenItem(), tempGravity, tempchildGravity, tempFlexBoxLayout.getOrientation(), "flex", tempFlexBox.getAction(), pos);
                    }
                    contentLayout.addView(tempFlexBoxLayout, tempParams);
                } else if (type.equalsIgnoreCase("fix")) {
                    RelativeLayout.LayoutParams tempParams = new RelativeLayout.
                            LayoutParams(linearLayoutWidth, linearLayoutHeight);
                    tempParams.topMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempFlexBox.getyLocation()) + paddingTop);
                    tempParams.leftMargin = dip2px(mContext, GRID_DP * Float.parseFloat(tempFlexBox.getxLocation()) + paddingLeft);
                    tempParams.bottomMargin = dip2px(mContext, paddingBottom);
                    tempParams.rightMargin = dip2px(mContext, paddingRight);
                    // Inside a fix container, a nested flex box still lays its children out as
                    // "flex". Only its own placement uses RelativeLayout margins.
                    if (tempFlexBox.getChildrenItem() != null && tempFlexBox.getChildrenItem().size() > 0) {
                        getContentLayoutFromItems(tempFlexBoxLayout, tempFlexBox.getChildrenItem(), tempGravity, tempchildGravity, tempFlexBoxLayout.getOrientation(), "flex", tempFlexBox.getAction(), pos);
                    }
                    contentLayout.addView(tempFlexBoxLayout, tempParams);
                }

            }

            // A trailing spacer follows each child: every child for space-around, all but the last
            // for space-between. So n children get n − 1 equal gaps and no edge gaps; for example,
            // three children in a row with "sb" get two weight-1 spacers, one in each inner gap.
            if ((justify == SPACE_AROUND || justify == SPACE_BETWEEN) && type.equalsIgnoreCase("flex")) {  //当flex_grid的属性为单元格对齐时
                if (!(i == inputItems.size() - 1 && justify == SPACE_BETWEEN)) {
                    View tempVista = new View(mContext);
                    if (orientation == LinearLayout.HORIZONTAL) {
                        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                        tempParams.weight = 1;
                        contentLayout.addView(tempVista, tempParams);
                    } else if (orientation == LinearLayout.VERTICAL) {
                        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                        tempParams.weight = 1;
                        contentLayout.addView(tempVista, tempParams);
                    }
                }
            }
        }
    }

    /**
     * Maps a justify-content code to a main-axis gravity for the given orientation: fs to start,
     * fe to end, ct to centre. "sa" and "sb" give the SPACE_AROUND and SPACE_BETWEEN sentinels
     * whatever the orientation. An empty, null or unknown code, or an orientation that is neither
     * horizontal nor vertical, gives 0, which adds no bits when ORed.
     */
    private int getGravityFromJustifyContent(String input, int orientation) {
        int tempGravity = 0;
        if (!TextUtils.isEmpty(input)) {
            if (input.equalsIgnoreCase("fs")) {
                if (orientation == LinearLayout.HORIZONTAL) {
                    tempGravity = Gravity.LEFT;
                } else if (orientation == LinearLayout.VERTICAL) {
                    tempGravity = Gravity.TOP;
                }
            } else if (input.equalsIgnoreCase("fe")) {

                if (orientation == LinearLayout.HORIZONTAL) {
                    tempGravity = Gravity.RIGHT;
                } else if (orientation == LinearLayout.VERTICAL) {
                    tempGravity = Gravity.BOTTOM;
                }
            } else if (input.equalsIgnoreCase("ct")) {
                if (orientation == LinearLayout.HORIZONTAL) {
                    tempGravity = Gravity.CENTER_HORIZONTAL;
                } else if (orientation == LinearLayout.VERTICAL) {
                    tempGravity = Gravity.CENTER_VERTICAL;
                }
            } else if (input.equalsIgnoreCase("sa")) {
                tempGravity = SPACE_AROUND;  //由调用方另行处理
            } else if (input.equalsIgnoreCase("sb")) {
                tempGravity = SPACE_BETWEEN;
            }
        }
        return tempGravity;
    }

    /**
     * Cross-axis counterpart. In a row, fs/fe/ct map to TOP/BOTTOM/CENTER_VERTICAL; in a column,
     * to LEFT/RIGHT/CENTER_HORIZONTAL. "st" gives STRETCH; an empty or unknown code gives 0.
     */
    private int getGravityFromAlignItems(String input, int orientation) {
        int tempchildGravity = 0;
        if (!TextUtils.isEmpty(input)) {
            if (input.equalsIgnoreCase("fs")) {
                if (orientation == LinearLayout.HORIZONTAL) {
                    tempchildGravity = Gravity.TOP;
                } else if (orientation == LinearLayout.VERTICAL) {
                    tempchildGravity = Gravity.LEFT;
                }
            } else if (input.equalsIgnoreCase("fe")) {
                if (orientation == LinearLayout.HORIZONTAL) {
                    tempchildGravity = Gravity.BOTTOM;
                } else if (orientation == LinearLayout.VERTICAL) {
                    tempchildGravity = Gravity.RIGHT;
                }
            } else if (input.equalsIgnoreCase("ct")) {
                if (orientation == LinearLayout.HORIZONTAL) {
                    tempchildGravity = Gravity.CENTER_VERTICAL;
                } else if (orientation == LinearLayout.VERTICAL) {
                    tempchildGravity = Gravity.CENTER_HORIZONTAL;
                }
            } else if (input.equalsIgnoreCase("st")) {
                tempchildGravity = STRETCH;
            }
        }
        return tempchildGravity;
    }


    /**
     * Used for the root box and all leaf items; it passes needScale true, so it always returns 0,
     * though the string is still parsed.
     */
    private float getPaddingFromString(String input) {
        return getPaddingFromString(input, true);
    }

    /**
     * 解析以em为单位的尺寸；needScale为false时按网格宽度换算，为true时返回0
     *
     * @param needScale 为true时返回0
     */
    private float getPaddingFromString(String input, boolean needScale) {

        float result = 0;

        float tempOriginFloat = 0.0f;

        if (!TextUtils.isEmpty(input)) {

            // The number is everything before the last "em", or the whole string when there is
            // none: "1.5em" gives 1.5 and "2" gives 2. Text that is not a number throws
            // NumberFormatException.
            int emIndex = input.lastIndexOf("em");

            if (emIndex != -1) {
                tempOriginFloat = Float.parseFloat(input.substring(0, emIndex));
            } else {
                tempOriginFloat = Float.parseFloat(input);
            }
        }
        // Only needScale false keeps the parsed value, scaled by the grid unit; for example, 1.5 ×
        // 28 = 42 dp. Empty or null input gives 0 either way.
        if (!needScale)
            result = GRID_DP * tempOriginFloat;

        return result;

    }


    /**
     * @param holder
     * @param msg    根据初始化的 left_or_right，需要调整布局的左右和显示标题内容（自己，他人）
     */
    private void changeLayoutLeftOrRight(ContactHeadLoadHelper headLoadHelper, FlexGridViewHolder holder, TemplateMessage msg, String lid) {
        // Hides both send-state views, then compares the account's lid with the author id. The
        // own-message branch may show a resend or progress indicator, and the other-message branch
        // hides the left head. In both branches the right head is hidden and the content gets the
        // bubble background with a 1 dp inset.
        String left_or_right = msg.getLayout();

        if (!TextUtils.isEmpty(left_or_right) && left_or_right.equalsIgnoreCase("side")) {

        } else {

        }

        // Reset first, so a recycled row doesn't keep a previous message's send state.
        holder.sendStatus.setVisibility(View.GONE);
        holder.sendStateProgress.setVisibility(View.GONE);

        if (TextUtils.equals(lid, msg.getAuthorId())) {
            holder.rightHead.setVisibility(View.GONE);
            holder.contentLayout.setBackgroundResource(R.drawable.weitao_msg_bg);
            holder.contentLayout.setPadding(dip2px(mContext, 1), dip2px(mContext, 1), dip2px(mContext, 1), dip2px(mContext, 1));
            // This is the content area's live params object, so the rule changes apply at its next
            // layout pass.
            RelativeLayout.LayoutParams tempParams = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            tempParams.addRule(RelativeLayout.BELOW, R.id.left_head);
            // addRule with the same verb replaces the anchor, so after both calls the content sits
            // below right_head.
            tempParams.addRule(RelativeLayout.BELOW, R.id.right_head);

            // The init state shows the send-state view that carries the resend listener; sending
            // shows the progress view; any other state leaves both hidden.
            if (msg.getHasSend() == MessageType.SendState.init) {
                holder.sendStatus.setVisibility(View.VISIBLE);
            } else if (msg.getHasSend() == MessageType.SendState.sending) {
                holder.sendStateProgress.setVisibility(View.VISIBLE);
            }
        } else {
            // For another user's message, the content is laid out the same way; only the left head
            // is hidden here, and no send state is shown.
            holder.leftHead.setVisibility(View.GONE);

            holder.contentLayout.setBackgroundResource(R.drawable.weitao_msg_bg);
            holder.rightHead.setVisibility(View.GONE);
            holder.contentLayout.setPadding(dip2px(mContext, 1), dip2px(mContext, 1), dip2px(mContext, 1), dip2px(mContext, 1));
            RelativeLayout.LayoutParams tempParams = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            tempParams.addRule(RelativeLayout.BELOW, R.id.left_head);
            tempParams.addRule(RelativeLayout.BELOW, R.id.right_head);
        }
    }


    /**
     * A recycled row is reused only when its tag is a FlexGridViewHolder; otherwise a new row is
     * inflated. Unlike handleView, a null list or an out-of-range position, including a negative
     * one, returns null instead of a row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent, ContactHeadLoadHelper headLoadHelper) {

        if (convertView == null || !(convertView.getTag() instanceof FlexGridViewHolder)) {
            convertView = createConvertView();
        }

        FlexGridViewHolder fholder = (FlexGridViewHolder) convertView.getTag();
        if (fholder == null) {
            return null;
        } else if (mMsgList == null || position < 0 || position >= mMsgList.size()) {
            return null;
        } else {
            handleView(convertView, position, headLoadHelper);
        }

        return convertView;
    }

    /**
     * Holds a row's child views so binding avoids repeated findViewById. It is created in
     * createConvertView and read back from the row's plain tag in handleView and getView.
     */
    private class FlexGridViewHolder {
        protected RelativeLayout contentLayout;
        protected ImageView leftHead;
        protected ImageView rightHead;
        protected TextView leftName;
        protected TextView time;
        protected ImageView timeLine;
        public View sendStatus;
        public View sendStateProgress;
        private TextView leftFrom;
    }

    /**
     * Maps size codes to sp values: xl 18, l 16, m 14, s 12, xs 10. An empty, null or unknown code
     * gives 14.
     */
    public float getTextRealSize(String size) {
        float result = 14;
        /*14 16 18 12 10*/
        if (!TextUtils.isEmpty(size)) {
            if (size.equalsIgnoreCase("xl")) {
                result = 18;
            } else if (size.equalsIgnoreCase("l")) {
                result = 16;
            } else if (size.equalsIgnoreCase("m")) {
                result = 14;
            } else if (size.equalsIgnoreCase("s")) {
                result = 12;
            } else if (size.equalsIgnoreCase("xs")) {
                result = 10;
            }
        }
        return result;
    }

    /**
     * 正常处理view的行为
     */
    protected View.OnClickListener mTemplateOnClickListener = new View.OnClickListener() {
        // On tap, reads the action list that setTag stored under template_item_action and runs it
        // through ActionUtils with the account's context. A view without that keyed tag, or with a
        // tag that is not a List, does nothing. The unchecked cast relies on setTag storing only
        // string lists.
        @Override
        public void onClick(View v) {
            Object pubMsgObj = v.getTag(R.id.template_item_action);
            if (pubMsgObj != null && pubMsgObj instanceof List) {
                List<String> actions = (List<String>) pubMsgObj;
                ActionUtils.callActions(mContext, actions, WangXinApi.getInstance().getAccount().getWXContext());
            }
        }
    };

    /**
     * 设置该view需要处理的所有actions
     *
     * @param view
     * @param action
     */
    private void setTag(View view, List<String> action) {
        // A keyed tag, so it never collides with the plain-tag position used for long-click.
        view.setTag(R.id.template_item_action, action);
    }

    /**
     * 取出多个数组中所有的有效字符串
     *
     * @param inputs
     * @return
     */
    private List<String> getAllActions(String[]... inputs) {

        // Flattens the arrays in argument order, skipping null arrays and null or empty strings;
        // for example, ({"a", ""}, null, {"b"}) gives [a, b]. Duplicates are kept, so an action
        // present in both an item and its container appears twice. The result is never null, only
        // empty.
        List<String> result = new ArrayList<String>();

        if (inputs != null) {
            for (String[] actionArray : inputs) {
                if (actionArray != null && actionArray.length > 0) {
                    for (String action : actionArray) {
                        if (!(TextUtils.isEmpty(action))) {
                            result.add(action);
                        }
                    }
                }
            }
        }

        return result;

    }

    /**
     * One drawable serves as both the placeholder while loading and the error image when loading
     * fails.
     */
    private void setImageView(WXNetworkImageView imageView, String url) {
        imageView.setEnable(true);
        imageView.setIMImageUrl(url);
        imageView.setDefaultImageResId(R.drawable.wq_common_grey_btn_bg);
        imageView.setIMErrorImageResId(R.drawable.wq_common_grey_btn_bg);
    }


    /**
     * fontSize is in pixels, as TextView.getTextSize returns it. A fresh Paint per call uses the
     * default typeface, not the label's own.
     */
    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // FontMetrics.top is negative (above the baseline), so descent − top is the full line
        // span, rounded up and padded by 2 px. For example, descent 5.2 and top −14.6 give
        // ceil(19.8) + 2 = 22.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }
}
