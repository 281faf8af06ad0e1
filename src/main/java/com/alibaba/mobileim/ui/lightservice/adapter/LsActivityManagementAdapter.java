/*
 * Renders each list item as an LsMiniActivityCard, converting the item with
 * LsMiniActivityCardData.getActivityCardDataFromServantActItem and binding the result to the card.
 * mType, which defaults to 2, decides the mode argument given to each new card: mType 1 gives 2
 * and mType 2 gives 3. Any other value logs an error and creates no card. mPage is passed
 * unchanged to every card.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.paginglistview.PagingBaseAdapter;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist.DataList;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.servantActList.ServantActItem;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.ui.model.LsMiniActivityCard;
import com.alibaba.mobileim.ui.model.LsMiniActivityCardData;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

public class LsActivityManagementAdapter extends PagingBaseAdapter<DataList> {

    private Activity mContext;
    private LayoutInflater mInflater;
    private CustomImageLoader mImageLoader;
    private String mPage;
    /**
     * Read only when a new card is created, so recycled cards keep the mode they were built with.
     */
    private int mType = 2;

    public LsActivityManagementAdapter(Activity context, String page) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        RequestQueue queue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache cache = IMImageCache.findOrCreateCache(
                IMChannel.getApplication(), Constants.imageRootPath);
        mImageLoader = new CustomImageLoader(queue, cache);
        mImageLoader.setBatchedResponseDelay(0);

        mPage = page;
    }

    @Override
    public int getCount() {
        // A null item list counts as empty here, and getItem returns null for it.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LsMiniActivityCard lsMiniActivityCard = null;
        // New rows get a card built for the current mType, and recycled rows take their card from
        // the view's tag.
        if (convertView == null){
            if (mType == 1){
                lsMiniActivityCard = new LsMiniActivityCard(mContext, mInflater, mImageLoader, 2, mPage);
            }else if(mType == 2){
                lsMiniActivityCard = new LsMiniActivityCard(mContext, mInflater, mImageLoader, 3, mPage);
            }else {
                WxLog.e("WXRuntimeException", "UnKnown LsActivityManagementFromType");
            }
        }else {
            lsMiniActivityCard = (LsMiniActivityCard)convertView.getTag();
        }

        if (lsMiniActivityCard != null){
            ServantActItem item = (ServantActItem)getItem(position);
            if (item != null){
                // Card data is rebuilt from the item on every call, and the returned row is the
                // card's own view.
                lsMiniActivityCard.bindData(LsMiniActivityCardData.getActivityCardDataFromServantActItem(item));
                convertView = lsMiniActivityCard.getView();
            }
        }

        return convertView;
    }

    public int getmType() {
        return mType;
    }

    /**
     * Changing this affects only cards created afterwards, not rows already on screen.
     */
    public void setmType(int mType) {
        this.mType = mType;
    }
}
