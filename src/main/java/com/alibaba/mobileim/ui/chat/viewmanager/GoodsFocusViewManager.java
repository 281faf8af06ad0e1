/*
 * Builds and fills list rows for goods-focus chat messages, where each message's content is a
 * goods id looked up in a shared detail map. createConvertView inflates a row once, wires its
 * click listeners and stores a ViewHolder as the row tag. handleConvertView must be given a row
 * made by createConvertView, since it casts that tag back. When details for an id are missing, the
 * id goes into the shared pending set and the call returns false so the caller can rebind later.
 * Otherwise the row is filled, and the focus listener and guide callback are notified.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.model.goods.GoodsDetailInfo;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.ui.chat.ChattingFragment.ShowGuideCallback;
import com.alibaba.mobileim.utility.BitmapCache;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages the views of focused goods items in the chat list.
 */
public class GoodsFocusViewManager {
    private Activity mContext;
    private List<IMessage> mMsgList;
    /** Goods ids whose details still have to be loaded */
    private Set<String> mTaobaoFocusGoodsIdSet;
    /**
     * Goods id to loaded details; only read here, and a miss sends the id to the pending set
     * instead.
     */
    private Map<String, GoodsDetailInfo> mTaobaoGoodsMap;
    private BitmapCache bitmapCache;
    private OnClickListener goodsTradeClickListener;
    private FocusChangeListener mFocusChangeListener;
    private ShowGuideCallback guideCallback;
    private OnClickListener sendUrlClickListener;

    /**
     * Keeps references to the caller's list, map and set, so later changes the caller makes to
     * them are seen by handleConvertView.
     */
    public GoodsFocusViewManager(Activity context, List<IMessage> msglist,
                                 Map<String, GoodsDetailInfo> taobaoGoodsMap,
                                 Set<String> taobaoFocusGoodsIdSet, BitmapCache cache,
                                 OnClickListener tradeClickListener,
                                 FocusChangeListener listener, ShowGuideCallback guideCallback,
                                 OnClickListener sendUrlClickListener) {
        mContext = context;
        mMsgList = msglist;
        mTaobaoFocusGoodsIdSet = taobaoFocusGoodsIdSet;
        mTaobaoGoodsMap = taobaoGoodsMap;
        bitmapCache = cache;
        goodsTradeClickListener = tradeClickListener;
        mFocusChangeListener = listener;
        this.guideCallback = guideCallback;
        this.sendUrlClickListener = sendUrlClickListener;
    }


    public View createConvertView() {
        View convertView = View.inflate(mContext, R.layout.chatting_detail_item_focus_item, null);
        ViewHolder holder = new ViewHolder();
        holder.focusGoodsItemLayout = (RelativeLayout) convertView.findViewById(R.id.focus_goods_item_layout);
        holder.leftHeadPic = (ImageView) convertView
                .findViewById(R.id.focus_goods_detail_item_pic);
        holder.goodsDetailItemTitle = (TextView) convertView
                .findViewById(R.id.focus_goods_detail_item_title);
        holder.goodsDetailNowPrice = (TextView) convertView
                .findViewById(R.id.focus_goods_detail_now_price);
        holder.goodsDetailOriginPrice = (TextView) convertView
                .findViewById(R.id.focus_goods_origin_price);
        holder.goodsDetailFreight = (TextView) convertView
                .findViewById(R.id.focus_goods_freight);
        holder.goodsBuy = (TextView) convertView
                .findViewById(R.id.focus_goods_detail_buy);
        holder.goodsSendUrl = (TextView) convertView.findViewById(R.id.focus_goods_send_url);
        holder.goodsOffView = (TextView) convertView.findViewById(R.id.focus_goods_detail_off);
        // The whole row and the buy button share the trade listener; the "buy" tag under the
        // buy-button key lets a click on the button be told apart from a click on the row.
        holder.focusGoodsItemLayout.setOnClickListener(goodsTradeClickListener);
        holder.goodsBuy.setOnClickListener(goodsTradeClickListener);
        holder.goodsBuy.setTag(R.id.focus_goods_detail_buy, "buy");
        holder.goodsSendUrl.setOnClickListener(sendUrlClickListener);
        // handleConvertView casts this tag back to ViewHolder, so it only works on rows created
        // here.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Returns true when the row was filled or the position is outside the list (position 5 in a
     * 5-message list leaves the row untouched), and false only when the goods details are not yet
     * in the map.
     */
    public boolean handleConvertView(View convertView, int position) {
        boolean isGoodsUpdated = true;
        ViewHolder goodsViewHolder = (ViewHolder) convertView.getTag();
        if (mMsgList != null && mMsgList.size() > 0 && (position >= 0 && position < mMsgList.size())) {
            IMessage iMessage = mMsgList.get(position);
            GoodsDetailInfo goodsDetailInfo = mTaobaoGoodsMap.get(iMessage.getContent());
            if (goodsDetailInfo == null) {
                isGoodsUpdated = false;
                // Queues the id for loading; being a Set, repeated binds of the same unloaded row
                // add it only once.
                mTaobaoFocusGoodsIdSet.add(iMessage.getContent());
            } else {
                // Runs on every bind of a loaded row, so each time the row is shown again the
                // listener is notified and the guide unfolded again.
                mFocusChangeListener.onGoodFocusChange(goodsDetailInfo.getCategory(), goodsDetailInfo.getLeafCategory(), iMessage.getTime());
                guideCallback.unfoldChatGuide();
                // Gives the trade listener the goods id when the row itself is clicked.
                goodsViewHolder.focusGoodsItemLayout.setTag(R.id.focus_goods_item_layout, goodsDetailInfo.getGoodsId());
                // Online value 1 shows buy and send-link and hides the off-shelf label, 0 does the
                // reverse, and any other value leaves the visibility the recycled row already had.
                if (goodsDetailInfo.getOnline() == 1) {
                    goodsViewHolder.goodsSendUrl.setVisibility(View.VISIBLE);
                    goodsViewHolder.goodsBuy.setVisibility(View.VISIBLE);
                    goodsViewHolder.goodsOffView.setVisibility(View.GONE);
                    // The buy button carries the goods id under the same key as the row, beside
                    // the "buy" marker set at creation.
                    goodsViewHolder.goodsBuy.setTag(R.id.focus_goods_item_layout, goodsDetailInfo.getGoodsId());
                    // The send-link listener gets the goods id from the plain tag and a TRUE flag
                    // under its own key.
                    goodsViewHolder.goodsSendUrl.setTag(goodsDetailInfo.getGoodsId());
                    goodsViewHolder.goodsSendUrl.setTag(R.id.focus_goods_send_url, Boolean.TRUE);
                } else if (goodsDetailInfo.getOnline() == 0) {
                    goodsViewHolder.goodsBuy.setVisibility(View.GONE);
                    goodsViewHolder.goodsSendUrl.setVisibility(View.GONE);
                    goodsViewHolder.goodsOffView.setVisibility(View.VISIBLE);
                }
                goodsViewHolder.goodsDetailItemTitle.setText(goodsDetailInfo.getName());
                goodsViewHolder.goodsDetailOriginPrice.setText(formatRMB(goodsDetailInfo.getPriceAsString()));
                TextPaint paint = goodsViewHolder.goodsDetailOriginPrice.getPaint();
                // setFlags replaces all paint flags, so anti-aliasing is set again together with
                // the strike-through that marks the original price.
                paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                goodsViewHolder.goodsDetailNowPrice.setText(formatRMB(goodsDetailInfo.getFinalPrice()));
                goodsViewHolder.goodsDetailFreight.setText(formatRMB(goodsDetailInfo.getPostFeeAsString()));
                // Only an image already in the cache is shown; no download is started here.
                if (!TextUtils.isEmpty(goodsDetailInfo.getSmallPicUrl())) {
                    Bitmap bitmap = bitmapCache.get(goodsDetailInfo.getSmallPicUrl());
                    if (bitmap != null) {
                        goodsViewHolder.leftHeadPic.setImageBitmap(bitmap);
                    }
                }
            }
        }
        return isGoodsUpdated;
    }


    /**
     * The rmb_character resource is the format pattern and the price string its single argument,
     * so the resource decides where the price appears.
     */
    private String formatRMB(String rmb) {
        return String.format(mContext.getResources()
                .getString(R.string.rmb_character), rmb);
    }

    /**
     * Row view references looked up once per inflated row, so binding skips findViewById.
     */
    private class ViewHolder {
        public RelativeLayout focusGoodsItemLayout;
        public ImageView leftHeadPic;
        public TextView goodsDetailItemTitle;
        public TextView goodsDetailNowPrice;
        public TextView goodsDetailOriginPrice;
        public TextView goodsDetailFreight;
        public TextView goodsBuy;
        public TextView goodsSendUrl;
        public TextView goodsOffView;
    }
}
